package com.elnenor.beautymall.bean.myorder;

/**
 * A mall server reply (CancelOrder), as Gson fills it from the JSON the server sends.
 */
public class CancelOrder {
    private int code;

    public int getCode() {
        return code;
    }
}
