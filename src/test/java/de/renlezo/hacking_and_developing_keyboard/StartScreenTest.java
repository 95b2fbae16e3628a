package de.renlezo.hacking_and_developing_keyboard;

import static de.renlezo.hacking_and_developing_keyboard.KeyboardHarness.all;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import de.renlezo.hacking_and_developing_keyboard.editor.EditKeyboardActivity;
import de.renlezo.hacking_and_developing_keyboard.menu.SettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

	@Test
	public void buttonsOpenTheirScreensAndTheKeyCodeLogIsShownCopiedAndCleared() throws Exception {
		KeyboardHarness harness = new KeyboardHarness();
		Activity activity = harness.activity;
		View content = activity.getWindow().getDecorView();
		List<Button> buttons = all(content, Button.class);

		EditText log = null;
		for (EditText editText : all(content, EditText.class)) {
			if (editText != harness.field) {
				log = editText;
			}
		}
		assertEquals(View.GONE, log.getVisibility());
		all(content, CheckBox.class).get(0).performClick();
		assertEquals(View.VISIBLE, log.getVisibility());

		harness.touch(BrightKeyboardView.KeyCode.ENTER);
		String logged = log.getText().toString();
		assertEquals("\n", harness.text());
		assertTrue(logged, logged.contains("onKeyDown, event = KeyEvent{action=down"));
		assertTrue(logged, logged.contains("onKeyUp, event = KeyEvent{action=up"));

		log.performLongClick();
		KeyboardHarness.idle();
		ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
		assertEquals(logged, clipboard.getText().toString());
		assertEquals("", log.getText().toString());
		assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast());
		buttons.get(0).performClick();
		Intent options = shadowOf(activity).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), options.getComponent().getClassName());
		assertTrue(Robolectric.buildActivity(SettingsActivity.class, options).setup().get().getFragmentManager().getFragments().size() > 0);
		buttons.get(1).performClick();
		Intent editor = shadowOf(activity).getNextStartedActivity();
		assertEquals(EditKeyboardActivity.class.getName(), editor.getComponent().getClassName());
		Robolectric.buildActivity(EditKeyboardActivity.class, editor).setup();

	}
}
