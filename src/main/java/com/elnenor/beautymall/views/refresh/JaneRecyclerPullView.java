/*
 * RecyclerView that tells the refresh container when it sits at its top. It keeps the layout
 * manager passed to setLayoutManager, and the top check casts it to LinearLayoutManager.
 * isAtBottom always returns false, so only pull-down can start here.
 */
package com.elnenor.beautymall.views.refresh;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class JaneRecyclerPullView extends RecyclerView implements Pullable{
    private RecyclerView.LayoutManager layoutManager;
    public static final String TAG = JaneRecyclerPullView.class.getSimpleName();
    public JaneRecyclerPullView(Context context) {
        this(context, null);
    }

    public JaneRecyclerPullView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JaneRecyclerPullView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        layoutManager = layout;
    }

    @Override
    public boolean isAtTop() {
        // With items present and no layout manager set, the method falls through to false. An
        // empty adapter counts as being at the top.
        if (layoutManager != null&&layoutManager.getItemCount()==0){
            return true;
        }
        // The cast requires a LinearLayoutManager or a subclass of it. At position 0, the first
        // child must be fully visible, with its top at 0 or more.
        if (layoutManager != null && ((LinearLayoutManager)layoutManager).findFirstVisibleItemPosition() == 0) {
            return getChildAt(0) != null && getChildAt(0).getTop() >= 0;
        } else {
            return false;
        }

    }

    @Override
    public boolean isAtBottom() {
        return false;
    }
}
