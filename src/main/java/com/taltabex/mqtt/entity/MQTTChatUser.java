/*
 * Mutable record of one chat contact, matching one user_info row written and read by UserInfoDb.
 */
package com.taltabex.mqtt.entity;

public class MQTTChatUser
{
    public String userId;
    public String username;
    public String avatarUrl;
    public int shield = 0;
    public int kol = 0;
    public int top = 0;
    public int chatState = 0;
    public String gender = "女";
}
