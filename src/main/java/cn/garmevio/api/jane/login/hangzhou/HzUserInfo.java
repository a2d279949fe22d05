/*
 * Turns a user-profile response into a UserInfo. transformData unwraps the envelope's "data", Gson
 * maps it onto this class, and transform(HzUserInfo) copies the profile fields, turning integers
 * into strings. The phone is either passed through or decrypted, depending on its shape, and the
 * birthday is joined from its three parts.
 */
package cn.garmevio.api.jane.login.hangzhou;

import android.text.TextUtils;

import cn.garmevio.api.jane.login.entity.UserInfo;
import cn.garmevio.apiManage.utils.log.PLog;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import lombok.Getter;
import lombok.Setter;

@SuppressWarnings("ALL")
@Getter
@Setter
public class HzUserInfo {

    private int userId;
    private String nickname;
    private String userIcon;
    private String sex;
    private String mobile;
    private int zoneNum;
    private int regTime;
    private String signature;
    private int birthdayYear;
    private int birthdayMonth;
    private int birthdayDay;
    private long locationId;
    private String userSpace;
    private String freeCredit;
    private String locationIdTree;
    private int isRubbish;
    private int isDel;

    /**
     * Unwraps "data"; an envelope without a "data" object gives null.
     */
    public static UserInfo transformData(String protocol) {
        // The check comes before unwrapping because getData returns the whole envelope when "data"
        // is missing, and Gson would then map that envelope into a profile of default values. A
        // JSON null "data" counts as missing. A root that is not an object skips the check.
        if (!TextUtils.isEmpty(protocol)) {
            JsonElement root = new JsonParser().parse(protocol);
            if (root.isJsonObject()) {
                JsonElement data = root.getAsJsonObject().get("data");
                if (data == null || data.isJsonNull()) {
                    return null;
                }
            }
        }
        protocol = HzAccountParser.getData(protocol);
        return transform(protocol);
    }

    public static UserInfo transform(String response) {
        // Empty or null input gives null without calling Gson.
        return TextUtils.isEmpty(response) ? null : transform(new Gson().fromJson(response, HzUserInfo.class));
    }

    public static UserInfo transform(HzUserInfo hzUserInfo) {
        UserInfo userInfo = null;

        if (null != hzUserInfo) {
            PLog.tag("HangzhouAccount").print("LaLaLand - UserInfo");
            PLog.a(hzUserInfo.toString());

            userInfo = new UserInfo();
            userInfo.mCode = 0;
            userInfo.mUserId = hzUserInfo.userId + "";
            userInfo.mAvatarUrl = hzUserInfo.userIcon;
            userInfo.mNickName = hzUserInfo.nickname;
            userInfo.mSex = hzUserInfo.sex;
            userInfo.mZoneNum = hzUserInfo.zoneNum + "";
            // 至少5位数字视为明文手机号，否则为密文需解密
            String phone = hzUserInfo.mobile;
            // A null, empty or non-numeric value such as "138-0000" fails the match and goes to
            // AES.Decrypt.
            if (RegexUtils.isAtLeastFiveNumber(phone)) {
                userInfo.mPhone = phone;
            } else {
                userInfo.mPhone = AES.Decrypt(phone, "PHONE_KEY_PLACEHOLDER");
            }
            userInfo.mIntroduce = hzUserInfo.signature;
            userInfo.mBirthdayYear = hzUserInfo.birthdayYear + "";
            userInfo.mBirthdayMonth = hzUserInfo.birthdayMonth + "";
            userInfo.mBirthdayDay = hzUserInfo.birthdayDay + "";
            // The parts are not zero-padded: 1990, 5 and 3 give "1990-5-3", and absent fields give
            // "0-0-0".
            userInfo.mBirthday = userInfo.mBirthdayYear + "-" + userInfo.mBirthdayMonth + "-" + userInfo.mBirthdayDay;
            userInfo.mLocationId = hzUserInfo.locationId + "";
            userInfo.mUserSpace = hzUserInfo.userSpace;
            userInfo.mCredit = hzUserInfo.freeCredit;
            userInfo.mRegTime = hzUserInfo.regTime + "";
        }

        return userInfo;
    }

}
