/*
 * Holds decoded bitmaps keyed by a nonzero resource id in a synchronized LruCache; after release
 * drops the cache, lookups return null and recycling does nothing.
 */
package com.velrivex.common.friendpage;

import android.graphics.Bitmap;
import android.util.LruCache;

public class SmileyLruCache {
	private int cacheSize = (int)(Runtime.getRuntime().maxMemory() / 1024);
	private LruCache<Integer, Bitmap> bitmapCache;

	public SmileyLruCache() {
		// LruCache's default sizeOf counts each entry as 1, so this limit is an entry count:
		// maxMemory in KB divided by 8.
		bitmapCache = new LruCache<Integer, Bitmap>(cacheSize/8);
	}

	public void release() {
		if(bitmapCache != null) {
			if(bitmapCache.size() > 0){
				bitmapCache.evictAll();
			}
			bitmapCache = null;
		}
	}
	
	public synchronized void putBitmap(final int res, final Bitmap bitmap) {
		if(bitmapCache.get(res) == null && res != 0 && bitmap != null) {
			bitmapCache.put(res, bitmap);
		}
	}

	public synchronized Bitmap getBitmap(final int res) {
		if(bitmapCache == null || res == 0) {
			return null;
		}
		return bitmapCache.get(res);
	}

	public synchronized void recycleBitmap(final int res) {
		if(res != 0 && bitmapCache != null) {
			Bitmap bitmap = bitmapCache.remove(res);
			if(bitmap != null) {
				bitmap.recycle();
			}
		}
	}
}
