package de.renlezo.generalclasses.bl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** EasyCryptOutputStream and EasyCryptInputStream. */
public class EasyCryptStreamTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void aFileWrittenWithAPasswordReadsBackOnlyWithIt() throws Exception {
		File file = tmp.newFile("secret");
		byte[] text = "line one\nline two\n".getBytes("UTF-8");
		byte[] password = "pw".getBytes("UTF-8");
		EasyCryptOutputStream.writeFile(password, file, text);

		assertFalse(Arrays.equals(text, EasyFile.readFile(file)));
		assertEquals(Arrays.asList("line one", "line two"), EasyCryptInputStream.readLineFileToStringList(password, file));
		assertEquals("line one", EasyCryptInputStream.readFirstLineFromFileToString(password, file));
		try {
			assertNotEquals("line one", EasyCryptInputStream.readFirstLineFromFileToString("other".getBytes("UTF-8"), file));
		} catch (Exception wrongPadding) {
		}

		EasyCryptOutputStream.writeFile(null, file, text);
		assertEquals(Arrays.asList("line one", "line two"), EasyFile.readLineFileToStringList(file));
		assertEquals(Arrays.asList("line one", "line two"), EasyCryptInputStream.readLineFileToStringList(null, file));
	}
}
