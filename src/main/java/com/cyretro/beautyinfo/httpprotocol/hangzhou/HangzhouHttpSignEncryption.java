/*
 * Computes a request signature: params are sorted by key, joined as key=value pairs with &,
 * percent-encoded, signed with HMAC-SHA256 under SECRET_KEY, then Base64- and URL-encoded. sign is
 * the only public method; the others are its steps.
 */
package com.cyretro.beautyinfo.httpprotocol.hangzhou;

import android.util.Base64;

import java.net.URLEncoder;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hangzhou http request param encryption
 */

public class HangzhouHttpSignEncryption {

    private static final String SECRET_KEY = "YOUR_SECRET_KEY";

    public static String sign(Map<String, String> params) {
        String s = buildQueryString(params);
        // The Base64 signature can contain +, / and =, which URLEncoder.encode escapes for use in
        // a query string.
        return URLEncoder.encode(hmacSha256(s.getBytes(), SECRET_KEY.getBytes())).trim();
    }

    private static String buildQueryString(Map<String, String> params) {
        if (params == null) {
            return null;
        } else {
            Map<String, String> sortedMap = sortParams(params);
            StringBuilder sb = new StringBuilder();
            Iterator<String> keys = sortedMap.keySet().iterator();

            while (keys.hasNext()) {
                String key = keys.next();
                String value = params.get(key);
                sb.append(key.trim()).append("=").append(value).append("&");
            }

            String queryString = sb.toString();
            // Drops the trailing & left by the loop; an empty map gives an empty string.
            if (queryString.length() > 0) {
                queryString = queryString.substring(0, queryString.length() - 1);
            }
            // URLEncoder produces form encoding, so + becomes %20, * becomes %2A and %7E returns
            // to ~, e.g. "a=1&b=x y" becomes "a%3D1%26b%3Dx%20y".
            queryString = URLEncoder.encode(queryString).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
            return queryString;
        }
    }

    private static String hmacSha256(byte[] data, byte[] key) {
        String hmac256 = null;

        try {
            SecretKeySpec keySpec = new SecretKeySpec(key, "HmacSHA256");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(keySpec);
            // Base64.DEFAULT ends the text with a newline, which trim removes from the 44
            // characters of a 32-byte MAC.
            hmac256 = Base64.encodeToString(mac.doFinal(data), Base64.DEFAULT).trim();
        } catch (Exception e) {
        }

        return hmac256;
    }

    private static Map<String, String> sortParams(Map<String, String> params) {
        Object sortedParams = null;
        if (params != null) {
            sortedParams = new TreeMap(new MapKeyComparator());
            ((Map) sortedParams).putAll(params);
        }

        return (Map) sortedParams;
    }

    /**
     * Orders keys by String.compareTo, so for ASCII keys uppercase sorts before lowercase, e.g.
     * "B" before "a".
     */
    private static class MapKeyComparator implements Comparator<String> {
        private MapKeyComparator() {
        }

        @Override
        public int compare(String str1, String str2) {
            return str1.compareTo(str2);
        }
    }
}
