package cn.garmevio.puzzle;

import android.os.Handler;
import android.os.Looper;

import cn.garmevio.jane.util.Utils;

class JionPuzzlesView$3 implements Runnable {
	final JionPuzzlesView view;
	final boolean animate;

	JionPuzzlesView$3(JionPuzzlesView view, boolean animate) {
		this.view = view;
		this.animate = animate;
	}

	public void run() {
		// Holds the view lock so the memory check and the call after it run together.
		synchronized (this.view.lock) {
			Handler mainHandler = new Handler(Looper.getMainLooper());
			if (this.view.initializeListener != null) {
				mainHandler.post(new JionPuzzlesView$3$1(this));
			}
			// 4:3 screens get a larger factor
			float r = (float) Utils.getScreenHeight() / (float) Utils.getScreenWidth();
			// Ratio near 1.33 picks 8: 1024x768 gives 1.33 → 8; 1920x1080 gives 1.78 → 4.
			int when = 4;
			if (Math.abs(r - 1.33) < 0.1) {
				when = 8;
			}
			this.view.designWidth = this.view.hasMemoryFor(this.view.images.length, when);
			JionPuzzlesView.access$4500(this.view, this.animate);
		}
	}
}
