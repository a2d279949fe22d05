/*
 * Item decoration that draws the theme's list divider between RecyclerView items and reserves
 * space for it. The constructor reads android:listDivider from the context's theme and validates
 * the orientation. getItemOffsets adds the divider's size after each item, and onDraw paints the
 * divider in that gap, below each item for VERTICAL and to its right for HORIZONTAL.
 */
package com.velrivex.common.friendbytag;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velrivex.utils.Utils;

public class RecyclerViewDivider extends RecyclerView.ItemDecoration {
    public static final int HORIZONTAL = 0;

    public static final int VERTICAL = 1;

    /**
     * A single-attribute array, so obtainStyledAttributes returns the theme's listDivider at index
     * 0.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private Drawable divider;

    private int orientation;

    /**
     * 使用系统 listDivider 作为分割线
     *
     * @param context
     * @param orientation 列表方向
     */
    public RecyclerViewDivider(Context context, int orientation) {
        final TypedArray typedArray = context.obtainStyledAttributes(ATTRS);
        divider = typedArray.getDrawable(0);
        typedArray.recycle();
        setOrientation(orientation);
    }

    /**
     * 设置列表的方向
     *
     * @param orientation
     */
    public void setOrientation(int orientation) {
        // Any value other than 0 or 1 throws IllegalArgumentException, so onDraw only ever sees
        // the two constants.
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    /**
     * This is the older two-argument overload, which RecyclerView's default newer overload calls;
     * any orientation other than VERTICAL draws side strips.
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        if (orientation == VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    //画水平方向的分割线
    public void drawVertical(Canvas c, RecyclerView parent) {
        // Strips start 150 dp (scaled) in from the left padding and run to the right padding, so
        // they leave the left part of each row uncovered.
        final int left = parent.getPaddingLeft()+Utils.scaleDp(150);
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView v = new RecyclerView(parent.getContext());
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            // Only attached children get a strip, placed in the gap that getItemOffsets reserved
            // and one pixel shorter than the drawable: for example, intrinsic height 2 at a child
            // bottom of 100 gives bounds from 100 to 101.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight()-1;
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    //画垂直方向的分割线
    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            // Each strip fills the reserved gap to the right of the child and spans the full
            // padded height.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * Reserves the divider's intrinsic height below every item, or its width to the right,
     * including after the last item.
     */
    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        if (orientation == VERTICAL) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }
}
