package com.elnenor.hzbeautycommonlib.Statistics.JaneLogin;

import com.elnenor.hzbeautycommonlib.Statistics.BaseEvent;

import org.json.JSONObject;

/**
 * 登录模块的统计事件（EventBus，事件码 144）：NORMAL 为名为 distinct_id 的事件及其属性，
 * LOGIN_ID 把 distinct_id 设为登录账号。
 */
public class JaneLoginTjEvent extends BaseEvent {
    public enum SersonAction {
        NORMAL,
        LOGIN_ID
    }

    public String distinct_id;
    public JSONObject properties;
    public SersonAction sersonAction = SersonAction.NORMAL;

    public JaneLoginTjEvent(int requestCode) {
        super(requestCode);
    }

    public String getDistinct_id() {
        return distinct_id;
    }

    public JSONObject getProperties() {
        return properties;
    }
}
