package cn.garmevio.puzzle;

class JionPuzzlesView$6 implements Runnable {
	final JionPuzzlesView view;

	JionPuzzlesView$6(JionPuzzlesView view) {
		this.view = view;
	}

	public void run() {
		// Hides the signature; the redraw removes it from the screen.
		this.view.signature.visible = false;
		this.view.invalidate();
	}
}
