package de.renlezo.generalclasses.android.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * Draws an image scaled into the view, keeping its aspect ratio and centred, with an optional
 * frame and an optional outlined label on top.
 */
public class EasyImageView extends View {
	public static enum Direction {
		LEFT, RIGHT
	};

	private Bitmap image = null;
	private int fixedWidth = -1;
	private int fixedHeight = -1;
	private int borderSize = 0;
	private int borderColor = Color.BLACK;
	private String labelText = null;
	private int labelInnerColor = Color.BLACK;
	private int labelOuterColor = Color.WHITE;
	private float labelFontSize;
	private final Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public EasyImageView(Context context) {
		super(context);
		labelFontSize = EasyAndroidGUIUtil.getPixelsForDIP(context, 14);
	}

	public void setImageResource(Context context, int resourceID) {
		image = EasyAndroidGUIUtil.loadImage(context.getResources(), resourceID);
		invalidate();
	}

	/**
	 * The size the view asks for in onMeasure, in pixels.
	 */
	public void setFixedSize(int width, int height) {
		fixedWidth = width;
		fixedHeight = height;
		requestLayout();
	}

	public void setBorder(int size, int color) {
		borderSize = size;
		borderColor = color;
		invalidate();
	}

	public void setLabelText(String text) {
		labelText = text;
		invalidate();
	}

	public void setLabelInnerColor(int color) {
		labelInnerColor = color;
		invalidate();
	}

	public void setLabelOuterColor(int color) {
		labelOuterColor = color;
		invalidate();
	}

	public void setLabelFontSize(float sizeInPixels) {
		labelFontSize = sizeInPixels;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (fixedWidth < 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			setMeasuredDimension(resolveSize(fixedWidth, widthMeasureSpec), resolveSize(fixedHeight, heightMeasureSpec));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		if (image != null) {
			float factor = Math.min((width - 2f * borderSize) / image.getWidth(), (height - 2f * borderSize) / image.getHeight());
			int imageWidth = Math.round(image.getWidth() * factor);
			int imageHeight = Math.round(image.getHeight() * factor);
			int left = (width - imageWidth) / 2;
			int top = (height - imageHeight) / 2;
			canvas.drawBitmap(image, null, new Rect(left, top, left + imageWidth, top + imageHeight), imagePaint);
		}
		if (borderSize > 0) {
			// The stroke is centred on the rectangle, so it is inset by half its width to lie
			// fully inside the view.
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(borderSize);
			paint.setColor(borderColor);
			canvas.drawRect(borderSize / 2f, borderSize / 2f, width - borderSize / 2f, height - borderSize / 2f, paint);
		}
		if (labelText != null) {
			paint.setTextSize(labelFontSize);
			paint.setTextAlign(Paint.Align.CENTER);
			Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
			int textHeight = EasyAndroidGUIUtil.drawAndWrapText(labelText, borderSize, 0, width - borderSize, fontMetrics.bottom - fontMetrics.top, canvas, paint, true, false);
			EasyAndroidGUIUtil.drawAndWrapTextBelowWithOutline(labelText, borderSize, (height - textHeight) / 2, width - borderSize, canvas, paint, labelInnerColor, labelOuterColor);
		}
	}
}
