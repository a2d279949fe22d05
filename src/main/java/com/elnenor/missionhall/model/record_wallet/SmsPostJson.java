package com.elnenor.missionhall.model.record_wallet;

/** Request body asking for a verification code. */
public class SmsPostJson {
    private String userId;
    private String appChannel;
    private String sign;
    private String timestamp;

    public SmsPostJson() {
    }

    public SmsPostJson(String userId, String appChannel, String sign, String timestamp) {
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
