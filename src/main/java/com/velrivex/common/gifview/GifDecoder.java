package com.velrivex.common.gifview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;

import java.util.ArrayList;

/**
 * Decodes a GIF held in memory on its own thread, into frames at 100 ms steps of the animation.
 * Once the thread has ended, getNextFrame hands the frames out in turn, over and over.
 */
public class GifDecoder extends Thread {

	private static final int STEP_MS = 100;

	private byte[] data;
	private final GifAction action;
	private final ArrayList<GifDecoderFrame> frames = new ArrayList<GifDecoderFrame>();
	private int mode;
	private int next;
	private volatile boolean freed;

	public GifDecoder(byte[] data, GifAction action) {
		this.data = data;
		this.action = action;
	}

	/** Kept for the callers; every mode decodes all frames before they are handed out. */
	public void setMode(int mode) {
		this.mode = mode;
	}

	@Override
	public void run() {
		Movie movie = null;
		try {
			if (data != null) movie = Movie.decodeByteArray(data, 0, data.length);
		} catch (Throwable e) {
			movie = null;
		}
		data = null;
		if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
			if (action != null) action.onParseResult(false, -1);
			return;
		}
		int duration = Math.max(movie.duration(), 1);
		for (int t = 0, i = 0; t < duration && !freed; t += STEP_MS, i++) {
			Bitmap frame = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
			movie.setTime(t);
			movie.draw(new Canvas(frame), 0, 0);
			synchronized (frames) {
				frames.add(new GifDecoderFrame(frame, STEP_MS));
			}
			if (action != null) action.onParseResult(true, i);
		}
		if (action != null && !freed) action.onParseResult(true, -1);
	}

	/** The next frame, wrapping round to the first; null while there is none. */
	public GifDecoderFrame getNextFrame() {
		synchronized (frames) {
			if (frames.isEmpty()) return null;
			GifDecoderFrame f = frames.get(next % frames.size());
			next = (next + 1) % frames.size();
			return f;
		}
	}

	/** Stops decoding and drops the frames. */
	public void free() {
		freed = true;
		synchronized (frames) {
			frames.clear();
		}
	}
}
