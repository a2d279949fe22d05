/*
 * Turns packed RGB bytes, three per pixel, into an opaque ARGB_8888 Bitmap; a trailing partial
 * pixel becomes opaque black.
 */
package cn.garmevio.puzzleVideo.openGl;

import android.graphics.Bitmap;

public class MyBitmap {

  	public static Bitmap toBitmap(byte[] pixelData, int width, int height) {

        int[] buffer = toArgbPixels(pixelData);

        if (buffer == null) {
            return null;
        }

        // buffer must hold at least width*height entries, or Bitmap.createBitmap throws.
        return Bitmap.createBitmap(buffer, 0, width, width, height, Bitmap.Config.ARGB_8888);
    }

    public static int toUnsignedInt(byte x) {
        // Rebuilds 0..255 from the two nibbles, e.g. byte -1: (-1>>4)&0xf = 15, 15*16 + 15 = 255.
        return (x >> 4 & 0xf) * 16 + (x & 0xf);
    }

    public static int[] toArgbPixels(byte[] pixelData) {

        int size = pixelData.length;

        if (size == 0) {
            return null;
        }

        // Example: 7 bytes give len 2 and left 1, so 3 pixels are made; bytes 0..5 fill the first
        // two.
        int len = size / 3;
        int left = size % 3;

        if (left != 0) {
            len++;
        }

        int pixels[] = new int[len];

        if (left == 0) {
            for (int i = 0; i < pixels.length;i++) {
                pixels[i] = toUnsignedInt(pixelData[i * 3]) << 16 // red
                    | toUnsignedInt(pixelData[i * 3 + 1]) << 8 // green
                    | toUnsignedInt(pixelData[i * 3 + 2]) // blue
                    | 0xff << 24;// alpha
            }
        } else {
            for (int i = 0; i < pixels.length - 1;i++) {
                pixels[i] = toUnsignedInt(pixelData[i * 3]) << 16 // red
                    | toUnsignedInt(pixelData[i * 3 + 1]) << 8 // green
                    | toUnsignedInt(pixelData[i * 3 + 2]) // blue
                    | 0xff << 24;// alpha
            }

            // 剩余不足一个像素的字节填充为不透明黑色
            pixels[pixels.length - 1] = 0xff << 24;
        }

        return pixels;
    }

}
