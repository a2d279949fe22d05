package cn.garmevio.puzzle;

class JionPuzzlesView$3$1 implements Runnable {
	final JionPuzzlesView$3 owner;

	JionPuzzlesView$3$1(JionPuzzlesView$3 owner) {
		this.owner = owner;
	}

	/**
	 * Listener is checked again here because it may change after posting.
	 */
	public void run() {
		if (this.owner.view.initializeListener != null) {
			this.owner.view.initializeListener.onPrepare();
		}
	}
}
