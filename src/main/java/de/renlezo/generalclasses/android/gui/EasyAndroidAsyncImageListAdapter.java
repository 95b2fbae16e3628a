/*
 * Backs a list view whose rows show a text label and an image loaded from a drawable resource off
 * the UI thread. Each item pairs an optional resource ID with a label. The labels are also handed
 * to the ArrayAdapter superclass, but count and items are read from the pair list. getView
 * inflates or recycles a row, caches its views and current loader task in a ViewData tag, shows
 * the placeholder at once and starts an AsyncImageTask.
 */
package de.renlezo.generalclasses.android.gui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.renlezo.generalclasses.android.bl.EasyAndroidLogger;
import de.renlezo.generalclasses.android.bl.EasyAndroidUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class EasyAndroidAsyncImageListAdapter extends ArrayAdapter<String> {

    private Activity activity;
    private List<Pair<Integer, String>> listOfResourceIDAndLabel;
    private LayoutInflater layoutInflater;
    private int layoutID;
    private int imageViewID;
    private int textViewID;
    private int placeholderDrawableID;

    public EasyAndroidAsyncImageListAdapter(Activity activity, int layoutID, int imageViewID, int textViewID, int placeholderDrawableID, List<Pair<Integer, String>> listOfResourceIDAndLabel) {
        // createStringList must be static because arguments to a super call cannot use instance
        // state.
        super(activity, layoutID, createStringList (listOfResourceIDAndLabel));
        this.activity = activity;
        this.layoutID = layoutID;
        this.imageViewID = imageViewID;
        this.textViewID = textViewID;
        this.placeholderDrawableID = placeholderDrawableID;
        this.listOfResourceIDAndLabel = listOfResourceIDAndLabel;
        this.layoutInflater = LayoutInflater.from(activity);
    }

    /**
     * Copies the labels in list order; a null list fails here, before any field is set.
     */
    private static List<String> createStringList(List<Pair<Integer, String>> listOfResourceIDAndLabel) {
        List<String> result = new ArrayList<String>(listOfResourceIDAndLabel.size());
        for (Pair<Integer, String> i:listOfResourceIDAndLabel){
            result.add(i.second);
        }
        return result;
    }

    /**
     * Count and items come from the pair list held by reference, not from the label list given to
     * super.
     */
    @Override
    public int getCount() {
        return this.listOfResourceIDAndLabel.size();
    }

    @Override
    public String getItem(int position) {
        return this.listOfResourceIDAndLabel.get(position).second;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EasyAndroidLogger.debug("getView");
        ViewData viewData;
        View resultView;
        
        // With no recycled view, a fresh row is inflated and its child views cached in the tag, so
        // later reuse skips findViewById.
        if (convertView == null){
            EasyAndroidLogger.debug("new view needed");
            resultView = layoutInflater.inflate(layoutID, null);
            ImageView imageView = (ImageView)resultView.findViewById(imageViewID);
            TextView textView = (TextView)resultView.findViewById(textViewID);
            viewData = new ViewData(imageView, textView, null);
            resultView.setTag(viewData);
        } else {
            EasyAndroidLogger.debug("view reused");
            resultView = convertView;
            viewData = (ViewData)resultView.getTag();
            // The recycled row may still have a task loading its previous item. Cancelling it
            // keeps that result from replacing the new image.
            AsyncImageTask oldTask = viewData.getAsyncImageTask();
            if (oldTask != null){
                oldTask.cancel(true);
            }
        }
        
        // Either child view may be missing from the layout; each part is filled only when its view
        // was found.
        if (viewData.getTextView() != null){
            String label = this.listOfResourceIDAndLabel.get(position).second;
            EasyAndroidLogger.debug("there is a text view. set the text to >>" + label + "<<");
            viewData.getTextView().setText(label);
        } else {
            EasyAndroidLogger.debug("there is NO text view.");
        }
        
        if (viewData.getImageView() != null){
            EasyAndroidLogger.debug("there is an image view");

            // The placeholder goes in before loading starts, so a recycled row does not briefly
            // show the previous item's image.
            Drawable placeholderDrawable = activity.getResources().getDrawable(this.placeholderDrawableID);
            viewData.getImageView().setImageDrawable(placeholderDrawable);
            
            Pair<Integer, String> item = this.listOfResourceIDAndLabel.get(position);
            
            EasyAndroidLogger.debug("item = " + item);
            EasyAndroidLogger.debug("item.first = " + item.first);
            // The task is stored in the tag before it starts, so the next reuse of this row can
            // cancel it.
            AsyncImageTask newTask = new AsyncImageTask(this.activity, viewData.getImageView(), item.first);
            viewData.setAsyncImageTask(newTask);
            newTask.execute();
        } else {
            EasyAndroidLogger.debug("there is NO image view.");
        }
        
        return resultView;
    }

    
    /**
     * Per-row cache stored as the row view's tag, tying the row to its latest loading task.
     */
    private class ViewData {
        private ImageView imageView = null;
        private TextView textView = null;
        private AsyncImageTask asyncImageTask = null;
        
        public ViewData(ImageView imageView, TextView textView, AsyncImageTask asyncImageTask) {
            super();
            this.imageView = imageView;
            this.textView = textView;
            this.asyncImageTask = asyncImageTask;
        }

        public ImageView getImageView() {
            return imageView;
        }

        public TextView getTextView() {
            return textView;
        }

        public AsyncImageTask getAsyncImageTask(){
            return asyncImageTask;
        }

        public void setAsyncImageTask(AsyncImageTask asyncImageTask) {
            this.asyncImageTask = asyncImageTask;
        }
        
    }

    /**
     * Loads one resource bitmap in the background, then sets it on the image view, or sets the
     * placeholder when nothing was loaded.
     */
    private class AsyncImageTask extends AsyncTask<Void, Void, Bitmap> {
        private Activity activity;
        /**
         * The weak reference keeps a pending task from holding a discarded row's ImageView in
         * memory.
         */
        private WeakReference<ImageView> imageViewReference;
        private Integer imageResourceID;
        private Exception exception = null;
        
        public AsyncImageTask(Activity activity, ImageView imageView, Integer imageResourceID){
            super();
            this.activity = activity;
            this.imageResourceID = imageResourceID;
            imageViewReference = new WeakReference<ImageView>(imageView);
        }
        
        @Override
        protected Bitmap doInBackground(Void... arg0) {
            Bitmap result = null;
            EasyAndroidLogger.debug("loading image with id " + this.imageResourceID + "...");
            try {
                // A null resource ID skips loading and leaves the result null, which onPostExecute
                // turns into the placeholder.
                if (this.imageResourceID != null){
                    result = EasyAndroidGUIUtil.loadImage(activity.getResources(), this.imageResourceID);
                }
            } catch (Exception e) {
                EasyAndroidLogger.debug("error: " + EasyAndroidUtil.toStringAndroidBugfix(e));
                exception = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            EasyAndroidLogger.debug("done loading image with id " + this.imageResourceID + ".");
            // Skips applying the result when this task was cancelled because its row was reused.
            if (!isCancelled()) {
                if (imageViewReference != null) {
                    EasyAndroidLogger.debug("image view weak reference still exists");
                    ImageView imageView = imageViewReference.get();
                    // The image view may already have been collected, in which case the result is
                    // dropped.
                    if (imageView != null) {
                        EasyAndroidLogger.debug("image view is not null");
                        if (result != null) {
                            EasyAndroidLogger.debug("bitmap exists");
                            imageView.setImageBitmap(result);
                        } else {
                            EasyAndroidLogger.debug("no bitmap exists: use default");
                            imageView.setImageDrawable(imageView.getContext().getResources().getDrawable(placeholderDrawableID));
                        }
                    }
                } else {
                    EasyAndroidLogger.debug("image view weak reference gone");
                }
            }
        }
    }

}
