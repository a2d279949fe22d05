package cn.garmevio.jane.crash;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the service that sends the crash records of CaughtExceptionHandler to the app's
 * server. That server and its address are in no file of the tree, so every send fails as offline:
 * the records stay in the error_log folder and the service stops.
 */
public class ExceptionService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
