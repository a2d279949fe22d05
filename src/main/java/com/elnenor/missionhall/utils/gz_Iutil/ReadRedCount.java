package com.elnenor.missionhall.utils.gz_Iutil;

import android.text.TextUtils;

import com.elnenor.missionhall.Constant.HttpConstant;
import com.elnenor.missionhall.model.mission_hall.ReadHallRed;
import com.elnenor.missionhall.model.mission_hall.ReadLayerRed;
import com.elnenor.missionhall.utils.common.Logger;
import com.elnenor.missionhall.utils.http.OkHttpManager;
import com.elnenor.missionhall.utils.http.UrlEncryption;
import com.alibaba.fastjson.JSON;

import java.util.HashMap;

import okhttp3.Response;

@Deprecated
public class ReadRedCount {
    public ReadHallRed.DataBean readHallRed;

    /**
     * All four arguments must be non-empty. Otherwise the result is null and no request is made.
     */
    public ReadHallRed.DataBean IsHasRed(String userId, String layer, String appName, String appLogType) {
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(layer) && !TextUtils.isEmpty(appName) && !TextUtils.isEmpty(appLogType)) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("receiverId", userId);
            String timestamp = String.valueOf(System.currentTimeMillis());
            map.put(HttpConstant.TIMESTAMP, timestamp);
            map.put("layer", layer);
            map.put("appLogType", appLogType);
            map.put("appName", appName);
            String sign = UrlEncryption.getUrl(map);
            ReadLayerRed read = new ReadLayerRed(userId, layer, sign, timestamp,appLogType,appName);
            String jsonStr = JSON.toJSONString(read);
            Logger.i("isRemindVisible", "isRemindVisible: " + jsonStr);
            judgeRedPoint(jsonStr);
        }else{
            readHallRed = null;
        }
        return readHallRed;
    }

    private void judgeRedPoint(String requestsBean) {
        try {
            // This request is synchronous and blocks until the reply arrives, so run it off the UI
            // thread.
            Response responses = OkHttpManager.getInstance().postSyncJson(HttpConstant.MISSIONHALL_TIPS, requestsBean);
            String results = responses.body().string();
            if (!TextUtils.isEmpty(results)) {
                Logger.i("sssssss", "sssssss"+results);
                ReadHallRed red = JSON.parseObject(results,ReadHallRed.class);
                // An empty body, or anything other than success with code 200, yields null. An
                // exception from the request or the parsing is caught and leaves readHallRed at
                // its previous value.
                if(red.isSuccess()&&red.getCode()==200){
                    readHallRed = red.getData();
                }else {
                    readHallRed = null;
                }
            }else{
                readHallRed = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
