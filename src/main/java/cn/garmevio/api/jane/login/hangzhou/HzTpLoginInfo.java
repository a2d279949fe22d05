package cn.garmevio.api.jane.login.hangzhou;

import android.text.TextUtils;

import cn.garmevio.api.jane.login.entity.TPLoginInfo;

import com.google.gson.Gson;

/**
 * 杭州账号接口第三方登录返回的 data：授权信息在 accessInfo，已绑定的手机在 checkMobile。
 */
public class HzTpLoginInfo {

    private int userId;
    private AccessInfo accessInfo;
    private CheckMobile checkMobile;

    /**
     * 空串给 null；没有 accessToken 时也给 null。
     */
    public static TPLoginInfo transform(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        HzTpLoginInfo hzInfo = new Gson().fromJson(data, HzTpLoginInfo.class);
        if (hzInfo == null || hzInfo.accessInfo == null || hzInfo.accessInfo.accessToken == null) {
            return null;
        }
        TPLoginInfo info = new TPLoginInfo();
        info.mCode = 0;
        info.mUserId = hzInfo.userId + "";
        info.mAccessToken = hzInfo.accessInfo.accessToken;
        info.mRefreshToken = hzInfo.accessInfo.refreshToken;
        info.mExpireTime = hzInfo.accessInfo.expireTime + "";
        if (hzInfo.checkMobile != null) {
            info.mCheckPhone = hzInfo.checkMobile.mobile;
            info.mCheckZoneNum = hzInfo.checkMobile.zoneNum;
        }
        return info;
    }

    private static class AccessInfo {
        private String accessToken;
        private String refreshToken;
        private long expireTime;
    }

    private static class CheckMobile {
        private String mobile;
        private String zoneNum;
    }
}
