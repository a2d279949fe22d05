// Stand-in for the app's JNI wrapper cn.garmevio.utils.JniUtils, whose native library can't be had:
// the same calls done plainly in Java (android.graphics for the mask, BitmapFactory for the image
// check, a reversible XOR + Base64 encoding for the stored uid).
package cn.garmevio.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.Base64;

import java.io.File;
import java.nio.charset.Charset;

public class JniUtils {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final byte[] KEY = "jane".getBytes(UTF8);

    public static boolean isFileExist(String path) {
        return path != null && new File(path).isFile();
    }

    /** True for a file to leave out of the picture lists: one that is no readable image. */
    public static boolean imgFilter(String path) {
        if (!isFileExist(path)) {
            return true;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        return opts.outWidth <= 0 || opts.outHeight <= 0;
    }

    /**
     * Keeps dst's pixels only where mask (stretched to dst's size) is opaque, in place. dst must
     * be mutable; it is returned.
     */
    public static Bitmap getMaskedBitmap(Bitmap dst, Bitmap mask) {
        if (dst == null || mask == null || dst.isRecycled() || mask.isRecycled() || !dst.isMutable()) {
            return dst;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        new Canvas(dst).drawBitmap(mask, null, new Rect(0, 0, dst.getWidth(), dst.getHeight()), paint);
        return dst;
    }

    private static byte[] xor(byte[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ KEY[i % KEY.length]);
        }
        return out;
    }

    /** The text encoded for storing; decryptStr gives it back. */
    public static String encryptStr(String text) {
        if (text == null) {
            return null;
        }
        return Base64.encodeToString(xor(text.getBytes(UTF8)), Base64.NO_WRAP);
    }

    /** The text that encryptStr encoded; null for anything that is not such an encoding. */
    public static String decryptStr(String encoded) {
        if (encoded == null) {
            return null;
        }
        try {
            return new String(xor(Base64.decode(encoded, Base64.NO_WRAP)), UTF8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
