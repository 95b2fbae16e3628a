/*
 * Combines several ChartDataSet series onto one shared date axis. The constructor scans the
 * non-empty sets for the smallest first day index and the largest last day index. When a weekday
 * filter is given, it moves both ends inward to matching days and counts only the matching days.
 * getNormalizedIndexedDate then maps a date's day index to a 0..1 fraction of that axis, which the
 * view uses for x positions. The range fields are set only in the constructor.
 */
package de.renlezo.generalclasses.android.gui.chartview;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class ChartData {
	public enum WeekDayFilter{CURRENT_DAY, MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY, SUNDAY};
    private List<ChartDataSet> dataSets = new ArrayList<ChartDataSet>();
    /**
     * Stays null when every data set is empty; the getters then return null.
     */
    private Long firstDateIndex = null;
    private Long lastDateIndex = null;
    /**
     * Stays null when no set has data; getNormalizedIndexedDate checks empty first, so it is never
     * unboxed in that case.
     */
    private Long numberOfIndexDates = null;
    private boolean empty = true;
    private WeekDayFilter weekDayFilter;
    public ChartData(List<ChartDataSet> dataSets, WeekDayFilter weekDayFilter){
        this.dataSets = dataSets;
        this.weekDayFilter = weekDayFilter;

        // Empty sets are skipped because their getFirstDate and getLastDate return null.
        for (ChartDataSet c: dataSets){
            if (!c.isEmpty()){
                if (firstDateIndex == null){
                    firstDateIndex = c.getFirstDate().getDayIndex();
                } else {
                    firstDateIndex = Math.min(firstDateIndex, c.getFirstDate().getDayIndex());
                }
                if (lastDateIndex == null){
                    lastDateIndex = c.getLastDate().getDayIndex();
                } else {
                    lastDateIndex = Math.max(lastDateIndex, c.getLastDate().getDayIndex());
                }
                empty = false;
            }
        }
        if ((lastDateIndex != null) && (firstDateIndex != null)){
            if (weekDayFilter != null){
                // Each end moves inward one day at a time until its weekday matches. If the range
                // holds no matching day, first ends up after last and the counting loop below
                // yields zero.
                while (!matches(IndexedDate.createByIndex(firstDateIndex), weekDayFilter)){
                    firstDateIndex++;
                }
                while (!matches(IndexedDate.createByIndex(lastDateIndex), weekDayFilter)){
                    lastDateIndex--;
                }

                // Counts the matching days while currentDate steps alongside i. For example, with
                // a Monday filter, first 100 and last 114, the days 100, 107 and 114 match, so the
                // count is 3.
                numberOfIndexDates = 0L;
                IndexedDate currentDate = IndexedDate.createByIndex(firstDateIndex);
                for (long i = firstDateIndex; i <= lastDateIndex; i++){
                    if (matches(currentDate, weekDayFilter)){
                        numberOfIndexDates ++;
                    }
                    currentDate = currentDate.getNextDate();
                }
            } else {
                // Without a filter, every day in the range counts: indices 100 to 114 give 15.
                numberOfIndexDates = lastDateIndex - firstDateIndex + 1;
            }
        }
    }

    /**
     * A null filter accepts every date. CURRENT_DAY compares against today's weekday from the
     * system clock, so the same date can match on one day and not on another. Each named day
     * compares against its Calendar constant.
     */
    public static boolean matches(IndexedDate date, WeekDayFilter weekDayFilter) {
        boolean result = true;
        if (weekDayFilter != null){
            if (weekDayFilter == WeekDayFilter.CURRENT_DAY) {
            	int currentCalendarDayConstant = (new GregorianCalendar()).get(Calendar.DAY_OF_WEEK);
                if (currentCalendarDayConstant != date.getWeekDayCalendarConstant()){
                    result = false;
                }
            } else if (weekDayFilter == WeekDayFilter.MONDAY) {
                if (date.getWeekDayCalendarConstant() != Calendar.MONDAY){
                    result = false;
                }
            } else if (weekDayFilter == WeekDayFilter.TUESDAY) {
                if (date.getWeekDayCalendarConstant() != Calendar.TUESDAY){
                    result = false;
                }
            } else if (weekDayFilter == WeekDayFilter.WEDNESDAY) {
                if (date.getWeekDayCalendarConstant() != Calendar.WEDNESDAY){
                    result = false;
                }
            } else if (weekDayFilter == WeekDayFilter.THURSDAY) {
                if (date.getWeekDayCalendarConstant() != Calendar.THURSDAY){
                    result = false;
                }
            } else if (weekDayFilter == WeekDayFilter.FRIDAY) {
                if (date.getWeekDayCalendarConstant() != Calendar.FRIDAY){
                    result = false;
                }
            } else if (weekDayFilter == WeekDayFilter.SATURDAY) {
                if (date.getWeekDayCalendarConstant() != Calendar.SATURDAY){
                    result = false;
                }
            } else if (weekDayFilter == WeekDayFilter.SUNDAY) {
                if (date.getWeekDayCalendarConstant() != Calendar.SUNDAY){
                    result = false;
                }
            } else {
                //TODO log.warn
                result = false;
            }
        }
        return result;
    }

    public Long getFirstDateIndex() {
        return empty ? null : firstDateIndex;
    }
    public Long getLastDateIndex() {
        return empty ? null : lastDateIndex;
    }
    public Long getNumberOfIndexDates() {
        return numberOfIndexDates;
    }
    public List<ChartDataSet> getDataSets() {
        return dataSets;
    }

    public double getNormalizedIndexedDate(IndexedDate indexedDate){
        // Without a filter, this is (index - first) / (count - 1): first 100, count 15 and index
        // 107 give 7/14 = 0.5. With a filter, the day distance is first divided by 7 to get weeks:
        // first 100, count 3 and index 107 give 1/2 = 0.5. It returns 0 when empty or when there
        // is at most one date, which avoids dividing by zero.
        return (empty || numberOfIndexDates <= 1) ? 0 : ((weekDayFilter == null) ? ((double)(indexedDate.getDayIndex() - firstDateIndex)) / (numberOfIndexDates-1) : (indexedDate.getDayIndex() - firstDateIndex)/ 7d / (numberOfIndexDates-1));
    }

    public boolean isEmpty() {
        return empty;
    }

    public WeekDayFilter getWeekDayFilter() {
        return weekDayFilter;
    }

	
	
}
