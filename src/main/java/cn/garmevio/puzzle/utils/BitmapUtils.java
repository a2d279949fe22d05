/*
 * Cuts a polygon-shaped piece out of a source bitmap, and offers small helpers to rotate, recycle
 * and save bitmaps. clipBitmapByPoints shifts the polygon so its smallest x and y become the
 * origin. It sizes a mask and a result bitmap from the bounds ShapeUtils.pointsToRect gives and
 * fills the ShapeUtils.pointsToPath outline onto the mask. It then draws the scaled, shifted
 * source into the result and hands both to applyMaskBitmap, so only pixels inside the polygon
 * remain. The mask is recycled inside the method; the returned bitmap belongs to the caller.
 */
package cn.garmevio.puzzle.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import cn.garmevio.apiManage.utils.log.PLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
	public static String TAG = "BitmapUtils";

	/**
	 * 
	 * @description 提供矩阵操作对图片进行剪切
	 * @param srcBmp
	 *            要剪切的源图
	 * @param points
	 *            图片的顶点
	 * @param dx
	 *            图片的水平平移量
	 * @param dy
	 *            图片的垂直平移量
	 * @param sizeType
	 *            未使用
	 * @param mScale2
	 *            图片需要缩放的倍数
	 * @return 返回剪切好的图片
	 */
	public static Bitmap clipBitmapByPoints(Bitmap srcBmp, Point[] points, int dx, int dy, int sizeType, float mScale2) {
		Bitmap resultBitmap = null;

		// 将其坐标关系尽可能地向（0，0）点靠近
		int l = 0x7FFFFFF, t = 0x7FFFFFF;

		// After this loop l and t hold the smallest x and y over all points. points must be
		// non-null; an empty array leaves them at their start value, and the empty bounds below
		// then make the method return null.
		for (int i = 0; i < points.length; i++) {
			if (points[i].x < l) {
				l = points[i].x;
			}

			if (points[i].y < t) {
				t = points[i].y;
			}
		}

		Point[] divePoints = new Point[points.length];

		// 将顶点也同样的往（0，0）上靠
		for (int i = 0; i < points.length; i++) {
			// For (50,30),(150,30),(150,130),(50,130), l=50 and t=30 give
			// (0,0),(100,0),(100,100),(0,100), so the bounds below are 100 by 100.
			divePoints[i] = new Point(points[i].x - l, points[i].y - t);
		}

		// 将顶点数组转为矩形
		Rect boundRect = ShapeUtils.pointsToRect(divePoints);

		// Null bounds mean the points have zero width or height, or there are none; the result is
		// then null and no bitmaps are made.
		if (boundRect == null) {
			resultBitmap = null;
		} else {
			// 构造几何路径
			Bitmap maskBitmap = Bitmap.createBitmap(boundRect.width(), boundRect.height(), Bitmap.Config.ARGB_8888);

			Canvas maskCanvas = new Canvas(maskBitmap);
			Path path = ShapeUtils.pointsToPath(divePoints);
			Paint maskPaint = new Paint();

			maskPaint.setFilterBitmap(true);
			maskPaint.setAntiAlias(true);
			maskPaint.setColor(Color.RED);

			// 透明画布上进行绘制
			maskCanvas.drawPath(path, maskPaint);

			resultBitmap = Bitmap.createBitmap(boundRect.width(), boundRect.height(), Bitmap.Config.ARGB_8888);
			Canvas resultCanvas = new Canvas(resultBitmap);

			resultCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			resultCanvas.drawColor(Color.TRANSPARENT);

			Matrix matrix = new Matrix();
			// A NaN scale would make every mapped coordinate NaN, so it is replaced by 1, which
			// leaves the source at its own size.
			if (Float.isNaN(mScale2)) {
				mScale2 = 1.0f;
			}

			// 图片缩放和移动
			matrix.postScale(mScale2, mScale2);
			// The translation is posted after the scale, so dx and dy are in result pixels: with
			// scale 2 and dx -40, source x 30 lands at 30*2-40 = 20.
			matrix.postTranslate(dx, dy);

			// When the source is missing or recycled, both newly made bitmaps are recycled before
			// returning null, so neither is left holding pixel memory.
			if (matrix == null || srcBmp == null || srcBmp.isRecycled()) {
				if (resultBitmap != null && !resultBitmap.isRecycled()) {
					resultBitmap.recycle();
				}

				if (maskBitmap != null && !maskBitmap.isRecycled()) {
					maskBitmap.recycle();
				}

				return null;
			}

			// 结果画布上开始绘制
			resultCanvas.drawBitmap(srcBmp, matrix, maskPaint);

			// 开始把路径掩图与画布上已绘制好的图片进行“掩”处理
			applyMaskBitmap(resultBitmap, maskBitmap);

			if (maskBitmap != null && !maskBitmap.isRecycled()) {
				maskBitmap.recycle();
			}
		}

		return resultBitmap;
	}

	/**
	 * 掩光处理不同的图片
	 * 
	 * @param foreBitmap
	 *            源图片
	 * @param maskBitmap
	 *            遮罩
	 * @return 处理后的源图片，参数无效时返回 null
	 */
	public static Bitmap applyMaskBitmap(Bitmap foreBitmap, Bitmap maskBitmap) {
		PLog.debug("JniUtils  替换了getMaskedBitmap()");

		if (foreBitmap == null || foreBitmap.isRecycled() || maskBitmap == null || maskBitmap.isRecycled()) {
			return null;
		}
		// foreBitmap is changed in place and returned. DST_IN keeps each existing pixel scaled by
		// the mask's alpha at the same spot, so pixels under transparent mask areas vanish; areas
		// the mask does not cover stay as they were, which is why clipBitmapByPoints makes both
		// bitmaps the same size.
		Canvas mCanvas = new Canvas(foreBitmap);

		mCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

		Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		mCanvas.drawBitmap(foreBitmap, 0, 0, null);
		mCanvas.drawBitmap(maskBitmap, 0, 0, mPaint);
		mPaint.setXfermode(null);

		return foreBitmap;
	}

	/**
	 * @description 提供矩阵方式进行图片旋转（固定旋转45度）
	 * @param srcBmp
	 *            要旋转的源图
	 * @param degress
	 *            未使用
	 * @return 返回旋转好的图片
	 */
	public static Bitmap rotateBitmap(Bitmap srcBmp, int degress) {
		Bitmap bmp = null;

		// A null source gives null.
		if (srcBmp != null) {
			Matrix mMatrix = new Matrix();
			int w = srcBmp.getWidth();
			int h = srcBmp.getHeight();
			// The rotation pivots on the centre; createBitmap with a matrix sizes the output to
			// the rotated bounds, so a 100 by 100 source comes out at about 141 by 141.
			mMatrix.setRotate(45, srcBmp.getWidth() / 2, srcBmp.getHeight() / 2);

			bmp = Bitmap.createBitmap(srcBmp, 0, 0, w, h, mMatrix, false);
		}

		return bmp;
	}

	/**
	 * @param bitmap
	 * 图片回收
	 */
	public static void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/**
	 * @description 保存bmp 到path下
	 */
	public static boolean saveBitmap(Bitmap bmp, String path, Bitmap.CompressFormat format) {
		// A null path or a null or recycled bitmap returns false without touching the disk;
		// missing parent folders are created before the stream opens.
		if (path != null && bmp != null && !bmp.isRecycled()) {
			File file = new File(path);

			if (file.getParentFile().exists() == false) {
				file.getParentFile().mkdirs();
			}

			FileOutputStream out = null;
			try {
				out = new FileOutputStream(file);
				// Quality 100 is the highest for lossy formats; PNG ignores the value.
				bmp.compress(format, 100, out);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return false;
			} finally {
				// The stream is closed on every path; a failure while closing is only printed and
				// does not change the returned value.
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			return true;
		}

		return false;
	}

}
