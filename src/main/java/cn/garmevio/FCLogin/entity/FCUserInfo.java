/*
 * Extends the registration reply with two integer flags, p_flag and t_flag, and parses a reply of
 * the same shape plus an optional user_flags block. parseUserInfo repeats the walk of
 * FCRegisterInfo.parseRegisterInfo but builds an FCUserInfo and names every key through
 * FCUserInfo$FCUserInfoEntry, so changing a key in one Entry class does not affect the other
 * parser. Inherited fields, and code and msg from FCBaseRespInfo, are filled the same way, with
 * the same null versus partly filled results.
 */
package cn.garmevio.FCLogin.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class FCUserInfo extends FCRegisterInfo {
    /**
     * pFlag and tFlag stay 0 unless user_flags is present; if only t_flag is missing, pFlag is
     * kept and tFlag stays 0.
     */
    public int pFlag;
    public int tFlag;
    /**
     * Returns null when the root code is not 200 or the reply fails before data.status is found;
     * otherwise returns an FCUserInfo with status code and msg, plus account fields only when that
     * status code is 0.
     */
    public static FCUserInfo parseUserInfo(String result) {
        FCUserInfo userInfo = null;
        try {
            JSONObject jsonRoot = new JSONObject(result);

            //全局状态
            int code = jsonRoot.getInt("code");
            // For example {"code":401,"data":{}} returns null without touching data.
            if(code == 200) {
                JSONObject jsonData = jsonRoot.getJSONObject("data");
                //登录状态
                JSONObject jsonStatus = jsonData.getJSONObject("status");

                // The object exists before the status reads, so a status without "code" returns it
                // with code still -1.
                userInfo = new FCUserInfo();
                userInfo.code = jsonStatus.getInt("code");
                userInfo.msg = jsonStatus.getString("msg");

                // Any status code other than 0 stops here with only code and msg set.
                if(jsonStatus.getInt("code") == 0) {
                    if(jsonData.has("result")) {
                        JSONObject jsonResult = jsonData.getJSONObject("result");

                        // Required keys: a missing one throws, keeping the fields read before it
                        // and leaving the rest, including pFlag and tFlag, at defaults.
                        userInfo.userId = jsonResult.getLong(FCUserInfo$FCUserInfoEntry.userIdKey);
                        userInfo.accessToken = jsonResult.getString(FCUserInfo$FCUserInfoEntry.accessTokenKey);
                        userInfo.expireTime = jsonResult.getLong(FCUserInfo$FCUserInfoEntry.expireTimeKey);
                        userInfo.refreshToken = jsonResult.getString(FCUserInfo$FCUserInfoEntry.refreshTokenKey);
                        userInfo.appId = jsonResult.getLong(FCUserInfo$FCUserInfoEntry.appIdKey);
                        userInfo.addTime = jsonResult.getLong(FCUserInfo$FCUserInfoEntry.addTimeKey);

                        if(jsonResult.has("sub")) {
                            JSONObject jsonSub = jsonResult.getJSONObject("sub");
                            if(jsonSub.has("tencent_token")) {
                                JSONObject jsonTencentToken = jsonSub.getJSONObject("tencent_token");

                                // Each tencent_token key is guarded by has, so absent ones are
                                // skipped.
                                if(jsonTencentToken.has(FCUserInfo$FCUserInfoEntry.sigKey)) {
                                    userInfo.sig = jsonTencentToken.getString(FCUserInfo$FCUserInfoEntry.sigKey);
                                }

                                if(jsonTencentToken.has(FCUserInfo$FCUserInfoEntry.tencentAppIdKey)) {
                                    userInfo.tencentAppId = jsonTencentToken.getLong(FCUserInfo$FCUserInfoEntry.tencentAppIdKey);
                                }

                                if(jsonTencentToken.has(FCUserInfo$FCUserInfoEntry.accTypeKey)) {
                                    userInfo.accType = jsonTencentToken.getString(FCUserInfo$FCUserInfoEntry.accTypeKey);
                                }

                                if(jsonTencentToken.has(FCUserInfo$FCUserInfoEntry.tencentAppId3rdKey)) {
                                    userInfo.tencentAppId3rd = jsonTencentToken.getString(FCUserInfo$FCUserInfoEntry.tencentAppId3rdKey);
                                }
                                if(jsonTencentToken.has(FCUserInfo$FCUserInfoEntry.bucketNameKey)) {
                                    userInfo.bucketName = jsonTencentToken.getString(FCUserInfo$FCUserInfoEntry.bucketNameKey);
                                }
                            }

                            // All four user_info keys are required; a failure here skips
                            // user_flags and bind_state, which are read afterwards.
                            if(jsonSub.has("user_info")) {
                                JSONObject jsonUserInfo = jsonSub.getJSONObject("user_info");
                                userInfo.avatar = jsonUserInfo.getString(FCUserInfo$FCUserInfoEntry.avatarKey);
                                userInfo.nickname = jsonUserInfo.getString(FCUserInfo$FCUserInfoEntry.nicknameKey);
                                userInfo.sex = jsonUserInfo.getString(FCUserInfo$FCUserInfoEntry.sexKey);
                                userInfo.isFirstLogin = jsonUserInfo.getInt(FCUserInfo$FCUserInfoEntry.isFirstLoginKey);
                            }

                            // Read between user_info and bind_state, so a missing p_flag or t_flag
                            // leaves every bind field null.
                            if(jsonSub.has("user_flags")) {
                                JSONObject jsonImageToken = jsonSub.getJSONObject("user_flags");
                                //用户标志
                                userInfo.pFlag = jsonImageToken.getInt(FCUserInfo$FCUserInfoEntry.pFlagKey);
                                // Example: user_flags {"p_flag":1} sets pFlag to 1, then the
                                // missing t_flag throws, tFlag stays 0 and bind_state is never
                                // read.
                                userInfo.tFlag = jsonImageToken.getInt(FCUserInfo$FCUserInfoEntry.tFlagKey);
                            }

                            if(jsonSub.has("bind_state")) {
                                JSONObject jsonBindState = jsonSub.getJSONObject("bind_state");
                                //第三方绑定状态
                                JSONObject jsonBindThirdPartyState = jsonBindState.getJSONObject("tp");
                                // tp and mobile are both required inside bind_state; the
                                // third-party strings are read first, so a missing mobile object
                                // keeps them and leaves loginMobile and zoneNum null.
                                userInfo.isBindSina = jsonBindThirdPartyState.getString(FCUserInfo$FCUserInfoEntry.isBindSinaKey);
                                userInfo.isBindQq = jsonBindThirdPartyState.getString(FCUserInfo$FCUserInfoEntry.isBindQqKey);
                                userInfo.isBindWeixinOpen = jsonBindThirdPartyState.getString(FCUserInfo$FCUserInfoEntry.isBindWeixinOpenKey);

                                //手机绑定状态
                                JSONObject jsonBindMobileState = jsonBindState.getJSONObject("mobile");
                                userInfo.loginMobile = jsonBindMobileState.getString(FCUserInfo$FCUserInfoEntry.loginMobileKey);
                                userInfo.zoneNum = jsonBindMobileState.getString(FCUserInfo$FCUserInfoEntry.zoneNumKey);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // Printed and swallowed; userInfo is returned as it stands, null or partly filled.
            e.printStackTrace();
        }
        return userInfo;
    }

    @Override
    public String toString() {
        // Same layout as the parent's string with p_flag and t_flag inserted after is_first_login;
        // code and msg are not printed.
        return "FCUserInfo{" +
                "user_id=" + userId +
                ", access_token=" + accessToken +
                ", expire_time=" + expireTime +
                ", refresh_token=" + refreshToken +
                ", app_id=" + appId +
                ", add_time=" + addTime +
                ", sig=" + sig +
                ", appid=" + tencentAppId +
                ", acctype=" + accType +
                ", appid3rd=" + tencentAppId3rd +
                ", avatart=" + avatar +
                ", nickname=" + nickname +
                ", sex=" + sex +
                ", is_first_login=" + isFirstLogin +
                ", p_flag=" + pFlag +
                ", t_flag=" + tFlag +
                ", is_bind_sina=" + isBindSina +
                ", is_bind_qq=" + isBindQq +
                ", is_bind_weixin_open=" + isBindWeixinOpen +
                ", login_mobile=" + loginMobile +
                ", zone_num=" + zoneNum +
                "}";
    }
}
