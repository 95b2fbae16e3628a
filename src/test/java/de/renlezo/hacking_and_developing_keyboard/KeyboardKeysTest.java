package de.renlezo.hacking_and_developing_keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardView.KeyCode;
import de.renlezo.hacking_and_developing_keyboard.menu.SettingsActivity;

/** The core typing jobs, each through the service and the view as KeyboardHarness joins them. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardKeysTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void shiftOnceShiftLockedAndCapsLock() throws Exception {
		BrightKeyboardOptions.setAutoCapitalize(context, false);
		KeyboardHarness harness = new KeyboardHarness();
		harness.touch(KeyCode.SHIFT);
		harness.touchPlain("ab1");
		harness.touch(KeyCode.SHIFT);
		harness.touch(KeyCode.SHIFT);
		harness.touchPlain("cd2");
		harness.touch(KeyCode.SHIFT);
		harness.touchPlain("e");
		harness.open("functions");
		harness.touch(KeyCode.CAPS_LOCK);
		harness.open("letters_en");
		harness.touchPlain("fg");
		harness.open("functions");
		harness.touch(KeyCode.CAPS_LOCK);
		harness.open("letters_en");
		harness.touchPlain("h");
		assertEquals("Ab1CD@eFGh", harness.text());
	}

	@Test
	public void editingKeysChordsAndCustomCodesReachTheEditor() throws Exception {
		KeyboardHarness harness = new KeyboardHarness();
		List<String> seen = recordKeyDowns(harness);
		harness.field.setText("hello world");
		harness.field.setSelection(5);
		harness.open("functions");
		harness.touch(KeyCode.BACKSPACE);
		harness.touch(KeyCode.DELETE);
		assertEquals("hellworld", harness.text());
		harness.touch(KeyCode.HOME);
		assertEquals(0, harness.field.getSelectionStart());
		harness.field.setSelection(2, 5);
		harness.service.onUpdateSelection(0, 0, 2, 5, -1, -1);
		harness.touch(KeyCode.END);
		assertEquals(9, harness.field.getSelectionStart());
		harness.touch(KeyCode.SELECT_ALL);
		assertEquals(9, harness.field.getSelectionEnd() - harness.field.getSelectionStart());
		harness.touch(KeyCode.COPY);
		assertEquals("Text copied", ShadowToast.getTextOfLatestToast());
		harness.touch(KeyCode.CUT);
		assertEquals("", harness.text());
		assertEquals("hellworld", context.getSystemService(ClipboardManager.class).getText().toString());
		harness.touch(KeyCode.PASTE);
		assertEquals("hellworld", harness.text());

		Object[][] keysAndEvents = {
				{KeyCode.F1, "F1"}, {KeyCode.F12, "F12"}, {KeyCode.PRINT, "SYSRQ"}, {KeyCode.PAUSE, "BREAK"},
				{KeyCode.INSERT, "INSERT"}, {KeyCode.PAGE_UP, "PAGE_UP"}, {KeyCode.PAGE_DOWN, "PAGE_DOWN"},
				{KeyCode.TAB, "TAB"}, {KeyCode.CURSOR_UP, "DPAD_UP"}, {KeyCode.CURSOR_DOWN, "DPAD_DOWN"},
				{KeyCode.CURSOR_LEFT, "DPAD_LEFT"}, {KeyCode.CURSOR_RIGHT, "DPAD_RIGHT"}, {KeyCode.ENTER, "ENTER"},
				{KeyCode.UNDO, "CTRL_LEFT Z+ctrl"}, {KeyCode.REDO, "CTRL_LEFT Y+ctrl"}, {KeyCode.ESCAPE, "ESCAPE"}};
		for (Object[] keyAndEvent : keysAndEvents) {
			seen.clear();
			harness.field.requestFocus();
			harness.touch((KeyCode) keyAndEvent[0]);
			assertEquals("" + keyAndEvent[0], keyAndEvent[1], String.join(" ", seen));
		}
		seen.clear();
		harness.field.requestFocus();
		harness.touch(KeyCode.CONTROL);
		harness.touch(KeyCode.CURSOR_LEFT);
		harness.touch(KeyCode.ALT);
		harness.touch(KeyCode.F4);
		for (BrightKeyboardKey key : harness.keys()) {
			if (key.getCustomKeyCode() != null) {
				harness.touch(key);
			}
		}
		harness.touch(KeyCode.SYSTEM_SYMBOL);
		harness.touch(KeyCode.SYSTEM_SYMBOL);
		harness.touch(KeyCode.SYSTEM_SYMBOL);
		harness.open("letters_en");
		harness.touchPlain("a");
		harness.touch(KeyCode.CONTROL);
		harness.touchPlain("s");
		assertEquals("CTRL_LEFT DPAD_LEFT+ctrl ALT_LEFT F4+alt CTRL_LEFT F+ctrl META_LEFT META_LEFT A CTRL_LEFT S+ctrl", String.join(" ", seen));
	}

	@Test
	public void textKeyTimeStampAndTypedKeyCode() throws Exception {
		BrightKeyboardOptions.setAutoCapitalize(context, false);
		KeyboardHarness harness = new KeyboardHarness();
		harness.type(">§<29>");
		for (BrightKeyboardKey key : harness.keys()) {
			if (key.getText() != null) {
				harness.touch(key);
			}
		}
		harness.open("functions");
		harness.touch(KeyCode.TIMESTAMP);
		assertTrue(harness.text(), harness.text().matches(">§<29a\\.com\\d{4}_\\d\\d_\\d\\d__\\d\\d_\\d\\d"));
	}

	@Test
	public void templateAbbreviationIsReplacedAndABackspaceUndoesIt() throws Exception {
		TemplateCollection templates = new TemplateCollection();
		templates.put("sig", "Best regards");
		BrightKeyboardOptions.setTemplates(context, templates);
		KeyboardHarness harness = new KeyboardHarness();
		harness.touchPlain("my sig");
		assertEquals("My Best regards", harness.text());
		harness.touch(KeyCode.BACKSPACE);
		assertEquals("My sig", harness.text());
		harness.touch(KeyCode.BACKSPACE);
		assertEquals("My si", harness.text());
	}

	@Test
	public void numberFieldAndSubtypeLanguageChooseTheSubLayout() throws Exception {
		KeyboardHarness harness = new KeyboardHarness(InputType.TYPE_CLASS_NUMBER);
		assertEquals("numbers", harness.currentSubLayoutName());
		harness.touchPlain("42");
		harness.field.setInputType(InputType.TYPE_CLASS_TEXT);
		harness.startInput();
		assertEquals("letters_en", harness.currentSubLayoutName());
		InputMethodManager manager = context.getSystemService(InputMethodManager.class);
		shadowOf(manager).setCurrentInputMethodSubtype(new InputMethodSubtype.InputMethodSubtypeBuilder().setSubtypeLocale("de").build());
		harness.startInput();
		assertEquals("letters_de", harness.currentSubLayoutName());
		harness.touchPlain("ü");
		assertEquals("42ü", harness.text());
	}

	@Test
	public void optionsKeyOpensSettingsAndHideKeyHidesTheKeyboard() throws Exception {
		KeyboardHarness harness = new KeyboardHarness();
		harness.open("functions");
		harness.touch(KeyCode.OPTIONS);
		assertEquals(View.GONE, codeButtonOfSettingsStarted(harness).getVisibility());
		harness.touch(KeyCode.CONTROL);
		harness.touch(KeyCode.OPTIONS);
		assertEquals(View.VISIBLE, codeButtonOfSettingsStarted(harness).getVisibility());
		assertTrue(harness.service.isInputViewShown());
		harness.touch(KeyCode.HIDE);
		assertFalse(harness.service.isInputViewShown());
	}

	@Test
	public void backspaceRepeatsOnLongPressAndKeysClickAndVibrateWhenAsked() throws Exception {
		BrightKeyboardOptions.setKeyRepeatsPerMinute(context, 1200);
		KeyboardHarness harness = new KeyboardHarness();
		Field soundPoolField = BrightKeyboardView.class.getDeclaredField("soundPool");
		soundPoolField.setAccessible(true);
		SoundPool soundPool = (SoundPool) soundPoolField.get(harness.view);
		shadowOf(soundPool).notifyResourceLoaded(R.raw.click1, true);
		Vibrator vibrator = harness.service.getSystemService(Vibrator.class);
		harness.touchPlain("a");
		assertFalse(shadowOf(soundPool).wasResourcePlayed(R.raw.click1));
		assertEquals(0, shadowOf(vibrator).getMilliseconds());

		BrightKeyboardOptions.setClickSoundOnKeyPressEnabled(context, true);
		BrightKeyboardOptions.setVibrateOnKeyPress(context, true);
		harness.startInput();
		harness.touchPlain("bcdefghijklmn");
		assertTrue(shadowOf(soundPool).wasResourcePlayed(R.raw.click1));
		assertEquals(50, shadowOf(vibrator).getMilliseconds());

		BrightKeyboardKey backspace = harness.key(KeyCode.BACKSPACE);
		long downTime = SystemClock.uptimeMillis();
		int x = backspace.getDrawRect().centerX();
		int y = backspace.getDrawRect().centerY();
		harness.view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		for (int i = 0; i < 10; i++) {
			Thread.sleep(100);
			KeyboardHarness.idle();
		}
		harness.view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		Thread.sleep(200);
		KeyboardHarness.idle();
		int left = harness.text().length();
		assertTrue(harness.text(), left < 14 - 3);
		Thread.sleep(300);
		KeyboardHarness.idle();
		assertEquals(left, harness.text().length());
	}

	/** Key downs the test field sees, with the modifiers of non-modifier keys. */
	private static List<String> recordKeyDowns(KeyboardHarness harness) {
		final List<String> seen = new ArrayList<String>();
		harness.field.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					String name = "" + keyCode;
					for (Field field : KeyEvent.class.getFields()) {
						try {
							if (field.getName().startsWith("KEYCODE_") && field.getInt(null) == keyCode) {
								name = field.getName().substring(8);
							}
						} catch (IllegalAccessException e) {
							throw new IllegalStateException(e);
						}
					}
					if (!KeyEvent.isModifierKey(keyCode)) {
						name += (event.isCtrlPressed() ? "+ctrl" : "") + (event.isAltPressed() ? "+alt" : "") + (event.isShiftPressed() ? "+shift" : "");
					}
					seen.add(name);
				}
				return false;
			}
		});
		return seen;
	}

	private static View codeButtonOfSettingsStarted(KeyboardHarness harness) {
		Intent intent = shadowOf(harness.service).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		return settings.findViewById(R.id.fragment_settings_enter_code_button);
	}
}
