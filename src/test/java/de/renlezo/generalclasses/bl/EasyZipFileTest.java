package de.renlezo.generalclasses.bl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EasyZipFileTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void zipsCountsUnzipsAndReadsEntries() throws Exception {
		File src = tmp.newFolder("src");
		new File(src, "sub/empty").mkdirs();
		EasyFile.writeStringToFile(new File(src, "a.txt").getPath(), "first\nsecond\nthird");
		EasyFile.writeStringToFile(new File(src, "sub/b.txt").getPath(), "b");
		File zip = new File(tmp.getRoot(), "all.zip");
		EasyZipFile.zipFolder(src, zip);
		assertEquals(4, EasyZipFile.getNumberOfEntries(zip, false));
		assertEquals(2, EasyZipFile.getNumberOfEntries(zip, true));
		assertEquals("first", EasyZipFile.readFirstLineFromFileToString(zip, "a.txt"));
		assertEquals(3, EasyZipFile.getNumberOfLines(zip, "a.txt"));
		assertEquals("b", EasyFile.readLineInputStreamToString(EasyZipFile.getZipEntryInputStream(zip, "sub/b.txt")).trim());
		assertNull(EasyZipFile.getZipEntryInputStream(zip, "missing.txt"));

		File out = tmp.newFolder("out");
		EasyZipFile.unzipArchive(zip, out);
		assertEquals("first\nsecond\nthird", EasyFile.readLineFileToStringWithLineBreaks(new File(out, "a.txt").getPath()).trim());
		assertTrue(new File(out, "sub/empty").isDirectory());

		File some = new File(tmp.getRoot(), "some.zip");
		EasyZipFile.zipFiles(src, Arrays.asList(new File(src, "sub/b.txt")), some);
		EasyZipFile.zipFile(src, new File(src, "a.txt"), new File(tmp.getRoot(), "one.zip"));
		assertEquals(1, EasyZipFile.getNumberOfEntries(some, false));
		assertEquals("b", EasyZipFile.readFirstLineFromFileToString(some, "sub/b.txt"));
		assertEquals("first", EasyZipFile.readFirstLineFromFileToString(new File(tmp.getRoot(), "one.zip"), "a.txt"));
	}

	@Test
	public void refusesEntriesOutsideTheDestinationAndBadLevels() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("../evil.txt"));
			zip.write(1);
		}
		File out = tmp.newFolder("out");
		try {
			EasyZipFile.unzipArchive(new ByteArrayInputStream(bytes.toByteArray()), out);
			throw new AssertionError("unzipped outside of the folder");
		} catch (Exception expected) {
		}
		assertFalse(new File(tmp.getRoot(), "evil.txt").exists());

		File dest = new File(tmp.getRoot(), "x.zip");
		try {
			EasyZipFile.zipFile(out, out, dest, 10);
			throw new AssertionError("level 10 accepted");
		} catch (Exception expected) {
		}
		assertFalse(dest.exists());
	}
}
