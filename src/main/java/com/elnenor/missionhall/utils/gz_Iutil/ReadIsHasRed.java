/*
 * Asks the server whether the user has a red point and keeps the answer in the public isRed field.
 * IsHasRed signs the receiver id with a timestamp, posts it through judgeRedPoint, and returns
 * whatever the field holds at that moment. The request's callback writes the field when a non-null
 * reply arrives.
 */
package com.elnenor.missionhall.utils.gz_Iutil;

import android.text.TextUtils;

import com.elnenor.missionhall.Constant.HttpConstant;
import com.elnenor.missionhall.model.mission_hall.CnachholbarMission;
import com.elnenor.missionhall.model.mission_hall.Task;
import com.elnenor.missionhall.utils.http.OkHttpManager;
import com.elnenor.missionhall.utils.http.OkHttpUICallback;
import com.elnenor.missionhall.utils.http.UrlEncryption;
import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;

@Deprecated
public class ReadIsHasRed {
    /**
     * Starts false and is changed only by the reply callback. A null reply or an error leaves it
     * as it was.
     */
    public boolean isRed;

    /**
     * An empty userId returns false straight away, without any request.
     */
    public boolean IsHasRed(String userId) {
        if (!TextUtils.isEmpty(userId)) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("receiverId", userId);
            String timestamp = String.valueOf(System.currentTimeMillis());
            map.put(HttpConstant.TIMESTAMP, timestamp);
            String sign = UrlEncryption.getUrl(map);
            Task.IsRemainAward isRemainAward = new Task.IsRemainAward(userId, sign, timestamp);
            String jsonStr = JSON.toJSONString(isRemainAward);
            judgeRedPoint(jsonStr);
            return isRed;
        }
        return false;
    }

    private void judgeRedPoint(String requestsBean) {
        try {
            OkHttpManager.getInstance().postAsyncJson(HttpConstant.MISSION_RED, requestsBean, new OkHttpUICallback.ResultCallback<CnachholbarMission>() {
                @Override
                public void onSuccess(CnachholbarMission loginResult) {
                    if (loginResult != null) {
                        // The flag is the inverse of the reply: data that is false sets a red
                        // point, and data that is true clears it.
                        if (!loginResult.isData()) {
                            isRed = true;
                        } else {
                            isRed = false;
                        }
                    }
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
