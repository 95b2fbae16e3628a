/*
 * One dashboard cell with an optional background colour, an optional coloured left border, a
 * bitmap scaled to fit the icon box and a label below it. EasyDashboard calls draw with the cell
 * position and sizes, then calls onClick when a press lands in the cell. Each instance takes the
 * next value of a static counter as its id, and compareTo orders cells by that id so they can key
 * a sorted map.
 */
package de.renlezo.generalclasses.android.gui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import de.renlezo.generalclasses.bl.EasyUtil;

public class EasyDashboardComponent implements Comparable<EasyDashboardComponent>{
	private Integer backgroundColor = null;
	private String label;
	private Bitmap image = null;
	private View.OnClickListener clickListener = null;
	private int leftBorderSize = 0;
	private int borderColor = 0;

	/**
	 * Shared by all instances; each constructor call raises it by one so that ids follow creation
	 * order.
	 */
	private static long lastID;
	private long id;

	public void setBackgroundColor(Integer backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public EasyDashboardComponent(Bitmap image, String label) {
		this.image = image;
		this.label = label;
		// The first component gets id 1, the second id 2, and so on.
		this.id = lastID + 1;
		lastID ++;
		// An empty label is stored as null, so draw treats it the same as no label.
		if ((this.label != null) && (this.label.length() == 0)) {
			this.label = null;
		}
	}

	public void setBorder(int leftBorderSize, int borderColor) {
		this.leftBorderSize = leftBorderSize;
		this.borderColor = borderColor;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		clickListener = listener;
	}

	protected void draw(Canvas canvas, int x, int y, int width, int height, int iconWidth, int iconHeight, int spaceBetweenIconAndLabel, float fontSize) {
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);

		if (backgroundColor != null) {
			paint.setColor(backgroundColor);
			canvas.drawRect(new Rect(x, y, x+width, y+height), paint);
		}

		// The border is painted over the left edge of the background, across the full cell height.
		if (leftBorderSize > 0) {
			paint.setColor(borderColor);
			canvas.drawRect(new Rect(x, y, x+leftBorderSize, y+height), paint);
		}

		// Centres the icon box horizontally inside the cell. With a cell width of 120 and an
		// iconWidth of 80, the box starts 20 pixels in.
		int imageX = x + (width - iconWidth) / 2;
		if(image != null) {
			// The smaller factor keeps the aspect ratio. For example, a 200x100 bitmap with
			// iconWidth 50 and iconHeight 80 gives factors 0.25 and 0.8, so it is drawn at 50x25.
			double factorX = (double)iconWidth / (double)image.getWidth();
			double factorY = (double)iconHeight / (double)image.getHeight();
			double usedFactor = Math.min(factorX, factorY);
			double newWidth = image.getWidth() * usedFactor;
			double newHeight = image.getHeight() * usedFactor;
			int offsetX = (int)((iconWidth - newWidth) / 2);
			int offsetY = (int)((iconHeight - newHeight) / 2);

		  // The bitmap is moved right by the border width, so the border does not cover the icon.
		  canvas.drawBitmap(image, null, new Rect(imageX + offsetX + leftBorderSize, y + offsetY, imageX + offsetX + leftBorderSize + (int)newWidth, y+offsetY + (int)newHeight), paint);

			// The label is drawn only inside the image branch, so a component without a bitmap
			// shows no label either. Its top sits spaceBetweenIconAndLabel below the icon box,
			// centred on the cell.
			if (label != null) {
				paint.setTextSize(fontSize);
				paint.setColor(Color.BLACK);
				paint.setTextAlign(Paint.Align.CENTER);

				EasyAndroidGUIUtil.drawTextBelow(canvas, paint, paint.getFontMetricsInt(), x + width / 2, y + iconHeight + spaceBetweenIconAndLabel, label);
			}
		}
	}

	/**
	 * The listener is called with a null View, because the cell is drawn onto the dashboard rather
	 * than being a View of its own.
	 */
	public void onClick() {
		if (clickListener != null) {
			clickListener.onClick(null);
		}
	}

	/**
	 * A null argument sorts before this component; otherwise the order follows the creation ids.
	 */
	@Override
	public int compareTo(EasyDashboardComponent another) {
		return another == null?1:EasyUtil.compareLong(id, another.id);
	}

	@Override
	public String toString() {
		return "EasyActionBarComponent {"
		 + "backgroundColor=\"" + backgroundColor + "\", "
		 + "label=\"" + label + "\", "
		 + "id=\"" + id + "}";
	}

}
