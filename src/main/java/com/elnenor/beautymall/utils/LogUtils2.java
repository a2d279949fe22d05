package com.elnenor.beautymall.utils;

import android.util.Log;

/**
 * The mall's log helper. Nothing is written unless isDebug is set (BeautyMallConfig sets it from
 * its builder's debug mode).
 */
public class LogUtils2 {
    private static final String TAG = "BeautyMall";
    public static boolean isDebug = false;

    public static void d(String tag, Object msg) {
        if (isDebug) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, Object msg) {
        if (isDebug) Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, Object msg) {
        if (isDebug) Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, Object msg) {
        if (isDebug) Log.e(tag, String.valueOf(msg));
    }

    public static void debug(String tag, Object msg) { d(tag, msg); }

    public static void debug(Object msg) { d(TAG, msg); }

    public static void logDebug(String tag, Object msg) { d(tag, msg); }

    public static void log(String tag, Object msg) { d(tag, msg); }

    public static void log(Object msg) { d(TAG, msg); }

    public static void logWithTag(String tag, Object msg) { d(tag, msg); }

    public static void printWithTag(String tag, Object msg) { d(tag, msg); }

    public static void printLog(String tag, Object msg) { d(tag, msg); }

    public static void print(Object msg) { d(TAG, msg); }

    public static void info(String tag, Object msg) { i(tag, msg); }

    public static void logInfo(String tag, Object msg) { i(tag, msg); }

    public static void logDetail(String tag, Object msg) { i(tag, msg); }

    public static void warn(String tag, Object msg) { w(tag, msg); }

    public static void error(String tag, Object msg) { e(tag, msg); }

    public static void logError(String tag, Object msg) { e(tag, msg); }
}
