package cn.garmevio.jane.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes pictures for the pages: from a drawable id, a file path, or an asset path (a relative
 * path), sampled down, optionally rotated and fitted into a size; and scales bitmaps to a size.
 * Decoding that runs out of memory is tried again at half the size when asked to.
 */
public class BitmapFactoryUtils
{
	/** Decodes the file with the given options; with retryOnOom, retries at doubled sampling. */
	public static Bitmap decodeFile(String path, BitmapFactory.Options opts, boolean retryOnOom)
	{
		try
		{
			return BitmapFactory.decodeFile(path, opts);
		}
		catch (OutOfMemoryError e)
		{
			if (!retryOnOom || opts == null) return null;
			opts.inSampleSize = Math.max(1, opts.inSampleSize) * 2;
			return decodeFile(path, opts, false);
		}
	}

	public static Bitmap decodeSampledFile(String path, int sampleSize)
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = Math.max(1, sampleSize);
		return decodeFile(path, opts, true);
	}

	private static Bitmap decode(Context context, Object src, BitmapFactory.Options opts)
	{
		if (src instanceof Integer)
		{
			return BitmapFactory.decodeResource(context.getResources(), (Integer) src, opts);
		}
		String path = String.valueOf(src);
		if (path.startsWith("/"))
		{
			return BitmapFactory.decodeFile(path, opts);
		}
		InputStream in = null;
		try
		{
			in = context.getAssets().open(path);
			return BitmapFactory.decodeStream(in, null, opts);
		}
		catch (IOException e)
		{
			return null;
		}
		finally
		{
			try
			{
				if (in != null) in.close();
			}
			catch (IOException ignored)
			{
			}
		}
	}

	/**
	 * Decodes src (drawable id, file or asset path) sampled by sampleSize, in config, rotated by
	 * rotation degrees. mutable: returns a bitmap that can be drawn on. retryOnOom: on running out
	 * of memory, tries again at doubled sampling.
	 */
	public static Bitmap decodeBitmap(Context context, Object src, int sampleSize, Bitmap.Config config, boolean mutable, int rotation, boolean retryOnOom)
	{
		if (src == null) return null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = Math.max(1, sampleSize);
		opts.inPreferredConfig = config;
		opts.inMutable = mutable;
		Bitmap bmp;
		try
		{
			bmp = decode(context, src, opts);
		}
		catch (OutOfMemoryError e)
		{
			return retryOnOom ? decodeBitmap(context, src, opts.inSampleSize * 2, config, mutable, rotation, false) : null;
		}
		return rotate(bmp, rotation);
	}

	public static Bitmap decodeFile(Context context, Object src, int sampleSize, Bitmap.Config config, boolean mutable, int rotation, boolean retryOnOom)
	{
		return decodeBitmap(context, src, sampleSize, config, mutable, rotation, retryOnOom);
	}

	public static Bitmap decodeFile(Context context, Object src, int sampleSize, Bitmap.Config config, boolean mutable)
	{
		return decodeBitmap(context, src, sampleSize, config, mutable, 0, true);
	}

	/** Decodes src sampled to about maxWidth x maxHeight (a size of 0 or less leaves that side free). */
	public static Bitmap decodeBitmap(Context context, Object src, int maxWidth, int maxHeight)
	{
		return decodeBitmap(context, src, 0, -1f, maxWidth, maxHeight);
	}

	public static Bitmap decodeFile(Context context, Object src, int maxWidth, int maxHeight)
	{
		return decodeBitmap(context, src, 0, -1f, maxWidth, maxHeight);
	}

	/**
	 * Decodes src rotated by rotation degrees and fitted into maxWidth x maxHeight (sides of 0 or
	 * less are free). With a ratio above 0 the result is cropped to that width / height ratio.
	 */
	public static Bitmap decodeBitmap(Context context, Object src, int rotation, float ratio, int maxWidth, int maxHeight)
	{
		if (src == null) return null;
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		decode(context, src, bounds);
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null;
		boolean turned = rotation % 180 != 0;
		int w = turned ? bounds.outHeight : bounds.outWidth;
		int h = turned ? bounds.outWidth : bounds.outHeight;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 1;
		while ((maxWidth > 0 && w / (opts.inSampleSize * 2) >= maxWidth) || (maxHeight > 0 && h / (opts.inSampleSize * 2) >= maxHeight))
		{
			opts.inSampleSize *= 2;
		}
		Bitmap bmp;
		try
		{
			bmp = rotate(decode(context, src, opts), rotation);
		}
		catch (OutOfMemoryError e)
		{
			return null;
		}
		if (bmp == null) return null;
		if (ratio > 0)
		{
			int cw = bmp.getWidth(), ch = Math.round(cw / ratio);
			if (ch > bmp.getHeight())
			{
				ch = bmp.getHeight();
				cw = Math.round(ch * ratio);
			}
			bmp = Bitmap.createBitmap(bmp, (bmp.getWidth() - cw) / 2, (bmp.getHeight() - ch) / 2, cw, ch);
		}
		float s = 1f;
		if (maxWidth > 0) s = Math.min(s, (float) maxWidth / bmp.getWidth());
		if (maxHeight > 0) s = Math.min(s, (float) maxHeight / bmp.getHeight());
		return s < 1f ? Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * s)), Math.max(1, Math.round(bmp.getHeight() * s)), true) : bmp;
	}

	public static Bitmap decodeFile(Context context, Object src, int rotation, float ratio, int maxWidth, int maxHeight)
	{
		return decodeBitmap(context, src, rotation, ratio, maxWidth, maxHeight);
	}

	private static Bitmap rotate(Bitmap bmp, int rotation)
	{
		if (bmp == null || rotation % 360 == 0) return bmp;
		Matrix m = new Matrix();
		m.postRotate(rotation);
		return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
	}

	/** A new width x height bitmap in config with src stretched into it. */
	public static Bitmap scaleBitmap(Bitmap src, int width, int height, Bitmap.Config config)
	{
		if (src == null || width <= 0 || height <= 0) return null;
		Matrix m = new Matrix();
		m.setScale((float) width / src.getWidth(), (float) height / src.getHeight());
		Bitmap out = Bitmap.createBitmap(width, height, config);
		new Canvas(out).drawBitmap(src, m, new Paint(Paint.FILTER_BITMAP_FLAG));
		return out;
	}

	/** src drawn through matrix into a bitmap of src's size times scale, in config. */
	public static Bitmap scaleBitmap(Bitmap src, float scale, Matrix matrix, Bitmap.Config config)
	{
		if (src == null) return null;
		Bitmap out = Bitmap.createBitmap(Math.max(1, Math.round(src.getWidth() * scale)), Math.max(1, Math.round(src.getHeight() * scale)), config);
		new Canvas(out).drawBitmap(src, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
		return out;
	}

	public static Bitmap createScaled(Bitmap src, int width, int height, Bitmap.Config config) { return scaleBitmap(src, width, height, config); }
	public static Bitmap createScaledBitmap(Bitmap src, int width, int height, Bitmap.Config config) { return scaleBitmap(src, width, height, config); }
	public static Bitmap createScaledBitmap(Bitmap src, float scale, Matrix matrix, Bitmap.Config config) { return scaleBitmap(src, scale, matrix, config); }
}
