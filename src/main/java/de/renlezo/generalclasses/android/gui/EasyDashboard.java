/*
 * A custom View that lays out added EasyDashboardComponent cells in a centred grid, row by row,
 * and paints a plain or two-part gradient background behind them. Each onDraw pass recomputes the
 * grid from the current view width, draws every component and records each component's rectangle.
 * onTouchEvent hit-tests a press against those recorded rectangles, so touches only work on cells
 * that have been drawn at least once. Adding a component or setting the gradient schedules a
 * redraw through postInvalidate.
 */
package de.renlezo.generalclasses.android.gui;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;

import de.renlezo.generalclasses.android.bl.EasyAndroidLogger;
import de.renlezo.generalclasses.bl.EasyUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class EasyDashboard  extends View {
	private List<EasyDashboardComponent> components = new ArrayList<EasyDashboardComponent>();
	/**
	 * Keyed through EasyDashboardComponent.compareTo, which orders by creation id, so each
	 * component has at most one rectangle.
	 */
	private SortedMap<EasyDashboardComponent, Rect> componentRects = new TreeMap<EasyDashboardComponent, Rect>();

	private boolean gradientBackground = false;

	private int backgroundColor = Color.WHITE;
	private int gradientColorTop = Color.TRANSPARENT;
	private int gradientColorMiddle = Color.TRANSPARENT;
	private int gradientColorBottom = Color.TRANSPARENT;
	/**
	 * Fraction of the view height where the middle gradient colour sits, used by drawBackground.
	 */
	private double middlePosShare = 0.0;
	private int paddingLeftRight = 0;
	private int paddingTopBottom = 0;
	private float fontSize = 0;

	private int componentWidth;
	private int componentHeight;

	private int iconWidth;
	private int iconHeight;

	private int distanceXBetweenComponents;
	private int distanceYBetweenComponents;
	private int spaceBetweenIconAndLabel;


	/**
	 * All sizes are in pixels and are fixed at construction, and the number of columns is worked
	 * out at draw time from the view width.
	 */
	public EasyDashboard(Activity activity, int componentWidth, int componentHeight, int iconWidth, int iconHeight, float fontSize, int distanceXBetweenComponents, int distanceYBetweenComponents, int spaceBetweenIconAndLabel, int paddingLeftRight, int paddingTopBottom) {
        super(activity);
        this.componentWidth = componentWidth;
        this.componentHeight = componentHeight;

        this.iconWidth = iconWidth;
        this.iconHeight = iconHeight;

        this.fontSize = fontSize;
        this.paddingLeftRight = paddingLeftRight;
        this.paddingTopBottom = paddingTopBottom;

        this.distanceXBetweenComponents = distanceXBetweenComponents;
        this.distanceYBetweenComponents = distanceYBetweenComponents;
        this.spaceBetweenIconAndLabel = spaceBetweenIconAndLabel;
	}

	public void setGradientBackground(int gradientColorTop, int gradientColorMiddle, int gradientColorBottom, double middlePosShare) {
		this.gradientBackground = true;
		this.gradientColorTop = gradientColorTop;
		this.gradientColorMiddle = gradientColorMiddle;
		this.gradientColorBottom = gradientColorBottom;
		this.middlePosShare = middlePosShare;
		redraw();
	}

	/**
	 * Components are drawn in the order they are added, filling each row left to right.
	 */
	public void addComponent(EasyDashboardComponent component) throws Exception {
		components.add(component);

		redraw();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		// Any exception while drawing is logged, and the view is then painted white with the error
		// text at half height instead of the dashboard.
		try {
			drawBackground(canvas, paint);

			drawComponents(canvas, paint);
		} catch(Exception e) {
			EasyAndroidLogger.error(new Exception("Error while drawing", e));
			paint.setColor(Color.WHITE);
			canvas.drawPaint(paint);
			paint.setColor(Color.BLACK);
			canvas.drawText("Error:" + e, 0, getHeight() / 2, paint);
		}

	}

	private void drawComponents(Canvas canvas, Paint paint) {
		int posX;
		int posY = paddingTopBottom;
		int width = getWidth();
		// Example: width 500, padding 10, componentWidth 100, gap 20 gives 4 per row, because a
		// fifth cell would start at 480 and end past the padded width of 480.
		int itemsPerRow = calculateItemsPerRow(width - paddingLeftRight * 2, componentWidth, distanceXBetweenComponents);
		// Centres the row block inside the padded width. With the example below, 480 - (4*100 +
		// 3*20) = 20 spare pixels, so startX is 10 + 20/2 = 20.
		int widthOfItemsInRow = componentWidth * itemsPerRow + distanceXBetweenComponents * (itemsPerRow - 1);
		int remainingWidth = width - paddingLeftRight * 2 - widthOfItemsInRow;
		int startX =  paddingLeftRight + remainingWidth / 2;
		posX = startX;

		// The rectangles are collected into a new map and swapped in at the end, so touch handling
		// never sees a half-built map.
		SortedMap<EasyDashboardComponent, Rect> nextComponentRects = new TreeMap<EasyDashboardComponent, Rect>();

		for(EasyDashboardComponent component : components) {
			component.draw(canvas, posX, posY, componentWidth, componentHeight, iconWidth, iconHeight, spaceBetweenIconAndLabel, fontSize);
			nextComponentRects.put(component, new Rect(posX, posY, posX+componentWidth, posY+componentHeight));

			posX = posX + componentWidth + distanceXBetweenComponents;
			// Wraps after advancing when the next cell would end past the padding. In the example,
			// after four cells posX is 20 + 4*120 = 500, and a cell there would end past 490.
			if (posX + componentWidth > width - paddingLeftRight) {
				posX = startX;
				posY = posY + componentHeight + distanceYBetweenComponents;
			}
		}

		componentRects = nextComponentRects;
	}

	/**
	 * Counts how many cells of componentWidth plus gap fit into width, stepping one cell and gap
	 * at a time.
	 */
	private int calculateItemsPerRow(int width, int componentWidth, int distanceXBetweenComponents) {
		int result = 0;

		int posX = 0;
		// The end test is strict, so a cell ending exactly on the edge is not counted: with width
		// 460, componentWidth 100 and gap 20, the fourth cell would end at 460 and the result is
		// 3.
		while ((posX < width) && (posX + componentWidth < width)){
			posX += componentWidth;
			posX += distanceXBetweenComponents;
			result ++;
		}

		return result;
	}

	private void drawBackground(Canvas canvas, Paint paint) {
		if (gradientBackground) {
			// The background is split into two gradient bands at this row, for example a height of
			// 800 with a share of 0.25 splits at 200.
			int middlePos = (int)(getHeight() * middlePosShare);
			GradientDrawable gradTop = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{gradientColorTop, gradientColorMiddle});
			gradTop.setBounds(0, 0, getWidth(), middlePos);
			gradTop.draw(canvas);
			GradientDrawable gradBottom = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{gradientColorMiddle, gradientColorBottom});
			gradBottom.setBounds(0, middlePos, getWidth(), getHeight());
			gradBottom.draw(canvas);
		} else {
			paint.setColor(backgroundColor);
			canvas.drawPaint(paint);
		}
	}

	/**
	 * Only ACTION_DOWN is handled. A press inside a recorded rectangle calls that component's
	 * onClick and consumes the event.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			int pressedX = (int) event.getX();
			int pressedY = (int) event.getY();

			for(Map.Entry<EasyDashboardComponent, Rect> entry : componentRects.entrySet()) {
				if (entry.getValue().contains(pressedX, pressedY)) {
					entry.getKey().onClick();
					return true;
				}
			}
			// Presses outside every cell, and all other actions, are left unconsumed.
			return false;
		}

		return false;
	}

	/**
	 * postInvalidate only schedules onDraw, which is why it can also be used from a thread other
	 * than the UI thread.
	 */
	public void redraw() {
		try {
			this.postInvalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		return "EasyDashboard {"
		 + "backgroundColor=\"" + backgroundColor + "\", "
		 + "components=\"" + EasyUtil.toString(components, "", "", ", ") + "\", "
		 + "componentRects=\"" + EasyUtil.toString(componentRects, "", "", ", ") + "\", "
		 + "distanceXBetweenComponents=\"" + distanceXBetweenComponents + "\", "
		 + "distanceYBetweenComponents=\"" + distanceYBetweenComponents + "\", "
		 + "gradientBackground=\"" + gradientBackground + "\", "
		 + "gradientColorTop=\"" + gradientColorTop + "\", "
		 + "gradientColorMiddle=\"" + gradientColorMiddle + "\", "
		 + "gradientColorBottom=\"" + gradientColorBottom + "\", "
		 + "middlePosShare=\"" + middlePosShare + "\", "
		 + "paddingLeftRight=\"" + paddingLeftRight + "\", "
		 + "paddingTopBottom=\"" + paddingTopBottom + "\", "
		 + "fontSize=\"" + fontSize + "\", "
		 + "componentWidth=\"" + componentWidth + "\", "
		 + "componentHeight=\"" + componentHeight + "\", "
		 + "iconWidth=\"" + iconWidth + "\", "
		 + "iconHeight=\"" + iconHeight + "\", "
		 + "spaceBetweenIconAndLabel=\"" + spaceBetweenIconAndLabel + "}";
	}

}
