/*
 * Stores and reads single values in the private preferences file beauty_mall_sp_data, picking the
 * typed accessor from the runtime type of the value or default. Writes go through EditorCompat,
 * which prefers apply and falls back to commit.
 */
package com.elnenor.beautymall.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;

public class SpUtils {

    public static void putValue(Context context, String key, Object object) {
        SharedPreferences sp = context.getSharedPreferences("beauty_mall_sp_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Types other than the five checked are saved as toString(), so a Set is stored as text
        // rather than as a string set, and a null object fails at toString().
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            editor.putString(key, object.toString());
        }
        EditorCompat.applyEditor(editor);
    }

    public static Object getValue(Context context, String key, Object object) {
        SharedPreferences sp = context.getSharedPreferences("beauty_mall_sp_data", Context.MODE_PRIVATE);
        // The default's type picks the getter, so getValue(ctx, "k", 0) returns an Integer. A null
        // or unsupported default returns null, and reading a key stored with another type throws
        // ClassCastException.
        if (object instanceof String) {
            return sp.getString(key, (String) object);
        } else if (object instanceof Integer) {
            return sp.getInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            return sp.getFloat(key, (Float) object);
        } else if (object instanceof Long) {
            return sp.getLong(key, (Long) object);
        } else if (object instanceof Set) {
            return sp.getStringSet(key, (Set<String>) object);
        } else {
            return null;
        }
    }

    private static class EditorCompat {
        /**
         * Resolved once when the class loads; it is null if Editor has no apply method.
         */
        private static final Method APPLY_METHOD = findApplyMethod();

        private static Method findApplyMethod() {
            try {
                Class cls = SharedPreferences.Editor.class;
                return cls.getMethod("apply");
            } catch (NoSuchMethodException unused) {
                // fall through
            }
            return null;
        }

        public static void applyEditor(SharedPreferences.Editor editor) {

            try {
                if (APPLY_METHOD != null) {
                    // apply writes to disk asynchronously. commit below writes synchronously and
                    // is the fallback when apply is missing or its reflective call fails.
                    APPLY_METHOD.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException ignored) {
                // fall through
            } catch (IllegalAccessException ignored) {
                // fall through
            } catch (InvocationTargetException ignored) {
                // fall through
            }
            editor.commit();
        }
    }
}
