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

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerDialogTest {
	private static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
		if (type.isInstance(view)) found.add(type.cast(view));
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), type, found);
		}
		return found;
	}

	@Test
	public void confirmsTheColourSetWithTheSliders() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<Integer> confirmed = new ArrayList<Integer>();
		ColorPickerDialog dialog = new ColorPickerDialog(activity, Color.rgb(10, 20, 30), "Colour", "Red", "Green", "Blue",
				color -> confirmed.add(color));
		dialog.show();
		View content = dialog.getWindow().getDecorView();
		List<SeekBar> sliders = find(content, SeekBar.class, new ArrayList<SeekBar>());
		assertEquals(3, sliders.size());
		assertEquals(20, sliders.get(1).getProgress());
		sliders.get(0).setProgress(255);
		sliders.get(2).setProgress(0);
		assertEquals(Color.rgb(255, 20, 0), dialog.getColor());
		assertTrue(dialog.wasCanceled());

		List<Button> buttons = find(content, Button.class, new ArrayList<Button>());
		buttons.get(buttons.size() - 1).performClick();
		assertEquals("[" + Color.rgb(255, 20, 0) + "]", confirmed.toString());
		assertFalse(dialog.wasCanceled());
		assertFalse(dialog.isShowing());
	}
}
