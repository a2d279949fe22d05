/*
 * Decodes image files into Bitmaps and reshapes them, all through static methods with no shared
 * state. The decode methods first read only the image bounds to pick an inSampleSize.
 * decodeFileOriented then decodes, retries with a coarser sample on OutOfMemoryError, and can
 * rotate by the EXIF orientation. prepareThumbnail chains scaleBitmapToMax, cropToAspectRatio and
 * rotateBitmap in that order. Each method taking a Bitmap returns null for a null one, and
 * otherwise returns a newly drawn bitmap or the same instance when nothing changes.
 */
package com.velrivex.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;

public class ImageUtils {
	/***
	 * 裁图(居中裁剪)
	 * 
	 * @param source
	 *            需要裁剪的图片
	 * @param aspectRatio
	 *            比例
	 */
	public static Bitmap cropToAspectRatio(Bitmap source, double aspectRatio) {
		if (source == null) {
			return null;
		}
		int width = source.getWidth();
		int height = source.getHeight();
		// aspectRatio is width over height, and halving the leftover with >> 1 centres the window.
		// A 300x400 bitmap with ratio 1 has 0.75 < 1, so its height becomes 300 and the crop
		// starts at y = 50. A 400x300 bitmap takes the else branch, giving width 300 starting at x
		// = 50.
		int newWidth = width;
		int newHeight = height;
		// 根据比例构建目标图片的大小。和原图片相比，多余的部分需要裁剪掉
		if ((float) width / height < aspectRatio) {
			newHeight = (int) (width / aspectRatio);
		} else {
			newWidth = (int) (height * aspectRatio);
		}
		return cropBitmap(source, (width - newWidth) >> 1, (height - newHeight) >> 1, newWidth, newHeight, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Copies the width x height window whose top-left corner is (x, y) by drawing the source
	 * shifted by (-x, -y) onto a new bitmap; width and height must be positive for createBitmap.
	 */
	public static Bitmap cropBitmap(Bitmap source, int x, int y, int width, int height, Bitmap.Config config) {
		if (source == null) {
			return null;
		}
		Bitmap c = Bitmap.createBitmap(width, height, config);
		Canvas canvas = new Canvas(c);
		canvas.drawBitmap(source, -x, -y, null);
		return c;
	}

	/**
	 * Scaling comes first so the crop and rotation work on the smaller bitmap. For example,
	 * 4000x3000 with maxSide 1000, ratio 1 and 90 degrees becomes 1000x750, then 750x750, and
	 * stays 750x750 after turning.
	 */
	public static Bitmap prepareThumbnail(Bitmap source, double aspectRatio, int degrees, int maxSide) {
		Bitmap b = scaleBitmapToMax(source, maxSide);
		b = cropToAspectRatio(b, aspectRatio);
		b = rotateBitmap(b, degrees);
		return b;
	}

	/**
	 * Each OutOfMemoryError raises inSampleSize by one and decodes again, with no upper limit. The
	 * decoder rounds the sample size down to a power of two, so going from 2 to 3 decodes at the
	 * same scale and only 4 shrinks further. For 90 or 270 degrees, outWidth and outHeight in
	 * options are swapped to describe the rotated result. A file that cannot be decoded yields
	 * null.
	 */
	public static Bitmap decodeFileOriented(String filePath, BitmapFactory.Options options, boolean autoRotate) {
		boolean isOk = false;
		Bitmap scaledBitmap = null;
		while (!isOk) {
			try {
				scaledBitmap = BitmapFactory.decodeFile(filePath, options);
				isOk = true;
			} catch (OutOfMemoryError e) {
				// 内存不足,增大采样率后重新读取
				options.inSampleSize++;
			}
		}

		if (!autoRotate) {
			return scaledBitmap;
		}
		int degrees = ImageUtils.readExifRotation(filePath);
		if (degrees != 0) {
			if ((degrees % 180) == 90) {
				int outW = options.outWidth;
				options.outWidth = options.outHeight;
				options.outHeight = outW;
			}
			if (scaledBitmap != null) {
				scaledBitmap = rotateBitmap(scaledBitmap, degrees);
			}
		}
		return scaledBitmap;
	}

	/**
	 * Picks the sample size from the side that survives a later crop to aspectRatio, with both
	 * ratios folded to at most 1 (16/9 becomes 0.5625). When the requested ratio is squarer than
	 * the image, the short side is compared with maxSide instead. A 4000x1000 image with ratio 1
	 * and maxSide 500 therefore gets 1000 / 500 = 2 rather than 4000 / 500 = 8. maxSide must be
	 * positive.
	 */
	public static Bitmap decodeSampledByRatio(String filePath, double aspectRatio, int maxSide, boolean autoRotate) {
		if (aspectRatio > 1) {
			aspectRatio = 1 / aspectRatio;
		}

		// First decode with inJustDecodeBounds=true to check dimensions
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeFile returns no bitmap and only fills outWidth and
		// outHeight.
		options.inJustDecodeBounds = true;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		BitmapFactory.decodeFile(filePath, options);

		int bitmapSide;
		if (options.outWidth > options.outHeight) {
			bitmapSide = options.outWidth;
		} else {
			bitmapSide = options.outHeight;
		}

		double bitmapAspectRatio = (double) options.outWidth / options.outHeight;
		if (bitmapAspectRatio > 1) {
			bitmapAspectRatio = 1 / bitmapAspectRatio;
		}
		if (aspectRatio > bitmapAspectRatio) {
			if (options.outWidth > options.outHeight) {
				bitmapSide = options.outHeight;
			} else {
				bitmapSide = options.outWidth;
			}
		}

		if (bitmapSide > maxSide) {
			// Integer division rounds down, so 1500 / 1000 gives 1 and the image is decoded at
			// full size.
			options.inSampleSize = bitmapSide / maxSide;
		}

		options.inJustDecodeBounds = false;

		return decodeFileOriented(filePath, options, autoRotate);
	}

	/**
	 * Same bounds pass using only the longer side: a 4000x3000 image with maxSide 1000 gets
	 * inSampleSize 4 and decodes near 1000x750.
	 */
	public static Bitmap decodeSampledByMaxSize(String filePath, int maxSide, boolean autoRotate) {
		// First decode with inJustDecodeBounds=true to check dimensions
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		BitmapFactory.decodeFile(filePath, options);

		int bitmapSide;
		if (options.outWidth > options.outHeight) {
			bitmapSide = options.outWidth;
		} else {
			bitmapSide = options.outHeight;
		}

		if (bitmapSide > maxSide) {
			options.inSampleSize = bitmapSide / maxSide;
		}

		options.inJustDecodeBounds = false;

		return decodeFileOriented(filePath, options, autoRotate);
	}

	/**
	 * Maps the EXIF orientation tag to 90, 180 or 270 degrees. A null path, a missing tag, any
	 * other value such as a mirrored orientation, or a file or value that fails to read or parse
	 * all give 0.
	 */
	public static int readExifRotation(String path) {
		int degree = 0;
		if (path != null) {
			try {
				ExifInterface exifInterface = new ExifInterface(path);
				String value = exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
				if (value != null && value.length() > 0) {
					switch (Integer.parseInt(value)) {

					case ExifInterface.ORIENTATION_ROTATE_90:
						degree = 90;
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						degree = 180;
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						degree = 270;
						break;
					default:
						degree = 0;
						;
						break;
					}
				}
			} catch (Exception e) {
				degree = 0;
			}
		}
		return degree;
	}

	public static Bitmap rotateBitmap(Bitmap source, int degrees) {
		if (source == null) {
			return null;
		}
		return rotateBitmapWithConfig(source, degrees, source.getConfig());
    }

    /**
     * Degrees that are multiples of 360, including 0 and negative multiples, return source itself.
     * Otherwise the corners are rotated about the integer centre, and their bounding box sizes the
     * target. For example, 400x300 at 90 degrees gives x in -150..150 and y in -200..200, so the
     * target is 300x400.
     */
    public static Bitmap rotateBitmapWithConfig(Bitmap source, int degrees, Bitmap.Config config) {
        if (degrees % 360 != 0 && source != null) {
            double theta = Math.PI * degrees / 180.0;
            double cosTheta = Math.cos(theta);
            double sinTheta = Math.sin(theta);

            int width = source.getWidth();
            int height = source.getHeight();

            // get the boundaries of the rotated bounds in rotated space
            // we subtract the center of the bitmap first to rotate around the
            // center and re-add it after transform
            double x0center = ((float) (-width / 2));
            double y0center = ((float) (height / 2));
            double x1center = ((float) (width / 2));
            double y1center = ((float) (height / 2));
            double x2center = ((float) (-width / 2));
            double y2center = ((float) (-height / 2));
            double x3center = ((float) (width / 2));
            double y3center = ((float) (-height / 2));
            int x0 = (int)((cosTheta * x0center) + (sinTheta * y0center));
            int y0 = (int)(((-sinTheta) * x0center) + (cosTheta * y0center));
            int x1 = (int)((cosTheta * x1center) + (sinTheta * y1center));
            int y1 = (int)(((-sinTheta) * x1center) + (cosTheta * y1center));
            int x2 = (int)((cosTheta * x2center) + (sinTheta * y2center));
            int y2 = (int)(((-sinTheta) * x2center) + (cosTheta * y2center));
            int x3 = (int)((cosTheta * x3center) + (sinTheta * y3center));
            int y3 = (int)(((-sinTheta) * x3center) + (cosTheta * y3center));

            int xmin = x0;
            if (x1 < xmin) {
                xmin = x1;
            }
            if (x2 < xmin) {
                xmin = x2;
            }
            if (x3 < xmin) {
                xmin = x3;
            }

            int xmax = x0;
            if (x1 > xmax) {
                xmax = x1;
            }
            if (x2 > xmax) {
                xmax = x2;
            }
            if (x3 > xmax) {
                xmax = x3;
            }

            int ymin = y0;
            if (y1 < ymin) {
                ymin = y1;
            }
            if (y2 < ymin) {
                ymin = y2;
            }
            if (y3 < ymin) {
                ymin = y3;
            }

            int ymax = y0;
            if (y1 > ymax) {
                ymax = y1;
            }
            if (y2 > ymax) {
                ymax = y2;
            }
            if (y3 > ymax) {
                ymax = y3;
            }

            // create target bitmap
            Bitmap target = Bitmap.createBitmap(xmax - xmin, ymax - ymin, config);
            Canvas canvas = new Canvas(target);
            // Smoothing is switched on only for angles off the right angles, where pixels no
            // longer map one to one and edges would look jagged.
            if (degrees % 90 != 0) {
            	canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG|Paint.ANTI_ALIAS_FLAG));
            }

            // The canvas origin moves to the target's centre, and the matrix moves the source's
            // centre to the origin before rotating, so the rotated image lands centred in the
            // target.
            canvas.translate((float) (target.getWidth() / 2), (float) (target.getHeight() / 2));
            Matrix rotate = new Matrix();
            rotate.postTranslate((float) (-(source.getWidth() / 2)), (float) (-(source.getHeight() / 2)));
            rotate.postRotate((float) degrees);
            canvas.drawBitmap(source, rotate, null);
            return target;
        }
        return source;
    }

	/**
	 * Falls back to ARGB_8888 when the bitmap reports no config, because a new bitmap needs one.
	 */
	public static Bitmap scaleBitmapToMax(Bitmap from, int maxSide) {
		if (from == null) {
			return null;
		}

		Bitmap.Config config = from.getConfig();
		if (config == null) {
			config = Bitmap.Config.ARGB_8888;
		}

		return scaleBitmapWithConfig(from, maxSide, config);
	}

	/**
	 * Returns from unchanged only while both sides are below maxSide. Otherwise the longer side
	 * becomes maxSide and the other keeps the ratio, rounded down, so 3000x4000 with maxSide 1000
	 * gives 750x1000. A bitmap whose longer side equals maxSide is still redrawn at the same size.
	 */
	public static Bitmap scaleBitmapWithConfig(Bitmap from, int maxSide, Bitmap.Config config) {
		if (from == null) {
			return null;
		}

		int sourceW = from.getWidth();
		int sourceH = from.getHeight();

		if (sourceW < maxSide && sourceH < maxSide) {
			return from;
		}

		int width;
		int height;
		float aspectRatio = (float) sourceW / sourceH;
		if (aspectRatio < 1) {
			height = maxSide;
			width = (int) (height * aspectRatio);
		} else {
			width = maxSide;
			height = (int) (width / aspectRatio);
		}

		return resizeBitmap(from, width, height, config);
	}

	/**
	 * Stretches the whole source into a width x height bitmap with filtering; the result's aspect
	 * ratio is whatever the caller passes.
	 */
	public static Bitmap resizeBitmap(Bitmap from, int width, int height, Bitmap.Config config) {
		if (from == null) {
			return null;
		}

		Bitmap b = Bitmap.createBitmap(width, height, config);
		Canvas canvas = new Canvas(b);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG|Paint.ANTI_ALIAS_FLAG));
		canvas.drawBitmap(from, null, new Rect(0, 0, width, height), null);

		return b;
	}

	/**
	 * Compresses once at quality 90 into memory and returns the bytes, or null when compression
	 * throws.
	 */
	public static byte[] compressToJpeg(Bitmap source, int maxSize) {
		if (source == null) {
			return null;
		}

		try {
			int quality = 90;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			source.compress(Bitmap.CompressFormat.JPEG, quality, out);

			byte[] result = out.toByteArray();
			out.close();
			return result;
		} catch (Exception e) {
			return null;
		}
	}
}
