/*
 * Handles taps in a checkable VirtualFile directory browser. A "<UP>" tap moves to the parent
 * directory, and a tap on a child directory moves into it. A tap on any other existing child does
 * not navigate. The current directory lives in the currentDir holder: itemClicked reads it, then
 * replaces it on each move. The new listing is built off the UI thread by UpDirectoryLoadTask or
 * DirectoryLoadTask, which get this listener so taps in the new list come back here. After a tap,
 * the filter text box is cleared and the dialog is resized, when those holders are set.
 */
package de.renlezo.generalclasses.android.gui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.renlezo.generalclasses.android.bl.EasyAndroidLogger;
import de.renlezo.generalclasses.android.bl.VirtualFile;
import de.renlezo.generalclasses.bl.ErrorHandler;
import de.renlezo.generalclasses.bl.ReturnableObject;

import java.util.SortedSet;

class DirectoryItemClickListener implements EasyAndroidIconLabelAndCheckListAdapter.ItemClickListener {
    /**
     * Holds the VirtualFile currently shown; other holders of the same object see each directory
     * set here.
     */
    private final ReturnableObject currentDir;
    private final ListView listView;
    /**
     * Set of checked entries, passed unchanged to updateDirSelection and to every load task this
     * listener starts.
     */
    private final SortedSet allSelectedItems;
    private final TextView pathLabel;
    private final Activity activity;
    private final ProgressBar waitView;
    /**
     * Holders whose value may be null; both are read on every tap rather than at construction, so
     * a filter box or dialog stored in them later is still picked up.
     */
    private final ReturnableObject filterEditTextObject;
    private final ReturnableObject dialogReference;
    /**
     * May be null, in which case exceptions raised in itemClicked are not reported anywhere.
     */
    private final ErrorHandler virtualFileErrorHandler;
    private final String fileNameFilter;
    private final boolean showUserItemNameFilter;
    private final boolean matchCaseInFilter;
    private final boolean containsModeInFilter;
    private final Bitmap upBitmap;
    private final Bitmap fileBitmap;
    private final Bitmap dirBitmap;

    DirectoryItemClickListener(ReturnableObject currentDir, ListView listView, SortedSet allSelectedItems, TextView pathLabel, Activity activity, ProgressBar waitView, ReturnableObject filterEditTextObject, ReturnableObject dialogReference, ErrorHandler virtualFileErrorHandler, String fileNameFilter, boolean showUserItemNameFilter, boolean matchCaseInFilter, boolean containsModeInFilter, Bitmap upBitmap, Bitmap fileBitmap, Bitmap dirBitmap) {
        this.currentDir = currentDir;
        this.listView = listView;
        this.allSelectedItems = allSelectedItems;
        this.pathLabel = pathLabel;
        this.activity = activity;
        this.waitView = waitView;
        this.filterEditTextObject = filterEditTextObject;
        this.dialogReference = dialogReference;
        this.virtualFileErrorHandler = virtualFileErrorHandler;
        this.fileNameFilter = fileNameFilter;
        this.showUserItemNameFilter = showUserItemNameFilter;
        this.matchCaseInFilter = matchCaseInFilter;
        this.containsModeInFilter = containsModeInFilter;
        this.upBitmap = upBitmap;
        this.fileBitmap = fileBitmap;
        this.dirBitmap = dirBitmap;
    }

    /**
     * Runs on each row tap; item is the label of the tapped row, compared against the same "<UP>"
     * label that the load tasks give to new adapters.
     */
    @Override
    public void itemClicked(View v, int position, String item) {
        try {
            if(EasyAndroidGUIUtil.logLevel == EasyAndroidGUIUtil.LogLevel.VERBOSE) {
                EasyAndroidLogger.debug("position = " + position);
            }
            if (EasyAndroidGUIUtil.logLevel == EasyAndroidGUIUtil.LogLevel.VERBOSE) {
                EasyAndroidLogger.debug("item clicked: " + item);
            }
            if ("<UP>".equals(item)) {
                VirtualFile selection = ((VirtualFile)currentDir.get()).getParent();
                // getParent gives null at the top of the tree; the tap then changes no directory
                // but still clears the filter and resizes the dialog below.
                if (selection != null) {
                    // Receives the directory being left, so it has to run before currentDir.set
                    // replaces it.
                    EasyAndroidGUIUtil.updateDirSelection(listView, (VirtualFile) currentDir.get(), allSelectedItems);
                    pathLabel.setText(selection.getAbsolutePath());
                    currentDir.set(selection);
                    // The wait view and list visibility stay as they are; UpDirectoryLoadTask
                    // shows the list and hides the wait view when it finishes.
                    new UpDirectoryLoadTask(activity, selection, fileNameFilter, showUserItemNameFilter, matchCaseInFilter, containsModeInFilter, upBitmap, fileBitmap, dirBitmap, allSelectedItems, this, virtualFileErrorHandler, listView, waitView).execute();
                }
            } else {
                if(EasyAndroidGUIUtil.logLevel == EasyAndroidGUIUtil.LogLevel.VERBOSE) {
                    EasyAndroidLogger.debug("navigate");
                }
                // item+"" turns a null item into the text "null" instead of throwing.
                VirtualFile selection = ((VirtualFile)currentDir.get()).getChild(item+"");
                if(EasyAndroidGUIUtil.logLevel == EasyAndroidGUIUtil.LogLevel.VERBOSE) {
                    EasyAndroidLogger.debug("selection = " + selection);
                }
                // An unknown child ends the tap early, so in this case the filter box and dialog
                // are not touched.
                if(selection == null) {
                    EasyAndroidGUIUtil.toast(activity, "Could not access item '" + item + "'", 3000);
                    return;
                }
                // A child that is not a directory is not opened; the tap falls through to the
                // filter and dialog updates below.
                if (selection.isDirectory()) {
                    if(EasyAndroidGUIUtil.logLevel == EasyAndroidGUIUtil.LogLevel.VERBOSE) {
                        EasyAndroidLogger.debug("selection is directory. call updateDirSelection");
                    }
                    // Same order as the up branch: the selection of the directory being left is
                    // handed over before currentDir changes.
                    EasyAndroidGUIUtil.updateDirSelection(listView, (VirtualFile)currentDir.get(), allSelectedItems);
                    if(EasyAndroidGUIUtil.logLevel == EasyAndroidGUIUtil.LogLevel.VERBOSE) {
                        EasyAndroidLogger.debug("updating path text");
                    }
                    pathLabel.setText(selection.getAbsolutePath());
                    currentDir.set(selection);
                    if(EasyAndroidGUIUtil.logLevel == EasyAndroidGUIUtil.LogLevel.VERBOSE) {
                        EasyAndroidLogger.debug("setting new list view adapter");
                    }
                    // The list is hidden while the listing loads; DirectoryLoadTask reverses both
                    // visibility changes in onPostExecute.
                    waitView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    // Passing this makes the new adapter report taps to the same listener, which
                    // keeps using the same currentDir holder.
                    new DirectoryLoadTask(activity, selection, fileNameFilter, showUserItemNameFilter, matchCaseInFilter, containsModeInFilter, upBitmap, fileBitmap, dirBitmap, allSelectedItems, this, virtualFileErrorHandler, waitView, listView).execute();
                    if(EasyAndroidGUIUtil.logLevel == EasyAndroidGUIUtil.LogLevel.VERBOSE) {
                        EasyAndroidLogger.debug("navigation done");
                    }
                }
            }
            if(EasyAndroidGUIUtil.logLevel == EasyAndroidGUIUtil.LogLevel.VERBOSE) {
                EasyAndroidLogger.debug("updating filter and dialog...");
            }
            // Runs after either branch, including a "<UP>" tap at the top and a tap on a plain
            // file.
            if(filterEditTextObject.get() != null) {
                ((EditText)filterEditTextObject.get()).setText("");
            }
            if(dialogReference.get() != null) {
                EasyAndroidGUIUtil.makeDialogBig((Dialog)dialogReference.get());
            }
            if(EasyAndroidGUIUtil.logLevel == EasyAndroidGUIUtil.LogLevel.VERBOSE) {
                EasyAndroidLogger.debug("item click action processed");
            }
        } catch(Exception e) {
            // Catches any exception from the steps above, including a failed cast of a holder
            // value.
            if(virtualFileErrorHandler != null) {
                virtualFileErrorHandler.handleProgramError(e);
            }
        }
    }
}
