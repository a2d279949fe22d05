/*
 * Decodes an image file at a reduced sample size chosen from the requested dimensions, then turns
 * the result upright using the rotation Utils reports for the file.
 */
package cn.garmevio.jane.pagepuzzle.video.cutphoto;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;

import cn.garmevio.jane.util.Utils;

import java.io.File;

public class BmpDecode {

    /**
     * 根据需求的宽和高以及图片实际的宽和高计算SampleSize
     * @param options 解码说明
     * @param reqWidth 请求加载的图片宽度
     * @param reqHeight 请求加载的图片高度
     * @return  返回根据需求和实际计算出的SampleSize
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                            int reqHeight) {
        // The sample size grows by one, not by powers of two, until both dimensions divided by it
        // fit. For 4000 by 3000 with a 1000 by 1000 request it stops at 4, since 4000/4 is not
        // above 1000 and 3000/4 is 750.
        int inSampleSize = 1;
        int height = options.outHeight;
        int width = options.outWidth;

        while (width / inSampleSize > reqWidth) {
            inSampleSize++;
        }
        while (height / inSampleSize > reqHeight) {
            inSampleSize++;
        }

        return inSampleSize;
    }

    /**
     * 按请求尺寸采样解码图片, 并按图片旋转角度旋转
     */
    public static synchronized Bitmap decodeSampledBitmap(String imgPath, int reqWidth, int reqHeight) {
        Bitmap bitmap = null;
        // The method is synchronized on the class, so only one decode runs at a time. An empty
        // path, a missing file or a failed decode returns null.
        if(!TextUtils.isEmpty(imgPath) && new File(imgPath).exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions into options; the second decodes the pixels
            // with the computed sample size.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imgPath, options);
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(imgPath, options);
            int degrees = Utils.getImageRotation( imgPath) % 360;
            // Only positive angles left after the modulo are applied, and the rotated bitmap is a
            // filtered copy sized to the rotated bounds.
            if (degrees > 0 && bitmap != null) {
                Matrix m = new Matrix();
                m.postRotate(degrees);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            }
        }
        return bitmap;
    }

}
