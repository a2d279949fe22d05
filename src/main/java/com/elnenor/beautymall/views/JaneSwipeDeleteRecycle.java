/*
 * Extends the swipe-menu RecyclerView so a pull-to-refresh container can ask whether the list is
 * scrolled to its top, keeping the layout manager passed to setLayoutManager for that check.
 */
package com.elnenor.beautymall.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.elnenor.beautymall.views.refresh.Pullable;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

/**
 * File description:
 * 可滑动删除的RecycleView，提供下拉刷新时的顶部判断
 */

public class JaneSwipeDeleteRecycle extends SwipeMenuRecyclerView implements Pullable {

    private static final String TAG = JaneSwipeDeleteRecycle.class.getSimpleName();
    private RecyclerView.LayoutManager layoutManager;

    public JaneSwipeDeleteRecycle(Context context) {
        this(context, null);
    }

    public JaneSwipeDeleteRecycle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JaneSwipeDeleteRecycle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setLayoutManager(RecyclerView.LayoutManager layout) {
        super.setLayoutManager(layout);
        this.layoutManager = layout;
    }

    @Override
    public boolean isAtTop() {
        if (this.layoutManager.getItemCount() == 0) {
            return true;
        } else {
            return ((LinearLayoutManager) this.layoutManager).findFirstVisibleItemPosition() == 0
                    && getChildAt(0).getTop() >= 0;
        }
    }

    @Override
    public boolean isAtBottom() {
        return false;
    }

}
