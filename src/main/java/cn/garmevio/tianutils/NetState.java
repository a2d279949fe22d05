package cn.garmevio.tianutils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.garmevio.jane.common.util.NetWorkUtils;

/**
 * The network state (NetWorkUtils), and the kind of network in use.
 */
public class NetState extends NetWorkUtils
{
	/** 1 on Wi-Fi, 2 on a mobile network, 0 offline or on anything else. */
	public static int getNetworkType(Context context)
	{
		ConnectivityManager cm = context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) return 0;
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : info.getType() == ConnectivityManager.TYPE_MOBILE ? 2 : 0;
	}
}
