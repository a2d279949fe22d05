package cn.garmevio.jane.common.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Draws a bitmap into a new one of a given size. The result never shares pixels with the source,
 * so callers may recycle the source afterwards.
 */
public class BitmapCreator {

    /**
     * mode follows BitmapUtils: MODE_FILL (2) fills dstW x dstH and crops the centre,
     * MODE_STRETCH (3) stretches to it, and any other value (MODE_FIT, or -1 for the source's own
     * ratio) fits the whole picture inside it, so the result may be smaller on one side.
     * rotation, rounded down to a multiple of 90, turns the picture first. Returns null for a
     * missing or recycled source or an empty size.
     */
    public static Bitmap createBitmap(Bitmap src, int dstW, int dstH, float mode, int rotation, Bitmap.Config config) {
        if (src == null || src.isRecycled() || dstW < 1 || dstH < 1) {
            return null;
        }
        rotation = rotation / 90 * 90;
        int srcW = src.getWidth(), srcH = src.getHeight();
        if (rotation % 180 != 0) {
            int t = srcW;
            srcW = srcH;
            srcH = t;
        }
        float sx = (float) dstW / srcW, sy = (float) dstH / srcH;
        int outW = dstW, outH = dstH;
        if (mode == BitmapUtils.MODE_FILL) {
            sx = sy = Math.max(sx, sy);
        } else if (mode != BitmapUtils.MODE_STRETCH) {
            sx = sy = Math.min(sx, sy);
            outW = Math.max(1, Math.round(srcW * sx));
            outH = Math.max(1, Math.round(srcH * sy));
        }
        Bitmap dst = Bitmap.createBitmap(outW, outH, config != null ? config : Bitmap.Config.ARGB_8888);
        Matrix matrix = new Matrix();
        matrix.postTranslate(-src.getWidth() / 2f, -src.getHeight() / 2f);
        matrix.postRotate(rotation);
        matrix.postScale(sx, sy);
        matrix.postTranslate(outW / 2f, outH / 2f);
        new Canvas(dst).drawBitmap(src, matrix, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        return dst;
    }
}
