/*
 * Under view.renderLock, posts onInitialized to the main thread when a listener is set, then
 * chooses whether to use the bitmap cache for imageCount images and loads the template.
 */
package cn.garmevio.puzzle;

import android.os.Handler;
import android.os.Looper;

class RenderRunnable implements Runnable {
	
	final PolygonPuzzlesView view;
	
	final boolean recycleOld;
	
	RenderRunnable(PolygonPuzzlesView polygonPuzzlesView, boolean flag) {
		view = polygonPuzzlesView;
		recycleOld = flag;
	}
	
	public void run()
	{
		synchronized (view.renderLock)
		{
			Handler handler = new Handler(Looper.getMainLooper());
			if (view.onInitializeListener != null) {
				// The callback is queued before loadTemplate runs, so it can fire on the main
				// thread before loading has finished.
				handler.post(new Runnable()
				{

					@Override
					public void run() {
						// Checked again because the listener may be cleared between posting and
						// running.
						if (view.onInitializeListener != null) {
							view.onInitializeListener.onInitialized();
						}
					}

				});
			}

			view.useBitmapCache = view.hasEnoughMemory(view.imageCount);
			view.loadTemplate(recycleOld);
			return;
		}
	}
}
