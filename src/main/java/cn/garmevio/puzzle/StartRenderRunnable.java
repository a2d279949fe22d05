package cn.garmevio.puzzle;

class StartRenderRunnable implements Runnable {
	
	final PolygonPuzzlesView view;
	
	StartRenderRunnable(PolygonPuzzlesView polygonPuzzlesView) {
		view = polygonPuzzlesView;
	}
	
	/**
	 * Reads view.renderCount when run, not when created.
	 */
	public void run()
	{
		view.startRenderThread(view.renderCount);
	}
}
