package de.renlezo.generalclasses.android.gui;

import static de.renlezo.hacking_and_developing_keyboard.KeyboardHarness.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

/** EasyAndroidDirChooser and EasyAndroidFilteredListChooser, started by a caller with their extras. */
@RunWith(RobolectricTestRunner.class)
public class EasyAndroidChoosersTest {
	private static List<String> items(ListView list) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) items.add("" + list.getAdapter().getItem(i));
		return items;
	}

	@Test
	public void dirChooserWalksIntoAFolderAndReturnsIt() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File root = Environment.getExternalStorageDirectory();
		assertTrue(new File(root, "music/rock").mkdirs());
		assertTrue(new File(root, "notes.txt").createNewFile());
		EasyAndroidDirChooser chooser = Robolectric.buildActivity(EasyAndroidDirChooser.class, new Intent()).setup().get();
		ListView list = chooser.getListView();
		assertEquals("[music, notes.txt]", items(list).toString());
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 2, 2);
		assertEquals("[<UP>, <OK>]", items(list).toString());
		list.performItemClick(null, 0, 0);
		assertEquals("[<UP>, <OK>, rock]", items(list).toString());
		list.performItemClick(null, 1, 1);
		assertTrue(chooser.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		assertEquals(new File(root, "music").getPath(), shadowOf(chooser).getResultIntent().getStringExtra(""));

		// The storage root lists no OK entry; a long click on an item chooses it.
		EasyAndroidDirChooser atRoot = Robolectric.buildActivity(EasyAndroidDirChooser.class, new Intent()).setup().get();
		ListView rootList = atRoot.getListView();
		rootList.getOnItemLongClickListener().onItemLongClick(rootList, null, 0, 0);
		assertTrue(atRoot.isFinishing());
		assertEquals(root.getPath(), shadowOf(atRoot).getResultIntent().getStringExtra(""));
	}

	private static EasyAndroidFilteredListChooser filteredChooser(boolean matchCase, boolean contains) {
		Intent intent = new Intent().putExtra(EasyAndroidFilteredListChooser.EXTRA_NAME_ITEMS, "Apple\nbanana\nApricot\n\ncherry")
				.putExtra(EasyAndroidFilteredListChooser.EXTRA_NAME_MATCH_CASE, matchCase)
				.putExtra(EasyAndroidFilteredListChooser.EXTRA_NAME_CONTAINS, contains);
		return Robolectric.buildActivity(EasyAndroidFilteredListChooser.class, intent).setup().get();
	}

	@Test
	public void filteredListChooserNarrowsByTypedPatternAndReturnsTheTappedItem() {
		EasyAndroidFilteredListChooser chooser = filteredChooser(true, false);
		View content = chooser.getWindow().getDecorView();
		EditText filter = find(content, EditText.class);
		ListView list = find(content, ListView.class);
		assertEquals("[Apple, banana, Apricot, cherry]", items(list).toString());
		filter.setText("ap");
		assertEquals("[]", items(list).toString());
		filter.setText("Ap");
		assertEquals("[Apple, Apricot]", items(list).toString());
		filter.setText("A*t");
		assertEquals("[Apricot]", items(list).toString());
		list.performItemClick(null, 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		assertEquals("Apricot", shadowOf(chooser).getResultIntent().getStringExtra(""));

		EasyAndroidFilteredListChooser anyCase = filteredChooser(false, true);
		find(anyCase.getWindow().getDecorView(), EditText.class).setText("AN");
		assertEquals("[banana]", items(find(anyCase.getWindow().getDecorView(), ListView.class)).toString());
	}
}
