/*
 * Shows the growing tail of a log file on a Canvas supplied by a host view, which forwards its
 * draw and touch calls here. A background thread polls the file, reads only the bytes added since
 * the last read (at most the newest 5000), appends them to the allData text buffer, jumps the view
 * to the bottom and requests a redraw. Each draw recomputes the scroll limits from allData, so
 * drawLogFile must run before the scroll bars. Drags scroll, pinches rescale and persist the text
 * size, and a column of image buttons at the left drives start, pause, clear, copy, full screen,
 * hide and return. allData, currentPos and the scroll fields are shared between the UI thread and
 * the polling thread, which holds the instance lock while refreshing.
 */
package de.renlezo.hacking_and_developing_keyboard.logfilemonitor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import de.renlezo.generalclasses.android.bl.EasyAndroidUtil;
import de.renlezo.generalclasses.android.gui.EasyAndroidGUIUtil;
import de.renlezo.generalclasses.bl.EasyUtil;
import de.renlezo.generalclasses.bl.ReturnableObject;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardOptions;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardUtil;
import de.renlezo.hacking_and_developing_keyboard.ScreenButton;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Assumes the bounds from (0,0) to (widthParameter,heightParameter) in draw(...) and handleTouchEvent(...)
 *
 */
public class LogFileMonitor {
	public static final int NUMBER_OF_BUTTONS = 6; // startPauseButton, clearButton, fullScreenButton, copyDataButton, hideKeyboardButton, returnToEditorButton

	/**
	 * Bounds for the pinch zoom factor; a stored scale outside them is only clamped once the next
	 * pinch happens.
	 */
	private static final float SCALE_FACTOR_MAX = 15.0f;
	private static final float SCALE_FACTOR_MIN = 0.2f;
	/**
	 * Info messages use six times the base text size, independent of the pinch scale.
	 */
	private static final float MESSAGE_TEXT_SCALE_FACTOR = 6.0f;
	/**
	 * Returned by readLastBytesFromFile when the file length equals the start position, so an idle
	 * poll allocates nothing.
	 */
	private static final byte[] EMPTY_BYTE_ARRAY = new byte[0];
	
	private ScaleGestureDetector scaleDetector;
	private File monitoredFile;
	/**
	 * Multiplier on defaultTextSize, loaded from the options in the constructor and written back
	 * on every pinch step.
	 */
	private float scaleFactor;
	private String errorMessage;
	private Paint paint = new Paint();
	/**
	 * Distance from a row's top to its text baseline, derived from the font metrics in
	 * updateTextSize.
	 */
	private int drawTextYOffset = 0;
	private int rowHeight = 0;
	private float scrollPosX = 0;
	private float scrollPosY = 0;
	/**
	 * Recomputed from the current text on every drawLogFile call, then read by the scroll bar
	 * methods in the same draw.
	 */
	private int maxScrollPosX;
	private int maxScrollPosY;
	private float scrollBarWidth = 0;
	/**
	 * Byte offset in the file up to which content has already been appended to allData; refresh
	 * resumes reading here.
	 */
	private long currentPos = 0;
	private int maximumLength = 5000; // read at most the last 5000 bytes of the file
	/**
	 * Full text shown on screen; it only grows while polling and is reset by clear, by
	 * setMonitoredFile or by setAllData.
	 */
	private String allData = "";
	private List<ScreenButton> buttons = new ArrayList<ScreenButton>();
	private int buttonPanelWidth;
	private float touchLastX;
	private float touchLastY;
	/**
	 * Height from the last draw call, kept so scrollToBottom can run from the polling thread,
	 * which has no canvas.
	 */
	private int viewHeight = 0;
	/**
	 * Non-null exactly while polling is active; start, pause, setMonitoredFile and the full screen
	 * intent test it to tell whether monitoring runs.
	 */
	private FileMonitorTask fileMonitorTask = null;
	private View view;
	private Context context;
	private Bitmap startBitmap;
	private ScreenButton startButton;
	private ScreenButton pauseButton;
	private Bitmap pauseBitmap;
	private Bitmap fullScreenBitmap;
	private boolean emeddedInKeyboard=false;
	private float defaultTextSize;
	private View.OnClickListener onReturnClickListener;

	public LogFileMonitor(Context context, final View view, int buttonWidth, int buttonHeight, int scrollBarWidth, float defaultTextSize,
			Bitmap fullScreenBitmap, Bitmap backBitmap, final Bitmap hideKeyboardBitmap, final Bitmap startBitmap, final Bitmap pauseBitmap, final Bitmap copyBitmap, final Bitmap clearBitmap, final boolean emeddedInKeyboard, final View.OnClickListener onReturnClickListener, final View.OnClickListener onHideClickListener) {
		this.view = view;
		this.context = context;
		this.emeddedInKeyboard = emeddedInKeyboard;
		this.defaultTextSize = defaultTextSize;
		this.onReturnClickListener = onReturnClickListener;
		this.onHideClickListener = onHideClickListener;

		this.startBitmap = startBitmap;
		this.pauseBitmap = pauseBitmap;
		this.fullScreenBitmap = fullScreenBitmap;
		// The detector only sees the events that handleTouchEvent passes to it.
		scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleListener());
		paint.setAntiAlias(true);
		paint.setTypeface(Typeface.MONOSPACE);

		this.scrollBarWidth = scrollBarWidth;
		this.buttonPanelWidth = buttonWidth;
		
		// Restores the zoom saved by an earlier pinch and sets rowHeight and drawTextYOffset
		// before the first draw needs them.
		this.scaleFactor = BrightKeyboardOptions.getLogFileMonitorScale(context);
		updateTextSize();
		
		this.buttons = createButtons(buttonWidth, buttonHeight, fullScreenBitmap, backBitmap, hideKeyboardBitmap, copyBitmap, clearBitmap);
	}
	
	/**
	 * Stacks the buttons top-down in one column of width buttonWidth, each buttonHeight tall; full
	 * screen, hide and back are added only when their bitmap is non-null. With height 50 and all
	 * bitmaps given, start/pause sit at y 0, clear at 50, full screen at 100, copy at 150, hide at
	 * 200 and back at 250.
	 */
	private List<ScreenButton> createButtons(int buttonWidth, int buttonHeight, Bitmap fullScreenBitmap, Bitmap backBitmap, Bitmap hideKeyboardBitmap, Bitmap copyBitmap, Bitmap clearBitmap) {
		List<ScreenButton> result = new ArrayList<ScreenButton>();
		int posY = 0;
		int buttonForeground = Color.WHITE;
		int buttonBackground = Color.argb(255, 64, 64, 64);

		startButton = new ScreenButton(new Rect(0, 0, buttonWidth, buttonHeight), 0f, buttonForeground, buttonBackground, startBitmap, null, new View.OnClickListener() {
			public void onClick(View v) {
				startActionPerformed();
			}
		});
		startButton.setName("start button");
		result.add(startButton);
		
		// Pause reuses the start button's rectangle and begins hidden; the two toggle visibility,
		// so only one of them is shown in that slot.
		pauseButton = new ScreenButton(startButton.getRect(), 0f, buttonForeground, buttonBackground, pauseBitmap, null, new View.OnClickListener() {
			public void onClick(View v) {
				pauseActionPerformed();
			}
		});
		pauseButton.setName("pause button");
		pauseButton.setVisible(false);
		result.add(pauseButton);
		
		
		posY += buttonHeight;
		result.add(new ScreenButton(new Rect(0, posY, buttonWidth, posY+buttonHeight), 0f, buttonForeground, buttonBackground, clearBitmap, null, new View.OnClickListener() {
			public void onClick(View v) {
				clearActionPerformed();
			}
		}));
		posY += buttonHeight;
		
		if (fullScreenBitmap != null) {
			result.add(new ScreenButton(new Rect(0, posY, buttonWidth, posY+buttonHeight), 0f, buttonForeground, buttonBackground, fullScreenBitmap, null, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					fullScreenActionPerformed();
				}
			}));
			posY += buttonHeight;
		}

		result.add(new ScreenButton(new Rect(0, posY, buttonWidth, posY+buttonHeight), 0f, buttonForeground, buttonBackground, copyBitmap, null, new View.OnClickListener() {
			public void onClick(View v) {
				copyActionPerformed();
			}
		}));
		posY += buttonHeight;

		if (hideKeyboardBitmap != null) {
			result.add(new ScreenButton(new Rect(0, posY, buttonWidth, posY+buttonHeight), 0f, buttonForeground, buttonBackground, hideKeyboardBitmap, null, new View.OnClickListener() {
				public void onClick(View v) {
					hideActionPerformed();
				}
			}));
			posY += buttonHeight;
		}
		
		if (backBitmap != null) {
			result.add(new ScreenButton(new Rect(0, posY, buttonWidth, posY+buttonHeight), 0f, buttonForeground, buttonBackground, backBitmap, null, new View.OnClickListener() {
				public void onClick(View v) {
					returnActionPerformed();
				}
			}));
			posY += buttonHeight;
		}

		return result;
	}

	/**
	 * The callback receives null instead of a View, then monitoring is paused so no thread keeps
	 * polling after leaving.
	 */
	private void returnActionPerformed() {
		if (onReturnClickListener != null) {
			onReturnClickListener.onClick(null);
		}
		pauseActionPerformed();
	}
	
	private View.OnClickListener onHideClickListener;
	private void hideActionPerformed() {
		if (onHideClickListener != null) {
			onHideClickListener.onClick(null);
		}
		pauseActionPerformed();
	}

	/**
	 * Clears the previous error and reloads the monitored file from the stored options, replacing
	 * whatever monitoredFile held. A second start while a thread exists only swaps the buttons and
	 * does not spawn another thread.
	 */
	private void startActionPerformed() {
		errorMessage = null;
		monitoredFile = BrightKeyboardOptions.getMonitoredLogFile(context);
		this.startButton.setVisible(false);
		this.pauseButton.setVisible(true);
		view.postInvalidate();
		
		if (this.fileMonitorTask == null) {
			updateTextSize();
			
			this.fileMonitorTask = new FileMonitorTask();
			fileMonitorTask.start();
		}
	}
	
	
	/**
	 * Cancelling only sets the thread's stop flag; clearing the field right away lets a following
	 * start create a fresh thread even while the old one is still sleeping.
	 */
	private void pauseActionPerformed() {
		this.startButton.setVisible(true);
		this.pauseButton.setVisible(false);
		if (this.fileMonitorTask != null) {
			fileMonitorTask.cancel();
			fileMonitorTask = null;
		}
		view.postInvalidate();
	}
	
	/**
	 * 
	 * @param monitoredLogFile null as argument to unset the log file
	 */
	public synchronized void setMonitoredFile(File monitoredLogFile) {
		// Captured before pauseActionPerformed clears fileMonitorTask, since afterwards the state
		// can no longer be read.
		boolean wasRunning= this.fileMonitorTask != null; 
		this.monitoredFile = monitoredLogFile;
		// Reading restarts at byte 0 of the new file with an empty buffer, so refresh writes a new
		// header line.
		currentPos = 0;
		allData = "";
		pauseActionPerformed();
		if (wasRunning) {
			// Restarts polling only if it was running; startActionPerformed then reloads
			// monitoredFile from the options.
			startActionPerformed();
		}
		view.postInvalidate();
	}

	/**
	 * Updates the text size according to scaleFactor
	 */
	private void updateTextSize() {
		float useTextSize = defaultTextSize * scaleFactor;
		paint.setTextSize(useTextSize);
		Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
		// FontMetricsInt.top is negative, measured upward from the baseline, so its negation
		// places the baseline far enough down for the tallest glyphs. Example: base size 20 and
		// scaleFactor 1.5 give text size 30, and the row height follows that font's top.
		drawTextYOffset = -fontMetrics.top;
		rowHeight = drawTextYOffset;
	}

	/**
	 * Converts density-independent pixels to physical pixels with the activity's display metrics.
	 */
	public static float getPixelsForDIP(Activity activity, float dipValue) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, activity.getResources().getDisplayMetrics());
	}
	
	public void draw(Canvas canvas, int viewWidth, int viewHeight) {
		// startNeeded holds when the file exists but nothing has been read and no thread runs; a
		// how-to-start hint is shown instead of the empty log.
		boolean logFileOk = monitoredFile != null && monitoredFile.exists();
		boolean startNeeded = logFileOk && allData.length() == 0 && fileMonitorTask == null;
		this.viewHeight = viewHeight;
		canvas.drawColor(Color.WHITE);
		if (logFileOk && !startNeeded) {
			drawLogFile(canvas);
		}
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.FILL);
		// Painted after the log text so lines scrolled left are hidden behind the button panel
		// instead of showing through.
		canvas.drawRect(0, 0, buttonPanelWidth, viewHeight, paint);
		
		if (!logFileOk ) {
			if (emeddedInKeyboard) {
				drawFullScreenInfoMessage(canvas, buttonPanelWidth, 0, viewWidth, viewHeight);
			} else {
				drawChooseLogFileInfoMessage(canvas, buttonPanelWidth, 0, viewWidth, viewHeight);
			}
		}
		
		if (startNeeded) {
			drawHowToStartInfoMessage(canvas, buttonPanelWidth, 0, viewWidth, viewHeight);
		}
		
		if (errorMessage != null) {
			paint.setColor(Color.RED);
			// Drawn at the top row, right of the button panel, over any log text that is already
			// there.
			canvas.drawText(errorMessage, buttonPanelWidth, 0 + drawTextYOffset, paint);
			
		}
		
		if (logFileOk &&  !startNeeded) {
			// The scroll bar methods read scrollPosX, scrollPosY and maxScrollPosX from fields
			// that drawLogFile set earlier in this same call.
			drawScrollBars(canvas, viewWidth, viewHeight, maxScrollPosX, maxScrollPosY);
		}
		drawButtons(canvas);
	}

	private void drawChooseLogFileInfoMessage(Canvas canvas, int left, int top, int width, int height) {
		String monitoredFileInfo = "(no file has been selected)";
		if (monitoredFile != null) {
			monitoredFileInfo = "(selected file: '"+monitoredFile.getAbsolutePath()+"' does not exist)";
		}
		String message = "Please choose the log file to monitor by clicking on the 'Choose File' button\n" + monitoredFileInfo;
		drawLargeIconMessage(canvas, paint, left, top, width, height, defaultTextSize * MESSAGE_TEXT_SCALE_FACTOR, message, null);
	}
	
	private void drawFullScreenInfoMessage(Canvas canvas, int left, int top, int width, int height) {
		String message = "Please choose the log file to monitor by clicking on the full screen icon";
		drawLargeIconMessage(canvas, paint, left, top, width, height, defaultTextSize * MESSAGE_TEXT_SCALE_FACTOR, message, fullScreenBitmap);
	}

	private void drawHowToStartInfoMessage(Canvas canvas, int left, int top, int width, int height) {
		String message = "Please click the start button to start monitoring the log file";
		drawLargeIconMessage(canvas, paint, left, top, width, height, defaultTextSize * MESSAGE_TEXT_SCALE_FACTOR, message, startBitmap);
	}
	
	/**
	 * Fills a dark rectangle from left to width, places the icon at a quarter of the width and
	 * height centred on the whole area, and writes the wrapped message from a tenth of the width
	 * and height. Example: 800 by 400 gives a 200 by 100 icon at (300,150). The paint's color and
	 * text size are left changed.
	 */
	public static void drawLargeIconMessage(Canvas canvas, Paint paint, int left, int top, int width, int height, float textSize, String message, Bitmap iconBitmap) {
		int background = Color.argb(255, 64, 64, 64);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(background);
		canvas.drawRect(left, top, width, height, paint);
		
		paint.setColor(Color.BLACK);
		paint.setTextSize(textSize);
		int imageWidth = width / 4;
		int imageHeight = height / 4;
		int imageX = (width-imageWidth)/2;
		int imageY = (height-imageHeight)/2;
		if (iconBitmap != null) {
			canvas.drawBitmap(iconBitmap, null, new Rect(imageX, imageY, imageX+imageWidth, imageY+imageHeight), paint);
		}
		EasyAndroidGUIUtil.drawAndWrapTextBelowWithOutline(message, left + width/10, height/10, width, canvas, paint, Color.BLACK, Color.GRAY);
		
	}

	private void drawLogFile(Canvas canvas) {
		int x = 0;
		int y = 0;

		// Lines are split again on each draw, so the display always reflects allData without a
		// separate line cache.
		String[] lines = allData.split("\n");
		int maxLineWidth = calculateMaxLineWidth(canvas, lines);
		int minDisplayedChatWidth = (int)Math.ceil(paint.measureText("ABC"));
		// The horizontal limit leaves the width of "ABC" visible, so the longest line can never be
		// scrolled completely out of view.
		maxScrollPosX = maxLineWidth - minDisplayedChatWidth;
		if (scrollPosX<0)
			scrollPosX = 0;
		else
			if (scrollPosX>maxScrollPosX)
				scrollPosX = maxScrollPosX;

		int height = lines.length * rowHeight;
		int linesPerScreen = viewHeight / rowHeight;
		// Example: rowHeight 20 and viewHeight 200 give 10 rows; 30 lines make height 600 and a
		// limit of 600-180=420, so the last line lands on row nine and the bottom row stays free
		// for the horizontal bar.
		if (lines.length < linesPerScreen-1) {
			maxScrollPosY = 0;
		} else {
			maxScrollPosY = height - rowHeight * (linesPerScreen-1);
		}
		
		if (scrollPosY<0)
			scrollPosY = 0;
		else
			if (scrollPosY>maxScrollPosY)
				scrollPosY = maxScrollPosY;
		
		paint.setColor(Color.BLACK);
		for (String line : lines) {
			// Text starts right of the button panel, shifted left and up by the scroll offsets;
			// the baseline offset keeps the first row's glyphs inside the view.
			canvas.drawText(line, buttonPanelWidth + x - scrollPosX, y - scrollPosY + drawTextYOffset, paint);
			y += rowHeight;
		}
	}

	private void drawButtons(Canvas canvas) {
		for (ScreenButton button : this.buttons) {
			button.draw(canvas, paint);
		}
	}

	private int calculateMaxLineWidth(Canvas canvas, String[] lines) {
		int result = 0;
		for (String line : lines) {
			result = Math.max((int)Math.ceil(paint.measureText(line)), result);
		}
		return result;
	}

	public void handleTouchEvent(MotionEvent event) {
		// The scale detector sees every event first, so pinches resize text even while the same
		// moves also scroll.
		scaleDetector.onTouchEvent(event);

		float x = event.getX();
		float y = event.getY();
		// Deltas run opposite to the finger: dragging up lowers y, yields a positive deltaY and
		// scrolls further down the log. The last position is updated on every action, including
		// down, so the first move after a touch measures from that touch.
		float deltaY = touchLastY - y;
		float deltaX = touchLastX - x;
		touchLastX=x;
		touchLastY=y;
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			scrollPosX+=deltaX;
			scrollPosY+=deltaY;
			// Only the lower bound is enforced here; drawLogFile clamps against the maxima at the
			// next redraw.
			if (scrollPosX<0)
				scrollPosX = 0;
			if (scrollPosY<0)
				scrollPosY = 0;
			
			
			view.postInvalidate();
		}

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Buttons are tried in list order and the loop stops at the first that reports the
			// touch handled, so order matters where start and pause share a rectangle.
			for (ScreenButton button : buttons) {
				boolean eventHandeled = button.touchEvent(x, y);
				if (eventHandeled) {
					break;
				}
			}
		}
		
	}
	
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// Scale steps multiply: 1.0 then a step of 1.1 gives 1.1, while 14 times 1.2 gives
			// 16.8 and is clamped to 15.
			scaleFactor *= detector.getScaleFactor();

			// Don't let the object get too small or too large.
			scaleFactor = Math.max(SCALE_FACTOR_MIN, Math.min(scaleFactor, SCALE_FACTOR_MAX));
			// Persisted on each step so the next monitor instance reopens at the same zoom.
			BrightKeyboardOptions.setLogFileMonitorScale(context, scaleFactor);
			updateTextSize();

			view.postInvalidate();
			return true;
		}
	}

	private void drawScrollBars(Canvas canvas, int viewWidth, int viewHeight, int numberOfLines, int maxScrollPosY) {
		drawVerticalScrollBar(canvas, viewWidth, viewHeight, numberOfLines, maxScrollPosY);
		drawHorizontalScrollBar(canvas, viewWidth, viewHeight, numberOfLines, maxScrollPosY);
	}

	/**
	 * A gray track along the bottom stops short of the vertical bar's column, and a red square
	 * thumb as wide as the bar slides along it in proportion to scrollPosX/maxScrollPosX. Example:
	 * width 500, bar 20, position 150 of 300 places the thumb at (500-20-20)*0.5=230.
	 */
	private void drawHorizontalScrollBar(Canvas canvas, int widthParameter, int heightParameter, int numberOfLines, int maxScrollPosY) {
		paint.setStyle(Paint.Style.FILL);
		
		paint.setColor(Color.GRAY);
		float scrollBarBackgroundTop = heightParameter-scrollBarWidth;
		float scrollBarBackgroundBottom = heightParameter;
		canvas.drawRect(0, scrollBarBackgroundTop, widthParameter-scrollBarWidth, scrollBarBackgroundBottom, paint);
		
		paint.setColor(Color.RED);
		float scrollBarForegroundWidth = scrollBarWidth;
		float scrollBarPortion = scrollPosX / maxScrollPosX;
		float scrollBarForegroundLeft = (widthParameter-scrollBarWidth-scrollBarForegroundWidth) * scrollBarPortion;
		float scrollBarForegroundRight = scrollBarForegroundLeft+scrollBarForegroundWidth;
		canvas.drawRect(scrollBarForegroundLeft, scrollBarBackgroundTop, scrollBarForegroundRight, scrollBarBackgroundBottom, paint);
		
	}

	/**
	 * Mirrors the horizontal bar on the right edge, with the thumb placed from
	 * scrollPosY/maxScrollPosY and a track that stops above the horizontal bar.
	 */
	private void drawVerticalScrollBar(Canvas canvas, int widthParameter, int heightParameter, int numberOfLines, int maxScrollPosY) {
		paint.setStyle(Paint.Style.FILL);
		
		paint.setColor(Color.GRAY);
		float scrollBarBackgroundLeft = widthParameter-scrollBarWidth;
		float scrollBarBackgroundRight = widthParameter;
		canvas.drawRect(scrollBarBackgroundLeft, 0, scrollBarBackgroundRight, heightParameter-scrollBarWidth, paint);
		
		paint.setColor(Color.RED);
		float scrollBarForegroundWidth = scrollBarWidth;
		float scrollBarPortion = scrollPosY / maxScrollPosY;
		float scrollBarForegroundTop = (heightParameter-scrollBarWidth-scrollBarForegroundWidth) * scrollBarPortion;
		float scrollBarForegroundBottom = scrollBarForegroundTop+scrollBarForegroundWidth;

		canvas.drawRect(scrollBarBackgroundLeft, scrollBarForegroundTop, scrollBarBackgroundRight, scrollBarForegroundBottom, paint);
	}
	
	/**
	 * Polls the file every 200 ms. cancel only sets a flag, so the loop ends after its current
	 * sleep, without a further refresh.
	 */
	private class FileMonitorTask extends Thread {
		volatile boolean wantToStop = false;
		private static final long SLEEP_TIME_IN_MILLIS = 200;
		public void run() {
			while (!wantToStop) {
				// An interrupt merely ends the sleep early; the loop then checks the stop flag as
				// usual.
				try {
					Thread.sleep(SLEEP_TIME_IN_MILLIS);
				} catch (InterruptedException e) {
				}
				// Locking the outer instance keeps a refresh from interleaving with
				// setMonitoredFile or the clear button, which are synchronized on the same object;
				// the flag is rechecked under the lock because cancel can come while waiting.
				synchronized (LogFileMonitor.this) {
					if (!wantToStop) {
						refreshActionPerforemed();
					}
				}
			}
		}
		
		public void cancel() {
			wantToStop= true;
		}
	}
	
	/**
	 * Empties the displayed text but keeps currentPos, so only bytes written after this point
	 * appear later.
	 */
	public void clearActionPerforemed() {
		allData = "";
		view.postInvalidate();
	}
	
	/**
	 * Runs on the polling thread. When new bytes exist it advances currentPos, prefixes a header
	 * with the start offset on the first chunk, appends the bytes decoded with the platform
	 * default charset and jumps to the bottom. Any failure is only recorded as errorMessage, and
	 * polling goes on.
	 */
	private void refreshActionPerforemed() {
		try {
			ReturnableObject<Long> currentFilePos = new ReturnableObject<Long>();
			byte[] bytes = readLastBytesFromFile(monitoredFile, currentPos, maximumLength, currentFilePos);

			if (bytes.length != 0) {
				currentPos = currentFilePos.get();

				if (allData.length()==0) {
					allData+= "[Log file: '"+monitoredFile.getAbsolutePath()+"'. Starting as position: " + currentPos + "]\n";
				}
				allData+=new String(bytes);
				scrollToBottom();
				view.postInvalidate();
			}
			
		} catch (Exception e) {
			handleError(e);
		}
		
	}

	private void scrollToBottom() {
		// Counts newline characters instead of splitting; since the header ends with one, this
		// equals the number of complete lines shown.
		int numberOfLines = EasyUtil.countOccurences(allData, "\n");

		// Same limit formula as drawLogFile, so scrolling to the bottom lands exactly on the
		// maximum that the next draw would clamp to.
		int linesPerScreen = viewHeight / rowHeight;
		if (numberOfLines < linesPerScreen-1) {
			scrollPosY=0;
		} else {
			int allLinesHeight = numberOfLines * rowHeight;
			scrollPosY=allLinesHeight - rowHeight * (linesPerScreen-1);
		}
		
		view.postInvalidate();
	}

	/**
	 * The message is only displayed by the next draw; the polling loop does not stop on errors.
	 */
	private void handleError(Exception e) {
		this.errorMessage = EasyAndroidUtil.toStringAndroidBugfix(e);
	}

	/**
	 * Reads the bytes from startPos (or from the beginning if the file got shorter) up to the end of the file,
	 * but at most the last maximumLength bytes. The new file position is stored in currentFilePos.
	 */
	public static byte[] readLastBytesFromFile(File file, long startPos, int maximumLength, ReturnableObject<Long> currentFilePos) throws Exception {
		InputStream inputStream = null;
		try {
			// The length is read once, so bytes written during this call are picked up by the next
			// poll.
			long fileLength = file.length();
			if (fileLength == startPos) {
				currentFilePos.set(startPos);
				return EMPTY_BYTE_ARRAY;
			}
			
			long fixedStartPos = startPos;
			// A file shorter than startPos was truncated or replaced, so reading starts over at
			// byte 0.
			if (fileLength<fixedStartPos) {
				fixedStartPos = 0;
			}
			inputStream = new FileInputStream(file);
			long currentSkip = 0;
			long skipSizeSum = 0;
			long skipSize = fixedStartPos;
			// Example: start 1000, length 8000, maximum 5000: 7000 new bytes exceed the maximum,
			// so 3000 are skipped and the last 5000 read, ending at 8000.
			if (fileLength - fixedStartPos > maximumLength) {
				skipSize = fileLength - maximumLength;
			}
			
			// skip may move fewer bytes than requested, so it is repeated; a zero result aborts to
			// avoid looping forever.
			while (currentSkip < skipSize) {
				long remainingSkipSize =skipSize - currentSkip;
				long lastSkipSize = inputStream.skip(remainingSkipSize);
				
				if (lastSkipSize == 0) {
					throw new Exception("Could not skip more than "+currentSkip+" bytes, requested: "+skipSize);
				} else {
					currentSkip+=lastSkipSize;
				}
			}
			skipSizeSum+=currentSkip;

			// At most maximumLength bytes, so the int cast cannot overflow.
			int bytesToFetch = (int) (fileLength - skipSize);
			byte[] result = new byte[bytesToFetch];

			int currentRead =0;
			// read may fill only part of the buffer per call, so it loops until the whole buffer
			// is filled.
			while (currentRead < bytesToFetch) {
				long lastReadSize = inputStream.read(result, currentRead, bytesToFetch - currentRead);
				if (lastReadSize == 0) {
					throw new Exception("Could not read more than "+currentRead+" bytes, requested: "+bytesToFetch);
				} else {
					currentRead+=lastReadSize;
				}
			}
			// This sum equals fileLength, the offset where the next call resumes.
			currentFilePos.set(skipSizeSum + bytesToFetch);
			return result;
		} catch (Exception e) {
			// Every failure, including the skip and read checks above, is rethrown wrapped with
			// its cause; the finally still closes the stream.
			throw new Exception("Error while reading file", e);
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
		}
	}

	/**
	 * Stops polling when the keyboard closes so no thread keeps reading the file in the
	 * background.
	 */
	public void onCloseKeyboard() {
		pauseActionPerformed();
	}

	/**
	 * Synchronized on the same lock as the polling refresh, so clearing cannot interleave with an
	 * append.
	 */
	private synchronized void clearActionPerformed() {
		allData = "";
		view.postInvalidate();
	}
	private void fullScreenActionPerformed() {
		Intent intent = new Intent();
        // Starting an activity from a context that is not an activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(view.getContext(), LogFileMonitorActivity.class);
        // Run state, file position and text travel as extras so the full screen view can continue
        // from the same point.
        intent.putExtra("isRunning", fileMonitorTask != null);
        intent.putExtra("currentPos", currentPos);
        intent.putExtra("allData", allData);
        view.getContext().startActivity(intent);
	}
	private void copyActionPerformed() {
		// Copies the entire buffer, including the header line, to the clipboard.
		EasyAndroidUtil.copyTextToClipboard(context, allData);
		BrightKeyboardUtil.toast(context, "Copied text to clipboard", 3000);
	}

	private void logToAllData(String string) {
		// Appends a timestamped line to the on-screen buffer only; the log file itself is not
		// written.
		allData += "<log "+new Date()+">"+string+"\n";
		view.postInvalidate();
	}

	public void setCurrentPos(long currentPos) {
		this.currentPos = currentPos;
	}

	public void start() {
		startActionPerformed();
	}

	/**
	 * Jumps to the bottom at once, using the viewHeight saved by the most recent draw.
	 */
	public void setAllData(String allData) {
		this.allData = allData;
		scrollToBottom();
	}

	/**
	 * Syncs with the stored options: no file pauses polling and keeps the old file, a different
	 * file resets and restarts if polling was running, and an equal file changes nothing.
	 */
	public void updateState() {
		File newMonitoredFile = BrightKeyboardOptions.getMonitoredLogFile(context);
		if (newMonitoredFile == null) {
			pauseActionPerformed();
		} else if (!newMonitoredFile.equals(monitoredFile)) {
			setMonitoredFile(newMonitoredFile);
		}
		
	}
}
