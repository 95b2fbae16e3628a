/*
 * Relays the overwrite prompt raised by the save button: OK forwards the typed file to the
 * listener and Cancel forwards null, so the listener is called either way.
 */
package de.renlezo.generalclasses.android.gui;

import java.io.File;

class FileDialogOverwriteConfirmListener implements EasyAndroidGUIUtil.ConfirmDialogListener {
    private final EasyAndroidGUIUtil.FileDialogListener listener;
    private final File selection;

    FileDialogOverwriteConfirmListener(EasyAndroidGUIUtil.FileDialogListener listener, File selection) {
        this.listener = listener;
        this.selection = selection;
    }

    @Override
    public void okActionPerformed() {
        listener.selectActionPerformed(selection);
    }

    @Override
    public void cancelActionPerformed() {
        listener.selectActionPerformed(null);
    }
}
