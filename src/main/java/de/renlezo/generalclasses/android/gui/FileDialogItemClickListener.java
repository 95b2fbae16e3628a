/*
 * Handles taps in a plain java.io.File browser dialog, whose current directory is the text of
 * pathLabel. "<UP>" moves to the parent. A regular file closes the dialog and goes to the
 * listener, after an overwrite prompt when confirmOverwrite is set. Anything else is opened as a
 * directory by building a new adapter with a null filter.
 */
package de.renlezo.generalclasses.android.gui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

class FileDialogItemClickListener implements AdapterView.OnItemClickListener {
    private final ListView listView;
    private final TextView pathLabel;
    private final Activity activity;
    private final Bitmap upBitmap;
    private final Bitmap fileBitmap;
    private final Bitmap dirBitmap;
    private final Dialog dialog;
    private final boolean confirmOverwrite;
    private final EasyAndroidGUIUtil.FileDialogListener listener;

    FileDialogItemClickListener(ListView listView, TextView pathLabel, Activity activity, Bitmap upBitmap, Bitmap fileBitmap, Bitmap dirBitmap, Dialog dialog, boolean confirmOverwrite, EasyAndroidGUIUtil.FileDialogListener listener) {
        this.listView = listView;
        this.pathLabel = pathLabel;
        this.activity = activity;
        this.upBitmap = upBitmap;
        this.fileBitmap = fileBitmap;
        this.dirBitmap = dirBitmap;
        this.dialog = dialog;
        this.confirmOverwrite = confirmOverwrite;
        this.listener = listener;
    }

    /**
     * The path label doubles as state: each branch reads it to find the current directory and
     * updates it before setting the new adapter.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = listView.getItemAtPosition(position);
        if("<UP>".equals(item)) {
            // getParentFile is null at the filesystem root, so the tap is ignored there.
            File selection = new File(pathLabel.getText()+"").getParentFile();
            if(selection != null) {
                pathLabel.setText(selection.getAbsolutePath());
                listView.setAdapter(EasyAndroidGUIUtil.createIconAndLabelListAdapterForFilesAndDirs(activity, selection, null, "<UP>", upBitmap, fileBitmap, dirBitmap));
            }
        } else {
            // Child path from the label and the row text; for example "/sdcard" and "notes.txt"
            // give "/sdcard/notes.txt".
            File selection = new File(new File(pathLabel.getText()+""), item+"");
            if (selection.isFile()) {
                // The dialog is closed before the confirm dialog or the listener runs, so
                // cancelling the overwrite does not bring it back.
                dialog.dismiss();
                if(confirmOverwrite && selection.exists()) {
                    EasyAndroidGUIUtil.showConfirmDialog(activity, "Confirm Overwrite", "Overwrite file '" + selection.getAbsolutePath() + "'?", new FileDialogItemOverwriteListener(listener, selection));
                } else {
                    listener.selectActionPerformed(selection);
                }
            } else {
                // Every entry that is not a regular file takes this branch and is listed as a
                // directory.
                pathLabel.setText(selection.getAbsolutePath());
                listView.setAdapter(EasyAndroidGUIUtil.createIconAndLabelListAdapterForFilesAndDirs(activity, selection, null, "<UP>", upBitmap, fileBitmap, dirBitmap));
            }
        }
    }
}
