package com.elnenor.missionhall.model.record_mission;

/** Request body of the mission record. */
public class PostJson {
    private int size;
    private int page;
    private int receiverId;
    private String appName;
    private String sign;
    private String timestamp;

    public PostJson() {
    }

    public PostJson(int size, int page, int receiverId, String appName, String sign) {
        this.size = size;
        this.page = page;
        this.receiverId = receiverId;
        this.appName = appName;
        this.sign = sign;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(int receiverId) {
        this.receiverId = receiverId;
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

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
