/*
 * Rectangular crop frame for ClipPage. The frame is scaleWidthPx(450) wide and that width divided
 * by the ratio tall. It is centered in the view above the bottom bar, with its edges cached in
 * onLayout. initMatrix scales the image so it just covers the frame and centers it. onDraw shades
 * the image outside the frame. The constrain methods keep the image's edges from moving inside the
 * frame. createClipBitmap redraws the framed region at the requested output size.
 */
package com.velrivex.common.clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.velrivex.utils.Utils;

public class ClipRectangleView extends ClipView {
    /**
     * Width-to-height ratio; only the (Context, float) constructor sets it and computes the frame
     * size.
     */
    private float radio;
    private float leftX;
    private float rightX;
    private float topY;
    private float bottomY;

    public ClipRectangleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ClipRectangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClipRectangleView(Context context, float radio) {
        super(context);
        this.radio = radio;
        computeClipSize();
    }

    /**
     * With scaleWidthPx(450) giving 450 and ratio 1.5, the height is 300; the int cast drops any
     * fraction.
     */
    private void computeClipSize() {
        clipWidth = Utils.scaleWidthPx(450);
        clipHeight = (int) (clipWidth / radio);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //绘制阴影部分
        clipPaint.reset();
        clipPaint.setAntiAlias(true);
        // Draws the full image and shades the whole view. It then saves a layer, draws the frame
        // rectangle, and draws the image over it with the shared xfermode. After restoring, it
        // outlines the frame with the border paint.
        if (bitmapLoaded) {
            canvas.drawBitmap(bitmap, matrix, clipPaint);
            canvas.drawRect(0, 0, viewWidth, viewHeight, shadowPaint);
            canvas.saveLayer(0f, 0f, viewWidth, viewHeight, null, layerFlags);
            canvas.drawRect(leftX, topY, rightX, bottomY, clipPaint);
            clipPaint.setXfermode(xfermode);
            canvas.drawBitmap(bitmap, matrix, clipPaint);
            canvas.restore();
            canvas.drawRect(leftX, topY, rightX, bottomY, borderPaint);
        }
    }

    @Override
    protected void initMatrix() {
        // Before layout there is no view size to center against, so the matrix is left as is.
        if (viewHeight == 0) {
            return;
        }

        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();//默认XY方向缩放比例是一样的

        originalWidth = (int) bitmapWidth;
        originalHeight = (int) bitmapHeight;

        // The scale makes the bitmap just cover the frame, e.g. a 1000x2000 bitmap with clipWidth 450
        // starts at 0.45.
        if (bitmapHeight * clipWidth > bitmapWidth * clipHeight) {
            minScale = clipWidth / bitmapWidth;
        } else {
            // Example for a wide image: 2000x1000 with a 450x300 frame gives 1000*450 = 450000,
            // which is not greater than 2000*300 = 600000. The scale is 300/1000 = 0.3, making the
            // image 600x300, so the height fits and the width overhangs.
            minScale = clipHeight / bitmapHeight;
        }
        currentScale = minScale;

        bitmapHeight = originalHeight * currentScale;
        bitmapWidth = originalWidth * currentScale;
        // Centers the scaled image on the area above the bottom bar, the same center onLayout uses
        // for the frame.
        translateY = (viewHeight - bottomBarHeight) / 2 - bitmapHeight / 2;
        translateX = viewWidth / 2 - bitmapWidth / 2;
        // Zoom is capped at six times the covering scale.
        maxScale = minScale * 6;
        matrix.reset();
        matrix.postScale(currentScale, currentScale);
        matrix.postTranslate(translateX, translateY);
    }

    @Override
    public Bitmap createClipBitmap(int outputSize) {
        // Maps view pixels to output pixels; a 450 frame with outputSize 900 gives ratio 2, so the
        // image is drawn at twice currentScale.
        float ratio = (float) outputSize / clipWidth;

        float scale = currentScale * ratio;
        // Distance from the frame's left edge to the image's left edge, scaled to output pixels;
        // it is zero or negative while the image covers the frame.
        int l = (int) (ratio * (translateX - (viewWidth - clipWidth) / 2));


        int t = (int) (ratio * (translateY - (viewHeight - bottomBarHeight - clipHeight) / 2));
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate(l, t);
        // Same shape as the frame: outputSize 900 with ratio 1.5 gives 900x600.
        Bitmap result = Bitmap.createBitmap(outputSize, (int) (outputSize / radio), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.setDrawFilter(drawFilter);
        canvas.drawBitmap(bitmap, matrix, null);
        return result;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Frame edges used by onDraw and the vertical clamp; they change only on layout.
        leftX = (viewWidth - clipWidth) / 2;
        rightX = leftX + clipWidth;
        topY = (viewHeight - bottomBarHeight - clipHeight) / 2;
        bottomY = topY + clipHeight;
    }

    @Override
    public void constrainPosition(float dx, float dy) {
        if (translateX > (viewWidth - clipWidth) / 2) {
            translateX = (viewWidth - clipWidth) / 2;
        } else if (translateX < -(dx - viewWidth) - (viewWidth - clipWidth) / 2) {
            translateX = -(dx - viewWidth + (viewWidth - clipWidth) / 2);
        }

        if (translateY > (viewHeight - bottomBarHeight - clipHeight) / 2) {
            translateY = (viewHeight - bottomBarHeight - clipHeight) / 2;
        } else if (translateY < -(dy - bottomY)) {
            translateY = -(dy - bottomY);
        }
    }

    @Override
    public void constrainFlingPosition(float xv, float yv, float left, float right, float top, float bottom, double max, float dx, float dy) {
        if (translateX > (viewWidth - clipWidth) / 2) {
            translateX = (viewWidth - clipWidth) / 2;
            resetFling(xv, yv, left, right, top, bottom, max);
        } else if (translateX < -(dx - viewWidth) - (viewWidth - clipWidth) / 2) {
            translateX = -(dx - viewWidth + (viewWidth - clipWidth) / 2);
            resetFling(xv, yv, left, right, top, bottom, max);
        }

        if (translateY > (viewHeight - bottomBarHeight - clipHeight) / 2) {
            translateY = (viewHeight - bottomBarHeight - clipHeight) / 2;
            resetFling(xv, yv, left, right, top, bottom, max);
        } else if (translateY < -(dy - bottomY)) {
            translateY = -(dy - bottomY);
            resetFling(xv, yv, left, right, top, bottom, max);
        }
    }
}
