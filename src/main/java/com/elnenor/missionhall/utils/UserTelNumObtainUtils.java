package com.elnenor.missionhall.utils;

import com.alibaba.fastjson.JSONObject;
import com.elnenor.missionhall.Constant.HttpConstant;
import com.elnenor.missionhall.Constant.KeyConstant;
import com.elnenor.missionhall.model.wallet.confirmphone.UserInformation;
import com.elnenor.missionhall.utils.http.OkHttpManager;
import com.elnenor.missionhall.utils.http.OkHttpUICallback;
import com.elnenor.missionhall.utils.http.UrlEncryption;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;

/** Asks the mission server for a user's account data, with the bound phone. */
public class UserTelNumObtainUtils {

    public interface ITelNumObtained {
        /** Null when the request failed. */
        void onTelNumObtained(UserInformation userInfor);
    }

    public void getUserInfor(String userId, final ITelNumObtained listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put(KeyConstant.POST_USERID, userId);
        params.put(HttpConstant.TIMESTAMP, String.valueOf(System.currentTimeMillis()));
        JSONObject post = new JSONObject();
        post.putAll(params);
        post.put(KeyConstant.POST_SIGN, UrlEncryption.getUrl(params));
        try {
            OkHttpManager.getInstance().postAsyncJson(HttpConstant.UserInfoUrl_HZ, post.toJSONString(), new OkHttpUICallback.ResultCallback<UserInformation>() {
                @Override
                public void onSuccess(UserInformation result) {
                    listener.onTelNumObtained(result);
                }

                @Override
                public void onError(Call call, IOException e) {
                    listener.onTelNumObtained(null);
                }
            });
        } catch (IOException e) {
            listener.onTelNumObtained(null);
        }
    }
}
