package de.renlezo.generalclasses.android.gui;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.SortedSet;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.renlezo.generalclasses.android.bl.LocalVirtualFile;
import de.renlezo.generalclasses.android.bl.VirtualFile;
import de.renlezo.generalclasses.bl.ReturnableObject;

/**
 * DirectoryLoadTask, UpDirectoryLoadTask and DirectoryItemClickListener with
 * EasyAndroidIconLabelAndCheckListAdapter over LocalVirtualFile: walking folders keeps the checked items.
 */
@RunWith(RobolectricTestRunner.class)
public class VirtualFileChooserTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private ListView listView;
	private EasyAndroidIconLabelAndCheckListAdapter shown;

	private EasyAndroidIconLabelAndCheckListAdapter awaitNewList() throws InterruptedException {
		final EasyAndroidIconLabelAndCheckListAdapter before = shown;
		EasyAndroidAsyncImageListAdapterTest.waitFor(() -> listView.getAdapter() != before);
		shown = (EasyAndroidIconLabelAndCheckListAdapter) listView.getAdapter();
		return shown;
	}

	private static String rows(EasyAndroidIconLabelAndCheckListAdapter adapter) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) sb.append(adapter.getItem(i)).append(adapter.isChecked(i) ? "+ " : " ");
		return sb.toString().trim();
	}

	/** A tap on a row's label, which the adapter hands to the item click listener. */
	private void tapLabel(int position) {
		ViewGroup row = (ViewGroup) shown.getView(position, null, listView);
		row.getChildAt(1).performClick();
	}

	private void check(int position) {
		ViewGroup row = (ViewGroup) shown.getView(position, null, listView);
		((CheckBox) row.getChildAt(2)).performClick();
	}

	@Test
	public void walkingFoldersKeepsTheCheckedItems() throws Exception {
		File root = tmp.getRoot();
		new File(root, "sub/inner").mkdirs();
		new File(root, "sub/x.txt").createNewFile();
		new File(root, "b.txt").createNewFile();
		new File(root, "c.log").createNewFile();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		listView = new ListView(activity);
		ProgressBar waitView = new ProgressBar(activity);
		TextView pathLabel = new TextView(activity);
		ReturnableObject<VirtualFile> currentDir = new ReturnableObject<VirtualFile>();
		currentDir.set(new LocalVirtualFile(root));
		ReturnableObject<EditText> filter = new ReturnableObject<EditText>();
		filter.set(new EditText(activity));
		filter.get().setText("typed");
		SortedSet<VirtualFile> selected = new TreeSet<VirtualFile>();
		DirectoryItemClickListener listener = new DirectoryItemClickListener(currentDir, listView, selected, pathLabel, activity, waitView,
				filter, new ReturnableObject<Object>(), null, "*.txt", false, true, true, null, null, null);

		new DirectoryLoadTask(activity, currentDir.get(), "*.txt", false, true, true, null, null, null, selected, listener, null, waitView, listView).execute();
		assertEquals("<UP> sub b.txt", rows(awaitNewList()));
		assertEquals(View.GONE, waitView.getVisibility());
		check(2);
		assertEquals("<UP> sub b.txt+", rows(shown));

		tapLabel(1);
		assertEquals("<UP> inner x.txt", rows(awaitNewList()));
		assertEquals(new File(root, "sub").getAbsolutePath(), pathLabel.getText().toString());
		assertEquals("", filter.get().getText().toString());
		check(2);

		tapLabel(0);
		assertEquals("<UP> sub b.txt+", rows(awaitNewList()));
		check(2);
		tapLabel(1);
		assertEquals("<UP> inner x.txt+", rows(awaitNewList()));
		tapLabel(0);
		awaitNewList();
		assertEquals(1, selected.size());
		assertEquals(new File(root, "sub/x.txt").getAbsolutePath(), selected.first().getAbsolutePath());
	}
}
