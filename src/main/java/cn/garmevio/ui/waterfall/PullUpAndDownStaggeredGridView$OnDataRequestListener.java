/*
 * Callbacks that the header refresh and footer load-more runnables invoke on the grid's listener.
 */
package cn.garmevio.ui.waterfall;

/**
 * 对外接口。
 */
public interface PullUpAndDownStaggeredGridView$OnDataRequestListener {
	public void refresh();

	public void loadMore();
}
