/*
 * Holds audio type constants and a changeable static data directory, which defaults to a folder
 * under external storage.
 */
package cn.garmevio.audio;

import android.os.Environment;

import java.io.File;

public class AudioConfig
{
	public static final int TYPE_RECORD = 0x00010000;
	public static final int TYPE_PLAYBACK = 0x00010001;
	public static final int TYPE_STREAM = 0x00010002;

	private static String dataDir = Environment.getExternalStorageDirectory() + "/audiofactory/data/";

	/**
	 * 设置数据存放路径
	 *
	 * @param dir 数据存放路径
	 */
	public static void setDataDir(String dir)
	{
		dataDir = dir;
	}

	/**
	 * 获取数据存放路径
	 *
	 * @return 数据存放路径
	 */
	public static String getDataDir()
	{
		// Creates the directory on each call if it is absent. The result of mkdirs is not checked.
		File file = new File(dataDir);
		if(!file.exists())
		{
			file.mkdirs();
		}
		return dataDir;
	}
}
