/*
 * Custom view that displays a log file monitor and passes it drawing, touch input and settings.
 * The constructor loads four button images and creates the monitor with sizes given in centimetres
 * and converted to pixels from the display's dpi. onDraw and onTouchEvent delegate to the monitor,
 * and the public setters forward to it.
 */
package de.renlezo.hacking_and_developing_keyboard.logfilemonitor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

import de.renlezo.generalclasses.android.gui.EasyAndroidGUIUtil;
import de.renlezo.hacking_and_developing_keyboard.R;

import java.io.File;

public class LogFileMonitorView extends View {
    private LogFileMonitor logFileMonitor;
    private String logText = "";
    private Activity activity;


    public LogFileMonitorView(Activity context) throws Exception {
        super(context);
        this.activity = context;

        Bitmap copyBitmap = null;
        Bitmap clearBitmap = null;
        Bitmap startBitmap = null;
        Bitmap pauseBitmap = null;

        try {
            copyBitmap = EasyAndroidGUIUtil.loadImage(getResources(), R.drawable.copy);
            clearBitmap = EasyAndroidGUIUtil.loadImage(getResources(), R.drawable.clear);
            startBitmap = EasyAndroidGUIUtil.loadImage(getResources(), R.drawable.play);
            pauseBitmap= EasyAndroidGUIUtil.loadImage(getResources(), R.drawable.pause);
        } catch(Exception ex) {
            throw new Exception("Could not load images");
        }

        // The default font size is the pixel size of 20 dip divided by 5.2; if that call gives 52
        // pixels, the font size is 10.
        float pixForDIP = EasyAndroidGUIUtil.getPixelsForDIP(context, 20.0f);
        float defaultFontSize = pixForDIP / 5.2f;


        // Width and height sizes are converted separately because xdpi and ydpi can differ.
        logFileMonitor = new LogFileMonitor(activity, this, getWidthInCMAsPixels(1), getHeightInCMAsPixels(1), getWidthInCMAsPixels(0.2),
                defaultFontSize, null, null, null, startBitmap, pauseBitmap, copyBitmap, clearBitmap, false, null, null);

    }

    /**
     * Converts centimetres to inches, then to pixels using vertical dpi. For 1 cm at ydpi 400: 1 /
     * 2.54 ≈ 0.3937, times 400 ≈ 157.5, cast down to 157.
     */
    private int getHeightInCMAsPixels(double size) {
        DisplayMetrics metrics1 = new DisplayMetrics();
        Display display = activity.getWindow().getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics1);
        double inches = (size / 2.54f);

        return (int)(inches * metrics1.ydpi);
    }
    /**
     * Same as the height version but uses xdpi. For 0.2 cm at xdpi 400: 0.0787 × 400 ≈ 31.5, cast
     * down to 31.
     */
    private int getWidthInCMAsPixels(double size) {
        DisplayMetrics metrics1 = new DisplayMetrics();
        Display display = activity.getWindow().getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics1);
        double inches = (size / 2.54f);

        return (int)(inches * metrics1.xdpi);
    }

    @Override
    public void onDraw(Canvas canvas) {
        logFileMonitor.draw(canvas, getWidth(), getHeight());
    }

    @Override
    public boolean onTouchEvent (MotionEvent event) {
        // After the monitor handles the touch, invalidate schedules a redraw. Returning true
        // consumes the event, so the rest of the gesture keeps arriving here.
        logFileMonitor.handleTouchEvent(event);
        invalidate();
        return true;
    }

    public void setMonitoredLogFile(File logFile){
        logFileMonitor.setMonitoredFile(logFile);
    }

    public void setCurrentPos(long currentPos){
        logFileMonitor.setCurrentPos(currentPos);
    }

    public void startMonitor() {
        logFileMonitor.start();
    }

    public void setAllData(String allData){
        logFileMonitor.setAllData(allData);
    }


}
