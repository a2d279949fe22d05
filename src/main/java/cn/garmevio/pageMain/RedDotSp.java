package cn.garmevio.pageMain;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences store of the home page's red-dot flags (first install, clicks). The type of
 * the value, or of the default when reading, picks the preference type.
 */
public class RedDotSp {
    public final String prefsName = "RedDotSp";

    public void putValue(Context context, String key, Object object) {
        synchronized (this) {
            SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
            if (object instanceof Boolean) {
                editor.putBoolean(key, (Boolean) object);
            } else if (object instanceof Integer) {
                editor.putInt(key, (Integer) object);
            } else if (object instanceof Long) {
                editor.putLong(key, (Long) object);
            } else {
                editor.putString(key, String.valueOf(object));
            }
            editor.apply();
        }
    }

    public Object getValue(Context context, String key, Object defaultObj) {
        synchronized (this) {
            SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            if (defaultObj instanceof Boolean) {
                return sp.getBoolean(key, (Boolean) defaultObj);
            } else if (defaultObj instanceof Integer) {
                return sp.getInt(key, (Integer) defaultObj);
            } else if (defaultObj instanceof Long) {
                return sp.getLong(key, (Long) defaultObj);
            }
            return sp.getString(key, defaultObj == null ? null : String.valueOf(defaultObj));
        }
    }
}
