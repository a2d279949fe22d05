/*
 * Decodes drawable resources by id into RGB_565 bitmaps and caches them in a SmileyLruCache.
 * getBitmap checks the cache first and decodes only on a miss, halving oversized images once.
 * scaleBitmap is a standalone helper for exact resizing.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

public class SmileyImageBuilder
{
	private Context context;
	/**
	 * Keyed by drawable resource id.
	 */
	private SmileyLruCache cache;

	public SmileyImageBuilder(Context context)
	{
		this.context = context;
		cache = new SmileyLruCache();
	}

	//先从缓存取图片,没有则解码资源并放入缓存
	public Bitmap getBitmap(int requestCode, int maxLen)
	{
		Bitmap result = null;
		if(requestCode != 0)
		{
			Bitmap bmp = cache.getBitmap(requestCode);
			if(bmp == null)
			{
				bmp = decodeBitmap(requestCode, maxLen);
				if(bmp != null)
				{
					cache.putBitmap(requestCode, bmp);
					result = bmp;
				}
			}
			else
			{
				result = bmp;
			}
		}
		return result;
	}

	public Bitmap getBitmap(int requestCode)
	{
		// Default longest-side limit of 140 px.
		return getBitmap(requestCode, 140);
	}

	public void clearCache()
	{
		if(cache != null)
		{
			cache.release();
		}
	}

	/**
	 * Scales each axis independently to the exact size, so aspect ratio is not kept: 100x50 to
	 * 40x40 uses factors 0.4 and 0.8. Filtering is on.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int newW, int newH)
	{
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float scaleWidth = ((float) newW) / width;
		float scaleHeight = ((float) newH) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	}

	public Bitmap decodeBitmap(int requestCode, int maxLen)
	{
		Bitmap bmp = null;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// The first pass reads only the dimensions and allocates no pixels.
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), requestCode, opt);
		opt.inDither = false;
		// RGB_565 drops alpha and uses 2 bytes per pixel.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;

		int maxPix = opt.outWidth > opt.outHeight ? opt.outWidth : opt.outHeight;
		// There is only a single halving. A 300 px side with maxLen 140 decodes at 150 px, so the
		// result can still exceed maxLen, while anything at or under maxLen decodes at full size.
		if(maxPix > maxLen)
		{
			opt.inSampleSize = 2;
		}
		opt.inJustDecodeBounds = false;

		try
		{
			// Decode exceptions are logged and null is returned.
			bmp = BitmapFactory.decodeResource(context.getResources(), requestCode, opt);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return bmp;
	}
}
