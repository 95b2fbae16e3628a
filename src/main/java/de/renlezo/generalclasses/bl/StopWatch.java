package de.renlezo.generalclasses.bl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * A stopWatch that can be started and stopped in a defined time. The duration gives the length of the time between start and stop.
 * Be also able to get the current duration between start and now.
 *
 */
public class StopWatch {
    private long startTime = 0;
    private long duration = 0;
    private Map<String, List<Long>> times = new TreeMap<String, List<Long>>();
	private Map<String, Long> startTimes = new TreeMap<String, Long>();
	/**
	 * Maps a parent label to its child labels. Key "" holds the labels started without a parent.
	 */
	private Map<String, SortedSet<String>> children = new TreeMap<String, SortedSet<String>>();

    /**
     * Used for measuring using start() and stop()
     */
    public void start() {
        this.startTime = System.currentTimeMillis();
    }

    /**
     * Used for measuring using start() and stop()
     */
    public void stop() {
        // Math.abs keeps the duration non-negative if the system clock moves back.
        duration = Math.abs(System.currentTimeMillis()-startTime);
    }

    /**
     * Formats milliseconds as HH:mm:ss.SSS, adding a day prefix from one day on. For example,
     * 90061001 ms gives "01 days, 01:01:01.001".
     */
    private String getDurationString(long duration) {
	    int days = (int) (duration / (1000*60*60*24));
	    long afterDays = duration - days*(1000L*60*60*24);
	    int hours = (int) (afterDays / (1000*60*60));
	    long afterHours = afterDays - hours*(1000*60*60);
	    int minutes = (int) (afterHours / (1000*60));
	    long afterMinutes = afterHours - minutes * (1000*60);
	    int seconds = (int) (afterMinutes / (1000));
	    int miliseconds = (int) (afterMinutes - seconds * (1000));
	    String hourMinuteSecondMilli = String.format("%02d:%02d:%02d.%03d", hours, minutes, seconds, miliseconds);
	    if (days > 0){
	    	hourMinuteSecondMilli = String.format("%02d days, ", days) + hourMinuteSecondMilli;
	    }
        return hourMinuteSecondMilli;
    }

    /**
     * Gives the duration from start until now
     */
    public String getCurrentDurationString() {
        return getDurationString(Math.abs(System.currentTimeMillis() - startTime));
    }
    
    /**
     * Gives the duration from start until stopped
     */
    public String getStoppedDurationString() {
        return getDurationString(duration);
    }

    
	public static String getCurrentTimeString(){
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss.SSS");
		return format.format(new Date(System.currentTimeMillis()));
	}
	
	
    /**
     * Used to measure times for a label. Multiple calls with the same label are summarized
     * and reported in the {@link #getLabelResults()} method.
     * @param label A label for the measurement
     * @param parentLabel Another label for the measurement (optional). This is used for grouping of measurements. In this way several
     * 						measurements can be summarized.
     */
    public void start(String label, String parentLabel){
    	// Starting a label again overwrites its start time. The same label may be registered under
    	// several parents.
    	startTimes.put(label, System.currentTimeMillis());
    	
    	String usedParentLabel = parentLabel;
    	if (usedParentLabel == null){
    		usedParentLabel = "";
    	}
    	SortedSet<String> currentChildren = children.get(usedParentLabel);
    	if (currentChildren == null){
    		currentChildren = new TreeSet<String>();
    	}
    	currentChildren.add(label);
    	children.put(usedParentLabel, currentChildren);
    }
    
    
    /**
     * Used to measure times for a label. Multiple calls with the same label are summarized
     * and reported in the {@link #getLabelResults()} method.
     * @param label A label for the measurement
     */
    public void stop(String label){
    	long timeNow = System.currentTimeMillis();
    	if (startTimes.containsKey(label)){
	    	// A stop for a label that was never started is ignored.
	    	long duration = timeNow - startTimes.get(label);
	    	
	    	List<Long> labelTimes = times.get(label);
	    	if (labelTimes == null){
	    		labelTimes = new ArrayList<Long>();
	    	}
	    	labelTimes.add(duration);
	    	times.put(label, labelTimes);
	    	startTimes.put(label, System.currentTimeMillis()); //a further stop without start is measured from here
    	}
    }
    
    private String toTimesString(List<Long> times){
    	StringBuffer sb = new StringBuffer();
    	boolean first = true;
    	for(Long time : times){
    		if (!first){
    			sb.append(", ");
    		}
    		sb.append(getDurationString(time));
    		first = false;
    	}
    	return sb.toString();
    }
    
    /**
     * Renders a label and then its children, each label only once; doneLabels also stops endless
     * recursion when labels form a cycle. Percentages are relative to the parent's total and
     * average, and a parent value of 0 or less switches them off. Root "" prints no line of its
     * own.
     */
    private StringBuffer getLabelResults(String label, int indentLevel, int maxLabelLength, Set<String> doneLabels, long parentTotalDuration, long parentAverageDuration){
    	StringBuffer sb = new StringBuffer();
    	if (!doneLabels.contains(label)){
	    	long averageDuration = -1;
	    	long totalDuration = 0;
	    	if (label.length() > 0){
				List<Long> labelTimes = times.get(label);
				
				sb.append(fillWithChars(indentLevel * 3, ' '));
		    	sb.append(label + ":");
		    	// Pads with dots up to maxLabelLength. A negative amount appends nothing, so long
		    	// labels are not cut.
		    	sb.append(fillWithChars(maxLabelLength - sb.length() + indentLevel * 3, '.'));
		    	
		    	
		    	totalDuration = 0;
		    	if (labelTimes == null){
		    		sb.append("(no times)");
		    	} else {
		    		totalDuration = EasyUtil.getSum(labelTimes);
		    		averageDuration = Math.round(EasyUtil.getAverage(labelTimes));
		    		
		    		String percentOfTotalString = "      ";
		    		if (parentTotalDuration > 0){
		    			percentOfTotalString = "(";
		    			// For example, 250 of a parent's 1000 gives "( 25%)". The padding keeps
		    			// the width the same for values below 100.
		    			int percent = (int)(100 * totalDuration / parentTotalDuration);
		    			if (percent < 100){
		    				percentOfTotalString += " ";
		    			}
		    			if (percent < 10){
		    				percentOfTotalString += " ";
		    			}
		    			percentOfTotalString += percent + "%)";
		    		}
		    		String percentOfAverageString = "      ";
		    		if (parentAverageDuration > 0){
		    			percentOfAverageString = "(";
		    			int percent = (int)(100 * averageDuration / parentAverageDuration);
		    			if (percent < 100){
		    				percentOfAverageString += " ";
		    			}
		    			if (percent < 10){
		    				percentOfAverageString += " ";
		    			}
		    			percentOfAverageString += percent + "%)";
		    		}
		    		if (labelTimes.size() > 1){
			    		sb.append("total=" + getDurationString(totalDuration) + " " + percentOfTotalString + ",avg=" + getDurationString(averageDuration) + " " + percentOfAverageString + ",max=" + getDurationString(EasyUtil.getMaximum(labelTimes)) + ",min=" + getDurationString(EasyUtil.getMinimum(labelTimes)) + ",details=" + toTimesString(labelTimes));
		    		} else {
		    			// With a single measurement only the line's duration and the percentage of
		    			// the parent's average are shown.
		    			sb.append("...." + getDurationString(labelTimes.get(0)) + " " + percentOfAverageString);
		    		}
		    	}
		    	sb.append("\n");
	    	}
	    	doneLabels.add(label);
	    	
	    	SortedSet<String> directChildren = children.get(label);
	    	if (directChildren != null){
	    		for(String child : directChildren){
	    			sb.append(getLabelResults(child, indentLevel + 1, maxLabelLength, doneLabels, totalDuration, averageDuration));
	    		}
	    	}
    	}
    	return sb;
    }
    
    /**
     * Gives a string result for all data measured by the {@link #start(String, String)} and
     * {@link #stop(String)}
     */
    public String getLabelResults(){
    	return getLabelResults(60);
    }

    
    /**
     * Gives a string result for all data measured by the {@link #start(String, String)} and
     * {@link #stop(String)}
     */
    public String getLabelResults(int maxLabelLength){
    	SortedSet<String> processedLabels = new TreeSet<String>();
    	// The root starts at indent -1 so its children print at indent 0. The -1 parent values
    	// disable percentages for top-level labels.
    	StringBuffer sb = getLabelResults("", -1, maxLabelLength, processedLabels, -1, -1);
    	// Picks up labels with times that the root does not reach, for example those started under
    	// a parent that was never started itself.
    	Set<String> restLabels = new TreeSet<String>();
    	restLabels.addAll(times.keySet());
    	restLabels.removeAll(processedLabels);
    	for(String label : restLabels){
    		sb.append(getLabelResults(label, 0, maxLabelLength, processedLabels, -1, -1));
    	}
    	return sb.toString();
    }
    
    private StringBuffer fillWithChars(int amount, char c){
    	StringBuffer sb = new StringBuffer();
    	for (int i = 0; i < amount; i++){
    		sb.append(c);
    	}
    	return sb;
    }
}
