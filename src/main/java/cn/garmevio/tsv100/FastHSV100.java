/*
 * Hosts a single drawing core inside a horizontal scroller that has no scrollbar, and keeps the
 * two in step. setCore adds the core as the only child and gives it a callback through which the
 * core asks the scroller to jump or animate to an x offset. It also seeds the core's viewport.
 * After that, each scroll or size change pushes the visible width and scroll x back into the core.
 * scrollToItem defers centring to the message queue, and an optional listener sees each touch
 * before normal dispatch.
 */
package cn.garmevio.tsv100;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

public class FastHSV100 extends HorizontalScrollView {

    /*
     * 成员变量
     */
    public  FastHSVCore100 core;  // 核心处理对象
    protected      View.OnTouchListener touchListener;  // 监听

    /*
     * 构造函数
     */
    public FastHSV100(Context context) {
        super(context);
        init();
    }
    public FastHSV100(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public FastHSV100(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /*
     * 初始化函数
     */
    protected void init()
    {
        setHorizontalScrollBarEnabled(false); // 不显示滚动条
    }

    /*
     * 设置核心对象
     */
    public void setCore(FastHSVCore100 core)
    {
        // Setting the same core again only detaches it, so its items and callbacks survive. A
        // different core makes clearCore reset the old one, which also drops the touch listener,
        // so AddDispatchTouchListener has to be called after setCore.
        if ( this.core == core ) removeView(core); // 同一核心只移除显示，不重置
        else clearCore(); // 先清除之前的
        this.core = core;
        this.core.setParentCallback(new FastHSVCore100.ParentCallback() { // 核心通知滚动
            @Override
            public void onScrollRequested(FastHSVCore100 core, float offsetX, boolean smooth) {
                if ( smooth )
                    smoothScrollTo((int)offsetX, 0);
                else
                    scrollTo((int)offsetX, 0);
            }
        });
        // 添加显示
        FrameLayout.LayoutParams fllp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        fllp.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        this.core.setLayoutParams(fllp);
        addView(this.core);
        // Seeds the core's viewport now, because size or scroll callbacks may not fire again for a
        // scroller that is already laid out.
        this.core.setViewport(getWidth(), getScrollX());
    }

    /*
     * 将指定item位置居中
     */
    public void scrollToItem(final int index, final boolean smooth)
    {
        // 延时1毫秒后执行居中
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Deferred through the message queue so that a core set or resized just before has
                // its viewport when centring runs; the null check covers a core cleared in the
                // meantime.
                if ( core != null ) core.centerItem(index, smooth);
            }
        }, 1);
    }

    /*
     * 滚动事件响应
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The core draws only the items inside [l, l + width), so it must learn each new scroll x
        // before the redraw.
        if ( core != null ) core.setViewport(getWidth(), l);
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if ( core != null ) core.setViewport(w, getScrollX());
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /*
     * 增加touch事件监听，这种方式可以不影响原始设置，能同时响应核心类和自身的OnTouch
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The listener's return value is ignored, so it can observe but never consume an event;
        // the scroller and the core still receive every event.
        if ( touchListener != null ) touchListener.onTouch(this, ev);
        return super.dispatchTouchEvent(ev);
    }

    /*
     * 清理核心对象
     */
    public void clearCore()
    {
        // 移除
        if ( core != null )
        {
            removeView(core);
            core.reset();
            core = null;
        }
        // 移除其余内容
        touchListener = null;
    }

    /*
     * 添加touch事件监听
     */
    public void AddDispatchTouchListener(View.OnTouchListener listener)
    {
        // Only one listener is kept; a later call replaces the earlier one.
        touchListener = listener;
    }

}
