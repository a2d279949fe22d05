/*
 * Loading animation that draws six vertical bars whose lengths pulse on a one-second sine cycle,
 * each bar a fixed step behind the one before. It then tints the bars with a horizontal gradient
 * and draws a translucent white rounded mask. Sizes and counts are fixed in initView, and the view
 * always measures to that size. Each onDraw reads the clock once for all bars and then requests
 * another frame.
 */
package com.elnenor.beautymall.views.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.elnenor.beautymall.R;
import com.elnenor.beautymall.views.dialog.DialogViewHelper;
import com.elnenor.beautymall.views.dialog.WaitAnimColors;

public class WaitAnimView extends View {
    // 矩形条起始坐标
    protected int startX, startY;
    // 矩形条长度
    protected int barLength;
    // 矩形条宽度
    protected int barWidth;
    // 矩形条间隔
    protected int barSpacing;
    // 矩形条个数
    protected int barCount;
    //最小矩形条长度
    protected int minBarLength;
    // 动画开始时间
    protected long startTime;
    // 矩形条相位差步进长度
    protected int phaseStep;
    // 圆角半径
    protected int cornerRadius;
    // View宽度
    protected int viewWidth;
    // View高度
    protected int viewHeight;
    // 本次绘制时的当前时间
    protected long currentTime;
    // 矩形条颜色，起始颜色，结束颜色
    protected int startColor = 0xffef629f, endColor = 0xffeeb2a3;
    // 画笔
    protected Paint linePaint = new Paint(), gradientPaint = new Paint(), maskPaint = new Paint();
    // 矩形条渐变
    protected LinearGradient gradient;
    // 圆角边框
    protected RectF bounds = new RectF();

    public WaitAnimView(Context context) {
        super(context);
        initView();
    }

    public WaitAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public WaitAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    protected void initView() {
        DialogViewHelper.setup(this);
        //View尺寸
        viewWidth = (int) getResources().getDimension(R.dimen.x86);
        viewHeight = (int) getResources().getDimension(R.dimen.x48);
        //矩形条宽度，间距，长度，最小长度，个数
        barWidth = (int) getResources().getDimension(R.dimen.x6);
        // Spacing is the distance between bar centres: one gap plus one bar width.
        barSpacing = (int) getResources().getDimension(R.dimen.x6) + barWidth;
        // Bar width is subtracted because round caps add half the stroke width at each end, so the
        // drawn length matches the resource value.
        barLength = (int) getResources().getDimension(R.dimen.x30) - barWidth;
        minBarLength = (int) getResources().getDimension(R.dimen.x12) - barWidth;
        barCount = 6;
        // Centres the row: the (barCount - 1) spacings cover the distance from the first bar's
        // centre to the last one's.
        startX = (viewWidth - barSpacing * (barCount - 1)) / 2;
        startY = (viewHeight - barLength) / 2;
        // 100 ms is a tenth of the 1000 ms cycle, so the six bars together span half a cycle and
        // form a wave.
        phaseStep = 100;

        if (WaitAnimColors.startColor != 0) {
            startColor = WaitAnimColors.startColor;
        }
        if (WaitAnimColors.endColor != 0) {
            endColor = WaitAnimColors.endColor;
        }
        //圆角半径为View高度的一半
        cornerRadius = viewHeight / 2;
        //初始化画笔
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.BLACK);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(barWidth);
        // maskPaint不需要知道具体的尺寸和坐标
        maskPaint.setAntiAlias(true);
        maskPaint.setColor(0xbbffffff);
        maskPaint.setStyle(Paint.Style.FILL);
        // Under DST_ATOP, inside the rounded rectangle, already drawn pixels keep their colour and
        // undrawn areas take the mask colour.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
        // 圆角边框
        bounds.set(0f, 0f, viewWidth, viewHeight);
        // 初始化动画开始时间
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        currentTime = System.currentTimeMillis();
        int xOffset = startX;
        int yOffset = startY;
        int phaseOffset = 0;
        for (int i = 0; i < barCount; i++) {
            drawBar(canvas, xOffset, yOffset, phaseOffset);
            xOffset += barSpacing;
            phaseOffset += phaseStep;
        }
        // 初始化渐变颜色
        if (gradient == null) {
            // Built once, on the first draw. The gradient runs from half a spacing left of the
            // first bar to half a spacing right of the last, at the bars' vertical middle.
            gradient = new LinearGradient(startX - barSpacing / 2,
                    startY + barLength / 2f, startX + (barCount - 1) * barSpacing + barSpacing / 2,
                    startY + barLength / 2f, new int[]{startColor, endColor}, null,
                    Shader.TileMode.CLAMP);
            gradientPaint.setShader(gradient);
            gradientPaint.setAntiAlias(true);
            // SRC_IN keeps the gradient only where pixels are already drawn, so it colours the
            // bars rather than the whole rectangle.
            gradientPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        }
        // 绘制渐变
        canvas.drawRect(0, 0, viewWidth, viewHeight, gradientPaint);
        // 绘制圆角边框
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, maskPaint);
        // Requesting a redraw from inside onDraw schedules the next frame, so the animation keeps
        // running while the view is drawn.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Specs from the parent are ignored; the view is always viewWidth by viewHeight.
        setMeasuredDimension(viewWidth, viewHeight);
    }

    // 在横坐标startHeight处、纵向从length起的区域内画一条矩形条
    protected void drawBar(Canvas canvas, float startHeight, float length, int phaseOffset) {
        // 加上相位差之后的当前时间 减去动画开始时间，对一秒的时间取余，存储毫秒级别的值；/1000f表示时间比例，即动画执行的进度；
        float progress = ((currentTime + phaseOffset - startTime) % 1000L) / 1000f;
        // Math.sin(progress * 2 * PI)值在-1到+1范围之内，+1.0之后范围为0-2，/2.0之后范围为0-1之间；barLength - minBarLength即动画执行过程中去掉最小高度的其它高度范围；
        float length2 = (float) (minBarLength + (barLength - minBarLength) * ((Math.sin(progress
                * 2 * Math.PI) + 1.0) / 2.0));
        // 动画画布某一条矩形条起始位置
        float sx = startHeight;
        // Example: with 0 ms elapsed and a phase offset of 100, progress is 0.1 and sin(0.2π) is
        // about 0.588, so the length is minBarLength plus about 79% of the range. The spare length
        // is split evenly above and below, so each bar grows and shrinks around a fixed centre
        // line.
        float sy = length + (barLength - length2) / 2;
        // 动画画布某一条矩形条结束位置
        float ex = startHeight;
        float ey = sy + length2;
        canvas.drawLine(sx, sy, ex, ey, linePaint);
    }
}
