package com.elnenor.beautymall.bean.placeorder;

/**
 * A mall server reply (HasPassWord), as Gson fills it from the JSON the server sends.
 */
public class HasPassWord {
    private int code;
    private String data;

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }
}
