package cn.garmevio.business.puzzle;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;
import cn.garmevio.ImageEffect.MakeMixAndEffect;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.bmp.cache.XqBitmap;
import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.cardpage.CardInfo;
import cn.garmevio.clipImagePage.ClipPage;
import cn.garmevio.image.filter;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.photopicker.PhotoPickerPage;
import cn.garmevio.photopicker.info.CameraInfo;
import cn.garmevio.photopicker.pickerinterface.OnNextBtnClickListener;
import cn.garmevio.puzzle.PolygonCardData;
import cn.garmevio.puzzle.PolygonTemplate;
import cn.garmevio.puzzle.RotationImg;
import cn.garmevio.utils.ArrayListToDeepClone;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.ScreenCutUtils;
import cn.garmevio.utils.TimerFactory;
import cn.garmevio.utils.Utils;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class PolygonPuzzlesView extends View {

    private PolygonTemplate template;

    private Object holder;

    public Rect bounds;
    private int baseSize;
    private XqBitmap colorBackgroundBitmap;
    public PolygonImageInfoV2[] imageInfos;
    private PolygonWaterInfo[] waterInfos;
    private PolygonQRCodeInfo[] qrCodeInfos;
    private PolygonCardInfo[] cardInfos;
    private int selectedIndex;
    private int activeIndex;
    private int defaultSize;
    private float alphaScale;
    private int currentMode;

    private final int cacheSize;
    private final String cacheKey;
    /**
     * Composite bitmaps per slot index. Every read and removal that recycles entries locks on this
     * object.
     */
    private SparseArray<Bitmap> bitmapCache;
    private boolean cacheEnabled;
    public boolean dirty;
    Calendar calendar;
    private TimerFactory timerFactory;

    /**
     * Per-card-slot state. bitmaps and indexMap are derived from cards and are rebuilt whenever
     * cards change.
     */
    private class PolygonCardInfo {
        PolygonCardData cardData;
        int index;
        List<CardInfo> cards;
        List<XqBitmap> bitmaps;
        HashMap<String, Integer> indexMap;
        int selected = 0;
    }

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
                                // With no list given, the card uses a deep copy of the template's
                                // default options, so edits never change autoOptionKey itself. If
                                // copying throws, info.cards keeps its previous list.
                                info.cards = ArrayListToDeepClone.deepClone(info.cardData.autoOptionKey);
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            }
                            // Reads element 0 of both lists, so both must be non-empty here.
                            boolean isEquals = info.cards.get(0).equals(info.cardData.autoOptionKey.get(0));
                            if (!isEquals) {
                                PLog.log("UUUU", "回调深度拷贝");
                            } else {
                                PLog.log("UUUU", "回调轻度拷贝");
                            }
                        }
                        // Bitmaps and the index map were built for the old card list. They are
                        // released and dropped so that layoutCard rebuilds them for the new list.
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

    public void setMaskFg(XqBitmap bitmap, boolean ifUpdate) {
        // The previous background is released before the new one is taken. The view then owns the
        // bitmap that was passed in.
        XqBitmapManager.release(colorBackgroundBitmap);
        this.colorBackgroundBitmap = bitmap;
        if (ifUpdate) {
            this.postInvalidate();
        }
    }


    /**
     * Builds a pattern_width x pattern_height bitmap filled with the background colour or the
     * tiled pattern, then combined with the template's mask image. Returns null when the template
     * has no maskFgPic, the mask cannot be decoded, or either pattern dimension is 0.
     */
    public XqBitmap createMask(int bg, Bitmap pattern, int pattern_width, int pattern_height) {

        XqBitmap mask = null;

        if (this.template.maskFgPic != null) {
            int maxImageWidth;
            if (this.bounds.width() > this.bounds.height()) {
                maxImageWidth = this.bounds.width();
            } else {
                maxImageWidth = this.bounds.height();
            }
            String imagePath = this.template.maskFgPic;

            // Paths under the storage root are decoded from disk. Any other path is opened as an
            // asset.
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
            // The decoded mask is scaled down only when it is wider than the longer side of the
            // bounds. It is never scaled up here.
            if (mask != null && mask.bitmap != null && mask.bitmap.getWidth() > maxImageWidth) {
                Bitmap b = Utils.scaleToWidth(mask.bitmap, maxImageWidth);
                XqBitmapManager.release(mask);
                mask = XqBitmapManager.wrap(this.cacheKey, b);
            }
        } else {
            XqBitmapManager.release(mask);
            mask = null;
        }
        if (mask != null)
            if (mask != null && mask.bitmap == null)
                mask = null;

        XqBitmap bmp;
        if (mask != null && pattern_width != 0 && pattern_height != 0) {
            // The mask is resized to the exact output size. If resizing fails, the original mask
            // is kept.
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
                    if (bg == -1) {
                        canvas.drawColor(0xffffffff);
                    } else {
                        canvas.drawColor(bg);
                    }
                } else {
                    PLog.log("Mask", "循环画Bitmap");
                    int maxwidth = this.bounds.width() > this.bounds.height() ? this.bounds.width() : this.bounds.height();
                    // Tile size follows the longer bounds side relative to baseSize, so the
                    // pattern keeps the same look at any output size.
                    float s = (float) maxwidth / this.baseSize;

                    // tile the pattern over the whole bounds
                    int dx = (int) (pattern.getWidth() * alphaScale * s);
                    int dy = (int) (pattern.getHeight() * alphaScale * s);
                    // Ceiling division, so a partly covered last column or row still gets a tile.
                    // With bounds 1000x800, baseSize 500 (s = 2), alphaScale 0.5 and a 100x100
                    // pattern, dx = dy = 100, giving 10 columns and 8 rows. dx and dy must be at
                    // least 1 or this divides by zero.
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
                filter.l(bmp.bitmap, mask.bitmap);
                // The mask is released only after filter.l has used it.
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

    public void setSelected(int index) {
        if (this.imageInfos != null) {
            // An out-of-range index clears the selection to -1 rather than being ignored.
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

    public void zoomIn(int index) {
        // imageInfos is read without a null check, so it must already be set.
        if (index >= 0 && index < this.imageInfos.length) {
            PolygonImageInfoV2 info = this.imageInfos[index];
            if (info.rect != null) {
                float oldScale = info.scale;

                // Point under the centre of the slot rect, in unscaled image pixels. After the
                // scale changes, the offset moves by how far that point shifts, so the zoom stays
                // centred. With rect width 200, offsetX 20 and scale 1.0 to 1.05: cx0 = 80, cx1 =
                // 4, and offsetX becomes 16. Integer casts truncate, so repeated steps can drift a
                // pixel.
                int cx0 = (int) ((info.rect.width() / 2) - info.offsetX);
                int cy0 = (int) ((info.rect.height() / 2) - info.offsetY);

                int cx1 = 0;
                int cy1 = 0;

                int old_offset_x = info.offsetX;
                int old_offset_y = info.offsetY;

                // Fixed step of 0.05 per call. The clamp below only stops the scale going under
                // minScale; there is no upper limit here.
                info.scale += 0.05;
                if (info.scale < info.minScale) {
                    info.scale = info.minScale;
                }

                cx1 = (int) ((cx0 * info.scale) / oldScale - cx0);
                cy1 = (int) ((cy0 * info.scale) / oldScale - cy0);

                info.offsetX = old_offset_x - cx1;
                info.offsetY = old_offset_y - cy1;
            }

            // Clears the active slot and asks for the slot to be refreshed 500 ms later, so rapid
            // repeated zoom steps are followed by one refresh.
            this.activeIndex = -1;
            this.invalidate();
            if (this.cacheEnabled) {
                this.scheduleRefresh(index, 500);
            }
        }
    }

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

                // Same centre-keeping offset update as zoomIn. A step that would go below minScale
                // is clamped, and the offset then moves only by the clamped change.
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

    public void swapImages(int srcIndex, int dstIndex, boolean refresh) {

        // Raised for the whole swap so that effect bitmaps delivered meanwhile are recycled
        // instead of being stored in a slot whose contents are changing.
        isPressed = true;
        if (srcIndex >= 0 && srcIndex < this.imageInfos.length && dstIndex >= 0 && dstIndex < this.imageInfos.length) {

            // Only the picture, effect settings and rotation move between slots. Each slot keeps
            // its rect, scale and offsets, because those belong to the polygon shape.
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

            // Both cached composites now show the wrong picture, so they are recycled and removed.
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
            // With refresh, both slots are decoded again from their new pictures. Without it, the
            // loaded bitmaps are swapped and only refitted to the new slot geometry, which avoids
            // decoding.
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
                fitImageInfo(this.imageInfos[srcIndex]);
                fitImageInfo(this.imageInfos[dstIndex]);
            }
            this.invalidate();
        }
        isPressed = false;
    }

    public Bitmap getSelectedImageBitmap() {
        if (this.imageInfos != null && this.selectedIndex >= 0 && this.selectedIndex < this.imageInfos.length) {
            PolygonImageInfoV2 info = this.imageInfos[selectedIndex];
            // Assumes the selected slot's bitmap is loaded; a slot with no bitmap throws here.
            return info.bitmap.bitmap;
        }
        return null;
    }

    public Bitmap getImageBitmap(int index) {
        Bitmap bitmap = null;
        if (this.imageInfos != null && index >= 0 && index < this.imageInfos.length) {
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

    public int getImageEffectAlpha(int index) {
        if (this.imageInfos != null && index >= 0 && index < this.imageInfos.length) {
            PolygonImageInfoV2 info = this.imageInfos[index];
            return info.effectAlpha;
        }
        return 0;
    }

    public void setImageEffectAlph(int index, int alpha) {
        if (this.imageInfos != null && index >= 0 && index < this.imageInfos.length) {
            PolygonImageInfoV2 info = this.imageInfos[index];
            info.effectAlpha = alpha;
            // The cached composite still has the old alpha, so it is dropped and rebuilt on a
            // later draw.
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
        // Invalidates even when the index is out of range.
        invalidate();
    }

    /**
     * Applies one effect index and alpha to every slot. Each effect bitmap and cached composite is
     * discarded so that all of them are regenerated.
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
     * Takes ownership of bitmap. It is either wrapped and retained in the slot, or recycled at
     * once while a swap is running. Callers must not use it afterwards.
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
                    // The bitmap is stored even when effectIndex is outside effectList. In that
                    // case the recorded effect index and alpha stay unchanged.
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
     * Returns null when no cache exists, otherwise the cached bitmaps in key order. The bitmaps
     * are the cache's own instances, not copies.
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

    public void pickPhotos() {
        PhotoPickerPage page = new PhotoPickerPage(this.getContext());
        page.setModel(16730372);
        page.setPageBackground(null);
        page.setOnNextClickListener(new OnNextBtnClickListener() {
            @Override
            public void onNextClick(int type, List<CameraInfo> infos) {
                long current = Calendar.getInstance().getTimeInMillis();
                // Taps less than 1000 ms after the last accepted one are ignored, so a double tap
                // opens only one clip page.
                if ((current - lastClickTime) > 1000) {
                    lastClickTime = current;
                    if (infos != null && infos.size() > 0) {
                        RotationImg img = new RotationImg();
                        // Only the first picked photo is used. Its rotation is read from the file
                        // so the clip page shows it upright.
                        img.pic = infos.get(0).getPath();
                        img.rotation = Utils.getRotation(infos.get(0).getPath());
                        final ClipPage clipPage = new ClipPage(PolygonPuzzlesView.this.getContext());
                        // The context must be an Activity, because of the screenshot cast.
                        clipPage.setEffect(ScreenCutUtils.takeScreenshot((Activity) PolygonPuzzlesView.this.getContext()), img, clipCallback);
                        MainActivity.instance.showPage(clipPage);
                    }
                }
            }
        });
        MainActivity.instance.showPage(page);
    }


    public void setImage(int index, RotationImg img) {

        Bitmap bimtamp = null;
        // bitmapCache is read before the index is checked, so it must exist even when caching is
        // off.
        bimtamp =  this.bitmapCache.get(index);
        if (index >= 0 && index < this.imageInfos.length) {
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
                // Both bitmaps were released above, so the slot is fully reloaded from the new
                // picture. With caching on, its composite is also rebuilt in the background.
                loadImageInfo(info, true, true);
                if (this.cacheEnabled) {
                    this.loadPageInBackground(index);
                }
                this.postInvalidate();
            }
        }
    }

    private long lastClickTime;
    private ClipPage.clipCallBack clipCallback;
}
