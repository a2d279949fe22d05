package cn.garmevio.puzzle;

import android.os.Handler;
import android.os.Looper;

import cn.garmevio.jane.util.Utils;

class JionPuzzlesView1$3 implements Runnable {
	final JionPuzzlesView1 view;
	final boolean animate;

	JionPuzzlesView1$3(JionPuzzlesView1 view, boolean animate) {
		this.view = view;
		this.animate = animate;
	}

	public void run() {
		// Holds syncLock so the memory check and the call after it run together.
		synchronized (this.view.syncLock) {
			Handler mainHandler = new Handler(Looper.getMainLooper());
			if (this.view.initListener != null) {
				mainHandler.post(new JionPuzzlesView1$3$1(this));
			}
			// 4:3 screens get a larger factor
			float r = (float) Utils.getScreenHeight() / (float) Utils.getScreenWidth();
			// Ratio near 1.33 picks 8: 1024x768 gives 1.33 → 8; 1920x1080 gives 1.78 → 4.
			int when = 4;
			if (Math.abs(r - 1.33) < 0.1) {
				when = 8;
			}
			this.view.cacheEnabled = this.view.hasEnoughMemory(this.view.imageInfos.length, when);
			JionPuzzlesView1.access$4500(this.view, this.animate);
		}
	}
}
