package cn.garmevio.config;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;

import cn.garmevio.jane.common.util.FileUtils;

/**
 * Where downloaded pictures are kept: one folder on external storage, a file per URL named by
 * the URL's hash; and the display options of Universal Image Loader that the lists use.
 */
public class ImageLoaderConfig
{
	/** The picture cache folder, without a trailing separator. */
	public static String getCachePath()
	{
		String dir = FileUtils.getAppRootPath() + "appdata" + File.separator + "imgcache";
		new File(dir).mkdirs();
		return dir;
	}

	/** The cache file for the picture at url. */
	public static String getCacheFilePath(String url)
	{
		return getCachePath() + File.separator + (url == null ? 0 : url.hashCode());
	}

	public static String getCachePath(String url)
	{
		return getCacheFilePath(url);
	}

	/** Options that keep pictures in memory and on disk, decoded in config. */
	public static DisplayImageOptions createDisplayOptions(Bitmap.Config config)
	{
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(config)
				.build();
	}
}
