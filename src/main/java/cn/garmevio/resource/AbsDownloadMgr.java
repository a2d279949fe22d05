/*
 * Base manager for queued resource downloads. Each request becomes a DownloadItem that is handed
 * to a DownloadTaskThread and also kept in downloadItems. Results come back through a handler on
 * the main looper, which drops the item from the list and then notifies the resource first and the
 * request's callback second. Group downloads send each item's events to a GroupInfo, which counts
 * finishes and raises group and listener events. SyncItem blocks a caller until those callbacks
 * arrive, and every method that touches downloadItems synchronizes on the manager.
 */
package cn.garmevio.resource;

import android.content.Context;
import android.os.Looper;
import android.util.SparseIntArray;

import cn.garmevio.resource.DownloadTaskThread.DownloadItem;
import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.tianutils.NetCore2;

import java.util.ArrayList;

public abstract class AbsDownloadMgr
{
	public static String imageSuffix = ".img";

	/**
	 * Global listeners; GroupInfo notifies them when a whole group succeeds.
	 */
	protected ArrayList<DownloadListener> listeners = new ArrayList<DownloadListener>();

	// 下载队列
	protected DownloadTaskThread downloadThread;
	protected ArrayList<DownloadItem> downloadItems = new ArrayList<DownloadItem>();

//////////////////////////////////////////////

	public AbsDownloadMgr(Context context, String cacheIndex){
		// init runs before downloadThread is assigned, so a subclass's init cannot use the thread;
		// the thread gets a maximum cache count of 3.
		CommonUtils.makeFolder(cacheIndex);
		init(context);
		downloadThread = createTaskThread(context, cacheIndex, 3, createCallbackHandler());
	}
	protected abstract void init(Context context);

	protected DownloadTaskThread createTaskThread(Context context, String cacheIndex, int maxCacheCount, DownloadTaskThread.CallbackHandler callbackHandler)
	{ return new DownloadTaskThread(context, cacheIndex, maxCacheCount, callbackHandler); }

	protected DownloadTaskThread.CallbackHandler createCallbackHandler()
	{
		// Finished or failed items leave downloadItems before any callback runs, so hasPendingRes
		// no longer reports them; progress reaches only the item's own callback.
		return new DownloadTaskThread.CallbackHandler( Looper.getMainLooper() ) // 使用主线程的Message队列(UI线程)
		{
			//下载失败
			@Override
			public void onFailure(DownloadItem item)
			{
				if(item != null)
				{
					removeDownloadItem(item.id);
					notifyFailure(item);
				}
			}
			//下载成功
			@Override
			public void onComplete(DownloadItem item, boolean createFlag)
			{
				if(item != null)
				{
					removeDownloadItem(item.id);
					notifyComplete(item, createFlag);
				}
			}
			//下载进度
			@Override
			public void onProgress(DownloadItem item, int progress)
			{
				if(item != null)
				{
					if(item.callback != null) {item.callback.onProgress(item.id, item.res, progress);}
				}
			}
		};
	}

//////////////////////////////////////////////

	// 1:所有资源文件以".img"结尾
	public static String imageCacheName(String url)
	{
		String name = null;
		if(url != null)
		{
			// Takes the last path segment and drops everything from its last dot, so for
			// .../a/pic.png the base is pic, which gets imageSuffix before conversion. A dot
			// before the segment, or one that starts it, keeps the whole segment; a URL ending in
			// a slash gives null.
			int startIndex = url.lastIndexOf('/');
			startIndex = startIndex + 1;
			int endIndex = url.lastIndexOf('.');
			if(endIndex <= startIndex) endIndex = url.length();
			if(endIndex > startIndex)
			{
				name = url.substring(startIndex, endIndex);
				name = NetCore2.toFileName(name+imageSuffix);
			}
		}
		return name;
	}
	// 2:保留文件名的扩展名
	public static String hashedName(String url)
	{
		String name = null;
		if(url != null)
		{
			// Keeps the whole last segment, extension included; gives null for a null URL or one
			// ending in a slash.
			int startIndex = url.lastIndexOf('/');
			startIndex = startIndex + 1;
			int endIndex = url.length();
			if(endIndex > startIndex)
			{
				name = url.substring(startIndex, endIndex);
				name = NetCore2.toFileName(name);
			}
		}
		return name;
	}

//////////////////////////////////////////////

	/** 同步下载 */
	public static boolean downloadSync(IDownload downloadRes, boolean cancelExist)
	{
		boolean result = false;
		// The item has no callback and is never added to downloadItems, so hasPendingRes does not
		// see it.
		DownloadItem dItem = new DownloadItem();
		dItem.res = downloadRes;
		dItem.cancelExist = cancelExist;
		result = DownloadTaskThread.syncDownload(dItem);
		return result;
	}

	/**
	 * 异步下载
	 * @param downloadRes 需要下载的资源
	 * @param cancelExist 是否取消之前已排队的资源
	 * @param bufferFile 是否缓存资源文件
	 * @param first 是否优先下载
	 * @param callback 下载回调
	 * @return 下载id
	 */
	public synchronized int addDownload(IDownload downloadRes, boolean cancelExist, boolean bufferFile, boolean first, Callback callback)
	{
		int downloadId = 0;
		// Returns 0, meaning nothing was queued, after release or for a null resource; otherwise
		// it returns the id assigned by DownloadItem.
		if(downloadThread != null && downloadRes != null)
		{
			DownloadItem dItem = new DownloadItem();
			dItem.callback = callback;
			dItem.res = downloadRes;
			dItem.cancelExist = cancelExist;
			dItem.bufferFile = bufferFile;
			downloadId = dItem.id;
			// Both steps hold the manager lock, which removeDownloadItem also needs, so a result
			// handled on the main thread cannot look for the item before it is listed; with first
			// set, the item also goes to the front of the list.
			downloadThread.addItem(dItem, first);
			if(first)
			{	downloadItems.add(0, dItem); }
			else
			{	downloadItems.add(dItem); }
		}
		return downloadId;
	}
	/**
	 * 异步下载
	 * @param downloadRes 需要下载的资源
	 * @param cancelExist 是否取消之前已排队的资源
	 * @param callback 下载回调
	 * @return 下载id
	 */
	public int addDownload(IDownload downloadRes, boolean cancelExist, Callback callback)
	{
		return addDownload(downloadRes, cancelExist, false, false, callback);
	}
	//单独下载
	public int addDownload(IDownload downloadRes, Callback callback)
	{
		return addDownload(downloadRes, false, callback);
	}
	//优先下载：取消之前已排队的资源
	public int addDownloadFirst(IDownload downloadRes, Callback callback)
	{
		// Only cancelExist differs from addDownload(res, callback); first stays false.
		return addDownload(downloadRes, true, callback);
	}

//////////////////////////////////////////////

	public static class DownloadGroupInfo
	{
		public int groupId;
		/**
		 * Ids in the same order as the request array; 0 marks an entry that was not queued, such
		 * as a null resource.
		 */
		public int[] results;
	}
	
	public DownloadGroupInfo addGroupDownload(IDownload[] downloadResList, boolean cancelExist, Callback2 callback)
	{
		DownloadGroupInfo dInfo = null;
		if(downloadResList != null && downloadResList.length > 0)
		{
			// One GroupInfo is the callback of every item, which is how it counts their results; a
			// null or empty list returns null.
			GroupInfo info = new GroupInfo(downloadResList, callback);
			dInfo = new DownloadGroupInfo();
			dInfo.groupId = info.groupId;
			dInfo.results = new int[downloadResList.length];
			int size = downloadResList.length;
			for(int i = 0; i < size; i++)
			{
				IDownload res = downloadResList[i];
				int id = addDownload(res, cancelExist, info);
				dInfo.results[i] = id;
			}
		}
		return dInfo;
	}

	/** 同步下载 */
	public boolean downloadGroupSync(IDownload[] downloadResList, boolean cancelExist)
	{
		// Blocks until the group ends, and the waking callbacks come through the main-looper
		// handler, so this must run on another thread; downloadItemSync has the same rule.
		return new SyncItem().waitForGroup(downloadResList, cancelExist);
	}
	/** 同步下载 */
	public boolean downloadItemSync(IDownload downloadRes, boolean cancelExist)
	{
		return new SyncItem().waitForDownload(downloadRes, cancelExist);
	}

//////////////////////////////////////////////

	public void cancelDownload(int downloadId)
	{
		if(downloadThread != null)
		{
			// Only the thread is told; downloadItems is not touched here.
			downloadThread.cancel(downloadId);
		}
	}
	public void cancelDownloads(int[] downloadIds)
	{
		if(downloadIds != null)
		{
			int size = downloadIds.length;
			for(int i = 0; i < size; i++)
			{
				cancelDownload(downloadIds[i]);
			}
		}
	}

	/** 某资源是否有正在下载或者排队下载 */
	public synchronized int hasPendingRes(int resId, Class<? extends BaseRes> cls)
	{
		// Returns 1 if a listed item that is not a cancelExist request holds a resource of type
		// cls, or a subclass, with this resId, else 0; the cast holds because cls extends BaseRes.
		int result = 0;
		int size = downloadItems.size();
		for(int i = 0; i < size; i++)
		{
			DownloadItem item = downloadItems.get(i);
			if(item != null && !item.cancelExist && item.res != null)
			{
				if(cls.isAssignableFrom(item.res.getClass()))
				{
					BaseRes res = (BaseRes)item.res;
					if(res.resId == resId)
					{
						result = 1;
						break;
					}
				}
			}
		}
		return result;
	}

	public synchronized void release()
	{
		downloadItems.clear();
		if(downloadThread != null)
		{
			downloadThread.release();
			// With the thread cleared, later addDownload calls return 0 and cancelDownload does
			// nothing.
			downloadThread = null;
		}
		if(listeners != null)
		{listeners.clear();}
	}

//////////////////////////////////////////////

	protected synchronized int removeDownloadItem(int id)
	{
		// Removes only the first item with this id and returns its former index, or -1 if none is
		// listed.
		int index = -1;
		int size = downloadItems.size();
		for(int i = 0; i < size; i++)
		{
			DownloadItem item = downloadItems.get(i);
			if(item != null)
			{
				if(item.id == id)
				{
					index = i;
					downloadItems.remove(i);
					break;
				}
			}
		}
		return index;
	}

	// 通知资源状态更改
	protected void notifyComplete(DownloadItem item, boolean create)
	{
		//通知被下载对象
		if(item.res != null) {item.res.onDownloadStateChanged(item, create);}
		//通知回调客户端
		if(item.callback != null) {item.callback.onSuccess(item.id, item.res);}
	}
	// 通知资源更改错误
	protected void notifyFailure(DownloadItem item)
	{
		// On failure only the request's callback is told; the resource's state and localPath stay
		// as they were.
		if(item.callback != null) {item.callback.onFailure(item.id, item.res);}
	}

//////////////////////////////////////////////

	public void addListener(DownloadListener listener)
	{
		if(listener != null)
		{
			// The same listener can be added more than once.
			listeners.add(listener);
		}
	}
	public void removeListener(DownloadListener listener)
	{
		if(listener != null)
		{
			int size = listeners.size();
			for(int i = 0; i < size; i++)
			{
				// Compares by identity and removes every occurrence; stepping i and size back
				// keeps the element that shifts into slot i from being skipped.
				if(listeners.get(i) == listener)
				{
					listeners.remove(i);
					i--;
					size--;
				}
			}
		}
	}
	public void clearListeners()
	{
		listeners.clear();
	}

//////////////////////////////////////////////

	protected class GroupInfo implements Callback
	{
		protected IDownload[] downloads;
		protected Callback2 callback;
		/**
		 * Counts successes and failures alike; the group ends when the count reaches the number of
		 * resources.
		 */
		protected int finishedCount;
		protected boolean hasFailed;
		public int groupId;

		public GroupInfo(IDownload[] downloadResList, Callback2 callback)
		{
			this.groupId = DownloadTaskThread.nextId();
			this.downloads = downloadResList;
			this.callback = callback;
			this.finishedCount = 0;
			this.hasFailed = false;
		}

		@Override
		public void onProgress(int downloadId, IDownload res, int progress)
		{
			if(callback != null)
			{
				callback.onProgress(downloadId, res, progress);
			}
		}

		@Override
		public void onSuccess(int downloadId, IDownload res)
		{
			if(callback != null)
			{
				callback.onSuccess(downloadId, res);
			}
			updateProgress();
		}

		@Override
		public void onFailure(int downloadId, IDownload res)
		{
			if(callback != null)
			{
				callback.onFailure(downloadId, res);
			}
			hasFailed = true;
			updateProgress();
		}

		protected void updateProgress()
		{
			finishedCount++;
			if(callback != null && downloads.length > 0)
			{
				// Integer percentage, so 2 of 3 finished gives 66.
				int progress = finishedCount*100/downloads.length;
				if(progress > 100) progress = 100;
				if(progress < 0) progress = 0;
				callback.onGroupProgress(groupId, downloads, progress);
			}
			// A group succeeds only if no item failed, and global listeners hear only of
			// successful groups.
			if(finishedCount >= downloads.length)
			{
				if(!hasFailed)
				{
					if(callback != null)
					{
						callback.onGroupSuccess(groupId, downloads);
					}
					//同一组中可能包含多种资源，但是要根据类型归类
					SparseIntArray ids = new SparseIntArray();
					// Listeners are called once for each distinct downloadId among BaseRes
					// entries, because the sparse array keeps each key once: ids 5, 5 and 7 give
					// two calls per listener.
					for(int i = 0; i < downloads.length; i++)
					{
						IDownload res = downloads[i];
						if(res instanceof BaseRes)
						{
							BaseRes res2 = (BaseRes)res;
							ids.put(res2.downloadId, 0);
						}
					}
					int size = ids.size();
					int size2 = listeners.size();
					for(int i = 0; i < size; i++)
					{
						int id = ids.keyAt(i);
						for(int i2 = 0; i2 < size2; i2++)
						{
							listeners.get(i2).onGroupComplete(id, groupId, downloads);
						}
					}
				}
				else
				{
					if(callback != null)
					{
						callback.onGroupFailure(groupId, downloads);
					}
				}
			}
		}
	}

	protected class SyncItem
	{
		/**
		 * Guarded by this SyncItem's monitor; the callbacks set both fields and then call
		 * notifyAll.
		 */
		protected boolean done;
		protected boolean success;

		public SyncItem()
		{
			done = false;
			success = false;
		}

		public synchronized boolean waitForDownload(IDownload downloadRes, boolean cancelExist)
		{
			success = false;
			done = false;
			int downloadId = addDownload(downloadRes, cancelExist, new Callback()
			{
				@Override
				public void onSuccess(int downloadId, IDownload res)
				{
					synchronized(SyncItem.this)
					{
						success = true;
						done = true;
						SyncItem.this.notifyAll();
					}
				}
				@Override
				public void onFailure(int downloadId, IDownload res)
				{
					synchronized(SyncItem.this)
					{
						success = false;
						done = true;
						SyncItem.this.notifyAll();
					}
				}
				@Override
				public void onProgress(int downloadId, IDownload res, int progress){}
			});
			// Nothing was queued, so no callback will come; returning here avoids waiting forever.
			if(downloadId == 0)
			{
				return false;
			}
			try
			{
				// wait releases the monitor so the callbacks can enter their synchronized blocks;
				// the loop checks done again after every wakeup.
				while(!done)
				{
					wait();
				}
			}
			catch(Throwable t){}
			// If waiting ends with an exception, such as an interrupt, this returns false unless a
			// success was already recorded.
			return success;
		}

		public synchronized boolean waitForGroup(IDownload[] downloadResList, boolean cancelExist)
		{
			success = false;
			done = false;
			DownloadGroupInfo dInfo = addGroupDownload(downloadResList, cancelExist, new Callback2()
			{
				@Override
				public void onSuccess(int downloadId, IDownload res) {}
				@Override
				public void onFailure(int downloadId, IDownload res) {}
				@Override
				public void onProgress(int downloadId, IDownload res, int progress) {}
				@Override
				public void onGroupProgress(int groupId, IDownload[] group, int progress) {}
				@Override
				public void onGroupSuccess(int groupId, IDownload[] group)
				{
					synchronized(SyncItem.this)
					{
						success = true;
						done = true;
						SyncItem.this.notifyAll();
					}
				}
				@Override
				public void onGroupFailure(int groupId, IDownload[] group)
				{
					synchronized(SyncItem.this)
					{
						success = false;
						done = true;
						SyncItem.this.notifyAll();
					}
				}
			});
			if(dInfo == null)
			{
				return false;
			}
			// An entry that was not queued never reports to GroupInfo, so the group could never
			// end; returning false avoids waiting forever.
			for(int i = 0; i < dInfo.results.length; i++)
			{
				if(dInfo.results[i] == 0)
				{
					return false;
				}
			}
			try
			{
				while(!done)
				{
					wait();
				}
			}
			catch(Throwable t){}
			return success;
		}
	}

//////////////////////////////////////////////

	public static interface Callback
	{
		public void onProgress(int downloadId, IDownload res, int progress);
		public void onSuccess(int downloadId, IDownload res);
		public void onFailure(int downloadId, IDownload res);
	}
	public static interface Callback2 extends Callback
	{
		/**
		 * GroupInfo raises these after each item result; success or failure is raised once the
		 * finished count reaches the group size.
		 */
		public void onGroupProgress(int groupId, IDownload[] group, int progress);
		public void onGroupSuccess(int groupId, IDownload[] group);
		public void onGroupFailure(int groupId, IDownload[] group);
	}

	// 全局监听
	public static interface DownloadListener
	{
		/** 组下载完成事件 */
		void onGroupComplete(int resId, int groupId, IDownload[] group);
	}

}
