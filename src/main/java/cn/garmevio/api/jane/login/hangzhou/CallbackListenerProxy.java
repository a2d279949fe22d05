/*
 * Wraps a CallbackListener so that each success and failure callback is first logged under the
 * "HangzhouAccount" tag and then passed on unchanged to the wrapped listener. If the wrapped
 * listener is null, the proxy only logs. The nested Simple class is a listener whose callbacks do
 * nothing, for callers that need no result.
 */
package cn.garmevio.api.jane.login.hangzhou;

import cn.garmevio.apiManage.utils.log.PLog;

import com.elnenor.beautyaccount.CallbackListener;
import com.alibaba.fastjson.JSONObject;

public class CallbackListenerProxy implements CallbackListener {

    /**
     * May be null; both callbacks check it before forwarding.
     */
    private final CallbackListener mCallbackListener;

    public static CallbackListener proxy(CallbackListener callbackListener) {
        return new CallbackListenerProxy(callbackListener);
    }

    public CallbackListenerProxy(CallbackListener callbackListener) {
        this.mCallbackListener = callbackListener;
    }

    @Override
    public void success(JSONObject jsonObject, String s) {
        // Logging runs before forwarding, so the payload is recorded even if the wrapped listener
        // then throws.
        PLog.tag("HangzhouAccount").print("jsonObject >>> " + jsonObject.toJSONString());
        PLog.tag("HangzhouAccount").print("s >>> " + s);
        if (null != mCallbackListener) {
            mCallbackListener.success(jsonObject, s);
        }
    }

    @Override
    public void failure(int i, String s, String s1) {
        PLog.tag("HangzhouAccount").print("i >>> " + i + ", s >>> " + s + ", s1 >>> " + s1);
        if (null != mCallbackListener) {
            mCallbackListener.failure(i, s, s1);
        }
    }

    public CallbackListener getCallbackListener() {
        return mCallbackListener;
    }

    public static class Simple implements CallbackListener {
        @Override
        public void success(JSONObject jsonObject, String s) {

        }

        @Override
        public void failure(int i, String s, String s1) {

        }
    }
}
