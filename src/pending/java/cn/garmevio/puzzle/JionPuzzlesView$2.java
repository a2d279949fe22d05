package cn.garmevio.puzzle;

class JionPuzzlesView$2 implements Runnable {
	final JionPuzzlesView view;

	JionPuzzlesView$2(JionPuzzlesView view) {
		this.view = view;
	}

	/**
	 * Reads delayedIndex when it runs, not when posted, so the latest value wins.
	 */
	public void run() {
		this.view.loadPageAsync(this.view.delayedIndex);
	}
}
