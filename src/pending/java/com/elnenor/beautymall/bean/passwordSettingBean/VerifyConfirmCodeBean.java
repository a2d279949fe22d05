package com.elnenor.beautymall.bean.passwordSettingBean;

/**
 * A mall server reply (VerifyConfirmCodeBean), as Gson fills it from the JSON the server sends.
 */
public class VerifyConfirmCodeBean {
    private int code;

    public int getCode() {
        return code;
    }
}
