/*
 * Wraps an optional ReqListener so request code can report every outcome without null checks. Each
 * method forwards its arguments to the listener when one was given, and does nothing otherwise.
 */
package cn.garmevio.api.jane.listener;

import cn.garmevio.api.jane.BaseRespInfo;

import retrofit2.Call;

public class ReqCallbackHost<T extends BaseRespInfo> {
    /**
     * May be null. It is only set in the constructor, so a null here turns every forwarding method
     * into a no-op.
     */
    private ReqListener<T> listener;

    public ReqCallbackHost(ReqListener<T> listener) {
        this.listener = listener;
    }

    public void onNoConnection() {
        if (listener != null) {
            listener.onNoConnection();
        }
    }

    public void onFinish() {
        if (listener != null) {
            listener.onFinish();
        }
    }

    public void onForbidden() {
        if (listener != null) {
            listener.onForbidden();
        }
    }

    public void onSuccess(T info) {
        if (listener != null) {
            listener.onSuccess(info);
        }
    }

    public void onFailure(int code, String failMsg) {
        if (listener != null) {
            listener.onFailure(code, failMsg);
        }
    }

    public void onNetworkFailure(Call call, Throwable e) {
        if (listener != null) {
            listener.onNetworkFailure(call, e);
        }
    }
}
