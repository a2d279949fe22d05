package cn.garmevio.exception;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Watches pages after they close: each watched object is held only weakly, and if it can still be
 * reached some seconds later, after a garbage collection, a warning names it in the log.
 */
public class LeakWatcher
{
	private static final String TAG = "LeakWatcher";
	private static final long CHECK_DELAY_MS = 5000;

	private static LeakWatcher instance;

	private final Handler handler;

	private LeakWatcher()
	{
		HandlerThread thread = new HandlerThread(TAG);
		thread.start();
		handler = new Handler(thread.getLooper());
	}

	public static synchronized LeakWatcher getInstance(Context context)
	{
		if(instance == null)
		{
			instance = new LeakWatcher();
		}
		return instance;
	}

	/** Sets the watcher up when the application starts. */
	public static void install(Application application)
	{
		getInstance(application);
	}

	public void watch(Object object)
	{
		if(object == null)
		{
			return;
		}
		final String name = object.getClass().getName();
		final WeakReference<Object> ref = new WeakReference<Object>(object);
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				Runtime.getRuntime().gc();
				System.runFinalization();
				if(ref.get() != null)
				{
					Log.w(TAG, name + " is still reachable " + CHECK_DELAY_MS + " ms after it closed");
				}
			}
		}, CHECK_DELAY_MS);
	}
}
