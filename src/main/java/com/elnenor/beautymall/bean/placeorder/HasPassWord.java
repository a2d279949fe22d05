package com.elnenor.beautymall.bean.placeorder;

/**
 * A mall server reply (HasPassWord), as Gson fills it from the JSON the server sends.
 */
public class HasPassWord {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private boolean flag;

        public boolean isFlag() {
            return flag;
        }
    }
}
