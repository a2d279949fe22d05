package cn.garmevio.puzzle;

class JionPuzzlesView$AsynchronousLoadPicRunnable$3 implements Runnable {
	final JionPuzzlesView$AsynchronousLoadPicRunnable owner;

	JionPuzzlesView$AsynchronousLoadPicRunnable$3(JionPuzzlesView$AsynchronousLoadPicRunnable owner) {
		this.owner = owner;
	}

	/**
	 * Main-thread callback ending a load that ran with showLoading.
	 */
	public void run() {
		if (this.owner.view.initializeListener != null) {
			this.owner.view.initializeListener.onReloaded();
		}
	}
}
