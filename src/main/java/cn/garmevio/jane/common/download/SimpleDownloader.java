package cn.garmevio.jane.common.download;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.HttpsURLConnection;

/**
 * Fetches config.url into the file config.savePath over HttpURLConnection, on its own thread.
 * The bytes go to savePath + ".tmp" first; with config.resumable a partial .tmp is continued with
 * a Range request. When config.fileName names a folder, the saved archive is unzipped into it.
 * Every attached callback hears the transfer; onFileSaved gets the saved file.
 */
public class SimpleDownloader implements InterFileLoader {

	private final HttpConfig config;
	private final List<HttpCallBack> callbacks = new CopyOnWriteArrayList<HttpCallBack>();
	private volatile boolean running;
	private volatile boolean stopped;
	private volatile boolean cancelled;

	public SimpleDownloader(HttpCallBack callback, HttpConfig config) {
		this.config = config;
		attachCallback(callback);
	}

	@Override
	public void attachCallback(HttpCallBack callback) {
		if (callback != null && !callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	@Override
	public void detachCallback(HttpCallBack callback) {
		callbacks.remove(callback);
	}

	@Override
	public synchronized void start(boolean async) {
		if (running) {
			return;
		}
		running = true;
		stopped = false;
		cancelled = false;
		if (async) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					work();
				}
			}, "SimpleDownloader").start();
		} else {
			work();
		}
	}

	@Override
	public boolean isFinished() {
		return !running;
	}

	@Override
	public void pause() {
		stopped = true;
	}

	@Override
	public void resume() {
		start(true);
	}

	@Override
	public void cancel() {
		cancelled = true;
		stopped = true;
	}

	@Override
	public void stop() {
		stopped = true;
	}

	private void work() {
		for (HttpCallBack cb : callbacks) {
			cb.onStart();
		}
		File target = new File(config.savePath);
		File tmp = new File(config.savePath + ".tmp");
		HttpURLConnection conn = null;
		try {
			File dir = target.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			long done = config.resumable && tmp.exists() ? tmp.length() : 0;
			if (!config.resumable) {
				tmp.delete();
			}
			conn = (HttpURLConnection) new URL(config.url).openConnection();
			conn.setConnectTimeout(config.connectTimeout);
			conn.setReadTimeout(config.connectTimeout);
			if (conn instanceof HttpsURLConnection && config.sslSocketFactory != null) {
				((HttpsURLConnection) conn).setSSLSocketFactory(config.sslSocketFactory);
			}
			if (config.getUserAgent() != null && !config.getUserAgent().isEmpty()) {
				conn.setRequestProperty("User-Agent", config.getUserAgent());
			}
			if (config.headers != null) {
				for (Map.Entry<String, String> header : config.headers.entrySet()) {
					conn.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			if (done > 0) {
				conn.setRequestProperty("Range", "bytes=" + done + "-");
			}
			int code = conn.getResponseCode();
			for (HttpCallBack cb : callbacks) {
				cb.code = code;
				cb.onConnected(conn);
			}
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
				throw new IOException("HTTP " + code);
			}
			if (code == HttpURLConnection.HTTP_OK) {
				done = 0;
			}
			long total = conn.getContentLength() < 0 ? -1 : done + conn.getContentLength();
			InputStream in = new BufferedInputStream(conn.getInputStream());
			OutputStream out = new FileOutputStream(tmp, done > 0);
			try {
				byte[] buffer = new byte[config.bufferSize];
				int n;
				while (!stopped && (n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					done += n;
					for (HttpCallBack cb : callbacks) {
						cb.onProgress(total, done);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			if (stopped) {
				if (cancelled) {
					tmp.delete();
					for (HttpCallBack cb : callbacks) {
						cb.onCancel();
					}
				}
			} else {
				target.delete();
				if (!tmp.renameTo(target)) {
					throw new IOException("can not save " + target);
				}
				if (config.fileName != null && !config.fileName.isEmpty()) {
					unzip(target, new File(config.fileName));
				}
				for (HttpCallBack cb : callbacks) {
					cb.onFileSaved(target);
				}
			}
		} catch (Exception e) {
			for (HttpCallBack cb : callbacks) {
				cb.onFailure(e, -1, e.toString());
			}
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			running = false;
			for (HttpCallBack cb : callbacks) {
				cb.onEnd();
			}
		}
	}

	private void unzip(File zip, File dir) throws IOException {
		ZipInputStream in = new ZipInputStream(new java.io.FileInputStream(zip));
		try {
			byte[] buffer = new byte[config.bufferSize];
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				File file = new File(dir, entry.getName());
				if (!(file.getCanonicalPath() + File.separator).startsWith(dir.getCanonicalPath() + File.separator)) {
					throw new IOException("invalid zip entry " + entry.getName());
				}
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				try {
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
				} finally {
					out.close();
				}
			}
		} finally {
			in.close();
		}
	}
}
