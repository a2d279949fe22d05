package cn.garmevio.jane.util;

import android.content.Context;

/**
 * A string resource with its format arguments filled in.
 */
public class ResourceStringUtil
{
	public static String getString(Context context, int resId, Object... args)
	{
		return context.getResources().getString(resId, args);
	}
}
