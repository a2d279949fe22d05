package com.cyretro.jane.data.callback;

import android.os.Bundle;

/**
 * Single result callback. In JaneCallbackAdapter, onSuccess is shorthand for onResult with
 * JaneCallbackCode.SUCCESS_CODE.
 */
public interface JaneCallback<T> {

    /**
     * 统一的成功与否的回调调用
     *
     * @param data        返回数据
     * @param resultCode  结果码，具体查看{@link JaneCallbackCode}
     * @param bundle      返回额外信息
     */
    void onResult(T data, int resultCode, Bundle bundle);

    /**
     * 表示api调用成功
     *
     * @param data        返回数据
     * @param bundle      返回额外信息
     */
    void onSuccess(T data, Bundle bundle);
}
