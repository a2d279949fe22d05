/*
 * A vertical ScrollView that hands edge drags to its content instead of scrolling, reports each
 * new scroll offset to an optional listener, and damps flings. onInterceptTouchEvent records where
 * a gesture went down. When the superclass decides to intercept a move, that decision is undone at
 * the top for a downward drag and at the bottom for an upward drag. Any interception that remains
 * triggers the listener's setWeekModel.
 */
package cn.garmevio.pageTimeline.tlscroll;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class TLScrollView extends ScrollView {

    /**
     * Optional; onInterceptTouchEvent and onScrollChanged skip it while it is null.
     */
    private ScrollYChangeListener listener;

    public TLScrollView(Context context) {
        super(context);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = super.dispatchTouchEvent(ev);
        System.out.println("TLScrollView dispatchTouchEvent = " + result);
        return result;
    }

    /**
     * Y of the last ACTION_DOWN seen by onInterceptTouchEvent; later MOVE events compare against
     * it to tell the drag direction.
     */
    float downY;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        boolean result = super.onInterceptTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
        }
        View child = getChildAt(0);
        int h = 0;
        if (child != null) {
            h = child.getHeight();
        }
        System.out.println(h + " -- " + (getScrollY() + getHeight()));
        if (getScrollY() == 0) {
            if (result) {
                if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                    // A positive difference means the finger moved up. For example, down at 300
                    // and now at 340 gives -40, a downward pull at the top, so the move is left to
                    // the child.
                    if (downY - ev.getY() < 0.0f) {
                        result = false;
                    }
                }
            }
        }

        // The bottom is where scrollY equals content height minus this view's height. For
        // example, h 2000 px and a 1710 px tall view give 290. An upward drag there also goes to
        // the child.
        if (getScrollY() == h - getHeight() && result && ev.getAction() == MotionEvent.ACTION_MOVE) {
            if (downY - ev.getY() > 0.0f) {
                result = false;
            }
        }

        // Runs on every event this view keeps for itself, so it can fire many times during one
        // drag.
        if (listener != null) {
            if (result) {
                listener.setWeekModel();
            }
        }

        System.out.println("TLScrollView onInterceptTouchEvent = " + result);
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = super.onTouchEvent(ev);
        System.out.println("TLScrollView onTouchEvent = " + result);
        return result;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onScrollYChanged(t);
        }

    }

    public void setScrollYChangeListener(ScrollYChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public int computeVerticalScrollRange() {
        return super.computeVerticalScrollRange();
    }

    // Slow every fling down to a quarter of its velocity
    @Override
    public void fling(int velocityY) {
        super.fling(velocityY / 4);
    }

    /**
     * onScrollYChanged receives each new vertical offset, and setWeekModel is called whenever an
     * intercept check ends with this view keeping the event.
     */
    public interface ScrollYChangeListener {
        void onScrollYChanged(int y);
        void setWeekModel();
    }
}
