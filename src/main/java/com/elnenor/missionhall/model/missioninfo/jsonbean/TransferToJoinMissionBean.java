package com.elnenor.missionhall.model.missioninfo.jsonbean;

/** Request body moving a user's earlier missions into the hall. */
public class TransferToJoinMissionBean {
    private int userId;
    private String sign;
    private String timestamp;

    public TransferToJoinMissionBean() {
    }

    public TransferToJoinMissionBean(int userId, String sign) {
        this.userId = userId;
        this.sign = sign;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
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
}
