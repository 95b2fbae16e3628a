package de.renlezo.generalclasses.bl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Class for determining durations of actions in an hierarchic structure
 */
public class EasyDurationNode implements Comparable<EasyDurationNode>, Serializable {
	
	private static final long serialVersionUID = -8901812127895257654L;
	
	private static long nextID = 0;
	
	private Long id = nextID++;
	
	//lastStartTime = System-time in nanoseconds when start() the last was called 
	private Long lastStartTime = null;
	
	//the durations (time span) between all pairs of calls of start() and stop()
	private List<Long> durations = new ArrayList<Long>();
	
	//some user defined label for this duration node
	private String label;
	
	//child-states
	private SortedMap<String, EasyDurationNode> children = new TreeMap<String, EasyDurationNode>();

	/**
	 * Constructor that also starts the time measurement
	 * @param label some user defined label for this duration node
	 */
	public EasyDurationNode(String label){
		this.label = label;
		start();
	}
	
	/**
	 * Stops the time measurement
	 * @param durationState may be null - if not - the method stop() is invoked
	 */
	public static void stop(EasyDurationNode durationState){
		if (durationState != null) durationState.stop();
	}

	/**
	 * Starts the time measurement
	 * @param durationState may be null - if not - the method start() is invoked
	 */
	public static void start(EasyDurationNode durationState){
		if (durationState != null) durationState.start();
	}

	/**
	 * Invokes durationState.startChild(label) if not null
	 * @param durationState may be null
	 */
	public static EasyDurationNode startChild(EasyDurationNode durationState, String label){
		return durationState == null ? null : durationState.startChild(label);
	}

	/**
	 * Invokes durationState.stopChild(label) if not null
	 * @param durationState may be null
	 */
	public static void stopChild(EasyDurationNode durationState, String label){
		if (durationState != null) durationState.stopChild(label);
	}

	/**
	 * Invokes and returns durationState.getLabelResults( maxLabelLength) if not null
	 * @param durationState may be null
	 */
	public static String getLabelResults(EasyDurationNode durationState, int maxLabelLength){
		return (durationState == null ? "" : durationState.getLabelResults(maxLabelLength));
	}

	/**
	 * Invokes and returns durationState.getLabelResults( ) if not null
	 * @param durationState may be null
	 */
	public static String getLabelResults(EasyDurationNode durationState){
		return (durationState == null ? "" : durationState.getLabelResults());
	}

	/***********************************
	 * private methods
	 */
	
	private void stop(){
		if (lastStartTime != null){
			durations.add(Math.max(0, System.nanoTime() - lastStartTime));
		}
	}
	
	private void start(){
		this.lastStartTime = System.nanoTime();
	}
	
	private String getDurationString(long durationInNanos){
		long duration = durationInNanos / (1000 * 1000); //to milliseconds
		int days = (int)(duration / (1000l*60l*60l*24l));
		duration -= (1000*60*60*24)*days;
		
		int hours = (int)(duration / (1000l*60l*60l));
		duration -= (1000*60*60)*hours;

		int minutes = (int)(duration / (1000*60));
		duration -= (1000*60)*minutes;

		int seconds = (int)(duration / (1000));
		int miliseconds = (int)(duration-seconds*1000);
		String hourMinuteSecondMilli =  String.format("%02d:%02d:%02d.%03d", hours, minutes, seconds, miliseconds);
		if (days > 0){
			hourMinuteSecondMilli = String.format("%02d days, ", days) + hourMinuteSecondMilli;
		}
		return hourMinuteSecondMilli;
	}
	
	private EasyDurationNode startChild(String label){
		EasyDurationNode child = children.get(label);
		if (child != null){
			child.start();
		}else{
			child = new EasyDurationNode(label);
			children.put(label, child);
		}
		
		return child;
	}

	private void stopChild(String label){
		EasyDurationNode child = children.get(label);
		if (child != null){
			child.stop();
		}
	}
	
	private String toTimesString(List<Long> times, int maximumNumberOfItemsToConsider){
		StringBuffer sb = new StringBuffer();
		boolean first = true;
		int consideredItems = 0;
		for(Long i : times){
			if (consideredItems >= maximumNumberOfItemsToConsider){
				sb.append(" [+" + (times.size() - maximumNumberOfItemsToConsider) + " more...]");
				return sb.toString();
			}else{
				if (! first) sb.append(", ");
				sb.append(getDurationString(i));
				first = false;
				consideredItems++;
			}
		}
		return sb.toString();
	}
	
	private StringBuffer getLabelResults(int indentLevel, int maxLabelLength, long parentTotalDuration, long parentAverageDuration){
		StringBuffer sb = new StringBuffer();
		long averageDuration = -1;
		sb.append(fillWithChars(indentLevel*3, ' ')); //3 spaces for each indent-level
		sb.append(label+":");
		sb.append(fillWithChars(maxLabelLength - sb.length() + indentLevel*3, '.'));
		long totalDuration = 0;
		if ((durations != null) && (! durations.isEmpty())){
			totalDuration = EasyUtil.getSum(durations);
			averageDuration = Math.round(EasyUtil.getAverage(durations));
			
			String percentOfTotalString = "      ";
			if (parentTotalDuration > 0){
				percentOfTotalString = "(";
				int percent = (int)(100*totalDuration/parentTotalDuration);
				if (percent < 100) percentOfTotalString += " ";
				if (percent < 10) percentOfTotalString += " ";
				percentOfTotalString += percent + "%)";
			}
			
			String percentOfAverageString = "      ";
			if (parentAverageDuration > 0){
				percentOfAverageString = "(";
				int percent = (int)(100*averageDuration/parentAverageDuration);
				if (percent < 100) percentOfAverageString += " ";
				if (percent < 10) percentOfAverageString += " ";
				percentOfAverageString += percent + "%)";
			}

			if (durations.size() > 1){
				sb.append("total=" + getDurationString(totalDuration)+" "+percentOfTotalString+", avg=" + getDurationString(averageDuration)+ " "+percentOfAverageString +", count=" + durations.size() + ", max=" + getDurationString(EasyUtil.getMaximum(durations)) + ", min=" + getDurationString(EasyUtil.getMinimum(durations))+", details={"+toTimesString(durations, 20)+"}");
			}else{
				sb.append("...." + getDurationString(durations.get(0)) + " " + percentOfAverageString);
			}
		}else{
			sb.append("(no durations)");
		}
		
		sb.append("\n");
		for(EasyDurationNode child : children.values()){
			sb.append(child.getLabelResults(indentLevel+1, maxLabelLength, totalDuration, averageDuration));
		}
		return sb;
	}

	private String getLabelResults(){
		return getLabelResults(60);
	}

	private String getLabelResults(int maxLabelLength){
		return getLabelResults(-1, maxLabelLength, -1, -1).toString();
	}

	private StringBuffer fillWithChars(int amount, char c){
		StringBuffer sb = new StringBuffer();
		for(int i=0; i<amount; i++){
			sb.append(c);
		}
		return sb;
	}

	@Override
	public int compareTo(EasyDurationNode other) {
		if (other == null) return 1;
		return EasyUtil.compareLong(id, other.id);
	}

	
}
