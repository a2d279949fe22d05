package com.elnenor.missionhall.model.record_mission;

/** Request body marking a record item as read. */
public class PostRead {
    private String missionInstanceId;
    private String receiverId;
    private String sign;
    private String timestamp;

    public PostRead() {
    }

    public PostRead(String missionInstanceId, String receiverId, String sign, String timestamp) {
        this.missionInstanceId = missionInstanceId;
        this.receiverId = receiverId;
        this.sign = sign;
        this.timestamp = timestamp;
    }

    public String getMissionInstanceId() {
        return missionInstanceId;
    }

    public void setMissionInstanceId(String missionInstanceId) {
        this.missionInstanceId = missionInstanceId;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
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
