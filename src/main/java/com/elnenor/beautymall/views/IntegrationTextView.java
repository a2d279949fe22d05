package com.elnenor.beautymall.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * The text of the points bubble: drawn on a rounded pink bubble.
 */
public class IntegrationTextView extends AppCompatTextView {
    private final Paint bubble = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public IntegrationTextView(Context context) {
        this(context, null);
    }

    public IntegrationTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bubble.setColor(0xFFEF629F);
        setTextColor(0xFFFFFFFF);
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        setPadding(pad * 2, pad, pad * 2, pad);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        float radius = getHeight() / 2f;
        canvas.drawRoundRect(bounds, radius, radius, bubble);
        super.onDraw(canvas);
    }
}
