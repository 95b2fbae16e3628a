package de.renlezo.generalclasses.android.gui;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.view.MotionEvent;

@RunWith(RobolectricTestRunner.class)
public class EasyHorizontalSwipeGestureDetectorTest {
	private static void swipe(EasyHorizontalSwipeGestureDetector detector, float cmX, float cmY, long millis, float pixelsPerCm) {
		float x = 300, y = 300;
		detector.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int step = 1; step <= 5; step++) {
			detector.onTouchEvent(MotionEvent.obtain(0, millis * step / 5, step == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE,
					x + cmX * pixelsPerCm * step / 5, y + cmY * pixelsPerCm * step / 5, 0));
		}
	}

	@Test
	public void reportsOnlyFastLongFlatSwipes() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<EasyHorizontalSwipeGestureDetector.Direction> swipes = new ArrayList<EasyHorizontalSwipeGestureDetector.Direction>();
		EasyHorizontalSwipeGestureDetector detector = new EasyHorizontalSwipeGestureDetector(activity, swipes::add);
		float pixelsPerCm = EasyAndroidGUIUtil.getPixelWidthForCM(activity, 1);
		swipe(detector, 3, 0.5f, 60, pixelsPerCm);
		swipe(detector, -3, 0, 60, pixelsPerCm);
		swipe(detector, 1.5f, 0, 20, pixelsPerCm);
		swipe(detector, 3, 2.5f, 60, pixelsPerCm);
		swipe(detector, 3, 0, 1000, pixelsPerCm);
		assertEquals("[RIGHT, LEFT]", swipes.toString());
	}
}
