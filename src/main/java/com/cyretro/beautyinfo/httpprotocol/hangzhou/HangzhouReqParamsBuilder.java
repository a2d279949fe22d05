/*
 * Collects request parameters and a URL, then emits them signed through HangzhouHttpSignEncryption
 * as a query URL, a map or a JSON request body. Each output signs the current params map.
 * buildSignedParams and toRequestBody store the signature in params under sign, so a later call
 * signs a map that already contains it.
 */
package com.cyretro.beautyinfo.httpprotocol.hangzhou;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Params builder for hangzhou http request
 */

public class HangzhouReqParamsBuilder {
    private static final String SIGN_KEY = "sign";

    private Map<String, String> params;
    private String url;

    public HangzhouReqParamsBuilder() {
        params = new HashMap<>();
    }

    public HangzhouReqParamsBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public HangzhouReqParamsBuilder addParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    /**
     * Takes alternating keys and values, e.g. ("a","1","b","2") adds a=1 and b=2; a null or
     * odd-length array adds nothing.
     */
    public HangzhouReqParamsBuilder addParams(String... params) {
        if (params == null || params.length % 2 != 0) {
            return this;
        }

        for (int i = 0; i < params.length; i++) {
            if (i % 2 != 0) {
                String key = params[i - 1];
                String value = params[i];
                addParam(key, value);
            }
        }

        return this;
    }

    public String toUrl() {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("Url can not be null or empty");
        }

        // Uses & when the URL already has a query, else ?; values are appended unencoded in
        // HashMap order, while the signature covers the keys sorted.
        StringBuilder sb = new StringBuilder(url).append(url.contains("?") ? "&" : "?");
        for (String key : params.keySet()) {
            String value = params.get(key);
            sb.append(key).append("=").append(value).append("&");
        }
        sb.append(SIGN_KEY).append("=").append(sign());
        return sb.toString();
    }

    public Map<String, String> buildSignedParams() {
        // Returns the builder's own map, so later addParam calls also change it.
        params.put(SIGN_KEY, sign());
        return params;
    }

    public RequestBody toRequestBody() throws JSONException {
        MediaType type = MediaType.parse("application/json");
        JSONObject jsonObj = new JSONObject(buildSignedParams());
        return RequestBody.create(type, jsonObj.toString());
    }

    private String sign() {
        return HangzhouHttpSignEncryption.sign(params);
    }
}
