package cn.garmevio.puzzle;

class JionPuzzlesView1$AsynchronousLoadPicRunnable$1 implements Runnable {
	final JionPuzzlesView1$AsynchronousLoadPicRunnable owner;

	JionPuzzlesView1$AsynchronousLoadPicRunnable$1(JionPuzzlesView1$AsynchronousLoadPicRunnable owner) {
		this.owner = owner;
	}

	/**
	 * Posted to the main looper when a load starts with showLoading.
	 */
	public void run() {
		if (this.owner.view.initListener != null) {
			this.owner.view.initListener.onRefreshed();
		}
	}
}
