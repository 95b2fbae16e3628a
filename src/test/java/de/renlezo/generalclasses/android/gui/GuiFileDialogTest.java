package de.renlezo.generalclasses.android.gui;

import static de.renlezo.hacking_and_developing_keyboard.KeyboardHarness.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import de.renlezo.generalclasses.android.bl.EasyAndroidUtil;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardOptions;
import de.renlezo.hacking_and_developing_keyboard.R;
import de.renlezo.hacking_and_developing_keyboard.devtools.SelectFileActivity;
import de.renlezo.hacking_and_developing_keyboard.menu.SettingsActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The open and save file dialogs as SelectFileActivity and the settings screen use them.
 */
@RunWith(RobolectricTestRunner.class)
public class GuiFileDialogTest {
	private final File storage = Environment.getExternalStorageDirectory();

	@Test
	public void opensAFileByWalkingFoldersAndUp() throws Exception {
		File notes = write("docs/sub/notes.txt", "n");
		write("alpha.txt", "a");
		new File(storage, "zeta").mkdir();
		SelectFileActivity activity = Robolectric.buildActivity(SelectFileActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = list(dialog);
		assertEquals(storage.getAbsolutePath(), pathLabel(list).getText().toString());
		assertEquals(Arrays.asList("<UP>", "docs", "zeta", "alpha.txt"), rows(list));

		tap(list, "docs");
		tap(list, "sub");
		assertEquals(Arrays.asList("<UP>", "notes.txt"), rows(list));
		tap(list, "<UP>");
		assertEquals(new File(storage, "docs").getAbsolutePath(), pathLabel(list).getText().toString());
		tap(list, "sub");
		tap(list, "notes.txt");

		assertFalse(dialog.isShowing());
		assertEquals(notes.getAbsolutePath(), EasyAndroidUtil.getTextFromClipboard(activity));
		assertEquals("File path copied to clipboard", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cancelButtonAndBackHandNullSoTheActivityFinishes() {
		SelectFileActivity cancelled = Robolectric.buildActivity(SelectFileActivity.class).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(cancelled.isFinishing());

		SelectFileActivity backed = Robolectric.buildActivity(SelectFileActivity.class).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		idle();
		assertTrue(backed.isFinishing());
		assertEquals(null, EasyAndroidUtil.getTextFromClipboard(backed));
	}

	@Test
	public void importKeyboardListsOnlyMatchingFilesAndImportsTheTappedOne() throws Exception {
		write("mine.bk_keyboard", "<keyboard/>");
		write("notes.txt", "n");
		new File(storage, "kb").mkdir();
		Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.fragment_settings_import_keyboard_button).performClick();
		ListView list = list(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(Arrays.asList("<UP>", "kb", "mine.bk_keyboard"), rows(list));

		tap(list, "mine.bk_keyboard");
		assertEquals("mine", BrightKeyboardOptions.getCurrentLayoutName(settings));
		assertEquals("Keyboard imported and activated", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void importOfABrokenSettingsFileShowsTheErrorDialog() throws Exception {
		write("broken.xml", "no xml");
		Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.fragment_settings_import_settings_button).performClick();
		tap(list(ShadowAlertDialog.getLatestAlertDialog()), "broken.xml");

		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(error.isShowing());
		assertEquals("Error", shadowOf(error).getTitle().toString());
		assertTrue(shadowOf(error).getMessage().toString().contains("Exception"));
		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(error.isShowing());
	}

	@Test
	public void exportOntoATappedExistingFileAfterConfirmation() throws Exception {
		File old = write("old.xml", "old");
		Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.fragment_settings_export_settings_button).performClick();
		AlertDialog save = ShadowAlertDialog.getLatestAlertDialog();
		tap(list(save), "old.xml");
		assertFalse(save.isShowing());

		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Confirm Overwrite", shadowOf(confirm).getTitle().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(read(old).contains("<"));
		assertEquals("Export done", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void saveButtonAsksOnlyForAnExistingFileAndCancelKeepsIt() throws Exception {
		File old = write("old.xml", "old");
		Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		View exportButton = settings.findViewById(R.id.fragment_settings_export_settings_button);

		exportButton.performClick();
		AlertDialog save = ShadowAlertDialog.getLatestAlertDialog();
		String defaultName = fileName(save).getText().toString();
		save.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(read(new File(storage, defaultName)).contains("<"));
		assertEquals("Export done", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		exportButton.performClick();
		save = ShadowAlertDialog.getLatestAlertDialog();
		fileName(save).setText("old.xml");
		save.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Confirm Overwrite", shadowOf(confirm).getTitle().toString());
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("old", read(old));
		assertEquals(confirm, ShadowAlertDialog.getLatestAlertDialog());
	}

	private File write(String path, String text) throws Exception {
		File file = new File(storage, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ListView list(AlertDialog dialog) {
		return find(dialog.getWindow().getDecorView(), ListView.class);
	}

	private static TextView pathLabel(ListView list) {
		return (TextView) ((ViewGroup) list.getParent()).getChildAt(0);
	}

	private static EditText fileName(AlertDialog dialog) {
		return find(dialog.getWindow().getDecorView(), EditText.class);
	}

	private static List<String> rows(ListView list) {
		List<String> result = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			result.add((String) list.getItemAtPosition(i));
		}
		return result;
	}

	/** Taps the row with the name where the list shows it. */
	private static void tap(ListView list, String name) {
		idle();
		int position = rows(list).indexOf(name);
		list.setSelection(position);
		idle();
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		assertEquals(name, ((TextView) ((ViewGroup) row).getChildAt(1)).getText().toString());
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		idle();
	}
}
