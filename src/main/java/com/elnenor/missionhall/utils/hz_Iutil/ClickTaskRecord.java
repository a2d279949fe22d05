/*
 * Reports to the backend that the user tapped to go on to the next task. clickGoTaskRecord checks
 * its six inputs and stamps the current time. It derives a sign from those fields through
 * UrlEncryption, wraps everything in a PostClickRecord and serialises it to JSON with fastjson. It
 * then hands the string to TellHasClickTask, which posts it asynchronously. No state is kept
 * between calls, so one instance can send any number of records.
 */
package com.elnenor.missionhall.utils.hz_Iutil;

import android.text.TextUtils;

import com.elnenor.missionhall.Constant.HttpConstant;
import com.elnenor.missionhall.model.missioninfo.jsonbean.PostClickRecord;
import com.elnenor.missionhall.utils.common.Logger;
import com.elnenor.missionhall.utils.http.OkHttpManager;
import com.elnenor.missionhall.utils.http.OkHttpUICallback;
import com.elnenor.missionhall.utils.http.UrlEncryption;
import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;

public class ClickTaskRecord {

    private static final String TAG = ClickTaskRecord.class.getSimpleName();

    public ClickTaskRecord() {

    }

    /**
     * 埋点采集 马上去完成下一个任务 数据
     */
    public void clickGoTaskRecord(String missionId, String missionInstanceId, String appName, String deviceId,
                                  String appVersion, String system) {
        // An empty or null value in any argument drops the whole record without notice; no partial
        // report is sent.
        if (TextUtils.isEmpty(missionId)
                || TextUtils.isEmpty(missionInstanceId)
                || TextUtils.isEmpty(appName)
                || TextUtils.isEmpty(deviceId)
                || TextUtils.isEmpty(appVersion)
                || TextUtils.isEmpty(system)) return;
        HashMap<String, String> map = new HashMap<>();
        map.put("missionId", missionId);
        map.put("missionInstanceId", missionInstanceId);
        map.put("appName", appName);
        map.put("deviceId", deviceId);
        map.put("appVersion", appVersion);
        map.put("system", system);
        String timeStamp = String.valueOf(System.currentTimeMillis());
        map.put(HttpConstant.TIMESTAMP, timeStamp);
        // The sign is computed over the six fields plus the timestamp. The same timeStamp string
        // goes into the body next to it, and the sign itself is never put into the map.
        String sign = UrlEncryption.getUrl(map);
        PostClickRecord postClickRecord = new PostClickRecord(missionId, missionInstanceId, appName, deviceId,
                appVersion, system, timeStamp, sign);
        String path = JSON.toJSONString(postClickRecord);
        Logger.i(TAG, "clickGoTaskRecord" + path);
        TellHasClickTask(path);
    }

    /**
     * 告诉后台 已经点击任务了
     */
    private void TellHasClickTask(String path) {
        try {
            // The call returns at once and the response arrives later on the callback, so neither
            // outcome reaches clickGoTaskRecord's caller.
            OkHttpManager.getInstance().postAsyncJson(HttpConstant.INFO_CLICK_TASK, path, new OkHttpUICallback.ResultCallback<Object>() {
                @Override
                public void onError(Call call, IOException e) {

                }

                @Override
                public void onSuccess(Object o) {
                    Logger.i(TAG, "onSuccess: " + o.toString());
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
