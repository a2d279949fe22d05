/*
 * Sends debug, info and error messages to the Android log under the single fixed tag
 * NiceVideoPlayer.
 */
package com.elnenor.missionhall.info.videos;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "NiceVideoPlayer";

    public static void debug( String str) {
        Log.d(TAG, str);
    }

    public static void info(String str) {
        Log.i(TAG, str);
    }

    public static void error(String str, Throwable e) {
        Log.e(TAG, str, e);
    }

}
