/*
 * Lets the user pick a directory on external storage, starting at its root. updateList fills the
 * list with the current directory's sorted entry names, preceded by <UP> and <OK> markers whenever
 * the current directory is not the root. Tapping a subdirectory enters it and <UP> moves to the
 * parent. <OK>, or a long press on any row, returns the current directory path as a string extra
 * with RESULT_OK and closes the activity.
 */
package de.renlezo.generalclasses.android.gui;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class EasyAndroidDirChooser extends ListActivity {
    /**
     * Marker rows are matched by value against the clicked item, so a real entry with the same
     * name would be taken as the marker.
     */
    private static final String UP_DIR_STIRNG = "<UP>";
    private static final String OK_DIR_STIRNG = "<OK>";
    private File currentDir = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Select Dir");

        String state = Environment.getExternalStorageState();
        // Without mounted storage, shows an error and closes when it is dismissed.
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            EasyAndroidDirChooser.handleError(this, "No media card").setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
        } else {
            currentDir = Environment.getExternalStorageDirectory();
            updateList();
            
            getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    return longClickActionPerformed();
                }
            });
        }
    }

    private void updateList() {
        setTitle("" + currentDir);
        List<String> fileList = new ArrayList<String>();
        // Both markers are left out at the root, so navigation cannot go above it, and there a
        // result can only be returned by long press.
        if (!Environment.getExternalStorageDirectory().equals(currentDir)) {
            fileList.add(UP_DIR_STIRNG);
        }
        if (!Environment.getExternalStorageDirectory().equals(currentDir)) {
            fileList.add(OK_DIR_STIRNG);
        }
        String[] entries = currentDir.list();
        // list() returns null if the directory cannot be read
        if (entries != null) {
            // Copied into a modifiable list so it can be sorted. Names sort in String order, so
            // uppercase names come before lowercase ones.
            List<String> subItems = new ArrayList<String>(Arrays.asList(entries));
            Collections.sort(subItems);
            fileList.addAll(subItems);
        }
        ArrayAdapter<String> fileArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, fileList);
        this.setListAdapter(fileArrayAdapter);
    }

    @Override
    protected void onListItemClick(ListView list, View v, int position, long id) {
        super.onListItemClick(list, v, position, id);
        Object o = list.getItemAtPosition(position);
        if (UP_DIR_STIRNG.equals(o)) {
            currentDir = currentDir.getParentFile();
            updateList();
        } else {
            if (OK_DIR_STIRNG.equals(o)) {
                setResult(RESULT_OK, getIntent().putExtra("", "" + currentDir));
                finish();
            }
            // Taps on plain files, or on names that are no longer directories, change nothing.
            File selection = new File(currentDir, "" + o);
            if (selection.isDirectory()) {
                currentDir = selection;
                updateList();
            }
        }
    }

    /**
     * Returns the shown dialog so callers can attach a dismiss listener, as onCreate does. The OK
     * button has no listener and only closes the dialog.
     */
    public static AlertDialog handleError(Context context, String errorStr) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle("Error");
        alertDialog.setMessage(errorStr);
        alertDialog.setButton("OK", (DialogInterface.OnClickListener) null);
        alertDialog.show();
        return alertDialog;
    }

    private boolean longClickActionPerformed() {
        // A long click returns currentDir as a string, like OK.
        setResult(RESULT_OK, this.getIntent().putExtra("", "" + currentDir));
        finish();
        return true;
    }
}
