package com.elnenor.beautymall.bean.shopbag;

/**
 * A mall server reply (ShopReduce), as Gson fills it from the JSON the server sends.
 */
public class ShopReduce {
    private DataBean data;
    private int code;

    public DataBean getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public static class DataBean {
        private int quantity;
        private int stockNumber;
        private long cartId;

        public int getQuantity() {
            return quantity;
        }

        public int getStockNumber() {
            return stockNumber;
        }

        public long getCartId() {
            return cartId;
        }
    }
}
