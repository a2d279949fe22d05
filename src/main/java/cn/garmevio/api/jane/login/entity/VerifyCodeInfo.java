/*
 * Decodes a verification-code response into an optional code and an optional check result,
 * alongside the result code, message and notice. Unlike the other decoders here, it catches
 * nothing. Malformed JSON or a missing required key reaches the caller as JSONException, and every
 * normal return is a non-null instance.
 */
package cn.garmevio.api.jane.login.entity;

import cn.garmevio.api.jane.v1.BaseResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyCodeInfo extends BaseResponseInfo {
    public static final class VerifyCodeEntry {
        public static final String CODE = "ret_code";
        public static final String MSG = "ret_msg";
        public static final String NOTICE = "ret_notice";
        public static final String CHECK_RESULT = "check_result";
        /**
         * This key is looked up inside ret_data, so it does not clash with the outer code key that
         * holds 200.
         */
        public static final String VERIFY_CODE = "code";
    }


    /**
     * 验证结果
     */
    public String mCheckResult;

    /**
     * 验证码
     */
    public String mVerifyCode;


    @Override
    public String toString() {
        return "VerifyCodeInfo{" +
                "mCode=" + mCode +
                ", mMsg='" + mMsg + '\'' +
                ", mNotice='" + mNotice + '\'' +
                ", mCheckResult='" + mCheckResult + '\'' +
                ", mVerifyCode='" + mVerifyCode + '\'' +
                '}';
    }

    /**
     * 解析网络请求成功后的json，转化为对应的Object
     */
    public static VerifyCodeInfo decodeVerifyCodeInfo(String src) throws JSONException {
        VerifyCodeInfo out = null;
        JSONObject json = new JSONObject(src);
        int code = json.getInt("code");
        if (code == 200) {
            json = json.getJSONObject("data");
            out = new VerifyCodeInfo();
            code = json.getInt(VerifyCodeEntry.CODE);
            out.mCode = code;
            out.mMsg = json.getString(VerifyCodeEntry.MSG);
            out.mNotice = json.getString(VerifyCodeEntry.NOTICE);
            // Both ret_data entries are optional. With ret_code 0 but neither key present,
            // mVerifyCode and mCheckResult stay null.
            if (code == 0 && json.has("ret_data")) {
                json = json.getJSONObject("ret_data");
                if (json.has(VerifyCodeEntry.VERIFY_CODE)) {
                    out.mVerifyCode = json.getString(VerifyCodeEntry.VERIFY_CODE);
                }
                if (json.has(VerifyCodeEntry.CHECK_RESULT)) {
                    out.mCheckResult = json.getString(VerifyCodeEntry.CHECK_RESULT);
                }
            }
        } else {
            // An outer code other than 200, for example 400, returns an instance with mCode 400
            // and nothing else set.
            out = new VerifyCodeInfo();
            out.mCode = json.getInt("code");
        }
        return out;
    }

}
