package com.elnenor.missionhall.model.wallet.walletPostBean;

/** Request body of the coupon count. */
public class CouPonsCountPostBean {
    private String userId;
    private String appChannel;
    private String sign;
    private String timestamp;

    public CouPonsCountPostBean() {
    }

    public CouPonsCountPostBean(String userId, String appChannel, String sign, String timestamp) {
        this.userId = userId;
        this.appChannel = appChannel;
        this.sign = sign;
        this.timestamp = timestamp;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAppChannel() {
        return appChannel;
    }

    public void setAppChannel(String appChannel) {
        this.appChannel = appChannel;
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
}
