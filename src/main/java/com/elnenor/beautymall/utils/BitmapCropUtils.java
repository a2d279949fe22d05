package com.elnenor.beautymall.utils;

import android.graphics.Bitmap;

/**
 * Bottom-anchored crop helper.
 */
public class BitmapCropUtils {

    /**
     * 维持宽度不变，在靠近底部的位置裁剪出指定高度
     * @param bitmap 位图
     * @param newHeight 剪裁的高
     */
    public static Bitmap cropBottom(Bitmap bitmap, int newHeight) {
        int newWidth = bitmap.getWidth();

        // The top edge is height - newHeight / 0.85, which leaves a gap under the crop. For height
        // 1000 and newHeight 170, rows 800..969 are kept. A negative top edge is clamped to 0.
        return Bitmap.createBitmap(bitmap, 0, Math.max(0, bitmap.getHeight() - (int) (newHeight / 0.85)), newWidth, newHeight, null, false);
    }
}
