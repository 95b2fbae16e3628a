/*
 * Draws a scrollable table of rows as a custom Android View and turns touch and D-pad input into
 * row selection, scrolling and long-press events. Cell lists in rows run in parallel with the
 * caller objects in rowObjects. onDraw measures every row once and caches the heights in
 * rowHeights, then paints the rows from scrollPos down to the bottom of the view. Mutators set
 * rowHeights to null so the next draw measures again, and they busy-wait on drawingInProgress and
 * share this object's monitor with drawing. Timer threads fade the scroll bar in and out, and
 * AsyncTasks watch for long presses on a row or on a scroll arrow.
 */
package de.renlezo.generalclasses.android.gui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import de.renlezo.generalclasses.android.bl.EasyAndroidLogger;
import de.renlezo.generalclasses.bl.EasyUtil;
import de.renlezo.generalclasses.bl.StopWatch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

/**
 * This is a simple implementation for a table view. It's similar to 
 * a JTable but only implements part of its functionality. 
 */
@TargetApi(Build.VERSION_CODES.FROYO)
public class EasyAndroidTableView<K> extends View {
	/**
	 * Optional; when set, onDraw times the whole draw and its measuring, row and scroll bar phases
	 * under one category.
	 */
	private StopWatch stopWatch;
	
	//the columns
	private List<String> columnNames;
	//the rows
	private List<List<Object>> rows = new ArrayList<List<Object>>();
	/**
	 * Parallel to rows: index i holds the caller object for row i, and every shown add or remove
	 * changes both lists together.
	 */
	private List<K> rowObjects = new ArrayList<K>();

	//the colors
	private int headerBackgroundColor = Color.argb(255, 128, 128, 128);
	private int headerForegroundColor = Color.argb(255, 0,0,0);
	private int oddRowBackgroundColor = Color.argb(255, 255, 255, 255);
	private int oddRowForegroundColor = Color.argb(255, 0,0,0);
	private int evenRowBackgroundColor = Color.argb(255, 200, 200, 200);
	private int evenRowForegroundColor = Color.argb(255, 0,0,0);
	private int selectionRowBackgroundColor = Color.argb(255, 64, 64, 255);
	private int selectionRowForegroundColor = Color.argb(255, 255,255,255);
	private int emptySpaceBackgroundColor = Color.argb(255, 255,255,255);
	/**
	 * Only the red, green and blue channels of the scroll bar colors are used; the alpha comes
	 * from scrollBarVisibleFactor times 255.
	 */
	private int scrollBarBackgroundColor = Color.argb(255, 128, 128, 128);
	private int scrollBarButtonColor = Color.argb(255, 64, 64,64);
	private int scrollBarKnopColor = Color.argb(255, 64, 64,64);
	/**
	 * Used for the cell frames drawn by drawRow.
	 */
	private int gridColor = Color.argb(255, 0, 0, 0);
	
	//the heights
	private int rowHeight = 20;
	/**
	 * fontSize becomes the paint text size on each draw; rowHeight is the minimum height of any
	 * row and the fixed height of scaled images and unwrapped text.
	 */
	private int fontSize = 14;
	
	//the widths
	private List<Integer> columnWidth = new ArrayList<Integer>();
	
	//selection
	private SortedSet<Integer> selectedRowIndices = new TreeSet<Integer>();
	
	/**
	 * When true, text cells may make a row taller and numbers are left-aligned; when false,
	 * numbers are right-aligned and text height stays at rowHeight.
	 */
	private boolean wrapText;
	/**
	 * Passed to the text wrapping helper only when wrapText is true.
	 */
	private boolean breakWithinWords = false;
	
	/**
	 * Set in the constructor from EasyAndroidGUIUtil.getPixelWidthForCM with 0.8; touches within
	 * this many pixels of the right edge go to the scroll bar.
	 */
	private int scrollBarWidth = 0;
	private int scrollBarButtonHeight = 0;
	/**
	 * Opacity of the scroll bar from 0 to 1, changed in steps of 0.1 by the fade timers; the bar
	 * is drawn only while it is above 0.
	 */
	private float scrollBarVisibleFactor = 0;
	
	/**
	 * Index 0 holds the header height (0 when the header is hidden) and index i+1 the height of
	 * data row i; null means the next onDraw must measure.
	 */
	private List<Integer> rowHeights = null;
	
	/**
	 * Index of the first data row painted below the header.
	 */
	private int scrollPos = 0;
	
	/**
	 * These flags keep a second fade chain of the same kind from starting while one runs.
	 */
	private boolean scrollBarFadeInTimerRunning = false;
	private boolean scrollBarFadeOutTimerRunning = false;

	/**
	 * Tri-state: null means not yet known; true is set when measured content fits the view or the
	 * table is cleared. The scroll bar fades in only when this is null or false.
	 */
	private Boolean allRowsVisible = null;
	/**
	 * Computed while measuring; the knob is drawn and the drag area between the buttons reacts
	 * only when this is true.
	 */
	private Boolean enoughSpaceForKnop = null;
	
	private boolean selectable = true;

	private Activity activity;
	private List<EasyAndroidTableViewSelectionListener> selectionListeners = new ArrayList<EasyAndroidTableViewSelectionListener>();
	private List<EasyAndroidTableViewScrollListener> scrollListeners = new ArrayList<EasyAndroidTableViewScrollListener>();

	private boolean scaleImagesToRowHeight = true;
	
	/**
	 * Milliseconds a press must rest on the same selection before the row long-press callbacks
	 * fire.
	 */
	private static final int ITEM_LONG_PRESS_TIME = 1500;
	/**
	 * Start times of the current item and arrow presses; null means no press is being timed.
	 */
	private Long lastPressOnItemTime = null;
	private Long lastPressOnArrowTime = null;
	/**
	 * The fade-out check compares against this; CheckArrowLongPressTask refreshes it while an
	 * arrow is held so the bar stays visible.
	 */
	private long lastTouchTime;
	/**
	 * Arrow repeat starts with a 900 ms gap and each repeat cuts it by 150 down to 50: 900, 750,
	 * 600, 450, 300, 150, 50, 50, ...
	 */
	private static final int ARROW_LONG_PRESS_TIME_DECREMENT = 150;
	private static final int ARROW_LONG_PRESS_TIME_MAX = 900;
	private static final int ARROW_LONG_PRESS_TIME_MIN = 50;
	private EasyAndroidTableView<K>.CheckRowLongPressTask checkRowLongPressTask = null;
	private EasyAndroidTableView<K>.CheckArrowLongPressTask checkArrowLongPressTask = null;
	/**
	 * True while long-press callbacks posted to the UI thread are running; it blocks a new row
	 * watcher and freezes the press timestamps.
	 */
	private boolean waitingForLongClickListeners = false;
	/**
	 * True between DOWN or MOVE and UP; both background tasks end once it turns false.
	 */
	private boolean pressed = false;
	/**
	 * Set false by each scroll step and true at the end of onDraw, so the arrow repeat waits until
	 * each step has been painted.
	 */
	private boolean drawingAfterScrollingDone = true;
	/**
	 * Rows recorded during the last paint pass whose rows ran past the bottom of the view;
	 * scrollToSelection reads it.
	 */
	private SortedSet<Integer> visibleRows = new TreeSet<Integer>();
	/**
	 * Direction replayed by CheckArrowLongPressTask when an arrow is held.
	 */
	private Direction lastScrollDirection;
	/**
	 * Highest allowed scrollPos; mutators set it to rows.size() - 1 and measuring recomputes it
	 * from the row heights.
	 */
	private int scrollPosMax = 1;
	/**
	 * Set for the whole of onDraw; mutators poll it in waitUntilDrawingDone.
	 */
	private boolean drawingInProgress = false;
	private boolean headerRowVisible = true;
	private boolean scrollBarAllowed = true;
	private EasyHorizontalSwipeGestureDetector.Listener horizontalSwipeGestureListener = null;
	private EasyHorizontalSwipeGestureDetector horizontalSwipeGestureDetector;
	private Timer scrollBarFadeOutCheckTimer = null;
	
	/**
	 * Turns the scroll bar sizes from centimetres into pixels, sets up the columns, starts the
	 * fade-out check and enables click and long click so touch events arrive here.
	 */
	public EasyAndroidTableView(Activity activity, boolean wrapText, List<String> columnNames){
		super(activity);
		this.activity = activity;
		this.scrollBarWidth = Math.round(EasyAndroidGUIUtil.getPixelWidthForCM(activity, 0.8f));
		this.scrollBarButtonHeight = Math.round(EasyAndroidGUIUtil.getPixelHeightForCM(activity, 1f));
		this.wrapText = wrapText;
		init(columnNames);
		
		startScrollBarFadeOutCheckTimer();
		
		this.setClickable(true);
		this.setLongClickable(true);
		
		// The swipe listener field is read only when a swipe happens, so it may be set after
		// construction; while it is null, swipes are dropped.
		this.horizontalSwipeGestureDetector = new EasyHorizontalSwipeGestureDetector(activity, new EasyHorizontalSwipeGestureDetector.Listener() {
			@Override
			public void swipeActionPerformed(EasyHorizontalSwipeGestureDetector.Direction d) {
				if (horizontalSwipeGestureListener != null){
					horizontalSwipeGestureListener.swipeActionPerformed(d);
				}
			}
		});
	}
	
	/**
	 * The null guard keeps one repeating check at most; it runs at once and then every 1000 ms on
	 * the timer thread.
	 */
	private void startScrollBarFadeOutCheckTimer(){
		if (scrollBarFadeOutCheckTimer == null){
			scrollBarFadeOutCheckTimer = new Timer();
			scrollBarFadeOutCheckTimer.scheduleAtFixedRate(new TimerTask(){
				@Override
				public void run() {
					checkScrollBarFadeOutTimerActionPerformed();
				}
			}, 0, 1000);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Recreates the timer, since detaching cancels it and sets it to null.
		startScrollBarFadeOutCheckTimer();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Cancelling ends the timer thread; the null lets a later attach start it again.
		if (scrollBarFadeOutCheckTimer != null){
			scrollBarFadeOutCheckTimer.cancel();
			scrollBarFadeOutCheckTimer = null;
		}
		super.onDetachedFromWindow();
	}

	public void setHorizontalSwipeGestureListener(EasyHorizontalSwipeGestureDetector.Listener horizontalSwipeGestureListener) {
		this.horizontalSwipeGestureListener = horizontalSwipeGestureListener;
	}

	public void setStopWatch(StopWatch stopWatch){
		this.stopWatch = stopWatch;
	}
	
	/**
	 * New sizes change every row height, so the cache is dropped and scrollPosMax reset until the
	 * next measuring pass.
	 */
	public void setFontSizeAndRowHeight(int fontSize, int rowHeight){
		this.fontSize = fontSize;
		this.rowHeight = rowHeight;
		this.rowHeights = null;
		scrollPosMax = rows.size() - 1;
		redraw();
	}

	/**
	 * Resets the table to the given columns: clears rows and selection and gives every column a
	 * width of 60 pixels. It waits for any draw in progress before each step so onDraw never sees
	 * half-changed lists.
	 */
	public synchronized void init(List<String> columnNames){
		waitUntilDrawingDone();
		clearAllRows();
		waitUntilDrawingDone();
		this.columnNames = columnNames;
		waitUntilDrawingDone();
		columnWidth.clear();
		for (int i=0; i<columnNames.size();i++){
			waitUntilDrawingDone();
			columnWidth.add(60);
		}
	}
	
	/**
	 * Polls every millisecond until onDraw clears drawingInProgress.
	 */
	private void waitUntilDrawingDone(){
		while (drawingInProgress){
			sleep(1);
		}
	}
	
	public void addSelectionListener(EasyAndroidTableViewSelectionListener listener) {
		this.selectionListeners.add(listener);
	}

	public void addScrollListener(EasyAndroidTableViewScrollListener listener) {
		this.scrollListeners.add(listener);
	}

	public void setSelectable(boolean selectable){
		this.selectable = selectable;
	}
	
	/**
	 * Runs on the timer thread once a second. Fade-out starts only when the bar is fully visible,
	 * no touch came for over 6000 ms and no fade-out runs; a last touch at 10000 and a check at
	 * 16500 give 6500 > 6000, so it starts.
	 */
	private void checkScrollBarFadeOutTimerActionPerformed() {
   		long time = System.currentTimeMillis();

   		if ((time - lastTouchTime > 6000) && scrollBarVisibleFactor == 1 && (!scrollBarFadeOutTimerRunning)){
			startScrollBarFadeOutTimer();
		}
	}

	/**
	 * Each step is a one-shot Timer 100 ms later; nothing starts while fading in, so a touch that
	 * fades the bar in stops the fade-out chain.
	 */
	private void startScrollBarFadeOutTimer() {
		if (!scrollBarFadeInTimerRunning){
			scrollBarFadeOutTimerRunning = true;
			new Timer().schedule(new TimerTask() {
	    		@Override
				public void run() {
	    			scrollBarFadeOutTimerActionPerformed();
	    		}
	    	}, 100);
		}
	}

	/**
	 * Each step takes 0.1 off, so a full bar is gone after roughly ten steps, about one second;
	 * the final set to exactly 0 stops onDraw from drawing it.
	 */
	private void scrollBarFadeOutTimerActionPerformed() {

		scrollBarVisibleFactor -= 0.1;
		
		if (scrollBarVisibleFactor <= 0) {
				scrollBarFadeOutTimerRunning = false;
				scrollBarVisibleFactor = 0;
		} else {
			startScrollBarFadeOutTimer();
		}
		redraw();
	}

	public EasyAndroidTableView(Activity activity, boolean wrapText, String ... columnNames){
		this(activity, wrapText, Arrays.asList(columnNames));
	}
	
	/**
	 * Accepts 0 to columnNames.size() - 1; with three columns, index 3 throws. The width is in
	 * pixels, and neither the height cache nor a redraw is touched.
	 */
	public void setColumnWidth(int columnIndex, int width) throws Exception{
		if (columnIndex < 0){
			throw new Exception("Column index may not be < 0!");
		}
		if (columnIndex >= columnNames.size()){
			throw new Exception("Given index: " + columnIndex + ", maximum allowed index: " + columnNames.size());
		}
		columnWidth.set(columnIndex, width);
	}
	
	public void setRows(List<EasyAndroidTableViewRow<K>> rows) throws Exception{
		clearAllRows();
		addRows(rows);
	}

	/**
	 * Checks each row's cell count against the column count as it goes, so an invalid row throws
	 * after the rows before it in the list have already been added, and no redraw is posted for
	 * them.
	 */
	public synchronized void addRows(List<EasyAndroidTableViewRow<K>> rowsToAdd) throws Exception{
		
		for (EasyAndroidTableViewRow<K> rowObject: rowsToAdd){
			if (rowObject.getRowData().size() != columnNames.size()){
				throw new Exception("Wrong number of cells in row. Expected: " + columnNames.size() + " given: " + rowObject.getRowData().size());
			}
			waitUntilDrawingDone();
			this.rowObjects.add(rowObject.getRowObject());
			waitUntilDrawingDone();
			this.rows.add(rowObject.getRowData());
			// Clearing both cached values makes the next onDraw measure again, which also
			// recomputes scrollPosMax.
			this.allRowsVisible = null;
			this.rowHeights = null;
			scrollPosMax = rows.size() - 1;
		}
		redraw();
	}
	
	public synchronized void addRow(K rowObject, String toolTipText, List<Object> rowData) throws Exception{
		waitUntilDrawingDone();
		if (rowData.size() != columnNames.size()){
			throw new Exception("Wrong number of cells in row. Expected: " + columnNames.size() + " given: " + rowData.size());
		}
		waitUntilDrawingDone();
		this.rowObjects.add(rowObject);
		waitUntilDrawingDone();
		this.rows.add(rowData);
		this.allRowsVisible = null;
		this.rowHeights = null;
		scrollPosMax = rows.size() - 1;
		redraw();
	}
	
	/**
	 * Checks row against rows.size() and column against that row's own size; a new value can
	 * change the row height, so the cache is dropped.
	 */
	public synchronized void setValueAt(Object value, int row, int column) throws Exception{
		waitUntilDrawingDone();
		if (row < 0){
			throw new Exception("row < 0");
		}
		if (row >= rows.size()){
			throw new Exception("Row index " + row + " >= number of rows: " + rows.size());
		}
		List<Object> rowList = rows.get(row);
		if (column < 0){
			throw new Exception("Column < 0");
		}
		if (column >= rowList.size()){
			throw new Exception("Column " + column + " >= number of columns: " + rowList.size());
		}
		waitUntilDrawingDone();
		rowList.set(column, value);
		this.rowHeights = null;
		scrollPosMax = rows.size() - 1;
		redraw();
	}

	
	/**
	 * Arrays.asList gives a fixed-size list backed by the array, so setValueAt can replace cells
	 * but the row list cannot grow.
	 */
	public void addRow(K rowObject, String toolTipText, Object ... rowData) throws Exception{
		this.addRow(rowObject, toolTipText, Arrays.asList(rowData));
	}

	/**
	 * Fills the view with the empty-space color, measures rows if the cache is empty, paints the
	 * rows from scrollPos, then draws the scroll bar if visible. Exceptions are logged and
	 * swallowed, and finally clears drawingInProgress even on the early return.
	 */
	@Override
	protected synchronized void onDraw(Canvas paramCanvas) {
		try {
			drawingInProgress = true;
			String stopWatchCategory = "EasyAndroidTableView.OnDraw";
			if (stopWatch != null){
				stopWatch.start(stopWatchCategory, null);
			}
	
			//no width and height: nothing to draw
			if (getWidth() == 0 || getHeight() == 0){
				return;
			}
			
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			
			paint.setColor(emptySpaceBackgroundColor);
			
			paramCanvas.drawPaint(paint);
			
			
			paint.setTextSize(fontSize);
			
			//measure the row heights first if they are not known yet
			if (rowHeights == null){
				if (stopWatch != null){
					stopWatch.start("measureRowHeights", stopWatchCategory);
				}
				rowHeights = drawTableRows(paramCanvas, paint, true);
				if (stopWatch != null){
					stopWatch.stop("measureRowHeights");
				}
			}
			
			if (stopWatch != null){
				stopWatch.start("drawTabeRows", stopWatchCategory);
			}
			drawTableRows(paramCanvas, paint, false);
			if (stopWatch != null){
				stopWatch.stop("drawTabeRows");
			}
			
			if (scrollBarVisibleFactor > 0){
				if (stopWatch != null){
					stopWatch.start("drawScrollBar", stopWatchCategory);
				}
				drawScrollBar(paramCanvas, paint);
				if (stopWatch != null){
					stopWatch.stop("drawScrollBar");
				}
			}
			
			if (stopWatch != null){
				stopWatch.stop(stopWatchCategory);
			}
			// Lets CheckArrowLongPressTask take its next repeat step.
			this.drawingAfterScrollingDone = true;
		} catch (Exception e) {
			EasyAndroidLogger.error(e);
			e.printStackTrace();
		} finally {
			drawingInProgress = false;
		}
	}

	/**
	 * With selfMeasure true it walks every row from index 0, returns the heights with the header
	 * first, and sets allRowsVisible, enoughSpaceForKnop and scrollPosMax before bringing
	 * scrollPos into range. With false it paints the header and rows from scrollPos down, stops at
	 * the first row running past the view height and returns null.
	 */
	private List<Integer> drawTableRows(Canvas paramCanvas, Paint paint, boolean selfMeasure) {
		SortedSet<Integer> newVisibleRows;
		synchronized (EasyAndroidTableView.this) {
			newVisibleRows = new TreeSet<Integer>();
			List<Integer> rowHeights = new ArrayList<Integer>();
			int maximumY = getHeight();
			int y = 0;
			//draw header row
			if (headerRowVisible){
				// drawRow returns the tallest cell, and a row is never shorter than rowHeight.
				int height = Math.max(rowHeight, drawRow(paramCanvas, paint, 0, y, this.columnNames, headerForegroundColor, headerBackgroundColor, null, selfMeasure));
				y += height;
			}
			rowHeights.add(y);
		
			//draw all other rows
			boolean paintingEvenRow = true;
			int rowIndex = 0;
			synchronized (EasyAndroidTableView.this) {
				for (List<Object> row: this.rows){
					if (selfMeasure 
							|| (rowIndex >= scrollPos)){
						int height;
						int foregroundColor = 0;
						int backgroundColor = 0;
						if (!selfMeasure){
							if (paintingEvenRow){
								foregroundColor = evenRowForegroundColor;
							} else {
								foregroundColor = oddRowForegroundColor;
							}
							if (paintingEvenRow){
								backgroundColor = evenRowBackgroundColor;
							} else {
								backgroundColor = oddRowBackgroundColor;
							}
							// Selection colors override both parity colors.
							if (selectedRowIndices.contains(rowIndex)){
								foregroundColor = selectionRowForegroundColor;
								backgroundColor = selectionRowBackgroundColor;
							}
						}
						height = Math.max(rowHeight, drawRow(paramCanvas, paint, 0, y, row, foregroundColor, backgroundColor, null, selfMeasure));
						y += height;
						if (selfMeasure){
							rowHeights.add(height);
						}
					}
					if (paintingEvenRow){
						paintingEvenRow = false;
					} else {
						paintingEvenRow = true;
					}
					rowIndex++;
					if (!selfMeasure){
						// When the painted bottom passes the view height, the last recorded index
						// is dropped (or the set cleared if it holds one or none) and stored as
						// visibleRows. If every row fits, visibleRows keeps its old value.
						if (y > maximumY){
							if (newVisibleRows.size() > 1){
								newVisibleRows.remove(newVisibleRows.last());
							} else {
								newVisibleRows.clear();
							}
							visibleRows = newVisibleRows;
							rowHeights = null;
							break;
						}
					}
					if (!selfMeasure){
						if (rowIndex >= scrollPos){
							newVisibleRows.add(rowIndex);
						}
					}
				}
			}
			if (selfMeasure){
				// Only ever set to true here; a table that does not fit leaves the field as it
				// was.
				if (y <= maximumY){
					allRowsVisible = true;
				}
				// rowHeights.get(0) is the header height.
				int secondRowHeight = rowHeight;
				if (rowHeights != null){
					if (!rowHeights.isEmpty()){
						secondRowHeight = rowHeights.get(0);
					}
				}
				// The knob needs the header plus three button heights: a 400 pixel view with a 20
				// pixel header and 60 pixel buttons gives 400 - (20 + 180) = 200, which is at
				// least 0, so true.
				enoughSpaceForKnop = (maximumY - (secondRowHeight + (scrollBarButtonHeight * 3))) >= 0;
				scrollPosMax = this.rows.size() - calculateRowsOnLastScreen(rowHeights,maximumY) - 1;
				// Scroll listeners are called here on every measuring pass, even when scrollPos
				// keeps its value.
				changeScrollPos(EasyUtil.putInRange(scrollPos,0, scrollPosMax));
			} else {
				rowHeights = null;
			}
			return rowHeights;
		}
	}

	/**
	 * Listeners are called on the calling thread with no check for an unchanged value.
	 */
	private void changeScrollPos(int newPos) {
		this.scrollPos = newPos;
		for (EasyAndroidTableViewScrollListener i : scrollListeners){
			i.scrollPosChanged(scrollPos);
		}
	}

	/**
	 * Sums heights from the last entry backwards until they reach height, then passes answer - 2
	 * to EasyUtil.putInRange with 1 and size - 2 as the range. With six heights of 20 and height
	 * 50 the sums are 20, 40, 60, so it stops at answer 2; an empty list gives 1.
	 */
	private int calculateRowsOnLastScreen(List<Integer> rowHeights, int height) {
		if (rowHeights.size() == 0){
			return 1;
		}

		int answer = 0;
		int y = 0;
		do {
			y += rowHeights.get(rowHeights.size() - answer - 1);
			if (y >= height){
				return EasyUtil.putInRange(answer - 2, 1, rowHeights.size() - 2);
			}
			answer++;
		} while (answer < rowHeights.size());
		
		return EasyUtil.putInRange(answer - 2, 1, rowHeights.size() - 2);
	}

	/**
	 * postInvalidate works from any thread, so timer threads and background tasks can ask for a
	 * repaint; onDraw runs later on the UI thread.
	 */
	private void redraw(){
		try {
			postInvalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The bar starts below the header: background over the rest of the height, up button at the
	 * top, down button at the bottom, knob in between. scrollPosShared is scrollPos /
	 * scrollPosMax; 5 / 10 = 0.5 puts the knob half of knopSize below the up button.
	 */
	private void drawScrollBar(Canvas paramCanvas, Paint paint) {
		int headerHeight = rowHeights.get(0);
		float width = this.getWidth();
		float height = this.getHeight();
		float scrollPosShared = (float) (scrollPos/ (double) (scrollPosMax));
		float knopSize = height - headerHeight - (scrollBarButtonHeight * 3);
		// With scrollPos and scrollPosMax both 0, the double division gives NaN, whose string form
		// is "NaN", and the knob then sits at the top.
		if ("NaN".equals(""+scrollPosShared)){
			scrollPosShared = 0;
		}
		
		//background
		int x1 = (int) (width - (scrollBarWidth));
		// x2 and y2 are a width and a height, not corner coordinates; the helpers take x, y,
		// width, height.
		int x2 = scrollBarWidth;
		int y1 = headerHeight;
		int y2 = scrollBarButtonHeight;

		// One copy gives the whole bar a single opacity while the timer threads keep changing the
		// field.
		float visibleFactor = this.scrollBarVisibleFactor;
		
		paint.setStrokeWidth(EasyAndroidGUIUtil.getPixelWidthForCM(activity, 0.05f));
		this.drawScrollBarBackground(paramCanvas, paint, visibleFactor, x1, y1, x2, height - headerHeight);
		
		// if enough free space
		if (isTrue(enoughSpaceForKnop)){
			//knop
			int knopY = (int) (y1 + y2 + (knopSize * scrollPosShared));
			this.drawScrollBarKnop(paramCanvas, paint, visibleFactor, x1, knopY, x2, y2);
		}
				
		//up button
		drawScrollBarButton(paramCanvas, paint, visibleFactor, Direction.UP, x1, y1, x2, y2);

		//down button
		drawScrollBarButton(paramCanvas, paint, visibleFactor, Direction.DOWN, x1, (int) (height - y2), x2, y2);
	}

	/**
	 * Fills the knob with the faded color, draws three grip bars of thickness ch spaced ch apart
	 * around the vertical centre, then a black frame.
	 */
	private void drawScrollBarKnop(Canvas paramCanvas, Paint paint, float visibleFactor, int x, int y, int width, float height) {
		//rectangle
		paint.setARGB((int) (255*visibleFactor),Color.red(scrollBarKnopColor),Color.green(scrollBarKnopColor),Color.blue(scrollBarKnopColor));
		
		paint.setStyle(Paint.Style.FILL);

		paramCanvas.drawRect(x, y, x + width, y+height, paint);
		
		//grid
		int ccw = (int) EasyAndroidGUIUtil.getPixelWidthForCM(activity, 0.2f);
		int ch = (int) EasyAndroidGUIUtil.getPixelWidthForCM(activity, 0.1f);
		float cHeigh = y + ((height - ch + 0) / 2f);
		
		// Color.BLACK is opaque, so the grip bars do not fade with the rest of the bar.
		paint.setColor(Color.BLACK);
		paramCanvas.drawRect(x + ccw, cHeigh, x + width - ccw, cHeigh + ch, paint);
		paramCanvas.drawRect(x + ccw, cHeigh - (ch*2), x + width - ccw, cHeigh - (ch*1), paint);
		paramCanvas.drawRect(x + ccw, cHeigh + (ch*2), x + width - ccw, cHeigh + (ch*3), paint);

		//frame
		paint.setARGB((int) (255*visibleFactor),0,0,0);
		paint.setStyle(Paint.Style.STROKE);
		paramCanvas.drawRect(x, y, x + width, y+height, paint);
	}

	/**
	 * Fills a closed path through the three points with the current paint.
	 */
	private void drawTriangle(Canvas paramCanvas, Paint paint, float x1, float y1, float x2, float y2, float x3, float y3) {
		paint.setAntiAlias(true);
		paint.setStrokeWidth(2);
		paint.setStyle(Paint.Style.FILL);

		Path wallpath = new Path();
		wallpath.setFillType(Path.FillType.EVEN_ODD);
		wallpath.moveTo(x1, y1);
		wallpath.lineTo(x2, y2);
		wallpath.lineTo(x3, y3);
		wallpath.lineTo(x1, y1);
		wallpath.close();

		paramCanvas.drawPath(wallpath, paint);
	}

	/**
	 * Draws the button rectangle, a black triangle whose base and apex swap edges between UP and
	 * DOWN, and a frame, all at the same faded alpha.
	 */
	private void drawScrollBarButton(Canvas paramCanvas, Paint paint, float visibleFactor, Direction upOrDown, int x, int y, int width, float height) {
		paint.setARGB((int) (255*visibleFactor),Color.red(scrollBarButtonColor),Color.green(scrollBarButtonColor),Color.blue(scrollBarButtonColor));
		
		paint.setStyle(Paint.Style.FILL);

		paramCanvas.drawRect(x, y, x + width, y+height, paint);
		int tp = width - (int) (EasyAndroidGUIUtil.getPixelWidthForCM(activity, 0.1f));

		paint.setARGB((int) (255*visibleFactor),0,0,0);
		if (upOrDown == Direction.DOWN){
			drawTriangle(paramCanvas, paint, x + tp, y+height - tp, x + width - tp, y+height - tp, (width / 2) + x, y + tp);
		} else {
			drawTriangle(paramCanvas, paint, x + tp, y + tp, x + width - tp, y + tp, (width / 2) + x, y+height - tp);
		}
		
		paint.setStyle(Paint.Style.STROKE);
		paramCanvas.drawRect(x, y, x + width, y+height, paint);
	}

	/**
	 * Filled with the faded background color, then framed in black at the same alpha.
	 */
	private void drawScrollBarBackground(Canvas paramCanvas, Paint paint, float visibleFactor, int x, int y, int width, float height) {
		paint.setARGB((int) (255*visibleFactor),Color.red(scrollBarBackgroundColor),Color.green(scrollBarBackgroundColor),Color.blue(scrollBarBackgroundColor));
		
		paint.setStyle(Paint.Style.FILL);
		
		paramCanvas.drawRect(x, y, x + width, y+height, paint);
		paint.setARGB((int) (255*visibleFactor),0,0,0);
		paint.setStyle(Paint.Style.STROKE);
		paramCanvas.drawRect(x, y, x + width, y+height, paint);
	}

	/**
	 * Pass 0 draws the cells to learn the tallest one, then fills the row background over them;
	 * pass 1 draws the cells again on top together with the grid frames. The background needs the
	 * height, which is only known after drawing. When measuring, both passes only collect heights.
	 */
	private int drawRow(Canvas paramCanvas, Paint paint, int rowX, int y, List<?> cellNames, int foregroundColor, int backgroundColor, Paint.Align align, boolean selfMeasure) {
		int maxHeight = 0;
		int attempts = 2;
		for (int attempt=0; attempt < attempts; attempt++){
			int x = rowX;
			for (int iCell = 0; iCell < cellNames.size(); iCell++) {
				int cellHeight = drawCell(paramCanvas, paint, x, y, columnWidth.get(iCell), cellNames.get(iCell), foregroundColor, align, selfMeasure);
				maxHeight = Math.max(maxHeight, cellHeight);
				if ((attempt != 0) && (!selfMeasure)) {
					paint.setStyle(Paint.Style.STROKE);
					paint.setColor(gridColor);
					// maxHeight carries over from pass 0, so each frame spans the full row height.
					paramCanvas.drawRect(x, y, columnWidth.get(iCell)+x, y+maxHeight, paint);
				}
				x += columnWidth.get(iCell);
			}
			if (attempt == 0 
					&& !selfMeasure
					){
				paint.setColor(backgroundColor);
				paint.setStyle(Paint.Style.FILL);
				// The fill spans the whole view width, so space right of the last column also gets
				// the row color.
				paramCanvas.drawRect(rowX, y, this.getWidth()+rowX, y+maxHeight, paint);
			}
		}
		return maxHeight;
	}

	
	/**
	 * Bitmap cells go to the bitmap drawer; anything else, null included, is drawn as text.
	 */
	private int drawCell(Canvas paramCanvas, Paint paint, int x, int y, int width, Object cell, int foregoundColor, Paint.Align align, boolean selfMeasure) {
		int theRowHeight;
		
		if (cell instanceof Bitmap) {
			Bitmap bitmap = (Bitmap) cell;
			theRowHeight = drawBitmapCell(paramCanvas, paint, x, y, width, bitmap, foregoundColor, selfMeasure);
		} else {
			theRowHeight = drawTextCell(paramCanvas, paint, x, y, width, cell, foregoundColor, align, selfMeasure);
		}
		
		return theRowHeight;
	}

	/**
	 * When scaling, the height is rowHeight and the width scales by the same factor: an 80 by 40
	 * bitmap at rowHeight 20 gives factor 0.5 and is drawn 40 by 20. Unscaled, it is drawn at its
	 * own size and its height becomes the row height.
	 */
	private int drawBitmapCell(Canvas paramCanvas, Paint paint, int x, int y, int width, Bitmap bitmap,
			int foregoundColor, boolean selfMeasure) {
		int theRowHeight;
		if (scaleImagesToRowHeight){
			theRowHeight = this.rowHeight;
		} else {
			theRowHeight = bitmap.getHeight();
		}
		if (!selfMeasure){
			if (scaleImagesToRowHeight){
				double factor = rowHeight / (double) bitmap.getHeight();
				// destWidth is the absolute right edge, x plus the scaled width.
				int destWidth = (int) (x + bitmap.getWidth() * factor); 
				Rect dstRect = new Rect(x, y, destWidth, this.rowHeight + y);
				paramCanvas.drawBitmap(bitmap, null, dstRect, null);
			} else {
				paramCanvas.drawBitmap(bitmap, x, y, paint);
			}
		}
		return theRowHeight;
	}

	private int drawTextCell(Canvas paramCanvas, Paint paint, int x, int y, int width, Object cell, int foregoundColor, Paint.Align align,
			boolean selfMeasure) {
		// Starting from rowHeight keeps the result from dropping below it.
		int theRowHeight = rowHeight;
		//align depends on the type of cell
		if (!selfMeasure){
			if (align == null){
				if (cell == null){
					paint.setTextAlign(Paint.Align.LEFT);
				} else {
					// Numbers are right-aligned only when not wrapping; null and other objects are
					// left-aligned.
					if (cell != null && (cell instanceof Integer || cell instanceof Long || cell instanceof Double || cell instanceof Float)){
						if (this.wrapText){
							paint.setTextAlign(Paint.Align.LEFT);
						} else {
							paint.setTextAlign(Paint.Align.RIGHT);
						}
					} else {
						paint.setTextAlign(Paint.Align.LEFT);
					}
				}
			} else {
				paint.setTextAlign(align);
			}
			paint.setColor(foregoundColor);
		}

		// fontMetrics.top is negative, so y - top moves the baseline down far enough for the glyph
		// tops to sit at y.
		Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();

		// String concatenation turns a null cell into the text "null".
		String text = "" + cell;
		
		if (this.wrapText){
			// Only in wrapping mode can the reported height exceed rowHeight; the unwrapped call
			// passes true for breaking within words and ignores the returned height.
			int height = EasyAndroidGUIUtil.drawAndWrapText(text, x, y - fontMetrics.top, width + x, rowHeight, paramCanvas, paint, selfMeasure, this.breakWithinWords);
			theRowHeight = Math.max(theRowHeight, height);
		} else {
			EasyAndroidGUIUtil.drawAndWrapText(text, x, y - fontMetrics.top, width + x, rowHeight, paramCanvas, paint, selfMeasure, true);
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(this.gridColor);
		
		return theRowHeight;
	}

	/**
	 * A copy in ascending order, since the set is a TreeSet.
	 */
	public List<Integer> getSelectedRowIndexesAsList(){
		return new ArrayList<Integer>(this.selectedRowIndices);
	}
	
	/**
	 * Drops null, negative and out-of-range indices; when not selectable the result is always
	 * empty. With three rows, [2, 5, -1] becomes {2}.
	 */
	public void setSelectedRowIndexes(List<Integer> selectedRowIndices){
		SortedSet<Integer> newIndexes = new TreeSet<Integer>();
		if (selectable){
			for (Integer i : selectedRowIndices){
				if ( (i != null) && (i >= 0) && (i < this.rowObjects.size())){
					newIndexes.add(i);
				}
			}
		}
		changeSelectedRowIndices(newIndexes);
	}
	
	/**
	 * Each listener gets its own copy, so changing it does not touch the table's selection.
	 */
	private void informSelectionListeners(){
			for (EasyAndroidTableViewSelectionListener i : selectionListeners){
				i.selectionChanged(new TreeSet<Integer>(selectedRowIndices));
			}
	}

	public void setSelectedRowIndex(int selectedRowIndex){
		if ( (selectable) && (selectedRowIndex < this.rowObjects.size()) && (selectedRowIndex >= 0)){
			changeSelectedRowIndices(EasyUtil.toSortedSet(selectedRowIndex));
		} else {
			changeSelectedRowIndices(new TreeSet<Integer>());
		}
	}
	/**
	 * Selects the first row whose object equals the given one, null matching null; if none matches
	 * the selection is cleared.
	 */
	public void setSelectionByRowObject(K rowObject){
		for (int i=0; i<this.rowObjects.size(); i++){
			K candidate = this.rowObjects.get(i);
			boolean equals;
			if (candidate == null){
				equals = (rowObject == null);
			} else {
				equals = candidate.equals(rowObject);
			}
			if (equals){
				setSelectedRowIndex(i);
				return;
			}
		}
		setSelectedRowIndexes(new ArrayList<Integer>());
	}
	public int getNumberOfRows() {
		return rows.size();
	}

	/**
	 * Selection is cleared first so listeners hear of it before the rows vanish; allRowsVisible
	 * true keeps the scroll bar from fading in, and scrollPos is left as it was.
	 */
	public synchronized void clearAllRows() {
		waitUntilDrawingDone();
		changeSelectedRowIndices(EasyUtil.toSortedSet());
		waitUntilDrawingDone();
		rows.clear();
		rowObjects.clear();
		this.allRowsVisible = true;
		this.rowHeights = null;
		scrollPosMax = 1;
		redraw();
	}

	public K getRowObject(int index) {
		if ( (index < this.rowObjects.size()) && (index >= 0)){
			return rowObjects.get(index);
		}
		return null;
	}

	/**
	 * Returns the field itself, so changes through it alter the table's row objects directly and
	 * must keep the same size as rows.
	 */
	public List<K> getAllRowObjects() {
		return rowObjects;
	}	

	/**
	 * Rows are removed from the end and filled up with rows of empty strings and null row objects.
	 * Zero or less clears the table as clearAllRows does and scrolls to the top.
	 */
	public synchronized void setNumberOfRows(int numberOfRows) throws Exception {
		waitUntilDrawingDone();
		if (numberOfRows > 0){
			//remove or add rows so that we have exactly numberOfRows number of rows
			waitUntilDrawingDone();
			// Removes from the end, taking the row object and the cell list of the same index
			// together.
			while (this.getNumberOfRows() > numberOfRows){
				this.rowObjects.remove(this.rows.size() - 1);
				this.rows.remove(this.rows.size() - 1);
			}		
			waitUntilDrawingDone();
			// Each new row is a list of empty strings, one per column, with a null row object,
			// added through addRow.
			while (this.getNumberOfRows() < numberOfRows){
				List<Object> data = new ArrayList<Object>();
				for (int i=0; i<this.columnNames.size(); i++){
					data.add("");
				}
				try {
					addRow(null, null, data);
				} catch (Exception e) {
					throw new Exception("Could not add row", e);
				}
			}
			this.rowHeights = null;
			scrollPosMax = rows.size() - 1;
			this.allRowsVisible = null;
			if (scrollPos > getNumberOfRows()){
				changeScrollPos(getNumberOfRows() - 1);
			}
			// Re-applying the current selection drops indices that no longer exist after
			// shrinking.
			setSelectedRowIndexes(this.getSelectedRowIndexesAsList());
			redraw();
		} else {
			clearAllRows();
			changeScrollPos(0);
		}
	}
	
	/**
	 * No bounds check; an index outside the list throws from List.set.
	 */
	public void setRowObject(int index, K rowObject){
		rowObjects.set(index, rowObject);
	}

	/**
	 * Moves the selection down or up a row. If no row is selected: selects the first row
	 */
	public void navigateSelectedRow(Direction direction) {
		if (this.getNumberOfRows() == 0){
			return;
		}
		// With nothing selected, row 0 is selected first and then moved, so DOWN on a table of at
		// least two rows ends on row 1.
		if (this.getSelectedRowIndexesAsList().isEmpty()){
			this.setSelectedRowIndexes(Collections.singletonList(0));
		}
		// Uses the lowest selected index, so a multi-row selection collapses to one row.
		int selectedIndex = this.getSelectedRowIndexesAsList().get(0);
		
		if (direction == Direction.DOWN){
			int newIndex = selectedIndex + 1;
			if (newIndex >= this.getNumberOfRows()){
				newIndex = this.getNumberOfRows() - 1;
			}
			selectedIndex = newIndex;
		} else if (direction == Direction.UP){
			int newIndex = selectedIndex - 1;
			if (newIndex < 0){
				newIndex = 0;
			}
			selectedIndex = newIndex;
		}

		this.setSelectedRowIndexes(Collections.singletonList(selectedIndex));
		
	}
	
	/**
	 * Unlike the list overload, this one neither filters indices nor checks selectable.
	 */
	public void setSelectedRowIndexes(int[] selectedRowIndices){
		changeSelectedRowIndices(new TreeSet<Integer>(EasyUtil.toList(selectedRowIndices)));
	}
	
	/**
	 * Returns the object of the lowest selected row, or null when nothing is selected or the index
	 * is out of range.
	 */
	public synchronized K getRowObjectOfSelectedRow(){
		K answer = null;
		if (selectedRowIndices.size() != 0){
			synchronized (rowObjects) {
				Integer firstIndex = selectedRowIndices.first();
				if ((firstIndex != null) && (firstIndex >= 0) && (firstIndex < rowObjects.size())){
					answer = rowObjects.get(firstIndex);
				}
			}
		}
		return answer;
	}

	/**
	 * getRowObject returns null for indices now out of range, so the list may hold nulls.
	 */
	public List<K> getRowObjectsListOfSelectedRows() {
		List<K> answer = new ArrayList<K>();
		for (int i: selectedRowIndices){
			answer.add(getRowObject(i));
		}
		return answer;
	}

	/**
	 * Both helpers treat null as false.
	 */
	private boolean isNullOrFalse(Boolean value){
		if (value == null){
			return true;
		}
		return !value;
	}

	private boolean isTrue(Boolean value) {
		return (value == null) ? false : value;
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		// Resetting the press timestamps keeps a long press from firing across a focus change.
		lastPressOnArrowTime = null;
		lastPressOnItemTime = null;
	}
	
	@Override
	public void clearFocus() {
		super.clearFocus();
		lastPressOnArrowTime = null;
		lastPressOnItemTime = null;
	}

	/**
	 * Feeds the swipe detector, starts the row long-press watcher, records the touch time, then on
	 * DOWN or MOVE routes the touch either to the scroll bar or to row selection. UP only clears
	 * the press state; other actions are reported as not handled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		this.horizontalSwipeGestureDetector.onTouchEvent(event);
		boolean handled = true;
		
		// A watcher starts on any non-UP event while none is running and no long-press callbacks
		// are pending.
		if ((checkRowLongPressTask == null) 
				&& (!waitingForLongClickListeners)
				&& (event.getAction() != MotionEvent.ACTION_UP)
				){
			checkRowLongPressTask = new CheckRowLongPressTask();
			checkRowLongPressTask.execute();
		}
		lastTouchTime = System.currentTimeMillis();
		if (event.getAction() == MotionEvent.ACTION_UP){
			lastPressOnItemTime = null;
			lastPressOnArrowTime = null;
			pressed = false;
		}

		boolean touchEvent = (event.getAction() == MotionEvent.ACTION_DOWN);
		if (touchEvent || event.getAction() == MotionEvent.ACTION_MOVE){
			pressed = true;
			if (rowHeights == null){ //probably not drawn yet
				//do nothing
			} else {
				// Fades in only when not full, not already fading in, rows may not all fit and the
				// bar is allowed; otherwise it just repaints.
				if ((scrollBarVisibleFactor < 1) && (!scrollBarFadeInTimerRunning) && isNullOrFalse(allRowsVisible) && scrollBarAllowed){
					startScrollBarFadeInTimer();
				} else {
					redraw();
				}
				int x = (int) event.getX();
				int y = (int) event.getY();
				float width = this.getWidth();
				float height = this.getHeight();
				int headerHeight = rowHeights.get(0);
				
				//scrollbar touched
				if (x > (width - scrollBarWidth)){
					lastPressOnItemTime = null;
					boolean isTouchedOnUpButton = (y > headerHeight) && (y - headerHeight < scrollBarButtonHeight);
					boolean isTouchedOnDownButton = (y > (height - scrollBarButtonHeight));
					
					// Arrow buttons react only to DOWN; MOVE can still drag the knob and change
					// the selection.
					if (touchEvent){
						if (isTouchedOnUpButton){ //up button
							handleScrollButtonEvent(Direction.UP);
						} else if (isTouchedOnDownButton){ //down button
							handleScrollButtonEvent(Direction.DOWN);
						} 
					}
					if ((!isTouchedOnUpButton) && (!isTouchedOnDownButton)){
						lastPressOnArrowTime = null;
					}
					if ((!isTouchedOnUpButton) && (!isTouchedOnDownButton) && isTrue(enoughSpaceForKnop)){
						// A zone of 1 cm beyond each button snaps to the top or bottom; the middle
						// maps linearly. With height 600, header 20, buttons 60 and zones 40, the
						// middle runs from y 120 over 420 pixels, so y 330 gives (330 - 120) / 420
						// = 0.5.
						int extremeScrollAreaSize = (int)EasyAndroidGUIUtil.getPixelHeightForCM(activity, 1);
						//somewhere between
						if (y < scrollBarButtonHeight + headerHeight + extremeScrollAreaSize){
							handleScrollBarEvent(0);
						} else if (y > height - scrollBarButtonHeight - extremeScrollAreaSize){
							handleScrollBarEvent(1);
						} else {
							handleScrollBarEvent((y - (headerHeight + scrollBarButtonHeight + extremeScrollAreaSize)) / (height - headerHeight - (scrollBarButtonHeight*2) - (extremeScrollAreaSize * 2)));
						}
					}
				} else {
					//item touched
					lastPressOnArrowTime = null;
					handleSelectEvent(y);
				}
			}
		} else {
			handled = false;
		}
		return handled;
	}

	/**
	 * Adds the cached heights from scrollPos down to find the touched row; rowHeights index i
	 * belongs to row i - 1. With header 20, rows of 20 and scrollPos 0, y 45 passes 40 and stops
	 * at 60, selecting row 1; touches above the header's bottom are ignored.
	 */
	private void handleSelectEvent(int y) {
		if (!selectable){
			lastPressOnItemTime = null;
		} else if (rowHeights == null){
			//probably not drawn yet
		} else {		
			int yy = rowHeights.get(0);
			if (yy > y){
				return;
			}
			for (int i=scrollPos + 1; i<rowHeights.size(); i++){
				yy += rowHeights.get(i);
				if (yy > y){
					changeSelectedRowIndices(new TreeSet<Integer>(Collections.singleton(i-1)));
					return;
				}
			}
			// A touch below the last painted height selects the last row, index rowHeights.size()
			// - 2.
			changeSelectedRowIndices(new TreeSet<Integer>(Collections.singleton(rowHeights.size()-2)));
		}
	}
	
	/**
	 * Compares the sets by their comma-joined string forms. An unchanged selection starts the
	 * long-press clock only if it is not already running, so MOVE events over one row keep the
	 * first start time; a change restarts the clock, stores the set, notifies listeners and
	 * repaints.
	 */
	private void changeSelectedRowIndices(SortedSet<Integer> newIndexes) {
		boolean same = EasyUtil.toString(this.selectedRowIndices, "", "", ",").equals(EasyUtil.toString(newIndexes, "", "", ","));
		if (same){
			if (lastPressOnItemTime == null && !waitingForLongClickListeners){
				lastPressOnItemTime = System.currentTimeMillis();
			}
		} else {
			if (!waitingForLongClickListeners){
				lastPressOnItemTime = System.currentTimeMillis();
			}
			this.selectedRowIndices = newIndexes;
			informSelectionListeners();
			redraw();
		}
	}

	/**
	 * The factor is held within 0 to 1 and scaled: with scrollPosMax 10, 0.46 gives round(4.6) =
	 * 5.
	 */
	private void handleScrollBarEvent(float factor) {
		float newValue = factor;
		if (newValue > 1){
			newValue = 1;
		}
		if (newValue < 0){
			newValue = 0;
		}
		changeScrollPos(Math.round(scrollPosMax * newValue));
		redraw();
	}

	/**
	 * The first press of a hold starts the clock and a fresh repeat task, cancelling any earlier
	 * one; every press scrolls one step at once.
	 */
	private void handleScrollButtonEvent(Direction d){
		//long press
		if (lastPressOnArrowTime == null){
			lastPressOnArrowTime = System.currentTimeMillis();
			if (checkArrowLongPressTask != null){
				checkArrowLongPressTask.cancel();
			}
			checkArrowLongPressTask = new CheckArrowLongPressTask();
			// The thread pool executor lets this task run beside the row watcher, which keeps
			// looping while pressed; AsyncTask.execute would queue it behind that watcher on its
			// serial executor.
			checkArrowLongPressTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		scroll(d);
	}

	/**
	 * Steps one row within 0 to scrollPosMax; a step at either end does nothing and leaves
	 * drawingAfterScrollingDone unchanged.
	 */
	private void scroll(Direction d) {
		this.lastScrollDirection = d;
		if (d == Direction.DOWN){
			if (scrollPos < scrollPosMax){
				changeScrollPos(scrollPos + 1);
				drawingAfterScrollingDone = false;
				redraw();
			}
		} else {//up
			if (scrollPos > 0){
				changeScrollPos(scrollPos - 1);
				drawingAfterScrollingDone = false;
				redraw();
			}
		}
	}

	/**
	 * Each step of 0.1 comes 200 ms after the previous one, so a hidden bar needs about two
	 * seconds to become fully visible.
	 */
	private void startScrollBarFadeInTimer() {
		scrollBarFadeInTimerRunning = true;
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				scrollBarFadeInTimerActionPerformed();
			}
		}, 200);
	}

	private void scrollBarFadeInTimerActionPerformed() {
		scrollBarVisibleFactor += 0.1;
		if (scrollBarVisibleFactor >= 1){
			scrollBarFadeInTimerRunning = false;
			scrollBarVisibleFactor = 1;
		} else {
			startScrollBarFadeInTimer();
		}
		try {
			redraw();
		} catch (Exception e) {
		}
	}

	/**
	 * The range is 0 to rows.size() - 1 rather than scrollPosMax, and no repaint is posted here.
	 */
	public void setScrollPos(int scrollPos){
		changeScrollPos(EasyUtil.putInRange(scrollPos, 0, this.rows.size() - 1));
	}
	
	public void scrollToSelection() {
		scrollToSelection(true);
	}

	/**
	 * With onlyIfInvisible, nothing happens if the first selected row is in visibleRows from the
	 * last paint pass; otherwise that row becomes the top row, limited by scrollPosMax.
	 */
	public void scrollToSelection(boolean onlyIfInvisible) {
		if (selectedRowIndices.isEmpty()){
			return;
		}
		int indexOfSelection = selectedRowIndices.first();
		if (onlyIfInvisible){
			if (visibleRows.contains(indexOfSelection)){
				return;
			}
		}
		changeScrollPos(EasyUtil.putInRange(indexOfSelection, 0, this.scrollPosMax));
		redraw();
	}

	public int getNumberOfColumns() {
		return this.columnNames.size();
	}

	public void setHeaderBackgroundColor(int headerBackgroundColor) {
		this.headerBackgroundColor = headerBackgroundColor;
	}

	public void setHeaderForegroundColor(int headerForegroundColor) {
		this.headerForegroundColor = headerForegroundColor;
	}

	public void setOddRowBackgroundColor(int oddRowBackgroundColor) {
		this.oddRowBackgroundColor = oddRowBackgroundColor;
	}

	public void setOddRowForegroundColor(int oddRowForegroundColor) {
		this.oddRowForegroundColor = oddRowForegroundColor;
	}

	public void setEvenRowBackgroundColor(int evenRowBackgroundColor) {
		this.evenRowBackgroundColor = evenRowBackgroundColor;
	}

	public void setEvenRowForegroundColor(int evenRowForegroundColor) {
		this.evenRowForegroundColor = evenRowForegroundColor;
	}

	public void setSelectionRowBackgroundColor(int selectionRowBackgroundColor) {
		this.selectionRowBackgroundColor = selectionRowBackgroundColor;
	}

	public void setSelectionRowForegroundColor(int selectionRowForegroundColor) {
		this.selectionRowForegroundColor = selectionRowForegroundColor;
	}

	public void setScaleImagesToRowHeight(boolean scaleImagesToRowHeight) {
		this.scaleImagesToRowHeight = scaleImagesToRowHeight;
	}

	/**
	 * An interruption is printed and ignored, so the polling loops that call this keep going.
	 */
	private void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public static enum Direction {UP, DOWN};
	
	/**
	 * The D-pad scrolls the view by one row; it does not move the selection.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP){
			scroll(Direction.UP);
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
			scroll(Direction.DOWN);
		} else {
			handled = false;
		}
		return handled;
	}

	/**
	 * Polls every 100 ms while pressed. Once more than 1500 ms pass since lastPressOnItemTime, it
	 * posts the longPress callbacks to the UI thread with the live selection set, waits until they
	 * finish, then frees its slot so the next touch can start a new watcher.
	 */
	private class CheckRowLongPressTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(final Object... params) {
			if (waitingForLongClickListeners){
				return null;
			}
			
			while (true){
				// The timestamp is read before sleeping, so a selection change during the sleep is
				// judged on the next round.
				Long itemLastTime = lastPressOnItemTime;
				sleep(100);
				if (!pressed){ //touch released: stop watching
					checkRowLongPressTask = null;
					return null;
				}
				if (itemLastTime != null){
					long now = System.currentTimeMillis();
					if (now - itemLastTime > ITEM_LONG_PRESS_TIME){
						lastPressOnItemTime = null;
						waitingForLongClickListeners = true;
						post(new Runnable(){
							@Override
							public void run() {
								for (EasyAndroidTableViewSelectionListener i : selectionListeners){
									i.longPress(selectedRowIndices);
								}
								waitingForLongClickListeners = false;
							}
						});
						// Blocks this background thread until the posted callbacks clear the flag,
						// so no new watcher starts while they run.
						while (waitingForLongClickListeners){
							sleep(100);
						}
						checkRowLongPressTask = null;
						return null;
					}
				}
			}
		}
	}

	/**
	 * While an arrow is held, it scrolls again in lastScrollDirection each time longPressTime
	 * passes and the previous step has been painted, then restarts the clock and shortens the gap.
	 * cancel lets a new press end the old task.
	 */
	private class CheckArrowLongPressTask extends AsyncTask<Object, Object, Object> {
		private boolean wantToCancel = false;
		private int longPressTime = ARROW_LONG_PRESS_TIME_MAX;
		@Override
		protected Object doInBackground(final Object... params) {
			while (!wantToCancel){
				Long arrowLastTime = lastPressOnArrowTime;
				sleep(50);
				if (!pressed){ //touch released: stop watching
					checkArrowLongPressTask = null;
					return null;
				}
				if (arrowLastTime != null){
					long now = System.currentTimeMillis();
					if( (now - arrowLastTime > longPressTime) && (drawingAfterScrollingDone)){
						scroll(lastScrollDirection);
						lastPressOnArrowTime = System.currentTimeMillis();
						longPressTime = EasyUtil.putInRange(longPressTime - ARROW_LONG_PRESS_TIME_DECREMENT, ARROW_LONG_PRESS_TIME_MIN, ARROW_LONG_PRESS_TIME_MAX);
					}
				}
				lastTouchTime = System.currentTimeMillis();
			}
			return null;
		}
		
		private void cancel(){
			wantToCancel = true;
		}
	}


	public Integer getFirstSelectedRowIndex() {
		return this.selectedRowIndices.size() == 0 ? null : this.selectedRowIndices.first();
	}

	public int getScrollPos() {
		return scrollPos;
	}

	/**
	 * Showing or hiding the header changes the header height in the cache, so it is dropped and
	 * measured again on the next draw.
	 */
	public void setHeaderRowVisible(boolean headerRowVisible) {
		this.headerRowVisible = headerRowVisible;
		this.rowHeights = null;
		scrollPosMax = rows.size() - 1;
		redraw();
	}

	public void setEmptySpaceBackgroundColor(int emptySpaceBackgroundColor) {
		this.emptySpaceBackgroundColor = emptySpaceBackgroundColor;
	}

	/**
	 * Only stops the bar from fading in on touch; a bar that is already visible is still drawn.
	 */
	public void setScrollBarAllowed(boolean scrollBarAllowed) {
		this.scrollBarAllowed = scrollBarAllowed;
	}

}
