package de.renlezo.hacking_and_developing_keyboard;

import static de.renlezo.hacking_and_developing_keyboard.BrightKeyboardView.KeyCode.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.EditText;

import de.renlezo.generalclasses.android.gui.EasyAndroidTableView;
import de.renlezo.generalclasses.android.gui.EasyImageView;
import de.renlezo.hacking_and_developing_keyboard.menu.SettingsActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** User-defined keys, clipboard history, speech input, the notification, spoken keys. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardExtrasTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void userDefinedKeysMadeOnTheSettingsScreenAreSavedShownAndTyped() throws Exception {
		KeyboardHarness h = new KeyboardHarness();
		h.open("functions");
		h.open("userkeys");
		assertEquals("(User defined key)", label(h, USER_DEFINED_KEY_1));
		assertEquals("(Configure in options)", label(h, USER_DEFINED_KEY_2));
		assertNull(label(h, USER_DEFINED_KEY_3));

		for (Button button : KeyboardHarness.all(h.activity.getWindow().getDecorView(), Button.class)) {
			if (button.getText().toString().equals(h.activity.getString(R.string.start_keyboard_options))) {
				button.performClick();
			}
		}
		Activity settings = launchNext(SettingsActivity.class);
		settings.findViewById(R.id.fragment_settings_user_defined_keys_button).performClick();
		Activity keys = launchNext(UserDefinedKeysActivity.class);
		add(keys, "Greet", "Hello\nWorld");
		add(keys, "Sig", "Bye");
		add(keys, "Tmp", "x");
		selectLastRow(keys);
		button(keys, 1).performClick();
		click(AlertDialog.BUTTON_POSITIVE);
		selectLastRow(keys);
		button(keys, 2).performClick();
		assertEquals("Sig", answer("Sign"));
		assertEquals("Bye", answer("Regards"));

		TestApplication.clearOptionCaches();
		Activity restarted = Robolectric.buildActivity(UserDefinedKeysActivity.class, keys.getIntent()).setup().get();
		assertEquals(2, KeyboardHarness.all(restarted.getWindow().getDecorView(), EasyAndroidTableView.class).get(0).getNumberOfRows());

		h.startInput();
		assertEquals("Greet", label(h, USER_DEFINED_KEY_1));
		assertEquals("Sign", label(h, USER_DEFINED_KEY_2));
		assertNull(label(h, USER_DEFINED_KEY_3));
		h.touch(USER_DEFINED_KEY_1);
		h.touch(USER_DEFINED_KEY_2);
		assertEquals("Hello\nWorldRegards", h.text());
	}

	@Test
	public void userDefinedKeysScreenRefusesEmptyOrMultiLineLabelsMissingSelectionAndASeventeenthKey() throws Exception {
		Activity keys = Robolectric.buildActivity(UserDefinedKeysActivity.class).setup().get();
		button(keys, 1).performClick();
		assertEquals("No selection", dialogTitle());
		button(keys, 2).performClick();
		assertEquals("No selection", dialogTitle());
		button(keys, 0).performClick();
		answer("");
		assertEquals("Empty label", dialogTitle());
		button(keys, 0).performClick();
		answer("a\nb");
		assertEquals("Wrong character", dialogTitle());
		assertTrue(BrightKeyboardOptions.getUserDefinedKeys(keys).isEmpty());
		for (int i = 1; i <= 16; i++) {
			add(keys, "k" + i, "t" + i);
		}
		button(keys, 0).performClick();
		assertEquals("Too many keys", dialogTitle());
		assertEquals(16, BrightKeyboardOptions.getUserDefinedKeys(keys).size());
	}

	@Test
	public void userDefinedTextTakesTheLineIndentAndBackspaceRightAfterRemovesItWhole() throws Exception {
		UserDefinedKeysCollection userKeys = new UserDefinedKeysCollection();
		userKeys.add("If", "if {\n}");
		BrightKeyboardOptions.setUserDefinedKeys(app, userKeys);
		KeyboardHarness h = new KeyboardHarness();
		h.field.setText("\tx = 1;\n\t");
		h.field.setSelection(h.field.length());
		h.open("functions");
		h.open("userkeys");
		h.touch(USER_DEFINED_KEY_1);
		assertEquals("\tx = 1;\n\tif {\n\t}", h.text());
		h.touch(BACKSPACE);
		assertEquals("\tx = 1;\n\t", h.text());
	}

	@Test
	public void copiedTextsShowNewestFirstScrollPasteClearAndStopWhenTheSettingIsOff() throws Exception {
		KeyboardHarness h = new KeyboardHarness();
		h.open("functions");
		h.open("clipboard");
		assertEquals("(No entries)", label(h, CLIPBOARD_HISTORY_ENTRY_1));
		copy(h, "alpha");
		copy(h, "beta");
		assertEquals("1) beta", label(h, CLIPBOARD_HISTORY_ENTRY_1));
		assertEquals("2) alpha", label(h, CLIPBOARD_HISTORY_ENTRY_2));
		assertNull(label(h, CLIPBOARD_HISTORY_ENTRY_3));
		h.touch(CLIPBOARD_HISTORY_SCROLL_DOWN);
		assertEquals("2) alpha", label(h, CLIPBOARD_HISTORY_ENTRY_1));
		h.field.setText("");
		h.touch(CLIPBOARD_HISTORY_ENTRY_1);
		assertEquals("alpha", h.text());

		// Clearing forgets the entries; the poll then takes the text still on the clipboard again.
		h.touch(CLEAR_CLIPBOARD_HISTORY);
		waitForClipboardPolls();
		assertEquals(Arrays.asList("beta"), h.service.getClipboardHistory());
		assertEquals("1) beta", label(h, CLIPBOARD_HISTORY_ENTRY_1));

		Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.fragment_settings_clipboard_history_button).performClick();
		h.startInput();
		assertEquals("(You've disabled the clipboard history)", label(h, CLIPBOARD_HISTORY_ENTRY_1));
		h.field.setText("gamma");
		h.field.selectAll();
		h.field.onTextContextMenuItem(android.R.id.copy);
		waitForClipboardPolls();
		assertTrue(h.service.getClipboardHistory().isEmpty());
	}

	@Test
	public void historyKeepsTheThirtyNewestAndScrollingStaysWithinThem() throws Exception {
		KeyboardHarness h = new KeyboardHarness();
		h.open("functions");
		h.open("clipboard");
		for (int i = 1; i <= 31; i++) {
			h.service.newClipboardTextSet("t" + i);
		}
		assertEquals(30, h.service.getClipboardHistory().size());
		assertEquals("t31", h.service.getClipboardHistory().get(0));
		h.touch(CLIPBOARD_HISTORY_SCROLL_UP);
		assertEquals("1) t31", label(h, CLIPBOARD_HISTORY_ENTRY_1));
		for (int i = 0; i < 31; i++) {
			h.touch(CLIPBOARD_HISTORY_SCROLL_DOWN);
		}
		assertEquals("30) t2", label(h, CLIPBOARD_HISTORY_ENTRY_1));
		assertNull(label(h, CLIPBOARD_HISTORY_ENTRY_2));
		h.touch(CLIPBOARD_HISTORY_ENTRY_2);
		assertEquals("", h.text());
	}

	@Test
	public void speechKeyAsksTheRecognizerAndCommitsItsFirstMatchCapitalised() throws Exception {
		KeyboardHarness h = new KeyboardHarness();
		h.open("functions");
		Intent asked = recognize(h, Activity.RESULT_OK, "hello there", "hello their");
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
		assertEquals(5, asked.getIntExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 0));
		assertEquals("Hello there", h.text());
	}

	@Test
	public void speechMatchKeepsItsCaseMidSentenceAndErrorsShowTheirMessage() throws Exception {
		KeyboardHarness h = new KeyboardHarness();
		h.open("functions");
		h.field.setText("it is ");
		h.field.setSelection(6);
		recognize(h, Activity.RESULT_OK, "fine");
		h.field.append(". ");
		recognize(h, Activity.RESULT_OK, "next");
		assertEquals("it is fine. Next", h.text());

		recognize(h, RecognizerIntent.RESULT_NETWORK_ERROR);
		assertEquals("Error in speech recognition: Network Error", ShadowToast.getTextOfLatestToast());
		int toasts = ShadowToast.shownToastCount();
		recognize(h, Activity.RESULT_CANCELED);
		assertEquals(toasts, ShadowToast.shownToastCount());
		shadowOf(app).checkActivities(true);
		assertNull(recognize(h, Activity.RESULT_OK, "unheard"));
		assertEquals("Error in speech recognition: Client Error", ShadowToast.getTextOfLatestToast());
		assertEquals("it is fine. Next", h.text());
	}

	@Test
	public void notificationIsPostedWhileTheSettingIsOnAndOpensTheKeyboard() throws Exception {
		KeyboardHarness h = new KeyboardHarness();
		runStartedServices();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(shadowOf(manager).getNotification(1));

		BrightKeyboardOptions.setEnableOpenKeyboardNotification(app, true);
		h.startInput();
		runStartedServices();
		Notification notification = shadowOf(manager).getNotification(1);
		assertEquals(BrightKeyboardUtil.getAppName(), notification.extras.getString(Notification.EXTRA_TITLE));
		h.service.hideWindow();
		assertFalse(h.service.isInputViewShown());
		runService(shadowOf(notification.contentIntent).getSavedIntent());
		assertTrue(h.service.isInputViewShown());

		BrightKeyboardOptions.setEnableOpenKeyboardNotification(app, false);
		h.startInput();
		runStartedServices();
		assertNull(shadowOf(manager).getNotification(1));
	}

	@Test
	public void touchExplorationExposesTheKeysUnderTheirPronunciationsAndTypesThem() throws Exception {
		AccessibilityManager accessibility = (AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE);
		shadowOf(accessibility).setEnabled(true);
		shadowOf(accessibility).setTouchExplorationEnabled(true);
		KeyboardHarness h = new KeyboardHarness();
		h.view.draw(new Canvas(Bitmap.createBitmap(h.view.getWidth(), h.view.getHeight(), Bitmap.Config.ARGB_8888)));
		Map<String, View> keyViews = new HashMap<String, View>();
		for (View view : KeyboardHarness.all(h.view, View.class)) {
			if (view.getContentDescription() != null) {
				keyViews.put(view.getContentDescription().toString(), view);
			}
		}
		for (int id : new int[] {R.string.pronounce_shift, R.string.pronounce_backspace, R.string.pronounce_comma,
				R.string.pronounce_period, R.string.pronounce_enter, R.string.pronounce_capital_x}) {
			assertTrue(app.getString(id), keyViews.containsKey(app.getString(id)));
		}
		keyViews.get("H").performClick();
		keyViews.get(app.getString(R.string.pronounce_space)).performClick();
		assertEquals("H ", h.text());
	}

	// ---- helpers

	private static String label(KeyboardHarness h, BrightKeyboardView.KeyCode code) throws Exception {
		return h.keyboard().getKeyLabel(h.key(code), h.service.getClipboardHistory(), h.service.getClipboardHistoryScrollPos(), h.service.isClipboardHistoryEnabled());
	}

	private <T extends Activity> T launchNext(Class<T> type) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The add, remove and edit buttons of the user-defined keys screen, in that order. */
	private static View button(Activity keys, int index) {
		return KeyboardHarness.all(keys.getWindow().getDecorView(), EasyImageView.class).get(index);
	}

	private static void add(Activity keys, String label, String text) {
		button(keys, 0).performClick();
		answer(label);
		answer(text);
	}

	/** Types the answer into the latest input dialog, presses OK and returns what it held before. */
	private static String answer(String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText input = (EditText) shadowOf(dialog).getView();
		String before = input.getText().toString();
		input.setText(text);
		click(DialogInterface.BUTTON_POSITIVE);
		return before;
	}

	private static void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		KeyboardHarness.idle();
	}

	private static String dialogTitle() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	/** Touches the table below its rows, which selects the last row. */
	private static void selectLastRow(Activity keys) {
		EasyAndroidTableView<?> table = KeyboardHarness.all(keys.getWindow().getDecorView(), EasyAndroidTableView.class).get(0);
		table.draw(new Canvas(Bitmap.createBitmap(table.getWidth(), table.getHeight(), Bitmap.Config.ARGB_8888)));
		long time = SystemClock.uptimeMillis();
		table.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, table.getWidth() / 4, table.getHeight() - 2, 0));
		table.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, table.getWidth() / 4, table.getHeight() - 2, 0));
		KeyboardHarness.idle();
	}

	/** Copies the text in the editor and waits until the clipboard listener has brought it in. */
	private static void copy(KeyboardHarness h, String text) throws Exception {
		h.field.setText(text);
		h.field.selectAll();
		h.field.onTextContextMenuItem(android.R.id.copy);
		for (int i = 0; i < 50 && !h.service.getClipboardHistory().contains(text); i++) {
			Thread.sleep(100);
		}
		KeyboardHarness.idle();
	}

	private static void waitForClipboardPolls() throws Exception {
		Thread.sleep(1700);
		KeyboardHarness.idle();
	}

	/**
	 * Touches the speech key, starts SpeechInputActivity as Android would, hands the recognizer's
	 * result back and brings the keyboard back to the field. Returns the recognizer's intent.
	 */
	private Intent recognize(KeyboardHarness h, int resultCode, String... matches) throws Exception {
		h.touch(SPEECH_INPUT);
		Activity speech = launchNext(SpeechInputActivity.class);
		ShadowActivity.IntentForResult next = shadowOf(speech).getNextStartedActivityForResult();
		Intent asked = next != null && RecognizerIntent.ACTION_RECOGNIZE_SPEECH.equals(next.intent.getAction()) ? next.intent : null;
		if (asked != null) {
			Intent data = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList(matches)));
			shadowOf(speech).receiveResult(asked, resultCode, data);
		}
		assertTrue(speech.isFinishing());
		h.startInput();
		return asked;
	}

	private void runStartedServices() {
		for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
			runService(intent);
		}
	}

	private static void runService(Intent intent) {
		Robolectric.buildService(OpenKeyboardService.class, intent).create().startCommand(0, 1);
		KeyboardHarness.idle();
	}
}
