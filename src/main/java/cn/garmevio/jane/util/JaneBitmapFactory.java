/*
 * Decodes bitmaps from files, resources or byte arrays with Android's BitmapFactory while bounding
 * their pixel count. decodeScaled first reads only the image bounds and derives an inSampleSize
 * from a target box. It raises that value if the decode would exceed a share of the heap, then
 * retries the real decode with a growing sample size after each OutOfMemoryError. The other
 * decoders read files at full size, by a uniform scale, or capped by height, and calcMaxBitmapSize
 * derives a size limit from the heap size.
 */
package cn.garmevio.jane.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;

public class JaneBitmapFactory {

    /**
     * The share of Runtime.maxMemory() that decodeScaled lets one ARGB_8888 bitmap occupy.
     */
    public static final float maxMemoryFraction = 0.15384616F;

    /**
     * src may be a file path String, a resource id Integer or a byte[]; any other type returns
     * null. With both maxWidth and maxHeight below 1 the sample size starts at 1 before the memory
     * check.
     */
    public static Bitmap decodeScaled(Context context, Object src, int degree, float ratio, int maxWidth, int maxHeight) {

        // Integer division rounds toward zero to a multiple of 90, so 135 becomes 90 and -100
        // becomes -90. The result is only used to decide whether width and height swap.
        degree = degree / 90 * 90;
        Bitmap bitmap = null;

        if (src != null) {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            if (src instanceof String) {
                // With inJustDecodeBounds set, only outWidth and outHeight are filled in and no
                // pixels are allocated.
                BitmapFactoryUtils.decodeFile((String) src, options, false);
            } else if (src instanceof Integer) {
                BitmapFactory.decodeResource(context.getResources(), (Integer) src, options);
            } else if (src instanceof byte[]) {
                byte[] data = (byte[]) src;
                BitmapFactory.decodeByteArray(data, 0, data.length, options);
            }

            int w = options.outWidth;
            int h = options.outHeight;
            boolean exchange = degree % 180 != 0;
            if (exchange)
                w = (w + h) - (h = w);

            // decode with scale
            if (maxWidth < 1 && maxHeight < 1) {
                options.inSampleSize = 1;
            } else {

                // A missing bound becomes twice the image's side, so it constrains less than the
                // other bound.
                if (maxWidth < 1)
                    maxWidth = w << 1;

                if (maxHeight < 1)
                    maxHeight = h << 1;

                // Without a ratio, the target box takes the image's own aspect ratio.
                if (ratio <= 0f)
                    ratio = (float)w / h;

                // Fits a box of the given ratio inside maxWidth × maxHeight, starting from the
                // full height and shrinking to the width if too wide. For example, a 4000×3000
                // image with both bounds 1000 and no ratio gives ratio 1.33 and width 1333, which
                // exceeds 1000, so the box becomes 1000×750.
                float fMaxWidth = maxHeight * ratio;
                float fMaxHeight = maxHeight;
                if (fMaxWidth > maxWidth) {
                    fMaxWidth = maxWidth;
                    fMaxHeight = maxWidth / ratio;
                }

                float scaleW = w / fMaxWidth;
                float scaleH = h / fMaxHeight;
                // Takes the smaller factor, truncated, so the decoded size stays at least the box
                // on both sides. In the example both factors are 4.
                options.inSampleSize = (int)(scaleW < scaleH ? scaleW : scaleH);
                if (options.inSampleSize < 1)
                    options.inSampleSize = 1;

            }

            // Checks the sampled ARGB_8888 size, at four bytes per pixel, against the heap share.
            // If it is over, the sample size becomes the ceiling of the square root of full size
            // over budget, because sampling by n divides the pixel count by n squared. For
            // example, 48,000,000 bytes against a 12,000,000-byte budget gives 2.
            long maxMemory = (long)(Runtime.getRuntime().maxMemory() * maxMemoryFraction);
            long graphSize = 4 * ((long) w * h);
            if (w / options.inSampleSize * h / options.inSampleSize * 4 > maxMemory)
                options.inSampleSize = (int)Math.ceil(Math.sqrt((double)graphSize / maxMemory));

            boolean done;

            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            // Each OutOfMemoryError raises the sample size by one and decodes again. The loop ends
            // once a decode returns, whether or not it produced a bitmap.
            do {

                done = true;

                try {

                    if (src instanceof String) {
                        bitmap = BitmapFactoryUtils.decodeFile((String) src, options, false);
                    } else if (src instanceof Integer) {
                        bitmap = BitmapFactory.decodeResource(context.getResources(), (Integer) src, options);
                    } else if (src instanceof byte[]) {
                        byte[] data = (byte[]) src;
                        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                    }

                } catch (OutOfMemoryError E) {
                    done = false;
                    options.inSampleSize++;
                }

            } while (!done);

        }

        return bitmap;

    }

    /**
     * Returns null for a missing file; otherwise it decodes at full resolution, with sample size
     * 1, preferring cfg.
     */
    public static Bitmap decodeFileWithConfig(String path, Bitmap.Config cfg) {

        boolean fileExist = new File(path).exists();
        Bitmap bitmap = null;

        if(fileExist) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inPreferredConfig = cfg;
            BitmapFactory.decodeFile(path , options);
            options.inSampleSize = 1;
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(path, options);
        }

        return bitmap;

    }

    /**
     * ratio scales both axes, so 0.5 halves the width and height. Returns null when the file is
     * missing or cannot be decoded.
     */
    public static Bitmap decodeFileScaled(String path, float ratio) {
        Matrix mtx = new Matrix();
        mtx.setScale(ratio, ratio);
        Bitmap temp = decodeFileWithConfig(path, Bitmap.Config.ARGB_8888);
        if (temp == null)
            return null;
        // Scales by ratio on both axes with filtering. The unscaled decode is then recycled unless it is returned as is.
        Bitmap bitmap = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight(), mtx, true);
        if (temp != null && temp != bitmap && !temp.isRecycled())
            temp.recycle();
        return bitmap;
    }

    /**
     * Subsamples by the whole-number quotient of the height over maxHeight, so 3000 over 1000
     * gives 3; images no taller than maxHeight decode at full size. The quotient truncates, so
     * 2500 over 1000 gives 2 and a height of about 1250.
     */
    public static Bitmap decodeFileMaxHeight(String path, int maxHeight) {

        Bitmap bitmap = null;
        boolean fileExist = new File(path).exists();

        if(fileExist) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path , options);
            if(options.outHeight > maxHeight) {
                options.inSampleSize = options.outHeight/maxHeight;
            }
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(path, options);
        }

        return bitmap;

    }

    /**
     * Divides the heap limit by 3, then by 4, then by scaleFactor. Unless grayscaleInt is true,
     * the result is capped at the maxMemory argument, and it is never below 640. For example, a
     * 268,435,456-byte heap with scaleFactor 1 gives 22,369,621, which a maxMemory of 4096 caps to
     * 4096.
     */
    public static int calcMaxBitmapSize(boolean grayscaleInt, int scaleFactor, int maxMemory) {
        int maxSize = (int)(Runtime.getRuntime().maxMemory() / 3L / 4L / scaleFactor);
        if (!grayscaleInt && maxSize > maxMemory) {
            maxSize = maxMemory;
        }
        return maxSize >= 640 ? maxSize : 640;
    }

}
