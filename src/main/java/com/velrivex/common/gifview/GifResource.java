package com.velrivex.common.gifview;

import java.util.ArrayList;

/** A GIF's size and its frames, filled as they are decoded; lock frames to read them. */
public class GifResource {
	public int width;
	public int height;
	/** The raw resource it was loaded from, 0 for a file. */
	public int resId;
	public final ArrayList<GifDecoderFrame> frames = new ArrayList<GifDecoderFrame>();
	volatile boolean released;

	public boolean isValid() {
		synchronized (frames) {
			return width > 0 && height > 0 && !frames.isEmpty() && !released;
		}
	}
}
