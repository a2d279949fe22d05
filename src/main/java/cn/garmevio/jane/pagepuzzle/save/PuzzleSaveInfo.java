/*
 * Holds the settings for exporting a puzzle and turns them into a bitmap: base size, layout mode,
 * background texture, templates and extras. computeSaveLayout derives outRect from baseSize and
 * the first template's scale, then passes it to the texture and the first template. applyBgTexture
 * loads the texture bitmap and gives its color and texture to the first template, which then loads
 * its own bitmaps against rect. renderPuzzle paints white, then the texture, then the given
 * template onto a new bitmap.
 */
package cn.garmevio.jane.pagepuzzle.save;

import cn.garmevio.puzzleMix.parseObject.MixLabel;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;

import cn.garmevio.jane.pagepuzzle.info.BgTextureInfo;
import cn.garmevio.jane.pagepuzzle.info.PuzzleAddTextInfo;
import cn.garmevio.jane.pagepuzzle.info.SignatureInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 拼图保存时需要用到的信息
 */
public class PuzzleSaveInfo {

    /**
     * Length of the output side that computeSaveLayout keeps fixed; the other side comes from the
     * first template's scale.
     */
    private float baseSize;
    // 保存的宽
    private int width;
    // 保存的高
    private int height;
    /**
     * Passed to the first template's initBitmaps in applyBgTexture; it is separate from outRect,
     * which computeSaveLayout builds.
     */
    private Rect rect;
    // 保存图片的实际大小
    private Rect outRect;
    // 模板布局模式
    private int layoutMode;
    // 纹理
    private BgTextureInfo bgTexture;
    // 模板
    private List<SaveTemplateInfo> templates;
    // 签名
    private SignatureInfo signature;
    // 添加的文字
    private List<PuzzleAddTextInfo> addTexts;
    //卡片mix
    private ArrayList<MixLabel> mixLabels;

    public PuzzleSaveInfo() {
    }

    public Rect getRect() {
        return rect;
    }

    public void setRect(Rect rect) {
        this.rect = rect;
    }

    public int getLayoutMode() {
        return layoutMode;
    }

    public void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
    }

    public float getBaseSize() {
        return baseSize;
    }

    public void setBaseSize(float baseSize) {
        this.baseSize = baseSize;
    }

    public BgTextureInfo getBgTexture() {
        return bgTexture;
    }

    public void setBgTexture(BgTextureInfo bgTexture) {
        this.bgTexture = bgTexture;
    }

    public List<SaveTemplateInfo> getTemplates() {
        return templates;
    }

    public void setTemplates(List<SaveTemplateInfo> templates) {
        this.templates = templates;
    }

    public SignatureInfo getSignature() {
        return signature;
    }

    public void setSignature(SignatureInfo signature) {
        this.signature = signature;
    }

    public List<PuzzleAddTextInfo> getAddTexts() {
        return addTexts;
    }

    public void setAddTexts(List<PuzzleAddTextInfo> addTexts) {
        this.addTexts = addTexts;
    }

    /**
     * 计算保存图片的实际尺寸和模板的布局
     */
    public void computeSaveLayout(Context context) {
        // A new empty rect on each call, so an earlier layout never carries over; it stays 0x0
        // when there are no templates.
        this.outRect = new Rect();
        SaveTemplateInfo temp = null;
        int templateCount = 0;
        if (templates != null && templates.size() > 0) {
            temp = templates.get(0);
            templateCount = templates.size();
        }
        // Mode 16388 with a single template is treated as 16387, and the change is stored, so
        // later reads of layoutMode see 16387.
        if (layoutMode == 16388 && templateCount == 1) {
            layoutMode = 16387;
        }
        int outW = 0;
        int outH = 0;
        if (temp != null) {
            float scale = temp.getScale();
            // Example: baseSize 1000 and scale 0.75 give 750x1000 in mode 16385 and 1000x1333 in
            // mode 16387; any other mode leaves both sides 0.
            switch (layoutMode) {
                case 16385: //横
                        outW = (int)(scale * baseSize);
                        outH = (int)baseSize;
                    break;
                case 16387: //竖
                        outW = (int)baseSize;
                        outH = (int)(baseSize / scale);
                    break;
                case 16390: //混排
                    // Mixed mode chooses by scale: above 1 the width is fixed, so scale 2 gives
                    // 1000x500; at or below 1 the height is fixed.
                    if (scale > 1) { //竖
                        outW = (int)baseSize;
                        outH = (int)(baseSize / scale);
                    } else { //横
                        outW = (int)(scale * baseSize);
                        outH = (int)baseSize;
                    }
                    break;
            }
            outRect.set(0, 0, outW, outH);
        }
        // A zero side comes from having no template, an unhandled mode or a result truncated to 0;
        // the texture and template are then left unchanged.
        if (outRect.height() == 0 || outRect.width() == 0) {
            return;
        }
        //设置纹理大小
        if (bgTexture != null) {
            bgTexture.setRect(outRect);
        }
        if (temp != null) {
            //设置模板大小
            temp.applyRect(outRect, layoutMode, context);
        }
    }

    /**
     * Replaces outRect directly; a later computeSaveLayout call overwrites it with a new rect.
     */
    public void setOutRect(Rect rect){
        this.outRect = rect;
    }


    /**
     * 应用背景纹理
     */
    public void applyBgTexture(Context context) {
        // The texture bitmap is initialised before the texture's getters are read below.
        if (bgTexture != null) {
            bgTexture.initBitmap(context);
        }
        if (templates != null && templates.size() > 0) {
            // Only the first template gets the background and loads bitmaps; any further entries
            // in templates are not touched here.
            SaveTemplateInfo parent = templates.get(0);
            // 模板背景
            if (parent != null) {
                if (bgTexture != null) {
                    parent.setBackground(bgTexture.getColorIndex(), bgTexture.getColorTextureXqBtimap(),
                            bgTexture.getTextureStr());
                }
                parent.initBitmaps(context, rect);
            }
        }
    }

    /**
     * 渲染图片
     * @param template 保存的模板
     * @return 渲染后的图片, template为null时返回null
     */
    public Bitmap renderPuzzle(String savePath, final SaveTemplateInfo template) {

        // Stays null when template is null.
        Bitmap bitmap = null;
        if (template != null) {
            // The canvas size comes from template.getRect2(), not from outRect or the width and
            // height fields.
            bitmap = Bitmap.createBitmap(template.getRect2().width(), template.getRect2().height(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The draw filter turns on anti-aliasing and bitmap filtering for every draw on this
            // canvas.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                    | Paint.FILTER_BITMAP_FLAG));
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setAntiAlias(true);
            // Drawing order sets the layering: white fill, then the texture, then the template on
            // top; with a null texture the white shows through.
            canvas.drawColor(Color.WHITE);
            // 绘制背景
            if (bgTexture != null) {
                bgTexture.draw(canvas, paint);
            }
            // 绘制模板
            template.draw2(canvas, paint);
        }
        return bitmap;
    }

    public void reset() {
    }

    /**
     * width and height are plain stored values; neither computeSaveLayout nor renderPuzzle reads
     * them.
     */
    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Stored and returned as given; no method in this class reads mixLabels.
     */
    public ArrayList<MixLabel> getMixLabels() {
        return mixLabels;
    }

    public void setMixLabels(ArrayList<MixLabel> mixLabels) {
        this.mixLabels = mixLabels;
    }
}
