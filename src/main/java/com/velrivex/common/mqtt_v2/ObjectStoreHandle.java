/*
 * Uploads one local file to cloud object storage through the OSS SDK and reports progress and the
 * outcome to the caller's listener. upload first derives a file extension and asks the server for
 * upload details: endpoint, bucket, object key, temporary credentials and result url. It then
 * builds an OSSClient and starts an asynchronous put, checked with CRC64 and, when computable, a
 * Content-MD5. A null or empty path, a JSON error, no upload info or a missing file calls
 * onResult(false, null, null) directly. Once the put starts, the completion callback reports the
 * result and then logs success or failure back to the server.
 */
package com.velrivex.common.mqtt_v2;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.common.utils.BinaryUtil;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.garnefen.circle.Configure;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对象存储上传接口
 *
 */
public class ObjectStoreHandle {

	/**
	 * Static: holds the listener of the most recent upload on any instance. Progress and results
	 * go to each call's own listener.
	 */
	private static AliyunUploadListener pendingListener = null;

	public void upload(final Context context, final String originalUrl, final AliyunUploadListener listener) {
		if (TextUtils.isEmpty(originalUrl)) {
			// An empty or null path fails at once, without contacting the server.
			listener.onResult(false, null, null);
		} else {
			// Example: "/sdcard/a.PNG" gives "png". "/sdcard/voice.amr", or a path with no dot,
			// falls back to "jpg"; with no dot, lastIndexOf returns -1, so the whole lowercased
			// path is compared.
			String extension = originalUrl.substring(originalUrl.lastIndexOf(".") + 1, originalUrl.length()).toLowerCase();
			if (!extension.equals("jpg") && !extension.equals("jpeg") && !extension.equals("png") && !extension.equals("gif") && !extension.equals("spx")){
				extension = "jpg";
			}
			//获取阿里云上传信息
			JSONObject params = new JSONObject();
			try {
				params.put("file_ext", extension);
				params.put("force_https", 1);
			} catch (JSONException e) {
				listener.onResult(false, null, null);
				return ;
			}
			// The server returns the bucket, object key and final url based on the extension; a
			// null reply ends the upload as failed.
			final PageDataInfo.AliyunInfo aliyunInfo = ServiceUtils.fetchAliyunInfo(params);
			if (aliyunInfo == null){
				listener.onResult(false, null, null);
				return ;
			}
			pendingListener = listener;

			ClientConfiguration conf = new ClientConfiguration();
			conf.setConnectionTimeout(30 * 1000); // 连接超时
			conf.setSocketTimeout(30 * 1000); // socket超时
			conf.setMaxConcurrentRequest(5); // 最大并发请求数
			conf.setMaxErrorRetry(2); // 失败后最大重试次数
			OSSLog.enableLog();
			// The provider returns the one set of credentials fetched above for every request this
			// client makes.
			final OSS oss = new OSSClient(context, aliyunInfo.endpoint, new OSSFederationCredentialProvider() {
				@Override
				public OSSFederationToken getFederationToken() {
					return new OSSFederationToken(aliyunInfo.accessKeyId, aliyunInfo.accessKeySecret, aliyunInfo.securityToken, aliyunInfo.expiration);
				}
			}, conf);
			final String remoteUrl = aliyunInfo.objectKey;
			File f = new File(originalUrl);
			// The existence check comes after the server request; a missing file ends with
			// onResult(false, null, null) and sends no status log.
			if (f.exists()) {
				PutObjectRequest request = new PutObjectRequest(
						aliyunInfo.bucket,
						remoteUrl,
						originalUrl);
				// CRC64 has the SDK check the transferred bytes. The MD5 is also sent when the
				// file can be read; an IOException just omits it.
				request.setCRC64(OSSRequest.CRC64Config.YES);
				ObjectMetadata metadata = new ObjectMetadata();
				try {
					String md5;
					md5 = BinaryUtil.calculateBase64Md5(originalUrl);
					metadata.setContentMD5(md5);
				} catch (IOException e) {
					e.printStackTrace();
				}
				request.setMetadata(metadata);

				request.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
					@Override
					public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
						// Progress is forwarded as bytes sent so far and total bytes.
						listener.onProgress3(currentSize, totalSize);
					}
				});

				oss.asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {

					@Override
					public void onSuccess(PutObjectRequest request, PutObjectResult result) {
						String resultStr = request.getObjectKey();
						String url = aliyunInfo.url;
						String key = aliyunInfo.path;
						// On success the listener gets the url and path from the server's upload
						// info, not from the request. The status log, with state 1 and the OSS
						// request id, is sent after the listener returns.
						listener.onResult(true, url, key);

						JSONObject params2 = new JSONObject();
						try {
							params2.put("state", 1);
							params2.put("url", aliyunInfo.url);
							params2.put("user_id", Configure.getUid());
							params2.put("token", aliyunInfo.securityToken);
							params2.put("request_id", result.getRequestId());
							params2.put("common", "success");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ServiceUtils.logAliyunStatus(params2);
					}

					@Override
					public void onFailure(PutObjectRequest request, final ClientException clientException, ServiceException serverException) {
						// Failure is reported to the listener first and then logged with state 2.
						// The logged message prefers the server exception's text over the client
						// exception's and falls back to "error" when neither exists.
						listener.onResult(false, null, null);

						JSONObject params2 = new JSONObject();
						try {
							params2.put("state", 2);
							params2.put("url", aliyunInfo.url);
							params2.put("user_id", Configure.getUid());
							params2.put("token", aliyunInfo.securityToken);
							params2.put("request_id", "no request_id when upload failed");
							String errMsg = "error";
							if (clientException != null) {
								errMsg = clientException.getMessage();
							}
							String cm = errMsg;
							if (serverException != null) {
								cm = serverException.getMessage();
							}
							params2.put("common", cm);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ServiceUtils.logAliyunStatus(params2);
					}
				});

			} else {
				listener.onResult(false, null, null);
			}
		}
	}

	/**
	 * onResult gives true with the url and path, or false with nulls; onProgress3 gives bytes sent
	 * so far and the total.
	 */
	public interface AliyunUploadListener {
		public void onResult(boolean success, String url, String path);
		public void onProgress3(long progress, long total);
	}
}
