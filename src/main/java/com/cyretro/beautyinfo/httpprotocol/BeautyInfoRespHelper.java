/*
 * Reads fields from a two-level JSON response text: an outer object with code, message and data,
 * where data is an object holding ret_code, ret_msg, ret_notice and ret_data. Each method parses
 * the string afresh and returns a negative CODE value or null instead of throwing when the text is
 * empty, malformed or missing a field. getRetCode, getRetDataChecked and getRetMessage first
 * require the outer code to equal HTTP_OK and only then look inside data.
 */
package com.cyretro.beautyinfo.httpprotocol;

import android.text.TextUtils;

import com.cyretro.beautyinfo.httpprotocol.BeautyInfoHttpConstant.CODE;
import com.cyretro.beautyinfo.httpprotocol.BeautyInfoHttpConstant.PROTOCOL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper for request info
 */

public final class BeautyInfoRespHelper {
    public static int parseCode(String repsonseJson) {
        if (!TextUtils.isEmpty(repsonseJson)) {
            try {
                JSONObject respObj = new JSONObject(repsonseJson);
                if (respObj.has(PROTOCOL.KEY_CODE)) {
                    // A code value that cannot be read as an int throws here and is reported as
                    // PARSE_ERROR.
                    return respObj.getInt(PROTOCOL.KEY_CODE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return CODE.PARSE_ERROR;
            }
        }
        // A non-empty JSON text without a code key also ends here, so it reads the same as an
        // empty one.
        return CODE.EMPTY_RESPONSE;
    }

    public static String parseMessage(String repsonseJson) {
        if (!TextUtils.isEmpty(repsonseJson)) {
            try {
                JSONObject respObj = new JSONObject(repsonseJson);
                if (respObj.has(PROTOCOL.KEY_MESSAGE)) {
                    return respObj.getString(PROTOCOL.KEY_MESSAGE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static String parseData(String repsonseJson) {
        if (!TextUtils.isEmpty(repsonseJson)) {
            try {
                JSONObject respObj = new JSONObject(repsonseJson);
                if (respObj.has(PROTOCOL.KEY_DATA)) {
                    return respObj.getString(PROTOCOL.KEY_DATA);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Gives null unless data exists and is a JSON object; a missing key, another value type or bad
     * JSON all give null.
     */
    private static JSONObject getDataObject(String responseJson) {
        if (!TextUtils.isEmpty(responseJson)) {
            try {
                JSONObject responseObj = new JSONObject(responseJson);
                if (responseObj.has(PROTOCOL.KEY_DATA)) {
                    return responseObj.getJSONObject(PROTOCOL.KEY_DATA);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * An outer code other than 200 is returned as is, including the negative parse codes; for 200
     * the inner ret_code is returned, e.g. {"code":200,"data":{"ret_code":0}} gives SUCCESS, while
     * a data object without ret_code gives RET_CODE_NOT_EXIST.
     */
    public static int getRetCode(String responseJson) {
        int retCode = parseCode(responseJson);
        if (retCode == CODE.HTTP_OK) {
            JSONObject dataObj = getDataObject(responseJson);
            if (dataObj == null) {
                return CODE.PARSE_ERROR;
            } else if (!dataObj.has(PROTOCOL.KEY_RET_CODE)) {
                return CODE.RET_CODE_NOT_EXIST;
            } else {
                try {
                    retCode = dataObj.getInt(PROTOCOL.KEY_RET_CODE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return CODE.PARSE_ERROR;
                }
            }
        }

        return retCode;
    }

    /**
     * Returns ret_data only when ret_code equals SUCCESS.
     */
    public static String getRetData(String responseJson) {
        return getRetDataChecked(responseJson, true);
    }

    public static String getRetDataChecked(String responseJson, boolean check) {
        int code = parseCode(responseJson);
        if (code == CODE.HTTP_OK) {
            JSONObject dataObj = getDataObject(responseJson);
            // With check set, ret_data is returned only when ret_code is SUCCESS; with check false
            // any ret_code is accepted. getRetCode parses the text yet again.
            if (dataObj != null && (!check || getRetCode(responseJson) == CODE.SUCCESS)) {
                if (dataObj.has(PROTOCOL.KEY_RET_DATA)) {
                    try {
                        return dataObj.getString(PROTOCOL.KEY_RET_DATA);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    public static String getRetMessage(String responseJson) {
        int code = parseCode(responseJson);
        if (code == CODE.HTTP_OK) {
            JSONObject dataObj = getDataObject(responseJson);
            if (dataObj != null) {
                String retMsg = null;
                String retNotice = null;
                if (dataObj.has(PROTOCOL.KEY_RET_MSG)) {
                    try {
                        retMsg = dataObj.getString(PROTOCOL.KEY_RET_MSG);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (dataObj.has(PROTOCOL.KEY_RET_NOTICE)) {
                    try {
                        retNotice = dataObj.getString(PROTOCOL.KEY_RET_NOTICE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // A non-empty ret_notice wins; otherwise ret_msg is returned, unless ret_msg is
                // also empty, in which case the empty or null ret_notice is returned.
                if (!TextUtils.isEmpty(retNotice) || TextUtils.isEmpty(retMsg)) {
                    return retNotice;
                } else {
                    return retMsg;
                }
            }
        }

        return null;
    }
}
