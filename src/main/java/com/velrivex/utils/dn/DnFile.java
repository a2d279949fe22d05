/*
 * Downloads URLs to files in a cache directory through DnReq, reports results to listeners, and
 * keeps the directory under a size limit by deleting the oldest files. Asynchronous requests run
 * on one of two lazily created pools: a fixed pool of threadCount threads for downloads, and a
 * single thread for URLs already on disk. Each DnReqRunnable registers in runningRequests, so a
 * second request for the same URL and mode waits on the first one's monitor and reuses its result.
 * After a successful download, evictCache updates the oldest-first list in cacheFiles and deletes
 * files until totalSize fits. The no-argument constructor needs setDefaultCachePath to have been
 * called first.
 */
package com.velrivex.utils.dn;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DnFile {
	private static String defaultCachePath = null;
	/**
	 * A byte count, since evictCache compares it with the sum of file lengths.
	 */
	private static int defaultMaxCacheSize = 10444800;
	private static int defaultThreadCount = 3;

	private int threadCount = 3;
	private long totalSize;
	/**
	 * The directory is read only once per instance.
	 */
	private boolean scanned = false;
	private long maxCacheSize;
	private String cachePath;
	private ExecutorService threadPool = null;
	private ExecutorService syncThreadPool = null;

	/**
	 * Ordered oldest first by modification time, so index 0 is the next file to evict; guarded by
	 * its own monitor.
	 */
	private ArrayList<CacheFileInfo> cacheFiles = new ArrayList<>();
	/**
	 * Requests currently run by a DnReqRunnable, used to spot duplicates; guarded by its own
	 * monitor.
	 */
	private ArrayList<DnReq> runningRequests = new ArrayList<>();

	/**
	 * 用缺省的缓存目录构造<br/>
	 */
	public DnFile() {
		this.cachePath = defaultCachePath;
		this.maxCacheSize = defaultMaxCacheSize;
		this.threadCount = defaultThreadCount;

		// Fails fast when no default path was set, since every cache path is built from it.
		if (this.cachePath == null)
			throw new IllegalArgumentException("the default cache path can't be null");
	}

	/**
	 * 用指定的缓存目录构造
	 *
	 * @param cachePath
	 *            缓存目录
	 */
	public DnFile(String cachePath, long maxCacheSize, int maxThreadCount) {
		this.cachePath = cachePath;
		this.maxCacheSize = maxCacheSize;
		this.threadCount = maxThreadCount;
	}

	/**
	 * 设置默认的缓存目录
	 */
	public static void setDefaultCachePath(String defaultCachePath) {
		DnFile.defaultCachePath = defaultCachePath;
	}

	/**
	 * 设置默认的缓存大小
	 */
	public static void setDefaultMaxCacheSize(int defaultMaxCacheSize) {
		DnFile.defaultMaxCacheSize = defaultMaxCacheSize;
	}

	/**
	 * 设置默认的最大线程数
	 */
	public static void setDefaultThreadCount(int defaultThreadCount) {
		DnFile.defaultThreadCount = defaultThreadCount;
	}

	/**
	 * 异步下载目标<br/>
	 *
	 * @param listener
	 *            下载监听器
	 * @param url
	 *            目标地址
	 * @param useCache
	 *            是不是用缓存文件
	 */
	public void download(String url, DnReq.OnDnListener listener, boolean useCache, boolean continueDn) {
		// A null url is reported at once on the caller's thread with a null path, so listener must
		// not be null here.
		if (url == null) {
			// 设置了错误的目标地址
			listener.onFinished(url, null);
		} else {
			// Pools are created on first use, and again after shutdownExecutors sets them to null.
			if (threadPool == null)
				threadPool = Executors.newFixedThreadPool(threadCount);
			if (null == syncThreadPool)
				syncThreadPool = Executors.newFixedThreadPool(1);// 单线程池

			// The path depends on continueDn, so resumable and plain downloads of one URL use
			// different files.
			String path = buildCachePath(url, continueDn);
			DnReq req = new DnReq(url, path, continueDn);
			req.setDnListener(listener);

			// Cache hits go to the single-thread pool so they do not queue behind downloads; the
			// runnable checks the cache again before deciding.
			if (isCached(url, continueDn) && useCache) {
				// 有缓存则可以在其它线程直接拿
				syncThreadPool.submit(new DnReqRunnable(req, listener, useCache));
			} else {
				threadPool.submit(new DnReqRunnable(req, listener, useCache));
			}
		}
	}

	/**
	 * 异步下载目标(使用缓存列表)<br/>
	 *
	 * @param listener
	 *            下载监听器
	 * @param url
	 *            目标地址
	 */
	public void download(String url, DnReq.OnDnListener listener) {
		downloadWithCache(url, listener, true);
	}

	/**
	 * 异步下载目标,始终使用缓存且不续传,cache参数不起作用<br/>
	 */
	public void downloadWithCache(String url, DnReq.OnDnListener listener, boolean cache) {
		download(url, listener, true, false);
	}

	/**
	 * 同步下载目标<br/>
	 * <p>
	 * <b>在外部使用时请确保在线程中执行</b>
	 * </p>
	 */
	public String getCachedFile(String link) {
		// Runs on the calling thread and returns the cache path if the file exists or the download
		// succeeds, else null. It skips the duplicate check in runningRequests and does not
		// trigger eviction.
		if (link == null)
			return null;
		String path = getCacheFilePath(link);
		boolean ret = true;
		if (isCached(link)) {
			ret = true;
		} else {
			DnReq req = new DnReq(link, path, false);
			ret = req.download();
		}
		if (ret) {
			return path;
		} else {
			return null;
		}
	}

	/**
	 * 同步下载目标<br/>
	 * <p>
	 * <b>在外部使用时请确保在线程中执行</b>
	 * </p>
	 */
	public String downloadSync(String url, DnReq.OnDnListener listener) {
		// Like getCachedFile, but with a listener attached to the download; a cache hit returns
		// the path without calling the listener.
		String path = getCacheFilePath(url);
		boolean ret = true;
		if (isCached(url)) {
			ret = true;
		} else {
			DnReq req = new DnReq(url, path, false);
			req.setDnListener(listener);
			ret = req.download();
		}
		if (ret) {
			return path;
		} else {
			return null;
		}
	}

	/**
	 * 停止所有下载
	 */
	public void shutdownExecutors() {
		if (threadPool != null) {
			threadPool.shutdown();
			// shutdownNow interrupts running tasks and drops queued ones; nulling the field lets
			// the next download build a new pool.
			threadPool.shutdownNow();
			threadPool = null;
		}
		if (syncThreadPool != null) {
			syncThreadPool.shutdown();
			syncThreadPool.shutdownNow();
			syncThreadPool = null;
		}
	}

	/***
	 * 清空当前缓存文件
	 */
	public void clearCache() {
		// The pools are stopped first, so no task is writing into the directory while it is
		// emptied.
		shutdownExecutors();
		if (this.cachePath != null) {
			File path = new File(this.cachePath);
			// Only direct children are deleted; a nested directory that still has contents
			// remains.
			File[] files = path.listFiles();
			if (files != null && files.length > 0) {
				for (int i = 0; i < files.length; ++i) {
					files[i].delete();
				}
			}
		}
		synchronized (this.cacheFiles) {
			cacheFiles.clear();
		}
	}

	private synchronized void scanCacheFiles() {
		// Runs under this instance's monitor, so concurrent first calls scan only once.
		if (!scanned) {
			scanned = true;
			totalSize = 0;
			File path = new File(cachePath);
			File[] files = path.listFiles();
			if (files != null && files.length > 0) {
				ArrayList<CacheFileInfo> cacheFileInfoArrayList = new ArrayList<CacheFileInfo>();
				for (int i = 0; i < files.length; ++i) {
					CacheFileInfo info = new CacheFileInfo();
					info.path = files[i].getAbsolutePath();
					info.lastModified = files[i].lastModified();
					info.size = files[i].length();
					cacheFileInfoArrayList.add(info);
					totalSize += info.size;
				}
				CacheFileInfo[] cacheFileInfos = cacheFileInfoArrayList
						.toArray(new CacheFileInfo[cacheFileInfoArrayList.size()]);
				// Sorts ascending by lastModified: the comparator returns 1 when the first file is
				// newer, so the oldest ends up first.
				Arrays.sort(cacheFileInfos, new Comparator() {
					@Override
					public int compare(Object o1, Object o2) {
						return compareByModified((CacheFileInfo) o1, (CacheFileInfo) o2);
					}

					public int compareByModified(CacheFileInfo object1, CacheFileInfo object2) {
						if (object1.lastModified == object2.lastModified) {
							return 0;
						} else {
							return object1.lastModified > object2.lastModified ? 1 : -1;
						}
					}

				});

				synchronized (this.cacheFiles) {
					for (int i = 0; i < cacheFileInfos.length; ++i) {
						cacheFiles.add(cacheFileInfos[i]);
					}
				}
			}
		}
	}

	private void evictCache(String path) {
		File file = new File(path);
		if (!file.exists())
			return;

		// The first scan may already list the file just written; the loop below replaces that
		// record rather than counting it twice.
		scanCacheFiles();
		synchronized (this.cacheFiles) {
			String absPath = file.getAbsolutePath();
			// Any existing record for this path is dropped so its size is not counted twice, and
			// it moves to the end as the newest.
			for (int i = 0; i < this.cacheFiles.size(); ++i) {
				if (absPath.equals(this.cacheFiles.get(i).path)) {
					totalSize -= this.cacheFiles.remove(i).size;
					break;
				}
			}
			CacheFileInfo added = new CacheFileInfo();
			added.path = absPath;
			added.lastModified = file.lastModified();
			added.size = file.length();
			this.cacheFiles.add(added);
			totalSize += added.size;
		}
		// Deletes from the oldest end until the total fits, but never the last remaining record.
		// Example: limit 100, A 40 and B 50, new C 30 gives 120; removing A leaves 80 and the loop
		// stops.
		while (totalSize > maxCacheSize) {
			CacheFileInfo info = null;
			synchronized (this.cacheFiles) {
				if (this.cacheFiles.size() > 1) {
					info = this.cacheFiles.remove(0);
					totalSize -= info.size;
				} else {
					// 只剩一个文件时不再删除
					break;
				}
			}
			// The file is deleted outside the lock; its size has already been subtracted.
			if (info != null && info.path != null) {
				File f = new File(info.path);
				f.delete();
			}
		}
	}

	/**
	 * 检测缓存文件是否存在<br/>
	 */
	public boolean isCached(String url) {
		return isCached(url, false);
	}

	/**
	 * Only checks that the file exists.
	 */
	public boolean isCached(String url, boolean continueDn) {
		String path = buildCachePath(url, continueDn);
		File file = new File(path);
		return file.exists();
	}

	/**
	 * 生成目标对应的缓存路径<br/>
	 *
	 * @param url
	 *            目标地址
	 * @param continueDownload
	 *            是否支持断点续传
	 * @return URL对应的缓存路径
	 */
	protected String buildCachePath(String url, boolean continueDownload) {
		String ret = null;
		if (url != null) {
			String path = cachePath;
			File dir = new File(path);
			// The directory is created on demand, even as a side effect of isCached.
			if (!dir.exists())
				dir.mkdirs();

			// The name is taken from the last slash onward, keeping the slash, then stripped of ?
			// & = . and :. Example: .../a.png?x=1 becomes /apngx1.
			int index = url.lastIndexOf('/');
			String name = (index == -1) ? url : url.substring(index);
			// 去除名字中的特殊字符
			name = name.replace("?", "");
			name = name.replace("&", "");
			name = name.replace("=", "");
			name = name.replace(".", "");
			name = name.replace(":", "");
			// Appending the URL's hashCode separates URLs that strip to the same text.
			name += url.hashCode();

			// cachePath is joined directly to the name, relying on the slash kept at the front of
			// name.
			ret = path + name + (continueDownload ? ".cmp4" : ".img");
		}
		return ret;
	}

	protected String getCacheFilePath(String url) {
		return buildCachePath(url, false);
	}

	/**
	 * One file in the cache listing; size is in bytes.
	 */
	private class CacheFileInfo {
		public String path;
		public long lastModified;
		public long size;
	}

	private class DnReqRunnable implements Runnable {
		private DnReq req;
		private DnReq.OnDnListener l;
		private boolean useCache = true;

		public DnReqRunnable(DnReq req, DnReq.OnDnListener l, boolean useCache) {
			this.req = req;
			this.l = l;
			this.useCache = useCache;
		}

		@Override
		public void run() {
			// Only one request per URL and mode downloads. A later request with the same URL and
			// mode waits for that request and reports its result.
			boolean repeat = false;
			DnReq exist = null;
			// The request's monitor is taken before it is listed, so a later request cannot read
			// its result before it has run.
			synchronized (req) {
				synchronized (runningRequests) {
					for (int i = 0; i < runningRequests.size(); ++i) {
						exist = runningRequests.get(i);
						if (exist.getUrl().equals(req.getUrl()) && exist.isResumable() == req.isResumable()) {
							repeat = true;
							break;
						}
					}
					// The request is listed even when it is a duplicate, so it always pairs with
					// the removal at the end of run.
					runningRequests.add(req);
				}
				if (!repeat) {
					// The cache is checked again under the lock, since the file may have appeared
					// since submission.
					// 单独锁下，防止url重复下载
					if (useCache && isCached(req.getUrl(), req.isResumable())) {
						req.setDownloaded(true);

						if (l != null) {
							l.onFinished(req.getUrl(), req.getPath());
						}
					} else {
						// Eviction runs only after a successful download and while this request's
						// monitor is held, so waiting duplicates are released after it.
						if (req != null && req.download()) {
							// 下载成功后清理超出容量的缓存
							evictCache(req.getPath());
						}
					}
				} else {
					// 相同的url在执行中，防止重复下载
					// The first request holds this monitor for its whole download, so this blocks
					// until that download finishes.
					synchronized (exist) {
						// A waiting duplicate copies the first request's outcome and reports its
						// own path, which equals the first one's since URL and mode match.
						req.setDownloaded(exist.isDownloaded());
					}
					if (l != null) {
						l.onFinished(req.getUrl(), req.isDownloaded() ? req.getPath() : null);
					}
				}
			}

			// Each request removes itself once done, so later requests for the URL start a fresh
			// check.
			synchronized (runningRequests) {
				runningRequests.remove(req);
			}
		}
	}
}
