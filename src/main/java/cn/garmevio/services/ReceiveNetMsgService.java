/*
 * Provides a bound service that tracks whether a mobile or Wi-Fi network is up and passes each
 * change to one listener. onCreate registers a receiver for connectivity broadcasts, and onDestroy
 * unregisters it. On each broadcast the receiver recomputes the shared connected flag and calls
 * the listener if one is set. Clients bind, get the service instance through the binder, and call
 * setConnectStateListener. QunXTask runs the same check and notification from a context it is
 * given.
 */
package cn.garmevio.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;

import java.util.TimerTask;

public class ReceiveNetMsgService extends Service{

	/**
	 * Starts as true, so the service counts as connected until the first check says otherwise.
	 */
	private boolean connected = true;
	/**
	 * There is one slot, so each call to the setter replaces the last listener; null stops
	 * notifications, because both call sites check for it.
	 */
	private GetConnectState connectStateListener;
	
	/**
	 * Every bind returns this same binder, and getService exposes the service object directly to
	 * the bound client.
	 */
	private IBinder binder = new MyBinder();
	
	public class MyBinder extends Binder{
		public ReceiveNetMsgService getService(){
			return ReceiveNetMsgService.this;
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	@Override
	public void onCreate() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// This registration is paired with the unregister in onDestroy; both must use the same
		// receiver object.
		registerReceiver(connectivityReceiver, intentFilter);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(connectivityReceiver);
	}
	
	private BroadcastReceiver connectivityReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context c, Intent i) {
			if(i.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
				if(isNetworkConnected()){
					connected = true;
				}
				else{
					connected = false;
				}
				// The listener is called on every connectivity broadcast, even when the connected
				// value has not changed since the last one.
				if(connectStateListener != null){
					connectStateListener.onConnectStateChanged(connected);
				}
			}
		}
	};
	
	/**
	 * Any state other than DISCONNECTED counts as up; for example, Wi-Fi in CONNECTING makes this
	 * return true.
	 */
	private boolean isNetworkConnected(){
		ConnectivityManager manager = (ConnectivityManager)getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
	    NetworkInfo gprs = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	    NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    
	    // a device without a mobile or wifi radio reports null for that type
	    if(((gprs != null && !gprs.getState().equals(NetworkInfo.State.DISCONNECTED)) || (wifi != null && !wifi.getState().equals(NetworkInfo.State.DISCONNECTED)))){
	    	return true;
	    }
	    else{
	    	return false;
	    }
	}
	
	public void setConnectStateListener(GetConnectState connectStateListener){
		this.connectStateListener = connectStateListener;
	}
	
	public interface GetConnectState{
		public void onConnectStateChanged(boolean isConnected);
	}

	/**
	 * Uses the context from its constructor rather than the application context. If it is
	 * scheduled on a Timer, the listener is called on the timer thread, not the main thread.
	 */
	class QunXTask extends TimerTask{
		private Context context;
		public QunXTask(Context context){
			this.context = context;
		}
		
		@Override
		public void run() {
			// Writes the same connected field as the broadcast receiver, so whichever runs last
			// sets the value.
			if(isNetworkConnectedNow()){
				connected = true;
			}
			else{
				connected = false;
			}
			if(connectStateListener != null){
				connectStateListener.onConnectStateChanged(connected);
			}
		}
		
		private boolean isNetworkConnectedNow(){
			ConnectivityManager manager = (ConnectivityManager)context.getSystemService(CONNECTIVITY_SERVICE);
		    NetworkInfo gprs = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		    NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		    
		    if(((gprs != null && !gprs.getState().equals(NetworkInfo.State.DISCONNECTED)) || (wifi != null && !wifi.getState().equals(NetworkInfo.State.DISCONNECTED)))){
		    	return true;
		    }
		    else{
		    	return false;
		    }
		}
		
	}
}
