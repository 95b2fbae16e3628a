package de.renlezo.generalclasses.android.gui.chartview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.SortedMap;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import de.renlezo.generalclasses.android.gui.EasyActionBarTest;
import de.renlezo.generalclasses.android.gui.chartview.ChartDataSet.ChartType;
import de.renlezo.generalclasses.android.gui.chartview.ChartDataSet.ScaleLeftOrRight;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartViewTest {
	private static SortedMap<IndexedDate, Double> values(long firstDay, double... values) {
		SortedMap<IndexedDate, Double> data = new TreeMap<IndexedDate, Double>();
		for (int i = 0; i < values.length; i++) data.put(IndexedDate.createByIndex(firstDay + i), values[i]);
		return data;
	}

	private static int count(Bitmap bitmap, int color) {
		int found = 0;
		for (int x = 0; x < bitmap.getWidth(); x++)
			for (int y = 0; y < bitmap.getHeight(); y++) if (bitmap.getPixel(x, y) == color) found++;
		return found;
	}

	@Test
	public void scalesTheDataSetsOnOneDayAxisAndDrawsThem() {
		ChartDataSet line = new ChartDataSet("line", values(8800, 3, 730, 400, 100), ChartType.LINE, ScaleLeftOrRight.LEFT, null, null, 5, true, Color.BLACK, Color.GREEN);
		assertEquals(0, line.getMinValue(), 0);
		assertEquals(800, line.getMaxValue(), 0);
		assertEquals(0.9125, line.getNormalizedData().get(IndexedDate.createByIndex(8801)), 1e-9);
		assertEquals(Double.valueOf(0.25), line.getNormalizedLabelPositions().get("200.0"));
		assertEquals(5, line.getNormalizedLabelPositions().size());

		ChartDataSet bars = new ChartDataSet("bars", values(8802, 1, 2, 3), ChartType.BAR, ScaleLeftOrRight.RIGHT, 0d, 10d, 3, false, Color.BLACK, Color.BLUE);
		ChartData data = new ChartData(Arrays.asList(line, bars), null);
		assertEquals(Long.valueOf(8800), data.getFirstDateIndex());
		assertEquals(Long.valueOf(5), data.getNumberOfIndexDates());
		assertEquals(0.5, data.getNormalizedIndexedDate(IndexedDate.createByIndex(8802)), 1e-9);
		// index 8800 is Sunday 2024-02-04: the Mondays from 8800 to 8809 are 8801 and 8808
		ChartData mondays = new ChartData(Collections.singletonList(new ChartDataSet("w", values(8800, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10), ChartType.LINE, ScaleLeftOrRight.LEFT, null, null, 2, false, 0, 0)), ChartData.WeekDayFilter.MONDAY);
		assertEquals(Long.valueOf(8801), mondays.getFirstDateIndex());
		assertEquals(Long.valueOf(8808), mondays.getLastDateIndex());
		assertEquals(Long.valueOf(2), mondays.getNumberOfIndexDates());

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ChartView view = new ChartView(activity, Locale.GERMAN);
		view.setData(data);
		Bitmap drawn = EasyActionBarTest.draw(view, 600, 400);
		assertTrue(count(drawn, Color.GREEN) > 1000);
		assertTrue(count(drawn, Color.BLUE) > 1000);

		view.setData(new ChartData(Collections.<ChartDataSet>emptyList(), null));
		assertEquals(0, count(EasyActionBarTest.draw(view, 600, 400), Color.GREEN));
		assertTrue(count(EasyActionBarTest.draw(view, 600, 400), Color.RED) > 0);
	}
}
