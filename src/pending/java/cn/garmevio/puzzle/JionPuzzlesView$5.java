package cn.garmevio.puzzle;

class JionPuzzlesView$5 implements Runnable {
	final JionPuzzlesView view;

	JionPuzzlesView$5(JionPuzzlesView view) {
		this.view = view;
	}

	/**
	 * Invalidate is required; changing visible alone does not redraw.
	 */
	public void run() {
		this.view.signature.visible = true;
		this.view.invalidate();
	}
}
