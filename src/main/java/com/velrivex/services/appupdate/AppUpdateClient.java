/*
 * Checks a server for a newer app version, asks the user about it, has AppUpdateService download
 * the APK, then launches the installer. checkForUpdate runs an HTTP GET, carrying the OS type and
 * the current version name, on a new thread. When the reply has code 0 and a nonzero update_type,
 * it posts showUpdateDialog to the main thread. That method then offers an already-downloaded
 * file, prompts the user, or in silent mode starts the download right away. startDownload binds
 * and starts the service with the URL, the target path and the silent flag. The service reports
 * "setProgress" and "onFinishDownload" through handleRequest. `updateType` picks one of four
 * modes, which decide whether the user can skip, whether progress is shown, and whether the
 * download runs silently (only on Wi-Fi).
 */
package com.velrivex.services.appupdate;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import cn.garmevio.communitylib.R;

import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.ctrls.CustomAlertDialog;
import com.velrivex.ctrls.CustomUpdateAlertDialog;
import com.velrivex.framework.service.BaseClient;
import com.velrivex.utils.HttpExecutor;
import com.velrivex.utils.JSONQuery;
import com.velrivex.utils.SharedPreferencesUtils;
import com.velrivex.utils.Utils;
import com.garnefen.circle.AppInfo;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Constant;
import com.garnefen.circle.PLog;
import com.garnefen.circle.TongJi;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;

public class AppUpdateClient extends BaseClient
{
	/**
	 * Compared directly with the server's update_type; 0 from the server means there is no update.
	 */
	private static final int MODE_NORMAL = 1;
	private static final int MODE_FORCE = 2;
	private static final int MODE_SILENT = 3;
	private static final int MODE_SILENT_FORCE = 4;
	
	private Context appContext;
	private String updateMessage;
	private String[] details;
	private boolean checkOnly;
	private OnCheckUpdateListener checkFinishListener;
	
	/**
	 * Written on the check thread and read on the main thread by the dialogs and mode checks.
	 */
	private int updateType = MODE_NORMAL;
	private String apkUrl;
	private String apkFile;
	private ProgressDialog progressDialog;
	
	public AppUpdateClient(Context appContext)
	{
		super(appContext, AppUpdateService.class);
		this.appContext = appContext;
	}
	
	@Override
	protected Bundle handleRequest(final String command, final Bundle args)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				onServiceMessage(command, args);
			}
		});
		return null;
	}

	private void onServiceMessage(String command, Bundle args)
	{
		if (command != null)
		{
			if (command.equals("setProgress"))
			{
				// Creates the dialog on the first progress report if none exists yet in a mode
				// that shows progress.
				if (shouldShowProgress() && progressDialog == null)
				{
					showProgressDialog();
				}
				if (progressDialog != null)
				{
					int progress = args.getInt("progress");
					progressDialog.setMessage("正在下载更新,已下载 "+progress+"%...");
				}
			}
			else if (command.equals("onFinishDownload"))
			{
				if (progressDialog != null)
				{
					progressDialog.dismiss();
					progressDialog = null;
				}
				
				// On failure a retry dialog appears unless the download is silent; a silent
				// failure is dropped.
				boolean success = args.getBoolean("success");
				if (success)
				{
					String apkFile = args.getString("apkFile");
					if (apkFile != null)
					{
						// In the modes that show progress, the activity is finished once the
						// installer has been launched.
						if (shouldShowProgress())
						{
							installApk(apkFile);
							CommunityLayout.instance.finishActivity();
						}
						else
						{
							installApk(apkFile);
						}
					}
				}
				else if (!isSilent())
				{
					final Context context = appContext;
					CustomAlertDialog dialog = new CustomAlertDialog(context, null);
					dialog.setCanceledOnTouchOutside(false);
					dialog.setOnBackKeyListener(new CustomAlertDialog.onBackKeyListener()
					{
						@Override
						public void onBack()
						{
						}
					});
					dialog.setMessage("", "更新下载失败，是否重试？");
					// In force modes the dialog offers only exiting or retrying, so the user
					// cannot continue on the old version from here.
					if (isForceExit())
					{
						dialog.setCancelButton("退出", new View.OnClickListener()
						{
							public void onClick(View view)
							{
								CommunityLayout.instance.finishActivity();
							}
						});
					}
					else
					{
						dialog.setCancelButton("取消", new View.OnClickListener()
						{
							public void onClick(View view)
							{
								dialog.dismiss();
							}
						});
					}
					dialog.setEnsureButton("重试", new View.OnClickListener()
					{
						public void onClick(View view)
						{
							dialog.dismiss();
							// Retries with the URL and path stored by the last showUpdateDialog.
							startDownload(apkUrl, apkFile);
						}
					});
					dialog.show();
				}
			}
		}
	}
	
	@Override
	protected void onConnected()
	{
		PLog.log("onServiceConnected");
	}
	
	@Override
	protected void onDisconnected()
	{
		PLog.log("onServiceDisconnected");
	}
	
	public void setCheckOnly(boolean checkOnly)
	{
		this.checkOnly = checkOnly;
	}
	
	public void setOnCheckFinishListener(OnCheckUpdateListener checkFinishListener)
	{
		this.checkFinishListener = checkFinishListener;
	}
	
	public void checkForUpdate()
	{
		Thread t = new Thread(new Runnable()
		{
			public void run()
			{
				doCheckUpdate();
			}
		});
		t.start();
	}
	
	/**
	 * `success` turns false for an empty response, a parse error or a code other than 0.
	 * `hasUpdate` turns true only when update_type is nonzero and both the URL and the version are
	 * present. For example, code 0 with update_type 0 reports (true, false).
	 */
	private void doCheckUpdate()
	{
		boolean success = true;
		boolean hasUpdate = false;
		HttpExecutor exec = new HttpExecutor();
		String url = ServiceUtils.buildUrl("/public/app_update.php");
		ArrayList<Pair<String, String>> props = new ArrayList<Pair<String, String>>();
		props.add(new Pair<String, String>("os_type", URLEncoder.encode("android")));
		props.add(new Pair<String, String>("app_version", URLEncoder.encode(getVersionName(appContext))));
		String doc = exec.requestWithPairs(url, "GET", props, null, null);
		Log.d("cgfstag", "appUpdate--->"+doc);
		if (!TextUtils.isEmpty(doc))
		{
			JSONQuery json = null;
			int code = -1;
			try
			{
				json = new JSONQuery(doc);
				code = json.getInt("code", -1);
			}
			catch(Exception ex)
			{
				success = false;
			}
			if (success && code == 0)
			{
				try
				{
					// A missing field in this block throws and is swallowed, which leaves
					// `success` true and `hasUpdate` false.
					int updateType = json.getInt("data.update_type");
					if(updateType != 0)
					{
						String version = json.getString("data.version");
						final String downloadUrl = json.getString("data.download_url");
						final String message = json.getString("message");
						JSONArray arr = json.getJSONArray("data.details");
						int len = arr.length();
						final String[] detailLines = new String[len];
						for (int i=0; i<len; i++)
						{
							detailLines[i] = arr.get(i).toString();
						}
						SharedPreferencesUtils.putString(appContext, "missVersion", "");
						// without a download url or version the listener is not notified
						if (TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(version))
						{
							return;
						}
						final String versionInfo = version;
						// Stored in the field, which the posted dialog and the mode checks read on
						// the main thread.
						this.updateType = updateType;
						AppInfo.enabled = true;
						hasUpdate = true;
						new Handler(Looper.getMainLooper()).post(new Runnable()
						{
							public void run()
							{
								showUpdateDialog(message, downloadUrl, detailLines, versionInfo, AppUpdateClient.this.updateType);
							}
						});
					}
				}
				catch(Exception ex)
				{
				}
			}
			else
			{
				success = false;
			}
		}
		else
		{
			success = false;
		}
		if (checkFinishListener != null)
		{
			final boolean success2 = success;
			final boolean hasUpdate2 = hasUpdate;
			new Handler(Looper.getMainLooper()).post(new Runnable()
			{
				public void run()
				{
					checkFinishListener.onCheckFinished(success2, hasUpdate2);
				}
			});
		}
	}
	
	/**
	 * The archive must parse, declare at least one activity, and carry the installed app's package
	 * name and signatures.
	 */
	private boolean isApkValid(String apkFile)
	{
		PackageManager pm = appContext.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(apkFile, PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES);
		return info != null && info.activities != null && info.activities.length >0 && matchesInstalledSigner(pm, info);
	}
	
	private boolean matchesInstalledSigner(PackageManager pm, PackageInfo archiveInfo)
	{
		String packageName = appContext.getPackageName();
		Signature[] archiveSigs = archiveInfo.signatures;
		if (!packageName.equals(archiveInfo.packageName) || archiveSigs == null || archiveSigs.length == 0)
		{
			return false;
		}
		try
		{
			PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			// Arrays.equals requires the same number of signatures, in the same order, each one
			// equal.
			return installed != null && installed.signatures != null && Arrays.equals(installed.signatures, archiveSigs);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}
	
	private String getUpdateDir()
	{
		return Utils.getExternalStoragePath()+Constant.appDataDir+"/update";
	}
	
	/**
	 * Builds the path from the version without dots and the URL's last segment. For example,
	 * version "2.3.1" and a URL ending in "/dl/app.apk" give "<updateDir>/231_app.apk". Returns
	 * null when either argument is null or the URL has no '/'.
	 */
	private String buildApkPath(String version, String downloadUrl)
	{
		String apkPath = null;
		if (downloadUrl != null && version != null)
		{
			int idx = downloadUrl.lastIndexOf('/');
			if (idx != -1)
			{
				apkPath = downloadUrl.substring(idx+1);
			}
			if (apkPath != null)
			{
				String firstDir = getUpdateDir();
				apkPath = firstDir+"/"+version.replace(".", "")+"_"+apkPath;
			}
		}
		return apkPath;
	}
	
	private void showUpdateDialog(final String message, final String downloadUrl, String[] details, String version, int updateType)
	{
		final String apkFile = buildApkPath(version, downloadUrl);
		boolean apkExists = false;
		if (apkFile != null)
		{
			// A name that does not end in "apk" is checked with ".apk" appended; for example,
			// "231_app" becomes "231_app.apk".
			apkExists = (new File(apkFile.endsWith("apk") ? apkFile : (apkFile + ".apk"))).exists();
		}
		if (details == null)
		{
			details = new String[]{"发现新版本，是否立即更新？"};
		}
		
		this.updateMessage = message;
		this.details = details;
		this.apkUrl = downloadUrl;
		this.apkFile = apkFile.endsWith("apk") ? apkFile : (apkFile + ".apk");
		
		// A file that is already downloaded goes straight to the install prompt, even in silent
		// mode, and no download starts.
		if (apkExists)
		{
			showInstallDialog(this.apkFile, version, message, details);
		}
		else if (!isSilent())
		{
			final CustomUpdateAlertDialog dialog = new CustomUpdateAlertDialog(appContext);
			dialog.setVersion("V" + version);
			dialog.setTitleAndTips(message, details);
			dialog.setCancelableOnTouchOutside(false);
			dialog.setOnBackKeyListener(new CustomUpdateAlertDialog.onBackKeyListener()
			{
				@Override
				public void onBackKey()
				{
					dialog.dismiss();
					if (isForceExit())
					{
						CommunityLayout.instance.finishActivity();
					}
				}
			});
			dialog.setConfirmButton("确认", new View.OnClickListener()
			{
				public void onClick(View view)
				{
					startDownload(AppUpdateClient.this.apkUrl, AppUpdateClient.this.apkFile);
					dialog.dismiss();
				}
			});
			
			// The skip button exists only outside force modes; in force modes the back key
			// finishes the activity instead.
			if (!isForceExit())
			{
				dialog.setSkipButton("跳过", new View.OnClickListener()
				{
					public void onClick(View view)
					{
						dialog.dismiss();
					}
				});
			}
			dialog.show();
		}
		else
		{
			// In silent mode the download starts without asking the user.
			startDownload(this.apkUrl, this.apkFile);
		}
	}
	
	/**
	 * Replaces any open progress dialog. Cancelling it shows a toast and finishes the activity,
	 * but this method does not stop the service's download.
	 */
	private void showProgressDialog()
	{
		if (progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
		progressDialog = new ProgressDialog(appContext);
		progressDialog.setMessage("正在下载更新,已下载0%...");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			public void onCancel(DialogInterface dialog)
			{
				Toast.makeText(appContext, appContext.getResources().getString(R.string.app_name)+"正在后台下载", Toast.LENGTH_SHORT).show();
				CommunityLayout.instance.finishActivity();
			}
		});
		progressDialog.show();
	}
	
	private void showInstallDialog (final String apkFile, String version, final String message, final String[] details)
	{
		final CustomUpdateAlertDialog dialog = new CustomUpdateAlertDialog(appContext);
		dialog.setVersion("V" + version);
		dialog.setTitleAndTips(message, details);
		dialog.setCancelableOnTouchOutside(false);
		dialog.setOnBackKeyListener(new CustomUpdateAlertDialog.onBackKeyListener()
		{
			@Override
			public void onBackKey()
			{
				dialog.dismiss();
				if (isForceExit())
				{
					CommunityLayout.instance.finishActivity();
				}
			}
		});
		dialog.setConfirmButton("确认", new View.OnClickListener()
		{
			public void onClick(View view)
			{
				// After the installer launches, force modes finish the activity; other modes show
				// this dialog again.
				installApk(apkFile);
				if (isForceExit())
				{
					CommunityLayout.instance.finishActivity();
				}
				else
				{
					dialog.show();
				}
			}
		});
		
		if (!isForceExit())
		{
			dialog.setSkipButton("跳过", new View.OnClickListener()
			{
				public void onClick(View view)
				{
					dialog.dismiss();
				}
			});
		}
		dialog.show();
	}
	
	/**
	 * Returns null when the package manager or the package info is unavailable.
	 */
	private String getVersionName(Context appContext)
	{
		PackageManager pkMgr = appContext.getPackageManager();
		if(pkMgr != null) 
		{
			PackageInfo pkInfo;
			try
			{
				pkInfo = pkMgr.getPackageInfo(appContext.getPackageName(), 0);
				if (pkInfo != null)
				{
					return pkInfo.versionName;
				}
			}
			catch (PackageManager.NameNotFoundException e)
			{
			}
		}
		return null;
	}
	
	/**
	 * Each call binds and starts the service again with fresh extras; the service reads the URL,
	 * path and silent flag from the same Bundle that carries the client stub.
	 */
	private void startDownload(String apkUrl, String apkFile)
	{
		if (shouldShowProgress())
		{
			showProgressDialog();
		}
		Bundle args = new Bundle();
		args.putString("apkUrl", apkUrl);
		args.putString("apkFile", apkFile);
		args.putBoolean("silent", isSilent());
		bindAndStart(args);
	}
	
	private boolean isForceExit()
	{
		return (updateType == MODE_FORCE || updateType == MODE_SILENT_FORCE);
	}
	
	/**
	 * Silent modes are silent only on Wi-Fi. On other networks MODE_SILENT prompts like
	 * MODE_NORMAL, and MODE_SILENT_FORCE behaves like MODE_FORCE.
	 */
	private boolean isSilent()
	{
		if (Utils.isWifiConnected())
		{
			return (updateType == MODE_SILENT || updateType == MODE_SILENT_FORCE);
		}
		else
		{
			return false;
		}
	}
	
	private boolean shouldShowProgress()
	{
		// For example, MODE_SILENT_FORCE on mobile data gives isSilent false, so progress is
		// shown; on Wi-Fi the download runs with no progress dialog.
		return updateType == MODE_FORCE || (updateType == MODE_SILENT_FORCE && !isSilent());
	}
	
	private void installApk(String apkFile)
	{
		TongJi.trackEventById(R.integer.更新app);
		AppUpdateNotify.cancelNotification(appContext);
		
		// A file that fails validation is deleted and a toast is shown instead of the installer.
		if (isApkValid(apkFile))
		{
			Intent intent = new Intent();        
		    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		    intent.setAction("android.intent.action.VIEW");    
		    intent.setDataAndType(Uri.fromFile(new File(apkFile)), "application/vnd.android.package-archive");
		    appContext.startActivity(intent);
		}
		else
		{
			(new File(apkFile)).delete();
			Toast.makeText(appContext, "无效的安装文件！", Toast.LENGTH_LONG).show();
		}
	}
	
	public interface OnCheckUpdateListener
	{
		void onCheckFinished(boolean success, boolean hasUpdate);
	}
}
