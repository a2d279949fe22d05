package com.cyretro.beautyinfo.httpprotocol.exception;

/**
 * Http response has been received, but http code != 200.
 * (Namely, request error or server error)
 */

public class ResponsedButNot200Exception extends Exception {
    /**
     * Factory in the same just() style as the null-data exceptions. It carries no message or
     * cause.
     */
    public static ResponsedButNot200Exception just() {
        return new ResponsedButNot200Exception();
    }

    public ResponsedButNot200Exception(){
        super();
    }

    public ResponsedButNot200Exception(Throwable e){
        super(e);
    }

}
