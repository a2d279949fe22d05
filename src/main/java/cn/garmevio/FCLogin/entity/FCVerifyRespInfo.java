/*
 * Parses a reply string into an FCVerifyRespInfo carrying the status code and msg from data.status
 * plus data.result as a string. Unlike the account parsers, a null input returns null before any
 * JSON is parsed.
 */
package cn.garmevio.FCLogin.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class FCVerifyRespInfo extends FCBaseRespInfo {
    /**
     * Holds data.result read with getString; null when parsing never reached that read.
     */
    public String result;

    public static FCVerifyRespInfo parseVerifyRespInfo(String string) {
        if (null != string) {
            FCVerifyRespInfo respInfo = null;
            try {
                JSONObject jsonRoot = new JSONObject(string);

                //全局状态
                int code = jsonRoot.getInt("code");
                // Any root code other than 200 returns null.
                if (code == 200) {
                    JSONObject jsonData = jsonRoot.getJSONObject("data");

                    respInfo = new FCVerifyRespInfo();

                    //验证码状态
                    JSONObject jsonStatus1 = jsonData.getJSONObject("status");
                    respInfo.code = jsonStatus1.getInt("code");
                    respInfo.msg = jsonStatus1.getString("msg");
                    // Read after code and msg, so a reply without data.result still returns code
                    // and msg with result null; this read happens whatever the status code is.
                    respInfo.result = jsonData.getString("result");

                }
                return respInfo;
            } catch (JSONException e) {
                e.printStackTrace();
                // a partly filled object is still handed back
                return respInfo;
            }
        }
        return null;
    }
    @Override
    public String toString() {
        // Prints msg, code and result in that order.
        return "FCVerifyRespInfo{" +
                "msg+" + msg +
                ", code=" + code +
                ", result+" + result +
                '}';
    }
}
