/*
 * Shared load flow for every loader. It looks up the bitmap cache; on a miss it posts a
 * placeholder, decodes through the subclass and caches the result. It then posts the bitmap, or a
 * failure image, to the main thread. load runs on a dispatcher thread, so every ImageView change
 * goes through a handler bound to the main looper. Before drawing, it compares the view's tag with
 * the request URI, which drops results for views already rebound to another URI.
 */
package cn.garmevio.puzzleVideo.clipVideo.simpleImageLoader.loader;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import cn.garmevio.puzzleVideo.clipVideo.simpleImageLoader.BitmapRequest;
import cn.garmevio.puzzleVideo.clipVideo.simpleImageLoader.SimpleImageLoader;
import cn.garmevio.puzzleVideo.clipVideo.simpleImageLoader.cache.BitmapCache;
import cn.garmevio.puzzleVideo.clipVideo.simpleImageLoader.config.DisplayConfig;

public abstract class AbsLoader implements Loader {
    private static final String TAG = "AbsLoader";

    private boolean debug = false;

    private BitmapCache cache = null;
    private Handler handler = new Handler(Looper.getMainLooper());

    private final int loadType;

    public AbsLoader() {
        loadType = -1;
        // SimpleImageLoader.init must have run before any loader is constructed, since getConfig
        // is null otherwise. The cache is captured only here, so later re-inits do not change it
        // for this loader.
        cache = SimpleImageLoader.getInstance().getConfig().getCache();
    }

    @Override
    public void load(BitmapRequest request) {
        Bitmap bitmap = cache.get(request);
        if (bitmap == null) {
            showPlaceholder(request);
            // Decoding runs synchronously on the dispatcher thread and may return null.
            bitmap = decodeBitmap(request);//解码
            // A null result is not cached, so a failed frame is decoded again on the next request
            // for that URI.
            cacheBitmap(request, bitmap);//缓存到内存
            if (debug) {
                Log.d(TAG, "LoadImage: " + request.toString());
            }
        } else {
            if (debug) {
                Log.d(TAG, "LoadImage: bitmap in cash");
            }
        }
        displayBitmap(request, bitmap);
    }

    /**
     * 显示bitmap
     */
    protected void displayBitmap(final BitmapRequest request, final Bitmap bitmap) {
        final ImageView imageView = request.getImageView();
        if (null == imageView) {
            if (debug) {
                Log.d(TAG, "imageView display imageView null");
            }
            return;
        }
        // Posted after the placeholder from the same thread, so on the main queue it runs
        // afterwards and replaces the placeholder.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (bitmap != null && !bitmap.isRecycled()) {
                    if (imageView.getTag().equals(request.imageUri)) {
                        imageView.setImageBitmap(bitmap);
                        if (debug) {
                            Log.d(TAG, "imageView uri " + imageView.getTag());
                        }
                    }
                } else {
                    if (debug) {
                        Log.d(TAG, "imageView display bitmap fail");
                    }
                    // A failure for a view that now shows another URI must not overwrite that
                    // view.
                    if (!imageView.getTag().equals(request.imageUri)) {
                        return;
                    }
                    //显示失败的资源图片
                    if (hasFailRes(request.displayConfig)) {
                        imageView.setImageResource(request.displayConfig.failResId);
                    } else {
                        //显示白色背景
                        imageView.setImageDrawable(new ColorDrawable(Color.WHITE));
                    }
                }
            }
        });
    }

    /**
     * 解码
     */
    protected abstract Bitmap decodeBitmap(BitmapRequest request);

    /**
     * 缓存
     */
    protected void cacheBitmap(BitmapRequest request, Bitmap bitmap) {
        // Null or recycled bitmaps are never stored, so cache hits always hold drawable results.
        if (bitmap != null && !bitmap.isRecycled() && cache != null) {
            synchronized (cache) {
                cache.put(request, bitmap);
            }
        }
    }

    /**
     * 显示占位的加载图片
     */
    protected void showPlaceholder(final BitmapRequest request) {
        final ImageView imageView = request.getImageView();
        if (null != imageView) {
            //加载本地资源的bitmap
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (hasLoadingRes(request.displayConfig)) {
                        imageView.setImageResource(request.displayConfig.loadingResId);
                    } else {
                        imageView.setImageDrawable(new ColorDrawable(Color.WHITE));
                    }
                }
            });
        }
    }

    private boolean hasLoadingRes(DisplayConfig config) {
        // Only ids above 0 count, so the default -1 falls back to the white drawable.
        return config != null && config.loadingResId > 0;
    }

    private boolean hasFailRes(DisplayConfig config) {
        return config != null && config.failResId > 0;
    }

}
