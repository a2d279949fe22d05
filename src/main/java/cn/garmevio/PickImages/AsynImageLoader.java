package cn.garmevio.PickImages;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import cn.garmevio.jane.common.util.BitmapUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;

/**
 * Loads pictures from their addresses on its own thread and tells each result on the main
 * thread.
 */
public class AsynImageLoader {
	private final LinkedList<AsynImageInfo> work = new LinkedList<AsynImageInfo>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private AsynImage.ImageLoaderCallback callback;
	private volatile boolean running;

	public void setCallback(AsynImage.ImageLoaderCallback callback) {
		this.callback = callback;
	}

	public void start() {
		running = true;
		CacheImages.setLoader(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				while(running) {
					AsynImageInfo info;
					synchronized(work) {
						info = work.poll();
						if(info == null) {
							try {
								work.wait();
							} catch(InterruptedException e) {
								return;
							}
							continue;
						}
					}
					load(info);
				}
			}
		}).start();
	}

	/**
	 * Moves up to max pictures from the current queue to this loader's work.
	 */
	public void startLoad(int max) {
		AsyncImageQueue queue = CacheImages.getQueue();
		if(queue == null) {
			return;
		}
		synchronized(work) {
			for(int i = 0; i < max; i++) {
				AsynImageInfo info = queue.poll();
				if(info == null) {
					break;
				}
				work.add(info);
			}
			work.notifyAll();
		}
	}

	public void quit() {
		running = false;
		CacheImages.clearLoader(this);
		synchronized(work) {
			work.clear();
			work.notifyAll();
		}
	}

	private void load(final AsynImageInfo info) {
		Bitmap bitmap = null;
		Throwable error = null;
		try {
			byte[] data = download(info.url);
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch(Throwable e) {
			error = e;
		}
		final Bitmap result = bitmap;
		final Throwable failure = error != null ? error : new Exception("no picture at " + info.url);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				AsynImage.ImageLoaderCallback cb = info.callback != null ? info.callback : callback;
				if(cb == null || !running) {
					return;
				}
				if(result != null) {
					cb.onImageLoaded(info.url, result);
				} else {
					cb.onLoadFailed(info.url, failure);
				}
			}
		});
	}

	private static byte[] download(String address) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
		connection.setConnectTimeout(30000);
		connection.setReadTimeout(30000);
		try {
			return BitmapUtils.readStream(connection.getInputStream());
		} finally {
			connection.disconnect();
		}
	}
}
