package cn.garmevio.puzzle;

class JionPuzzlesView$AsynchronousLoadPicRunnable$2 implements Runnable {
	final JionPuzzlesView$AsynchronousLoadPicRunnable owner;

	JionPuzzlesView$AsynchronousLoadPicRunnable$2(JionPuzzlesView$AsynchronousLoadPicRunnable owner) {
		this.owner = owner;
	}

	/**
	 * Main-thread callback ending a load that ran without showLoading.
	 */
	public void run() {
		if (this.owner.view.initializeListener != null) {
			this.owner.view.initializeListener.onLoadFinished();
		}
	}
}
