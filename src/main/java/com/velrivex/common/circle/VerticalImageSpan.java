/*
 * An image span that vertically centres its drawable on the surrounding text, both in the line
 * metrics it reports and in where it draws.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import com.velrivex.utils.Utils;

public class VerticalImageSpan extends ImageSpan {

	public VerticalImageSpan(Context context, int resourceId) {
		super(context, resourceId);
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		Drawable drawable = getDrawable();
		Rect rect = drawable.getBounds();
		if (fm != null) {
			Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
			int fontHeight = fmPaint.bottom - fmPaint.top;
			int drHeight = rect.bottom - rect.top;
			// The reported metrics make the line exactly as tall as the drawable, offset by a
			// quarter of the font height. Example: a font height of 40 and a drawable height of 60
			// give top 40 and bottom 20, a 60-pixel span.
			int bottom = drHeight / 2 - fontHeight / 4;
			int top = fontHeight / 4 + drHeight / 2;
			fm.ascent = -top;
			fm.top = -top;
			fm.bottom = bottom;
			fm.descent = bottom;
		}
		return rect.right;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
					 int top, int y, int bottom, Paint paint) {
		Drawable drawable = getDrawable();
		canvas.save();
		// The vertical position centres the drawable on the text of the line being drawn.
		Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
		// Moves the drawable's centre to the midpoint of ascent and descent around baseline y.
		int transY = y + (fmPaint.descent + fmPaint.ascent) / 2 - drawable.getBounds().bottom / 2;
		canvas.translate(x, transY);
		drawable.draw(canvas);
		canvas.restore();
	}

}
