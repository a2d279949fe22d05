package com.elnenor.beautymall.bean.placeorder;

import java.util.List;

/**
 * A mall server reply (CouponList), as Gson fills it from the JSON the server sends.
 */
public class CouponList {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<Coupon> couponList;

        public List<Coupon> getCouponList() {
            return couponList;
        }
    }
}
