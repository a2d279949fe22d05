/*
 * Hosts the cloud album web view as a page and runs photo upload and download batches through
 * StorageService. Each batch resets the shared cancelled flag, cloudTask and acId (and, for
 * uploads, uploadInfos and paths), then covers the screen with a progress overlay whose listener
 * is bound to this page. A failed upload batch replaces that overlay with a fail dialog. Back
 * presses step the web view back first, and the storage listener is detached only once the web
 * view has no history left.
 */
package cn.garmevio.cloudStorage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import cn.garmevio.jane.IPage;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.api.jane.storage.v1.CloudListener;
import cn.garmevio.api.jane.storage.v1.CloudTask;
import cn.garmevio.config.Configure;
import com.velrivex.ctrls.ImageButton;
import cn.garmevio.userinfo.UserIntegralManager;
import cn.garmevio.jane.util.Utils;

import java.util.ArrayList;

public class CloudAlbumPage extends FrameLayout implements IPage {

	protected ImageButton backButton;
	protected AlbumWebView webView;

	protected ProgressAlertDialog progressDialog;
	protected UploadFailAlertDialog uploadFailDialog;

	protected String[] paths;
	protected CloudTask cloudTask;
	protected int acId;
	public CloudListener cloudListener;
	protected boolean cancelled;

	protected ArrayList<UploadInfo> uploadInfos;

	UserIntegralManager.AddUserIntegralCallBack integralCallback;

	protected CloudAlbumPage() {
		super(null);
	}

	/**
	 * Scans every network entry for one whose type name is exactly "WIFI" and that is connected;
	 * returns false when there is no ConnectivityManager or no entries.
	 */
	public static boolean isWifiConnected(Context aContext) {
		boolean re = false;

		ConnectivityManager cm = (ConnectivityManager) aContext.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] networkInfo = cm.getAllNetworkInfo();
			if (networkInfo != null) {
				for (int i = 0; i < networkInfo.length; i++) {
					if (networkInfo[i].getTypeName().equals("WIFI") && networkInfo[i].isConnected()) {
						re = true;
						break;
					}
				}
			}

		}
		return re;
	}

	// Returns true when the web view has no page to go back to
	final boolean goBackInWebView() {
		boolean re = true;
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
			re = false;

			// Back at the first page now: it is reloaded one second later by WebViewReloadTask.
			if (!webView.canGoBack())
				webView.postDelayed(new WebViewReloadTask(this), 1000);
		}
		return re;
	}

	public void reloadWebView() {
		if (webView != null) {
			webView.reload();
		}
	}

	public void cancelAllDownloads() {
		if (webView != null) {
			webView.loadUrl("javascript:app_cancel_all()");
		}
	}

	/**
	 * A null or empty list shows nothing. The progress overlay is closed before the fail dialog
	 * opens, so only one overlay stays up; the dialog callback keeps savePath for the same
	 * destination.
	 */
	protected void showUploadFailDialog(final ArrayList<UploadInfo> infos, final String save_path) {
		if (infos != null && infos.size() > 0) {
			// The cast assumes the page was built with an Activity context; the screenshot is
			// handed to the dialog's constructor.
			Bitmap bmp = Utils.takeScreenShot((Activity) getContext());
            uploadFailDialog = new UploadFailAlertDialog(getContext(), bmp);
			uploadFailDialog.setUploadInfos(infos);
			uploadFailDialog.setCallback(new UploadFailDialogCallback(this, save_path));
			if (progressDialog != null) {
				MainActivity.instance.closeOverlay(progressDialog);
			}
			MainActivity.instance.showOverlay(uploadFailDialog);
		}
	}

	protected void handleUploadResult(String[] realPaths, String[] localPaths, String savePath) {

	}

	/**
	 * Null paths start nothing. Files get ids offset by 10, so three paths give 10, 11 and 12, and
	 * the progress maximum equals the file count.
	 */
	protected void downloadImages(String[] paths) {
		Log.i("bbb", "------DownloadImgs-----");

		if (paths != null) {
			TongJi.trackPageKey("首页/个人信息/云相册/保存到本地");
			// Cleared so a cancel from an earlier batch does not carry into this one.
			cancelled = false;
			cloudTask = new CloudTask(paths.length);
			int[] ids = new int[paths.length];
			for (int i = 0; i < paths.length; i++) {
				ids[i] = i + 10;
			}
			// The cast keeps only the low 32 bits of the millisecond clock, so acId can be
			// negative; it tags this batch in the StorageService call.
			acId = (int) System.currentTimeMillis();
			StorageService.downloadUrls(getContext(), acId, paths, ids, Configure.getDebugApiVersion());

			Bitmap bmp = Utils.takeScreenShot((Activity) getContext());
            progressDialog = new ProgressAlertDialog(getContext(), bmp, null, "取消");
			progressDialog.setProgress(0);
			progressDialog.setMax(ids.length);
			progressDialog.setMessage("正在下载");
			progressDialog.setListener(new DownloadProgressListener(this));
			MainActivity.instance.showOverlay(progressDialog);
		}
	}

	/**
	 * Unlike downloadImages, this records the tracking event before the null check, so a null
	 * array is still tracked but starts no upload.
	 */
	protected void uploadImages(final String[] paths, final String savePath) {
		TongJi.trackPageKey("首页/个人信息/云相册/上传照片");
		if (paths != null) {
			cancelled = false;
			// A fresh list per batch; failure callbacks in AlbumStorageListener add to it and need it
			// to exist.
			uploadInfos = new ArrayList<>();
			int[] ids = new int[paths.length];
			for (int i = 0; i < paths.length; i++) {
				ids[i] = i + 10;
			}

			// The batch's paths stay on the page after this call, replacing any earlier batch.
			this.paths = paths;

			cloudTask = new CloudTask(paths.length);
			acId = (int) System.currentTimeMillis();
			// Uploads with the current uid and access token from Configure; savePath goes to the
			// service and also to the progress listener.
			StorageService.uploadFiles(getContext(), acId, paths, ids, Configure.getPocoUid(), Configure.getPocoAccessToken(), true, savePath, Configure.getDebugApiVersion());

			Bitmap bmp = Utils.takeScreenShot((Activity) getContext());
            progressDialog = new ProgressAlertDialog(getContext(), bmp, null, "取消");
			progressDialog.setProgress(0);
			progressDialog.setMax(ids.length);
			progressDialog.setMessage("正在上传");
			progressDialog.setListener(new UploadProgressListener(this, savePath));
			MainActivity.instance.showOverlay(progressDialog);
		}
	}

	/*-----------implements IPage begin-----------*/
	@Override
	public boolean onStart() {
		return false;
	}

	@Override
	public boolean onDestroy() {
		return false;
	}

	@Override
	public boolean onStop() {
		return false;
	}

	@Override
	public boolean onPause() {
		return false;
	}

	@Override
	public boolean onResume() {
		return false;
	}

	@Override
	public void onClose() {

	}

	@Override
	public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * Returns true, consuming the press, when the web view stepped back. At its first page it
	 * returns false after removing cloudListener from StorageReceiver and clearing it, so a later
	 * press skips the removal.
	 */
	@Override
	public boolean onBack() {
		boolean re = false;
		if (goBackInWebView()) {
			if (cloudListener != null) {
				StorageReceiver.removeListener(cloudListener);
				cloudListener = null;
			}
		}
		else {
			re = true;
		}
		return re;
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
		return false;
	}

	@Override
	public void onRestore() {

	}
	/*-----------implements IPage end-----------*/

}
