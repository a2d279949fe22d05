/*
 * Tracks the device's active network type and tells registered listeners when it changes. One
 * lazily created shared instance owns a broadcast receiver. register subscribes it to
 * connectivity-change broadcasts and records the current type, and each broadcast refreshes the
 * cached type before notifying listeners. destroy clears listeners, unregisters and drops the
 * instance, so the next getInstance starts unregistered.
 */
package com.velrivex.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

public class NetworkMonitor {

    private static NetworkMonitor instance;

    public static NetworkMonitor getInstance() {
        if(instance == null) {
            instance = new NetworkMonitor();
        }
        return instance;
    }

    public static void destroy() {
        if(instance != null) {
            instance.listeners.clear();
            instance.unregister();
            instance = null;
        }
    }

    /**
     * A null context is ignored. Until register runs, getNetworkType returns the int default 0,
     * which equals ConnectivityManager.TYPE_MOBILE.
     */
    public void register(Context context) {
        if(context != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            receiver.register(context, filter);

            currentNetworkType = getActiveNetworkType(context);
        }
    }

    public void unregister() {
        receiver.unregister();
    }

    private ArrayList<NetworkListener> listeners = new ArrayList<NetworkMonitor.NetworkListener>();

    public void addListener(NetworkListener listener) {
        if(!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(NetworkListener listener) {
        // Removes the first entry equal to the listener; addListener keeps out duplicates, so that
        // is the only one.
        listeners.remove(listener);
    }

    private NetworkBroadcastReceiver receiver = new NetworkBroadcastReceiver();
    private class NetworkBroadcastReceiver extends BroadcastReceiver {
        private Context context;

        public void register(Context context, IntentFilter filter) {
            this.context = context;
            this.context.registerReceiver(this, filter);
        }

        /**
         * Does nothing when not registered; clearing the context makes a repeated call a no-op.
         */
        public void unregister() {
            if(this.context != null) {
                this.context.unregisterReceiver(this);
                this.context = null;
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                int networkType = getActiveNetworkType(context);
                // The cached type is updated before listeners run, so getNetworkType called inside
                // a callback returns the new value.
                currentNetworkType = networkType;

                NetworkListener listener;
                for(int i = 0;i < listeners.size();i++) {
                    listener = listeners.get(i);
                    if(listener != null) {
                        listener.onNetworkChanged(networkType);
                    }
                }
            }
        }
    }

    private int currentNetworkType;

    public int getNetworkType() {
        return currentNetworkType;
    }

    /**
     * Returns the ConnectivityManager type of the active network, or -1 when there is none or it
     * is not available.
     */
    private static int getActiveNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        int networkType;
        if(networkInfo != null && networkInfo.isAvailable()) {
            networkType = networkInfo.getType();
        } else {
            networkType = -1;
        }
        return networkType;
    }

    public interface NetworkListener {
        void onNetworkChanged(int networkType);
    }

}
