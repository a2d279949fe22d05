package com.elnenor.missionhall.model.interact_gz;

/** Request body of the hall entry's bubble text. */
public class MissionHallEneryBubble {
    private String receiverId;
    private String appLogType;
    private String layer;
    private String appName;
    private String system;
    private String appVersion;
    private String timestamp;
    private String sign;

    public MissionHallEneryBubble() {
    }

    public MissionHallEneryBubble(String receiverId, String appLogType, String layer, String appName, String system, String appVersion, String timestamp, String sign) {
        this.receiverId = receiverId;
        this.appLogType = appLogType;
        this.layer = layer;
        this.appName = appName;
        this.system = system;
        this.appVersion = appVersion;
        this.timestamp = timestamp;
        this.sign = sign;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public String getAppLogType() {
        return appLogType;
    }

    public void setAppLogType(String appLogType) {
        this.appLogType = appLogType;
    }

    public String getLayer() {
        return layer;
    }

    public void setLayer(String layer) {
        this.layer = layer;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getSystem() {
        return system;
    }

    public void setSystem(String system) {
        this.system = system;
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

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
