/*
 * Draws a circular progress ring: a full background circle, a coloured arc over it that starts at
 * the top, and optional text under the ring. setProgress turns a fraction into sweepAngle and
 * redraws; the other setters only store values for the next onDraw.
 */
package com.velrivex.ctrls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.velrivex.utils.Utils;

public class ArcProgressBar extends View
{
	private float radius;
	private float strokeWidth;
	private int arcBackgroundColor = Color.GRAY;
	private int arcColor = Color.WHITE;
	private String text;
	private float textSize;
	private int textColor;
	/**
	 * Degrees clockwise from 12 o'clock, always whole numbers because setProgress truncates.
	 */
	private float sweepAngle;
	
	private int centerX;
	private int centerY;

	public ArcProgressBar(Context context)
	{
		super(context);
		
		textSize = Utils.scaleWidthPx(20);
		strokeWidth = Utils.scaleWidthPx(10);
		radius = Utils.scaleWidthPx(40);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		// The ring is re-centred on every draw, so it follows size changes.
		centerX = getWidth()/2;
		centerY = getHeight()/2;
		
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		paint.setAntiAlias(true);
		paint.setColor(arcBackgroundColor);
		canvas.drawCircle(centerX, centerY, radius, paint);
		
		paint.setColor(arcColor);
		RectF oval = new RectF(centerX-radius, centerY-radius, centerX+radius, centerY+radius);
		// Start angle 270 is 12 o'clock on Android's canvas, and a positive sweep runs clockwise.
		canvas.drawArc(oval, 270, sweepAngle, false, paint);
		
		if( text != null )
		{
			Paint textPaint = new Paint();
			textPaint.setAntiAlias(true);
			textPaint.setColor(textColor);
			textPaint.setTextSize(textSize);
			// The text starts at the ring's left edge, with its baseline a scaled 20 units below
			// the ring's bottom.
			canvas.drawText(text, centerX-radius, centerY+radius+Utils.scaleWidthPx(20), textPaint);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
	}
	
	public void setProgress(float progress, float total)
	{
		// For progress 30 of 120 the sweep is 90 degrees, a quarter ring; progress 0 of total 0
		// gives NaN, which casts to 0.
		sweepAngle = (int) (360 * (progress / total) );
		invalidate();
	}
	
	public void setProgress(float progress)
	{
		// Takes a fraction from 0 to 1, so 0.5 gives 180 degrees.
		sweepAngle = (int) (360 * progress );
		invalidate();
	}
	
	public void setRadius(int radius)
	{
		this.radius = radius;
	}
	
	public void setStrokeWidth(int width)
	{
		this.strokeWidth = width;
	}
	
	public void setArcBackgroudColor(int color)
	{
		this.arcBackgroundColor = color;
	}
	
	public void setArcColor(int color)
	{
		this.arcColor = color;
	}
	
	public void setText(String text)
	{
		this.text = text;
	}
	
	public void setTextColor(int color)
	{
		this.textColor = color;
	}
	
	public void setTextSize(float size)
	{
		this.textSize = size;
	}
}
