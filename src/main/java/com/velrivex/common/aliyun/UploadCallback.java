package com.velrivex.common.aliyun;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;

/** The course of one asynchronous upload of a PutObjectSamples. */
public interface UploadCallback<Request, Result> {
	void onProgress(PutObjectSamples samples, Request request, long currentSize, long totalSize);

	void onSuccess(PutObjectSamples samples, Request request, Result result);

	void onFailure(PutObjectSamples samples, Request request, ClientException clientException, ServiceException serviceException);
}
