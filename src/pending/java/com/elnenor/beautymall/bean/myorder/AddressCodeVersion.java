package com.elnenor.beautymall.bean.myorder;

/**
 * A mall server reply (AddressCodeVersion), as Gson fills it from the JSON the server sends.
 */
public class AddressCodeVersion {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private long version;

        public long getVersion() {
            return version;
        }
    }
}
