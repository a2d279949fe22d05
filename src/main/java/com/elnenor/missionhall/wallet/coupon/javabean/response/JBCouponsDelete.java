package com.elnenor.missionhall.wallet.coupon.javabean.response;

/** Reply to removing coupons. */
public class JBCouponsDelete {
    private int code;
    private boolean success;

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
}
