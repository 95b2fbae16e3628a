/*
 * Draws a rectangular button straight onto a Canvas and hit-tests touch coordinates against it,
 * instead of being an Android View. The constructor precomputes a smaller centred rectangle for
 * the image. draw paints the background and border, then either the label or the image, and
 * touchEvent fires the listener when a point falls inside. The visible flag gates both drawing and
 * touch handling.
 */
package de.renlezo.hacking_and_developing_keyboard;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import de.renlezo.generalclasses.android.gui.EasyAndroidGUIUtil;

public class ScreenButton {

    private Rect rect;
    private Rect imageRect;
    private View.OnClickListener listener;
    private boolean visible = true;
    private Bitmap image;
    private String label;
    private int backgroundColor;
    private int foregroundColor;
    private float textSize;
    private String name = "";

    public ScreenButton(Rect aRect, float aTextSize, int aForegroundColor, int aBackgroundColor, Bitmap aImage, String aLabel, View.OnClickListener aListener) {
        this.rect = aRect;
        this.imageRect = getImageRect(this.rect);
        this.listener = aListener;
        this.image = aImage;
        this.label = aLabel;
        this.textSize = aTextSize;
        this.foregroundColor = aForegroundColor;
        this.backgroundColor = aBackgroundColor;
    }

    /**
     * Shrinks the button to 80 % of its width and height around the same centre. For a rect
     * 0,0,100,50 the centre is 50,25 and the result is 10,5,90,45. Integer halving can make the
     * result a pixel narrower on odd sizes.
     */
    private Rect getImageRect(Rect aRect) {
        final double BORDER_FACTOR = 0.8;
        int width = (int) (aRect.width() * BORDER_FACTOR);
        int height = (int) (aRect.height() * BORDER_FACTOR);
        int centerX = aRect.left + aRect.width() / 2;
        int centerY = aRect.top + aRect.height() / 2;
        return new Rect(centerX - width / 2, centerY - height / 2, centerX + width / 2, centerY + height / 2);
    }
    
    /**
     * The label wins over the image: the bitmap is drawn only when label is null. Style, colour
     * and text size stay changed on the caller's shared Paint.
     */
    public void draw(Canvas aCanvas, Paint aPaint) {
        if(this.visible) {
            aPaint.setStyle(Paint.Style.FILL);
            aPaint.setColor(this.backgroundColor);
            aCanvas.drawRect(this.rect, aPaint);
            
            aPaint.setStyle(Paint.Style.STROKE);
            aPaint.setColor(this.foregroundColor);
            aCanvas.drawRect(this.rect, aPaint);
            
            if(this.label != null) {
                aPaint.setStyle(Paint.Style.FILL);
                aPaint.setTextSize(this.textSize);
                EasyAndroidGUIUtil.drawTextBelow(aCanvas, aPaint, aPaint.getFontMetricsInt(), this.rect.left, this.rect.top, this.label);
            }
            else if(this.image != null){
                // A null source rectangle scales the whole bitmap into imageRect.
                aCanvas.drawBitmap(this.image, null, imageRect, aPaint);
            }
        }
    }
    
    public boolean touchEvent(float x, float y){
        boolean touched = false;
        // Coordinates are truncated to int, and Rect.contains counts the left and top edges but
        // not the right and bottom ones. The listener must be non-null and receives a null View.
        if((this.visible )&& (this.rect.contains((int)x, (int)y))) {
            this.listener.onClick(null);
            touched = true;
        }
        return touched;
    }
    
    /**
     * Returns the live Rect, so changing it moves the hit area, while imageRect keeps the value
     * computed in the constructor.
     */
    public Rect getRect(){
        return this.rect;
    }

    public void setVisible(boolean aVisible) {
        this.visible = aVisible;
    }

    public void setName(String aName) {
        this.name = aName;
    }

}
