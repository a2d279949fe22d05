package com.elnenor.beautymall.bean.coupon;

/**
 * A mall server reply (CodeCoupon), as Gson fills it from the JSON the server sends.
 */
public class CodeCoupon {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private CouponVOBean couponVO;

        public CouponVOBean getCouponVO() {
            return couponVO;
        }

        public static class CouponVOBean {
            private String couponName;
            private int couponType;
            private double amountLimit;

            public String getCouponName() {
                return couponName;
            }

            public int getCouponType() {
                return couponType;
            }

            public double getAmountLimit() {
                return amountLimit;
            }
        }
    }
}
