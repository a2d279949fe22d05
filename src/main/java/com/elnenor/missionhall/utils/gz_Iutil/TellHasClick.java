/*
 * Tells the server that the user has clicked the red point on a layer, using a signed request
 * whose reply is not used. hasRedRight builds and signs the parameters, then passes the JSON to
 * judgeRed. judgeRed posts it and only writes a log line on success.
 */
package com.elnenor.missionhall.utils.gz_Iutil;

import android.text.TextUtils;

import com.elnenor.missionhall.Constant.HttpConstant;
import com.elnenor.missionhall.model.mission_hall.ReadLayerRed;
import com.elnenor.missionhall.utils.common.Logger;
import com.elnenor.missionhall.utils.http.OkHttpManager;
import com.elnenor.missionhall.utils.http.OkHttpUICallback;
import com.elnenor.missionhall.utils.http.UrlEncryption;
import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;

public class TellHasClick {

    public void hasRedRight(String receiver, String layer, String applogType, String appName) {
        // receiver, layer, applogType and appName must all be non-empty; otherwise nothing is
        // sent.
        if(!TextUtils.isEmpty(receiver)&&!TextUtils.isEmpty(layer)&&!TextUtils.isEmpty(appName)&&!TextUtils.isEmpty(applogType)) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("receiverId", receiver);
            String timestamp = String.valueOf(System.currentTimeMillis());
            map.put(HttpConstant.TIMESTAMP, timestamp);
            map.put("layer", layer);
            map.put("appLogType", applogType);
            map.put("appName", appName);
            // The map holds the same receiver, layer, log type, app name and timestamp that
            // ReadLayerRed carries, so the signature is derived from the values that are sent.
            String sign = UrlEncryption.getUrl(map);
            ReadLayerRed readLayerRed = new ReadLayerRed(receiver, layer, sign, timestamp, applogType, appName);
            String jsonStr = JSON.toJSONString(readLayerRed);
            Logger.i("isRemindVisible", "isRemindVisible: "+jsonStr);
            judgeRed(jsonStr);
        }
    }
    /**
     * Public, so callers can post JSON they built themselves. The reply is ignored apart from a
     * log line, errors in onError are dropped, and an IOException is only printed.
     */
    public void judgeRed(String readLayerRed){
        try {
            OkHttpManager.getInstance().postAsyncJson(HttpConstant.MISSIONHALL_READ, readLayerRed, new OkHttpUICallback.ResultCallback<Object>() {
                @Override
                public void onSuccess(Object loginResult) {
                    Logger.i("isRemindVisible", "点击了按钮，告诉后台已经点击了小红点");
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
