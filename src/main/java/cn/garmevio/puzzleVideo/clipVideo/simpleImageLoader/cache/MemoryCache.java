/*
 * In-memory BitmapCache backed by an LruCache keyed on the request's URI. Requests for the same
 * URI from different views therefore share one cached bitmap, and the least recently used bitmaps
 * are evicted once the size limit is passed.
 */
package cn.garmevio.puzzleVideo.clipVideo.simpleImageLoader.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

import cn.garmevio.puzzleVideo.clipVideo.simpleImageLoader.BitmapRequest;

public class MemoryCache implements BitmapCache {

    private LruCache<String, Bitmap> lruCache;

    public MemoryCache() {
        //可用内存的一半
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // Both the limit and sizeOf are in kilobytes: a 256 MB heap gives 268435456 / 1024 / 2 =
        // 131072 KB.
        int cacheSize = maxMemory / 1024 / 2;
        lruCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return sizeOfBitmap(key, value);
            }

            protected int sizeOfBitmap(String key, Bitmap value) {
                //图片bitmap的大小size=height*每行字节数
                if (value != null && !value.isRecycled()) {
                    // A 1080-row bitmap with 4320 bytes per row weighs 1080 * 4320 / 1024 = 4556
                    // KB. Recycled or null values weigh nothing.
                    return value.getHeight() * value.getRowBytes() / 1024;
                } else {
                    return 0;
                }

            }
        };
    }

    @Override
    public Bitmap get(BitmapRequest request) {
        return lruCache.get(request.imageUri);
    }

    @Override
    public Bitmap put(BitmapRequest request, Bitmap bitmap) {
        return lruCache.put(request.imageUri, bitmap);
    }

    @Override
    public Bitmap remove(BitmapRequest request) {
        return lruCache.remove(request.imageUri);
    }

}
