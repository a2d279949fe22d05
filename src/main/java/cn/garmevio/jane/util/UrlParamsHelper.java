/*
 * Parses the query part of a URL into an insertion-ordered map of URL-decoded values by scanning
 * it one character at a time. Text after the first '?' is used, or the whole string when there is
 * none. The result is null unless that text contains '=' after its first character.
 */
package cn.garmevio.jane.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;

public class UrlParamsHelper {

    public static LinkedHashMap<String, String> parseQueryParams(String url) {
        LinkedHashMap<String, String> mapRequest = null;
        int pos = url.indexOf('?');
        String param = url.substring(pos + 1, url.length());
        if (!TextUtils.isEmpty(param) && param.indexOf("=") > 0) {
            mapRequest = new LinkedHashMap<String, String>();
            String key = null;
            String value = null;
            for (int i = 0; i < param.length(); i++) {
                char ch = param.charAt(i);
                // '&' ends a pair, '=' starts a value, and other characters extend the value if
                // one is open or else the key; "a=1&b=x%20y" gives a to "1" and b to "x y", while
                // "a=b=c" gives a to "c" since each '=' restarts the value.
                switch (ch) {
                    case '&':
                        // Pairs lacking '=' or with an empty key are dropped; a repeated key
                        // overwrites the value but keeps its first position.
                        if (key != null && value != null && !key.equals("")) {
                            try {
                                // A value that fails to decode is left out here, whereas the final
                                // pair below is stored undecoded.
                                mapRequest.put(key, URLDecoder.decode(value, "utf-8"));
                            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        }
                        key = null;
                        value = null;
                        break;
                    case '=':
                        value = "";
                        break;
                    default:
                        if (value != null) {
                            value += ch;
                        } else if (key != null) {
                            key += ch;
                        } else {
                            key = "" + ch;
                        }
                }
            }
            if (key != null && value != null && !key.equals("")) {
                try {
                    value = URLDecoder.decode(value, "utf-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
                mapRequest.put(key, value);
            }
        }
        return mapRequest;
    }
}
