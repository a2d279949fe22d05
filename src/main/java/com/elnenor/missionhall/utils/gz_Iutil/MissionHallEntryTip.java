/*
 * Fetches the description and title for the mission hall entry bubble from the server and hands
 * them to a listener. showTips stores the user id and context in static fields, then builds, signs
 * and serialises a request. getMissionHallEntryData posts that request, and a reply with code 200,
 * a success flag and non-null data goes on to dealBackData. dealBackData compares the reply's
 * award and recommend times with a time stored in shared preferences under key; setKey switches
 * key between a debug and a normal constant. userid, mContext and key are static, so every call
 * shares them and the latest showTips call decides their values.
 */
package com.elnenor.missionhall.utils.gz_Iutil;

import android.content.Context;
import android.text.TextUtils;

import com.elnenor.missionhall.Constant.HttpConstant;
import com.elnenor.missionhall.Constant.KeyConstant;
import com.elnenor.missionhall.model.interact_gz.MHEntryData;
import com.elnenor.missionhall.model.interact_gz.MissionHallEneryBubble;
import com.elnenor.missionhall.utils.common.Logger;
import com.elnenor.missionhall.utils.http.OkHttpManager;
import com.elnenor.missionhall.utils.http.OkHttpUICallback;
import com.elnenor.missionhall.utils.http.UrlEncryption;
import com.elnenor.missionhall.utils.sp.SharePreferenceUtil;
import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;

public class MissionHallEntryTip {
    /**
     * Set by showTips on every call, even when no request follows. dealBackData reads it only to
     * choose between the logged-in rules and the anonymous rules.
     */
    public static String userid;
    /**
     * dealBackData reads the stored time through this context, so showTips must have run at least
     * once before any reply is handled.
     */
    public static Context mContext;
    public static String key = KeyConstant.RECENT_STORE_TIME_NORMAL;
    /**
     * Call this before showTips so that dealBackData reads the stored time under the matching
     * debug or normal key.
     */
    public static void setKey(boolean isDeBug){
        key  = isDeBug ? KeyConstant.RECENT_STORE_TIME_DEBUG:KeyConstant.RECENT_STORE_TIME_NORMAL;
    }

    /**
     * Nothing is sent unless logType, layer, appName, os and appVersion are all non-empty. uid is
     * not checked, so an empty uid still sends a request, and the reply then takes the anonymous
     * branch in dealBackData.
     */
    public static void showTips(Context context, String uid, String logType, String layer, String appName, String os, String appVersion, MissionEntryTipUpdateListener entryTipUpdateListener) {
        userid = uid;
        mContext = context;
        //receiverId,appLogType,layer,appName,os,appVersion
        if (!TextUtils.isEmpty(logType) && !TextUtils.isEmpty(layer) && !TextUtils.isEmpty(appName) && !TextUtils.isEmpty(os) && !TextUtils.isEmpty(appVersion)) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("receiverId", uid);
            map.put("appLogType", logType);
            map.put("layer", layer);
            map.put("appName", appName);
            map.put("system", os);
            map.put("appVersion", appVersion);
            // The same timestamp string goes into the map that is signed and into the bean that is
            // sent, so the signature is computed over the values actually posted.
            String timestamp = String.valueOf(System.currentTimeMillis());
            map.put(HttpConstant.TIMESTAMP, timestamp);
            String sign = UrlEncryption.getUrl(map);
            MissionHallEneryBubble ehnerybubble = new MissionHallEneryBubble(uid, logType, layer, appName, os, appVersion, timestamp, sign);
            String enterbubble = JSON.toJSONString(ehnerybubble);
            Logger.i(TAG, "showTips: " + enterbubble);
            getMissionHallEntryData(enterbubble, entryTipUpdateListener);
        }
    }

    /**
     * Errors reaching onError are dropped silently, and an IOException from posting is only
     * printed. In both cases the listener is never called.
     */
    public static void getMissionHallEntryData(String requbean, final MissionEntryTipUpdateListener missionEntryTipUpdateListener) {
        try {
            OkHttpManager.getInstance().postAsyncJson(HttpConstant.MISSSION_RECOMMEND_AWARD_TIP, requbean, new OkHttpUICallback.ResultCallback<MHEntryData>() {
                @Override
                public void onSuccess(MHEntryData result) {
                    Logger.i(TAG, "onSuccess: " + result);
                    if (result != null && result != null && result.getCode()==200&&result.isSuccess()&&result.getData()!=null) {
                       dealBackData(result.getData(), missionEntryTipUpdateListener);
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

    public static final String TAG = MissionHallEntryTip.class.getSimpleName();

    /**
     * With a user id there are four cases. If the award time is newer (award 500, recommend 300),
     * the award title is shown with a background, and equal positive times do the same. If the
     * recommend time is newer (800 against award 300), its title is shown only when 800 is later
     * than the stored time, say 600; with a stored 900 the title is empty. Both times zero gives
     * an empty title. These cases exclude each other, so at most one updateData call is made.
     */
    public static void dealBackData(MHEntryData.DataBean data, MissionEntryTipUpdateListener missionEntryTipUpdateListener) {
        // Defaults to 0 when nothing is stored, so any positive recommend time counts as newer
        // than the stored time.
        long lastTime = (long) SharePreferenceUtil.getData(mContext, key, new Long(0));
        Logger.i(TAG, "dealBackData2: " + lastTime);
        if (!TextUtils.isEmpty(userid)) {
            String des = data.getDes();
            long recommendTime = data.getRecommendTime();
            long awardTime = data.getAwardTime();
            Logger.i(TAG, "dealBackData1: " + recommendTime);
            if (recommendTime == 0 && awardTime == 0) {
                if (missionEntryTipUpdateListener != null) {
                    missionEntryTipUpdateListener.updateData(des, "", false);
                }
            }
            if (awardTime > recommendTime) {//先判断是没是奖励时间，如果奖励时间存在，就显示奖励的气泡内容即可
                if (missionEntryTipUpdateListener != null) {
                    missionEntryTipUpdateListener.updateData(des, data.getAwardTitle(), true);
                }
            }

            if (awardTime == recommendTime&&recommendTime>0) {
                if (missionEntryTipUpdateListener != null) {
                    missionEntryTipUpdateListener.updateData(des, data.getAwardTitle(), true);
                }
            }
            if (recommendTime > awardTime) {
                if (recommendTime > lastTime) {
                    if (missionEntryTipUpdateListener != null) {
                        missionEntryTipUpdateListener.updateData(des, data.getRecommendTitle(), false);
                    }
                } else {
                    if (missionEntryTipUpdateListener != null) {
                        missionEntryTipUpdateListener.updateData(des, "", false);
                    }
                }
            }

        } else {
            // Without a user id the award time is ignored. A recommend time of 0 gives an empty
            // title; otherwise the recommend title is shown only when that time is later than the
            // stored one.
            Logger.i(TAG, "dealBackData1: " + data.getRecommendTime());
            if (data.getRecommendTime() == 0) {
                if (missionEntryTipUpdateListener != null) {
                    missionEntryTipUpdateListener.updateData(data.getDes(), "", false);
                }
            } else {
                if (data.getRecommendTime() > lastTime) {
                    if (missionEntryTipUpdateListener != null) {
                        missionEntryTipUpdateListener.updateData(data.getDes(), data.getRecommendTitle(), false);
                    }
                } else {
                    if (missionEntryTipUpdateListener != null) {
                        missionEntryTipUpdateListener.updateData(data.getDes(), "", false);
                    }
                }
            }
        }
    }

    public interface MissionEntryTipUpdateListener {
        void updateData(String des, String title, boolean hasBg);
    }
}
