/*
 * Android view that paints a ChartData. onDraw fills the background, then writes "No Data" when
 * nothing has values, or else draws each data set in list order, so later sets paint over earlier
 * ones. For each set, drawData sizes a plot rectangle inside padding given in centimetres, draws
 * the line or bar series, then that set's value scale, the date scale, and a frame. X positions
 * come from ChartData.getNormalizedIndexedDate and y positions from the set's 0..1 values. One
 * Paint is shared across these steps, and each step sets the style, colour and alignment it needs.
 */
package de.renlezo.generalclasses.android.gui.chartview;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import de.renlezo.generalclasses.android.gui.EasyAndroidGUIUtil;

import java.util.Locale;
import java.util.Map;

public class ChartView extends View {
	private int backgroundColor = Color.WHITE;
	private int outlineColor = Color.BLACK;
	/**
	 * While this is null, onDraw paints only the background.
	 */
	private ChartData data = null;
	private Activity activity;
	private Locale locale;
	

	public ChartView(Activity activity, Locale locale) {
		super(activity);
		this.activity = activity;
		this.locale = locale;
	}

	
	public void setData(ChartData data){
		this.data = data;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(backgroundColor);
		canvas.drawPaint(paint);
		
		paint.setColor(outlineColor);
		
		if (data != null){
			if (data.isEmpty()){
				paint.setColor(Color.RED);
		        canvas.drawText("No Data", 50, 50, paint);
			} else {
				for (ChartDataSet dataSet: data.getDataSets()){
		    		drawData(dataSet, paint, canvas);
		        }
			}
		}
    }
	
	/**
	 * Builds one closed path: from the bottom-left corner, through each point in date order, down
	 * to the bottom under the last point, and back. The path is filled with the fill colour and
	 * then stroked with the outline colour, so the baseline and the right edge are outlined too. A
	 * dot of radius 4 then marks each point.
	 */
	private void drawLineData(ChartDataSet dataSet, Paint paint, Canvas canvas, float graphLeft, float graphTop, float graphRight, float graphBottom, float graphWidth, float graphHeight){
        paint.setStrokeWidth(2);
        
        Path p = new Path();
        p.setFillType(Path.FillType.EVEN_ODD);
        p.moveTo(graphLeft, graphBottom);
        float drawX = 0;
        float drawY = 0;
        float offX = graphLeft;
        for (Map.Entry<IndexedDate, Double> entry: dataSet.getNormalizedData().entrySet()){
        	drawX = offX + ((float)data.getNormalizedIndexedDate(entry.getKey())*graphWidth);
        	// Canvas y grows downward, so 1 maps to graphTop and 0 to graphBottom. With graphTop
        	// 20 and height 200, a value of 0.25 lands at 170.
        	drawY = graphTop + graphHeight - ((float)(entry.getValue() * graphHeight));
        	p.lineTo(drawX, drawY);
        }
        p.lineTo(drawX, graphBottom);
        p.lineTo(graphLeft, graphBottom);
        p.close();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(dataSet.getFillColor());
        canvas.drawPath(p, paint);
        
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(dataSet.getOutlineColor());
        canvas.drawPath(p, paint);
        
        paint.setColor(dataSet.getOutlineColor());
        paint.setStyle(Paint.Style.FILL);
        for (Map.Entry<IndexedDate, Double> entry: dataSet.getNormalizedData().entrySet()){
        	drawX = offX + ((float)data.getNormalizedIndexedDate(entry.getKey())*graphWidth);
        	drawY = graphTop + graphHeight - ((float)(entry.getValue() * graphHeight));
        	canvas.drawCircle(drawX, drawY, 4, paint);
        }
	}
	
	/**
	 * Each bar takes 80% of the width per index date: 500 pixels and 10 dates give 40-pixel bars.
	 * Bar centres span actualGraphWidth, so normalized 0 centres at graphLeft + 20 and normalized
	 * 1 at graphRight - 20, keeping the edge bars inside the frame.
	 */
	private void drawBarData(ChartDataSet dataSet, Paint paint, Canvas canvas, float graphLeft, float graphTop, float graphRight, float graphBottom, float graphWidth, float graphHeight){
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.FILL);
        float barSize = graphWidth/data.getNumberOfIndexDates()*0.8f;
        float actualGraphWidth = graphWidth - barSize;
        float halfBarSize = barSize/2;
        float barX = 0;
        float barY = 0;
        float rectLeft = 0;
        float rectTop = 0;
        float rectRight = 0;
        float rectBottom = 0;
        for (Map.Entry<IndexedDate, Double> entry: dataSet.getNormalizedData().entrySet()){
        	double normalizedIndexDate = data.getNormalizedIndexedDate(entry.getKey());
        	barX = graphLeft + halfBarSize + ((float)normalizedIndexDate * actualGraphWidth);
        	barY = graphTop + graphHeight - ((float)(entry.getValue() * graphHeight));
			rectLeft = barX - halfBarSize;
			rectTop = barY;
			rectRight = barX + halfBarSize;
			// Each bar runs from its value down to the bottom of the plot.
			rectBottom = graphBottom;

			paint.setColor(dataSet.getFillColor());
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(rectLeft, rectTop, rectRight, rectBottom, paint);

            paint.setColor(dataSet.getOutlineColor());
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(rectLeft, rectTop, rectRight, rectBottom, paint);
        	
        }
        
	}
	
	private void drawData(ChartDataSet dataSet, Paint paint, Canvas canvas){
		float graphPaddingTop = EasyAndroidGUIUtil.getPixelWidthForCM(activity, 0.4);
		// The bottom padding is larger because the date labels are drawn rotated below the plot.
		float graphPaddingBottom = EasyAndroidGUIUtil.getPixelWidthForCM(activity, 1.6); //room for dates
		float graphPaddingLeft = EasyAndroidGUIUtil.getPixelWidthForCM(activity, 0.7);
		float graphPaddingRight = graphPaddingLeft;
        float graphLeft = 0 + graphPaddingLeft;
        float graphTop = 0 + graphPaddingTop;
        float graphBottom = getHeight() - graphPaddingBottom;
        float graphRight = getWidth() - graphPaddingRight;

        float graphWidth = graphRight-graphLeft;
        float graphHeight = graphBottom-graphTop;
        
        if (dataSet.getChartType() == ChartDataSet.ChartType.LINE){
        	drawLineData(dataSet, paint, canvas, graphLeft, graphTop, graphRight, graphBottom, graphWidth, graphHeight);
        }
        if (dataSet.getChartType() == ChartDataSet.ChartType.BAR){
        	drawBarData(dataSet, paint, canvas, graphLeft, graphTop, graphRight, graphBottom, graphWidth, graphHeight);
        }
        // The scales are drawn after the series so their marks stay visible, and the frame is
        // drawn last on top of everything.
        drawVerticalScale(dataSet, paint, canvas, graphLeft, graphTop, graphRight, graphBottom, graphWidth, graphHeight);
        drawHorizontalScale(dataSet, paint, canvas, graphLeft, graphTop, graphRight, graphBottom, graphWidth, graphHeight);
        
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(Color.BLACK);
        canvas.drawRect(graphLeft, graphTop, graphRight, graphBottom, paint);
	}
	
	/**
	 * Walks the day indices from first to last, one day at a time, or seven with a weekday filter,
	 * and draws a tick at each position. A rotated label is written only when it sits at least
	 * dateLabelHeight past the last one drawn. For example, with 30-pixel labels and ticks 10
	 * pixels apart, every third day gets a label.
	 */
	private void drawHorizontalScale(ChartDataSet dataSet, Paint paint, Canvas canvas, float graphLeft, float graphTop, float graphRight, float graphBottom, float graphWidth, float graphHeight) {
		//the height that a line of text occupies, with some spacing
		float dateLabelHeight = (-paint.getFontMetrics().ascent + paint.getFontMetrics().descent) * 1.5f;
		//TODO this 2 is a bad static configuration value
		//this value is just the possible maximum; labels are not drawn closer than dateLabelHeight
		int numberOfLabels = (int)(graphWidth / EasyAndroidGUIUtil.getPixelWidthForCM(activity, 2));
		float markSize = EasyAndroidGUIUtil.getPixelHeightForCM(activity, 0.2f);
		float markSizeDistanceToLabel = EasyAndroidGUIUtil.getPixelHeightForCM(activity, 0.05f);
		
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setStrokeWidth(1);
		paint.setColor(Color.BLACK);

		float lastDrawnTextPos = -1;
		
		//one mark per day
		int increaseFactor = 1;
		if (data.getWeekDayFilter() != null){
			//If we have a filter on a specific day of the week, we also just print every week
			increaseFactor = 7;
		}

		float fontHalfHeight = Math.abs(paint.getFontMetrics().ascent)/2;
		float markPos = 0;
		// getFirstDateIndex is non-null here because onDraw calls this only for non-empty data.
		for (long i=data.getFirstDateIndex(); i <= data.getLastDateIndex(); i += increaseFactor){
			IndexedDate currentDate = IndexedDate.createByIndex(i); 

			markPos = graphLeft + (float)(data.getNormalizedIndexedDate(currentDate)*graphWidth);
			//Let's center the mark pos on the text
			float vertPos = markPos - fontHalfHeight;
			
			if (lastDrawnTextPos < 0 || (vertPos >= lastDrawnTextPos + dateLabelHeight)){
				try{
					// After rotating by 90 degrees, text x runs downward and text y runs leftward.
					// Drawing at (graphBottom + mark + gap, -vertPos) therefore places the text
					// just below the tick, reading downward. The -90 rotation restores the canvas
					// for the tick drawn next.
					canvas.rotate(90);
					canvas.drawText(currentDate.getWeekDay(locale) + ", " + currentDate.getDateString(locale), graphBottom + markSize + markSizeDistanceToLabel, -vertPos, paint);
					canvas.rotate(-90);
					lastDrawnTextPos = vertPos;
				}catch (Exception e){
					//TODO log
				}
			}
			
			
			canvas.drawLine(markPos, graphBottom, markPos, graphBottom + markSize, paint);
		}
	}


	/**
	 * Draws a tick for each label position of this set. With LEFT, the line starts markSize
	 * outside graphLeft and the text is right-aligned to its left. Otherwise, the line ends
	 * markSize past graphRight and the text is left-aligned after it.
	 */
	private void drawVerticalScale(ChartDataSet dataSet, Paint paint, Canvas canvas, float graphLeft, float graphTop, float graphRight, float graphBottom, float graphWidth, float graphHeight) {
		paint.setStrokeWidth(1);
		paint.setColor(Color.BLACK);
        float markSize = EasyAndroidGUIUtil.getPixelHeightForCM(activity, 0.2f);
        float markSizeDistanceToLabel = EasyAndroidGUIUtil.getPixelHeightForCM(activity, 0.05f);
		float labelPosX = 0;
		float markPosLeftX = 0;
		float markPosRightX = 0;
		if (dataSet.getScaleLeftOrRight() == ChartDataSet.ScaleLeftOrRight.LEFT){
			labelPosX = graphLeft - markSize - markSizeDistanceToLabel;
			markPosLeftX = graphLeft - markSize;
			markPosRightX = graphRight;
			paint.setTextAlign(Paint.Align.RIGHT);
		} else {
			markPosLeftX = graphLeft;
			markPosRightX = graphRight + markSize;
			labelPosX = graphRight + markSize + markSizeDistanceToLabel;
			paint.setTextAlign(Paint.Align.LEFT);
		}
        for (Map.Entry<String, Double> entry: dataSet.getNormalizedLabelPositions().entrySet()){
        	// Uses the same inversion as the series, so a label at 0.5 sits at the vertical middle
        	// of the plot.
        	float markPosY = graphTop + graphHeight - (float)(graphHeight * entry.getValue());

        	canvas.drawLine(markPosLeftX, markPosY, markPosRightX, markPosY, paint);
        	canvas.drawText(entry.getKey(), labelPosX, markPosY, paint);
        	
        	if (dataSet.isDrawHorizontalGrid()){
	        	canvas.drawLine(graphLeft, markPosY, graphRight, markPosY, paint);
        	}
        }
	}


	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Only a press opens the context menu, returning its result. Every other event returns
		// false, so the view does not consume the gesture.
		if (e.getAction() == MotionEvent.ACTION_DOWN){
			return showContextMenu();
		}else{
			return false;
		}
	}


	
	
}
