/*
 * RecyclerView that reports both its top and its bottom to the refresh layout. isAtTop matches the
 * other pullable views. isAtBottom requires the last item to be laid out with its bottom inside
 * the measured height, then consults JaneRecycleAdapter.getPosition to decide whether loading may
 * begin. Both checks need a LinearLayoutManager set through setLayoutManager, and isAtBottom also
 * needs a JaneRecycleAdapter.
 */
package com.elnenor.beautymall.views.refresh;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 功能: 自定义的Recyclerview,实现Pulletable接口，用于自定义下拉刷新和上拉加载
 */
public class JaneRecyclerView extends RecyclerView implements Pullable {
    private RecyclerView.LayoutManager layoutManager;
    public static final String TAG = JaneRecyclerView.class.getSimpleName();

    public JaneRecyclerView(Context context) {
        this(context, null);
    }

    public JaneRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JaneRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        layoutManager = layout;
    }

    @Override
    public boolean isAtTop() {
        if (layoutManager != null && layoutManager.getItemCount() == 0) {
            return true;
        }
        if (layoutManager != null && ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition() == 0) {
            return getChildAt(0) != null && getChildAt(0).getTop() >= 0;//getTop() 为child的第一个child的距离parent的top值
        } else {
            return false;
        }

    }

    @Override
    public boolean isAtBottom() {
        // The layout manager must already be set, since it is used without a null check here.
        int lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        int firstVisiblePosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        //当item总数为1的时候，不能加载更多
        if (layoutManager.getItemCount() == 1) return false;
        if (lastVisiblePosition != layoutManager.getItemCount() - 1) {
            return false;
        } else {
            // getChildAt indexes the children currently laid out, so the child index is the
            // adapter position minus the first visible position. For example, first visible 7 and
            // last visible 10 gives child 3.
            if (getChildAt(lastVisiblePosition - firstVisiblePosition) != null && getChildAt(lastVisiblePosition
                    - firstVisiblePosition).getBottom() <= getMeasuredHeight()) {
                // The adapter's position decides. A position of 0, or any position other than the
                // last index, allows loading. With 10 items, position 9 returns false and position
                // 4 returns true.
                int position = ((JaneRecycleAdapter) getAdapter()).getPosition();
                if (position == 0) {
                    return true;
                }
                if (getAdapter().getItemCount() - 1 != position) {
                    return true;
                }
                return false;
            }
        }
        return false;
    }
}
