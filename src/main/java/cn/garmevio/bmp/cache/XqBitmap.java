package cn.garmevio.bmp.cache;

import android.graphics.Bitmap;

/**
 * A Bitmap held through XqBitmapManager under the tag of the page or view that owns it.
 * A kept bitmap survives the clearing of its tag and is freed only by its own release.
 */
public class XqBitmap {
    public Bitmap bitmap;
    Object tag;
    boolean keep;

    public XqBitmap() {
    }

    public XqBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Frees this bitmap through XqBitmapManager. */
    public void recycle() {
        XqBitmapManager.release(this);
    }

    /** Whether the bitmap is gone: released, never set or recycled. */
    public boolean isRecycled() {
        return bitmap == null || bitmap.isRecycled();
    }

    /** Moves this bitmap under another owner's tag, so that owner's clearing frees it. */
    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setKeep(boolean keep) {
        this.keep = keep;
    }

    public void setLocked(boolean locked) {
        keep = locked;
    }

    public void setRetained(boolean retained) {
        keep = retained;
    }

    public void setRecyclable(boolean recyclable) {
        keep = !recyclable;
    }
}
