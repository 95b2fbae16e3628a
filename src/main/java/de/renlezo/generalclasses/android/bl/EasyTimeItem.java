/*
 * Holds a calendar time as separate year-to-second fields and converts it to and from a packed
 * yyyyMMddHHmmss long, epoch milliseconds and Calendar objects. Arithmetic and formatting go
 * through getCalendar, which builds a GregorianCalendar in the default time zone, and arithmetic
 * results come back through parseTimeMillis, so those methods return a new instance and leave this
 * one unchanged. The week day is cached: parseCalendar fills it at once, while instances from the
 * constructor or parseLong compute it on first request. Range checks run in the constructor and
 * parseLong, not in the Calendar-based factories.
 */
package de.renlezo.generalclasses.android.bl;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * has functionality like DateTime, but is more used to represent an Alarm Time. 
 * It has no millisecond but exactly one second precision.
 */
public class EasyTimeItem {

    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private int second;
    /**
     * Cached week day; null until parseCalendar or getWeekDay fills it, and carried over by copy.
     */
    private WeekDay weekDay = null;
    
    /**
     * Lets the factories set fields directly, either unchecked (parseCalendar) or checked after
     * decoding (parseLong).
     */
    private EasyTimeItem() {
    }
    /**
     * Throws an Exception naming the first field out of range; day is checked only against 1..31,
     * whatever the month.
     */
    public EasyTimeItem(int year, int month, int day, int hour, int minute, int second) throws Exception {
        assertRange(year, 0, 5000, "year");
        assertRange(month, 1, 12, "month");
        assertRange(day, 1, 31, "day");
        assertRange(hour, 0, 23, "hour");
        assertRange(minute, 0, 59, "minute");
        assertRange(second, 0, 59, "second");
        
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }
    
    /**
     * Decodes decimal digits laid out as yyyyMMddHHmmss, e.g. 10102030405 gives year 1, month 1,
     * day 2, 03:04:05; null input returns null.
     */
    public static EasyTimeItem parseLong(Long timeAsNumber) throws Exception {
        if (timeAsNumber == null) {
            return null;
        }
        EasyTimeItem result = new EasyTimeItem();
        long rest = timeAsNumber;
        // Each step divides by the field's place value and subtracts that part, so year takes
        // every digit above the lowest ten and oversized or negative input fails the checks below.
        result.year = (int)(rest / 10000000000L);
        rest -= ((long)result.year) * 10000000000L;
        result.month = (int)(rest / 100000000L);
        rest -= ((long)result.month) * 100000000L;
        result.day = (int)(rest / 1000000L);
        rest -= ((long)result.day) * 1000000L;
        result.hour = (int)(rest / 10000L);
        rest -= ((long)result.hour) * 10000L;
        result.minute = (int)(rest / 100L);
        result.second = (int)(rest - ((long)result.minute) * 100L);
        
        // Checks run only after decoding, so digits like 13 in the month position throw here.
        assertRange(result.year, 0, 5000, "year");
        assertRange(result.month, 1, 12, "month");
        assertRange(result.day, 1, 31, "day");
        assertRange(result.hour, 0, 23, "hour");
        assertRange(result.minute, 0, 59, "minute");
        assertRange(result.second, 0, 59, "second");
        
        return result;
    }
    
    public static EasyTimeItem now() {
        return parseTimeMillis(System.currentTimeMillis());
    }
    
    private static void assertRange(int value, int min, int max, String itemName) throws Exception
    {
        if ((value < min) || (value > max)){
            throw new Exception(itemName + " value must be >= " + min + " and <= " + max + ", but value is " + value);
        }        
    }

    
    public int getYear() {
        return year;
    }
    public int getMonth() {
        return month;
    }
    public int getDay() {
        return day;
    }
    public int getHour() {
        return hour;
    }
    public int getMinute() {
        return minute;
    }
    public int getSecond() {
        return second;
    }
    /**
     * Inverse of parseLong: the fields from the 10102030405 example pack back to that same number.
     */
    public long toLong() {
        return  ((long)this.year) * 10000000000L +  ((long)this.month) * 100000000L +  ((long)this.day) * 1000000L +  ((long)this.hour) * 10000L +  ((long)this.minute) * 100L +  ((long)this.second);
    }
    /**
     * Only hour and minute, 24-hour clock.
     */
    public String toFormattedString() {
        return new java.text.SimpleDateFormat("HH:mm").format(getCalendar().getTimeInMillis());
    }
    /**
     * Same as toISOString(true), so the text has no seconds.
     */
    public String toISOString() {
        return this.toISOString(true);
    }
    public String toISOStringWithoutSeconds() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(getCalendar().getTimeInMillis());
    }
    
    /**
     * Calendar months are zero-based, hence month - 1; milliseconds are zeroed so toTimeMillis
     * lands on a whole second.
     */
    private Calendar getCalendar() {
        GregorianCalendar cal = new GregorianCalendar();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month - 1);
        cal.set(Calendar.DAY_OF_MONTH, day);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, second);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }
    
    public long toTimeMillis() {
        return getCalendar().getTimeInMillis();
    }
    
    /**
     * At most one conditional assignment matches; a value matching none leaves null.
     */
    public static WeekDay getWeekDay(Calendar cal) {
        WeekDay result = null;
        int weekDayInt = cal.get(Calendar.DAY_OF_WEEK);
        result = weekDayInt == Calendar.MONDAY ? WeekDay.MONDAY : result;
        result = weekDayInt == Calendar.TUESDAY ? WeekDay.TUESDAY : result;
        result = weekDayInt == Calendar.WEDNESDAY ? WeekDay.WEDNESDAY : result;
        result = weekDayInt == Calendar.THURSDAY ? WeekDay.THURSDAY : result;
        result = weekDayInt == Calendar.FRIDAY ? WeekDay.FRIDAY : result;
        result = weekDayInt == Calendar.SATURDAY ? WeekDay.SATURDAY : result;
        result = weekDayInt == Calendar.SUNDAY ? WeekDay.SUNDAY : result;

        return result;
    }
    
    public static EasyTimeItem parseTimeMillis(long timeMillis) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeInMillis(timeMillis);
        return parseCalendar(cal);
    }
    
    public static EasyTimeItem parseCalendar(Calendar cal) {
        EasyTimeItem result = new EasyTimeItem();
        result.year = cal.get(Calendar.YEAR);
        // Shifts the zero-based Calendar month back to 1..12.
        result.month = cal.get(Calendar.MONTH) + 1;
        result.day = cal.get(Calendar.DAY_OF_MONTH);
        result.hour = cal.get(Calendar.HOUR_OF_DAY);
        result.minute = cal.get(Calendar.MINUTE);
        result.second = cal.get(Calendar.SECOND);
        result.weekDay = getWeekDay(cal);
        
        return result;
    }
    
    /**
     * Calendar carries overflow into higher fields, e.g. addMinutes(90) at 23:00 gives 00:30 on
     * the next day; rebuilding from milliseconds also fills the week day.
     */
    public EasyTimeItem addMinutes(int minutes) {
        Calendar cal = this.getCalendar();
        cal.add(Calendar.MINUTE, minutes);
        return parseTimeMillis(cal.getTimeInMillis());
    }
    
    public EasyTimeItem addSeconds(int seconds) {
        Calendar cal = this.getCalendar();
        cal.add(Calendar.SECOND, seconds);
        return parseTimeMillis(cal.getTimeInMillis());
    }
    
    /**
     * Month and year roll over too, so day 31 plus one day becomes day 1 of the next month.
     */
    public EasyTimeItem addDays(int days) {
        Calendar cal = this.getCalendar();
        cal.add(Calendar.DAY_OF_MONTH, days);
        return parseTimeMillis(cal.getTimeInMillis());
    }
    
    @Override
    public String toString() {
        return "ReminderTime{" + toISOString() + "}";
    }
    public String toISOString(boolean includeTime) {
        if (includeTime) {
            return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(getCalendar().getTimeInMillis());
        } else {
            return new java.text.SimpleDateFormat("yyyy-MM-dd").format(getCalendar().getTimeInMillis());
        }
    }
    
    
    /**
     * Null-tolerant form that returns the text "null" rather than a null reference.
     */
    public static String toISOString(EasyTimeItem time, boolean includeTime) {
        if (time == null) {
            return "null";
        }
        return time.toISOString(includeTime);
    }
    
    /**
     * Compares only year, month and day; times are ignored and null gives false.
     */
    public boolean isSameDay(EasyTimeItem reminderTimeToCompare) {
        if (reminderTimeToCompare == null) {
            return false;
        }
        return this.year == reminderTimeToCompare.year &&
                this.month == reminderTimeToCompare.month &&
                this.day == reminderTimeToCompare.day;
    }

    /**
     * null if not available
     */
    public WeekDay getWeekDay() {
        if (weekDay == null) {
            weekDay = getWeekDay(getCalendar());
        }
        return weekDay;
    }

    /**
     * sets the time precision to a full day
     */
    public EasyTimeItem trunc() {
        // The copied week day stays valid because truncation keeps the date.
        EasyTimeItem result = this.copy();
        result.second = 0;
        result.minute = 0;
        result.hour = 0;
        return result;
    }
    
    /**
     * Reuses the constructor's range checks; if they throw, the exception is swallowed and null is
     * returned.
     */
    public EasyTimeItem copy(){
        EasyTimeItem result = null;
        try {
            result = new EasyTimeItem(this.year, this.month, this.day, this.hour, this.minute, this.second);
            result.weekDay = this.weekDay;
        } catch (Exception e) {
            //this case should not happen because the time should be always ok
        }
        return result;
    }

    /**
     * Returns 0 for a null target or today's week day; otherwise measures from this instant to
     * midnight of the target day, e.g. Wednesday 10:00 to Friday gives 38 hours.
     */
    public long getMillisecondsUntilWeekDay(WeekDay weekDay) {
        if ((weekDay == null) || (this.getWeekDay() == weekDay)) {
            return 0;
        }
        long startTime = this.toTimeMillis();
        EasyTimeItem iterateTime = this.copy().trunc();
        // Ends within six steps, since each step moves one day and the seven week days cycle.
        while (iterateTime.getWeekDay() != weekDay) {
            iterateTime = iterateTime.addDays(1);
        }
        
        return iterateTime.toTimeMillis() - startTime;
    }

    /**
     * Counts from the next midnight so today never matches, e.g. Wednesday 10:00 with target
     * Wednesday gives 14 hours plus six days; a null target yields just the time until midnight.
     */
    public long getMillisecondsUntilNextWeekDay(WeekDay weekDay) {
        long currentTime = this.toTimeMillis();
        EasyTimeItem tomorrow = this.addDays(1).trunc();
        long timeUntilTomorrow = tomorrow.toTimeMillis() - currentTime;
        return timeUntilTomorrow + tomorrow.getMillisecondsUntilWeekDay(weekDay);
    }
    
    /**
     * Rounding absorbs 23- or 25-hour days from daylight saving shifts; the result is positive
     * when time1 is later.
     */
    public static int getDifferenceInDays(EasyTimeItem time1, EasyTimeItem time2) {
        long millis1 = time1.trunc().getCalendar().getTimeInMillis();
        long millis2 = time2.trunc().getCalendar().getTimeInMillis();
        return (int) Math.round((millis1 - millis2) / (1000d * 60 * 60 * 24));
    }
    
    
    public static Long toLongOrNull(EasyTimeItem time) {
        return time == null ? null : time.toLong();
    }
    
    /**
     * Unlike toISOString(time, includeTime), this returns a real null for null input.
     */
    public static String toISOStringOrNull(EasyTimeItem time, boolean includeTime) {
        return time == null ? null : time.toISOString(includeTime);
    }
    
    public enum WeekDay {
        MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY, SUNDAY
    }    
}
