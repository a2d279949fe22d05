/*
 * Drives continuous scrolling by posting itself on a Handler every 12 ms until stop is called. In
 * position mode each tick passes a fixed pixel offset to onScroll. Column mode applies only to
 * left and right: each tick calls onColumnScroll with +1 or -1 at most once per second, and with 0
 * on the ticks between. The Handler is bound to the constructing thread's looper, so the object
 * must be built on a thread that has one, and listener calls arrive on that thread.
 */
package cn.garmevio.jane.pagepuzzle.video.cutphoto;

import android.content.Context;
import android.os.Handler;

/**
 * 自动滚动控制
 *
 */
public class AutoScroller {

    private static final int frameDelayMs = 12; // 滚动的帧间隔毫秒数(值越小滚动越快)
    private static final int scrollStepDp = 8; // 滚动的帧步进距离, dp
    private static final int columnIntervalMs = 1000; // 换列的间隔, ms

    private AutoScrollMode mode = AutoScrollMode.POSITION; // 滚动模式
    private int stepPx; // 滚动的帧步进距离(px)
    private Handler handler = new Handler(); // 用于定时器
    private boolean scrolling; // 正在滚动
    /**
     * Starts at 0, so the first column tick changes column at once. The value is kept across stop,
     * so restarting within a second waits out the rest of the interval.
     */
    private long lastColumnTime; // 上次换列的时间

    private AutoScrollListener listener; // 滚动监听器


    public AutoScroller(Context context, AutoScrollListener listener) {
        this.listener = listener;

        float density = context.getResources().getDisplayMetrics().density;
        // With density 3 the 8 dp step is 24 px, so about 83 ticks a second move roughly 2000 px
        // per second.
        stepPx = (int)(scrollStepDp * density);
    }


    // 设置自动滚动模式
    public void setMode(AutoScrollMode mode) {
        // Only affects the next scroll call; a running loop keeps the mode it started with.
        this.mode = mode;
    }

    // 返回正在滚动
    public boolean isScrolling() {
        return scrolling;
    }


    // 停止滚动
    public void stop() {
        // Pending posts are removed, so no further step runs.
        scrolling = false;
        handler.removeCallbacksAndMessages(null);
    }


    // 开始滚动, direction-滚动的方向
    public void scroll(ScrollDirection direction) {
        // UP yields a positive dy, and LEFT a positive dx or column +1. While a scroll is running
        // the call is ignored, so changing direction needs stop first.
        switch (direction) {
            case UP:
                startScroll(0, stepPx);
                break;
            case DOWN:
                startScroll(0, -stepPx);
                break;
            case LEFT:
                if (mode == AutoScrollMode.POSITION) {
                    startScroll(stepPx, 0);
                } else {
                    startColumnScroll(1);
                }
                break;
            case RIGHT:
                if (mode == AutoScrollMode.POSITION) {
                    startScroll(-stepPx, 0);
                } else {
                    startColumnScroll(-1);
                }
                break;
        }
    }


    // 正常滚动处理
    private void startScroll(final int dx, final int dy) {
        if (!scrolling) {
            scrolling = true;
            scrollStep(dx, dy);
        }
    }


    private void scrollStep(final int dx, final int dy) {
        // The flag check ends the loop once stop has run, so no new tick is posted.
        if (scrolling) {
            listener.onScroll(dx, dy);

            // 延迟一段时间, 再post自己
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollStep(dx, dy);
                }
            }, frameDelayMs);
        }
    }


    // 分列滚动处理
    private void startColumnScroll(int column) {
        if (!scrolling) {
            scrolling = true;
            scrollColumnStep(column);
        }
    }


    private void scrollColumnStep(final int column) {
        if (scrolling) {
            // 已达到换列时间间隔, 换列
            if (System.currentTimeMillis() - lastColumnTime > columnIntervalMs) {
                listener.onColumnScroll(column);
                lastColumnTime = System.currentTimeMillis();
                // 没达到间隔时间
            } else {
                listener.onColumnScroll(0);
            }

            // 延迟一段时间, 再post自己
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollColumnStep(column);
                }
            }, frameDelayMs);
        }
    }


    // 滚动方向
    public enum ScrollDirection {
        UP, DOWN, // 上下滚动
        LEFT, RIGHT // 左右滚动
    }


    // 滚动模式
    public enum AutoScrollMode {
        POSITION, COLUMN
    }


    // 滚动事件监听
    public interface AutoScrollListener {
        // 正常滚动, dx-水平偏移, dy-垂直偏移
        void onScroll(int dx, int dy);
        // 分列滚动, column-列移动, 为正表示向前, 负表示向后, 未达到换列间隔时为0
        void onColumnScroll(int column);
    }

}
