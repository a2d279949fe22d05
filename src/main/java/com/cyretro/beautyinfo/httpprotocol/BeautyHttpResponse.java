package com.cyretro.beautyinfo.httpprotocol;

import com.google.gson.annotations.SerializedName;

/**
 * 美容信息接口的返回外层：code 为 200 时 data 为业务数据（BeautyInfoResponseBodyConverter 生成）。
 */
public class BeautyHttpResponse<T> {
    @SerializedName("code")
    private int code;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
