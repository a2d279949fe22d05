/*
 * Loading dialog that cannot be cancelled by the user. It inflates a layout into the base
 * container, and each show posts a ten-second timer that dismisses it unless the activity is
 * finishing. The nested WaitAnimView draws six vertical bars whose heights follow a one-second
 * sine cycle, each 100 ms ahead of the last. It then tints the bars with a horizontal gradient and
 * lays a translucent white rounded mask over them. onDraw calls invalidate, so the view redraws
 * continuously. Non-zero values in WaitAnimColors replace the default gradient colours.
 */
package com.elnenor.beautymall.views.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elnenor.beautymall.R;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * 美容商城的等待动画
 *
 */
public class WaitAnimDialog extends BaseDialog {

    private View contentView, rootView;
    private MaterialProgressBar progressBar;
    private LayoutInflater inflater;
    /**
     * Set only after super() returns, so initWindow cannot use it. It is used later by the delayed
     * dismiss in show.
     */
    private final Activity activity;


    public WaitAnimDialog(Activity activity) {
        super(activity, R.style.waitDialog);
        this.activity = activity;
    }

    @Override
    protected void initWindow(Activity context) {
        super.initWindow(context);
        // The back key cannot close the dialog, so the timer posted in show is what closes it if
        // the caller never does.
        setCancelable(false);
        inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.loading_diaglog, null);
        // The layout's first child is kept as contentView. The second child must be a
        // MaterialProgressBar, or this cast throws ClassCastException.
        contentView = ((ViewGroup) rootView).getChildAt(0);
        progressBar = (MaterialProgressBar) ((ViewGroup) rootView).getChildAt(1);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        addToContainer(rootView, params);
    }

    @Override
    public void show() {
        super.show();
        // The Handler binds to the calling thread's looper. runOnUiThread then makes sure dismiss
        // happens on the UI thread. The delay is 10 * 1000 ms, ten seconds after show.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // No dismiss is attempted while the activity is finishing.
                        if (!activity.isFinishing()) {
                            dismiss();
                        }
                    }
                });
            }
        }, 10 * 1000);
    }

    /**
     *  进度指示动画
     */
    public static class WaitAnimView extends View {
        // 进度条颜色
        protected int gradientStartColor = 0xFFEF629F;
        protected int gradientEndColor = 0xFFEEB2A3;
        protected int viewWidth;        // 控件宽度
        protected int viewHeight;       // 控件高度
        protected RectF bounds;         // 控件边界
        protected int cornerRadius;     // 圆角
        protected Paint barPaint;       // 进度条画笔
        protected Paint gradientPaint;  // 渐变色画笔
        protected Paint maskPaint;      // 蒙板画笔

        // 初始位置
        protected int startX;
        protected int startY;

        // 每根条高度范围
        protected int maxBarHeight;
        protected int minBarHeight;

        protected int barWidth;
        /**
         * Distance between bar centres: one bar width plus a gap of px(6).
         */
        protected int barStep;
        protected int barCount; // 进度条个数
        protected LinearGradient gradient;
        protected int phaseStep; // 每个条的动画轮询步长
        protected long startTime; // 动画开始时间
        protected long currentTime;

        public WaitAnimView(Context context) {
            super(context);
            initParams();
        }

        public WaitAnimView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initParams();
        }

        public WaitAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            initParams();
        }

        /**
         * Derives every size from DimenUtil.px and creates the paints. The start time set here is
         * the zero point for all bar phases.
         */
        protected void initParams() {
            DialogViewHelper.setup(this);
            // 控件尺寸
            viewWidth = DimenUtil.px(86);
            viewHeight = DimenUtil.px(48);

            barWidth = DimenUtil.px(6); // 竖条宽度
            barStep = barWidth + DimenUtil.px(6);

            // Round caps extend each end of the line by half the stroke width. Subtracting
            // barWidth keeps the visible height at px(30), and likewise px(12) for the minimum.
            maxBarHeight = DimenUtil.px(30) - barWidth;
            minBarHeight = DimenUtil.px(12) - barWidth;

            barCount = 6;
            // Centres the row of bars. If px returned its input, barStep = 12 and startX = (86 -
            // 60) / 2 = 13, putting the last bar at 73. startY = (48 - 24) / 2 = 12.
            startX = (viewWidth - barStep * (barCount - 1)) / 2;
            startY = (viewHeight - maxBarHeight) / 2;

            phaseStep = 100;

            // Zero means not set, so the default colours stay.
            if (WaitAnimColors.startColor != 0) {
                gradientStartColor = WaitAnimColors.startColor;
            }

            if (WaitAnimColors.endColor != 0) {
                gradientEndColor = WaitAnimColors.endColor;
            }

            // Half the height as the radius gives the mask rounded, pill-like ends.
            cornerRadius = viewHeight / 2;

            // 初始化画笔
            barPaint = new Paint();
            barPaint.setAntiAlias(true);
            // The black only supplies coverage. The SRC_IN gradient pass later replaces it with
            // gradient colour wherever a bar was drawn.
            barPaint.setColor(Color.BLACK);
            barPaint.setStrokeCap(Paint.Cap.ROUND);
            barPaint.setStrokeWidth(barWidth);

            maskPaint = new Paint();
            maskPaint.setAntiAlias(true);
            maskPaint.setColor(0xBBFFFFFF);
            maskPaint.setStyle(Paint.Style.FILL);
            // DST_ATOP keeps the already drawn bars beneath the mask and fills the rest of the
            // rounded rect with the mask's translucent white.
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));

            gradientPaint = new Paint();
            bounds = new RectF();
            bounds.set(0,0,viewWidth,viewHeight);
            startTime = System.currentTimeMillis();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            currentTime = System.currentTimeMillis();
            // 画进度条
            int x = startX;
            int y = startY;
            int phase = 0;
            // Each bar's phase is 100 ms more than the previous one, so the height peak travels
            // from left to right across the row.
            for (int i = 0; i < barCount; i++) {
                drawBar(canvas, x, y, phase);
                x += barStep;
                phase += phaseStep;
            }
            // The gradient is built once, on the first draw. It runs horizontally from half a step
            // left of the first bar to half a step right of the last, at the bars' vertical
            // middle.
            if(gradient == null){
                gradient = new LinearGradient(
                        startX - barStep / 2, (float) (startY + maxBarHeight / 2.0),
                        startX + (barCount - 1) * barStep + barStep / 2, (float) (startY + maxBarHeight / 2.0),
                        new int[] {gradientStartColor , gradientEndColor}, null, Shader.TileMode.CLAMP);
                gradientPaint.setShader(gradient);
                gradientPaint.setAntiAlias(true);
                // SRC_IN paints the gradient only where the bars already have alpha, colouring
                // them without filling the background.
                gradientPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            }
            canvas.drawRect(0,0,viewWidth,viewHeight,gradientPaint);
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, maskPaint);
            // Requests the next frame right away, so the animation keeps running for as long as
            // the view is drawn.
            invalidate();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Ignores the measure specs and always takes the fixed size.
            setMeasuredDimension(viewWidth, viewHeight);
        }

        protected void drawBar(Canvas canvas, float startX, float startY, int phase) {
            // Elapsed time plus phase, taken modulo 1000 ms, gives a fraction in [0, 1). With 1250
            // ms elapsed and phase 100, the remainder is 350, so progress is 0.35.
            float progress = ((currentTime + phase - startTime) % 1000) / 1000.0f;
            // The sine is mapped into [0, 1] and used to scale between min and max height.
            // Progress 0.25 gives maxBarHeight and progress 0.75 gives minBarHeight.
            float barHeight = (float) (minBarHeight + (maxBarHeight - minBarHeight) * ((Math.sin(progress * 2 * Math.PI) + 1) / 2.0));
            // Half the unused height goes above the bar, keeping it vertically centred within the
            // max-height band. The startX and startY parameters shadow the fields.
            float currentHeight = (maxBarHeight - barHeight) / 2;
            canvas.drawLine(startX, startY + currentHeight, startX, startY + currentHeight + barHeight, barPaint);
        }
    }
}
