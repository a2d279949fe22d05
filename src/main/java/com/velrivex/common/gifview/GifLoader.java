package com.velrivex.common.gifview;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Handler;
import android.os.Looper;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Decodes GIFs on a background thread, frame by frame at 100 ms steps of the animation, and tells
 * the listener on the main thread: once the first frames are there, then after each further one.
 */
public class GifLoader {

	public interface GifLoaderListener {
		/** The first frames are decoded; the resource can be shown. */
		void onLoaded(GifResource res);

		/** One more frame was added. */
		default void onUpdated(GifResource res) {
		}

		/** The resource was released and its frames dropped. */
		default void onReleased(GifResource res) {
		}

		/** The gif could not be read. */
		default void onFailed(GifResource res) {
		}
	}

	private static final int STEP_MS = 100;
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private final ArrayList<GifResource> loaded = new ArrayList<GifResource>();
	private final ArrayList<GifLoaderListener> listeners = new ArrayList<GifLoaderListener>();

	private interface Opener {
		InputStream open() throws Exception;
	}

	public GifResource load(final Resources res, final int resId, int firstFrames, GifLoaderListener listener) {
		GifResource gif = start(new Opener() {
			@Override
			public InputStream open() {
				return res.openRawResource(resId);
			}
		}, firstFrames, listener);
		gif.resId = resId;
		return gif;
	}

	public GifResource load(final String file, int firstFrames, GifLoaderListener listener) {
		return start(new Opener() {
			@Override
			public InputStream open() throws Exception {
				return new FileInputStream(file);
			}
		}, firstFrames, listener);
	}

	private GifResource start(final Opener opener, final int firstFrames, final GifLoaderListener listener) {
		final GifResource gif = new GifResource();
		synchronized (loaded) {
			loaded.add(gif);
			listeners.add(listener);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				decode(gif, opener, Math.max(1, firstFrames), listener);
			}
		}).start();
		return gif;
	}

	private void decode(final GifResource gif, Opener opener, int firstFrames, final GifLoaderListener listener) {
		Movie movie;
		InputStream in = null;
		try {
			in = opener.open();
			movie = Movie.decodeStream(in);
		} catch (Throwable e) {
			movie = null;
		} finally {
			try {
				if (in != null) in.close();
			} catch (Exception e) {
				// nothing to do
			}
		}
		if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
			if (listener != null) MAIN.post(new Runnable() {
				@Override
				public void run() {
					listener.onFailed(gif);
				}
			});
			return;
		}
		gif.width = movie.width();
		gif.height = movie.height();
		int duration = Math.max(movie.duration(), 1);
		for (int t = 0, n = 0; t < duration && !gif.released; t += STEP_MS, n++) {
			Bitmap frame = Bitmap.createBitmap(gif.width, gif.height, Bitmap.Config.ARGB_8888);
			movie.setTime(t);
			movie.draw(new Canvas(frame), 0, 0);
			synchronized (gif.frames) {
				gif.frames.add(new GifDecoderFrame(frame, STEP_MS));
			}
			final boolean first = n + 1 == Math.min(firstFrames, (duration + STEP_MS - 1) / STEP_MS);
			final boolean later = n + 1 > firstFrames;
			if (first || later) {
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						if (gif.released || listener == null) return;
						if (first) listener.onLoaded(gif);
						else listener.onUpdated(gif);
					}
				});
			}
		}
	}

	/** Stops decoding the resource and drops its frames. */
	public void release(GifResource gif) {
		if (gif == null) return;
		GifLoaderListener listener = null;
		synchronized (loaded) {
			int i = loaded.indexOf(gif);
			if (i >= 0) {
				loaded.remove(i);
				listener = listeners.remove(i);
			}
		}
		gif.released = true;
		synchronized (gif.frames) {
			gif.frames.clear();
		}
		if (listener != null) listener.onReleased(gif);
	}

	public void releaseAll() {
		ArrayList<GifResource> all;
		synchronized (loaded) {
			all = new ArrayList<GifResource>(loaded);
		}
		for (GifResource gif : all) release(gif);
	}
}
