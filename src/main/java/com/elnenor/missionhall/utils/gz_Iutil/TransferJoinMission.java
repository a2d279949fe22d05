/*
 * Asks the server to append a user to a mission instance, using a signed request that carries the
 * user id as a number. transferToJoinMission builds and signs the parameter map, converts the id
 * to an int, and posts the JSON. Both the outcome and the request body are written to the log.
 */
package com.elnenor.missionhall.utils.gz_Iutil;

import android.text.TextUtils;

import com.elnenor.missionhall.Constant.HttpConstant;
import com.elnenor.missionhall.model.missioninfo.jsonbean.TransferToJoinMissionBean;
import com.elnenor.missionhall.model.missioninfo.responsebean.TransferToJoinMission;
import com.elnenor.missionhall.utils.common.Logger;
import com.elnenor.missionhall.utils.http.OkHttpManager;
import com.elnenor.missionhall.utils.http.OkHttpUICallback;
import com.elnenor.missionhall.utils.http.UrlEncryption;
import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;

@Deprecated
public class TransferJoinMission {

    public void transferToJoinMission(String id) {
        // The map and the signature are built before the empty check but are used only when id is
        // non-empty.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("userId", id);
        String timestamp = String.valueOf(System.currentTimeMillis());
        map.put(HttpConstant.TIMESTAMP, timestamp);
        String sign = UrlEncryption.getUrl(map);
        if (!TextUtils.isEmpty(id)) {
            // A non-numeric id, or one outside the int range, throws NumberFormatException here,
            // and the IOException catch below does not handle it.
            int userId = Integer.valueOf(id);//用户id
            TransferToJoinMissionBean missionBean = new TransferToJoinMissionBean(userId, sign);
            // The timestamp is set on its own because the constructor takes only the id and the
            // sign. It must be the same string that was signed above.
            missionBean.setTimestamp(timestamp);
            String requestsBean = JSON.toJSONString(missionBean);
            Logger.i("transferToJoinMission", "transferToJoinMission: "+"jsonString = " + requestsBean+" ; baseurl = "+ HttpConstant.MISSION_INFO_APPEND_CHEAT_TO_INSTANCE);
            try {
                OkHttpManager.getInstance().postAsyncJson(HttpConstant.MISSION_INFO_APPEND_CHEAT_TO_INSTANCE, requestsBean, new OkHttpUICallback.ResultCallback<TransferToJoinMission>() {
                    @Override
                    public void onSuccess(TransferToJoinMission loginResult) {
                        Logger.i("transferToJoinMission", "transferToJoinMission   onSuccess:  succuss");
                    }

                    @Override
                    public void onError(Call request, IOException e) {
                        Logger.i("transferToJoinMission", "transferToJoinMission   onError:  fail");
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

}
