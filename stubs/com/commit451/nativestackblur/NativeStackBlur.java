// Stand-in for NativeStackBlur (com.commit451.nativestackblur.NativeStackBlur), whose native blur
// can't be had here: a plain Java box blur (a horizontal then a vertical running-sum pass per channel).
package com.commit451.nativestackblur;

import android.graphics.Bitmap;

public class NativeStackBlur {
    /** Returns a blurred ARGB_8888 copy of the bitmap; radius in pixels (clamped to the bitmap's size). */
    public static Bitmap process(Bitmap original, int radius) {
        int w = original.getWidth();
        int h = original.getHeight();
        int[] pixels = new int[w * h];
        original.getPixels(pixels, 0, w, 0, 0, w, h);
        if (radius > 0) {
            int[] tmp = new int[w * h];
            for (int y = 0; y < h; y++) {
                blurLine(pixels, tmp, y * w, w, 1, radius);
            }
            for (int x = 0; x < w; x++) {
                blurLine(tmp, pixels, x, h, w, radius);
            }
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * Box-blurs one line of len pixels in place of dst: pixel i is at start + i * step. Edges repeat
     * the end pixels.
     */
    public static void blurLine(int[] src, int[] dst, int start, int len, int step, int r) {
        r = Math.min(r, len - 1);
        int div = 2 * r + 1;
        int sa = 0, sr = 0, sg = 0, sb = 0;
        for (int i = -r; i <= r; i++) {
            int p = src[start + Math.min(Math.max(i, 0), len - 1) * step];
            sa += p >>> 24; sr += (p >> 16) & 0xff; sg += (p >> 8) & 0xff; sb += p & 0xff;
        }
        for (int i = 0; i < len; i++) {
            dst[start + i * step] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);
            int out = src[start + Math.max(i - r, 0) * step];
            int in = src[start + Math.min(i + r + 1, len - 1) * step];
            sa += (in >>> 24) - (out >>> 24);
            sr += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
            sg += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
            sb += (in & 0xff) - (out & 0xff);
        }
    }
}
