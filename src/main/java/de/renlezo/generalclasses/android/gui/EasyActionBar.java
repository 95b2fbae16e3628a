/*
 * Custom view that lays out action bar components in a fixed number of rows, draws them, and
 * forwards taps to them. Components are added per row through addComponent, which fills in a
 * default font size and border and clears widthKnown; the next onDraw then measures every
 * component and, row by row, hides the lowest-priority ones until the row fits the view width.
 * Drawing packs left-aligned components from the left edge and all others from the right edge,
 * paints optional dividers between rows, and records each drawn component's rectangle.
 * onTouchEvent hit-tests a press against the rectangles from the latest draw, so a component is
 * clickable only once drawn and while visible.
 */
package de.renlezo.generalclasses.android.gui;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;

import de.renlezo.generalclasses.android.bl.EasyAndroidLogger;
import de.renlezo.generalclasses.bl.EasyUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class EasyActionBar extends View{

  /**
   * Used only when no gradient is set.
   */
  private int backgroundColor = Color.WHITE;
  private int numberOfRows = 1;
  /**
   * One list per row, created in the constructor; the row index given to addComponent selects the
   * list.
   */
  private List<List<EasyActionBarComponent>> componentRows = new ArrayList<List<EasyActionBarComponent>>();
  /**
   * Rectangles of the components drawn in the last onDraw, used for touch hit-testing. A TreeMap
   * without a comparator needs the components to be mutually comparable, and components that
   * compare equal share one entry.
   */
  private SortedMap<EasyActionBarComponent, Rect> componentRects = new TreeMap<EasyActionBarComponent, Rect>();
  private int distanceBetweenComponents;
  private int distanceBetweenRows;
  private int rowHeigt;
  /**
   * Cleared by each addComponent; onDraw then recomputes widths and visibility once and sets it
   * again.
   */
  private boolean widthKnown = false;
  private boolean gradientBackground = false;
  private int gradientColorTop = 0;
  private int gradientColorMiddle = 0;
  private int gradientColorBottom = 0;
  /**
   * Fraction of requiredHeight at which the two gradients meet.
   */
  private double middlePosShare = 0;
  private int requiredHeight = 0;
  private int rowDividerSize = 0;
  private int rowDividerColor = 0;
  /**
   * Used only when the DIP default is 0.
   */
  private float defaultComponentFontSize = 14;
  private float defaultComponentFontSizeDIP = 0;
  private int defaultComponentFontColor = Color.BLACK;
  private int defaultComponentLeftBorderSize = 0;
  private int defaultComponentLeftBorderColor = 0;

  public EasyActionBar(Activity activity, int numberOfRows, EasyActionBarSettings settings) {
    this(activity, numberOfRows, settings.getRowHeigt(), settings.getDistanceBetweenComponents(), settings.getDistanceBetweenRows());
    // Either the three-color gradient or the solid background color is taken from the settings,
    // never both.
    if(settings.getUseGradientBackground()){
      this.gradientBackground = true;
      this.gradientColorTop = settings.getGradientColorTop();
      this.gradientColorMiddle = settings.getGradientColorMiddle();
      this.gradientColorBottom = settings.getGradientColorBottom();
      this.middlePosShare = settings.getMiddlePosShare();
    } else {
      this.gradientBackground = false;
      this.backgroundColor = settings.getBackgroundColor();
    }
    rowDividerSize = settings.getRowDividerSize();
    rowDividerColor = settings.getRowDividerColor();
    defaultComponentLeftBorderColor = settings.getDefaultComponentLeftBorderColor();
    defaultComponentLeftBorderSize = settings.getDefaultComponentLeftBorderSize();
    defaultComponentFontColor = settings.getDefaultComponentFontColor();
    defaultComponentFontSizeDIP = settings.getDefaultFontSizeDIP();
  }
  
  /**
   * 
   * @param rowHeigt in pixel
   * @param distanceBetweenComponents in pixel
   * @param distanceBetweenRows in pixel
   */
  public EasyActionBar(Activity activity, int numberOfRows, int rowHeigt, int distanceBetweenComponents, int distanceBetweenRows) {
    super(activity);
    this.rowHeigt = rowHeigt;
    this.distanceBetweenComponents = distanceBetweenComponents;
    this.distanceBetweenRows = distanceBetweenRows;
    this.numberOfRows = numberOfRows;
    for (int i = 0; i < numberOfRows; i++) {
      componentRows.add(new ArrayList<EasyActionBarComponent>());
    }
    // Rows plus the gaps between them; for example 2 rows of 40 pixels with 5 pixels between rows
    // give 40*2 + 1*5 = 85, and one row gives just the row height.
    requiredHeight = rowHeigt * numberOfRows + (numberOfRows - 1) * distanceBetweenRows;
  }
  
  /**
   * 
   * @return in pixel
   */
  public int getRequiredHeight() {
    return requiredHeight;
  }

  /**
   * 
   * @param middlePosShare between 0.0 and 1.0. 0=middle position at top, .5=middle position at center, etc.
   */
  public void setGradientBackground(int colorTop, int colorMiddle, int colorBottom, double middlePosShare) {
    this.gradientBackground = true;
    this.gradientColorTop = colorTop;
    this.gradientColorMiddle = colorMiddle;
    this.gradientColorBottom = colorBottom;
    this.middlePosShare = middlePosShare;
    // Each setter ends with redraw so the change shows without the caller invalidating the view.
    redraw();
  }

  public void setRowDivider(int rowDividerSize, int rowDividerColor) {
    this.rowDividerSize = rowDividerSize;
    this.rowDividerColor = rowDividerColor;
    redraw();
  }

  public void addComponent(int row, EasyActionBarComponent component) throws Exception {
    // Valid rows are 0 to numberOfRows - 1; anything else throws before the component is stored.
    if (row < 0 || row >= numberOfRows) {
      throw new Exception("wrong row index: " + row);
    }
    componentRows.get(row).add(component);
    // Forces the next draw to re-measure, since the new component may push its row past the view
    // width.
    widthKnown = false;
    // Components without a font size, plain or DIP, get the DIP default when one is set, else the
    // plain default.
    if(component.getFontSize() == null && component.getFontSizeDIP() == null){
      if(this.defaultComponentFontSizeDIP != 0){
        component.setFontSizeDIP(this.defaultComponentFontSizeDIP);
      } else {
        component.setFontSize(this.defaultComponentFontSize);
      }
    }
    // A component without a left border size gets the default size and color.
    if(component.getLeftBorderSize() == null){
      component.setBorder(defaultComponentLeftBorderSize, defaultComponentLeftBorderColor);
    }
    component.addActionBar(this);
    redraw();
  }

  /**
   * update the actual width (in pixels) of each component and the visibility depending on space to display all components
   */
  private void updateComponentWidthAndVisibility(Paint paint) {
    int screenWidth = this.getWidth();
    for (List<EasyActionBarComponent> aRow : componentRows) {
      for (EasyActionBarComponent i : aRow) {
        // Every component is measured and made visible first, so components hidden by an earlier
        // layout get another chance.
        i.calculateWidth(paint);
        i.setVisible(true);
      }
      // Each pass hides one more component; the loop ends when the row fits or
      // makeLeastPrioItemInvisible finds no visible component left.
      while(getRowWidth(aRow)>screenWidth && makeLeastPrioItemInvisible(aRow)){
      }
    }
  }

  /**
   * Sums the widths of visible components with one gap between neighbours; for widths 30 and 50
   * and a gap of 4 the result is 84. The gap is added only once the sum is positive, so leading
   * zero-width components add no gap.
   */
  private int getRowWidth(List<EasyActionBarComponent> aRow) {
    int width = 0;
    for (EasyActionBarComponent i : aRow) {
      if(i.isVisible()){
        if(width>0){
          width += distanceBetweenComponents;
        }
        width += i.getWidth();
      }
    }
    return width;
  }

  /**
   * Hides one visible component with the lowest prio score and reports whether one was found; for
   * scores 5, 2, 2 the third is hidden first, then the second.
   */
  private boolean makeLeastPrioItemInvisible(List<EasyActionBarComponent> aRow) {
    int index;
    Integer leastPrioIndex = null;
    Integer leastPrioScore = null;
    index = 0;
    for (EasyActionBarComponent i : aRow) {
      if(i.isVisible()){
        //note: a lower prio score means a lower priority; on equal scores the last item is chosen
        if(leastPrioIndex == null || leastPrioScore.intValue() >= i.getPrioScore()){
          leastPrioIndex = index;
          leastPrioScore = i.getPrioScore();
        }
      }
      index++;
    }
    // False only when no component in the row is visible, which ends the loop in
    // updateComponentWidthAndVisibility.
    if(leastPrioIndex != null){
      aRow.get(leastPrioIndex).setVisible(false);
      return true;
    }
    return false;
  }

  @Override
  protected void onDraw(Canvas canvas){
    Paint paint = new Paint();
    paint.setAntiAlias(true);
    paint.setStyle(Paint.Style.FILL);
    
    try{
      // The background is painted first so the components drawn afterwards cover it.
      if(this.gradientBackground){
        // The split uses requiredHeight, not the view height; for example 85 * 0.5 gives 42, so
        // the top gradient covers 0 to 42 and the bottom one 42 to 85.
        int middlePos = (int)(requiredHeight * middlePosShare);
        GradientDrawable gradTop = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{this.gradientColorTop, this.gradientColorMiddle});
        gradTop.setBounds(0, 0, getWidth(), middlePos);
        gradTop.draw(canvas);
        GradientDrawable gradBottom = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{this.gradientColorMiddle, this.gradientColorBottom});
        gradBottom.setBounds(0, middlePos, getWidth(), requiredHeight);
        gradBottom.draw(canvas);
      } else {
        paint.setColor(backgroundColor);
        canvas.drawColor(backgroundColor);
      }
      // Measuring happens here because the view width is needed to decide visibility.
      if(!widthKnown){
        updateComponentWidthAndVisibility(paint);
        widthKnown = true;
      }
      int rowY = 0;
      // Built fresh each draw and swapped in at the end, so hidden components lose their rectangle
      // and touches always see one complete layout.
      SortedMap<EasyActionBarComponent, Rect> nextComponentRects = new TreeMap<EasyActionBarComponent, Rect>();
      int rowIndex = 0;
      for (List<EasyActionBarComponent> aRow : componentRows) {
        int leftPos = 0;
        int rightPos = getWidth();
        List<EasyActionBarComponent> alignLeftComponents = new ArrayList<EasyActionBarComponent>();
        // Every alignment other than LEFT counts as right-aligned.
        List<EasyActionBarComponent> alignRightComponents = new ArrayList<EasyActionBarComponent>();
        for (EasyActionBarComponent i : aRow) {
          if(i.isVisible()){
            EasyActionBarComponent.Align align = i.getAlign();
            if(align == EasyActionBarComponent.Align.LEFT){
              alignLeftComponents.add(i);
            } else {
              alignRightComponents.add(i);
            }
          }
        }
        for (EasyActionBarComponent i : alignLeftComponents) {
          if(i.isVisible()){
            int useX = leftPos;
            i.draw(canvas, useX, rowY, rowHeigt, defaultComponentFontColor);
            nextComponentRects.put(i, new Rect(useX, rowY, useX + i.getWidth(), rowY + rowHeigt));
            leftPos += i.getWidth() + distanceBetweenComponents;
          }
        }
        // Reversed so the last-added right component sits at the right edge and right-aligned
        // components read left to right in the order they were added.
        Collections.reverse(alignRightComponents);
        for (EasyActionBarComponent i : alignRightComponents) {
          if(i.isVisible()){
            int useX = rightPos - i.getWidth();
            i.draw(canvas, useX, rowY, rowHeigt, defaultComponentFontColor);
            nextComponentRects.put(i, new Rect(useX, rowY, useX + i.getWidth(), rowY + rowHeigt));
            rightPos -= i.getWidth() + distanceBetweenComponents;
          }
        }
        if(rowDividerSize > 0){
          // Dividers go only between rows, never after the last one.
          if(rowIndex < componentRows.size() - 1){
            paint.setColor(this.rowDividerColor);
            // Centred in the gap below the row; for row height 40, gap 10 and divider size 3 the
            // middle is 45 and the divider spans 45 - 2 = 43 to 45 + 1 = 46, three pixels, the
            // ceil putting the odd pixel above.
            int zeileMiddleY = rowY + rowHeigt + distanceBetweenRows / 2;
            canvas.drawRect(new Rect(0, zeileMiddleY - (int)Math.ceil(this.rowDividerSize / 2.0), getWidth(), zeileMiddleY + this.rowDividerSize / 2), paint);
          }
        }
        rowY += rowHeigt + distanceBetweenRows;
        rowIndex++;
      }
      componentRects = nextComponentRects;
    } catch(Exception ex){
      EasyAndroidLogger.error(new Exception("Error while drawing", ex));
      paint.setColor(Color.WHITE);
      canvas.drawPaint(paint);
      paint.setColor(Color.BLACK);
      canvas.drawText("Error:" + ex, 0, getHeight() / 2, paint);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Only ACTION_DOWN is checked; a press on a component calls its onClick and consumes the
    // event, while any other event returns false.
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      int x = (int)event.getX();
      int y = (int)event.getY();
      // The rectangles come from the last completed draw; the first one containing the point wins.
      for (Map.Entry<EasyActionBarComponent, Rect> i : componentRects.entrySet()) {
        if(i.getValue().contains(x, y)){
          i.getKey().onClick();
          return true;
        }
      }
    }
    return false;
  }

  public void redraw(){
    try{
      // postInvalidate schedules a redraw on the UI thread, so redraw may be called from other
      // threads; any exception is only printed.
      postInvalidate();
    } catch(Exception ex){
      ex.printStackTrace();
    }
  }
  @Override
  public String toString(){
    StringBuilder sb = new StringBuilder();
    sb.append("EasyActionBar{");
    sb.append("backgroundColor = " + backgroundColor);
    sb.append(", numberOfRows = " + numberOfRows);
    sb.append(", rowHeigt = " + rowHeigt);
    sb.append(", widthKnown = " + widthKnown);
    sb.append(", distanceBetweenComponents = " + distanceBetweenComponents);
    sb.append(", distanceBetweenRows = " + distanceBetweenRows);
    sb.append(", getWidth() = " + getWidth());
    sb.append(", getHeight() = " + getHeight());
    sb.append(", componentRows:\n");
    for (List<EasyActionBarComponent> i : componentRows) {
      sb.append(" - row: " + EasyUtil.toString(i, "\n    - ", "", ""));
    }
    sb.append("componentRects:" + EasyUtil.toString(componentRects, "\n - ", "", ""));
    
    return sb.toString();
  }

}
