// Stand-in for blankj's AndroidUtilCode: logging to the platform log under the tag "LogUtils"
// (or the given one); several contents are joined with ", ".
package com.blankj.utilcode.util;

import android.util.Log;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LogUtils {
    private static final String TAG = "LogUtils";

    private LogUtils() {
    }

    public static void d(Object... contents) {
        Log.d(TAG, join(contents));
    }

    public static void dTag(String tag, Object... contents) {
        Log.d(tag, join(contents));
    }

    public static void e(Object... contents) {
        Log.e(TAG, join(contents));
    }

    /** Logs JSON text indented; other text as it is. */
    public static void json(String json) {
        String text = json;
        try {
            String t = json == null ? "" : json.trim();
            if (t.startsWith("{")) {
                text = new JSONObject(t).toString(2);
            } else if (t.startsWith("[")) {
                text = new JSONArray(t).toString(2);
            }
        } catch (JSONException ignored) {
        }
        Log.d(TAG, String.valueOf(text));
    }

    private static String join(Object[] contents) {
        if (contents == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (Object o : contents) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(o instanceof Object[] ? Arrays.deepToString((Object[]) o) : String.valueOf(o));
        }
        return sb.toString();
    }
}
