/*
 * Uploads a timeline entry's image to Aliyun OSS, and for type 8 also its video, then creates the
 * timeline record through TimelineReq. upload first checks today's item count on the server. It
 * then fetches per-file-type upload tokens on a background thread and calls uploadFile, which puts
 * the jpg and, for type 8, the mp4 after it. Outcomes are posted as Messages to a MyHandler bound
 * to the main looper, which turns success into submitTimeline and passes progress and failure
 * codes to the caller's TLListener. The fields m_uid, m_token, m_type and m_uploadKey are shared
 * with fetchFederationToken, so they hold the values of the most recent upload.
 */
package cn.garmevio.pageTimeline;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.garmevio.api.jane.BaseRespInfo;
import cn.garmevio.api.jane.listener.ReqListener;
import cn.garmevio.api.jane.login.v1.LoginUtils;
import cn.garmevio.statisticlibs.AbsAliyunBase;
import cn.garmevio.api.jane.v1.APIConfig;
import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.config.Configure;
import cn.garmevio.jane.R;
import cn.garmevio.jane.api.timeline.TimelineReq;
import cn.garmevio.jane.api.timeline.info.TimeDataInfo;
import cn.garmevio.jane.api.timeline.info.TimeDataInfos;
import cn.garmevio.jane.util.CalendarUtils;
import cn.garmevio.jane.util.ToastUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.puzzle.PuzzleConstant;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.tianutils.NetCore2;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

public class TimelineManager extends AbsAliyunBase
{
	private static TimelineManager m_ins;
	/**
	 * Returns the shared instance. The first call builds it from the application context, and the
	 * Context passed to any later call is ignored.
	 */
	public static TimelineManager getInstance(Context context)
	{
		if(m_ins == null)
		{
			m_ins = new TimelineManager(context.getApplicationContext());
		}
		return m_ins;
	}

	/**
	 * Filled by applyConfig at the start of upload and read back by fetchFederationToken when it
	 * asks for fresh credentials.
	 */
	private String m_uid, m_token;
	/**
	 * File type of the current upload; 8 makes requestTokens ask for both mp4 and jpg tokens.
	 */
	private int m_type;

	/**
	 * Either "jpg" or "mp4". uploadFile sets it before the OSS client is rebuilt, so
	 * fetchFederationToken returns the credentials for the file being put.
	 */
	private String m_uploadKey;

	//上传成功或失败的回调
	public interface TLListener
	{
		/**
		 * Called on the main thread once the file upload and the timeline record creation have
		 * both succeeded.
		 */
		void onSuccess3();
		/**
		 * Receives whole percentages of the file being uploaded; for a video entry the count
		 * starts again for the mp4 after the jpg.
		 */
		void onProgress2(int progress);
		/**
		 * Codes in use: 0 for network, server or upload failures, -1 when the server answers
		 * forbidden, and 250 when today's limit is reached.
		 */
		void onFail(int errCode);
	}

	private Context m_context;
	/**
	 * Also configures APIConfig for the current environment, which getApiHost reads from.
	 */
	public TimelineManager(Context context)
	{
		m_context = context;
		APIConfig.initForEnv(context , Utils.getAppVersionName(context) , Configure.getDebugApiVersion());
	}

	//设置用户id和accessToken
	private UploadStruct applyConfig(UploadStruct struct)
	{
		// The values come from Configure, not from the caller, so whatever the struct held before
		// is overwritten.
		this.m_uid = struct.userId = Configure.getPocoUid();
		this.m_token = struct.accessToken = Configure.getPocoAccessToken();
		return struct;
	}

	protected String getDeviceId()
	{
		return Utils.getCameraPath();
	}
	/**
	 * Endpoint that hands out OSS upload tokens, used for both the initial token request and later
	 * credential refreshes.
	 */
	public String getApiHost()
	{
		return APIConfig.getInstance().getOssTokenNewUrl();
	}
	public String getAppVersion()
	{
		return Utils.getVersionText(m_context);
	}
	public String getAppName()
	{
		return APP_ID;
	}

	/**
	 * Sent as the app name with every token request.
	 */
	public static final String APP_ID = "jianpin_app_android";
	/**
	 * What codes for MyHandler: progress carries the percentage in arg1, failure carries the error
	 * code in arg1, and success carries the UploadStruct in obj.
	 */
	public static final int MSG_PROGRESS = 0xff2002;
	public static final int MSG_FAIL = 0xff2003;
	public static final int MSG_SUCCESS = 0xff2004;

	/**
	 * The result reaches listener only through MyHandler messages handled on the main thread.
	 */
	public void upload(final UploadStruct struct, final TLListener listener)
	{
		applyConfig(struct);
		m_type = struct.type;

		// Posts failures found before the upload starts to the main looper, whatever thread the
		// request callbacks run on.
		final MyHandler handler = new MyHandler(Looper.getMainLooper(), listener);

		// Asks for timeline data using the end date CalendarUtils gives for the current year and
		// month, so that today's entry can be checked.
		TimelineReq.getTimeData(struct.userId, struct.accessToken, CalendarUtils.endDate(CalendarUtils.currentYear(), CalendarUtils.currentMonth()), new ReqListener<TimeDataInfos>() {
			@Override
			public void onNoConnection() {
				// Code 0: a missing connection is reported like any other request failure.
				Message msg = new Message();
				msg.what = TimelineManager.MSG_FAIL;
				msg.arg1 = 0;
				handler.sendMessage(msg);
			}

			@Override
			public void onFinish() {

			}

			@Override
			public void onForbidden() {
				Message msg = new Message();
				msg.what = TimelineManager.MSG_FAIL;
				// Code -1 lets the caller tell a forbidden answer apart from other failures.
				msg.arg1 = -1;
				handler.sendMessage(msg);
			}

			@Override
			public void onSuccess(TimeDataInfos object) {
				// upload allowed unless today's entry already holds 50 items
				boolean isOver = true;
				List<TimeDataInfo> list = object.getTimeDataList();
				// Only the first entry whose timeline equals today's string is checked, and the
				// loop stops there. Example: a count of 49 keeps isOver true and the upload goes
				// ahead, while 50 turns it false. With no entry for today, isOver stays true.
				for(int i = 0; i < list.size(); i++) {
					TimeDataInfo info = list.get(i);
					if(CalendarUtils.todayString().equals(info.getTimeline())) {
						if(info.getCount() >= 50)
							isOver = false;
						break;
					}
				}

				if(isOver) {
					final MyHandler handler2 = new MyHandler(Looper.getMainLooper(), listener);
					// requestTokens returns only after the token service has answered, so it runs
					// on a new thread and its results come back through handler2.
					new Thread(new Runnable() {
						@Override
						public void run() {
							HashMap<String, TokenInfo> hashMap = requestTokens(struct.userId, struct.accessToken, getApiHost(), m_type);
							// A null map (request or parse failure) and an empty one (no token for
							// any type) both end as failure code 0.
							if (hashMap != null && hashMap.size() > 0) {
								// The jpg is always put first; for type 8 the mp4 follows from
								// onPutSuccess.
								uploadFile(hashMap, struct, "jpg", handler2);
							} else {
								Message message = handler2.obtainMessage();
								message.what = TimelineManager.MSG_FAIL;
								message.arg1 = 0;
								handler2.sendMessage(message);
							}
						}
					}).start();
				} else {
					Message msg = new Message();
					msg.what = TimelineManager.MSG_FAIL;
					// 250 is the daily-limit code, for which MyHandler also shows the
					// timelinemanager_tomorrow toast.
					msg.arg1 = 250;
					handler.sendMessage(msg);
				}
			}

			@Override
			public void onFailure(int code, String msg) {
				Message msg2 = new Message();
				msg2.what = TimelineManager.MSG_FAIL;
				msg2.arg1 = 0;
				handler.sendMessage(msg2);
			}

			@Override
			public void onNetworkFailure(Call call, Throwable ex) {
				Message msg = new Message();
				msg.what = TimelineManager.MSG_FAIL;
				msg.arg1 = 0;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Puts one file to OSS with the token stored under key and reports through handler. After a
	 * successful jpg put for a video entry it calls itself again with "mp4".
	 */
	private void uploadFile(HashMap<String, TokenInfo> hashMap, UploadStruct struct, String key, final MyHandler handler)
	{
		// If there is no token for this key, a failure with code 0 is posted.
		if(!hashMap.containsKey(key)) {
			Message msg = handler.obtainMessage();
			msg.what = TimelineManager.MSG_FAIL;
			msg.arg1 = 0;
			msg.obj = struct;
			handler.sendMessage(msg);
			return;
		}

		TokenInfo info = hashMap.get(key);

		String path = null;
		// Any key other than "jpg" is treated as the video. The public URL is the first returned
		// file URL plus "." and the key: a base URL u gives u.jpg. submitTimeline later sends
		// these URLs.
		if(key.equals("jpg"))
		{
			path = struct.imagePath;
			struct.imageUrl = info.getFileUrls()[0] + "." + key;
		}
		else
		{
			path = struct.videoPath;
			struct.videoUrl = info.getFileUrls()[0] + "." + key;
		}

		// The object key is the first returned file name plus whatever extension NetCore2 reads
		// from the local path, so both token arrays need at least one element here.
		final String objKey = info.getFileNames()[0] + NetCore2.getFileExtension(path);

		// Order matters: m_uploadKey is set before resetOssClient and getClient, so any token
		// fetched for the new client is the one for this file type.
		m_uploadKey = key;
		resetOssClient();

		// A null client means no upload starts; failure code 0 is posted without the struct.
		OSSClient ossClient = getClient(m_context);
		if(ossClient != null)
		{
			final String finalPath = path;
			final UploadStruct uploadStruct = struct;
			synchronized (TimelineManager.this)
			{
				// The bucket comes from the token for this key; finalPath is the local file handed
				// to the SDK.
				PutObjectRequest m_request = new PutObjectRequest(info.getBucketName(), objKey, finalPath);
				m_request.setProgressCallback(new OSSProgressCallback() {
					private int mCurProgress = 0;

					@Override
					public void onProgress(Object request, long currentSize, long totalSize) {
						onProgressUpdate((PutObjectRequest) request, currentSize, totalSize);
					}

					public void onProgressUpdate(PutObjectRequest request, long current, long total) {
						int progress = (int) ((current / (float) total) * 100);
						// A message goes out only when the whole percentage changes. Example: 300
						// of 1000 bytes gives 30; a later 305 of 1000 still gives 30 and sends
						// nothing.
						if (mCurProgress != progress) {
							mCurProgress = progress;
							//upload progress
							Message msg = handler.obtainMessage();
							msg.what = TimelineManager.MSG_PROGRESS;
							msg.arg1 = mCurProgress;
							msg.obj = uploadStruct;
							handler.sendMessage(msg);
						}
					}
				});

				ossClient.asyncPutObject(m_request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
					@Override
					public void onSuccess(PutObjectRequest request, PutObjectResult result) {
						onPutSuccess(request, result);
					}

					public void onPutSuccess(final PutObjectRequest request, final PutObjectResult result)
					{
						// a video entry uploads its mp4 after the cover jpg
						if(uploadStruct.type == 8 && uploadStruct.videoPath != null && uploadStruct.videoUploaded == false) {
							// The flag is set before the mp4 put, so the mp4's own success falls
							// to the else branch and MSG_SUCCESS is posted once for the whole
							// entry.
							uploadStruct.videoUploaded = true;
							uploadFile(hashMap, uploadStruct, "mp4", handler);
						} else {
							Message msg = handler.obtainMessage();
							msg.what = TimelineManager.MSG_SUCCESS;
							msg.obj = uploadStruct;
							handler.sendMessage(msg);
						}
					}

					@Override
					public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
						onPutFailure(request, clientException, serviceException);
					}

					public void onPutFailure(final PutObjectRequest request, final ClientException clientException, final ServiceException serviceException) {
						// 请求异常
						Message msg = handler.obtainMessage();
						// arg1 is left unset, so obtainMessage's default of 0 reaches onFail; the
						// struct in obj only triggers a log line.
						msg.what = TimelineManager.MSG_FAIL;
						msg.obj = uploadStruct;
						handler.sendMessage(msg);
						return;
					}
				});
			}
		}
		else
		{
			Message msg = handler.obtainMessage();
			msg.what = TimelineManager.MSG_FAIL;
			msg.arg1 = 0;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Called by MyHandler after the file puts succeed. It sends the collected URLs, type and
	 * content to create the timeline record. A null struct sends nothing, and the listener is then
	 * never called.
	 */
	private void submitTimeline(UploadStruct struct, final TLListener listener)
	{
		if(struct != null)
		{
			TimelineReq.create(struct.userId, struct.accessToken, struct.imageUrl, struct.videoUrl, struct.type,
					struct.timelineContent, struct.timelineExtra, struct.timelineOption,
					PuzzleConstant.defaultTextPath,
					PuzzleConstant.defaultWatermarkPath,
					new ReqListener<BaseRespInfo>() {
						@Override
						public void onNoConnection() {
							ToastUtils.showToast(m_context, ChangeLanguageHelper.getString(R.string.network_no_connection_check_network));

							if(listener != null)
							{
								listener.onFail(0);
							}
						}

						@Override
						public void onFinish() {

						}

						@Override
						public void onForbidden() {
							if(listener != null)
							{
								listener.onFail(-1);
							}
						}

						@Override
						public void onSuccess(BaseRespInfo object) {
							// The TimelineHelper.showAll flag is cleared and TongJi is enabled
							// before the listener is told of success.
							TimelineHelper.showAll = false;
							TongJi.enabled = true;

							if(listener != null)
							{
								listener.onSuccess3();
							}
						}

						@Override
						public void onFailure(int code, String msg) {
							if(listener != null)
							{
								listener.onFail(0);
							}
						}

						@Override
						public void onNetworkFailure(Call call, Throwable ex) {
							ToastUtils.showToast(m_context, ChangeLanguageHelper.getString(R.string.savebtnspage_save_fail));

							if(listener != null)
							{
								listener.onFail(0);
							}
						}
					});
		}
	}

	/**
	 * Blocking call to the token service. Returns a map from "jpg" and, for type 8, "mp4" to their
	 * TokenInfo, or null when the response is missing, its code is not 200, it lacks
	 * data.ret_data, or parsing throws.
	 */
	protected HashMap<String, TokenInfo> requestTokens(String uid, String token, String apiHost, int type)
	{
		final JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("user_id", uid);
			jsonObj.put("access_token", token);
			// One file per type is requested, and uploadFile reads only index 0 of the name and
			// URL arrays.
			jsonObj.put("file_count", 1);
			if(type == 8)
				jsonObj.put("file_type", "mp4,jpg");
			else
				jsonObj.put("file_type", "jpg");
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
		final String responseText = LoginUtils.getServiceJson(apiHost, getAppVersion(), getAppName(), jsonObj);
		if(responseText != null)
		{
			try
			{
				final JSONObject responseJson = new JSONObject(responseText);
				if(responseJson != null && responseJson.getInt("code") == 200)
				{
					if(responseJson.has("data"))
					{
						final JSONObject dataJson = responseJson.getJSONObject("data");
						if(dataJson != null && dataJson.has("ret_data"))
						{
							final JSONObject infoJson = dataJson.getJSONObject("ret_data");
							HashMap<String, TokenInfo> hashMap = new HashMap<>();
							if(type == 8) {
								TokenInfo info = parseToken(infoJson, "mp4");
								if (info != null) {
									hashMap.put("mp4", info);
								}
							}
							TokenInfo info = parseToken(infoJson, "jpg");
							if(info != null)
							{
								hashMap.put("jpg", info);
							}
							// The map is empty when ret_data has neither key; callers check its
							// size or the key themselves.
							return hashMap;
						}
					}
				}
			}
			catch(Throwable t)
			{
				t.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Returns null only when infoJson has no entry for key. If parsing throws partway, the
	 * TokenInfo is still returned with the fields read so far, and any absent field stays null.
	 */
	private TokenInfo parseToken(JSONObject infoJson, String key)
	{
		if(infoJson.has(key))
		{
			TokenInfo info = new TokenInfo();
			try {
				final JSONObject tempJson = infoJson.getJSONObject(key);
				if(tempJson.has("access_key_id"))
				{info.setAccessKeyId(tempJson.getString("access_key_id"));}
				if(tempJson.has("access_key_secret"))
				{info.setAccessKeySecret(tempJson.getString("access_key_secret"));}
				if(tempJson.has("security_token"))
				{info.setSecurityToken(tempJson.getString("security_token"));}
				if(tempJson.has("expire_in"))
				{info.setExpireIn(tempJson.getString("expire_in"));}
				if(tempJson.has("bucket_name"))
				{info.setBucketName(tempJson.getString("bucket_name"));}
				if(tempJson.has("endpoint"))
				{info.setEndpoint(tempJson.getString("endpoint"));}
				if(tempJson.has("file_base_name_arr")) {
					JSONArray jsonArray = tempJson.getJSONArray("file_base_name_arr");
					String[] keys = new String[jsonArray.length()];
					for (int i = 0; i < jsonArray.length(); i++) {
						keys[i] = jsonArray.getString(i);
						System.out.println("OnComplete info.m_keys[" + i + "] = " + keys[i]);
					}
					info.setFileNames(keys);
				}
				if(tempJson.has("file_base_name_url_arr")) {
					JSONArray jsonArray = tempJson.getJSONArray("file_base_name_url_arr");
					String[] keys = new String[jsonArray.length()];
					for (int i = 0; i < jsonArray.length(); i++) {
						keys[i] = jsonArray.getString(i);
						System.out.println("OnComplete info.m_keys[" + i + "] = " + keys[i]);
					}
					info.setFileUrls(keys);
				}
			}
			catch (Throwable ex)
			{
				ex.printStackTrace();
			}
			return info;
		}
		return null;
	}

	@Override
	protected OSSFederationToken fetchFederationToken() {
		// Each fetch asks the service again with the stored user and type, then takes the
		// credentials for m_uploadKey. It returns null when the request fails or has no token for
		// that key.
		HashMap<String, TokenInfo> hashMap = requestTokens(m_uid, m_token, getApiHost(), m_type);

		if(hashMap!=null && hashMap.containsKey(m_uploadKey)) {
			return new OSSFederationToken(hashMap.get(m_uploadKey).getAccessKeyId(), hashMap.get(m_uploadKey).getAccessKeySecret(), hashMap.get(m_uploadKey).getSecurityToken(), hashMap.get(m_uploadKey).getExpireIn());
		}
		else
		{
			return null;
		}
	}

	/**
	 * Bound to the main looper, so listener calls and submitTimeline run on the main thread
	 * whatever thread posted the message.
	 */
	protected class MyHandler extends Handler
	{
		private TLListener m_callback;
		public MyHandler(Looper mainLoop, TLListener callback)
		{
			super(mainLoop);
			m_callback = callback;
		}

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case TimelineManager.MSG_SUCCESS:
					{
						final UploadStruct struct = (UploadStruct)msg.obj;
						if(struct != null)
						{
							// Success of the file puts only leads to creating the record; the
							// listener's onSuccess3 comes from submitTimeline's own response.
							submitTimeline(struct, m_callback);
							System.out.println("!!!!!!!!!Timeline upload success!!!!!!!!!");
						}
					}
					break;
				case TimelineManager.MSG_FAIL:
					{
						final UploadStruct struct = (UploadStruct)msg.obj;
						// Failures posted outside the OSS callbacks carry no struct, so errCode
						// alone decides what the caller sees.
						int errCode = msg.arg1;
						if(struct != null)
						{
							System.out.println("!!!!!!!!!Timeline upload fail!!!!!!!!!");
						}

						if(m_callback != null)
						{
							m_callback.onFail(errCode);
							// The toast is shown only when a listener was supplied.
							if(errCode==250) {
								ToastUtils.showToast(m_context, ChangeLanguageHelper.getString(R.string.timelinemanager_tomorrow));
							}
						}
					}
					break;
				case TimelineManager.MSG_PROGRESS:
					{
						final UploadStruct struct = (UploadStruct)msg.obj;
						int progress = msg.arg1;
						// Progress is forwarded only when the message carries the struct, as every
						// progress message from uploadFile does.
						if(struct != null && m_callback != null)
						{
							m_callback.onProgress2(progress);
							System.out.println("Progress -----------" + progress);
						}
					}
					break;
			}
		}
	}
}
