/*
 * Stand-in for the native image writer of the imagecore JNI library (can't be had here): writes a
 * Bitmap as a JPEG file with android.graphics' own encoder.
 */
package cn.garmevio.imagecore;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils2Java {

    /** Writes bmp to path as a JPEG of the given quality; returns 0, or -1 on failure. */
    public static int saveJpg(Bitmap bmp, int quality, String path) {
        if (bmp == null || bmp.isRecycled() || path == null) {
            return -1;
        }
        File parent = new File(path).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bmp.compress(Bitmap.CompressFormat.JPEG, quality, out) ? 0 : -1;
        } catch (IOException e) {
            return -1;
        }
    }

    public static int saveBitmap(Bitmap bmp, int quality, String path) {
        return saveJpg(bmp, quality, path);
    }

    public static int saveBitmapToFile(Bitmap bmp, int quality, String path) {
        return saveJpg(bmp, quality, path);
    }

    public static int saveImage(Bitmap bmp, int quality, String path) {
        return saveJpg(bmp, quality, path);
    }

    public static int writeImage(Bitmap bmp, int quality, String path) {
        return saveJpg(bmp, quality, path);
    }
}
