// Stand-in for DragSortListView's row wrapper (com.mobeta.android.dslv.DragSortItemView): each row of a
// DragSortListView is the adapter's view inside one of these, as child 0.
package com.mobeta.android.dslv;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class DragSortItemView extends ViewGroup {
    public DragSortItemView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View child = getChildAt(0);
        if (child == null) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), 0);
            return;
        }
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        int heightSpec = lp != null && lp.height > 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY) : heightMeasureSpec;
        child.measure(widthMeasureSpec, heightSpec);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), child.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View child = getChildAt(0);
        if (child != null) {
            child.layout(0, 0, r - l, child.getMeasuredHeight());
        }
    }
}
