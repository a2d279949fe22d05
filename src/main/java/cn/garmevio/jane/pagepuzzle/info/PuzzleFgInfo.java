/*
 * Loads a foreground picture for a puzzle page and draws it at x = 0 and the rect's top, sized to
 * the rect's width. initBitmap first reads only the image bounds to compare the image's aspect
 * ratio with the rect's, and chooses a decode size from that. It then pre-scales the bitmap to the
 * rect width, or, when that would enlarge it, marks it oversized so draw scales it with a matrix
 * on every call. setRect must come before initBitmap. Rect and bitmap are transient, so a
 * serialized copy keeps only the picture path.
 */
package cn.garmevio.jane.pagepuzzle.info;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import cn.garmevio.bmp.cache.XqBitmap;
import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

public class PuzzleFgInfo implements Serializable {

    private String fgPic;
    private transient Rect rect; //组件放置的位置
    private transient XqBitmap bitmap;
    private transient boolean oversized; //前景图是否需要在绘制时放大

    public String getFgPic() {
        return fgPic;
    }

    public void setFgPic(String fgPic) {
        this.fgPic = fgPic;
    }

    public Rect getRect() {
        return rect;
    }

    public void setRect(Rect rect) {
        this.rect = rect;
    }

    public void init() {
        recycle();
    }

    public void initBitmap(Context context) {
        recycle();
        // Starts from no bitmap and not oversized; a null fgPic leaves it that way.
        oversized = false;

        if (fgPic != null) {
            // Stays -1 when the asset cannot be opened, which skips the downscale step below.
            float widthHeightRatio = -1.0f;
            float ratio = (float) rect.width() / rect.height();
            int max = (rect.width() > rect.height()) ? rect.width() : rect.height();
            // The rect width is the decode size used when the aspect ratios differ.
            int minSize = rect.width();

            BitmapFactory.Options opts = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels.
            opts.inJustDecodeBounds = true;

            if (fgPic.contains(FileUtils.getAppRootPath()) || fgPic.contains("/data/data/cn.garmevio.jane")) {
                BitmapFactory.decodeFile(fgPic, opts);
                widthHeightRatio = (float) opts.outWidth / opts.outHeight;
                // Ratios within 0.001 count as equal, e.g. a 720x1280 image for a 1080x1920 rect
                // (both 0.5625) decodes at the rect's size.
                if (Math.abs(widthHeightRatio - ratio) < 0.001f) {
                    this.bitmap = XqBitmapManager.decodeFile("PuzzlesPage", fgPic, rect.width(), rect.height());
                } else {
                    this.bitmap = XqBitmapManager.decodeFile("PuzzlesPage", fgPic, minSize, true);
                }
            } else {
                AssetManager am = context.getAssets();
                InputStream is = null;

                try {
                    is = am.open(fgPic);
                    BitmapFactory.decodeStream(is, null, opts);
                    // Rewinds the asset stream so the full decode reads from the start after the
                    // bounds pass.
                    is.reset();
                    widthHeightRatio = (float) opts.outWidth / opts.outHeight;
                    if (Math.abs(widthHeightRatio - ratio) < 0.001f) {
                        this.bitmap = XqBitmapManager.decodeStream("PuzzlesPage", is, rect.width(), rect.height());
                    } else {
                        this.bitmap = XqBitmapManager.decodeStream("PuzzlesPage", is, minSize, true);
                    }

                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (widthHeightRatio > 0) {
                // Only a matching-ratio image is shrunk here, and only when it is wider than the
                // rect's longer side.
                if (Math.abs(widthHeightRatio - ratio) < 0.001f && this.bitmap != null && this.bitmap.bitmap != null) {
                    if (this.bitmap.bitmap.getWidth() > max) {
                        Bitmap t = Utils.scaleBitmap(bitmap.bitmap, max);
                        XqBitmapManager.release(this.bitmap);
                        this.bitmap = XqBitmapManager.wrap("PuzzlesPage", t, true);
                    }
                }
            }

            if (this.bitmap != null && this.bitmap.bitmap != null) {
                // Width minus one sets the scale: a 1441-wide bitmap in a 1080 rect gives 1080 /
                // 1440 = 0.75 and is pre-scaled, while one exactly 1080 wide gives 1080 / 1079 > 1
                // and is marked oversized.
                int w = this.bitmap.bitmap.getWidth() - 1;
                float scale = (float) rect.width() / w;
                if (scale > 1f) {
                    oversized = true;
                } else {
                    {
                        Matrix matrix = new Matrix();
                        matrix.setScale(scale, scale);
                        XqBitmap old;
                        old = this.bitmap;
                        // The scaled copy replaces the field before the old wrapper is released,
                        // and is then marked retained.
                        this.bitmap = XqBitmapManager.createScaled("PuzzlesPage", this.bitmap.bitmap, scale, matrix, Bitmap.Config.ARGB_8888);
                        XqBitmapManager.release(old);
                        if (this.bitmap != null) {
                            this.bitmap.setRetained(true);
                        }
                    }
                }
            }
        } else {
            recycle();
        }
    }

    public void draw(Canvas c, Paint paint) {
        if (this.bitmap != null && this.bitmap.bitmap != null) {
            // Full alpha is forced on the caller's paint, and the paint keeps it after this call.
            paint.setAlpha(255);

            int w = this.bitmap.bitmap.getWidth() - 1;
            // The same scale initBitmap computed, used only on the oversized path.
            float scale = rect.width() / (float) w;
            if (oversized) {
                Matrix matrix = new Matrix();
                matrix.setScale(scale, scale);
                matrix.postTranslate(0, rect.top);

                // Drawing holds the Bitmap's monitor, so it waits for any other code locking the
                // same Bitmap.
                synchronized (this.bitmap.getBitmap()) {
                    c.drawBitmap(this.bitmap.getBitmap(), matrix, paint);
                }
            } else {
                synchronized (this.bitmap.getBitmap()) {
                    // A pre-scaled bitmap is drawn at rect.top, like the oversized path.
                    c.drawBitmap(this.bitmap.getBitmap(), 0, rect.top, paint);
                }
            }
        }
    }

    public void recycle() {
        // Only clears the field, so the next initBitmap starts empty.
        bitmap = null;
    }

}
