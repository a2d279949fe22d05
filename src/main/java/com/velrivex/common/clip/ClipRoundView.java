/*
 * Circular crop frame for ClipPage. A circle of radius clipSize is centered in the view above the
 * bottom bar. clipWidth and clipHeight also hold that radius, so the geometry code doubles them to
 * get the circle's bounding square. initMatrix scales the image so its shorter side equals the
 * diameter and centers it. onDraw shades everything outside the circle. The constrain methods keep
 * the image covering the bounding square. createClipBitmap renders that square into a square
 * bitmap of the requested size.
 */
package com.velrivex.common.clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.velrivex.utils.Utils;

public class ClipRoundView extends ClipView {
    /**
     * Radius of the circle in scaled pixels, used by onDraw and createClipBitmap.
     */
    private final int clipSize = Utils.scaleWidthPx(240);

    public ClipRoundView(Context context) {
        super(context);
    }

    public ClipRoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClipRoundView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initSize() {
        super.initSize();
        clipWidth = Utils.scaleWidthPx(240);
        clipHeight = Utils.scaleWidthPx(240);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //绘制阴影部分
        clipPaint.reset();
        clipPaint.setAntiAlias(true);
        if (bitmapLoaded) {
            canvas.drawBitmap(bitmap, matrix, clipPaint);
            canvas.drawRect(0, 0, viewWidth, viewHeight, shadowPaint);
            canvas.saveLayer(0f, 0f, viewWidth, viewHeight, null, layerFlags);
            // Center is the middle of the area above the bottom bar, matching the center used by
            // initMatrix.
            canvas.drawCircle(viewWidth / 2, viewHeight / 2 - bottomBarHeight / 2, clipSize, clipPaint);
            clipPaint.setXfermode(xfermode);
            canvas.drawBitmap(bitmap, matrix, clipPaint);
            canvas.restore();
            canvas.drawCircle(viewWidth / 2, viewHeight / 2 - bottomBarHeight / 2, clipSize, borderPaint);
        }
    }

    @Override
    public Bitmap createClipBitmap(int outputSize) {
        // Maps the circle's diameter onto the output; a 480 diameter with outputSize 240 gives
        // ratio 0.5.
        float ratio = (float) outputSize / (clipSize * 2);

        float scale = currentScale * ratio;
        // Offset of the image from the bounding square's top-left corner, scaled to output pixels.
        int l = (int) (ratio * (translateX - (viewWidth - clipSize * 2) / 2));
        int t = (int) (ratio * (translateY - (viewHeight - bottomBarHeight - clipSize * 2) / 2));
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate(l, t);

        // The result is the whole bounding square; no circular mask is applied here.
        Bitmap result = Bitmap.createBitmap(outputSize, outputSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.setDrawFilter(drawFilter);
        canvas.drawBitmap(bitmap, matrix, null);

        return result;
    }

    @Override
    protected void initMatrix() {
        if (viewHeight == 0) {
            return;
        }

        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();//默认XY方向缩放比例是一样的

        originalWidth = (int) bitmapWidth;
        originalHeight = (int) bitmapHeight;

        // Fits the shorter side to the diameter: with radius 240, a 1000x2000 image gets scale
        // 480/1000 = 0.48 and becomes 480x960. A square image takes the else branch with the same
        // result.
        if (bitmapHeight > bitmapWidth) {
            minScale = clipWidth * 2 / bitmapWidth;
        } else {
            minScale = clipHeight * 2 / bitmapHeight;
        }
        currentScale = minScale;

        bitmapHeight = originalHeight * currentScale;
        bitmapWidth = originalWidth * currentScale;
        // Centers the scaled image on the circle's center.
        translateY = (viewHeight - bottomBarHeight) / 2 - bitmapHeight / 2;
        translateX = viewWidth / 2 - bitmapWidth / 2;
        // Zoom is capped at six times the fitting scale.
        maxScale = minScale * 6;
        matrix.reset();
        matrix.postScale(currentScale, currentScale);
        matrix.postTranslate(translateX, translateY);
    }

    @Override
    public void constrainPosition(float dx, float dy) {
        if (translateX > (viewWidth - clipWidth * 2) / 2) {
            translateX = (viewWidth - clipWidth * 2) / 2;
        } else if (translateX < -(dx - viewWidth) - (viewWidth - clipWidth * 2) / 2) {
            translateX = -(dx - viewWidth + (viewWidth - clipWidth * 2) / 2);
        }

        if (translateY > (viewHeight - bottomBarHeight - clipHeight * 2) / 2) {
            translateY = (viewHeight - bottomBarHeight - clipHeight * 2) / 2;
        } else if (translateY < -(dy - (viewHeight - bottomBarHeight)) - (viewHeight - bottomBarHeight - clipHeight * 2) / 2) {
            translateY = -(dy - (viewHeight - bottomBarHeight) + (viewHeight - bottomBarHeight - clipHeight * 2) / 2);
        }
    }

    @Override
    public void constrainFlingPosition(float xv, float yv, float left, float right, float top, float bottom, double max, float dx, float dy) {
        if (translateX > (viewWidth - clipWidth * 2) / 2) {
            translateX = (viewWidth - clipWidth * 2) / 2;
            resetFling(xv, yv, left, right, top, bottom, max);
        } else if (translateX < -(dx - viewWidth) - (viewWidth - clipWidth * 2) / 2) {
            translateX = -(dx - viewWidth + (viewWidth - clipWidth * 2) / 2);
            resetFling(xv, yv, left, right, top, bottom, max);
        }

        if (translateY > (viewHeight - bottomBarHeight - clipHeight * 2) / 2) {
            translateY = (viewHeight - bottomBarHeight - clipHeight * 2) / 2;
            resetFling(xv, yv, left, right, top, bottom, max);
        } else if (translateY < -(dy - (viewHeight - bottomBarHeight)) - (viewHeight - bottomBarHeight - clipHeight * 2) / 2) {
            translateY = -(dy - (viewHeight - bottomBarHeight) + (viewHeight - bottomBarHeight - clipHeight * 2) / 2);
            resetFling(xv, yv, left, right, top, bottom, max);
        }
    }
}
