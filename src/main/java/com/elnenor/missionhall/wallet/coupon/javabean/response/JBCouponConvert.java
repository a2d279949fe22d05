package com.elnenor.missionhall.wallet.coupon.javabean.response;

/** Reply to redeeming a coupon code. */
public class JBCouponConvert {
    private int code;
    private boolean success;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private CouponVOBean couponVO;

        public CouponVOBean getCouponVO() {
            return couponVO;
        }

        public void setCouponVO(CouponVOBean couponVO) {
            this.couponVO = couponVO;
        }

        public static class CouponVOBean {
            private String couponName;
            private int couponType;
            private double amountLimit;

            public String getCouponName() {
                return couponName;
            }

            public void setCouponName(String couponName) {
                this.couponName = couponName;
            }

            public int getCouponType() {
                return couponType;
            }

            public void setCouponType(int couponType) {
                this.couponType = couponType;
            }

            public double getAmountLimit() {
                return amountLimit;
            }

            public void setAmountLimit(double amountLimit) {
                this.amountLimit = amountLimit;
            }
        }
    }
}
