package cn.garmevio.puzzle;

class JionPuzzlesView1$3$1 implements Runnable {
	final JionPuzzlesView1$3 owner;

	JionPuzzlesView1$3$1(JionPuzzlesView1$3 owner) {
		this.owner = owner;
	}

	/**
	 * Listener is checked again here because it may change after posting.
	 */
	public void run() {
		if (this.owner.view.initListener != null) {
			this.owner.view.initListener.onPrepare();
		}
	}
}
