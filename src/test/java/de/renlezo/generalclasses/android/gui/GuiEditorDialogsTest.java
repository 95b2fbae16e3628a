package de.renlezo.generalclasses.android.gui;

import static de.renlezo.hacking_and_developing_keyboard.KeyboardHarness.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardKeyboard;
import de.renlezo.hacking_and_developing_keyboard.R;
import de.renlezo.hacking_and_developing_keyboard.editor.EditKeyPropertiesActivity;
import de.renlezo.hacking_and_developing_keyboard.editor.EditKeyboardActivity;
import de.renlezo.hacking_and_developing_keyboard.editor.EditKeyboardPropertiesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The select, select-or-long-click and number input dialogs as the keyboard editor uses them.
 */
@RunWith(RobolectricTestRunner.class)
public class GuiEditorDialogsTest {

	@Test
	public void loadKeyboardIsChosenFromASelectDialog() {
		EditKeyboardActivity editor = Robolectric.buildActivity(EditKeyboardActivity.class).setup().get();
		shadowOf(editor).clickMenuItem(R.id.action_edit_keyboard_load_keyboard);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Load keyboard", title(dialog));
		clickItem(dialog, "us_no_margin");
		assertFalse(dialog.isShowing());
		assertEquals("Keyboard loaded", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void saveKeyboardTellsShortFromLongClick() {
		EditKeyboardActivity editor = Robolectric.buildActivity(EditKeyboardActivity.class).setup().get();
		shadowOf(editor).clickMenuItem(R.id.action_edit_keyboard_save_keyboard);
		clickItem(ShadowAlertDialog.getLatestAlertDialog(), "<new name>");
		AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("", field(name).getText().toString());
		field(name).setText("mine");
		ok(name);
		assertTrue(BrightKeyboardKeyboard.getAllLayoutNames(editor).contains("user_mine"));

		shadowOf(editor).clickMenuItem(R.id.action_edit_keyboard_save_keyboard);
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		View row = row(choice, "user_mine");
		assertTrue(row.performLongClick());
		idle();
		assertFalse(choice.isShowing());
		assertEquals("user_mine", field(ShadowAlertDialog.getLatestAlertDialog()).getText().toString());

		shadowOf(editor).clickMenuItem(R.id.action_edit_keyboard_save_keyboard);
		clickItem(ShadowAlertDialog.getLatestAlertDialog(), "user_mine");
		assertEquals("Overwrite keyboard", title(ShadowAlertDialog.getLatestAlertDialog()));
	}

	@Test
	public void decimalInputIsPrefilledFromAnInteger() {
		EditKeyboardActivity editor = Robolectric.buildActivity(EditKeyboardActivity.class).setup().get();
		shadowOf(editor).clickMenuItem(R.id.action_edit_keyboard_edit_keyboard_properties);
		Activity properties = launch(EditKeyboardPropertiesActivity.class, editor);
		ListView list = (ListView) properties.findViewById(R.id.edit_keyboard_property_properties_list_view);
		tap(list, "key edge radius: 8");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("8", field(dialog).getText().toString());
		assertTrue((field(dialog).getInputType() & InputType.TYPE_NUMBER_FLAG_DECIMAL) != 0);
		field(dialog).setText("5");
		ok(dialog);
		assertEquals("key edge radius: 5", text(list, 6));
	}

	@Test
	public void numberInputsStartEmptyForNullAndHandBackEmptyText() {
		EditKeyboardActivity editor = Robolectric.buildActivity(EditKeyboardActivity.class).setup().get();
		ListView keys = (ListView) editor.findViewById(R.id.editor_key_list);
		idle();
		keys.getChildAt(0).findViewById(R.id.list_view_row_key_edit_button).performClick();
		Activity properties = launch(EditKeyPropertiesActivity.class, editor);
		ListView list = (ListView) properties.findViewById(R.id.edit_key_property_properties_list_view);

		tap(list, "width = (default, 2.0)");
		AlertDialog width = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("", field(width).getText().toString());
		field(width).setText("1.5");
		ok(width);
		tap(list, "width = 1.5");
		width = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("1.5", field(width).getText().toString());
		field(width).setText("");
		ok(width);
		assertEquals("width = (default, 2.0)", text(list, 2));

		tap(list, text(list, 5));
		clickItem(ShadowAlertDialog.getLatestAlertDialog(), "CUSTOM_CODE");
		tap(list, text(list, 6));
		AlertDialog code = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(InputType.TYPE_CLASS_NUMBER, field(code).getInputType());
		field(code).setText("29");
		ok(code);
		assertEquals("custom key code = 29", text(list, 6));
	}

	private static Activity launch(Class<? extends Activity> type, Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		Activity result = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return result;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String title(AlertDialog dialog) {
		return shadowOf(dialog).getTitle().toString();
	}

	private static void ok(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static EditText field(AlertDialog dialog) {
		return find(dialog.getWindow().getDecorView(), EditText.class);
	}

	/** The text of the row at the position, scrolled into view. */
	private static String text(ListView list, int position) {
		idle();
		list.setSelection(position);
		idle();
		return find(list.getChildAt(position - list.getFirstVisiblePosition()), TextView.class).getText().toString();
	}

	private static void tap(ListView list, String rowText) {
		for (int position = 0; position < list.getCount(); position++) {
			if (rowText.equals(text(list, position))) {
				list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
				idle();
				return;
			}
		}
		throw new AssertionError("No row '" + rowText + "'");
	}

	private static View row(AlertDialog dialog, String item) {
		ListView list = dialog.getListView();
		for (int position = 0; position < list.getCount(); position++) {
			if (item.equals(text(list, position))) {
				return list.getChildAt(position - list.getFirstVisiblePosition());
			}
		}
		throw new AssertionError("No item '" + item + "'");
	}

	private static void clickItem(AlertDialog dialog, String item) {
		ListView list = dialog.getListView();
		View row = row(dialog, item);
		list.performItemClick(row, list.getPositionForView(row), 0);
		idle();
	}
}
