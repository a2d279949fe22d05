/*
 * Basic user profile whose source defaults to client and platform to android.
 */
package com.taltabex.mqtt.entity;

public class UserInfo
{
    public String userId;
    public String nickname;
    public String avatarUrl;
    public String gender;
    public String source = "client";
    public String platform = "android";
}
