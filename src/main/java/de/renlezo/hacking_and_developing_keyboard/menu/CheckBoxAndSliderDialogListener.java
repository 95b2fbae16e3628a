/*
 * Receives the dialog's result: check box state and absolute slider value.
 */
package de.renlezo.hacking_and_developing_keyboard.menu;

public interface CheckBoxAndSliderDialogListener {

	public void okActionPerformed(boolean checkBoxChecked, int sliderValue);
	public void canceled();
}
