/*
 * Asks the grid's listener to refresh, then animates the header from its current height down to
 * zero and ends its refresh state.
 */
package cn.garmevio.ui.waterfall;

  class HeaderRefreshRunnable implements Runnable{
   PullUpAndDownStaggeredGridView gridView;

   public void run() {
	   if (gridView.dataRequestListener != null) {		
		gridView.dataRequestListener.refresh();
}
	   gridView.smoothScrollHeader(0, gridView.header.getHeight(), 0, -gridView.header.getHeight());
		gridView.header.finishRefresh();
  }
}
