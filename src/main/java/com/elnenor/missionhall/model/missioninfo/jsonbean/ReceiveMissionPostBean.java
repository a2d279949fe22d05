package com.elnenor.missionhall.model.missioninfo.jsonbean;

/** Request body taking on a mission. */
public class ReceiveMissionPostBean {
    private int receiverId;
    private int missionId;
    private String appName;
    private String sign;
    private String system;
    private String deviceId;
    private String appVersion;
    private String timestamp;

    public ReceiveMissionPostBean() {
    }

    public ReceiveMissionPostBean(int receiverId, int missionId, String appName, String sign, String system, String deviceId, String appVersion) {
        this.receiverId = receiverId;
        this.missionId = missionId;
        this.appName = appName;
        this.sign = sign;
        this.system = system;
        this.deviceId = deviceId;
        this.appVersion = appVersion;
    }

    public int getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(int receiverId) {
        this.receiverId = receiverId;
    }

    public int getMissionId() {
        return missionId;
    }

    public void setMissionId(int missionId) {
        this.missionId = missionId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getSystem() {
        return system;
    }

    public void setSystem(String system) {
        this.system = system;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
