package com.elnenor.missionhall.wallet.coupon;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Space between coupon cards: 12dp above the first and below each card, 16dp at the sides. */
public class CouponRVItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        float density = view.getResources().getDisplayMetrics().density;
        int gap = (int) (12 * density);
        int side = (int) (16 * density);
        int top = parent.getChildAdapterPosition(view) == 0 ? gap : 0;
        outRect.set(side, top, side, gap);
    }
}
