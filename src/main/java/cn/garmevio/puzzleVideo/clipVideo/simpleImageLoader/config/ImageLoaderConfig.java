/*
 * Holds the bitmap cache the loaders share; each new config creates its own fresh memory cache.
 */
package cn.garmevio.puzzleVideo.clipVideo.simpleImageLoader.config;

import cn.garmevio.puzzleVideo.clipVideo.simpleImageLoader.cache.BitmapCache;
import cn.garmevio.puzzleVideo.clipVideo.simpleImageLoader.cache.MemoryCache;

public class ImageLoaderConfig {
    private BitmapCache cache = new MemoryCache();

    public BitmapCache getCache() {
        return cache;
    }
}
