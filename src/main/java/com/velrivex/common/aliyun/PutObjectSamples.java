package com.velrivex.common.aliyun;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

/** Uploads one local file to an OSS bucket under an object key. */
public class PutObjectSamples {

	/** The outcome of a blocking upload, for the upload log. */
	public static class AliyunUploadStatisInfo {
		public boolean success;
		public String requestId;
		public String clientMessage;
		public String serviceMessage;
	}

	private final OSSClient oss;
	private final String bucketName;
	private final String objectKey;
	private final String filePath;

	public PutObjectSamples(OSSClient oss, String bucketName, String objectKey, String filePath) {
		this.oss = oss;
		this.bucketName = bucketName;
		this.objectKey = objectKey;
		this.filePath = filePath;
	}

	/** Uploads on the calling thread. */
	public AliyunUploadStatisInfo upload() {
		AliyunUploadStatisInfo info = new AliyunUploadStatisInfo();
		try {
			PutObjectResult result = oss.putObject(new PutObjectRequest(bucketName, objectKey, filePath));
			info.success = true;
			info.requestId = result.getRequestId();
		} catch (ClientException e) {
			info.clientMessage = e.getMessage();
		} catch (ServiceException e) {
			info.requestId = e.getRequestId();
			info.serviceMessage = e.getMessage();
		}
		return info;
	}

	/** Uploads in the background; the task can be cancelled. */
	public OSSAsyncTask asyncUpload(final UploadCallback<PutObjectRequest, PutObjectResult> callback) {
		PutObjectRequest request = new PutObjectRequest(bucketName, objectKey, filePath);
		request.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
			@Override
			public void onProgress(PutObjectRequest req, long currentSize, long totalSize) {
				callback.onProgress(PutObjectSamples.this, req, currentSize, totalSize);
			}
		});
		return oss.asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
			@Override
			public void onSuccess(PutObjectRequest req, PutObjectResult result) {
				callback.onSuccess(PutObjectSamples.this, req, result);
			}

			@Override
			public void onFailure(PutObjectRequest req, ClientException clientException, ServiceException serviceException) {
				callback.onFailure(PutObjectSamples.this, req, clientException, serviceException);
			}
		});
	}
}
