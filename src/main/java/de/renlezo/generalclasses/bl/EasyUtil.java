package de.renlezo.generalclasses.bl;

import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * some easy programming tasks implemented here
 */
public class EasyUtil {

    public static String listToString(List<?> list, String itemSeparator){
        return listToString(list, "", "", itemSeparator);
    }
    /**
     * same as toString()
     */
    public static String enumerationToString(Enumeration<?> enumeration, String itemSeparator) {
        return toString(enumeration, itemSeparator);
    }

    /**
     * same as toString()
     */
    public static String setToString(Set<?> set, String itemPrefix, String itemSuffix, String itemSeparator) {
        // The separator goes only between items, never after the last one.
        StringBuffer sb = new StringBuffer("");
        int size = set.size();
        int pos = 0;
        for (Iterator<?> iterator = set.iterator(); iterator.hasNext();) {
            sb.append(itemPrefix);
            sb.append("" + iterator.next());
            sb.append(itemSuffix);
            pos++;
            if (pos < size) {
                sb.append(itemSeparator);
            }
        }
        return sb.toString();
    }

    /**
     * No separator is added; the suffix follows every item.
     */
    public static String listToString(List<?> list, String itemPrefix, String itemSuffix){
        if (list != null){
            StringBuffer sb = new StringBuffer();
            for (Object i : list) {
                sb.append(itemPrefix);
                sb.append("" + i);
                sb.append(itemSuffix);
            }
            return sb.toString();
        }else{
            return "null";
        }
    }

    public static String listToString(List<?> list, String itemPrefix, String itemSuffix, String itemSeparator){
        if (list != null){
            StringBuffer sb = new StringBuffer();
            long pos = 0;
            long size = list.size();
            for (Object i : list) {
                sb.append(itemPrefix);
                sb.append("" + i);
                sb.append(itemSuffix);
                pos++;
                if (pos < size){
                    sb.append(itemSeparator);
                }
            }
            return sb.toString();
        }else{
            return "null";
        }
    }

    /**
     * Puts each item on its own line: [a, b] gives "\n - 'a'\n - 'b'".
     */
    public static String listToString(List<?> list){
        return listToString(list, "\n - '", "'");
    }

    /**
     * takes all files and converts it into a String with the
     * absolute path of the files. After each file the
     * item separator is inserted
     */
    public static String fileListToString(List<File> list, String itemSeparator) {
        StringBuffer sb = new StringBuffer("");
        for (File i : list) {
            sb.append(i.getAbsolutePath() + itemSeparator);
        }
        return sb.toString();
    }

    public static List<File> fileArrayToList(File[] files){
        List<File> returnList = new ArrayList<File>();
        for (File i : files) {
            returnList.add(i);
        }
        return returnList;
    }

    /**
     * same as toString()
     */
    public static String mapToString(Map<?, ?> map, String linePrefix, String lineSuffix, String keyPrefix, String keySuffix,
            String valuePrefix, String valueSuffix) {
        // The arguments are joined in pairs: line prefix then key prefix, key suffix then value
        // prefix, value suffix then line suffix.
        return toString(map, linePrefix + keyPrefix, keySuffix + valuePrefix, valueSuffix + lineSuffix);
    }

    public static String mapToString(Map<?, ?> map){
        return mapToString(map, "\n - '", "", "", "' = ", "'", "'");
    }

    public static String collectionToString(Collection<?> collection, String itemSeparator){
        return collectionToString(collection, "", "", itemSeparator);
    }

    public static String collectionToString(Collection<?> collection, String itemPrefix, String itemSuffix, String itemSeparator){
        return toString(collection, itemPrefix, itemSuffix, itemSeparator);
    }

    public static String arrayToString(int[] array, String itemPrefix, String itemSuffix, String itemSeparator){
        return toString(toList(array), itemPrefix, itemSuffix, itemSeparator);
    }

    public static String arrayToString(byte[] array, String itemPrefix, String itemSuffix, String itemSeparator){
        return toString(toList(array), itemPrefix, itemSuffix, itemSeparator);
    }

    public static String stacktraceToString(Exception exception) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        exception.printStackTrace(new PrintStream(outputStream));
        // The message comes first. After every newline, each line of the trace starts with the
        // same run of spaces.
        return exception.getMessage()
                + "\n                                   "
                + outputStream.toString().replace("\n", "\n                                   ");
    }

    /**
     * takes all elements of the enumeration and converts it into a String. The
     * element.toString() method is used there. After each element the item
     * separator is inserted
     */
    public static String toString(Enumeration<?> enumeration, String itemSeparator) {
        StringBuffer sb = new StringBuffer("");
        // Consumes the enumeration. The separator follows every element, including the last.
        while (enumeration.hasMoreElements()) {
            sb.append("" + enumeration.nextElement().toString() + itemSeparator);
        }
        return sb.toString();
    }

    /**
     * takes a string and counts how often the string 'stringToCount' occures in
     * string string
     */
    public static int countOccurences(String string, String stringToCount) {
        // A null string counts 0 occurrences. Overlapping matches count, because the next search
        // starts one char after the last match, so "aaa" holds "aa" twice. An empty stringToCount
        // matches at every index below the length, so "abc" gives 3.
        if (string == null)
            return 0;
        int amount = 0;
        int index = string.indexOf(stringToCount);
        int length = string.length();
        while (index >= 0 && index < length) {
            amount++;
            index = string.indexOf(stringToCount, index + 1);
        }
        return amount;
    }

    /**
     * Creates a copy such that there are no equal pointers
     */
    public static List<String> copyStringList(List<String> list) {
        List<String> returnList = new ArrayList<String>();
        for (String i : list) {
            returnList.add(new String(i));
        }
        return returnList;
    }

    /**
     * Creates a copy such that there are no equal pointers
     */
    public static List<Long> copyLongList(List<Long> list) {
        List<Long> returnList = new ArrayList<Long>();
        for (Long i : list) {
            returnList.add(new Long(i));
        }
        return returnList;
    }

    /**
     * call objects toString for all objects here
     */
    public static String toString(Map<?, ?> map, String keyPrefix, String betweenKeyAndValue, String valueSuffix) {
        if (map != null) {
            StringBuffer sb = new StringBuffer();
            // Entries follow the order of the map's key set, and each value is looked up with get.
            for (Iterator<?> iterator = map.keySet().iterator(); iterator.hasNext();) {
                Object key = iterator.next();
                sb.append(keyPrefix + key + betweenKeyAndValue + map.get(key) + valueSuffix);
            }
            return sb.toString();
        } else {
            return "null";
        }
    }

    /**
     * same as toString(map, "\n - '", "' -> '", "'")
     */
    public static String toString(Map<?, ?> map) {
        return toString(map, "\n - '", "' -> '", "'");
    }

    /**
     * Creates a copy such that there are no equal pointers
     */
    public static Map<String, String> copyStringStringMap(Map<String, String> map) {
        // The copy is a TreeMap, so it iterates sorted by key whatever the input order, and it
        // cannot hold a null key. The values are the same String objects.
        Map<String, String> returnMap = new TreeMap<String, String>();
        Iterator<String> iterator = map.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            returnMap.put(key, map.get(key));
        }
        return returnMap;
    }

    public static Integer copy(Integer integer) {
        return integer == null ? null : new Integer(integer);
    }

    public static Long copy(Long value) {
        return value == null ? null : new Long(value);
    }

    public static String copy(String string) {
        // new String gives a distinct instance with the same content.
        return string == null ? null : new String("" + string);
    }

    public static Boolean copy(Boolean bool){
        return bool == null ? null : new Boolean(bool);
    }

    /**
     * null sorts before any value, and two nulls are equal. The same rule holds for the compare
     * methods below.
     */
    public static int compareBoolean(Boolean bool1, Boolean bool2) {
        return bool1 == null ? bool2 == null ? 0 : -1 : bool2 == null ? 1 : bool1.compareTo(bool2);
    }

    public static int compareString(String string1, String string2) {
        return string1 == null ? string2 == null ? 0 : -1 : string2 == null ? 1 : string1.compareTo(string2);
    }

    public static int compareColor(Color color1, Color color2) {
        // Colors are ordered by their toString text, not by their component values.
        return color1 == null ? color2 == null ? 0 : -1 : color2 == null ? 1 : color1.toString().compareTo(
                color2.toString());
    }

    /**
     * compares the strings with their compareTo method. null is treated
     * as smallest value, if both are null then they are equal
     */
    public static int compareLong(String value1, String value2) {
        return value1 == null ? value2 == null ? 0 : -1 : value2 == null ? 1 : value1.compareTo(value2);
    }

    /**
     * null is treaded as if null was smallest value if both are null then they
     * are equal
     */
    public static int compareLong(Long value1, Long value2) {
        return value1 == null ? value2 == null ? 0 : -1 : value2 == null ? 1 : value1.compareTo(value2);
    }

    /**
     * null is treaded as if null was smallest value if value1 is null then it
     * is smaller because value2 can not be null
     */
    public static int compareLong(Long value1, long value2) {
        // A null value1 is always smaller, since value2 cannot be null.
        return value1 == null ? -1 : value1.compareTo(value2);
    }

    /**
     * -1 if smaller, 0 if equal, 1 if greater
     */
    public static int compareInteger(Integer value1, Integer value2) {
        // -1 if smaller, 0 if equal, 1 if bigger
        // but null is smallest number
        if (value1 == null) {
            return value2 == null ? 0 : -1;
        } else {
            return value2 == null ? 1 : value1.compareTo(value2);
        }
    }

    /**
     * -1 if smaller, 0 if equal, 1 if greater
     */
    public static int compareDouble(Double value1, Double value2) {
        // -1 if smaller, 0 if equal, 1 if bigger
        // but null is smallest number
        if (value1 == null) {
            return value2 == null ? 0 : -1;
        } else {
            return value2 == null ? 1 : value1.compareTo(value2);
        }
    }

    /**
     * -1 if smaller, 0 if equal, 1 if greater
     */
    public static int compareInt(int value1, int value2) {
        return new Integer(value1).compareTo(value2);
    }

    /**
     * null is treaded as if null was smallest value, so if value2 is null
     * then value1 is greater
     */
    public static int compareLong(long value1, Long value2) {
        return value2 == null ? 1 : new Long(value1).compareTo(value2);
    }

    public static int compareLong(long value1, long value2) {
        return Long.compare(value1, value2);
    }

    public static int compareDouble(double value1, double value2) {
        double difference = value1 - value2;
        return difference > 0 ? 1 : difference < 0 ? -1 : 0;
    }

    /**
     * creates a copy such that there are not the same pointers to elements that
     * were in the set
     */
    public static SortedSet copy(SortedSet set) {
        // Only the set is new; its elements are the same objects as in the given set. The copy is
        // a TreeSet with natural ordering, so it does not take over a comparator of the given set,
        // and its elements must be Comparable.
        SortedSet returnSet;
        if (set == null) {
            returnSet = null;
        } else {
            returnSet = new TreeSet<Object>();
            for (Iterator iterator = set.iterator(); iterator.hasNext();) {
                returnSet.add(iterator.next());
            }
        }
        return returnSet;
    }

    /**
     * converts all items into a string and delimetes it with the given strings
     */
    public static String setToString(Set<?> set, String itemPrefix, String itemSuffix) {
        StringBuffer sb = new StringBuffer();
        if (set != null) {
            for (Iterator<?> iterator = set.iterator(); iterator.hasNext();) {
                sb.append(itemPrefix);
                sb.append("" + iterator.next());
                sb.append(itemSuffix);
            }
            return sb.toString();
        } else {
            // A null set gives "(null)", while the list and collection variants give "null".
            return "(null)";
        }
    }

    public static void addItemsToSet(Set set, Object[] items){
        for (Object i : items) {
            set.add(i);
        }
    }

    public static List<String> stringSetToList(Set<String> set){
        // The list order follows the set's iteration order.
        Iterator<String> iterator = set.iterator();
        List<String> returnList = new ArrayList<String>();
        while (iterator.hasNext()) {
            returnList.add(iterator.next());
        }
        return returnList;
    }

    /**
     * The launcher is chosen from the os.name property. The Mac class is reached only through
     * reflection, so this class has no compile-time link to it.
     */
    public static void openURLInDefaultWebBrowser(String url) throws Exception{
        if(System.getProperty("os.name").toUpperCase().contains("WINDOWS")){
            try {
                // The single-string form of exec splits the command at whitespace, so the URL must
                // not contain spaces here.
                Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + url);
            } catch (IOException e) {
                throw new Exception("Could not open windows web-browser", e);
            }
        }else  if (System.getProperty("os.name").toUpperCase().contains("MAC OS")){
            Class<?> fileMgr = Class.forName("com.apple.eio.FileManager");
            Method openURL = fileMgr.getDeclaredMethod("openURL", new Class[] { String.class });
            openURL.invoke(null, new Object[] { url });
        } else { //all others (Linux/UNIX)
            String browsers[] = {"firefox", "opera", "konqueror", "epiphany", "mozilla", "netscape" };
            String browser = null;
            // Browsers are tried in this order. The first one for which `which` exits with 0 is
            // used, and any error running `which` just moves on to the next name.
            for (int count = 0; count < browsers.length && browser == null; count++) {
                try {
                    if (Runtime.getRuntime().exec(new String[]{"which", browsers[count]}).waitFor() == 0) {
                        browser = browsers[count];
                    }
                } catch (Exception e){}
            }
            if (browser == null) {
                throw new Exception("Could not find Linux/UNIX web browser");
            } else {
                try{
                    // The array form passes the URL as one argument, so it is not split at spaces.
                    Runtime.getRuntime().exec(new String[]{browser, url});
                } catch (IOException e) {
                    throw new Exception("Could not open Linux/UNIX web-browser", e);
                }
            }
        }
    }


    /**
     * Makes a linear estimate from the average time per finished item. Example: started 10000 ms
     * ago with 20 of 100 done gives 500 ms per item, and 80 × 500 = 40000 ms, shown as "00:40".
     * amountDone must be above zero to get a finite estimate.
     */
    public static String createShortTimeRemainingString(long startTimeInMilliseconds, long totalAmount, long amountDone){
        double passedTime = System.currentTimeMillis() - startTimeInMilliseconds;
        double timePerItem = passedTime / amountDone;
        double remainingItems = totalAmount - amountDone;
        return toHHMMSSString(Math.round(remainingItems * timePerItem), false);
    }

    /**
     * Uses the same estimate as createShortTimeRemainingString, worded by
     * toHoursMinutesSecondsString. The example above gives "40 seconds".
     */
    public static String createTimeRemainingString(long startTimeInMilliseconds, long totalAmount, long amountDone){
        double passedTime = System.currentTimeMillis() - startTimeInMilliseconds;
        double timePerItem = passedTime / amountDone;
        double remainingItems = totalAmount - amountDone;
        return toHoursMinutesSecondsString(Math.round(remainingItems * timePerItem));
    }

    /**
     * Milliseconds below a full second are dropped. Only the two largest units are shown: 3723000
     * ms gives "1 hour, 2 minutes" and the 3 seconds are left out. Above 1000 hours, only the
     * hours appear. A unit is singular only for exactly 1.
     */
    public static String toHoursMinutesSecondsString(long millis){
        long restSeconds = millis / 1000;
        long hours = restSeconds / 3600;
        restSeconds -= hours * 3600;
        long minutes = restSeconds / 60;
        restSeconds -= minutes * 60;
        long seconds = restSeconds;
        StringBuffer buffer = new StringBuffer();
        if (hours > 1000){
            buffer.append(hours);
            buffer.append(" hours");
        }else if (hours > 0){
            buffer.append(hours);
            if (hours != 1){
                buffer.append(" hours, ");
            }else{
                buffer.append(" hour, ");
            }
            buffer.append(minutes);
            if (minutes != 1){
                buffer.append(" minutes");
            }else{
                buffer.append(" minute");
            }
        }else if (minutes > 0){
            buffer.append(minutes);
            if (minutes != 1){
                buffer.append(" minutes, ");
            }else{
                buffer.append(" minute, ");
            }
            buffer.append(seconds);
            if (seconds != 1){
                buffer.append(" seconds");
            }else{
                buffer.append(" second");
            }
        }else{
            buffer.append(seconds);
            if (seconds != 1){
                buffer.append(" seconds");
            }else{
                buffer.append(" second");
            }
        }
        return buffer.toString();
    }

    /**
     * Adds the remaining-time estimate to the current time and formats that moment with a short
     * date and a medium time in the default locale.
     */
    public static String createTimeFinishedString(long startTimeInMilliseconds, long totalAmount, long amountDone){
        double passedTime = System.currentTimeMillis() - startTimeInMilliseconds;
        double timePerItem = passedTime / amountDone;
        double remainingItems = totalAmount - amountDone;
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM)
                .format(System.currentTimeMillis() + Math.round(remainingItems * timePerItem));
    }

    /**
     * if the passed value is not null then the value is returned, otherwise the second value is returned
     */
    public static long nullValue(Long value, long valueIfNull){
        // Unboxing happens only when value is non-null.
        return value != null ? value : valueIfNull;
    }

    /**
     * if the passed value is not null then the value is returned, otherwise the second value is returned
     */
    public static double nullValue(Double value, double valueIfNull){
        return value != null ? value : valueIfNull;
    }

    /**
     * if the passed value is not null then its text is returned, otherwise the second value is returned
     */
    public static String nullValue(CharSequence value, String valueIfNull){
        return value != null ? value.toString() : valueIfNull;
    }

    /**
     * if the passed value is not null then the value is returned, otherwise the second value is returned
     */
    public static String nullValue(String value, String valueIfNull){
        return value != null ? value : valueIfNull;
    }

    /**
     * if the passed value is not null then the string representation of the boolean is returned, otherwise the second value is returned
     */
    public static String nullValue(Boolean value, String valueIfNull){
        return value != null ? value.toString() : valueIfNull;
    }

    /**
     * if the passed value is not null then valueIfNotNull is returned, otherwise valueIfNull is returned
     */
    public static String nullValue(Object value, String valueIfNotNull, String valueIfNull){
        return value != null ? valueIfNotNull : valueIfNull;
    }

    /**
     * replace escape characters to the actual character they normally mean. For example, in Java \n is set as character for new line. So in Java this method would
     * replace the two characters backslash followed by n  (\n) by a new line character.
     */
    public static String replaceEscapeCharacters(String string, char escapeMark, Map<Character, Character> replaceCharacters){
        if (string != null){
            StringBuffer result = new StringBuffer("");
            int currentPos = 0;
            int nextEscapeCharacterPos = string.indexOf(escapeMark, currentPos);
            while (nextEscapeCharacterPos >= 0){
                result.append(string.substring(currentPos, nextEscapeCharacterPos));
                if (string.length() > nextEscapeCharacterPos + 1){
                    char characterAfterMark = string.charAt(nextEscapeCharacterPos + 1);
                    Character replaceCharacter = replaceCharacters.get(characterAfterMark);
                    if (replaceCharacter != null){
                        result.append(replaceCharacter);
                    }else{
                        result.append(escapeMark);
                    }
                    currentPos = nextEscapeCharacterPos + 2;
                    nextEscapeCharacterPos = string.indexOf(escapeMark, currentPos);
                }else{
                    currentPos = nextEscapeCharacterPos;
                    break;
                }
            }
            result.append(string.substring(currentPos));
            return result.toString();
        }else{
            return null;
        }
    }


    /**
     * take the values and calculate the average. Null values are skipped
     */
    public static double getAverage(Collection<Long> values){
        // Sums in a long and divides as a double, so [1, 2, null] gives 1.5. With no non-null
        // values the result is 0.
        long totalTime = 0;
        int amount = 0;
        for (Long i : values) {
            if (i != null){
                totalTime += i;
                amount++;
            }
        }
        if (amount == 0){
            return 0;
        }else{
            return ((double) totalTime) / amount;
        }
    }


    /**
     * take the values and calculate the average. 
     * If list is empty or null then the default value is returned as result
     * Null values are skipped
     */
    public static Double getAverage(Collection<Long> values, Double defaultValue){
        if (values == null || values.size() == 0){
            return defaultValue;
        }
        long totalTime = 0;
        int amount = 0;
        for (Long i : values) {
            if (i != null){
                totalTime += i;
                amount++;
            }
        }
        // A collection holding only nulls also returns defaultValue.
        if (amount != 0){
            defaultValue = ((double) totalTime) / amount;
        }
        return defaultValue;
    }

    /**
     * An empty or all-null collection gives 0, which cannot be told apart from a real maximum of
     * 0.
     */
    public static long getMaximum(Collection<Long> values){
        if (values.size() == 0){
            return 0;
        }
        long maximum = Long.MIN_VALUE;
        int amount = 0;
        for (Long i : values) {
            if (i != null){
                maximum = Math.max(maximum, i);
                amount++;
            }
        }
        if (amount == 0){
            maximum = 0;
        }
        return maximum;
    }

    /**
     * An empty or all-null collection gives 0, which cannot be told apart from a real minimum of
     * 0.
     */
    public static long getMinimum(Collection<Long> values){
        if (values.size() == 0){
            return 0;
        }
        long minimum = Long.MAX_VALUE;
        int amount = 0;
        for (Long i : values) {
            if (i != null){
                minimum = Math.min(minimum, i);
                amount++;
            }
        }
        if (amount == 0){
            minimum = 0;
        }
        return minimum;
    }
    
    /**
     * take the values and calculate the average. Null values are skipped
     */
    public static double getAverageOfDoubles(Collection<Double> values){
        double totalTime = 0;
        int amount = 0;
        for (Double i : values) {
            if (i != null){
                totalTime += i;
                amount++;
            }
        }
        if (amount == 0){
            return 0;
        }else{
            return totalTime / amount;
        }
    }


    public enum TimeStampFormat {
        YearMonthDayHourMinuteSecondMillisecond,
        YearMonthDayHourMinuteSecond,
        YearMonthDay,
        HourMinuteSecond,
        HourMinuteSecondMillisecond
    }

    public static String toHHMMSSString(long millis){
        return toHHMMSSString(millis, true);
    }

    /**
     * Each part is padded to two digits, and hours of 100 or more simply print wider. 3723000 ms
     * gives "01:02:03". With alwaysShowHours false, 62000 ms gives "01:02", and hours appear only
     * once they are non-zero.
     */
    public static String toHHMMSSString(long millis, boolean alwaysShowHours){
        long restSeconds = millis / 1000;
        long hours = restSeconds / 3600;
        restSeconds -= hours * 3600;
        long minutes = restSeconds / 60;
        restSeconds -= minutes * 60;
        long seconds = restSeconds;
        StringBuffer sb = new StringBuffer();
        if (alwaysShowHours || hours > 0){
            if (hours < 10){
                sb.append("0");
            }
            sb.append(hours);
            sb.append(":");
        }
        if (minutes < 10){
            sb.append("0");
        }
        sb.append(minutes);
        sb.append(":");
        if (seconds < 10){
            sb.append("0");
        }
        sb.append(seconds);
        return sb.toString();
    }

    public static String toString(Collection<?> collection, String itemSeparator){
        return toString(collection, "'", "'", itemSeparator);
    }

    /**
     * Wraps each item in single quotes and separates items with ", ".
     */
    public static String toString(Collection<?> collection){
        return toString(collection, ", ");
    }

    /**
     * The separator goes only between items. A null collection gives "null", a null item gives
     * "null", and a Throwable item is expanded to its full stack trace. With prefix "'", suffix
     * "'" and separator ", ", [a, b] gives "'a', 'b'".
     */
    public static String toString(Collection<?> collection, String itemPrefix, String itemSuffix, String itemSeparator){
        StringBuffer sb = new StringBuffer("");
        if (collection != null){
            int size = collection.size();
            int pos = 0;
            Iterator<?> iterator = collection.iterator();
            while (iterator.hasNext()) {
                sb.append(itemPrefix);
                Object item = iterator.next();
                if (item == null){
                    sb.append("null");
                }else if (item instanceof Throwable){
                    sb.append(toString((Throwable)item));
                }else{
                    sb.append(item);
                }
                sb.append(itemSuffix);
                pos++;
                if (pos < size) {
                    sb.append(itemSeparator);
                }
            }   
            return sb.toString();
        }else{
            return "null";
        }
    }

    /**
     * Puts amount spaces at the start and after every newline. A trailing newline is kept but gets
     * no spaces after it, so indent("a\nb\n", 2) gives "  a\n  b\n". An amount of 0 or less adds
     * nothing.
     */
    public static String indent(String string, int amount){
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < amount; i++) {
            sb.append(" ");
        }
        String indentString = sb.toString();
        if (string.endsWith("\n")){
            //do not add spaces to the end
            return indentString + string.substring(0, string.length() - 1).replace("\n", "\n" + indentString) + "\n";
        }else{
            return indentString + string.replace("\n", "\n" + indentString);
        }
    }

    public static List<Integer> toList(int[] array){
        List<Integer> returnList = new ArrayList<Integer>();
        for (int i = 0; i < array.length; i++) {
            returnList.add(array[i]);
        }
        return returnList;
    }

    public static String toString(int [] array, String itemPrefix, String itemSuffix, String itemSeparator){
        return toString(toList(array), itemPrefix, itemSuffix, itemSeparator);
    }

    /**
     * @param timeInMilliSeconds
     *            time given by System.currentTimeMillis()
     * @return
     *            the time formatted according to the given format, for 
     *             example "2006_02_21__10_03_16_425"
     */
    public static String toTimeStampString(long timeInMilliSeconds, TimeStampFormat format){
        // Formats in the default time zone. A null format falls back to the locale's default date
        // and time style. A new formatter is built on each call, so no SimpleDateFormat instance
        // is shared between threads.
        DateFormat dateFormat;
        if (format == TimeStampFormat.YearMonthDay){ 
            dateFormat = new SimpleDateFormat("yyyy_MM_dd");
        }else if (format == TimeStampFormat.YearMonthDayHourMinuteSecondMillisecond){ 
            dateFormat = new SimpleDateFormat("yyyy_MM_dd__HH_mm_ss_SSS");
        }else if (format == TimeStampFormat.YearMonthDayHourMinuteSecond){ 
            dateFormat = new SimpleDateFormat("yyyy_MM_dd__HH_mm_ss");
        }else if (format == TimeStampFormat.HourMinuteSecond){ 
            dateFormat = new SimpleDateFormat("HH_mm_ss");
        }else if (format == TimeStampFormat.HourMinuteSecondMillisecond){ 
            dateFormat = new SimpleDateFormat("HH_mm_ss_SSS");
        }else{ 
            dateFormat = SimpleDateFormat.getDateTimeInstance();
        }
        return dateFormat.format(timeInMilliSeconds);
    }

    /** 
     * @param classObject
     *            the class we want to get all fields of and show the values of it 
     *             (instead of "MyObject@7b4114"
     * @return
     *            String
     *             
     * this method helps getting a string representation for an object. Override 
     * the method toString in your class like this:
     * return allFieldsToString(MyObject.class);
     */ 
    public String allFieldsToString(Class classObject){
    	// Reads only the fields declared in classObject, not inherited ones, from this object,
    	// while the printed name is that of the runtime class. A field that cannot be read is
    	// shown as "name=" with no value, and its stack trace goes to standard error.
    	Field[] fields = classObject.getDeclaredFields();
        StringBuffer sb = new StringBuffer(getClass().getName() + "{");
        for (int i = 0; i < fields.length; i++) {
        	sb.append(fields[i].getName());
        	sb.append("=");
        	try {
        		fields[i].setAccessible(true);
        		Object value = fields[i].get(this);
        		if (value != null){
        			sb.append("'" + value.toString() + "'"); 
        		}else{
        			sb.append("(null)");
        		}
			} catch (Exception e) {
				e.printStackTrace();
			}
        	if (i < fields.length - 1){
        		sb.append(", ");
        	}
		}
        sb.append("}");
        return sb.toString();
    }
    
    public static List<String> getAllTokens(String string, char delimiter){
        List<String> returnList = new ArrayList<String>();
        if (string == null || string.length() == 0){
            return returnList;
        }
        // StringTokenizer skips empty tokens, so "a,,b" with ',' gives [a, b], and a string made
        // only of delimiters gives an empty list.
        StringTokenizer st = new StringTokenizer(string,"" + delimiter);
        while (st.hasMoreTokens()) {
            returnList.add(st.nextToken());
        }
        return returnList;
    }
    
    public static String quote(String string){
        // A null string stays null rather than becoming "'null'".
        return string == null ? null : "'" + string + "'";
    }

    /**
     * Parts keep iteration order, and each part is filled before the next starts: 5 items with
     * size 2 give parts of 2, 2 and 1. An empty collection gives one empty list, not an empty
     * result.
     */
    public static <T> List<List<T>> splitCollectionIntoLists (Collection<T> collection, int maximumSizeOfEachPart){
        List<List<T>> returnCollection = new ArrayList<List<T>>();
        List<T> currentPart = new ArrayList<T>();
        returnCollection.add(currentPart);
        for (T i : collection) {
            if (currentPart.size() >= maximumSizeOfEachPart){
                currentPart = new ArrayList<T>();
                returnCollection.add(currentPart);
            }
            currentPart.add(i);
        }
        return returnCollection;
    }

    /**
     * Returns the most frequent value. On a tie, the value that reached the winning count first
     * wins, because a count must strictly exceed the best so far. Example: [b, a, a, b] gives a,
     * since a reaches 2 at the third element and b only equals it at the fourth. A null or empty
     * list gives null. Non-null values must be Comparable to each other, because they are TreeMap
     * keys.
     */
    public static <T> T getValueWithMostOccurences(List<T> values, boolean ignoreNullValues){
        if (values == null || values.size() == 0){
            return null;
        }
        T mostOccurring = null;
        long occurencesOfItemWithMostOccurences = 0;
        Map<T, Long> occurences = new TreeMap<T, Long>();
        long occurencesOfNullItem = 0;
        for (T i : values) {
            // Nulls are counted outside the map because a TreeMap with natural ordering does not
            // accept a null key.
            if (i == null){
                if (!ignoreNullValues){
                    occurencesOfNullItem++;
                    if (occurencesOfNullItem > occurencesOfItemWithMostOccurences){
                        occurencesOfItemWithMostOccurences = occurencesOfNullItem;
                        mostOccurring = null;
                    }
                }
            }else{
                Long currentOccurences = occurences.get(i);
                if (currentOccurences == null){
                    currentOccurences = 0l;
                }
                currentOccurences++;
                occurences.put(i, currentOccurences);
                if (currentOccurences > occurencesOfItemWithMostOccurences){
                    occurencesOfItemWithMostOccurences = currentOccurences;
                    mostOccurring = i;
                }
            }
        }
        return mostOccurring;

    }

    /**rounds a value to the given number of decimal digits
     * @param digits (2 => 0.01)
     */
    public static double round(double value, int digits) {
        // Multiplies, rounds half up with Math.round, and divides back: round(1.2345, 2) gives
        // 1.23. A negative digits value rounds to the left of the point. The result is still a
        // double, so it keeps binary rounding error.
        double factor=Math.pow(10.0,digits);
        return Math.round(value*factor)/factor;
    }

    public static byte[] generateRandomData(int length){
        byte[] returnBytes = new byte[length];
        Random random = new Random();
        // Seeding with the current millisecond means calls within the same millisecond return
        // identical bytes.
        random.setSeed(System.currentTimeMillis());
        random.nextBytes(returnBytes);
        return returnBytes;
    }
    
    /**
     * if set is null then create it return set that contains the item afterwards
     */
    public static <K> TreeSet<K> createTreeSetIfNecessaryAndAddElement(TreeSet<K> set, K element){
        // The given set is changed in place. When null is passed, only the returned set holds the
        // element.
        TreeSet<K> useSet = set;
        if (useSet == null){
            useSet = new TreeSet<K>();
        }
        useSet.add(element);
        return useSet;
    }

    /**
     * convert a string like "A B C" to "A B C A B C"
     */
    public static String repeat(String string, int amount){
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < amount; i++) {
            sb.append(string);
        }
        return sb.toString();
    }

    public static <K> List<K> toList(K[] values){
        List<K> returnList = new ArrayList<K>();
        for (K i : values) {
            returnList.add(i);
        }
        return returnList;
    }

    public static <K> SortedSet<K> toSortedSet(K... values){
        SortedSet<K> returnSet = new TreeSet<K>();
        for (K i : values) {
            returnSet.add(i);
        }
        return returnSet;
    }

    /**
     * create an EnumMap and puts one element into the map
     */
    public static <K extends Enum<K>, V> EnumMap<K,V> createEnumMap(Class<K> keyClass, K key, V value) {
        // EnumMap needs the key class at runtime, because it cannot be taken from the type
        // parameter.
        EnumMap<K,V> parametersMap = new EnumMap<K,V>(keyClass);
        parametersMap.put(key, value);
        return parametersMap;
    }

    public static <K> List<K> createList(K... values){
        List<K> returnList = new ArrayList<K>();
        for (K i : values) {
            returnList.add(i);
        }
        return returnList;
    }

    public static <K> SortedSet<K> createSortedSet(K... values){
        SortedSet<K> returnSet = new TreeSet<K>();
        for (K i : values) {
            returnSet.add(i);
        }
        return returnSet;
    }

    /**
     * accept only numbers and latin charachters, all others are masked by their hexadecimal character code in square brackets
     */
    public static String maskNonLatinCharsAndNonNumbers(String string){
        // Only ASCII A-Z, a-z and 0-9 are kept as they are. Accented letters and every other char
        // are written in brackets, which matches what the unmask method accepts outside brackets.
        StringBuffer sb = new StringBuffer();
        for (char i : string.toCharArray()) {
            if ((i >= 'A' && i <= 'Z') || (i >= 'a' && i <= 'z') || (i >= '0' && i <= '9')){
                sb.append(i);
            }else{
                sb.append("[" + DataConversion.convertToHexString(i, "", false) + "]");
            }
        }
        return sb.toString();
    }

    /**
     * Reverses maskNonLatinCharsAndNonNumbers. ASCII letters and digits pass through, and each
     * bracketed group becomes one char through DataConversion. Any other character throws.
     */
    public static String unmaskNonLatinCharsAndNonNumbers(String string) throws Exception{
        StringBuffer sb = new StringBuffer();
        char[] characters = string.toCharArray();
        int pos = 0;
        while (pos < string.length()) {
            char i = characters[pos];
            if ((i >= 'A' && i <= 'Z') || (i >= 'a' && i <= 'z') || (i >= '0' && i <= '9')){
                sb.append(i);
                pos++;
            }else if (i == '['){ 
                // The code runs up to the next ']' after pos. A '[' with no later ']' makes
                // indexOf return -1, and substring then throws.
                String charCodeString = string.substring(pos + 1, string.indexOf("]", pos));
                sb.append((char) DataConversion.convertHexStringToInt(charCodeString));
                // Skips the code plus both brackets, so "[1f]" moves pos forward by 2 + 2 = 4.
                pos += charCodeString.length() + 2;
            }else{
                throw new Exception("Wrong character found: '" + i + "'");
            }
        }
        return sb.toString();
    }
    
    public static String toString(byte [] array, String itemPrefix, String itemSuffix, String itemSeparator){
        return toString(toList(array), itemPrefix, itemSuffix, itemSeparator);
    } 

    public static List<Byte> toList(byte[] array){
        List<Byte> returnList = new ArrayList<Byte>();
        for (int i = 0; i < array.length; i++) {
            returnList.add(array[i]);
        }
        return returnList;
    }

    /**
     * Fills data from index 0 up to length or throws. A single read may return fewer bytes than
     * asked, so the loop keeps reading at the offset already filled until length bytes are in.
     * data must hold at least length bytes. For a length of 0 nothing is requested and the method
     * returns at once.
     */
    public static void readExactAmountOfBytes(InputStream fileInputStream, byte[] data, int length) throws Exception{
        int readLengthTotal = fileInputStream.read(data, 0, length);
        // A -1 from the very first read means the stream was already at its end.
        if (readLengthTotal < 0 ){
            throw new Exception("Cannot read any bytes read from file (input stream type: " + fileInputStream.getClass().getName() + ")");
        }else if (readLengthTotal < length){
            while (true) {
                if (readLengthTotal >= length){
                    break;
                }
                int readLength;
                int numberOfBytesToRead = length - readLengthTotal;
                try{
                    readLength = fileInputStream.read(data, readLengthTotal, numberOfBytesToRead);
                }catch(Exception e){
                    throw new Exception("Could not read " + numberOfBytesToRead + " byte(s). buffer = " + data.length + " bytes. readLengthTotal = " + readLengthTotal, e);
                }
                // Only positive counts are added, so a -1 result never lowers the running total.
                if (readLength > 0){
                    readLengthTotal += readLength;
                }
                if (readLengthTotal >= length){
                    break;
                }
                // A read of 0 or -1 before length is reached counts as end of stream. Without this
                // throw, a stream that keeps returning 0 would keep the loop running forever.
                if (readLength <= 0){
                    throw new Exception("Could not read as much data as requested, becuase the end of the file was reached. (Wanted size: " + length + ", read size total: " + readLengthTotal + ", read size in step: " + readLength + ")");
                }
            }
        }
    }

    /**
     * When both arrays are exactly length long, the whole arrays are compared. Otherwise only the
     * first length bytes are compared, and each array must hold at least that many.
     */
    public static boolean equal(byte[] dataA, byte[] dataB, int length) {
        if ((dataA.length != length) || (dataB.length != length)) {
            for (int i = 0; i < length; i++) {
                if (dataA[i] != dataB[i])
                    return false;
            }
            return true;
        }else{
            return Arrays.equals(dataA, dataB);
        }
    }
    
    /**
     * prints the stack trace of the exception into a string and returns the string 
     */
    public static String toString(Throwable exception){
    	String s;
    	if (exception == null){
    		s = "null";
    	}else{
	    	ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(); //a ByteArrayOutputStream is used because the printstream
        		// does not offer to print into a string
    		exception.printStackTrace(new PrintWriter(byteArrayOutputStream, true));
	    	// The PrintWriter is created with autoflush, so each println inside printStackTrace
	    	// pushes its text into the byte stream before it is read here. The bytes are decoded
	    	// with the platform default charset.
	    	s = new String (byteArrayOutputStream.toByteArray());
    	}
    	return s;
    }

    public static int putInRange(int value, int min, int max) {
        // putInRange(15, 0, 10) gives 10. If min is above max, the result is always min.
        return Math.max(Math.min(value, max), min);
    }

    public static double putInRange(double value, double min, double max) {
        return Math.max(Math.min(value, max), min);
    }
    

    /**
     * takes all values and adds them together 
     */
    public static long getSum(Collection<Long> values){
        long sum = 0l;
        for (Long i : values) {
            // A null element throws NullPointerException when it is unboxed.
            sum += i;
        }
        return sum;
    }

    public static boolean equalsWithAsterisk(String string, String stringToFind, boolean ignoreCase) {
    	if (ignoreCase){
    		// Both sides are uppercased with the default locale before matching.
    		return equalsWithAsterisk(string.toUpperCase(), stringToFind.toUpperCase());
    	}else{
    		return equalsWithAsterisk(string, stringToFind);
    	}
	}
    
    /**
     * example of use: equalsWithAsterisk("DE-Hamburg", "D*-H*urg")
     */
    public static boolean equalsWithAsterisk(String string, String stringToFind) {
    	boolean result = true;
    	// A pattern made only of asterisks matches any string, including the empty one.
    	if (stringToFind.replace("*", "").length() == 0){
			//all strings are equal if only * are inside the string to find
			result = true;
		}else{
			int firstAsteriskOccurence = stringToFind.indexOf("*");
			if (firstAsteriskOccurence < 0){
				// there is no "*" so it is needed to check it simple
				result = string.equals(stringToFind);
			}else{
				// the parts before the first and after the last asterisk have to be at the start and the end of the string
				String firstTokenToSearch = stringToFind.substring(0, firstAsteriskOccurence).replace("*", "");
				String lastTokenToSearch = stringToFind.substring(stringToFind.lastIndexOf("*")).replace("*", "");

				if (!stringToFind.startsWith("*") && ! string.startsWith(firstTokenToSearch)){
					// firstTokenToSearch was not found
					result = false;
				}else if (!stringToFind.endsWith("*") && ! string.endsWith(lastTokenToSearch)){
					// lastTokenToSearch was not found
					result = false;
				}else{
					// skip leading asterisks until a non-empty first token is found
					while (firstTokenToSearch.length() == 0){
						firstAsteriskOccurence = stringToFind.indexOf("*", firstAsteriskOccurence + 1);
						if (firstAsteriskOccurence < 0){
							//no further asterisk: the rest has to be at the end of the string
							firstTokenToSearch = stringToFind.replace("*", "");
							return string.endsWith(firstTokenToSearch);
						}else{
							//read the next firstToken
							firstTokenToSearch = stringToFind.substring(0, firstAsteriskOccurence).replace("*", "");
						}
					}
					
					//try the occurences of the first token and match the rest recursively
					int occurenceIndex = string.indexOf(firstTokenToSearch);
					while (occurenceIndex >= 0){
						String restOString = string.substring(occurenceIndex + firstTokenToSearch.length());
						String restOfSearchString = stringToFind.substring(firstAsteriskOccurence);
						if (equalsWithAsterisk(restOString, restOfSearchString)){
							result = true;
							break;
						}
						
						occurenceIndex = string.indexOf(firstTokenToSearch, occurenceIndex + 1);
					}
					if (occurenceIndex < 0){
						result = false;
					}
				}
			}
		}
		return result;
	}

	public static File[] toFileArray(Collection<File> items) {
		File[] files = new File[items.size()];
		int index = 0;
		for (File i : items) {
			files[index] = i;
			index++;
		}
		return files;
	}
	
	/**
	 * the second value is returned if the first value is null
	 */
	public static <K> K nullValue(K value, K valueIfNull){
		return value == null ? valueIfNull : value; 
	}

	/**
	 * returns true if the given string ends with one of the endings 
	 */
	public static boolean endsWith(String string, Collection<String> endings){
		for (String i : endings) {
			if (string.endsWith(i)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Changes the given calendar in place and returns the same object, keeping its time zone.
	 */
	public static Calendar trunc(Calendar calendar) {
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
	}


	public static boolean isSameDay(Long timeAInMillis, Long timeBInMillis) {
		if (timeAInMillis == null){
			return timeBInMillis == null;
		}else{
			if (timeBInMillis == null){
				return false;
			}
			Calendar calendarA = new GregorianCalendar();
			calendarA.setTimeInMillis(timeAInMillis);
			// Both times are cut to midnight in the default time zone. Two nulls count as the same
			// day.
			calendarA = trunc(calendarA);
			Calendar calendarB = new GregorianCalendar();
			calendarB.setTimeInMillis(timeBInMillis);
			calendarB = trunc(calendarB);
			if (calendarA.getTimeInMillis() != calendarB.getTimeInMillis()){
				return false;
			}
			return true;
		}
	}


	/**
	 * checks if both times are in the same week, where a week starts
	 * at the given firstDayOfWeek (a Calendar.DAY_OF_WEEK value)
	 */
	public static boolean isSameWeek(Long timeAInMillis, Long timeBInMillis, int firstDayOfWeek) {
		// Two nulls count as the same week, and a single null never matches.
		if (timeAInMillis == null){
			return timeBInMillis == null;
		}else{
			if (timeBInMillis == null){
				return false;
			}
			// Both times are read in the default time zone, so the same millis can give a
			// different result in another zone.
			Calendar calendarA = new GregorianCalendar();
			calendarA.setTimeInMillis(timeAInMillis);
			Calendar calendarB = new GregorianCalendar();
			calendarB.setTimeInMillis(timeBInMillis);

			//For example if you set firstDayOfWeek = SUNDAY and the 1.1.2000 (Saturday) and 2.1.2000 (Sunday) are given the first
			//firstDayOfWeek is Sunday so these days are in different weeks.

			calendarA.setFirstDayOfWeek(firstDayOfWeek);
			// setFirstDayOfWeek also changes how WEEK_OF_YEAR is counted, so both calendars must
			// get the same value before the comparison.
			calendarB.setFirstDayOfWeek(firstDayOfWeek);

			//first step: go back until the first day of the week is reached
			while (calendarA.get(Calendar.DAY_OF_WEEK) != firstDayOfWeek){
				calendarA.add(Calendar.DAY_OF_WEEK, -1);
			}
			while (calendarB.get(Calendar.DAY_OF_WEEK) != firstDayOfWeek){
				calendarB.add(Calendar.DAY_OF_WEEK, -1);
			}

			//second step: compare year and week of year
			if (calendarA.get(Calendar.YEAR) != calendarB.get(Calendar.YEAR)){
				return false;
			}

			if (calendarA.get(Calendar.WEEK_OF_YEAR) != calendarB.get(Calendar.WEEK_OF_YEAR)){
				return false;
			}
			return true;
		}
	}


	/**
	 * splits the string into multiple parts. They will have 
	 * at most the length maximumLengthOfPart
	 */
	public static List<String> split(String string, int maximumLengthOfPart){
		// A maximum length below 1 returns the whole string as the single element of an immutable
		// list.
		if (maximumLengthOfPart < 1){
			return Collections.singletonList(string);
		}else{
			int length = string.length();
			List<String> returnList = new ArrayList<String>();
			StringBuffer sb = new StringBuffer(string);
			int pos = 0;
			// The last part holds whatever is left: "abcde" with 2 gives "ab", "cd", "e". An empty
			// string gives an empty list.
			while (pos < length){
				int endPos = Math.min(length, pos + maximumLengthOfPart);
				returnList.add(sb.substring(pos, endPos));
				pos = endPos;
			}
			return returnList;
		}
	}
	
    public static String toString(String [] array, String itemPrefix, String itemSuffix, String separator){
        return toString(toList(array), itemPrefix, itemSuffix, separator);
    }

	public static boolean equals(String string1, String string2) {
		return (compareString(string1, string2) == 0);
	}
	
	public static long truncToMinutes(long timeInMillis){
		// Cuts in the default time zone, so the result can differ for zones whose offset is not a
		// whole number of minutes.
		Calendar calendar = new GregorianCalendar();
		calendar.setTimeInMillis(timeInMillis);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
	}

	public static long truncToDays(long timeInMillis) {
		// Midnight is taken in the default time zone.
		Calendar calendar = new GregorianCalendar();
		calendar.setTimeInMillis(timeInMillis);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
	}

    /**
     * simulates the "IN" statement of SQL.<br>
     * Example: <br>
     * in("a", "b", "c", "a", "e", 5) ==> true
     */
    public static <K> boolean in(K checkItem, K... collectionOfItems) {
        boolean result = false;
        for (K i : collectionOfItems) {
            // equals is called on each listed item, so those items must be non-null. A null
            // checkItem simply matches nothing.
            if (i.equals(checkItem)){
                result = true;
                break;
            }
        }
        return result;
    }

}
