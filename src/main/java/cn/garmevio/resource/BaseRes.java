/*
 * Base for downloadable resources. It fills a DownloadItem with one URL and a save path under
 * getSavePath. After a completed download, AbsDownloadMgr calls onDownloadStateChanged before the
 * request's callback, so the resource already holds its local path when that callback runs.
 * downloadId is fixed at construction and decides which group listener events the resource takes
 * part in.
 */
package cn.garmevio.resource;

import java.io.File;

public abstract class BaseRes implements IDownload, Cloneable
{
	public static final int NONE = -1;
	public static final int STATE_READY = 1; //未下载
	public static final int STATE_DOWNLOADED = 2; //下载完毕
	public static final int STATE_DOWNLOADING = 4; //正在下载

	public int resId = NONE;
	public String name;
	public final int downloadId;
	public Object localPath; // 下载后使用本地路径
	public int mode;
	public int state = STATE_READY; //下载状态
	public String url; //下载地址

	public BaseRes(int downloadId){
		this.downloadId = downloadId;
	}
	/** The folder the resource is saved in. */
	public abstract String getSavePath();

	/**
	 * Copies every field except the final downloadId from this object into src; a null src is
	 * ignored.
	 */
	public void copyTo(BaseRes src)
	{
		if(src != null)
		{
			src.resId = this.resId;
			src.name = this.name;
			src.localPath = this.localPath;
			src.mode = this.mode;
			src.state = this.state;

			src.url = this.url;
		}
	}

	//fill download item
	@Override
	public void fillDownloadItem(DownloadTaskThread.DownloadItem dItem)
	{
		if(dItem != null)
		{
			if(dItem.cancelExist)
			{
			}
			// Each array has one slot; if the cache name is null or empty, both slots stay null.
			dItem.savePaths = new String[1];
			dItem.urls = new String[1];
			String localName = AbsDownloadMgr.imageCacheName(url);
			if(localName != null && !localName.equals(""))
			{
				String cacheDir = getSavePath();
				dItem.savePaths[0] = cacheDir + File.separator + localName;
				dItem.urls[0] = url;
			}
		}
	}

	//on downloaded over
	@Override
	public void onDownloadStateChanged(DownloadTaskThread.DownloadItem dItem, boolean completed)
	{
		if(dItem != null)
		{
			String path;
			if(dItem.urls.length > 0)
			{
				path = dItem.savePaths[0];
				if(path != null) // 正常返回的资源
				{
					this.localPath = path;
				}
				// Only a resource marked as downloading moves to downloaded; the completed flag is
				// never read.
				if(this.state == STATE_DOWNLOADING) // 若在下载状态，则修改为已下载状态
				{
					this.state = STATE_DOWNLOADED;
				}
			}
		}
	}

}
