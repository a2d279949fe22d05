/*
 * Holder for a chatroom or group state change: which user, which room and which action. Its
 * constant values match the target, source and action constants in MQTTChatMsg, and detailA and
 * detailB are package-private.
 */
package com.taltabex.mqtt.entity;

public class MQTTStateMsg
{
    public static final String CHATROOM_TARGET = "chatroom";
    public static final String CLIENT_SOURCE = "client";
    public static final String GROUP_TARGET = "group";
    public static final String CHATROOM_STATE_KEY = "chatroom_state";
    public static final String USER_LEFT = "user_left";
    public static final String USER_JOIN = "user_join";
    public static final String CHANGE_THEME = "change_theme";
    public String userId;
    public String roomId;
    public String action;
    String detailA = "";
    String detailB = "";
    public String detailC = "";
}
