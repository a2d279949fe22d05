/*
 * Holds a RelativeLayout's bitmap background in an XqBitmap handle obtained from XqBitmapManager.
 * Setting a background resource or a bitmap drawable records its bitmap in that handle, calls
 * setKeep(true), and releases the previous handle when the bitmap changes. Detaching from the
 * window releases the handle. The layout's own onDraw runs only while the handle holds a live
 * bitmap.
 */
package cn.garmevio.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;

import cn.garmevio.bmp.cache.XqBitmap;
import cn.garmevio.bmp.cache.XqBitmapManager;

public class RelativeLayoutX extends RelativeLayout {

    XqBitmap cachedBitmap = null;
    public RelativeLayoutX(Context context) {
        super(context);
    }

    @Override
    public void setBackgroundColor(int color) {
        // 颜色空对象无需缓存,直接走默认逻辑
        super.setBackgroundColor(color);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setBackgroundResource(int resid) {

        // 先放开对象
        if(cachedBitmap != null) {
            // A null drawable passes through the override below without touching the cache.
            setBackgroundDrawable(null);
            XqBitmapManager.release(cachedBitmap);
            cachedBitmap = null;
        }
        // 取新对象
        cachedBitmap = XqBitmapManager.fromResource(this, getContext(), resid);
        if(cachedBitmap != null) {
            cachedBitmap.setKeep(true);
            if(cachedBitmap != null && cachedBitmap.bitmap != null && !cachedBitmap.bitmap.isRecycled()) {
                // Calls super directly so that the override's caching branch is not entered again
                // for the same bitmap.
                super.setBackgroundDrawable(new BitmapDrawable(cachedBitmap.bitmap));
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only the layout's own onDraw is skipped when no live bitmap is held; children are drawn
        // separately.
        if(cachedBitmap != null && cachedBitmap.bitmap != null && !cachedBitmap.bitmap.isRecycled()) {
            super.onDraw(canvas);
        }
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {

        if(background != null && background instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) background).getBitmap();
            if(bitmap!= null && !bitmap.isRecycled()) {
                if(cachedBitmap != null) {
                    // The handle is reused when it is empty, recycled or already holds this
                    // bitmap; otherwise the old handle is released and a new one is taken for this
                    // bitmap.
                    if(cachedBitmap.bitmap == null || cachedBitmap.bitmap.isRecycled() || bitmap.equals(cachedBitmap.bitmap) ) {
                        cachedBitmap.bitmap = bitmap;
                    }else{
                        super.setBackgroundDrawable(null);
                        XqBitmapManager.release(cachedBitmap);
                        cachedBitmap = XqBitmapManager.fromBitmap(this, bitmap);
                    }
                }else{
                    cachedBitmap = XqBitmapManager.fromBitmap(this, bitmap);
                }


                if(cachedBitmap != null) {
                    cachedBitmap.setKeep(true);
                }

            }
        }

        // Every background is applied, including null and non-bitmap drawables, which leave the
        // handle as it was.
        super.setBackgroundDrawable(background);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the handle on detach; the view's background drawable itself is not cleared
        // here.
        if(cachedBitmap != null) {
            XqBitmapManager.release(cachedBitmap);
            cachedBitmap = null;
        }
    }
}
