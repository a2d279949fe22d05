/*
 * Stand-in for the JPEG encoder of the imagecore JNI library (can't be had here): encodes with
 * android.graphics' own encoder.
 */
package cn.garmevio.imagecore;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ImageUtils {

    /** The JPEG bytes of bmp at the given quality, or null for a missing bitmap. */
    public static byte[] JpgEncode(Bitmap bmp, int quality) {
        if (bmp == null || bmp.isRecycled()) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }
}
