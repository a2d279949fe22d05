/*
 * Downloads the font named by the first res_arr entry of a TemplatePreview into the preview's
 * style-json directory. It writes first to a name ending in "tmp" and then renames that file to
 * the final name. The static download method does this synchronously through DownloadUtils.
 * Constructing an instance instead starts a DownloadRes AsyncTask that streams the file over
 * HttpURLConnection and reports start, progress, success and failure to a DownCallback. A
 * successful transfer goes through applyDownloadedFont, which renames the file, points the entry
 * at the local path and saves the preview; an HTTP or transfer failure goes through
 * resetDownloadState.
 */
package cn.garmevio.download;

import android.os.AsyncTask;
import android.os.Handler;

import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dao.ResArr;
import cn.garmevio.dblib.TemplatePreviewUtils;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.jane.common.util.DownloadUtils;
import cn.garmevio.jane.common.util.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class FontsResDonLoad
{

	/**
	 * The preview that the background task renames, logs and resets; the constructor also passes
	 * this same object to execute.
	 */
	public TemplatePreview preview = null;
	private Handler handler;
	/**
	 * Static and shared by all instances: applyDownloadedFont clears it first and sets it to the
	 * final local path only after the rename succeeds.
	 */
	static String fontPath;
	DownCallback callback = null;
	public DownloadRes downloadTask = null;

	static String tag = "FontsResDonLoad";

	public FontsResDonLoad(TemplatePreview preview, DownCallback callBack)
	{
		// A Handler built with no Looper argument binds to the calling thread's Looper, so the
		// constructor must run on a thread that has one.
		this.handler = new Handler();
		this.preview = preview;
		this.callback = callBack;
		this.downloadTask = new DownloadRes();
		// The task starts inside the constructor, so onStart goes to the callback passed here; a
		// callback set later through setDownCallback only receives the events that follow.
		this.downloadTask.execute(preview);
	}

	/**
	 * Blocking variant. It returns true only when the transfer succeeds and the renamed file
	 * exists; it returns false for a null preview, an empty res_arr, a null info or a null style
	 * path.
	 */
	public static boolean download(TemplatePreview templatePreview)
	{
		if(templatePreview == null)
		{
			PLog.debug("font", "templatePreview == null  ");
			return false;
		}
		String info;
		List<ResArr> lst_res_arr = templatePreview.getRes_arr();
		if(lst_res_arr == null || lst_res_arr.size() <= 0)
		{
			PLog.debug("font", "templatePreview.res_arr == null || templatePreview.res_arr.size() <= 0 ");
			return false;
		}
		ResArr res_arr = lst_res_arr.get(0);
		info = res_arr.getInfo();
		if(info == null)
		{
			PLog.debug("font", "info==null ");
			return false;
		}
		// Example: info ".../f/abc.ttf" gives "abc.ttf", and with no slash the whole string is
		// used; the style path is joined directly, so it has to end with a separator.
		String resFileName = info.substring(info.lastIndexOf("/") + 1, info.length());
		if(info == null || templatePreview.getStyleJsonPath() == null || resFileName == null)
			return false;
		String fileUri = templatePreview.getStyleJsonPath() + resFileName;

		// A temp file left by an earlier attempt is removed so the new transfer starts from an
		// empty file.
		if(FileUtils.isFileExist(fileUri + "tmp"))
		{
			boolean res = new File(fileUri + "tmp").delete();
			PLog.debug(tag, "id --> " + templatePreview.getFile_tracking_id() + "下载之前删除可能存在的临时文件  filePath+ tmp--》" + fileUri + "tmp  res --> " + res);
		}

		boolean downloadSuccess = DownloadUtils.downloadWithRetryAndBackup(info, templatePreview.getStyleJsonPath(), resFileName + "tmp", "http://fonts.example", 4);
		if(downloadSuccess)
		{

			applyDownloadedFont(templatePreview, fileUri);

			// The file is checked on disk again because applyDownloadedFont returns nothing and
			// may have failed to rename.
			return FileUtils.isFileExist(fileUri);

		}
		else
		{
			resetDownloadState(templatePreview);
		}

		return false;
	}

	/**
	 * 重名名
	 *
	 * @param templatePreview
	 * @param fileUri   目标文件全路径，临时文件为其后加 tmp
	 */
	public static void applyDownloadedFont(TemplatePreview templatePreview, String fileUri)
	{
		// Clearing this first means a failed rename leaves null here instead of the path of an
		// earlier font.
		fontPath = null;
		//下载成功
		boolean res = FileUtils.renameFile(fileUri + "tmp", fileUri);
		PLog.debug(tag, "id --> " + templatePreview.getFile_tracking_id() + "重名名结果result--->" + res);
		// If the rename fails, the preview is flagged to download again and its entry keeps the
		// remote URL.
		if(!res)
		{
			resetDownloadState(templatePreview);
			return;
		}

		if(templatePreview != null)
		{
			String resFileName;
			List<ResArr> lst_res_arr = templatePreview.getRes_arr();
			ResArr res_arr = null;
			if(lst_res_arr != null && lst_res_arr.size() > 0)
			{
				res_arr = lst_res_arr.get(0);
			}

			if(res_arr != null)
			{
				String info = res_arr.getInfo();
				resFileName = info.substring(info.lastIndexOf("/") + 1, info.length());
				fontPath = templatePreview.getStyleJsonPath() + resFileName;
				// Example: style path "/x/fonts/" and info ".../abc.ttf" give "/x/fonts/abc.ttf";
				// later readers of res_arr get this local file, and savePreview persists the
				// change.
				res_arr.setInfo(fontPath);
				templatePreview.setNeedDown(false);
				templatePreview.mFontsResDonLoad = null; //下载任务完成

				TemplatePreviewUtils.savePreview(templatePreview);
			}
		}

	}

	/**
	 * Expects a non-null preview. It sets needDown so the next pass downloads again and drops the
	 * reference to any running task.
	 */
	public static void resetDownloadState(TemplatePreview templatePreview)
	{
		templatePreview.setNeedDown(true);
		templatePreview.mFontsResDonLoad = null;//重置字体下载状态，下次将进行下载
	}

	public void setDownCallback(DownCallback callback)
	{
		this.callback = callback;
	}

	/**
	 * onPreExecute, onProgressUpdate and onPostExecute run on the UI thread and forward to the
	 * callback; doInBackground hands the transfer to downloadInBackground.
	 */
	public class DownloadRes extends AsyncTask<TemplatePreview, Integer, Boolean>
	{
		/**
		 * Set only when the run reaches the rename step; it becomes the path given to onSuccess.
		 */
		private String donePath = null;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			if(callback != null)
			{
				callback.onStart();
			}
		}

		protected Boolean downloadInBackground(TemplatePreview... templatePreview)
		{
			Boolean result = false;
			String resUrl;
			String fileUri;
			String info;
			String resFileName;
			TemplatePreview tmp = templatePreview[0];
			if(tmp == null)
				result = false;
			else
			{
				List<ResArr> lst_res_arr = tmp.getRes_arr();
				if (lst_res_arr == null || lst_res_arr.size() <= 0) {
					result = false;
				} else {
					ResArr res_arr = lst_res_arr.get(0);
					info = res_arr.getInfo();
					if (info == null) {
						result = false;
					} else {
						resFileName = info.substring(info.lastIndexOf("/") + 1, info.length());
						fileUri = tmp.getStyleJsonPath() + resFileName;

						if (FileUtils.isFileExist(fileUri + "tmp")) {
							boolean res = FileUtils.deleteFile(fileUri + "tmp");
							PLog.debug(tag, "id --> " + preview.getFile_tracking_id() + "下载之前删除可能存在的临时文件  filePath+ tmp--》" + fileUri + "tmp  res --> " + res);
						}

						if (info != null && fileUri != null) {
							File file = new File(fileUri + "tmp");

							// The temp file was just deleted, so this is normally true; if that
							// delete failed, the run reports failure without downloading.
							if (!file.exists()) {
								try {
									if (!file.getParentFile().exists()) {
										if (!file.getParentFile().mkdirs())
											return false; //生成.tmp所在的目录 是否成功
									}
									// createNewFile leaves an empty file, so the length read next
									// is normally 0.
									if (!file.createNewFile())
										return false;//是否已生成.tmp
								} catch (IOException e) {
									e.printStackTrace();
								}

								long downloadedfilelength = file.length();
								HttpURLConnection conn = null;
								try {
									resUrl = info;
									conn = (HttpURLConnection) new URL(resUrl).openConnection();
									conn.setRequestMethod("GET");
									conn.setConnectTimeout(40000);
									conn.setReadTimeout(90000);
									conn.setDoInput(true);
									conn.connect();
									if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
										int length = conn.getContentLength();

										//未下载完成
										if (downloadedfilelength != length) {
											InputStream ins = conn.getInputStream();
											ByteArrayOutputStream bos = new ByteArrayOutputStream();
											byte[] buffer = new byte[1024 * 10];
											int len = 0;
											FileOutputStream fos = null;
											int total = 0;
											try {
												// Opened without append, so writing starts at byte 0
												// of the temp file.
												fos = new FileOutputStream(fileUri + "tmp");
												while ((len = ins.read(buffer, 0, buffer.length)) != -1) {
													total += len;
													if (length > 0) {
														// Example: 51200 of 204800 bytes gives 25. Float
														// division keeps the fraction from truncating to 0
														// before scaling.
														int progressTemp = (int) (((float) total / length) * 100);
														publishProgress(progressTemp);
													}
													fos.write(buffer, 0, len);
												}
											} finally {
												// The nested finally still closes the input stream
												// if closing the output throws.
												try {
													if (fos != null)
														fos.close();
												} finally {
													bos.close();
													ins.close();
												}
											}
										}

										// applyDownloadedFont does the rename itself and resets
										// the preview if the rename fails.
										applyDownloadedFont(preview , fileUri);

										result = FileUtils.isFileExist(fileUri);
										donePath = fileUri;
									} else {
										resetDownloadState(preview);
										result = false;
									}

								} catch (Exception e) {
									// A failure in connect, read or write resets the preview; the
									// partial temp file stays until the next run deletes it.
									PLog.debug(tag, "id --> " + preview.getFile_tracking_id() + "Exception e");
									e.printStackTrace();
									PLog.log(e.getMessage());
									resetDownloadState(preview);
									result = false;
								} finally {
									if (conn != null)
										conn.disconnect();
								}
							} else {
								PLog.debug("zero5", "临时文件已存在 下载失败");

								result = false;
							}

						} else {
							result = false;
						}
					}
				}
			}

			return result;
		}

		protected void handleResult(Boolean bResult)
		{
			// Runs on the UI thread from onPostExecute; with no callback set, the result is
			// dropped.
			super.onPostExecute(bResult);
			if(callback != null)
			{
				if(bResult)
				{
					callback.onSuccess(donePath);
				}
				else
				{
					callback.onFail();
					PLog.debug(tag, "id --> " + preview.getFile_tracking_id() + " mDownCallback.fail()");
				}
			}
		}

		protected void handleProgress(Integer... values)
		{
			super.onProgressUpdate(values);
			if(callback != null)
			{
				// publishProgress always sends one value, so only the first element is read.
				callback.onProgress(values[0]);
				PLog.debug(tag, "id --> " + preview.getFile_tracking_id() + "mDownCallback.downloading( " + values[0] + "); ");
			}
		}

		@Override
		protected Boolean doInBackground(TemplatePreview... params)
		{
			return downloadInBackground(params);
		}

		@Override
		protected void onPostExecute(Boolean aBoolean)
		{
			handleResult(aBoolean);
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{
			handleProgress(values);
		}
	}

	/**
	 * Receives onStart before the background work, onProgress with 0 to 100 while bytes arrive,
	 * then onSuccess with the final path or onFail, all on the UI thread.
	 */
	public interface DownCallback
	{
		public void onStart();

		public void onProgress(int pr);

		public void onSuccess(String path);

		public void onFail();
	}

}
