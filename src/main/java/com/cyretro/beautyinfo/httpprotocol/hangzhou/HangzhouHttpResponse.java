package com.cyretro.beautyinfo.httpprotocol.hangzhou;

import com.google.gson.annotations.SerializedName;

/**
 * 杭州接口的返回外层：code 为 200 表示成功，data 为业务数据，msg 为提示。
 */
public class HangzhouHttpResponse<T> {
    @SerializedName("code")
    private int code;
    @SerializedName(value = "msg", alternate = {"message", "error"})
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
