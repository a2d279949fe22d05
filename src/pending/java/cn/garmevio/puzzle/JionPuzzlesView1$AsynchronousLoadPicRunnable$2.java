package cn.garmevio.puzzle;

class JionPuzzlesView1$AsynchronousLoadPicRunnable$2 implements Runnable {
	final JionPuzzlesView1$AsynchronousLoadPicRunnable owner;

	JionPuzzlesView1$AsynchronousLoadPicRunnable$2(JionPuzzlesView1$AsynchronousLoadPicRunnable owner) {
		this.owner = owner;
	}

	/**
	 * Main-thread callback ending a load that ran without showLoading.
	 */
	public void run() {
		if (this.owner.view.initListener != null) {
			this.owner.view.initListener.onLoadFinished();
		}
	}
}
