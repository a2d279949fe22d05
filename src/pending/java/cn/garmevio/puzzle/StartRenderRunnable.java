package cn.garmevio.puzzle;

class StartRenderRunnable implements Runnable {
	
	final PolygonPuzzlesView view;
	
	StartRenderRunnable(PolygonPuzzlesView polygonPuzzlesView) {
		view = polygonPuzzlesView;
	}
	
	/**
	 * Reads view.renderIndex when run, not when created.
	 */
	public void run()
	{
		view.startRenderThread(view.renderIndex);
	}
}
