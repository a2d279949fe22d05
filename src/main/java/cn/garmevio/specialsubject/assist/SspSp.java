/*
 * Reads and writes typed values in the same private preferences file that InspectionAssist uses
 * for unlock tags. putValue and getValue choose the setter or getter from the runtime type of the
 * value or default. Every write goes through SharedPreferencesCompat, which prefers apply and
 * falls back to commit.
 */
package cn.garmevio.specialsubject.assist;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * 当前模块解锁状态的SharedPreferences存取类
 */
public class SspSp {
    public final String prefsName = SspConstant.spLockStateName;

    /***
     * 存储
     */
    public void putValue(Context context, String key, Object object) {
        // The lock is this SspSp instance only, and the methods below removeValue do not take it.
        // The object must not be null: null fails every instanceof test and reaches toString.
        synchronized (this) {
            SharedPreferences sp = context.getSharedPreferences(prefsName,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // Types other than the five handled are stored as their toString text, for example a
            // Double 1.5 as "1.5", which can only be read back with a String default.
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
                //最后默认转下类型
                editor.putString(key, object.toString());
            }
            SharedPreferencesCompat.applyEdit(editor);
        }
    }

    /**
     * 获取
     */
    public Object getValue(Context context, String key, Object defaultObj) {
        synchronized (this) {
            SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            Object object;
            // The default's runtime type picks the getter, so it must match the stored type, or
            // SharedPreferences throws ClassCastException; a null default or one of another type
            // returns null without reading.
            if (defaultObj instanceof String) {
                object = sp.getString(key, (String) defaultObj);
            } else if (defaultObj instanceof Integer) {
                object = sp.getInt(key, (Integer) defaultObj);
            } else if (defaultObj instanceof Boolean) {
                object = sp.getBoolean(key, (Boolean) defaultObj);
            } else if (defaultObj instanceof Float) {
                object = sp.getFloat(key, (Float) defaultObj);
            } else if (defaultObj instanceof Long) {
                object = sp.getLong(key, (Long) defaultObj);
            } else {
                //默认为null
                object = null;
            }
            return object;
        }
    }

    /**
     * 移除某项值
     */
    public void removeValue(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        SharedPreferencesCompat.applyEdit(editor);
    }

    /**
     * 重置保存的对象
     */
    public void clearAll(Context context) {
        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Removes every entry in the file, including the unlock tags written by
        // InspectionAssist.refreshUnlockState.
        editor.clear();
        SharedPreferencesCompat.applyEdit(editor);
    }

    /**
     * 是否存在该属性
     */
    public boolean containsKey(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        return sp.contains(key);
    }

    /**
     * 获取全部值
     */
    public Map<String, ?> getAllValues(Context context) {
        SharedPreferences sp = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        return sp.getAll();
    }

    /**
     * 创建一个解决不同版本兼容性的类
     */
    private static class SharedPreferencesCompat {
        /**
         * Looked up once when this nested class is initialized; null means Editor has no apply
         * method, so every edit is committed.
         */
        private static final Method sApplyMethod = findApplyMethod();

        /**
         * 反射查找apply的方法
         */
        private static Method findApplyMethod() {
            Method method = null;
            try {
                method = SharedPreferences.Editor.class.getMethod("apply");
            } catch (NoSuchMethodException e) {
                method = null;
            }
            return method;
        }

        /**
         * 如果找到则使用apply执行，否则使用commit
         */
        static void applyEdit(SharedPreferences.Editor editor) {
            try {
                // apply updates the in-memory values at once and writes to disk in the background;
                // if invoking it throws, the exception is dropped and the edit is committed
                // synchronously instead.
                if (sApplyMethod != null) {
                    //运行只能是无参数的方法
                    sApplyMethod.invoke(editor);
                    return;
                }
            } catch (Exception e) {

            }
            editor.commit();
        }
    }
}
