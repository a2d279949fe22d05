/*
 * Bitmap store keyed by request, which the loaders read, fill and evict from without knowing what
 * backs it.
 */
package cn.garmevio.puzzleVideo.clipVideo.simpleImageLoader.cache;

import android.graphics.Bitmap;

import cn.garmevio.puzzleVideo.clipVideo.simpleImageLoader.BitmapRequest;

public interface BitmapCache {
    Bitmap get(BitmapRequest request);

    Bitmap put(BitmapRequest request, Bitmap bitmap);

    Bitmap remove(BitmapRequest request);
}
