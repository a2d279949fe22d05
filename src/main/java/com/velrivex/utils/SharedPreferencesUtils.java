package com.velrivex.utils;

import android.content.Context;

/** The community's small settings, kept in one preferences file. */
public class SharedPreferencesUtils {
	private static final String FILE = "community_prefs";

	public static void putString(Context context, String key, String value) {
		context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}
}
