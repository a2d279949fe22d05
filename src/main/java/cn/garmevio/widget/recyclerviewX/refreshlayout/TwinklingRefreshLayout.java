package cn.garmevio.widget.recyclerviewX.refreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds a scrolling list. In pure scroll mode it neither refreshes nor loads more: the list only
 * shows its over-scroll effect at either end, and setUnableOverScroll turns that effect off.
 */
public class TwinklingRefreshLayout extends FrameLayout {
    private int overScrollMode = View.OVER_SCROLL_IF_CONTENT_SCROLLS;

    public TwinklingRefreshLayout(Context context) {
        super(context);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPureScrollModeOn(boolean on) {
        applyOverScroll(on ? View.OVER_SCROLL_ALWAYS : View.OVER_SCROLL_IF_CONTENT_SCROLLS);
    }

    public void setUnableOverScroll() {
        applyOverScroll(View.OVER_SCROLL_NEVER);
    }

    private void applyOverScroll(int mode) {
        overScrollMode = mode;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOverScrollMode(mode);
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        child.setOverScrollMode(overScrollMode);
    }
}
