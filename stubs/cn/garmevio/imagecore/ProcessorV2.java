/*
 * Stand-in for the native image processor (libProcessorV2, a JNI library that can't be had here).
 * It does the same jobs plainly with android.graphics: one tall canvas that pictures are pasted
 * into from top to bottom and then written as a JPEG, and the hit test of a transformed shape.
 */
package cn.garmevio.imagecore;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

public class ProcessorV2 {

    private static Bitmap sImage;
    private static int sNextTop;

    /** Creates the canvas of width x height filled with color; pasting starts at its top. */
    public static synchronized void Step1CreateImage(int width, int height, int color) {
        Step8DestroyImage();
        sImage = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        sImage.eraseColor(color);
        sNextTop = 0;
    }

    /** Pastes bmp below the pictures pasted before it. */
    public static synchronized void Step3AddResImg(Bitmap bmp) {
        if (sImage == null || bmp == null || bmp.isRecycled()) {
            return;
        }
        new Canvas(sImage).drawBitmap(bmp, 0, sNextTop, null);
        sNextTop += bmp.getHeight();
    }

    /** Writes the canvas to path as a JPEG; returns 0, or -1 when it could not be written. */
    public static synchronized int saveImage(String path, int quality) {
        return sImage == null ? -1 : ImageUtils2Java.saveJpg(sImage, quality, path);
    }

    public static int Step7SaveImageSafe(String path, int quality) {
        return saveImage(path, quality);
    }

    public static synchronized void Step8DestroyImage() {
        if (sImage != null) {
            sImage.recycle();
            sImage = null;
        }
        sNextTop = 0;
    }

    /** Whether (x, y) falls inside the width x height rectangle placed by the 3x3 matrix m. */
    public static boolean IsSelectTarget(float[] m, float width, float height, float x, float y) {
        Matrix matrix = new Matrix();
        matrix.setValues(m);
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[0] <= width && p[1] >= 0 && p[1] <= height;
    }
}
