/*
 * Represents one entry of an action bar, laid out left to right as an optional left border strip,
 * an image slot imageWidth pixels wide, a gap, and an optional text label. getWidth reports 0
 * until calculateWidth has measured the label with a Paint, and draw paints the entry at a given
 * row position and height. Both need setBorder to have run, because leftBorderSize is unboxed. A
 * label also needs one of the font sizes set. setImage triggers a redraw on every bar registered
 * through addActionBar.
 */
package de.renlezo.generalclasses.android.gui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import de.renlezo.generalclasses.bl.EasyUtil;

import java.util.ArrayList;
import java.util.List;

public class EasyActionBarComponent implements Comparable<EasyActionBarComponent>{
    private Activity activity;

    private Integer backgroundColor = null;

    private Bitmap image = null; 
    
    /**
     * Width of the slot the bitmap is fit into. It is counted in the total width and shifts the
     * label right even when image is null.
     */
    private int imageWidth;
    
    private boolean visible = true;
    
    private int prioScore = 0;
    
    private Integer totalWidth = null;
    
    private String label;

    private View.OnClickListener clickListener = null;
    
    private Float fontSize = null;
    
    /**
     * When non-null this DIP size takes precedence over fontSize and is converted to pixels on
     * every measure and draw.
     */
    private Float fontSizeDIP;
    
    private Integer leftBorderSize = null;
    
    private int leftBorderColor = 0;
    
    /**
     * 0 means unset: draw then uses the caller's default colour, so a fully transparent colour (0)
     * cannot be chosen here.
     */
    private int fontColor;
    
    public enum Align {LEFT, RIGHT};
    private Align align;
    
    private int spaceBetweenImageAndLabel;
    
    /**
     * Unique per instance, taken from the class-wide counter at construction; compareTo relies on
     * it.
     */
    private long id;
    private static long lastID = 0;
    
    /**
     * Bars to redraw when setImage changes the bitmap. Duplicates are not filtered, so a bar added
     * twice is redrawn twice.
     */
    private List<EasyActionBar> actionBars = new ArrayList<EasyActionBar>();

    /**
     * Constructor for when the image is given directly as a bitmap or there is no image
     */
    public EasyActionBarComponent(Activity activity, Bitmap image, String label, int spaceBetweenImageAndLabel, int prioScore, int scaleImageWidth, Align align, View.OnClickListener clickListener){
        this.activity = activity;
        this.image = image;
        this.imageWidth = scaleImageWidth;
        this.prioScore = prioScore;
        this.align = align;
        this.spaceBetweenImageAndLabel = spaceBetweenImageAndLabel;
        this.label = label;
        this.id = ++lastID;
        // An empty label becomes null, so it is neither measured nor drawn and adds no text width.
        if (this.label != null){
            if (this.label.length() == 0){
                this.label = null;
            }
        }
        if (clickListener != null){
            this.clickListener = clickListener;
        }
    }

    public EasyActionBarComponent(Activity activity, Bitmap image, String label, int spaceBetweenImageAndLabel, int prioScore, int scaleImageWidth, Align align){
        this(activity, image, label, spaceBetweenImageAndLabel, prioScore, scaleImageWidth,  align, null);
    }
    
	public EasyActionBarComponent(Activity activity, Integer imageResourceID, String label, int spaceBetweenImageAndLabel, int prioScore, int scaleImageWidth, Align align, View.OnClickListener clickListener) throws Exception {
	    // The cast selects the Bitmap constructor; a bare null would be ambiguous between the
	    // Bitmap and Integer overloads.
	    this(activity, (Bitmap)null, label, spaceBetweenImageAndLabel, prioScore, scaleImageWidth,  align, clickListener);
        if (imageResourceID != null){
            try {
                this.image = EasyAndroidGUIUtil.loadImage(activity.getResources(), imageResourceID);
            } catch (Exception e) {
                // The message carries the resource ID, but the caught exception is not attached as
                // the cause.
                throw new Exception("Could not load image with ID " + imageResourceID);
            }
        }
    }

    public void setBorder(int leftBorderSize, int borderColor){
        this.leftBorderSize = leftBorderSize;
        this.leftBorderColor = borderColor;
    }
    
    public Integer getLeftBorderSize(){
        return this.leftBorderSize;
    }
    
    public void setOnClickListener(View.OnClickListener clickListener){
        this.clickListener = clickListener;
    }
    
    /**
     * Stores the width later read by getWidth as imageWidth + gap + rounded-up label width +
     * leftBorderSize. For example, slot 32, gap 4, text measured at 50.3 and border 2 give 32 + 4
     * + 51 + 2 = 89. The gap counts even without a label. Setting the text size changes the passed
     * Paint as a side effect.
     */
    public void calculateWidth(Paint paint) {
        int textWidth = 0;
        if (this.label != null) {
            if (this.fontSizeDIP != null) {
                paint.setTextSize(EasyAndroidGUIUtil.getPixelsForDIP(activity,this.fontSizeDIP));
            } else {
                paint.setTextSize(this.fontSize);
            }
            textWidth = (int) Math.ceil(paint.measureText(label));
        }
        this.totalWidth = this.imageWidth + this.spaceBetweenImageAndLabel + textWidth + this.leftBorderSize;
    }
    
    /**
     * Paints background, left border, label and image in that order, so later parts overlay
     * earlier ones.
     */
    protected void draw (Canvas canvas, int xpos, int ypos, int rowHeight, int defaultFontColor){
        Paint p = new Paint();
        p.setStyle(Paint.Style.FILL);
        p.setAntiAlias(true);
        
        //background:
        if (this.backgroundColor != null){
            p.setColor(backgroundColor);
            canvas.drawRect(new Rect(xpos, ypos, xpos + imageWidth, ypos + rowHeight), p);
        }
        
        //left border:
        if (this.leftBorderSize > 0){
            p.setColor(this.leftBorderColor);
            canvas.drawRect(new Rect(xpos, ypos, xpos + leftBorderSize, ypos + rowHeight), p);
        }

        //label:
        if (this.label != null){
            if (this.fontSizeDIP != null) {
                p.setTextSize(EasyAndroidGUIUtil.getPixelsForDIP(this.activity,this.fontSizeDIP));
            } else {
                p.setTextSize(this.fontSize);
            }
            if (this.fontColor == 0){
                p.setColor(defaultFontColor);
            } else {
                p.setColor(this.fontColor);
            }
            Paint.FontMetricsInt fm = p.getFontMetricsInt();
            // Centres the text box in the row. With rowHeight 40, fm.top -20 and fm.bottom 6,
            // yPosInRow is 13 and the baseline lands at ypos + 20 - 13 + 20 = ypos + 27, so the
            // glyphs span ypos + 7 to ypos + 33.
            int yPosInRow = (fm.bottom - fm.top)/2;
            canvas.drawText(label, xpos + imageWidth + spaceBetweenImageAndLabel + leftBorderSize, ypos + (rowHeight/2) - yPosInRow - fm.top, p);
        }
        
        //image:
        if (this.image != null){
            double scaleXFactor = (double)this.imageWidth / (double)image.getWidth();
            double scaleYFactor = (double)rowHeight / (double)image.getHeight();
            // The smaller factor makes the bitmap fit both slot width and row height without
            // distortion. For example, slot 32, row 40 and a 64 x 64 bitmap give factors 0.5 and
            // 0.625, so it is drawn 32 x 32, offset 0 across and 4 down.
            double scaleFactor = Math.min(scaleXFactor, scaleYFactor);
            
            double scaledWidth = image.getWidth() * scaleFactor;
            double scaledHeight = image.getHeight() * scaleFactor;
            
            int addXPos = (int)((this.imageWidth - scaledWidth) / 2d);
            int addYPos = (int)((rowHeight - scaledHeight) / 2d);
            
            canvas.drawBitmap(image, null, new Rect(xpos + addXPos + leftBorderSize, ypos + addYPos, xpos + addXPos + leftBorderSize + (int)scaledWidth, ypos + addYPos + (int)scaledHeight), p);
        }
    }
    
    public int getWidth() {
        // totalWidth stays null until calculateWidth runs, and 0 is the fallback passed for that
        // case.
        return EasyUtil.nullValue(totalWidth, Integer.valueOf(0)).intValue();
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setVisible(boolean value) {
        this.visible = value;
    }

    public int getPrioScore() {
        return this.prioScore;
    }

    /**
     * Calls the listener directly with null as the View, so listeners must not rely on that
     * argument.
     */
    public void onClick() {
        if (this.clickListener != null) {
            this.clickListener.onClick(null);
        }
    }

    @Override
    public int compareTo(EasyActionBarComponent other) {
        // A null other makes this component compare greater.
        if (other == null){
            return 1;
        }
        // Ordering depends only on the creation ids, not on prioScore or align.
        return EasyUtil.compareLong(this.id, other.id);
    }

    /**
     * deprecated. use setFontSizeDIP instead
     */
    @Deprecated
    public void setFontSize(float fontSize){
        this.fontSize = fontSize;
        this.fontSizeDIP = null;
    }

    /**
     * Each font size setter clears the other size, so measuring and drawing use whichever setter
     * ran last.
     */
    public void setFontSizeDIP(float fontSizeDIP){
        this.fontSizeDIP = fontSizeDIP;
        this.fontSize = null;
    }

    public void setFontColor(int fontColor){
        this.fontColor = fontColor;
    }

    public Align getAlign() {
        return this.align;
    }
    
    @Override
    public String toString() {
        return "EasyActionBarComponent {backgroundColor=\"" + this.backgroundColor +
                "\", imageWidth=\"" + this.imageWidth +
                "\", visible=\"" + this.visible +
                "\", prioScore=\"" + this.prioScore +
                "\", label=\"" + this.label +
                "\", totalWidth=\"" + this.totalWidth +
                "\", fontSize=\"" + this.fontSize + 
                ",align=" + this.align + 
                "\", spaceBetweenImageAndLabel=\"" + this.spaceBetweenImageAndLabel +
                "\", id=\"" + this.id + "}";
    }

    @Deprecated
    public Float getFontSize() {
        return this.fontSize;
    }

    public Float getFontSizeDIP() {
        return this.fontSizeDIP;
    }
    
    /**
     * call this method to change the image after this component was added to an action bar.
     * All registered action bars are redrawn.
     */
    public void setImage(Bitmap newImage){
        this.image = newImage;
        for (EasyActionBar i:this.actionBars){
            i.redraw();
        }
    }
    
    /**
     * registers an action bar that contains this component, so that the action bar
     * is redrawn when the image of this component changes
     */
    public void addActionBar(EasyActionBar parent){
        this.actionBars.add(parent);
    }
}
