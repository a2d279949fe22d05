/*
 * Background service that checks a remote update descriptor and handles downloading and installing
 * a newer APK. onCreate registers an UpdateReceiver for its own action, picks an update folder on
 * mounted external storage and schedules CheckUpdateRunnable after 2 seconds. checkUpdate parses
 * the <ver>, <url> and <info> tags and records latestVersion, versionDir, apkPath and apkUrl,
 * which the download and install steps reuse. Commands arrive through the receiver, replies go out
 * as broadcasts to the main activity action, and fields such as state, exiting and appLive are
 * shared with the receiver.
 */
package cn.garmevio.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

public class ApkUpdateService extends Service {
	String logTag = "ApkUpdateService";

	/**
	 * Starts with a separator because it is appended straight onto versionDir to form apkPath.
	 */
	private final String apkFileName = "/jane.apk";
	Context context;
    /**
     * Set and cleared by the receiver on app_exit and app_live; every start command clears it too.
     */
    boolean exiting = false;
    boolean appLive = false;
    boolean queryUpdate = false;
    /**
     * Sent as the "info" extra of sendQueryUpdate; checkUpdate declares a local array of the same
     * name, so its parsing does not write this field.
     */
    String updateInfo = "";
    String apkPath = null;	
	String apkUrl = "";
	String appVersion = "";
	String appUpdateVersion = "0";
    
    String updateUrl;

	private String updateDir = null;
	String versionDir = null;
	private String latestVersion = null;

	/**
	 * Starts at 5 and startDownload resets it to 5; the receiver treats 4 and 3 specially.
	 */
	int state = 5;

	private ApkUpdateService$UpdateReceiver updateReceiver;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Passes the service itself as the context; the intent argument is not read.
		onCreate(this, null);
	}

	/**
	 * Created with the service so the receiver can post its exit message (what 2) to it.
	 */
	Handler exitHandler = new ExitHandler(this);

	public void onCreate(Context context, Intent intent) {
		this.context = context;

		appLive = false;
        updateUrl = "http://updates.example/andupdate/update.php";
		updateReceiver = new ApkUpdateService$UpdateReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.garmevio.services.ApkUpdateService");
		// On Android 13 and later the receiver is registered as not exported, so other apps cannot
		// reach it; older versions use the plain overload.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(updateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(updateReceiver, filter);
		}

		// If external storage is not mounted or mkdirs fails, updateDir stays null and the service
		// stops itself below.
		String status = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(status)) {
			String dir = Environment.getExternalStorageDirectory().getPath() + "/PocoJane/appdata/update";
			File pubDir = new File(dir);
			if (!pubDir.exists()) {
				boolean ret = pubDir.mkdirs();
				if (true == ret) {
					updateDir = dir;
				}
			} else {
				updateDir = dir;
			}
		}

		if (updateDir == null) {
			stopUpdate();
		} else {
			Log.i(logTag, "onCreateCheckRunnable");
			Handler handler = new Handler();
			// The runnable is posted to the looper of the thread running onCreate and runs 2000 ms
			// later.
			handler.postDelayed(new CheckUpdateRunnable(this), 2000);
		}
	}

	@Override
	public void onDestroy() {
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that was never
			// registered, so failures are only printed before the process is killed.
			context.unregisterReceiver(updateReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public void onRebind(Intent intent) {

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent keeps the previous version strings; present extras replace both, with
		// missing values falling back to "" and "0".
		exiting = false;
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				appVersion = extras.getString("app_ver");
				appUpdateVersion = extras.getString("app_update_ver");
				if (appVersion == null) {
					appVersion = "";
				}
				if (appUpdateVersion == null) {
					appUpdateVersion = "0";
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return false;
	}
	
	/**
	 * Removes at most one leading line break (CR, LF or CRLF) and a trailing LF or CRLF; null and
	 * empty text come back unchanged. Example: "\r\n12\n" gives s = 2 and end = 4, so the result
	 * is "12".
	 */
	private String trimNewlines(String text) {
		if (text == null || text.length() == 0) return text;
		int s = 0;
		int e = text.length() - 1;
		// exclusive end index of the trimmed text
		int end = e + 1;
		if (text.charAt(0) == '\r' || text.charAt(0) == '\n') {
			s += 1;
		}
		// The e > 0 guard makes sure a second character exists before CRLF is checked.
		if (e > 0 && text.charAt(1) == '\n' && text.charAt(0) == '\r') {
			s += 1;
		}
		// The e >= s guards keep a break already consumed as leading from being counted again:
		// "\n" gives s = 1, end = 1 and an empty string.
		if (e >= s && text.charAt(e) == '\n')
			end -= 1;
		if (e - 1 >= s && text.charAt(e-1) == '\r')
			end -= 1;
		if (s != 0 || end != text.length()) {
			text = text.substring(s, end);
		}
		return text;
	}

	/**
	 * Returns {status, info, ""}: status is "yes" when the served version is numerically greater
	 * than currVersion, "no" otherwise or on a malformed URL, and "fail" on a non-200 reply or
	 * IOException; the third slot is never written.
	 */
	public String[] checkUpdate(String url, String currVersion) {
		String[] updateInfo = { "no", "", "" };
		URL curUrl = null;
		try {
			curUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		if (curUrl != null) {
			HttpURLConnection httpConn = null;
			try {
				httpConn = (HttpURLConnection) curUrl.openConnection();
				httpConn.setRequestMethod("GET");
				httpConn.setDoInput(true);
				httpConn.connect();

				int code = httpConn.getResponseCode();
				if (code == HttpURLConnection.HTTP_OK) {
					InputStream is = httpConn.getInputStream();
					// The body is decoded as GBK and each line is rejoined with "\n", which is why
					// tag contents go through trimNewlines.
					InputStreamReader isr = new InputStreamReader(is, "GBK");
					BufferedReader buffReader = new BufferedReader(isr);
					String temp;
					StringBuffer contentStr = new StringBuffer();
					while ((temp = buffReader.readLine()) != null) {
						contentStr.append(temp).append("\n");
					}
					buffReader.close();
					isr.close();
					is.close();

					String content = contentStr.toString();
					if (contentStr != null) {
						int iStart = content.indexOf("<ver>");
						int iEnd = content.indexOf("</ver>");
						if (iStart != -1 && iEnd != -1) {
							// The offset 5 skips "<ver>" (and "<url>" below; "<info>" needs 6).
							// These fields are set whenever the tag is found, newer or not.
							String ver = content.substring(iStart + 5, iEnd);
							ver = trimNewlines(ver);
							latestVersion = ver;
							versionDir = updateDir + "/" + latestVersion;
							apkPath = versionDir + apkFileName;
							// Both values must parse as long; a NumberFormatException is not an
							// IOException and leaves the method. Example: served "12" against "11"
							// gives "yes", "11" keeps "no".
							if (Long.parseLong(ver) > Long.parseLong(currVersion)) {
								updateInfo[0] = "yes";
							}
						}
						iStart = content.indexOf("<url>");
						iEnd = content.indexOf("</url>");
						if (iStart != -1 && iEnd != -1) {
							apkUrl = content.substring(iStart + 5, iEnd);
							apkUrl = trimNewlines(apkUrl);
						}
						iStart = content.indexOf("<info>");
						iEnd = content.indexOf("</info>");
						if (iStart != -1 && iEnd != -1) {
							updateInfo[1] = content.substring(iStart + 6, iEnd);
							updateInfo[1] = trimNewlines(updateInfo[1]);
						}
						Log.i(logTag, "CheckRunnable+" + updateInfo[0]);
						Log.i(logTag, "CheckRunnable+" + updateInfo[1]);
						Log.i(logTag, "CheckRunnable+" + apkUrl);
					}
				} else {
					updateInfo[0] = "fail";
				}
			} catch (IOException e) {
				updateInfo[0] = "fail";
			} finally {
				if (httpConn != null) {
					httpConn.disconnect();
				}
			}
		}
		return updateInfo;
	}

	/**
	 * Streams the body into versionDir/jane.tmp and renames it to apkPath only when the byte count
	 * equals Content-Length, returning that count, else -1; a 404 or I/O error throws to the
	 * caller. Example: 4096 + 904 bytes against length 5000 returns 5000; an unknown length (-1)
	 * never matches and gives -1.
	 */
	public long downloadUpdateFile(String apkUrlTmp, File apkPath) throws Exception {
		int bCompelete = 0;
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			URL url = new URL(apkUrlTmp);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("User-Agent", "PacificHttpClient");
			// Connect and read each time out after 30 s, surfacing as exceptions.
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);

			int rc = 0;
			int ctLen = conn.getContentLength();
			if (conn.getResponseCode() == 404) {
				throw new Exception("can't connect server");
			}
			is = conn.getInputStream();
			int i = 0;
			byte bf[] = new byte[4096];
			String tmpFilePath = versionDir + "/jane.tmp";
			File file = new File(tmpFilePath);
			fos = new FileOutputStream(file, false);

			int p = 0;
			while ((p = is.read(bf)) > 0) {
				fos.write(bf, 0, p);
				i = i + p;
				int progress = i * 100 / ctLen;
                if(progress % 5 == 0)
				{

				}
			}
			// Closed before the rename so all bytes are in the temp file first.
			fos.close();
			if (i == ctLen) {
				if (file.renameTo(apkPath)) {
					bCompelete = 1;
				}
			}
			if (bCompelete == 1) {
				rc = i;
			} else {
				rc = -1;
			}
			return rc;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			if (is != null) {
				is.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
	}

	/**
	 * stopSelf leads to onDestroy, which unregisters the receiver and kills the whole process.
	 */
	final void stopUpdate() {
		Log.i(logTag, "--ApkUpdateService stop()--");
		stopSelf();
	}

	/**
	 * Resets state to 5 and runs DownloadRunnable on a new thread, off the caller's thread.
	 */
	final void startDownload() {
		state = 5;
		new Thread(new DownloadRunnable(this)).start();
	}

	/**
	 * True only when the archive parses and its package name equals this app's; if both signature
	 * arrays exist they must match element by element, and if either is null the name match alone
	 * passes. Any exception yields false.
	 */
	private boolean isUpdateOfThisApp(String path) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || installed == null || !context.getPackageName().equals(archive.packageName)) {
				return false;
			}
			if (archive.signatures != null && installed.signatures != null) {
				return Arrays.equals(archive.signatures, installed.signatures);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	final void installApk(String apkPath) {
		if (!isUpdateOfThisApp(apkPath)) {
			Log.i(logTag, "installApk: package does not match this app");
			return;
		}
		Intent intent = new Intent();
		// NEW_TASK is required because the activity is started from a service context, not an
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * Each send method broadcasts to the main activity's action with a "cmd" extra naming the
	 * event.
	 */
	final void sendQueryInstall() {
		Intent intent = new Intent();
		intent.setAction("cn.garmevio.jane.MainActivity");
		intent.putExtra("cmd", "query_install");
		context.sendBroadcast(intent);
	}

	final void sendUpdateFail() {
		Intent intent = new Intent();
		intent.setAction("cn.garmevio.jane.MainActivity");
		intent.putExtra("cmd", "update_fail");
		context.sendBroadcast(intent);
	}

	final void sendUpdateNo() {
		Intent intent = new Intent();
		intent.setAction("cn.garmevio.jane.MainActivity");
		intent.putExtra("cmd", "update_no");
		context.sendBroadcast(intent);
	}

	final void sendQueryUpdate() {
		Intent intent = new Intent();
		intent.setAction("cn.garmevio.jane.MainActivity");
		intent.putExtra("cmd", "query_update");
		// latestVersion is null until checkUpdate has found a <ver> tag.
		intent.putExtra("info", updateInfo);
		intent.putExtra("ver", latestVersion);
		context.sendBroadcast(intent);
	}
}
