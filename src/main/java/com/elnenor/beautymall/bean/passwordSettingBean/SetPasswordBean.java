package com.elnenor.beautymall.bean.passwordSettingBean;

/**
 * A mall server reply (SetPasswordBean), as Gson fills it from the JSON the server sends.
 */
public class SetPasswordBean {
    private int code;
    private boolean success;

    public int getCode() {
        return code;
    }

    public boolean isSuccess() {
        return success;
    }
}
