package de.renlezo.hacking_and_developing_keyboard.devtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardKey;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardView;
import de.renlezo.hacking_and_developing_keyboard.KeyboardHarness;
import de.renlezo.hacking_and_developing_keyboard.R;
import de.renlezo.hacking_and_developing_keyboard.ScreenButton;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class DevToolsKeyboardTest {

	@Test
	public void toolsConvertTheClipboardTextThenBackAndHideReturnToTheKeyboard() throws Exception {
		KeyboardHarness harness = new KeyboardHarness();
		openDevTools(harness);

		setClip("say \"hi\"\n\nC:\\temp");
		tap(harness, R.string.dev_tools_text_to_java_string);
		assertEquals("\"say \\\"hi\\\"\\n\"\n+ \"\\n\"\n+ \"C:\\\\temp\"", clip());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Converted text\nsay \"hi\""));
		tap(harness, R.string.dev_tools_java_string_to_text);
		assertEquals("say \"hi\"\n\nC:\\temp", clip());
		setClip("\n\n");
		tap(harness, R.string.dev_tools_text_to_java_string);
		assertEquals("\"\\n\"\n+ \"\"", clip());
		setClip("s = \"a\" // \"no\"\n + /* \"no\" */ \"b\\tc\";");
		tap(harness, R.string.dev_tools_java_string_to_text);
		assertEquals("ab\tc", clip());

		setClip("get user name");
		tap(harness, R.string.dev_tools_toggle_upper_or_lower_case);
		assertEquals("GET USER NAME", clip());
		tap(harness, R.string.dev_tools_toggle_upper_or_lower_case);
		assertEquals("get user name", clip());
		tap(harness, R.string.dev_tools_to_camel_case);
		assertEquals("GetUserName", clip());

		clipboard().clearPrimaryClip();
		int[] tools = {R.string.dev_tools_text_to_java_string, R.string.dev_tools_java_string_to_text,
				R.string.dev_tools_toggle_upper_or_lower_case, R.string.dev_tools_to_camel_case};
		for (int tool : tools) {
			ShadowToast.reset();
			tap(harness, tool);
			assertEquals("Clipboard is empty", ShadowToast.getTextOfLatestToast());
		}

		// Bottom left: back, then hide, which hides the keyboard. Either way the keys answer
		// touches again.
		List<ScreenButton> buttons = (List<ScreenButton>) get(get(harness.view, "devToolsView"), "buttons");
		tap(harness.view, buttons.get(0).getRect());
		assertKeysAnswer(harness);
		openDevTools(harness);
		tap(harness.view, buttons.get(1).getRect());
		assertFalse(harness.service.isInputViewShown());
		assertKeysAnswer(harness);
	}

	@Test
	public void selectFilePathPutsTheChosenFilesPathOnTheClipboardAndCancelFinishes() throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "notes.txt");
		file.getParentFile().mkdirs();
		file.createNewFile();
		KeyboardHarness harness = new KeyboardHarness();
		openDevTools(harness);
		tap(harness, R.string.dev_tools_select_file_path);
		Intent intent = shadowOf(harness.service).getNextStartedActivity();

		SelectFileActivity activity = Robolectric.buildActivity(SelectFileActivity.class, intent).setup().get();
		chooseInFileDialog("Select File", file.getName());
		assertEquals(file.getAbsolutePath(), clip());
		assertEquals("File path copied to clipboard", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());

		setClip("kept");
		activity = Robolectric.buildActivity(SelectFileActivity.class, intent).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		KeyboardHarness.idle();
		assertTrue(activity.isFinishing());
		assertEquals("kept", clip());
	}

	private static void assertKeysAnswer(KeyboardHarness harness) throws Exception {
		for (BrightKeyboardKey key : harness.keys()) {
			if ("letters_en".equals(key.getTargetLayoutName(false, false))) {
				harness.touch(key);
				break;
			}
		}
		assertEquals("letters_en", harness.currentSubLayoutName());
	}

	/** Clicks the named file in the open-file dialog with the given title. */
	public static void chooseInFileDialog(String title, String name) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(dialog).getTitle());
		ListView list = (ListView) find(dialog.getWindow().getDecorView(), ListView.class, null);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(list.getAdapter().getItem(i))) {
				list.performItemClick(null, i, i);
			}
		}
		KeyboardHarness.idle();
	}

	/** The first view of the type (showing the text, if given) in the tree. */
	public static View find(View view, Class<?> type, String text) {
		if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), type, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Changes to the "functions" sub-layout and touches its dev-tools key. */
	public static void openDevTools(KeyboardHarness harness) throws Exception {
		harness.open("functions");
		harness.touch(BrightKeyboardView.KeyCode.DEV_TOOLS);
		// The dev tools ignore touches for their first 500 ms.
		Thread.sleep(600);
	}

	/** Touches the dev tools' button with the given label. */
	public static void tap(KeyboardHarness harness, int labelId) throws Exception {
		String label = harness.activity.getString(labelId);
		for (ScreenButton button : (List<ScreenButton>) get(get(harness.view, "devToolsView"), "buttons")) {
			if (label.equals(get(button, "label"))) {
				tap(harness.view, button.getRect());
				return;
			}
		}
		throw new IllegalStateException("No button " + label);
	}

	/** Touches the view down and up in the middle of a button drawn in it. */
	public static void tap(View view, Rect rect) {
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY(), 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY(), 0));
		KeyboardHarness.idle();
	}

	public static Object get(Object object, String name) throws Exception {
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	private static ClipboardManager clipboard() {
		return RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);
	}

	public static void setClip(String text) {
		clipboard().setPrimaryClip(ClipData.newPlainText("", text));
	}

	public static String clip() {
		CharSequence text = clipboard().getText();
		return text == null ? null : text.toString();
	}
}
