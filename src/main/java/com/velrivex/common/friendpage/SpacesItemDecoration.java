/*
 * Pads each RecyclerView item by one spacing value on the left, right and bottom, with a larger
 * top gap for the first two items.
 */
package com.velrivex.common.friendpage;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public SpacesItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        outRect.left = spacing;
        outRect.right = spacing;
        outRect.bottom = spacing;
        // Positions 0 and 1 get twice the top gap; with spacing 8, their top is 16 and every later
        // item's top is 8.
        if (parent.getChildAdapterPosition(view) == 0 || parent.getChildAdapterPosition(view) == 1) {
            outRect.top = spacing * 2;
        } else {
            outRect.top = spacing;
        }
    }
}
