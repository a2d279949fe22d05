/*
 * A View that strokes a downward bulging quadratic Bézier between points 10 px in from the
 * top-left and top-right corners, with guide lines and anchor dots. The depth of the control point
 * follows a vertical drag. A touch listener feeds a GestureDetector, where onDown resets
 * scrollDistance to 0 and onScroll adds each distanceY to it and redraws. On ACTION_UP,
 * onTouchEvent animates the depth from its current value through a halving bounce to 0 over 1000
 * ms. After that, onDraw again derives the depth from the height minus the accumulated scroll.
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
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class ElasticLineView extends View implements GestureDetector.OnGestureListener {
    private int animatedOffset;
    private Paint curvePaint;
    private Paint pointPaint;
    private Paint guidePaint;
    private boolean animating;
    /**
     * Field initializers run before the constructor body, so the detector already exists when the
     * touch listener is installed.
     */
    GestureDetector gestureDetector = new GestureDetector(this);

    public ElasticLineView(Context context) {
        this(context, null);
    }

    public ElasticLineView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ElasticLineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        curvePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        curvePaint.setAntiAlias(true);
        curvePaint.setStyle(Paint.Style.STROKE);
        curvePaint.setStrokeWidth(5);
        curvePaint.setColor(Color.RED);

        pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointPaint.setAntiAlias(true);
        pointPaint.setStyle(Paint.Style.FILL);
        pointPaint.setColor(Color.GREEN);


        guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        guidePaint.setAntiAlias(true);
        guidePaint.setStyle(Paint.Style.FILL);
        guidePaint.setColor(Color.BLUE);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // Returns false so onTouchEvent still runs for the same event.
                return false;
            }
        });
    }

    /**
     * -1 marks that no gesture has started yet. onDown replaces it with 0, and nothing here sets
     * -1 again.
     */
    private float scrollDistance = -1f;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Leaves a 10 px margin on each side, matching the +10 added to every X coordinate below.
        int width = getWidth() - 20;


        if (!animating) {
            // For a 300 px high view the depth is 280. After a drag with scrollDistance 50 it
            // becomes 230, and the control point is drawn at y 240.
            animatedOffset = getHeight() - 20;
            if (scrollDistance != -1f) {
                animatedOffset = (int) (animatedOffset - scrollDistance);
            }

        }

        Path bezierPath = new Path();
        bezierPath.moveTo(10, 10);
        bezierPath.quadTo(width / 2 + 10, animatedOffset + 10, width + 10, 10); //控制点


        canvas.drawPath(bezierPath, curvePaint);

        //导向线
        canvas.drawLine(10, 10, width / 2 + 10, animatedOffset + 10, guidePaint);
        canvas.drawLine(width + 10, 10, width / 2 + 10, animatedOffset + 10, guidePaint);

        // Vertical guide from the top edge down to the control depth, through the center of the
        // curve.
        canvas.drawLine(width / 2 + 10, 0, width / 2 + 10, animatedOffset, guidePaint);
        //锚点
        canvas.drawCircle(10, 10, 10, pointPaint);
        canvas.drawCircle(width / 2 + 10, animatedOffset + 10, 10, pointPaint);
        canvas.drawCircle(width + 10, 10, 10, pointPaint);


    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With intOff 230 the keyframes are 230, 0, 115, 0, 57, 0, 28, 0, 14, 0, each divided with
        // integer truncation.
        int intOff = animatedOffset;

        if (event.getAction() == MotionEvent.ACTION_UP) {
            Log.i("今晚打老虎", "onTouchEvent:    event：" + event.getAction());
            ValueAnimator animator = ValueAnimator.ofInt(intOff, 0, intOff / 2, 0, intOff / 4, 0, intOff / 8, 0, intOff / 16, 0);
            animator.setDuration(1000);
            animator.start();
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Keeps onDraw from recomputing the depth while the animation frames are
                    // applied.
                    animating = true;
                    int animatedValue = (int) animation.getAnimatedValue();
                    Log.i("今晚打老虎", "onTouchEvent:           animatedValue：" + animatedValue);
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
        super.onTouchEvent(event);
        // Always returns true, so the view claims ACTION_DOWN and keeps receiving the gesture's
        // events through ACTION_UP.
        return true;
    }


    @Override
    public boolean onDown(MotionEvent e) {
        // Starts each gesture's scroll total from 0, which also leaves the -1 state.
        scrollDistance = 0;
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // GestureDetector gives distanceY as previous Y minus current Y. It is positive when the
        // finger moves up, which makes the curve shallower, and negative when it moves down, which
        // deepens the curve.
        scrollDistance = scrollDistance + distanceY;
        Log.i("今晚打老虎", "onScroll: " + distanceY);
        Log.i("今晚打老虎", "onScroll: " + scrollDistance);
        invalidate();
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
