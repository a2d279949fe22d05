package com.elnenor.beautymall.bean.passwordSettingBean;

/**
 * A mall server reply (VerifyPasswordBean), as Gson fills it from the JSON the server sends.
 */
public class VerifyPasswordBean {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int leftTryCount;

        public int getLeftTryCount() {
            return leftTryCount;
        }
    }
}
