package com.garnefen.circle;

import android.util.Log;

/** The community's debug log, under the tag "PLog" unless one is given. */
public class PLog {
	private static final String TAG = "PLog";

	public static void println(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void log(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void log(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void out(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}
}
