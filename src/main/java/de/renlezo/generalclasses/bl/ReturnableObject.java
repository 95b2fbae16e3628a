package de.renlezo.generalclasses.bl;

/**
 * Holds an object that a method hands back to its caller in addition to its return value.
 */
public class ReturnableObject<T> {
	private T value;

	public ReturnableObject() {
	}

	public T get() {
		return value;
	}

	public void set(T value) {
		this.value = value;
	}
}
