package com.garnefen.circle;

import android.content.Context;

import com.velrivex.common.statistics.ThirdPartyStat;

/**
 * Counts the community's events. An event is an integer resource whose value is the event's
 * 7-digit code; it is handed to ThirdPartyStat with the context set here (or the app's).
 */
public class TongJi {

	private static Context context;

	public static void setContext(Context c) {
		context = c;
	}

	public static void clearContext() {
		context = null;
	}

	private static Context context() {
		return context != null ? context : CommunityLayout.appContext;
	}

	/** Counts the event whose code is the integer resource's value. */
	public static void trackEventById(int resId) {
		Context c = context();
		if (c == null) return;
		try {
			trackEvent(c, String.valueOf(c.getResources().getInteger(resId)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void trackEvent(int resId) { trackEventById(resId); }
	public static void addEvent(int resId) { trackEventById(resId); }
	public static void addCount(int resId) { trackEventById(resId); }
	public static void addCountByRes(int resId) { trackEventById(resId); }
	public static void count(int resId) { trackEventById(resId); }

	/** Counts the event of that code. */
	public static void trackEvent(String code) {
		Context c = context();
		if (c != null && code != null) trackEvent(c, code);
	}

	private static void trackEvent(Context c, String code) {
		ThirdPartyStat.trackEvent(c, code, "");
	}
}
