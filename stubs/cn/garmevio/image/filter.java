/*
 * Stand-in for the Java face of the native photo-filter library (a JNI library that can't be had
 * here). Each named look is done plainly in Java on the pixels: a colour matrix (saturation,
 * contrast, brightness, channel gains and shifts) that follows the look's name, and for the looks
 * that take texture bitmaps, those textures blended over the result with a blend mode (the mode
 * numbers of MakeMixAndEffect.getBlendModeCode). Masks cut a picture by the mask's alpha, or by
 * its brightness when the mask is opaque. Looks return a new bitmap; mask calls work in place on
 * their first bitmap and return it.
 */
package cn.garmevio.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class filter {

    private static final int MULTIPLY = 38, OVERLAY = 41, SCREEN = 45, SOFT_LIGHT = 46;

    // ---- looks ----

    public static Bitmap mhls(Bitmap src) { return look(src, 1.1f, 1.05f, 10, 1.05f, 1f, 0.95f); }
    public static Bitmap whls(Bitmap src) { return look(src, 0.9f, 1f, 20, 1f, 1f, 1.05f); }
    public static Bitmap fugan(Bitmap src) { return look(src, 0.7f, 1.1f, 0, 1.08f, 1f, 0.85f); }
    public static Bitmap lvse(Bitmap src) { return look(src, 1f, 1f, 0, 0.9f, 1.12f, 0.9f); }
    public static Bitmap yuansheng(Bitmap src) { return look(src, 1.2f, 1.05f, 0, 1f, 1f, 1f); }
    public static Bitmap baihua(Bitmap src) { return look(src, 0.85f, 0.95f, 30, 1f, 1f, 1f); }
    public static Bitmap rixi(Bitmap src) { return look(src, 0.9f, 1f, 10, 1.05f, 1.02f, 0.92f); }
    public static Bitmap monikedak(Bitmap src) { return look(src, 1.15f, 1.15f, -5, 1.06f, 1f, 0.9f); }
    public static Bitmap mofangRengong(Bitmap src) { return look(src, 1.1f, 1.1f, 5, 1.04f, 1f, 1f); }
    public static Bitmap mofangFupifu(Bitmap src) { return look(src, 0.9f, 0.95f, 15, 1.05f, 1f, 0.98f); }
    public static Bitmap mofangZiran(Bitmap src) { return look(src, 1.05f, 1f, 5, 1f, 1.02f, 1f); }
    public static Bitmap mofangJiaohu(Bitmap src) { return look(src, 1.1f, 1.05f, 0, 1f, 0.98f, 1.08f); }
    public static Bitmap mofangJingxi(Bitmap src) { return look(src, 1.2f, 1.1f, 5, 1.02f, 1.02f, 1.02f); }
    public static Bitmap mhls8202(Bitmap src) { return look(src, 1.1f, 1.1f, 5, 1.06f, 1f, 0.94f); }
    public static Bitmap lomo(Bitmap src) { return vignette(look(src, 1.2f, 1.25f, -10, 1f, 1.02f, 0.95f)); }
    public static Bitmap fruitFade(Bitmap src) { return look(src, 0.8f, 0.9f, 15, 1.05f, 1f, 0.95f); }
    public static Bitmap jiqingLvxing(Bitmap src) { return look(src, 1.25f, 1.1f, 0, 1.05f, 1.03f, 0.95f); }
    public static Bitmap huangchen(Bitmap src) { return look(src, 0.8f, 1.05f, 0, 1.12f, 1.02f, 0.8f); }
    public static Bitmap tukongDiaose(Bitmap src) { return look(src, 0.9f, 1.1f, 0, 0.95f, 1f, 1.1f); }
    public static Bitmap rifangJiaopian(Bitmap src) { return look(src, 0.85f, 0.95f, 12, 0.97f, 1.03f, 1.03f); }
    public static Bitmap anyeHuri(Bitmap src) { return look(src, 0.9f, 1.2f, -25, 1.05f, 0.95f, 0.9f); }
    public static Bitmap strengthen(Bitmap src) { return look(src, 1.3f, 1.15f, 0, 1f, 1f, 1f); }
    public static Bitmap fuguGaoguang(Bitmap src) { return look(src, 0.75f, 1.05f, 20, 1.08f, 1f, 0.88f); }
    public static Bitmap fujiPianguang(Bitmap src) { return look(src, 1.05f, 1.05f, 5, 0.96f, 1.04f, 1.02f); }
    public static Bitmap nokiyaJifeng(Bitmap src) { return look(src, 1.1f, 1.2f, -5, 1.02f, 1f, 1.05f); }
    public static Bitmap baifen(Bitmap src) { return look(src, 0.75f, 0.9f, 25, 1.04f, 1f, 1.02f); }
    public static Bitmap gaise(Bitmap src) { return look(src, 0.85f, 1.1f, 0, 1f, 1.05f, 1.05f); }
    public static Bitmap chuangyise(Bitmap src) { return look(src, 1.4f, 1.1f, 0, 1.05f, 0.95f, 1.05f); }
    public static Bitmap yishu(Bitmap src) { return look(src, 1.3f, 1.3f, 0, 1f, 1f, 1f); }

    public static Bitmap fugu(Bitmap src, Bitmap tex) { return texture(look(src, 0.7f, 1.05f, 0, 1.08f, 1f, 0.85f), tex, SOFT_LIGHT, 160); }
    public static Bitmap jiuhuise(Bitmap src, Bitmap tex) { return texture(look(src, 0.3f, 1.05f, 0, 1.02f, 1f, 0.98f), tex, MULTIPLY, 128); }
    public static Bitmap mhls8203(Bitmap src, Bitmap tex) { return texture(look(src, 1.05f, 1.05f, 0, 1.05f, 1f, 0.95f), tex, SCREEN, 140); }
    public static Bitmap mhls8204(Bitmap src, Bitmap tex) { return texture(look(src, 1.05f, 1.05f, 0, 1.05f, 1f, 0.95f), tex, SCREEN, 160); }
    public static Bitmap mhls8206(Bitmap src, Bitmap tex) { return texture(look(src, 1f, 1.05f, 0, 1.02f, 1f, 1f), tex, SCREEN, 120); }
    public static Bitmap roseFade(Bitmap src, Bitmap tex) { return texture(look(src, 0.85f, 0.95f, 10, 1.06f, 0.98f, 1f), tex, SOFT_LIGHT, 150); }
    public static Bitmap clear(Bitmap src, Bitmap tex) { return texture(look(src, 1.05f, 1.1f, 5, 1f, 1f, 1f), tex, SOFT_LIGHT, 80); }
    public static Bitmap dark(Bitmap src, Bitmap tex) { return texture(look(src, 0.9f, 1.15f, -15, 1f, 1f, 1f), tex, MULTIPLY, 160); }
    public static Bitmap provia(Bitmap src, Bitmap tex) { return texture(look(src, 1.15f, 1.1f, 0, 1f, 1.02f, 1.02f), tex, OVERLAY, 100); }
    public static Bitmap lomo1970(Bitmap src, Bitmap tex) { return texture(look(src, 0.8f, 1.1f, 0, 1.1f, 1f, 0.85f), tex, MULTIPLY, 140); }
    public static Bitmap trusselasis(Bitmap src, Bitmap a, Bitmap b) { return texture(texture(look(src, 1f, 1.1f, 0, 1f, 1f, 1.04f), a, SOFT_LIGHT, 120), b, SCREEN, 80); }
    public static Bitmap simpleElegant(Bitmap src, Bitmap a, Bitmap b) { return texture(texture(look(src, 0.8f, 1f, 10, 1f, 1f, 1f), a, SOFT_LIGHT, 120), b, SCREEN, 80); }
    public static Bitmap split(Bitmap src, Bitmap a, Bitmap b) { return texture(texture(look(src, 1f, 1.1f, 0, 1.04f, 1f, 0.96f), a, OVERLAY, 110), b, SCREEN, 80); }
    public static Bitmap pinkish(Bitmap src, Bitmap a, Bitmap b) { return texture(texture(look(src, 0.9f, 1f, 10, 1.06f, 0.98f, 1.02f), a, SOFT_LIGHT, 130), b, SCREEN, 80); }

    /** Raises the saturation and contrast of bmp by percent (100 doubles them); returns bmp. */
    public static Bitmap applyStrength(Bitmap bmp, int percent) {
        float f = 1 + percent / 100f;
        Bitmap out = look(bmp, f, 1 + percent / 400f, 0, 1, 1, 1);
        if (out != bmp && bmp != null) {
            bmp.recycle();
        }
        return out;
    }

    /** A grey copy; level 0 is fully grey, 100 keeps the colours. */
    public static Bitmap toGray(Bitmap src, int level) {
        return look(src, level / 100f, 1, 0, 1, 1, 1);
    }

    /** A blurred copy; radius 0 picks one of about a thirtieth of the shorter side. */
    public static Bitmap blur(Bitmap src, int radius) {
        if (src == null || src.isRecycled()) {
            return src;
        }
        Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);
        int shortSide = Math.min(out.getWidth(), out.getHeight());
        int r = radius > 0 ? radius : Math.max(2, shortSide / 30);
        PocoNativeFilter.fakeglass(out, Math.max(1, shortSide / 4), r);
        return out;
    }

    public static Bitmap applyFilter(Bitmap src, int radius) { return blur(src, radius); }
    public static Bitmap apply(Bitmap src, int radius) { return blur(src, radius); }
    public static Bitmap applyEffect(Bitmap src, int radius) { return blur(src, radius); }
    public static Bitmap process(Bitmap src, int radius) { return blur(src, radius); }

    /** A copy with color (ARGB) painted over it. */
    public static Bitmap overlayColor(Bitmap src, int color) {
        if (src == null || src.isRecycled()) {
            return src;
        }
        Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(out).drawColor(color);
        return out;
    }

    public static Bitmap applyColorMask(Bitmap src, int color) { return overlayColor(src, color); }

    /** A sharpened copy; percent is the strength of an unsharp mask. */
    public static Bitmap sharpen(Bitmap src, int percent) {
        if (src == null || src.isRecycled()) {
            return src;
        }
        int w = src.getWidth(), h = src.getHeight();
        int[] px = new int[w * h], out = new int[w * h];
        src.getPixels(px, 0, w, 0, 0, w, h);
        float k = percent / 100f;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = px[y * w + x], res = c & 0xff000000;
                for (int s = 16; s >= 0; s -= 8) {
                    int sum = ch(px, w, h, x - 1, y, s) + ch(px, w, h, x + 1, y, s) + ch(px, w, h, x, y - 1, s) + ch(px, w, h, x, y + 1, s);
                    int v = (c >> s) & 0xff;
                    res |= clamp(Math.round(v + k * (4 * v - sum))) << s;
                }
                out[y * w + x] = res;
            }
        }
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.setPixels(out, 0, w, 0, 0, w, h);
        return b;
    }

    /** A copy of src with mask blended over it by the blend mode blendCode at opacity alpha (0-255); the mask is stretched over src. */
    public static Bitmap blend(Bitmap src, Bitmap mask, int modeCode, int blendCode, int alpha) {
        if (src == null || src.isRecycled()) {
            return src;
        }
        return texture(src.copy(Bitmap.Config.ARGB_8888, true), mask, blendCode, alpha);
    }

    // ---- masks ----

    /** Cuts dst by mask (stretched over it), in place; returns dst, or a cut copy when dst is immutable. */
    public static Bitmap applyMask(Bitmap dst, Bitmap mask) {
        if (dst == null || dst.isRecycled() || mask == null || mask.isRecycled()) {
            return dst;
        }
        Bitmap out = dst.isMutable() && dst.getConfig() == Bitmap.Config.ARGB_8888 ? dst : dst.copy(Bitmap.Config.ARGB_8888, true);
        int w = out.getWidth(), h = out.getHeight();
        int[] px = new int[w * h], m = pixels(mask, w, h);
        out.getPixels(px, 0, w, 0, 0, w, h);
        boolean byAlpha = false;
        for (int c : m) {
            if ((c >>> 24) < 255) {
                byAlpha = true;
                break;
            }
        }
        for (int i = 0; i < px.length; i++) {
            int c = m[i];
            int k = byAlpha ? c >>> 24 : (((c >> 16) & 0xff) * 77 + ((c >> 8) & 0xff) * 151 + (c & 0xff) * 28) >> 8;
            px[i] = ((((px[i] >>> 24) * k) / 255) << 24) | (px[i] & 0xffffff);
        }
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }

    public static Bitmap compositeMask(Bitmap dst, Bitmap mask) { return applyMask(dst, mask); }
    public static Bitmap blendWithMask(Bitmap dst, Bitmap mask) { return applyMask(dst, mask); }

    /** Draws src stretched over the whole of dst. */
    public static void drawScaled(Bitmap dst, Bitmap src) {
        if (dst != null && src != null && !dst.isRecycled() && !src.isRecycled()) {
            new Canvas(dst).drawBitmap(src, null, new Rect(0, 0, dst.getWidth(), dst.getHeight()), new Paint(Paint.FILTER_BITMAP_FLAG));
        }
    }

    // ---- the work ----

    private static Bitmap look(Bitmap src, float sat, float contrast, float bright, float rg, float gg, float bg) {
        if (src == null || src.isRecycled()) {
            return src;
        }
        int w = src.getWidth(), h = src.getHeight();
        int[] px = new int[w * h];
        src.getPixels(px, 0, w, 0, 0, w, h);
        float[] gain = {rg, gg, bg};
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
            float l = r * 0.299f + g * 0.587f + b * 0.114f;
            int[] v = {r, g, b};
            int res = c & 0xff000000;
            for (int k = 0; k < 3; k++) {
                float x = l + (v[k] - l) * sat;
                x = (x - 128) * contrast + 128 + bright;
                res |= clamp(Math.round(x * gain[k])) << (16 - 8 * k);
            }
            px[i] = res;
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }

    /** Blends tex (stretched) over base in place by mode at opacity alpha; returns base. */
    private static Bitmap texture(Bitmap base, Bitmap tex, int mode, int alpha) {
        if (base == null || tex == null || tex.isRecycled()) {
            return base;
        }
        int w = base.getWidth(), h = base.getHeight();
        int[] px = new int[w * h], t = pixels(tex, w, h);
        base.getPixels(px, 0, w, 0, 0, w, h);
        for (int i = 0; i < px.length; i++) {
            int c = px[i], s = t[i];
            int a = ((s >>> 24) * alpha) / 255;
            int res = c & 0xff000000;
            for (int sh = 16; sh >= 0; sh -= 8) {
                int b0 = (c >> sh) & 0xff;
                res |= ((b0 * (255 - a) + blendChannel(mode, b0, (s >> sh) & 0xff) * a) / 255) << sh;
            }
            px[i] = res;
        }
        base.setPixels(px, 0, w, 0, 0, w, h);
        return base;
    }

    private static Bitmap vignette(Bitmap b) {
        int w = b.getWidth(), h = b.getHeight();
        int[] px = new int[w * h];
        b.getPixels(px, 0, w, 0, 0, w, h);
        float cx = w / 2f, cy = h / 2f, max = cx * cx + cy * cy;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float f = 1 - 0.6f * ((x - cx) * (x - cx) + (y - cy) * (y - cy)) / max;
                int c = px[y * w + x];
                px[y * w + x] = (c & 0xff000000) | clamp(Math.round(((c >> 16) & 0xff) * f)) << 16
                        | clamp(Math.round(((c >> 8) & 0xff) * f)) << 8 | clamp(Math.round((c & 0xff) * f));
            }
        }
        b.setPixels(px, 0, w, 0, 0, w, h);
        return b;
    }

    /** One channel of base a blended with top b by a blend-mode number; any unknown number is normal. */
    public static int blendChannel(int mode, int a, int b) {
        int r;
        switch (mode) {
            case 8: r = b == 0 ? 0 : 255 - (255 - a) * 255 / b; break;
            case 9: r = b == 255 ? 255 : a * 255 / (255 - b); break;
            case 20: r = Math.min(a, b); break;
            case 26: r = Math.abs(a - b); break;
            case 29: r = a + b - 2 * a * b / 255; break;
            case 30: r = blendChannel(OVERLAY, b, a); break;
            case 33: r = Math.max(a, b); break;
            case 34: r = a + 2 * b - 255; break;
            case MULTIPLY: r = a * b / 255; break;
            case OVERLAY: r = a < 128 ? 2 * a * b / 255 : 255 - 2 * (255 - a) * (255 - b) / 255; break;
            case SCREEN: r = 255 - (255 - a) * (255 - b) / 255; break;
            case SOFT_LIGHT: r = b < 128 ? a - (255 - 2 * b) * a * (255 - a) / (255 * 255)
                    : a + (2 * b - 255) * ((int) (Math.sqrt(a / 255.0) * 255) - a) / 255; break;
            case 59: r = b < 128 ? blendChannel(8, a, 2 * b) : blendChannel(9, a, 2 * b - 255); break;
            case 60: r = b < 128 ? Math.min(a, 2 * b) : Math.max(a, 2 * b - 255); break;
            case 61: r = a + b; break;
            case 62: r = a + b - 255; break;
            default: r = b;
        }
        return clamp(r);
    }

    private static int[] pixels(Bitmap b, int w, int h) {
        Bitmap s = b.getWidth() == w && b.getHeight() == h ? b : Bitmap.createScaledBitmap(b, w, h, true);
        int[] px = new int[w * h];
        s.getPixels(px, 0, w, 0, 0, w, h);
        if (s != b) {
            s.recycle();
        }
        return px;
    }

    private static int ch(int[] px, int w, int h, int x, int y, int shift) {
        x = Math.max(0, Math.min(w - 1, x));
        y = Math.max(0, Math.min(h - 1, y));
        return (px[y * w + x] >> shift) & 0xff;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : v > 255 ? 255 : v;
    }
}
