/*
 * Holds the appearance values for an action bar: a plain or three-colour gradient background, row
 * height and spacing, a row divider, and defaults for component font size, font colour and left
 * border. It only stores values. Setters do no validation and no DIP-to-pixel conversion, even
 * where parameter names end in DIP. Which background applies depends on whichever of setBackground
 * or setGradientBackground ran last.
 */
package de.renlezo.generalclasses.android.gui;

import android.graphics.Color;

public class EasyActionBarSettings {
    private int backgroundColor;
    /**
     * Each background setter leaves the other mode's colours in place, so only this flag tells
     * which set applies.
     */
    private boolean useGradientBackground = false;
    private int gradientColorTop;
    private int gradientColorMiddle;
    private int gradientColorBottom;
    private double middlePosShare;
    /**
     * Unset int fields such as row height, spacing and divider size and colour default to 0.
     */
    private int rowHeigt;
    private int distanceBetweenComponents;
    private int distanceBetweenRows;
    private int rowDividerSize;
    private int rowDividerColor;
    /**
     * Defaults used until overridden are a 14 DIP font, no left border and black text.
     */
    private float defaultFontSizeDIP = 14f;
    private int defaultComponentLeftBorderSize = 0;
    private int defaultComponentLeftBorderColor = 0;
    private int defaultComponentFontColor = Color.BLACK;
    
    public void setBackground(int backgroundColor){
        this.useGradientBackground = false;
        this.backgroundColor = backgroundColor; 
    }
    
    public void setGradientBackground(int gradientColorTop, int gradientColorMiddle, int gradientColorBottom, double middlePosShare){
        this.useGradientBackground = true;
        this.gradientColorTop = gradientColorTop;
        this.gradientColorMiddle = gradientColorMiddle;
        this.gradientColorBottom = gradientColorBottom;
        // Stored as given; no range check is made on this share.
        this.middlePosShare = middlePosShare;
    }
    
    /**
     * Kept exactly as passed, and getRowHeigt returns it unconverted.
     */
    public void setRowHeigt(int rowHeightDIP){
        this.rowHeigt = rowHeightDIP;
    }
    
    public void setDistanceBetweenComponents(int distanceBetweenComponentsDIP){
        this.distanceBetweenComponents = distanceBetweenComponentsDIP;
    }

    public void setDistanceBetweenRows(int distanceBetweenRowsDIP){
        this.distanceBetweenRows = distanceBetweenRowsDIP;
    }
    
    public int getRowHeigt(){
        return rowHeigt;
    }
    
    public int getDistanceBetweenComponents(){
        return distanceBetweenComponents;
    }

    public int getDistanceBetweenRows(){
        return distanceBetweenRows;
    }
    
    public boolean getUseGradientBackground(){
        return useGradientBackground;
    }
    
    public int getGradientColorTop(){
        return gradientColorTop;
    }

    public int getGradientColorMiddle(){
        return gradientColorMiddle;
    }

    public int getGradientColorBottom(){
        return gradientColorBottom;
    }
    
    public double getMiddlePosShare() {
        return middlePosShare;
    }
    
    public void setRowDividerSize(int rowDividerSizeDIP){
        this.rowDividerSize = rowDividerSizeDIP;
    }

    public int getRowDividerSize(){
        return rowDividerSize;
    }

    public void setRowDividerColor(int rowDividerColor){
        this.rowDividerColor = rowDividerColor;
    }

    public int getRowDividerColor(){
        return rowDividerColor;
    }

    public void setDefaultFontSizeDIP(float value){
        this.defaultFontSizeDIP = value;
    }
    
    public float getDefaultFontSizeDIP(){
        return this.defaultFontSizeDIP;
    }
    
    public void setDefaultComponentLeftBorder(int borderSizeDIP, int borderColor) {
        this.defaultComponentLeftBorderSize = borderSizeDIP;
        this.defaultComponentLeftBorderColor = borderColor;
    }
    
    public int getDefaultComponentLeftBorderColor(){
        return this.defaultComponentLeftBorderColor;
    }
    
    public int getDefaultComponentLeftBorderSize(){
        return this.defaultComponentLeftBorderSize;
    }
    
    public int getBackgroundColor() {
        return backgroundColor;
    }
    
    public int getDefaultComponentFontColor() {
        return defaultComponentFontColor;
    }

    public void setDefaultComponentFontColor(int defaultComponentFontColor) {
        this.defaultComponentFontColor = defaultComponentFontColor;
    }
}
