package de.renlezo.hacking_and_developing_keyboard.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardKey;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardKeyboard;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardOptions;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardStartActivity;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardUtil;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardView.KeyCode;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardView.ModifierMode;
import de.renlezo.hacking_and_developing_keyboard.KeyboardHarness;
import de.renlezo.hacking_and_developing_keyboard.OpenKeyboardService;
import de.renlezo.hacking_and_developing_keyboard.R;
import de.renlezo.hacking_and_developing_keyboard.TemplateCollection;
import de.renlezo.hacking_and_developing_keyboard.TemplatesActivity;
import de.renlezo.hacking_and_developing_keyboard.UserDefinedKeysActivity;
import de.renlezo.hacking_and_developing_keyboard.UserDefinedKeysCollection;
import de.renlezo.hacking_and_developing_keyboard.editor.EditKeyboardActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

	/** BrightKeyboardOptions caches the preferences in static maps: cleared with them. */
	private static void clearOptionCaches() throws Exception {
		for (String name : new String[] {"cachedSettingsBoolean", "cachedSettingsInt", "cachedSettingsFloat", "cachedSettingsString"}) {
			Field field = BrightKeyboardOptions.class.getDeclaredField(name);
			field.setAccessible(true);
			((Map<?, ?>) field.get(null)).clear();
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first view of exactly this class, so a CheckBox is no Button. */
	static <T extends View> T find(View view, Class<T> type) {
		if (view.getClass() == type) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static View dialogView() {
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/** Taps the named entry of the latest file dialog's list, as a user picks a file. */
	static void pickFile(String name) {
		ListView list = find(dialogView(), ListView.class);
		for (int i = 0; i < list.getCount(); i++) {
			if (name.equals(list.getItemAtPosition(i))) {
				list.performItemClick(null, i, i);
				idle();
				return;
			}
		}
		throw new AssertionError("No " + name + " in the file dialog");
	}

	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static SettingsActivity settings(Intent intent) {
		return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Moves the latest slider dialog's seek bar as a drag would, then taps its OK button. */
	private static String slideAndOk(Activity activity, int buttonID, int progress) {
		activity.findViewById(buttonID).performClick();
		View view = dialogView();
		SeekBar seekBar = find(view, SeekBar.class);
		seekBar.setProgress(progress);
		ViewGroup panel = (ViewGroup) seekBar.getParent();
		String label = ((TextView) panel.getChildAt(panel.indexOfChild(seekBar) + 1)).getText().toString();
		find(view, Button.class).performClick();
		return label;
	}

	static Bitmap draw(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Test
	@Config(qualifiers = "w1500dp-h900dp")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void togglesShowTheNewStateAndTheKeyboardFollowsThem() throws Exception {
		SettingsActivity settings = settings(null);
		int[][] toggles = {
				{R.id.fragment_settings_auto_upper_case_button, R.id.fragment_settings_auto_upper_case_value_view},
				{R.id.fragment_settings_highlight_pressed_key_button, R.id.fragment_settings_highlight_pressed_key_value_view},
				{R.id.fragment_settings_gap_button, R.id.fragment_settings_gap_value_view},
				{R.id.fragment_settings_clipboard_history_value_view, R.id.fragment_settings_clipboard_history_value_view}};
		for (int[] toggle : toggles) {
			assertEquals("Activated", text(settings, toggle[1]));
			settings.findViewById(toggle[0]).performClick();
			assertEquals("Deactivated", text(settings, toggle[1]));
		}
		assertEquals("Deactivated", text(settings, R.id.fragment_settings_vibrate_on_krepress_value_view));
		settings.findViewById(R.id.fragment_settings_vibrate_on_krepress_value_view).performClick();
		assertEquals("Activated", text(settings, R.id.fragment_settings_vibrate_on_krepress_value_view));

		KeyboardHarness harness = new KeyboardHarness();
		Bitmap before = draw(harness.view);
		BrightKeyboardKey i = harness.keys().get(17);
		assertEquals('i', (char) i.getChar(ModifierMode.NONE));
		harness.touchPlain("hi");
		assertEquals("no upper case at the start", "hi", harness.text());
		Rect rect = i.getDrawRect();
		assertEquals("pressed key not highlighted", before.getPixel(rect.centerX(), rect.top + 3), draw(harness.view).getPixel(rect.centerX(), rect.top + 3));
		assertEquals(50, shadowOf((Vibrator) harness.service.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		Rect t = harness.keys().get(14).getDrawRect();
		Rect y = harness.keys().get(15).getDrawRect();
		assertTrue("no gap between the halves", y.left - t.right < t.width() / 2);
		assertFalse(harness.service.isClipboardHistoryEnabled());
	}

	@Test
	public void notificationToggleStartsOrStopsOpenKeyboardService() throws Exception {
		SettingsActivity settings = settings(null);
		NotificationManager notifications = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
		for (String expected : new String[] {"Activated", "Deactivated"}) {
			settings.findViewById(R.id.fragment_settings_open_keyboard_notification_button).performClick();
			assertEquals(expected, text(settings, R.id.fragment_settings_open_keyboard_notification_value_view));
			Intent started = shadowOf(settings).getNextStartedService();
			assertEquals(OpenKeyboardService.class.getName(), started.getComponent().getClassName());
			OpenKeyboardService service = Robolectric.buildService(OpenKeyboardService.class, started).create().startCommand(0, 1).get();
			assertEquals(expected.equals("Activated") ? 1 : 0, shadowOf(notifications).getAllNotifications().size());
			assertEquals(expected.equals("Deactivated"), shadowOf(service).isStoppedBySelf());
		}
	}

	@Test
	public void slidersStoreAndShowTheirValuesAndTheKeyboardTakesTheHeight() throws Exception {
		int defaultHeight = new KeyboardHarness().view.getMeasuredHeight();
		SettingsActivity settings = settings(null);

		assertEquals("100%", text(settings, R.id.fragment_settings_keyboard_height_portrait_info_view));
		assertEquals("160%", slideAndOk(settings, R.id.fragment_settings_keyboard_height_portrait_info_view, 123));
		assertEquals("160%", text(settings, R.id.fragment_settings_keyboard_height_portrait_info_view));
		assertEquals(1.6, BrightKeyboardOptions.getPortraitKeyboardHeightScale(settings), 0.01);

		slideAndOk(settings, R.id.fragment_settings_keyboard_height_landscape_button, 0);
		assertEquals("30%", text(settings, R.id.fragment_settings_keyboard_height_landscape_value_view));
		assertEquals(0.3, BrightKeyboardOptions.getLandscapeKeyboardHeightScale(settings), 0.001);

		settings.findViewById(R.id.fragment_settings_sound_on_krepress_button).performClick();
		CheckBox enabled = find(dialogView(), CheckBox.class);
		assertEquals(View.INVISIBLE, find(dialogView(), SeekBar.class).getVisibility());
		enabled.performClick();
		assertEquals(View.VISIBLE, find(dialogView(), SeekBar.class).getVisibility());
		find(dialogView(), SeekBar.class).setProgress(40);
		find(dialogView(), Button.class).performClick();
		assertEquals("Activated, volume = 40%", text(settings, R.id.fragment_settings_sound_on_krepress_value_view));
		assertEquals(0.4f, BrightKeyboardOptions.getClickSoundOnKeyPressVolume(settings), 0.001);

		assertEquals("120 per minute", text(settings, R.id.fragment_settings_repeat_speed_value_view));
		assertEquals("600", slideAndOk(settings, R.id.fragment_settings_repeat_speed_button, 540));
		assertEquals("600 per minute", text(settings, R.id.fragment_settings_repeat_speed_value_view));

		int height = new KeyboardHarness().view.getMeasuredHeight();
		assertTrue("taller keyboard", height > defaultHeight * 4 / 3);
	}

	private static String settingsOf(Context context) throws Exception {
		StringBuilder result = new StringBuilder();
		for (String name : new String[] {"CurrentLookName", "CurrentLayoutName", "GapWidthShare", "UseGap", "VibrateOnKeyPress",
				"ClickSoundOnKeyPressEnabled", "ClickSoundOnKeyPressVolume", "HighlightPressedKeys", "EnableOpenKeyboardNotification",
				"AutoCapitalize", "CustomColor", "CustomImageTransparency", "CustomImagePath", "SkinType", "PortraitKeyboardHeightScale",
				"LandscapeKeyboardHeightScale", "MonitoredLogFile", "LogFileMonitorScale", "SetupKeyboardLayoutFinished", "TextSize",
				"KeyRepeatsPerMinute"}) {
			result.append(name).append('=').append(BrightKeyboardOptions.class.getMethod("get" + name, Context.class).invoke(null, context)).append('\n');
		}
		result.append(BrightKeyboardUtil.getCustomKeyboardBackgroundColorOrDefault(context)).append(' ')
				.append(BrightKeyboardUtil.getCustomKeyMainTextColorOrDefault(context)).append(' ')
				.append(BrightKeyboardUtil.getCustomKeyAltTextColorOrDefault(context)).append('\n')
				.append(BrightKeyboardOptions.getTemplates(context).toXMLString())
				.append(BrightKeyboardOptions.getUserDefinedKeys(context).toXMLString());
		return result.toString();
	}

	@Test
	public void exportThenImportGivesBackTheSettingsTemplatesAndUserKeys() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		BrightKeyboardOptions.setCurrentLook(context, "black_no_shine");
		BrightKeyboardOptions.setCurrentLayout(context, "us_no_margin", "test");
		BrightKeyboardOptions.setGapWidthShare(context, 0.25);
		BrightKeyboardOptions.setUseGap(context, false);
		BrightKeyboardOptions.setVibrateOnKeyPress(context, true);
		BrightKeyboardOptions.setClickSoundOnKeyPressEnabled(context, true);
		BrightKeyboardOptions.setClickSoundOnKeyPressVolume(context, 0.4f);
		BrightKeyboardOptions.setAutoCapitalize(context, false);
		BrightKeyboardOptions.setCustomColorRed(context, 10);
		BrightKeyboardOptions.setCustomColorBlue(context, 30);
		BrightKeyboardOptions.setCustomImageTransparancy(context, 0.25);
		BrightKeyboardOptions.setCustomImagePath(context, "content://media/external/images/media/7");
		BrightKeyboardOptions.setSkinType(context, BrightKeyboardOptions.SkinType.CUSTOM_IMAGE);
		BrightKeyboardOptions.setPortraitKeyboardHeightScale(context, 1.5);
		BrightKeyboardOptions.setLandscapeKeyboardHeightScale(context, 0.75);
		BrightKeyboardOptions.setSetupKeyboardLayoutFinished(context, true);
		BrightKeyboardOptions.setTextSize(context, 0.75);
		BrightKeyboardOptions.setKeyRepeatsPerMinute(context, 300);
		TemplateCollection templates = new TemplateCollection();
		templates.put("sig", "Best regards,\n<Alex>");
		BrightKeyboardOptions.setTemplates(context, templates);
		UserDefinedKeysCollection keys = new UserDefinedKeysCollection();
		keys.add("Mail", "alex@example.org");
		BrightKeyboardOptions.setUserDefinedKeys(context, keys);
		String exported = settingsOf(context);

		SettingsActivity settings = settings(null);
		settings.findViewById(R.id.fragment_settings_export_settings_button).performClick();
		String fileName = find(dialogView(), EditText.class).getText().toString();
		assertTrue(fileName, fileName.matches("HackingAndDevelopingKeyboardSettings_\\d{4}_\\d\\d_\\d\\d__\\d\\d_\\d\\d_\\d\\d\\.xml"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Export done", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		context.getSharedPreferences("BrightKeyboard", Context.MODE_PRIVATE).edit().clear().commit();
		clearOptionCaches();
		assertNotEquals(exported, settingsOf(context));

		settings.findViewById(R.id.fragment_settings_import_settings_button).performClick();
		pickFile(fileName);
		assertEquals(exported, settingsOf(context));
		assertTrue("restarted", settings.isFinishing());
		assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void importedKeyboardBecomesACustomLayoutAndTheCurrentOne() throws Exception {
		File picked = new File(Environment.getExternalStorageDirectory(), "mine.bk_keyboard");
		try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.layout_us_no_margin);
				FileOutputStream out = new FileOutputStream(picked)) {
			out.write(new String(in.readAllBytes(), "UTF-8").replace("plain=\"q\"", "plain=\"\u00a7\"").getBytes("UTF-8"));
		}
		new File(Environment.getExternalStorageDirectory(), "notes.txt").createNewFile();
		SettingsActivity settings = settings(null);

		for (String expected : new String[] {"mine", "mine_2"}) {
			settings.findViewById(R.id.fragment_settings_import_keyboard_button).performClick();
			ListView list = find(dialogView(), ListView.class);
			assertEquals("<UP> mine.bk_keyboard", list.getItemAtPosition(0) + " " + list.getItemAtPosition(list.getCount() - 1));
			pickFile("mine.bk_keyboard");
			assertEquals("Keyboard imported and activated", ShadowToast.getTextOfLatestToast());
			assertEquals(expected, BrightKeyboardOptions.getCurrentLayoutName(settings));
			assertTrue(BrightKeyboardKeyboard.getAllLayoutNames(settings).contains(expected));
		}

		KeyboardHarness harness = new KeyboardHarness();
		harness.touchPlain("\u00a7");
		assertEquals("\u00a7", harness.text());
	}

	@Test
	public void entriesStartWhatTheirCodeNames() throws Exception {
		SettingsActivity settings = settings(null);

		settings.findViewById(R.id.fragment_settings_send_feedback_button).performClick();
		Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("feedback@keyboard-app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		settings.findViewById(R.id.fragment_settings_custom_keyboard_info_button).performClick();
		Intent browser = nextStarted();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(SettingsFragment.CUSTOM_KEYBOARD_HELP_URL, browser.getDataString());

		Object[][] screens = {
				{R.id.fragment_settings_test_keyboard_button, BrightKeyboardStartActivity.class},
				{R.id.fragment_settings_keyboard_editor_button, EditKeyboardActivity.class},
				{R.id.fragment_settings_templates_button, TemplatesActivity.class},
				{R.id.fragment_settings_user_defined_keys_button, UserDefinedKeysActivity.class}};
		for (Object[] screen : screens) {
			settings.findViewById((Integer) screen[0]).performClick();
			Intent intent = nextStarted();
			assertEquals(((Class<?>) screen[1]).getName(), intent.getComponent().getClassName());
			@SuppressWarnings("unchecked")
			Activity started = Robolectric.buildActivity((Class<? extends Activity>) screen[1], intent).setup().get();
			assertFalse(started.isFinishing());
		}
	}

	@Test
	public void codeEntryShowsOnlyWhenTheOptionsKeyIsTouchedWithCtrl() throws Exception {
		KeyboardHarness harness = new KeyboardHarness();
		harness.open("functions");
		harness.touch(KeyCode.OPTIONS);
		SettingsActivity plain = settings(nextStarted());
		assertEquals(View.GONE, plain.findViewById(R.id.fragment_settings_enter_code_button).getVisibility());

		harness.touch(KeyCode.CONTROL);
		harness.touch(KeyCode.OPTIONS);
		Intent withCtrl = nextStarted();
		assertTrue(withCtrl.getBooleanExtra("showCodeButton", false));
		SettingsActivity settings = settings(withCtrl);
		View codeButton = settings.findViewById(R.id.fragment_settings_enter_code_button);
		assertEquals(View.VISIBLE, codeButton.getVisibility());
		codeButton.performClick();
		find(dialogView(), EditText.class).setText("AbC[demo version]");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("abc", BrightKeyboardOptions.getCode(settings));
	}
}
