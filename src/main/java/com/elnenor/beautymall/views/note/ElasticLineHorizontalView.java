/*
 * A View that fills a quadratic Bézier bulge hanging off its right edge. Both endpoints sit on a
 * vertical line at the right side, and the control point is pulled left by an offset derived from
 * distancePer, a percentage of the width. setDistancePer stores that percentage and redraws, and
 * onDraw rebuilds the offset from it unless a release animation is running. On ACTION_UP,
 * onTouchEvent plays a 1000 ms bounce that shrinks toward 0, drives animatedOffset and redraws
 * every frame. debugMode, fixed to false here, adds an outline, guide lines and anchor dots.
 */
package com.elnenor.beautymall.views.note;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elnenor.beautymall.R;

public class ElasticLineHorizontalView extends View {

    public static final String TAG = ElasticLineHorizontalView.class.getSimpleName();
    private float baseOffset;
    private Paint linePaint;
    private Paint strokePaint;
    private Paint anchorPaint;
    private Paint guidePaint;
    private boolean debugMode = false;
    /**
     * Static, so one value is shared by every instance. It is 0 unless debug drawing sets it to
     * 10, which also shifts the endpoints inward by that radius.
     */
    private static float circleRadius = 0;
    private float animatedOffset;


    private boolean animating;
    /**
     * Pixel size of R.dimen.x10, subtracted from the control point's X so the bulge always reaches
     * a little further left.
     */
    private float inset;

    public ElasticLineHorizontalView(Context context) {
        this(context, null);
    }

    public ElasticLineHorizontalView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ElasticLineHorizontalView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setStrokeWidth(5);
        linePaint.setColor(debugMode ? Color.YELLOW : Color.parseColor("#fafafa"));
        linePaint.setAlpha(debugMode ? 0x58 : 0xff);

        inset = context.getResources().getDimension(R.dimen.x10);

        if (debugMode) {
            strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setAntiAlias(true);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(5);
            strokePaint.setColor(Color.RED);


            anchorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            anchorPaint.setAntiAlias(true);
            anchorPaint.setStyle(Paint.Style.FILL);
            anchorPaint.setColor(Color.GREEN);


            guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            guidePaint.setAntiAlias(true);
            guidePaint.setStyle(Paint.Style.FILL);
            guidePaint.setColor(Color.BLUE);

        }

    }

    /**
     * Percentage of the view width. For example, 25 on a 400 px wide view gives baseOffset 100.
     */
    private float distancePer;

    public void setDistancePer(float distancePer) {
        this.distancePer = distancePer;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (debugMode) {
            circleRadius = 10.0f;
        }
        // With circleRadius 0, the endpoints are (width, 0) and (width, height), i.e. the
        // top-right and bottom-right corners.
        int diameterSquare = (int) (0 - circleRadius) + getWidth();
        int side = (int) (0 + circleRadius);
        int up = (int) (side + getHeight() - circleRadius * 2);
        // While the bounce runs, animatedOffset comes from the animator instead, so it is not
        // overwritten here.
        if (!animating) {
            baseOffset = 1.0f * getWidth() * distancePer / 100.0f;
            animatedOffset = baseOffset;
        }

        // the control point is pulled left in proportion to the current offset
        int l = Math.abs(side - up);
        // l is the vertical span between the endpoints, height − 2·radius. For a 200 px high view
        // with radius 0, diffAtoC = (int)(200 / 3.464) = 57. When animatedOffset equals half of
        // R.dimen.x132, pointX is width − 57 − inset.
        int diffAtoC = (int) (l / (2 * Math.sqrt(3)));
        int pointX = (int) (diameterSquare - diffAtoC * animatedOffset / (getResources().getDimension(R.dimen.x132) * 0.5f)) - (int) inset;
        // Vertical middle of the view, offset by the radius.
        int pointY = side + getHeight() / 2;

        Path bezierPath = new Path();
        bezierPath.moveTo(diameterSquare, side);

        bezierPath.quadTo(pointX, pointY, diameterSquare, up); //控制点

        // linePaint uses FILL, so the area between the curve and the straight right edge is
        // painted solid.
        canvas.drawPath(bezierPath, linePaint);
        if (debugMode) {
            //画线
            canvas.drawPath(bezierPath, strokePaint);

            //导向线
            canvas.drawLine(diameterSquare, side, pointX, pointY, guidePaint);
            canvas.drawLine(pointX, pointY, diameterSquare, up, guidePaint);
            canvas.drawLine(0, pointY, getWidth(), pointY, guidePaint);

            //锚点
            canvas.drawCircle(diameterSquare, side, 10, anchorPaint);
            canvas.drawCircle(pointX, pointY, circleRadius, anchorPaint);
            canvas.drawCircle(diameterSquare, up, circleRadius, anchorPaint);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The bounce starts from baseOffset truncated to int, not from the current animated value.
        // With baseOffset 100 the keyframes are 100, 0, 150, 0, 75, 0, 37, 0, 18, 0.
        int intOff = (int) baseOffset;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            ValueAnimator animator = ValueAnimator.ofInt(intOff, 0, intOff * 3 / 2, 0, intOff * 3 / 4, 0, intOff * 3 / 8, 0, intOff * 3 / 16, 0);
            animator.setDuration(1000);
            animator.start();
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Set on each frame so onDraw keeps the animated value instead of recomputing
                    // it from distancePer.
                    animating = true;
                    int animatedValue = (int) animation.getAnimatedValue();
                    animatedOffset = animatedValue;
                    invalidate();
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Once cleared, the next draw goes back to the distancePer-based offset.
                    animating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }
        return super.onTouchEvent(event);
    }


}
