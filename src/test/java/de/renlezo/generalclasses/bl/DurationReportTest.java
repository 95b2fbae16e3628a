package de.renlezo.generalclasses.bl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The timing reports of StopWatch and EasyDurationNode. */
public class DurationReportTest {
	@Test
	public void stopWatchReportsLabelsUnderTheirParents() throws Exception {
		StopWatch watch = new StopWatch();
		watch.start();
		watch.start("load", null);
		watch.start("parse", "load");
		Thread.sleep(20);
		watch.stop("parse");
		watch.stop("load");
		watch.start("parse", "load");
		watch.stop("parse");
		watch.stop("never started");
		watch.stop();
		String[] lines = watch.getLabelResults(20).split("\n");
		assertEquals(2, lines.length);
		assertTrue(lines[0], lines[0].matches("load:\\.{15}\\.\\.\\.\\.00:00:00\\.0\\d\\d +"));
		assertTrue(lines[1], lines[1].matches("   parse:\\.+total=00:00:00\\.0\\d\\d \\( *\\d+%\\),avg=.*,details=00:00:00\\.0\\d\\d, 00:00:00\\.00\\d"));
		assertTrue(watch.getStoppedDurationString().matches("00:00:00\\.0\\d\\d"));
		assertTrue(StopWatch.getCurrentTimeString().matches("\\d\\d:\\d\\d:\\d\\d\\.\\d\\d\\d"));
	}

	@Test
	public void durationNodeReportsItsTree() throws Exception {
		EasyDurationNode root = new EasyDurationNode("root");
		EasyDurationNode.startChild(root, "child");
		EasyDurationNode.stopChild(root, "child");
		EasyDurationNode.startChild(root, "child");
		EasyDurationNode.stopChild(root, "child");
		EasyDurationNode.startChild(root, "open");
		EasyDurationNode.stop(root);
		String[] lines = EasyDurationNode.getLabelResults(root, 20).split("\n");
		assertEquals(3, lines.length);
		assertTrue(lines[0], lines[0].matches("root:\\.+\\.\\.\\.\\.00:00:00\\.\\d{3} +"));
		assertTrue(lines[1], lines[1].matches("child:\\.+total=.*, count=2, max=.*, min=.*, details=\\{00:00:00\\.\\d{3}, 00:00:00\\.\\d{3}\\}"));
		assertEquals("open:...............(no durations)", lines[2]);
		assertEquals("", EasyDurationNode.getLabelResults(null));
	}
}
