/*
 * RecyclerView whose touch handling can be switched off. After setStop(true), onTouchEvent returns
 * false without running RecyclerView's own handling. setStop(false) restores it.
 */
package com.elnenor.beautymall.views.refresh;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 重写recyclerview
 */

public class ProjectRecyclerView extends RecyclerView {
    public ProjectRecyclerView(Context context) {
        super(context);
    }
    private boolean stopped = false;
    public ProjectRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ProjectRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setStop(boolean stopped){
        this.stopped =stopped;
    }
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return !stopped && super.onTouchEvent(e);
    }
}
