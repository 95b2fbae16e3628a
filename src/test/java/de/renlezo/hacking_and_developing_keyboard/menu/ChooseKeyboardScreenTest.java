package de.renlezo.hacking_and_developing_keyboard.menu;

import static de.renlezo.hacking_and_developing_keyboard.menu.SettingsScreenTest.idle;
import static de.renlezo.hacking_and_developing_keyboard.menu.SettingsScreenTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;

import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardOptions;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardUtil;
import de.renlezo.hacking_and_developing_keyboard.KeyboardHarness;
import de.renlezo.hacking_and_developing_keyboard.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ChooseKeyboardScreenTest {

	/** Idles the main looper until the condition holds; the previews load in AsyncTasks. */
	static void waitFor(BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Timed out");
			}
			Thread.sleep(10);
		}
	}

	/** A horizontal swipe across the view's middle: dx < 0 flings left. */
	static void fling(View view, float dx) {
		long time = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x + dx, y, 0));
		idle();
	}

	static int indicatorPos(PageIndicatorView view) throws Exception {
		Field pos = PageIndicatorView.class.getDeclaredField("pos");
		pos.setAccessible(true);
		return pos.getInt(view);
	}

	private static MenuChooseKeyboardActivity openFromSettings() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.fragment_settings_keyboard_layout_button).performClick();
		return Robolectric.buildActivity(MenuChooseKeyboardActivity.class, nextStarted()).setup().get();
	}

	private static void waitForSubLayout(Activity screen, String label) throws Exception {
		TextView subLayout = screen.findViewById(R.id.menu_choose_keyboard_sublayout_name_text_view);
		waitFor(() -> label.equals(subLayout.getText().toString()));
	}

	private static String items(Spinner spinner) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < spinner.getCount(); i++) {
			result.append(i == spinner.getSelectedItemPosition() ? "*" : "").append(spinner.getItemAtPosition(i)).append(' ');
		}
		return result.toString().trim();
	}

	private static void select(Spinner spinner, Object item) {
		for (int i = 0; i < spinner.getCount(); i++) {
			if (item.equals(spinner.getItemAtPosition(i))) {
				spinner.setSelection(i);
				idle();
				return;
			}
		}
		throw new AssertionError("No " + item + " in " + items(spinner));
	}

	@Test
	public void previewFlingsThroughSubLayoutsAndTheChosenLayoutBecomesTheKeyboards() throws Exception {
		int marginLeft = new KeyboardHarness().keys().get(0).getDrawRect().left;
		MenuChooseKeyboardActivity screen = openFromSettings();
		MenuKeyboardView preview = screen.findViewById(R.id.menu_choose_keyboard_keyboard_view);
		PageIndicatorView indicator = screen.findViewById(R.id.menu_choose_keyboard_sublayout_page_indicator);
		Spinner languages = screen.findViewById(R.id.menu_choose_keyboard_language_spinner);
		Spinner layouts = screen.findViewById(R.id.menu_choose_keyboard_keyboard_spinner);
		waitForSubLayout(screen, "letters_en (1 / 7)");
		assertEquals("All languages *us", items(languages));
		assertEquals("*us_margin us_no_margin", items(layouts));

		fling(preview, -300);
		assertEquals("letters_de (2 / 7)", ((TextView) screen.findViewById(R.id.menu_choose_keyboard_sublayout_name_text_view)).getText());
		assertEquals(1, indicatorPos(indicator));
		fling(preview, 300);
		fling(preview, 300);
		waitForSubLayout(screen, "userkeys (7 / 7)");
		assertEquals(6, indicatorPos(indicator));

		shadowOf(screen).clickMenuItem(R.id.action_choose_keyboard_show_gap);
		assertTrue(preview.isUseGap());
		waitForSubLayout(screen, "userkeys (7 / 7)");

		select(layouts, "us_no_margin");
		waitForSubLayout(screen, "letters_en (1 / 7)");
		assertEquals("us_margin *us_no_margin", items(layouts));
		assertEquals("no margin in the preview", 0, preview.getKeyboard().getKeysOfCurrentSubLayout().get(0).getDrawRect().left);
		screen.findViewById(R.id.menu_choose_keyboard_use_keyboard_button).performClick();
		assertTrue(screen.isFinishing());
		assertEquals("us_no_margin", BrightKeyboardOptions.getCurrentLayoutName(screen));
		assertTrue(BrightKeyboardOptions.getSetupKeyboardLayoutFinished(screen));

		assertTrue(marginLeft > 0);
		assertEquals(0, new KeyboardHarness().keys().get(0).getDrawRect().left);
	}

	/** A German device: the locale preset finds no German layouts and leaves all languages shown. */
	@Test
	@Config(qualifiers = "de-rDE")
	public void languageFilterListsUserDefinedLayoutsAndCancelKeepsTheLayout() throws Exception {
		try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.layout_us_no_margin);
				FileOutputStream out = new FileOutputStream(new File(BrightKeyboardUtil.getCustomKeyboardsDir(), "mine.xml"))) {
			// A comment before the root element is still read as the layout.
			out.write(new String(in.readAllBytes(), "UTF-8").replace("?>", "?>\n<!-- mine -->").getBytes("UTF-8"));
		}
		MenuChooseKeyboardActivity screen = openFromSettings();
		Spinner languages = screen.findViewById(R.id.menu_choose_keyboard_language_spinner);
		Spinner layouts = screen.findViewById(R.id.menu_choose_keyboard_keyboard_spinner);
		waitForSubLayout(screen, "letters_en (1 / 7)");
		assertEquals("*All languages User defined us", items(languages));
		assertEquals("*mine us_margin us_no_margin", items(layouts));

		select(languages, "us");
		assertEquals("*us_margin us_no_margin", items(layouts));
		select(languages, "User defined");
		assertEquals("*mine", items(layouts));
		waitForSubLayout(screen, "letters_en (1 / 7)");
		select(languages, "us");
		select(layouts, "us_no_margin");
		waitForSubLayout(screen, "letters_en (1 / 7)");

		screen.findViewById(R.id.menu_choose_keyboard_cancel_button).performClick();
		assertTrue(screen.isFinishing());
		assertEquals("mine", BrightKeyboardOptions.getCurrentLayoutName(screen));

		// The filtered language loses its last layout while the screen is paused.
		MenuChooseKeyboardActivity again = openFromSettings();
		Spinner againLanguages = again.findViewById(R.id.menu_choose_keyboard_language_spinner);
		waitForSubLayout(again, "letters_en (1 / 7)");
		select(againLanguages, "User defined");
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(again);
		assertTrue(new File(BrightKeyboardUtil.getCustomKeyboardsDir(), "mine.xml").delete());
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(again);
		waitFor(() -> items(againLanguages).equals("*All languages us"));
	}
}
