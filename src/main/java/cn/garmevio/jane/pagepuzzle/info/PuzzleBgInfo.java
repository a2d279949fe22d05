/*
 * Loads one background picture and draws it stretched into a target Rect. The picture comes from a
 * file under the app's own storage or from the APK assets. setRect must come before loadBitmap,
 * because loading reads the rect's width and height both to decode and to downscale. The decoded
 * image is kept as a retained XqBitmap tagged "PuzzlesPage" and is freed through recycle or
 * recycleIfNeeded.
 */
package cn.garmevio.jane.pagepuzzle.info;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import cn.garmevio.bmp.cache.XqBitmap;
import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.util.Utils;

import java.io.IOException;
import java.io.InputStream;

public class PuzzleBgInfo {

    private Rect rect;
    private XqBitmap bitmap;
    private String picPath;

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public void setRect(Rect rect) {
        this.rect = rect;
    }

    public void recycleIfNeeded() {
        if (bitmap != null) {
            recycle();
        }
    }

    /**
     * With a null picPath this only releases the current bitmap; otherwise rect must already be
     * set.
     */
    public void loadBitmap(Context context) {
        if (picPath != null) {
            // Longest side of the target, e.g. 1080 for a 1080x600 rect; a decoded image wider
            // than this is shrunk below.
            int max = (rect.width() > rect.height()) ? rect.width() : rect.height();

            //判断下载路径
            if (picPath.contains(FileUtils.getAppRootPath()) || picPath.contains("/data/data/cn.garmevio.jane")) {
                // Paths under the app root or the app's data directory are read as files; anything
                // else is opened as an asset path.
                bitmap = XqBitmapManager.decodeFile("PuzzlesPage", picPath, rect.width(), rect.height());
            } else {
                AssetManager am = context.getAssets();
                InputStream inputStream;

                try {
                    inputStream = am.open(picPath);
                    bitmap = XqBitmapManager.decodeStream("PuzzlesPage", inputStream, rect.width(), rect.height());
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (bitmap != null) {
                // Marked retained after the first decode and again after any rescale, since the
                // rescaled copy gets a new wrapper.
                bitmap.setRetained(true);
            }
            if (bitmap != null && bitmap.bitmap != null) {
                // Only width is compared with max; e.g. a 2160-wide decode for a 1080x600 rect
                // goes to Utils.scaleBitmap with 1080, and the old wrapper is released before the
                // result is wrapped.
                if (bitmap.bitmap.getWidth() > max) {
                    Bitmap t = Utils.scaleBitmap(bitmap.bitmap, max);

                    XqBitmapManager.release(this.bitmap);
                    bitmap = XqBitmapManager.wrap("PuzzlesPage", t);
                    if (bitmap != null) {
                        bitmap.setRetained(true);
                    }
                }
            }
        } else {
            recycle();
        }
    }

    /**
     * A null source rect draws the whole bitmap scaled to fill rect, so the aspect ratio follows
     * the rect; a recycled bitmap is skipped.
     */
    public void draw(Canvas canvas, Paint paint) {
        if (bitmap != null && bitmap.bitmap != null) {
            if (!bitmap.bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap.bitmap, null, rect, paint);
            }
        }
    }

    public void recycle() {
        XqBitmapManager.release(bitmap);
        bitmap = null;
    }

}
