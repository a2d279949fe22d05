package com.elnenor.missionhall.model.wallet;

/** Request body removing a withdraw account. */
public class DeleteAccount {
    private String userId;
    private String sign;
    private String timestamp;
    private String withdrawType;

    public DeleteAccount() {
    }

    public DeleteAccount(String userId, String sign, String timestamp, String withdrawType) {
        this.userId = userId;
        this.sign = sign;
        this.timestamp = timestamp;
        this.withdrawType = withdrawType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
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

    public String getWithdrawType() {
        return withdrawType;
    }

    public void setWithdrawType(String withdrawType) {
        this.withdrawType = withdrawType;
    }
}
