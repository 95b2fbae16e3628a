package de.renlezo.generalclasses.bl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.renlezo.generalclasses.bl.EasyCSVFileReader.DateAndTimeData;
import de.renlezo.generalclasses.bl.EasyCSVFileReader.DateData;
import de.renlezo.generalclasses.bl.EasyCSVFileReader.TimeData;

public class EasyCSVFileReaderTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	private static final String CSV = "exported 2024\n"
			+ "\"name\";\"n\";\"price\";\"ok\";\"day\";\"at\"\n"
			+ "\"a;b\";3;\"2,5\";yes;31.01.2024;31.01.2024 08:30:05\n"
			+ "\"line\ntwo\";-4;;0;01.02.2024;01.02.2024 23:59:59\n"
			+ "\"last\";5;1;y;02.02.2024;02.02.2024 00:00:00\n";

	@Test
	public void readsHeaderQuotedValuesAndTypedValues() throws Exception {
		File file = tmp.newFile("data.csv");
		EasyFile.writeStringToFile(file, CSV);
		EasyCSVFileReader reader = new EasyCSVFileReader(file, ";", "\"", true, 2, "dd.MM.yyyy", "HH:mm:ss",
				"dd.MM.yyyy HH:mm:ss", true, ",", 0);
		assertEquals(Arrays.asList("name", "n", "price", "ok", "day", "at"), reader.getColumnNames());

		assertTrue(reader.next());
		assertEquals("a;b", reader.getString("name"));
		assertEquals(3, reader.getInt("n"));
		assertEquals(2.5, reader.getDouble("price"), 0);
		assertTrue(reader.getBoolean("ok"));
		assertEquals(Integer.valueOf(31), reader.getDate("day").get(DateData.DAY));
		assertEquals(Integer.valueOf(1), reader.getDate("day").get(DateData.MONTH));
		assertEquals(Integer.valueOf(8), reader.getDateAndTime("at").get(DateAndTimeData.HOUR));
		assertEquals(Integer.valueOf(5), reader.getDateAndTime("at").get(DateAndTimeData.SECOND));

		assertTrue(reader.next());
		assertEquals("line\ntwo", reader.getString(0));
		assertEquals(-4L, reader.getLong("n"));
		assertTrue(reader.isNull("price"));
		assertNull(reader.getDoubleOrNull(2));
		assertFalse(reader.getBoolean("ok"));
		assertEquals(Integer.valueOf(2024), reader.getDateAndTime("at").get(DateAndTimeData.YEAR));

		assertTrue(reader.next());
		assertEquals("last", reader.getString("name"));
		assertFalse(reader.next());
		reader.close();
	}

	@Test
	public void readsAZipEntryAndChecksItsValues() throws Exception {
		File folder = tmp.newFolder("in");
		EasyFile.writeStringToFile(new File(folder, "t.csv"), "a,b\nx,12:34:56\ny,bad\n");
		File zip = new File(tmp.getRoot(), "t.zip");
		EasyZipFile.zipFolder(folder, zip);
		EasyCSVFileReader reader = new EasyCSVFileReader(zip, "t.csv", ",", null, false, 1);
		assertEquals(Arrays.asList("a", "b"), reader.getColumnNames());
		assertTrue(reader.next());
		assertEquals("x", reader.getString("a"));
		assertEquals(Integer.valueOf(34), reader.getTime("b").get(TimeData.MINUTE));
		assertTrue(reader.next());
		try {
			reader.getInt("b");
			throw new AssertionError("a text value read as a number");
		} catch (Exception expected) {
		}
		try {
			reader.getString("missing");
			throw new AssertionError("an unknown column was read");
		} catch (Exception expected) {
		}
		assertFalse(reader.next());
		reader.close();
	}
}
