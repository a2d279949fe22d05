/*
 * Runnable that renders the single image at a fixed index through view.renderImageAt when run.
 */
package cn.garmevio.puzzle;

class RenderImageRunnable implements Runnable {
	
	final PolygonPuzzlesView view;
	
	final int index;
	
	RenderImageRunnable(PolygonPuzzlesView polygonPuzzlesView, int index) {
		view = polygonPuzzlesView;
		this.index = index;
	}
	
	public void run()
	{
		view.renderImageAt(index);
	}
}
