package cn.garmevio.puzzle;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class JionPuzzlesView$4 extends Handler {
	final JionPuzzlesView view;

	JionPuzzlesView$4(JionPuzzlesView view, Looper looper) {
		super(looper);
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 25) { // 更新主界面
			// Queued repaint requests are dropped; one invalidate covers them all.
			removeMessages(25);
			this.view.invalidate();
		} else if (msg.what == 26) { // 释放不显示的图片，并刷新界面
			this.view.clearCache();
			this.view.requestLayout();
			// Runs after a load pass; the thread reference is cleared here.
			this.view.asyncThread = null;
		}
	}
}
