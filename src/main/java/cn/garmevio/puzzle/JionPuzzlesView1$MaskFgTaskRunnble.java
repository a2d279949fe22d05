/*
 * Builds a mask bitmap through the view's makeMask on whatever thread runs this. It then posts the
 * result to the handler as message code 1.
 */
package cn.garmevio.puzzle;

import android.graphics.Bitmap;
import android.os.Handler;

import cn.garmevio.bmp.cache.XqBitmap;

class JionPuzzlesView1$MaskFgTaskRunnble implements Runnable {
	public void run() {
		XqBitmap bitmap = this.view.makeMask(this.index, this.mask, this.width, this.height);
		// A null or recycled result sends no message, so the receiver only gets usable bitmaps.
		if (bitmap != null && bitmap.bitmap != null && !bitmap.bitmap.isRecycled()) {
			this.handler.obtainMessage(1, bitmap).sendToTarget();
		}
	}

	JionPuzzlesView1 view;

	int index;

	Bitmap mask;

	int width;

	int height;

	boolean inverted;

	/**
	 * Must be set before run; it is not assigned here.
	 */
	Handler handler;
}
