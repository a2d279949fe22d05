package com.elnenor.missionhall.utils.qr;

import android.graphics.Bitmap;

public class QRCodeUtil {

    /** The picture's centre square, scaled to edgeLength x edgeLength. Null stays null. */
    public static Bitmap centerSquareScaleBitmap(Bitmap bitmap, int edgeLength) {
        if (bitmap == null || edgeLength <= 0) return bitmap;
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        return Bitmap.createScaledBitmap(square, edgeLength, edgeLength, true);
    }
}
