/*
 * Checked exception that carries a numeric protocol code and the raw response text alongside its
 * message, all fixed at construction.
 */
package com.cyretro.beautyinfo.httpprotocol.exception;

/**
 * Protocol error carrying a code and the original response
 */

public class BeautyProtocolException extends Exception {
    private final int mCode;
    private final String mOrigResp;

    public BeautyProtocolException(int code, String message, String origResp) {
        super(message);
        mCode = code;
        mOrigResp = origResp;
    }

    public int getCode() {
        return mCode;
    }

    public String getOrigResp() {
        return mOrigResp;
    }
}
