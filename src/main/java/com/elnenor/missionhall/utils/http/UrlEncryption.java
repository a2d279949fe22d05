package com.elnenor.missionhall.utils.http;

import com.elnenor.missionhall.Constant.KeyConstant;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signs a request's parameters: the pairs sorted by name, joined as name=value&..., the key
 * appended, and the MD5 of that in upper-case hex.
 */
public class UrlEncryption {

    // Only the one secret in KeyConstant is known; the debug and normal servers share it.
    private static String key = KeyConstant.SECRETKEY;

    public static void setKey(boolean isDebug) {
        key = KeyConstant.SECRETKEY;
    }

    public static String getUrl(Map<String, String> params) {
        return sign(params, false);
    }

    /** Same as getUrl, with each value URL-encoded (UTF-8) before signing. */
    public static String getUrlEncode(Map<String, String> params) {
        return sign(params, true);
    }

    private static String sign(Map<String, String> params, boolean encode) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            String value = entry.getValue() == null ? "" : entry.getValue();
            if (encode) {
                try {
                    value = URLEncoder.encode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
            sb.append(entry.getKey()).append('=').append(value).append('&');
        }
        sb.append("key=").append(key);
        return md5(sb.toString());
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
