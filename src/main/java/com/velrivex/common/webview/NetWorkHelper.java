/*
 * Static connectivity checks built on ConnectivityManager and TelephonyManager. Each method
 * fetches the system services on every call and keeps no state between calls. The checks differ in
 * which networks they read, the active one or all of them, and in the condition counted:
 * available, connected, roaming or connecting.
 */
package com.velrivex.common.webview;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

public class NetWorkHelper {
	private static String TAG = "NetWorkHelper";
	/**
	 * True if any network is available, even when none is connected; a missing ConnectivityManager
	 * gives false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			Log.w(TAG, "couldn't get connectivity manager");
		} else {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].isAvailable()) {
						Log.d(TAG, "network is available");
						return true;
					}
				}
			}
		}
		Log.d(TAG, "network is not available");
		return false;
	}

	/**
	 * True only if some network is in CONNECTED state, which is stricter than isNetworkAvailable.
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo[] networkinfos = connectivityManager.getAllNetworkInfo();
			if (networkinfos != null) {
				for (int i = 0; i < networkinfos.length; i++) {
					if (networkinfos[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Only an active mobile connection can count as roaming; Wi-Fi or no active network gives
	 * false.
	 */
	public static boolean isMobileRoaming(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			Log.w(TAG, "couldn't get connectivity manager");
		} else {
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
				TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				if (telephonyManager != null && telephonyManager.isNetworkRoaming()) {
					Log.d(TAG, "network is roaming");
					return true;
				} else {
					Log.d(TAG, "network is not roaming");
				}
			} else {
				Log.d(TAG, "not using mobile network");
			}
		}
		return false;
	}

	/**
	 * 检查GPRS是否打开
	 *
	 * @throws Exception
	 */
	public static boolean isMobileConnected(Context context) throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		return mobile.isConnectedOrConnecting();
	}

	/**
	 * 检查Wifi是否打开
	 *
	 * @throws Exception
	 */
	public static boolean isWifiConnected(Context context) throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifi.isConnectedOrConnecting();
	}

	/**
	 * Returns NotReachable, WiFi or WWAN; the radio type switch below only prints and never
	 * changes the result, e.g. an HSPA link prints hspa and returns WWAN.
	 */
	public static String getNetworkType(Context context) {
		String netType = "";// 手机网络类型
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connMgr.getActiveNetworkInfo();
		// Any of no active network, not available, not connected or a state other than CONNECTED
		// yields NotReachable.
		if (info == null || !info.isAvailable() || !info.isConnected() || info.getState() != NetworkInfo.State.CONNECTED) {
			netType = "NotReachable";
		} else {
			Log.i("NetWorkHelper", info.getTypeName());
			if (info.getTypeName().equals("WIFI")) {
				netType = "WiFi";
			} else {
				netType = "WWAN";
				TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				if (telMgr.getDataState() == TelephonyManager.DATA_CONNECTED) {
					System.out.println("net work type: " + telMgr.getNetworkType());
					switch (telMgr.getNetworkType()) {
						case TelephonyManager.NETWORK_TYPE_GPRS:
							System.out.println("gprs");
							break;
						case TelephonyManager.NETWORK_TYPE_CDMA:
							System.out.println("cdma");
							break;
						case TelephonyManager.NETWORK_TYPE_EDGE:
							System.out.println("edge");
							break;
						case TelephonyManager.NETWORK_TYPE_EVDO_0:
						case TelephonyManager.NETWORK_TYPE_EVDO_A:
							System.out.println("evdo");
							break;
						case TelephonyManager.NETWORK_TYPE_HSDPA:
							System.out.println("hsdpa");
							break;
						case TelephonyManager.NETWORK_TYPE_HSPA:
							System.out.println("hspa");
							break;
						case TelephonyManager.NETWORK_TYPE_UMTS:
							System.out.println("umts");
							break;
					}
				}
			}
		}
		return netType;
	}

	/**
	 * Parsed once when the class initializes; it is not final, so any caller can replace it.
	 */
	public static Uri CARRIERS_URI = Uri.parse("content://telephony/carriers");


}
