/*
 * Takes message code 1 on the handler's looper thread and gives the carried bitmap to the owner's
 * view as its overlay.
 */
package cn.garmevio.puzzle;

import android.os.Handler;
import android.os.Message;

import cn.garmevio.bmp.cache.XqBitmap;

class JionMaskFgHandler1 extends Handler {
	JionPuzzlesView1$MaskFgTaskRunnble owner;

	@Override
	public void handleMessage(Message msg) {
		// Other message codes are ignored.
		if (msg.what == 1) {
			XqBitmap bitmap = (XqBitmap) msg.obj;
			this.owner.view.setOverlay(bitmap, this.owner.inverted);
		}
	}
}
