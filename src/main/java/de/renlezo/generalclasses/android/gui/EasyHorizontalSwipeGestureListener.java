/*
 * Turns a fling into a horizontal swipe callback when it is long enough, fast enough and flat
 * enough when measured in centimetres. The constructor gets the pixel counts for one centimetre in
 * each direction from the activity, and onFling divides pixel distances and speeds by them before
 * comparing against the constants.
 */
package de.renlezo.generalclasses.android.gui;

import android.app.Activity;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class EasyHorizontalSwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
	private EasyHorizontalSwipeGestureDetector.Listener listener;

	/**
	 * Pixels per centimetre for x and y. The default of 1 is replaced in the constructor.
	 */
	private Pair<Float, Float> factors = new Pair<>(1.0f, 1.0f);

	static private final float MAX_Y_DISTANCE_IN_CM = 2;
	static private final float MIN_X_DISTANCE_IN_CM = 2;
	static private final float MIN_X_VELOCITY_IN_CM_PER_SECOND = 25;

	public EasyHorizontalSwipeGestureListener(Activity activity, EasyHorizontalSwipeGestureDetector.Listener listener) {
		this.listener = listener;

		factors = EasyAndroidGUIUtil.getPixelWidthAndHightsForCM(activity, 1, 1);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// With 160 pixels per centimetre, a 400 pixel horizontal move is 2.5 cm and passes the 2
		// cm minimum.
		float distanceXInCM = Math.abs(e1.getX() - e2.getX()) / factors.first;
		float distanceYInCM = Math.abs(e1.getY() - e2.getY()) / factors.second;
		float velocityXInCMPerSecond = velocityX / factors.first;

		boolean actionPerformed = false;
		// The fling is rejected if it drifts more than 2 cm vertically, moves less than 2 cm
		// horizontally or is slower than 25 cm per second in either direction.
		if ((distanceYInCM > MAX_Y_DISTANCE_IN_CM) ||
		    (distanceXInCM < MIN_X_DISTANCE_IN_CM) ||
		    (Math.abs(velocityXInCMPerSecond) < MIN_X_VELOCITY_IN_CM_PER_SECOND)) {
			//do not consume the event
		} else {
			EasyHorizontalSwipeGestureDetector.Direction direction = EasyHorizontalSwipeGestureDetector.Direction.LEFT;
			// A positive x velocity means the finger moved right, which is reported as RIGHT;
			// otherwise it is LEFT.
			if (velocityXInCMPerSecond > 0) {
				direction = EasyHorizontalSwipeGestureDetector.Direction.RIGHT;
			}
			listener.swipeActionPerformed(direction);
			actionPerformed = true;
		}

		// Returning false lets the detector and the caller treat the fling as not consumed.
		return actionPerformed;
	}


}
