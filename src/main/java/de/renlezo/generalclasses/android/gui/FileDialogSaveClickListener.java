/*
 * Handles the save button. It joins the shown directory with the typed file name and closes the
 * dialog. It then either asks before overwriting an existing file or hands the file straight to
 * the listener.
 */
package de.renlezo.generalclasses.android.gui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;

class FileDialogSaveClickListener implements View.OnClickListener {
    private final TextView pathLabel;
    private final EditText fileName;
    private final Dialog dialog;
    private final boolean confirmOverwrite;
    private final Activity activity;
    private final EasyAndroidGUIUtil.FileDialogListener listener;

    FileDialogSaveClickListener(TextView pathLabel, EditText fileName, Dialog dialog, boolean confirmOverwrite, Activity activity, EasyAndroidGUIUtil.FileDialogListener listener) {
        this.pathLabel = pathLabel;
        this.fileName = fileName;
        this.dialog = dialog;
        this.confirmOverwrite = confirmOverwrite;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // For example, label "/sdcard/docs" and name "a.txt" give "/sdcard/docs/a.txt".
        File selection = new File(new File(pathLabel.getText() + ""), fileName.getText() + "");
        // Dismissed before any prompt, so the confirm dialog is shown on its own and Cancel does
        // not return to this dialog.
        dialog.dismiss();
        // Without confirmOverwrite, or when nothing exists at that path, the listener gets the
        // file at once.
        if(confirmOverwrite && selection.exists()) {
            EasyAndroidGUIUtil.showConfirmDialog(activity, "Confirm Overwrite", "Overwrite file '" + selection.getAbsolutePath() + "'?", new FileDialogOverwriteConfirmListener(listener, selection));
        } else {
            listener.selectActionPerformed(selection);
        }
    }
}
