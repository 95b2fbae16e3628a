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
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EasyActionBarTest {
	public static Bitmap draw(View view, int width, int height) {
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	static boolean tap(View view, int x, int y) {
		return view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	@Test
	public void drawsRowsInItsColourHidesLowPriorityItemsAndPassesTaps() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		EasyActionBarSettings settings = new EasyActionBarSettings();
		settings.setBackground(Color.BLUE);
		settings.setRowHeigt(40);
		settings.setDistanceBetweenComponents(10);
		settings.setDistanceBetweenRows(4);
		EasyActionBar bar = new EasyActionBar(activity, 2, settings);
		assertEquals(84, bar.getRequiredHeight());

		final List<String> clicks = new ArrayList<String>();
		Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		icon.eraseColor(Color.GREEN);
		EasyActionBarComponent left = new EasyActionBarComponent(activity, icon, null, 0, 5, 40, EasyActionBarComponent.Align.LEFT, v -> clicks.add("left"));
		EasyActionBarComponent right = new EasyActionBarComponent(activity, icon, null, 0, 1, 40, EasyActionBarComponent.Align.RIGHT, v -> clicks.add("right"));
		EasyActionBarComponent second = new EasyActionBarComponent(activity, (Bitmap) null, "Label", 4, 1, 0, EasyActionBarComponent.Align.LEFT, v -> clicks.add("second"));
		bar.addComponent(0, left);
		bar.addComponent(0, right);
		bar.addComponent(1, second);
		EasyActionBarComponent big = new EasyActionBarComponent(activity, (Bitmap) null, "Label", 4, 1, 0, EasyActionBarComponent.Align.RIGHT);
		big.setFontSizeDIP(30);
		bar.addComponent(1, big);
		try {
			bar.addComponent(2, second);
			throw new AssertionError("row 2 of 2 accepted");
		} catch (Exception expected) {
		}

		Bitmap drawn = draw(bar, 200, 84);
		assertEquals(Color.BLUE, drawn.getPixel(100, 20));
		assertEquals(Color.GREEN, drawn.getPixel(20, 20));
		assertEquals(Color.GREEN, drawn.getPixel(180, 20));
		assertTrue(big.getWidth() > second.getWidth());
		assertTrue(tap(bar, 180, 20));
		assertTrue(tap(bar, 5, 60));
		assertFalse(tap(bar, 100, 20));

		EasyActionBar narrow = new EasyActionBar(activity, 1, 40, 10, 0);
		narrow.addComponent(0, left);
		narrow.addComponent(0, right);
		draw(narrow, 60, 40);
		assertTrue(left.isVisible());
		assertFalse(right.isVisible());
		assertTrue(tap(narrow, 20, 20));
		assertFalse(tap(narrow, 50, 20));
		assertEquals("[right, second, left]", clicks.toString());
	}
}
