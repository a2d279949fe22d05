/*
 * Draws a filled gradient circle inside a light ring, centred in its bounds. setBounds derives two
 * rectangles centred on the origin, and draw translates the canvas to the bounds centre so they
 * land in place. The gradient runs top to bottom across the inner circle and is rebuilt when the
 * bounds or colors change. The stored alpha and color filter are applied to both drawing passes on
 * every draw.
 */
package com.velrivex.ctrls;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velrivex.utils.Utils;

public class CircleDrawable extends Drawable {
    private Paint paint;

    private int width, height;

    /**
     * Ring thickness, also used as the inset that setBounds subtracts.
     */
    private int strokeWidth = Utils.scaleDp(8);
    private RectF arcRect, circleRect;
    private int alpha = 255;
    /**
     * Reported as both intrinsic width and height, so a view sizing to this drawable gets a
     * square.
     */
    private int size = Utils.scaleDp(120);

    private int startColor = 0xfffcdcd3;
    private int endColor = 0xffef7491;
    private LinearGradient gradient;
    private ColorFilter colorFilter;

    public CircleDrawable() {
        super();
        paint = new Paint();
        circleRect = new RectF();
        arcRect = new RectF();
    }

    /**
     * Until setBounds has run, circleRect is empty, so the gradient built here spans zero height;
     * setBounds rebuilds it with these colors.
     */
    public void setGradientColors(int startColor, int endColor){
        this.startColor = startColor;
        this.endColor = endColor;
        // Create a vertical gradient between the two colors
        gradient = new LinearGradient(0, -circleRect.height()/2, 0, circleRect.height()/2, this.startColor, this.endColor, Shader.TileMode.CLAMP);
        invalidateSelf();
    }


    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        width = right - left;
        height = bottom - top;
        // The ring's path sits half a stroke in from the edge and the circle a full stroke in. For
        // example, width 240 with stroke 16 gives arcRect at ±112, whose 16-wide stroke spans 104
        // to 120. circleRect is then ±104, meeting the ring's inner edge.
        arcRect.set(-(width - strokeWidth)/2f, -(height - strokeWidth)/2f, (width - strokeWidth)/2f, (height - strokeWidth)/2f);
        circleRect.set(-(width - strokeWidth*2)/2f, -(height - strokeWidth*2)/2f, (width - strokeWidth*2)/2f, (height - strokeWidth*2)/2f);
        // Create a vertical gradient between the two colors
        gradient = new LinearGradient(0, -circleRect.height()/2, 0, circleRect.height()/2, startColor, endColor, Shader.TileMode.CLAMP);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Saving and restoring keeps the translation from leaking into the caller's canvas.
        canvas.save();
        canvas.translate(getBounds().exactCenterX(), getBounds().exactCenterY());
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(0xfffafafa);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setAlpha(alpha);
        if (colorFilter != null) {
            paint.setColorFilter(colorFilter);
        }

        canvas.drawArc(arcRect, 0, 360, false, paint);

        // reset drops the stroke style and color from the ring pass. The alpha is set after the
        // shader, so it scales the shaded colors.
        paint.reset();
        paint.setAntiAlias(true);
        if (colorFilter != null) {
            paint.setColorFilter(colorFilter);
        }
        paint.setShader(gradient);
        paint.setAlpha(alpha);

        canvas.drawCircle(0, 0, circleRect.width()/2, paint);
        canvas.restore();
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {
        this.alpha = alpha;
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        this.colorFilter = colorFilter;
    }

    @Override
    public int getOpacity() {
        // An alpha of 0 gives TRANSPARENT, 255 gives OPAQUE, and any other value gives
        // TRANSLUCENT.
        return alpha == 0 ? PixelFormat.TRANSPARENT : alpha == 0xff ? PixelFormat.OPAQUE : PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }
}
