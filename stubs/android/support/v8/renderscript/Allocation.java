// Stand-in for the support library's RenderScript Allocation (android.support.v8.renderscript.Allocation):
// a block of 32-bit cells held in a Java array; one made from a bitmap holds its ARGB pixels row by row.
package android.support.v8.renderscript;

import android.graphics.Bitmap;

public class Allocation {
    public static final int USAGE_SCRIPT = 0x0001;

    public enum MipmapControl { MIPMAP_NONE }

    private final int[] cells;
    private final int width;

    private Allocation(int[] cells, int width) {
        this.cells = cells;
        this.width = width;
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new Allocation(pixels, w);
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap, MipmapControl mips, int usage) {
        return createFromBitmap(rs, bitmap);
    }

    public static Allocation createSized(RenderScript rs, Element element, int count, int usage) {
        return new Allocation(new int[count], count);
    }

    public void copyFrom(int[] data) {
        System.arraycopy(data, 0, cells, 0, Math.min(data.length, cells.length));
    }

    public void copyTo(int[] data) {
        System.arraycopy(cells, 0, data, 0, Math.min(data.length, cells.length));
    }

    /** Writes the cells back as the bitmap's pixels (the bitmap must be mutable and of this size). */
    public void copyTo(Bitmap bitmap) {
        bitmap.setPixels(cells, 0, width, 0, 0, width, cells.length / width);
    }

    /** Takes the bitmap's pixels as the cells (the bitmap must be of this size). */
    public void copyFrom(Bitmap bitmap) {
        bitmap.getPixels(cells, 0, width, 0, 0, width, cells.length / width);
    }

    public Type getType() {
        return new Type(width, cells.length / width);
    }

    public void destroy() {
    }
}
