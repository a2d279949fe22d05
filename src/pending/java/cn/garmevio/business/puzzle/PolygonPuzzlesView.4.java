package cn.garmevio.business.puzzle;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;

import cn.garmevio.ImageEffect.ImageProcessor;
import cn.garmevio.ImageEffect.MakeMixAndEffect;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.bmp.cache.XqBitmap;
import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.cardpage.CardInfo;
import cn.garmevio.jsonBean.PolygonVariableFgData;
import cn.garmevio.puzzle.PolygonCardData;
import cn.garmevio.puzzle.PolygonTemplate;
import cn.garmevio.utils.TimerFactory;
import cn.garmevio.utils.Utils;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Lays out photos in polygon cells of a template, with watermark, QR code, signature, card,
 * variable foreground, header and text areas on top. All template coordinates are mapped to screen
 * points against bounds before use, so bounds must be set before any hit test or page build runs.
 */
public class PolygonPuzzlesView extends View {

    public PolygonImageInfoV2[] imageInfos;
    public Rect bounds;

    //设置配置
    private PolygonTemplate template;

    private PolygonWaterInfo[] waterInfos;
    private PolygonQRCodeInfo[] qrCodeInfos;
    private SignatureInfo[] signatureInfos;
    private PolygonCardInfo[] cardInfos;
    private PolygonVarFgInfo[] varFgInfos;
    private PolygonHeaderInfo headerInfo;
    private Object extraData;

    /**
     * 释放资源
     */
    public void releaseResources() {
        // Tears down every bitmap this view holds. Each field is nulled right after release so
        // that a later draw or a second call sees null instead of a released bitmap.
        if (null != initListener) {
            initListener = null;
        }
        if (null != loadThread && !loadThread.isInterrupted()) {
            loadThread.interrupted();
            loadThread = null;
            PLog.log("666666", "释放线程加载图片");
        }
        if (null != loadThread2 && !loadThread2.isInterrupted()) {
            loadThread2.interrupted();
            loadThread2 = null;
            PLog.log("666666", "释放异步加载图片线程");
        }

        XqBitmapManager.release(backgroundBitmap2);
        backgroundBitmap2 = null;

        XqBitmapManager.release(backgroundBitmap);
        backgroundBitmap = null;

        XqBitmapManager.release(backgroundBitmap3);
        backgroundBitmap3 = null;

        XqBitmapManager.release(colorBackgroundBitmap);
        colorBackgroundBitmap = null;

        if (headerInfo != null) {
            XqBitmapManager.release(headerInfo.bitmap);
            headerInfo.bitmap = null;
        }

        // Unlike the other arrays, entries here are dereferenced without a null check, so
        // imageInfos must hold no null elements when this runs.
        if (imageInfos != null && imageInfos.length > 0) {
            for (int i = 0; i < imageInfos.length; i++) {
                PolygonImageInfoV2 info = imageInfos[i];
                XqBitmapManager.release(info.srcBitmap);
                info.srcBitmap = null;
                XqBitmapManager.release(info.cropBitmap);
                info.cropBitmap = null;
            }
        }

        if (waterInfos != null && waterInfos.length > 0) {
            for (int i = 0; i < waterInfos.length; i++) {
                PolygonWaterInfo info = waterInfos[i];
                if (info == null) {
                    continue;
                }
                if (info.bitmap != null) {
                    XqBitmapManager.release(info.bitmap);
                    info.bitmap = null;
                }
            }
        }


        if (qrCodeInfos != null && qrCodeInfos.length > 0) {
            for (int i = 0; i < qrCodeInfos.length; i++) {
                PolygonQRCodeInfo info = qrCodeInfos[i];
                if (info == null) {
                    continue;
                }
                if (info.bitmap != null) {
                    XqBitmapManager.release(info.bitmap);
                    info.bitmap = null;
                }
            }
        }


        if (cardInfos != null && cardInfos.length > 0) {
            for (int i = 0; i < cardInfos.length; i++) {
                PolygonCardInfo info = cardInfos[i];
                if (info == null) {
                    continue;
                }
                if (info.bitmaps != null) {
                    for (int j = 0; j < info.bitmaps.size(); j++) {
                        XqBitmapManager.release(info.bitmaps.get(j));
                    }
                    // Clearing the list after releasing means a second call finds nothing left to
                    // release.
                    info.bitmaps.clear();
                }

            }
        }

        if (varFgInfos != null && varFgInfos.length > 0) {
            for (int i = 0; i < varFgInfos.length; i++) {
                PolygonVarFgInfo info = varFgInfos[i];
                if (info == null) {
                    continue;
                }
                if (info.bitmap != null) {
                    XqBitmapManager.release(info.bitmap);
                    info.bitmap = null;
                }
            }
        }


        // Cropped page bitmaps are plain Bitmaps, not XqBitmaps, so they are recycled directly
        // rather than through XqBitmapManager.
        recycleCachedBitmaps();

        if (isDrawingCacheEnabled()) {
            destroyDrawingCache();
        }

        // Done last, after the individual releases, to drop anything still registered under this
        // view's cache key.
        XqBitmapManager.clear(cacheKey, true);
    }

    public void clearOverlay() {
        // Drops the cropped pages and backgroundBitmap2 but keeps the source bitmaps, so pages can
        // be rebuilt later.
        recycleCachedBitmaps();
        XqBitmapManager.release(backgroundBitmap2);
        backgroundBitmap2 = null;
    }

    private void recycleCachedBitmaps() {
        // Locks against buildPageBitmap, which writes to bitmapCache from background threads.
        synchronized (bitmapCache) {
            for (int i = 0; i < bitmapCache.size(); i++) {
                Bitmap bmp = bitmapCache.get(i);
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            bitmapCache.clear();
        }
    }

    private XqBitmap backgroundBitmap2;

    // Helper method to load a page in the background
    private void loadPageInBackground(final int index) {
        // Each call starts its own thread. The result only reaches the view through bitmapCache
        // and postInvalidate.
        new Thread(new Runnable() {
            @Override
            public void run() {
                buildPageBitmap(index);
            }
        }).start();
    }

    private void scheduleRefresh(int index, int duration) {
        // Remove any pending refresh tasks
        pendingIndex = index;
        handler.removeCallbacks(refreshTask);
        // Schedule the refresh task
        handler.postDelayed(refreshTask, duration);
    }

    private Handler handler;
    private TimerFactory timerFactory;
    private Runnable refreshTask;
    private int pendingIndex;

    /**
     * Runs off the main thread. Steps: decode, photo rotation, flip, effect, degree rotation, mix,
     * polygon crop, then store under index. The order matters because the effect copy is taken
     * after flip but before degree rotation, and both copies are then rotated alike so they stay
     * aligned for the mix.
     */
    private void buildPageBitmap(int index) {
        if (imageInfos == null || index < 0 || index >= imageInfos.length)
            return;

        PolygonImageInfoV2 info = imageInfos[index];

        if (info == null || info.polygon == null || info.srcBitmap == null || info.srcBitmap.bitmap == null)
            return;

        //裁剪并缩放
        final int srcWidth = info.srcBitmap.bitmap.getWidth();
        final int srcHeight = info.srcBitmap.bitmap.getHeight();
        Point[] screenPts = toScreenPoints(info.polygon, bounds.width(), bounds.height());

        // Target size is the longer side of the scaled source, capped at defaultSize. For example,
        // scale 0.5 on a 3000x2000 source gives 1500x1000, so size is 1500, or defaultSize if that
        // is smaller.
        int width = (int) (info.scale * srcWidth);
        int height = (int) (info.scale * srcHeight);
        int size = width > height ? width : height;
        if (size > defaultSize) {
            size = defaultSize;
        }

        XqBitmap b2 = XqBitmapManager.decodeFile(cacheKey, info.photo.pic, size, size);

        if (b2 != null && b2.bitmap != null) {

            // The decode may return more than was asked. Only a longest side more than 20 px over
            // size is rescaled: with size 1024, a 1100 px result is rescaled and a 1040 px result
            // is kept.
            if ((b2.bitmap.getWidth() > b2.bitmap.getHeight() ? b2.bitmap.getWidth() : b2.bitmap.getHeight()) > size + 20) {
                Bitmap bitmap = Utils.scaleBitmap(b2.bitmap, size);
                XqBitmapManager.release(b2);
                b2 = XqBitmapManager.wrap(cacheKey, bitmap);
            }

            // Math.abs of rotation modulo 360 skips rotation for multiples of 360 in either
            // direction, such as -360 or 720.
            if (b2 != null && b2.bitmap != null && ((Math.abs(info.photo.rotation % 360) != 0) || info.flip)) {
                if (Math.abs(info.photo.rotation % 360) != 0 && b2 != null && b2.bitmap != null) {
                    Matrix matrix1 = new Matrix();
                    matrix1.setRotate(info.photo.rotation % 360);
                    XqBitmap bmpxq = XqBitmapManager.createBitmap(cacheKey, b2.bitmap, 0, 0, b2.bitmap.getWidth(), b2.bitmap.getHeight(), matrix1, false);
                    XqBitmapManager.release(b2);
                    b2 = bmpxq;
                }

                if (info.flip && b2 != null && b2.bitmap != null) {
                    Matrix matrix = new Matrix();
                    matrix.setScale(-1, 1);
                    XqBitmap bmpxq = XqBitmapManager.createBitmap(cacheKey, b2.bitmap, 0, 0, b2.bitmap.getWidth(), b2.bitmap.getHeight(), matrix, false);
                    XqBitmapManager.release(b2);
                    b2 = bmpxq;
                }
            }


            XqBitmap effectFgXqBitmap = null;
            if (b2 != null && b2.bitmap != null && info.effect > 0 && info.effect > 0) {
                // The effect runs on a mutable ARGB_8888 copy, so b2 stays unchanged as the base
                // layer for the later mix.
                Bitmap ret = MakeMixAndEffect.applyEffect(getContext(), b2.bitmap.copy(Bitmap.Config.ARGB_8888, true), info.effect, true);
                XqBitmapManager.release((XqBitmap) null);
                XqBitmap effectBmp = XqBitmapManager.wrap(cacheKey, ret);
                effectFgXqBitmap = effectBmp;
            }

            //生成旋转图片
            if (b2 != null && b2.bitmap != null && Math.abs(info.degree % 360) != 0) {
                Matrix matrix1 = new Matrix();
                matrix1.setRotate(info.degree % 360);
                XqBitmap bmpxq = XqBitmapManager.createBitmap(cacheKey, b2.bitmap, 0, 0, b2.bitmap.getWidth(), b2.bitmap.getHeight(), matrix1, false);
                XqBitmapManager.release(b2);
                b2 = bmpxq;

            }

            if (effectFgXqBitmap != null && effectFgXqBitmap.bitmap != null && Math.abs(info.degree % 360) != 0) {
                if (effectFgXqBitmap != null) {
                    Matrix matrix1 = new Matrix();
                    matrix1.setRotate(info.degree % 360);
                    XqBitmap bmpxq = XqBitmapManager.createBitmap(cacheKey, effectFgXqBitmap.bitmap, 0, 0, effectFgXqBitmap.bitmap.getWidth(), effectFgXqBitmap.bitmap.getHeight(), matrix1, false);
                    XqBitmapManager.release(effectFgXqBitmap);
                    effectFgXqBitmap = bmpxq;
                }
            }

            if (b2 != null && b2.bitmap != null) {

                // width comes from the original source times scale, while the divisor is the
                // already rotated bitmap. For example, width 1500 over a 1024 px wide bitmap gives
                // scaleX of about 1.46.
                float scaleX = (float) width / (float) b2.bitmap.getWidth();
                Bitmap b3 = null;
                // The effect layer is used only when it exists, is not recycled and mixAlpha is
                // above 0. Otherwise the base is cropped alone.
                if (effectFgXqBitmap != null && effectFgXqBitmap.bitmap != null && !effectFgXqBitmap.bitmap.isRecycled() && info.mixAlpha > 0) {
                    Bitmap effectFg = ImageProcessor.mixBitmap(b2.bitmap, effectFgXqBitmap.bitmap, info.mixAlpha, Bitmap.Config.ARGB_8888);
                    XqBitmapManager.release(b2);
                    XqBitmapManager.release(effectFgXqBitmap);
                    b3 = cropPolygonBitmap(effectFg, screenPts, info.offsetX, info.offsetY, info.degree, scaleX);
                    if (effectFg != null && !effectFg.isRecycled()) {
                        effectFg.recycle();
                    }

                } else {
                    b3 = cropPolygonBitmap(b2.bitmap, screenPts, info.offsetX, info.offsetY, info.degree, scaleX);
                    XqBitmapManager.release(b2);
                }

                // Checked only after the heavy work. When dirty2 is set, the crop is not stored in
                // the cache.
                if (dirty2 == true) {
                    return;
                }
                // The swap happens under the lock so recycleCachedBitmaps never sees a
                // half-replaced entry. The previous crop for the same index is recycled.
                // postInvalidate is used because this runs off the main thread.
                synchronized (bitmapCache) {
                    activeIndex = index;
                    Bitmap oldBitmap = bitmapCache.get(index);
                    if (oldBitmap != null) {
                        oldBitmap.recycle();
                    }
                    bitmapCache.put(index, b3);
                    postInvalidate();
                }
            }
        }
    }

    private int defaultSize;
    private SparseArray<Bitmap> bitmapCache;
    private int activeIndex; //当前加载的图片

    /**
     * 查找处在指定坐标位置的照片
     *
     * @param px X坐标
     * @param py Y坐标
     * @return -1:没照片
     */
    private int findImageAt(int px, int py) {
        int result = -1;
        if (imageInfos != null) {
            // Scans from the highest index down, so where polygons overlap the highest index wins.
            // Entries without a source bitmap are not hit-testable.
            for (int i = imageInfos.length - 1; i >= 0; i--) {
                PolygonImageInfoV2 info = imageInfos[i];
                if (info != null && info.polygon != null && info.srcBitmap != null) {
                    Point[] pts = toScreenPoints(info.polygon, bounds.width(), bounds.height());
                    Path path = buildPath(pts);
                    Rect r = getBounds(pts);
                    if (r != null) {
                        // setPath needs a clip region. Clipping to the bounding rect makes
                        // contains test the actual polygon shape rather than just its rectangle.
                        Region r1 = new Region();
                        r1.set(r);
                        r1.setPath(path, r1);

                        if (r1.contains(px, py)) {
                            result = i;
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * 查找处在指定坐标位置的二维码
     *
     * @param px X坐标
     * @param py Y坐标
     * @return -1:无二维码
     */
    private int findQRCodeAt(int px, int py) {
        int result = -1;
        if (qrCodeInfos != null) {
            for (int i = qrCodeInfos.length - 1; i >= 0; i--) {
                PolygonQRCodeInfo info = qrCodeInfos[i];
                if (info != null && info.points != null) {
                    Point[] pts = toScreenPoints(info.points, bounds.width(), bounds.height());
                    Path path = buildPath(pts);
                    Rect r = getBounds(pts);
                    if (r != null) {
                        Region r1 = new Region();
                        r1.set(r);
                        r1.setPath(path, r1);

                        if (r1.contains(px, py)) {
                            result = i;
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * 查找处在指定坐标位置的签名
     *
     * @param px X坐标
     * @param py Y坐标
     * @return -1:无签名
     */
    private int findSignatureAt(int px, int py) {
        int result = -1;
        if (signatureInfos != null) {
            for (int i = signatureInfos.length - 1; i >= 0; i--) {
                SignatureInfo info = signatureInfos[i];
                if (info != null && info.polygonPts != null) {
                    Point[] pts = toScreenPoints(info.polygonPts, bounds.width(), bounds.height());
                    PLog.log("signature", "pts = " + signatureInfos);
                    Path path = buildPath(pts);
                    Rect r = getBounds(pts);
                    if (r != null) {
                        Region r1 = new Region();
                        r1.set(r);
                        r1.setPath(path, r1);

                        if (r1.contains(px, py)) {
                            result = i;
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * 查找处在指定坐标位置的名片
     *
     * @param px X坐标
     * @param py Y坐标
     * @return -1:无名片
     */
    private int findCardAt(int px, int py) {
        int result = -1;
        if (cardInfos != null) {
            for (int i = cardInfos.length - 1; i >= 0; i--) {
                PolygonCardInfo info = cardInfos[i];
                if (info != null && info.cardData != null && info.cardData.card_point != null) {
                    Point[] pts = toScreenPoints(info.cardData.card_point, bounds.width(), bounds.height());
                    Path path = buildPath(pts);
                    Rect r = getBounds(pts);
                    if (r != null) {
                        Region r1 = new Region();
                        r1.set(r);
                        r1.setPath(path, r1);

                        if (r1.contains(px, py)) {
                            result = i;
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * 指定位置是否在头部区域内
     *
     * @param px X坐标
     * @param py Y坐标
     * @return true:在头部区域内
     */
    private boolean isHeaderAt(int px, int py) {
        // The header counts as hit only after its bitmap has loaded.
        if (headerInfo != null && headerInfo.points != null && headerInfo.bitmap != null) {
            Point[] pts = toScreenPoints(headerInfo.points, bounds.width(), bounds.height());
            Path path = buildPath(pts);
            Rect r = getBounds(pts);
            if (r != null) {
                Region r1 = new Region();
                r1.set(r);
                r1.setPath(path, r1);

                if (r1.contains(px, py)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 查找处在指定坐标位置的文本
     *
     * @param px X坐标
     * @param py Y坐标
     * @return -1:无文本
     */
    private int findTextAt(int px, int py) {
        int result = -1;
        // template and its textInfos must be non-null here. No null check is made.
        for (int i = template.textInfos.size() - 1; i >= 0; i--) {
            PointF[] polygons = template.textInfos.get(i).polygons;
            if (polygons != null) {
                Point[] pts = toScreenPoints(polygons, bounds.width(), bounds.height());
                Path path = buildPath(pts);
                Rect r = getBounds(pts);
                if (r != null) {
                    Region r1 = new Region();
                    r1.set(r);
                    r1.setPath(path, r1);

                    if (r1.contains(px, py)) {
                        result = i;
                        break;
                    }
                }
            }
        }
        return result;
    }

    private void updateBounds(int w, int h) {
        // Every size change restarts loading, with the template's isEffDefault flag passed
        // through.
        bounds = new Rect(0, 0, w, h);

        if (imageInfos != null) {
            if (template.isEffDefault) {
                startLoading(true);
            } else {
                startLoading(false);
            }

        }
    }

    private void startLoading(final boolean isDefault) {
        if (loadThread != null && !loadThread.isInterrupted()) {
            loadThread.isInterrupted();
            loadThread = null;
        }
        loadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // syncLock makes successive load threads run one after another rather than
                // together.
                synchronized (syncLock) {
                    // Posting to the main looper keeps the listener callbacks and the clearing of
                    // loadThread on the UI thread.
                    final Handler handler = new Handler(Looper.getMainLooper());
                    if (null != initListener) {
                        //初始化开始
                        //在主线程执行
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (null != initListener) {
                                    initListener.onInitStart();
                                }
                            }
                        });
                    }
                    // Decided before reloading so reloadBitmaps sees the result for the current
                    // image count.
                    cacheEnabled = hasEnoughMemory(imageCount);
                    reloadBitmaps(isDefault);

                    //初始化结束
                    //线程置空
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != loadThread) {
                                loadThread = null;
                            }
                        }
                    });
                }
            }
        });
        loadThread.start();
    }

    private boolean disableCache;
    private final int cacheSize;

    //初始化监听
    private OnInitializeListener initListener;
    private Object syncLock;
    private Thread loadThread;
    private Thread loadThread2;

    /**
     * 是否加载完成
     */
    public boolean isLoadDone() {
        return disableCache;
    }

    /**
     * 是否有足够内存缓存图片
     *
     * @param page 图片数量
     * @return
     */
    public boolean hasEnoughMemory(int page) {
        // Compares a quarter of the smaller of device memory and heap limit against defaultSize
        // squared × page × 4 bytes, which is one ARGB_8888 square per page. Casting defaultSize to
        // long first keeps the product from overflowing int. For example, defaultSize 1024 and 9
        // pages need 37,748,736 bytes, so the smaller memory figure must exceed 150,994,944 bytes.
        long maxMem = Runtime.getRuntime().maxMemory();
        long sysMem = Utils.getTotalMemory(getContext());
        if (sysMem > maxMem) {
            sysMem = maxMem;
        }
        // 可用内存的1/4 要大于全部图片所需的内存
        return sysMem / 4L > (long) defaultSize * defaultSize * page * 4L;
    }

    private class PolygonWaterInfo {
        Object data;
        PointF[] points;
        XqBitmap bitmap;
    }

    private class PolygonQRCodeInfo {
        Object source;
        PointF[] points;
        XqBitmap bitmap;
    }

    private class PolygonCardInfo {
        PolygonCardData cardData;
        int index;
        List<CardInfo> cards;
        List<XqBitmap> bitmaps;
        HashMap<String, Integer> indexMap;
        /**
         * The first card is selected by default.
         */
        int selected = 0;
    }

    private class SignatureInfo {
        PointF[] polygonPts;

        @Override
        public String toString() {
            return "SignatureInfo{" +
                    "polygonPts=" + Arrays.toString(polygonPts) +
                    '}';
        }

    }


    private class PolygonVarFgInfo {
        PolygonVariableFgData data;
        XqBitmap bitmap;
    }

    private int imageCount;
    public boolean dirty;
    private boolean dirty2;

    private XqBitmap backgroundBitmap, backgroundBitmap3;
    private XqBitmap colorBackgroundBitmap;

    Calendar calendar;
    private int index;

    //内存足够时启用缓存
    private boolean cacheEnabled;
    private final String cacheKey;

}
