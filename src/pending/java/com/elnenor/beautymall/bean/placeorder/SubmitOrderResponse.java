package com.elnenor.beautymall.bean.placeorder;

/**
 * A mall server reply (SubmitOrderResponse), as Gson fills it from the JSON the server sends.
 */
public class SubmitOrderResponse {
    private DataBean data;
    private int code;

    public DataBean getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public static class DataBean {
        private long orderId;

        public long getOrderId() {
            return orderId;
        }
    }
}
