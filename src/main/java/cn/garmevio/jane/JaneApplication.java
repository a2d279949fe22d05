package cn.garmevio.jane;

import android.app.Application;
import android.content.Context;

import cn.garmevio.jane.util.Utils;

/**
 * The application (the manifest's android:name). Keeps the one instance so that code without a
 * context of its own can reach the app's context, and reads the screen size once at start.
 */
public class JaneApplication extends Application
{
	private static JaneApplication instance;

	public static JaneApplication getInstance()
	{
		return instance;
	}

	public static Context getContext()
	{
		return instance;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		instance = this;
		Utils.init(this);
	}
}
