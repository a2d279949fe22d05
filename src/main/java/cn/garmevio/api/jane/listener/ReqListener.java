/*
 * Callbacks for the outcomes of an async request: no connection, forbidden, success, server
 * failure with code and message, network error, and finish.
 */
package cn.garmevio.api.jane.listener;

import cn.garmevio.api.jane.BaseRespInfo;

import retrofit2.Call;

/**
 * 网络异步调用回调接口
 */

public interface ReqListener<T extends BaseRespInfo> {
    void onNoConnection();

    void onFinish();

    void onForbidden();

    void onSuccess(T info);

    void onFailure(int code, String failMsg);

    void onNetworkFailure(Call call, Throwable e);
}
