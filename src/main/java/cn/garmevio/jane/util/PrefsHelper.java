package cn.garmevio.jane.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own flags kept in one preference file (such as the once-only rewards already given).
 */
public class PrefsHelper
{
	private static final String FILE = "jane_prefs";
	private static PrefsHelper instance;
	private final SharedPreferences prefs;

	private PrefsHelper(Context context)
	{
		prefs = context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	public static synchronized PrefsHelper getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new PrefsHelper(context);
		}
		return instance;
	}

	public SharedPreferences getPreferences()
	{
		return prefs;
	}

	public SharedPreferences getPrefs()
	{
		return prefs;
	}

	/** The flag, false when it was never set. */
	public boolean getBoolean(String key)
	{
		return prefs.getBoolean(key, false);
	}

	public void putBoolean(String key, boolean value)
	{
		prefs.edit().putBoolean(key, value).apply();
	}
}
