package com.elnenor.beautymall.bean;

/**
 * A mall server reply (RefundBean), as Gson fills it from the JSON the server sends.
 */
public class RefundBean {
    private boolean success;
    private int code;
    private String data;
    private String error;

    public boolean isSuccess() {
        return success;
    }

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }

    public String getError() {
        return error;
    }
}
