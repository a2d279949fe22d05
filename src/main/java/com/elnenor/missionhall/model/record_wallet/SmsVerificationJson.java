package com.elnenor.missionhall.model.record_wallet;

/** Request body checking a verification code. */
public class SmsVerificationJson {
    private String userId;
    private String verifyCode;
    private String appChannel;
    private String sign;
    private String timestamp;

    public SmsVerificationJson() {
    }

    public SmsVerificationJson(String userId, String verifyCode, String appChannel, String sign, String timestamp) {
        this.userId = userId;
        this.verifyCode = verifyCode;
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

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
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
