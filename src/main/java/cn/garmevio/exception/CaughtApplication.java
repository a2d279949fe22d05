/*
 * Application subclass that installs a crash handler on the application context before the
 * framework's own onCreate runs, then installs the leak watcher afterwards.
 */
package cn.garmevio.exception;

import android.support.multidex.MultiDexApplication;
import android.util.Log;

import cn.garmevio.jane.crash.CaughtExceptionHandler;

public class CaughtApplication extends MultiDexApplication
{
	CaughtExceptionHandler exceptionHandler;
	@Override
	public void onCreate()
	{
		Log.d("CaughtEX", "onCreate");
		exceptionHandler = new CaughtExceptionHandler();
		exceptionHandler.install(getApplicationContext());
		super.onCreate();
		LeakWatcher.install(this);
	}
}
