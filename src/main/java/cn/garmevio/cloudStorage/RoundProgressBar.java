/*
 * Draws a circular progress ring inside a square of viewSize pixels: a faint full circle, and over
 * it a clockwise arc from twelve o'clock whose sweep is progress/max of 360 degrees. When showText
 * is set, it also draws "progress/ max" centred in the ring. Sizes come from setters, not from
 * measurement. setMax and setProgress clamp their input and redraw only when the stored value
 * changes.
 */
package cn.garmevio.cloudStorage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import cn.garmevio.tianutils.ShareData;

public class RoundProgressBar extends View {
    /**
     * Drawing uses this side length, not the view's measured size; ProgressAlertDialog sets both
     * to the same scaled 160.
     */
    protected int viewSize = 100;
    private Paint paint;
    protected int backColor = Color.WHITE;
    protected int progressColor = Color.WHITE;
    protected int textColor;
    protected int textSize;
    protected boolean showText = false;
    protected int strokeWidth = 0;
    protected int max = 100;
    protected int progress;
    protected Typeface typeface;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The cast requires an Activity context; any other Context throws ClassCastException here.
        ShareData.init((Activity) context);

        // Track is white with alpha 0x33, while the arc and the text are opaque white.
        backColor = 0x33ffffff;
        progressColor = 0xffffffff;
        textColor = 0xffffffff;
        textSize = ShareData.scaleSize(100);
        paint = new Paint();

        typeface = Typeface.createFromAsset(getContext().getAssets(), "Fonts/CODE Light.otf");
    }

    private void drawRing(Canvas canvas) {
        int center = this.viewSize / 2;
        // The radius is inset by half the stroke so the stroke stays inside the square, e.g.
        // viewSize 160 and stroke 2 give center 80 and radius 79.
        int radius = center - strokeWidth / 2;
        paint.reset();
        paint.setColor(backColor);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);

        //画最外圈
        canvas.drawCircle(center, center, radius, paint);

        Log.v("round", "center: " + center);
        Log.v("round", "radius: " + radius);
        Log.v("round", "m_progress: " + progress);

        paint.setStrokeWidth(strokeWidth);
        paint.setColor(progressColor);

        RectF oval = new RectF(center - radius, center - radius, center + radius, center + radius); //用于定义的圆弧的形状和大小的界限

        paint.setStyle(Paint.Style.STROKE);

        // Integer sweep, e.g. progress 25 of max 100 gives 25*360/100 = 90 degrees. max 0 draws
        // nothing instead of dividing by zero.
        canvas.drawArc(oval, -90, max == 0 ? 0 : progress*360/max, false, paint); //根据进度画圆弧
    }

    private void drawText(Canvas canvas) {
        int center = this.viewSize / 2;
            paint.reset();
            paint.setStrokeWidth(0);
            paint.setColor(this.textColor);
            paint.setTextSize(this.textSize);
            paint.setTypeface(typeface);

            // e.g. progress 10 and max 100 give "10/ 100".
            String numberString = this.progress+"/ "+max;
        float textWidth = paint.measureText(numberString);   //测量字体宽度，我们需要根据字体的宽度设置在圆环中间
            // The text is centred horizontally by its measured width, and the baseline sits
            // textSize/3 below center, e.g. 50/3 = 16 px, to roughly centre it vertically.
            canvas.drawText(String.valueOf(numberString), center - textWidth/2, center + this.textSize/3, paint); //画出进度

        }

    /**
     * Created on the first onDraw and reused after that.
     */
    private PaintFlagsDrawFilter drawFilter;

    public void refresh()
    {
        invalidate();
    }

    public void setShowText(boolean showText) {
        this.showText = showText;
    }

    public synchronized int getMax() {
        return max;
    }


    public synchronized int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawFilter == null) {
            drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        }
        canvas.setDrawFilter(drawFilter);

        this.drawRing(canvas);
        if (this.showText) {
            this.drawText(canvas);
        }
    }

    /**
     * Negative values become 0. When the max shrinks below the current progress, progress is cut
     * to it, e.g. max 50 with progress 80 leaves progress 50.
     */
    public synchronized void setMax(int max) {
        if (max < 0) {
            max = 0;
        }
        if (max != this.max) {
            this.max = max;
            postInvalidate();

            if (this.progress > max) {
                this.progress = max;
            }

            invalidate();
        }
    }

    public synchronized void setProgress(int progress) {
        setProgress(progress, false);
    }

    /**
     * Clamps to the range 0 to max, so call setMax first when raising both values.
     */
    public synchronized void setProgress(int progress, boolean fromUser) {
        if (progress < 0) {
            progress = 0;
        }

        if (progress > max) {
            progress = max;
        }

        if (progress != this.progress) {
            this.progress = progress;
            invalidate();
        }
    }

    /**
     * Stroke width in pixels, used for both the track and the arc.
     */
    public void setStrockSize(int size) {
        this.strokeWidth = size;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setTextSize(int size) {
        this.textSize = size;
    }

    public void setViewSize(int size) {
        this.viewSize = size;
    }
}
