/*
 * Tells the backend that the user has edited their profile, for the complete-your-profile mission.
 * Callers set the static receiverId and missionInstanceId first. onUserMaterialChanged then posts
 * a signed JSON body built from PostBeanMaterail. The reply sets the shared isHadCompleted flag,
 * which stops further posts once the server reports success.
 */
package com.elnenor.missionhall.utils.interact_gz.material_mission;

import android.text.TextUtils;

import com.elnenor.missionhall.Constant.HttpConstant;
import com.elnenor.missionhall.utils.common.Logger;
import com.elnenor.missionhall.utils.http.OkHttpManager;
import com.elnenor.missionhall.utils.http.OkHttpUICallback;
import com.elnenor.missionhall.utils.http.UrlEncryption;
import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;

public class CompleteUserMaterialUtil {

    private static final String TAG = "CompleteUserMaterialUti";

    /**
     * Process-wide state shared by every caller; both ids must be non-empty before
     * onUserMaterialChanged sends anything.
     */
    public static String receiverId;
    public static String missionInstanceId;
    /**
     * Set only from the server reply: true after a successful response and false after an
     * unsuccessful one, so a failed attempt lets the next profile change try again.
     */
    public static boolean isHadCompleted = false;

    /**
     * 用户资料变更后，通知后台完善资料任务
     */
    public static void onUserMaterialChanged() {
        try {
            if (TextUtils.isEmpty(receiverId)
                    || TextUtils.isEmpty(missionInstanceId)
                    || isHadCompleted) {
                return;
            }
            HashMap<String, String> map = new HashMap<>();
            map.put("receiverId", receiverId);
            map.put("missionInstanceId", missionInstanceId);
            String timeStamp = String.valueOf(System.currentTimeMillis());
            map.put("timestamp", timeStamp);
            // The sign covers receiverId, missionInstanceId and timestamp and is built with
            // getUrlEncode; the same timestamp string goes into the body.
            String sign = UrlEncryption.getUrlEncode(map);
            PostBeanMaterail postHeadBean = new PostBeanMaterail(receiverId, missionInstanceId, timeStamp, sign);
            String path = JSON.toJSONString(postHeadBean);
            if (OkHttpManager.getInstance() != null) {
                try {
                    OkHttpManager.getInstance().postAsyncJson(HttpConstant.INFO_TYPE_MISSION_MATERIAL, path, new OkHttpUICallback.ResultCallback<MaterialBean>() {
                        @Override
                        public void onError(Call call, IOException e) {

                        }

                        @Override
                        public void onSuccess(MaterialBean materialBean) {
                            if (materialBean != null) {
                                if (materialBean.isSuccess()) {
                                    isHadCompleted = true;
                                } else {
                                    isHadCompleted = false;
                                }
                                Logger.e(TAG, "onSuccess:  完善资料 通知后台");
                            }
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
