package de.renlezo.hacking_and_developing_keyboard;

import android.graphics.Rect;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * Does Android's part of running the keyboard: starts the launcher activity, joins the real
 * BrightKeyboardService to its test field as the system does, shows the input view and touches
 * its keys where they are drawn.
 */
public class KeyboardHarness {
	public final ActivityController<BrightKeyboardStartActivity> activityController;
	public final BrightKeyboardStartActivity activity;
	public final EditText field;
	public final ServiceController<BrightKeyboardService> serviceController;
	public final BrightKeyboardService service;
	public BrightKeyboardView view;
	public EditorInfo editorInfo;

	/** Types into the test field as the start screen makes it (multi-line). */
	public KeyboardHarness() throws Exception {
		this(null);
	}

	public KeyboardHarness(Integer inputType) throws Exception {
		activityController = Robolectric.buildActivity(BrightKeyboardStartActivity.class).setup();
		activity = activityController.get();
		activityController.windowFocusChanged(true);
		field = findTestField(activity.getWindow().getDecorView());
		if (inputType != null) {
			field.setInputType(inputType);
		}
		field.requestFocus();
		serviceController = Robolectric.buildService(BrightKeyboardService.class).create();
		service = serviceController.get();
		startInput();
		view = (BrightKeyboardView) service.onCreateInputView();
		service.setInputView(view);
		layOut();
		showWindow();
	}

	/**
	 * Shows the input method's window, as the system does once it has handed over the window's
	 * token (which Robolectric can't hand over, so it is set directly).
	 */
	private void showWindow() throws Exception {
		Method setToken = service.getWindow().getClass().getDeclaredMethod("setToken", IBinder.class);
		setToken.setAccessible(true);
		setToken.invoke(service.getWindow(), new Binder());
		service.showWindow(true);
		idle();
	}

	/** Joins the service to the focused field, as the input method manager does on focus. */
	public void startInput() {
		editorInfo = new EditorInfo();
		InputConnection connection = field.onCreateInputConnection(editorInfo);
		editorInfo.packageName = activity.getPackageName();
		editorInfo.fieldId = field.getId();
		service.onCreateInputMethodInterface().startInput(connection, editorInfo);
		service.onStartInputView(editorInfo, false);
		idle();
	}

	public void layOut() {
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(activity.getResources().getDisplayMetrics().heightPixels, View.MeasureSpec.AT_MOST));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
	}

	public static void idle() {
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	public BrightKeyboardKeyboard keyboard() throws Exception {
		Field keyboardField = BrightKeyboardView.class.getDeclaredField("keyboard");
		keyboardField.setAccessible(true);
		return (BrightKeyboardKeyboard) keyboardField.get(view);
	}

	public List<BrightKeyboardKey> keys() throws Exception {
		return keyboard().getKeysOfCurrentSubLayout();
	}

	/** Touches the key down and up at the middle of where it is drawn. */
	public void touch(BrightKeyboardKey key) {
		Rect rect = key.getDrawRect();
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY(), 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY(), 0));
		idle();
	}

	/** The first key of the current sub-layout with the given code, or null. */
	public BrightKeyboardKey key(BrightKeyboardView.KeyCode code) throws Exception {
		for (BrightKeyboardKey key : keys()) {
			if (key.getKeyCode() == code) {
				return key;
			}
		}
		return null;
	}

	public void touch(BrightKeyboardView.KeyCode code) throws Exception {
		BrightKeyboardKey key = key(code);
		if (key == null) {
			throw new IllegalStateException("No key " + code + " in the current sub-layout");
		}
		touch(key);
	}

	/** The key of the current sub-layout that types the character with no modifier or with shift. */
	private BrightKeyboardKey keyFor(char character, boolean shift) throws Exception {
		for (BrightKeyboardKey key : keys()) {
			if (key.getKeyCode() == null && key.getCustomKeyCode() == null) {
				Character typed = key.getChar(shift ? BrightKeyboardView.ModifierMode.SHIFT : BrightKeyboardView.ModifierMode.NONE);
				if (typed != null && typed == character) {
					return key;
				}
			}
		}
		return null;
	}

	/** Touches, for each character, the current sub-layout's key that types it without modifiers. */
	public void touchPlain(String text) throws Exception {
		for (char character : text.toCharArray()) {
			touch(keyFor(character, false));
		}
	}

	/** Touches the current sub-layout's change-layout key to the given sub-layout. */
	public void open(String subLayout) throws Exception {
		for (BrightKeyboardKey key : keys()) {
			if (key.getKeyCode() == BrightKeyboardView.KeyCode.CHANGE_LAYOUT && subLayout.equals(key.getTargetLayoutName(false, false))) {
				touch(key);
				return;
			}
		}
		throw new IllegalStateException("No key to " + subLayout + " in " + currentSubLayoutName());
	}

	/** Types the text by touching keys, changing sub-layout and shift as a user would. */
	public void type(String text) throws Exception {
		for (char character : text.toCharArray()) {
			if (character == '\n') {
				touch(BrightKeyboardView.KeyCode.ENTER);
				continue;
			}
			if (!typeFromCurrentSubLayout(character)) {
				List<String> visited = new ArrayList<String>();
				if (!changeSubLayoutAndType(character, visited)) {
					throw new IllegalStateException("No key types '" + character + "'");
				}
			}
		}
	}

	/** Touches the key that types the character, touching shift first where it must change. */
	private boolean typeFromCurrentSubLayout(char character) throws Exception {
		if (keyFor(character, false) == null && keyFor(character, true) == null) {
			return false;
		}
		for (int shiftTouches = 0; shiftTouches < 3; shiftTouches++) {
			BrightKeyboardKeyboard keyboard = keyboard();
			for (BrightKeyboardKey key : keys()) {
				Character typed = key.getKeyCode() == null && key.getCustomKeyCode() == null ? key.getChar(keyboard.getModifierMode()) : null;
				if (typed != null && keyboard.isNextCharAutoCapitalize()) {
					typed = Character.toUpperCase(typed);
				}
				if (typed != null && typed == character) {
					touch(key);
					return true;
				}
			}
			if (key(BrightKeyboardView.KeyCode.SHIFT) == null) {
				return false;
			}
			touch(BrightKeyboardView.KeyCode.SHIFT);
		}
		return false;
	}

	private boolean changeSubLayoutAndType(char character, List<String> visited) throws Exception {
		String current = currentSubLayoutName();
		visited.add(current);
		for (BrightKeyboardKey key : keys()) {
			String target = key.getKeyCode() == BrightKeyboardView.KeyCode.CHANGE_LAYOUT ? key.getTargetLayoutName(false, false) : null;
			if (target != null && !visited.contains(target)) {
				touch(key);
				if (typeFromCurrentSubLayout(character) || changeSubLayoutAndType(character, visited)) {
					return true;
				}
				keyboard().setSubLayout(activity, current);
			}
		}
		return false;
	}

	public String currentSubLayoutName() {
		return BrightKeyboardOptions.getCurrentSubLayoutName(service);
	}

	public String text() {
		return field.getText().toString();
	}

	/** The views of the type at or below the view, in drawing order. */
	public static <T extends View> List<T> all(View view, Class<T> type) {
		List<T> result = new ArrayList<T>();
		if (type.isInstance(view)) {
			result.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				result.addAll(all(((ViewGroup) view).getChildAt(i), type));
			}
		}
		return result;
	}

	/** The first view of the type at or below the view, or null. */
	public static <T extends View> T find(View view, Class<T> type) {
		List<T> found = all(view, type);
		return found.isEmpty() ? null : found.get(0);
	}

	private static EditText findTestField(View view) {
		EditText result = null;
		if (view instanceof EditText && ((EditText) view).getHint() != null) {
			result = (EditText) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText child = findTestField(((ViewGroup) view).getChildAt(i));
				if (child != null) {
					result = child;
				}
			}
		}
		return result;
	}
}
