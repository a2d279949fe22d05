/*
 * ImageSpan that centers its drawable vertically on the text line and reserves a line height that
 * fits the image.
 */
package com.velrivex.common.friendpage;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.style.ImageSpan;

public class MyImageSpan extends ImageSpan
{
	public MyImageSpan(Drawable d)
	{
		super(d);
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm)
	{
		Drawable drawable = this.getDrawable();
		Rect rect = drawable.getBounds();
		if(fm != null)
		{
			Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
			int fontHeight = fmPaint.bottom - fmPaint.top;
			int drHeight = rect.bottom - rect.top;

			// The image is centered on a band half the font height tall. With drHeight 40 and
			// fontHeight 20: top = 15, bottom = 25, giving ascent -25 and descent 15, a 40 px
			// line.
			int top = drHeight / 2 - fontHeight / 4;
			int bottom = drHeight / 2 + fontHeight / 4;

			fm.ascent = -bottom;
			fm.top = -bottom;
			fm.bottom = top;
			fm.descent = top;
		}
		// The width is the right edge of the bounds, which equals the width when the bounds start
		// at 0.
		return rect.right;
	}

	@Override
	public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint)
	{
		Drawable drawable = this.getDrawable();
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		// The image center goes to the middle of the text, halfway between baseline+ascent and
		// baseline+descent. With y 100, ascent -30, descent 8 and bounds bottom 40: (108 + 70) / 2
		// - 20 = 69.
		int transY = (y + fm.descent + y+fm.ascent) / 2 - drawable.getBounds().bottom / 2;
		canvas.save();
		canvas.translate(x, transY);
		drawable.draw(canvas);
		canvas.restore();
	}
}
