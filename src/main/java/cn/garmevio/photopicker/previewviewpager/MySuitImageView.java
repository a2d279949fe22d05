/*
 * Image view that draws its bitmap itself, scaled so the bitmap's width matches the view's width.
 * setImageBitmap stores the bitmap and asks for a new layout. onLayout then reads the measured
 * size, picks a fit mode by comparing aspect ratios, scales the bitmap and works out the source
 * and destination rectangles that onDraw uses. An image flatter than the view is drawn whole and
 * centred vertically, while a taller one shows only its top part, filling the view. Every touch
 * event is consumed, and the raw Y of the last press is kept.
 */
package cn.garmevio.photopicker.previewviewpager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class MySuitImageView extends ImageView {
    // 适合的高和宽
    private static final int FIT_WIDTH = 1;
    private static final int FIT_HEIGHT = 2;

    private Paint paint;
    private Bitmap bitmap;

    private int viewWidth, viewHeight;//view的高和宽
    private int imageWidth, imageHeight;

    private int fitMode = -1;// 设置fit应对高或者宽
    private Rect srcRect, dstRect;

    private int visibleHeight;

    private int offsetX;

    //显示用图
    private Bitmap scaledBitmap;

    //控制移动方向
    private int lastTouchY = 0;

    public MySuitImageView(Context context) {
        super(context);
        initPaint();
    }

    public MySuitImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    /**
     * The flags smooth and dither the scaled bitmap when onDraw draws it into the destination
     * rectangle.
     */
    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // A null bitmap is ignored, so any earlier image stays in place.
        if (bm != null) {
            bitmap = bm;

            // These are the raw sizes for now; onLayout overwrites them with the sizes of the
            // scaled copy.
            imageWidth = bitmap.getWidth();
            imageHeight = bitmap.getHeight();

            // The layout pass is what builds scaledBitmap and the rectangles, so it has to run
            // before the new image can be drawn.
            requestLayout();
            invalidate();
        }
    }

    private void chooseFitMode(int viewWidth, int viewHeight, int imageWidth, int imageHeight) {
        float screenHW = (float) viewHeight / viewWidth;
        float imageHW = (float) imageHeight / imageWidth;
        // Example: a 1080x1920 view gives 1.78; a 1000x500 image gives 0.5, which is smaller, so
        // FIT_WIDTH; a 500x1000 image gives 2.0, so FIT_HEIGHT. With no image yet, 0/0 is NaN, the
        // comparison is false and FIT_HEIGHT is chosen.
        if (imageHW < screenHW) {
            fitMode = FIT_WIDTH;
        } else {
            fitMode = FIT_HEIGHT;
        }
    }

    private Bitmap scaleBitmap(Bitmap source) {
        Matrix matrix = new Matrix();
        float width = source.getWidth();
        float height = source.getHeight();

        // One factor is applied to both axes, so the aspect ratio is kept; for example, a 540x960
        // source in a 1080-wide view gets scale 2.0 and becomes about 1080x1920.
        float scale = viewWidth / width;
        matrix.postScale(scale, scale);

        return Bitmap.createBitmap(source, 0, 0,
                (int) width, (int) height, matrix, true);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = this.getMeasuredWidth();
        viewHeight = this.getMeasuredHeight();

        //选择canvas的显示方式
        chooseFitMode(viewWidth, viewHeight, imageWidth, imageHeight);
        //缩放图标, 可以在这里缩放
        if (bitmap != null) {
            // A new scaled copy is made from the original bitmap on every layout pass, so the
            // scaling never builds on an earlier result.
            scaledBitmap = scaleBitmap(bitmap);
        }

        //scale后的图的宽高
        if (scaledBitmap != null) {
            imageWidth = scaledBitmap.getWidth();
            imageHeight = scaledBitmap.getHeight();
        }

        // On later layout passes chooseFitMode sees the scaled sizes, whose ratio matches the
        // original up to rounding, so the mode does not change.
        if (fitMode == FIT_WIDTH) {
            srcRect = new Rect(0, 0, imageWidth, imageHeight);
            // Example: in a 1080x1920 view, a 1080x540 scaled image goes from y 690 to 1230, which
            // is centred.
            dstRect = new Rect(0, viewHeight / 2 - imageHeight / 2,
                    viewWidth, viewHeight / 2 + imageHeight / 2);
        } else if (fitMode == FIT_HEIGHT) {
            // Only the top viewHeight rows are copied; for example, a 1080x2160 scaled image in a
            // 1080x1920 view shows rows 0 to 1920, and the rest lies off screen.
            srcRect = new Rect(0, 0, imageWidth, viewHeight);
            dstRect = new Rect(0, 0, viewWidth, viewHeight);

            offsetX = 0;
            visibleHeight = viewHeight;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            // onLayout must already have run for the current bitmap, because the draw uses the
            // scaledBitmap and rectangles that it set.
            canvas.drawBitmap(scaledBitmap, srcRect, dstRect, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw Y is in screen coordinates, so it does not change when the view itself
                // moves.
                lastTouchY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // 手指竖直移动的距离，目前未使用
                int deltaY = (int) event.getRawY() - lastTouchY;
                break;
        }
        // Returning true for ACTION_DOWN makes Android deliver the rest of the gesture to this
        // view, so the parents do not get these touches.
        return true;
    }
}
