package com.elnenor.beautymall.bean;

/**
 * A mall server reply (ExchangeCouponBean), as Gson fills it from the JSON the server sends.
 */
public class ExchangeCouponBean {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String freeCredit;
        private int num;
        private int receiveStatus;

        public String getFreeCredit() {
            return freeCredit;
        }

        public int getNum() {
            return num;
        }

        public int getReceiveStatus() {
            return receiveStatus;
        }
    }
}
