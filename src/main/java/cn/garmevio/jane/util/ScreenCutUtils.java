/*
 * Captures an Activity's window, or a single View, as a Bitmap through the Android drawing cache,
 * then crops it to a bottom strip or shrinks it. captureWindow carries the main path: it builds
 * the decor view's cache, copies it into a separate ARGB_8888 bitmap and then disables and
 * destroys the cache, so the copy outlives it. captureBottomArea, captureBottomPortion and
 * captureScreen cast their Context to Activity and start from that copy, while the two thumbnail
 * methods read the decor cache directly and return a ThumbnailUtils result. The strip height in
 * captureBottomArea comes from two static values read from WatermatkEditText.
 */
package cn.garmevio.jane.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.view.View;

import cn.garmevio.puzzle.WatermatkEditText;

public class ScreenCutUtils {

    /**
     * Returns the bottom strip of the window, bottomHeight + textHeight rows tall at full width, or
     * the whole capture when it is shorter than that.
     * Returns null when the capture fails, the strip height is not positive or the width is zero.
     * The full capture is recycled once the strip is cut.
     */
    public static Bitmap captureBottomArea(Context context) {
        Bitmap captureBitmap = captureWindow((Activity) context);
        Bitmap trimedBitmap;
        if (captureBitmap == null) {
            trimedBitmap = null;
        } else {
            // Rows to skip from the top: a 2000-row capture with bottomHeight 200 and textHeight
            // 80 gives 1720, leaving a 280-row strip, while a sum above 2000 clamps offset to 0.
            int offset = captureBitmap.getHeight() - WatermatkEditText.bottomHeight - WatermatkEditText.textHeight;
            if (offset < 0) {
                offset = 0;
            }
            if (WatermatkEditText.bottomHeight + WatermatkEditText.textHeight > 0 && captureBitmap.getWidth() > 0) {
                // Height is measured from offset, so the strip ends on the capture's last row.
                trimedBitmap = Bitmap.createBitmap(captureBitmap, 0, offset, captureBitmap.getWidth(),
                        captureBitmap.getHeight() - offset);
                if (!captureBitmap.isRecycled()) {
                    captureBitmap.recycle();
                }
            } else {
                trimedBitmap = null;
            }
        }
        return trimedBitmap;
    }

    public static Bitmap captureBottomPortion(Context context) {
        // A Context that is not an Activity makes this cast throw ClassCastException.
        Bitmap captureBitmap = captureWindow((Activity) context);
        Bitmap trimedBitmap;
        if (captureBitmap == null) {
            trimedBitmap = null;
        } else {
            double portion = 0.38;
            // The kept height is truncated first and subtracted from the full height, so the strip
            // still ends on the last row: 1001 rows give 380 kept rows starting at row 621.
            int offset = captureBitmap.getHeight() - (int)(captureBitmap.getHeight() * portion);
            trimedBitmap = Bitmap.createBitmap(captureBitmap, 0, offset, captureBitmap.getWidth(),
                     (int)(captureBitmap.getHeight() * portion));
            if (captureBitmap != null && !captureBitmap.isRecycled()) {
                captureBitmap.recycle();
            }
        }
        return trimedBitmap;
    }

    public static Bitmap captureView(View view) {
        Bitmap captureBitmap = null;
        try{
            view.setDrawingCacheEnabled(true);
            // The cache is copied so the result stays valid after the cache is disabled; a null
            // cache raises NullPointerException here, which the catch turns into a null return.
            captureBitmap = view.getDrawingCache().copy(Bitmap.Config.ARGB_8888, true);
            view.setDrawingCacheEnabled(false);
        }catch(Exception e){
            e.printStackTrace();
        }
        return captureBitmap;
    }

    public static Bitmap captureThumbnailEighth(Activity activity) {
        Bitmap captureBitmap = null;
        View decor = activity.getWindow().getDecorView();
        if (decor != null) {
            decor.setDrawingCacheEnabled(true);
            decor.buildDrawingCache();
            captureBitmap = decor.getDrawingCache();
            if (captureBitmap != null) {
                // Width and height are each divided by 8 with integer division, so 1080 by 1920
                // becomes 135 by 240.
                Bitmap thumb = ThumbnailUtils.extractThumbnail(captureBitmap, captureBitmap.getWidth() / 8, captureBitmap.getHeight() / 8);
                if (captureBitmap != null && !captureBitmap.isRecycled()) {
                    captureBitmap.recycle();
                }
                decor.setDrawingCacheEnabled(false);
                decor.destroyDrawingCache();
                return thumb;
            }
        }
        // Reached only when no cache bitmap was produced, so null is returned.
        return captureBitmap;
    }

    public static Bitmap captureScreen(Context context) {
        Bitmap captureBitmap = captureWindow((Activity) context);
        if (captureBitmap == null) {
            return null;
        }
        return captureBitmap;
    }

    public static Bitmap captureWindow(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setDrawingCacheEnabled(true);
        decor.buildDrawingCache();
        Bitmap cache = decor.getDrawingCache();
        Bitmap ret = null;
        // A null or recycled cache leaves ret null, yet the cache is still torn down below.
        if (cache != null && !cache.isRecycled()) {
            try {
                ret = cache.copy(Bitmap.Config.ARGB_8888, true);
            } catch (OutOfMemoryError e) {
                // If the copy runs out of memory, Utils.createScaledBitmap is asked for a bitmap
                // at the cache's own width and height instead.
                ret = Utils.createScaledBitmap(cache, cache.getWidth(), cache.getHeight(), Bitmap.Config.ARGB_8888);
            }
        }
        decor.setDrawingCacheEnabled(false);
        decor.destroyDrawingCache();
        return ret;
    }

    public static Bitmap captureDecorView(Activity activity) {
        Bitmap captureBitmap = null;
        View decor = activity.getWindow().getDecorView();
        if (decor != null) {
            decor.setDrawingCacheEnabled(true);
            decor.buildDrawingCache();
            captureBitmap = decor.getDrawingCache();
            if (captureBitmap != null) {
                // The target size equals the source size, so this yields a bitmap with the
                // window's dimensions produced by ThumbnailUtils rather than the cache bitmap
                // itself.
                Bitmap thumb = ThumbnailUtils.extractThumbnail(captureBitmap, captureBitmap.getWidth(), captureBitmap.getHeight());
                if (captureBitmap != null && !captureBitmap.isRecycled()) {
                    captureBitmap.recycle();
                }
                decor.setDrawingCacheEnabled(false);
                decor.destroyDrawingCache();
                return thumb;
            }
        }
        return captureBitmap;
    }

}
