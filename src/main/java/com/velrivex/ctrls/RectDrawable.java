package com.velrivex.ctrls;

import android.graphics.Canvas;
import android.graphics.Color;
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

import cn.garmevio.tianutils.ShareData;
import com.velrivex.utils.Utils;

/**
 * Draws a vertical gradient from startColor at the top to endColor at the bottom, with solidColor
 * painted over it. The default overlay 0x0D000000 is black at alpha 13 of 255, about 5%.
 */
public class RectDrawable extends Drawable {

    private int width;
    private int height;
    private RectF rect;
    private int intrinsicWidth = ShareData.screenWidth;
    private int intrinsicHeight = Utils.scaleDp(478);

    private int startColor = 0xFFFCDCD3;
    private int endColor = 0xFFEF7491;
    private int solidColor = 0x0D000000;

    private Paint paint;

    private LinearGradient gradient;

    private int alpha = 255;
    private ColorFilter colorFilter;

    public RectDrawable() {
        rect = new RectF();
        paint = new Paint();
    }

    /**
     * 设置渐变色彩
     */
    public void setGradientColors(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
        // Before setBounds the rect is empty, so this gradient has zero height. setBounds rebuilds
        // it with the stored colors.
        gradient = new LinearGradient(0, -rect.height() / 2f, 0, rect.height() / 2f, this.startColor, this.endColor, Shader.TileMode.CLAMP);
        invalidateSelf();
    }

    /**
     * 设置带透明度的纯色，透明度由 color 的 Alpha 通道决定
     */
    public void setSolidColor(int color) {
        // The drawable is invalidated so the new color shows at once.
        solidColor = color;
        invalidateSelf();
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);

        width = right - left;
        height = bottom - top;
        // The rect is centered on the origin and draw translates by half the size; for example,
        // height 478 spans y -239 to 239. draw also offsets by the left/top of the bounds.
        rect.set(-width / 2f, -height / 2f, width / 2f, height / 2f);
        gradient = new LinearGradient(0, -rect.height() / 2f, 0, rect.height() / 2f, startColor, endColor, Shader.TileMode.CLAMP);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        canvas.save();
        canvas.translate(getBounds().left + width / 2f, getBounds().top + height / 2f);

        // reset() clears the paint alpha, so the stored alpha is applied again after it. The
        // color filter reaches the gradient layer only.
        paint.reset();
        paint.setAntiAlias(true);
        paint.setShader(gradient);
        paint.setAlpha(alpha);
        if (colorFilter != null)
            paint.setColorFilter(colorFilter);
        canvas.drawRect(rect, paint);

        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(solidColor);
        paint.setAlpha(Color.alpha(solidColor) * alpha / 255);
        canvas.drawRect(rect, paint);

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
        // alpha starts at 255, so this reports OPAQUE until setAlpha is called.
        return alpha == 0 ? PixelFormat.TRANSPARENT : alpha == 255 ? PixelFormat.OPAQUE : PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicHeight() {
        return intrinsicHeight;
    }

    @Override
    public int getIntrinsicWidth() {
        return intrinsicWidth;
    }
}
