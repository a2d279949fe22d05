/*
 * Holds a verification code that decodeInfo reads from ret_data.code.
 */
package cn.garmevio.loginlibs.info;

import cn.garmevio.pocointerfacelibs.AbsBaseInfo;

import org.json.JSONObject;

public class VerifyInfo extends AbsBaseInfo {

    public String code;

    @Override
    protected boolean decodeInfo(Object data) throws Throwable {
        this.code = ((JSONObject) data).getJSONObject("ret_data").getString("code");
        return true;
    }

    /**
     * Checks only that the given string is non-null and non-empty; the code field is not examined.
     */
    public boolean isValid(String string){
        boolean result = false;
        if (string != null && string.length() > 0) result = true;
        return result;
    }
}
