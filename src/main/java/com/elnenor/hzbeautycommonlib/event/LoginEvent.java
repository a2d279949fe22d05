package com.elnenor.hzbeautycommonlib.event;

/**
 * 登录成功后发出的 EventBus 事件，带上账号的授权与资料。
 */
public class LoginEvent {
    public String userId;
    public String accessToken;
    public String expireTime;
    public String nickName;
    public String sex;
    public String avatarUrl;
    public String phone;
}
