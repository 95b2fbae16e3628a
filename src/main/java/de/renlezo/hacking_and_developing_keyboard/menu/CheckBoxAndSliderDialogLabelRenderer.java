/*
 * Formats the dialog's slider value into its label text.
 */
package de.renlezo.hacking_and_developing_keyboard.menu;

public interface CheckBoxAndSliderDialogLabelRenderer {

	String renderLabel(int value);
}
