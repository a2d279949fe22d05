package com.elnenor.missionhall.utils.gz_Iutil;

import android.content.Context;

import com.elnenor.missionhall.Constant.KeyConstant;
import com.elnenor.missionhall.utils.sp.SharePreferenceUtil;

/**
 * Stores when the hall's entry was last clicked, under the key that MissionHallEntryTip reads
 * (one key for the debug servers, one for the normal ones).
 */
public class StoreTime {

    public static String key = KeyConstant.RECENT_STORE_TIME_NORMAL;

    public static void setKey(boolean isDebug) {
        key = isDebug ? KeyConstant.RECENT_STORE_TIME_DEBUG : KeyConstant.RECENT_STORE_TIME_NORMAL;
    }

    public static void setClickTime(long time, Context context) {
        SharePreferenceUtil.saveData(context, key, time);
    }
}
