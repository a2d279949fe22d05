/*
 * Tracks the cloud album's upload and download tasks for the process. Each task gets an id, is
 * saved to a database table on a background thread, and is sorted into the status-keyed lists in
 * queues. Enqueueing checks the cached account credentials, the network and the wifi-only setting.
 * It then parks the tasks as waiting or failed, or hands the in-progress list to a CATransThread.
 * The storage listener moves finished or failed tasks out of those lists and wakes or drops the
 * threads, while notifyStatus turns the list sizes into one status and subtitle for every
 * registered callback. A network listener re-enqueues waiting tasks once the connection fits the
 * setting.
 */
package cn.garmevio.pageCloudAlbum;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import cn.garmevio.api.jane.storage.v1.CloudListener;
import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.cloudStorage.StorageReceiver;
import cn.garmevio.cloudalbum.jane.CloudAlbumOperationCallback;
import cn.garmevio.jane.util.ToastUtils;
import cn.garmevio.cloudalbum.jane.TransPortInfo;
import cn.garmevio.config.Configure;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.util.NetWorkUtils;
import cn.garmevio.jane.util.Utils;
import com.velrivex.framework.NetworkMonitor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TransPortManager
{
	public static final String TAG = "TransPortManager";
	public static final int ID_PREFIX = 0x03000000;
	/**
	 * Serializes the background database work, so the insert thread of setTransInfos and the
	 * delete threads of onFileReady never use sqlHelper at the same time.
	 */
	private static final Object LOCK = new Object();
	/**
	 * This class never assigns a task to these; it only sets them to null in the edit-mode
	 * branches of the storage callbacks.
	 */
	public static TransPortInfo uploadingInfo, downloadingInfo;
	/**
	 * Zero means no id has been handed out yet in this process; nextId seeds the counter from the
	 * process id on first use.
	 */
	public static int idCounter = 0;
	/**
	 * Lazily created by getInstance and kept for the life of the process.
	 */
	public static TransPortManager instance;
	private Context context;
	private CASqlHelper sqlHelper;

	/**
	 * Read once in the constructor, and every enqueue call checks these cached values, so a login
	 * made after the manager exists is not seen by it.
	 */
	private String accountId, accountToken;
	/**
	 * Static and shared by every caller; notifyStatus calls the entries in the order they were
	 * added.
	 */
	public static List<TransInfoCallBack> callbacks = new ArrayList<>();
	/**
	 * 211 : 上次为上传中, 985 : 上次为下载中, 0 : 无
	 */
	private static int lastStatus = 0;

	/**
	 * 按任务状态分组的任务队列
	 * 32769 : 等待 wifi 上传, 32770 : 上传中, 32771 : 上传失败
	 * 36865 : 等待 wifi 下载, 36866 : 下载中, 36867 : 下载失败
	 */
	public static Map<Integer, List<TransPortInfo>> queues = new LinkedHashMap<>();

	/**
	 * Because << binds tighter than &, which binds tighter than |, the pid is shifted 16 bits,
	 * only its low 8 bits survive the mask, and the prefix is OR'd above them. Example: pid 1234
	 * (0x4D2) gives 0x04D20000, masked to 0x00D20000, OR'd to 0x03D20000, so the first id returned
	 * is 0x03D20001.
	 */
	private static int nextId()
	{
		if(idCounter == 0)
		{
			idCounter = ((android.os.Process.myPid() << 16) & 0x00ffffff | ID_PREFIX);
		}
		// The counter is incremented before it is returned, so ids rise by one per task, starting
		// one above the seed.
		idCounter ++;
		return idCounter;
	}

	/**
	 * A single listener that setListener replaces; it is told after each finished or failed task,
	 * outside edit mode only.
	 */
	private TransListener listener;

	/**
	 * 上传线程
	 */
	public CATransThread uploadThread;
	/**
	 * 下载线程
	 */
	public CATransThread downloadThread;

	/**
	 * Created on the thread that builds the manager, so it is bound to that thread's Looper; the
	 * same handler is given to both transfer threads.
	 */
	private Handler handler = new Handler();

	private TransPortManager(Context context)
	{
		this.context = context;
		this.accountId = Configure.getPocoUid();
		this.accountToken = Configure.getPocoAccessToken();
        this.sqlHelper = CASqlHelper.getInstance(context);
	}

	/**
	 * Not synchronized. The context from the first call is kept and the contexts from later calls
	 * are ignored.
	 */
	public static TransPortManager getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new TransPortManager(context);
		}
		return instance;
	}

	public void setListener(TransListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Called once per finished or failed task outside edit mode, with no details about the task.
	 */
	public interface TransListener
    {
        void onUploadFinished();

        void onDownloadFinished();
    }

	/**
	 * 删除等待上传列表的对象
	 */
	public void clearUploadQueue()
	{
		// Empties only the upload thread's own task list and leaves the lists held in queues as
		// they are.
		if (uploadThread != null && uploadThread.getTransPorts() != null)
		{
			uploadThread.getTransPorts().clear();
		}
	}

	public void clearDownloadQueue()
	{
		if (downloadThread != null && downloadThread.getTransPorts() != null)
		{
			downloadThread.getTransPorts().clear();
		}
	}

    /**
     * 恢复等待状态的任务
     */
	public void resumeWaitingTasks()
	{
        List<TransPortInfo> uploadWaitList = null, downloadWaitList = null;
        if (queues.containsKey(32769))
        {
            // The waiting tasks are copied first. If enqueueUploads has to create the in-progress
            // list, it stores this copy, so clearing the waiting list afterwards does not empty
            // the new queue.
            uploadWaitList = new ArrayList<>();
            uploadWaitList.addAll(queues.get(32769));
        }
        if (uploadWaitList != null && uploadWaitList.size() > 0)
        {
            enqueueUploads(uploadWaitList);
            // Cleared after enqueueing, so the same waiting tasks are not enqueued again on the
            // next network change.
            queues.get(32769).clear();
        }

        if (queues.containsKey(36865))
        {
            downloadWaitList = new ArrayList<>();
            downloadWaitList.addAll(queues.get(36865));
        }
        if (downloadWaitList != null && downloadWaitList.size() > 0)
        {
            enqueueDownloads(downloadWaitList);
            queues.get(36865).clear();
        }
	}

	/**
	 * 回调类型 : 512 / 131072 上传 / 下载进度, 1024 / 262144 上传 / 下载完成,
	 * 2048 / 524288 上传 / 下载失败, 4096 / 1048576 上传 / 下载出错
	 */
	private CloudListener cloudListener = new CloudListener()
	{
        // Outside edit mode, looks the task up in the in-progress list for its direction and
        // stores the reported percent on it. Types other than the two progress types only refresh
        // the status, and notifyStatus runs in both modes.
        @Override
        public void onProgress(int type, int acID, int jpzIndex, int percent)
        {
            if(!CloudAlbumOperationCallback.isEditMode)
            {
				TransPortInfo info = null;
                if(type == 512)
				{
					info = findInfo(acID, 32770, percent);
				}
				else if(type == 131072)
				{
					info = findInfo(acID, 36866, percent);
				}

                if(info != null)
                {
				    info.notifyProgress();
                }
            }

            notifyStatus();
        }

        @Override
        public void onFileReady(int type, int acID, String cloudPath, String localPath, String extra1, int extra2,
                int extra3)
        {
            // Handles the two success types. The finished task leaves the in-progress list and the
            // thread's list, and the thread is woken for its next task or dropped when its list is
            // empty. After that the listener is told, and for downloads the local file is passed
            // to the media scan.
            if (!CloudAlbumOperationCallback.isEditMode)
            {
                Log.d(TAG, "OnComplete, acid = " + acID);
                if (type == 262144)
				{
					// The lookup passes progress 0, so the found task's progress is reset to 0 as
					// a side effect.
					TransPortInfo info = findInfo(acID, 36866, 0);
					if(info != null)
					{
						queues.get(36866).remove(info);
                        Log.d(TAG, "下载总表已删除成功队列!");
					}

					if (downloadThread != null)
					{
						if(downloadThread.getTransPorts().contains(info))
						{
							downloadThread.getTransPorts().remove(info);
                            Log.d(TAG, "下载线程删除已成功队列! 剩余队列 = " + downloadThread.getTransPorts().size());
						}

						//读取下一个
						if(downloadThread.getTransPorts().size() == 0)
						{
							Log.d(TAG, "下载线程已结束");
							// Once the field is null, the next startDownloadThread builds and
							// starts a new CATransThread instead of reusing this one.
							downloadThread = null;
						}
                        else
                        {
                            downloadThread.notifyTask();
                        }
					}

					if(!queues.containsKey(36866) || (queues.containsKey(36866) && queues.get(36866).size() == 0))
					{
                        Log.d(TAG, "OnComplete 没有可以上传的队列");
					}

					if (listener != null)
					{
						listener.onDownloadFinished();
					}
                    Utils.scanMediaFile(context, localPath);

                }
				else if (type == 1024)
				{
					TransPortInfo info = findInfo(acID, 32770, 0);
					if(info != null)
					{
						queues.get(32770).remove(info);
						Log.d(TAG, "上传总表已删除成功队列!");
					}

					if(uploadThread != null)
					{
						if(uploadThread.getTransPorts().contains(info))
						{
							uploadThread.getTransPorts().remove(info);
                            Log.d(TAG, "上传线程删除已成功队列! 剩余队列 = " + uploadThread.getTransPorts().size());
						}

						if(uploadThread.getTransPorts().size() == 0)
						{
							Log.d(TAG, "上传线程已结束");
							uploadThread = null;
						}
                        else
                        {
                            uploadThread.notifyTask();
                        }
					}

					if(!queues.containsKey(32770) || (queues.containsKey(32770) && queues.get(32770).size() == 0))
					{
                        Log.d(TAG, "OnComplete 没有可以上传的队列");
					}

					if (listener != null)
					{
						listener.onUploadFinished();
					}
				}
            }
			else
            {
				// Edit mode leaves the lists in queues unchanged. It empties the thread's pending
				// list and drops the thread field, but only when that list still had entries.
				if (type == 262144)
				{
				    downloadingInfo = null;

					if (downloadThread != null)
					{
						if(downloadThread.getTransPorts() != null && downloadThread.getTransPorts().size() > 0)
						{
							downloadThread.getTransPorts().clear();
                            downloadThread = null;
						}
					}

                    Log.d(TAG, "编辑状态 : OnComplete 下载线程, 已停止!");
                    Utils.scanMediaFile(context, localPath);
                }
                else if (type == 1024)
                {
                    uploadingInfo = null;

                    if (uploadThread != null)
                    {
                        if(uploadThread.getTransPorts() != null && uploadThread.getTransPorts().size() > 0)
                        {
                            uploadThread.getTransPorts().clear();
                            uploadThread = null;
                        }
                    }

                    Log.d(TAG, "编辑状态 : OnComplete 上传线程, 已停止!");
                }
            }

			// Runs in both modes: the row for this task id is deleted from the database on a new
			// thread, holding LOCK so it cannot overlap an insert started by setTransInfos.
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					synchronized (LOCK)
					{
						sqlHelper.deleteByActId(acID);
					}
				}
			}).start();

			notifyStatus();
            Log.d(TAG, "OnComplete finish");
		}

        @Override
        public void onFailed(int type, int acID, String cloudPath, String localPath, String extra1, int extra2,
                int extra3)
        {
        }

        // Handles the failure types 524288 and 2048, as its closing log says. The task moves from
        // the in-progress list to the failed list with its status changed, and the thread is
        // advanced or dropped as on success. Unlike onFileReady, this does not delete the database
        // row.
        @Override
        public void onComplete(int type, int acID, String cloudPath, String localPath, String extra1, int extra2)
        {
            if (!CloudAlbumOperationCallback.isEditMode)
            {
                if (type == 524288)
                {
                    TransPortInfo pInfo = findInfo(acID, 36866, 0);
                    if(pInfo != null)
					{
						queues.get(36866).remove(pInfo);
						pInfo.setStatus(36867);
                    }

                    // The failed list is created on first use. Even when no task matched, an empty
                    // list is put, so the offline sweep below has a list to add to.
                    if (queues.containsKey(36867))
                    {
                        if (pInfo != null)
                        {
                            queues.get(36867).add(pInfo);
                        }
                    }
                    else
                    {
                        List<TransPortInfo> failedDownloads = new ArrayList<>();
                        if (pInfo != null)
                        {
                            failedDownloads.add(pInfo);
                        }
						queues.put(36867, failedDownloads);
                    }

                    // With no network, every other running download is marked failed too. The
                    // thread's list is then emptied, so the check below drops the thread instead
                    // of waking it. Example: 3 running and one fails offline, so 1 task moves
                    // first, then the other 2, and the failed list holds 3.
                    if (!NetWorkUtils.isNetworkAvailable(context))
                    {
						// Tasks are copied by index and the list is cleared afterwards, because
						// removing entries inside this index loop would skip some.
						for (int i = 0; i < queues.get(36866).size(); i++)
						{
							TransPortInfo info = queues.get(36866).get(i);
							info.setStatus(36867);
							queues.get(36867).add(info);
						}

						queues.get(36866).clear();
                        if (downloadThread != null && downloadThread.getTransPorts() != null)
                        {
                            downloadThread.getTransPorts().clear();
                        }
                    }

                    if (downloadThread != null)
                    {
						if(downloadThread.getTransPorts().contains(pInfo))
						{
							downloadThread.getTransPorts().remove(pInfo);
                            Log.d(TAG, "下载线程删除已成功队列! 剩余队列 = " + downloadThread.getTransPorts().size());
						}

						//读取下一个
						if(downloadThread.getTransPorts().size() == 0)
						{
							Log.d(TAG, "下载线程已结束");
							downloadThread = null;
						}
						else
						{
							downloadThread.notifyTask();
						}
					}

                    if (listener != null)
                    {
                        listener.onDownloadFinished();
                    }
                }
                else if (type == 2048)
                {
                    // Same steps as the download branch above, using the upload statuses 32770 and
                    // 32771 and the upload thread.
                    TransPortInfo pInfo = findInfo(acID, 32770, 0);
                    if(pInfo != null)
					{
						queues.get(32770).remove(pInfo);
						pInfo.setStatus(32771);
                    }

                    if (queues.containsKey(32771))
                    {
                        if (pInfo != null)
                        {
                            queues.get(32771).add(pInfo);
                        }
                    }
                    else
                    {
                        List<TransPortInfo> failedUploads = new ArrayList<>();
                        if (pInfo != null)
                        {
                            failedUploads.add(pInfo);
                        }
                        queues.put(32771, failedUploads);
                    }

                    if (!NetWorkUtils.isNetworkAvailable(context))
                    {
                    	for (int i = 0; i < queues.get(32770).size(); i++)
						{
							TransPortInfo info = queues.get(32770).get(i);
							info.setStatus(32771);
							queues.get(32771).add(info);
						}

						queues.get(32770).clear();
                        if (uploadThread != null && uploadThread.getTransPorts() != null)
                        {
                            uploadThread.getTransPorts().clear();
                        }
                    }

                    if(uploadThread != null)
					{
						if(uploadThread.getTransPorts().contains(pInfo))
						{
							uploadThread.getTransPorts().remove(pInfo);
                            Log.d(TAG, "上传线程删除已成功队列! 剩余队列 = " + uploadThread.getTransPorts().size());
						}

						//读取下一个
						if(uploadThread.getTransPorts().size() == 0)
						{
							Log.d(TAG, "上传线程已结束");
							uploadThread = null;
						}
						else
						{
							uploadThread.notifyTask();
						}
					}

                    if (listener != null)
                    {
                        listener.onUploadFinished();
                    }
                }
            }
            else
            {
                if (type == 524288)
                {
                    downloadingInfo = null;

                    if (downloadThread != null)
                    {
                        if(downloadThread.getTransPorts() != null && downloadThread.getTransPorts().size() > 0)
                        {
                            downloadThread.getTransPorts().clear();
                            downloadThread = null;
                        }
                    }

                    Log.d(TAG, "编辑状态 : OnComplete 下载线程, 已停止!");
                }
                else if (type == 2048)
                {
                    uploadingInfo = null;

                    if (uploadThread != null)
                    {
                        if(uploadThread.getTransPorts() != null && uploadThread.getTransPorts().size() > 0)
                        {
                            uploadThread.getTransPorts().clear();
                            uploadThread = null;
                        }
                    }

                    Log.d(TAG, "编辑状态 : OnComplete 上传线程, 已停止!");
                }
            }

            notifyStatus();
            Log.d(TAG, "OnFail");
        }

		// Handles the error types 1048576 and 4096 exactly as onComplete handles 524288 and 2048,
		// in both modes, and also without deleting the database row.
		@Override
		public void onError(int type, int acID, String errorMsg)
		{
			if (!CloudAlbumOperationCallback.isEditMode)
			{
                if (type == 1048576)
                {
					TransPortInfo pInfo = findInfo(acID, 36866, 0);
                    if(pInfo != null)
					{
						queues.get(36866).remove(pInfo);
						pInfo.setStatus(36867);
                    }

                    if (queues.containsKey(36867))
                    {
                        if (pInfo != null)
                        {
                            queues.get(36867).add(pInfo);
                        }
                    }
                    else
                    {
                        List<TransPortInfo> failedDownloads = new ArrayList<>();
                        if (pInfo != null)
                        {
                            failedDownloads.add(pInfo);
                        }
						queues.put(36867, failedDownloads);
                    }

                    if (!NetWorkUtils.isNetworkAvailable(context))
                    {
						for (int i = 0; i < queues.get(36866).size(); i++)
						{
							TransPortInfo info = queues.get(36866).get(i);
							info.setStatus(36867);
							queues.get(36867).add(info);
						}

						queues.get(36866).clear();
                        if (downloadThread != null && downloadThread.getTransPorts() != null)
                        {
                            downloadThread.getTransPorts().clear();
                        }
                    }

                    if (downloadThread != null)
                    {
						if(downloadThread.getTransPorts().contains(pInfo))
						{
							downloadThread.getTransPorts().remove(pInfo);
                            Log.d(TAG, "下载线程删除已成功队列! 剩余队列 = " + downloadThread.getTransPorts().size());
						}

						//读取下一个
						if(downloadThread.getTransPorts().size() == 0)
						{
							Log.d(TAG, "下载线程已结束");
							downloadThread = null;
						}
						else
						{
							downloadThread.notifyTask();
						}
					}

                    if (listener != null)
                    {
                        listener.onDownloadFinished();
                    }
                }
                else if (type == 4096)
                {
					TransPortInfo pInfo = findInfo(acID, 32770, 0);
                    if(pInfo != null)
					{
						queues.get(32770).remove(pInfo);
						pInfo.setStatus(32771);
                    }

                    if (queues.containsKey(32771))
                    {
                        if (pInfo != null)
                        {
                            queues.get(32771).add(pInfo);
                        }
                    }
                    else
                    {
                        List<TransPortInfo> failedUploads = new ArrayList<>();
                        if (pInfo != null)
                        {
                            failedUploads.add(pInfo);
                        }
                        queues.put(32771, failedUploads);
                    }

                    if (!NetWorkUtils.isNetworkAvailable(context))
                    {
                    	for (int i = 0; i < queues.get(32770).size(); i++)
						{
							TransPortInfo info = queues.get(32770).get(i);
							info.setStatus(32771);
							queues.get(32771).add(info);
						}

						queues.get(32770).clear();
                        if (uploadThread != null && uploadThread.getTransPorts() != null)
                        {
                            uploadThread.getTransPorts().clear();
                        }
                    }

                    if(uploadThread != null)
					{
						if(uploadThread.getTransPorts().contains(pInfo))
						{
							uploadThread.getTransPorts().remove(pInfo);
                            Log.d(TAG, "上传线程删除已成功队列! 剩余队列 = " + uploadThread.getTransPorts().size());
						}

						//读取下一个
						if(uploadThread.getTransPorts().size() == 0)
						{
							Log.d(TAG, "上传线程已结束");
							uploadThread = null;
						}
						else
						{
							uploadThread.notifyTask();
						}
					}

                    if (listener != null)
                    {
                        listener.onUploadFinished();
                    }
                }
			}
			else
			{
				if (type == 1048576)
				{
					downloadingInfo = null;

					if (downloadThread != null)
					{
						if(downloadThread.getTransPorts() != null && downloadThread.getTransPorts().size() > 0)
						{
							downloadThread.getTransPorts().clear();
							downloadThread = null;
						}
					}

					Log.d(TAG, "编辑状态 : OnComplete 下载线程, 已停止!");
				}
				else if (type == 4096)
				{
					uploadingInfo = null;

					if (uploadThread != null)
					{
						if(uploadThread.getTransPorts() != null && uploadThread.getTransPorts().size() > 0)
						{
							uploadThread.getTransPorts().clear();
							uploadThread = null;
						}
					}

					Log.d(TAG, "编辑状态 : OnComplete 上传线程, 已停止!");
				}
			}

			notifyStatus();
            Log.d(TAG, "OnError");
		}
	};

	/** One listener for the manager's life, so repeated monitorNetwork calls don't add more. */
	private final NetworkMonitor.NetworkListener networkListener = new NetworkMonitor.NetworkListener()
		{
			@Override
			public void onNetworkChanged(int networkStatus)
			{
				//网络状态发生改变
				if (networkStatus != -1)
				{
                    Log.d(TAG, "网络已连接");
                    if ((Configure.isWifiTransportImgs() && NetWorkUtils.isWifiConnected(context))
                            || (!Configure.isWifiTransportImgs() && (NetWorkUtils.isNetworkAvailable(context))))
                    {
                        resumeWaitingTasks();
                    }
                }
                else
                {
					Log.d(TAG, "无网络连接");
				}
			}
		};

	/**
	 * Unregisters the monitor before adding the listener, then registers it again with this
	 * manager's context.
	 */
	public void monitorNetwork()
	{
		NetworkMonitor monitor = NetworkMonitor.getInstance();
		monitor.unregister();
		monitor.addListener(networkListener);
		monitor.register(context);
	}

	/**
	 * Entry point for new tasks. Each task gets a fresh id from nextId and the given status, the
	 * list is saved in the background, and then it is enqueued by direction. An operation_type
	 * other than 32770 or 36866 is saved but not enqueued, and a null or empty list only shows a
	 * toast.
	 */
	public void setTransInfos(final List<TransPortInfo> transInfos, int operation_type)
	{
		if ((transInfos != null && (transInfos == null || transInfos.size() != 0)))
		{
            Log.d(TAG, "setTransInfos");
            for (int i = 0; i < transInfos.size(); i++)
			{
				TransPortInfo info = transInfos.get(i);
				info.setActId(nextId());
				info.setStatus(operation_type);
			}

			// The insert works on a copy, because enqueueing may keep this same list as the
			// map's own queue.
			final List<TransPortInfo> insertInfos = new ArrayList<>(transInfos);
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					synchronized (LOCK)
					{
						sqlHelper.insertTransPorts(insertInfos);
					}
				}
			}).start();

			if (operation_type == 32770)
			{
				enqueueUploads(transInfos);
			}
			else if (operation_type == 36866)
			{
				enqueueDownloads(transInfos);
			}
		}
		else
		{
			ToastUtils.showToast(context, "选图异常,请重新选图!");
		}
	}

	/**
	 * 添加到上传队列
	 */
	public void enqueueUploads(List<TransPortInfo> uploads)
	{
		// Both cached credentials must be non-empty; otherwise nothing is queued and a login-again
		// toast is shown instead.
		if (accountId != null && accountToken != null && !TextUtils.isEmpty(accountId) && !TextUtils
				.isEmpty(accountToken))
		{
            // One target list is chosen for the whole batch, and progress is reset to 0 in each
            // case. With the wifi-only setting on and no wifi, tasks go to 32769 (waiting). With
            // no network at all, they go to 32771 (failed). Otherwise they go to 32770 (in
            // progress) and the thread is started.
            if (Configure.isWifiTransportImgs() && !NetWorkUtils.isWifiConnected(context))
			{
                for (int i = 0; i < uploads.size(); i++)
				{
					TransPortInfo info = uploads.get(i);
					info.setProgress(0);
					info.setStatus(32769);
                }

				if (queues.containsKey(32769))
				{
					queues.get(32769).addAll(uploads);
				}
				else
				{
					// When the key is absent, the caller's list object itself becomes the map's
					// queue, so later changes to that list show up in queues.
					queues.put(32769, uploads);
				}
				Log.d(TAG, "setUpLoadType = " + "WIFI");
                notifyStatus();
            }
            else if (!NetWorkUtils.isNetworkAvailable(context))
            {
				for (int i = 0; i < uploads.size(); i++)
				{
					TransPortInfo info = uploads.get(i);
					info.setProgress(0);
					info.setStatus(32771);
				}

                if (queues.containsKey(32771))
                {
					queues.get(32771).addAll(uploads);
                }
                else
                {
					queues.put(32771, uploads);
                }
                notifyStatus();
            }
			else
			{
				for (int i = 0; i < uploads.size(); i++)
				{
					TransPortInfo info = uploads.get(i);
					info.setProgress(0);
					info.setStatus(32770);
				}

				if (queues.containsKey(32770))
				{
					queues.get(32770).addAll(uploads);
				}
				else
				{
					queues.put(32770, uploads);
				}
				notifyStatus();

				// Only the in-progress case starts a transfer; the waiting and failed cases just
				// update the lists and report through notifyStatus.
				startUploadThread();
			}

		}
		else
		{
			ToastUtils.showToast(context, ChangeLanguageHelper.getString(R.string.toast_permission_failed_login_again));
		}
	}

    /**
     * Hands the whole in-progress list to the upload thread. The storage listener is added only
     * when a new thread object is built. If the thread is already alive, only its type and list
     * are set again and start is not called.
     */
    private void startUploadThread()
    {
        List<TransPortInfo> uploadList = queues.get(32770);
        if (uploadThread == null)
		{
			StorageReceiver.addListener(cloudListener);
			uploadThread = new CATransThread(context, handler);
		}
		uploadThread.setType(32770);
		uploadThread.setTransPorts(uploadList);
        if (uploadThread != null && !uploadThread.isAlive())
        {
            uploadThread.start();
            Log.d(TAG, "上传线程已启动");
        }
    }

    /**
     * 添加到下载队列
     */
    public void enqueueDownloads(List<TransPortInfo> downloads)
    {
        // Mirrors enqueueUploads, using the download statuses 36865 (waiting), 36867 (failed) and
        // 36866 (in progress).
        if (accountId != null && accountToken != null && !TextUtils.isEmpty(accountId) && !TextUtils
                .isEmpty(accountToken))
        {
            if (Configure.isWifiTransportImgs() && !NetWorkUtils.isWifiConnected(context))
            {
				for (int i = 0; i < downloads.size(); i++)
				{
					TransPortInfo info = downloads.get(i);
					info.setProgress(0);
					info.setStatus(36865);
                }

				if (queues.containsKey(36865))
				{
					queues.get(36865).addAll(downloads);
				}
				else
				{
					queues.put(36865, downloads);
				}
                notifyStatus();
            }
            else if (!NetWorkUtils.isNetworkAvailable(context))
            {
				for (int i = 0; i < downloads.size(); i++)
				{
					TransPortInfo info = downloads.get(i);
					info.setProgress(0);
					info.setStatus(36867);
                }

				if (queues.containsKey(36867))
				{
					queues.get(36867).addAll(downloads);
				}
				else
				{
					queues.put(36867, downloads);
				}
                notifyStatus();
            }
			else
			{
				for (int i = 0; i < downloads.size(); i++)
				{
					TransPortInfo info = downloads.get(i);
					info.setProgress(0);
					info.setStatus(36866);
				}

				if (queues.containsKey(36866))
				{
					queues.get(36866).addAll(downloads);
				}
				else
				{
					queues.put(36866, downloads);
				}
				notifyStatus();

				startDownloadThread();
			}
        }
        else
        {
            ToastUtils.showToast(context, ChangeLanguageHelper.getString(R.string.toast_permission_failed_login_again));
        }
    }

    /**
     * Mirrors startUploadThread for the download thread and the 36866 list.
     */
    private void startDownloadThread()
    {
        List<TransPortInfo> downloadList = queues.get(36866);
        if (downloadThread == null)
		{
			StorageReceiver.addListener(cloudListener);
			downloadThread = new CATransThread(context, handler);
		}
		downloadThread.setType(36866);
		downloadThread.setTransPorts(downloadList);
        if (downloadThread != null && !downloadThread.isAlive())
        {
            downloadThread.start();
            Log.d(TAG, "下载线程已启动");
        }
    }

	/**
	 * callback 状态回调
	 * 状态 : 1 进行中或等待 wifi, -1 有失败, 32772 全部上传成功, 36868 全部下载成功, 0 无
	 */
	public void notifyStatus()
	{
		// A key that was never put leaves its local as null, and each null is treated like an
		// empty list below.
		List<TransPortInfo> uploads = null;
		if (queues.containsKey(32770))
		{
			uploads = queues.get(32770);
		}

		List<TransPortInfo> failedUploads = null;
		if (queues.containsKey(32771))
		{
			failedUploads = queues.get(32771);
		}

		List<TransPortInfo> waitWifiUploads = null;
		if (queues.containsKey(32769))
		{
			waitWifiUploads = queues.get(32769);
		}

		List<TransPortInfo> downloads = null;
		if (queues.containsKey(36866))
		{
			downloads = queues.get(36866);
		}

		List<TransPortInfo> failedDownloads = null;
		if (queues.containsKey(36867))
		{
			failedDownloads = queues.get(36867);
		}

		List<TransPortInfo> waitWifiDownloads = null;
		if (queues.containsKey(36865))
		{
			waitWifiDownloads = queues.get(36865);
		}

		String subTitle = "";
		int status = 0;
		// In-progress tasks take priority, then failed tasks, then waiting tasks, and a lower
		// group is left out of the subtitle while a higher one is present. Example: 3 uploading
		// and 2 failed downloads give status 1, with only the uploading count in the subtitle.
		if ((uploads != null && uploads.size() > 0) || downloads != null && downloads.size() > 0)
		{
			if (uploads != null && uploads.size() > 0)
			{
				subTitle = uploads.size() + ChangeLanguageHelper.getString(R.string.cloudalbumconfiginit1_images_uploading);

				lastStatus = 211;
			}

			if (downloads != null && downloads.size() > 0)
			{
				subTitle += downloads.size() + ChangeLanguageHelper.getString(R.string.cloudalbumconfiginit1_images_downloading);
				// When both directions are active, the download marker overwrites the upload one,
				// so only the download success can be reported afterwards.
				lastStatus = 985;
			}

			status = 1;
		}
		else if ((failedUploads != null && failedUploads.size() > 0) || (failedDownloads != null && failedDownloads
				.size() > 0))
		{
			if (failedUploads != null && failedUploads.size() > 0)
			{
				subTitle += failedUploads.size() + ChangeLanguageHelper.getString(R.string.cloudalbumconfiginit1_images_uploading_failed);
			}

			if (failedDownloads != null && failedDownloads.size() > 0)
			{
				subTitle += failedDownloads.size() + ChangeLanguageHelper.getString(R.string.cloudalbumconfiginit1_images_downloading_failed);
			}

			status = -1;
			// Any failure clears the marker, so no all-success status follows a batch that ended
			// with failures.
			lastStatus = 0;
		}
		else if ((waitWifiUploads != null && waitWifiUploads.size() > 0) || (waitWifiDownloads != null && waitWifiDownloads.size() > 0))
		{
			if (waitWifiUploads != null && waitWifiUploads.size() > 0)
			{
				subTitle += waitWifiUploads.size() + ChangeLanguageHelper.getString(R.string.cloudalbumconfiginit1_images_uploading_wait_wifi);
			}

			if (waitWifiDownloads != null && waitWifiDownloads.size() > 0)
			{
				subTitle += waitWifiDownloads.size() + ChangeLanguageHelper.getString(R.string.cloudalbumconfiginit1_images_downloading_wait_wifi);
			}

			status = 1;
		}
		else
		{
			// Reached only when every list is empty or absent. A success status needs the matching
			// in-progress list to exist and be empty; when that list was never created, status
			// stays 0 and the marker is kept.
			if (lastStatus != 0)
			{
				if ((lastStatus == 211) && uploads != null && uploads.size() == 0)
				{
					subTitle += ChangeLanguageHelper.getString(R.string.cloudalbumconfiginit1_images_uploading_all_success);
					lastStatus = 0;
					status = 32772;
				}
				else if ((lastStatus == 985) && downloads != null && downloads.size() == 0)
				{
					subTitle += ChangeLanguageHelper.getString(R.string.cloudalbumconfiginit1_images_downloading_all_success);
					lastStatus = 0;
					status = 36868;
				}
				else
				{
					status = 0;
				}
			}
		}

		// Runs on every call, so when nothing is queued the callbacks still receive status 0 with
		// an empty subtitle.
		for (int i = 0; i < callbacks.size(); i++)
		{
			callbacks.get(i).onStatusChanged(status, subTitle);
		}
	}

	/**
	 * 任务找寻算法 遍历 任务池, 先找到type -> 查找任务
	 *
	 * @param acID     任务 id
	 * @param type     任务状态
	 * @param progress 要更新的进度, 负数时不更新
	 * @return 返回查找到的任务
	 */
	public TransPortInfo findInfo(int acID, int type, int progress)
	{
		// Searches only the list stored under the given status, in order, and returns the first
		// task with a matching id. It returns null when that status has no list or no task
		// matches. Callers in this class pass 0 or the reported percent as progress.
		if (queues.containsKey(type))
		{
			List<TransPortInfo> infos = queues.get(type);
			for (int i = 0; i < infos.size(); i++)
			{
				if (acID == infos.get(i).getActId())
				{
					//查找到对应任务, 就更新进度
					if (progress >= 0)
					{
						infos.get(i).setProgress(progress);
					}
					return infos.get(i);
				}
			}
		}

		return null;
	}

	public void addCallBack(TransInfoCallBack callBack)
	{
		// A null callback is ignored, and the same callback added twice is called twice.
		if (callBack != null)
        {
            callbacks.add(callBack);
        }
	}

	public void removeCallBack(TransInfoCallBack callBack)
	{
		// Removes one occurrence per call.
		if (callbacks.contains(callBack))
		{
            callbacks.remove(callBack);
        }
	}

    public interface TransInfoCallBack
    {
        /**
         * status takes one of the values listed on notifyStatus, and subTitle is empty when that
         * status is 0.
         */
        void onStatusChanged(int status, String subTitle);
    }
}
