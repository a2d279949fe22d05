package cn.garmevio.puzzle;

/**
 * Deferred task that renders the cache for one fixed image index.
 */
class JionPuzzlesView$1 implements Runnable {
	final JionPuzzlesView view;
	final int index;

	JionPuzzlesView$1(JionPuzzlesView view, int index) {
		this.view = view;
		this.index = index;
	}

	public void run() {
		this.view.renderCache(this.index);
	}
}
