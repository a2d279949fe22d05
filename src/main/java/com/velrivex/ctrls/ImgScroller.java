/*
 * Shows a carousel of images, given as http(s) URLs or local file paths, one at a time in a front
 * ImageView, with a slide animation between them and an optional timed advance. A preload thread
 * turns URLs into file paths when DnFile reports a cached file. A load-queue thread decodes files
 * off the main thread and posts each Bitmap to the main looper. There it is compressed into a
 * three-entry JPEG byte cache and shown if it is still the current image. A touch listener on the
 * inner frame turns swipes into page changes and taps into clicks, pauses the timer on down and
 * re-arms it on up or cancel. release() stops the timer and sets destroyed, which ends the worker
 * loops at their next check.
 */
package com.velrivex.ctrls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.velrivex.utils.ImageUtils;
import com.velrivex.utils.dn.DnFile;

import java.util.ArrayList;

/**
 * 图片轮播控件
 */
public class ImgScroller extends FrameLayout {
    private ImageView frontImageView;						// 动画效果的展示的ImageView
    private ImageView backImageView;						// 动画效果的背面ImageView
    private FrameLayout imageFrame;
    private ProgressBar progressBar;
    /**
     * Passed to decodeSampledByMaxSize for every decode; set it before images load, because cached
     * entries keep the size they were decoded at.
     */
    private int imgSize = 640;
    private int currentIndex = 0;							// 首先展示图片的索引值
    private DnFile fileLoader = new DnFile();
    private boolean autoPlaying = false;					// 是否自动播放
    private int interval = 4000;							// 两次翻页相距的时间，单位：毫秒
    /**
     * Created with the Looper of the thread that builds the view, so autoPlayRunnable runs on that
     * thread.
     */
    private Handler handler = new Handler();
    private ArrayList<ImageInfo> imageList = new ArrayList<ImageInfo>();
    private boolean disallowIntercept = false;              // 默认上层View有没有能力拦截本控件发送的Touch事件

    private boolean showProgress = true;
    /**
     * Advances one image and reposts itself every interval ms while auto play is on and release()
     * has not run. startAutoPlay, stopAutoPlay and the touch listener post or remove it.
     */
    private Runnable autoPlayRunnable = new Runnable() {
        public void run() {
            showNext();
            if (autoPlaying && !destroyed) {
                handler.postDelayed(autoPlayRunnable, interval);
            }
        }
    };

    int aniDuration = 300;                                  // 动画效果的播放时间

    /**
     * Holds at most three JPEG byte arrays, matched to entries by ImageInfo identity, with the
     * oldest dropped first; it is always accessed under its own lock.
     */
    private ArrayList<CacheImage> cacheList = new ArrayList<CacheImage>();
    private OnImageSwitchListener switchListener;			// 用户定义事件，标示有图片切换
    private View.OnClickListener clickListener;

    /**
     * Set by startPreload and cleared when the preload loop ends; startPreload does not start
     * another thread while it is true.
     */
    private boolean preloading = false;						// 标记是否正在预加载图片
    private Runnable preloadRunnable = new Runnable() {
        public void run() {
            // Each pass claims the first ImageInfo whose loading flag is false, marking it under
            // the imageList lock. The loop ends when no such entry remains, when the list is
            // empty, or after release(). This class never resets loading, so each ImageInfo is
            // claimed at most once.
            while (true) {
                if (imageList == null || imageList.size() == 0) {
                    break;
                }
                if (destroyed) {
                    break;
                }

                ImageInfo imageInfo = null;
                int index = -1;

                // 遍历集合，找出一个最新需要被加载的ImageInfo对象，设置其loading
                // 标志为true，进行放入预加载队列
                synchronized (imageList) {
                    int count = imageList.size();
                    for (int i = 0; i < count; i++) {
                        ImageInfo ii = imageList.get(i);
                        if (!ii.loading) {
                            imageInfo = ii;
                            imageInfo.loading = true;
                            index = i;
                            break;
                        }
                    }
                }

                if (imageInfo == null) {
                    break;
                }

                // When DnFile has a cached file for the URL, filePath is filled in so later
                // decodes read that file. Entries that already have a local path, and URLs with no
                // cached file, are only marked here.
                boolean exist = false;
                if (imageInfo.filePath == null && imageInfo.url != null) {
                    String path = fileLoader.getCachedFile(imageInfo.url);
                    if (path != null) {
                        exist = true;
                        imageInfo.filePath = path;
                    }
                }
                // Queues only the current image and the one after it. For example, with 5 images
                // and currentIndex 4 these are indexes 4 and 0; the others wait until
                // getImageBitmap asks for them.
                if (exist) {
                    int size = imageList.size();
                    if (size > 0 && (index == currentIndex ||
                            index == (currentIndex + 1) % size)) {
                        queueLoad(imageInfo, index);
                    }
                }
            }
            preloading = false;
        }
    };
    /**
     * Set only by release(); the timer runnable and both worker loops test it to stop.
     */
    private boolean destroyed = false;


    /**
     * True while a load thread runs. queueLoad starts a new thread only when this is false, and
     * the thread clears it under the loadQueue lock once the queue is empty.
     */
    private boolean queueLoading = false;
    private ArrayList<LoadQueueInfo> loadQueue = new ArrayList<LoadQueueInfo>();
    private Runnable loadQueueRunnable = new Runnable() {
        public void run() {
            // Takes one entry from the head under the lock and decodes outside the lock, so
            // queueLoad callers are not blocked during a decode.
            while (true) {
                LoadQueueInfo li = null;
                synchronized (loadQueue) {
                    if (loadQueue.size() == 0) {
                        queueLoading = false;
                        return;
                    }
                    li = loadQueue.get(0);
                    loadQueue.remove(0);
                }
                if (li == null) {
                    continue;
                }

                // An entry with no filePath yet, such as a URL with no cached file, is dropped
                // without decoding and is not put back on the queue.
                if (li.imageInfo.filePath != null) {
                    final Bitmap bitmap = ImageUtils.decodeSampledByMaxSize(li.imageInfo.filePath, imgSize, false);
                    final ImageInfo imageInfo = li.imageInfo;
                    final int index = li.index;
                    // The decode runs on this worker thread, but the result is posted to the main
                    // looper because onImageLoaded changes views.
                    Handler h = new Handler(Looper.getMainLooper());
                    h.post(new Runnable() {
                        public void run() {
                            onImageLoaded(bitmap, imageInfo, index);
                        }
                    });
                }

                if (destroyed) {
                    break;
                }
            }
            queueLoading = false;
        }
    };

    private boolean scrollEnabled = true;
    private int touchStartX;
    private boolean canClick = false;
    private boolean swipeArmed;
    private boolean tapPending;
    /**
     * Handles gestures on imageFrame and always returns true, so it consumes every event; taps
     * reach the caller only through clickListener.
     */
    private OnTouchListener touchListener = new OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            if(disallowIntercept) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            int action = event.getAction();
            int x = (int) event.getX();
            // Down cancels any pending auto advance and treats the touch as a possible tap. A
            // swipe is armed only when scrolling is enabled and auto play is on.
            if (action == MotionEvent.ACTION_DOWN) {
                handler.removeCallbacks(autoPlayRunnable);
                tapPending = true;
                canClick = true;
                touchStartX = x;
                if (scrollEnabled && autoPlaying) {
                    swipeArmed = true;
                } else {
                    swipeArmed = false;
                }
            } else if (action == MotionEvent.ACTION_MOVE) {
                // A move more than scaleDp(20) to the right shows the previous image, and more
                // than that to the left shows the next. swipeArmed is then cleared, so one gesture
                // turns at most one page, and the parent is asked not to intercept the rest of it.
                // Movement beyond scaleDp(10) in either direction cancels the tap.
                int dx = x - touchStartX;
                if (swipeArmed) {
                    if (dx > com.velrivex.utils.Utils.scaleDp(20)) {
                        showPrevious();
                        swipeArmed = false;
                        getParent().requestDisallowInterceptTouchEvent(true);
                    } else if (dx < -com.velrivex.utils.Utils.scaleDp(20)) {
                        showNext();
                        swipeArmed = false;
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (Math.abs(dx) > com.velrivex.utils.Utils.scaleDp(10)) {
                    tapPending = false;
                    canClick = false;
                }
            } else if (action == MotionEvent.ACTION_UP) {
                // Down paused auto play; while it is on, up and cancel schedule the next turn a
                // full interval later.
                if (autoPlaying) {
                    handler.postDelayed(autoPlayRunnable, interval);
                }
                // The click fires if the finger stayed within scaleDp(10) of where it started, or
                // if setmCanClick(true) was called after the move cleared the tap.
                if (tapPending || canClick) {
                    if (clickListener != null) {
                        clickListener.onClick(ImgScroller.this);
                    }
                }
            } else if (action == MotionEvent.ACTION_CANCEL) {
                if (autoPlaying) {
                    handler.postDelayed(autoPlayRunnable, interval);
                }
            }
            return true;
        }
    };

    public ImgScroller(  Context context,   AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public ImgScroller(  Context context,   AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ImgScroller(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Builds two layers. imageFrame fills the control, carries the touch listener, and holds a
     * centred progress bar with frontImageView drawn on top of it. backImageView is added directly
     * to this layout after imageFrame, so it draws above the frame during a slide.
     */
    private void initViews(Context context) {
        setBackgroundColor(0xffe5e5e5);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imageFrame = new FrameLayout(context);
        addView(imageFrame, params);
        imageFrame.setClickable(true);
        imageFrame.setOnTouchListener(touchListener);

        params = new LayoutParams(com.velrivex.utils.Utils.scaleWidthPx(30), com.velrivex.utils.Utils.scaleWidthPx(30));
        params.gravity = Gravity.CENTER;
        progressBar = new ProgressBar(context);
        imageFrame.addView(progressBar, params);


        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        frontImageView = new ImageView(context);
        frontImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageFrame.addView(frontImageView, params);

        // 生成用于显示非当前显示页面的ImageView
        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        backImageView = new ImageView(context);
        addView(backImageView, params);
    }

    public void setScaleType(ImageView.ScaleType type) {
        frontImageView.setScaleType(type);
    }

    public void setDisallowIntercept(boolean disallow) {
        disallowIntercept = disallow;
    }

    public interface OnImageSwitchListener {
        public void onImageSwitched(int total, int currentIndex);
    }

    public void setOnImageSwitchListener(OnImageSwitchListener listener) {
        switchListener = listener;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    /**
     * 设置是否显示进度条
     * @param show	boolean
     */
    public void setProcessBar(boolean show) {
        if (show) {
            progressBar.setVisibility(View.VISIBLE);
            showProgress = true;
        } else {
            progressBar.setVisibility(View.GONE);
            showProgress = false;
        }
    }


    public void setImgSize(int size) {
        imgSize = size;
    }

    /**
     * Reads the front view's current drawable directly, so call it only while an image is showing.
     */
    public Rect getCurrentImageSize() {
        Drawable drawable = frontImageView.getDrawable();

        return drawable.getBounds();
    }

    /**
     * Appends entries after the existing ones, classifying each string with isUrl and skipping
     * nulls. It then refreshes the front view for currentIndex, which queues loading when that
     * image is not cached.
     */
    public void addImages(  String[] images) {
        if (images == null) {
            return;
        }
        int count = images.length;
        for (int i = 0; i < count; i++) {
            String s = images[i];
            if (s == null) {
                continue;
            }
            ImageInfo imageInfo = new ImageInfo();
            if (isUrl(s)) {
                imageInfo.url = s;
            } else {
                imageInfo.filePath = s;
            }
            synchronized (imageList) {
                imageList.add(imageInfo);
            }
        }
        frontImageView.setImageBitmap(getImageBitmap());
    }
    /**
     * 设置需要轮播的图片的网络地址或者本地文件路径
     * @param images	网络地址或者本地文件路径
     */
    public void setImages(  String[] images) {
        if (images == null) {
            return;
        }
        // 当前已存在图片集合的条件下，如果传入的图片集合与
        // 之前的图片集合相同，则不需要重新设置
        if (imageList.size() > 0 && imageList.size() == images.length) {
            int sameCount = 0;
            int count = images.length;
            for (int i = 0; i < count; i++) {
                String image = images[i];
                String url = imageList.get(i).url;
                String filePath = imageList.get(i).filePath;

                if (image != null && image.length() > 0) {
                    if (url != null && url.length() > 0) {
                        if (image.equals(url)) {
                            sameCount++;
                        }
                    }

                    if (filePath != null && filePath.length() > 0) {
                        if (image.equals(filePath)) {
                            sameCount++;
                        }
                    }
                }
            }

            if (sameCount == count) {
                return;
            }
        }

        synchronized (imageList) {
            imageList.clear();
        }
        int count = images.length;
        for (int i = 0; i < count; i++) {
            String s = images[i];
            if (s == null) {
                continue;
            }
            ImageInfo imageInfo = new ImageInfo();
            if (isUrl(s)) {
                imageInfo.url = s;
            } else {
                imageInfo.filePath = s;
            }
            synchronized (imageList) {
                imageList.add(imageInfo);
            }
        }
        frontImageView.setImageBitmap(getImageBitmap());
    }

    /**
     * One carousel entry: a URL, a file path, or both once a URL's cached file is found. loading
     * marks that the preload thread has already claimed it.
     */
    private class ImageInfo {
        public String url;
        public String filePath;

        public boolean loading = false;
    }


    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setAniDuration(int aniDuration) {
        this.aniDuration = aniDuration;
    }

    /**
     * 启动自动轮播功能
     */
    public void startAutoPlay() {
        // Shows the progress bar when allowed and posts the first advance one interval later;
        // repeated calls while auto play is running do not add more timers.
        if (showProgress) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (!autoPlaying) {
            autoPlaying = true;
            handler.postDelayed(autoPlayRunnable, interval);
        }
    }

    /**
     * 停止自动轮播功能
     */
    public void stopAutoPlay() {
        if (showProgress) {
            // INVISIBLE hides the bar but keeps its space; setProcessBar(false) uses GONE instead.
            progressBar.setVisibility(View.INVISIBLE);
        }
        handler.removeCallbacks(autoPlayRunnable);
        autoPlaying = false;
    }


    /**
     * 释放对象
     */
    public void release() {
        // Stops the timer, sets destroyed so the worker threads exit at their next check, and
        // detaches both image views after clearing their bitmaps.
        handler.removeCallbacks(autoPlayRunnable);

        destroyed = true;

        imageFrame.removeView(frontImageView);
        frontImageView.setImageBitmap(null);

        removeView(backImageView);
        backImageView.setImageBitmap(null);
    }

    /**
     * 显示下一张图片
     */
    public void showNext() {
        // Wraps at the end, so with 3 images index 2 goes to 0. animateSwitch runs before the new
        // bitmap is set, which lets the snapshot capture the outgoing image.
        int count = imageList.size();
        if (count == 0) {
            return;
        }
        int nextIndex = (currentIndex + 1) % count;
        currentIndex = nextIndex;
        animateSwitch(true);
        frontImageView.setImageBitmap(getImageBitmap());
        if (switchListener != null) {
            switchListener.onImageSwitched(count, currentIndex);
        }
    }

    /**
     * 显示上一张图片
     */
    public void showPrevious() {
        int count = imageList.size();
        if (count == 0) {
            return;
        }
        // Adding count before the modulo keeps the result non-negative: index 0 with 3 images
        // gives (0+3-1)%3 = 2.
        int lastIndex = (currentIndex + count - 1) % count;
        currentIndex = lastIndex;
        animateSwitch(false);
        frontImageView.setImageBitmap(getImageBitmap());
        if (switchListener != null) {
            switchListener.onImageSwitched(count, currentIndex);
        }
    }

    /**
     * Draws imageFrame into a bitmap shown by backImageView, slides that snapshot out while
     * imageFrame slides in from the other side over aniDuration ms, and hides the back view when
     * the slide ends. It returns without animating when scrolling is disabled or the frame has no
     * size yet.
     */
    private void animateSwitch(boolean scrollLeft) {
        if (!scrollEnabled) {
            return;
        }
        int viewWidth = imageFrame.getWidth();
        int viewHeight = imageFrame.getHeight();

        if (viewWidth <= 0 || viewHeight <= 0) {
            return;
        }

        Bitmap bitmap = null;
        bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            return;
        }
        Canvas canvas = new Canvas(bitmap);
        imageFrame.draw(canvas);
        backImageView.setImageBitmap(bitmap);

        backImageView.setVisibility(View.VISIBLE);

        // With scrollLeft, the snapshot moves from 0 to -width and the frame from +width to 0.
        // Negating the width mirrors both: width 400 gives 0 to +400 and -400 to 0.
        if (!scrollLeft) {
            viewWidth = -viewWidth;
        }

        AnimationSet animationSet = new AnimationSet(true);
        Animation animation = new TranslateAnimation(0, -viewWidth, 0, 0);
        animation.setDuration(aniDuration);
        animation.setFillAfter(false);
        animation.setFillBefore(false);
        animation.setInterpolator(new AccelerateInterpolator(0.5f));
        animationSet.addAnimation(animation);
        backImageView.startAnimation(animationSet);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {

            }

            public void onAnimationRepeat(Animation animation) {

            }

            public void onAnimationEnd(Animation animation) {

            }
        });

        AnimationSet aniSet = new AnimationSet(true);
        animation = new TranslateAnimation(viewWidth, 0, 0, 0);
        animation.setDuration(aniDuration);
        animation.setFillAfter(false);
        animation.setFillBefore(false);
        animation.setInterpolator(new AccelerateInterpolator(0.5f));
        aniSet.addAnimation(animation);
        aniSet.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {

            }

            public void onAnimationRepeat(Animation animation) {

            }

            public void onAnimationEnd(Animation animation) {
                backImageView.setVisibility(View.GONE);
            }
        });
        imageFrame.startAnimation(aniSet);
    }


    /**
     * 获取当前要显示的图片
     * @return 当前要显示的图片
     */
    private Bitmap getImageBitmap() {
        // Returns the cached bitmap for currentIndex. On a miss it queues the current and next
        // entries, starts the preload thread and returns null; the view then stays empty until
        // onImageLoaded fills it.
        if (currentIndex < 0 || currentIndex >= imageList.size()) {
            return null;
        }
        ImageInfo imageInfo = imageList.get(currentIndex);
        if (imageInfo == null) {
            return null;
        }
        Bitmap bitmap = getCachedBitmap(imageInfo);
        if (bitmap == null) {
            queueLoad(imageInfo, currentIndex);
            preloadNext();
            startPreload();
        }
        return bitmap;
    }

    private void preloadNext() {
        // With a single image the next index is the current one, so queueLoad just moves the same
        // entry to the tail.
        int index = (currentIndex + 1) % imageList.size();
        ImageInfo imageInfo = imageList.get(index);
        queueLoad(imageInfo, index);
    }

    private class CacheImage {
        public ImageInfo owner;
        public byte[] imageData;
    }

    private boolean isUrl(  String imageStr) {
        if (imageStr.startsWith("http://") ||
                imageStr.startsWith("https://")) {
            return true;
        }

        return false;
    }

    /**
     * Caches every result, but shows it only if currentIndex still points at it and the list still
     * holds the same ImageInfo. A late load after a page change or setImages therefore does not
     * replace the visible image.
     */
    private void onImageLoaded(  Bitmap bitmap,   ImageInfo imageInfo,   int index) {
        cacheBitmap(bitmap, imageInfo);
        if (index == currentIndex && index < imageList.size() && imageList.get(index) == imageInfo) {
            frontImageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Stores JPEG bytes at quality 90 instead of the Bitmap. An owner that is already cached is
     * left as it is, and a fourth entry evicts the oldest, so caching A, B, C, D leaves B, C, D.
     */
    private void cacheBitmap(  Bitmap bitmap,   ImageInfo imageInfo) {
        if (bitmap == null || imageInfo == null) {
            return;
        }
        CacheImage cacheImage = new CacheImage();
        cacheImage.owner = imageInfo;

        cacheImage.imageData = ImageUtils.compressToJpeg(bitmap, 90);

        if (cacheImage.imageData == null) {
            return;
        }
        synchronized (cacheList) {
            int count = cacheList.size();
            for (int i = 0; i < count; i++) {
                CacheImage ci = cacheList.get(i);
                if (ci.owner == cacheImage.owner) {
                    return;
                }
            }
            if (cacheList.size() >= 3) {
                cacheList.remove(0);
            }
            cacheList.add(cacheImage);
        }
    }

    /**
     * Decodes a new Bitmap from the stored bytes on every hit. A failure is printed and the search
     * moves on to the next entry.
     */
    private Bitmap getCachedBitmap(  final ImageInfo imageInfo) {
        if (imageInfo == null) {
            return null;
        }
        Bitmap bitmap = null;
        synchronized (cacheList) {
            int count = cacheList.size();
            for (int i = 0; i < count; i++) {
                try {
                    CacheImage ci = cacheList.get(i);
                    if (ci.owner != imageInfo) {
                        continue;
                    }
                    if (ci.imageData == null) {
                        continue;
                    }
                    bitmap = BitmapFactory.decodeByteArray(ci.imageData, 0, ci.imageData.length);
                    return bitmap;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return bitmap;
    }


    private void startPreload() {
        if (preloading) {
            return;
        }
        preloading = true;
        Thread thread = new Thread(preloadRunnable);
        thread.start();
    }


    /**
     * Moves an entry that is already queued to the tail instead of adding a duplicate, keeps the
     * queue at three entries by dropping the oldest, and starts the worker if none is running. For
     * example, [A, B, C] plus B gives [A, C, B], and [A, B, C] plus D gives [B, C, D].
     */
    public void queueLoad(  ImageInfo imageInfo, int index) {
        if (imageInfo == null) {
            return;
        }
        LoadQueueInfo li = new LoadQueueInfo();
        li.imageInfo = imageInfo;
        li.index = index;

        synchronized (loadQueue) {
            int count = loadQueue.size();
            for (int i = 0; i < count; i++) {
                LoadQueueInfo info = loadQueue.get(i);
                if (info.imageInfo == imageInfo) {
                    loadQueue.remove(i);
                    break;
                }
            }

            if (loadQueue.size() >= 3) {
                loadQueue.remove(0);
            }

            loadQueue.add(li);
            if (!queueLoading) {
                queueLoading = true;
                Thread thread = new Thread(loadQueueRunnable);
                thread.start();
            }
        }
    }

    /**
     * Drops only the waiting entries; a decode already running still posts its result.
     */
    public void clearLoadQueue() {
        synchronized (loadQueue) {
            loadQueue.clear();
        }
    }
    private static class LoadQueueInfo {
        public ImageInfo imageInfo;
        public int index;
    }

    /**
     * Changes the tap state for the current gesture only, since the touch listener sets canClick
     * back to true on each down.
     */
    public void setmCanClick(boolean b) {
        canClick = b;
    }

    /**
     * When false, swipes are not armed, and showNext and showPrevious change images without
     * animating.
     */
    public void setIsScoll(boolean scroll) {
        scrollEnabled = scroll;
    }

}
