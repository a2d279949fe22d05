/*
 * Refresh header view that inflates its layout into itself. Every RefreshHeader callback is an
 * empty method, so it does not react to dragging or to refresh state changes.
 */
package com.elnenor.beautymall.views.irecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.elnenor.beautymall.R;

public class RefreshHeadView extends RelativeLayout implements RefreshHeader {
    public static final String TAG = RefreshHeadView.class.getSimpleName();
    private Context context;

    public RefreshHeadView(Context context) {
        this(context, null);
    }

    public RefreshHeadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // The View inflate helper adds the layout's root as a child of this RelativeLayout.
        inflate(context, R.layout.layout_irecyclerview_refresh_header_view_bm, this);
    }

    /**
     * Empty: drag distance and header height are ignored, so the view stays static during a pull.
     */
    @Override
    public void onMove(boolean isComplete, int moveY, int headerHeight) {
    }

    @Override
    public void onStateChange(boolean isTouch, boolean isRefreshing, int currentHeight) {
    }

    @Override
    public void onRefreshBegin() {
    }

    @Override
    public void onRefreshComplete() {
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void onReset() {
    }
}
