package de.renlezo.generalclasses.android.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EasyDashboardTest {
	@Test
	public void laysOutCentredRowsAndPassesTaps() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		EasyDashboard dashboard = new EasyDashboard(activity, 100, 80, 60, 50, 12f, 20, 10, 4, 10, 5);
		final List<String> clicks = new ArrayList<String>();
		Bitmap icon = Bitmap.createBitmap(6, 5, Bitmap.Config.ARGB_8888);
		icon.eraseColor(Color.RED);
		for (final String name : new String[] {"a", "b", "c", "d", "e"}) {
			EasyDashboardComponent component = new EasyDashboardComponent(icon, name);
			component.setOnClickListener(v -> clicks.add(name));
			component.setBorder(6, Color.BLACK);
			dashboard.addComponent(component);
		}
		// 560 px hold 4 cells of 100 with gaps of 20: 460 px, centred from x = 50; "e" starts row 2.
		// The 60 px icon box starts at 70 and is drawn 60 px wide after the 6 px border.
		Bitmap drawn = EasyActionBarTest.draw(dashboard, 560, 200);
		assertEquals(Color.WHITE, drawn.getPixel(30, 30));
		assertEquals(Color.RED, drawn.getPixel(100, 30));
		assertEquals(Color.RED, drawn.getPixel(134, 30));
		assertEquals(Color.RED, drawn.getPixel(100, 120));
		assertEquals(Color.WHITE, drawn.getPixel(540, 30));
		assertTrue(EasyActionBarTest.tap(dashboard, 60, 10));
		assertTrue(EasyActionBarTest.tap(dashboard, 500, 80));
		assertTrue(EasyActionBarTest.tap(dashboard, 60, 100));
		assertFalse(EasyActionBarTest.tap(dashboard, 160, 10));
		assertEquals("[a, d, e]", clicks.toString());
	}
}
