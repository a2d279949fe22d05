/*
 * Keeps a static, process-wide cache of home-page template entries. getLocalRes reads
 * sortData.json, and getNetRes starts NetResRunnable on a new thread when a network is connected.
 * parseSortJson turns the "sort" array into MainPageImageData items, copies isNew flags from the
 * locally loaded list onto network items, replaces sortData when buildSortMap yields entries, and
 * writes network results back to the file. save2Json later clears one entry's isNew flag and
 * rewrites the file, so loading locally before a network parse keeps flags already cleared.
 */
package cn.garmevio.pageMain;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.common.util.NetWorkUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模板资源类
 */
public class MainPageResourceV2
{

	static String logTag = "MainPageResource";

	/**
	 * Replaced as a whole object by parseSortJson, never edited in place; save2Json looks entries
	 * up by keys 0 to size-1.
	 */
	@SuppressLint("UseSparseArrays")
	private static HashMap<Integer, MainPageImageData> sortData = new HashMap<Integer, MainPageImageData>();

	/**
	 * Set only by a local parse; a network parse reads it to carry isNew flags across.
	 */
	private static List<MainPageImageData> cachedList;

	/**
	 * Incremented for each entry with a non-blank id in every parse and not reset in this class,
	 * so a local load of 3 entries and a network load of 3 give 6.
	 */
	private static int count = 0;

	private static String resDir = FileUtils.getSDPath() + "PocoJane/appdata/HomePageRes/";
	/**
	 * Images and the sort file share resDir, which ends with a separator because paths are joined
	 * by plain concatenation.
	 */
	private static String sortFilePath = resDir + "sortData.json";

	public static int getCount()
	{
		return count;
	}

	public static HashMap<Integer, MainPageImageData> getSortData()
	{
		Log.i(logTag, "--模板数量--" + (sortData == null ? 0 : sortData.size()));
		return sortData;
	}

	public static void setSortData(HashMap<Integer, MainPageImageData> sortData)
	{
		MainPageResourceV2.sortData = sortData;
	}

	public static void getLocalRes(Context context)
	{
		// Parsed with fromNet false, so the entries become cachedList and the file is not
		// rewritten.
		String content = FileUtils.ReadFile2String(sortFilePath);
		PLog.out(logTag, "local---content=" + content);
		parseSortJson(context, content, false);
	}

	public static void getNetRes(Context context)
	{
		// Without a connection nothing happens and sortData keeps its current contents.
		if(NetWorkUtils.isNetworkConnected(context))
		{
			//-------------------------------------------------异步加载网络数据
			new Thread(new NetResRunnable(context)).start();
		}
	}

	/**
	 * Null or blank content is ignored. A JSONException stops the loop but keeps the entries
	 * parsed before it, which are still processed below.
	 */
	static void parseSortJson(Context context, String content, boolean fromNet)
	{
		if(content != null && !content.trim().equals(""))
		{
			List<MainPageImageData> list = null;
			JSONObject jsonObject;
			try
			{
				jsonObject = new JSONObject(content);

				if(jsonObject.has("sort"))
				{
					list = new ArrayList<MainPageImageData>();
					JSONArray sortArray = jsonObject.getJSONArray("sort");
					for(int i = 0; i < sortArray.length(); i++)
					{
						JSONObject sortObj = sortArray.getJSONObject(i);
						String id = null, pic = null;
						// Missing keys default to needDownload false and isNew true; entries
						// without a non-blank id are dropped.
						boolean needDownload = false, isNew = true;
						if(sortObj.has("id"))
						{
							id = sortObj.getString("id").trim();
						}
						if(sortObj.has("coverThumbURL"))
						{
							pic = sortObj.getString("coverThumbURL").trim();
						}
						if(sortObj.has("needDownload"))
						{
							needDownload = sortObj.getBoolean("needDownload");
						}
						if(sortObj.has("isNew"))
						{
							isNew = sortObj.getBoolean("isNew");
						}
						if(id != null && !id.isEmpty())
						{
							// The cover URL fills both of the first two constructor arguments.
							list.add(new MainPageImageData(pic, pic, id, needDownload, isNew));
							count++;
						}
					}
				}
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}

			if(list != null && !list.isEmpty())
			{
				// For a network parse each cached entry's isNew flag goes to the first network
				// entry with the same getFileIdOrUrl value, e.g. cached "a" false over network "a"
				// true ends false; for a local parse cachedList is this list, so nothing changes.
				if(!fromNet) cachedList = list;

				if(cachedList != null)
				{
					for(int i = 0; i < cachedList.size(); i++)
					{
						MainPageImageData data = cachedList.get(i);
						if(data != null)
						{
							for(int j = 0; j < list.size(); j++)
							{
								MainPageImageData data2 = list.get(j);
								if(data2 != null && data2.getFileIdOrUrl().equals(data.getFileIdOrUrl()))
								{
									data2.setNew(data.isNew());
									break;
								}
							}
						}
					}
				}

				downloadPics(list);
				HashMap<Integer, MainPageImageData> tmp = buildSortMap(context, list);
				// An empty or null map leaves the previous sortData in place.
				if(tmp != null && !tmp.isEmpty())
				{
					synchronized(sortData)
					{
						sortData = tmp;
					}
				}

				// Only network data is written back, as {"sort":[...]} built from each item's
				// toJson, so the next local load sees the merged flags.
				if(fromNet && list != null)
				{
					StringBuffer stringBuffer = new StringBuffer("{\"sort\":[");
					for(int i = 0; i < list.size(); i++)
					{
						MainPageImageData tmpSortData = list.get(i);
						if(tmpSortData != null)
						{
							stringBuffer.append(tmpSortData.toJson());
							if(i < list.size() - 1)
							{
								stringBuffer.append(",");
							}
						}
					}
					stringBuffer.append("]}");
					writeSortFile(stringBuffer.toString());
				}
			}
		}
	}

	/**
	 * Clears isNew on every entry whose getFileIdOrUrl equals url and rewrites the file only if
	 * one matched; a blank url or null sortData returns at once.
	 */
	public static void save2Json(String url)
	{
		if(url == null || url.trim().equals("") || sortData == null)
		{
			return;
		}
		StringBuffer stringBuffer = new StringBuffer("{\"sort\":[");
		boolean updated = false;
		for(int i = 0; i < sortData.size(); i++)
		{
			MainPageImageData tmpSortData = sortData.get(i);
			if(tmpSortData != null)
			{
				if(url.equals(tmpSortData.getFileIdOrUrl()))
				{
					tmpSortData.setNew(false);
					updated = true;
				}
				stringBuffer.append(tmpSortData.toJson());
				if(i < sortData.size() - 1)
				{
					stringBuffer.append(",");
				}
			}
		}
		stringBuffer.append("]}");
		if(updated)
		{
			writeSortFile(stringBuffer.toString());
		}
	}

	@SuppressLint("UseSparseArrays")
	private static HashMap<Integer, MainPageImageData> buildSortMap(Context context, List<MainPageImageData> dataList)
	{

		HashMap<Integer, MainPageImageData> tmp = null;
		if(dataList != null && !dataList.isEmpty())
		{
			tmp = new HashMap<Integer, MainPageImageData>();
			int i = 0;
			for(int j = 0; j < dataList.size(); j++)
			{

				MainPageImageData data = dataList.get(j);
				data.getFileIdOrUrl();
				data.getPic().toString();
				tmp.put(i++, null);
			}
		}
		return tmp;
	}

	/**
	 * Returns true at once if savePath + fileName exists, with no network access. Otherwise it
	 * creates the file and, on HTTP 200, streams the body in when Content-Length differs from the
	 * new file's length 0, returning true; e.g. a declared length 0 writes nothing yet returns
	 * true.
	 */
	public static boolean downloadFile(String strurl, String savePath, String fileName)
	{
		boolean flag = false;
		if(strurl == null || savePath == null || fileName == null)
		{
			return flag;
		}
		File namef = new File(savePath);
		if(!namef.exists())
		{
			if(!namef.mkdirs())
			{
				return false;
			}
		}
		File f = new File(savePath + fileName);
		if(f.exists())
		{
			flag = true;
		}
		else
		{
			try
			{
				if(!f.createNewFile())
				{
					return false;
				}
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
			long contentLength = f.length(); // 所取得的长度

			try
			{
				// 得到要下载的文件的URL
				URL url = new URL(strurl);
				// 得到连接对象
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				// 设置当前请求方法为GET
				connection.setRequestMethod("GET");
				connection.setConnectTimeout(40 * 1000);
				connection.setReadTimeout(90 * 1000);
				connection.setDoInput(true);
				connection.connect();
				// 看返回状态码是否为200，如果是，表示数据响应正常
				int code = connection.getResponseCode();
				if(code == HttpURLConnection.HTTP_OK)
				{
					int httpSize = connection.getContentLength();

					if(contentLength != httpSize)
					{
						// 开启输入流
						InputStream input = connection.getInputStream();

						// 内存中缓冲
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						byte[] buf = new byte[1024 * 10];
						// 读取内容
						FileOutputStream ops = new FileOutputStream(savePath + fileName);
						int len;
						while((len = input.read(buf, 0, buf.length)) != -1)
						{
							ops.write(buf, 0, len);
						}

						ops.close();
						bos.close();
						input.close();
					}
					flag = true;
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return flag;
	}

	private static void downloadPics(List<MainPageImageData> dataList)
	{
		String url = null;
		for(int j = 0; j < dataList.size(); j++)
		{
			MainPageImageData data = null;
			if(data != null)
			{
				if(data.getPic() != null)
				{
					url = data.getPic().toString();
				}
				else
				{
					url = null;
				}

				if(url != null && !url.isEmpty() && url.startsWith("http://"))
				{
					String fileName = data.getFileIdOrUrl() + ".img";
					String picPath = resDir + fileName;
					boolean exist = downloadFile(url, resDir, fileName);
					if(exist)
					{
						data.setPic(picPath);
					}
					else
					{
						data.setPic(null);
					}
				}
				else
				{
					data.setPic(null);
				}
			}
		}
	}

	/**
	 * Deletes any existing file, then writes the text in the platform default charset; I/O errors
	 * are only printed.
	 */
	private static void writeSortFile(String content)
	{
		File sortFile = new File(sortFilePath);
		if(sortFile.exists())
		{
			sortFile.delete();
		}

		OutputStream outputStream;
		try
		{
			outputStream = new FileOutputStream(sortFile);
			byte[] cmdBuffer = content.getBytes();
			outputStream.write(cmdBuffer, 0, cmdBuffer.length);
			outputStream.flush();
			outputStream.close();
		}
		catch(FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}
}
