/*
 * ViewGroup that handles only its first child. It measures that child at its full natural height
 * and lines the child's bottom edge up with its own bottom. Its own size comes from View's default
 * measuring of the given specs and not from the child. When the layout is shorter than the child,
 * the child is cut off at the top instead of being squeezed. Default and converted layout params
 * are margin params, and layoutChildren reads their margins.
 */
package com.elnenor.beautymall.views.irecyclerview;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class RefreshHeaderLayout extends ViewGroup {

    public RefreshHeaderLayout(Context context) {
        this(context, null);
    }

    public RefreshHeaderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new RefreshLayoutParams(MATCH_PARENT, MATCH_PARENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new RefreshLayoutParams(p);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new RefreshLayoutParams(getContext(), attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() > 0) {
            // An UNSPECIFIED height lets the first child take all the height it wants, whatever
            // this layout's height is. Children after the first are not measured here.
            int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            measureChildWithMargins(getChildAt(0), widthMeasureSpec, 0, heightSpec, 0);
        }
        // The base View implementation sizes this view from the specs alone and measures no
        // children.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChildren();
    }

    private void layoutChildren() {
        int pleft = getPaddingLeft();
        int ptop = getPaddingTop();
        int pright = getPaddingRight();
        int pbottom = getPaddingBottom();

        int viewWidth = getMeasuredWidth();
        int viewHeight = getMeasuredHeight();

        if (getChildCount() > 0) {
            View child = getChildAt(0);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();

            // Align the child's bottom edge with this layout's bottom edge
            int childLeft = pleft + params.leftMargin;
            // Example: a child 300 high in a layout 100 high, with no padding or margins, gets
            // childTop = -(300 - 100) = -200. It spans -200 to 100, so only its bottom 100 pixels
            // show.
            int childTop = ptop + params.topMargin - (childHeight - viewHeight);
            child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
        }
    }

    public static class RefreshLayoutParams extends MarginLayoutParams {

        public RefreshLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public RefreshLayoutParams(int width, int height) {
            super(width, height);
        }

        public RefreshLayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
