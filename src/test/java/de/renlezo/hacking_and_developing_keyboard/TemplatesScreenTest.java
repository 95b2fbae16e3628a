package de.renlezo.hacking_and_developing_keyboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import de.renlezo.generalclasses.android.gui.EasyAndroidTableView;
import de.renlezo.generalclasses.android.gui.EasyImageView;

@RunWith(RobolectricTestRunner.class)
public class TemplatesScreenTest {
	private EasyAndroidTableView<String> table;
	/** add, remove, edit, copy */
	private List<EasyImageView> buttons;

	private void launch(String... keysAndValues) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		TemplateCollection templates = new TemplateCollection();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			templates.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		BrightKeyboardOptions.setTemplates(context, templates);
		View content = Robolectric.buildActivity(TemplatesActivity.class).setup().get().getWindow().getDecorView();
		table = KeyboardHarness.all(content, EasyAndroidTableView.class).get(0);
		buttons = KeyboardHarness.all(content, EasyImageView.class);
	}

	/** The options cache outlives the test's preferences; other tests should not expand these. */
	@After
	public void forgetTemplates() throws Exception {
		BrightKeyboardOptions.setTemplates(RuntimeEnvironment.getApplication(), new TemplateCollection());
	}

	@Test
	public void addEditCopyAndRemoveThroughTheButtonsThenTheKeyboardExpands() throws Exception {
		launch("sig", "Best regards");
		assertEquals(Arrays.asList("sig"), table.getAllRowObjects());

		buttons.get(0).performClick();
		answer("abc");
		answer("Hello\nWorld");
		assertEquals(Arrays.asList("abc", "sig"), table.getAllRowObjects());

		// Below the last row: the last row, "sig", is selected and edited.
		touchTable(10000);
		assertEquals("sig", table.getRowObjectOfSelectedRow());
		buttons.get(2).performClick();
		assertEquals("sig", dialogText());
		answer("regards");
		assertEquals("Best regards", dialogText());
		answer("Kind regards");
		assertEquals(Arrays.asList("abc", "regards"), table.getAllRowObjects());

		touchTable(rowMiddle(0));
		buttons.get(3).performClick();
		answer("hello");
		assertEquals(Arrays.asList("abc", "hello", "regards"), table.getAllRowObjects());

		touchTable(rowMiddle(0));
		buttons.get(1).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		KeyboardHarness.idle();
		assertEquals(Arrays.asList("hello", "regards"), table.getAllRowObjects());

		TemplateCollection saved = BrightKeyboardOptions.getTemplates(RuntimeEnvironment.getApplication());
		assertEquals("Hello\nWorld", saved.getValue("hello"));
		assertEquals("Kind regards", saved.getValue("regards"));

		KeyboardHarness harness = new KeyboardHarness();
		harness.type("hello");
		assertEquals("Hello\nWorld", harness.text());
	}

	@Test
	public void wrongAbbreviationsAndMissingSelectionGetTheCodesMessages() throws Exception {
		launch("abc", "x", "def", "y");
		String[][] cases = {{"ab", "Too short", "The text to replace may must be at least 3 characters long"},
				{"abcdefghijk", "Too long", "The text to replace may not be longer than 10 characters"},
				{"ab cd", "Wrong character", "The text to replace may not contain spaces"},
				{"ab\ncd", "Wrong character", "The text to replace may not contain line breaks"},
				{"abc", "Entry exists", "There already is an entry with key 'abc'"}};
		for (String[] wrong : cases) {
			buttons.get(0).performClick();
			answer(wrong[0]);
			assertMessage(wrong[1], wrong[2]);
		}
		String[] actions = {"delete", "edit", "copy"};
		for (int i = 0; i < actions.length; i++) {
			buttons.get(i + 1).performClick();
			assertMessage("No selection", "Please select the item that you want to " + actions[i]);
		}
		// Editing "def" to the key of "abc" would overwrite it.
		touchTable(rowMiddle(1));
		buttons.get(2).performClick();
		answer("abc");
		assertMessage("Entry exists", "There already is an entry with key 'abc'");
		assertEquals("{abc=x, def=y}", BrightKeyboardOptions.getTemplates(RuntimeEnvironment.getApplication()).getAllKeyValuePairs().toString());

		// A touch on the header of a scrolled table selects none of the rows scrolled away.
		String[] many = new String[60];
		for (int i = 0; i < 30; i++) {
			many[2 * i] = "k" + (10 + i);
			many[2 * i + 1] = "v";
		}
		launch(many);
		table.setScrollPos(5);
		touchTable(1);
		buttons.get(2).performClick();
		assertMessage("No selection", "Please select the item that you want to edit");
	}

	private static void assertMessage(String title, String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(dialog).getTitle());
		assertEquals(message, shadowOf(dialog).getMessage());
	}

	private static String dialogText() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return KeyboardHarness.all(dialog.getWindow().getDecorView(), EditText.class).get(0).getText().toString();
	}

	private static void answer(String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		KeyboardHarness.all(dialog.getWindow().getDecorView(), EditText.class).get(0).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		KeyboardHarness.idle();
	}

	/** The table measures its rows when drawn; a touch before that selects nothing. */
	private void touchTable(int y) {
		table.draw(new Canvas(Bitmap.createBitmap(table.getWidth(), table.getHeight(), Bitmap.Config.ARGB_8888)));
		long time = SystemClock.uptimeMillis();
		table.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, Math.min(y, table.getHeight() - 1), 0));
		table.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 10, Math.min(y, table.getHeight() - 1), 0));
		KeyboardHarness.idle();
	}

	@SuppressWarnings("unchecked")
	private int rowMiddle(int row) throws Exception {
		table.draw(new Canvas(Bitmap.createBitmap(table.getWidth(), table.getHeight(), Bitmap.Config.ARGB_8888)));
		Field field = EasyAndroidTableView.class.getDeclaredField("rowHeights");
		field.setAccessible(true);
		List<Integer> heights = (List<Integer>) field.get(table);
		int top = 0;
		for (int i = 0; i <= row; i++) {
			top += heights.get(i);
		}
		return top + heights.get(row + 1) / 2;
	}
}
