/*
 * Fetches an ad bundle description on a background thread and compares it with the locally stored
 * bundle. When the version or the ad count differs, it downloads each ad picture into an "Adv_tmp"
 * folder through MutilDownloader. On success, moveDownloadedAds rewrites every pic to a local
 * file, saves mainad.xml beside the pictures, renames the folder to its name without "_tmp" and
 * makes the result the pending bundle in MianAdBusyResource. One instance holds the context, the
 * current thread and runnable, the last request url and a retry count shared by the start methods
 * and the callback. setContext has to come first, because startThread does nothing while context
 * is null.
 */
package cn.garmevio.download;

import android.content.Context;

import cn.garmevio.config.Configure;
import cn.garmevio.jane.common.download.DownLoadTask;
import cn.garmevio.jane.common.download.MutilDownLoadTask;
import cn.garmevio.jane.common.download.MutilDownloader;
import cn.garmevio.http.download.MutilHttpCallBack;
import cn.garmevio.jsonBean.AdData;
import cn.garmevio.jsonBean.MainAdBundle;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.common.util.NetWorkUtils;
import cn.garmevio.jane.util.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MianAdBusyDownLoad
{
	private static MianAdBusyDownLoad instance;

	/**
	 * Lazily creates the single instance; the inner check stops two threads that both saw null
	 * from each creating one.
	 */
	public static MianAdBusyDownLoad getInstance()
	{
		if(instance == null)
		{
			synchronized(MianAdBusyDownLoad.class)
			{
				if(instance == null)
				{
					instance = new MianAdBusyDownLoad();
				}
			}
		}
		return instance;
	}

	public void setContext(Context context)
	{
		this.context = context;
	}

	Context context;
	/**
	 * Requires a non-null bundle and adMap. An existing bundle.downloadTask is reused; otherwise
	 * one task is built for each ad whose id and pic are both non-empty.
	 */
	public void downloadAds(MainAdBundle bundle)
	{
		MutilDownLoadTask downLoadTask = null;
		if(bundle.downloadTask == null && bundle.adMap.size() > 0)
		{
			downLoadTask = new MutilDownLoadTask();
			downLoadTask.setType(4);
			downLoadTask.folderName = "Adv_tmp";
			String downloadPath = FileUtils.getSdcardPath() + "PocoJane/appdata/" + downLoadTask.folderName + File.separator;
			for(Map.Entry<String, AdData> entry : bundle.adMap.entrySet())
			{
				String adsId = entry.getKey();
				AdData adData = entry.getValue();
				if(adsId != null && !adsId.equals("") && adData != null)
				{
					String str = adData.pic;
					if(str != null && !str.equals(""))
					{
						DownLoadTask downTask = new DownLoadTask();
						downTask.setId(adsId);
						downTask.setUrl(str);
						// The file name comes from toImageName, and moveDownloadedAds computes the
						// same name again to point pic at the saved file.
						downTask.setSavePath(downloadPath + toImageName(str));
						downTask.setType(4);
						downLoadTask.tasks.add(downTask);
					}
				}
			}

			bundle.downloadTask = downLoadTask;

		}
		else
		{
			downLoadTask = bundle.downloadTask;
		}
		if(downLoadTask != null)
		{
			MutilDownloader.getInstance().startDownload(downLoadTask, callBack);
		}
		else
		{
			// Reached only when the bundle has no ads and no earlier task; an empty bundle
			// carrying just the version is saved and made pending.
			String filePath = FileUtils.getSdcardPath() + "PocoJane/appdata/" + "Adv_tmp" + File.separator;
			MainAdBundle bundle2 = new MainAdBundle();
			bundle2.version = bundle.version;
			MianAdBusyResource.getInstance().saveBundleToFile(filePath + "mainad.xml", bundle2);
			//没有需要下载的东西，设置更新
			MianAdBusyResource.getInstance().setPendingBundle(bundle2);
		}
	}

	private MutilHttpCallBack callBack = new MutilHttpCallBack()
	{
		@Override
		public void onProgress(long current, long count)
		{
			super.onProgress(current, count);
		}

		@Override
		public void onSuccess(String file)
		{
			// The reported file is joined onto the appdata root, and the resulting folder is
			// passed on to be rewritten and renamed.
			String dirFile = FileUtils.getSdcardPath() + "PocoJane/appdata/" + file;
			PLog.debug("ADOWN", "dirFile=>" + dirFile);
			moveDownloadedAds(dirFile);
			// Reset so that a later series of failures again gets its full number of restarts.
			retryCount = 0;
			super.onSuccess(file);
		}

		@Override
		public void onFailure(String error_msg, int extra1, int extra2)
		{
			// Example: the first and second failures bring the count to 1 and 2 and each rerun the
			// whole check and download; the third brings it to 3 and stops.
			retryCount++;
			if(retryCount< 3)
			{
				startThread();
				PLog.debug("REPEATDOWN", "重复第"+retryCount+"次下载");
			}
			MainAdBundle bundle = MianAdBusyResource.getInstance().getNetBundle();
			if(bundle != null && bundle.downloadTask != null && bundle.downloadTask.getState() == 6)
			{
				bundle.downloadTask.callback = null;
			}
			super.onFailure(error_msg, extra1, extra2);
		}
	};

	/**
	 * load完成，把filepath设置到每一个mainad.xml的地址上去
	 * @param filePath
	 */
	public void moveDownloadedAds(String filePath)
	{
		if(filePath != null)
		{
			String oldPath = filePath;
			String imgPath = oldPath;
			// Example: ".../appdata/Adv_tmp" gives the final folder ".../appdata/Adv", while
			// filePath keeps the temporary one; both then get a trailing separator.
			if(imgPath.contains("_tmp"))
			{
				imgPath = imgPath.replace("_tmp", "");
			}
			imgPath += File.separator;
			filePath += File.separator;
			PLog.debug("ADOWN", "filePath=>" + imgPath);
			PLog.debug("ADOWN", "rootPath=>" + filePath);

			MainAdBundle curBundle = MianAdBusyResource.getInstance().getNetBundle();
			// Work continues only when the net bundle's task reports state 6; the task is cleared
			// and detached so a later downloadAds builds a new one.
			if(curBundle != null && curBundle.downloadTask != null && curBundle.downloadTask.getState() == 6)
			{
				curBundle.downloadTask.tasks.clear();
				curBundle.downloadTask.finishedTasks.clear();
				curBundle.downloadTask = null;
			}
			else
				return;
			// A fresh copy is built, so the net bundle keeps its remote pic URLs.
			MainAdBundle bundle = new MainAdBundle();
			bundle.version = curBundle.version;
			HashMap<String, AdData> adMap = curBundle.adMap;
			if(adMap != null && adMap.size() > 0)
			{
				for(Map.Entry<String, AdData> entry : adMap.entrySet())
				{
					AdData adData = new AdData();
					String key = entry.getKey();
					AdData value = entry.getValue();
					adData.id = value.id;
					adData.link = value.link;
					adData.title = value.title;
					String str = value.pic;
					PLog.debug("ADOWN", "str=>" + str);
					// Example: pic ".../a/b.png?x=1" gives "b.img", and the query step below then
					// makes it final folder + "b.img?x=1".
					adData.pic = imgPath + toImageName(str);
					//保留图片链接中的查询参数
					if(value.pic != null && value.pic.indexOf("?")>0)
					{
						String pic = value.pic.substring(value.pic.indexOf("?"), value.pic.length());
						if(pic != null && !pic.trim().isEmpty())
						{
							adData.pic += pic;
						}
					}

					PLog.debug("ADOWN", "data.pic=>" + adData.pic);
					bundle.adMap.put(key, adData);
				}
			}
			// The xml is written into the temporary folder before the rename so it moves along
			// with the pictures.
			MianAdBusyResource.getInstance().saveBundleToFile(filePath + "mainad.xml", bundle);
			//修改路径后将之move到正常的文件夹
			if(!filePath.equals(imgPath))
			{
				File p = new File(imgPath);
				if(p.exists())
				{
					PLog.debug("LOADING", "删除之前所有的文件夹" + p.getPath());
					//删除原目录
					FileUtils.deleteFile(p.getPath());
				}
				File r = new File(filePath);
				r.renameTo(p);
			}
			//设置pending bundle
			MianAdBusyResource.getInstance().setPendingBundle(bundle);
		}
	}

	/**
	 * Takes the text after the last "/" and, unless it ends in .zip or .json, replaces everything
	 * from its last "." with ".img". Example: ".../banner.jpg" gives "banner.img"; a name with no
	 * dot stays as it is, and null returns null.
	 */
	public String toImageName(String str)
	{
		String name = null;
		if(str != null)
		{
			int index = str.lastIndexOf("/");
			if(index != -1)
			{
				name = str.substring(index + 1, str.length());
			}
			else
			{
				name = str;
			}
			if(name.endsWith(".zip") || name.endsWith(".json"))
			{

			}
			else
			{
				index = name.lastIndexOf(".");
				if(index != -1)
				{
					name = name.substring(0, index) + ".img";
				}
			}
		}
		return name;
	}

	public Thread thread = null;
	/**
	 * Set by each run to the last ad query; startOrRestart uses it to find the bundle whose
	 * download it cancels.
	 */
	public String url = null;
	private DownloaderRunnable runnable;
	/**
	 * Resets the retry count. With forceDown it cancels a running bundle download, interrupts the
	 * old thread and starts a new one; without it, a thread starts only if none exists yet or the
	 * last run has finished.
	 */
	public void startOrRestart(boolean forceDown)
	{
		retryCount = 0;
		if(forceDown)
		{
			if(thread == null)
			{
				startThread();
				PLog.debug("LLLLLLLL", "第一次下载");
			}
			else
			{
				if(runnable != null && runnable.running)
				{
					//重新下载时先停止   原来的下载任务
					MainAdBundle bundle = MianAdBusyResource.getInstance().loadNetBundle(url);
					if(bundle != null && bundle.downloadTask != null)
					{
						MutilDownloader.getInstance().cancelDownload(bundle.downloadTask);
						bundle.downloadTask.callback = null;
						PLog.debug("LLLLLLLL", "停止正在下载");
					}
					runnable.setRunning(false);
				}
				if(thread != null)
				{
					// The reference is cleared only when the thread was not already interrupted;
					// startThread replaces it in either case.
					if(!thread.isInterrupted())
					{
						thread.interrupt();
						thread = null;
						PLog.debug("LLLLLLLL", "下载线程");
					}
				}
				startThread();
				PLog.debug("LLLLLLLL", "强制下载");
			}
		}
		else
		{
			if(thread == null)
			{
				startThread();
				PLog.debug("LLLLLLLL", "第一次下载");
			}
			else if(thread != null && runnable != null && !runnable.running) //下载任务已经完成
			{
				startThread();
				PLog.debug("LLLLLLLL", "下载任务已经完成，重新下载");
			}
			else
			{
				PLog.debug("LLLLLLLL", "下载任务正在下载");
			}
		}
	}

	class DownloaderRunnable implements Runnable
	{
		/**
		 * Set true when run begins and false when it returns, or false early through setRunning
		 * during a forced restart; startOrRestart reads it.
		 */
		boolean running;

		DownloaderRunnable()
		{
			running = false;
		}

		public void setRunning(boolean running)
		{
			this.running = running;
		}

		@Override
		public void run()
		{
			running = true;
			// Debug mode sends a fixed version string instead of the installed version name.
			String version = Configure.isDebugMode() ? "88.8.8" : Utils.getAppVersionName(context);
			url = "http://ads.example/api/ad/get_ads2.php?ctype=android&pos=hp1,hp2,hp3,hp4,hp5,hp6,hp7,hp8,recommend,share" + "&v=" + version;
			MainAdBundle curBundle = null;
			MianAdBusyResource.getInstance().loadLocalBundle();
			curBundle = MianAdBusyResource.getInstance().getLocalBundle();
			boolean needToDownload = false;
			if(NetWorkUtils.isNetworkAvailable(context)) //有网络
			{
				MainAdBundle newBundle = MianAdBusyResource.getInstance().loadNetBundle(url);
				// Example: the local bundle is version 3 with 5 ads; a net bundle of version 3
				// with 5 ads downloads nothing, while version 4 or 6 ads triggers a download. A
				// net version of -1 never triggers one while a local bundle exists.
				if(curBundle != null)
				{
					if(newBundle != null && newBundle.version != -1)
					{
						//如果和返回的版本一样，并且广告数一样，就不要下载了
						if(newBundle.version != curBundle.version || newBundle.adMap.size() != curBundle.adMap.size())
						{
							needToDownload = true;
						}
					}
				}
				else
				{
					if(newBundle != null)
					{
						needToDownload = true;
					}
				}
				if(needToDownload)
				{
					if(MianAdBusyResource.getInstance().getPendingBundle() != null)
					{
						//当有网络bundle 时
						MianAdBusyResource.getInstance().setPendingBundleFlag(false);
					}
					downloadAds(newBundle);
				}
			}
			running = false;
		}
	}

	int retryCount = 0;

	/**
	 * Each call makes a new runnable and thread and replaces the stored references without
	 * stopping a thread that is still running.
	 */
	public void startThread()
	{
		if(context != null)
		{

			runnable = new DownloaderRunnable();
			thread = new Thread(runnable);
			thread.start();
		}
	}
}
