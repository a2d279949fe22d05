/*
 * Turns a login response into a LoginInfo. transformProtocol unwraps the envelope through
 * HzAccountParser.parseProtocol, Gson maps the JSON onto this class, and only userId, accessToken,
 * expireTime and refreshToken are copied, with the integers turned into strings. A result is built
 * only when an accessToken is present, so a non-200 envelope, which stays wrapped, normally ends
 * as null.
 */
package cn.garmevio.api.jane.login.hangzhou;

import android.text.TextUtils;

import cn.garmevio.api.jane.login.entity.LoginInfo;

import com.google.gson.Gson;

import lombok.Getter;
import lombok.Setter;

@SuppressWarnings("ALL")
@Getter
@Setter
public class HzLoginInfo {

    private int userId;
    private String accessToken;
    private String refreshToken;
    private int expireTime;
    private int appId;
    private int addTime;
    private int updateTime;
    private AddCreditConditionEOBean addCreditConditionEO;

    public static LoginInfo transformProtocol(String protocol) {
        protocol = HzAccountParser.parseProtocol(protocol);
        return transform(protocol);
    }

    public static LoginInfo transform(String response) {
        return TextUtils.isEmpty(response) ? null : transform(new Gson().fromJson(response, HzLoginInfo.class));
    }

    public static LoginInfo transform(HzLoginInfo hzLoginInfo) {
        LoginInfo loginInfo = null;

        // accessToken is the one required field; for userId 42 and expireTime 7200 the copy holds
        // "42" and "7200".
        if (null != hzLoginInfo && null != hzLoginInfo.accessToken) {
            loginInfo = new LoginInfo();
            loginInfo.mCode = 0;
            loginInfo.mUserId = hzLoginInfo.userId + "";
            loginInfo.mAccessToken = hzLoginInfo.accessToken;
            loginInfo.mExpireTime = hzLoginInfo.expireTime + "";
            loginInfo.mRefreshToken = hzLoginInfo.refreshToken;
        }

        return loginInfo;
    }

    @Getter
    @Setter
    public static class AddCreditConditionEOBean {

        private int firstRegisterAddNum;
        private int completeSexAddNum;
        private int completeAreaAddNum;
        private int completeBirthdayAddNum;
        private int everyDayLoginAddNum;
    }
}
