/*
 * Android service that publishes one opus from the PostOpusData in the start intent's "data"
 * extra. An AsyncTask uploads the image through ReqData.uploadPhotoToAliyun, and on success a
 * second task receives the content and the returned etag. While work runs, MyRun raises progress
 * by one every 100 ms on the service's main-thread handler and broadcasts POST_OPUS_ING with the
 * current stage. Each terminal path sets progress to 100, stops the ticker, broadcasts once more
 * and calls stopSelf. Bound clients use MyBinder to cancel, register a callback and poll progress.
 */
package com.velrivex.common.friendpage;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.velrivex.common.mypage.ReqData;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.utils.DialogUtils;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;

public class PulishService extends Service
{

	private PostOpusData postData;
	private UpLoadBitmapTask uploadTask;
	private String serverUrl;
	private String[] imagePaths;
	private String uploadToken;
	/**
	 * Set by cancel. It is checked after the upload to choose the cancelled path instead of
	 * starting the post task.
	 */
	private boolean canceled = false;
	private MyRun progressRunnable;
	private boolean uploading = false;
	/**
	 * One of the STAGE_ constants, sent with every POST_OPUS_ING event. It stays 0 until the
	 * upload task starts.
	 */
	private int stage = 0;
	public static final int STAGE_UPLOAD_IMAGE = 1;
	public static final int STAGE_SUCCESS = 2;
	public static final int STAGE_FAILED = 3;
	public static final int STAGE_CANCELED = 4;
	private int imageCount = 0;
	/**
	 * Only tested for null by MyRun, which skips the periodic event while it is null. onProgress
	 * is never called in this class.
	 */
	public callBack callback;

	@Override
	public IBinder onBind(Intent intent)
	{
		return new MyBinder();
	}

	@Override
	public void onCreate()
	{
		progressRunnable = new MyRun();
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// A null intent or a missing extra leaves the service with no work started.
		postData = intent != null ? (PostOpusData) intent.getSerializableExtra("data") : null;
		if(postData != null)
		{
			CommunityLayout.postOpusData = postData;
			// An image path is required. Without one no task starts and progress stays at 0.
			if(postData.imgPath != null && !TextUtils.isEmpty((postData.imgPath)))
			{
				uploadTask = new UpLoadBitmapTask();
				// Arguments are the current user id and the image path, read as strings[0] and
				// strings[1] in doInBackground.
				uploadTask.execute(new String[]{Configure.getUid(), postData.imgPath});
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * AsyncTask.cancel makes the upload task skip onPostExecute. The cancelled path is then taken
	 * by the runnable that doInBackground posts, provided doInBackground ran.
	 */
	public void cancel()
	{
		canceled = true;
		if(uploadTask != null)
		{
			uploadTask.cancel(true);
		}
	}

	public void setCallback(callBack callback)
	{
		this.callback = callback;
	}

	public class MyBinder extends Binder
	{

		public void cancel()
		{
			PulishService.this.cancel();
		}

		public void setCallback(callBack callback)
		{
			PulishService.this.setCallback(callback);
		}

		/**
		 * The first call sets running and restarts the ticker; later calls only read progress,
		 * since nothing clears running. removeCallbacks before post keeps a single pending tick.
		 */
		public int getProgress()
		{
			if(!running)
			{
				running = true;
				handler.removeCallbacks(progressRunnable);
				handler.post(progressRunnable);
			}
			return progress;
		}

	}

	public interface callBack
	{
		public void onProgress(int progress, int stage);
	}

	class UpLoadBitmapTask extends AsyncTask<String, Integer, PageDataInfo.AliyunUploadPhotoResultInfo>
	{

		@Override
		protected void onPreExecute()
		{
			// Starts the ticker in STAGE_UPLOAD_IMAGE as the upload begins.
			if(progressRunnable != null)
			{
				stage = STAGE_UPLOAD_IMAGE;
				handler.post(progressRunnable);
			}
			super.onPreExecute();
		}

		@Override
		protected PageDataInfo.AliyunUploadPhotoResultInfo doInBackground(String... strings)
		{
			Log.i("aaa", "pro:" + progress);
			// Blocking upload on the background thread. A null result or a nonzero statusCode is
			// treated as failure in onPostExecute.
			PageDataInfo.AliyunUploadPhotoResultInfo result = ReqData.uploadPhotoToAliyun(strings[0], strings[1]);
			// Posted to the main-thread handler so progress and stage change on the ticker's
			// thread. Reaching 50 stops the ticker, and the success path later sets progress back
			// to 50 and restarts it.
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					if(progress >= 50)
					{
						handler.removeCallbacks(progressRunnable);
					}
					if(canceled)
					{
						progress = 100;
						stage = STAGE_CANCELED;
						handler.removeCallbacks(progressRunnable);
						stopSelf();
						Event.dispatch(EventId.POST_OPUS_ING, Integer.valueOf(progress), Integer.valueOf(stage));
					}
				}
			});
			return result;
		}

		@Override
		protected void onPostExecute(PageDataInfo.AliyunUploadPhotoResultInfo aliyunUploadPhotoResultInfo)
		{
			// On failure, progress jumps to 100 with STAGE_FAILED, the ticker stops and the
			// service stops itself. A final event goes out before the tip is shown.
			if(aliyunUploadPhotoResultInfo == null)
			{
				progress = 100;
				stage = STAGE_FAILED;
				handler.removeCallbacks(progressRunnable);
				stopSelf();
				Event.dispatch(EventId.POST_OPUS_ING, Integer.valueOf(progress), Integer.valueOf(stage));
				DialogUtils.showTips(getApplicationContext(), "上传失败,请检查网络", 0, 0);
			}
			else if(aliyunUploadPhotoResultInfo.statusCode != 0)
			{
				progress = 100;
				stage = STAGE_FAILED;
				handler.removeCallbacks(progressRunnable);
				stopSelf();
				Event.dispatch(EventId.POST_OPUS_ING, Integer.valueOf(progress), Integer.valueOf(stage));
				// The result's fileName field is shown as the tip text.
				DialogUtils.showTips(getApplicationContext(), aliyunUploadPhotoResultInfo.fileName, 0, 0);
			}
			else
			{
				//上传成功
				progress = 50;
				// On success the ticker restarts from 50, so the second half counts up from there.
				// The upload's etag goes to the post task.
				stage = STAGE_UPLOAD_IMAGE;
				handler.removeCallbacks(progressRunnable);
				handler.post(progressRunnable);
				if(!canceled)
				{
					PostNewOpusTask task = new PostNewOpusTask();
					task.execute(new String[]{postData.content, aliyunUploadPhotoResultInfo.etag});
				}
				else
				{
					progress = 100;
					stage = STAGE_CANCELED;
					handler.removeCallbacks(progressRunnable);
					stopSelf();
					Event.dispatch(EventId.POST_OPUS_ING, Integer.valueOf(progress), Integer.valueOf(stage));
					DialogUtils.showTips(getApplicationContext(), "取消成功", 0, 0);
				}

				super.onPostExecute(aliyunUploadPhotoResultInfo);
			}
		}
	}

	class PostNewOpusTask extends AsyncTask<String, Integer, PageDataInfo.ResultMessage>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected PageDataInfo.ResultMessage doInBackground(String... strings)
		{
			PageDataInfo.ResultMessage mr = null;
			if(progress >= 98)
			{
				handler.removeCallbacks(progressRunnable);
			}
			return mr;
		}

		@Override
		protected void onPostExecute(PageDataInfo.ResultMessage ret)
		{
			// The ticker stops before any result is handled. Every branch then ends at progress
			// 100 with stopSelf.
			handler.removeCallbacks(progressRunnable);

			if(ret == null)
			{
				progress = 100;
				stage = STAGE_FAILED;
				stopSelf();
				Event.dispatch(EventId.POST_OPUS_ING, Integer.valueOf(progress), Integer.valueOf(stage));
				Toast.makeText(getApplicationContext(), "删除失败,请检查网络", Toast.LENGTH_SHORT).show();
			}
			else if(ret.errorCode != 0)
			{
				progress = 100;
				stage = STAGE_FAILED;
				stopSelf();
				Event.dispatch(EventId.POST_OPUS_ING, Integer.valueOf(progress), Integer.valueOf(stage));
				Toast.makeText(getApplicationContext(), ret.requestId, Toast.LENGTH_SHORT).show();
			}
			else
			{
				progress = 100;
				stage = STAGE_SUCCESS;
				stopSelf();
				Event.dispatch(EventId.POST_OPUS_ING, Integer.valueOf(progress), Integer.valueOf(stage));
				super.onPostExecute(ret);
			}
		}
	}

	private int progress = 0;
	Handler handler = new Handler();
	boolean running = false;

	class MyRun implements Runnable
	{
		@Override
		public void run()
		{
			progress += 1;
			if(callback != null)
			{
				// Events go out only while a callback is set, but the tick keeps running and
				// counting either way.
				Event.dispatch(EventId.POST_OPUS_ING, Integer.valueOf(progress), Integer.valueOf(stage));
			}
			Log.i("aaa", "service " + progress);
			// Reschedules itself every 100 ms until some path calls removeCallbacks. For example,
			// 30 ticks take about 3 seconds and raise progress by 30.
			handler.postDelayed(progressRunnable, 100);
		}
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		Log.i("aaa", "onUnbind");
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy()
	{
		Log.i("aaa", "onDestroy");
		super.onDestroy();
	}
}
