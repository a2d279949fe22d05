/*
 * Builds UserInfo snapshots from the values held in Configure and starts profile refreshes through
 * the shared UserInfoLoader. A refresh goes ahead only when both a uid and an access token are
 * stored and the loader instance already exists; otherwise the call does nothing.
 */
package cn.garmevio.userinfo;

import android.text.TextUtils;

import cn.garmevio.api.jane.login.entity.UserInfo;
import cn.garmevio.config.Configure;

public class UserInfoManager {

    private static UserInfo cachedUserInfo;

    /**
     * Every call builds a new object from the current configuration and replaces the cached one,
     * so the values never go stale but identity is not kept between calls.
     */
    public static UserInfo getUserInfo() {
        cachedUserInfo = new UserInfo();
        cachedUserInfo.mPhone = Configure.getPocoPhone();
        cachedUserInfo.mAvatarUrl = Configure.getPocoHeadIcon();
        cachedUserInfo.mNickName = Configure.getPocoNick();
        cachedUserInfo.mUserSpace = Configure.getPocoCoverIcon();
        cachedUserInfo.mUserId = Configure.getPocoUid();
        cachedUserInfo.mAccessToken = Configure.getPocoAccessToken();
        cachedUserInfo.mRefreshToken = Configure.getPocoRefreshToken();
        cachedUserInfo.mExpireTime = Configure.getPocoExpireTime();

        cachedUserInfo.mSex = Configure.getPocoSex();
        cachedUserInfo.mIntroduce = Configure.getPocoSignature();
        cachedUserInfo.mBirthday = Configure.getPocoBirthday();
        cachedUserInfo.mLocationId = Configure.getPocoLocation();
        cachedUserInfo.mCredit = Configure.getPocoIntegral();

        // The zone number is overwritten only when a non-empty area is stored; otherwise the
        // UserInfo default stays.
        if (!TextUtils.isEmpty(Configure.getPocoArea())) {
            cachedUserInfo.mZoneNum = Configure.getPocoArea();
        }
        return cachedUserInfo;
    }

    /**
     * The value set here is replaced by the next getUserInfo call.
     */
    public static void setUserInfo(UserInfo info) {
        cachedUserInfo = info;
    }

    public static void refreshUserInfoSilently() {
        refreshUserInfo(null);
    }

    public static void refreshUserInfo(UserInfoLoader.UpdateUserInfoListener uiListener) {
        String userId = Configure.getPocoUid();
        String accessToken = Configure.getPocoAccessToken();
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(accessToken)) {
            UserInfoLoader userInfoLoader = UserInfoLoader.getExistingInstance();
            if (userInfoLoader != null) {
                // A null listener keeps whatever avatar listener is already registered on the
                // loader.
                if (uiListener != null) {
                    UserInfoLoader.getExistingInstance().setAvatarListener(uiListener);
                }
                userInfoLoader.requestUserInfo(userId, accessToken);
            }
        }
    }
}
