/*
 * Scales a bitmap toward a target width and height through a Matrix built from truncated ratios.
 * It either scales each axis on its own or uses the smaller ratio to keep the aspect ratio.
 */
package com.elnenor.janelogin;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.math.BigDecimal;

public class ImageUtils
{
	/**
	 * 把图片缩放到指定大小，宽和高都小于指定值时返回原图
	 * @param bitmap    原始图片
	 * @param w     指定宽度
	 * @param h     指定高度
	 * @param bIsAppointSize   为true时按较小的比例等比缩放，否则宽高分别缩放到指定值
	 * @return Bitmap
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int w, int h, boolean bIsAppointSize){
		Matrix matrix = new Matrix();
		// The original is returned only when both sides are under their limits. If either side
		// reaches its limit, both are scaled, and a side below its limit may be enlarged.
		if(bitmap.getWidth() < w && bitmap.getHeight() < h)
		{
			return bitmap;
		}
		BigDecimal bigDecimal1 = new BigDecimal(w);
		BigDecimal bigDecimal2 = new BigDecimal(bitmap.getWidth());
		// The ratio is kept to four decimals, rounded down; for example, w=100 over a width of 300
		// gives 0.3333.
		float scaleW = bigDecimal1.divide(bigDecimal2, 4, BigDecimal.ROUND_DOWN).floatValue();

		bigDecimal1 = new BigDecimal(h);
		bigDecimal2 = new BigDecimal(bitmap.getHeight());
		float scaleH = bigDecimal1.divide(bigDecimal2,4, BigDecimal.ROUND_DOWN).floatValue();

		if(bIsAppointSize){
			// For example, ratios 0.3333 and 0.5 both become 0.3333, so the result fits inside
			// both limits.
			float scale = scaleW < scaleH ? scaleW : scaleH;
			scaleW = scale;
			scaleH = scale;
		}
		matrix.postScale(scaleW, scaleH);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

}
