/*
 * Marks a mission record's red point as read on the server. TellHasReadMRRed uses the record
 * item's id as the mission instance id and signs it together with the receiver and a timestamp. It
 * then hands the JSON to TellJavaHasRead, which posts it and writes a log line for both success
 * and failure.
 */
package com.elnenor.missionhall.utils.gz_Iutil;

import android.text.TextUtils;

import com.elnenor.missionhall.Constant.HttpConstant;
import com.elnenor.missionhall.model.record_mission.PostRead;
import com.elnenor.missionhall.model.record_mission.PostRedBean;
import com.elnenor.missionhall.model.record_mission.RecordData;
import com.elnenor.missionhall.utils.common.Logger;
import com.elnenor.missionhall.utils.http.OkHttpManager;
import com.elnenor.missionhall.utils.http.OkHttpUICallback;
import com.elnenor.missionhall.utils.http.UrlEncryption;
import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;

public class TellIsReadMRRed {

    public void TellHasReadMRRed(RecordData.DataBeanX.DataBean mRMainItem, String receiver) {

        // A null item or an empty receiver sends nothing.
        if (mRMainItem!=null&&!TextUtils.isEmpty(receiver)) {
            HashMap<String, String> map = new HashMap<String, String>();
            // The id is turned into a string the same way here and in the PostRead constructor, so
            // the signed value and the sent value are identical.
            map.put("missionInstanceId", String.valueOf(mRMainItem.getId()));
            map.put("receiverId", receiver);
            String timestamp = String.valueOf(System.currentTimeMillis());
            map.put(HttpConstant.TIMESTAMP, timestamp);
            String sign = UrlEncryption.getUrl(map);
            PostRead postRead = new PostRead(String.valueOf(mRMainItem.getId()), receiver, sign, timestamp);
            String json = JSON.toJSONString(postRead);
            TellJavaHasRead(json);
            Logger.i(TAG, "TellJavaIsRead222" + json);
        }
    }

    public static final String TAG = TellIsReadMRRed.class.getSimpleName();

    /**
     * The PostRedBean reply is never read; only a log line records the outcome, and an IOException
     * from posting is printed.
     */
    private void TellJavaHasRead(String postRead) {
        try {
            OkHttpManager.getInstance().postAsyncJson(HttpConstant.MISSIONRECORD_RED, postRead, new OkHttpUICallback.ResultCallback<PostRedBean>() {
                @Override
                public void onSuccess(PostRedBean loginResult) {
                    Logger.i(TAG, "onSuccess: 已经成功点击了小红点");
                }

                @Override
                public void onError(Call request, IOException e) {
                 Logger.i(TAG, "onSuccess: 点击失败");
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
