/*
 * A Glide bitmap transformation that crops the source to its centred square and paints it as an
 * anti-aliased circle, optionally with a ring drawn on top. The three-argument constructor
 * prepares the ring paint. With the one-argument constructor strokePaint stays null and no ring is
 * drawn. Glide calls transform, which ignores the requested output size and returns a bitmap whose
 * side equals the source's shorter side.
 */
package cn.garmevio.jane.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class GlideCircleTransform extends BitmapTransformation {

    private Paint strokePaint;
    private float strokeWidth;

    public GlideCircleTransform(Context context) {
        super(context);
    }

    public GlideCircleTransform(Context context, float strokeDp, int strokeColor) {
        super(context);
        // Converts strokeDp to pixels using the system display density, not the density of the
        // passed context.
        float density = Resources.getSystem().getDisplayMetrics().density;
        strokeWidth = strokeDp * density;
        strokePaint = new Paint();
        strokePaint.setDither(true);
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(strokeColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return createCircleBitmap(pool, toTransform);
    }

    private Bitmap createCircleBitmap(BitmapPool pool, Bitmap source) {

        if (source == null)
            return null;

        // For example, a 300×200 source gives size 200, x 50 and y 0, so the middle 200×200 region
        // is kept.
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;
        Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);

        // Reuses a pooled bitmap of the exact size when Glide has one, and otherwise allocates a
        // new one.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null)
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // The shader fills the circle with the squared image. CLAMP only matters outside the
        // image's bounds, which the circle never reaches.
        paint.setShader(new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);

        if (strokePaint != null) {
            // Shrinking the radius by half the stroke width keeps the whole ring, which is centred
            // on its path, inside the bitmap. For example, r 100 and width 4 draw at radius 98,
            // covering 96–100.
            canvas.drawCircle(r, r, r - strokeWidth/2, strokePaint);
        }

        return result;

    }

    @Override
    public String getId() {
        // The id is the class name alone, so it is the same for every instance.
        return getClass().getName();
    }

}
