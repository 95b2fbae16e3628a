/*
 * Callback through which the properties adapter persists the keyboard after each edit.
 */
package de.renlezo.hacking_and_developing_keyboard.editor;

public interface KeyboardPropertiesListViewAdapterListener {
	void saveKeyboard() throws Exception;
}
