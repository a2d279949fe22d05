package cn.garmevio.puzzle;

import android.os.Handler;
import android.os.Message;

class JionPuzzlesView1$4 extends Handler {
	JionPuzzlesView1 view;

	@Override
	public void handleMessage(Message msg) {
		// 25 drops queued repaints and redraws once; 26 recycles the cache after loading.
		if (msg.what == 25) { // 更新主界面
			removeMessages(25);
			this.view.invalidate();
		} else if (msg.what == 26) { // 释放不显示的图片，并刷新界面
			this.view.recycleCache();
			this.view.requestLayout();
			this.view.picLoadThread = null;
		}
	}
}
