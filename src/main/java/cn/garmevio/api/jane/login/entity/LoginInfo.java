/*
 * Holds login results (user ID, access token, refresh token and expiry) and decodes them from two
 * response shapes. decodeLoginInfo reads the tokens nested in ret_data.access_info, while
 * decodeRefreshToken reads them straight from ret_data. Both first check that the outer code is
 * 200, copy ret_code, ret_msg and ret_notice from data, and read ret_data only when ret_code is 0.
 * A non-200 outer code gives an object holding just that code, and any exception gives null.
 * TPLoginInfo and UserInfo extend this class and reuse its fields.
 */
package cn.garmevio.api.jane.login.entity;

import cn.garmevio.api.jane.v1.BaseResponseInfo;

import org.json.JSONObject;

public class LoginInfo extends BaseResponseInfo {
    /**
     * BeautyIdToPocoIdInfo also uses these key names to read its result and token fields.
     */
    public static final class LoginEntry {
        public static final String CODE = "ret_code";
        public static final String MSG = "ret_msg";
        public static final String NOTICE = "ret_notice";
        public static final String ACCESS_TOKEN = "access_token";
        public static final String EXPIRE_TIME = "expire_time";
        public static final String REFRESH_TOKEN = "refresh_token";
        public static final String USER_ID = "user_id";
    }

    public String mAccessToken;
    public String mUserId;
    /**
     * Stored as the decimal text of the numeric expire_time, so 7200 becomes "7200".
     */
    public String mExpireTime;
    public String mRefreshToken;

    @Override
    public String toString() {
        return "LoginInfo{" +
                "mCode=" + mCode +
                ", mMsg='" + mMsg + '\'' +
                ", mNotice='" + mNotice + '\'' +
                ", mAccessToken='" + mAccessToken + '\'' +
                ", mUserId='" + mUserId + '\'' +
                ", mExpireTime=" + mExpireTime +
                ", mRefreshToken='" + mRefreshToken + '\'' +
                '}';
    }

    public static LoginInfo decodeLoginInfo(String src) {
        LoginInfo out = null;
        try {
            JSONObject json = new JSONObject(src);
            int code = json.getInt("code");
            if (code == 200) {
                json = json.getJSONObject("data");
                out = new LoginInfo();
                code = json.getInt(LoginEntry.CODE);
                out.mCode = code;
                out.mMsg = json.getString(LoginEntry.MSG);
                out.mNotice = json.getString(LoginEntry.NOTICE);
                if (code == 0 && json.has("ret_data")) {
                    json = json.getJSONObject("ret_data");
                    // user_id may appear in ret_data, in access_info, or in both. The access_info
                    // value is read later, so it wins.
                    if (json.has(LoginEntry.USER_ID)) {
                        out.mUserId = json.getString(LoginEntry.USER_ID);
                    }
                    if (json.has("access_info")) {
                        // After json is reassigned, the three token reads below look only inside
                        // access_info, where all three are required.
                        json = json.getJSONObject("access_info");
                        if (json.has(LoginEntry.USER_ID)) {
                            out.mUserId = json.getString(LoginEntry.USER_ID);
                        }
                        out.mAccessToken = json.getString(LoginEntry.ACCESS_TOKEN);
                        // Calling getLong and then String.valueOf turns the expiry into decimal
                        // text. A value that getLong cannot convert throws, and the method returns
                        // null.
                        out.mExpireTime = String.valueOf(json.getLong(LoginEntry.EXPIRE_TIME));
                        out.mRefreshToken = json.getString(LoginEntry.REFRESH_TOKEN);
                    }
                }
            } else {
                out = new LoginInfo();
                out.mCode = json.getInt("code");
            }
        } catch (Throwable e) {
            out = null;
            e.printStackTrace();
        }

        return out;
    }

    public static LoginInfo decodeRefreshToken(String src) {
        LoginInfo out = null;
        try {
            JSONObject json = new JSONObject(src);
            int code = json.getInt("code");
            if (code == 200) {
                json = json.getJSONObject("data");
                out = new LoginInfo();
                code = json.getInt(LoginEntry.CODE);
                out.mCode = code;
                out.mMsg = json.getString(LoginEntry.MSG);
                out.mNotice = json.getString(LoginEntry.NOTICE);
                if (code == 0 && json.has("ret_data")) {
                    json = json.getJSONObject("ret_data");
                    if (json.has(LoginEntry.USER_ID)) {
                        out.mUserId = json.getString(LoginEntry.USER_ID);
                    }
                    // Here the token fields are required directly in ret_data. A response shaped
                    // for decodeLoginInfo, with the tokens inside access_info, fails and returns
                    // null.
                    out.mAccessToken = json.getString(LoginEntry.ACCESS_TOKEN);
                    out.mExpireTime = String.valueOf(json.getLong(LoginEntry.EXPIRE_TIME));
                    out.mRefreshToken = json.getString(LoginEntry.REFRESH_TOKEN);
                }
            } else {
                out = new LoginInfo();
                out.mCode = json.getInt("code");
            }
        } catch (Throwable e) {
            out = null;
            e.printStackTrace();
        }

        return out;
    }
}
