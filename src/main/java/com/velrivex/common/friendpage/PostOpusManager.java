/*
 * Singleton that queues opus posts and runs each one on a single background HandlerThread: an
 * optional file upload through AliyunUploadManager, then a publish call through ReqData. submit
 * records the task in a static pending list, replacing any task with the same taskId, and sends
 * MSG_POST. The worker either publishes a ready http URL directly or uploads localPath first and
 * publishes from the upload success callback. Progress, success and failure go to each task's
 * listeners on the thread that reaches them, and success or cancel removes the task from the
 * pending list.
 */
package com.velrivex.common.friendpage;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.velrivex.common.aliyun.AliyunUploadManager;
import com.velrivex.common.mypage.ReqData;
import com.velrivex.common.serverapi.PageDataInfo;

import java.util.ArrayList;
import java.util.List;

public class PostOpusManager {
	//状态：上传中
	public static final int STATUS_UPLOADING        = 5;
	//状态：上传成功
	public static final int STATUS_SUCCESS          = 1;
	//状态：上传失败
	public static final int STATUS_FAILED           = 3;
	//状态：发布中
	public static final int STATUS_SENDING          = 5;
	//状态：已取消（不是失败）
	public static final int STATUS_CANCELLED		= 7;
    //状态：提交服务器调接口
    public static final int STATUS_SUBMITTING       = 8;

	/**
	 * The only message code workHandler acts on.
	 */
	public static final int MSG_POST = 17;
	public static final int MSG_RESEND = 19;

	private static PostOpusManager instance;

	/**
	 * Static and read by pages through getPendingList; submit adds to it on the caller's thread,
	 * and removeTask drops from it when a task succeeds or is cancelled.
	 */
	private static ArrayList<PostOpusInfo> pendingTasks = new ArrayList<>();

	private HandlerThread workThread;
	private Handler workHandler;

	/**
	 * One post task; status starts at STATUS_SENDING, whose value 5 is also STATUS_UPLOADING.
	 */
	public static class PostOpusInfo {
		public long                                 taskId;
		public String                               title;
		public String                               content;
		public int                                  category;
		public String                               localPath;
		public String                               uploadedUrl;
		public int                                  flag;
		public long                                 totalBytes;
		public long                                 uploadedBytes;
		public int                                  status      = STATUS_SENDING;
		public List<PageDataInfo.EditImageInfo> images;
		public String[]								tags;
		public ArrayList<OnPostListener>				listeners   = new ArrayList<OnPostListener>();
		/**
		 * Checked before publishing and before results are reported, so a cancelled task reports
		 * no outcome.
		 */
		private boolean							cancelled = false;
		public void addOnPostListener(OnPostListener l)
		{
			// Duplicates are allowed, so adding the same listener twice makes it fire twice.
			if(listeners != null && l != null)
				listeners.add(l);
		}
		public void removeOnPostListener(OnPostListener l)
		{
			if(listeners != null && l != null && listeners.contains(l))
				listeners.remove(l);
		}
		/**
		 * Work already under way is not stopped; it only stops reporting once it sees the flag.
		 */
		public void cancel()
		{
			cancelled  = true;
			status = STATUS_CANCELLED;
			getInstance().removeTask(this.taskId);

		}
	}

	public static interface OnPostListener {
		public void onPostSuccess();

		public void onPostProgress(long finishSize, long totalSize);

		public void onPostFailed();
	}

	public PostOpusManager() {
		workThread = new HandlerThread("post_opus_thread");
		workThread.start();

		// Bound to workThread's looper, so MSG_POST handling, including the publish call on the
		// ready-URL path, runs off the caller's thread.
		workHandler = new Handler(workThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
					case MSG_POST: {
						final PostOpusInfo task = (PostOpusInfo) msg.obj;

						// An uploadedUrl starting with "http" means the file is already uploaded,
						// for example after a failed publish, so only the publish is repeated,
						// after a 100 of 100 progress report.
						if (task != null && !TextUtils.isEmpty(task.uploadedUrl) && task.uploadedUrl.startsWith("http"))
						{
							//监听列表不为空
							if(task.listeners != null)
							{
								task.status = STATUS_UPLOADING;
								task.totalBytes = 100;
								task.uploadedBytes = 100;

								for(int n = 0; n < task.listeners.size(); n ++)
								{
									task.listeners.get(n).onPostProgress(100, 100);
								}
							}
							if(task.cancelled)
								return;


							task.status = STATUS_SUBMITTING;
							// A null result or a non-zero errorCode counts as failure.
							PageDataInfo.ResultMessage msgInfo = ReqData.publishOpus(task.tags, task.content, task.uploadedUrl, task.category, task.flag);
							if(msgInfo == null || msgInfo.errorCode != 0)
							{

								if(!task.cancelled){
									if(task.listeners != null)
									{
										task.status = STATUS_FAILED;
										for(int n = 0; n < task.listeners.size(); n ++)
										{
											task.listeners.get(n).onPostFailed();
										}
									}
								}
							}
							else
							{

								if(!task.cancelled){
									if(task.listeners != null)
									{
										task.status = STATUS_SUCCESS;
										// Removed before listeners run, so a listener reading the
										// pending list no longer sees this task.
										removeTask(task.taskId);
										for(int n = 0; n < task.listeners.size(); n ++)
										{
											task.listeners.get(n).onPostSuccess();
										}
									}

								}
							}
						}
						else if (task != null && !TextUtils.isEmpty(task.localPath))
						{
							// Every listener first gets 0 of 100, before any byte counts arrive.
							task.status = STATUS_UPLOADING;
							for(int n = 0; n < task.listeners.size(); n ++)
							{
								task.listeners.get(n).onPostProgress(0, 100);
							}

							//图片上传到服务器
							AliyunUploadManager.uploadFile(task.localPath, new AliyunUploadManager.UploadListener() {
								@Override
								public void onProgress(long uploadBytes, long totalBytes) {
									if(!task.cancelled)
									{
										if(task.listeners != null)
										{
											task.status = STATUS_UPLOADING;
											task.totalBytes = totalBytes;
											task.uploadedBytes = uploadBytes;

											if(task.listeners != null && task.listeners.size() > 0)
											{
												// Only the most recently added listener receives
												// byte progress.
												task.listeners.get(task.listeners.size()-1).onPostProgress(uploadBytes, totalBytes);
											}
										}
									}
								}

								@Override
								public void onFailure() {
									if(!task.cancelled)
									{
										if(task.listeners != null)
										{
											task.status = STATUS_FAILED;

											for(int n = 0; n < task.listeners.size(); n ++)
											{
												task.listeners.get(n).onPostFailed();
											}
										}
									}
								}

								@Override
								public void onSuccess(String url)
								{
									// Stored even when cancelled, so a resubmitted task takes the
									// ready-URL path and skips the upload.
									task.uploadedUrl = url;
									if(!task.cancelled)
									{
										task.status = STATUS_SUBMITTING;

										PageDataInfo.ResultMessage msgInfo = ReqData.publishOpus(task.tags,  task.content, task.uploadedUrl, task.category, task.flag);
										if(msgInfo != null && msgInfo.errorCode == 0)
										{
											if(task.listeners != null)
											{
												task.status = STATUS_SUCCESS;
												removeTask(task.taskId);
												for(int n = 0; n < task.listeners.size(); n ++)
												{
													task.listeners.get(n).onPostSuccess();
												}
											}
										}
										else
										{
											if(task.listeners != null)
											{
												task.status = STATUS_FAILED;
												for(int n = 0; n < task.listeners.size(); n ++)
												{
													task.listeners.get(n).onPostFailed();
												}
											}

										}

									}
								}
							});
						}
						else		//图片路径为空时直接返回，不调保存接口
						{
							// With neither URL nor path, nothing happens, and the task stays
							// pending with its status unchanged.
							break;
						}
						break;
					}
				}
			}
		};
	}

	/**
	 * Created on first call; the constructor starts the worker thread.
	 */
	public static PostOpusManager getInstance() {
		if (instance == null) {
			instance = new PostOpusManager();
		}

		return instance;
	}

	public ArrayList<PostOpusInfo> getPendingList()
	{
		return pendingTasks;
	}

	/**
	 * Removing the same taskId first keeps resubmission from duplicating an entry; the message is
	 * sent even for null data, which the worker ignores.
	 */
	public void submit(PostOpusInfo data) {
		if(pendingTasks != null && data != null)
		{
			removeTask(data.taskId);
			pendingTasks.add(data);
		}

		Message msg = workHandler.obtainMessage();
		msg.what = MSG_POST;
		msg.obj = data;
		workHandler.sendMessage(msg);
	}

	public void onTaskUpdated(PostOpusInfo taskInfo) {
	}

	/**
	 * Linear scan that removes only the first task with a matching id.
	 */
	public void removeTask(long taskId)
	{
		if(pendingTasks != null && pendingTasks.size() > 0)
		{
			for(int n = 0; n < pendingTasks.size(); n ++)
			{
				if(pendingTasks.get(n).taskId == taskId)
				{
					pendingTasks.remove(n);
					break;
				}
			}
		}
	}
}
