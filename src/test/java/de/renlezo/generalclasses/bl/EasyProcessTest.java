package de.renlezo.generalclasses.bl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class EasyProcessTest {
	private final List<String> events = new CopyOnWriteArrayList<String>();
	private final CountDownLatch[] gates = {new CountDownLatch(0), new CountDownLatch(1), new CountDownLatch(1)};
	private final CountDownLatch done = new CountDownLatch(1);
	private volatile long stoppedAt;

	private void await(CountDownLatch latch) throws InterruptedException {
		assertTrue("timed out", latch.await(10, TimeUnit.SECONDS));
	}

	private void awaitEvent(String event) throws InterruptedException {
		for (int i = 0; i < 1000 && !events.contains(event); i++) Thread.sleep(10);
		assertTrue(event + " in " + events, events.contains(event));
	}

	@Test
	public void runsReportsProgressPausesAndCancels() throws Exception {
		EasyProcess process = new EasyProcess(new EasyProcessListener() {
			public void processPausedChanged(boolean paused) { events.add("paused " + paused); }
			public void processWasCanceled() { events.add("canceled"); }
			public void processWarningOccured(String message, Exception warning) { events.add("warning"); }
			public void processProgressChanged(long total, long done, double percent) { events.add("progress " + done + "/" + total + " " + (int) percent); }
			public void processStarted() { events.add("started"); }
			public void processFinishedSuccessfully() { events.add("finished"); }
			public void processFailed(Exception exception) { events.add("failed"); }
		}) {
			public void run() {
				try {
					for (int step = 1; step <= 3; step++) {
						await(gates[step - 1]);
						if (!update(step)) {
							stoppedAt = step;
							break;
						}
					}
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
				done.countDown();
			}
		};
		process.setNumberOfSteps(3);
		process.start();
		awaitEvent("progress 1/3 33");

		process.pause();
		gates[1].countDown();
		awaitEvent("paused true");
		assertTrue(process.getInfoText(false, false), process.getInfoText(false, false).startsWith("paused  2 / 3"));
		process.pause();
		awaitEvent("paused false");

		process.cancel();
		gates[2].countDown();
		await(done);
		assertEquals(3, stoppedAt);
		events.removeIf(e -> e.startsWith("progress") && !e.equals("progress 1/3 33"));
		assertEquals("[progress 1/3 33, paused true, paused false, canceled]", events.toString());
	}
}
