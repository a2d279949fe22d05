/*
 * Sends analytics events and user-profile properties through the inherited helpers of BeautyStat
 * and the SensorsDataAPI singleton. Most methods turn Android string resource ids into strings
 * through the shared CommunityLayout.appContext. While that context is null they do nothing, so
 * calls made before it is set are silently lost. uploadUserProfile reads the logged-in user's
 * fields from Configure and passes them to sendUserProfile. sendUserProfile calls login with the
 * uid, builds a property object from the fields that pass its checks and sets it as the user
 * profile. When nobody is logged in, uploadUserProfile only calls flush.
 */
package com.velrivex.common.statistics;

import android.content.Context;

import cn.garmevio.statisticlibs.BeautyStat;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class CircleShenCeStat extends BeautyStat {

    /**
     * Share channels; the constant's own name, through toString, is what trackShare sends as the
     * channel property, so renaming a constant changes the reported value.
     */
    public enum BlogType {
        朋友圈, 微信好友, 微博, QQ空间, QQ好友
    }

    public static void trackEventRes(int resId) {
        Context context = CommunityLayout.appContext;
        if (context != null) {
            String s = context.getResources().getString(resId);
            trackClick(s);
        }
    }

    /**
     * 开始页面统计
     */
    public static void startPageRes(int resourceId) {
        Context context = CommunityLayout.appContext;
        if (context != null) {
            String s = context.getResources().getString(resourceId);
            trackScreen(s);
        }
    }

    /**
     * 结束页面统计
     */
    public static void endPageRes(int resourceId) {
        Context context = CommunityLayout.appContext;
        if (context != null) {
            String s = context.getResources().getString(resourceId);
            trackScreenEnd(s);
        }
    }

    /**
     * Builds an "$AppClick" event whose element id and page id are resolved resource strings; an
     * unknown resource id throws, and the catch logs it, so the event is dropped instead of the
     * exception reaching the caller.
     */
    public static void trackClick(int resId, int pageId) {
        Context context = CommunityLayout.appContext;
        if (context != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("$element_id", context.getResources().getString(resId));
                jsonObject.put("page_id", context.getResources().getString(pageId));
                track("$AppClick", jsonObject);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike the other methods, the context here comes from the caller; a null type throws on
     * toString inside the try, so the catch swallows it and the event is dropped.
     */
    public static void trackShare(Context context, BlogType type, int pageId) {
        if (context != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("channel", type.toString());
                jsonObject.put("page_id", context.getResources().getString(pageId));
                track("bbs_share", jsonObject);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Synchronized on the class, so concurrent uploads do not interleave their login and profile
     * calls. firstUseTime is a millisecond count that is turned into a string and ends up as the
     * last_active property.
     */
    public static synchronized void uploadUserProfile(long firstUseTime) {
        if (Configure.isLoggedIn()) {
            sendUserProfile(Configure.getUid(), Configure.getSex(), Configure.getBirthdayYear(),
                Configure.getBirthdayMouth(), Configure.getBirthdayDay(), Configure.getLoginPhone(), Configure.getRegisterTime(),
                firstUseTime + "");
        } else {
            flush();
        }
    }

    public static void sendUserProfile(String uid, String sex, String year, String month, String day, String phone, String
        register_time, String last_active) {
        // login is called before any field is checked, with uid exactly as given.
        login(uid);
        try {
            JSONObject jsonObject = new JSONObject();
            if (uid != null && uid.length() > 0) {
                jsonObject.put("userid", uid);
            }
            if (sex != null && sex.length() > 0) {
                jsonObject.put("sex", sex);
            }
            // Only null is checked here; a one-character month or day gets a leading zero, so
            // month "3" and day "7" become "03" and "07" and are joined to the year with hyphens.
            if (year != null && month != null && day != null) {
                if (month.length() == 1) {
                    month = "0" + month;
                }
                if (day.length() == 1) {
                    day = "0" + day;
                }
                jsonObject.put("year", year + "-" + month + "-" + day);
            }
            if (phone != null && phone.length() > 0) {
                jsonObject.put("phone", phone);
            }
            if (register_time != null && register_time.length() > 0) {
                // A value that does not parse as a long throws inside this inner try, so only
                // register_time is left out and the rest of the profile is still sent; for example
                // "1500" becomes 1500000 ms before formatting.
                try {
                    // 注册时间以秒为单位
                    long lTime = Long.parseLong(register_time) * 1000;
                    Date time = new Date(lTime);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                    jsonObject.put("register_time", sdf.format(time));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            if (last_active != null && last_active.length() > 0) {
                try {
                    // Unlike register_time, this value is already in milliseconds and is not
                    // multiplied; both values are formatted in the device's default time zone.
                    long lTime = Long.parseLong(last_active);
                    Date time = new Date(lTime);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                    jsonObject.put("last_active", sdf.format(time));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            // profileSet receives only the keys that passed their checks; an empty object is still
            // sent when every field was missing.
            SensorsDataAPI.sharedInstance().profileSet(jsonObject);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
