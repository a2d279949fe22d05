/*
 * Builds a mask bitmap through the view's makeMask on the AsyncTask background thread. It then
 * hands the result to the view's setOverlay on the main thread, together with the inverted flag.
 */
package cn.garmevio.puzzle;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import cn.garmevio.bmp.cache.XqBitmap;

class JionPuzzlesView1$MaskFgTask extends AsyncTask {
	protected XqBitmap loadMask(Object... params) {
		// Arguments must come in the order index, mask, width, height, inverted. They are kept in
		// fields so onPostExecute can read inverted later. A wrong type or a null number throws
		// here.
		this.index = (Integer) params[0];
		this.mask = (Bitmap) params[1];
		this.width = (Integer) params[2];
		this.height = (Integer) params[3];
		this.inverted = (Boolean) params[4];
		return this.view.makeMask(this.index, this.mask, this.width, this.height);
	}

	protected void applyResult(XqBitmap bitmap) {
		this.view.setOverlay(bitmap, this.inverted);
		super.onPostExecute(bitmap);
	}

	@Override
	protected java.lang.Object doInBackground(java.lang.Object[] params) {
		return loadMask(params);
	}

	@Override
	protected void onPostExecute(java.lang.Object result) {
		applyResult((XqBitmap) result);
	}

	/**
	 * Must be set before execute, since neither method assigns it.
	 */
	JionPuzzlesView1 view;

	int index;

	Bitmap mask;

	int width;

	int height;

	boolean inverted;
}
