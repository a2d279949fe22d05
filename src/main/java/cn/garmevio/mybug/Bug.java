/*
 * Calling the empty preload forces this class to load, which loads native library sf before native
 * Init is used.
 */
package cn.garmevio.mybug;

import android.content.Context;

public class Bug 
{
	static
	{
		System.loadLibrary("sf");
	}

	public static void preload()
	{
	}
	
	public static native void Init(Context ctx);
}
