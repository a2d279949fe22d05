/*
 * Serves WebView resource requests from local copies, mapping each URL to a file listed in a JSON
 * config. The first lookup, getVersion or reload loads the config: cacheConfig.json in the
 * external cache directory is tried first, and the one in the app's assets is the fallback.
 * useAssets records which source filled resourceMap, and loadResponse opens each matched path from
 * that same source.
 */
package com.velrivex.common.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.webkit.WebResourceResponse;

import com.velrivex.utils.Utils;
import com.garnefen.circle.Constant;
import com.garnefen.circle.PLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebResourceCache
{
	private static WebResourceCache instance;
	/**
	 * Keys are URLs without query or fragment; values are file paths or asset paths, depending on
	 * useAssets.
	 */
	private HashMap<String, String> resourceMap = new HashMap<String, String>(); //url->path
	private boolean useAssets = false;

	private String version = null;

	private WebResourceCache()
	{
	}

	public static WebResourceCache getInstance()
	{
		if(instance == null)
		{
			instance = new WebResourceCache();
		}
		return instance;
	}

	@SuppressLint("NewApi")
	public WebResourceResponse loadResponse(Context context, String url)
	{
		// An empty map means no config has loaded yet or the last attempt found no entries, so
		// loading is retried on each call until one succeeds.
		if(resourceMap.size() == 0)
		{
			if(!loadLocalConfig())
			{
				loadAssetConfig(context);
			}
		}
		// The query and fragment are dropped before lookup, so 'app.js?v=3#top' and 'app.js' hit
		// the same entry.
		int idx = url.indexOf('?');
		if(idx != -1)
		{
			url = url.substring(0, idx);
		}
		idx = url.indexOf('#');
		if(idx != -1)
		{
			url = url.substring(0, idx);
		}
		String dir = resourceMap.get(url);
		if(dir != null)
		{
			try
			{
				byte[] bytes = null;
				if(!useAssets)
				{
					FileInputStream fs = new FileInputStream(dir);
					bytes = readStream(fs);
					fs.close();
				}
				else
				{
					InputStream is = context.getAssets().open(dir);
					bytes = readStream(is);
					is.close();
				}
				// If readStream failed it returned null, so this constructor throws and the catch
				// falls through to the null return.
				ByteArrayInputStream bs = new ByteArrayInputStream(bytes);
				// The MIME type comes from the mapped path's extension; any other extension, such
				// as .svg, gets no response even though the file exists.
				if(dir.endsWith(".css"))
				{
					return new WebResourceResponse("text/css", "UTF-8", bs);
				}
				else if(dir.endsWith(".js"))
				{
					return new WebResourceResponse("application/x-javascript", "UTF-8", bs);
				}
				else if(dir.endsWith(".html"))
				{
					return new WebResourceResponse("text/html", "gbk", bs);
				}
				else if(dir.endsWith(".png"))
				{
					return new WebResourceResponse("image/png", "UTF-8", bs);
				}
				else if(dir.endsWith(".gif"))
				{
					return new WebResourceResponse("image/gif", "UTF-8", bs);
				}
				else if(dir.endsWith(".jpg"))
				{
					return new WebResourceResponse("image/jpeg", "UTF-8", bs);
				}
			}
			catch(Exception e)
			{
			}
		}
		// Reached when the URL has no entry, the read failed or the extension is unhandled; null
		// means no cached response.
		PLog.println("nocache:" + url);
		return null;
	}

	public String getVersion(Context context)
	{
		if(version == null)
		{
			if(!loadLocalConfig())
			{
				loadAssetConfig(context);
			}
		}
		return version;
	}

	/**
	 * Both the version and the map are cleared first so no entry from the old config survives,
	 * then loading uses the same local-then-assets order.
	 */
	public void reload(Context context)
	{
		version = null;
		resourceMap.clear();
		if(!loadLocalConfig())
		{
			loadAssetConfig(context);
		}
	}

	/**
	 * Returns true only when at least one entry was added; version can be set even when it returns
	 * false, and the asset config may then overwrite it.
	 */
	private boolean loadLocalConfig()
	{
		boolean ret = false;
		String root = Utils.getExternalStoragePath() + Constant.webCacheDir;
		String confPath = root + "/cacheConfig.json";
		File confFile = new File(confPath);
		if(confFile.exists())
		{
			try
			{
				FileInputStream fs = new FileInputStream(confPath);
				byte[] bytes = readStream(fs);
				fs.close();

				JSONObject json = new JSONObject(new String(bytes));
				if(json.has("currentVer"))
					version = json.getString("currentVer");
				if(json.has("cacheTable"))
				{
					JSONObject cacheTable = json.getJSONObject("cacheTable");
					JSONArray keys = cacheTable.names();
					// The separator is appended so that a sibling directory sharing the cache
					// directory's name as a prefix fails the startsWith test.
					String rootPath = new File(root).getCanonicalPath() + File.separator;
					if(keys != null)
					{
						for(int i = 0; i < keys.length(); i++)
						{
							String key = keys.getString(i);
							String value = cacheTable.getString(key);
							// cacheTable values are relative to the cache directory; one that leads out
							// of it is skipped.
							if(new File(root + "/" + value).getCanonicalPath().startsWith(rootPath))
								putEntry(key, root + "/" + value);
						}
					}
				}

				if(resourceMap.size() > 0)
				{
					useAssets = false;
					ret = true;
				}
			}
			catch(Exception e)
			{
			}
		}
		return ret;
	}

	/**
	 * Values become asset paths under webcache/. Returns true only when the table produced at
	 * least one entry, and logs the message of any read or parse error.
	 */
	private boolean loadAssetConfig(Context context)
	{
		boolean ret = true;
		AssetManager am = context.getAssets();
		try
		{
			InputStream is = am.open("webcache/cacheConfig.json");
			byte[] bytes = readStream(is);
			is.close();

			String str = new String(bytes);
			JSONObject json = new JSONObject(str);
			if(json.has("currentVer"))
				version = json.getString("currentVer");
			if(json.has("cacheTable"))
			{
				JSONObject cacheTable = json.getJSONObject("cacheTable");
				JSONArray keys = cacheTable.names();
				if(keys != null)
				{
					for(int i = 0; i < keys.length(); i++)
					{
						String key = keys.getString(i);
						String value = cacheTable.getString(key);
						putEntry(key, "webcache/" + value);
					}
				}

				if(resourceMap.size() > 0)
				{
					useAssets = true;
					return ret;
				}
			}
		}
		catch(Exception e)
		{
			if(e != null)
			{
				PLog.println("" + e.getMessage());
			}
		}
		return false;
	}

	private void putEntry(String key, String value)
	{
		this.resourceMap.put(key, value);
	}

	/**
	 * Copies the stream 10 KB at a time until read returns 0 or -1, leaving the stream for the
	 * caller to close. On an I/O error it returns null, which makes each caller's next step throw
	 * into its own catch.
	 */
	private byte[] readStream(InputStream is)
	{
		byte[] bytes = new byte[1024 * 10];
		byte[] ret = null;
		ByteArrayOutputStream os = null;
		try
		{
			os = new ByteArrayOutputStream();
			for(; ; )
			{
				int len = is.read(bytes);
				if(len > 0)
				{
					os.write(bytes, 0, len);
				}
				else
				{
					break;
				}
			}

			ret = os.toByteArray();
		}
		catch(Exception e)
		{
		}
		finally
		{
			try
			{
				if(os != null)
					os.close();
			}
			catch(Exception e)
			{
			}
		}

		return ret;
	}

}
