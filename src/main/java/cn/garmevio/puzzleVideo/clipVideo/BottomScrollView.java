/*
 * Horizontal strip that snaps to the item whose computed slot is nearest the current scroll offset
 * once a drag ends, and reports scroll states to a listener. A drag reports TOUCH_SCROLL. Lifting
 * the finger schedules the snap 200 ms later. The snap and setSmoothScrollTo both start
 * scrollChecker, which polls every 50 ms and reports FLING until the offset holds still, then
 * IDLE. All delayed work shares one main-looper Handler, so a new touch down or drag cancels any
 * pending snap or poll. Flings run at a quarter of the requested velocity.
 */
package cn.garmevio.puzzleVideo.clipVideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import cn.garmevio.jane.util.Utils;

public class BottomScrollView extends HorizontalScrollView {
    private static final String TAG = "BottomScrollView";
    private boolean debug = false;
    private ScrollViewListener listener;
    private int selectPos = 0;
    /**
     * Offset seen by the previous poll; it starts at -1 so the first poll reports FLING, and it is
     * not reset between scrolls.
     */
    private int lastScrollX = -1;
    private ScrollType scrollType = ScrollType.IDLE;

    // Polls the scroll position until it stops changing, reporting FLING and finally IDLE
    private Runnable scrollChecker = new Runnable() {
        @Override
        public void run() {
            int scrollX = getScrollX();
            if (scrollX == lastScrollX) {
                scrollType = ScrollType.IDLE;
                if (listener != null) {
                    listener.onScrollStateChanged(scrollType);
                }
                handler.removeCallbacks(this);
            } else {
                scrollType = ScrollType.FLING;
                if (listener != null) {
                    listener.onScrollStateChanged(scrollType);
                }
                lastScrollX = getScrollX();
                handler.postDelayed(this, 50);
            }
        }
    };
    private Handler handler;

    public BottomScrollView(Context context) {
        super(context);
        handler = new Handler(Looper.getMainLooper());
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        listener = scrollViewListener;
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Clears every pending callback on this handler, including a snap queued by an
                // earlier lift and a running scrollChecker, so old work does not fight the new
                // touch.
                handler.removeCallbacksAndMessages(null);
                break;
            case MotionEvent.ACTION_MOVE:
                // A listener must be set before the first drag, because this path calls it without
                // a null test; dragging also cancels any pending poll or snap.
                scrollType = ScrollType.TOUCH_SCROLL;
                listener.onScrollStateChanged(scrollType);
                handler.removeCallbacksAndMessages(null);
                break;
            case MotionEvent.ACTION_UP:
                // Snap to the item closest to the current scroll position
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int realWidth = getChildAt(0).getWidth();
                        int count = ((ViewGroup) getChildAt(0)).getChildCount();
                        int itemWidth = ((ViewGroup) getChildAt(0)).getChildAt(0).getWidth();
                        int min = 999999999;
                        for (int i = 0; i < count; i++) {
                            // The target for item i puts the screen centre at (i + 0.5) times the
                            // pitch plus toPx(13), where the pitch is toPx(26) plus itemWidth.
                            // With itemWidth 200, toPx(26) 52, toPx(13) 26 and screenWidth 1080,
                            // i=0 gives 126 - 540 + 26 = -388 and i=2 gives 630 - 540 + 26 = 116;
                            // the loop keeps the i closest to getScrollX().
                            int itemDistance = (int) (((i + 1) - 0.5) * (Utils.toPx(26) + itemWidth) - Utils.screenWidth / 2) + Utils.toPx(13);
                            int off = Math.abs(itemDistance - getScrollX());
                            if (off < min) {
                                min = off;
                                selectPos = i;
                            }
                        }
                        int scroolDistance = (int) (((selectPos + 1) - 0.5) * (Utils.toPx(26) + itemWidth) - Utils.screenWidth / 2) + Utils.toPx(13);
                        // Negative targets, like the i=0 case above, are clamped by smoothScrollTo
                        // to the left edge.
                        smoothScrollTo(scroolDistance, 0);
                        handler.removeCallbacks(scrollChecker);
                        // Removing before posting keeps a single checker loop queued from this
                        // path.
                        handler.post(scrollChecker);
                        if (debug) {
                            Log.d(TAG, "realWidth: " + realWidth + "  itemWidth: " + itemWidth + " scroolDistance" + scroolDistance);
                        }
                        if (debug) {
                            Log.d(TAG, "up:  getScrollX:" + getScrollX() + "  getWidth:" + getWidth() + " getRight:" + getRight());
                        }
                    }
                }, 200);
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Uses the same target formula as the snap, but selectPos is set directly instead of found by
     * distance; the child layout must already be measured because the item width is read from it.
     */
    public void setSmoothScrollTo(int selectedIndex) {
        selectPos = selectedIndex;
        int itemWidth = ((ViewGroup) getChildAt(0)).getChildAt(0).getWidth();
        int scrollDistance = (int) ((((selectedIndex + 1) - 0.5) * (itemWidth + Utils.toPx(26)) - Utils.screenWidth / 2)) + Utils.toPx(13);
        smoothScrollTo(scrollDistance, 0);
        handler.removeCallbacks(scrollChecker);
        handler.post(scrollChecker);
    }

    public int getSelectPos() {
        return selectPos;
    }

    public void setSelectPos(int position) {
        selectPos = position;
    }

    /**
     * Quarters the fling speed, e.g. 4000 px/s becomes 1000, so a swipe carries less far.
     */
    @Override
    public void fling(int velocityX) {
        super.fling(velocityX / 4);
    }

    enum ScrollType {
        IDLE,
        TOUCH_SCROLL,
        FLING
    }

    public interface ScrollViewListener {
        void onScrollStateChanged(ScrollType scrollType);
    }
}
