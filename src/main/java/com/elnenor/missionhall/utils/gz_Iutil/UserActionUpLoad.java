/*
 * Uploads records of user actions as signed JSON. setPostParams and setPostParamsT each copy their
 * arguments into a map under snake_case keys, then add os as android and a timestamp. Each signs
 * the map with UrlEncryption.getUrl, builds a UserActionBean from the same values and passes its
 * JSON to UpLoadJson. UpLoadJson posts it and does not report the outcome. setPostParams also
 * carries the mission ids, mission type, share type and ad name, which setPostParamsT leaves out.
 */
package com.elnenor.missionhall.utils.gz_Iutil;

import com.elnenor.missionhall.Constant.HttpConstant;
import com.elnenor.missionhall.model.interact_gz.UserActionBean;
import com.elnenor.missionhall.utils.common.Logger;
import com.elnenor.missionhall.utils.http.OkHttpManager;
import com.elnenor.missionhall.utils.http.OkHttpUICallback;
import com.elnenor.missionhall.utils.http.UrlEncryption;
import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;

/**
 * 用户行为数据
 */
@Deprecated
public class UserActionUpLoad {

    /**
     * No argument is checked. HashMap accepts null values, so a null argument still goes into both
     * the signed map and the bean.
     */
    public void setPostParams(String logtype, String time, String timeonline, String monitorType,
                              String app_name, String mission_instance_id, String mission_id, String mission_type,
                              String material_id, String share_platform, String share_type, String tj_bid,
                              String uid, String adName) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("log_type", logtype);
        map.put("time", time);
        map.put("times_online", timeonline);
        map.put("monitor_type", monitorType);
        map.put("app_name", app_name);
        map.put("mission_instance_id", mission_instance_id);
        map.put("mission_id", mission_id);
        map.put("mission_type", mission_type);
        map.put("material_id", material_id);
        map.put("share_platform", share_platform);
        map.put("share_type", share_type);
        map.put("_tj_bid", tj_bid);
        map.put("uid", uid);
        map.put("ad_name", adName);
        map.put("os","android");
        // One timestamp serves both the map and the bean, keeping the signed values equal to the
        // ones that are sent.
        String timestamp = String.valueOf(System.currentTimeMillis());
        map.put(HttpConstant.TIMESTAMP, timestamp);
        String sign = UrlEncryption.getUrl(map);
        // The constructor takes its arguments in a different order from this method's parameters
        // and the map's entries. A new field must therefore be placed by the constructor's order,
        // or the values will be sent under the wrong fields.
        UserActionBean userActionBean = new UserActionBean(logtype, time, timeonline, monitorType,
                app_name, material_id, share_platform, tj_bid, uid,"android",
                timestamp,sign,mission_instance_id,mission_id,
                mission_type,share_type,adName);
        String s = JSON.toJSONString(userActionBean);
        UpLoadJson(s);
    }

    /**
     * Follows the same steps as setPostParams with nine fields. The mission instance id, mission
     * id, mission type, share type and ad name are neither signed nor sent.
     */
    public void setPostParamsT(String logtype, String time, String timeonline, String monitorType,
                              String app_name,  String material_id, String share_platform, String tj_bid,
                              String uid) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("log_type", logtype);
        map.put("time", time);
        map.put("times_online", timeonline);
        map.put("monitor_type", monitorType);
        map.put("app_name", app_name);
        map.put("material_id", material_id);
        map.put("share_platform", share_platform);
        map.put("_tj_bid", tj_bid);
        map.put("uid", uid);
        map.put("os","android");
        String timestamp = String.valueOf(System.currentTimeMillis());
        map.put(HttpConstant.TIMESTAMP, timestamp);
        String sign = UrlEncryption.getUrl(map);
        // Uses the shorter constructor, which takes the same fields as the map above plus os,
        // timestamp and sign.
        UserActionBean userActionBean = new UserActionBean(logtype, time, timeonline, monitorType,
                app_name, material_id, share_platform, tj_bid, uid,"android",
                timestamp,sign);
        String s = JSON.toJSONString(userActionBean);
        Logger.i("upload", s);
        UpLoadJson(s);
    }

    /**
     * Both upload methods funnel through here. Success only writes a log line, errors in onError
     * are ignored, and an IOException from posting is printed.
     */
    private void UpLoadJson(String s) {
        try {
            OkHttpManager.getInstance().postAsyncJson(HttpConstant.UPLOAD_USER_ACTION, s, new OkHttpUICallback.ResultCallback<Object>() {
                @Override
                public void onSuccess(Object loginResult) {
                    Logger.i("UpLoadJson", "UpLoadJson   :" + loginResult.toString());
                }

                @Override
                public void onError(Call request, IOException e) {

                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
