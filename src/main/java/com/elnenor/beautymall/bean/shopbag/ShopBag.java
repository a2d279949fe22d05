package com.elnenor.beautymall.bean.shopbag;

/**
 * A mall server reply (ShopBag), as Gson fills it from the JSON the server sends.
 */
public class ShopBag {
    private String data;
    private int code;

    public String getData() {
        return data;
    }

    public int getCode() {
        return code;
    }
}
