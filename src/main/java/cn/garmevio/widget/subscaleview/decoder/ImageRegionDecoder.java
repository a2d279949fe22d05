/*
 * Region decoding contract: init prepares the Uri and returns a Point, then decodeRegion decodes a
 * Rect at a sample size, while isReady and recycle manage the decoder's state.
 */
package cn.garmevio.widget.subscaleview.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

public interface ImageRegionDecoder {
    Point init(Context context, Uri uri) throws Exception;
    Bitmap decodeRegion(Rect sRect, int sampleSize);
    boolean isReady();
    void recycle();
}
