package cn.garmevio.api.listener;

import cn.garmevio.api.jane.BaseRespInfo;

import retrofit2.Call;

/**
 * 网络异步请求的回调
 */
public interface ReqListener<T extends BaseRespInfo> {
    void onStart();

    void onNetworkUnavailable();

    /** 服务器要求重置内容（授权过期） */
    void onResetContent();

    void onSuccess(T info);

    /** 服务器返回了失败码，或返回的数据无法解析 */
    void onError(int code, String msg);

    /** 请求没有到达服务器或没有得到回应 */
    void onFailure(Call call, Throwable e);
}
