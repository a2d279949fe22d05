package cn.garmevio.ui;

/**
 * Called after the border callback with the new and previous offsets.
 */
public interface CustomScrollView$OnScrollListener {

    void onScrolled(int x, int y, int oldX, int oldY);
}
