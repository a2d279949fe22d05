package com.elnenor.beautymall.bean;

/**
 * A mall server reply that carries only its result code.
 */
public class HttpBean {
    private int code;

    public int getCode() {
        return code;
    }
}
