/*
 * Callbacks a MenuKeyboardView sends for the four swipe directions and each finished load.
 */
package de.renlezo.hacking_and_developing_keyboard.menu;

public interface MenuKeyboardViewListener {
    void flingUp();

    void flingDown();

    void flingLeft();

    void flingRight();

    void keyboardLoaded();
}
