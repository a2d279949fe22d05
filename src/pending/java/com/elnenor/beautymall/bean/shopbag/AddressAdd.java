package com.elnenor.beautymall.bean.shopbag;

/**
 * A mall server reply (AddressAdd), as Gson fills it from the JSON the server sends.
 */
public class AddressAdd {
    private int code;
    private boolean success;
    private String data;

    public int getCode() {
        return code;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getData() {
        return data;
    }
}
