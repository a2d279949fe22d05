package cn.garmevio.business.puzzle;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.bmp.cache.XqBitmap;
import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.cardpage.CardInfo;
import cn.garmevio.clipImagePage.ClipPage;
import cn.garmevio.imagecore.ImageUtils2Java;
import cn.garmevio.jsonBean.PolygonVariableFgData;
import cn.garmevio.puzzle.ImgEffect;
import cn.garmevio.puzzle.PolygonCardData;
import cn.garmevio.puzzle.PolygonTemplate;
import cn.garmevio.puzzle.RotationImg;
import cn.garmevio.utils.BitmapFactoryUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.TimerFactory;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class PolygonPuzzlesView extends View {
    private final int cacheSize = 1000;
    private final String cacheKey = PolygonPuzzlesView.class.getSimpleName();
    public Rect bounds;
    private PolygonTemplate template;
    private PolygonHeaderInfo headerInfo;
    private PolygonWaterInfo[] waterInfos;
    private PolygonQRCodeInfo[] qrCodeInfos;
    private PolygonCardInfo[] cardInfos;
    private SignatureInfo[] signatureInfos;
    public PolygonImageInfoV2[] imageInfos;
    private String changeColor;
    private int pivotOffsetX;
    private int pivotOffsetY;
    private int lastX;
    private int lastY;
    private float lastScale;
    private int selectedIndex = -1;
    private int lastSelectedIndex = -1;
    private boolean isDragging = false;
    private SparseArray<Bitmap> bitmapCache = new SparseArray<>();
    private int timerId;
    private Object templateKey;
    private Handler handler = new Handler();
    private XqBitmap backgroundBitmap = null;
    private XqBitmap overlayBitmap = null;
    private long upTime = 0L;
    private long clickTime = 0L;
    private long longPressTime = 0L;
    private long drawTime = 0L;
    private int imageCount = 0;
    private long loadStartTime = 0L;
    private int delayIndex = 0;
    private boolean initialized;
    private Object loadLock = new Object();
    private Thread loadThread = null;
    private Thread workThread = null;
    private int loadedCount = 0;
    private int maxBitmapSize = 2048;
    private boolean isMoving = false;
    private boolean isScaling = false;
    private boolean isLongPressed = false;
    private boolean showSelection = true;
    private TimerFactory timerFactory = new TimerFactory();

    // saves the clipped header picture in the background and shows a scaled copy
    private ClipPage.clipCallBack clipCallback = new ClipPage.clipCallBack() {
        @Override
        public void onClip(final Bitmap bitmap) {
            if (bitmap != null) {
                // The worker saves the clip and then recycles it, while the scaled copy below is
                // made from the same bitmap on the calling thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        File file = new File(FileUtils.getSdcardPath() + "DemoApp/appdata/Resource/ShareHead/demouser.img");
                        if (!file.getParentFile().exists()) {
                            file.getParentFile().mkdirs();
                        }
                        ImageUtils2Java.saveBitmap(bitmap, 100, file.getPath());
                        // Locks headerInfo because the saved path is written from this worker
                        // thread, while the rest of the view reads it elsewhere.
                        synchronized (headerInfo) {
                            headerInfo.data = file.getPath();
                            template.header_pic = file.getPath();
                        }
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                }).start();
                // Frees the previous header bitmap before the new scaled copy replaces it.
                XqBitmapManager.release(headerInfo.bitmap);
                // Scales to the header slot's on-screen size, so the stored bitmap matches the
                // drawn area rather than the clip's resolution.
                Bitmap scaled = BitmapFactoryUtils.scaleBitmap(bitmap, headerBounds.width(),
                        headerBounds.height(), Bitmap.Config.RGB_565);
                headerInfo.bitmap = XqBitmapManager.create(cacheKey, scaled);
                if (headerInfo.bitmap != null) {
                    headerInfo.bitmap.setPersistent(true);
                }
                PolygonPuzzlesView.this.invalidate();
            }
        }
    };

    private Runnable delayRunnable = new Runnable() {
        @Override
        public void run() {
            handleDelayedIndex(delayIndex);
        }
    };

    // 25: redraw, 26: update layout
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 25) {
                // Drops any queued redraw messages so a burst of requests causes one invalidate.
                removeMessages(25);
                PolygonPuzzlesView.this.invalidate();
            } else if (message.what == 26) {
                updateLayoutInfo();
                PolygonPuzzlesView.this.requestLayout();
            }
        }
    };

    private TimerFactory.OnTimerListener timerListener = new TimerFactory.OnTimerListener() {
        @Override
        public void onTimer() {
            // postInvalidate is used because the timer may fire off the main thread; the timer
            // cancels itself, so each start gives a single redraw.
            dirty = false;
            PolygonPuzzlesView.this.postInvalidate();
            TimerFactory.cancelTimer(timerId);
        }
    };

    /**
     * Needs a template; without one the call is logged and ignored. Image i is bound to polygon i,
     * and images beyond the template's polygon count keep no polygon. Loading waits until bounds
     * are known.
     */
    public void setImages(RotationImg[] images, boolean isDefaultEffect) {
        if (images == null || template == null) {
            PLog.log("startby", "images == null || mTemplate == null");
            return;
        }
        activeIndex2 = -1;
        selectedIndex = -1;
        template.isEffDefault = isDefaultEffect;
        imageCount = images.length;
        imageInfos = new PolygonImageInfoV2[images.length];
        for (int i = 0; i < images.length; i++) {
            PolygonImageInfoV2 gvii = new PolygonImageInfoV2();
            gvii.img = images[i];

            if (template != null && i < template.polygons.size()) {
                gvii.polygon = template.polygons.get(i);
            }
            // The default effect is applied only when the template names one (effDefaultIndex >=
            // 0).
            if (template.isEffDefault) {
                if (template.effDefaultIndex >= 0) {
                    gvii.effIndex = template.effDefaultIndex;
                    gvii.effAlpha = template.effAlph;
                }
            }
            imageInfos[i] = gvii;
        }
        if (bounds != null) {
            startLoading(true);
        }
    }

    /**
     * A null exImageInfos falls back to building fresh infos from images with the default effect
     * forced on.
     */
    public void setImages(PolygonImageInfoV2[] exImageInfos, RotationImg[] images, boolean isDefaultEffect) {
        if (exImageInfos != null) {
            activeIndex2 = -1;
            selectedIndex = -1;
            template.isEffDefault = isDefaultEffect;
            imageCount = exImageInfos.length;
            imageInfos = new PolygonImageInfoV2[exImageInfos.length];
            if (imageInfos != null && exImageInfos != null && !template.isEffDefault) {
                for (int i = 0; i < imageInfos.length; ++i) {
                    // Copies field by field into new info objects; img, polygon and matrix are
                    // shared references, not duplicated.
                    PolygonImageInfoV2 gvii = new PolygonImageInfoV2();
                    gvii.img = exImageInfos[i].img;
                    gvii.polygon = exImageInfos[i].polygon;
                    gvii.matrix = exImageInfos[i].matrix;
                    gvii.effIndex = exImageInfos[i].effIndex;
                    gvii.effAlpha = exImageInfos[i].effAlpha;
                    gvii.scale = exImageInfos[i].scale;
                    gvii.offsetX = exImageInfos[i].offsetX;
                    gvii.offsetY = exImageInfos[i].offsetY;
                    gvii.rotation = exImageInfos[i].rotation;
                    gvii.flipH = exImageInfos[i].flipH;
                    gvii.flipV = exImageInfos[i].flipV;
                    imageInfos[i] = gvii;

                }
            }
            if (bounds != null) {
                startLoading(false);
            }
        } else {
            setImages(images, true);
        }
    }

    /**
     * Returns null when there are no images, otherwise new info objects with the same fields, so
     * callers can hold them without touching this view's array.
     */
    public PolygonImageInfoV2[] getImagesInfo() {
        PolygonImageInfoV2[] infos = null;
        if (imageInfos != null && imageInfos.length > 0) {
            infos = new PolygonImageInfoV2[imageInfos.length];
            for (int i = 0; i < infos.length; ++i) {
                PolygonImageInfoV2 gvii = new PolygonImageInfoV2();
                gvii.img = imageInfos[i].img;
                gvii.polygon = imageInfos[i].polygon;
                gvii.matrix = imageInfos[i].matrix;
                gvii.effIndex = imageInfos[i].effIndex;
                gvii.effAlpha = imageInfos[i].effAlpha;
                gvii.scale = imageInfos[i].scale;
                gvii.offsetX = imageInfos[i].offsetX;
                gvii.offsetY = imageInfos[i].offsetY;
                gvii.rotation = imageInfos[i].rotation;
                gvii.flipH = imageInfos[i].flipH;
                gvii.flipV = imageInfos[i].flipV;
                infos[i] = gvii;

            }
        }
        return infos;

    }

    public RotationImg[] getImages() {
        RotationImg[] imgs = null;
        if (imageInfos != null) {
            imgs = new RotationImg[imageInfos.length];
            for (int i = 0; i < imageInfos.length; i++) {
                imgs[i] = imageInfos[i].img;
            }
        }
        return imgs;
    }

    /**
     * effects must have at least as many entries as imageInfos. Per-image effects are ignored
     * while the template uses its default effect.
     */
    public void setImagesEffect(ImgEffect[] effects) {
        if (imageInfos != null && effects != null && !template.isEffDefault) {
            for (int i = 0; i < imageInfos.length; i++) {
                imageInfos[i].effIndex = effects[i].index;
                imageInfos[i].effAlpha = effects[i].alpha;
            }
        }
    }

    //OnInitializeListener
    private OnInitializeListener initListener;

    public void setInitializeListener(OnInitializeListener listener) {
        this.initListener = listener;
    }

    public interface OnInitializeListener {
        void onInitStart();

        void onInitFinished();
    }

    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemSelected(int index);

        void onCardClick(int index, int mode, List<CardInfo> cardinfos);

        void onCardLongClick(int index);

        void onItemLongPressed(int index);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    private OnTextClickListener textClickListener;

    public interface OnTextClickListener {
        void onTextClick(int type, PolygonTemplate data, Rect bound);
    }

    public void setOnTextClickListener(OnTextClickListener listener) {
        this.textClickListener = listener;
    }

    public int getViewUIWidth() {
        if (bounds != null) {
            return bounds.width();
        }
        return 0;
    }

    public int getViewUIHeight() {
        if (bounds != null) {
            return bounds.height();
        }
        return 0;
    }

    /**
     * Clears the selection and tells the listener -1, but only when something was selected.
     * Rebinds each image to the new template's polygon by index, then reloads if images exist and
     * bounds are known.
     */
    public void setTemplate1(PolygonTemplate templateinfo) {
        if (templateinfo != null) {
            activeIndex2 = -1;
            if (selectedIndex != -1) {
                selectedIndex = -1;
                if (itemClickListener != null) {
                    itemClickListener.onItemSelected(selectedIndex);
                }
            }
            this.template = templateinfo;
            if (imageInfos != null) {
                for (int i = 0; i < imageInfos.length; i++) {
                    if (imageInfos[i] != null && i < template.polygons.size()) {
                        imageInfos[i].polygon = template.polygons.get(i);
                    }
                }
                if (bounds != null) {
                    startLoading(true);
                }
            }
        }
    }

    /**
     * Same selection reset as setTemplate1, but images keep their old polygons and nothing
     * reloads.
     */
    public void setTemplate(PolygonTemplate templateinfo) {
        if (templateinfo != null) {
            activeIndex2 = -1;
            if (selectedIndex != -1) {
                selectedIndex = -1;
                if (itemClickListener != null) {
                    itemClickListener.onItemSelected(selectedIndex);
                }
            }
            this.template = templateinfo;
        }
    }

    /**
     * Returns null for an index out of range, an image with no polygon, or before bounds are set.
     */
    public Rect getItemRect(int i) {

        if (imageInfos != null && bounds != null) {
            if (i >= 0 && i < imageInfos.length) {
                PolygonImageInfoV2 info = imageInfos[i];
                if (info != null && info.polygon != null) {
                    Rect rect = getBounds(toScreenPoints(info.polygon, bounds.width(), bounds.height()));
                    if (rect != null) {
                        return rect;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Recycles the cached bitmap for slot i under the cache lock, since loading may touch the
     * cache from another thread.
     */
    public void recycleItemBitmap(int i) {

        if (imageInfos != null && i >= 0 && i < imageInfos.length) {
            PolygonImageInfoV2 info = imageInfos[i];
            if (info != null) {
                activeIndex = -1;
                synchronized (bitmapCache) {
                    Bitmap bmp = bitmapCache.get(i);
                    if (bmp != null && !bmp.isRecycled()) {
                        bmp.recycle();
                    }
                }
                rotateImageInfo(info);
                this.invalidate();

            }
        }
    }

    public void setColorAndWenli(HashMap<String, Object> attr, Bitmap wenliBg, float alph, Bitmap colorBg) {
        XqBitmapManager.release(backgroundBitmap2);
        this.alphaScale = alph;
        if (attr != null && attr.size() > 0) {
            // attr must hold "wenliIndex" and "colorBg" as Integer, "effAlpha" as Float and
            // "effStr" as String; a missing numeric key fails on unboxing.
            int wenliIndex = (int) attr.get("wenliIndex");
            int colorbg = (int) attr.get("colorBg");
            float effAlph = (float) attr.get("effAlpha");
            String effStr = (String) attr.get("effStr");
            template.wenliIndex = wenliIndex;
            template.mixAlpha = effAlph;
            template.mixStr = effStr;

            // -2 keeps the current background colour
            if (colorbg != -2) {
                template.clrBackground = colorbg;
            }
        }
        // The old texture bitmap was released at the top, so the field never holds two managed
        // bitmaps at once.
        backgroundBitmap2 = XqBitmapManager.create(cacheKey, wenliBg);
        if (backgroundBitmap2 != null) {
            backgroundBitmap2.setPersistent(true);
        }
        XqBitmapManager.release(colorBackgroundBitmap);
        colorBackgroundBitmap = XqBitmapManager.create(cacheKey, colorBg);
        if (colorBackgroundBitmap != null) {
            colorBackgroundBitmap.setPersistent(true);
        }
        // postInvalidate lets this be called off the main thread.
        this.postInvalidate();
    }

    /**
     * Locks the qrCodeInfos array so replacing a slot's bitmap cannot interleave with another
     * call. Needs bounds to be set, because the slot's screen rect is computed from them. A null
     * or recycled qrCode is ignored.
     */
    public void setQRCodeBitmap(int index, String name, Bitmap qrCode) {
        if (qrCodeInfos == null) {
            return;
        }
        synchronized (qrCodeInfos) {
            if (qrCodeInfos != null && index >= 0 && index < qrCodeInfos.length) {
                if (qrCode == null || qrCode.isRecycled()) {
                    return;
                }
                XqBitmapManager.release(qrCodeInfos[index].bitmap);
                Rect rect = getBounds(toScreenPoints(qrCodeInfos[index].points, bounds.width(), bounds.height()));
                if (rect != null) {
                    // The code is scaled to the slot's on-screen rect.
                    Bitmap b = BitmapFactoryUtils.scaleBitmap(qrCode, rect.width(), rect.height(), Bitmap.Config.RGB_565);
                    if (b == null || b.isRecycled()) {
                        qrCodeInfos[index].bitmap = null;
                        // If scaling failed, the original bitmap is kept unscaled and is not
                        // recycled.
                        qrCodeInfos[index].bitmap = XqBitmapManager.create(cacheKey, qrCode);
                    } else {
                        qrCodeInfos[index].bitmap = null;
                        qrCodeInfos[index].bitmap = XqBitmapManager.create(cacheKey, b);
                        // On success the caller's bitmap is recycled, so the caller must not use
                        // qrCode after this call.
                        if (qrCode != null && !qrCode.isRecycled()) {
                            qrCode.recycle();
                        }

                    }
                    qrCodeInfos[index].source = name;
                    invalidate();
                }
            }
        }
    }

    private Rect headerBounds;
    private PolygonVarFgInfo[] varFgInfos;
    private int activeIndex = -1;
    private int activeIndex2 = -1;
    private int hoverIndex = -1;
    private Object backgroundKey;
    private float scaleFactor = 0.0F;
    public boolean dirty = false;
    private boolean dirty2 = false;
    private int downX = 0;
    private int downY = 0;
    private long downTime = 0L;
    private boolean canDown = false;
    private boolean bitmapsReady = false;
    private int startIndex = 0;
    private int baseSize = 640;
    private float alphaScale = 1.0F;
    private XqBitmap backgroundBitmap2 = null;
    private XqBitmap colorBackgroundBitmap = null;

    private class PolygonVarFgInfo {
        XqBitmap bitmap;
        PolygonVariableFgData data;
    }

    private class PolygonCardInfo {
        PolygonCardData cardData;
        List<XqBitmap> bitmaps;
        List<CardInfo> cards;
        int index;
        HashMap<String, Integer> indexMap;
        int selected = 0;
    }

    private class PolygonWaterInfo {
        Object data;
        XqBitmap bitmap;
        PointF[] points;
    }

    private class PolygonQRCodeInfo {
        Object source;
        XqBitmap bitmap;
        PointF[] points;
    }

    private class PolygonHeaderInfo {
        Object data;
        XqBitmap bitmap;
        PointF[] points;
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

    private int imageIndex = -1;
    private int colorValue = -1;

    Calendar calendar = Calendar.getInstance();
    private int dayOfMonth;
    private int monthOfYear;
    private int yearValue;
    public PolygonPuzzlesView(Context context) {
        super(context);
        // Calendar fields 5, 2 and 1 are DAY_OF_MONTH, MONTH and YEAR. MONTH counts from 0, hence
        // the +1: January gives 0 and is stored as 1.
        dayOfMonth = this.calendar.get(5);
        monthOfYear = this.calendar.get(2) + 1;
        yearValue = this.calendar.get(1);
        setClickable(true);
        // The drawing cache is destroyed and disabled so no cached snapshot of the view stays in
        // memory alongside the managed bitmaps.
        if (isDrawingCacheEnabled()) {
            destroyDrawingCache();
        }
        setDrawingCacheEnabled(false);
    }

    public PolygonPuzzlesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dayOfMonth = this.calendar.get(5);
        monthOfYear = this.calendar.get(2) + 1;
        yearValue = this.calendar.get(1);
        setClickable(true);
        if (isDrawingCacheEnabled()) {
            destroyDrawingCache();
        }
        setDrawingCacheEnabled(false);
    }

    public PolygonPuzzlesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dayOfMonth = this.calendar.get(5);
        monthOfYear = this.calendar.get(2) + 1;
        yearValue = this.calendar.get(1);
        setClickable(true);
        if (isDrawingCacheEnabled()) {
            destroyDrawingCache();
        }
        setDrawingCacheEnabled(false);
    }

}
