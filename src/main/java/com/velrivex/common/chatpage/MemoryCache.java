/*
 * Keeps decoded bitmaps in memory under string ids, using an LRU cache whose limit is counted in
 * bytes and starts at a tenth of the maximum heap. Null ids and bitmaps are ignored, so lookups
 * with a null id return null.
 */
package com.velrivex.common.chatpage;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.garnefen.circle.PLog;

public class MemoryCache {
    private static final String TAG = "MemoryCache";
    /**
     * Volatile, so a cache replaced by createCache is seen by other threads without extra locking.
     */
    private volatile LruCache<String, Bitmap> cache;
    private long maxSize = 1000000;

    public MemoryCache() {
        //use 10% of available heap size
        createCache(Runtime.getRuntime().maxMemory()/10);
    }

    public void createCache(long size) {
        // Entries in the old cache are evicted before it is replaced, so its bitmaps stop being
        // referenced from here.
        if(cache != null) clearCache();
        // entries are weighed by their byte count, so size is a memory limit
        cache = new LruCache<String, Bitmap>((int)size) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
        PLog.debug(TAG, "MemoryCache will use up to "+maxSize/1024./1024.+"MB");
    }

    public Bitmap getBitmap(String id) {
        if(id == null) return null;
        return cache.get(id);
    }

    public void putBitmap(String id, Bitmap bitmap) {
        if(id == null || bitmap == null) return;
        cache.put(id, bitmap);
    }

    public void clearCache() {
        cache.evictAll();
        System.gc();
        PLog.debug(TAG, "Clean cache... ");
    }

    public void removeBitmap(String id) {
        if(id == null) return;
        // get moves the entry to most-recently-used before it is removed; an id that is absent
        // makes this a no-op.
        if(cache.get(id) != null) {
            cache.remove(id);
        }
    }
}
