/*
 * Holds one series of values keyed by IndexedDate and precomputes what the view needs to draw it.
 * In the constructor, calculateScaleValues must run before normalizeData, because normalization
 * divides by the minValue and maxValue that the scale step snaps to tick units. Values are then
 * mapped into 0..1 of that range, and the label texts are mapped to their 0..1 heights. rawData
 * keeps the map as passed and drives isEmpty, while the first and last dates come from the
 * normalized copy.
 */
package de.renlezo.generalclasses.android.gui.chartview;

import de.renlezo.generalclasses.bl.EasyUtil;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class ChartDataSet {
    public enum ChartType{LINE, BAR};
    public enum ScaleLeftOrRight{LEFT, RIGHT};
    private ChartType chartType;
    /**
     * Has the same keys as rawData. The min and max are taken over both the requested bounds and
     * the data, then snapped outward, so every value falls within 0..1.
     */
    private SortedMap<IndexedDate, Double> normalizedData;
    private SortedMap<IndexedDate, Double> rawData;
    private double minValue;
    private double maxValue;
    private ScaleLeftOrRight scaleLeftOrRight;
    private int fillColor;
    private int outlineColor;
    /**
     * Keyed by the label text, so the map sorts by string rather than by number, and equal texts
     * collapse into one entry.
     */
    private SortedMap<String, Double> normalizedLabelPositions;
    private int numberOfLabelPoints;
    private boolean drawHorizontalGrid;
    
    public ChartDataSet(String label, SortedMap<IndexedDate, Double> data, ChartType chartType, ScaleLeftOrRight scaleLeftOrRight, Double requestedMin, Double requestedMax, int numberOfLabelPoints, boolean drawHorizontalGrid, int outlineColor, int fillColor){
        this.rawData = data;
        this.chartType = chartType;
        this.scaleLeftOrRight = scaleLeftOrRight;
        this.numberOfLabelPoints = numberOfLabelPoints;
        this.drawHorizontalGrid = drawHorizontalGrid;
        this.outlineColor = outlineColor;
        this.fillColor = fillColor;
        calculateScaleValues(data, requestedMin, requestedMax);
        normalizedData = normalizeData(data, requestedMin, requestedMax);
    }

    private void calculateScaleValues(SortedMap<IndexedDate, Double> data, Double requestedMin, Double requestedMax) {
        // The requested bounds only seed the search, so they can widen the range but never narrow
        // it. With values 5..20, a requestedMin of 0 keeps 0 as the minimum, while a requestedMin
        // of 10 still ends at 5.
        Double minValueTmp = requestedMin;
        Double maxValueTmp = requestedMax;
        for (Double rawValue: data.values()){
            if (minValueTmp == null){
                minValueTmp = rawValue;
            } else {
                minValueTmp = Math.min(minValueTmp, rawValue);
            }
            if (maxValueTmp == null){
                maxValueTmp = rawValue;
            } else {
                maxValueTmp = Math.max(maxValueTmp, rawValue);
            }
        }

        minValue = EasyUtil.nullValue(minValueTmp, 0d);
        maxValue = EasyUtil.nullValue(maxValueTmp, 1d);
        
        double rawRangeSize = maxValue-minValue;

        //TODO improve calculation and simplify. Check if any of the Math calls is really necessary
        double rawStepSize = rawRangeSize/numberOfLabelPoints; 
        double unitSize = 1;
        int precision = 0;
        // The branches test from the largest threshold down, and the first one exceeded wins. A
        // raw step of 0.0001 or less keeps unitSize 1 and precision 0. Precision is the number of
        // decimals used for the labels.
        if (rawStepSize > 100000){
        	unitSize = 100000;
        	precision = 0;
        }else if (rawStepSize > 10000){ 
        	unitSize = 10000;
        	precision = 0;
        }else if (rawStepSize > 1000){ 
        	unitSize = 1000;
        	precision = 0;
        }else if (rawStepSize > 100){ 
        	unitSize = 100;
        	precision = 0;
        }else if (rawStepSize > 10){ 
        	unitSize = 10;
        	precision = 0;
        }else if (rawStepSize > 1){ 
        	unitSize = 1;
        	precision = 0;
        }else if (rawStepSize > 0.5){ 
        	unitSize = 0.5;
        	precision = 1;
        }else if (rawStepSize > 0.25){ 
        	unitSize = 0.25;
        	precision = 2;
        }else if (rawStepSize > 0.1){ 
        	unitSize = 0.1;
        	precision = 1;
        }else if (rawStepSize > 0.01){ 
        	unitSize = 0.01;
        	precision = 2;
        }else if (rawStepSize > 0.001){ 
        	unitSize = 0.001;
        	precision = 3;
        }else if (rawStepSize > 0.0001){ 
        	unitSize = 0.0001;
        	precision = 4;
        }
        
    	// Snaps the bounds outward to multiples of the unit. With unit 10, min 23 and max 187
    	// become 20 and 190.
    	maxValue = ((Math.ceil(maxValue/unitSize))*unitSize);
    	minValue = ((Math.floor(minValue/unitSize))*unitSize);
    	// When every value is equal and already on a multiple, the range would be zero. For
    	// example, all values 5 with unit 1 give min 5 and max 6 after widening.
    	if (maxValue == minValue){
    		maxValue = minValue + unitSize;
    	}
        

        normalizedLabelPositions = new TreeMap<String, Double>();
        double rangeSize = maxValue-minValue;
        // Splits the range into numberOfLabelPoints - 1 gaps and rounds each gap up to whole
        // units. Later labels can therefore pass maxValue; the check below drops them.
        double stepSize = Math.ceil(((rangeSize/(numberOfLabelPoints-1))/unitSize))*unitSize;
        
        for (int i=0; i<numberOfLabelPoints; i++){
        	double value = EasyUtil.round(minValue + (i*stepSize), precision);
        	//rounding can push the last values above maxValue
        	if (value <= maxValue){
        		normalizedLabelPositions.put(""+value, (value-minValue)/rangeSize);
        	}
        }
    }

    private SortedMap<IndexedDate, Double> normalizeData(SortedMap<IndexedDate, Double> rawData, Double requestedMin, Double requestedMax) {
        double rangeSize = maxValue-minValue;
        SortedMap<IndexedDate, Double> result = new TreeMap<IndexedDate, Double>();
        for (Map.Entry<IndexedDate, Double> rawEntry: rawData.entrySet()){
            // With min 20 and max 190, a value of 105 normalizes to 85/170 = 0.5.
            double normalizedValue = (rawEntry.getValue()-minValue)/rangeSize;
            result.put(rawEntry.getKey(), normalizedValue);
        }
        
        return result;
    }
    
    public IndexedDate getFirstDate(){
    	// Returns null for an empty series; ChartData skips empty sets before calling this.
    	return (this.normalizedData.size() == 0) ? null: this.normalizedData.firstKey();
    }
    public IndexedDate getLastDate(){
    	return (this.normalizedData.size() == 0) ? null: this.normalizedData.lastKey();
    }
	public SortedMap<IndexedDate, Double> getNormalizedData() {
		return normalizedData;
	}
	public ChartType getChartType() {
		return chartType;
	}
	public ScaleLeftOrRight getScaleLeftOrRight() {
		return scaleLeftOrRight;
	}
	public double getMaxValue() {
		return maxValue;
	}
	public double getMinValue() {
		return minValue;
	}
	public SortedMap<String, Double> getNormalizedLabelPositions() {
		return normalizedLabelPositions;
	}

	public boolean isDrawHorizontalGrid() {
		return drawHorizontalGrid;
	}

	/**
	 * Checks the raw map as passed, not the normalized copy.
	 */
	public boolean isEmpty() {
		return rawData.isEmpty();
	}

	public int getFillColor() {
		return fillColor;
	}

	public int getOutlineColor() {
		return outlineColor;
	}
    
	
}
