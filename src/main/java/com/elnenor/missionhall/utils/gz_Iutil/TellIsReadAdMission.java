/*
 * Reports to the server that the user has clicked an advertising mission. doingAdMission signs the
 * receiver id and the mission instance id with a timestamp. It then passes the JSON to
 * tellHasClickAdMission, which posts it and only logs the reply.
 */
package com.elnenor.missionhall.utils.gz_Iutil;

import android.text.TextUtils;

import com.elnenor.missionhall.Constant.HttpConstant;
import com.elnenor.missionhall.model.missioninfo.jsonbean.TellClickAdvertise;
import com.elnenor.missionhall.utils.common.Logger;
import com.elnenor.missionhall.utils.http.OkHttpManager;
import com.elnenor.missionhall.utils.http.OkHttpUICallback;
import com.elnenor.missionhall.utils.http.UrlEncryption;
import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;

public class TellIsReadAdMission {

    public void doingAdMission(String receiver, String misitionInstanceID) {
        // Both ids must be non-empty; otherwise no request is made and the call does nothing.
        if (!TextUtils.isEmpty(receiver) && !TextUtils.isEmpty(misitionInstanceID)) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("receiverId", receiver);
            map.put("missionInstanceId", misitionInstanceID);
            String timestamp = String.valueOf(System.currentTimeMillis());
            map.put(HttpConstant.TIMESTAMP, timestamp);
            // The signed map and TellClickAdvertise get the same two ids and the same timestamp,
            // so the signature covers exactly what is posted.
            String sign = UrlEncryption.getUrl(map);
            TellClickAdvertise tellClickAdvertise = new TellClickAdvertise(receiver, misitionInstanceID, sign, timestamp);
            String json = JSON.toJSONString(tellClickAdvertise);
            //告诉java后台，广告任务已经点击
            tellHasClickAdMission(json);
        }
    }

    /**
     * Errors reaching onError are ignored and an IOException from posting is only printed, so the
     * caller never learns the outcome.
     */
    private void tellHasClickAdMission(String json) {
        try {
            OkHttpManager.getInstance().postAsyncJson(HttpConstant.MISSION_INFO_ADVERTISE, json, new OkHttpUICallback.ResultCallback<Object>() {
                @Override
                public void onSuccess(Object result) {
                    Logger.i("onSuccess", "onSuccess" + result.toString());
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
