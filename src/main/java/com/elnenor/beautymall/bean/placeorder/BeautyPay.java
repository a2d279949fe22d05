package com.elnenor.beautymall.bean.placeorder;

/**
 * A mall server reply (BeautyPay), as Gson fills it from the JSON the server sends.
 */
public class BeautyPay {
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
