/*
 * Holds the boolean result of a verification check. decodeInfo fills it from the server reply's
 * ret_data.check_result; parseCheckResult fills it from the checkResult key of a JSON string.
 */
package cn.garmevio.loginlibs.info;

import cn.garmevio.pocointerfacelibs.AbsBaseInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckVerifyInfo extends AbsBaseInfo {

    public boolean checkResult;

    @Override
    protected boolean decodeInfo(Object data) throws Throwable {
        this.checkResult = ((JSONObject) data).getJSONObject("ret_data").getBoolean("check_result");
        return true;
    }

    /**
     * Returns false for null, empty or malformed JSON or a missing key, and then leaves
     * checkResult unchanged.
     */
    public boolean parseCheckResult(String json){
        boolean result = false;
        if (json != null && json.length() > 0){
            try{
                JSONObject obj = new JSONObject(json);
                checkResult = obj.getBoolean("checkResult");
                result = true;
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        return result;
    }
}
