/*
 * Holds a page background as a solid color plus an optional texture that is blended with that
 * color, and draws it into a rectangle. initBitmap loads the texture, blends it over a color fill
 * of the same size and caches the result. draw tiles that cached bitmap across the rect, or fills
 * the rect with the plain color when no bitmap is cached. Transient fields are not restored by
 * serialization, so initBitmap and setRect must run again before draw.
 */
package cn.garmevio.jane.pagepuzzle.info;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import cn.garmevio.ImageEffect.MakeMixAndEffect;
import cn.garmevio.bmp.cache.XqBitmap;
import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.jane.pagepuzzle.utils.PuzzleUtils;
import cn.garmevio.puzzle.utils.WenliUtils;

import java.io.Serializable;

/**
 * 记录页面背景数据 ( 纯色 or 组合 )
 */
public class BgTextureInfo implements Serializable{

    //纯色
    private int colorIndex;

    // 纹理资源原始宽度与解码后宽度之比
    private transient float scale = 1f;

    //纹理
    private String textureStr;

    //混合模式
    private String mixStr;
    /**
     * Blend strength handed to MakeMixAndEffect.blendBitmaps together with mixStr.
     */
    private float mixAlpha;

    //存储:最终结果
    private transient Rect rect;
    private transient int scrollY;
    private transient XqBitmap colorTexture;
    /**
     * Reference width the texture size is defined against; draw scales tiles by rect.width() /
     * standSize, so it must be non-zero once a texture is cached.
     */
    private float standSize;
    /**
     * Vertical offset into the tiling, so a page continues the pattern where the one above it
     * ended.
     */
    private transient int lastHeight;

    public void setRect(Rect rect) {
        this.rect = rect;
    }

    public void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
    }

    public void setTextureStr(String textureStr) {
        this.textureStr = textureStr;
    }

    public void setMixStr(String mixStr) {
        this.mixStr = mixStr;
    }

    public void setMixAlpha(float mixAlpha) {
        this.mixAlpha = mixAlpha;
    }

    public void setScrollY(int scrollY) {
        this.scrollY = scrollY;
    }

    public void setStandSize(float standSize) {
        this.standSize = standSize;
    }

    public int getColorIndex() {
        return colorIndex;
    }

    public String getTextureStr() {
        return textureStr;
    }

    public String getMixStr() {
        return mixStr;
    }

    public float getMixAlpha() {
        return mixAlpha;
    }


    public XqBitmap getColorTextureXqBtimap() {
        return colorTexture;
    }

    /**
     * The old cached texture is released only while its bitmap is still live. A null or "none"
     * textureStr builds nothing new. The blend result is kept only if it is non-null and not
     * recycled.
     */
    public void initBitmap(Context context) {

        if (colorTexture != null && colorTexture.bitmap != null && !colorTexture.bitmap.isRecycled()) {
            XqBitmapManager.release(colorTexture);
        }

        if (textureStr == null || textureStr.equals("none")) {
        } else {
            Resources res = context.getResources();
            String pkgName = context. getApplicationContext().getPackageName();
            int id = WenliUtils.getDrawableId(res, textureStr, pkgName);
            XqBitmap textureXq = PuzzleUtils.loadBitmap(context, id);
            if (textureXq != null && textureXq.bitmap != null &&!textureXq.bitmap.isRecycled()) {
                BitmapFactory.Options op = new BitmapFactory.Options();
                op.inJustDecodeBounds = true;
                // Decodes bounds only, which gives the resource width without allocating pixels.
                BitmapFactory.decodeResource(context.getResources(), id, op);

                // Undoes any downsampling by loadBitmap: for a raw width of 400 and a decoded
                // width of 200, scale is 2, so tiles are drawn at the raw size.
                scale = (float) op.outWidth / textureXq.getBitmap().getWidth();

                XqBitmap colorXq = PuzzleUtils.createFilledBitmap(colorIndex, "PuzzlesPage", textureXq.bitmap.getWidth(), textureXq.bitmap.getHeight());
                Bitmap bmpEffect = MakeMixAndEffect.blendBitmaps(colorXq.bitmap, textureXq.bitmap, 0, mixStr, mixAlpha);
                if (bmpEffect != null && !bmpEffect.isRecycled()) {
                    colorTexture = new XqBitmap(bmpEffect);
                }
            }
        }

    }

    public void draw(Canvas canvas, Paint paint) {

        if (colorTexture != null && colorTexture.bitmap != null && !colorTexture.bitmap.isRecycled()) {

            // With a rect width of 1080 and standSize 540, scaleAll is 2.
            float scaleAll = (float) rect.width() / standSize;

            Bitmap bitmap = colorTexture.bitmap;

            if (bitmap != null && !bitmap.isRecycled()) {

                int width = (int) (bitmap.getWidth() * scale * scaleAll);
                int height = (int) (bitmap.getHeight() * scale * scaleAll);

                canvas.save();

                int y = 0;
                if (lastHeight != 0) {
                    // Shifts the grid up by lastHeight so the first visible row starts partway
                    // through a tile. y adds this back to the rows needed.
                    canvas.translate(0, -lastHeight);
                    y = lastHeight;
                }
                // 平铺纹理所需的列数和行数
                int xLength = (rect.width() + width - 1) / width;
                int yLength = (rect.height() + y + height - 1) / height;

                Matrix matrix = new Matrix();
                for (int j = 0; j < yLength; j++) {
                    for (int i = 0; i < xLength; i++) {

                        matrix.reset();
                        matrix.setScale(scale * scaleAll, scale * scaleAll);
                        matrix.postTranslate(i * width, j * height);
                        canvas.drawBitmap(bitmap, matrix, null);
                    }
                }

                canvas.restore();
            }

        } else {

            paint.setColor(colorIndex);
            canvas.drawRect(rect, paint);
        }
    }

    /**
     * Drops only the reference, so the next draw falls back to the solid color.
     */
    public void recycle() {
        colorTexture = null;
    }

    public void setLastHeight(int lastHeight) {
        this.lastHeight = lastHeight;
    }

}
