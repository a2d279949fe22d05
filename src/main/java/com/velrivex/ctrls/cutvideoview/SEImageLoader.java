/*
 * Singleton thumbnail loader: it decodes the frame at a given second through NativeUtils, scales
 * it to the configured size, rotates it, caches it in an LruCache, and posts it to an ImageView on
 * the main thread. Tasks run on a five-thread pool but hold decodeLock while decoding, so frames
 * are decoded one at a time. Inside the lock each task checks CutVideoPage.isCancelDecodeFrame
 * first, so tasks still queued during a trim return without decoding. View tags keep results from
 * landing on recycled views.
 */
package com.velrivex.ctrls.cutvideoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.widget.ImageView;

import cn.garmevio.video.NativeUtils;

import com.velrivex.common.friendbytag.CutVideoPage;
import com.velrivex.utils.Utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 功能：缩略图解码加载器
 */
public class SEImageLoader {

    private int threadCount = 5;
    private static SEImageLoader instance;
    private LruCache<String, Bitmap> bitmapCache;
    private ExecutorService executor;
    Handler mainHandler = new Handler();

    int thumbWidth;
    int thumbHeight;
    String videoPath;
    int rotation;

    Object decodeLock = new Object();

    static Context appContext;

    private SEImageLoader() {
        initCache();
    }


    /**
     * Overwrites appContext on every call and builds the instance only on the first call, or the
     * first after releaseAll.
     */
    public static SEImageLoader getInstance(Context context) {
        appContext = context;
        if (instance == null) {
            synchronized (SEImageLoader.class) {
                if (instance == null) {
                    instance = new SEImageLoader();
                }
            }
        }
        return instance;
    }

    private void initCache() {
        // The cache limit is in bytes, one eighth of the maximum heap; for example, a 256 MB heap
        // gives 32 MB. sizeOf also counts bytes (row bytes times height), so the units match.
        final int MEMOCACHETOTAL = (int) Runtime.getRuntime().maxMemory() / 8;
        bitmapCache = new LruCache<String, Bitmap>(MEMOCACHETOTAL) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return entrySize(key, value);
            }

            protected int entrySize(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
        executor = Executors.newFixedThreadPool(threadCount);
    }

    public void setConfig(int width, int height, String path, int rotation) {
        thumbHeight = height;
        thumbWidth = width;
        this.videoPath = path;
        this.rotation = rotation;
    }


    /**
     * A cache hit is still delivered through showBitmap's post. A miss clears the view first so a
     * recycled cell doesn't show an old frame. The key string is parsed back to the second to
     * decode.
     */
    public void loadThumbnail(final String key, final ImageView view) {
        view.setTag(key);
        Bitmap bitmap = getCachedBitmap(key);
        if (bitmap != null) {
            showBitmap(key, view, bitmap);
        } else {
            view.setImageBitmap(null);
            if (executor != null) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (decodeLock) {
                            Log.i("lock", "lock1:" + key);
                            if (CutVideoPage.isCancelDecodeFrame) {
                                Log.i("lock", "lock——finish:" + CutVideoPage.isCancelDecodeFrame);
                                return;
                            }
                            Log.i("lock", "lock2:" + CutVideoPage.isCancelDecodeFrame);
                            Bitmap frame = NativeUtils.decodeFrameBySeekTime(videoPath, Integer.valueOf(key), 0);
                            // OPTIONS_RECYCLE_INPUT frees the full-size frame once the thumbnail
                            // is made.
                            Bitmap scaleBmp = ThumbnailUtils.extractThumbnail(frame, thumbWidth, thumbHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                            scaleBmp = Utils.rotateBitmap(scaleBmp, (float) rotation);
                            cacheBitmap(key, scaleBmp);
                            // Shows whatever the cache holds for the key, which may be a bitmap
                            // cached earlier by another task.
                            showBitmap(key, view, getCachedBitmap(key));
                        }
                    }
                });
            }
        }
    }

    /**
     * Posts to the main thread and sets the bitmap only if the view's tag still equals the key.
     */
    private void showBitmap(final String key, final ImageView view, final Bitmap bitmap) {
        final ImgBeanHolder holder = new ImgBeanHolder();
        holder.bitmap = bitmap;
        holder.view = view;
        holder.key = key;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ImageView imageView = holder.view;
                Bitmap bitmap = holder.bitmap;
                String mUrl = holder.key;
                if (imageView.getTag().toString().equals(mUrl)) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
    }

    private Bitmap getCachedBitmap(String url) {
        return bitmapCache.get(url);
    }

    /**
     * The first bitmap stored for a key is kept; null bitmaps are not stored.
     */
    private void cacheBitmap(String url, Bitmap bitmap) {
        if (getCachedBitmap(url) == null) {
            if (bitmap != null) {
                bitmapCache.put(url, bitmap);
            }
        }
    }


    /**
     * Returns 1 unless both dimensions exceed the request; otherwise it returns the larger rounded
     * ratio. For example, outWidth 1280 with reqWidth 320 gives 4.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;

        if (width > reqWidth && height > reqHeight) {
            final int hRatio = Math.round((float) width / (float) reqWidth);
            final int wRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = Math.max(hRatio, wRatio);
        }
        return inSampleSize;
    }


    /**
     * Carries the bitmap, view and key into the posted runnable.
     */
    private class ImgBeanHolder {
        Bitmap bitmap;
        ImageView view;
        String key;
    }

    /**
     * Drops pending display posts, interrupts running decodes and discards queued ones, then
     * clears the singleton. The next getInstance call therefore builds a new pool and cache.
     */
    public void releaseAll() {
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (executor != null) {
            executor.shutdown();
            executor.shutdownNow();
            executor = null;
        }
        instance = null;
        bitmapCache.evictAll();
        appContext = null;
    }
}
