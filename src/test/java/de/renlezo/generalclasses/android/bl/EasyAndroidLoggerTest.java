package de.renlezo.generalclasses.android.bl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import android.util.Log;

import de.renlezo.generalclasses.bl.EasyFile;

@RunWith(RobolectricTestRunner.class)
public class EasyAndroidLoggerTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void noLogFile() {
		EasyAndroidLogger.setLogFile(null);
	}

	@Test
	public void logsWithTheCallersPlaceToLogcatAndTheLogFile() throws Exception {
		File logFile = new File(tmp.getRoot(), "log.txt");
		EasyAndroidLogger.setLogFile(logFile);
		EasyAndroidLogger.info("hello");
		EasyAndroidLogger.error(new IllegalStateException("broken"));
		EasyAndroidLogger.setLogFile(null);
		EasyAndroidLogger.warn("not in the file");

		List<String> lines = EasyFile.readLineFileToStringList(logFile);
		assertTrue(lines.get(0), lines.get(0).matches("\\d{4}_\\d\\d_\\d\\d__\\d\\d_\\d\\d_\\d\\d:"
				+ "EasyAndroidLoggerTest\\.logsWithTheCallersPlaceToLogcatAndTheLogFile:\\d+>hello"));
		assertTrue(lines.get(1), lines.get(1).contains("IllegalStateException: broken"));
		assertEquals(0, EasyFile.readLineFileToString(logFile.getPath()).indexOf(lines.get(0)));
		assertTrue(!EasyFile.readLineFileToString(logFile.getPath()).contains("not in the file"));

		List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("EasyAndroidLogger");
		assertEquals(Log.INFO, items.get(0).type);
		assertEquals(Log.ERROR, items.get(1).type);
		assertEquals(Log.WARN, items.get(2).type);
		assertTrue(items.get(2).msg, items.get(2).msg.endsWith(">not in the file"));
	}
}
