package cn.garmevio.pageModelList;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The background thread ThumbShow downloads remote thumbnails on: getHandler starts it on first
 * use, release quits it.
 */
class ThreadUtils
{
	private static HandlerThread thread;
	private static Handler handler;

	static synchronized Handler getHandler()
	{
		if(handler == null)
		{
			thread = new HandlerThread("ThumbShow");
			thread.start();
			handler = new Handler(thread.getLooper());
		}
		return handler;
	}

	static synchronized void release()
	{
		if(thread != null)
		{
			thread.quit();
			thread = null;
			handler = null;
		}
	}
}
