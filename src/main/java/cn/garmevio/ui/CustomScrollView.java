/*
 * ScrollView that can stop intercepting drags, scale fling speed, and report scrolling to three
 * optional listeners. Every offset change goes through onScrollChanged. That method fires
 * onScrollStart once per scroll, classifies the position as bottom, top or middle, forwards the
 * raw offsets, and re-arms a 100 ms stop check. A scroll counts as stopped only when no change
 * arrives within that delay and no finger is down. The touching flag used by the stop check is
 * kept current in dispatchTouchEvent.
 */
package cn.garmevio.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

    /**
     * When false, only interception of touches headed for children is turned off; the view's own
     * onTouchEvent still runs.
     */
    private boolean scrollEnabled = true;
    /**
     * Multiplies fling velocity before it reaches super: 0.5 turns 4000 px/s into 2000, and the
     * result is truncated to int.
     */
    private float velocityScale = 1.0f;
    /**
     * Quiet period, in milliseconds, before a scroll is reported as stopped.
     */
    private static final int STOP_DELAY = 100;
    private boolean scrolling = false;
    private boolean touching = false;

    public interface OnBorderListener {
        /**
         * scrollview到底部的监听
         */
        void onBottom();

        void onTop();

        void onMiddle();

        /** Called once when a scroll begins, before its first border callback. */
        default void onScrollStart() {
        }
    }

    public interface OnScrollListener {

        void onScrolled(int x, int y, int oldX, int oldY);
    }

    /** Called when the view has come to rest, no finger down, with its final offset. */
    public interface OnScrollStopListener {
        void onScrollStop(int scrollY);
    }

    private OnScrollStopListener scrollStopListener;

    public void setOnScrollStopListener(OnScrollStopListener scrollStopListener) {
        this.scrollStopListener = scrollStopListener;
    }

    /**
     * While a finger is down, the check re-posts itself, so the stop is reported at most about 100
     * ms after release.
     */
    private final Runnable stopCheck = new Runnable() {
        @Override
        public void run() {
            if (touching) {
                postDelayed(this, STOP_DELAY);
                return;
            }
            // Clearing the flag lets the next offset change count as a new scroll and fire
            // onScrollStart again.
            scrolling = false;
            if (scrollStopListener != null) {
                scrollStopListener.onScrollStop(getScrollY());
            }
        }
    };

    public CustomScrollView(Context context){
        super(context);
    }

    private void checkBorder() {
        View child = this.getChildAt(0);
        // Bottom is tested first, so content no taller than the view reports onBottom at offset 0,
        // never onTop. With no child, only top or middle can be reported.
        if (child != null && child.getMeasuredHeight() <= getScrollY() + this.getHeight()) {
            if (borderListener != null) {
                // 滚到底部的监听事件
                borderListener.onBottom();
            }
        }else if(getScrollY() == 0){
            if(borderListener != null){
                borderListener.onTop();
            }
        }else {
            if(borderListener != null){
                borderListener.onMiddle();
            }
        }
    }

    private OnBorderListener borderListener;

    public void setBorderListener(OnBorderListener loadMoreListener) {
        this.borderListener = loadMoreListener;
    }

    private OnScrollListener scrollListener;

    public void setScrollListener(OnScrollListener scrollListener){
        this.scrollListener = scrollListener;
    }

    @Override
    public void fling(int velocityY) {
        super.fling((int)(velocityY*velocityScale));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Any action other than up or cancel counts as touching, including a secondary finger
        // lifting.
        touching = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev){
        if(scrollEnabled){
            return super.onInterceptTouchEvent(ev);
        }else{
            return false;
        }
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        if (!scrolling) {
            scrolling = true;
            if (borderListener != null) {
                borderListener.onScrollStart();
            }
        }
        // Removing the pending check first leaves only the latest one queued, so continuous
        // scrolling keeps pushing the stop back.
        removeCallbacks(stopCheck);
        postDelayed(stopCheck, STOP_DELAY);
        checkBorder();
        if(scrollListener != null){
            scrollListener.onScrolled(x, y, oldX, oldY);
        }
        super.onScrollChanged(x, y, oldX, oldY);
    }

    public void setScroll(boolean enable){
        scrollEnabled = enable;
    }

    /**
     * Affects flings only, through fling(); it has no effect on drag scrolling.
     */
    public void setScrollVelocityY(float scale){
        velocityScale = scale;
    }
}
