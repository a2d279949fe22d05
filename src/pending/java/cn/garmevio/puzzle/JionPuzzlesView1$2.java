package cn.garmevio.puzzle;

class JionPuzzlesView1$2 implements Runnable {
	JionPuzzlesView1 view;

	public void run() {
		// Reads pendingId when it runs, so the latest id is loaded.
		this.view.loadCacheAsync(this.view.pendingId);
	}
}
