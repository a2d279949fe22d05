/*
 * Publishes circle post drafts in the background. publish stores the listener and queues
 * uploadImages on a three-thread pool. That task re-saves the draft's photos to cache files when
 * needed, batch-uploads them with AliyunUploadManager, and then calls submitPost to build the body
 * and create the post. Progress and results go back through a Handler, with progress rising from 5
 * to 98. The draft object carries the shared state (progress, step, active, failed) that the
 * worker, the upload callbacks and the caller all read and write. An in-memory list of drafts can
 * be looked up by uuid.
 */
package com.velrivex.common.circle;

import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;

import cn.garmevio.utils.MyBitmapFactoryV2;

import com.velrivex.common.aliyun.AliyunUploadManager;
import com.velrivex.common.aliyun.AliyunUploadManager.MultiUploadData;
import com.velrivex.common.aliyun.AliyunUploadManager.MutliUploadListener;
import com.velrivex.common.circle.CircleInfo.DraftsInfo;
import com.velrivex.common.circle.CirclePageModel.ContentInfo;
import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.serverapi.PageDataInfo.AliyunUploadPhotoResultInfo;
import com.velrivex.common.serverapi.PageDataInfo.CreatePost;
import com.velrivex.common.serverapi.PageDataInfo.ImageRect;
import com.velrivex.utils.Utils;
import com.garnefen.circle.CommunityLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;

public class ThreadReleaseManager {
	/**
	 * A fixed pool of three threads, so at most three drafts run their upload steps at once and
	 * later submissions queue.
	 */
	private ExecutorService executor = null;
	/**
	 * Created with the no-argument constructor, so it posts to the Looper of the thread that first
	 * calls getInstance; that thread must have a Looper.
	 */
	private Handler handler;
	private String content = null;
	/**
	 * The share of the progress bar given to image uploads; it sits between the starting 5 set in
	 * uploadImages and the 98 set in submitPost.
	 */
	private int progressTotal = 93;
	private static ThreadReleaseManager instance;
	/**
	 * A single shared listener: each publish call replaces it, so callbacks from drafts still in
	 * flight go to the newest listener.
	 */
	private ReleaseListener listener;
	private ArrayList<DraftsInfo> drafts;
	
	private ThreadReleaseManager() {
		if(handler == null) handler = new Handler();
		if(executor == null) executor = Executors.newFixedThreadPool(3);
	}
	
	public static ThreadReleaseManager getInstance() {
		if(instance == null) {
			synchronized (ThreadReleaseManager.class) {
				if(instance == null) instance = new ThreadReleaseManager();
			}
		}
		return instance;
	}
	
	/**
	 * A null result becomes a CreatePost with errorCode -1 and a fixed failure message in
	 * requestId, so the listener always receives an object. The listener is checked at call time
	 * but used when the Runnable runs.
	 */
	private void notifyPostResult(final CreatePost result, final DraftsInfo draft) {
		if(listener != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(result != null) { 
						listener.onResult(result, draft);
					}
					else {
						CreatePost blankPost = new CreatePost();
						blankPost.errorCode = -1;
						blankPost.requestId = "发布失败";
						listener.onResult(blankPost, draft);
					}
				}
			});
		}
	}
	
	private void notifyProgress(final int progress, final DraftsInfo draft) {
		if(listener != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Progress is dropped for drafts whose progressHidden is not 0; results from
					// notifyPostResult are still delivered.
					if (draft.progressHidden == 0){
						listener.onProgress(progress, draft);
					}
				}
			});
		}
	}
	
	protected void uploadImages(final DraftsInfo draft) {
		executor.submit(new Runnable() {
			@Override
			public void run() {
				draft.sendState = 1;
				draft.taskState = 1;//任务已进行
				
				draft.progress = 5;
				final JSONArray imgUrlArray = new JSONArray();
				final JSONArray pathArray = new JSONArray();
				final ArrayList<ImageRect> rectArray = new ArrayList<ImageRect>();
				try {
					// Type 1 drafts get credit for photos whose url already starts with http.
					// Example: 4 photos give progressStep 93/5 = 18, and with 2 already uploaded
					// progress becomes 5 + 2*18 = 41.
					if (draft.type==1) {
						if (draft.uploadData != null && draft.uploadData.photos != null && draft.uploadData.photos.size() > 0){					
							draft.imageCount = draft.uploadData.photos.size();
							draft.progressStep = progressTotal / (draft.imageCount + 1);//上传图片每部份比例
							int completeCount = 0;//已上传成功数量
							for (int i = 0; i < draft.imageCount; i ++){
								if (!TextUtils.isEmpty(draft.uploadData.photos.get(i).url) && draft.uploadData.photos.get(i).url.startsWith("http")) {
									completeCount++;
								}
							}							
							draft.progress = draft.progress + completeCount *(draft.progressStep);
						}
					}
					notifyProgress(draft.progress, draft);
					if (draft.uploadData != null && draft.uploadData.photos != null && draft.uploadData.photos.size() > 0) {
						draft.imageCount = draft.uploadData.photos.size();
						draft.progressStep = progressTotal / (draft.imageCount + 1);//上传图片每部份比例
						File fileCache = null;
						if(!TextUtils.isEmpty(draft.cachePath)) {
							fileCache = new File(draft.cachePath);
						}
						// Photos are decoded and re-saved only when no cache file exists;
						// otherwise the existing uploadData is sent as it is.
						if(TextUtils.isEmpty(draft.cachePath) || fileCache == null || !fileCache.exists()) {
							// The rebuilt list keeps only the saved path and extra of each photo.
							// A photo that fails to decode still gets an entry with no path.
							// cachePath ends up pointing at the last saved file.
							MultiUploadData uploadData = new MultiUploadData();
							uploadData.photos = new ArrayList<AliyunUploadPhotoResultInfo>();
							for (int i = 0; i < draft.uploadData.photos.size(); i++) {
								AliyunUploadPhotoResultInfo infoItem = new AliyunUploadPhotoResultInfo();
								Bitmap bitmap = MyBitmapFactoryV2.decodeBitmap(CommunityLayout.appContext,
										draft.uploadData.photos.get(i).path, 2048, 2048);
								if (bitmap != null) {
									infoItem.path = Utils.saveBitmapToFile(bitmap);
									draft.cachePath = infoItem.path;//缓存到草稿箱
									infoItem.extra = draft.uploadData.photos.get(i).extra;
									bitmap.recycle();
								}
								uploadData.photos.add(infoItem);
							}
							draft.uploadData = uploadData;
							//上传图片进度
							notifyProgress(draft.progress, draft);
						}
						AliyunUploadManager.uploadBatchConcurrent(draft.uploadData,new MutliUploadListener() {
							@Override
							public void onProgress(long totalSize, long currentSize) {
								// Setting active to 0 cancels the batch at the next progress
								// callback; while the draft is active, each callback adds one
								// progressStep.
								if(draft.active == 0){
									draft.uploadData.setCancelled(true);// 取消上传
								}
								if (draft.active != 0){
									draft.progress = draft.progress + draft.progressStep;
									draft.currentSize = (int) currentSize;
									draft.totalSize = (int) totalSize;
									notifyProgress(draft.progress, draft);
								}
							}

							@Override
							public void onFailure() {
								if (draft.active != 0){
									notifyPostResult(null,draft);
									draft.failed = 1;
								}
							}

							@Override
							public void onSuccess() {
								if (draft.active != 0){
									// The same url goes into both arrays: one becomes the post's
									// image list, and the other is passed to buildHtmlMix for the
									// body. Any photo without a url fails the whole draft and
									// returns before submitPost.
									for (int i = 0; i < draft.uploadData.photos.size(); i++) {
										if (!TextUtils.isEmpty(draft.uploadData.photos.get(i).url)){
											imgUrlArray.put(draft.uploadData.photos.get(i).url);
											pathArray.put(draft.uploadData.photos.get(i).url);
										}else{
											notifyPostResult(null,draft);
											draft.failed = 1;
											return;
										}
										ImageRect imageRect = BitmapUtil.getImageRect(draft.uploadData.photos.get(i).path);
										rectArray.add(imageRect);
									}
									//图片上传完成							
									draft.totalSize = draft.currentSize;
									notifyProgress(draft.progress, draft);
									submitPost(draft,imgUrlArray, pathArray, rectArray);								
								}					
							}
						});
					} else {
						//无需上传图片
						submitPost(draft, imgUrlArray, pathArray, rectArray);
					}
				} catch (Exception e) {
					// Exceptions are printed, and the listener gets a failed result.
					e.printStackTrace();
					notifyPostResult(null, draft);
				}
			}
		});
	}
	
	/**
	 * Runs on the upload callback's thread, or on the pool thread when there are no photos. It
	 * does nothing once the draft is inactive or marked failed, so a cancelled or failed upload
	 * never creates a post.
	 */
	private void submitPost(final DraftsInfo draft,JSONArray aliArr,JSONArray aliHtmlArr,ArrayList<ImageRect> rectArray){
		//解析drafts.contentJson
		ContentInfo contentInfo = CirclePageModel.parseContentInfo(draft.contentJson);
		
		if (draft.active != 0 && draft.failed != 1) {
			JSONArray topics = null;
			String content = null;
			// A JSONException leaves content or topics null, and the post is still created with
			// those nulls.
			try {
				content = CirclePageModel.buildHtmlMix(contentInfo.items,aliHtmlArr,rectArray);
				topics = new JSONArray(draft.extraJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			CreatePost tmpPost = CirclePageModel.createPost(contentInfo.title, 
					content,
					draft.circleId,
					aliArr, topics);
			// Progress jumps to 98 only on errorCode 0. The result is reported either way, and a
			// null tmpPost becomes the failure result.
			if (tmpPost != null && tmpPost.errorCode == 0){
				draft.progress = 98;
				notifyProgress(draft.progress, draft);
			}				
			notifyPostResult(tmpPost,draft);
		}
	}
	
	public void addDraft(DraftsInfo drafts) {
		if(this.drafts == null) this.drafts = new ArrayList<DraftsInfo>();
		this.drafts.add(drafts);
	}
	
	public ArrayList<DraftsInfo> getDrafts() {
		return this.drafts;
	}
	
	public void clearDrafts() {
		if(drafts != null && drafts.size() > 0) {
			drafts.clear();
		}
	}
	
	public void removeDraft(String uuid) {
		if(drafts != null && drafts.size() > 0) {
			int size = drafts.size();
			for(int i=0; i<size; i++) {
				DraftsInfo item = drafts.get(i);
				if(item.uuid.equals(uuid)) {
					this.drafts.remove(i);
					break;
				}
			}
			if(drafts != null && drafts.size() <= 0) drafts.clear();
		}
	}
	
	public DraftsInfo findDraft(String uuid) {
		if(drafts != null && drafts.size() > 0) {
			int size = drafts.size();
			for(int i=0; i<size; i++) {
				DraftsInfo item = drafts.get(i);
				if(item.uuid.equals(uuid)) {
					return item;
				}
			}
		}
		return null;
	}
	
	public DraftsInfo getLastDraft() {
		DraftsInfo draft = null;
		if(drafts != null && drafts.size() > 0) { 
			draft = this.drafts.get(drafts.size()-1);
		}
		return draft;
	}
	
	public void publish(DraftsInfo draft, ReleaseListener l) {
		this.listener = l;
		uploadImages(draft);
	}
	
	public static interface ReleaseListener {
		void onProgress(int progress, DraftsInfo draftsInfo);
		void onResult(CreatePost result, DraftsInfo draftsInfo);
	}
	
}
