package de.renlezo.generalclasses.bl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EasySettingsTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	private EasySettings registered(File dir) {
		EasySettings settings = new EasySettings();
		settings.addStringSetting("name", "default", "Name", 2, true);
		settings.addLongSetting("count", 1L, "Count", 1, true);
		settings.addDoubleSetting("factor", 0.5, "Factor", 3, false);
		settings.addDirSetting("dir", dir, "Folder", 4, true);
		settings.addInputFileSetting("in", new File(dir, "in.txt"), "Input", 5, true);
		return settings;
	}

	@Test
	public void savesAndLoadsTypedSettings() throws Exception {
		File dir = tmp.getRoot();
		EasySettings settings = registered(dir);
		settings.setStringValue("name", "a <b> & c");
		settings.setLongValue("count", 42L);
		settings.setDoubleValue("factor", 1.25);
		settings.setInputFileValue("in", new File(dir, "other.txt"));
		File file = new File(dir, "settings.xml");
		settings.save(file);
		for (File fd : new File("/proc/self/fd").listFiles()) {
			assertNotEquals("save leaves the file open", file.getCanonicalPath(), fd.getCanonicalPath());
		}

		EasySettings loaded = registered(new File("/nowhere"));
		loaded.load(file);
		assertEquals("a <b> & c", loaded.getStringSetting("name"));
		assertEquals(Long.valueOf(42), loaded.getLongSetting("count"));
		assertEquals(Double.valueOf(1.25), loaded.getDoubleSetting("factor"));
		assertEquals(dir.getAbsoluteFile(), loaded.getDirSetting("dir"));
		assertEquals(new File(dir, "other.txt").getAbsoluteFile(), loaded.getFileSetting("in"));
		assertEquals(4, loaded.getAllSettingsVisibleInDialog().size());
		assertEquals("count", loaded.getAllSettingsVisibleInDialog().first().getName());

		EasySettings fresh = new EasySettings();
		fresh.addLongSetting("count", 7L, "Count", 1, true);
		fresh.addLongSetting("unsaved", 9L, "Unsaved", 2, true);
		fresh.setLongValue("unsaved", 10L);
		fresh.load(file);
		assertEquals(Long.valueOf(42), fresh.getLongSetting("count"));
		assertEquals(Long.valueOf(9), fresh.getLongSetting("unsaved"));
		fresh.loadIfExists(new File(dir, "missing.xml"));
		assertTrue(fresh.toString("", "=", ";").contains("count=42;"));
	}
}
