package cn.garmevio.ui;

/**
 * Called on every scroll change with the current zone, not only on entering it.
 */
public interface CustomScrollView$OnBorderListener {
    /**
     * scrollview到底部的监听
     */
    void onBottom();

    void onTop();

    void onMiddle();
}
