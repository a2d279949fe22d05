package com.velrivex.common.TextPicView;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.velrivex.utils.Utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows local pictures in the editor's rows: decoded in the background, upright and sampled to
 * the screen's short side, kept in a memory cache of an eighth of the heap. A view shows the
 * picture of its latest request only.
 */
public class SEImageLoader {

	private static SEImageLoader instance;

	private final Handler main = new Handler(Looper.getMainLooper());
	private LruCache<String, Bitmap> cache;
	private ExecutorService executor;

	public static synchronized SEImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new SEImageLoader();
		}
		return instance;
	}

	private void open() {
		if (cache == null) {
			cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					return value.getByteCount();
				}
			};
			executor = Executors.newFixedThreadPool(2);
		}
	}

	public void displayImage(final String path, final ImageView view) {
		open();
		view.setTag(path);
		Bitmap cached = path == null ? null : cache.get(path);
		if (cached != null && !cached.isRecycled()) {
			view.setImageBitmap(cached);
			return;
		}
		view.setImageBitmap(null);
		if (path == null) return;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bmp = Utils.decodeSampledBitmap(path, Utils.getShortSide());
				main.post(new Runnable() {
					@Override
					public void run() {
						if (bmp == null || cache == null) return;
						cache.put(path, bmp);
						if (path.equals(view.getTag())) view.setImageBitmap(bmp);
					}
				});
			}
		});
	}

	/** Stops the loads and empties the cache; a later display starts afresh. */
	public void release() {
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
		if (cache != null) {
			cache.evictAll();
			cache = null;
		}
	}
}
