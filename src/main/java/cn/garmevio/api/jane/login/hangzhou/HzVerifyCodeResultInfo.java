/*
 * Maps a verification-code check response, parsed by Gson, to a VerifyCodeInfo whose result is the
 * string "true" or "false".
 */
package cn.garmevio.api.jane.login.hangzhou;

import cn.garmevio.api.jane.login.entity.VerifyCodeInfo;

import com.google.gson.Gson;

import lombok.Getter;
import lombok.Setter;

@SuppressWarnings("ALL")
@Getter
@Setter
public class HzVerifyCodeResultInfo {

    private boolean checkResult;

    public static VerifyCodeInfo transform(String content) {
        return transform(new Gson().fromJson(content, HzVerifyCodeResultInfo.class));
    }

    public static VerifyCodeInfo transform(HzVerifyCodeResultInfo sgVerifyCodeInfo) {
        VerifyCodeInfo verifyCodeInfo = null;

        if (null != sgVerifyCodeInfo) {
            verifyCodeInfo = new VerifyCodeInfo();
            verifyCodeInfo.mCode = 0;
            // A missing checkResult keeps the boolean default, so the result reads "false". A null
            // parse gives a null VerifyCodeInfo.
            verifyCodeInfo.mCheckResult = sgVerifyCodeInfo.checkResult ? "true" : "false";
        }

        return verifyCodeInfo;
    }
}
