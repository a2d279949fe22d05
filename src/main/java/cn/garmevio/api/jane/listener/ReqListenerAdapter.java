/*
 * Funnels the ReqListener callbacks into the single abstract deliver method, each tagged with a
 * status code; onFinish is left empty.
 */
package cn.garmevio.api.jane.listener;

import cn.garmevio.api.jane.BaseRespInfo;

import retrofit2.Call;

/**
 * 网络异步请求监听器的适配器，可以方便统一实现一个传递所有网络请求状态的回调函数。
 */

public abstract class ReqListenerAdapter<T extends BaseRespInfo> implements ReqListener<T> {
    /**
     * True only for CODE_SUCCESS; every other status constant is negative, so none can be mistaken
     * for it.
     */
    public static boolean isSuccessCode(int code) {
        return code == CODE_SUCCESS;
    }

    public static final int CODE_SUCCESS = 200;
    public static final int CODE_FAILURE = -1;
    public static final int CODE_FORBIDDEN = -403;
    public static final int CODE_NETWORK_ERROR = -404;
    public static final int CODE_NO_CONNECTION = -405;

    //总的最终原始调用
    public abstract void deliver(int code, T info, final int failCode, String failMsg, Call call, Throwable e);

    @Override
    public void onNoConnection() {
        // Outcomes with no payload pass 0 and null for every other deliver argument.
        deliver(CODE_NO_CONNECTION, null, 0, null, null, null);
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onForbidden() {
        deliver(CODE_FORBIDDEN, null, 0, null, null, null);
    }

    @Override
    public void onSuccess(T info) {
        deliver(CODE_SUCCESS, info, 0, null, null, null);
    }

    @Override
    public void onFailure(int failCode, String failMsg) {
        // The server's own code travels in failCode while the status is CODE_FAILURE; e.g.
        // onFailure(500, "busy") becomes deliver(-1, null, 500, "busy", null, null).
        deliver(CODE_FAILURE, null, failCode, failMsg, null, null);
    }

    @Override
    public void onNetworkFailure(Call call, Throwable e) {
        deliver(CODE_NETWORK_ERROR, null, 0, null, call, e);
    }
}
