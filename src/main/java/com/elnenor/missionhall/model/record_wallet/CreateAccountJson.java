package com.elnenor.missionhall.model.record_wallet;

/** Request body binding a withdraw account. */
public class CreateAccountJson {
    private String userId;
    private String withdrawAccount;
    private String withdrawUserName;
    private String withdrawType;
    private String sign;
    private String timestamp;

    public CreateAccountJson() {
    }

    public CreateAccountJson(String userId, String withdrawAccount, String withdrawUserName, String withdrawType, String sign, String timestamp) {
        this.userId = userId;
        this.withdrawAccount = withdrawAccount;
        this.withdrawUserName = withdrawUserName;
        this.withdrawType = withdrawType;
        this.sign = sign;
        this.timestamp = timestamp;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getWithdrawAccount() {
        return withdrawAccount;
    }

    public void setWithdrawAccount(String withdrawAccount) {
        this.withdrawAccount = withdrawAccount;
    }

    public String getWithdrawUserName() {
        return withdrawUserName;
    }

    public void setWithdrawUserName(String withdrawUserName) {
        this.withdrawUserName = withdrawUserName;
    }

    public String getWithdrawType() {
        return withdrawType;
    }

    public void setWithdrawType(String withdrawType) {
        this.withdrawType = withdrawType;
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
