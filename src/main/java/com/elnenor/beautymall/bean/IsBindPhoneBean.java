package com.elnenor.beautymall.bean;

/**
 * A mall server reply (IsBindPhoneBean), as Gson fills it from the JSON the server sends.
 */
public class IsBindPhoneBean {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String phone;

        public String getPhone() {
            return phone;
        }
    }
}
