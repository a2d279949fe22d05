package com.elnenor.missionhall.wallet.coupon.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The coupon list. scrollable lets the list scroll (CouponLinearLayoutManager reads it);
 * slideEnabled lets a row's swipe gesture reach the rows: while it is off (edit mode) horizontal
 * drags are not passed on as swipes.
 */
public class CouponRecyclerView extends RecyclerView {

    public boolean scrollable = true;
    public boolean slideEnabled = true;
    private float downX;
    private float downY;

    public CouponRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
            downY = e.getY();
        } else if (e.getAction() == MotionEvent.ACTION_MOVE && !slideEnabled
                && Math.abs(e.getX() - downX) > Math.abs(e.getY() - downY)) {
            // In edit mode a sideways drag is kept by the list, so no row swipes open.
            return true;
        }
        return super.onInterceptTouchEvent(e);
    }
}
