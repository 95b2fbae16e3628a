package de.renlezo.hacking_and_developing_keyboard;

/**
 * Key value plus alt/shift/control flags. All fields are set once in the constructor and have no
 * setters.
 */
public class CustomKeyCode {
	private int value;
	private boolean alt;
	private boolean shift;
	private boolean control;
	
	public CustomKeyCode(int value, boolean alt, boolean shift, boolean control) {
		super();
		this.value = value;
		this.alt = alt;
		this.shift = shift;
		this.control = control;
	}

	public int getValue() {
		return value;
	}

	public boolean isAlt() {
		return alt;
	}

	public boolean isShift() {
		return shift;
	}

	public boolean isControl() {
		return control;
	}

	@Override
	public String toString() {
		return "CustomKeyCode{" +
				"value=" + value +
				", alt=" + alt +
				", shift=" + shift +
				", control=" + control +
				'}';
	}
	
}
