package com.elnenor.janelogin;

import org.json.JSONObject;

public interface CallbackListener {

    /**
     * 请求成功
     * @param json   json数据
     */
    void success(JSONObject json);

    /**
     * 请求失败
     * @param info   错误信息
     * @param code   错误码
     */
    void failure(String info, int code);

}
