/*
 * Glide transformation that rounds the corners of an image at its full size. It draws the source
 * through a clamped shader into a pooled or new ARGB_8888 bitmap, using a corner radius given in
 * pixels; the requested output size is not used.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class GlideRoundTransform extends BitmapTransformation {
    /**
     * Corner radius in pixels; 4 when built with the one-argument constructor.
     */
    private float radius = 0f;

    public GlideRoundTransform(Context context, int px) {
        super(context);
        this.radius = px;
    }
    public GlideRoundTransform(Context context) {
        this(context,4);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return roundCorners(pool,toTransform);
    }

    private Bitmap roundCorners(BitmapPool pool, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        } else {
            Bitmap bitmap2 = pool.get(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            if (bitmap2 == null) {
                bitmap2 = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            }
            Canvas c = new Canvas(bitmap2);
            Paint mPaint = new Paint();
            mPaint.setShader(new BitmapShader(bitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
            mPaint.setAntiAlias(true);
            // The rectangle covers the whole bitmap, so only the corners are cut, each to a
            // quarter circle of the radius.
            c.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, mPaint);
            return bitmap2;
        }
    }

    @Override
    public String getId() {
        // Appends the rounded radius to the class name, so results for different radii get
        // separate cache keys; e.g. radius 4 gives the class name followed by 4.
        return getClass().getName() + Math.round(radius);
    }
}
