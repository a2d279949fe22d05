/*
 * Takes the signature out of editing mode and redraws. It must run on the UI thread because it
 * calls invalidate.
 */
package cn.garmevio.puzzle;

class HideSignatureRunnable implements Runnable {
	
	final PolygonPuzzlesView view;
	
	HideSignatureRunnable(PolygonPuzzlesView polygonPuzzlesView) {
		view = polygonPuzzlesView;
	}
	
	public void run()
	{
		view.signatureInfo.setEditing(false);
		view.invalidate();
	}
}
