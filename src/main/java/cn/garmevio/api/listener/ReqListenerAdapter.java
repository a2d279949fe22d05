package cn.garmevio.api.listener;

import cn.garmevio.api.jane.BaseRespInfo;

import retrofit2.Call;

/**
 * 把请求的所有结果汇到一个回调 onResult 里；resultCode 为下列 RESULT_* 之一，
 * 服务器的失败码和提示放在 expCode、expMsg。
 */
public abstract class ReqListenerAdapter<T extends BaseRespInfo> implements ReqListener<T> {
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_ERROR = -1;
    public static final int RESULT_RESET_CONTENT = -2;
    public static final int RESULT_FAILURE = -3;
    public static final int RESULT_NETWORK_UNAVAILABLE = -4;

    public static boolean isSuccess(int resultCode) {
        return resultCode == RESULT_SUCCESS;
    }

    public abstract void onResult(int resultCode, T info, int expCode, String expMsg, Call call, Throwable e);

    @Override
    public void onStart() {
    }

    @Override
    public void onNetworkUnavailable() {
        onResult(RESULT_NETWORK_UNAVAILABLE, null, 0, null, null, null);
    }

    @Override
    public void onResetContent() {
        onResult(RESULT_RESET_CONTENT, null, 0, null, null, null);
    }

    @Override
    public void onSuccess(T info) {
        onResult(RESULT_SUCCESS, info, 0, null, null, null);
    }

    @Override
    public void onError(int code, String msg) {
        onResult(RESULT_ERROR, null, code, msg, null, null);
    }

    @Override
    public void onFailure(Call call, Throwable e) {
        onResult(RESULT_FAILURE, null, 0, null, call, e);
    }
}
