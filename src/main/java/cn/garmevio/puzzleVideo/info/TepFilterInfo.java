/*
 * Describes a filter resource: its naming and thumbnail fields, flags, theme, order and a res list
 * of FilterBean entries. Entry 0 supplies the lookup image. Entries 1 onward are blend layers
 * whose params hold a compositing op at index 0 and an alpha percent at index 1. The helper
 * methods load images from the asset folder videofilter/filterbean/ and return arrays of length 3,
 * indexed by position in res. Slot 0 of those arrays is therefore never filled, and res may hold
 * at most three entries.
 */
package cn.garmevio.puzzleVideo.info;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

// 滤镜资源对象
public class TepFilterInfo implements Cloneable {

    private String id;
    private String name;
    private String pushID;
    private String listThumb;
    private String resType;
    private boolean vip;
    private String thumb;
    private float alpha;
    private boolean camera;
    private boolean skipFace;
    private boolean vignette;
    private boolean watermark;

    private int theme;//滤镜风格

    private List<FilterBean> res;

    private int order;//滤镜位置

    private boolean select;

    /**
     * Marked transient so it is left out of serialization; it holds the rendered picture, not the
     * asset.
     */
    private transient Bitmap picBitmap;//渲染后的

    public List<FilterBean> getRes() {
        return res;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    /**
     * Stored as a percent and converted here, so 80 gives 0.8. setAlpha takes the percent scale,
     * which means setAlpha(0.8) would read back as 0.008.
     */
    public float getAlpha() {
        return alpha / 100;

    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public boolean isCamera() {
        return camera;
    }

    public void setCamera(boolean camera) {
        this.camera = camera;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getListThumb() {
        return listThumb;
    }

    public void setListThumb(String listThumb) {
        this.listThumb = listThumb;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPushID() {
        return pushID;
    }

    public void setPushID(String pushID) {
        this.pushID = pushID;
    }

    public void setRes(List<FilterBean> res) {
        this.res = res;
    }

    public String getResType() {
        return resType;
    }

    public void setResType(String resType) {
        this.resType = resType;
    }

    public boolean isSkipFace() {
        return skipFace;
    }

    public void setSkipFace(boolean skipFace) {
        this.skipFace = skipFace;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public boolean isVignette() {
        return vignette;
    }

    public void setVignette(boolean vignette) {
        this.vignette = vignette;
    }

    public boolean isWatermark() {
        return watermark;
    }

    public void setWatermark(boolean watermark) {
        this.watermark = watermark;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public void setPicBitmap(Bitmap picBitmap) {
        this.picBitmap = picBitmap;
    }

    public Bitmap getPicBitmap() {
        return picBitmap;
    }

    public int getTheme() {
        return theme;
    }

    public void setTheme(int theme) {
        this.theme = theme;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * Returns null when thumb is null or empty, or when opening the asset fails (the error is
     * printed). The stream is closed by try-with-resources.
     */
    public Bitmap getCoverBitmap(Context context) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(thumb)) {
            try (InputStream is = context.getAssets().open("videofilter/filterbean/" + thumb)) {
                bitmap = BitmapFactory.decodeStream(is);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }

    // 获取关联图片的bitmap
    public Bitmap getLookupBitmap(Context context) {
        if (res != null && res.size() > 0) {
            FilterBean tempR = res.get(0);
            try (InputStream is = context.getAssets().open("videofilter/filterbean/" + tempR.getImg())) {
                return BitmapFactory.decodeStream(is);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    // 获取blend图片的bitmap
    public Bitmap[] getMaskBitmaps(Context context) {
        Bitmap[] bitmaps = new Bitmap[3];
        FilterBean tempR = null;
        if (res != null && res.size() > 1) {
            for (int i = 1; i < res.size(); i++) {
                tempR = res.get(i);
                try (InputStream is = context.getAssets().open("videofilter/filterbean/" + tempR.getImg())) {
                    bitmaps[i] = BitmapFactory.decodeStream(is);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmaps;
    }

    // 获取comOps
    public int[] getComOps() {
        int[] ops = new int[3];
        FilterBean tempR = null;
        List<Integer> inParam = null;
        if (res != null && res.size() > 1) {
            for (int i = 1; i < res.size(); i++) {
                tempR = res.get(i);
                inParam = tempR.getParams();
                if (inParam != null && inParam.size() > 0) {
                    ops[i] = inParam.get(0);
                }
            }
        }

        return ops;
    }

    // 获取blendalpha
    public float[] getAlphas() {
        float[] ops = new float[3];
        FilterBean tempR = null;
        List<Integer> inParam = null;
        if (res != null && res.size() > 1) {
            for (int i = 1; i < res.size(); i++) {
                tempR = res.get(i);
                inParam = tempR.getParams();
                if (inParam != null && inParam.size() > 1) {
                    ops[i] = inParam.get(1) / 100.0F;
                }
            }
        }

        return ops;
    }

    // 获取效果图alpha
    public int[] getSrcAlphas() {
        int[] ops = new int[3];
        FilterBean tempR = null;
        List<Integer> inParam = null;
        if (res != null && res.size() > 1) {
            for (int i = 1; i < res.size(); i++) {
                tempR = res.get(i);
                inParam = tempR.getParams();
                if (inParam != null && inParam.size() > 1) {
                    ops[i] = inParam.get(1);
                }
            }
        }

        return ops;
    }

    /**
     * The field is cleared only when the bitmap was actually recycled here; a bitmap that was
     * already recycled stays referenced.
     */
    public void recyclePicBitmap() {
        if (picBitmap != null && !picBitmap.isRecycled()) {
            picBitmap.recycle();
            picBitmap = null;
        }
    }

    /**
     * A shallow copy: the clone shares the res list and picBitmap with this object, so recycling
     * the bitmap through one also affects the other. Since the class implements Cloneable, the
     * catch branch does not run and null is not returned.
     */
    @Override
    public TepFilterInfo clone() {
        TepFilterInfo o = null;
        try {
            o = (TepFilterInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }
}
