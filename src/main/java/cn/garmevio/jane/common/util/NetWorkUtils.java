package cn.garmevio.jane.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's network state, read from ConnectivityManager. A null context reads as offline.
 */
public class NetWorkUtils
{
	private static NetworkInfo activeNetwork(Context context)
	{
		if (context == null) return null;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/** Whether some network is connected. */
	public static boolean isNetworkAvailable(Context context)
	{
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	public static boolean isNetworkConnected(Context context) { return isNetworkAvailable(context); }
	public static boolean isConnected(Context context) { return isNetworkAvailable(context); }

	/** Whether the connected network is Wi-Fi. */
	public static boolean isWifi(Context context)
	{
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isWifiConnected(Context context) { return isWifi(context); }
}
