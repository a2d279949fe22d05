package com.velrivex.common.gifview;

import android.graphics.Bitmap;

/** One frame of a GIF and how long it shows, in milliseconds. */
public class GifDecoderFrame {
	private Bitmap bitmap;
	public int delay;

	public GifDecoderFrame(Bitmap bitmap, int delay) {
		this.bitmap = bitmap;
		this.delay = delay;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public Bitmap getImage() {
		return bitmap;
	}
}
