// Stand-in for the URL helper of the QQ open SDK (com.tencent.open.utils.HttpUtils).
package com.tencent.open.utils;

import android.net.Uri;
import android.os.Bundle;

public class HttpUtils {
    /** Joins the bundle's entries as an encoded query string: "k1=v1&k2=v2"; null values are skipped. */
    public static String encodeUrl(Bundle params) {
        if (params == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String key : params.keySet()) {
            Object value = params.get(key);
            if (value == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(Uri.encode(key)).append('=').append(Uri.encode(String.valueOf(value)));
        }
        return sb.toString();
    }
}
