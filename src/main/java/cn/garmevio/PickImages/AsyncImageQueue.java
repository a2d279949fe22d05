package cn.garmevio.PickImages;

import java.util.LinkedList;

/**
 * Pictures waiting to be loaded, each address once. The queue last added to is the one the
 * shared loader (CacheImages) takes from.
 */
public class AsyncImageQueue {
	private final LinkedList<AsynImageInfo> items = new LinkedList<AsynImageInfo>();

	public synchronized void addUnique(AsynImageInfo info) {
		if(info == null || info.url == null) {
			return;
		}
		for(AsynImageInfo item : items) {
			if(info.url.equals(item.url)) {
				CacheImages.setQueue(this);
				return;
			}
		}
		items.add(info);
		CacheImages.setQueue(this);
	}

	synchronized AsynImageInfo poll() {
		return items.poll();
	}
}
