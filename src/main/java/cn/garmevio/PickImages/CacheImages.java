package cn.garmevio.PickImages;

/**
 * Gives the running picture loader and the queue it loads from.
 */
public class CacheImages {
	private static AsynImageLoader loader;
	private static AsyncImageQueue queue;

	public static synchronized AsynImageLoader getLoader() {
		if(loader == null) {
			new AsynImageLoader().start();
		}
		return loader;
	}

	static synchronized void setLoader(AsynImageLoader l) {
		loader = l;
	}

	static synchronized void clearLoader(AsynImageLoader l) {
		if(loader == l) {
			loader = null;
		}
	}

	static synchronized void setQueue(AsyncImageQueue q) {
		queue = q;
	}

	static synchronized AsyncImageQueue getQueue() {
		return queue;
	}
}
