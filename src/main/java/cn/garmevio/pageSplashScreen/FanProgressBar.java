/*
 * Draws a small countdown indicator: a white disc with a pie wedge that grows clockwise from the
 * top. startProgress posts a Runnable every 50 ms; each tick adds 50 ms to elapsedTime, converts
 * it to sweepAngle and invalidates, so onDraw repaints the wedge. At 360 degrees the callback
 * receives ACCENT_COLOR and ticking ends, while stopProgress cancels pending ticks with no
 * callback.
 */
package cn.garmevio.pageSplashScreen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.view.View;

import cn.garmevio.jane.util.Utils;

public class FanProgressBar extends View {
    // 底圆的画笔
    private Paint ringPaint;
    private Paint arcPaint;
    public static final int ACCENT_COLOR = 0xff8654;
    /**
     * Duration of one full turn in milliseconds; with 5000 each 50 ms tick adds 3.6 degrees, so
     * 100 ticks close the circle.
     */
    private float maxTime = 5 * 1000;    // 最大时间
    private float elapsedTime = 0;    // 已流逝的时间
    private float sweepAngle = 0;    // 当前对应的角度
    /**
     * Created with the constructing thread's Looper, so ticks and invalidate run on that thread.
     */
    private Handler handler = new Handler();
    private Context context;
    private RectF arcBounds;

    public FanProgressBar(Context context) {
        super(context);
        initPaints();
        initBounds();
    }

    private void initPaints() {
        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStyle(Paint.Style.FILL);

        arcPaint = new Paint();
        arcPaint.setColor(0xfffbbfd1);
    }

    private void initBounds() {
        arcBounds = new RectF(Utils.scaleSize(0), Utils.scaleSize(0), Utils.scaleSize(20), Utils.scaleSize(20));
    }

    /**
     * 设置最大时间
     */
    public void setMaxTime(float time) {
        maxTime = time;
    }

    public interface FanProgressCallBack {
        void onFinished(int color);
    }

    /**
     * 开始进度条
     */
    public void startProgress(final FanProgressCallBack callBack) {
        elapsedTime = 0;
        sweepAngle = 0;
        // A zero duration would make elapsedTime / maxTime infinite, so it falls back to 5000 ms.
        if (maxTime == 0) {
            maxTime = 5 * 1000;
        }

        if (handler != null) {
            // Clears ticks from an earlier start so two runnables never advance the same state.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    elapsedTime += 50;
                    // For example, 2500 of 5000 ms gives 180 degrees, half the disc.
                    sweepAngle = (elapsedTime / maxTime) * 360;
                    if (sweepAngle >= 360) {
                        if (callBack != null) {
                            callBack.onFinished(ACCENT_COLOR);
                        }
                        handler.removeCallbacks(this);
                        invalidate();
                        return;
                    }
                    invalidate();
                    handler.postDelayed(this, 50);
                }
            }, 50);
        }
    }

    /**
     * 将进度条立即转完
     */
    public void completeProgress() {
        // Takes effect only through a running tick: the next one adds 50, the angle passes 360 and
        // the callback fires.
        elapsedTime = maxTime;
    }

    /**
     * 停止进度条，不再回调
     */
    public void stopProgress() {
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawDot(Utils.scaleSize( 10), Utils.scaleSize(10), Utils.scaleSize(9), canvas);
        drawSweep(sweepAngle, canvas);
    }

    /**
     * 画圆
     */
    private void drawDot(int x, int y, int Radius, Canvas canvas) {
        canvas.drawCircle(x, y, Radius, ringPaint);
    }

    /**
     * 画扇型
     */
    private void drawSweep(float angle, Canvas canvas) {
        // Start angle -90 puts the wedge's origin at twelve o'clock; useCenter true closes it to
        // the centre as a pie slice.
        canvas.drawArc(arcBounds, -90, angle, true, arcPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(Utils.scaleSize( 20), Utils.scaleSize(20));
    }
}
