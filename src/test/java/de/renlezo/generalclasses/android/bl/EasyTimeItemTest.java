package de.renlezo.generalclasses.android.bl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import de.renlezo.generalclasses.android.bl.EasyTimeItem.WeekDay;

public class EasyTimeItemTest {
	@Test
	public void parsesCalculatesAndFormats() throws Exception {
		EasyTimeItem time = EasyTimeItem.parseLong(20240131083005L);
		assertEquals(20240131083005L, time.toLong());
		assertEquals("2024-01-31 08:30", time.toISOString());
		assertEquals("2024-01-31", time.toISOString(false));
		assertEquals(WeekDay.WEDNESDAY, time.getWeekDay());

		EasyTimeItem later = time.addDays(1).addMinutes(30).addSeconds(55);
		assertEquals(20240201090100L, later.toLong());
		assertEquals(1, EasyTimeItem.getDifferenceInDays(later, time));
		assertTrue(time.isSameDay(time.trunc()));
		assertEquals(20240131000000L, time.trunc().toLong());
		assertEquals(time.toLong(), EasyTimeItem.parseTimeMillis(time.toTimeMillis()).toLong());

		// Friday 00:00 is 1 day 15:29:55 away; the next Wednesday is a week after midnight today
		assertEquals(((24 + 15) * 3600 + 29 * 60 + 55) * 1000L, time.getMillisecondsUntilWeekDay(WeekDay.FRIDAY));
		assertEquals(0, time.getMillisecondsUntilWeekDay(WeekDay.WEDNESDAY));
		assertEquals(time.trunc().addDays(7).toTimeMillis() - time.toTimeMillis(), time.getMillisecondsUntilNextWeekDay(WeekDay.WEDNESDAY));
	}

	@Test
	public void refusesValuesOutOfRange() throws Exception {
		for (long bad : new long[] {20241331000000L, 20240100000000L, 20240131240000L, 20240131006000L}) {
			try {
				EasyTimeItem.parseLong(bad);
				throw new AssertionError(bad + " accepted");
			} catch (Exception expected) {
			}
		}
	}
}
