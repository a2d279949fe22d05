package cn.garmevio.api.listener;

import cn.garmevio.api.jane.BaseRespInfo;

import retrofit2.Call;

/**
 * 持有一个可为空的监听器，转发请求的各个结果；监听器为空时什么也不做。
 */
public class ReqCallbackHost<T extends BaseRespInfo> {
    private final ReqListener<T> listener;

    public ReqCallbackHost(ReqListener<T> listener) {
        this.listener = listener;
    }

    public void onStart() {
        if (listener != null) {
            listener.onStart();
        }
    }

    public void onNetworkUnavailable() {
        if (listener != null) {
            listener.onNetworkUnavailable();
        }
    }

    public void onResetContent() {
        if (listener != null) {
            listener.onResetContent();
        }
    }

    public void onSuccess(T info) {
        if (listener != null) {
            listener.onSuccess(info);
        }
    }

    public void onError(int code, String msg) {
        if (listener != null) {
            listener.onError(code, msg);
        }
    }

    public void onFailure(Call call, Throwable e) {
        if (listener != null) {
            listener.onFailure(call, e);
        }
    }
}
