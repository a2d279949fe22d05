/*
 * Puts the signature into editing mode and redraws. It must run on the UI thread because it calls
 * invalidate.
 */
package cn.garmevio.puzzle;

class ShowSignatureRunnable implements Runnable {
	
	final PolygonPuzzlesView view;
	
	ShowSignatureRunnable(PolygonPuzzlesView polygonPuzzlesView) {
		view = polygonPuzzlesView;
	}
	
	public void run()
	{
		view.signatureInfo.setEditing(true);
		view.invalidate();
	}
}
