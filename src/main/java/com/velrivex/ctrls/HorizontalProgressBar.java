/*
 * Draws a horizontal bar filled from the left edge in proportion to a progress fraction, over a
 * full-size background that defaults to transparent. Each setProgress call stores the fraction and
 * invalidates, and onDraw turns it into a width in canvas pixels.
 */
package com.velrivex.ctrls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class HorizontalProgressBar extends View
{
	Paint paint;

	private int arcBackgroundColor = Color.TRANSPARENT;
	private int arcColor = 0xff96a8d0;
	private float strokeWidth = 10;

	private int canvasWidth = 0;
	private int canvasHeight = 0;

	private float progressWidth = 0.f;
	/**
	 * Fraction of the width to fill. The single-argument setProgress keeps it within 0 to 1.
	 */
	private float progress = 0.f;
	private boolean needsBackground = true;

	public HorizontalProgressBar(Context context)
	{
		this(context,null);
	}

	public HorizontalProgressBar(Context context,@Nullable AttributeSet attrs)
	{
		this(context,attrs,0);
	}

	public HorizontalProgressBar(Context context,@Nullable AttributeSet attrs,int defStyleAttr)
	{
		super(context,attrs,defStyleAttr);
		initPaint();
	}

	private void initPaint()
	{
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(strokeWidth);
		paint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		canvasWidth = canvas.getWidth();
		canvasHeight = canvas.getHeight();

		// Example: a 400 pixel wide canvas at progress 0.25 fills 100 pixels.
		progressWidth = canvasWidth * progress;

		// The background is painted on every draw, under the progress bar.
		if (needsBackground) {
			// draw background
			paint.setColor(arcBackgroundColor);
			canvas.drawRect(0, 0, canvasWidth, canvasHeight, paint);
		}

		// draw progress
		paint.setColor(arcColor);
		canvas.drawRect(0, 0, progressWidth, canvasHeight, paint);
	}

	@Override
	protected void onLayout(boolean changed,int left,int top,int right,int bottom)
	{
		super.onLayout(changed,left,top,right,bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec,heightMeasureSpec);
	}

	/**
	 * Stores current / total without the clamping of the single-argument form: 30 of 120 gives
	 * 0.25. A total of 0 gives an infinite or NaN fraction under float division.
	 */
	public void setProgress(float current, float total)
	{
		progress = current / total;
		invalidate();
	}

	/**
	 * Clamps to the range 0 to 1: 1.5 becomes 1 and -0.2 becomes 0.
	 */
	public void setProgress(float progress)
	{
		this.progress = (progress > 1.f) ? 1.f : progress;
		this.progress = (this.progress < 0.f) ? 0.f : this.progress;
		invalidate();
	}

	/**
	 * The color setters do not invalidate, so a change shows on the next redraw, such as the one
	 * after the next setProgress.
	 */
	public void setArcBackgroudColor(int arcBackgroundColor)
	{
		this.arcBackgroundColor = arcBackgroundColor;
	}

	public void setArcColor(int arcColor)
	{
		this.arcColor = arcColor;
	}
}
