/*
 * Process-wide entry point to the loader. init builds and starts a request queue with the given
 * config, display wraps each view and URI in a request and adds it to that queue, and destroy
 * stops the queue. init must run before display, because display uses the queue directly. It must
 * also run before the first load, because loaders read their cache from getConfig.
 */
package cn.garmevio.puzzleVideo.clipVideo.simpleImageLoader;

import android.widget.ImageView;

import cn.garmevio.puzzleVideo.clipVideo.simpleImageLoader.config.DisplayConfig;
import cn.garmevio.puzzleVideo.clipVideo.simpleImageLoader.config.ImageLoaderConfig;
import cn.garmevio.puzzleVideo.clipVideo.simpleImageLoader.core.RequestQueue;

public class SimpleImageLoader {
    private static SimpleImageLoader instance;

    private ImageLoaderConfig config;

    private RequestQueue requestQueue;

    private SimpleImageLoader() {
    }

    public static SimpleImageLoader getInstance() {
        if (instance == null) {
            synchronized (SimpleImageLoader.class) {
                if (instance == null) {
                    instance = new SimpleImageLoader();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化ImageLoader
     */
    public void init(ImageLoaderConfig config) {
        // A null config throws before any state changes, so a previous queue keeps running.
        checkConfig(config);
        this.config = config;
        // Re-initialising stops the old queue's threads and drops its pending requests before a
        // fresh queue starts.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        requestQueue = new RequestQueue();
        requestQueue.start2();
    }

    /**
     * 加载图片
     */
    public void display(ImageView imageView, String imageUrl, DisplayConfig displayConfig) {
        BitmapRequest bitmapRequest = new BitmapRequest(imageView, imageUrl, displayConfig);
        requestQueue.add(bitmapRequest);
    }

    private void checkConfig(ImageLoaderConfig config) {
        if (config == null) {
            throw new IllegalStateException("The config is null,cannot init SimpleImageLoader");
        }
    }

    public ImageLoaderConfig getConfig() {
        return config;
    }


    public void destroy() {
        if (requestQueue != null) {
            requestQueue.stop();
        }
        config = null;
    }


}
