/*
 * Builds the form map for a request: a single entry, req, whose value is JSON text holding client
 * metadata, a signature over the params, a timestamp, an encryption flag, the params object and
 * any extras. Setters store values and return the builder for chaining. build runs validate,
 * serializes params once, signs that text through buildSignCode and md5, splices the pieces
 * together as strings, and Base64-encodes the result when asked.
 */
package com.cyretro.beautyinfo.httpprotocol;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import java.security.MessageDigest;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONObject;

/**
 * Params builder for request info
 */

public class BeautyInfoReqParamsBuilder {
    private static final String DEFAULT_OS_TYPE = "android";

    private String osType;
    private String version;
    private String appName;
    private String device;
    private Map<String, String> params;
    private Map<String, Object> extras;
    private boolean encrypt;
    private boolean base64;

    public BeautyInfoReqParamsBuilder setBase64(boolean b) {
        base64 = b;
        return this;
    }

    public BeautyInfoReqParamsBuilder setOsType(String osType) {
        this.osType = osType;
        return this;
    }

    public BeautyInfoReqParamsBuilder setVersion(String version) {
        this.version = version;
        return this;
    }

    public BeautyInfoReqParamsBuilder setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public BeautyInfoReqParamsBuilder setParams(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public BeautyInfoReqParamsBuilder setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
        return this;
    }

    public BeautyInfoReqParamsBuilder setDevice(String device) {
        this.device = device;
        return this;
    }

    public BeautyInfoReqParamsBuilder setExtras(Map<String, Object> extras) {
        this.extras = extras;

        return this;
    }

    public Map<String, String> build() {
        validate();
        Map<String, String> reqMap = new LinkedHashMap<>();
        // Serialized once so that the exact text that is signed is also the text embedded below.
        String param = new JSONObject(params).toString();
        reqMap.put("os_type", osType);
        reqMap.put("version", version);
        reqMap.put("app_name", appName);
        reqMap.put("sign_code", buildSignCode(param));
        reqMap.put("ctime", System.currentTimeMillis() + "");
        reqMap.put("is_enc", (encrypt ? 1 : 0) + "");
        reqMap.put("device", device);
        JSONObject req = new JSONObject(reqMap);
        String contents = req.toString();
        // Cuts the closing brace and appends param as a nested object rather than a quoted string,
        // e.g. {"os_type":"android"} becomes {"os_type":"android", "param":{...}}.
        contents = contents.substring(0, contents.length() - 1) + ", \"param\":" + param + "}";
        if (extras != null && !extras.isEmpty()) {
            Iterator<Entry<String, Object>> iter = extras.entrySet().iterator();
            while (iter.hasNext()) {
                Entry<String, Object> entry = iter.next();
                String key = entry.getKey();

                // Extras with a null or empty key are skipped.
                if (!TextUtils.isEmpty(key)) {
                    Object value = entry.getValue();
                    if (value instanceof String) {
                        // Each extra goes in right after the opening brace, so later entries end
                        // up first; a String value is inserted verbatim and must already be JSON
                        // text, such as a quoted string or a number.
                        contents = "{\"" + key + "\":" + entry.getValue() + "," + contents.substring(1, contents.length());
                    } else if (value instanceof Map) {
                        contents = "{\"" + key + "\":" + new JSONObject((Map<String, String>) entry.getValue()) + "," + contents.substring(1, contents.length());
                    } else {
                        throw new IllegalArgumentException("Data type of ExtraMap only support String or Map");
                    }
                }
            }
        }

        if (base64) {
            contents = new String(Base64.encode(contents.getBytes(), Base64.NO_WRAP));
        }

        // The same map is reused so the result holds only the req entry.
        reqMap.clear();
        reqMap.put("req", contents);
        return reqMap;
    }

    /**
     * Fills an empty osType or device with defaults and throws IllegalArgumentException for an
     * empty version or appName or a null params; the defaults are written to the fields, so they
     * persist across builds.
     */
    private void validate() {
        if (TextUtils.isEmpty(osType)) {
            osType = DEFAULT_OS_TYPE;
        }

        if (TextUtils.isEmpty(device)) {
            device = getDeviceModel();
        }

        if (TextUtils.isEmpty(version)) {
            throw new IllegalArgumentException("AppVer can't be null or empty");
        }

        if (TextUtils.isEmpty(appName)) {
            throw new IllegalArgumentException("AppName can't be null or empty");
        }

        if (params == null) {
            throw new IllegalArgumentException("ParamMap can't be null");
        }
    }

    /**
     * Strips all whitespace from Build.MODEL, e.g. "AB 12 X" becomes "AB12X"; a null model gives
     * an empty string.
     */
    private String getDeviceModel() {
        String device = "";
        if (Build.MODEL != null) {
            device = Build.MODEL;
            device = device.trim();
            device = device.replaceAll("\\s*", "");
        }
        return device;
    }

    /**
     * Hashes key_params_app with md5 and keeps the hex characters from index 5 up to 8 before the
     * end, so a 32-character digest yields 19 characters.
     */
    private String buildSignCode(String params) {
        String key = "YOUR_SIGN_KEY";
        String app = "app";
        String signKey = key + "_" + params + "_" + app;
        String signKeyMd5 = md5(signKey);
        return signKeyMd5.substring(5, signKeyMd5.length() - 8);
    }

    private String md5(String s) {
        // An empty or null input, or an exception while hashing, leaves the input itself as the
        // result.
        String ret = s;
        boolean isEmpty = TextUtils.isEmpty(s);
        try {
            if (!isEmpty) {
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(s.getBytes("UTF-8"));
                byte[] bytes = md.digest();
                StringBuilder sb = new StringBuilder();

                for (byte item : bytes) {
                    // 255 & item maps the signed byte to 0..255; values under 16 give one hex
                    // digit and get a leading zero, e.g. 10 becomes 0a.
                    if (Integer.toHexString(255 & item).length() == 1) {
                        sb.append("0").append(Integer.toHexString(255 & item));
                    } else {
                        sb.append(Integer.toHexString(255 & item));
                    }
                }

                ret = sb.toString();
            }
        } catch (Exception e) {
        }

        return ret;
    }
}
