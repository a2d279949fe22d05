package com.velrivex.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.velrivex.utils.dn.DnFile;
import com.velrivex.utils.dn.DnImg;
import com.velrivex.utils.dn.DnReq;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Picture loader for list rows. Each request is keyed by its row view (a hash code): a newer
 * request under the same key replaces an older one, and only the newest is answered. Decoded
 * pictures stay in a memory cache of a size in bytes; a limited number of waiting requests is
 * kept, the newest first, and pause stops starting new ones while the list flings.
 * Answers come on the main thread.
 */
public class ListViewImgLoader {

	private final Handler main = new Handler(Looper.getMainLooper());
	private final LinkedList<Task> waiting = new LinkedList<Task>();
	private final HashMap<Integer, String> latest = new HashMap<Integer, String>();
	private LruCache<String, Bitmap> memory = newCache(1 << 20);
	private DnFile dnFile;
	private ExecutorService pool;
	private int threadCount = 3;
	private int maxTasks = 10;
	private int running;
	private boolean paused;

	private static LruCache<String, Bitmap> newCache(int bytes) {
		return new LruCache<String, Bitmap>(Math.max(1, bytes)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	private class Task implements Runnable {
		final int key;
		final String url;
		final Bitmap.Config config;
		final int size;
		final DnImg.OnDnImgListener listener;

		Task(int key, String url, Bitmap.Config config, int size, DnImg.OnDnImgListener listener) {
			this.key = key;
			this.url = url;
			this.config = config;
			this.size = size;
			this.listener = listener;
		}

		String cacheKey() {
			return url + "@" + size + "@" + config;
		}

		@Override
		public void run() {
			String path;
			if (url.startsWith("/") || url.startsWith("file://")) {
				path = url.startsWith("file://") ? url.substring(7) : url;
			} else {
				path = dnFile.downloadSync(url, new DnReq.OnDnListener() {
					@Override
					public void onProgress(String u, final int current, final int total) {
						main.post(new Runnable() {
							@Override
							public void run() {
								if (url.equals(latest.get(key))) listener.onProgress(url, current, total);
							}
						});
					}

					@Override
					public void onFinished(String u, String p) {
					}
				});
			}
			final String file = path;
			final Bitmap bmp = DnImg.decode(path, size, config);
			main.post(new Runnable() {
				@Override
				public void run() {
					running--;
					if (pool == null) return;
					if (bmp != null) memory.put(cacheKey(), bmp);
					if (url.equals(latest.get(key))) {
						latest.remove(key);
						listener.onLoaded(url, file, bmp);
					}
					schedule();
				}
			});
		}
	}

	public void loadImage(int key, String url, int size, DnImg.OnDnImgListener listener) {
		loadImage(key, url, Bitmap.Config.ARGB_8888, size, listener);
	}

	/** Must be called on the main thread. */
	public void loadImage(int key, String url, Bitmap.Config config, int size, DnImg.OnDnImgListener listener) {
		if (url == null || listener == null) return;
		if (pool == null) {
			pool = Executors.newFixedThreadPool(threadCount);
			dnFile = DnImg.openCache();
		}
		Task task = new Task(key, url, config, size, listener);
		Bitmap cached = memory.get(task.cacheKey());
		if (cached != null && !cached.isRecycled()) {
			latest.remove(key);
			listener.onLoaded(url, null, cached);
			return;
		}
		latest.put(key, url);
		waiting.addLast(task);
		while (waiting.size() > maxTasks) {
			waiting.removeFirst();
		}
		schedule();
	}

	private void schedule() {
		while (!paused && pool != null && running < threadCount && !waiting.isEmpty()) {
			Task t = waiting.removeLast();
			if (t.url.equals(latest.get(t.key))) {
				running++;
				pool.submit(t);
			}
		}
	}

	/** Starts no new loads until resume. */
	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
		schedule();
	}

	/** Drops the waiting requests and the answers of running ones; the loader can be used again. */
	public void stop() {
		waiting.clear();
		latest.clear();
	}

	public void stopLoading() { stop(); }

	/** Empties the memory cache. */
	public void clearCache() {
		memory.evictAll();
	}

	public void clear() {
		stop();
		clearCache();
	}

	/** Stops everything and frees the cache; a later load starts afresh. */
	public void release() {
		clear();
		if (pool != null) {
			pool.shutdownNow();
			pool = null;
		}
		running = 0;
	}

	public void close() { release(); }
	public void releaseAll() { release(); }
	public void recycle() { release(); }

	/** Memory cache size in bytes. */
	public void setMemoryCacheSize(int bytes) {
		LruCache<String, Bitmap> old = memory;
		memory = newCache(bytes);
		for (java.util.Map.Entry<String, Bitmap> e : old.snapshot().entrySet()) {
			memory.put(e.getKey(), e.getValue());
		}
	}

	public void setCacheSize(int bytes) { setMemoryCacheSize(bytes); }
	public void setMaxCacheSize(int bytes) { setMemoryCacheSize(bytes); }
	public void setMaxMemorySize(int bytes) { setMemoryCacheSize(bytes); }

	/** How many requests may wait; the oldest are dropped beyond it. */
	public void setMaxTaskCount(int count) {
		maxTasks = Math.max(1, count);
	}

	public void setCacheCount(int count) { setMaxTaskCount(count); }
	public void setMaxCacheCount(int count) { setMaxTaskCount(count); }
	public void setMaxCount(int count) { setMaxTaskCount(count); }
	public void setMaxLoadCount(int count) { setMaxTaskCount(count); }
	public void setMaxLoadingCount(int count) { setMaxTaskCount(count); }
	public void setMaxTasks(int count) { setMaxTaskCount(count); }
	public void setQueueSize(int count) { setMaxTaskCount(count); }
	public void setScaleCount(int count) { setMaxTaskCount(count); }
	public void setTaskCount(int count) { setMaxTaskCount(count); }
	public void setTaskLimit(int count) { setMaxTaskCount(count); }

	/** How many pictures load at once; takes effect before the first load. */
	public void setThreadCount(int count) {
		threadCount = Math.max(1, count);
	}

	public void setMaxThreads(int count) { setThreadCount(count); }
}
