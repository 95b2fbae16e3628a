/*
 * Callback the sub layout properties adapter uses to save the keyboard.
 */
package de.renlezo.hacking_and_developing_keyboard.editor;

public interface SubLayoutPropertiesListViewAdapterListener {
    void saveKeyboard() throws Exception;
}
