package com.taltabex.mqtt.entity;

/**
 * The signed-in user and this client as the chat service sees them (CommunityLayout.getBaseInfo).
 */
public class BaseInfo {
    public String userId;
    public String nickName;
    public String clientType;
    public String osType;
    public String appVersion;
    public String status;
    public String extra;
    public String remark;
}
