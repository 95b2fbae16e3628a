package de.renlezo.generalclasses.bl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class EasyIteratorProcessTest {
	private final List<String> events = new CopyOnWriteArrayList<String>();
	private final CountDownLatch ended = new CountDownLatch(1);
	private final CountDownLatch paused = new CountDownLatch(1);
	private final CountDownLatch unpaused = new CountDownLatch(1);
	private final CountDownLatch release = new CountDownLatch(1);

	private final EasyIteratorProcessListener<Integer> listener = new EasyIteratorProcessListener<Integer>() {
		public void processWasCanceled(EasyIteratorProcess<Integer> p) { events.add("canceled"); ended.countDown(); }
		public void processPausedChanged(EasyIteratorProcess<Integer> p, boolean state) {
			events.add("paused " + state);
			(state ? paused : unpaused).countDown();
		}
		public void processProgressChanged(EasyIteratorProcess<Integer> p, long toDo, long done, double percent) { events.add("progress " + done + "/" + toDo); }
		public void processStarted(EasyIteratorProcess<Integer> p) { events.add("started"); }
		public void processFailed(EasyIteratorProcess<Integer> p, Exception e) { events.add("failed"); ended.countDown(); }
		public void processWarningOccured(EasyIteratorProcess<Integer> p, String message) { events.add("warning " + message); }
		public void processFinishedSuccessfully(EasyIteratorProcess<Integer> p) { events.add("finished"); ended.countDown(); }
	};

	/** Steps 1..4; step 2 warns, step 3 fails when asked, step 1 waits for {@link #release}. */
	private class Steps extends EasyIteratorProcess<Integer> {
		final boolean failAtThree;
		final CountDownLatch afterAllSteps = new CountDownLatch(1);

		Steps(boolean failAtThree) {
			super("steps", listener);
			this.failAtThree = failAtThree;
		}
		public List<Integer> init() { return Arrays.asList(1, 2, 3, 4); }
		public String processStep(Integer item) throws Exception {
			if (item == 1) release.await(10, TimeUnit.SECONDS);
			if (item == 3 && failAtThree) throw new IllegalStateException("bad item");
			return item == 2 ? "two" : null;
		}
		public void afterAllSteps() { afterAllSteps.countDown(); }
	}

	private void await(CountDownLatch latch) throws InterruptedException {
		assertTrue("timed out: " + events, latch.await(10, TimeUnit.SECONDS));
	}

	@Test
	public void runsAllStepsAndReportsWarningAndFinish() throws Exception {
		Steps process = new Steps(false);
		release.countDown();
		process.start();
		await(ended);
		assertEquals("[started, progress 1/4, warning two, finished]", events.toString());
		assertEquals(0, process.afterAllSteps.getCount());
		assertTrue(process.isFinished());
		assertTrue(process.didFinishSuccessfully());
		assertNull(process.getException());
		assertEquals("two", process.getWarningMessage());
		assertEquals("Warning: two", process.getStatusDescription());
		assertTrue(process.getInfoText(false, false), process.getInfoText(false, false).startsWith("4 / 4  (100%)"));
	}

	@Test
	public void reportsAFailedStep() throws Exception {
		Steps process = new Steps(true);
		release.countDown();
		process.start();
		await(ended);
		assertEquals("failed", events.get(events.size() - 1));
		assertEquals(0, process.afterAllSteps.getCount());
		assertTrue(process.isFinished());
		assertFalse(process.didFinishSuccessfully());
		assertEquals("Error while processing item '3'", process.getException().getMessage());
		assertEquals("bad item", process.getException().getCause().getMessage());
		assertEquals("Error", process.getStatusDescription());
	}

	@Test
	public void pausesUnpausesAndCancels() throws Exception {
		Steps process = new Steps(false);
		process.start();
		process.pause();
		release.countDown();
		await(paused);
		assertTrue(process.isPaused());
		assertEquals("Paused", process.getStatusDescription());
		process.unpause();
		await(unpaused);
		await(ended);
		assertEquals("finished", events.get(events.size() - 1));

		events.clear();
		Steps canceled = new Steps(false) {
			public String processStep(Integer item) {
				if (item == 2) cancel();
				return null;
			}
		};
		canceled.start();
		await(canceled.afterAllSteps);
		assertEquals("[started, progress 1/4, canceled]", events.toString());
		assertEquals(2, canceled.getNumberOfStepsDone());
		assertFalse(canceled.isFinished());
		assertFalse(events.contains("finished"));
	}
}
