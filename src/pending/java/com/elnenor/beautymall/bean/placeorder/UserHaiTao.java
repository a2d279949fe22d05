package com.elnenor.beautymall.bean.placeorder;

/**
 * A mall server reply (UserHaiTao), as Gson fills it from the JSON the server sends.
 */
public class UserHaiTao {
    private int code;

    public int getCode() {
        return code;
    }
}
