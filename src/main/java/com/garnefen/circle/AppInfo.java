/*
 * Refreshes login state and app settings from the server and stores them through Configure.
 * refreshAllInBackground starts a worker thread. When the user is logged in, that thread runs
 * refreshTokenIfExpired and then saveUserInfo, and it then runs applyRemoteConfig whether or not
 * anyone is logged in. Each network step asks ServiceUtils for data and writes into Configure only
 * when the reply is non-null, so a failed request leaves the stored values as they were.
 */
package com.garnefen.circle;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo {
    /**
     * Seven days in seconds (604800). This is the margin before expiry at which the token is
     * renewed, and it is compared against timestamps in seconds.
     */
    public final static int SECONDS_PER_WEEK = 60 * 60 * 24 * 7;
    public static boolean enabled = false;

    public AppInfo() {
    }

    // 检查Token是否会在一周内过期，需要时刷新
    public static void refreshTokenIfExpired() {
        // With no stored config there is nothing to refresh, and the method returns without doing
        // anything.
        ConfigInfo ci = Configure.getConfigInfo(false);
        if (ci != null) {
            String oldAccesToken = ci.strToken;
            String oldExpireTime = ci.strTokenExpireIn;
            String oldRefreshToken = ci.strRefreshToken;
            Long now = System.currentTimeMillis() / 1000;
            // Starts as true so that a missing or empty expiry time counts as expired and triggers
            // a refresh.
            boolean needUpdateAccessToken = true;
            Long expireTime = 0L;
            if (oldExpireTime != null && oldExpireTime.length() > 0) {
                try {
                    // An expiry that is not a number stops the whole refresh after the stack trace
                    // is printed, and the old token stays in place.
                    expireTime = Long.valueOf(oldExpireTime);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    return;
                }

                // Renewal starts a week early. With expireTime 1,000,000 the cutoff is 395,200, so
                // at now 300,000 nothing happens, while at now 400,000 the token is renewed.
                if (expireTime - SECONDS_PER_WEEK >= now) {
                    needUpdateAccessToken = false;
                }
            }
            PLog.debug("circle_dev", "检测更新Token:" + oldExpireTime + "--" + now + "--" + needUpdateAccessToken);
            // token过期或即将过期
            if (needUpdateAccessToken && oldAccesToken != null && oldAccesToken.length() > 0 && Configure.getUid() != null && Configure.getUid().length() > 0) {
                PLog.debug("circle_dev", "更新Token");

                PageDataInfo.TokenInfo tokenInfo = null;
                JSONObject params = new JSONObject();
                try {
                    params.put("refresh_token", oldRefreshToken);
                    params.put("user_id", Configure.getUid());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                tokenInfo = ServiceUtils.refreshToken(params);
                if (tokenInfo != null) {
                    // The config is fetched again and its three token fields are overwritten
                    // together, then saved through CommunityLayout.appContext rather than a
                    // passed-in context.
                    ConfigInfo tempconfigInfo = Configure.getConfigInfo(false);
                    tempconfigInfo.strToken = tokenInfo.token;
                    tempconfigInfo.strTokenExpireIn = tokenInfo.expireTime;
                    tempconfigInfo.strRefreshToken = tokenInfo.refreshToken;
                    Configure.saveConfig(CommunityLayout.appContext);
                }
            }
        }
    }

    // 后台线程更新Token、获取用户信息和App配置
    public static void refreshAllInBackground(final Context context) {
        // A new thread is created for every call, so overlapping calls send these server requests
        // in parallel.
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                // 登录后更新Token和用户信息
                if (Configure.isLoggedIn()) {
                    // The token refresh finishes before the user info request starts, because both
                    // run one after the other on this thread.
                    refreshTokenIfExpired();
                    saveUserInfo(context);
                }
                // 获取远程配置
                applyRemoteConfig(context);
                // 检查用户等级
                if (!Configure.getUserRole().equals("*")) {
                }
            }
        });
        // start returns at once, and the caller gets no signal when the work finishes.
        worker.start();
    }

    // 获取用户信息
    private static void saveUserInfo(Context context) {
        // Sends an empty params object. Each non-empty field of the reply is handed to a Configure
        // setter, and fields that are empty keep their stored value.
        PageDataInfo.TongjiUserInfo userInfo = null;
        JSONObject params = new JSONObject();
        userInfo = ServiceUtils.getTongjiUserInfo(params);
        if (userInfo != null) {
            if (!TextUtils.isEmpty(userInfo.userId)) {
                // Integer.valueOf throws NumberFormatException on non-numeric text, and nothing in
                // this method catches it, so the exception propagates out.
                Configure.setUiId(Integer.valueOf(userInfo.userId));
            }
            if (!TextUtils.isEmpty(userInfo.userName)) {
                Configure.setSex(userInfo.userName);
            }
            if (!TextUtils.isEmpty(userInfo.avatarUrl)) {
                Configure.setBirthdayYear(userInfo.avatarUrl);
            }
            if (!TextUtils.isEmpty(userInfo.city)) {
                Configure.setBirthdayMouth(userInfo.city);
            }
            if (!TextUtils.isEmpty(userInfo.age)) {
                Configure.setBirthdayDay(userInfo.age);
            }
            if (!TextUtils.isEmpty(userInfo.phone)) {
                Configure.setLoginPhone(userInfo.phone);
            }
            if (!TextUtils.isEmpty(userInfo.email)) {
                Configure.setZoneNum(userInfo.email);
            }
            if (!TextUtils.isEmpty(userInfo.address)) {
                // The text is parsed as a whole number and multiplied by 1000 before being stored
                // as a string, so "1500" is saved as "1500000"; non-numeric text throws.
                Configure.setRegisterTime("" + Long.valueOf(userInfo.address) * 1000);
            }
            // All the setters run first and the config is then saved once, so the updates are
            // written together.
            Configure.saveConfig(context);
        }
    }

    /**
     * A null or empty page step keeps the stored value. This saves through
     * CommunityLayout.appContext, not a passed-in context.
     */
    protected static void updateConfigFromServer() {
        String pageNum = null;
        JSONObject params = new JSONObject();
        pageNum = ServiceUtils.getPageNum(params);
        if (pageNum != null && pageNum.length() > 0) {
            Configure.setFillInPageStep(pageNum);
            Configure.saveConfig(CommunityLayout.appContext);
        }
    }

    /**
     * Applies the server's app configuration to Configure and saves it once, using the given
     * context; a null reply changes nothing.
     */
    public static void applyRemoteConfig(Context context) {
        IsShowData data = null;
        JSONObject params = new JSONObject();
        data = ServiceUtils.getAppConfig(params);
        if (data != null) {
            if (data.showHomeTopBar != null && data.showHomeTopBar.length() > 0) {
                Configure.setShowHomeTopBar(data.showHomeTopBar);
            }
            if (data.thirdPartyLogin != null && data.thirdPartyLogin.length() > 0) {
                // For the flag fields, "1" means true and any other non-empty value means false,
                // while a null or empty value keeps the current setting.
                if ("1".equals(data.thirdPartyLogin)) {
                    Configure.setThirdPartyLogin(true);
                } else {
                    Configure.setThirdPartyLogin(false);
                }
            }
            if (data.autoRedrawTime != null && data.autoRedrawTime.length() > 0) {
                Configure.setShowAutoRedrawTimetime(data.autoRedrawTime);
            }
            if (data.autoRedrawType != null && data.autoRedrawType.length() > 0) {
                Configure.setShowAutoRedrawTimetype(data.autoRedrawType);
            }

            if (data.thirdPartyStat != null && data.thirdPartyStat.length() > 0) {
                if ("1".equals(data.thirdPartyStat)) {
                    Configure.setThirdPartyStat(true);
                } else {
                    Configure.setThirdPartyStat(false);
                }
            }

            if (data.homeHotIconDisplay != null && data.homeHotIconDisplay.length() > 0) {
                if ("1".equals(data.homeHotIconDisplay)) {
                    Configure.setHomeHotIconDisplay(true);
                } else {
                    Configure.setHomeHotIconDisplay(false);
                }

            }
            if (data.baseApiWifi != null && data.baseApiWifi.length() > 0) {
                Configure.setBaseApiWifi(data.baseApiWifi);
            }
            if (data.baseApi != null && data.baseApi.length() > 0) {
                Configure.setBaseApi(data.baseApi);
            }
            if (data.sendApiWifi != null && data.sendApiWifi.length() > 0) {
                Configure.setSendApiWifi(data.sendApiWifi);
            }
            if (data.sendApi != null && data.sendApi.length() > 0) {
                Configure.setSendApi(data.sendApi);
            }
            if (data.onApiWifi != null && data.onApiWifi.length() > 0) {
                Configure.setOnApiWifi(data.onApiWifi);
            }
            if (data.onApi != null && data.onApi.length() > 0) {
                Configure.setOnApi(data.onApi);
            }
            if (data.offApiWifi != null && data.offApiWifi.length() > 0) {
                Configure.setOffApiWifi(data.offApiWifi);
            }
            if (data.offApi != null && data.offApi.length() > 0) {
                Configure.setOffApi(data.offApi);
            }
            if (data.wifi != null && data.wifi.length() > 0) {
                Configure.setWifi(data.wifi);
            }
            if (data.nonWifi != null && data.nonWifi.length() > 0) {
                Configure.setNonWifi(data.nonWifi);
            }
            if (data.bTitle != null && data.bTitle.length() > 0) {
                Configure.setBTitle(data.bTitle);
            }
            if (data.bText != null && data.bText.length() > 0) {
                Configure.setBText(data.bText);
            }
            if (data.bCancel != null && data.bCancel.length() > 0) {
                Configure.setBCancel(data.bCancel);
            }
            if (data.bSubmit != null && data.bSubmit.length() > 0) {
                Configure.setBSubmit(data.bSubmit);
            }
            if (data.isUse != null && data.isUse.length() > 0) {
                Configure.setIsUse(data.isUse);
            }

            if (data.useJane != null && data.useJane.length() > 0) {
                Configure.setUseJane("1".equals(data.useJane));
            }
            if (data.tipsText != null && data.tipsText.length() > 0) {
                Configure.setTipsText(data.tipsText);
            }

            if (!TextUtils.isEmpty(data.redirectUrl)) {
                // Held in Constant's static field rather than set through Configure.
                Constant.redirectUrl = data.redirectUrl;
                Log.i("REDIRECTURL","data.REDIRECTURL:"+ data.redirectUrl);
            }

            // Unlike the fields above, these five values are passed to their setters without any
            // empty check, even when the server sends null or empty text.
            Configure.setUiId(data.uiId);
            Configure.setUploadImageUrl(data.uploadImageUrl);
            Configure.setUploadFileUrl(data.uploadFileUrl);
            Configure.setUploadUserIconUrl(data.uploadUserIconUrl);
            Configure.setUploadUserIconUrlWifi(data.uploadUserIconUrlWifi);
            Configure.saveConfig(context);
        }
    }
}
