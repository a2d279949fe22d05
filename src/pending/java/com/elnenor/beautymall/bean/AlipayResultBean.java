package com.elnenor.beautymall.bean;

/**
 * A mall server reply (AlipayResultBean), as Gson fills it from the JSON the server sends.
 */
public class AlipayResultBean {
    private int code;

    public int getCode() {
        return code;
    }
}
