package com.elnenor.missionhall.wallet.coupon.javabean.request;

/** Request body of the coupon list. */
public class JBCouponsJson {
    private String sign;
    private String timestamp;
    private String appChannel;
    private long userId;

    public JBCouponsJson() {
    }

    public JBCouponsJson(String sign, String timestamp, String appChannel, long userId) {
        this.sign = sign;
        this.timestamp = timestamp;
        this.appChannel = appChannel;
        this.userId = userId;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getAppChannel() {
        return appChannel;
    }

    public void setAppChannel(String appChannel) {
        this.appChannel = appChannel;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
