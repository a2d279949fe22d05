/*
 * Reads a JSON response made of an outer object with "code" and a nested "data" object that holds
 * "ret_code" and "ret_data". Each getter parses the whole string again. A parse failure, a missing
 * key or empty input returns a sentinel instead of throwing: -404 for the codes, and null for the
 * data object and the data text.
 */
package cn.garmevio.api;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析json
 */

public final class BeautyRespProtocolHelper {

    /**
     * Null or empty text, JSON that cannot be parsed and a missing "code" key all fall through to
     * -404.
     */
    public static int getCode(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);

                if (jsonObject.has("code")) {
                    return jsonObject.getInt("code");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return -404;
    }


    private static JSONObject getDataObject(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);

                if (jsonObject.has("data")) {
                    return jsonObject.getJSONObject("data");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * The nested code is read only when the outer code is 200. If the outer code differs, or
     * "data" or "ret_code" is absent, the result is -404.
     */
    public static int getRetCode(String json) {
        if (getCode(json) == 200) {
            JSONObject jsonObject = getDataObject(json);
            if (jsonObject != null && jsonObject.has("ret_code")) {
                try {
                    return jsonObject.getInt("ret_code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return -404;
    }

    public static String getRetData(String json) {
        return getRetDataChecked(json, true);
    }

    /**
     * With checkRetCode true, the data is returned only when ret_code is 0. For example,
     * {"code":200,"data":{"ret_code":0,"ret_data":"x"}} gives "x", while the same input with
     * ret_code 1 gives null.
     */
    public static String getRetDataChecked(String json, boolean checkRetCode) {
        if (getCode(json) == 200) {
            JSONObject jsonObject = getDataObject(json);
            if (jsonObject != null) {
                if (!checkRetCode || BeautyRespProtocolHelper.getRetCode(json) == 0) {
                    if (jsonObject.has("ret_data")) {
                        try {
                            return jsonObject.getString("ret_data");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        return null;
    }
}
