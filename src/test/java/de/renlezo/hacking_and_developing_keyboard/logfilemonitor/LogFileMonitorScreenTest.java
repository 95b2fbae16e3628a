package de.renlezo.hacking_and_developing_keyboard.logfilemonitor;

import static de.renlezo.hacking_and_developing_keyboard.devtools.DevToolsKeyboardTest.clip;
import static de.renlezo.hacking_and_developing_keyboard.devtools.DevToolsKeyboardTest.get;
import static de.renlezo.hacking_and_developing_keyboard.devtools.DevToolsKeyboardTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardOptions;
import de.renlezo.hacking_and_developing_keyboard.KeyboardHarness;
import de.renlezo.hacking_and_developing_keyboard.R;
import de.renlezo.hacking_and_developing_keyboard.ScreenButton;
import de.renlezo.hacking_and_developing_keyboard.devtools.DevToolsKeyboardTest;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class LogFileMonitorScreenTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final File log = new File(Environment.getExternalStorageDirectory(), "app.log");

	/** The options cache outlives the test's preferences. */
	@After
	public void forgetTheMonitoredFile() {
		BrightKeyboardOptions.setMonitoredLogFile(context, null);
		BrightKeyboardOptions.setLogFileMonitorScale(context, BrightKeyboardOptions.DEFAULT_LOG_FILE_MONITOR_SCALE);
	}

	@Test
	public void keyboardMonitorStartsPausesClearsCopiesScrollsZoomsAndGoesFullScreen() throws Exception {
		append("old line\n");
		BrightKeyboardOptions.setMonitoredLogFile(context, log);
		BrightKeyboardOptions.setLogFileMonitorScale(context, 5f);
		KeyboardHarness harness = new KeyboardHarness();
		DevToolsKeyboardTest.openDevTools(harness);
		DevToolsKeyboardTest.tap(harness, R.string.dev_tools_log_file_monitor);
		Object monitor = get(get(harness.view, "devToolsView"), "logFileMonitor");
		// start and pause share the first place, then clear, full screen, copy, hide, back.
		List<ScreenButton> buttons = (List<ScreenButton>) get(monitor, "buttons");
		Rect startOrPause = buttons.get(0).getRect(), clear = buttons.get(2).getRect(), copy = buttons.get(4).getRect();

		tap(harness.view, startOrPause);
		append("new line\n");
		String shown = copied(harness.view, copy, "new line");
		assertTrue(shown, shown.startsWith("[Log file: '" + log.getAbsolutePath() + "'. Starting as position: "));
		assertTrue(shown, shown.endsWith("]\nold line\nnew line\n"));

		Thread reader = (Thread) get(monitor, "fileMonitorTask");
		tap(harness.view, startOrPause);
		// A paused monitor still ends the read it was sleeping before.
		reader.join(5000);
		append("while paused\n");
		Thread.sleep(600);
		assertFalse(copied(harness.view, copy, null).contains("while paused"));
		tap(harness.view, clear);
		assertEquals("", copied(harness.view, copy, null));
		tap(harness.view, startOrPause);
		assertTrue(copied(harness.view, copy, "while paused").endsWith("]\nwhile paused\n"));

		float y = (Float) get(monitor, "scrollPosY");
		drag(harness.view, new float[][] {{150, 150}}, new float[][] {{150, 110}});
		assertEquals(y + 40, (Float) get(monitor, "scrollPosY"), 0.01);
		drag(harness.view, new float[][] {{100, 20}, {220, 180}}, new float[][] {{70, 10}, {250, 190}}, new float[][] {{40, 5}, {280, 200}});
		assertTrue(BrightKeyboardOptions.getLogFileMonitorScale(context) > 5f);

		String allData = copied(harness.view, copy, null);
		tap(harness.view, buttons.get(3).getRect());
		Intent intent = shadowOf(harness.service).getNextStartedActivity();
		LogFileMonitorView fullScreen = monitorView(Robolectric.buildActivity(LogFileMonitorActivity.class, intent).setup().get());
		List<ScreenButton> fullScreenButtons = (List<ScreenButton>) get(get(fullScreen, "logFileMonitor"), "buttons");
		DevToolsKeyboardTest.setClip("");
		assertEquals(allData, copied(fullScreen, fullScreenButtons.get(3).getRect(), "while paused"));
		tap(harness.view, buttons.get(5).getRect());
		append("full screen line\n");
		assertTrue(copied(fullScreen, fullScreenButtons.get(3).getRect(), "full screen line").endsWith("while paused\nfull screen line\n"));
		tap(fullScreen, fullScreenButtons.get(0).getRect());
	}

	@Test
	public void monitorScreenFollowsTheFileChosenInTheOpenFileDialog() throws Exception {
		append("first line\n");
		BrightKeyboardOptions.setMonitoredLogFile(context, null);
		LogFileMonitorActivity activity = Robolectric.buildActivity(LogFileMonitorActivity.class).setup().get();
		View content = activity.getWindow().getDecorView();
		TextView path = (TextView) DevToolsKeyboardTest.find(content, TextView.class, "(no file selected)");
		((Button) DevToolsKeyboardTest.find(content, Button.class, "Choose File")).performClick();
		DevToolsKeyboardTest.chooseInFileDialog("Choose Log File", log.getName());
		assertEquals(log, BrightKeyboardOptions.getMonitoredLogFile(context));
		assertEquals(log.getAbsolutePath(), path.getText().toString());

		LogFileMonitorView view = monitorView(activity);
		List<ScreenButton> buttons = (List<ScreenButton>) get(get(view, "logFileMonitor"), "buttons");
		tap(view, buttons.get(0).getRect());
		append("second line\n");
		assertTrue(copied(view, buttons.get(3).getRect(), "second line").endsWith("]\nfirst line\nsecond line\n"));
		tap(view, buttons.get(0).getRect());
	}

	private static LogFileMonitorView monitorView(LogFileMonitorActivity activity) throws Exception {
		return (LogFileMonitorView) get(activity, "logFileMonitorView");
	}

	private void append(String text) throws Exception {
		log.getParentFile().mkdirs();
		try (FileWriter writer = new FileWriter(log, true)) {
			writer.write(text);
		}
	}

	/** Touches copy until the clipboard holds the expected text (the monitor reads every 200 ms). */
	private static String copied(View view, Rect copy, String expected) throws Exception {
		for (int i = 0; i < 50; i++) {
			tap(view, copy);
			if (expected == null || clip().contains(expected)) {
				break;
			}
			Thread.sleep(100);
		}
		return clip();
	}

	/** One finger, or two for a pinch, put down at the first points and moved through the others. */
	private static void drag(View view, float[][]... steps) {
		int fingers = steps[0].length;
		long time = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
		for (int i = 0; i < fingers; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
		}
		for (int step = 0; step < steps.length; step++) {
			MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
			for (int i = 0; i < fingers; i++) {
				coords[i] = new MotionEvent.PointerCoords();
				coords[i].x = steps[step][i][0];
				coords[i].y = steps[step][i][1];
			}
			if (step == 0) {
				view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
				if (fingers == 2) {
					view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
				}
			} else {
				view.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 20, MotionEvent.ACTION_MOVE, fingers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
			}
		}
		KeyboardHarness.idle();
	}
}
