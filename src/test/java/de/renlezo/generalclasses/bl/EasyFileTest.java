package de.renlezo.generalclasses.bl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EasyFileTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesAndReadsTextAndBytes() throws Exception {
		String path = new File(tmp.getRoot(), "t.txt").getPath();
		EasyFile.writeStringToFile(path, "a\n\nb");
		EasyFile.addLineToFile(path, "c");
		assertEquals("abc", EasyFile.readLineFileToString(path));
		assertEquals("a\n\nbc\n", EasyFile.readLineFileToStringWithLineBreaks(path));
		assertEquals(Arrays.asList("a", "", "bc"), EasyFile.readLineFileToStringList(path));
		assertArrayEquals(new String[] {"a", "bc"}, EasyFile.readLineFileToStringArray(path));
		assertEquals("a", EasyFile.readFirstLineFromFileToString(path));
		assertEquals(3, EasyFile.getNumberOfLines(path));

		String bin = new File(tmp.getRoot(), "b.bin").getPath();
		EasyFile.writeFile(bin, new byte[] {1, 2, 3});
		EasyFile.appendToFile(bin, new byte[] {4, 5});
		assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, EasyFile.readFile(bin));
		assertArrayEquals(new byte[] {1, 2}, EasyFile.readFirstBytesFromFile(bin, 2));
		assertArrayEquals(new byte[] {4, 5}, EasyFile.readLastBytesFromFile(bin, 3));
		assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, EasyFile.readAllStreamData(new java.io.FileInputStream(bin), true));
	}

	@Test
	public void copiesListsAndDeletesTrees() throws Exception {
		File root = tmp.newFolder("root");
		File sub = new File(root, "sub");
		sub.mkdir();
		File a = new File(root, "a.TXT");
		EasyFile.writeStringToFile(a, "data");
		EasyFile.copy(a, new File(sub, "b.txt"));
		assertEquals("data", EasyFile.readLineFileToString(new File(sub, "b.txt").getPath()));

		List<File> all = Arrays.asList(EasyFile.getAllSubFilesAndFolders(root));
		assertEquals(3, all.size());
		assertTrue(all.indexOf(new File(sub, "b.txt")) < all.indexOf(sub));
		assertEquals(Arrays.asList(a, sub, new File(sub, "b.txt")), EasyFile.getAllSubFilesAndFolders(new ArrayList<File>(Arrays.asList(root, a))));
		assertEquals(Arrays.asList(a), EasyFile.listFilesWithEndings(root, Arrays.asList(".txt"), true));
		assertEquals(new File(sub, "c.txt").getAbsoluteFile(), EasyFile.ensureEnding(new File(sub, "c"), ".txt", true));
		assertEquals("TXT", EasyFile.getFileExtension(a));

		assertEquals(null, EasyFile.moveAndWarnOnProblems(a, new File(sub, "moved.txt")));
		assertFalse(a.exists());
		EasyFile.deleteTree(root);
		assertFalse(root.exists());
	}
}
