package cn.garmevio.puzzle;

class JionPuzzlesView1$AsynchronousLoadPicRunnable$3 implements Runnable {
	final JionPuzzlesView1$AsynchronousLoadPicRunnable owner;

	JionPuzzlesView1$AsynchronousLoadPicRunnable$3(JionPuzzlesView1$AsynchronousLoadPicRunnable owner) {
		this.owner = owner;
	}

	/**
	 * Main-thread callback ending a load that ran with showLoading.
	 */
	public void run() {
		if (this.owner.view.initListener != null) {
			this.owner.view.initListener.onReloaded();
		}
	}
}
