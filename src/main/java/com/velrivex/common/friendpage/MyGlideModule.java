/*
 * Glide module that sets cache sizes and the decode format: a 5 MB memory cache, a 5 MB bitmap
 * pool, and a 30 MB disk cache in a "glide" folder under the app's external image cache directory.
 */
package com.velrivex.common.friendpage;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.GlideModule;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Constant;

/**
 * Glide 缓存配置
 */

public class MyGlideModule implements GlideModule
{
	@Override
	public void applyOptions(Context context, GlideBuilder builder)
	{
		// 磁盘缓存最大空间为30M
		int maxSize = (int) Runtime.getRuntime().maxMemory();
		int memoryCacheSize = maxSize / 8;
		builder.setMemoryCache(new LruResourceCache(5 * 1024 * 1024));
		// 3 * 10 * 1024 * 1024 = 31,457,280 bytes, i.e. 30 MB. The folder is the external storage
		// path plus the page image cache constant.
		builder.setDiskCache(new DiskLruCacheFactory(Utils.getExternalStoragePath() + Constant.localPageImageCacheDir, "glide", 3 * 10 * 1024 * 1024));
		// ARGB_8888 uses 4 bytes per pixel, so the 5 MB pool below holds about 1,310,720 pixels,
		// roughly one 1280 x 1024 bitmap.
		builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
		builder.setBitmapPool(new LruBitmapPool(5 * 1024 * 1024));
	}

	@Override
	public void registerComponents(Context context, Glide glide)
	{
		// 不需要实现
	}
}
