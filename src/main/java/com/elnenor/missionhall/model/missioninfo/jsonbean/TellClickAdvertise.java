package com.elnenor.missionhall.model.missioninfo.jsonbean;

/** Request body telling that an ad mission was seen. */
public class TellClickAdvertise {
    private String receiverId;
    private String missionInstanceId;
    private String sign;
    private String timestamp;

    public TellClickAdvertise() {
    }

    public TellClickAdvertise(String receiverId, String missionInstanceId, String sign, String timestamp) {
        this.receiverId = receiverId;
        this.missionInstanceId = missionInstanceId;
        this.sign = sign;
        this.timestamp = timestamp;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public String getMissionInstanceId() {
        return missionInstanceId;
    }

    public void setMissionInstanceId(String missionInstanceId) {
        this.missionInstanceId = missionInstanceId;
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
