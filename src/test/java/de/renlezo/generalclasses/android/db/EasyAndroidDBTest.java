package de.renlezo.generalclasses.android.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.renlezo.hacking_and_developing_keyboard.R;

@RunWith(RobolectricTestRunner.class)
public class EasyAndroidDBTest {
	@Test
	public void createsTheSchemaThenQueriesAndUpdatesWithBoundValues() throws Exception {
		final Context context = RuntimeEnvironment.getApplication();
		EasyAndroidDB db = new EasyAndroidDB(new SQLiteOpenHelper(context, null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase sqLite) {
				try {
					EasyAndroidDB.createDB(sqLite, context.getResources(), R.raw.generalclasses_initdb_example);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase sqLite, int oldVersion, int newVersion) {
			}
		});

		assertEquals("first; item", db.getSingleStringQueryValue("SELECT name FROM item WHERE id = ?", 1L));
		assertEquals(Double.valueOf(2.5), db.getSingleDoubleQueryValue("SELECT price FROM item WHERE id = ?", 1L));
		assertEquals(Arrays.asList(1L, 1L), db.getLongListQueryValue("SELECT item_id FROM tag ORDER BY tag"));
		assertEquals("new", db.getSingleStringQueryValue("SELECT tag FROM tag WHERE item_id = ? AND tag <> ?", "1", "old"));

		db.executeUpdate("INSERT INTO item (id, price, name) VALUES (?, ?, ?)", 2L, (Double) null, "it's; second");
		db.executeUpdate("UPDATE item SET name = ? WHERE id = ?", "renamed", 1L);
		db.executeUpdate("DELETE FROM tag WHERE item_id = ?", 1L);
		assertEquals("it's; second", db.getSingleStringQueryValue("SELECT name FROM item WHERE id = ?", 2L));
		assertNull(db.getSingleDoubleQueryValue("SELECT price FROM item WHERE id = ?", 2L));
		assertEquals(Long.valueOf(1), db.getSingleLongQueryValue("SELECT id FROM item WHERE name = ?", "renamed"));
		assertEquals(Long.valueOf(0), db.getSingleLongQueryValue("SELECT COUNT(*) FROM tag"));
		assertNull(db.getSingleStringQueryValue("SELECT name FROM item WHERE id = ?", 3L));
	}
}
