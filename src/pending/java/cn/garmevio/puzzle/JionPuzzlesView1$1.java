package cn.garmevio.puzzle;

/**
 * Deferred task that renders the image at one fixed index.
 */
class JionPuzzlesView1$1 implements Runnable {
	final JionPuzzlesView1 view;
	final int index;

	JionPuzzlesView1$1(JionPuzzlesView1 view, int index) {
		this.view = view;
		this.index = index;
	}

	public void run() {
		this.view.renderImage(this.index);
	}
}
