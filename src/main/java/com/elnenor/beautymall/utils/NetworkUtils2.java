/*
 * Reports whether the device has a connected active network, using ConnectivityManager.
 */
package com.elnenor.beautymall.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils2 {

    private static final String TAG = NetworkUtils2.class.getSimpleName();

    public static Boolean isNetworkAvailable(final Context context) {
        // The value starts false, so a null context, a missing service or no active network all
        // return false, never null.
        Boolean isNetwork = false;
        if (null != context) {
            ConnectivityManager cm = (ConnectivityManager) (context.getSystemService(Context.CONNECTIVITY_SERVICE));
            if (null != cm) {
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (null == info) {
                    isNetwork = false;
                } else {
                    // Requires isConnected() together with a CONNECTED or CONNECTING state.
                    isNetwork = info.isConnected() && (info.getState() == NetworkInfo.State.CONNECTED || info.getState() == NetworkInfo.State.CONNECTING);
                }
            }
        }
        return isNetwork;
    }

}
