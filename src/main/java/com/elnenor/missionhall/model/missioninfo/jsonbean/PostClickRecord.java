package com.elnenor.missionhall.model.missioninfo.jsonbean;

/** Request body telling that a click-type mission was done. */
public class PostClickRecord {
    private String missionId;
    private String missionInstanceId;
    private String appName;
    private String deviceId;
    private String appVersion;
    private String system;
    private String timestamp;
    private String sign;

    public PostClickRecord() {
    }

    public PostClickRecord(String missionId, String missionInstanceId, String appName, String deviceId, String appVersion, String system, String timestamp, String sign) {
        this.missionId = missionId;
        this.missionInstanceId = missionInstanceId;
        this.appName = appName;
        this.deviceId = deviceId;
        this.appVersion = appVersion;
        this.system = system;
        this.timestamp = timestamp;
        this.sign = sign;
    }

    public String getMissionId() {
        return missionId;
    }

    public void setMissionId(String missionId) {
        this.missionId = missionId;
    }

    public String getMissionInstanceId() {
        return missionInstanceId;
    }

    public void setMissionInstanceId(String missionInstanceId) {
        this.missionInstanceId = missionInstanceId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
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

    public String getSystem() {
        return system;
    }

    public void setSystem(String system) {
        this.system = system;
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
