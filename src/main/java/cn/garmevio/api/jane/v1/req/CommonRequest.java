/*
 * Wraps two server calls for uploads: fetching an upload token, and submitting the prefix and key
 * of an uploaded file. Each call has a direct form that takes the URL, version and app id as
 * arguments and runs on the calling thread. A Default form takes those three values from the
 * APIConfig singleton. An Async form runs the direct call on a new thread and delivers the result
 * to a RequestCallback, on the given Handler's thread when one is supplied.
 */
package cn.garmevio.api.jane.v1.req;

import android.os.Handler;

import cn.garmevio.api.jane.v1.APIConfig;
import cn.garmevio.api.jane.v1.BaseResponseInfo;
import cn.garmevio.api.jane.v1.RequestCallback;
import cn.garmevio.api.jane.v1.RequestTask;
import cn.garmevio.api.jane.v1.entity.QiniuOssUploadTokenInfo;
import cn.garmevio.api.jane.v1.util.ServerJsonUtil;

import org.json.JSONObject;

/**
 * 公共请求
 */
public class CommonRequest {
    /**
     * Sends user_id and access_token via ServerJsonUtil.requestGet and returns whatever
     * QiniuOssUploadTokenInfo.fromJson makes of the reply, which may be null.
     */
    public static QiniuOssUploadTokenInfo fetchQiniuToken(final String url, final String versionName, final String appId, final String userId, final String accessToken) {
        JSONObject rootObj = new JSONObject();
        try {
            rootObj.put("user_id", userId);
            rootObj.put("access_token", accessToken);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        final String json = ServerJsonUtil.requestGet(url, versionName, appId, rootObj);

        return QiniuOssUploadTokenInfo.fromJson(json);
    }

    public static QiniuOssUploadTokenInfo fetchQiniuTokenDefault(final String userId, final String accessToken) {
        APIConfig apiConfig = APIConfig.getInstance();
        return fetchQiniuToken(apiConfig.getQiniuUploadTokenUrl(), apiConfig.getVersion(), apiConfig.getAppKey(), userId, accessToken);
    }

    /**
     * Returns null and starts no thread when callback is null. Otherwise the returned task starts
     * at once on a new thread. isStop() is checked before the request and again just before
     * delivery, so stopping the task after the request has begun still suppresses the callback,
     * although the request itself runs to completion.
     */
    public static RequestTask fetchQiniuTokenAsync(final String userId, final String accessToken, final Handler handler, final RequestCallback<QiniuOssUploadTokenInfo> callback) {
        RequestTask requestTask = null;
        if (callback != null) {
            // The singleton is fetched now, but its URL, version and app key are read only when
            // the worker thread runs.
            final APIConfig apiConfig = APIConfig.getInstance();
            requestTask = new RequestTask() {
                @Override
                public void run() {
                    if (!isStop()) {
                        final QiniuOssUploadTokenInfo info = fetchQiniuToken(apiConfig.getQiniuUploadTokenUrl(), apiConfig.getVersion(), apiConfig.getAppKey(), userId, accessToken);
                        // With a handler, the callback is posted to that handler's thread; without
                        // one, it runs on the worker thread. In both cases it may receive null.
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isStop()) {
                                        callback.callback(info);
                                    }
                                }
                            });
                        } else {
                            if (!isStop()) {
                                callback.callback(info);
                            }
                        }
                    }
                }
            };

            new Thread(requestTask).start();
        }

        return requestTask;
    }

    /**
     * Sends user_id, access_token, prefix and key via ServerJsonUtil.requestPost and decodes the
     * reply with BaseResponseInfo.decodeBaseResponseInfo.
     */
    public static BaseResponseInfo submitUploadKey(final String url, final String versionName, final String appId, final String userId, final String accessToken, final String prefix, final String key) {
        JSONObject rootObj = new JSONObject();
        try {
            rootObj.put("user_id", userId);
            rootObj.put("access_token", accessToken);
            rootObj.put("prefix", prefix);
            rootObj.put("key", key);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        final String json = ServerJsonUtil.requestPost(url, versionName, appId, rootObj);

        return BaseResponseInfo.decodeBaseResponseInfo(json);
    }

    public static BaseResponseInfo submitUploadKeyDefault(final String userId, final String accessToken, final String prefix, final String key) {
        APIConfig apiConfig = APIConfig.getInstance();
        return submitUploadKey(apiConfig.getQiniuUnzipUrl(),
                apiConfig.getVersion(), apiConfig.getAppKey(), userId, accessToken, prefix, key);
    }

    /**
     * Follows the same null-callback, threading and stop rules as fetchQiniuTokenAsync, but
     * targets the unzip URL from APIConfig.
     */
    public static RequestTask submitUploadKeyAsync(final String userId, final String accessToken, final String prefix, final String key, final Handler handler, final RequestCallback<BaseResponseInfo> callback) {
        RequestTask requestTask = null;
        if (callback != null) {
            final APIConfig apiConfig = APIConfig.getInstance();
            requestTask = new RequestTask() {
                @Override
                public void run() {
                    if (!isStop()) {
                        final BaseResponseInfo info = submitUploadKey(apiConfig.getQiniuUnzipUrl(),
                                apiConfig.getVersion(), apiConfig.getAppKey(),userId, accessToken, prefix, key);
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isStop()) {
                                        callback.callback(info);
                                    }
                                }
                            });
                        } else {
                            if (!isStop()) {
                                callback.callback(info);
                            }
                        }
                    }
                }
            };

            new Thread(requestTask).start();
        }

        return requestTask;
    }
}
