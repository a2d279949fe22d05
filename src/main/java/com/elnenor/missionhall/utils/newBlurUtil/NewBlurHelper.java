package com.elnenor.missionhall.utils.newBlurUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;

/**
 * Screenshots of a view and their blurred copies, for the dialogs' frosted backgrounds.
 */
public class NewBlurHelper {

    public static Bitmap takeScreenShot(View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static Bitmap blur(Bitmap source, Context context) {
        return blur(source, context, new BlurFactor());
    }

    /**
     * Shrinks the picture by factor.sampling, box-blurs it with factor.radius (capped at 25, as
     * the platform blur is) and lays factor.color over it.
     */
    public static Bitmap blur(Bitmap source, Context context, BlurFactor factor) {
        if (source == null) return null;
        int sampling = Math.max(1, factor.sampling);
        int width = Math.max(1, (factor.width > 0 ? factor.width : source.getWidth()) / sampling);
        int height = Math.max(1, (factor.height > 0 ? factor.height : source.getHeight()) / sampling);
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        boxBlur(small, Math.min(25, Math.max(0, factor.radius)));
        if ((factor.color >>> 24) != 0) {
            Paint paint = new Paint();
            paint.setColorFilter(new PorterDuffColorFilter(factor.color, PorterDuff.Mode.SRC_ATOP));
            new Canvas(small).drawBitmap(small, 0, 0, paint);
        }
        return small;
    }

    private static void boxBlur(Bitmap bitmap, int radius) {
        if (radius < 1) return;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        int[] tmp = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        pass(pix, tmp, w, h, radius, 1, w);
        pass(tmp, pix, h, w, radius, w, 1);
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
    }

    /** One direction of a box blur: lines of `len` pixels `step` apart, lines `lineStep` apart. */
    private static void pass(int[] in, int[] out, int len, int lines, int r, int step, int lineStep) {
        for (int l = 0; l < lines; l++) {
            int base = l * lineStep;
            for (int i = 0; i < len; i++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
                    int c = in[base + k * step];
                    a += c >>> 24;
                    red += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                out[base + i * step] = ((a / n) << 24) | ((red / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }
}
