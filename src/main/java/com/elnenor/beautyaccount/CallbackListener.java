package com.elnenor.beautyaccount;

import com.alibaba.fastjson.JSONObject;

/**
 * 账号接口的回调，HttpRequest 在主线程上调用。
 */
public interface CallbackListener {

    /**
     * 请求成功
     *
     * @param data  返回的 data 对象（登录接口为整个返回）
     * @param extra 发起请求时带上的自定义参数
     */
    void success(JSONObject data, String extra);

    /**
     * 请求失败
     *
     * @param code  服务器返回码，本地的网络或解析错误为 HttpRequest.errorCodeFail
     * @param msg   错误信息
     * @param extra 发起请求时带上的自定义参数
     */
    void failure(int code, String msg, String extra);
}
