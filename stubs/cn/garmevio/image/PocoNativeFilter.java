/*
 * Stand-in for the native filter library's frosted-glass call (a JNI library that can't be had
 * here), done plainly with android.graphics: the picture is shrunk to shortEdge on its shorter
 * side, box-blurred by blurRadius there and drawn back over itself, in place.
 */
package cn.garmevio.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class PocoNativeFilter {

    public static void fakeglass(Bitmap bmp, int shortEdge, int blurRadius) {
        if (bmp == null || bmp.isRecycled() || !bmp.isMutable() || shortEdge <= 0) {
            return;
        }
        float s = Math.min(1f, (float) shortEdge / Math.min(bmp.getWidth(), bmp.getHeight()));
        int w = Math.max(1, Math.round(bmp.getWidth() * s)), h = Math.max(1, Math.round(bmp.getHeight() * s));
        Bitmap small = Bitmap.createScaledBitmap(bmp, w, h, true);
        int[] px = new int[w * h];
        small.getPixels(px, 0, w, 0, 0, w, h);
        int r = Math.max(0, Math.round(blurRadius * s));
        boxBlur(px, w, h, r, true);
        boxBlur(px, w, h, r, false);
        small.setPixels(px, 0, w, 0, 0, w, h);
        new Canvas(bmp).drawBitmap(small, null, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()), new Paint(Paint.FILTER_BITMAP_FLAG));
        if (small != bmp) {
            small.recycle();
        }
    }

    private static void boxBlur(int[] px, int w, int h, int r, boolean horizontal) {
        if (r <= 0) {
            return;
        }
        int lines = horizontal ? h : w, len = horizontal ? w : h;
        int[] line = new int[len];
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < len; i++) {
                line[i] = px[horizontal ? l * w + i : i * w + l];
            }
            for (int i = 0; i < len; i++) {
                int a = 0, rr = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++, n++) {
                    int c = line[k];
                    a += c >>> 24; rr += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
                }
                px[horizontal ? l * w + i : i * w + l] = (a / n) << 24 | (rr / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
