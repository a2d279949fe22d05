/*
 * Builds and draws one masked section of a puzzle page. initBitmap loads the mask foreground image
 * and scales it to exactly the rect size. It then fills a rect-sized bitmap with a solid color or
 * a tiled texture and hands both to filter.applyMask, keeping only the result in maskBitmap.
 * setRect, plus setStandSize with setBgTextureXqBitmap or else setColorIndex, come before
 * initBitmap; setLastHeight lets stacked sections continue the texture pattern. draw places the
 * result at x = 0 and the rect's top.
 */
package cn.garmevio.jane.pagepuzzle.info;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;

import cn.garmevio.bmp.cache.XqBitmap;
import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.image.filter;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

public class PuzzleMaskInfo implements Serializable {

    private transient Rect rect;
    private int offsetHeight;
    private float standSize; //标准尺寸 (纹理的放大倍数基准)
    private String maskFgPic;//镂空前景
    private transient XqBitmap maskBitmap; //此 bitmap 包括背景和镂空图片的 mask 图
    private int colorIndex; //当前颜色
    private transient XqBitmap bgTexture; //当前纹理背景
    private String textureStr;
    /**
     * Vertical offset into the texture pattern; a non-zero value shifts the tiling up by that many
     * pixels.
     */
    private int lastHeight;
    private float wenliDrawableIdRatio = 1f;


    public String getMaskFgPic() {
        return maskFgPic;
    }

    public void setMaskFgPic(String maskFgPic) {
        this.maskFgPic = maskFgPic;
    }

    public Rect getRect() {
        return rect;
    }

    public void setRect(Rect rect) {
        this.rect = rect;
    }

    public void setOffsetHeight(int offsetHeight) {
        this.offsetHeight = offsetHeight;
    }

    public void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
    }


    public void setStandSize(float standSize) {
        this.standSize = standSize;
    }

    public void setBgTextureXqBitmap(XqBitmap bgTexture) {
        this.bgTexture = bgTexture;
    }

    public void init() {

    }

    public void initBitmap(Context context) {
        // Drops any previous mask first; with no maskFgPic nothing new is built, maskBitmap stays
        // null and draw does nothing.
        recycle();

        XqBitmap fgBitmap = null;
        if (maskFgPic != null) {
            // The same file-or-asset choice as the other page parts, then a downscale when the
            // decode is wider than the rect's longer side.
            int max = (rect.width() > rect.height()) ? rect.width() : rect.height();
            if (maskFgPic.contains(FileUtils.getAppRootPath()) || maskFgPic.contains("/data/data/cn.garmevio.jane")) {
                fgBitmap = XqBitmapManager.decodeFile("PuzzlesPage", maskFgPic, rect.width(), rect.height());
            } else {
                AssetManager am = context.getAssets();
                InputStream is;
                try {
                    is = am.open(maskFgPic);
                    fgBitmap = XqBitmapManager.decodeStream("PuzzlesPage", is, rect.width(), rect.height());

                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (fgBitmap != null && fgBitmap.bitmap != null) {
                if (fgBitmap.bitmap.getWidth() > max) {
                    Bitmap t = Utils.scaleBitmap(fgBitmap.bitmap, max);
                    XqBitmapManager.release(fgBitmap);
                    fgBitmap = XqBitmapManager.wrap("PuzzlesPage", t);
                }
            }
        } else {
            XqBitmapManager.release(fgBitmap);
            fgBitmap = null;
        }
        if (fgBitmap != null && fgBitmap.bitmap != null) {
            if (!fgBitmap.bitmap.isRecycled()) {
                // The foreground must match the rect exactly before masking; if scaling fails the
                // unscaled one is kept.
                if (fgBitmap.bitmap.getWidth() != rect.width() || fgBitmap.bitmap.getHeight() != rect.height()) {
                    XqBitmap t = XqBitmapManager.createScaled("PuzzlesPage", fgBitmap.bitmap, rect.width(), rect.height(), true);
                    if (t != null) {
                        XqBitmapManager.release(fgBitmap);
                        fgBitmap = t;
                    }
                }

                // The target is rect-sized ARGB, drawn into with anti-aliasing and bitmap
                // filtering turned on.
                maskBitmap = XqBitmapManager.createBitmap("PuzzlesPage", rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
                if (maskBitmap != null && maskBitmap.bitmap != null) {
                    PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                    Canvas canvas = new Canvas(maskBitmap.bitmap);
                    canvas.setDrawFilter(drawFilter);
                    wenliDrawableIdRatio = 1f;
                    // Without a texture, the whole area is one color, taken from colorIndex as an
                    // ARGB int.
                    if (bgTexture == null) {
                        if (colorIndex == -1) {
                            colorIndex = Color.WHITE;
                        }
                        canvas.drawColor(colorIndex);
                    } else {
                        // Texture pieces scale by rect width over standSize, with
                        // wenliDrawableIdRatio just reset to 1; e.g. width 1080 and standSize 720
                        // give 1.5, so a 200x200 texture makes 300x300 pieces.
                        float ratio = (rect.width() / standSize);
                        int texturePieceWidth = (int) (bgTexture.getBitmap().getWidth() * wenliDrawableIdRatio * ratio);
                        int texturePieceHeight = (int) (bgTexture.getBitmap().getHeight() * wenliDrawableIdRatio * ratio);
                        int yOffset = 0;
                        // With lastHeight set, the canvas shifts up by it between save and
                        // restore, so the tiling continues from the previous section.
                        if (lastHeight != 0) {
                            yOffset = lastHeight;
                        }
                        canvas.save();
                        canvas.translate(0, -yOffset);
                        // Ceiling divisions cover the area: 4 columns for width 1080 ((1080 + 299)
                        // / 300) and, with lastHeight 500 and height 800, 5 rows ((800 + 500 +
                        // 299) / 300), so tiles still reach the bottom after the upward shift.
                        int xPieces = (rect.width() + texturePieceWidth - 1) / texturePieceWidth;
                        int yPieces = (rect.height() + yOffset + texturePieceHeight - 1) / texturePieceHeight;
                        Matrix mMatrix = new Matrix();
                        for (int y = 0; y < yPieces; y++) {
                            for (int x = 0; x < xPieces; x++) {
                                mMatrix.reset();
                                mMatrix.setScale(wenliDrawableIdRatio * ratio, wenliDrawableIdRatio * ratio);
                                mMatrix.postTranslate(x * texturePieceWidth, y * texturePieceHeight);
                                canvas.drawBitmap(bgTexture.getBitmap(), mMatrix, null);
                            }
                        }
                        canvas.restore();
                    }
                    // The filled bitmap and the foreground go to filter.applyMask; only maskBitmap
                    // is kept and the foreground wrapper is released.
                    filter.applyMask(maskBitmap.bitmap, fgBitmap.bitmap);
                    XqBitmapManager.release(fgBitmap);
                }
            }
        }
    }


    public void draw(Canvas c, Paint paint) {
        // 绘制背景画布
        if (maskBitmap != null && maskBitmap.bitmap != null) {
            // Drawn unscaled at x = 0 and rect.top, without a paint.
            c.drawBitmap(maskBitmap.bitmap, 0, rect.top, null);
        }
    }

    public void recycle() {
        // Only clears the reference; the next initBitmap rebuilds it.
        maskBitmap = null;
    }

    public void setLastHeight(int lastHeight) {
        this.lastHeight = lastHeight;
    }
}
