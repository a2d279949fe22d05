/*
 * Handles view messages on the given looper. Message 25 collapses queued redraws into one
 * invalidate, and message 26 frees cached bitmaps and requests layout.
 */
package cn.garmevio.puzzle;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class UiHandler extends Handler {
	
	final PolygonPuzzlesView view;
	
	UiHandler(PolygonPuzzlesView polygonPuzzlesView, Looper looper) {
		super(looper);

		view = polygonPuzzlesView;
	}
	
	public void handleMessage(Message msg)
	{
		if (msg.what == 25)
		{
			removeMessages(25);
			view.invalidate();
		}
		else if (msg.what == 26)
		{
			view.recycleCacheBitmaps();
			view.requestLayout();
		}
	}
}
