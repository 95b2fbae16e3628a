package de.renlezo.hacking_and_developing_keyboard;

import android.content.Context;
import android.view.View;

/**
 * The keyboard offers no candidates, so this view draws nothing and takes no height.
 */
public class EmptyCandidateView extends View {

	public EmptyCandidateView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), 0);
	}
}
