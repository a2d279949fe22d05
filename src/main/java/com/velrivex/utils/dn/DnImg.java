package com.velrivex.utils.dn;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.velrivex.utils.ImageUtils;
import com.velrivex.utils.Utils;

/**
 * Loads pictures by URL or local path: downloads them into the file cache (DnFile), decodes them
 * sampled down to the size asked for, and answers on the main thread.
 */
public class DnImg {

	public interface OnDnImgListener {
		void onProgress(String url, int current, int total);

		/** path is the local file and bitmap null when the picture could not be had. */
		void onLoaded(String url, String path, Bitmap bitmap);
	}

	public interface OnDnImgCacheListener {
		/** The picture was already in the file cache. */
		void onCacheFinish(String url, String path, Bitmap bitmap);

		void onProgress(String url, int current, int total);

		/** Called last, from the cache or the network; bitmap null on failure. */
		void onFinish(String url, String path, Bitmap bitmap);
	}

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private final DnFile dnFile = openCache();
	/** Raised by stopAll: answers of the requests made before are dropped. */
	private volatile int generation;

	/** The file cache at the default place, or under external storage while none was set. */
	public static DnFile openCache() {
		try {
			return new DnFile();
		} catch (IllegalArgumentException e) {
			return new DnFile(Utils.getExternalStoragePath() + "/Community/cache/", 50L << 20, 3);
		}
	}

	static boolean isLocal(String url) {
		return url.startsWith("/") || url.startsWith("file://");
	}

	static String localPath(String url) {
		return url.startsWith("file://") ? url.substring(7) : url;
	}

	/** The file sampled down so that its longer side is about size (the whole picture for 0). */
	public static Bitmap decode(String path, int size, Bitmap.Config config) {
		if (path == null) return null;
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, o);
			int side = Math.max(o.outWidth, o.outHeight);
			o.inJustDecodeBounds = false;
			o.inPreferredConfig = config != null ? config : Bitmap.Config.ARGB_8888;
			o.inSampleSize = size > 0 && side > size ? side / size : 1;
			return ImageUtils.decodeFileOriented(path, o, true);
		} catch (Exception e) {
			return null;
		}
	}

	public void load(final String url, final int size, final OnDnImgListener listener) {
		final int gen = generation;
		if (url == null) {
			deliver(gen, url, null, null, listener);
			return;
		}
		if (isLocal(url)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					String path = localPath(url);
					deliver(gen, url, path, decode(path, size, null), listener);
				}
			}).start();
			return;
		}
		dnFile.download(url, new DnReq.OnDnListener() {
			@Override
			public void onProgress(final String u, final int current, final int total) {
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						if (gen == generation && listener != null) listener.onProgress(url, current, total);
					}
				});
			}

			@Override
			public void onFinished(String u, String path) {
				deliver(gen, url, path, decode(path, size, null), listener);
			}
		});
	}

	private void deliver(final int gen, final String url, final String path, final Bitmap bmp,
			final OnDnImgListener listener) {
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				if (gen == generation && listener != null) listener.onLoaded(url, path, bmp);
			}
		});
	}

	public void loadImage(String url, int size, OnDnImgListener listener) {
		load(url, size, listener);
	}

	public void loadImage(final String url, int size, final OnDnImgCacheListener listener) {
		final boolean cached = url != null && !isLocal(url) && dnFile.isCached(url);
		load(url, size, new OnDnImgListener() {
			@Override
			public void onProgress(String u, int current, int total) {
				listener.onProgress(u, current, total);
			}

			@Override
			public void onLoaded(String u, String path, Bitmap bitmap) {
				if (cached) listener.onCacheFinish(u, path, bitmap);
				listener.onFinish(u, path, bitmap);
			}
		});
	}

	/** Drops the answers of the requests made so far. */
	public void stopAll() {
		generation++;
	}

	/** Drops the answers and stops the downloads. */
	public void shutdownExecutors() {
		stopAll();
		dnFile.shutdownExecutors();
	}
}
