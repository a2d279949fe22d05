// Stand-in for the app's modified copy of Universal Image Loader (com.nostra13.universalimageloader.
// core.imageaware.ImageViewX, not in the served 1.9.5): an ImageView that, when the bitmap it shows
// has been recycled, draws nothing instead of failing and tells its Callback so the image is loaded
// again.
package com.nostra13.universalimageloader.core.imageaware;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.listener.Callback;

public class ImageViewX extends ImageView {
    private Callback recycleCallback;

    public ImageViewX(Context context) {
        super(context);
    }

    public ImageViewX(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBmppRecycleCallback(Callback callback) {
        recycleCallback = callback;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable d = getDrawable();
        if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null
                && ((BitmapDrawable) d).getBitmap().isRecycled()) {
            setImageDrawable(null);
            if (recycleCallback != null) {
                recycleCallback.onBitmapRecycle();
            }
            return;
        }
        super.onDraw(canvas);
    }
}
