package cn.garmevio.bmp.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;

/**
 * Decodes, creates and wraps the bitmaps of the puzzle pages and views, each under the tag of its
 * owner (a page name, a view or a cache key), and frees them by one XqBitmap or by a whole tag.
 * A Bitmap wrapped more than once is recycled when its last XqBitmap is released.
 * Decoding samples the picture down to the size asked for: "w, h" keeps both sides at least that
 * large, one size keeps the shorter side at least that large, "Max" keeps the longer side at most
 * that large, "ByWidth" keeps the width at least that large; a true "exact" scales to that size.
 */
public class XqBitmapManager {

    private static final int FIT = 0, SHORT_SIDE = 1, LONG_SIDE = 2, WIDTH = 3;

    private static final List<XqBitmap> sLive = new ArrayList<>();
    private static final IdentityHashMap<Bitmap, Integer> sRefs = new IdentityHashMap<>();
    private static boolean sRecycle = true;
    private static boolean sCache = true;
    /** Decoded (immutable) bitmaps by what was decoded and how, shared while one is alive. */
    private static final HashMap<String, Bitmap> sDecoded = new HashMap<>();

    // ---- wrapping ----

    public static synchronized XqBitmap wrap(Object tag, Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        XqBitmap x = new XqBitmap(bitmap);
        x.tag = tag;
        sLive.add(x);
        Integer n = sRefs.get(bitmap);
        sRefs.put(bitmap, n == null ? 1 : n + 1);
        return x;
    }

    public static XqBitmap wrap(Object tag, Bitmap bitmap, boolean keep) {
        XqBitmap x = wrap(tag, bitmap);
        if (x != null) {
            x.keep = keep;
        }
        return x;
    }

    public static XqBitmap wrapBitmap(Object tag, Bitmap bitmap) {
        return wrap(tag, bitmap);
    }

    public static XqBitmap wrapAndKeep(Object tag, Bitmap bitmap, boolean keep) {
        return wrap(tag, bitmap, keep);
    }

    public static XqBitmap wrapLocked(Object tag, Bitmap bitmap, boolean locked) {
        return wrap(tag, bitmap, locked);
    }

    public static XqBitmap wrapRetained(Object tag, Bitmap bitmap, boolean retained) {
        return wrap(tag, bitmap, retained);
    }

    public static XqBitmap create(Object tag, Bitmap bitmap) {
        return wrap(tag, bitmap);
    }

    public static XqBitmap put(Object tag, Bitmap bitmap) {
        return wrap(tag, bitmap);
    }

    public static XqBitmap fromBitmap(Object tag, Bitmap bitmap) {
        return wrap(tag, bitmap);
    }

    public static XqBitmap fromBitmap(Object tag, Bitmap bitmap, boolean keep) {
        return wrap(tag, bitmap, keep);
    }

    // ---- creating ----

    public static XqBitmap createBitmap(Object tag, int width, int height, Bitmap.Config config) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        try {
            return wrap(tag, Bitmap.createBitmap(width, height, config));
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    public static XqBitmap create(Object tag, int width, int height, Bitmap.Config config) {
        return createBitmap(tag, width, height, config);
    }

    public static XqBitmap createBitmap(Object tag, Bitmap src, int x, int y, int width, int height, Matrix m, boolean filter) {
        if (src == null || src.isRecycled()) {
            return null;
        }
        try {
            return wrap(tag, Bitmap.createBitmap(src, x, y, width, height, m, filter));
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    public static XqBitmap createTransformed(Object tag, Bitmap src, int x, int y, int width, int height, Matrix m, boolean filter) {
        return createBitmap(tag, src, x, y, width, height, m, filter);
    }

    public static XqBitmap createScaled(Object tag, Bitmap src, int width, int height, boolean filter) {
        if (src == null || src.isRecycled() || width <= 0 || height <= 0) {
            return null;
        }
        try {
            return wrap(tag, Bitmap.createScaledBitmap(src, width, height, filter));
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    public static XqBitmap createScaledBitmap(Object tag, Bitmap src, int width, int height, boolean filter) {
        return createScaled(tag, src, width, height, filter);
    }

    public static XqBitmap createResized(Object tag, Bitmap src, int width, int height, boolean filter) {
        return createScaled(tag, src, width, height, filter);
    }

    public static XqBitmap resize(Object tag, Bitmap src, int width, int height, boolean filter) {
        return createScaled(tag, src, width, height, filter);
    }

    public static XqBitmap scale(Object tag, Bitmap src, int width, int height, boolean filter) {
        return createScaled(tag, src, width, height, filter);
    }

    /** Draws src through m into a new bitmap of src's size times scale. */
    public static XqBitmap createScaled(Object tag, Bitmap src, float scale, Matrix m, Bitmap.Config config) {
        if (src == null || src.isRecycled()) {
            return null;
        }
        int w = Math.max(1, Math.round(src.getWidth() * scale));
        int h = Math.max(1, Math.round(src.getHeight() * scale));
        XqBitmap out = createBitmap(tag, w, h, config);
        if (out != null) {
            new Canvas(out.bitmap).drawBitmap(src, m, new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        return out;
    }

    public static XqBitmap createScaledCopy(XqBitmap src, float scale, Matrix m, Bitmap.Config config) {
        return src == null ? null : createScaled(src.tag, src.bitmap, scale, m, config);
    }

    public static XqBitmap copy(Object tag, Bitmap src, Bitmap.Config config, boolean mutable) {
        if (src == null || src.isRecycled()) {
            return null;
        }
        try {
            return wrap(tag, src.copy(config, mutable));
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    public static XqBitmap copyBitmap(Object tag, Bitmap src, Bitmap.Config config, boolean mutable) {
        return copy(tag, src, config, mutable);
    }

    // ---- decoding ----

    public static XqBitmap decodeFile(Object tag, String path, int width, int height) {
        return decode(tag, path, width, height, FIT, false, null);
    }

    public static XqBitmap decodeFile(Object tag, String path, int size) {
        return decode(tag, path, size, size, SHORT_SIDE, false, null);
    }

    public static XqBitmap decodeFile(Object tag, String path, int size, boolean exact) {
        return decode(tag, path, size, size, SHORT_SIDE, exact, null);
    }

    public static XqBitmap decodeFileMax(Object tag, String path, int size) {
        return decode(tag, path, size, size, LONG_SIDE, true, null);
    }

    public static XqBitmap decodeFileMaxSize(Object tag, String path, int size) {
        return decodeFileMax(tag, path, size);
    }

    public static XqBitmap decodeFileMaxSide(Object tag, String path, int size) {
        return decodeFileMax(tag, path, size);
    }

    public static XqBitmap decodeFileByWidth(Object tag, String path, int width, boolean exact) {
        return decode(tag, path, width, width, WIDTH, exact, null);
    }

    public static XqBitmap decodeStream(Object tag, InputStream is, int width, int height) {
        return decode(tag, read(is), width, height, FIT, false, null);
    }

    public static XqBitmap decodeStream(Object tag, InputStream is, int size) {
        return decode(tag, read(is), size, size, SHORT_SIDE, false, null);
    }

    public static XqBitmap decodeStream(Object tag, InputStream is, int size, boolean exact) {
        return decode(tag, read(is), size, size, SHORT_SIDE, exact, null);
    }

    public static XqBitmap decodeStreamMax(Object tag, InputStream is, int size) {
        return decode(tag, read(is), size, size, LONG_SIDE, true, null);
    }

    public static XqBitmap decodeStreamMaxSize(Object tag, InputStream is, int size) {
        return decodeStreamMax(tag, is, size);
    }

    public static XqBitmap decodeStreamMaxSide(Object tag, InputStream is, int size) {
        return decodeStreamMax(tag, is, size);
    }

    public static XqBitmap decodeStreamByWidth(Object tag, InputStream is, int width, boolean exact) {
        return decode(tag, read(is), width, width, WIDTH, exact, null);
    }

    public static XqBitmap decodeResource(Object tag, Context context, int resId, int width, int height) {
        return decode(tag, resource(context, resId), width, height, FIT, false, null);
    }

    public static XqBitmap decodeResource(Object tag, Context context, int resId, int size) {
        return decode(tag, resource(context, resId), size, size, SHORT_SIDE, false, null);
    }

    public static XqBitmap decodeResourceSized(Object tag, Context context, int resId, int width, int height) {
        return decodeResource(tag, context, resId, width, height);
    }

    public static XqBitmap decodeResourceMax(Object tag, Context context, int resId, int size) {
        return decode(tag, resource(context, resId), size, size, LONG_SIDE, true, null);
    }

    public static XqBitmap decodeResourceMaxSize(Object tag, Context context, int resId, int size) {
        return decodeResourceMax(tag, context, resId, size);
    }

    public static XqBitmap decodeResourceMaxSide(Object tag, Context context, int resId, int size) {
        return decodeResourceMax(tag, context, resId, size);
    }

    public static XqBitmap decodeResourceByWidth(Object tag, Context context, int resId, int width, boolean exact) {
        return decode(tag, resource(context, resId), width, width, WIDTH, exact, null);
    }

    public static XqBitmap fromResource(Object tag, Context context, int resId) {
        return decode(tag, resource(context, resId), 0, 0, FIT, false, null);
    }

    /** Decodes the picture file of an image item. */
    public static XqBitmap decodeImage(Object tag, String path, int width, int height) {
        return decode(tag, path, width, height, FIT, false, null);
    }

    public static XqBitmap decodeImage(Object tag, String path, int width, int height, Bitmap.Config config) {
        return decode(tag, path, width, height, FIT, false, config);
    }

    public static XqBitmap decodeImageWithConfig(Object tag, String path, int width, int height, Bitmap.Config config) {
        return decodeImage(tag, path, width, height, config);
    }

    public static XqBitmap loadImage(Object tag, String path, int width, int height) {
        return decodeImage(tag, path, width, height);
    }

    private static byte[] resource(Context context, int resId) {
        try {
            return read(context.getResources().openRawResource(resId));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static byte[] read(InputStream is) {
        if (is == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[16384];
            for (int n; (n = is.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static Bitmap decode(Object src, BitmapFactory.Options opts) {
        if (src instanceof String) {
            return BitmapFactory.decodeFile((String) src, opts);
        }
        byte[] data = (byte[]) src;
        return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
    }

    private static XqBitmap decode(Object tag, Object src, int reqW, int reqH, int mode, boolean exact, Bitmap.Config config) {
        if (src == null) {
            return null;
        }
        String key = src instanceof String ? src + "|" + reqW + "|" + reqH + "|" + mode + "|" + exact + "|" + config : null;
        synchronized (XqBitmapManager.class) {
            Bitmap cached = key == null || !sCache ? null : sDecoded.get(key);
            if (cached != null && !cached.isRecycled() && sRefs.containsKey(cached)) {
                return wrap(tag, cached);
            }
        }
        XqBitmap x = decodeNew(tag, src, reqW, reqH, mode, exact, config);
        if (key != null && sCache && x != null) {
            synchronized (XqBitmapManager.class) {
                sDecoded.put(key, x.bitmap);
            }
        }
        return x;
    }

    private static XqBitmap decodeNew(Object tag, Object src, int reqW, int reqH, int mode, boolean exact, Bitmap.Config config) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        decode(src, opts);
        int w = opts.outWidth, h = opts.outHeight;
        if (w <= 0 || h <= 0) {
            return null;
        }
        int sample = 1;
        if (reqW > 0 && reqH > 0) {
            while (fits(w / (sample * 2), h / (sample * 2), reqW, reqH, mode)) {
                sample *= 2;
            }
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        if (config != null) {
            opts.inPreferredConfig = config;
        }
        Bitmap b;
        try {
            b = decode(src, opts);
        } catch (OutOfMemoryError e) {
            return null;
        }
        if (b == null) {
            return null;
        }
        if (reqW > 0 && (exact || mode == LONG_SIDE)) {
            float side = mode == WIDTH ? b.getWidth() : mode == LONG_SIDE ? Math.max(b.getWidth(), b.getHeight()) : Math.min(b.getWidth(), b.getHeight());
            float s = reqW / side;
            if (s < 1 || (exact && mode != LONG_SIDE)) {
                Bitmap t = Bitmap.createScaledBitmap(b, Math.max(1, Math.round(b.getWidth() * s)), Math.max(1, Math.round(b.getHeight() * s)), true);
                if (t != b) {
                    b.recycle();
                }
                b = t;
            }
        }
        return wrap(tag, b);
    }

    private static boolean fits(int w, int h, int reqW, int reqH, int mode) {
        switch (mode) {
            case SHORT_SIDE:
                return Math.min(w, h) >= reqW;
            case LONG_SIDE:
                return Math.max(w, h) >= reqW;
            case WIDTH:
                return w >= reqW;
            default:
                return w >= reqW && h >= reqH;
        }
    }

    // ---- releasing ----

    /** Frees x; its bitmap is recycled once no other XqBitmap holds it. */
    public static void release(XqBitmap x) {
        release(x, true);
    }

    /** Frees x; with recycle false its bitmap is left alive, as a result that is still in use. */
    public static synchronized void release(XqBitmap x, boolean recycle) {
        if (x == null) {
            return;
        }
        Bitmap b = x.bitmap;
        x.bitmap = null;
        if (b == null) {
            return;
        }
        // An XqBitmap made directly (not through this manager) owns its bitmap alone, unless a
        // managed one holds the same Bitmap.
        if (!sLive.remove(x) && sRefs.containsKey(b)) {
            return;
        }
        Integer n = sRefs.remove(b);
        if (n != null && n > 1) {
            sRefs.put(b, n - 1);
        } else {
            sDecoded.values().remove(b);
            if (recycle && sRecycle && !b.isRecycled()) {
                b.recycle();
            }
        }
    }

    public static void recycle(XqBitmap x) {
        release(x, true);
    }

    public static void releaseRecycle(XqBitmap x, boolean recycle) {
        release(x, recycle);
    }

    public static void releaseOrRecycle(XqBitmap x, boolean recycle) {
        release(x, recycle);
    }

    /** Frees every bitmap of tag that is not kept. */
    public static synchronized void clear(Object tag, boolean recycle) {
        for (XqBitmap x : new ArrayList<>(sLive)) {
            if (!x.keep && (tag == null ? x.tag == null : tag.equals(x.tag))) {
                release(x, recycle);
            }
        }
    }

    public static void releaseAll(Object tag, boolean recycle) {
        clear(tag, recycle);
    }

    public static void clearTag(Object tag, boolean recycle) {
        clear(tag, recycle);
    }

    /** Frees every bitmap, kept ones too. */
    public static synchronized void clearAll() {
        for (XqBitmap x : new ArrayList<>(sLive)) {
            release(x, true);
        }
    }

    public static void clearCache() {
        clearAll();
    }

    /** With false, released bitmaps are dropped without being recycled (the GC frees them). */
    public static synchronized void setRecycleEnabled(boolean enabled) {
        sRecycle = enabled;
    }

    public static void setAutoRecycle(boolean enabled) {
        setRecycleEnabled(enabled);
    }

    /** With false, every decode reads its picture anew instead of sharing a live decoded bitmap. */
    public static synchronized void setCacheEnabled(boolean enabled) {
        sCache = enabled;
        sDecoded.clear();
    }

    // ---- memory ----

    /** Bytes held by the live bitmaps. */
    public static synchronized long getUsedMemory() {
        long sum = 0;
        for (Bitmap b : sRefs.keySet()) {
            if (!b.isRecycled()) {
                sum += b.getRowBytes() * (long) b.getHeight();
            }
        }
        return sum;
    }

    public static long getMaxMemory() {
        return Runtime.getRuntime().maxMemory();
    }

    public static long getByteCount(int width, int height, Bitmap.Config config) {
        int bpp = config == Bitmap.Config.ARGB_8888 ? 4 : config == Bitmap.Config.ALPHA_8 ? 1 : 2;
        return (long) width * height * bpp;
    }

    public static long getBitmapByteCount(int width, int height, Bitmap.Config config) {
        return getByteCount(width, height, config);
    }
}
