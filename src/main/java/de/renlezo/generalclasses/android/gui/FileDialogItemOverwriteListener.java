/*
 * Relays the answer to the overwrite prompt for a file tapped in the browser: OK passes the stored
 * file to the listener, and Cancel passes null.
 */
package de.renlezo.generalclasses.android.gui;

import java.io.File;

class FileDialogItemOverwriteListener implements EasyAndroidGUIUtil.ConfirmDialogListener {
    private final EasyAndroidGUIUtil.FileDialogListener listener;
    private final File confirmSelection;

    FileDialogItemOverwriteListener(EasyAndroidGUIUtil.FileDialogListener listener, File confirmSelection) {
        this.listener = listener;
        this.confirmSelection = confirmSelection;
    }

    @Override
    public void okActionPerformed() {
        listener.selectActionPerformed(confirmSelection);
    }

    @Override
    public void cancelActionPerformed() {
        // The listener is called on cancel too, with null in place of a file.
        listener.selectActionPerformed(null);
    }
}
