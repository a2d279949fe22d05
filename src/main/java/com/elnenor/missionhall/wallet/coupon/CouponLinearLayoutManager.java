package com.elnenor.missionhall.wallet.coupon;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * A vertical list that stops scrolling while its CouponRecyclerView says it may not (while the
 * rows' delete menus are being opened or closed).
 */
public class CouponLinearLayoutManager extends LinearLayoutManager {

    private RecyclerView recyclerView;

    public CouponLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerView = view;
    }

    @Override
    public boolean canScrollVertically() {
        if (recyclerView instanceof com.elnenor.missionhall.wallet.coupon.views.CouponRecyclerView
                && !((com.elnenor.missionhall.wallet.coupon.views.CouponRecyclerView) recyclerView).scrollable) {
            return false;
        }
        return super.canScrollVertically();
    }
}
