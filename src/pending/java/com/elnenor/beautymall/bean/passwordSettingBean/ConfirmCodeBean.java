package com.elnenor.beautymall.bean.passwordSettingBean;

/**
 * A mall server reply (ConfirmCodeBean), as Gson fills it from the JSON the server sends.
 */
public class ConfirmCodeBean {
    private int code;

    public int getCode() {
        return code;
    }
}
