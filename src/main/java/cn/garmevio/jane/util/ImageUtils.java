/*
 * Static helpers for bitmap math and rounded images: a nearest-value search, a float hypotenuse,
 * and builders that produce ARGB_8888 bitmaps clipped to a rounded rectangle. roundCorners and
 * decodeResourceRounded both go through createRoundedCroppedBitmap. That method paints a rounded
 * white mask, then draws the source over it with SRC_IN so only masked pixels keep the image.
 * createRoundedColorBitmap draws the same shape filled with a flat color. The three create and
 * decode builders return null when their size or source checks fail.
 */
package cn.garmevio.jane.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import java.util.ArrayList;

public class ImageUtils {

    /**
     * Scans the list linearly for the index whose value is nearest to value, returning -1 for an
     * empty list. On ties the earliest index wins, because only a strictly smaller distance
     * replaces it. For example, 5 in [3, 7, 6] gives distances 2, 2 and 1 and returns 2.
     */
    public static int findClosestIndex(float value, ArrayList<Float> list)
    {
        int minIndex = -1;
        int size = list.size();
        if (size > 0 )
        {
            minIndex = 0;
            float min = Math.abs(value - list.get(minIndex));
            for (int i = 1; i < size; i++)
            {
                float tmp = Math.abs(value - list.get(i));
                if (tmp < min)
                {
                    min = tmp;
                    minIndex = i;
                }
            }
        }
        return minIndex;
    }

    public static float hypot(float x, float y)
    {
        // The squares and their sum are computed in float before widening to double.
        return (float)Math.sqrt((double)(x * x + y * y));
    }

    /**
     * Keeps the bitmap's own size. For null or a non-positive radius it returns the argument
     * unchanged; otherwise it returns a new bitmap and leaves the original to the caller.
     */
    public static Bitmap roundCorners(Bitmap b, float radius)
    {
        if (b != null && radius > 0.0F)
            b = createRoundedCroppedBitmap(b, b.getWidth(), b.getHeight(), radius);
        return b;
    }

    public static Bitmap createRoundedCroppedBitmap(Bitmap src, int toWidth, int toHeight, float radius)
    {
        Bitmap bitmap = null;
        if ((src != null) && (src.getWidth() > 0) && (src.getHeight() > 0) && (toWidth > 0) && (toHeight > 0))
        {
            bitmap = Bitmap.createBitmap(toWidth, toHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            Paint paint = new Paint();
            // -1 is opaque white with all bits set; only the mask's alpha matters for the SRC_IN
            // draw below.
            paint.setColor(-1);
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setStyle(Paint.Style.FILL);
            if (radius > 0.0F) {
                RectF rectF = new RectF(0.0F, 0.0F, toWidth, toHeight);
                canvas.drawRoundRect(rectF, radius, radius, paint);
            } else {
                canvas.drawRect(0.0F, 0.0F, toWidth, toHeight, paint);
            }
            // Reset clears the fill color and style before the paint is set up again for the
            // image.
            paint.reset();

            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            Matrix m = new Matrix();
            float s;
            // Picks the larger of the two scale ratios so the image covers the whole target and
            // the excess is cropped.
            if ((float) toWidth / src.getWidth() > (float) toHeight / src.getHeight()) {
                s = (float) toWidth / src.getWidth();
            } else {
                s = (float) toHeight / src.getHeight();
            }
            // The translation centres the unscaled source in the target, then scaling about the
            // target centre keeps it centred. For example, a 200×100 source into 100×100 gives
            // ratios 0.5 and 1.0, so s is 1 and the shift is (-50, 0), keeping the middle 100×100
            // region.
            m.postTranslate((toWidth - src.getWidth()) / 2.0F, (toHeight - src.getHeight()) / 2.0F);
            m.postScale(s, s, toWidth / 2.0F, toHeight / 2.0F);
            canvas.drawBitmap(src, m, paint);
        }
        return bitmap;
    }

    public static Bitmap decodeResourceRounded(Context context, int resid, int toWidth, int toHeight, float radius) {
        Bitmap bitmap = null;
        if (context != null && toWidth > 0 && toHeight > 0) {
            Bitmap tmp = BitmapFactory.decodeResource(context.getResources(), resid);
            if (tmp != null) {
                bitmap = createRoundedCroppedBitmap(tmp, toWidth, toHeight, radius);
                // Recycles the full decoded bitmap because only the rounded copy is returned; the
                // identity check avoids recycling the result itself.
                if (tmp != bitmap) {
                    tmp.recycle();
                }
            }
        }
        return bitmap;
    }

    public static Bitmap createRoundedColorBitmap(int color, int width, int height, float radius) {
        Bitmap bitmap = null;
        if(width > 0 && height > 0)
        {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 0x3));
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);

            // A non-positive radius gives plain square corners.
            if (radius > 0.0F)
            {
                RectF rectF = new RectF(0.0F, 0.0F, width, height);
                canvas.drawRoundRect(rectF, radius, radius, paint);
            }
            else
            {
                canvas.drawRect(0.0F, 0.0F, width, height, paint);
            }
        }
        return bitmap;
    }

}
