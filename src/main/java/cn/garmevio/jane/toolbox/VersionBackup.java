package cn.garmevio.jane.toolbox;

import android.content.Context;
import android.content.SharedPreferences;

import cn.garmevio.jane.util.Utils;

/**
 * Remembers, at each start, which version of the app ran before this one: when the version
 * changes, the one seen last moves to "previous_version".
 */
public class VersionBackup
{
	private static final String FILE = "version_backup";

	public static void backup(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
		String current = Utils.getVersionName(context);
		String last = sp.getString("current_version", null);
		if (!current.equals(last))
		{
			sp.edit().putString("previous_version", last).putString("current_version", current).apply();
		}
	}
}
