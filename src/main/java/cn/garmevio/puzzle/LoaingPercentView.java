/*
 * A circular progress indicator: a faint ring with a brighter arc on top whose length follows a
 * percentage. setClipping turns the percent into a pie-wedge path from 12 o'clock, and onDraw
 * redraws the ring through that clip. The size comes from the constructor, not from layout.
 */
package cn.garmevio.puzzle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import cn.garmevio.jane.util.Utils;

public class LoaingPercentView extends View {
    private int width;
    private int height;
    private float startY;
    private float startX;
    private int centerX;
    private int centerY;
    private int radius;
    private Paint paint;
    private Path arcPath;
    private float sweepAngle;

    public LoaingPercentView(Context context, int width , int height) {
        super(context);
        this.width = width;
        this.height = height;

        centerX = this.width /2;
        centerY = this.height /2;

        // The radius is half the height minus the stroke width, so the 2-unit stroke stays inside.
        // For example, height 100 with a 2 px stroke gives a radius of 48.
        radius = centerY - Utils.getRealPixel(2);
        initPaint();
    }

    private void initPaint() {
        arcPath = new Path();
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);

        paint.setAntiAlias(true);
        paint.setStrokeWidth(Utils.getRealPixel(2));

        startX = 0;
        startY = 0;
    }

    public void setClipping(float percent)
    {
        // For example, 25 percent gives a 90 degree sweep. 270 degrees is 12 o'clock, and positive
        // sweeps run clockwise. Filled as a clip, the path closes back to the arc start, forming a
        // wedge from the centre.
        sweepAngle = 360 * percent / 100;
        arcPath.reset();
        RectF oval = new RectF(startX, startY, startX + width, startY + height);
        arcPath.moveTo(oval.centerX(), oval.centerY());// 此点为多边形的起点
        arcPath.addArc(oval, 270, sweepAngle);
        arcPath.lineTo(oval.centerX(), oval.centerY());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setARGB(0x33, 0xff, 0xff, 0xff);
        canvas.drawCircle(centerX, centerY, radius, paint);

        // At zero sweep only the faint ring is drawn. Otherwise the same circle is redrawn opaque,
        // but only inside the wedge.
        if(sweepAngle != 0)
        {
            canvas.clipPath(arcPath);

            paint.setARGB(0xff, 0xff, 0xff, 0xff);
            canvas.drawCircle(centerX, centerY, radius, paint);
        }
    }
}
