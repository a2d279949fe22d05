/*
 * Tracks pending opus publications in a shared static list and runs each one through a two-phase
 * publish on a dedicated worker thread. postOpus replaces any queued entry with the same id, then
 * posts MSG_PUBLISH. The handler reports a starting progress and hands the entry's uploadData to
 * AliyunUploadManager.uploadBatchConcurrent. Once every photo has a URL, it calls
 * ReqData.publishArticleWithPhotos. Outcomes reach the entry's OnPostListener list, and the
 * canceled flag set by cancelPublish silences them; successful or cancelled entries leave the
 * list, while failed ones stay in it.
 */
package com.velrivex.common.friendpage;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.velrivex.common.aliyun.AliyunUploadManager;
import com.velrivex.common.mypage.ReqData;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.share.ShareData;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;

import java.util.ArrayList;
import java.util.List;

public class PostOpusManagerV2
{
	/**
	 * Created lazily by getInstance. Each construction starts its own worker thread.
	 */
	private static PostOpusManagerV2 instance;
	/**
	 * Static, so every instance shares it. It holds entries that are queued or in flight, with at
	 * most one per id when they are added through postOpus.
	 */
	private static ArrayList<PostOpusInfo> postOpusList = new ArrayList<PostOpusInfo>();

	public static final int STATUS_INIT = 5;
	public static final int STATUS_UPLOADING = 5;
	public static final int STATUS_CHECKING = 8;
	public static final int STATUS_DONE = 1;
	public static final int STATUS_FAILED = 3;
	public static final int STATUS_CANCELED = 7;

	public static final int MSG_PUBLISH = 17;
	public static final int MSG_CANCEL_PUBLISH = 19;

	public static class PostOpusInfo
	{
		/**
		 * Key used by postOpus and removePostOpus to find and replace entries.
		 */
		public long id;
		public String title;
		public String tag;
		public String coverPath;
		public String category;
		public String content;
		public int status = STATUS_INIT;
		/**
		 * Step counts reported to listeners. Zero means unset, and the publish handler then fills
		 * in defaults before uploading.
		 */
		public long progressTotal;
		public long progressDone;
		public PageDataInfo.OpusInfo opusInfo;
		public List<PageDataInfo.EditImageInfo> editImages;
		/**
		 * Passed through to the publish request. The value 2 also changes how upload progress is
		 * counted in onProgress.
		 */
		public int postType = 1;
		public String videoPath;
		public String uid;
		public String[] imagePaths;
		//上传进度监听器
		public ArrayList<OnPostListener> listeners = new ArrayList<OnPostListener>();
		public int extraFlags;
		public int extraCount;
		/**
		 * MSG_PUBLISH does nothing unless this is non-null. Its photos carry the uploaded URLs
		 * that onSuccess checks, and cancelPublish marks it cancelled.
		 */
		public AliyunUploadManager.MultiUploadData uploadData;

		//话题
		public String topicName;
		public String topicId;

		public PageDataInfo.ActivityInfo activityInfo;

		//位置
		public String locationName;
		public String address;

		//转发
		public ShareData.ShareExtraInfo shareExtraInfo;

		/**
		 * Once set, upload and publish callbacks skip every listener call. Nothing in this class
		 * clears it.
		 */
		private boolean canceled = false;

		//添加一个上传进度监听器
		public void addOnPostListener(OnPostListener listener)
		{
			if (this.listeners == null || listener == null)
			{
				return;
			}

			this.listeners.add(listener);
		}

		//删除一个上传进度监听器
		public void removeOnPostListener(OnPostListener listener)
		{
			if (this.listeners == null || listener == null)
			{
				return;
			}

			if (this.listeners.contains(listener))
			{
				this.listeners.remove(listener);
			}
		}

		/**
		 * Sets canceled first so any upload or publish callback arriving later skips listeners. It
		 * then flags uploadData as cancelled, drops the entry from the shared list and broadcasts
		 * AFTER_CANCEL_PUBLISH.
		 */
		public void cancelPublish()
		{
			canceled = true;
			status = STATUS_CANCELED;

			if (uploadData != null)
			{
				uploadData.setCancelled(true);
			}

			PostOpusManagerV2.getInstance().removePostOpus(id);
			Event.dispatch(EventId.AFTER_CANCEL_PUBLISH);
		}
	}


	public static PostOpusManagerV2 getInstance()
	{
		if (instance == null)
		{
			instance = new PostOpusManagerV2();
		}

		return instance;
	}

	public ArrayList<PostOpusInfo> getPostOpusList()
	{
		return postOpusList;
	}

	//发布作品
	public void postOpus(PostOpusInfo postOpusInfo)
	{
		if (postOpusList != null && postOpusInfo != null)
		{
			removePostOpus(postOpusInfo.id);
			postOpusList.add(postOpusInfo);
		}

		Message msg = handler.obtainMessage();
		msg.what = MSG_PUBLISH;
		msg.obj = postOpusInfo;
		handler.sendMessage(msg);
	}

	public void onPostOpusChanged(PostOpusInfo postOpusInfo)
	{

	}

	//删除一个上传项
	public void removePostOpus(long id)
	{
		if (postOpusList == null || postOpusList.size() <= 0)
		{
			return;
		}

		for (int i = 0; i < postOpusList.size(); i++)
		{
			PostOpusInfo item = postOpusList.get(i);
			if (item.id == id)
			{
				postOpusList.remove(i);
				return;
			}
		}
	}

	//发布结果监听接口
	public interface OnPostListener
	{
		//上传成功
		void onPostSuccess();

		//上传百分比发生变化
		void onPostProgress(long done, long total);

		//上传失败
		void onPostFailed();
	}

	/**
	 * Handler messages are processed one at a time on this thread, in arrival order.
	 */
	private HandlerThread workerThread = new HandlerThread("post_opus_thread");
	private Handler handler;

	public PostOpusManagerV2()
	{
		workerThread.start();
		handler = new Handler(workerThread.getLooper())
		{
			@Override
			public void handleMessage(final Message msg)
			{
				super.handleMessage(msg);
				switch (msg.what)
				{
					case MSG_PUBLISH:
					{
						final PostOpusInfo info = (PostOpusInfo) msg.obj;
						if (info != null && info.uploadData != null)
						{
							// Default step count is one per edit image plus two extra. For
							// example, 3 images give progressTotal 5 and an initial report of 1/5,
							// so listeners see movement before any image finishes.
							if (info.progressTotal == 0)
							{
								info.progressTotal = info.editImages.size() + 2;
							}

							if (info.progressDone == 0)
							{
								info.progressDone = 1;
							}

							// Listeners get a first progress report before the upload starts.
							info.status = STATUS_UPLOADING;
							for (int i = 0; i < info.listeners.size(); i++)
							{
								info.listeners.get(i).onPostProgress(info.progressDone, info.progressTotal);
							}

							AliyunUploadManager.uploadBatchConcurrent(info.uploadData, new AliyunUploadManager.MutliUploadListener()
							{
								@Override
								public void onProgress(long done, long total)
								{
									info.status = STATUS_UPLOADING;
									// postType 2 counts one extra step after the upload. Other
									// types add a leading and a trailing step: done 2 of total 3
									// reports 3/5, and a finished upload reports 4/5, which leaves
									// the last step for the publish request.
									if (info.postType == 2)
									{
										info.progressDone = done;
										info.progressTotal = total + 1;
									}
									else
									{
										info.progressDone = done + 1;
										info.progressTotal = total + 2;
									}

									for (int i = 0; i < info.listeners.size(); i++)
									{
										info.listeners.get(i).onPostProgress(info.progressDone, info.progressTotal);
									}
								}

								@Override
								public void onFailure()
								{
									info.status = STATUS_FAILED;
									// A cancelled entry still ends in STATUS_FAILED here, but
									// listeners are not told.
									if(!info.canceled)
									{
										if (info.listeners != null)
										{
											for (int i = 0; i < info.listeners.size(); i++)
											{
												info.listeners.get(i).onPostFailed();
											}
										}
									}
								}

								@Override
								public void onSuccess()
								{
									// CHECKING covers both the URL check and the publish request,
									// which runs synchronously inside this callback.
									info.status = STATUS_CHECKING;
									//检测是否所有的图片都上传成功
									try
									{
										for (int i = 0; i < info.uploadData.photos.size(); i++)
										{
											// An empty URL means that photo did not upload. One
											// such photo fails the whole post before any publish
											// request is made.
											if (TextUtils.isEmpty(info.uploadData.photos.get(i).url))
											{
												//有一张失败,则全部失败
												info.status = STATUS_FAILED;
												if(!info.canceled)
												{
													if (info.listeners != null)
													{
														for (int j = 0; j < info.listeners.size(); j++)
														{
															info.listeners.get(j).onPostFailed();
														}
													}
												}
												return;
											}
										}
									}
									catch (Exception e)
									{
										// An exception during the check ends the attempt with no
										// listener callback and no publish request.
										e.printStackTrace();
										return;
									}

									PageDataInfo.ResultMessage mr = ReqData.publishArticleWithPhotos(info.imagePaths,
										info.content, info.uploadData.photos, info.topicName, info.topicId, info.locationName, info.address, info.activityInfo, info.postType, info.shareExtraInfo);
									// Only a non-null result with errorCode 0 counts as success. A
									// null result or any other code takes the failure branch.
									if (mr != null && mr.errorCode == 0)
									{
										//上传成功
										if(!info.canceled)
										{
											if (info.listeners != null)
											{
												// The entry leaves the shared list before listeners
												// run, so a listener reading getPostOpusList no
												// longer sees it.
												info.status = STATUS_DONE;
												//从当前上传列表中删除任务
												removePostOpus(info.id);
												for (int k = 0; k < info.listeners.size(); k++)
												{
													info.listeners.get(k).onPostSuccess();
												}
											}
										}
									}
									else
									{
										//上传失败
										if(!info.canceled)
										{
											if (info.listeners != null)
											{
												info.status = STATUS_FAILED;
												for (int m = 0; m < info.listeners.size(); m++)
												{
													info.listeners.get(m).onPostFailed();
												}
											}
										}
									}
								}
							});
						}

						break;
					}
				}
			}
		};
	}
}
