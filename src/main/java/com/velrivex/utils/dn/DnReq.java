package com.velrivex.utils.dn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One download of a URL into a file. A resumable request keeps what came in before and asks the
 * server for the rest; otherwise it writes a temporary file and renames it when complete.
 */
public class DnReq {

	public interface OnDnListener {
		/** Bytes received so far and the length; total is 0 while the server gives none. */
		void onProgress(String url, int current, int total);

		/** The file path once complete, null when the download failed. */
		void onFinished(String url, String path);
	}

	private final String url;
	private final String path;
	private final boolean resumable;
	private volatile boolean downloaded;
	private OnDnListener listener;

	public DnReq(String url, String path, boolean resumable) {
		this.url = url;
		this.path = path;
		this.resumable = resumable;
	}

	public void setDnListener(OnDnListener listener) {
		this.listener = listener;
	}

	public String getUrl() {
		return url;
	}

	public String getPath() {
		return path;
	}

	public boolean isResumable() {
		return resumable;
	}

	public boolean isDownloaded() {
		return downloaded;
	}

	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}

	/** Downloads on the calling thread; returns whether the file is complete, and tells the listener. */
	public boolean download() {
		downloaded = fetch();
		if (listener != null) {
			listener.onFinished(url, downloaded ? path : null);
		}
		return downloaded;
	}

	private boolean fetch() {
		File part = new File(path + ".part");
		HttpURLConnection conn = null;
		try {
			if (part.getParentFile() != null) part.getParentFile().mkdirs();
			long have = resumable && part.exists() ? part.length() : 0;
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (have > 0) conn.setRequestProperty("Range", "bytes=" + have + "-");
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) return false;
			if (code == HttpURLConnection.HTTP_OK) have = 0;
			long length = conn.getContentLength();
			int total = length > 0 ? (int) (have + length) : 0;
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(part, have > 0);
			try {
				byte[] buf = new byte[8192];
				int current = (int) have;
				for (int n; (n = in.read(buf)) > 0; ) {
					if (Thread.currentThread().isInterrupted()) return false;
					out.write(buf, 0, n);
					current += n;
					if (listener != null) listener.onProgress(url, current, total);
				}
				if (total > 0 && current < total) return false;
			} finally {
				out.close();
				in.close();
			}
			File target = new File(path);
			target.delete();
			return part.renameTo(target);
		} catch (Exception e) {
			if (!resumable) part.delete();
			return false;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}
}
