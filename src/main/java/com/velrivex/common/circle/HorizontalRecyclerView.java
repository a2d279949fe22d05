/*
 * A RecyclerView that, in onInterceptTouchEvent, takes a gesture away from its item views as soon
 * as a move has gone farther horizontally than vertically from the down point. In every other case
 * it returns RecyclerView's own interception decision.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/*
 * RecyclerView横向滑动列表，处理了 与 ListView，ScrollView等控件垂直滑动的事件冲突;不能用于嵌套同向滑动控件
 */

public class HorizontalRecyclerView extends RecyclerView
{
    public HorizontalRecyclerView(Context context)
    {
        super(context);
    }

    public HorizontalRecyclerView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public HorizontalRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Set on each ACTION_DOWN; the deltas are absolute distances from that point, recomputed on
     * every move.
     */
    float downX, downY;
    float deltaX, deltaY;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        //解决当RecyclerView进行横向滑动时，其父容器类似ListView或ScrollView的时间冲突问题
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                deltaX = deltaY = 0f;
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float y = event.getY();
                deltaX = Math.abs(x - downX);
                deltaY = Math.abs(y - downY);
                // There is no threshold. For example, a down at (100,100) and a move to (130,110)
                // give 30 > 10 and intercept, while an equal distance falls through to super.
                if (deltaX > deltaY)
                    return true;
                break;
        }
        return super.onInterceptTouchEvent(event);
    }
}
