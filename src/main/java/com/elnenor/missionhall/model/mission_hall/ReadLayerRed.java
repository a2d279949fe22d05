package com.elnenor.missionhall.model.mission_hall;

/** Request body marking a layer's red dot as read. */
public class ReadLayerRed {
    private String receiverId;
    private String layer;
    private String sign;
    private String timestamp;
    private String appLogType;
    private String appName;

    public ReadLayerRed() {
    }

    public ReadLayerRed(String receiverId, String layer, String sign, String timestamp, String appLogType, String appName) {
        this.receiverId = receiverId;
        this.layer = layer;
        this.sign = sign;
        this.timestamp = timestamp;
        this.appLogType = appLogType;
        this.appName = appName;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public String getLayer() {
        return layer;
    }

    public void setLayer(String layer) {
        this.layer = layer;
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

    public String getAppLogType() {
        return appLogType;
    }

    public void setAppLogType(String appLogType) {
        this.appLogType = appLogType;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
}
