/*
 * Asks the grid's listener for more data, then animates the footer from its current height down to
 * zero and clears the footer's loading state.
 */
package cn.garmevio.ui.waterfall;

  class FooterLoadMoreRunnable implements Runnable{
   PullUpAndDownStaggeredGridView gridView;

   public void run() {
	   if (gridView.dataRequestListener != null) {		
		gridView.dataRequestListener.loadMore();
}
	   gridView.smoothScrollFooter(0, gridView.footer.getHeight(), 0, -gridView.footer.getHeight());
		gridView.footer.finishLoadMore();
  }
}
