/*
 * Fetches an image from a URL into a fixed external-storage folder and returns the local path,
 * reusing earlier results where it can. Two static maps are the shared state: sCacheUrl ties a URL
 * to the file it was saved as, and sCachePair ties a local path to the URL it came from.
 * sCachePair may be filled from urlcache.dat the first time a lookup needs it. downloadImage first
 * checks an existing file against sCachePair, then tries copying a file already fetched for the
 * same URL, and only then downloads over HTTP and records the result in both maps.
 */
package cn.garmevio.shareWeibo;

import android.os.Environment;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.jane.common.util.UtilsIni;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class ActNetCore
{

	/**
	 * Keyed by iconUrl.hashCode(), with the saved local path as value. It is filled only in memory
	 * after a successful HTTP 200 response and is never read from disk.
	 */
	public static HashMap<Integer, String> sCacheUrl = new HashMap<Integer, String>();
	/**
	 * Keyed by the hash of the local file path, with the source URL as value. It is filled by
	 * addCachePair and loadCacheFile.
	 */
	public static HashMap<Integer, String> sCachePair = new HashMap<Integer, String>();
	/**
	 * Set only after urlcache.dat is read and parsed without error. While it stays false, each
	 * isImageCached call tries the load again.
	 */
	static boolean cacheLoaded = false;

	private static void addCachePair(String url, String strFile)
	{
		if(url != null && url.length() > 0 && strFile != null && strFile.length() > 0)
		{
			sCachePair.put(strFile.hashCode(), url);
		}
	}


	private static boolean loadCacheFile()
	{

		File root = Environment.getExternalStorageDirectory();
		if(root != null)
		{
			final String CACHE_PATH = root.getAbsolutePath() + "/PocoJane/appdata/weibologo";
			String strFile = CACHE_PATH + "/urlcache.dat";
			try
			{
				FileInputStream inputStream = new FileInputStream(strFile);
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				byte[] b = new byte[10240];
				while(true)
				{
					int len = inputStream.read(b);
					if(len <= 0)
					{
						break;
					}
					bout.write(b, 0, len);
				}
				inputStream.close();

				// Cleared only once the whole file has been read, so a missing file leaves
				// existing entries in place.
				sCachePair.clear();
				String cacheDatas = new String(bout.toByteArray());
				String[] lines = cacheDatas.split("\n");
				if(lines != null)
				{
					String[] items = null;
					for(int i = 0; i < lines.length; i++)
					{
						items = lines[i].split(",");
						if(items != null && items.length == 2)
						{
							sCachePair.put(Integer.parseInt(items[0]), items[1]);
						}
					}
				}
				cacheLoaded = true;
				bout.close();
				return true;
			}
			catch(Exception ex)
			{
				return false;
			}
		}
		return false;
	}

	/**
	 * True only when the URL recorded for this path equals url exactly.
	 */
	private static boolean isImageCached(String url, String strFile)
	{
		String cacheUrl = null;
		if(url != null && strFile != null)
		{
			if(!cacheLoaded)
			{
				loadCacheFile();
			}

			cacheUrl = sCachePair.get(strFile.hashCode());
			if(cacheUrl != null)
			{
				if(cacheUrl.equals(url))
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns iconUrl itself if it already points into the cache folder. It returns null for a
	 * null or empty URL, a folder that cannot be created, a non-200 response or any exception.
	 */
	public static String downloadImage(final String iconUrl, String imageName, boolean needCache)
	{
		if(null != iconUrl && iconUrl.length() != 0)
		{
			if(iconUrl.indexOf("/PocoJane/appdata/weibologo") == -1)
			{
				PLog.out("Share", "downloadImage");

				final String CACHE_PATH = UtilsIni.getSdcardPath() + "/PocoJane/appdata/weibologo";
				File cacheDir = new File(CACHE_PATH);

				if(!cacheDir.exists())
				{
					if(!cacheDir.mkdirs())
					{
						return null;
					}
				}
				String strFile = UtilsIni.getSdcardPath() + "/PocoJane/appdata/weibologo/" + imageName;
				PLog.out("Share", "downloadImage ->" + strFile);

				long fileSize = 0;
				boolean exists = false;
				File file = new File(strFile);
				if(file.exists())
				{
					PLog.out("Share", "file.exists()");
					fileSize = file.length();
					exists = true;
					if(needCache && isImageCached(iconUrl, strFile))
					{
						return strFile;
					}
				}
				PLog.out("Share", "!!!!!!!!!!file.exists()");

				try
				{
					// A URL already fetched in this process under another name is copied instead
					// of downloaded again, without touching either map.
					String cacheFile = sCacheUrl.get(iconUrl.hashCode());
					PLog.out("Share", "cacheFile---》" + cacheFile);
					//已经被下载
					if(cacheFile != null && !cacheFile.equals(strFile))
					{
						PLog.out("copy file: " + cacheFile + " to: " + strFile);
						UtilsIni.copyFileTo(cacheFile, strFile);
						return strFile;
					}
					else
					{
						//没有缓存
						PLog.out("Share", "cacheFile ===null");
						URL url = new URL(iconUrl);
						HttpURLConnection conn = (HttpURLConnection)url.openConnection();
						conn.setRequestMethod("GET");
						conn.setConnectTimeout(60000);
						conn.setDoInput(true);
						conn.connect();
						PLog.out("Share", "before  conn.getResponseCode() == 200");
						if(conn.getResponseCode() == 200)
						{
							PLog.out("Share", "conn.getResponseCode() == 200");
							// Rewrites the file only if it was absent or its length differs. For
							// example, an existing 5120-byte file with a Content-Length of 5120 is
							// kept. An unknown length of -1 never matches, so the file is
							// rewritten.
							if(!exists || fileSize != conn.getContentLength())
							{
								PLog.out("Share", "exists == false || fileSize != conn.getContentLength()-->" + conn.getContentLength());
								InputStream inputStream = conn.getInputStream();

								ByteArrayOutputStream bout = new ByteArrayOutputStream();
								byte[] b = new byte[10240];
								FileOutputStream fout = null;
								try
								{
									fout = new FileOutputStream(strFile);
									PLog.out("Share", "new FileOutputStream(strFile) -->strFile" + strFile);
									while(true)
									{
										int len = inputStream.read(b, 0, b.length);
										if(len == -1)
										{
											break;
										}
										fout.write(b, 0, len);
									}
								}
								finally
								{
									if(fout != null)
									{
										fout.close();
									}
									bout.close();
									inputStream.close();
								}
								PLog.out("Share", "exists == false || fileSize != conn.getContentLength()  -->end");
							}
							// Both maps are updated even when the download was skipped because the
							// sizes matched.
							addCachePair(iconUrl, strFile);
							PLog.out("Share", "cacheImage(image, strFile);  -->end");
							sCacheUrl.put(iconUrl.hashCode(), strFile);
							PLog.out("Share", "strFile-->" + strFile);
							return strFile;
						}
						else
						{
							conn.disconnect();
						}
					}
				}
				catch(Exception e)
				{

					PLog.out("Share", "PLog.out(e.getMessage());-->" + e.getMessage());
					PLog.out(e.getMessage());

				}
				return null;
			}
			// already a local cache path
			return iconUrl;
		}
		return null;
	}

}
