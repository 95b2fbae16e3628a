/*
 * A GestureDetector that reports horizontal swipes as a LEFT or RIGHT direction to a Listener,
 * using an EasyHorizontalSwipeGestureListener built from the given activity.
 */
package de.renlezo.generalclasses.android.gui;

import android.app.Activity;
import android.view.GestureDetector;

@SuppressWarnings("deprecation")
public class EasyHorizontalSwipeGestureDetector extends GestureDetector {
	public static enum Direction {
		LEFT, RIGHT
	};

	public static interface Listener {
		public void swipeActionPerformed(Direction direction);
	}

	/**
	 * The activity is also passed to the gesture listener, so that it can measure distances in
	 * centimetres.
	 */
	public EasyHorizontalSwipeGestureDetector(Activity activity, Listener listener) {
		super(activity, new EasyHorizontalSwipeGestureListener(activity, listener));
	}
}
