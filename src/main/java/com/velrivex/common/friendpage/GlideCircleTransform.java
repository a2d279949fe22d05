/*
 * Glide transformation that turns an image into a circle. It crops the centred square of the
 * source and paints it through a shader as a disc on a pooled or new ARGB_8888 bitmap; the
 * requested output size is not used.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * 圆形glide
 */

public class GlideCircleTransform extends BitmapTransformation {
    public GlideCircleTransform(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return cropCircle(pool,toTransform);
    }

    private static Bitmap cropCircle(BitmapPool pool, Bitmap source) {
        if (source == null) return null;

        // Centre-square crop: 200×100 gives size 100, x = 50 and y = 0, keeping the middle of the
        // wide image.
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;
        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float r = size / 2f;
        // The radius is half the side, so the disc touches all four edges; this call draws no
        // pixels outside it.
        canvas.drawCircle(r, r, r, paint);
        return result;
    }

    @Override
    public String getId() {
        // Glide uses this string in its cache key; with no parameters, the class name alone
        // identifies the result.
        return getClass().getName();
    }
}
