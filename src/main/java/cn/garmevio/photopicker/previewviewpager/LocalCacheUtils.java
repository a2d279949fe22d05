package cn.garmevio.photopicker.previewviewpager;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of preview frames, keyed by file path, holding at most an eighth of the heap.
 * A bitmap that has been recycled since it was put counts as absent.
 */
class LocalCacheUtils {
    private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    static Bitmap getBitmap(String path) {
        Bitmap b = path == null ? null : cache.get(path);
        if (b != null && b.isRecycled()) {
            cache.remove(path);
            return null;
        }
        return b;
    }

    static void putBitmap(String path, Bitmap bitmap) {
        if (path != null && bitmap != null) {
            cache.put(path, bitmap);
        }
    }
}
