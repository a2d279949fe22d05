package com.elnenor.beautymall.bean.myorder;

/**
 * A mall server reply (RepayBean), as Gson fills it from the JSON the server sends.
 */
public class RepayBean {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private double costRealMoney;
        private String paymentSystem;
        private String signedParam;
        private String weichatpaySignedParamObj;

        public double getCostRealMoney() {
            return costRealMoney;
        }

        public String getPaymentSystem() {
            return paymentSystem;
        }

        public String getSignedParam() {
            return signedParam;
        }

        public String getWeichatpaySignedParamObj() {
            return weichatpaySignedParamObj;
        }
    }
}
