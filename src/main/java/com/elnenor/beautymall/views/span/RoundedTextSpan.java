package com.elnenor.beautymall.views.span;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/**
 * Draws its characters as a badge: white text of the given size on a rounded rectangle of the given
 * colour and corner radius, centred on the line.
 */
public class RoundedTextSpan extends ReplacementSpan {
    private final int backgroundColor;
    private final int radius;
    private final int textSize;
    private final int padding;

    public RoundedTextSpan(int backgroundColor, int radius, int textSize, Context context) {
        this.backgroundColor = backgroundColor;
        this.radius = radius;
        this.textSize = textSize;
        this.padding = (int) (context.getResources().getDisplayMetrics().density * 4);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Paint badge = new Paint(paint);
        badge.setTextSize(textSize);
        return (int) badge.measureText(text, start, end) + padding * 3;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        Paint badge = new Paint(paint);
        badge.setTextSize(textSize);
        float width = badge.measureText(text, start, end) + padding * 2;
        Paint.FontMetrics fm = badge.getFontMetrics();
        float height = fm.descent - fm.ascent + padding;
        float centerY = (top + bottom) / 2f;
        badge.setColor(backgroundColor);
        badge.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(new RectF(x, centerY - height / 2, x + width, centerY + height / 2), radius, radius, badge);
        badge.setColor(Color.WHITE);
        canvas.drawText(text, start, end, x + padding, centerY - (fm.ascent + fm.descent) / 2, badge);
    }
}
