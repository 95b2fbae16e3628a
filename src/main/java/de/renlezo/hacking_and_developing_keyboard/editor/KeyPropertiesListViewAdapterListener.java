/*
 * A single callback, saveKeyboard, whose implementer stores the keyboard and may throw any
 * Exception.
 */
package de.renlezo.hacking_and_developing_keyboard.editor;

public interface KeyPropertiesListViewAdapterListener {

	void saveKeyboard() throws Exception;

}
