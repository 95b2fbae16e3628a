/*
 * Callbacks for touched keys, long-clicked keys and finished keyboard loading in the editor.
 */
package de.renlezo.hacking_and_developing_keyboard.editor;

import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardKey;

public interface EditorKeyboardListener {
	public void keyTouched(BrightKeyboardKey key);
	public void keyLongClick(BrightKeyboardKey key);
	public void keyboardLoaded();
}
