package de.renlezo.hacking_and_developing_keyboard.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardKey;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardKeyboard;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardOptions;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardStartActivity;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardUtil;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardView.KeyCode;
import de.renlezo.hacking_and_developing_keyboard.KeyboardHarness;
import de.renlezo.hacking_and_developing_keyboard.R;
import de.renlezo.hacking_and_developing_keyboard.menu.SettingsActivity;

/** The layout editor and its three property screens, used as a user would. */
@RunWith(RobolectricTestRunner.class)
public class LayoutEditorScreensTest {
	private ActivityController<EditKeyboardActivity> controller;
	private EditKeyboardActivity editor;

	@After
	public void noErrorWasReported() throws Exception {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BrightKeyboard")) {
			assertFalse("error: " + item.throwable, item.type == Log.ERROR);
		}
	}

	@Test
	public void opensACopyOfTheCurrentLayoutAndSwitchesSubLayouts() throws Exception {
		BrightKeyboardOptions.setCurrentLayout(RuntimeEnvironment.getApplication(), "us_no_margin", "test");
		openFromStartScreen();
		assertTrue(BrightKeyboardUtil.getInternalStorageEditedKeyboardFile(editor).exists());
		assertEquals(0.0, keyboard().getConfigKeyMarginX(), 0);
		Spinner spinner = editor.findViewById(R.id.editor_layout_spinner);
		assertEquals(7, spinner.getCount());
		assertEquals("letters_en", spinner.getSelectedItem());
		assertEquals(46, list().getCount());
		assertEquals("q", keys().get(10).getConfigPlainCharString());

		spinner.setSelection(3);
		idle();
		assertEquals("numbers", BrightKeyboardOptions.getEditorCurrentSubLayoutName(editor));
		assertEquals(27, list().getCount());
		assertEquals(keyboard().getSubLayout("numbers"), keys());
	}

	@Test
	public void selectsKeysOnThePreviewAndTheListAndOpensTheKeyMenus() throws Exception {
		openFromStartScreen();
		tap(key("e"));
		assertEquals(12, BrightKeyboardOptions.getEditorCurrentEditedKeyIndex(editor));
		assertEquals(12, highlightedRow());
		shadowOf(list()).performItemClick(20);
		idle();
		assertEquals(20, BrightKeyboardOptions.getEditorCurrentEditedKeyIndex(editor));
		assertEquals(20, highlightedRow());
		// Coming back from another screen keeps the list's highlight on the selected key.
		controller.pause().resume();
		idle();
		assertEquals(20, highlightedRow());

		longPress(key("q"));
		assertEquals(10, BrightKeyboardOptions.getEditorCurrentEditedKeyIndex(editor));
		assertEquals(Arrays.asList("Edit key properties", "Delete key", "Cut key", "Copy key"), items());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		row(41).findViewById(R.id.list_view_row_key_menu_button).performClick();
		assertFalse(items().contains("Edit key properties"));
		assertTrue(items().contains("Copy key"));
	}

	@Test
	public void keyMenuCutsPastesDeletesAddsAndCopiesKeysWhereThereIsRoom() throws Exception {
		openFromStartScreen();
		longPress(key("w"));
		answer("Cut key");
		assertEquals("Key cut", ShadowToast.getTextOfLatestToast());
		assertNull(key("w"));

		longPress(key("q"));
		List<String> offered = items();
		assertTrue(offered.contains("Paste key on the right"));
		assertTrue(offered.contains("Add new key on the right"));
		// the left edge and the keys '1' above and 'a' below leave no room there
		assertFalse(offered.contains("Paste key on the left"));
		assertFalse(offered.contains("Paste key above"));
		assertFalse(offered.contains("Paste key below"));
		assertFalse(offered.contains("Add new key below"));
		answer("Paste key on the right");
		assertPlace(key("w"), 2, 4);

		longPress(key("2"));
		answer("Delete key");
		assertEquals("Do you really want to delete this key?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ok();
		assertNull(key("2"));
		longPress(key("w"));
		answer("Add new key above");
		BrightKeyboardKey added = keys().get(1);
		assertPlace(added, 2, 0);
		assertEquals("1", added.getConfigPlainCharString());
		assertFalse(added.getDrawRect().isEmpty());

		longPress(key("e"));
		answer("Copy key");
		assertEquals("Key copied", ShadowToast.getTextOfLatestToast());
		assertTrue(read(BrightKeyboardUtil.getEditorKeyClipboardFile()).contains("plain=\"e\""));
		String saved = read(BrightKeyboardUtil.getInternalStorageEditedKeyboardFile(editor)).split("</layout>")[0];
		assertFalse(saved.contains("plain=\"2\""));
		assertTrue(saved.contains("left=\"2\" plain=\"1\""));
		assertTrue(saved.contains("left=\"2\" plain=\"w\""));

		// Moved up to top 9, "v" has no room below: that slot reaches into the wider space bar.
		Activity screen = keyProperties(key("v"));
		editKey(screen, "top", "9");
		okBack(screen, R.id.edit_key_properties_ok_button);
		longPress(key("v"));
		assertTrue(items().contains("Copy key"));
		assertFalse(items().contains("Add new key below"));
	}

	@Test
	public void keyPropertiesAreChangedSavedAndShown() throws Exception {
		openFromStartScreen();
		Activity screen = keyProperties(key("q"));
		editKey(screen, "left", "19");
		assertEquals("Wrong value", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		editKey(screen, "left", "0.5");
		editKey(screen, "top", "3");
		editKey(screen, "width", "1.5");
		editKey(screen, "height", "3");
		editKey(screen, "split mode", "STRETCH");
		editKey(screen, "plain char", "U+00E9");
		editKey(screen, "shift char", "U+00C9");
		editKey(screen, "alt char", "7");
		editKey(screen, "next sub layout", "numbers");
		editKey(screen, "image", "enter");
		editKey(screen, "label", "Emoji (e.g. Smileys)", "Smileys", "\uD83D\uDE00");
		assertEquals("Keyboard saved", ShadowToast.getTextOfLatestToast());
		assertTrue(keyTexts(screen).containsAll(Arrays.asList("left =0.5", "top =3.0", "width = 1.5", "height = 3.0",
				"split mode = STRETCH", "plain char = '\u00e9'", "shift char = '\u00c9'", "alt char = '7'",
				"next sub layout = 'numbers'", "image = 'enter'", "label = '\uD83D\uDE00'")));
		okBack(screen, R.id.edit_key_properties_ok_button);
		BrightKeyboardKey q = keys().get(10);
		assertEquals(Arrays.asList(0.5, 3.0, 1.5, 3.0), Arrays.asList(q.getConfigLeft(), q.getConfigTop(), q.getConfigWidth(), q.getConfigHeight()));
		assertEquals(BrightKeyboardKey.SplitMode.STRETCH, q.getConfigSplitMode());
		assertEquals("\u00e9\u00c97", q.getConfigPlainCharString() + q.getConfigShiftCharString() + q.getConfigAltCharString());
		assertEquals("numbers enter \uD83D\uDE00", q.getConfigNextLayoutName() + " " + q.getConfigLabelImageName() + " " + q.getConfigExplicitLabel());

		screen = keyProperties(q);
		editKey(screen, "key type", "CUSTOM_CODE");
		assertTrue(keyTexts(screen).contains("custom key code = 29"));
		editKey(screen, "custom key code =", "45");
		editKey(screen, "custom key code control");
		assertTrue(keyTexts(screen).contains("custom key code control: yes"));
		okBack(screen, R.id.edit_key_properties_ok_button);
		assertEquals(45, (int) keys().get(10).getCustomKeyCode().getValue());
		assertTrue(keys().get(10).getCustomKeyCode().isControl());

		screen = keyProperties(keys().get(10));
		editKey(screen, "key type", "FUNCTION");
		editKey(screen, "key code", "TAB");
		okBack(screen, R.id.edit_key_properties_ok_button);
		assertEquals(KeyCode.TAB, keys().get(10).getKeyCode());

		screen = keyProperties(keys().get(39));
		editKey(screen, "target layout name plain", "numbers");
		editKey(screen, "target layout name shift", "functions");
		editKey(screen, "target layout name alt", "letters_de");
		okBack(screen, R.id.edit_key_properties_ok_button);
		BrightKeyboardKey changeLayout = keys().get(39);
		assertEquals("numbers functions letters_de", changeLayout.getTargetLayoutName(false, false) + " "
				+ changeLayout.getTargetLayoutName(true, false) + " " + changeLayout.getTargetLayoutName(false, true));
	}

	@Test
	public void keyboardPropertiesAreSavedAndValuesNotAboveZeroRefused() throws Exception {
		openFromStartScreen();
		Activity screen = menu(R.id.action_edit_keyboard_edit_keyboard_properties, EditKeyboardPropertiesActivity.class);
		ListView rows = screen.findViewById(R.id.edit_keyboard_property_properties_list_view);
		int row = R.id.list_view_row_keyboard_properties_heading_text_textView;
		edit(rows, row, "first sub layout", "numbers");
		edit(rows, row, "sub layout for input type number", "<none>");
		String[] values = {"0.1", "0.1", "0.9", "1.9", "6.7", "0.2", "0.3", "2.0", "0.4", "0.6", "1.2", "0.8", "0.9"};
		for (int i = 0; i < values.length; i++) {
			String shown = texts(rows, row).get(i + 2);
			String name = shown.substring(0, shown.indexOf(':'));
			edit(rows, row, name, "0");
			assertEquals("Wrong value", ShadowToast.getTextOfLatestToast());
			assertEquals(shown, texts(rows, row).get(i + 2));
			edit(rows, row, name, values[i]);
			assertEquals(name + ": " + (i == 4 ? "6" : values[i]), texts(rows, row).get(i + 2));
		}
		assertEquals("first sub layout: 'numbers'", texts(rows, row).get(0));
		assertEquals("sub layout for input type number: (none)", texts(rows, row).get(1));
		okBack(screen, R.id.edit_keyboard_properties_ok_button);
		assertEquals("numbers", keyboard().getFirstSubLayoutName());
		assertNull(keyboard().getConfigSubLayoutForInputTypeNumber());
		// the grid change rescales the keys: 'w' stays at a tenth of the width
		assertEquals(1.0, keyboard().getSubLayout("letters_en").get(11).getConfigLeft(), 1e-9);
		assertEquals(0.9, keyboard().getConfigAltTextSizeFactor(), 0);
	}

	@Test
	public void subLayoutPropertiesRenameRefusesATakenNameAndSaveEachChange() throws Exception {
		openFromStartScreen();
		Activity screen = menu(R.id.action_edit_keyboard_edit_sub_layout_properties, EditSubLayoutPropertiesActivity.class);
		ListView rows = screen.findViewById(R.id.edit_sublayout_property_properties_list_view);
		int row = R.id.list_view_row_sublayout_properties_heading_text_textView;
		edit(rows, row, "sub layout name", "letters_de");
		assertEquals("There already is a sub layout with name 'letters_de'.", ShadowToast.getTextOfLatestToast());
		answer("abc");
		edit(rows, row, "next sub layout name", "symbols");
		edit(rows, row, "language", "fr");
		edit(rows, row, "clear modifier keys on open");
		assertEquals(Arrays.asList("sub layout name: 'abc'", "next sub layout name:  'symbols'", "language (ISO 639-1):  'fr'",
				"clear modifier keys on open: yes"), texts(rows, row));
		okBack(screen, R.id.edit_sublayout_properties_ok_button);
		assertEquals("abc", ((Spinner) editor.findViewById(R.id.editor_layout_spinner)).getSelectedItem());
		assertEquals("symbols", keyboard().getNextSubLayoutName("abc"));
		assertEquals("fr", keyboard().getISO639Part1Language("abc"));
		assertTrue(keyboard().getClearModifierKeysOnOpen("abc"));
		assertEquals("abc", keyboard().getSubLayout("letters_de").get(44).getConfigTargetLayoutNamePlain());
		// being the next sub-layout of 'abc' keeps 'symbols' from being deleted
		((Spinner) editor.findViewById(R.id.editor_layout_spinner)).setSelection(2);
		idle();
		menu(R.id.action_edit_keyboard_delete_sub_layout);
		assertEquals("It is still the next layout of sub-layout 'abc'", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void subLayoutsAreAddedCopiedPastedAndDeletedUnlessInUse() throws Exception {
		openFromStartScreen();
		menu(R.id.action_edit_keyboard_add_sub_layout);
		answer("letters_de");
		assertEquals("There already is a sub-layout with the name 'letters_de'", ShadowToast.getTextOfLatestToast());
		answer("pad");
		assertEquals("pad", BrightKeyboardOptions.getEditorCurrentSubLayoutName(editor));
		assertEquals(1, keys().size());
		longPress(keys().get(0));
		assertFalse(items().contains("Delete key"));
		assertFalse(items().contains("Cut key"));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		menu(R.id.action_edit_keyboard_copy_sub_layout);
		assertEquals("Sub-layout copied", ShadowToast.getTextOfLatestToast());
		menu(R.id.action_edit_keyboard_paste_sub_layout);
		answer("pad");
		answer("pad2");
		assertEquals("pad2", BrightKeyboardOptions.getEditorCurrentSubLayoutName(editor));
		assertEquals("1", keys().get(0).getConfigPlainCharString());
		menu(R.id.action_edit_keyboard_delete_sub_layout);
		assertEquals("Do you really want to delete the sub-layout 'pad2'", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ok();
		assertFalse(keyboard().doesSubLayoutExist("pad2"));

		((Spinner) editor.findViewById(R.id.editor_layout_spinner)).setSelection(2);
		idle();
		menu(R.id.action_edit_keyboard_delete_sub_layout);
		AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Sub-layout still in use", shadowOf(refusal).getTitle());
		assertEquals("It is still used by key #40 in sub-layout 'letters_en'", shadowOf(refusal).getMessage());
		refusal.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(keyboard().doesSubLayoutExist("symbols"));
	}

	@Test
	public void loadsSavesUnderNewOrExistingNamesAndActivatesForTheKeyboard() throws Exception {
		openFromStartScreen();
		menu(R.id.action_edit_keyboard_load_keyboard);
		assertTrue(items().containsAll(Arrays.asList("us_margin", "us_no_margin")));
		answer("us_no_margin");
		assertEquals("Keyboard loaded", ShadowToast.getTextOfLatestToast());
		assertEquals(0.0, keyboard().getConfigKeyMarginX(), 0);
		longPress(key("w"));
		answer("Cut key");

		menu(R.id.action_edit_keyboard_save_keyboard);
		answer("<new name>", "mine");
		assertTrue(new File(BrightKeyboardUtil.getCustomKeyboardsDir(), "user_mine.xml").exists());
		// the same name again asks before overwriting
		menu(R.id.action_edit_keyboard_save_keyboard);
		assertEquals(Arrays.asList("<new name>", "user_mine"), items());
		answer("<new name>", "mine");
		assertEquals("Do you really want to overwrite the keyboard 'user_mine'", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ok();
		assertFalse(new File(BrightKeyboardUtil.getCustomKeyboardsDir(), "user_user_mine.xml").exists());
		menu(R.id.action_edit_keyboard_load_keyboard);
		answer("us_margin");
		assertNotNull(key("w"));
		menu(R.id.action_edit_keyboard_load_keyboard);
		answer("user_mine");
		assertNull(key("w"));
		// a long click names the new keyboard after the entry
		menu(R.id.action_edit_keyboard_save_keyboard);
		ShadowAlertDialog.getLatestAlertDialog().getListView().getChildAt(1).performLongClick();
		idle();
		assertEquals("user_mine", ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		menu(R.id.action_edit_keyboard_save_and_activate_keyboard);
		answer("user_mine");
		assertEquals("Overwrite keyboard", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		ok();
		assertEquals("user_mine", BrightKeyboardOptions.getCurrentLayoutName(editor));
		assertEquals(SettingsActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());

		KeyboardHarness harness = new KeyboardHarness();
		assertEquals(0.0, harness.keyboard().getConfigKeyMarginX(), 0);
		assertEquals("q", harness.keys().get(10).getConfigPlainCharString());
		assertEquals("e", harness.keys().get(11).getConfigPlainCharString());
	}

	@Test
	public void sharesTheLayoutByMail() throws Exception {
		openFromStartScreen();
		menu(R.id.action_edit_keyboard_share_keyboard_with_community);
		Intent mail = shadowOf(editor).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(Arrays.asList("community@share.example"), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
		Uri attachment = mail.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("keyboardToMail.bk_keyboard", attachment.getLastPathSegment());
		assertEquals(read(BrightKeyboardUtil.getInternalStorageEditedKeyboardFile(editor)), read(new File(attachment.getPath())));
		menu(R.id.action_edit_keyboard_share_keyboard_with_friend);
		mail = shadowOf(editor).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(0, mail.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
		assertNotNull(mail.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void backOpensTheSettingsWhoseEditorButtonOpensTheEditorAgain() throws Exception {
		openFromStartScreen();
		editor.onBackPressed();
		assertTrue(editor.isFinishing());
		Intent intent = shadowOf(editor).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
		Activity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		settings.findViewById(R.id.fragment_settings_keyboard_editor_button).performClick();
		launch(startedOf(settings, EditKeyboardActivity.class));
		assertEquals(46, list().getCount());
	}

	// ---------------------------------------------------------------- helpers

	private void openFromStartScreen() {
		Activity start = Robolectric.buildActivity(BrightKeyboardStartActivity.class).setup().get();
		findButton(start.getWindow().getDecorView(), start.getString(R.string.start_keyboard_editor)).performClick();
		launch(startedOf(start, EditKeyboardActivity.class));
	}

	private void launch(Intent intent) {
		assertEquals(EditKeyboardActivity.class.getName(), intent.getComponent().getClassName());
		controller = Robolectric.buildActivity(EditKeyboardActivity.class, intent).setup();
		editor = controller.get();
		idle();
	}

	private static Intent startedOf(Activity activity, Class<?> type) {
		for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
				return intent;
			}
		}
		throw new AssertionError("not started: " + type);
	}

	private static View findButton(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = findButton(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private Activity next(Activity from, Class<? extends Activity> type) {
		Activity screen = Robolectric.buildActivity(type, startedOf(from, type)).setup().get();
		idle();
		return screen;
	}

	private void menu(int itemId) {
		shadowOf(editor).clickMenuItem(itemId);
		idle();
	}

	private Activity menu(int itemId, Class<? extends Activity> type) {
		menu(itemId);
		return next(editor, type);
	}

	/** Opens the key's properties screen from its key menu. */
	private Activity keyProperties(BrightKeyboardKey key) {
		longPress(key);
		answer("Edit key properties");
		return next(editor, EditKeyPropertiesActivity.class);
	}

	private void editKey(Activity screen, String rowPrefix, String... answers) {
		edit((ListView) screen.findViewById(R.id.edit_key_property_properties_list_view), R.id.list_view_row_key_properties_heading_text_textView, rowPrefix, answers);
	}

	private List<String> keyTexts(Activity screen) {
		return texts((ListView) screen.findViewById(R.id.edit_key_property_properties_list_view), R.id.list_view_row_key_properties_heading_text_textView);
	}

	/** Presses a property screen's OK button and opens the editor it starts. */
	private void okBack(Activity screen, int okButtonId) {
		screen.findViewById(okButtonId).performClick();
		launch(startedOf(screen, EditKeyboardActivity.class));
	}

	private void edit(ListView rows, int textId, String rowPrefix, String... answers) {
		List<String> texts = texts(rows, textId);
		for (int i = 0; i < texts.size(); i++) {
			if (texts.get(i).startsWith(rowPrefix)) {
				shadowOf(rows).performItemClick(i);
				idle();
				answer(answers);
				return;
			}
		}
		throw new AssertionError("no row " + rowPrefix + " in " + texts);
	}

	private static List<String> texts(ListView rows, int textId) {
		List<String> result = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++) {
			result.add(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(textId)).getText().toString());
		}
		return result;
	}

	/** Answers the open dialogs in turn: picks the list item starting with the answer, or types it and presses OK. */
	private static void answer(String... answers) {
		for (String answer : answers) {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());
			View view = shadowOf(dialog).getView();
			if (view instanceof EditText) {
				((EditText) view).setText(answer);
				ok();
				continue;
			}
			List<String> items = items();
			for (int i = 0; i <= items.size(); i++) {
				assertTrue("no item " + answer + " in " + items, i < items.size());
				if (items.get(i).startsWith(answer)) {
					shadowOf(dialog).clickOnItem(i);
					idle();
					break;
				}
			}
		}
	}

	private static List<String> items() {
		List<String> result = new ArrayList<String>();
		for (CharSequence item : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()) {
			result.add(item.toString());
		}
		return result;
	}

	private static void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private EditorKeyboardView preview() {
		return editor.findViewById(R.id.editor_keyboard_view);
	}

	private BrightKeyboardKeyboard keyboard() {
		return preview().getKeyboard();
	}

	private List<BrightKeyboardKey> keys() {
		return keyboard().getKeysOfCurrentSubLayout();
	}

	private ListView list() {
		return editor.findViewById(R.id.editor_key_list);
	}

	private BrightKeyboardKey key(String plain) {
		for (BrightKeyboardKey key : keys()) {
			if (plain.equals(key.getConfigPlainCharString())) {
				return key;
			}
		}
		return null;
	}

	private static void assertPlace(BrightKeyboardKey key, double left, double top) {
		assertEquals(left, key.getConfigLeft(), 1e-9);
		assertEquals(top, key.getConfigTop(), 1e-9);
	}

	/** The list row drawn in the highlight colour. */
	private int highlightedRow() {
		int result = -1;
		for (int i = 0; i < list().getCount(); i++) {
			if (list().getAdapter().getView(i, null, list()).getBackground() != null) {
				assertEquals(-1, result);
				result = i;
			}
		}
		return result;
	}

	/** The list's own row view at the position, scrolled into view. */
	private View row(int position) {
		list().setSelection(position);
		idle();
		return list().getChildAt(position - list().getFirstVisiblePosition());
	}

	private void touch(BrightKeyboardKey key, int action) {
		Rect rect = key.getDrawRect();
		long time = SystemClock.uptimeMillis();
		preview().dispatchTouchEvent(MotionEvent.obtain(time, time, action, rect.centerX(), rect.centerY(), 0));
	}

	private void tap(BrightKeyboardKey key) {
		touch(key, MotionEvent.ACTION_DOWN);
		touch(key, MotionEvent.ACTION_UP);
		idle();
	}

	private void longPress(BrightKeyboardKey key) {
		touch(key, MotionEvent.ACTION_DOWN);
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
		touch(key, MotionEvent.ACTION_UP);
		idle();
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	private static void idle() {
		ShadowLooper.idleMainLooper();
	}
}
