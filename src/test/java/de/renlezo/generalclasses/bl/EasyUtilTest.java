package de.renlezo.generalclasses.bl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

import de.renlezo.generalclasses.bl.EasyUtil.TimeStampFormat;

public class EasyUtilTest {
	@Test
	public void textHelpers() throws Exception {
		assertEquals("<a>, <null>, <3>", EasyUtil.toString(Arrays.asList("a", null, 3), "<", ">", ", "));
		assertEquals("'x', 'y'", EasyUtil.toString(Arrays.asList("x", "y")));
		assertEquals("k=v;", EasyUtil.toString(java.util.Collections.singletonMap("k", "v"), "", "=", ";"));
		assertEquals(2, EasyUtil.countOccurences("aaa", "aa"));
		assertEquals(Arrays.asList("a", "b"), EasyUtil.getAllTokens(",a,,b,", ','));
		assertEquals(Arrays.asList("abc", "de"), EasyUtil.split("abcde", 3));
		assertEquals("  a\n  b\n", EasyUtil.indent("a\nb\n", 2));
		assertEquals("a\tb", EasyUtil.replaceEscapeCharacters("a\\tb", '\\', java.util.Collections.singletonMap('t', '\t')));
		assertEquals("a\\", EasyUtil.replaceEscapeCharacters("a\\", '\\', java.util.Collections.singletonMap('t', '\t')));
		assertEquals("\n - 'k' = 'v'", EasyUtil.mapToString(java.util.Collections.singletonMap("k", "v")));
		assertTrue(EasyUtil.toString(new IllegalStateException("boom")).contains("IllegalStateException: boom"));
	}

	@Test
	public void maskedTextUnmasksToItself() throws Exception {
		String text = "K\u00e4se & 5 [\u20ac]";
		String masked = EasyUtil.maskNonLatinCharsAndNonNumbers(text);
		assertTrue(masked, masked.matches("[A-Za-z0-9\\[\\]]*"));
		assertEquals("K[00e4]se[0020]", masked.substring(0, 15));
		assertEquals(text, EasyUtil.unmaskNonLatinCharsAndNonNumbers(masked));
	}

	@Test
	public void asteriskPatterns() {
		assertTrue(EasyUtil.equalsWithAsterisk("DE-Hamburg", "D*-H*urg"));
		assertTrue(EasyUtil.equalsWithAsterisk("abab", "ab*b"));
		assertTrue(EasyUtil.equalsWithAsterisk("anything", "**"));
		assertTrue(EasyUtil.equalsWithAsterisk("File.TXT", "*.txt", true));
		assertFalse(EasyUtil.equalsWithAsterisk("File.TXT", "*.txt", false));
		assertFalse(EasyUtil.equalsWithAsterisk("ab", "ab*b"));
		assertFalse(EasyUtil.equalsWithAsterisk("abc", "*ab*bc"));
		// a later occurrence of the token must be the token, not the character with code index + 1 ('a')
		assertFalse(EasyUtil.equalsWithAsterisk("aQ" + EasyUtil.repeat("x", 94) + "T", "*T*Q*"));
	}

	@Test
	public void collectionHelpers() {
		assertEquals("[[1, 2], [3]]", EasyUtil.splitCollectionIntoLists(Arrays.asList(1, 2, 3), 2).toString());
		assertEquals("a", EasyUtil.getValueWithMostOccurences(Arrays.asList("b", "a", "a", "b"), true));
		assertEquals(null, EasyUtil.getValueWithMostOccurences(Arrays.asList(null, null, "a"), false));
		assertTrue(EasyUtil.in("c", "a", "c"));
		assertFalse(EasyUtil.in("d", "a", "c"));
		assertEquals("[a, b]", EasyUtil.createSortedSet("b", "a", "b").toString());
		assertEquals(1.5, EasyUtil.getAverage(Arrays.asList(1L, 2L, null)), 0);
		assertEquals(1.23, EasyUtil.round(1.2345, 2), 0);
	}

	@Test
	public void timeHelpers() {
		assertEquals("01:02:03", EasyUtil.toHHMMSSString(3723000));
		assertEquals("01:02", EasyUtil.toHHMMSSString(62000, false));
		assertEquals("1 hour, 2 minutes", EasyUtil.toHoursMinutesSecondsString(3723000));
		assertEquals("1 minute, 5 seconds", EasyUtil.toHoursMinutesSecondsString(65000));
		long time = new GregorianCalendar(2006, Calendar.FEBRUARY, 21, 10, 3, 16).getTimeInMillis() + 425;
		assertEquals("2006_02_21__10_03_16_425", EasyUtil.toTimeStampString(time, TimeStampFormat.YearMonthDayHourMinuteSecondMillisecond));
		long midnight = new GregorianCalendar(2006, Calendar.FEBRUARY, 21).getTimeInMillis();
		assertEquals(midnight, EasyUtil.truncToDays(time));
		assertTrue(EasyUtil.isSameDay(time, midnight));
		assertFalse(EasyUtil.isSameDay(time, midnight - 1));
		assertTrue(EasyUtil.isSameWeek(time, midnight + 4 * 86400000L, Calendar.MONDAY));
		assertFalse(EasyUtil.isSameWeek(time, midnight + 6 * 86400000L, Calendar.MONDAY));
		String remaining = EasyUtil.createTimeRemainingString(System.currentTimeMillis() - 10000, 100, 20);
		assertTrue(remaining, remaining.matches("(39|40|41) seconds"));
	}
}
