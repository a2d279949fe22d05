/*
 * Static bitmap helpers: matrix scaling, covering an image with a colour layer, JPEG compression
 * to a size limit written to a file, and subsampled decoding from a file path. The methods share
 * no state and can be called in any order.
 */
package com.elnenor.beautymall.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;

public class BitmapUtils3 {

    /**
     * 缩放图片
     * @param bitmap 位图
     * @param width 新的宽
     * @param height 新的高
     * @param isInsideCrop true：宽高取较小的缩放系数，等比缩放；false：宽高分别按各自的缩放系数缩放
     * @return 缩放后的位图，宽高都小于目标时返回原图
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height, boolean isInsideCrop) {
        // The original is returned only when both sides are smaller than the target; if just one
        // side is, the other factor exceeds 1 and that side is enlarged.
        if (bitmap.getWidth() < width && bitmap.getHeight() < height) {
            return bitmap;
        }

        float scaleWidth;
        float scaleHeight;

        BigDecimal widthRatio = new BigDecimal(width);
        BigDecimal boxWidthRatio = new BigDecimal(bitmap.getWidth());
        // Factors are truncated to 4 decimals, so 100/300 gives 0.3333.
        scaleWidth = widthRatio.divide(boxWidthRatio, 4, BigDecimal.ROUND_DOWN).floatValue();

        BigDecimal heightRatio = new BigDecimal(height);
        BigDecimal boxHeightRatio = new BigDecimal(bitmap.getHeight());
        scaleHeight = heightRatio.divide(boxHeightRatio, 4, BigDecimal.ROUND_DOWN).floatValue();

        float ratio;
        if (isInsideCrop) {
            // Keeps the smaller factor for both axes: a 50x200 bitmap aimed at 100x100 gets 2.0
            // and 0.5, uses 0.5, and becomes about 25x100.
            ratio = scaleWidth < scaleHeight ? scaleWidth : scaleHeight;
            scaleWidth = ratio;
            scaleHeight = ratio;
        }

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    //使图片的颜色变化的方法就应该是先在内存中将图片准备好，然后覆盖上所需颜色的
    //image背景之后进行叠加操作，最后我们拿到一个被修改过的bitmap。再将这
    //个bitmap赋值给image显示就可以了。
    public static Bitmap overlayColor(Bitmap bitmap, String colorHex) {
        if (bitmap == null) {
            return null;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // colorHex goes through Color.parseColor, which throws IllegalArgumentException for a
        // string it cannot parse.
        Bitmap colorBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        colorBitmap.eraseColor(Color.parseColor(colorHex));

        Bitmap destBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(destBitmap);
        canvas.drawBitmap(bitmap, 0, 0, null);
        // The colour layer is drawn over the image with the default paint. An opaque colour hides
        // the image fully, and only a translucent #AARRGGBB value tints it.
        canvas.drawBitmap(colorBitmap, 0, 0, null);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return destBitmap;
    }

    /**
     * 压缩图片并保存
     * @param bitmap 位图
     * @param path 保存路径
     * @param maxSize 最大容量(KB)
     */
    public static void compressAndSave(Bitmap bitmap, String path, int maxSize) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        // Quality drops by 10 from 100 while the output exceeds maxSize in whole KB, counted by
        // integer division; 102399 bytes counts as 99 KB and passes a limit of 99.
        while (baos.toByteArray().length / 1024 > maxSize) {
            baos.reset();
            options -= 10;
            if (options < 0) {
                break;
            }
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }
        // The stream is closed in finally even if the write fails, and the IOException propagates
        // to the caller.
        FileOutputStream fos = new FileOutputStream(path);
        try {
            fos.write(baos.toByteArray());
            fos.flush();
        } finally {
            fos.close();
        }
    }

    /**
     * 获取缩略图
     */
    public static Bitmap decodeSampledBitmap(String url) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;//该值设置为true那么将不返回实际的bitmap不给其分配内存空间但是可以得到一些解码边界信息即图片大小等信息

        BitmapFactory.decodeFile(url, options);//此时返回的bitmap为null

        options.inJustDecodeBounds = false;

        int sampleSize = 1; //图片压缩比例

        int width = options.outWidth;
        int height = options.outHeight;
        // Landscape images wider than 720 and portrait images taller than 1280 get a truncated
        // ratio: 2000x1000 gives 2000/720 = 2.77, so 2. Square images keep 1.
        if (width > height && width > 720) {
            sampleSize = (int) (options.outWidth / (float) 720);
        } else if (width < height && height > 1280) {
            sampleSize = (int) (options.outHeight / (float) 1280);
        }

        // 压缩比例至少为1
        if (sampleSize <= 0)
            sampleSize = 1;

        options.inSampleSize = sampleSize;

        // The second decode reuses the same options with bounds-only decoding turned off, so it
        // returns real pixels.
        return BitmapFactory.decodeFile(url, options);
    }
}
