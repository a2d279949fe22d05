package com.elnenor.missionhall.utils.common;

import android.util.Log;

/**
 * The mission hall's log: writes to logcat only while isDebug is set (HttpConstant.setModel).
 */
public class Logger {

    public static boolean isDebug = false;

    public static void d(String tag, String msg) {
        if (isDebug) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (isDebug) Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (isDebug) Log.e(tag, String.valueOf(msg));
    }
}
