/*
 * Shows a live, non-typing preview of a keyboard for the settings menus and reports swipes to a
 * listener. Setters record the layout, sublayout, look, colour and image, and mark the view as
 * changed. reloadKeyboard then builds the keyboard on a background task through
 * reloadKeyboardInternally and loadKeyboard. When the task ends on the UI thread it clears the
 * loading flag, repaints and calls keyboardLoaded. Size changes force a reload. onDraw paints a
 * placeholder while loading or when no keyboard exists. Otherwise it draws the keyboard, shifted
 * to the bottom when requested, with any build warnings on top. setActivity must be called before
 * a load can succeed.
 */
package de.renlezo.hacking_and_developing_keyboard.menu;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

import de.renlezo.generalclasses.android.gui.EasyAndroidGUIUtil;
import de.renlezo.generalclasses.bl.EasyDurationNode;
import de.renlezo.generalclasses.bl.EasyUtil;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardKeyboard;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardOptions;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardUtil;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardView;
import de.renlezo.hacking_and_developing_keyboard.UserDefinedKeysCollection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;

public class MenuKeyboardView extends View {
    private String keyboardLayoutName;
    private String sublayoutName;
    private String keyboardLookName;
    private BrightKeyboardKeyboard keyboard = null;
    private Paint paintRed = new Paint();
    private Paint paintWhite = new Paint();
    private Paint paintBlack = new Paint();
    /**
     * Written by reloadKeyboardInternally on the background thread and read by onDraw on the UI
     * thread, hence volatile; holds the drawn keyboard size, not the view size.
     */
    private volatile int width = 1;
    private volatile int height = 1;
    private Activity activity;
    private Context context;
    private Paint paint = new Paint();
    private float maxHeightFactor = 0.5f;
    private String customImagePath = null;
    private double customImageTransparency = 0.5;
    private Integer customColor = null;
    /**
     * Starts true so the view shows "Loading ..." until the first load finishes.
     */
    private boolean isLoading = true;
    /**
     * Starts true so the first reloadKeyboard call loads even without force; only a completed load
     * in reloadKeyboardInternally sets it false.
     */
    private boolean changedSinceLoading = true;
    /**
     * Counts started reloads on the UI thread. Only the latest one clears isLoading.
     */
    private int loadGeneration = 0;
    private double textSize;
    private MenuKeyboardViewListener listener;
    /**
     * Replaced with a new list on each keyboard build; it is non-null whenever keyboard is
     * non-null.
     */
    private ArrayList<String> warnings;
    private boolean useGap;
    private boolean alignBotton = false;

    public MenuKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        paintWhite.setColor(Color.WHITE);
        paintBlack.setColor(Color.BLACK);
        paintRed.setColor(Color.RED);
        paintRed.setStyle(Paint.Style.FILL);
        // Forces software rendering for this view instead of a hardware layer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        setClickable(true);
    }

    public void setActivity(Activity activity){
        this.activity = activity;
    }

    public void setUseGap(boolean value) {
        this.useGap = value;
    }

    public boolean isUseGap() {
        return this.useGap;
    }

    public void setAlignBotton(boolean value) {
        this.alignBotton = value;
    }

    public void setCustomColor(Integer customColor) {
        this.customColor = customColor;
        changedSinceLoading = true;
    }

    public void setCustomImageTransparency(double customImageTransparency) {
        this.customImageTransparency = customImageTransparency;
        changedSinceLoading = true;
    }

    public void setListener(MenuKeyboardViewListener listener) {
        this.listener = listener;
    }

    public void setKeyboardLayoutName(String keyboardLayoutName) {
        this.keyboardLayoutName = keyboardLayoutName;
        changedSinceLoading = true;
    }

    public void setKeyboardLookName(String keyboardLookName) {
        this.keyboardLookName = keyboardLookName;
        changedSinceLoading = true;
    }

    /**
     * When a keyboard is already loaded the sublayout is switched right away, so no reload is
     * needed to see it.
     */
    public void setSublayoutName(String sublayoutName) {
        if (keyboard != null) {
            keyboard.setSubLayout(context, sublayoutName);
        }
        this.sublayoutName = sublayoutName;
        changedSinceLoading = true;
    }

    public void setCustomImagePath(String customImagePath) {
        this.customImagePath = customImagePath;
        changedSinceLoading = true;
    }

    /**
     * Does nothing unless force is set or a setter changed something since the last completed
     * load; cause is not read here.
     */
    public void reloadKeyboard(final boolean selectFirstSubLayout, final boolean force, String cause) {
        if (force || changedSinceLoading) {
            isLoading = true;
            final int generation = ++loadGeneration;
            new AsyncTask<Object, Object, Exception>() {

                @Override
                protected Exception doInBackground(Object... params) {
                    try {
                        // postInvalidate may be called off the UI thread, so this repaint shows
                        // the "Loading ..." placeholder while the keyboard is built.
                        redraw();
                        reloadKeyboardInternally(selectFirstSubLayout);
                        return null;
                    } catch (Exception e) {
                        return e;
                    }
                }

                @Override
                protected void onPostExecute(Exception resultOfException) {
                    if (resultOfException != null) {
                        BrightKeyboardUtil.handleError(getContext(), resultOfException, true);
                    }
                    // An older task that finishes after a newer reload started leaves isLoading
                    // true, so the placeholder stays until the latest build is done.
                    if (generation == loadGeneration) {
                        isLoading = false;
                    }
                    redraw();
                    if (listener != null) {
                        listener.keyboardLoaded();
                    }
                }
            }.execute();
        }
    }

    /**
     * Caps the keyboard height at half the view width; for example a 1080 px wide view allows at
     * most 540 px.
     */
    private int getMaxHeight() {
        return (int) (getWidth() * maxHeightFactor);
    }

    /**
     * Reads the current view size on the background thread. If either side is zero it returns
     * quietly, keeping the old keyboard and leaving changedSinceLoading set so a later call
     * retries.
     */
    private void reloadKeyboardInternally(boolean selectFirstSubLayout) throws Exception {
        try {
            width = getWidth();
            height = Math.min(getMaxHeight(), getHeight());
            if ((width == 0) || (height == 0)) {
                return;
            }

            // A null result means the layout name is unknown; the field is then null and onDraw
            // shows "(No Keyboard loaded)".
            keyboard = loadKeyboard(getContext(), keyboardLayoutName, width, height);
            if (keyboard == null) {
                return;
            }
            keyboard.setFontSizeShare(textSize);
            keyboard.setNextCharAutoCapitalize(true);

            // Keeps the current sublayout only when the caller did not ask for the first one and
            // the new keyboard still has a sublayout of that name; otherwise it falls back to the
            // first sublayout.
            boolean selectCurrentSubLayout = !selectFirstSubLayout;
            if (selectCurrentSubLayout && keyboard.doesSubLayoutExist(sublayoutName)) {
                //already set
            } else {
                sublayoutName = keyboard.getFirstSubLayoutName();
            }
            if (sublayoutName != null) {
                keyboard.setSubLayout(getContext(), sublayoutName);
            }
            changedSinceLoading = false;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Builds a keyboard sized to the given area with the configured look, colour or image,
     * placeholder user keys and a font factor from the display. It returns null when the layout
     * name is not among the known layouts, and throws when no activity was set.
     */
    private BrightKeyboardKeyboard loadKeyboard(Context context, String keyboardLayoutName, int availableWidth, int availableHeight) throws Exception {
        int gapWidth = 0;
        if (useGap) {
            // The gap is a share of the width; with a width of 1000 px and a share of 0.05 the gap
            // is 50 px.
            gapWidth = (int) (availableWidth * BrightKeyboardOptions.getGapWidthShare(getContext()));
        }
        if (activity != null) {
            //all ok

        } else {
            throw new Exception("The activty must be set by using setActivity()");
        }
        DisplayMetrics displayMetris = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetris);
        int lookResourceID;
        UserDefinedKeysCollection userDefinedKeys = createUserDefinedKeys();
        // An explicit look name wins. Otherwise only a custom colour without a custom image
        // switches the default to "black_no_shine".
        if (keyboardLookName != null) {
            lookResourceID = BrightKeyboardKeyboard.getLookResourceID(keyboardLookName);
        } else {
            String defaultKeyboardLookName = "black";
            if (customImagePath != null) {
                defaultKeyboardLookName = "black";
            } else if (customColor != null) {
                defaultKeyboardLookName = "black_no_shine";
            }

            lookResourceID = BrightKeyboardKeyboard.getLookResourceID(defaultKeyboardLookName);
        }

        Integer layoutResourceIDIfItExists = null;
        String name = null;
        EasyDurationNode durationNode = null;
        double keyboardHeightScale = BrightKeyboardView.getKeyboardHeightScale(context);
        Display display = null;
        if (context instanceof Activity) {
            display = ((Activity) context).getWindowManager().getDefaultDisplay();
        }
        double resultFontSizeFactor = BrightKeyboardView.getFontSizeFactor(display, availableWidth, availableHeight, keyboardHeightScale);
        SortedSet<String> keyboardLayoutNames = BrightKeyboardKeyboard.getAllLayoutNames(context);
        if (!keyboardLayoutNames.contains(keyboardLayoutName)) {
            return null;
        } else {
            layoutResourceIDIfItExists = BrightKeyboardKeyboard.getLayoutResourceIDIfItExists(context, keyboardLayoutName);
            // Layouts without a resource ID are passed to the constructor by name instead.
            if (layoutResourceIDIfItExists == null) {
                name = keyboardLayoutName;
            }
            warnings = new ArrayList<String>();
            BrightKeyboardKeyboard kb = new BrightKeyboardKeyboard(context, context.getResources(),
                    lookResourceID, layoutResourceIDIfItExists, name, displayMetris, false,
                    availableWidth, gapWidth, availableHeight, resultFontSizeFactor, customImagePath, customImageTransparency, customColor, userDefinedKeys, durationNode, warnings);

            if (!warnings.isEmpty()) {
                // Warnings are shown both as a toast here and as text drawn over the preview in
                // onDraw.
                BrightKeyboardUtil.toast(context, "Warnings: " + EasyUtil.toString(warnings, "\n - ", "", ""), 5000);
            }
            return kb;
        }
    }

    public void redraw() {
        try {
            postInvalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Supplies 20 placeholder user keys labelled "user key 1" to "user key 20" with values "0" to
     * "19", so layouts that reference user keys have something to show.
     */
    private static UserDefinedKeysCollection createUserDefinedKeys() throws Exception {
        UserDefinedKeysCollection result = new UserDefinedKeysCollection();
        for (int i = 0; i < 20; i++) {
            result.add("user key " + (i + 1), "" + i);
        }
        return result;
    }

    private float getPixels(int spUnit, float size) {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        return TypedValue.applyDimension(spUnit, size, dm);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int translate = 0;
        if (alignBotton) {
            // Pushes the keyboard to the bottom of the view; with a view height of 800 px and a
            // keyboard height of 540 px everything is drawn 260 px lower.
            translate = getHeight() - height;
        }
        canvas.translate(0, translate);

        paint.setAntiAlias(true);

        if (isInEditMode()) {
            canvas.drawRect(new Rect(0, 0, width, height), paintWhite);
            paint.setColor(Color.WHITE);

            canvas.drawText("Hello", width / 2, height / 3, paint);
            canvas.drawText("Menu Keyboard View", 0, height / 2, paintBlack);
            // Each early return undoes the translation so the canvas is handed back unshifted.
            canvas.translate(0, -translate);
            return;
        }

        if (isLoading) {
            canvas.drawRect(new Rect(0, 0, width, height), paintBlack);
            paint.setColor(Color.WHITE);
            paint.setTextSize(getPixels(TypedValue.COMPLEX_UNIT_SP, 20));
            canvas.drawText("Loading ...", 0, height / 2, paint);
            canvas.translate(0, -translate);
            return;
        }

        if (keyboard == null) {
            canvas.drawRect(new Rect(0, 0, width, height), paintWhite);
            paint.setColor(Color.WHITE);
            canvas.drawText("(No Keyboard loaded)", 0, height / 2, paintBlack);
            canvas.translate(0, -translate);
            return;
        }
        try {
            // Ten dummy entries stand in for the clipboard history, so layouts that show history
            // have content.
            keyboard.draw(canvas, paint, getDummyHistoryEntries(), 0, true);
        } catch (Exception e) {
            BrightKeyboardUtil.handleError(getContext(), e, true);
        }
        // Undoing the shift before the warnings places them at the top of the view, not over the
        // shifted keyboard.
        canvas.translate(0, -translate);
        if (!warnings.isEmpty()) {
            paint.setTextSize(getPixels(TypedValue.COMPLEX_UNIT_SP, 12));
            String msg = warnings.size() + " warning(s):" + EasyUtil.toString(warnings, "\n - ", "", "");
            Paint.FontMetricsInt fontMetrix = paint.getFontMetricsInt();
            // One text line's height, from the top of the font ascent to the bottom of the
            // descent, used as the starting baseline and line height for wrapping.
            int minHeight = Math.abs(fontMetrix.top) + Math.abs(fontMetrix.bottom);
            {//yellow text with a black shadow

                paint.setColor(Color.BLACK);
                EasyAndroidGUIUtil.drawAndWrapText(msg, 0, minHeight, getWidth() - 1, minHeight, canvas, paint, false, true);
                paint.setColor(Color.YELLOW);
                // The yellow copy is drawn one pixel right and down of the black one, so the black
                // shows as a shadow.
                EasyAndroidGUIUtil.drawAndWrapText(msg, 1, minHeight + 1, getWidth(), minHeight, canvas, paint, false, true);
            }

        }
    }

    private List<String> getDummyHistoryEntries() {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            result.add("Clipboard History #" + (i + 1));
        }
        return result;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        // Limits height the same way as reloadKeyboardInternally, so onDraw has correct bounds
        // before the reload finishes.
        height = Math.min(getMaxHeight(), h);

        // Forces a reload that keeps the current sublayout; nothing is loaded until an activity is
        // set and both sides are positive.
        if (width > 0 && height > 0 && (activity != null)) {
            reloadKeyboard(false, true, "onSizeChanged");
        }
    }

    public BrightKeyboardKeyboard getKeyboard() {
        return keyboard;
    }

    /**
     * Returns null rather than an empty list while no keyboard is loaded.
     */
    public List<String> getSubLayoutNames() {
        if (keyboard == null) {
            return null;
        } else {
            return keyboard.getOrderedSubLayoutNames();
        }
    }

    public String getSublayoutName() {
        return sublayoutName;
    }

    /**
     * Minimum movement in pixels along one axis for a swipe to count.
     */
    protected static final float FLING_THRESHOLD = 100;

    private float x1, x2;
    private float y1, y2;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x1 = event.getX();
                y1 = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                x2 = event.getX();
                y2 = event.getY();
                float dx = x2 - x1;
                float dy = y2 - y1;

                boolean xDirKexceedsThreashold = Math.abs(dx) > FLING_THRESHOLD;
                boolean yDirKexceedsThreashold = Math.abs(dy) > FLING_THRESHOLD;

                // A swipe fires only when exactly one axis passes the threshold. For example
                // dx=150, dy=40 gives flingRight; dx=150, dy=-120 is diagonal and fires nothing.
                if (xDirKexceedsThreashold && !yDirKexceedsThreashold) {
                    //X-Fling
                    if (dx > 0) {
                        //Right-Fling
                        if (listener != null) {
                            listener.flingRight();
                        }

                    }
                    if (dx < 0) {
                        //Left-Fling
                        if (listener != null) {
                            listener.flingLeft();
                        }
                    }
                }
                if (!xDirKexceedsThreashold && yDirKexceedsThreashold) {
                    //Y-Fling
                    if (dy > 0) {
                        //Down-Fling
                        if (listener != null) {
                            listener.flingDown();
                        }
                    }
                    if (dy < 0) {
                        //Up-Fling
                        if (listener != null) {
                            listener.flingUp();
                        }

                    }
                }
                break;
        }
        // Passing the event on keeps the normal click handling set up by setClickable.
        return super.onTouchEvent(event);
    }

    /**
     * Applied at once to a loaded keyboard and kept for the next load; it does not mark the view
     * as changed.
     */
    public void setTextSize(double textSize) {
        this.textSize = textSize;
        if (keyboard != null) {
            keyboard.setFontSizeShare(textSize);
        }
    }

    /**
     * Renders the whole view, not just the keyboard area, into an ARGB bitmap and saves it as PNG.
     * Write failures are only printed, the stream is still closed, and errors from closing or
     * drawing propagate.
     */
    public void writeBitmap(File tempFile) throws Exception {
        FileOutputStream fos = null;
        try {
            Bitmap b = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            draw(c);
            draw(c);
            try {
                fos = new FileOutputStream(tempFile);
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                b.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    fos.close();
                }
            }
        } catch (Exception e) {
            throw e;
        }

    }
}
