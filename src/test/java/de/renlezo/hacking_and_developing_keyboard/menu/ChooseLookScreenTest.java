package de.renlezo.hacking_and_developing_keyboard.menu;

import static de.renlezo.hacking_and_developing_keyboard.menu.ChooseKeyboardScreenTest.fling;
import static de.renlezo.hacking_and_developing_keyboard.menu.ChooseKeyboardScreenTest.indicatorPos;
import static de.renlezo.hacking_and_developing_keyboard.menu.ChooseKeyboardScreenTest.waitFor;
import static de.renlezo.hacking_and_developing_keyboard.menu.SettingsScreenTest.dialogView;
import static de.renlezo.hacking_and_developing_keyboard.menu.SettingsScreenTest.draw;
import static de.renlezo.hacking_and_developing_keyboard.menu.SettingsScreenTest.find;
import static de.renlezo.hacking_and_developing_keyboard.menu.SettingsScreenTest.idle;
import static de.renlezo.hacking_and_developing_keyboard.menu.SettingsScreenTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import de.renlezo.generalclasses.android.gui.EasyAndroidGUIUtil;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardKeyboard;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardOptions;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardUtil;
import de.renlezo.hacking_and_developing_keyboard.KeyboardHarness;
import de.renlezo.hacking_and_developing_keyboard.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChooseLookScreenTest {
	private ActivityController<SettingsActivity> settings;
	private ActivityController<MenuChooseLookActivity> controller;

	/** The look screen's timer runs until onPause. */
	@After
	public void pauseTheLookScreen() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	private MenuChooseLookActivity openFromSettings() {
		settings = Robolectric.buildActivity(SettingsActivity.class).setup();
		settings.get().findViewById(R.id.fragment_settings_look_button).performClick();
		controller = Robolectric.buildActivity(MenuChooseLookActivity.class, nextStarted()).setup();
		return controller.get();
	}

	/** The settings screen's look entry after coming back to it. */
	private String lookValue() {
		settings.pause().resume();
		return ((TextView) settings.get().findViewById(R.id.fragment_settings_look_value_view)).getText().toString();
	}

	/** The colour drawn at a point of the first key of the preview or the keyboard. */
	private static int keyPixel(View view, BrightKeyboardKeyboard keyboard) {
		Rect rect = keyboard.getKeysOfCurrentSubLayout().get(10).getDrawRect();
		return draw(view).getPixel(rect.left + 4, rect.centerY());
	}

	/** keyColor null: any key colour. */
	private static void waitForPreview(MenuKeyboardView preview, Integer keyColor, int cornerColor) throws Exception {
		waitFor(() -> preview.getKeyboard() != null && draw(preview).getPixel(0, 0) == cornerColor
				&& (keyColor == null || keyPixel(preview, preview.getKeyboard()) == keyColor));
	}

	/** Moves the colour picker's three bars and confirms it. */
	private static void pickColor(Activity screen, int buttonID, int color) {
		screen.findViewById(buttonID).performClick();
		ViewGroup panel = (ViewGroup) find(dialogView(), SeekBar.class).getParent();
		int[] channels = {Color.red(color), Color.green(color), Color.blue(color)};
		for (int i = 0, bar = 0; i < panel.getChildCount(); i++) {
			if (panel.getChildAt(i) instanceof SeekBar) {
				((SeekBar) panel.getChildAt(i)).setProgress(channels[bar++]);
			}
		}
		find(dialogView(), Button.class).performClick();
	}

	@Test
	public void predefinedLookFollowsSpinnerAndFlingsAndTheKeyboardDrawsIt() throws Exception {
		MenuChooseLookActivity screen = openFromSettings();
		Spinner looks = screen.findViewById(R.id.menu_choose_look_predefined_look_spinner);
		PageIndicatorView indicator = screen.findViewById(R.id.menu_choose_look_predefined_look_page_indicator);
		MenuKeyboardView preview = screen.findViewById(R.id.menu_choose_look_keyboard_view);
		assertEquals(View.GONE, screen.findViewById(R.id.menu_choose_look_custom_color_key_button).getVisibility());
		assertEquals("black_green", looks.getSelectedItem());
		assertEquals(1, indicatorPos(indicator));
		waitForPreview(preview, 0xff0a0a0a, Color.BLACK);

		fling(preview, -300);
		assertEquals("black_no_shine", looks.getSelectedItem());
		assertEquals(2, indicatorPos(indicator));
		fling(preview, -300);
		assertEquals("black", BrightKeyboardOptions.getCurrentLookName(screen));
		assertEquals(0, indicatorPos(indicator));
		fling(preview, 300);
		assertEquals("black_no_shine", looks.getSelectedItem());
		looks.setSelection(2);
		idle();
		assertEquals(2, indicatorPos(indicator));
		waitForPreview(preview, 0xff262626, Color.BLACK);
		assertEquals("Predefined look: black_no_shine", lookValue());

		screen.findViewById(R.id.menu_choose_look_choose_predefined_look_button).performClick();
		assertEquals(MenuPredefinedLookActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(screen.isFinishing());

		KeyboardHarness harness = new KeyboardHarness();
		assertEquals(0xff262626, keyPixel(harness.view, harness.keyboard()));
	}

	@Test
	public void customColorsFromTheFourPickersReachThePreviewAndTheKeyboard() throws Exception {
		MenuChooseLookActivity screen = openFromSettings();
		MenuKeyboardView preview = screen.findViewById(R.id.menu_choose_look_keyboard_view);
		screen.findViewById(R.id.menu_choose_look_custom_color_radio_button).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.menu_choose_look_custom_color_alt_button).getVisibility());

		pickColor(screen, R.id.menu_choose_look_custom_color_key_button, Color.RED);
		pickColor(screen, R.id.menu_choose_look_custom_color_background_button, Color.BLUE);
		pickColor(screen, R.id.menu_choose_look_custom_color_text_button, Color.YELLOW);
		pickColor(screen, R.id.menu_choose_look_custom_color_alt_button, Color.GREEN);
		assertEquals(Color.RED, BrightKeyboardOptions.getCustomColor(screen));
		assertEquals(Color.BLUE, BrightKeyboardUtil.getCustomKeyboardBackgroundColorOrDefault(screen));
		assertEquals(Color.YELLOW, BrightKeyboardUtil.getCustomKeyMainTextColorOrDefault(screen));
		assertEquals(Color.GREEN, BrightKeyboardUtil.getCustomKeyAltTextColorOrDefault(screen));
		waitForPreview(preview, Color.RED, Color.BLUE);
		assertEquals("Custom color", lookValue());

		KeyboardHarness harness = new KeyboardHarness();
		assertEquals(Color.RED, keyPixel(harness.view, harness.keyboard()));
		assertEquals(Color.BLUE, draw(harness.view).getPixel(0, 0));
	}

	@Test
	public void pickedImageWithItsTransparencyAndTheTextSizeReachThePreviewAndTheKeyboard() throws Exception {
		Bitmap image = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		image.eraseColor(Color.MAGENTA);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri uri = Uri.parse("content://media/external/images/media/42");
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));

		MenuChooseLookActivity screen = openFromSettings();
		MenuKeyboardView preview = screen.findViewById(R.id.menu_choose_look_keyboard_view);
		screen.findViewById(R.id.menu_choose_look_custom_image_radio_button).performClick();

		screen.findViewById(R.id.menu_choose_look_choose_custom_image_button).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		assertEquals(uri.toString(), BrightKeyboardOptions.getCustomImagePath(screen));
		((SeekBar) screen.findViewById(R.id.menu_choose_look_choose_custom_image_transparancy_seek_bar)).setProgress(0);
		assertEquals(0.0, BrightKeyboardOptions.getCustomImageTransparency(screen), 0.0);
		((SeekBar) screen.findViewById(R.id.menu_choose_look_text_size_seek_bar)).setProgress(40);
		assertEquals(0.7, BrightKeyboardOptions.getTextSize(screen), 0.001);
		waitForPreview(preview, null, Color.MAGENTA);
		assertEquals("Custom image with transparency 0% : '" + uri + "'", lookValue());

		KeyboardHarness harness = new KeyboardHarness();
		assertEquals(Color.MAGENTA, draw(harness.view).getPixel(0, 0));
	}

	@Test
	public void predefinedLookListShowsThumbnailsAndATapMakesThatLookCurrent() throws Exception {
		MenuChooseLookActivity screen = openFromSettings();
		screen.findViewById(R.id.menu_choose_look_choose_predefined_look_button).performClick();
		MenuPredefinedLookActivity list = Robolectric.buildActivity(MenuPredefinedLookActivity.class, nextStarted()).setup().get();
		ListView rows = list.findViewById(R.id.menu_predefined_look_list_view);
		String[] looks = {"black", "black_green", "black_no_shine"};
		assertEquals(looks.length, rows.getChildCount());
		for (int i = 0; i < looks.length; i++) {
			View row = rows.getChildAt(i);
			assertEquals(looks[i], ((TextView) row.findViewById(R.id.text)).getText());
			ImageView thumbnail = row.findViewById(R.id.image);
			waitFor(() -> thumbnail.getDrawable() instanceof BitmapDrawable);
			int id = list.getResources().getIdentifier("look_thumbnail_" + looks[i], "drawable", list.getPackageName());
			assertTrue(looks[i], ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().sameAs(EasyAndroidGUIUtil.loadImage(list.getResources(), id)));
		}

		rows.performItemClick(rows.getChildAt(2), 2, 2);
		assertEquals("black_no_shine", BrightKeyboardOptions.getCurrentLookName(list));
		assertEquals(MenuChooseLookActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(list.isFinishing());
	}
}
