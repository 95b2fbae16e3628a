/*
 * Builds the checkable list adapter for one VirtualFile directory off the UI thread, then installs
 * it. doInBackground calls createIconLabelAndCheckListAdapterForVirtualFilesAndDirs with an empty
 * user filter text and "<UP>" as the up-entry label, keeping any exception in a field.
 * onPostExecute runs on the UI thread: it reports that exception, hides the wait view, shows the
 * list and sets the adapter. DirectoryItemClickListener hides the list and shows the wait view
 * before starting it.
 */
package de.renlezo.generalclasses.android.gui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import de.renlezo.generalclasses.android.bl.VirtualFile;
import de.renlezo.generalclasses.bl.ErrorHandler;

import java.util.SortedSet;

class DirectoryLoadTask extends AsyncTask<Object, Object, EasyAndroidIconLabelAndCheckListAdapter> {
    private final Activity activity;
    private final VirtualFile selection;
    private final String fileNameFilter;
    private final boolean showUserItemNameFilter;
    private final boolean matchCaseInFilter;
    private final boolean containsModeInFilter;
    private final Bitmap upBitmap;
    private final Bitmap fileBitmap;
    private final Bitmap dirBitmap;
    private final SortedSet allSelectedItems;
    /**
     * Given to the new adapter so its row taps reach the listener that started this task.
     */
    private final EasyAndroidIconLabelAndCheckListAdapter.ItemClickListener thisItemClickListener;
    private final ErrorHandler virtualFileErrorHandler;
    private final ProgressBar waitView;
    private final ListView listView;
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask makes the background write
     * visible to the UI-thread callback.
     */
    private Exception exception = null;

    /**
     * Takes waitView before listView, the reverse of UpDirectoryLoadTask's constructor.
     */
    DirectoryLoadTask(Activity activity, VirtualFile selection, String fileNameFilter, boolean showUserItemNameFilter, boolean matchCaseInFilter, boolean containsModeInFilter, Bitmap upBitmap, Bitmap fileBitmap, Bitmap dirBitmap, SortedSet allSelectedItems, EasyAndroidIconLabelAndCheckListAdapter.ItemClickListener thisItemClickListener, ErrorHandler virtualFileErrorHandler, ProgressBar waitView, ListView listView) {
        this.activity = activity;
        this.selection = selection;
        this.fileNameFilter = fileNameFilter;
        this.showUserItemNameFilter = showUserItemNameFilter;
        this.matchCaseInFilter = matchCaseInFilter;
        this.containsModeInFilter = containsModeInFilter;
        this.upBitmap = upBitmap;
        this.fileBitmap = fileBitmap;
        this.dirBitmap = dirBitmap;
        this.allSelectedItems = allSelectedItems;
        this.thisItemClickListener = thisItemClickListener;
        this.virtualFileErrorHandler = virtualFileErrorHandler;
        this.waitView = waitView;
        this.listView = listView;
    }

    @Override
    protected EasyAndroidIconLabelAndCheckListAdapter doInBackground(Object... params) {
        EasyAndroidIconLabelAndCheckListAdapter result = null;
        try {
            result = EasyAndroidGUIUtil.createIconLabelAndCheckListAdapterForVirtualFilesAndDirs(activity, selection, fileNameFilter, showUserItemNameFilter, "", matchCaseInFilter, containsModeInFilter, "<UP>", upBitmap, fileBitmap, dirBitmap, allSelectedItems, thisItemClickListener);
        } catch(Exception e) {
            exception = e;
            // On failure null is returned, so onPostExecute keeps the adapter that was already
            // set.
            result = null;
        }
        return  result;
    }

    @Override
    protected void onPostExecute(EasyAndroidIconLabelAndCheckListAdapter result) {
        // Both checks are needed: without a handler, a stored exception is not reported.
        if (exception != null && virtualFileErrorHandler != null) {
            virtualFileErrorHandler.handleProgramError(exception);
        }
        // Visibility is restored whether or not loading failed, so a failed load still brings the
        // list back.
        waitView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        if(result != null) {
            listView.setAdapter(result);
        }
    }
}
