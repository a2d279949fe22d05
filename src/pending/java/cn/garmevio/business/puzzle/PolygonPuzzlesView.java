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
import cn.garmevio.jane.util.BitmapFactoryUtils;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.common.util.TimerFactory;
import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import cn.garmevio.ImageEffect.MakeMixAndEffect;
import cn.garmevio.image.filter;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.photopicker.PhotoPickerPage;
import cn.garmevio.photopicker.info.CameraInfo;
import cn.garmevio.photopicker.pickerinterface.OnNextBtnClickListener;
import cn.garmevio.jane.util.ArrayListToDeepClone;
import cn.garmevio.jane.util.ScreenCutUtils;
import cn.garmevio.jane.util.Utils;
import java.io.IOException;
import java.io.InputStream;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Point;
import android.text.TextUtils;
import cn.garmevio.ImageEffect.ImageProcessor;
import cn.garmevio.puzzle.Painter;
import cn.garmevio.utils.JniUtils;
import cn.garmevio.jane.util.Time2StringUtils;
import java.math.BigDecimal;
import java.util.ArrayList;
import android.graphics.Region;
import cn.garmevio.cardpage.CardResource;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.view.MotionEvent;

/**
 * The view keeps no drawing state outside its fields, so every public setter that changes a layer
 * must either invalidate itself or rely on a later reload. Threads started here write into the
 * same imageInfos entries that onDraw reads on the main thread.
 */
public class PolygonPuzzlesView extends View {
    private final int cacheSize = 1000;
    /**
     * Owner key passed to XqBitmapManager for every allocation the view keeps, and to
     * XqBitmapManager.clear in releaseResources.
     */
    private final String cacheKey = PolygonPuzzlesView.class.getSimpleName();
    /**
     * Stays null until onSizeChanged; most setters start loading only when it is known, and
     * updateBounds starts the load otherwise.
     */
    public Rect bounds;
    private PolygonTemplate template;
    private PolygonHeaderInfo headerInfo;
    private PolygonWaterInfo[] waterInfos;
    private PolygonQRCodeInfo[] qrCodeInfos;
    private PolygonCardInfo[] cardInfos;
    private SignatureInfo[] signatureInfos;
    /**
     * One entry per photo slot. Entry i is paired with template.polygons[i] and is also the key
     * for its cropped bitmap in bitmapCache.
     */
    public PolygonImageInfoV2[] imageInfos;
    private String changeColor;
    /**
     * During a pinch, the horizontal distance from the image's left edge to the pinch midpoint,
     * captured when the second finger first moves; endSlot holds the vertical counterpart.
     */
    private int pivotOffsetX;
    private int pivotOffsetY;
    private int lastX;
    private int lastY;
    private float lastScale;
    /**
     * -1 means no slot is selected; a tap sets it from findImageAt, so a tap outside every polygon
     * also yields -1.
     */
    private int selectedIndex = -1;
    private int lastSelectedIndex = -1;
    private boolean isDragging = false;
    /**
     * Cropped per-slot bitmaps keyed by slot index. buildPageBitmap fills it from a background
     * thread and onDraw reads it, so every access here synchronizes on the array itself, and
     * entries are recycled before they are removed or replaced.
     */
    private SparseArray<Bitmap> bitmapCache = new SparseArray<>();
    /**
     * Id returned by TimerFactory.start for the selection flash; the touch code cancels the
     * previous timer only when this is non-zero.
     */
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
        // Runs with the clipped picture chosen through pickPhotos.
        @Override
        public void onClip(final Bitmap bitmap) {
            if (bitmap != null) {
                // Scales to the header slot's on-screen size, so the stored bitmap matches the
                // drawn area rather than the clip's resolution. The copy is made before the worker
                // saves the clip and then recycles it.
                Bitmap scaled = BitmapFactoryUtils.scaleBitmap(bitmap, headerBounds.width(),
                        headerBounds.height(), Bitmap.Config.RGB_565);
                // The full-size clip is saved as the header image file, and then headerInfo.data
                // and template.header_pic are pointed at it, so renderPuzzle and later reloads
                // decode the saved file instead of the original photo.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        File file = new File(FileUtils.getSdcardPath() + "DemoApp/appdata/Resource/ShareHead/demouser.img");
                        // The parent folder is created on first use so saveBitmap has a directory
                        // to write into.
                        if (!file.getParentFile().exists()) {
                            file.getParentFile().mkdirs();
                        }
                        ImageUtils2Java.saveBitmap(bitmap, 100, file.getPath());
                        // Both path fields are changed together while holding the headerInfo
                        // monitor.
                        synchronized (headerInfo) {
                            headerInfo.data = file.getPath();
                            template.header_pic = file.getPath();
                        }
                        // The clip is recycled only after it has been written; the on-screen copy
                        // is the separate scaled bitmap made before the thread started.
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                }).start();
                // The previous header bitmap is released before the scaled copy replaces it, and
                // the new one gets setKeep(true) like the other long-lived layer bitmaps here.
                XqBitmapManager.release(headerInfo.bitmap);
                headerInfo.bitmap = XqBitmapManager.create(cacheKey, scaled);
                if (headerInfo.bitmap != null) {
                    headerInfo.bitmap.setKeep(true);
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
            // The loaders send 25 after each slot they decode; clearing any further queued 25s
            // folds a burst of them into a single invalidate.
            if (message.what == 25) {
                removeMessages(25);
                PolygonPuzzlesView.this.invalidate();
            } else if (message.what == 26) {
                updateLayoutInfo();
                PolygonPuzzlesView.this.requestLayout();
            }
        }
    };

    /**
     * Fires once, 150 ms after a tap selects an image. It clears dirty so that onDraw stops
     * drawing the selected slot inset, then cancels its own timer.
     */
    private TimerFactory.OnTimerListener timerListener = new TimerFactory.OnTimerListener() {
        @Override
        public void onTimer() {
            dirty = false;
            PolygonPuzzlesView.this.postInvalidate();
            TimerFactory.cancelTimer(timerId);
        }
    };

    /**
     * Builds a fresh slot array from raw images, pairing each image with the polygon at the same
     * index. Images beyond the polygon count get no polygon, so drawing, hit tests and rendering
     * skip them. With default effects on and a template default index of 0 or more, every slot
     * starts with that effect and alpha.
     */
    public void setImages(RotationImg[] images, boolean isDefaultEffect) {
        // The template must already be set, because the slots take their polygons and effect
        // defaults from it.
        if (images == null || template == null) {
            PLog.log("startby", "images == null || mTemplate == null");
            return;
        }
        // The drag slot and the selection are reset so no index points into the array that is
        // being replaced.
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
            if (template.isEffDefault) {
                if (template.effDefaultIndex >= 0) {
                    gvii.effIndex = template.effDefaultIndex;
                    gvii.effAlpha = template.effAlph;
                }
            }
            imageInfos[i] = gvii;
        }
        // Without bounds nothing is decoded yet; onSizeChanged later calls updateBounds, which
        // starts the load.
        if (bounds != null) {
            startLoading(true);
        }
    }

    /**
     * Restores slots from an earlier getImagesInfo snapshot, keeping scale, offsets, rotation and
     * flips. Loading with isDefault false passes false to reloadBitmaps and then to loadImageInfo,
     * which keeps the stored offsets instead of refitting. A null snapshot falls back to the
     * raw-image overload with default effects forced on.
     */
    public void setImages(PolygonImageInfoV2[] exImageInfos, RotationImg[] images, boolean isDefaultEffect) {
        if (exImageInfos != null) {
            activeIndex2 = -1;
            selectedIndex = -1;
            template.isEffDefault = isDefaultEffect;
            imageCount = exImageInfos.length;
            imageInfos = new PolygonImageInfoV2[exImageInfos.length];
            if (imageInfos != null && exImageInfos != null) {
                for (int i = 0; i < imageInfos.length; ++i) {
                    PolygonImageInfoV2 gvii = new PolygonImageInfoV2();
                    gvii.img = exImageInfos[i].img;
                    gvii.polygon = exImageInfos[i].polygon;
                    // Object fields are copied by reference, so the matrix object is shared with
                    // the snapshot entry.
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
     * Copies each slot's layout and effect fields into new objects so the result can later be
     * passed to setImages(exImageInfos, ...). Decoded bitmaps are not carried over. Returns null
     * when there are no slots.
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

    /**
     * Returns the source image of each slot in slot order, or null before any images are set.
     */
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
     * Does nothing while the template uses its default effect. effects[i] is read for every slot,
     * so the array needs at least as many entries as imageInfos.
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

    /**
     * onInitStart is posted to the main thread when a load thread begins, and onInitFinished is
     * posted after AsynchronousLoadPicRunnable has loaded every photo.
     */
    public interface OnInitializeListener {
        void onInitStart();

        void onInitFinished();
    }

    private OnItemClickListener itemClickListener;

    /**
     * dispatchTouchEvent reports signature taps through onItemLongPressed and QR-code taps through
     * onCardLongClick; onCardClick receives the card's card_maxCount as mode.
     */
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

    /**
     * Called with the index of the tapped text box, the current template and the view bounds.
     */
    public interface OnTextClickListener {
        void onTextClick(int type, PolygonTemplate data, Rect bound);
    }

    public void setOnTextClickListener(OnTextClickListener listener) {
        this.textClickListener = listener;
    }

    /**
     * Returns 0 before the first layout.
     */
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
     * Besides replacing the template, rebinds every existing slot to the new polygon at its index
     * and reloads with refresh when bounds are known. setTemplate below only swaps the reference
     * and leaves reloading to the caller. In both, listeners are told -1 only if a slot was
     * selected.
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
     * On-screen bounding box of slot i's polygon. Null when the index is out of range, there is no
     * layout yet, or the polygon has zero width or height, because getBounds rejects that.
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
     * Drops slot i's cached crop and turns its decoded bitmap a quarter turn through
     * rotateImageInfo before redrawing. activeIndex is reset so onDraw crops the touched slot
     * again instead of trusting a background-built crop.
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
                    bitmapCache.remove(i);
                }
                rotateImageInfo(info);
                this.invalidate();

            }
        }
    }

    /**
     * Replaces the tiled texture (backgroundBitmap2) and the overlay (colorBackgroundBitmap). alph
     * becomes alphaScale, the tile-size multiplier used by onDraw and createMask. When attr is
     * non-empty, all four keys must be present with the boxed types they are cast to; colorBg -2
     * leaves the template colour alone.
     */
    public void setColorAndWenli(HashMap<String, Object> attr, Bitmap wenliBg, float alph, Bitmap colorBg) {
        XqBitmapManager.release(backgroundBitmap2);
        this.alphaScale = alph;
        if (attr != null && attr.size() > 0) {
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
        backgroundBitmap2 = XqBitmapManager.create(cacheKey, wenliBg);
        if (backgroundBitmap2 != null) {
            backgroundBitmap2.setKeep(true);
        }
        XqBitmapManager.release(colorBackgroundBitmap);
        colorBackgroundBitmap = XqBitmapManager.create(cacheKey, colorBg);
        if (colorBackgroundBitmap != null) {
            colorBackgroundBitmap.setKeep(true);
        }
        this.postInvalidate();
    }

    /**
     * Scales the QR picture to the slot's on-screen box in RGB_565, which drops alpha. When
     * scaling succeeds, the caller's bitmap is recycled; when it fails, the original is wrapped as
     * is. name becomes source, which renderPuzzle later decodes again as a resource id or a path.
     * bounds must already be set.
     */
    public void setQRCodeBitmap(int index, String name, Bitmap qrCode) {
        if (qrCodeInfos == null) {
            return;
        }
        // Locks the array so two callers do not replace the same entry's bitmap at once.
        synchronized (qrCodeInfos) {
            if (qrCodeInfos != null && index >= 0 && index < qrCodeInfos.length) {
                if (qrCode == null || qrCode.isRecycled()) {
                    return;
                }
                XqBitmapManager.release(qrCodeInfos[index].bitmap);
                Rect rect = getBounds(toScreenPoints(qrCodeInfos[index].points, bounds.width(), bounds.height()));
                if (rect != null) {
                    Bitmap b = BitmapFactoryUtils.scaleBitmap(qrCode, rect.width(), rect.height(), Bitmap.Config.RGB_565);
                    if (b == null || b.isRecycled()) {
                        qrCodeInfos[index].bitmap = null;
                        qrCodeInfos[index].bitmap = XqBitmapManager.create(cacheKey, qrCode);
                    } else {
                        qrCodeInfos[index].bitmap = null;
                        qrCodeInfos[index].bitmap = XqBitmapManager.create(cacheKey, b);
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

    /**
     * Size of the header polygon once moved to the origin, set by loadHeaderBitmap; clipCallback
     * scales the new header picture to it.
     */
    private Rect headerBounds;
    private PolygonVarFgInfo[] varFgInfos;
    /**
     * Slot whose cached crop buildPageBitmap has just built; onDraw re-crops the touched slot
     * unless it matches, so -1 forces a fresh crop.
     */
    private int activeIndex = -1;
    /**
     * Slot under the finger at ACTION_DOWN, and the target of drag, pinch and swap for the rest of
     * that gesture.
     */
    private int activeIndex2 = -1;
    /**
     * Another slot under a single dragging finger, which would receive the dragged image on
     * release; onDraw insets it, may outline it, and dims the pic3_4 layer while it is set.
     */
    private int hoverIndex = -1;
    /**
     * Template background object last decoded, compared by reference so reloads skip decoding the
     * same object again.
     */
    private Object backgroundKey;
    /**
     * Slot scale when the current pinch began; the pinch scales relative to it.
     */
    private float scaleFactor = 0.0F;
    /**
     * True for about 150 ms after a tap selects an image, during which onDraw draws that slot
     * inset.
     */
    public boolean dirty = false;
    /**
     * When true, onDraw draws nothing and buildPageBitmap drops its result; renderPuzzle clears
     * it.
     */
    private boolean dirty2 = false;
    private int downX = 0;
    private int downY = 0;
    private long downTime = 0L;
    private boolean canDown = false;
    private boolean bitmapsReady = false;
    /**
     * Distance between the two fingers when the current pinch began; the pinch scale is the
     * current span divided by it.
     */
    private int startIndex = 0;
    /**
     * Reference size for tile scaling: tiles scale by the view's longer side over baseSize, for
     * example 1080 / 640 = 1.6875.
     */
    private int baseSize = 640;
    /**
     * Extra tile multiplier. reloadBitmaps sets it to the texture resource's real width over its
     * decoded width, for example 512 / 256 = 2, so tiles appear at the resource's own pixel size
     * before view scaling.
     */
    private float alphaScale = 1.0F;
    /**
     * Tiled texture drawn behind everything; when null, onDraw fills with template.clrBackground
     * instead.
     */
    private XqBitmap backgroundBitmap2 = null;
    /**
     * Full-view overlay drawn at 0,0 above the photos and header; while it exists, onDraw draws no
     * hover outline.
     */
    private XqBitmap colorBackgroundBitmap = null;

    /**
     * A variable foreground layer: template data giving the rectangle, file and tint, plus its
     * decoded bitmap.
     */
    private class PolygonVarFgInfo {
        XqBitmap bitmap;
        PolygonVariableFgData data;
    }

    /**
     * Card list for one template card area. cards are the rows to show; index is how many rows
     * fit; bitmaps hold one icon per fitted row; indexMap maps a card key to how many characters
     * of its text fit; selected holds the scaled icon column width.
     */
    private class PolygonCardInfo {
        PolygonCardData cardData;
        List<XqBitmap> bitmaps;
        List<CardInfo> cards;
        int index;
        HashMap<String, Integer> indexMap;
        int selected = 0;
    }

    /**
     * data is an Integer resource id or a String path; points is the normalized polygon.
     */
    private class PolygonWaterInfo {
        Object data;
        XqBitmap bitmap;
        PointF[] points;
    }

    /**
     * source is an Integer resource id or a String path or name; points is the normalized polygon.
     */
    private class PolygonQRCodeInfo {
        Object source;
        XqBitmap bitmap;
        PointF[] points;
    }

    /**
     * data is an Integer resource id or a String path; it is replaced by the saved clip's path
     * once a new header is picked.
     */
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

    /**
     * Text box index found by the latest tap, or -1.
     */
    private int imageIndex = -1;
    /**
     * Colour applied to cached text lines when only the colour changes; setChangeAllColor sets it.
     */
    private int colorValue = -1;

    Calendar calendar = Calendar.getInstance();
    private int dayOfMonth;
    private int monthOfYear;
    private int yearValue;
    public PolygonPuzzlesView(Context context) {
        super(context);
        // Calendar.get(5), get(2) and get(1) read DAY_OF_MONTH, MONTH and YEAR; MONTH counts from
        // zero, hence +1.
        dayOfMonth = this.calendar.get(5);
        monthOfYear = this.calendar.get(2) + 1;
        yearValue = this.calendar.get(1);
        // Clickable so the view keeps receiving the whole touch sequence that dispatchTouchEvent
        // handles.
        setClickable(true);
        if (isDrawingCacheEnabled()) {
            destroyDrawingCache();
        }
        // Drawing caching is turned off and any existing cache destroyed; the view manages its own
        // bitmap cache.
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

    /**
     * Holds the template.pic3_4 object last loaded by reloadBitmaps, compared by reference, and is
     * also passed as the owner key for the temporary allocations in renderPuzzle.
     */
    private Object holder;
    /**
     * Output size cap set by setOutputSize; it limits buildPageBitmap's decode size and drives
     * hasEnoughMemory.
     */
    private int defaultSize;
    private int currentMode;
    /**
     * Decided by hasEnoughMemory at the start of each load; when false, onDraw crops every slot on
     * every frame instead of caching.
     */
    private boolean cacheEnabled;

    /**
     * Replaces the rows of card area index (or, for null, uses a deep copy of its default
     * options), drops its icons and fitted-text map, and lets layoutCard rebuild both. Runs while
     * holding the cardInfos array lock.
     */
    public void setEditCardSelInfo(int index, List<CardInfo> cardInfos1) {
        if (this.cardInfos != null) {
            synchronized (this.cardInfos) {
                if (index >= 0 && index < this.cardInfos.length) {
                    PolygonCardInfo info = this.cardInfos[index];
                    if (info != null) {

                        if (cardInfos1 != null) {
                            info.cards = cardInfos1;
                        } else {
                            try {
                                info.cards = ArrayListToDeepClone.deepCopyList(info.cardData.autoOptionKey);
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            }
                            // Only compares the first copied row with the original and logs which
                            // way it went; the outcome changes nothing.
                            boolean isEquals = info.cards.get(0).equals(info.cardData.autoOptionKey.get(0));
                            if (!isEquals) {
                                PLog.log("UUUU", "回调深度拷贝");
                            } else {
                                PLog.log("UUUU", "回调轻度拷贝");
                            }
                        }
                        if (info.bitmaps != null) {
                            for (int i = 0; i < info.bitmaps.size(); i++) {
                                XqBitmap bitmap = info.bitmaps.get(i);
                                XqBitmapManager.release(bitmap);
                            }
                            info.bitmaps.clear();
                            info.bitmaps = null;
                        }
                        if (info.indexMap != null) {
                            info.indexMap.clear();
                            info.indexMap = null;
                        }
                        layoutCard(info);
                        postInvalidate();
                    }
                }
            }
        }
    }

    /**
     * Takes over the given bitmap as the overlay after releasing the old one; ifUpdate chooses
     * whether to redraw now.
     */
    public void setMaskFg(XqBitmap bitmap, boolean ifUpdate) {
        XqBitmapManager.release(colorBackgroundBitmap);
        this.colorBackgroundBitmap = bitmap;
        if (ifUpdate) {
            this.postInvalidate();
        }
    }


    /**
     * Builds a pattern_width by pattern_height ARGB bitmap filled with colour bg or with the tiled
     * pattern, then masks it with template.maskFgPic through filter.applyMask. Returns null when
     * the template has no mask picture, it cannot be decoded, or a dimension is 0.
     */
    public XqBitmap createMask(int bg, Bitmap pattern, int pattern_width, int pattern_height) {

        XqBitmap mask = null;

        if (this.template.maskFgPic != null) {
            int maxImageWidth;
            // The mask is decoded against the view and then capped at the longer view side.
            if (this.bounds.width() > this.bounds.height()) {
                maxImageWidth = this.bounds.width();
            } else {
                maxImageWidth = this.bounds.height();
            }
            String imagePath = this.template.maskFgPic;

            // Paths under the storage root are read as files; anything else is opened as an asset.
            if (imagePath.contains(FileUtils.getStorageRoot())) {
                mask = XqBitmapManager.decodeFile(this.cacheKey, imagePath, this.bounds.width(), this.bounds.height());
            } else {
                AssetManager asset = getContext().getAssets();
                try {
                    InputStream is = asset.open(imagePath);
                    mask = XqBitmapManager.decodeStream(this.cacheKey, is, this.bounds.width(), this.bounds.height());
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (mask != null && mask.bitmap != null && mask.bitmap.getWidth() > maxImageWidth) {
                Bitmap b = Utils.scaleToWidth(mask.bitmap, maxImageWidth);
                XqBitmapManager.release(mask);
                mask = XqBitmapManager.wrap(this.cacheKey, b);
            }
        } else {
            XqBitmapManager.release(mask);
            mask = null;
        }
        // A wrapper whose bitmap failed to decode is treated like no mask.
        if (mask != null)
            if (mask != null && mask.bitmap == null)
                mask = null;

        XqBitmap bmp;
        if (mask != null && pattern_width != 0 && pattern_height != 0) {
            // The mask is rescaled to the pattern size so applyMask gets bitmaps of equal size.
            if (mask.bitmap.getWidth() != pattern_width || mask.bitmap.getHeight() != pattern_height) {
                XqBitmap mask_2 = XqBitmapManager.createScaled(this.cacheKey, mask.bitmap, pattern_width, pattern_height, true);
                if (mask_2 != null) {
                    XqBitmapManager.release(mask);
                    mask = mask_2;
                }
            }
            bmp = XqBitmapManager.create(cacheKey, pattern_width, pattern_height, Bitmap.Config.ARGB_8888);
            if (bmp != null && bmp.bitmap != null) {
                PaintFlagsDrawFilter mPFDraw = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
                Canvas canvas = new Canvas(bmp.bitmap);
                canvas.setDrawFilter(mPFDraw);

                if (pattern == null) {
                    // A bg of -1 means opaque white rather than the colour -1 itself.
                    if (bg == -1) {
                        canvas.drawColor(0xffffffff);
                    } else {
                        canvas.drawColor(bg);
                    }
                } else {
                    PLog.log("Mask", "循环画Bitmap");
                    int maxwidth = this.bounds.width() > this.bounds.height() ? this.bounds.width() : this.bounds.height();
                    // Tile scale is the longer view side over baseSize, times alphaScale.
                    float s = (float) maxwidth / this.baseSize;

                    // tile the pattern over the whole bounds
                    int dx = (int) (pattern.getWidth() * alphaScale * s);
                    int dy = (int) (pattern.getHeight() * alphaScale * s);
                    // Tile counts round up so partial tiles at the edges are still covered: a 1080
                    // px wide view with 300 px tiles gives (1080 + 299) / 300 = 4 columns.
                    int x = (bounds.width() + dx - 1) / dx;
                    int y = (bounds.height() + dy - 1) / dy;
                    Matrix matrix = new Matrix();
                    for (int i = 0; i < y; i++) {
                        for (int j = 0; j < x; j++) {
                            matrix.reset();
                            matrix.setScale(alphaScale * s, alphaScale * s);
                            matrix.postTranslate(j * dx, i * dy);
                            canvas.drawBitmap(pattern, matrix, null);
                        }
                    }
                }
                PLog.log("Mask", "调用底层");
                // The mask is applied to the filled bitmap in place, and then the mask is
                // released.
                filter.applyMask(bmp.bitmap, mask.bitmap);
                XqBitmapManager.release(mask);
            }
        } else {
            bmp = null;
        }
        return bmp;
    }

    public void setOutputSize(int outputSize) {
        this.defaultSize = outputSize;
    }

    /**
     * Any index outside the slot range clears the selection instead.
     */
    public void setSelected(int index) {
        if (this.imageInfos != null) {
            if (index < this.imageInfos.length && index >= 0) {
                this.selectedIndex = index;
            } else {
                this.selectedIndex = -1;
            }
            this.invalidate();
        }
    }

    public int getSelected() {
        return this.selectedIndex;
    }

    /**
     * Grows slot scale by 0.05 while keeping the point at the centre of the slot rectangle fixed.
     * cx0 is that point in scaled-image pixels; after scaling it moves by cx1, which is subtracted
     * from the offset. Example: rect width 400 and offsetX -100 give cx0 300; scale 1.0 to 1.05
     * gives cx1 15 and offsetX -115.
     */
    public void zoomIn(int index) {
        if (index >= 0 && index < this.imageInfos.length) {
            PolygonImageInfoV2 info = this.imageInfos[index];
            if (info.rect != null) {
                float oldScale = info.scale;

                int cx0 = (int) ((info.rect.width() / 2) - info.offsetX);
                int cy0 = (int) ((info.rect.height() / 2) - info.offsetY);

                int cx1 = 0;
                int cy1 = 0;

                int old_offset_x = info.offsetX;
                int old_offset_y = info.offsetY;

                info.scale += 0.05;
                // The scale never drops below the slot's minScale.
                if (info.scale < info.minScale) {
                    info.scale = info.minScale;
                }

                cx1 = (int) ((cx0 * info.scale) / oldScale - cx0);
                cy1 = (int) ((cy0 * info.scale) / oldScale - cy0);

                info.offsetX = old_offset_x - cx1;
                info.offsetY = old_offset_y - cy1;
            }

            this.activeIndex = -1;
            this.invalidate();
            // With caching on, the full-quality crop is rebuilt 500 ms later; scheduleRefresh
            // removes the pending task first, so steady taps postpone it.
            if (this.cacheEnabled) {
                this.scheduleRefresh(index, 500);
            }
        }
    }

    /**
     * Same centre-preserving step as zoomIn but by -0.05, stopping at minScale.
     */
    public void zoomOut(int index) {

        if (index >= 0 && index < this.imageInfos.length) {
            PolygonImageInfoV2 info = this.imageInfos[index];
            if (info.rect != null) {
                float oldScale = info.scale;

                int cx0 = (int) ((info.rect.width() / 2) - info.offsetX);
                int cy0 = (int) ((info.rect.height() / 2) - info.offsetY);

                int cx1 = 0;
                int cy1 = 0;

                int old_offset_x = info.offsetX;
                int old_offset_y = info.offsetY;

                info.scale -= 0.05;
                if (info.scale < info.minScale) {
                    info.scale = info.minScale;
                }

                cx1 = (int) ((cx0 * info.scale) / oldScale - cx0);
                cy1 = (int) ((cy0 * info.scale) / oldScale - cy0);

                info.offsetX = old_offset_x - cx1;
                info.offsetY = old_offset_y - cy1;
            }
            this.activeIndex = -1;
            this.invalidate();
            if (this.cacheEnabled) {
                this.scheduleRefresh(index, 500);
            }
        }
    }

    /**
     * Exchanges image, effect index, effect alpha and rotation between two slots; polygons stay
     * put. isPressed is true meanwhile so effect bitmaps that arrive are discarded. With refresh
     * the two slots decode again and refit; otherwise their decoded bitmaps are swapped and
     * refitted to the new polygons. Out-of-range indexes change nothing.
     */
    public void swapImages(int srcIndex, int dstIndex, boolean refresh) {

        isPressed = true;
        if (srcIndex >= 0 && srcIndex < this.imageInfos.length && dstIndex >= 0 && dstIndex < this.imageInfos.length) {

            RotationImg image = this.imageInfos[srcIndex].image;
            int effectAlph = this.imageInfos[srcIndex].effectAlpha;
            int effectIndex = this.imageInfos[srcIndex].effectIndex;
            int angle = this.imageInfos[srcIndex].rotation;
            this.imageInfos[srcIndex].image = this.imageInfos[dstIndex].image;
            this.imageInfos[srcIndex].effectAlpha = this.imageInfos[dstIndex].effectAlpha;
            this.imageInfos[srcIndex].effectIndex = this.imageInfos[dstIndex].effectIndex;
            this.imageInfos[srcIndex].rotation = this.imageInfos[dstIndex].rotation;
            this.imageInfos[dstIndex].image = image;
            this.imageInfos[dstIndex].effectAlpha = effectAlph;
            this.imageInfos[dstIndex].effectIndex = effectIndex;
            this.imageInfos[dstIndex].rotation = angle;

            // The cached crops of both slots no longer match their images and are dropped.
            if (cacheEnabled) {
                Bitmap bitmap1;
                synchronized (this.bitmapCache) {
                    bitmap1 = this.bitmapCache.get(srcIndex);
                    if (bitmap1 != null && !bitmap1.isRecycled()) {
                        bitmap1.recycle();
                        bitmapCache.remove(srcIndex);
                    }
                    bitmap1 = this.bitmapCache.get(dstIndex);
                    if (bitmap1 != null && !bitmap1.isRecycled()) {
                        bitmap1.recycle();
                        bitmapCache.remove(dstIndex);
                    }
                }
            }
            if(refresh){
                XqBitmapManager.release(this.imageInfos[srcIndex].bitmap);
                XqBitmapManager.release(this.imageInfos[srcIndex].effectBitmap);
                XqBitmapManager.release(this.imageInfos[dstIndex].bitmap);
                XqBitmapManager.release(this.imageInfos[dstIndex].effectBitmap);
                this.loadImageInfo(this.imageInfos[srcIndex], refresh, true);
                this.loadImageInfo(this.imageInfos[dstIndex], refresh, true);
            }else{
                XqBitmap xqBitmap1 = this.imageInfos[srcIndex].bitmap;
                XqBitmap xqBitmap2 = this.imageInfos[srcIndex].effectBitmap;
                this.imageInfos[srcIndex].bitmap = this.imageInfos[dstIndex].bitmap;
                this.imageInfos[srcIndex].effectBitmap =  this.imageInfos[dstIndex].effectBitmap;
                this.imageInfos[dstIndex].bitmap = xqBitmap1;
                this.imageInfos[dstIndex].effectBitmap = xqBitmap2;
                // The swapped bitmaps keep their size, so each is cover-fitted again to the
                // polygon it now sits in.
                fitImageInfo(this.imageInfos[srcIndex]);
                fitImageInfo(this.imageInfos[dstIndex]);
            }
            this.invalidate();
        }
        isPressed = false;
    }

    /**
     * Requires the selected slot's bitmap to be decoded already.
     */
    public Bitmap getSelectedImageBitmap() {
        if (this.imageInfos != null && this.selectedIndex >= 0 && this.selectedIndex < this.imageInfos.length) {
            PolygonImageInfoV2 info = this.imageInfos[selectedIndex];
            return info.bitmap.bitmap;
        }
        return null;
    }

    public Bitmap getImageBitmap(int index) {
        Bitmap bitmap = null;
        if (this.imageInfos != null && index >= 0 && index < this.imageInfos.length) {
            // Locks the slot array as setAllImageEffectBitmap does while it rewrites slots.
            synchronized (this.imageInfos)
            {
                PolygonImageInfoV2 info = this.imageInfos[index];
                bitmap = info.bitmap.bitmap;
            }
        }
        return bitmap;
    }

    public String getSelectedImage() {
        if (this.imageInfos != null && this.selectedIndex >= 0 && this.selectedIndex < this.imageInfos.length) {
            PolygonImageInfoV2 info = this.imageInfos[selectedIndex];
            return info.image.pic;
        }
        return null;
    }

    public int getSelectImageEffectIndex() {
        return getImageEffectIndex(this.selectedIndex);
    }

    public int getImageEffectIndex(int index) {
        if (this.imageInfos != null && index >= 0 && index < this.imageInfos.length) {
            PolygonImageInfoV2 info = this.imageInfos[index];
            return info.effectIndex;
        }
        return -1;
    }

    public int getSelectImageEffectAlph() {
        return getImageEffectAlpha(selectedIndex);
    }

    /**
     * Returns 0 for an out-of-range index, unlike getImageEffectIndex, which returns -1.
     */
    public int getImageEffectAlpha(int index) {
        if (this.imageInfos != null && index >= 0 && index < this.imageInfos.length) {
            PolygonImageInfoV2 info = this.imageInfos[index];
            return info.effectAlpha;
        }
        return 0;
    }

    /**
     * Sets the blend strength of the effect layer and drops the cached crop so onDraw blends
     * again; invalidates even when the index is out of range.
     */
    public void setImageEffectAlph(int index, int alpha) {
        if (this.imageInfos != null && index >= 0 && index < this.imageInfos.length) {
            PolygonImageInfoV2 info = this.imageInfos[index];
            info.effectAlpha = alpha;
            if (this.cacheEnabled) {
                Bitmap bitmap1;
                synchronized (this.bitmapCache) {
                    bitmap1 = this.bitmapCache.get(index);
                    if (bitmap1 != null && !bitmap1.isRecycled()) {
                        bitmap1.recycle();
                        this.bitmapCache.remove(index);
                    }
                }
            }
        }
        invalidate();
    }

    /**
     * Sets the same effect index and alpha on every slot and drops every effect bitmap and cached
     * crop.
     */
    public void setAllImageEffectBitmap(int index, int alpha) {
        if (this.imageInfos != null && this.imageInfos.length > 0) {
            synchronized (this.imageInfos) {
                for (int i = 0; i < this.imageInfos.length; i++) {
                    PolygonImageInfoV2 info = this.imageInfos[i];
                    XqBitmapManager.release(info.effectBitmap);
                    info.effectBitmap = null;
                    if (this.cacheEnabled) {
                        Bitmap bitmap1;
                        synchronized (this.bitmapCache) {
                            bitmap1 = this.bitmapCache.get(i);
                            if (bitmap1 != null && !bitmap1.isRecycled()) {
                                bitmap1.recycle();
                                this.bitmapCache.remove(i);
                            }
                        }
                    }
                    info.effectIndex = index;
                    info.effectAlpha = alpha;
                }
            }
            this.invalidate();
        }
    }

    // set while two images are being swapped; effect bitmaps arriving meanwhile are dropped
    private boolean isPressed;

    /**
     * Takes over bitmap as slot imageIndex's effect layer; it is wrapped and marked with
     * setRetained. The effect index and alpha are only changed when effectIndex is inside
     * MakeMixAndEffect.effectList. It locks the slot object as onDraw does while blending.
     */
    public void setImageEffectBitmapFormIndex(int imageIndex, int effectIndex, int alpha, Bitmap bitmap) {

        if(!isPressed){
            if (this.imageInfos != null && imageIndex >= 0 && imageIndex < this.imageInfos.length) {
                synchronized (this.imageInfos[imageIndex]) {
                    XqBitmapManager.release(imageInfos[imageIndex].effectBitmap);
                    imageInfos[imageIndex].effectBitmap = null;
                    imageInfos[imageIndex].effectBitmap = XqBitmapManager.wrap(cacheKey, bitmap);
                    if (imageInfos[imageIndex].effectBitmap != null)
                        imageInfos[imageIndex].effectBitmap.setRetained(true);
                    if (effectIndex >= 0 && effectIndex < MakeMixAndEffect.effectList.size()) {
                        imageInfos[imageIndex].effectIndex = effectIndex;
                        imageInfos[imageIndex].effectAlpha = alpha;
                    }
                }
                if (this.cacheEnabled) {
                    Bitmap bitmap1;
                    synchronized (this.bitmapCache) {
                        bitmap1 = this.bitmapCache.get(imageIndex);
                        if (bitmap1 != null && !bitmap1.isRecycled()) {
                            bitmap1.recycle();
                            this.bitmapCache.remove(imageIndex);
                        }
                    }
                }
                invalidate();
            }
        }else {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    public void setSelectImageEffectBitmap(int effectIndex, int alpha, Bitmap bitmap) {
        setImageEffectBitmapFormIndex(selectedIndex, effectIndex, alpha, bitmap);
    }

    /**
     * Snapshot of the cached crops in key order, taken without the cache lock; the bitmaps stay
     * owned by the cache and may be recycled by later edits.
     */
    public Bitmap[] getCacheBitmaps() {
        Bitmap[] ret = null;
        if (this.bitmapCache != null) {
            int count = this.bitmapCache.size();
            int key;
            ret = new Bitmap[count];
            for (int i = 0; i < count; i++) {
                key = this.bitmapCache.keyAt(i);
                ret[i] = this.bitmapCache.get(key);
            }
        }
        return ret;
    }

    /**
     * Opens the photo picker; the first chosen photo is handed to a ClipPage drawn over a
     * screenshot of the current activity, and the finished clip comes back through clipCallback.
     * The view's context must be an Activity.
     */
    public void pickPhotos() {
        PhotoPickerPage page = new PhotoPickerPage(this.getContext());
        page.setModel(16730372);
        page.setPageBackground(null);
        page.setOnNextClickListener(new OnNextBtnClickListener() {
            @Override
            public void onNextClick(int type, List<CameraInfo> infos) {
                long current = Calendar.getInstance().getTimeInMillis();
                // Picks within one second of the last accepted one are ignored.
                if ((current - lastClickTime) > 1000) {
                    lastClickTime = current;
                    if (infos != null && infos.size() > 0) {
                        RotationImg img = new RotationImg();
                        img.pic = infos.get(0).getPath();
                        img.rotation = Utils.getRotation(infos.get(0).getPath());
                        final ClipPage clipPage = new ClipPage(PolygonPuzzlesView.this.getContext());
                        clipPage.setEffect(ScreenCutUtils.takeScreenshot((Activity) PolygonPuzzlesView.this.getContext()), img, clipCallback);
                        MainActivity.instance.showOverlay(clipPage);
                    }
                }
            }
        });
        MainActivity.instance.showOverlay(page);
    }


    /**
     * Puts img in slot index: releases both decoded bitmaps, drops the cached crop, decodes the
     * new image on the calling thread with fitting and effect, and with caching on builds the
     * full-quality crop on a background thread.
     */
    public void setImage(int index, RotationImg img) {

        Bitmap bimtamp = null;
        bimtamp =  this.bitmapCache.get(index);
        if (index >= 0 && index < this.imageInfos.length) {
            // This first check recycles only when caching is enabled; the locked block below drops
            // any remaining entry either way.
            if (this.cacheEnabled && bimtamp != null && !bimtamp.isRecycled()) {
                bimtamp.recycle();
                this.bitmapCache.remove(index);
            }
            PolygonImageInfoV2 info = this.imageInfos[index];
            if (info != null) {
                info.image = img;
                XqBitmapManager.release(info.bitmap);
                info.bitmap = null;
                XqBitmapManager.release(info.effectBitmap);
                info.effectBitmap = null;
                synchronized (this.bitmapCache) {
                    bimtamp = this.bitmapCache.get(index);
                    if (bimtamp != null && !bimtamp.isRecycled()) {
                        bimtamp.recycle();
                        this.bitmapCache.remove(index);
                    }
                }
                loadImageInfo(info, true, true);
                if (this.cacheEnabled) {
                    this.loadPageInBackground(index);
                }
                this.postInvalidate();
            }
        }
    }

    /**
     * Time of the last accepted picker selection, used for the one-second limit.
     */
    private long lastClickTime;
	private int mode;
	private Object userData;
	private XqBitmap backgroundBitmap3;

	/**
	 * Renders the whole composition into a new ARGB bitmap, decoding every layer again at the
	 * output size, in this order: background, template background image, photos, header, mask
	 * foreground, pic3_4, variable foreground, texts, watermarks, QR codes and cards. With
	 * includeImage, preview bitmaps are released first to free memory, and the view has to be
	 * loaded again before it can draw. Returns null without layout or images.
	 */
	public Bitmap renderPuzzle(int size, boolean includeImage, boolean pageTemplate)
	{
		Bitmap out = null;
		if(bounds != null && imageInfos != null)
		{
			// Cached crops are dropped first; the rest of this method draws from the source files,
			// not from them.
			recycleCachedBitmaps();

			// Preview sizes are recorded before the previews may be released, because they set
			// each photo's decode size below; slots without a preview record 0x0 and are skipped.
			ArrayList<Point> imageSize = new ArrayList<>();
			for(int i = 0; i < imageInfos.length ; ++i)
			{
				Point p = new Point();
				PolygonImageInfoV2 info = imageInfos[i];
				if(info != null && info.polygon != null)
				{
					if(info.bitmap != null && info.bitmap.bitmap != null)
					{
						p.x = info.bitmap.bitmap.getWidth();
						p.y = info.bitmap.bitmap.getHeight();
						if(includeImage)
						{
							XqBitmapManager.release(info.bitmap);
							info.bitmap = null;
						}
					}
				}

				if(info != null && info.tempBitmap != null)
				{
					if(includeImage)
					{
						XqBitmapManager.release(info.tempBitmap);
						info.tempBitmap = null;
					}
				}
				imageSize.add(p);
			}

			if(includeImage)
			{
				XqBitmapManager.release(backgroundBitmap);
				backgroundBitmap = null;

				XqBitmapManager.release(backgroundBitmap3);
				backgroundBitmap3 = null;

				XqBitmapManager.release(colorBackgroundBitmap);
				colorBackgroundBitmap = null;

				XqBitmapManager.release(backgroundBitmap2);
				backgroundBitmap2 = null;

				if(waterInfos != null && waterInfos.length > 0)
				{
					for(int i = 0; i < waterInfos.length; ++i)
					{
						PolygonWaterInfo info = waterInfos[i];
						if(info != null && info.bitmap != null)
						{
							XqBitmapManager.release(info.bitmap);
							info.bitmap = null;
						}
					}
				}
                if(qrCodeInfos != null && qrCodeInfos.length > 0){
                    for(int i = 0 ; i < qrCodeInfos.length ; i++){
                        PolygonQRCodeInfo qrCodeInfo = qrCodeInfos[i];
                        if(qrCodeInfo != null && qrCodeInfo.bitmap != null){
                            XqBitmapManager.release(qrCodeInfo.bitmap);
                            qrCodeInfo.bitmap = null;
                        }
                    }
                }
				if(cardInfos != null &&cardInfos.length>0){
					for(int i=0;i<cardInfos.length;i++){
						PolygonCardInfo temp = cardInfos[i];
						if(temp!=null&&temp.bitmaps!=null){
							for(int j=0;j<temp.bitmaps.size();j++){
								XqBitmapManager.release(temp.bitmaps.get(j));
							}
							temp.bitmaps.clear();
						}
					}
				}
				if(varFgInfos!=null&&varFgInfos.length>0){
					for(int i = 0;i<varFgInfos.length;i++){
						PolygonVarFgInfo varFg = varFgInfos[i];
						if(varFg!=null&&varFg.bitmap!=null){
							XqBitmapManager.release(varFg.bitmap);
							varFg.bitmap = null;
						}
					}
				}
			}

			int s1 = baseSize;
			int width = 0;
			int height = 0;
			// pageTemplate fixes the width at size; otherwise the longer side is size. For
			// example, a 720x960 view with size 2048 gives a 1536x2048 output.
			if(pageTemplate) {
				width = size;
				height = bounds.height() * width / bounds.width();
			} else {
				if(bounds.width() < bounds.height()) {
					// 竖版
					height = size;
					width = bounds.width() * height / bounds.height();
				} else {
					// 横版
					width = size;
					height = bounds.height() * width / bounds.width();
				}
			}
			out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			// Canvas needs a mutable bitmap, so an immutable result is copied as mutable.
			if(!out.isMutable())
			{
				out = out.copy(Bitmap.Config.ARGB_8888, true);
			}
			if(out != null)
			{
				Canvas canvas = new Canvas(out);
				canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

				// Textured background: half the longer output side caps the decode, the texture is
				// blended onto the background colour with the template's mix mode and alpha, and
				// the blend is tiled. When the blend fails, the solid colour is used.
				if(template.wenliIndex != -1 && template.mixAlpha != -1 && template.mixStr != null)
				{
                    float scale, s2;
                    int mW, mH, xNum, yNum;
                    Matrix matrix;
					int maxSizeX = width  > height ? width  : height;
					int sizeX = maxSizeX / 2;

					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					// inJustDecodeBounds reads only the resource's real width, which restores its
					// original pixel scale below.
					BitmapFactory.decodeResource(getResources(), template.wenliIndex, options);
					int rawWidth = options.outWidth;

					{
						XqBitmap bitmap = XqBitmapManager.decodeResourceMax(holder, getContext(), template.wenliIndex, sizeX);
						if(bitmap != null && bitmap.bitmap != null)
						{
							int bh = bitmap.bitmap.getHeight(), bw = bitmap.bitmap.getWidth();
							XqBitmap backgroundBitmap = createColorBitmap(template.clrBackground, bw, bh);
							Bitmap bmp = MakeMixAndEffect.blendBitmaps(backgroundBitmap.bitmap, bitmap.bitmap, 0, template.mixStr, template.mixAlpha);
							// blendBitmaps may return one of its inputs, so each input is released
							// with the disposing variant only when the result is a different
							// object.
							if(bitmap != null && bitmap.bitmap != null && !bitmap.bitmap.isRecycled() && bmp != null && !bmp.equals(bitmap.bitmap))
							{
								XqBitmapManager.releaseOrRecycle(bitmap, true);
							}
							else
							{
								XqBitmapManager.releaseOrRecycle(bitmap, false);
							}

							if(backgroundBitmap != null && backgroundBitmap.bitmap != null && !backgroundBitmap.bitmap.isRecycled() && bmp != null && !bmp.equals(backgroundBitmap.bitmap))
							{
								XqBitmapManager.release(backgroundBitmap);
							}
							else
							{
								XqBitmapManager.releaseOrRecycle(backgroundBitmap, false);
							}

							if(bmp != null && !bmp.isRecycled())
							{
								// s2 undoes the decode downscale and scale maps baseSize to the
								// output. Example: raw 512, blend 256, output 2048, baseSize 640
								// give s2 2 and scale 3.2, so tiles are 1638 px and a 1536 px
								// width needs 1 column.
								s2 = ((float) rawWidth / bmp.getWidth());
								scale = ((float) maxSizeX / s1);
								mW = (int)(bmp.getWidth() * s2 * scale);
								mH = (int)(bmp.getHeight() * s2 * scale);
								xNum = (width  + mW - 1) / mW;
								yNum = (height + mH - 1) / mH;
								matrix = new Matrix();
								for(int i = 0; i < yNum; ++i)
								{
									for(int j = 0; j < xNum; ++j)
									{
										matrix.reset();
										matrix.setScale(s2 * scale, s2 * scale);
										matrix.postTranslate(j * mW, i * mH);
										canvas.drawBitmap(bmp, matrix, null);
									}
								}

								// The blend is only drawn from, so it is recycled after tiling.
								if(bmp != null && !bmp.isRecycled()) {
									bmp.recycle();
								}

							}
							else
							{
								canvas.drawColor(template.clrBackground);
							}
						}
					}
				}
				else {
					canvas.drawColor(template.clrBackground);
				}

				// Copy of the canvas at this point, which holds only the background; masked by
				// maskFgPic later and drawn back over the photos, it lets the background show
				// through the mask's areas.
				XqBitmap maskFgBitmap = null;
				if(template.maskFgPic != null)
				{
					maskFgBitmap = XqBitmapManager.copyBitmap(holder, out, Bitmap.Config.ARGB_8888, true);
				}

				if(template.backgroud != null) {

					XqBitmap tempBackBitmap = null;
					// restype 0 means the layer is a resource id; otherwise it is a path, read as
					// a file when it contains the storage path and as an asset otherwise.
					if(template.restype == 0) {
						tempBackBitmap = XqBitmapManager.decodeResource(holder, getContext(), (Integer) template.backgroud, size, size);
					} else {
						String path = (String) template.backgroud;
						if(path.contains(FileUtils.getStoragePath())) {
							tempBackBitmap = XqBitmapManager.decodeFile(holder, path, size, size);

						} else {
							AssetManager am = getContext().getAssets();
							try
							{
								InputStream is = am.open(path);
								tempBackBitmap = XqBitmapManager.decodeStream(holder, is, size, size);
								if(is != null) {
									is.close();
								}
							}
							catch(IOException e)
							{
								e.printStackTrace();
							}

						}
					}

					if(tempBackBitmap != null && tempBackBitmap.bitmap != null && !tempBackBitmap.bitmap.isRecycled()) {
						// Template background images are stretched to the whole output.
						canvas.drawBitmap(tempBackBitmap.bitmap, null, new Rect(0, 0, width, height), null);
						XqBitmapManager.release(tempBackBitmap);
					}

				}

				// Each photo is decoded again at output size, rotated by its stored rotation,
				// optionally mirrored and turned by its angle, optionally given a shadow, cropped
				// to its polygon with offsets scaled to the output, passed through the standard
				// filter and drawn into the polygon's box.
				for(int i = 0; i < imageInfos.length; ++i)
				{
					PolygonImageInfoV2 info = imageInfos[i];
					Point size2 = imageSize.get(i);
					if(info != null && info.polygon != null && info.rotationImg != null && size2.x > 0 && size2.y > 0)
					{
						Point[] polygon = toScreenPoints(info.polygon, width, height);
						Rect rect = getBounds(polygon);
						if(rect != null)
						{
							// The on-screen displayed size (preview size times scale) is scaled to
							// the output. When within 1 pixel of the polygon box, the matching
							// side snaps to it so no hairline gap appears.
							int xx = Math.round(info.scale * size2.x);
							int yy = Math.round(info.scale * size2.y);
							float nw = (float) xx * width / bounds.width();
							float nh = (float) yy * height / bounds.height();
							if(nw < nh)
							{
								if(Math.abs(nw - rect.width()) < 1)
								{
									nw = rect.width();
								}
								else
								{
									nw = Math.round(nw);
								}
								nh = Math.round(nh);
							}
							else
							{
								nw = Math.round(nw);
								if(Math.abs(nh - rect.height()) < 1)
								{
									nh = rect.height();
								}
								else
								{
									nh = Math.round(nh);
								}
							}
							// The decode box is square with the larger side, capped at size.
							// Example: nw 1280 and nh 960 give a 1280x1280 box.
							if(nw > nh) nh = nw;
							if(nh > size) nh = size;
							XqBitmap image = XqBitmapManager.decodeImage(holder, info.rotationImg.pic, (int)nh, (int)nh);
							if(image != null && image.bitmap != null)
							{
								// Stored rotation is applied first, then the mirror, then the
								// user's angle, which is the same order the preview used.
								if(Math.abs(info.rotationImg.rotation % 360) != 0)
								{
									Matrix matrix = new Matrix();
									matrix.setRotate(info.rotationImg.rotation % 360);
									XqBitmap newBitmap = XqBitmapManager.createBitmap(holder, image.bitmap, 0, 0, image.bitmap.getWidth(), image.bitmap.getHeight(), matrix, false);
									XqBitmapManager.release(image);
									image = newBitmap;
								}

                                if(info.flip)
                                {
                                    Matrix matrix = new Matrix();
                                    matrix.setScale(-1, 1);
                                    XqBitmap  tmp  = XqBitmapManager.createBitmap(holder, image.bitmap, 0, 0, image.bitmap.getWidth(), image.bitmap.getHeight(), matrix, false);

									XqBitmapManager.release(image);
									image = tmp;
                                }

								if(image != null && Math.abs(info.angle % 360) != 0 && image != null && image.bitmap != null)
								{
									Matrix matrix = new Matrix();
									matrix.setRotate(info.angle % 360);
									XqBitmap newBitmap = XqBitmapManager.createBitmap(holder, image.bitmap, 0, 0, image.bitmap.getWidth(), image.bitmap.getHeight(),  matrix, true);
									XqBitmapManager.release(image);
									image = newBitmap;
								}


								Bitmap shadow = null;
								if(image != null && image.bitmap != null && info.shadowSize > 0)
								{
									shadow = MakeMixAndEffect.makeShadow(getContext(), image.bitmap.copy(Bitmap.Config.ARGB_8888, true), info.shadowSize, true);
								}

								// scale2 maps the decoded width to the output width nw; the
								// offsets are scaled by the output-to-view ratio of each axis.
								float scale2 = nw / (float)image.bitmap.getWidth();
								int offX = info.offsetX * width  / bounds.width();
								int offY = info.offsetY * height / bounds.height();
								// With a shadow and a positive shadow alpha, the shadow is blended
								// into the photo before cropping; otherwise the unshadowed photo
								// is cropped and any shadow discarded.
								if(shadow != null && !shadow.isRecycled() && info.shadowAlpha > 0) {
									Bitmap releaseShadow = ImageProcessor.blendShadow(image.bitmap, shadow, info.shadowAlpha, Bitmap.Config.ARGB_8888);
									XqBitmapManager.release(image);
									if(shadow != null && !shadow.isRecycled()) {
										shadow.recycle();
									}
									Bitmap defragImage = cropPolygonBitmap(releaseShadow, polygon, offX, offY, info.angle, scale2);
									if(releaseShadow != null && !releaseShadow.isRecycled()) {
										releaseShadow.recycle();
									}
									if(defragImage != null && !defragImage.isRecycled()) {
										Bitmap defragImage2 = MakeMixAndEffect.applyStandardFilter(defragImage);
										canvas.drawBitmap(defragImage2, null, rect, null);
										defragImage2.recycle();
									}


								} else {
									Bitmap defragImage = cropPolygonBitmap(image.bitmap, polygon, offX, offY, info.angle, scale2);
									XqBitmapManager.release(image);
									if(defragImage != null && !defragImage.isRecycled()) {
										Bitmap defragImage2 = MakeMixAndEffect.applyStandardFilter(defragImage);
										canvas.drawBitmap(defragImage2, null, rect, null);
										defragImage2.recycle();
									}

									if(shadow != null && !shadow.isRecycled()) {
										shadow.recycle();
									}
								}
							}

						}
					}
				}

				// The header is decoded at its polygon box, cover-scaled and centred, cut to the
				// polygon with JniUtils.getMaskedBitmap and drawn into the box.
				if(headerInfo != null && headerInfo.points != null) {

					if(headerInfo != null && headerInfo.points != null && headerInfo.data != null)
					{
						Point[] polygon = toScreenPoints(headerInfo.points, width, height);
						Rect rect  = getBounds(polygon);
						XqBitmap image = null;
						if(headerInfo.data instanceof Integer) {
							image = XqBitmapManager.decodeResource(holder, getContext(), (Integer) headerInfo.data, rect.width(), rect.height());
						} else {
							if(headerInfo.data instanceof String) {
								String path = (String) headerInfo.data;
								if(path.contains(FileUtils.getStoragePath())) {
									image = XqBitmapManager.decodeFile(holder, path, rect.width(), rect.height());
								} else {
									AssetManager am = getContext().getAssets();
									try
									{
										InputStream is = am.open(path);
										image = XqBitmapManager.decodeStream(holder, is, rect.width(), rect.height());
										if(is != null) {
											is.close();
										}
									}
									catch(IOException e)
									{
										e.printStackTrace();
									}

								}
							}
						}

						if(image != null && image.bitmap != null && !image.bitmap.isRecycled()) {
							Point[] srcPoints = new Point[polygon.length];
							for(int i = 0 ; i < polygon.length;i++) {
								srcPoints[i] = new Point(polygon[i].x-rect.left,polygon[i].y-rect.top);
							}
							if(srcPoints!=null&&srcPoints.length>0){
								// The mask is the polygon filled in an opaque colour on a
								// transparent bitmap; only pixels inside it survive the masking.
								Bitmap bitmapMask = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
								Canvas canvasMask = new Canvas(bitmapMask);
								Path pathMask = buildPath(srcPoints);
								Paint paintMask = new Paint();
								paintMask.setFilterBitmap(true);
							    paintMask.setAntiAlias(true);
								paintMask.setColor(Color.RED);

								canvasMask.drawPath(pathMask, paintMask);


								Bitmap bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
								Canvas canvas2 = new Canvas(bitmap);
								canvas2.setDrawFilter(new PaintFlagsDrawFilter(0 , Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
								canvas.drawColor(Color.TRANSPARENT);
								float scale;
								// The larger of the two ratios fills the box fully. Example: a
								// 200x100 box and a 400x400 image give 0.5, so the image is
								// 200x200 and shifted up by 50.
								if(rect.width() / (float) image.bitmap.getWidth() > rect.height() / (float)image.bitmap.getHeight()) {
									scale = rect.width() / (float) image.bitmap.getWidth();
								} else {
									scale = rect.height() / (float)image.bitmap.getHeight();
								}
								// render bitmap in center vertical/horizontal
								Matrix mm = new Matrix();


								// Scale first, then centre: the translation is half the overflow
								// on each axis, negative when the image is larger.
								mm.postScale(scale, scale);

								float alVar = rect.width() - image.bitmap.getWidth() * scale;
								float trX = alVar / 2;

								alVar = rect.height() - image.bitmap.getHeight() * scale;
								float trY = alVar / 2;

								mm.postTranslate(trX, trY);
								if(mm != null)
								{
									canvas2.drawBitmap(image.bitmap ,mm, paintMask);
									XqBitmapManager.release(image);
									image = null;
									if(bitmapMask != null && !bitmapMask.isRecycled()) {
										JniUtils.getMaskedBitmap(bitmap, bitmapMask);
										bitmapMask.recycle();
										bitmapMask = null;

										if(bitmap != null && !bitmap.isRecycled()) {
											canvas.drawBitmap(bitmap, null, rect, null);
											bitmap.recycle();
											bitmap = null;
										}
									}
								}
								if(bitmap != null && !bitmap.isRecycled()) {
									bitmap.recycle();
								}
								if(bitmapMask != null && !bitmapMask.isRecycled()) {
									bitmapMask.recycle();
								}
							}

							XqBitmapManager.release(image);
						}


					}


				}

				// maskFgPic is scaled to the output, applied as a mask to the background snapshot,
				// and the result drawn over the photos; every temporary is released on each path.
				if(template.maskFgPic != null) {
					XqBitmap tempMaskFgBitmap = null;
					String path = template.maskFgPic;
					if(path.contains(FileUtils.getStoragePath())) {
						tempMaskFgBitmap = XqBitmapManager.decodeFile(holder, path, size, size);
					} else {
						AssetManager am = getContext().getAssets();
						try
						{
							InputStream is = am.open(path);
							tempMaskFgBitmap = XqBitmapManager.decodeStream(holder, is, size, size);
							if(is != null) {
								is.close();
							}
						}
						catch(IOException e)
						{
							e.printStackTrace();
						}

					}

					if(tempMaskFgBitmap != null && tempMaskFgBitmap.bitmap != null && !tempMaskFgBitmap.bitmap.isRecycled()) {
						XqBitmap temp = XqBitmapManager.createScaledBitmap(holder, tempMaskFgBitmap.bitmap, width, height, true);
						XqBitmapManager.release(tempMaskFgBitmap);
						if(temp != null && temp.bitmap != null && !temp.bitmap.isRecycled() && maskFgBitmap != null && maskFgBitmap.bitmap != null && !maskFgBitmap.bitmap.isRecycled()) {
							filter.applyMask(maskFgBitmap.bitmap, temp.bitmap);
							canvas.drawBitmap(maskFgBitmap.bitmap, 0, 0, null);
							XqBitmapManager.release(maskFgBitmap);
							XqBitmapManager.release(temp);
						} else {
							XqBitmapManager.release(maskFgBitmap);
							XqBitmapManager.release(temp);
						}
					} else {
						XqBitmapManager.release(tempMaskFgBitmap);
						XqBitmapManager.release(maskFgBitmap);
					}
				}
				// The pic3_4 overlay is drawn stretched to the full output and first scaled down
				// when its decode is wider than size.
				if(template.pic3_4 != null) {
					XqBitmap tempPicBitmap = null;
					if(template.restype == 0) {
						tempPicBitmap = XqBitmapManager.decodeResource(holder, getContext(), (Integer) template.pic3_4, size, size);
					} else {
						String path = (String) template.pic3_4;
						if(path.contains(FileUtils.getStoragePath())) {
							tempPicBitmap = XqBitmapManager.decodeFile(holder, path, size, size);

						} else {
							AssetManager am = getContext().getAssets();
							try
							{
								InputStream is = am.open(path);
								tempPicBitmap = XqBitmapManager.decodeStream(holder, is, size, size);
								if(is != null) {
									is.close();
								}
							}
							catch(IOException e)
							{
								e.printStackTrace();
							}

						}
					}

					if(tempPicBitmap != null && tempPicBitmap.bitmap != null && tempPicBitmap.bitmap.getWidth() > size) {
						Bitmap tt = tempPicBitmap.bitmap;
						tt = Utils.scaleDownBitmap(tt, size);
						if(tt != null) {
							XqBitmapManager.release(tempPicBitmap);
						}
						tempPicBitmap = XqBitmapManager.wrapBitmap(holder, tt);
					}


					if(tempPicBitmap != null && tempPicBitmap.bitmap != null && !tempPicBitmap.bitmap.isRecycled()) {
						canvas.drawBitmap(tempPicBitmap.bitmap, null, new Rect(0, 0, width, height), null);
						XqBitmapManager.release(tempPicBitmap);
					}

				}

				// variable fg infos
				if(varFgInfos != null && varFgInfos.length > 0) {
					// computeBounds with over_zero accepts a zero-width or zero-height box, which
					// is then widened by one pixel so drawBitmap gets a non-empty destination.
					for(int i = 0; i < varFgInfos.length; ++i)
					{
						PolygonVarFgInfo info = varFgInfos[i];
						if(info != null && info.data != null && info.data.rect_point != null)
						{
							Rect bounds = computeBounds(toScreenPoints(info.data.rect_point, width, height), true);
							if(bounds != null) {

								if(bounds.bottom == bounds.top) {
									bounds.bottom += 1;
								}

								if(bounds.right == bounds.left) {
									bounds.right += 1;
								}

								XqBitmap varFgBitmap = null;
								String path = info.data.filePath;
								if(path.contains(FileUtils.getStoragePath())) {
									varFgBitmap = XqBitmapManager.decodeFile(holder, path, bounds.width(), bounds.height());
								} else {
									AssetManager am = getContext().getAssets();
									try
									{
										InputStream is = am.open(path);
										varFgBitmap = XqBitmapManager.decodeStream(holder, is, bounds.width(), bounds.height());
										if(is != null) {
											is.close();
										}
									}
									catch(IOException e)
									{
										e.printStackTrace();
									}

								}
								// colorInt -1 means no tint; any other value recolours the layer
								// before drawing.
								if(varFgBitmap != null && varFgBitmap.bitmap != null && !varFgBitmap.bitmap.isRecycled() && info.data.colorInt != -1) {
									Bitmap tempStickerBitmap = MakeMixAndEffect.colorizeBitmap(varFgBitmap.bitmap, info.data.colorInt);
									XqBitmapManager.release(varFgBitmap);
									varFgBitmap = XqBitmapManager.wrapBitmap(holder, tempStickerBitmap);
								}
								if(varFgBitmap != null && varFgBitmap.bitmap != null && !varFgBitmap.bitmap.isRecycled()) {
									canvas.drawBitmap(varFgBitmap.bitmap, null, bounds, null);
								}
								XqBitmapManager.release(varFgBitmap);
							}
						}
					}
				}


				// Text boxes are laid out again for the output: choose the string, build a paint
				// for the output height, work out how many lines fit, wrap by character width,
				// then draw each line with its alignment.
				if(template.textInfos.size()>0){
					for(int i=0;i<template.textInfos.size();i++){

						String replaceText = Painter.getFont(template, i);
						String align = Painter.getAlign(template, i);
						String text = null;
						// A custom name wins; one specific placeholder word is drawn as empty
						// text.
						if(Painter.getTextName(template, i) != null){
							text = Painter.getTextName(template, i);
							if (text.equals("昵称"))
								text = "";
						}else {
							text = Painter.getDefaultText(template, i);
							// Certain default texts are replaced by fixed strings, and an
							// automatic text from Time2StringUtils.getAutoText overrides
							// everything and is also stored in autoStr.
							if (text.contains("第") && text.contains("6") && text.contains("回"))
								text = "\n\n\n\n第6回";

							if (text.contains("味") &&text.contains("之")&&text.contains("选"))
								text = "味之选";
							if (text.equals("昵称"))
								text = "";

							String s = Time2StringUtils.getAutoText(template.textInfos.get(i).saveTextAlign);
							if (s != null){
								text = s;
								template.textInfos.get(i).autoStr = s;
							}

						}


						int Colorfrom = Painter.getColorFrom(template, i);// TextColor       FontColor
						int textColorA = Painter.getTextColorA(template, i);
						int Textcolor = Painter.getTextColor(template, i);
						int textColorB = Painter.getTextColorB(template, i);
						int fontsize = Painter.getFontSize(template, i);// TextSize

						int pscolor = Painter.getPsColor(template, i);

						// Each text box is a four-point polygon in 0..1 coordinates; only its
						// bounding box is used.
						float p1x = template.textInfos.get(i).polygons[0].x;
						float p2x = template.textInfos.get(i).polygons[1].x;
						float p3x = template.textInfos.get(i).polygons[2].x;
						float p4x = template.textInfos.get(i).polygons[3].x;
						float p1y = template.textInfos.get(i).polygons[0].y;
						float p2y = template.textInfos.get(i).polygons[1].y;
						float p3y = template.textInfos.get(i).polygons[2].y;
						float p4y = template.textInfos.get(i).polygons[3].y;
						float points[] = {p1x, p2x, p3x, p4x};
						float points1[] = {p1y, p2y, p3y, p4y};
						float minx = findMin(points);
						float miny = findMin(points1);
						float maxx = findMax(points);
						float maxy = findMax(points1);

						// The paint is sized from the output height against the view height, so
						// the text keeps its on-screen proportion.
						Paint paint = Painter.createPaint(getContext(), template, i, height, bounds.height(), text);


						float w = maxx * width - minx * width;//需要写字区域的矩形
						float right = maxx * width;
						float bottom = maxy * height;
						float left = minx * width;
						float top = miny * height;
						// -ascent moves the baseline down so the first line's top touches the
						// box's top.
						float dy = -paint.ascent();
						Paint.FontMetrics fontMetrics = paint.getFontMetrics();
						float h = fontMetrics.bottom - fontMetrics.top;//文字高度
						float fm = 0;

						// Line gap fm is 20% of the line height when the font style is non-zero,
						// except for one particular font file, which gets none.
						if (Painter.getFontStyle(template, i) != 0){
							if (replaceText.indexOf("ZpixEX2_EX.ttf") != -1){
								fm = 0;
							}else {
								fm = (float) (h * 0.2);
							}

						}

						float hh = bottom - top;

						// Lines that fit = box height / (line height + gap). Below 1 the count
						// rounds half up (0.6 gives 1, 0.4 gives 0); from 1 upward it truncates
						// (2.9 gives 2).
						float nh = (float) (hh / (h + fm));


						int numLine = 0;
						if (nh < 1) {
							BigDecimal big = new BigDecimal("" + nh);
							numLine = big.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
						} else
							numLine = (int) nh;


						// A line taller than the box whose size is above half the output height
						// scaled by getTextColorB over getTextColorA gets numLine 0, so nothing is
						// drawn.
						if (h > hh) {
							if (paint.getTextSize() > (float) textColorB / textColorA * height * 0.5)
								numLine = 0;
						}


						float strWidth = 0;
						int fontCount = 1;
						StringBuilder tempBuffData = new StringBuilder();

						ArrayList<StringBuilder> buffData = new ArrayList<StringBuilder>();
						char tempChar = 0;
						float[] widthNums = new float[text.length()];
						paint.getTextWidths(text, widthNums);
						// Wrapping adds each character's width rounded up. A line break starts a
						// new line; a character that overflows starts the next line and restarts
						// the width count with its own width.
						for(int j = 0 ; j < text.length() ;j++){
							tempChar = text.charAt(j);
							strWidth += (float) Math.ceil(widthNums[j]);// Math.ceil()向上取整
							if(strWidth <= w)
							{
								if(tempChar == '\n' || tempChar == '\r')	// 换行
								{
									fontCount++;
									buffData.add(tempBuffData);
									tempBuffData = new StringBuilder();
									strWidth = 0;
								}
								else
								{
									tempBuffData.append(tempChar);
								}
							}
							if(strWidth > w)
							{
								if(tempChar == '\n' || tempChar == '\r')	// 换行
								{
									fontCount++;
									buffData.add(tempBuffData);
									tempBuffData = new StringBuilder();
									strWidth = 0;
								}
								else
								{
									fontCount++;
									buffData.add(tempBuffData);
									tempBuffData = new StringBuilder();
									tempBuffData.append(tempChar);
									strWidth = widthNums[j];
								}
							}
						}

						// StringBuilder uses identity equality, so this adds the last builder
						// unless a line break already added that same object.
						if(!buffData.contains(tempBuffData))
						{
							buffData.add(tempBuffData);
						}

						float textx = 0;

						float ww=0;

						// With numLine other than 1, lines are drawn up to numLine at steps of
						// line height plus gap; with numLine 1, only the first line is drawn at
						// the top.
						for (int j = 0; j < buffData.size(); j++) {
							if (numLine != 1) {
								if (j < numLine) {
									String s = buffData.get(j).toString();
									float[] widthNums2 = new float[s.length()];
									paint.getTextWidths(s, widthNums2);
									ww = 0;
									for (int nn = 0; nn < s.length(); nn++) {
										ww += (float) Math.ceil(widthNums2[nn]);
									}
									// An unknown alignment keeps the previous textx, starting at
									// 0, which means left.
									switch(align){
										case "Left":
											textx =  0;
											break;
										case "Center":
											textx = (right - left) / 2 - ww/2;
											break;
										case "Right":
											textx =  right - left - ww;
											break;
									}
									canvas.drawText(s ,left + textx ,dy + top + j * h + j * fm, paint);
								} else
									break;
							} else {
								String s = buffData.get(0).toString();
								float[] widthNums2 = new float[s.length()];
								paint.getTextWidths(s, widthNums2);
								ww=0;
								for (int nn = 0; nn < s.length(); nn++) {
									ww += (float) Math.ceil(widthNums2[nn]);
								}
								switch (align) {
									case "Left":
										textx = 0;
										break;
									case "Center":
										textx = (right - left) / 2 - ww / 2;
										break;
									case "Right":
										textx = right - left - ww;
										break;
								}

								canvas.drawText(s, left + textx, top + dy, paint);
								break;
							}
						}


					}


					}

				// 水印模板  加载水印图片
				if(waterInfos!=null)
				{
					// template.waterColor is parsed as hex; text that is not hex leaves the
					// watermarks untinted.
					int waterColor=0;
					boolean setColor=false;
					if(template.waterColor!=null)
					{
						try
						{
							waterColor=Integer.parseInt(template.waterColor,16);
							setColor=true;
						}catch (NumberFormatException e)
						{
						}
					}

					for(int i = 0; i < waterInfos.length; ++i)
					{
						PolygonWaterInfo info = waterInfos[i];
						if(info != null && info.data != null && info.points != null)
						{
							Rect dsrRect = getBounds(toScreenPoints(info.points, width, height));
							XqBitmap tempWaterBitmap = null;
							// 控制图片大小
							int w = width;
							// Decode cap: the longer output side divided by half the watermark
							// count, at least 1. For example 2048 with 5 watermarks gives 2048 / 2
							// = 1024.
							if(height > width) {
								w = height;
							}
							w = w / ((waterInfos.length / 2) < 1 ? 1 : (waterInfos.length / 2));
							if(info.data instanceof Integer)
							{
								tempWaterBitmap = XqBitmapManager.decodeResourceMax(holder, getContext(), (Integer)info.data, w);
							}
							else if(info.data instanceof String)
							{
								String path = (String)info.data;
								if(path.contains(FileUtils.getStoragePath())) {
									tempWaterBitmap = XqBitmapManager.decodeFileMax(holder, path, w);
								} else {
									AssetManager am = getContext().getAssets();
									try
									{
										InputStream is = am.open(path);
										tempWaterBitmap = XqBitmapManager.decodeStreamMax(holder, is, w);
										if(is != null) {
											is.close();
										}
									}
									catch(IOException e)
									{
										e.printStackTrace();
									}
								}
							}

							if(tempWaterBitmap != null && tempWaterBitmap.bitmap != null && !tempWaterBitmap.bitmap.isRecycled())
							{

								if(setColor)
								{
									Bitmap newTempWaterBitmap = MakeMixAndEffect.colorizeBitmap(tempWaterBitmap.bitmap, waterColor);


									if(newTempWaterBitmap != null)
									{
										XqBitmapManager.release(tempWaterBitmap);
										tempWaterBitmap = XqBitmapManager.wrapBitmap(holder, newTempWaterBitmap);
									}
								}
							}

							if(tempWaterBitmap != null && tempWaterBitmap.bitmap != null && !tempWaterBitmap.bitmap.isRecycled()) {
								canvas.drawBitmap(tempWaterBitmap.bitmap, null, dsrRect, null);
							}
							XqBitmapManager.release(tempWaterBitmap);
						}
					}
				}


				if(qrCodeInfos != null && qrCodeInfos.length > 0){
						for(int i = 0 ; i < qrCodeInfos.length ; i++){
							PolygonQRCodeInfo qrCodeInfo = qrCodeInfos[i];
							if(qrCodeInfo != null && qrCodeInfo.source != null && qrCodeInfo.points != null){
								Rect qrRect =  getBounds(toScreenPoints(qrCodeInfo.points , width , height));
								XqBitmap qrCodeBitmap = null;
								int w = width;
								if(height > width) {
									w = height;
								}
								// The QR decode cap uses the same watermark-count rule, treating
								// no watermarks as a divisor of 1.
								w = w / ((waterInfos == null || (waterInfos.length / 2) < 1) ? 1 : (waterInfos.length / 2));
								if(qrCodeInfo.source instanceof Integer){
									qrCodeBitmap = XqBitmapManager.decodeResourceMax(holder ,getContext() , (int)qrCodeInfo.source , w);
								}else if(qrCodeInfo.source instanceof String){
									String path = (String)qrCodeInfo.source;
									if(path.contains(FileUtils.getStoragePath())){
										qrCodeBitmap = XqBitmapManager.decodeFileMax(holder , path , w);
									}else{
										AssetManager am = getContext().getAssets();
										try{
											InputStream inputStream = am.open(path);
											qrCodeBitmap = XqBitmapManager.decodeStreamMax(holder , inputStream , w);
											if(inputStream != null)
												inputStream.close();
										}catch (IOException e){
											e.printStackTrace();
										}
									}
								}
								if(qrCodeBitmap != null && qrCodeBitmap.bitmap != null && !qrCodeBitmap.bitmap.isRecycled() && qrRect != null){
									// The QR picture is resampled to exactly its box in RGB_565
									// before drawing.
									Bitmap temp = BitmapFactoryUtils.scaleBitmap(qrCodeBitmap.bitmap , qrRect.width() , qrRect.height() , Bitmap.Config.RGB_565);
									XqBitmapManager.release(qrCodeBitmap);
									qrCodeBitmap = XqBitmapManager.wrapBitmap(holder , temp);
								}
								if(qrCodeBitmap != null && qrCodeBitmap.bitmap != null && !qrCodeBitmap.bitmap.isRecycled() && qrRect != null){
									canvas.drawBitmap(qrCodeBitmap.bitmap , null , qrRect , null);
								}
								XqBitmapManager.release(qrCodeBitmap);
							}
						}
				}
				if(cardInfos != null && cardInfos.length>0){
					for(int i=0;i<cardInfos.length;i++){
						PolygonCardInfo cardInfo = cardInfos[i];
						if(cardInfo != null && cardInfo.cardData != null && cardInfo.cardData.card_point != null&&cardInfo.cards!=null&&cardInfo.cards.size()>0){

							PolygonCardData cardData = cardInfo.cardData;
							Rect rect=getBounds(toScreenPoints(cardData.card_point,width,height));


							//文字/icon  大小计算
							int itemHeicht = (int) (90*(height/(float)cardData.standHeight));
							// Card rows use 90, text 50, icons 70 and margin 20 units of a
							// standHeight-tall design, scaled to the output height. With
							// standHeight 1280 and output height 2048, the factor is 1.6, giving
							// 144 px rows, 80 px text, 112 px icons and a 32 px margin.
							int fontSize = (int) (50*(height/(float)cardData.standHeight));
							int iconHei=(int) (70*(height/(float)cardData.standHeight));
							int cardIconMaring=(int) ((height/(float)cardData.standHeight)*20);
							int iconY=(itemHeicht-iconHei)/2;
							int fontY=(itemHeicht-fontSize)/2;

							// selected is the icon column width at view scale; it is scaled to the
							// output width here.
							int num=(int) (cardInfo.selected*(width/(float)bounds.width()));

							if(num>0&&cardInfo.index>0){
								//绘制 卡片Icon
								Matrix m = new Matrix();
								// Only the first index rows, the ones layoutCard found room for,
								// are drawn; each icon is tinted with thumberColor and scaled to
								// the icon height.
								for(int j=0;j<cardInfo.index;j++){
									CardInfo card = cardInfo.cards.get(j);


									PolygonCardData tempCardData=cardInfo.cardData;
									if(tempCardData!=null) {
										String assetKey = "Resource/cardIcon/"+cardInfo.cardData.thumbImageType+"_"+card.key+".png";
										AssetManager am = getContext().getAssets();
										try
										{
											InputStream is = am.open(assetKey);
											XqBitmap tempCardBitmap = XqBitmapManager.decodeStream(holder,is,num,iconHei);
											is.close();
											if(tempCardBitmap!=null&&tempCardBitmap.bitmap!=null&&!tempCardBitmap.bitmap.isRecycled()){
												//icon颜色染色
												Bitmap newTempCardBitmap = MakeMixAndEffect.colorizeBitmap(tempCardBitmap.bitmap,tempCardData.thumberColor);
												XqBitmapManager.release(tempCardBitmap);
												tempCardBitmap = XqBitmapManager.wrapBitmap(holder,newTempCardBitmap);
												if(tempCardBitmap!=null&&tempCardBitmap.bitmap!=null&&!tempCardBitmap.bitmap.isRecycled()){
													m.reset();
													//比例绘制
													float paramsScale = ((float) iconHei) / tempCardBitmap.bitmap.getHeight();
													m.setScale(paramsScale, paramsScale);
													//平移  矩阵绘制
													float lenx = rect.left;
													float leny = rect.top + (j* itemHeicht)+iconY;
													m.postTranslate(lenx , leny);
													canvas.drawBitmap(tempCardBitmap.bitmap, m, null);
													//释放bitmap
													XqBitmapManager.release(tempCardBitmap);
												}
											}
										}
										catch(IOException e){}
									}
							}
								//绘制字体
								if(cardInfo.indexMap!=null){
									// Text shows the number of characters layoutCard found to fit
									// at view scale; since the font scales with the output too,
									// the same count fits.
									Paint paint = new Paint();
									if(cardInfo.cardData!=null){
										paint.setColor(cardInfo.cardData.textColor);
									}
									paint.setTextSize(fontSize);
									paint.setAntiAlias(true);
									float baseYoffset = -paint.ascent();
									for(int j=0;j<cardInfo.index;j++){

										CardInfo card = cardInfo.cards.get(j);

										if(card != null&&!TextUtils.isEmpty(card.itemValue)) {
											String currentLine = card.itemValue;
											// Every drawn row's key must be in indexMap, since the
											// count is unboxed.
											int byteInLineCount=cardInfo.indexMap.get(card.key);
											if(num>0){
												float confileX = num + cardIconMaring;
												canvas.drawText(currentLine , 0 , byteInLineCount , rect.left+confileX ,rect.top + (j* itemHeicht)+fontY
														+baseYoffset , paint);
											}else{
												canvas.drawText(currentLine , 0 , byteInLineCount , rect.left ,rect.top + (j* itemHeicht)+fontY
														+baseYoffset , paint);
											}
										}

									}
								}
							}
						}
					}
				}

				// Clearing dirty2 lets onDraw and buildPageBitmap work again after a render.
				dirty2 = false;
			}
			else
			{
				dirty2 = false;
			}
		}
		return out;
	}
    private Object extraData;

    /**
     * 释放资源
     */
    public void releaseResources() {
        // Detaches the init listener, interrupts both load threads, releases every layer and slot
        // bitmap, empties the crop cache, and finally clears all XqBitmapManager entries under
        // cacheKey.
        if (null != initListener) {
            initListener = null;
        }
        // interrupt only sets the thread's interrupt flag; the reference is dropped so a later
        // load starts a new thread.
        if (null != loadThread && !loadThread.isInterrupted()) {
            loadThread.interrupt();
            loadThread = null;
            PLog.log("666666", "释放线程加载图片");
        }
        if (null != loadThread2 && !loadThread2.isInterrupted()) {
            loadThread2.interrupt();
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

        if (imageInfos != null && imageInfos.length > 0) {
            for (int i = 0; i < imageInfos.length; i++) {
                PolygonImageInfoV2 info = imageInfos[i];
                // Only srcBitmap and cropBitmap are released per slot here; the final clear under
                // cacheKey covers the view's other allocations.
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


        recycleCachedBitmaps();

        if (isDrawingCacheEnabled()) {
            destroyDrawingCache();
        }

        XqBitmapManager.clear(cacheKey, true);
    }

    /**
     * Drops the crop cache and the tiled texture only, leaving the other layers in place.
     */
    public void clearOverlay() {
        recycleCachedBitmaps();
        XqBitmapManager.release(backgroundBitmap2);
        backgroundBitmap2 = null;
    }

    /**
     * Recycles and clears every cached crop while holding the cache lock, so buildPageBitmap
     * cannot insert an entry halfway through.
     */
    private void recycleCachedBitmaps() {
        synchronized (bitmapCache) {
            for (int i = 0; i < bitmapCache.size(); i++) {
                Bitmap bmp = bitmapCache.valueAt(i);
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            bitmapCache.clear();
        }
    }

    // Helper method to load a page in the background
    private void loadPageInBackground(final int index) {
        // Builds one slot's full-quality crop off the main thread; the result reaches onDraw
        // through bitmapCache.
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
        // Any refresh still pending is removed before a new one is posted, so a run of calls ends
        // in a single refresh after the last one.
        handler.removeCallbacks(refreshTask);
        // Schedule the refresh task
        handler.postDelayed(refreshTask, duration);
    }
    /**
     * Runnable posted by scheduleRefresh; pendingIndex is the slot it is meant for.
     */
    private Runnable refreshTask;
    private int pendingIndex;

    /**
     * Builds a slot's crop at higher quality: decodes the photo at its displayed size capped at
     * defaultSize, applies rotation, mirror, effect blend and degree rotation, crops it to the
     * polygon, and stores it in bitmapCache. Example: source width 500 at scale 1.5 gives 750,
     * which a defaultSize of 1024 leaves at 750.
     */
    private void buildPageBitmap(int index) {
        if (imageInfos == null || index < 0 || index >= imageInfos.length)
            return;

        PolygonImageInfoV2 info = imageInfos[index];

        if (info == null || info.polygon == null || info.srcBitmap == null || info.srcBitmap.bitmap == null)
            return;

        //裁剪并缩放
        final int srcWidth = info.srcBitmap.bitmap.getWidth();
        // srcBitmap dimensions times scale give the size the slot shows, which sets the decode
        // size.
        final int srcHeight = info.srcBitmap.bitmap.getHeight();
        Point[] screenPts = toScreenPoints(info.polygon, bounds.width(), bounds.height());

        int width = (int) (info.scale * srcWidth);
        int height = (int) (info.scale * srcHeight);
        int size = width > height ? width : height;
        if (size > defaultSize) {
            size = defaultSize;
        }

        XqBitmap b2 = XqBitmapManager.decodeFile(cacheKey, info.photo.pic, size, size);

        if (b2 != null && b2.bitmap != null) {

            // A decode more than 20 pixels over the requested size is scaled down again.
            if ((b2.bitmap.getWidth() > b2.bitmap.getHeight() ? b2.bitmap.getWidth() : b2.bitmap.getHeight()) > size + 20) {
                Bitmap bitmap = Utils.scaleBitmap(b2.bitmap, size);
                XqBitmapManager.release(b2);
                b2 = XqBitmapManager.wrap(cacheKey, bitmap);
            }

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
            // When the slot has an effect, it is applied to a copy so the plain bitmap stays
            // available for blending.
            if (b2 != null && b2.bitmap != null && info.effect > 0 && info.effect > 0) {
                Bitmap ret = MakeMixAndEffect.applyEffectItemAt(getContext(), b2.bitmap.copy(Bitmap.Config.ARGB_8888, true), info.effect, true);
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

            // The effect layer is rotated like the base image so the two line up when blended.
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

                // scaleX maps the rotated bitmap to the displayed width.
                float scaleX = (float) width / (float) b2.bitmap.getWidth();
                Bitmap b3 = null;
                // The effect is blended in only when mixAlpha is positive; otherwise the plain
                // image is cropped.
                if (effectFgXqBitmap != null && effectFgXqBitmap.bitmap != null && !effectFgXqBitmap.bitmap.isRecycled() && info.mixAlpha > 0) {
                    Bitmap effectFg = ImageProcessor.blendBitmaps(b2.bitmap, effectFgXqBitmap.bitmap, info.mixAlpha, Bitmap.Config.ARGB_8888);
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

                // A render started meanwhile makes this result stale, so it is dropped before it
                // reaches the cache.
                if (dirty2 == true) {
                    return;
                }
                synchronized (bitmapCache) {
                    // Marking the slot active lets onDraw use this crop even while the slot is the
                    // one being touched.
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
    } //当前加载的图片

    /**
     * 查找处在指定坐标位置的照片
     *
     * @param px X坐标
     * @param py Y坐标
     * @return -1:没照片
     */
    private int findImageAt(int px, int py) {
        // Slots are scanned from the last to the first, matching draw order, so where polygons
        // overlap the one drawn on top wins. Slots without a srcBitmap are skipped.
        int result = -1;
        if (imageInfos != null) {
            for (int i = imageInfos.length - 1; i >= 0; i--) {
                PolygonImageInfoV2 info = imageInfos[i];
                if (info != null && info.polygon != null && info.srcBitmap != null) {
                    Point[] pts = toScreenPoints(info.polygon, bounds.width(), bounds.height());
                    Path path = buildPath(pts);
                    Rect r = getBounds(pts);
                    if (r != null) {
                        Region r1 = new Region();
                        // The region is the polygon path clipped to its own bounding box, which
                        // gives an exact point-in-polygon test.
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
        // Same reverse scan and region test as findImageAt, over the QR polygons.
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
        // Same reverse scan and region test over the signature polygons.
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
        // Same test over each card area's card_point, which layoutCard trims to the rows that fit.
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
        // The header is hit-testable only after its bitmap has been loaded.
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
        // Text polygons come straight from the template, so this runs even before any text has
        // been drawn.
        int result = -1;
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

    /**
     * Called on every size change; existing slots reload with or without default effects, matching
     * the template's flag.
     */
    private void updateBounds(int w, int h) {
        bounds = new Rect(0, 0, w, h);

        if (imageInfos != null) {
            if (template.isEffDefault) {
                startLoading(true);
            } else {
                startLoading(false);
            }

        }
    }

    /**
     * Replaces any running load thread with a new one that holds syncLock for the whole reload, so
     * reloads run one at a time. It tells the init listener on the main thread, decides
     * cacheEnabled for the current image count, runs reloadBitmaps, and then clears loadThread on
     * the main thread.
     */
    private void startLoading(final boolean isDefault) {
        if (loadThread != null && !loadThread.isInterrupted()) {
            loadThread.interrupt();
            loadThread = null;
        }
        loadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (syncLock) {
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
    /**
     * Lock held by each load thread for its whole reload.
     */
    private Object syncLock = new Object();
    private Thread loadThread2;

    /**
     * 是否加载完成
     */
    public boolean isLoadDone() {
        // Returns disableCache, which AsynchronousLoadPicRunnable sets at the start of its run and
        // clears at the end.
        return disableCache;
    }

    /**
     * 是否有足够内存缓存图片
     *
     * @param page 图片数量
     * @return
     */
    public boolean hasEnoughMemory(int page) {
        // The budget is the smaller of total device memory and the heap limit. Example:
        // defaultSize 1024 and 4 photos need 1024 x 1024 x 4 x 4 = 16 MiB, so the budget must
        // exceed 64 MiB.
        long maxMem = Runtime.getRuntime().maxMemory();
        long sysMem = Utils.getTotalMemory(getContext());
        if (sysMem > maxMem) {
            sysMem = maxMem;
        }
        // 可用内存的1/4 要大于全部图片所需的内存
        return sysMem / 4L > (long) defaultSize * defaultSize * page * 4L;
    }
    private int index;
	private int loadProgress;

	/**
	 * Reloads every template layer for the current bounds, then starts the photo loader.
	 * bitmapsReady stays false while the layers change, so onDraw and touch handling wait.
	 * isLisRefresh forces layers and slot bitmaps to decode again and makes loadImageInfo refit
	 * images to their polygons.
	 */
	private void reloadBitmaps(boolean isLisRefresh)
	{
		//回收所有图片，重新加载图片
		if(imageInfos != null)
		{
			// Cached crops belong to the old layout, so they are dropped first.
			recycleCachedBitmaps();
			bitmapsReady = false;
			//background
			if(template.backgroud != null)
			{
				// The same background object is not decoded twice across reloads.
				if(backgroundKey != template.backgroud)
				{
					backgroundKey = template.backgroud;
					int maxBgSize = this.bounds.width() > this.bounds.height() ? this.bounds.width() : this.bounds.height();
					if(template.restype == 0)
					{
						// The background is decoded against the view and then capped at the longer
						// view side.
						backgroundBitmap = XqBitmapManager.decodeResource(cacheKey, getContext(), (Integer)template.backgroud, this.bounds.width(), this.bounds.height());
					}
					else
					{
						String file = (String)template.backgroud;
						if(file.contains(FileUtils.getStoragePath()))
						{
							backgroundBitmap = XqBitmapManager.decodeFile(cacheKey, file, this.bounds.width(), this.bounds.height());
						}
						else
						{
							AssetManager am = getContext().getAssets();
							try
							{
								InputStream is = am.open(file);
								backgroundBitmap = XqBitmapManager.decodeStream(cacheKey, is, this.bounds.width(), this.bounds.height());
								if(is != null)
								{
									is.close();
								}
							}
							catch(IOException e)
							{
								e.printStackTrace();
							}
						}
					}
					if(backgroundBitmap != null)
					{
						backgroundBitmap.setKeep(true);
					}
					//变小
					if(backgroundBitmap != null && backgroundBitmap.bitmap != null && backgroundBitmap.bitmap.getWidth() > maxBgSize)
					{
						Bitmap b = Utils.scaleToSize(backgroundBitmap.bitmap, maxBgSize);
						XqBitmapManager.recycle(backgroundBitmap);
						backgroundBitmap = XqBitmapManager.wrap(cacheKey, b);
						if(backgroundBitmap != null)
						{
							backgroundBitmap.setKeep(true);
						}
					}
				}
			}
			else//背景为null
			{
				XqBitmapManager.recycle(backgroundBitmap);
				backgroundBitmap = null;
				backgroundKey = null;
			}
			//background2
			if(template.wenliIndex != -1 && template.mixAlpha != -1 && template.mixStr != null)
			{
				// The texture decode is capped at half the longer view side, blended onto the
				// background colour, and stored as the tiled layer; alphaScale records how much
				// the decode was shrunk so tiles are drawn at the original size.
				int maxBgSize = this.bounds.height() > this.bounds.width() ? this.bounds.height() / 2 : this.bounds.width() / 2;
				//1.取原图大小
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeResource(getResources(), template.wenliIndex, options);
				int oriWidth = options.outWidth;//原始大小
				//2.读文理图
				XqBitmap wxbitmap = XqBitmapManager.decodeResourceMaxSize(cacheKey, getContext(), template.wenliIndex, maxBgSize);
				if(wxbitmap != null && wxbitmap.bitmap != null)
				{
					int width = wxbitmap.bitmap.getWidth();
					int height = wxbitmap.bitmap.getHeight();
					//纯色背景
					XqBitmap color = createColorBitmap(template.clrBackground, width, height);
					//3.做混合效果
					Bitmap effectBitmap = MakeMixAndEffect.blendBitmaps(color.bitmap, wxbitmap.bitmap, 0, template.mixStr, template.mixAlpha);
					//回收资源
					if(wxbitmap != null && wxbitmap.bitmap != null && !wxbitmap.bitmap.isRecycled() && effectBitmap != null && !effectBitmap.equals(wxbitmap.bitmap))
					{
						XqBitmapManager.release(wxbitmap, true);
					}
					else
					{
						XqBitmapManager.release(wxbitmap, false);
					}
					if(color != null && color.bitmap != null && !color.bitmap.isRecycled() && effectBitmap != null && !effectBitmap.equals(color.bitmap))
					{
						XqBitmapManager.recycle(color);
					}
					else
					{
						XqBitmapManager.release(color, false);
					}
					//4.创建bitmap
					XqBitmapManager.recycle(backgroundBitmap2);
					backgroundBitmap2 = XqBitmapManager.wrap(cacheKey, effectBitmap);
					if(backgroundBitmap2 != null)
					{
						backgroundBitmap2.setKeep(true);
						alphaScale = (float)oriWidth / (float)effectBitmap.getWidth();
					}
					//5.纯色背景和混合图做背景图
					colorBackgroundBitmap = createBackgroundBitmap(template.clrBackground, effectBitmap, this.bounds.width(), this.bounds.height());
				}
			}
			else
			{
				XqBitmapManager.recycle(colorBackgroundBitmap);
				colorBackgroundBitmap = createBackgroundBitmap(template.clrBackground, null, this.bounds.width(), this.bounds.height());
			}
			//pic3_4
			if(template.pic3_4 != null)
			{
				// Reference comparison, as for backgroundKey.
				if(holder != template.pic3_4)
				{
					holder = template.pic3_4;
					int maxBgSize = this.bounds.width() > this.bounds.height() ? this.bounds.width() : this.bounds.height();
					if(template.restype == 0)
					{
						backgroundBitmap3 = XqBitmapManager.decodeResource(cacheKey, getContext(), (Integer)template.pic3_4, this.bounds.width(), this.bounds.height());
					}
					else
					{
						String file = (String)template.pic3_4;
						if(file.contains(FileUtils.getStoragePath()))
						{
							backgroundBitmap3 = XqBitmapManager.decodeFile(cacheKey, file, this.bounds.width(), this.bounds.height());
						}
						else
						{
							AssetManager am = getContext().getAssets();
							try
							{
								InputStream is = am.open(file);
								backgroundBitmap3 = XqBitmapManager.decodeStream(cacheKey, is, this.bounds.width(), this.bounds.height());
								if(is != null)
								{
									is.close();
								}
							}
							catch(IOException e)
							{
								PLog.log("AssetManager IOException" + e.toString());
							}
						}
					}
					if(backgroundBitmap3 != null)
					{
						backgroundBitmap3.setKeep(true);
					}
					//变小
					if(backgroundBitmap3 != null && backgroundBitmap3.bitmap != null && backgroundBitmap3.bitmap.getWidth() > maxBgSize)
					{
						Bitmap b = Utils.scaleToSize(backgroundBitmap3.bitmap, maxBgSize);
						XqBitmapManager.recycle(backgroundBitmap3);
						backgroundBitmap3 = XqBitmapManager.wrapAndKeep(cacheKey, b, true);
					}
				}
			}
			else
			{
				XqBitmapManager.recycle(backgroundBitmap3);
				backgroundBitmap3 = null;
				holder = null;
			}
			//可变图层
			if(template.variableFgData != null && template.variableFgData.size() > 0)
			{
				// A fresh array for each reload; each entry decodes its bitmap at once.
				varFgInfos = new PolygonVarFgInfo[this.template.variableFgData.size()];
				for(int i = 0; i < this.template.variableFgData.size(); ++i)
				{
					PolygonVariableFgData vs = this.template.variableFgData.get(i);
					if(vs != null)
					{
						PolygonVarFgInfo v = new PolygonVarFgInfo();
						v.data = vs;
						varFgInfos[i] = v;
						loadVarFgBitmap(v);
					}
				}
			}
			//logo图
			if(template.header_pic != null && template.header_point != null)
			{
				// The header is rebuilt from the template on every reload, which also picks up a
				// path saved by clipCallback.
				headerInfo = new PolygonHeaderInfo();
				headerInfo.data = template.header_pic;
				headerInfo.points = template.header_point;
				loadHeaderBitmap(headerInfo, isLisRefresh);
			}
			// On refresh the slot previews are recycled so the loader decodes them again for the
			// new size.
			if(isLisRefresh)
			{
				//切割图
				for(int i = 0; i < imageInfos.length; i++)
				{
					XqBitmapManager.recycle(imageInfos[i].bitmap);
				}
			}
			//水印
			if(template.pic_water.size() > 0 && template.water_point.size() == template.pic_water.size())
			{
				// Watermarks are built only when the template has as many points as pictures.
				waterInfos = new PolygonWaterInfo[template.pic_water.size()];
				for(int i = 0; i < template.pic_water.size(); i++)
				{
					PolygonWaterInfo p = new PolygonWaterInfo();
					p.data = template.pic_water.get(i);
					p.points = template.water_point.get(i);
					waterInfos[i] = p;
					loadWaterBitmap(p, isLisRefresh);
				}
			}
			// QR slots with an empty source keep their polygon for tapping but load no picture.
			if(template.qrcode_point.size() > 0 && template.qrcode_point.size() == template.qrcode_pic.size())
			{
				qrCodeInfos = new PolygonQRCodeInfo[template.qrcode_point.size()];
				for(int i = 0; i < template.qrcode_point.size(); i++)
				{
					PolygonQRCodeInfo q = new PolygonQRCodeInfo();
					q.source = template.qrcode_pic.get(i);
					q.points = template.qrcode_point.get(i);
					qrCodeInfos[i] = q;
					if(q.source != null && !q.source.equals(""))
					{
						loadInfoBitmap(q, isLisRefresh);
					}
				}
			}

			//模板底板
			if(template.cardDatas != null && template.cardDatas.size() > 0)
			{
				// Each card area is filled from the template and laid out straight away.
				cardInfos = new PolygonCardInfo[template.cardDatas.size()];
				for(int i = 0; i < template.cardDatas.size(); i++)
				{
					PolygonCardData ca = template.cardDatas.get(i);
					PolygonCardInfo c = new PolygonCardInfo();
					if(ca != null)
					{
						c.cardData = ca;
						try
						{
							//筛选有效的选项
							List<CardInfo> cardInfo = new ArrayList();
							// Keeps, for each default option, every globally selected card with
							// the same key; when none are selected, a deep copy of the defaults is
							// used instead.
							if(CardResource.cardList != null && ca.autoOptionKey != null)
							{
								for(int k = 0; k < ca.autoOptionKey.size(); k++)
								{
									CardInfo info = ca.autoOptionKey.get(k);
									for(int j = 0; j < CardResource.cardList.size(); j++)
									{
										CardInfo temp = CardResource.cardList.get(j);
										if(info.key.equals(temp.key) && temp.isSel)
										{
											cardInfo.add(temp);
										}
									}
								}
								if(cardInfo != null && cardInfo.size() > 0)
								{
									c.cards = cardInfo;
								}
								else
								{
									c.cards = ArrayListToDeepClone.deepCopyList(ca.autoOptionKey);
								}
							}
							else
							{
								c.cards = ArrayListToDeepClone.deepCopyList(ca.autoOptionKey);
							}
						}
						catch(IOException e)
						{
							e.printStackTrace();
						}
						catch(ClassNotFoundException e)
						{
							e.printStackTrace();
						}
					}
					cardInfos[i] = c;
					layoutCard(c);
				}
			}
			// Template layers are ready; photos may still be loading.
			bitmapsReady = true;
			//计算缓存的图片大小
			if(imageInfos != null && imageInfos.length > 0)
			{
				// Works out a preview size per photo: the longer side divided by half the photo
				// count. While two ARGB copies per photo would not fit next to memory already
				// used, the size drops by 10 and loadProgress grows by 10, stopping once it fits
				// or the size reaches defaultSize.
				int num = imageInfos.length / 2;
				if(num < 1)
				{
					num = 1;
				}
				int w = 0;
				w = this.bounds.height() > this.bounds.width() ? this.bounds.height() : this.bounds.width();
				w /= num;
				long cb = XqBitmapManager.getUsedMemory();
				long tb = XqBitmapManager.getMaxMemory();
				memoryCheck:
				for(; ; )
				{
					// 图片所占内存 格式argb，图片是两份
					long nb = XqBitmapManager.getBitmapByteCount(w, w, Bitmap.Config.ARGB_8888) * imageInfos.length * 2;
					if((nb + cb) < tb)
					{
						break memoryCheck;
					}
					else
					{
						loadProgress = loadProgress + 10;
						w = w - 10;
						if(w > defaultSize)
						{
							continue memoryCheck;
						}
						break memoryCheck;
					}
				}
			}
			// A photo loader is started only when none is recorded; it decodes every slot.
			if(loadThread2 == null)
			{
				loadThread2 = new Thread(new AsynchronousLoadPicRunnable(isLisRefresh));
				loadThread2.start();

			}
			postInvalidate();

		}

	}

	/**
	 * 创建纯色bitmap
	 *
	 * @param color 颜色 #aarrggbb
	 */
	private XqBitmap createColorBitmap(int color, int width, int height)
	{
		// Makes an ARGB bitmap of the given size filled with one colour; null when allocation
		// fails.
		XqBitmap bitmap = XqBitmapManager.createBitmap(cacheKey, width, height, Bitmap.Config.ARGB_8888);
		//画纯色背景
		if(bitmap != null && bitmap.bitmap != null)
		{
			Canvas canvas = new Canvas(bitmap.bitmap);
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			canvas.drawColor(color);
		}
		else
		{
			bitmap = null;
		}
		return bitmap;
	}

	//头部图
	private void loadHeaderBitmap(PolygonHeaderInfo header, boolean force)
	{
		// Moves the header polygon to the origin to get headerBounds, decodes the header picture
		// at that size, and stores an exact RGB_565 resample of it. Skipped when a bitmap exists
		// unless force.
		if(header != null && header.points != null)
		{
			if(force || header.bitmap == null)
			{
				Point[] points = toScreenPoints(header.points, bounds.width(), bounds.height());
				//点，平移到左上角
				int pointsSize = points.length;
				Point[] points2 = new Point[pointsSize];
				// Starts above any coordinate so the first point replaces it.
				int xMin = 134217727;
				int yMin = 134217727;
				for(int i = 0; i < pointsSize; i++)
				{
					if(points[i].x < xMin)
					{
						xMin = points[i].x;
					}
					if(points[i].y < yMin)
					{
						yMin = points[i].y;
					}
				}
				for(int i = 0; i < pointsSize; i++)
				{
					points2[i] = new Point(points[i].x - xMin, points[i].y - yMin);
				}
				headerBounds = getBounds(points2);
				if(headerBounds != null)
				{
					//图片
					XqBitmap bitmap = null;
					if(header.data instanceof Integer)
					{
						bitmap = XqBitmapManager.decodeResource(cacheKey, getContext(), (Integer)header.data, headerBounds.width(), headerBounds.height());
					}
					else if(header.data instanceof String)
					{
						String str = (String)header.data;
						if(str.contains(FileUtils.getStoragePath()))
						{
							bitmap = XqBitmapManager.decodeFile(cacheKey, str, headerBounds.width(), headerBounds.height());
						}
						else
						{
							AssetManager am = getContext().getAssets();
							try
							{
								InputStream is = am.open(str);
								bitmap = XqBitmapManager.decodeStream(cacheKey, is, headerBounds.width(), headerBounds.height());
								if(is != null)
								{
									is.close();
								}
							}
							catch(IOException e)
							{
								e.printStackTrace();
							}

						}
					}
					if(bitmap != null && bitmap.bitmap != null && !bitmap.bitmap.isRecycled())
					{
						//变小
						Bitmap b = BitmapFactoryUtils.createScaledBitmap(bitmap.bitmap, headerBounds.width(), headerBounds.height(), Bitmap.Config.RGB_565);
						XqBitmapManager.recycle(bitmap);
						header.bitmap = XqBitmapManager.wrap(cacheKey, b);
						if(header.bitmap != null)
						{
							header.bitmap.setKeep(true);
						}
					}
				}
			}
		}
	}

	//水印
	private void loadWaterBitmap(PolygonWaterInfo water, boolean force)
	{
		// Decodes a watermark capped at the longer view side divided by half the watermark count,
		// then tints it with template.waterColor when that parses as hex.
		if(water != null && water.points != null)
		{
			if(force || water.bitmap == null)
			{
				int maxSize = waterInfos.length / 2;
				maxSize = maxSize >= 1 ? maxSize : 1;
				int width = bounds.height() > bounds.width() ? bounds.height() : bounds.width();
				width /= maxSize;
				XqBitmap bitmap = null;
				if(water.data instanceof Integer)
				{
					bitmap = XqBitmapManager.decodeResourceMaxSize(cacheKey, getContext(), (Integer)water.data, width);
				}
				else if(water.data instanceof String)
				{
					String str = (String)water.data;
					if(str.contains(FileUtils.getStoragePath()))
					{
						bitmap = XqBitmapManager.decodeFileMaxSize(cacheKey, str, width);
					}
					else
					{

						AssetManager am = getContext().getAssets();
						try
						{
							InputStream is = am.open(str);
							bitmap = XqBitmapManager.decodeStreamMaxSize(cacheKey, is, width);
							if(is != null)
							{
								is.close();
							}
						}
						catch(IOException e)
						{
							e.printStackTrace();
						}
					}
				}
				if(bitmap != null)
				{
					bitmap.setKeep(true);
				}
				//变色
				boolean enableColor = false;//变色
				if(template.waterColor != null) //是否有变色
				{
					try
					{
						Integer.parseInt(template.waterColor, 16);
						enableColor = true;
					}
					catch(NumberFormatException ignored)
					{
					}
				}
				if(bitmap != null && bitmap.bitmap != null && !bitmap.bitmap.isRecycled() && enableColor==true)
				{
					int color = Integer.parseInt(template.waterColor, 16);
					Bitmap b = MakeMixAndEffect.colorizeBitmap(bitmap.bitmap, color);
					XqBitmapManager.recycle(bitmap);
					water.bitmap = XqBitmapManager.wrap(cacheKey, b);
					if(water.bitmap != null)
					{
						water.bitmap.setKeep(true);
					}
				}
				else
				{
					water.bitmap = bitmap;
				}
			}
		}
	}

	//可变用前景
	private void loadVarFgBitmap(PolygonVarFgInfo varFgInfo)
	{
		// Decodes one variable foreground into its rectangle's size, tints it unless colorInt is
		// -1, and marks it kept.
		if(varFgInfo != null && varFgInfo.data != null && varFgInfo.data.rect_point != null)
		{
			PointF[] shapePoints = varFgInfo.data.rect_point;
			Rect bounds = computeBounds(toScreenPoints(shapePoints, this.bounds.width(), this.bounds.height()), true);
			if(bounds != null)
			{
				// A zero-height or zero-width box is widened by one pixel so the decode gets a
				// usable target size.
				if(bounds.bottom == bounds.top)
				{
					bounds.bottom = bounds.bottom + 1;
				}
				if(bounds.left == bounds.right)
				{
					bounds.right = bounds.right + 1;
				}
				String path = varFgInfo.data.filePath;
				if(path != null)
				{

					XqBitmap bitmap = null;
					if(path.contains(FileUtils.getStoragePath()))
					{
						bitmap = XqBitmapManager.decodeFile(cacheKey, path, bounds.width(), bounds.height());
					}
					else
					{
						AssetManager am = getContext().getAssets();
						try
						{
							InputStream is = am.open(path);
							bitmap = XqBitmapManager.decodeStream(cacheKey, is, bounds.width(), bounds.height());
							if(is != null)
							{
								is.close();
							}
						}
						catch(IOException e)
						{
							e.printStackTrace();
						}
					}
					//变色
					if(bitmap != null && bitmap.bitmap != null && !bitmap.bitmap.isRecycled() && varFgInfo.data.colorInt != -1)
					{
						Bitmap b = MakeMixAndEffect.colorizeBitmap(bitmap.bitmap, varFgInfo.data.colorInt);
						XqBitmapManager.recycle(bitmap);
						bitmap = XqBitmapManager.wrap(cacheKey, b);
					}
					if(bitmap != null)
					{
						bitmap.setKeep(true);
					}
					varFgInfo.bitmap = bitmap;
				}
			}
		}
	}

	//模板框
	private void layoutCard(PolygonCardInfo c)
	{
		// Fits a card list into its area. Rows are 90 units of standHeight tall, and rows are
		// removed while the list would end below the view height minus the icon margin. Example:
		// view height 1280, standHeight 1280, top 1000 and 4 cards give bottom 1360 against a
		// limit of 1270, so 3 rows stay.
		if(c != null && c.cardData != null && c.cardData.card_point != null && c.cards != null && c.cards.size() > 0)
		{
			int len = c.cards.size();
			PolygonCardData cardData = c.cardData;
			PointF[] points = cardData.card_point;
			Rect bounds = getBounds(toScreenPoints(points, this.bounds.width(), this.bounds.height()));
			int itemSize = (int)(90 * ((float)this.bounds.height() / cardData.standHeight));
			int imgSize = (int)(70 * ((float)this.bounds.height() / cardData.standHeight));
			int fontSize = (int)(50 * ((float)this.bounds.height() / cardData.standHeight));
			int textMarge = (int)(20 * ((float)this.bounds.height() / cardData.standHeight));
			int mapMarge = (itemSize - imgSize) / 2;
			int h = itemSize * len + bounds.top;
			while(h > this.bounds.height() - mapMarge)//超出边框，缩小个数
			{
				len--;
				h -= itemSize;
			}
			//控制选项个数
			c.index = len;
			// The area is rewritten, in normalized coordinates, to the height of the rows that
			// fit; the template data keeps this trimmed rectangle afterwards.
			h = h - bounds.top;
			cardData.card_point = new PointF[]
					{
							new PointF((float)bounds.left / this.bounds.width(), (float)bounds.top / this.bounds.height()),
							new PointF((float)bounds.right / this.bounds.width(), (float)bounds.top / this.bounds.height()),
							new PointF((float)bounds.right / this.bounds.width(), (float)(h + bounds.top) / this.bounds.height()),
							new PointF((float)bounds.left / this.bounds.width(), (float)(h + bounds.top) / this.bounds.height()),
					};
			//图片大小
			List<Point> sizes = new ArrayList();
			// Only the image bounds are read here, to find the widest icon without decoding
			// pixels.
			for(int i = 0; i < len; i++)
			{
				CardInfo card = c.cards.get(i);
				if(c.cardData != null)
				{

					String key = c.cardData.thumbImageType + "_" + card.key + ".png";
					String path = "Resource/cardIcon/" + key;
					AssetManager am = getContext().getAssets();
					try
					{
						InputStream is = am.open(path);
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inJustDecodeBounds = true;
						BitmapFactory.decodeStream(is, null, opts);
						is.close();
						Point p = new Point();
						p.x = opts.outWidth;
						p.y = opts.outHeight;
						sizes.add(p);
					}
					catch(IOException e)
					{
					}
				}
			}
			// The widest icon, scaled to the icon height, sets the icon column width. Example: a
			// 140x100 icon with imgSize 70 gives 98.
			Point min = findMaxPoint(sizes);
			int w = min.x;
			float dirH = imgSize;//高度
			float realH = min.y;//真实高度
			if(w != 0)
			{
				w = (int)(w * (dirH / realH));
			}
			c.selected = w;
			int maxW = w > 0 ? bounds.width() - (w + textMarge) : bounds.width();//文字可占的宽度
			//图标
			if(w > 0 && len > 0)
			{
				// One icon per fitted row, tinted when thumberColor is non-zero; the list keeps a
				// null where an asset is missing.
				List<XqBitmap> bs = new ArrayList();
				for(int i = 0; i < len; i++)
				{
					XqBitmap tb = null;
					CardInfo card = c.cards.get(i);
					PolygonCardData data = c.cardData;
					if(data != null)
					{
						String key = c.cardData.thumbImageType + "_" + card.key + ".png";
						String path = "Resource/cardIcon/" + key;
						AssetManager am = getContext().getAssets();
						try
						{
							InputStream is = am.open(path);
							tb = XqBitmapManager.decodeStream(cacheKey, is, w, imgSize);
							is.close();
							//变色
							if(tb != null && tb.bitmap != null && !tb.bitmap.isRecycled() && data.thumberColor != 0)
							{
								int color = data.thumberColor;
								Bitmap b = MakeMixAndEffect.colorizeBitmap(tb.bitmap, color);
								XqBitmapManager.recycle(tb);
								tb = XqBitmapManager.wrap(cacheKey, b);
							}
							if(tb != null)
							{
								tb.setKeep(true);
							}
						}
						catch(IOException e)
						{
						}
					}
					bs.add(tb);
				}
				c.bitmaps = bs;
			}
			//文字
			if(c.cards != null && c.cards.size() > 0 && len > 0)
			{
				// Each row's text loses characters from the end until it fits the width left
				// beside the icon column, and the number of characters kept is stored by card key.
				Paint paint = new Paint();
				paint.setTextSize(fontSize);
				paint.setAntiAlias(true);
				HashMap<String, Integer> maps = new HashMap();
				for(int i = 0; i < len; i++)
				{
					CardInfo card = c.cards.get(i);
					if(card != null && !TextUtils.isEmpty(card.itemValue))
					{
						String strPoco = card.itemValue;
						float len1 = paint.measureText(strPoco);
						while(true)
						{
							if(len1 <= maxW)
							{
								maps.put(card.key, strPoco.length());
								break;
							}
							strPoco = strPoco.substring(0, strPoco.length() - 1);
							len1 = paint.measureText(strPoco);
						}
					}
				}
				c.indexMap = maps;
			}
		}
	}

	/**
	 * Returns the point with the largest x (the first on ties), or 0,0 for an empty list; a
	 * negative x is raised to 0 on the returned list element itself.
	 */
	private Point findMaxPoint(List<Point> points)
	{
		Point maxPoint;
		if(points == null || points.size() == 0)
		{
			maxPoint = new Point();
			maxPoint.x = 0;
			maxPoint.y = 0;
			return maxPoint;
		}
		maxPoint = points.get(0);
		int index = 1;
		while(true)
		{
			if(index >= points.size())
			{
				break;
			}
			Point point = points.get(index);
			if(point.x > maxPoint.x)
			{
				maxPoint = points.get(index);
			}
			index++;
		}
		if(maxPoint.x < 0)
		{
			maxPoint.x = 0;
		}
		return maxPoint;
	}
	private static final int HANDLER_MSG_UPDATE = 25;

	private Handler handler2 = mainHandler;
	private int bkColor;

	/**
	 * Decodes a QR picture capped at the longer view side divided by half the watermark count, and
	 * resamples it to its box in RGB_565.
	 */
	private void loadInfoBitmap(PolygonQRCodeInfo info, boolean force)
	{
		if(info != null && info.points != null && (force || info.bitmap == null))
		{
			XqBitmap bitmap = null;

			int waterSize = waterInfos != null ? waterInfos.length : 0;
			waterSize = (waterSize / 2 >= 1)? waterSize / 2 : 1;
			int minLen = bounds.height() > bounds.width()? bounds.height() : bounds.width();
			minLen = minLen / waterSize;

			if(info.source instanceof Integer)
			{
				bitmap = XqBitmapManager.decodeResource(cacheKey, getContext(), (Integer)info.source, minLen);
			}
			else if(info.source instanceof String)
			{
				if(((String)info.source).contains(FileUtils.getStoragePath())) //文件路径图片
				{
					bitmap = XqBitmapManager.decodeFile(cacheKey, (String)info.source, minLen);
				}
				else
				{
					AssetManager asset = getContext().getAssets();

					try
					{
						InputStream is = asset.open((String)info.source);
						bitmap = XqBitmapManager.decodeStream(cacheKey, is, minLen);
						if(is != null)
						{
							is.close();
						}
					}
					catch(IOException e)
					{
						e.printStackTrace();
					}
				}
			}

			if(bitmap != null)
			{
				bitmap.setLocked(true);
			}

			Point[] points = toScreenPoints(info.points, bounds.width(), bounds.height());
			Rect cropRect = getBounds(points);
			if(bitmap != null && bitmap.bitmap != null && !bitmap.bitmap.isRecycled() && cropRect != null)
			{
				Bitmap temp = BitmapFactoryUtils.scaleBitmap(bitmap.bitmap, cropRect.width(), cropRect.height(), Bitmap.Config.RGB_565);
				XqBitmapManager.release(bitmap);

				info.bitmap = XqBitmapManager.wrap(cacheKey, temp);
				if(info.bitmap != null)
				{
					info.bitmap.setLocked(true);
				}
			}
			else
			{
				info.bitmap = bitmap;
			}
		}
	}

	/**
	 * Turns a slot's bitmap and effect bitmap a quarter turn clockwise and cover-fits the bitmap
	 * to info.rect again; degree steps by 90 and returns to 0 at 360. Example: 400x300 becomes
	 * 300x400, and a 200x200 rect gives scale 0.667 and y -33.
	 */
	private void rotateImageInfo(PolygonImageInfoV2 info)
	{
		if(info != null && info.polygon != null)
		{
			if(info.bitmap != null && info.bitmap.bmp != null)
			{
				Matrix matrix = new Matrix();
				matrix.setRotate(90f);

				XqBitmap temp = info.bitmap;
				info.bitmap = XqBitmapManager.createBitmap(this.cacheKey, info.bitmap.bmp, 0, 0, info.bitmap.bmp.getWidth(), info.bitmap.bmp.getHeight(), matrix, false);
				XqBitmapManager.release(temp);

				int x = 0, y = 0;
				int w;
				Rect viewRect = info.rect;
				float s1 = (float)info.bitmap.bmp.getWidth() / info.bitmap.bmp.getHeight();
				if(s1 < (float)viewRect.width() / viewRect.height())
				{
					w = viewRect.width();
					int h = (int)(w / s1);
					x = 0;
					y = (viewRect.height() - h) / 2;
				}
				else
				{
					int h = viewRect.height();
					w = (int)(h * s1);
					x = (viewRect.width() - w) / 2;
					y = 0;
				}

				info.scaleX = (float)w / info.bitmap.bmp.getWidth();
				info.scaleY = info.scaleX;
				info.x = x;
				info.y = y;
				info.degree += 90;
				if(info.degree >= 360)
				{
					info.degree= 0;
				}
			}
			if(info.effectBitmap != null)
			{
				Matrix matrix = new Matrix();
				matrix.setRotate(90f);
				XqBitmap temp = info.effectBitmap;
				info.effectBitmap = XqBitmapManager.createBitmap(this.cacheKey, info.effectBitmap.bmp, 0, 0, info.effectBitmap.bmp.getWidth(), info.effectBitmap.bmp.getHeight(), matrix, false);

				XqBitmapManager.release(temp);
			}
		}
	}

	/**
	 * Cover-fits a slot's bitmap into its polygon's bounding box: the side with the smaller ratio
	 * fills exactly, and the other side is centred with a negative position.
	 */
	private void fitImageInfo(PolygonImageInfoV2 info)
	{
		if(info.bitmap != null && info.bitmap.bmp != null)
		{
			Point viewRect[] = toScreenPoints(info.polygon, this.bounds.width(), this.bounds.height());
			Rect cropRect;
			Point screenRect[] = new Point[viewRect.length];
			int x = 0, y = 0;
			int minX = 134217727;
			int minY = 134217727;
			for(int i = 0; i < viewRect.length; i++)
			{
				if(viewRect[i].x < minX)
				{
					minX = viewRect[i].x;
				}
				if(viewRect[i].y < minY)
				{
					minY = viewRect[i].y;
				}
			}
			for(int i = 0; i < viewRect.length; i++)
			{
				screenRect[i] = new Point(viewRect[i].x - minX, viewRect[i].y - minY);
			}
			cropRect = this.getBounds(screenRect);
			float s1 = (float)info.bitmap.bmp.getWidth() / info.bitmap.bmp.getHeight();
			if(s1 < (float)cropRect.width() / cropRect.height())
			{
				int w = cropRect.width();
				int h = (int)(w / s1);
				x = 0;
				y = (cropRect.height() - h) / 2;

				info.scaleX = (float)(w / (float)info.bitmap.bmp.getWidth());
			}
			else
			{
				int h = cropRect.height();
				int w = (int)(h * s1);
				x = (cropRect.width() - w) / 2;
				y = 0;

				info.scaleX = (float)(h / (float)info.bitmap.bmp.getHeight());
			}
			info.scaleY = info.scaleX;
			info.x = x;
			info.y = y;
		}
	}

	/**
	 * Decodes a slot's preview at the longer view side over half the slot count, minus
	 * loadProgress (1440 with 4 slots gives 720), then applies stored rotation and mirror. With
	 * fitLayout it resets degree and cover-fits; otherwise it reapplies degree. With effect it
	 * builds the effect layer. Message 25 requests redraws along the way.
	 */
	private void loadImageInfo(PolygonImageInfoV2 info, boolean fitLayout, boolean effect)
	{
		if(info != null && info.polygon != null)
		{
			int waterSize = imageInfos.length;
			waterSize = (waterSize / 2 >= 1)? waterSize / 2 : 1;
			int minLen = bounds.height() > bounds.width()? bounds.height() : bounds.width();
			minLen = minLen / waterSize;
			minLen -= loadProgress;

			info.bitmap = XqBitmapManager.decodeImage(this.cacheKey, info.image.pic, minLen, minLen, Bitmap.Config.ARGB_8888);
			if(info.bitmap != null)
			{
				info.bitmap.setLocked(true);
			}

			if(info.bitmap != null && info.bitmap.bmp != null && (info.bitmap.bmp.getWidth() > minLen || info.bitmap.bmp.getHeight() > minLen))
			{
				// A decode still larger than the limit is shrunk so its larger side fits.
				Bitmap temp = Utils.limitBitmapSize(info.bitmap.bmp, minLen);
				if(temp != null)
				{
					XqBitmapManager.release(info.bitmap);
					info.bitmap = null;
					info.bitmap = XqBitmapManager.wrap(this.cacheKey, temp);
					if(info.bitmap != null)
					{
						info.bitmap.setLocked(true);
					}
				}
			}

            //旋转
			if(Math.abs(info.image.rotation % 360) != 0 && info.bitmap != null && info.bitmap.bmp != null)
			{
				// Stored rotation comes before the mirror, the same order renderPuzzle and
				// buildPageBitmap use.
				Matrix matrix = new Matrix();
				matrix.setRotate(info.image.rotation % 360);

				XqBitmap temp = info.bitmap;
				info.bitmap = XqBitmapManager.createBitmap(this.cacheKey, info.bitmap.bmp, 0, 0, info.bitmap.bmp.getWidth(), info.bitmap.bmp.getHeight(), matrix, false);
				if(info.bitmap != null)
				{
					info.bitmap.setLocked(true);
				}

				XqBitmapManager.release(temp);
			}

			//镜像
			if(info.bitmap != null && info.bitmap.bmp != null)
			{
				if(info.flip)
				{
					Matrix matrix = new Matrix();
					matrix.setScale(-1, 1);

					XqBitmap temp = info.bitmap;
					info.bitmap = XqBitmapManager.createBitmap(this.cacheKey, info.bitmap.bmp, 0, 0, info.bitmap.bmp.getWidth(), info.bitmap.bmp.getHeight(), matrix, false);
					if(info.bitmap != null)
					{
						info.bitmap.setLocked(true);
					}

					XqBitmapManager.release(temp);
				}
			}

			//适应版式
			if(fitLayout)
			{
				// Fitting discards any user rotation and places the image to cover the polygon's
				// box.
				if(info.bitmap != null && info.bitmap.bmp != null)
				{
					info.degree = 0;

					Point viewRect[] = toScreenPoints(info.polygon, this.bounds.width(), this.bounds.height());
					Rect cropRect = getBounds(viewRect);
					if(cropRect != null)
					{
						info.rect = cropRect;
						int x = 0, y = 0;
						float s1 = (float)info.bitmap.bmp.getWidth() / info.bitmap.bmp.getHeight();
						if(s1 < (float)cropRect.width() / cropRect.height())
						{
							int w = cropRect.width();
							int h = (int)(w / s1);
							x = 0;
							y = (cropRect.height() - h) / 2;

							info.scaleX = (float)(w / (float)info.bitmap.bmp.getWidth());
						}
						else
						{
							int h = cropRect.height();
							int w = (int)(h * s1);
							x = (cropRect.width() - w) / 2;
							y = 0;

							info.scaleX = (float)(h / (float)info.bitmap.bmp.getHeight());
						}
						info.scaleY = info.scaleX;
						info.x = x;
						info.y = y;

						if(handler2 != null)
						{
							handler2.obtainMessage(HANDLER_MSG_UPDATE).sendToTarget();
						}

						//特效
						if(effect)
						{
							// The effect is built from a copy so the plain preview stays available
							// for blending.
							if(info.effectType > 0 && info.bitmap != null && info.bitmap.bmp != null)
							{
								Bitmap temp = MakeMixAndEffect.applyEffectItemAt(getContext(), info.bitmap.bmp.copy(Bitmap.Config.ARGB_8888, true), info.effectType, false);

								XqBitmapManager.release(info.effectBitmap);
								info.effectBitmap = XqBitmapManager.wrap(this.cacheKey, temp);
								if(info.effectBitmap != null)
								{
									info.effectBitmap.setLocked(true);
								}
							}
							if(handler2 != null)
							{
								handler2.obtainMessage(HANDLER_MSG_UPDATE).sendToTarget();
							}
						}
					}
				}
			}
			else
			{
				if(info.bitmap != null && info.bitmap.bmp != null)
				{
					//旋转
					if(Math.abs(info.degree % 360) != 0 && info.bitmap != null && info.bitmap.bmp != null)
					{
						// Without fitting, the stored user rotation is applied to the new decode
						// to match the earlier layout.
						Matrix matrix = new Matrix();
						matrix.setRotate(info.degree % 360);

						XqBitmap temp = info.bitmap;
						info.bitmap = XqBitmapManager.createBitmap(this.cacheKey, info.bitmap.bmp, 0, 0, info.bitmap.bmp.getWidth(), info.bitmap.bmp.getHeight(), matrix, false);
						if(info.bitmap != null)
						{
							info.bitmap.setLocked(true);
						}

						XqBitmapManager.release(temp);
					}
				}

				if(handler2 != null)
				{
					handler2.obtainMessage(HANDLER_MSG_UPDATE).sendToTarget();
				}

				//特效
				if(effect)
				{
					// Without fitting, an existing effect layer is kept and only a missing one is
					// built.
					if(info.effectType > 0 && info.bitmap != null && info.bitmap.bmp != null && info.effectBitmap == null)
					{
						Bitmap temp = MakeMixAndEffect.applyEffectItemAt(getContext(), info.bitmap.bmp.copy(Bitmap.Config.ARGB_8888, true), info.effectType, false);

						XqBitmapManager.release(info.effectBitmap);
						info.effectBitmap = XqBitmapManager.wrap(this.cacheKey, temp);
						if(info.effectBitmap != null)
						{
							info.effectBitmap.setLocked(true);
						}
					}
					if(handler2 != null)
					{
						handler2.obtainMessage(HANDLER_MSG_UPDATE).sendToTarget();
					}
				}
			}
		}
	}

	/**
	 * Crops src to a polygon: the polygon is moved to the origin, a mask is filled from it, src is
	 * drawn scaled by rate and shifted by x,y, and pixels outside the mask are cleared. Returns
	 * null for a polygon with no area or a missing or recycled source.
	 */
	private Bitmap cropPolygonBitmap(Bitmap src, Point[] polygon, int x, int y, int dis, float rate)
	{
		Bitmap maskBmp = null;
		Bitmap result = null;

		//计算偏移量
		int offsetX = 134217727;
		// Starts above any coordinate so the first point replaces it.
		int offsetY = 134217727;
		for(int j = 0; j < polygon.length; j++)
		{
			if(polygon[j].x < offsetX)
			{
				offsetX = polygon[j].x;
			}
			if(polygon[j].y < offsetY)
			{
				offsetY = polygon[j].y;
			}
		}

		//裁剪
		Point[] pts = new Point[polygon.length];
		for(int i = 0; i < polygon.length; i++)
		{
			pts[i] = new Point(polygon[i].x - offsetX, polygon[i].y - offsetY);
		}
		Rect cropRect = getBounds(pts);
		if(cropRect != null)
		{
			//生成mask图
			maskBmp = Bitmap.createBitmap(cropRect.width(), cropRect.height(), Bitmap.Config.ARGB_8888);
			// The opaque-filled path is the mask; its colour does not matter, only which pixels it
			// covers.
			Canvas canvas = new Canvas(maskBmp);
			Path path = buildPath(pts);
			Paint paint = new Paint();
			paint.setFilterBitmap(true);
			paint.setAntiAlias(true);
			paint.setColor(Color.RED);
			canvas.drawPath(path, paint);

			//生成原图
			result = Bitmap.createBitmap(cropRect.width(), cropRect.height(), Bitmap.Config.ARGB_8888);
			canvas = new Canvas(result);
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			canvas.drawColor(Color.TRANSPARENT);
			Matrix matrix = new Matrix();
			matrix.postScale(rate, rate);
			matrix.postTranslate(x, y);
			if(matrix != null && src != null && !src.isRecycled())
			{
				canvas.drawBitmap(src, matrix, paint);

				//相交
				JniUtils.getMaskedBitmap(result, maskBmp);
			}
			else
			{
				if(result != null && !result.isRecycled())
				{
					result.recycle();
				}
				result = null;
			}

			//清理
			if(maskBmp != null && !maskBmp.isRecycled())
			{
				maskBmp.recycle();
			}
		}

		return result;
	}

	/**
	 * Turns 0..1 coordinates into pixels, rounding and clamping to 0..w and 0..h. Example: 0.25
	 * across 1080 gives 270. A null array returns null.
	 */
	private Point[] toScreenPoints(PointF[] pts, int w, int h)
	{
		if(pts != null)
		{
			Point temp[] = new Point[pts.length];
			for(int j = 0; j < pts.length; j++)
			{
				temp[j] = new Point();
				temp[j].x = Math.round(pts[j].x * w);
				if(temp[j].x < 0)
				{
					temp[j].x = 0;
				}
				if(temp[j].x > w)
				{
					temp[j].x = w;
				}
				temp[j].y = Math.round(pts[j].y * h);
				if(temp[j].y < 0)
				{
					temp[j].y = 0;
				}
				if(temp[j].y > h)
				{
					temp[j].y = h;
				}
			}

			return temp;
		}

		return null;
	}

	/**
	 * Needs at least one point; the path is closed back to the first point.
	 */
	private Path buildPath(Point[] pts)
	{
		Path path = new Path();
		path.moveTo(pts[0].x, pts[0].y);
		for(int i = 1; i < pts.length; i++)
		{
			path.lineTo(pts[i].x, pts[i].y);
		}
		path.lineTo(pts[0].x, pts[0].y);

		return path;
	}

	private Rect getBounds(Point pts[])
	{
		return computeBounds(pts, false);
	}

	/**
	 * Smallest rectangle containing the points. Without over_zero a zero-width or zero-height
	 * result is rejected with null; with it, only an inverted one is.
	 */
	private Rect computeBounds(Point pts[], boolean over_zero)
	{
		Rect bounds = null;
		if(pts != null)
		{
			bounds = new Rect(134217727, 134217727, 0, 0);

			for(int i = 0; i < pts.length; i++)
			{
				if(pts[i].x < bounds.left)
				{
					bounds.left = pts[i].x;
				}
				if(pts[i].x > bounds.right)
				{
					bounds.right = pts[i].x;
				}
				if(pts[i].y < bounds.top)
				{
					bounds.top = pts[i].y;
				}
				if(pts[i].y > bounds.bottom)
				{
					bounds.bottom = pts[i].y;
				}
			}

			if(over_zero ? (bounds.left <= bounds.right && bounds.top <= bounds.bottom) : (bounds.left < bounds.right && bounds.top < bounds.bottom))
			{

			}
			else
			{
				bounds = null;
			}
		}
		return bounds;
	}

	public PolygonTemplate getTemplate()
	{
		return this.template;
	}

	/**
	 * A layout size change rebuilds bounds and reloads every layer at the new size.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);

		updateBounds(w, h);
	}

	public void setSize(int baseSize)
	{
		this.baseSize = baseSize;
	}

	/**
	 * Lays out and draws one text box at view scale, and stores its lines, line x positions,
	 * baseline, paint and gap in the template's text info so later frames can redraw it without
	 * layout. Until the size has been changed, the font may shrink in up to three steps of a third
	 * of the gap between default and minimum size.
	 */
	private void drawTextItem(Canvas canvas, int item)
	{
		Painter.getTypefaceName(template, item);
		int size = Painter.getReferenceSize(template, item);
		Painter.getFontSize(template, item);
		int default_size = Painter.getDefaultSize(template, item);
		int min_size = Painter.getMinSize(template, item);
		Painter.isVertical(template, item);
		String font = Painter.getFontName(template, item);
		String gravity = Painter.getAlignment(template, item);
		float[] x = new float[]{ template.textInfos.get(item). polygons[0].x, template.textInfos.get(item).polygons[1].x,
				template.textInfos.get(item).polygons[2].x, template.textInfos.get(item).polygons[3].x};
		float[] y = new float[]{ template.textInfos.get(item).polygons[0].y, template.textInfos.get(item).polygons[1].y,
				template.textInfos.get(item).polygons[2].y, template.textInfos.get(item).polygons[3].y};
		float rightX = findMax(x);
		float leftX = findMin(x);
		float topY = findMin(y);
		float bottomY = findMax(y);

		String s;
		if(Painter.getCustomText(template, item) != null){
			s = Painter.getCustomText(template, item);
		}else{
			s = Painter.getDefaultText(template, item);
			if(s.contains("第") && s.contains("6") && s.contains("回")){
				s = "\n\n\n\n第6回";
			}
			if(s.contains("味") && s.contains("之") && s.contains("选")){
				s = "味之选";
			}
			String tempStr = Time2StringUtils.toTimeString(template.textInfos.get(item).saveTextAlign);
			if((tempStr) != null){
				s = tempStr;
				template.textInfos.get(item).autoStr = s;
			}
		}

		Paint paint;

		// The saved paint is reused when no font, size or colour change is pending.
		if(template.textInfos.get(item).cur_paint != null && template.textInfos.get(item).
				mChangeColor == false&&template.textInfos.get(item).mChangFont == false&&template.textInfos.get(item).mChangSize == false)
		{
			paint = template.textInfos.get(item).cur_paint;
			if(template.textInfos.get(item).DefaultSize != -1)
			{
				// DefaultSize stores the full pixel size; the paint gets half of it.
				paint.setTextSize(template.textInfos.get(item).DefaultSize * 0.5f);
			}
		}else
		{
			paint = Painter.createPaint(getContext(), template, item, bounds.height(), bounds.height(), s);
		}
		float width = bounds.width() * rightX - bounds.width() * leftX;
		float base_x = -paint.ascent();
		Paint.FontMetrics  fm = paint.getFontMetrics();
		float fontHeight = fm.bottom - fm.top;
		float height = bounds.height() * bottomY - bounds.height() * topY;
		float margin;

		int temp_rows;
		int mRows;
		float temp_row = 0;
		if(Painter.getLineSpacing(template, item)!=0)
		{
			if(font.indexOf("ZpixEX2_EX.ttf")!=-1)
			{
				margin = 0;
			}else
			{
				margin = (float) (fontHeight * 0.2);
			}
		}else
		{
			margin = 0;
		}
		temp_row = (float) (height/(fontHeight+margin));
		if(temp_row<1)
		{
			BigDecimal b = new BigDecimal(temp_row + "");
			temp_rows = b.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
		}else
		{
			temp_rows = (int) temp_row;
		}

		mRows = (int)temp_rows;
		// As in renderPuzzle, text taller than its box above half the default size draws no lines.
		if(fontHeight>height&&paint.getTextSize()>((float) default_size) / size*bounds.height()*0.5)
		{
			mRows = 0;
		}

		float mSpaceTemp;
		if(template.textInfos.get(item).isSizeChenged == false)
		{
			// Example: default 60, min 30 on a reference size of 720 with a view height of 1440
			// give 120 px and 60 px, a step of 20, and text sizes 60, 50, 40 and 30 after halving.
			mSpaceTemp = (((float) default_size) / size*bounds.height()-(float) min_size / size*bounds.height())/3;
			paint.setTextSize(((float) default_size) / size*bounds.height()*0.5f);
			// shrink the font in up to three steps until the wrapped text fits the box
			for(int i=0;i<3;i++)
			{
				fm = paint.getFontMetrics();
				fontHeight = fm.bottom - fm.top;
				float temp_row1 = (float) (height/(fontHeight + margin));
				if(temp_row1<1)
				{
					BigDecimal n = new BigDecimal(temp_row1 + "");
					temp_rows = n.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
				}else
				{
					temp_rows = (int) temp_row1;
				}
				mRows = (int)temp_rows;
				int mLines;
				int count = s.length();
				float[] widths = new float[count];
				paint.getTextWidths(s, widths);
				float word_width[] = new float[count];
				for (int j = 0; j < count; j++)
				{
					word_width[j]=(float) Math.ceil(widths[j]);
				}
				float temp_len = 0;
				int row = 1;
				for (int j = 0; j < count; j++)
				{
					temp_len += word_width[j];
					if (temp_len <= width){
						if(s.charAt(j) == '\n'||s.charAt(j) == '\r')
						{
							row ++;
							temp_len = 0;
						}
					}else{
						if(s.charAt(j) == '\n'||s.charAt(j) == '\r')
						{
							row ++;
							temp_len = 0;
						}else
						{
							row ++;
							temp_len = widths[j];
						}
					}
				}
				mLines =  row;
				if(mLines <= mRows)
				{
					break;
				}else if(mLines > mRows)
				{
					template.textInfos.get(item).DefaultSize = ((float) default_size) / size*bounds.height() - mSpaceTemp*(i+1);
					paint.setTextSize((((float) default_size) / size*bounds.height() - mSpaceTemp*(i+1)) * 0.5f);

					fm = paint.getFontMetrics();
					fontHeight = fm.bottom - fm.top;
					float temp_row2 = (float) (height/(fontHeight + margin));
					if(temp_row2<1)
					{
						BigDecimal n = new BigDecimal(temp_row2 + "");
						temp_rows = n.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
					}else
					{
						temp_rows = (int) temp_row2;
					}
					mRows = (int)temp_rows;
				}
			}
			base_x = -paint.ascent();
		}

		StringBuilder mBuilder = new StringBuilder();
		List<StringBuilder> mList = new ArrayList<StringBuilder>();
		int count = s.length();
		float[] widths = new float[count];
		paint.getTextWidths(s, widths);
		float word_width[] = new float[count];
		for(int i=0;i<count;i++){
			word_width[i] = (float) Math.ceil(widths[i]);
		}
		float temp_len = 0;
		int row = 1;
		for (int j = 0; j < count; j++)
		{
			temp_len += word_width[j];

			if (temp_len <= width)
			{
				if(s.charAt(j) == '\n'||s.charAt(j) == '\r')
				{
					row ++;
					mList.add(mBuilder);
					mBuilder = new StringBuilder();
					temp_len = 0;
				}else
				{
					mBuilder.append(s.charAt(j));
				}
			}
			else
			{
				if(s.charAt(j) == '\n'||s.charAt(j) == '\r')
				{
					row ++;
					mList.add(mBuilder);
					mBuilder = new StringBuilder();
					temp_len = 0;
				}else
				{
					row ++;
					mList.add(mBuilder);
					mBuilder = new StringBuilder();
					mBuilder.append(s.charAt(j));
					temp_len = widths[j];
				}
			}
		}

		// Identity check, as in renderPuzzle: the last line is added unless a line break already
		// added it.
		if(!mList.contains(mBuilder))
		{
			mList.add(mBuilder);
		}
		float startX = leftX*bounds.width();
		float startY = topY*bounds.height();
		float endX = rightX*bounds.width();
		float temp = 0;
		// The saved lines are rebuilt from scratch on each layout.
		template.textInfos.get(item).TextList.clear();
		template.textInfos.get(item).start_x.clear();
		template.textInfos.get(item).cur_paint = paint;
		template.textInfos.get(item).cur_space = margin;
		for(int n=0;n<mList.size();n++){
			// A one-line box stores and draws only the first line and flags oneLine so cached
			// redraws stop after it.
			if(mRows == 1){
				String Str = mList.get(0).toString();

				count = Str.length();
				word_width = new float[count];
				paint.getTextWidths(Str, word_width);
				temp_len = 0;
				for(int m = 0;m<count;m++){
					temp_len += (float) Math.ceil(word_width[m]);
				}
				if(gravity.equals("Left")){
					temp = 0;
				}else if(gravity.equals("Center")){
					temp = (endX-startX)/2-temp_len/2;
				}
				else if(gravity.equals("Right")){
					temp = endX-startX-temp_len;
				}
				template.textInfos.get(item).TextList.add(Str);
				template.textInfos.get(item).start_x.add(temp+startX);

				template.textInfos.get(item).start_y = base_x+startY;
				template.textInfos.get(item).mCur_TextHeight = fontHeight;
				template.textInfos.get(item).oneLine = true;

				canvas.drawText(Str, temp+startX, base_x+startY,paint);
				break;
			}else{
				if(n<mRows){
					String Str = mList.get(n).toString();
					count = Str.length();
					word_width = new float[count];
					paint.getTextWidths(Str, word_width);
					temp_len = 0;
					for(int m = 0;m<count;m++){
						temp_len += (float) Math.ceil(word_width[m]);
					}
					if(gravity.equals("Left")){
						temp = 0;
					}else if(gravity.equals("Center")){
						temp = (endX-startX)/2-temp_len/2;
					}
					else if(gravity.equals("Right")){
						temp = endX-startX-temp_len;
					}
					template.textInfos.get(item).TextList.add(Str);
					template.textInfos.get(item).start_x.add(temp+startX);

					template.textInfos.get(item).start_y = base_x+startY;
					template.textInfos.get(item).mCur_TextHeight = fontHeight;
					template.textInfos.get(item).oneLine = false;
					canvas.drawText(Str, temp+startX, base_x+startY+n*fontHeight+n*margin,paint);
				}
			}
		}
	}
	/**
	 * Needs a non-empty array.
	 */
	private float findMax(float[] data){
		float f = data[0];
		for(int i=1;i<data.length;i++){
			if(data[i]>f){
				f = data[i];
			}
		}
		return f;
	}
	private float findMin(float[] data){
		float f = data[0];
		for(int i=1;i<data.length;i++){
			if(data[i]<f){
				f = data[i];
			}
		}
		return f;
	}
	/**
	 * Draws nothing until the layers are ready or while a render is running. Order: clear, texture
	 * tiles or colour, background image, photos, hover outline, header, overlay, pic3_4, variable
	 * foregrounds, texts, watermarks, QR codes, cards.
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		if(this.bounds != null && this.imageInfos != null && !dirty2 && bitmapsReady)
		{
			Paint paint = new Paint();
			paint.setColor(Color.BLACK);
			paint.setAntiAlias(true);
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			//冲屏
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			// Without a texture, the background colour fills the view.
			if(this.backgroundBitmap2 == null)
			{
				canvas.drawColor(this.template.clrBackground);
			}else
			{
				int maxValue = this.bounds.width() > this.bounds.height() ? this.bounds.width() : this.bounds.height();
				float scale = (float) maxValue / this.baseSize;
				Bitmap bmp = this.backgroundBitmap2.bitmap;
				if(bmp != null)
				{
					int w = (int)(bmp.getWidth() * this.alphaScale * scale);
					int h = (int)(bmp.getHeight() * this.alphaScale * scale);
					// Tile counts round up so the edges are covered; tiles are placed in a grid
					// from the top-left.
					int countX = (this.bounds.width() + w - 1) / w;
					int countY = (this.bounds.height() + h - 1) / h;
					Matrix matrix = new Matrix();
					for(int j = 0; j < countY; j++)
					{
						for(int i = 0; i < countX; i++)
						{
							matrix.reset();
							matrix.setScale(this.alphaScale * scale, this.alphaScale * scale);
							matrix.postTranslate(i * w, j * h);
							canvas.drawBitmap(bmp, matrix, null);
						}
					}
				}else
				{
					canvas.drawColor(this.template.clrBackground);
				}
			}
			if(this.backgroundBitmap != null && this.backgroundBitmap.bitmap != null && !this.backgroundBitmap.bitmap.isRecycled())
			{
				canvas.drawBitmap(this.backgroundBitmap.bitmap, null, this.bounds, paint);
			}

			// Each slot takes its cached crop when allowed, or is cropped now from the preview,
			// blended with the effect layer when effect alpha is positive.
			PolygonImageInfoV2 info;
			for(int i = 0; i < this.imageInfos.length; i++)
			{
				info = this.imageInfos[i];

				if(info == null || info.polygon == null || info.image == null)
				{
					continue;
				}

				Point[] points = toScreenPoints(info.polygon, this.bounds.width(), this.bounds.height());

				Rect srcRect = info.rect;
				Bitmap cropBitmap = null;
				// Cached crops are not used while the photo loader runs, since previews are
				// changing then.
				if(this.cacheEnabled && !this.disableCache)
				{
					synchronized(this.bitmapCache)
					{
						cropBitmap = this.bitmapCache.get(i);
					}
				}
				// The slot being touched is cropped again every frame unless buildPageBitmap has
				// just supplied its crop, so drag and pinch changes appear at once.
				if((this.activeIndex2 == i && this.activeIndex != i) || cropBitmap == null)
				{
					synchronized(info)
					{
						if(info.effectBitmap != null && info.effectBitmap.bitmap != null && !info.effectBitmap.bitmap.isRecycled() && info.effectAlpha > 0 && info.image != null && info.image.bitmap != null)
						{
							Bitmap b = ImageProcessor.blendBitmaps(info.image.bitmap, info.effectBitmap.bitmap, info.effectAlpha, Bitmap.Config.ARGB_8888);
							Bitmap bmp = cropPolygonBitmap(b, points, info.offsetX, info.offsetY, info.rotation, info.scale);
							cropBitmap = bmp;
							if(b != null && !b.isRecycled())
							{
								b.recycle();
							}
						}else
						{
							cropBitmap = cropPolygonBitmap(info.image.bitmap, points, info.offsetX, info.offsetY, info.rotation, info.scale);
						}
					}
					if(this.cacheEnabled && !this.disableCache)
					{
						synchronized(this.bitmapCache)
						{
							this.bitmapCache.put(i, cropBitmap);
						}
					}
				}
				if(cropBitmap != null && !cropBitmap.isRecycled())
				{
					Rect r;
					// The drop target, and the selected slot during its 150 ms flash, are drawn
					// inset.
					if(this.hoverIndex == i || (this.selectedIndex == i && this.dirty))
					{
						r = insetRect(srcRect);
					}else
					{
						r = srcRect;
					}
					// A failure drawing one slot is caught so the remaining slots and layers still
					// draw.
					try
					{
						canvas.drawBitmap(cropBitmap, null, r,  null);
					}catch(Exception e)
					{

					}
				}
				if(this.colorBackgroundBitmap == null)
				{
					if(this.hoverIndex == i)
					{
						paint.setColor(Color.GREEN);
						paint.setStrokeWidth(2.0f);
						paint.setStyle(Paint.Style.STROKE);
						for(int j = 0; j < points.length; j++)
						{
							if(j != points.length - 1)
							{
								canvas.drawLine(points[j].x, points[j].y, points[j + 1].x, points[j + 1].y, paint);
							}else
							{
								canvas.drawLine(points[j].x, points[j].y, points[0].x, points[0].y, paint);
							}
						}
					}
				}
			}
			if(this.headerInfo != null && this.headerInfo.points != null && this.headerInfo.bitmap != null && this.headerInfo.bitmap.bitmap != null)
			{
				Point[] points = toScreenPoints(this.headerInfo.points, this.bounds.width(), this.bounds.height());
				Rect rr = getBounds(points);
				Bitmap b = cropPolygonBitmap(this.headerInfo.bitmap.bitmap, points, 0, 0, 0, 1.0f);
				if(b != null && rr != null)
				{
					canvas.drawBitmap(b, null, rr, null);
					if(b != null && !b.isRecycled())
					{
						b.recycle();
					}
				}

			}
			if(this.colorBackgroundBitmap != null && this.colorBackgroundBitmap.bitmap != null)
			{
				canvas.drawBitmap(this.colorBackgroundBitmap.bitmap, 0, 0, null);
			}
			if(this.backgroundBitmap3 != null && this.backgroundBitmap3.bitmap != null && !this.backgroundBitmap3.bitmap.isRecycled())
			{
				// While a drag hovers over another slot, the pic3_4 layer is half transparent so
				// the target shows through.
				if(this.hoverIndex != -1)
				{
					paint.setAlpha(128);
				}else
				{
					paint.setAlpha(255);
				}
				canvas.drawBitmap(this.backgroundBitmap3.bitmap, null, this.bounds, paint);
			}

			//var fg
			if(this.varFgInfos != null && this.varFgInfos.length > 0)
			{
				// Foregrounds with no area are widened by one pixel as when they were loaded.
				PolygonVarFgInfo info2;
				for(int i = 0; i < this.varFgInfos.length; i++)
				{
					info2 = this.varFgInfos[i];
					if(info2 == null || info2.bitmap == null || info2.data == null || info2.data.rect_point == null)
					{
						continue;
					}

					Point[] sp = toScreenPoints(info2.data.rect_point, this.bounds.width(), this.bounds.height());
					Rect r = computeBounds(sp, true);

					if(r == null || info2.bitmap.bitmap == null || info2.bitmap.bitmap.isRecycled())
					{
						continue;
					}
					if(r.bottom == r.top)
					{
						r.bottom += 1;
					}
					if(r.right == r.left)
					{
						r.right += 1;
					}
					canvas.drawBitmap(info2.bitmap.bitmap, null, r, null);
				}
			}
			//texts
			if(this.template.textInfos.size() > 0)
			{
				// A text box with no saved lines and start_y -1 has never been laid out, so it is
				// laid out now; a pending font, size, text or colour change also triggers layout
				// and then clears its flags.
				for(int i = 0 ; i<this.template.textInfos.size(); i++)
				{
					if(this.template.textInfos.get(i).start_x.size()==0 && this.template.textInfos.get(i).start_y == -1)
					{
						drawTextItem(canvas, i);
					}
					else
					{
						if(this.template.textInfos.get(i).mChangFont||this.template.textInfos.get(i).mChangSize
								||this.template.textInfos.get(i).mChangText||this.template.textInfos.get(i).mChangeColor)
						{
							drawTextItem(canvas, i);
							this.template.textInfos.get(i).mChangFont = false;
							this.template.textInfos.get(i).mChangSize = false;
							this.template.textInfos.get(i).mChangText = false;
							this.template.textInfos.get(i).mChangeColor = false;
						}else if(this.template.textInfos.get(i).mJustChangeColor)
						{

							if(this.template.textInfos.get(i).TextList.size()>0)
							{
								float    m_item_start_y = this.template.textInfos.get(i).mCur_TextHeight;
								float    m_item_base_line = this.template.textInfos.get(i).start_y;
								Paint mPaint = this.template.textInfos.get(i).cur_paint;
								float margin = this.template.textInfos.get(i).cur_space;
								mPaint.setColor(colorValue);
								this.template.textInfos.get(i).FontColor = changeColor;
								boolean isOneLine = this.template.textInfos.get(i).oneLine;
								for(int j=0;j<this.template.textInfos.get(i).TextList.size();j++)
								{
									String s = this.template.textInfos.get(i).TextList.get(j);
									canvas.drawText(s, this.template.textInfos.get(i).start_x.get(j), m_item_base_line+j*m_item_start_y+j*margin, mPaint);
									if(isOneLine)
									{
										break;
									}
								}
							}
							this.template.textInfos.get(i).mJustChangeColor = false;

						}else
						{
							if(this.template.textInfos.get(i).TextList.size()>0)
							{
								float    m_item_start_y = this.template.textInfos.get(i).mCur_TextHeight;
								float    m_item_base_line = this.template.textInfos.get(i).start_y;
								Paint mPaint = this.template.textInfos.get(i).cur_paint;
								boolean isOneLine = this.template.textInfos.get(i).oneLine;
								float margin = this.template.textInfos.get(i).cur_space;
								for(int j=0;j<this.template.textInfos.get(i).TextList.size();j++)
								{
									String s = this.template.textInfos.get(i).TextList.get(j);
									canvas.drawText(s, this.template.textInfos.get(i).start_x.get(j), m_item_base_line+j*m_item_start_y+j*margin, mPaint);
									if(isOneLine)
									{
										break;
									}
								}
							}
						}
					}
				}
			}
			//water
			if(this.waterInfos != null)
			{
				PolygonWaterInfo info2;
				for(int i = 0; i < this.waterInfos.length; i++)
				{
					info2 = this.waterInfos[i];
					if(info2 == null || info2.points == null || info2.bitmap == null || info2.bitmap.bitmap == null)
					{
						continue;
					}
					Rect br = getBounds(toScreenPoints(info2.points, this.bounds.width(), this.bounds.height()));
					if(info2.bitmap.bitmap != null)
					{
						canvas.drawBitmap(info2.bitmap.bitmap, null, br, null);
					}
				}
			}
			//qrcode
			if(this.qrCodeInfos != null)
			{
				PolygonQRCodeInfo info2;
				for(int i = 0; i < this.qrCodeInfos.length; i++)
				{
					info2 = this.qrCodeInfos[i];
					if(info2 == null || info2.points == null || info2.bitmap == null || info2.bitmap.bitmap == null)
					{
						continue;
					}
					Rect br = getBounds(toScreenPoints(info2.points, this.bounds.width(), this.bounds.height()));

					if(info2.bitmap.bitmap != null)
					{
						canvas.drawBitmap(info2.bitmap.bitmap, null, br, null);
					}
				}
			}
			//cards
			if(this.cardInfos != null && this.cardInfos.length > 0)
			{
				// Card rows use the same metrics as layoutCard at view scale.
				PolygonCardInfo info2;
				for(int i = 0; i < this.cardInfos.length; i++)
				{
					info2 = this.cardInfos[i];
					if(info2 == null || info2.cardData == null)
					{
						continue;
					}
					Rect br = getBounds(toScreenPoints(info2.cardData.card_point, this.bounds.width(), this.bounds.height()));

					int h = (int)(90 * ((float)this.bounds.height() / info2.cardData.standHeight));
					int fontSize = (int)(50 * ((float)this.bounds.height() / info2.cardData.standHeight));
					int imgSize = (int)(70 * ((float)this.bounds.height() / info2.cardData.standHeight));
					int leftM = (int)(20 * ((float)this.bounds.height() / info2.cardData.standHeight));
					int hm = (h - imgSize) / 2;
					int vm = (h - fontSize) / 2;
					Matrix matrix = new Matrix();
					// Icons are drawn only when there is one per fitted row.
					if(info2.index > 0 && info2.bitmaps != null && info2.bitmaps.size() == info2.index)
					{
						for(int j = 0; j < info2.bitmaps.size(); j++)
						{
							XqBitmap bmp = info2.bitmaps.get(j);
							if(bmp != null && bmp.bitmap != null && !bmp.bitmap.isRecycled())
							{
								matrix.reset();
								float scale = (float)imgSize / (float)bmp.bitmap.getHeight();
								matrix.setScale(scale, scale);
								matrix.postTranslate(br.left, br.top + h * j + hm);
								canvas.drawBitmap(bmp.bitmap, matrix, null);
							}
						}
					}
					//text
					if(info2.index > 0 && info2.indexMap != null)
					{
						Paint tp = new Paint();
						if(info2.cardData != null)
						{
							tp.setColor(info2.cardData.textColor);
						}
						tp.setTextSize(fontSize);
						tp.setAntiAlias(true);
						float base_line = -tp.ascent();
						for(int j = 0; j < info2.index; j++)
						{
							CardInfo card = info2.cards.get(j);
							if(card == null || TextUtils.isEmpty(card.itemValue))
							{
								continue;
							}
							// Draws only the number of characters layoutCard found to fit.
							int m = info2.indexMap.get(card.key);
							int start = 0;
							if(info2.selected > 0)
							{
								start = info2.selected + leftM;
							}
							canvas.drawText(card.itemValue, 0, m, br.left + start, br.top + h * j + vm + base_line, tp);
						}
					}
				}
			}
		}
	}
	private int fixedSize;
	private boolean dragging;
	private int baseOffsetX;
	private int baseOffsetY;
	private float startAngle;
	private int endSlot;
	private long lastImageTapTime;
	private long lastCardTapTime;
	private long lastTextTapTime;
	private long lastSignatureTapTime;
	/**
	 * 本次触摸是否算作点击
	 */
	private boolean clickCandidate;

	/**
	 * Shrinks r by Utils.toPixel(10) on each side; null when that leaves no area.
	 */
	public Rect insetRect(Rect r){
		Rect rect = null;
		if(r != null){
			rect = new Rect();

			rect.left = r.left + Utils.toPixel(10);
			rect.top = r.top + Utils.toPixel(10);
			rect.right =  r.right - Utils.toPixel(10);
			rect.bottom = r.bottom - Utils.toPixel(10);

			if(rect.left >= rect.right ||
					rect.top >= rect.bottom){
				rect = null;
			}
		}
		return rect;
	}

	/**
	 * A six-digit hex colour is made opaque: "ff0000" gives colorValue and col 0xffff0000.
	 * Watermarks, card icons and text colour, and variable foregrounds are recoloured. When the
	 * string does not parse, col stays -1 and only the foreground loop still runs, writing -1,
	 * which renderPuzzle treats as no tint.
	 */
	public void setChangeAllColor(String color){
		colorValue =(int)(Long.parseLong("ff000000", 16) + Long.parseLong(color, 16));
		changeColor = color;
		boolean isValue = false;
		int col = -1;
		if(changeColor != null && !changeColor.equals("")){
			try{
				if(changeColor.length() == 8){
					col = Integer.parseInt(changeColor, 16);
				}else{
					col = Integer.parseInt(changeColor, 16) | 0xff000000;
				}
				template.waterColor = changeColor;
				isValue = true;
			}catch (NumberFormatException e){
			}
		}

		if(waterInfos != null && waterInfos.length > 0){
			for(int i = 0; i < waterInfos.length;i++){
				if(!isValue){
					break;
				}
				PolygonWaterInfo waterInfo = waterInfos[i];

				XqBitmap bmp = waterInfo.bitmap;
				if(bmp != null && bmp.bitmap != null && !bmp.bitmap.isRecycled()) {
					Bitmap bitmap = MakeMixAndEffect.colorizeBitmap(bmp.bitmap, col);
					XqBitmapManager.release(bmp);
					waterInfo.bitmap = XqBitmapManager.create(cacheKey, bitmap);
					if(waterInfo.bitmap != null)
					{
						waterInfo.bitmap.setKeep(true);
					}
				}
			}
		}

		if(cardInfos != null && cardInfos.length > 0){
			for(int i = 0; i < cardInfos.length;i++){
				if(!isValue){
					break;
				}
				PolygonCardInfo cardInfo = cardInfos[i];
				if(cardInfo != null){
					if(cardInfo.cardData != null){
						cardInfo.cardData.thumberColor = col;
						cardInfo.cardData.textColor = col;
					}

					if(cardInfo.bitmaps != null && cardInfo.bitmaps.size() > 0){
						for(int j = 0; j < cardInfo.bitmaps.size();j++){
							XqBitmap bmp = cardInfo.bitmaps.get(j);

							if(bmp != null && bmp.bitmap != null && !bmp.bitmap.isRecycled()) {
								Bitmap bitmap = MakeMixAndEffect.colorizeBitmap(bmp.bitmap, col);
								if(bitmap != null && !bitmap.isRecycled() && !bitmap.equals(bmp.bitmap)){
									XqBitmapManager.release(bmp);
									XqBitmap xBitmap = XqBitmapManager.create(cacheKey, bitmap);
									if(xBitmap != null)
									{
										xBitmap.setKeep(true);
									}
									cardInfo.bitmaps.remove(j);
									cardInfo.bitmaps.add(j, xBitmap);
								}
							}
						}
					}
				}
			}
		}

		if(varFgInfos != null && varFgInfos.length > 0){
			for(int i = 0; i < varFgInfos.length;i++) {
				PolygonVarFgInfo varFgInfo = varFgInfos[i];
				if (varFgInfo == null || varFgInfo.data == null) {
					continue;
				}

				varFgInfo.data.colorInt = col;

				if (varFgInfo.bitmap != null && varFgInfo.bitmap.bitmap != null && !varFgInfo.bitmap.bitmap.isRecycled()) {
					Bitmap bitmap = MakeMixAndEffect.colorizeBitmap(varFgInfo.bitmap.bitmap, col);

					if(bitmap == null || bitmap.isRecycled() || bitmap.equals(varFgInfo.bitmap.bitmap)){
						continue;
					}

					XqBitmapManager.release(varFgInfo.bitmap);
					varFgInfo.bitmap = XqBitmapManager.create(cacheKey, bitmap);
					if(varFgInfo.bitmap != null)
					{
						varFgInfo.bitmap.setKeep(true);
					}
				}
			}
		}
	}

	/**
	 * When true, a tap also checks text, cards, QR codes, signatures and the header; when false,
	 * it only selects images.
	 */
	public void setIsCanDown(boolean isCanDown){
		canDown = isCanDown;
	}


	/**
	 * Handles gestures before normal dispatch: down picks the slot to move, one finger drags its
	 * image and marks a drop target, two fingers pinch-scale it, and up swaps slots, dispatches
	 * taps and clamps offsets. Touch is ignored until the layers are ready.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(imageInfos == null || bounds == null || !bitmapsReady){
			return super.dispatchTouchEvent(ev);
		}

		int actionType = ev.getAction();

		int x = (int)ev.getX();
		int y = (int)ev.getY();

		PolygonImageInfoV2 iinfo;
		Rect drawRect;
		switch(actionType){
			case MotionEvent.ACTION_DOWN:
				this.hoverIndex = -1;
				this.activeIndex2 = findImageAt(x, y);
				this.activeIndex = -1;
				invalidate();

				this.isDragging = false;
				this.dragging = false;
				this.clickCandidate = true;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
			// getAction() keeps the pointer-index bits, so the pointer events of a second finger
			// arrive as these raw values.
			case 261:
				this.hoverIndex = -1;
				this.activeIndex = -1;
				invalidate();
				break;
			case MotionEvent.ACTION_POINTER_UP:
			case 262:
			case MotionEvent.ACTION_UP:
				// A drag released over a different slot swaps the two images and clears the
				// selection; swapImages ignores -1, a release outside every slot.
				if (this.dragging) {
					int findIndex = this.findImageAt(x, y);
					if (findIndex != this.activeIndex2) {
						this.selectedIndex = -1;
						if(this.itemClickListener != null) {
							this.itemClickListener.onItemSelected(this.selectedIndex);
						}
						this.swapImages(this.activeIndex2, findIndex, false);
					}
				}

				if(this.clickCandidate) {
					if(canDown){
						lastSelectedIndex = selectedIndex;
						this.selectedIndex = this.findImageAt(x, y);
						this.imageIndex = this.findTextAt(x, y);
						int selCardIndex = this.findCardAt(x, y);
						int selQRCodeIndex = this.findQRCodeAt(x, y);
						int selSignatureIndex = this.findSignatureAt(x, y);
						PLog.log("signature","mSelSignatureIndex = "+selSignatureIndex);
						// Signature, text, card and QR taps each have their own one-second limit.
						if(selSignatureIndex != -1) {
							long curTimeSM = Calendar.getInstance().getTimeInMillis();
							if (curTimeSM - lastSignatureTapTime > 1*1000) {
								lastSignatureTapTime = curTimeSM;
								if(this.itemClickListener != null) {
									this.itemClickListener.onItemLongPressed(selSignatureIndex);
								}
							}
						}


						if (this.imageIndex != -1) {//文字
							long curTimeTV = Calendar.getInstance().getTimeInMillis();
							if (curTimeTV - lastImageTapTime > 1 * 1000) {
								lastImageTapTime = curTimeTV;
								// Tapping the slot that was already selected reports it again
								// before the text callback.
								if (lastSelectedIndex != -1 && selectedIndex != -1 && lastSelectedIndex == selectedIndex) {
									itemClickListener.onItemSelected(selectedIndex);
								}

								if (imageIndex != -1 && textClickListener != null) {
									this.textClickListener.onTextClick(imageIndex, this.template, bounds);
								}
							}
						} else if (selCardIndex != -1) {
							long curTimeT= Calendar.getInstance().getTimeInMillis();
							if (curTimeT - lastCardTapTime > 1*1000) {
								lastCardTapTime = curTimeT;
								if(this.itemClickListener != null && cardInfos[selCardIndex] != null && cardInfos[selCardIndex].cardData != null) {
									this.itemClickListener.onCardClick(selCardIndex, cardInfos[selCardIndex].cardData.card_maxCount,cardInfos[selCardIndex].cards);
								}
							}
						} else if(selQRCodeIndex != -1){

							long curTimeTV = Calendar.getInstance().getTimeInMillis();
							if (curTimeTV - lastTextTapTime > 1*1000) {
								lastTextTapTime = curTimeTV;
								if(this.itemClickListener != null) {
									this.itemClickListener.onCardLongClick(selQRCodeIndex);
								}
							}
						}else{

							// A plain image tap starts the 150 ms inset flash, cancelling any
							// earlier one, and reports the selection.
							if(this.selectedIndex != -1 &&this.itemClickListener != null) {
								this.dirty = true;
								if(this.timerId != 0) {
									TimerFactory.cancel(this.timerId);
								}

								this.timerId = TimerFactory.start(this.timerListener, 150);
								this.itemClickListener.onItemSelected(this.selectedIndex);
							}
						}

						long curTime = Calendar.getInstance().getTimeInMillis();
						// Header taps open the picker at most once a second, using downTime as the
						// last time.
						if (curTime - downTime > 1*1000) {
							downTime = curTime;
							if(isHeaderAt(x, y)) {//头像
								pickPhotos();
							}
						}

					}else {
						this.selectedIndex = this.findImageAt(x, y);
						if (this.itemClickListener != null) {
							this.dirty = true;
							if (this.timerId != 0) {
								TimerFactory.cancel(this.timerId);
							}

							this.timerId = TimerFactory.start(this.timerListener, 150);
							this.itemClickListener.onItemSelected(this.selectedIndex);
						}
					}
				}

				this.isDragging = false;
				this.dragging = false;
				// After a release, the moved image is held so it still covers its rectangle:
				// offsets lie between rect size minus scaled image size and 0. Example: a 300 px
				// rect and a 400 px image at scale 1 keep offsetX within -100..0.
				if(actionType == MotionEvent.ACTION_UP && this.activeIndex2 >= 0 && this.activeIndex2 < this.imageInfos.length) {
					PolygonImageInfoV2 iinfo2 = this.imageInfos[this.activeIndex2];
					Rect drawRect2 = iinfo2.drawRect;
					// 松手后把图片偏移限制在显示区域内
					if (iinfo2.offsetX > 0) {
						iinfo2.offsetX = 0;
					}

					if (iinfo2.offsetX < drawRect2.width() - iinfo2.bitmap.bitmap.getWidth() * iinfo2.scale) {
						iinfo2.offsetX = (int) (drawRect2.width() - iinfo2.bitmap.bitmap.getWidth() * iinfo2.scale);
					}

					if (iinfo2.offsetY > 0) {
						iinfo2.offsetY = 0;
					}

					if (iinfo2.offsetY < drawRect2.height() - iinfo2.bitmap.bitmap.getHeight() * iinfo2.scale) {
						iinfo2.offsetY = (int) (drawRect2.height() - iinfo2.bitmap.bitmap.getHeight() * iinfo2.scale);
					}
				}

				this.invalidate();
				this.clickCandidate = false;
				this.hoverIndex = -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if(this.activeIndex2 >= 0 && this.activeIndex2 < this.imageInfos.length) {
					iinfo = this.imageInfos[this.activeIndex2];
					drawRect = iinfo.drawRect;
					int pointCount = ev.getPointerCount();
					int dx;
					int dy;
					// On the first two-finger move, the finger span, the slot scale and the pinch
					// midpoint relative to the image are recorded; later moves set scale = start
					// scale x span / start span and shift the offsets so the midpoint stays still.
					// Example: span 200 to 300 gives 1.5, and pivot 150 with base -50 gives -125.
					if(pointCount != 1) {
						// 双指缩放
						this.hoverIndex = -1;
						this.clickCandidate = false;
						this.dragging = false;
						int x0 = (int)ev.getX(0);
						int y0 = (int)ev.getY(0);
						int x1 = (int)ev.getX(1);

						int y1 = (int)ev.getY(1);
						dx = Math.abs(x0 - x1);
						dy = Math.abs(y0 - y1);
						int span = 0;
						if(dx > dy) {
							span = dx;
						} else {
							span = dy;
						}

						float angle = this.calcAngle(x0, y0, x1, y1);
						if(this.isDragging) {
							iinfo.scale = this.scaleFactor * (float)span / (float)this.startIndex;
							if(iinfo.scale < iinfo.minScale) {
								iinfo.scale = iinfo.minScale;
							}

							iinfo.offsetX = this.baseOffsetX - (int)(this.pivotOffsetX * iinfo.scale / this.scaleFactor - this.pivotOffsetX);
							iinfo.offsetY = this.baseOffsetY - (int)(this.endSlot * iinfo.scale / this.scaleFactor - this.endSlot);
						}

						if(!this.isDragging) {
							this.isDragging = true;
							this.startIndex = span;
							this.scaleFactor = iinfo.scale;
							// The midpoint is briefly kept in the base offsets to derive the
							// pivot, and then they are set back to the image's current offsets.
							baseOffsetX = (x0 < x1?x0:x1) + dx / 2 - drawRect.left;
							baseOffsetY = (y0 < y1?y0:y1) + dy / 2 - drawRect.top;
							this.pivotOffsetX = baseOffsetX - iinfo.offsetX;
							this.endSlot = baseOffsetY - iinfo.offsetY;

							this.baseOffsetX = iinfo.offsetX;
							this.baseOffsetY = iinfo.offsetY;
							this.startAngle = angle;
						}
					} else {
						// With one finger, the image follows the finger from its offset at the
						// first move, and a movement where dx or dy exceeds 5 is no longer treated
						// as a tap.
						int currentIndex = this.findImageAt(x, y);
						this.hoverIndex = currentIndex != this.activeIndex2?currentIndex:-1;
						this.isDragging = false;
						if(this.dragging) {
							dx = x - this.downX;
							dy = y - this.downY;
							iinfo.offsetX = this.baseOffsetX + dx;
							iinfo.offsetY = this.baseOffsetY + dy;

							if(dx > 5 || dy > 5){
								this.clickCandidate = false;
							}
						}

						if(!this.dragging) {
							this.baseOffsetX = iinfo.offsetX;
							this.baseOffsetY = iinfo.offsetY;
							this.downX = x;
							this.downY = y;
							this.dragging = true;
						}
					}

					this.invalidate();
				}
				break;
			default:
				return  super.dispatchTouchEvent(ev);
		}

		return  super.dispatchTouchEvent(ev);
	}

	// 两指连线的角度
	private float calcAngle(int x1, int y1, int x2, int y2) {
		// Angle in radians of the line between two fingers, built with acos from the absolute
		// differences and turned by pi when the second point is higher. Example: 0,0 and 100,0
		// give 0.
		int ax = Math.abs(x1 - x2);
		int ay = Math.abs(y1 - y2);
		int c = (int)Math.sqrt((double)(ax * ax + ay * ay));
		int rightY;
		int leftY;
		if(x1 < x2) {
			rightY = y2;
			leftY = y1;
		} else {
			rightY = y1;
			leftY = y2;
		}

		float angle;
		if(leftY < rightY) {
			angle = (float)(1.5707963267948966D + Math.acos((double)ay / c));
		} else {
			angle = (float)Math.acos((double)ax / c);
		}

		return y2 < y1 ? (float)(angle + 3.141592653589793D) : angle;
	}

	public void refresh() {
		this.invalidate();
	}

	/**
	 * The photo loader: decodes each slot's preview (refitting when force is set), then builds the
	 * effect layer for slots that have an effect, reports onInitFinished on the main thread, and
	 * sends 26 after 200 ms. disableCache is set for the whole run so onDraw crops live.
	 */
	class AsynchronousLoadPicRunnable implements Runnable{
		private boolean force = false;

		public AsynchronousLoadPicRunnable(boolean force) {
			this.force = force;
		}

		@Override
		public void run() {
			disableCache = true;
			for(int i = 0; i < imageInfos.length ;i++) {
				final PolygonImageInfoV2 info = imageInfos[i];
				loadImageInfo(info,force,false);
			}

			for(int i = 0; i < imageInfos.length ;i++) {
				final PolygonImageInfoV2 info = imageInfos[i];
				if(info == null){
					continue;
				}

				if(info.effect > 0 && info.bitmap != null && info.bitmap.bitmap != null){
					Bitmap bmp = MakeMixAndEffect.applyEffectItemAt(getContext(), info.bitmap.bitmap.copy(Bitmap.Config.ARGB_8888,true), info.effect,false);
					XqBitmapManager.release(info.effectBitmap);
					info.effectBitmap = null;
					info.effectBitmap = XqBitmapManager.create(cacheKey, bmp);
					if(info.effectBitmap != null)
					{
						info.effectBitmap.setKeep(true);
						if(handler2 != null){
							handler2.obtainMessage(25).sendToTarget();
						}
					}
				}
			}

			if(initListener != null) {
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						if(initListener != null) {
							initListener.onInitFinished();
						}
					}
				});
			}
			if(handler2 != null){
				handler2.sendEmptyMessageDelayed(26,200);
			}
			disableCache = false;

		}
	}
	/**
	 * Runs createMask on a background thread and passes the result to setMaskFg on the main
	 * thread. Parameters are [bg colour, pattern bitmap, width, height, redraw flag], and view
	 * must be set before execute.
	 */
	private class MaskFgTask extends AsyncTask {
		int index;
		Bitmap source;
		int width;
		int height;
		boolean isForeground;
		PolygonPuzzlesView view;
		@Override
		protected Object doInBackground(Object[] p) {
			return buildMask(p);
		}

		@Override
		protected void onPostExecute(Object xqBitmap) {
			applyMask((XqBitmap) xqBitmap);
		}

		/**
		 * index receives the background colour passed on to createMask.
		 */
		protected XqBitmap buildMask(Object... p){
			index = (int)p[0];
			source = (Bitmap) p[1];
			width = (int)p[2];
			height = (int)p[3];
			isForeground = (boolean)p[4];

			return view.createMask(index, source, width, height);
		}

		protected void applyMask(XqBitmap bitmap){
			view.setMaskFg(bitmap, isForeground);
			super.onPostExecute(bitmap);
		}
	}


	/**
	 * Runs createMask on the current thread and sends a non-empty result to handler as message 1;
	 * nothing is sent when it fails. view and handler must be set first.
	 */
	class MaskFgTaskRunnble implements  Runnable{
		int index;
		Bitmap source;
		int width;
		int height;
		boolean isForeground;
		Handler handler;
		PolygonPuzzlesView view;

		@Override
		public void run() {
			XqBitmap bitmap = view.createMask(index, source, width, height);
			if(bitmap != null && bitmap.bitmap != null && !bitmap.bitmap.isRecycled() ){
				handler.obtainMessage(1,bitmap).sendToTarget();
			}
		}
	}

}
