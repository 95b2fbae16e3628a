/*
 * Loads the listing of a parent VirtualFile directory in the background after a "<UP>" tap in
 * DirectoryItemClickListener, then installs it on the list view. doInBackground builds the same
 * checkable adapter as DirectoryLoadTask, with an empty user filter text and "<UP>" as the
 * up-entry label. It stores any exception instead of throwing it. onPostExecute then reports that
 * exception, makes the list visible, hides the wait view and sets the adapter if one was built.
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

class UpDirectoryLoadTask extends AsyncTask<Object, Object, EasyAndroidIconLabelAndCheckListAdapter>  {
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
     * Passed to the adapter so taps in the parent listing go back to the listener that holds
     * currentDir.
     */
    private final EasyAndroidIconLabelAndCheckListAdapter.ItemClickListener thisItemClickListener;
    private final ErrorHandler virtualFileErrorHandler;
    private final ListView listView;
    private final ProgressBar waitView;
    /**
     * Set only in doInBackground; AsyncTask makes it visible to onPostExecute on the UI thread.
     */
    private Exception exception = null;

    /**
     * Takes listView before waitView, the reverse of DirectoryLoadTask's constructor.
     */
    UpDirectoryLoadTask(Activity activity, VirtualFile selection, String fileNameFilter, boolean showUserItemNameFilter, boolean matchCaseInFilter, boolean containsModeInFilter, Bitmap upBitmap, Bitmap fileBitmap, Bitmap dirBitmap, SortedSet allSelectedItems, EasyAndroidIconLabelAndCheckListAdapter.ItemClickListener thisItemClickListener, ErrorHandler virtualFileErrorHandler, ListView listView, ProgressBar waitView) {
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
        this.listView = listView;
        this.waitView = waitView;
    }

    @Override
    protected EasyAndroidIconLabelAndCheckListAdapter doInBackground(Object... params) {
        EasyAndroidIconLabelAndCheckListAdapter result = null;
        try {
            result = EasyAndroidGUIUtil.createIconLabelAndCheckListAdapterForVirtualFilesAndDirs(activity, selection, fileNameFilter, showUserItemNameFilter, "", matchCaseInFilter, containsModeInFilter, "<UP>", upBitmap, fileBitmap, dirBitmap, allSelectedItems, thisItemClickListener);
        } catch(Exception e) {
            // The exception is kept for onPostExecute, since the handler is called there on the UI
            // thread.
            exception = e;
            result = null;
        }
        return  result;
    }

    @Override
    protected void onPostExecute(EasyAndroidIconLabelAndCheckListAdapter result) {
        // With no handler set, a stored exception is not reported.
        if (exception != null && virtualFileErrorHandler != null) {
            virtualFileErrorHandler.handleProgramError(exception);
        }
        // Runs on each completion, so a failed load still leaves the list visible and the wait
        // view hidden.
        listView.setVisibility(View.VISIBLE);
        waitView.setVisibility(View.GONE);
        // On a null result the previous adapter stays, while the path label already shows the
        // parent path set by the listener.
        if(result != null) {
            listView.setAdapter(result);
        }
    }
}
