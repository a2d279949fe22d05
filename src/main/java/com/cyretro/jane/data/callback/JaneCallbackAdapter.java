/*
 * Funnels both JaneCallback entry points into the single abstract handleResult, so a subclass
 * overrides only that and tells outcomes apart by result code; succeed and fail are shortcuts that
 * send SUCCESS_CODE or FAIL_CODE with a null bundle.
 */
package com.cyretro.jane.data.callback;

import android.os.Bundle;

public abstract class JaneCallbackAdapter<T> implements JaneCallback<T> {

    public static JaneCallbackAdapter create() {
        return new Simple();
    }

    public boolean isSuccessCode(int resultCode) {
        return JaneCallbackCode.SUCCESS_CODE == resultCode;
    }

    public void succeedEmpty() {
        succeed(null);
    }

    public void succeed(T data) {
        onSuccess(data, null);
    }

    public void failEmpty() {
        fail(null);
    }

    public void fail(T data) {
        onResult(data, JaneCallbackCode.FAIL_CODE, null);
    }

    public abstract void handleResult(T data, int resultCode, Bundle bundle);

    @Override
    public void onSuccess(T data, Bundle bundle) {
        handleResult(data, JaneCallbackCode.SUCCESS_CODE, bundle);
    }

    @Override
    public void onResult(T data, int resultCode, Bundle bundle) {
        handleResult(data, resultCode, bundle);
    }

    /**
     * No-op adapter returned by create, for callers that must pass a callback but ignore the
     * result.
     */
    public static class Simple<T> extends JaneCallbackAdapter<T> {

        @Override
        public void handleResult(T data, int resultCode, Bundle bundle) {
        }
    }
}
