/*
 * Request body for the profile-completion report: four strings that fastjson turns into a JSON
 * object through the getters, giving the keys receiverId, missionInstanceId, timestamp and sign.
 */
package com.elnenor.missionhall.utils.interact_gz.material_mission;

public class PostBeanMaterail {
    private String receiverId;
    private String missionInstanceId;
    private String timestamp;
    private String sign;

    /**
     * The timestamp and sign are meant to come from the same signing step, as
     * CompleteUserMaterialUtil does by passing the very timestamp string it signed.
     */
    public PostBeanMaterail(String receiverId, String missionInstanceId, String timestamp, String sign) {
        this.receiverId = receiverId;
        this.missionInstanceId = missionInstanceId;
        this.timestamp = timestamp;
        this.sign = sign;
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

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
