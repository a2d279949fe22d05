/*
 * Decodes a login response into the inherited login fields plus a first-login flag and a phone
 * number to check. After the outer code 200 and ret_code 0 checks, it reads up to three optional
 * blocks from ret_data: user_info, access_info and check_mobile. Each block fills its own fields
 * only when present. Unlike LoginInfo, it does not read ret_notice, so mNotice stays null.
 */
package cn.garmevio.api.jane.login.entity;

import org.json.JSONObject;

public class TPLoginInfo extends LoginInfo {
    public static final class TPLoginEntry {
        public static final String CODE = "ret_code";
        public static final String MSG = "ret_msg";
        public static final String NOTICE = "ret_notice";
        public static final String ACCESS_TOKEN = "access_token";
        public static final String EXPIRE_TIME = "expire_time";
        public static final String REFRESH_TOKEN = "refresh_token";
        public static final String USER_ID = "user_id";
        public static final String IS_FIRST = "is_first";
        public static final String PWD = "pwd_hash";
        public static final String ZONE_NUM = "zone_num";
        public static final String PHONE = "mobile";
    }

    /**
     * False unless user_info was present with is_first set to true.
     */
    public boolean mIsFirst;
    public String mCheckPhone;
    public String mCheckZoneNum;

    public static TPLoginInfo decodeTPLoginInfo(String src) {
        TPLoginInfo out = null;
        try {
            JSONObject json = new JSONObject(src);
            int code = json.getInt("code");
            if (code == 200) {
                json = json.getJSONObject("data");
                out = new TPLoginInfo();
                code = json.getInt(TPLoginEntry.CODE);
                out.mCode = code;
                out.mMsg = json.getString(TPLoginEntry.MSG);
                if (code == 0 && json.has("ret_data")) {
                    json = json.getJSONObject("ret_data");
                    // Within each block that is present, every key is required, so a block missing
                    // one of its keys makes the whole decode return null.
                    if (json.has("user_info")) {
                        JSONObject userInfo = json.getJSONObject("user_info");
                        out.mUserId = userInfo.getString(TPLoginEntry.USER_ID);
                        out.mIsFirst = userInfo.getBoolean(TPLoginEntry.IS_FIRST);
                    }
                    if (json.has("access_info")) {
                        JSONObject accessInfo = json.getJSONObject("access_info");
                        out.mAccessToken = accessInfo.getString(TPLoginEntry.ACCESS_TOKEN);
                        out.mExpireTime = String.valueOf(accessInfo.getLong(TPLoginEntry.EXPIRE_TIME));
                        out.mRefreshToken = accessInfo.getString(TPLoginEntry.REFRESH_TOKEN);
                    }
                    // Both values are stored as text. If check_mobile is absent, both stay null.
                    if (json.has("check_mobile")) {
                        JSONObject checkMobile = json.getJSONObject("check_mobile");
                        out.mCheckZoneNum = checkMobile.getString(TPLoginEntry.ZONE_NUM);
                        out.mCheckPhone = checkMobile.getString(TPLoginEntry.PHONE);
                    }
                }
            } else {
                // For a non-200 outer code, only mCode is set and mIsFirst keeps its default of
                // false.
                out = new TPLoginInfo();
                out.mCode = json.getInt("code");
            }
        } catch (Throwable e) {
            out = null;
            e.printStackTrace();
        }

        return out;
    }
}
