/*
 * Wraps a point in time as a calendar day with a day number counted from 2000-01-01 at local
 * midnight, so days can be ordered, stepped forward and labelled on a chart. The public
 * constructor splits the timestamp into day, month, year and weekday with the default-zone
 * GregorianCalendar, then finds the day number by a recursive binary search over day offsets.
 * getNextDate and createByIndex derive further instances from the base date, and compareTo orders
 * instances by day number only. The remaining methods format the stored fields as German or
 * English strings.
 */
package de.renlezo.generalclasses.android.gui.chartview;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class IndexedDate implements Comparable<IndexedDate> {
	private long dayIndex;
	
	private static final int FIRST_DATE_DAY = 1;
	private static final int FIRST_DATE_MONTH = 1;
	private static final int FIRST_DATE_YEAR = 2000;
	
	private int day;
	private int month;
	private int year;

	private int weekDay;
	private long timeInMillis;

	/**
	 * Used only by getNextDate, which fills every field itself instead of repeating the day
	 * search.
	 */
	private IndexedDate() {
		super();
	}

	public IndexedDate(long time) {
		super();
		Calendar cal = new GregorianCalendar();
		cal.setTimeInMillis(time);
		
		day = cal.get(Calendar.DAY_OF_MONTH);
		month = cal.get(Calendar.MONTH) + 1;
		year = cal.get(Calendar.YEAR);
		weekDay = cal.get(Calendar.DAY_OF_WEEK);
		timeInMillis = time;
		
		// Searches offsets from -182500 to 182500 days, about 500 years either side of the base
		// date; for 2000-01-03 it settles on 2.
		dayIndex = calculateDifferenceInDays(FIRST_DATE_DAY, FIRST_DATE_MONTH, FIRST_DATE_YEAR, day, month, year, -182500, 182500);
	}
	
	/**
	 * Builds local midnight of the given date; month is 1-based here and shifted to Calendar's
	 * 0-based month.
	 */
	private static long getTimeInMilliseconds(int day, int month, int year) {
		Calendar cal = new GregorianCalendar();
		
		cal.set(Calendar.MILLISECOND, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.HOUR_OF_DAY, 0);

		cal.set(Calendar.DAY_OF_MONTH, day);
		cal.set(Calendar.MONTH, month - 1);
		cal.set(Calendar.YEAR, year);
		
		return cal.getTimeInMillis();
	}
	
	private long calculateDifferenceInDays(int day1, int month1, int year1, int day2, int month2, int year2, int minValue, int maxValue) {
		return calculateDifferenceInDays(getTimeInMilliseconds(day1, month1, year1), getTimeInMilliseconds(day2, month2, year2), minValue, maxValue);
	}
		
	/**
	 * Binary search: tries the midpoint offset, moves time2 back that many days and compares with
	 * time1. If time1 is still earlier, the real difference is larger and the lower bound rises;
	 * if later, the upper bound drops. For 2000-01-03 against 2000-01-01 the first try is 0, time1
	 * is earlier, so the range becomes 1..182500, and it narrows until 2 lands exactly on time1.
	 * Adding whole days with Calendar keeps the wall-clock midnight across daylight-saving
	 * changes.
	 */
	private long calculateDifferenceInDays(long time1, long time2, int minValue, int maxValue) {
		int diffTest = minValue + (maxValue - minValue) / 2;
		
		Calendar cal = new GregorianCalendar();
		cal.setTimeInMillis(time2);
		cal.add(Calendar.DATE, -diffTest);
		
		int compare = (new Long(time1)).compareTo(cal.getTimeInMillis());
		if(compare < 0) {
			return calculateDifferenceInDays(time1, time2, diffTest + 1, maxValue);
		} else if(compare > 0) {
			return calculateDifferenceInDays(time1, time2, minValue, diffTest - 1);
		}
		return diffTest;		
	}
	
	
	@Override
	public int compareTo(IndexedDate other) {
		// A null argument sorts before every instance.
		if(other == null) {
			return 1;
		}
		// Only the day number counts, so two instances on the same day at different times compare
		// as equal.
		return (new Long(dayIndex)).compareTo(other.dayIndex);
	}

	public IndexedDate getNextDate() {
		IndexedDate next = new IndexedDate();
		
		Calendar cal = new GregorianCalendar();
		cal.setTimeInMillis(timeInMillis);
		cal.add(Calendar.DATE, 1);
		
		next.timeInMillis = cal.getTimeInMillis();
		next.year = cal.get(Calendar.YEAR);
		next.month = cal.get(Calendar.MONTH) + 1;
		next.day = cal.get(Calendar.DAY_OF_MONTH);
		next.weekDay = cal.get(Calendar.DAY_OF_WEEK);
		
		// The day number is one more than this one's, with no new search, so it stays consistent
		// with the calendar step above.
		next.dayIndex = dayIndex + 1;
		return next;
	}

	
	public long getDayIndex() {
		return dayIndex;
	}

	
	/**
	 * 
	 * @return Mon=2, Sat=7, Sun=1, 
	 */
	public int getWeekDayCalendarConstant() {
		// Returns the stored weekday unchanged for Monday to Sunday and falls back to Sunday for
		// any other value.
		int result = 0;
		if(weekDay == Calendar.MONDAY) {
			result = Calendar.MONDAY;
		} else if(weekDay == Calendar.TUESDAY) {
			result = Calendar.TUESDAY;
		} else if(weekDay == Calendar.WEDNESDAY) {
			result = Calendar.WEDNESDAY;
		} else if(weekDay == Calendar.THURSDAY) {
			result = Calendar.THURSDAY;
		} else if(weekDay == Calendar.FRIDAY) {
			result = Calendar.FRIDAY;
		} else if(weekDay == Calendar.SATURDAY) {
			result = Calendar.SATURDAY;
		} else if(weekDay == Calendar.SUNDAY) {
			result = Calendar.SUNDAY;
		} else {
			result = Calendar.SUNDAY;
		}
		return result;
	}

	/**
	 * The index is cast to int before it is added as days, and the constructor then computes the
	 * day number again from the resulting timestamp.
	 */
	public static IndexedDate createByIndex(long index) {
		Calendar cal = new GregorianCalendar();
		cal.setTimeInMillis(getTimeInMilliseconds(FIRST_DATE_DAY, FIRST_DATE_MONTH, FIRST_DATE_YEAR));
		
		cal.add(Calendar.DATE, (int)index);
		
		return new IndexedDate(cal.getTimeInMillis());
	}

	private String addLeadingZero(int value) {
		// Pads single digits only, e.g. 7 becomes "07" and 12 stays "12".
		if(value >= 10) {
			return "" + value;
		} else {
			return "0" + value;
		}
	}

	public String getWeekDay(Locale locale) {
		// Compares by reference, so only the Locale.GERMAN constant itself gives German
		// abbreviations; any other locale, including null as passed by toString, gives English
		// ones.
		if(locale == Locale.GERMAN) {
			if(weekDay == Calendar.MONDAY) {
				return "Mo";
			} else if(weekDay == Calendar.TUESDAY) {
				return "Di";
			} else if(weekDay == Calendar.WEDNESDAY) {
				return "Mi";
			} else if(weekDay == Calendar.THURSDAY) {
				return "Do";
			} else if(weekDay == Calendar.FRIDAY) {
				return "Fr";
			} else if(weekDay == Calendar.SATURDAY) {
				return "Sa";
			} else if(weekDay == Calendar.SUNDAY) {
				return "So";
			}
		} else {//English
			if(weekDay == Calendar.MONDAY) {
				return "Mon";
			} else if(weekDay == Calendar.TUESDAY) {
				return "Tue";
			} else if(weekDay == Calendar.WEDNESDAY) {
				return "Wed";
			} else if(weekDay == Calendar.THURSDAY) {
				return "Thu";
			} else if(weekDay == Calendar.FRIDAY) {
				return "Fri";
			} else if(weekDay == Calendar.SATURDAY) {
				return "Sat";
			} else if(weekDay == Calendar.SUNDAY) {
				return "Sun";
			}
		}
		return "unknown week day: " + weekDay + " (Mon = 2, Sat = 7, Sun = 1)";
	}

	public String getISODateString() {
		return "" + year + "-" + addLeadingZero(month) + "-" + addLeadingZero(day);
	}
	
	public String getDateString(Locale locale) {
		if(locale == Locale.GERMAN) {
			// German form is day.month.year, e.g. "03.01.2000"; every other locale gets the ISO
			// form "2000-01-03".
			return addLeadingZero(day) + "." + addLeadingZero(month) + "." + year;
		} else { //English
			return getISODateString();
		}
	}
	
	@Override
	public String toString() {
		return getISODateString() + " (index = " + getDayIndex() + ", weekday = " + getWeekDay(null) + ")";
	}
	
}
