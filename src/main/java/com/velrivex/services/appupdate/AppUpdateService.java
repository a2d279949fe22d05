/*
 * Downloads an update APK on its own thread when started with apkUrl and apkFile extras, and
 * reports progress and the result to the bound client and, unless silent, to the status bar.
 * onHandleCommand starts at most one download at a time, using the downloading flag. The worker
 * thread clears that flag and shuts the service down after DnReq.download returns.
 */
package com.velrivex.services.appupdate;

import android.content.Intent;
import android.os.Bundle;

import com.velrivex.framework.service.BaseService;
import com.velrivex.utils.dn.DnReq;

import java.io.File;

public class AppUpdateService extends BaseService
{
	private String apkUrl = null;
	private String apkFile = null;
	private boolean silent = false;
	
	/**
	 * Blocks a second worker thread; it is set on the command thread and cleared by the worker.
	 */
	private boolean downloading = false;
	/**
	 * The last percentage sent, so repeated callbacks within the same whole percent are dropped.
	 */
	private int lastProgress = 0;

	@Override
	public void onCreate() {
		super.onCreate();


	}

	private Runnable downloadTask = new Runnable()
	{
		@Override
		public void run()
		{
			// Creates the target's parent directory first: "/sdcard/up/app.apk" gives
			// "/sdcard/up". A path with no slash skips this step.
			int idx = apkFile.lastIndexOf('/');
			if(idx != -1)
			{
				String path = apkFile.substring(0, idx);
				File dir = new File(path);
				dir.mkdirs();
			}

			DnReq dn = new DnReq(apkUrl, apkFile, false);
			dn.setDnListener(new DnReq.OnDnListener()
			{
				@Override
				public void onProgress(String url, int pos, int total)
				{
					// pos is widened to long before multiplying so large byte counts do not
					// overflow int; pos 1,536 of total 2,048 gives 75.
					int progress = (int)((long)pos * 100 / total);
					if(progress != lastProgress)
					{
						lastProgress = progress;
						if(!silent)
						{
							Bundle b = new Bundle();
							b.putInt("progress", progress);
							callClient("setProgress", b);
							AppUpdateNotify.showProgress(AppUpdateService.this, progress);
						}
					}
				}

				@Override
				public void onFinished(String url, String fileName)
				{
					if(!silent)
					{
						if(fileName != null)
						{
							AppUpdateNotify.showDownloadComplete(AppUpdateService.this, fileName);
						}
						else
						{
							AppUpdateNotify.showDownloadFailed(AppUpdateService.this, "更新下载失败!");
						}
					}

					// Sent even in silent mode. On failure fileName is null, so success is false
					// and apkFile carries null.
					Bundle b = new Bundle();
					b.putBoolean("success", fileName != null);
					b.putString("apkFile", fileName);
					callClient("onFinishDownload", b);
				}
			});
			dn.download();

			// Runs only after download() returns, so a new command can start another download only
			// once this one has finished.
			downloading = false;

			shutdown();
		}
	};

	@Override
	public void onHandleCommand(Intent intent, int flags, int startId)
	{
		if(intent != null)
		{
			Bundle b = intent.getExtras();
			if(b != null)
			{
				apkUrl = b.getString("apkUrl");
				apkFile = b.getString("apkFile");
				// A missing silent extra reads as false, so notifications are shown by default.
				silent = b.getBoolean("silent");

				if(apkUrl != null && apkFile != null && !downloading)
				{
					downloading = true;
					new Thread(downloadTask).start();
				}
			}
		}
	}

	@Override
	public void onClientConnected()
	{

	}

	@Override
	public Bundle handleRequest(String action, Bundle params)
	{
		return null;
	}
}
