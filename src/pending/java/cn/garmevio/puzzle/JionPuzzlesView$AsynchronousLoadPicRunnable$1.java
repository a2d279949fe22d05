package cn.garmevio.puzzle;

class JionPuzzlesView$AsynchronousLoadPicRunnable$1 implements Runnable {
	final JionPuzzlesView$AsynchronousLoadPicRunnable owner;

	JionPuzzlesView$AsynchronousLoadPicRunnable$1(JionPuzzlesView$AsynchronousLoadPicRunnable owner) {
		this.owner = owner;
	}

	/**
	 * Posted to the main looper when a load starts with showLoading.
	 */
	public void run() {
		if (this.owner.view.initializeListener != null) {
			this.owner.view.initializeListener.onRefreshed();
		}
	}
}
