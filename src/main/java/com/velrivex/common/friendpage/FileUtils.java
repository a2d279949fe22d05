/*
 * Measures and clears three cache directories under external storage (page images, page videos and
 * the no-media video directory), and formats byte counts as text. getCacheSize and clearCache work
 * on the same three paths. Sizes are summed by walking each directory recursively and asking an
 * opened stream for each file's byte count.
 */
package com.velrivex.common.friendpage;

import android.util.Log;

import com.velrivex.common.mypage.DataCleanManager;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Constant;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;

/**
 * 文件的大小 计算
 *
 */
public class FileUtils {

	/**
	 * 取得文件大小
	 *
	 * @param f
	 */
	public static long getFileSize(File f)

	{

		// Stays 0 when the file is missing or opening it throws; otherwise it takes the value of
		// available() on a fresh stream.
		long size = 0;

		FileInputStream fis = null;

		try {
			if (!f.exists()) {
				Log.i("FileUtils", "getFileSize: 文件不存在");
			} else {
				fis = new FileInputStream(f);
				size = fis.available();

			}
		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {

					e.printStackTrace();
				}

			}

		}
		return size;
	}



	/**
	 * 取得文件夹大小
	 *
	 * @param d
	 */

	public static long getDirectorySize(File d) {
		long size = 0;

		try {
			// listFiles returns null for a path that is not a readable directory. The exception
			// that follows is caught, and the sum so far is returned, 0 in that case.
			File[] flist = d.listFiles();

			for (int i = 0; i < flist.length; i++) {
				if (flist[i].isDirectory()) {
					size += getDirectorySize(flist[i]);
				} else {
					size += getFileSize(flist[i]);
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

		return size;
	}



	public static String getCacheSize() {
		long size = getDirectorySize(new File(Utils.getExternalStoragePath() + Constant.localPageImageCacheDir))
				+  getDirectorySize(new File(Utils.getExternalStoragePath() + Constant.localPageVideoCacheDir))
				+  getDirectorySize(new File(Utils.getExternalStoragePath() + Constant.videoNoMediaDir));

		return formatSizeMb(size);
	}


	/**
	 * 删除缓存
	 */
	public static void clearCache() {
		DataCleanManager.deleteFiles(Utils.getExternalStoragePath() + Constant.localPageImageCacheDir);
		DataCleanManager.deleteFiles(Utils.getExternalStoragePath() + Constant.localPageVideoCacheDir);
		DataCleanManager.deleteFiles(Utils.getExternalStoragePath() + Constant.videoNoMediaDir);
	}

	public static String formatSizeMb(long value) {
		String sizeStr = "";
		DecimalFormat df = new DecimalFormat("0.00");
		// Below 1 GiB the value is shown in megabytes with two decimals, so 1572864 bytes gives
		// 1.50M. From 1073741824 bytes up the unit switches to G.
		if (value == 0) {
			sizeStr = "0M";
		} else if (value < 1024 * 1024 * 1024) {
			sizeStr = df.format((double) value / (1024 * 1024)) + "M";
		} else {
			sizeStr = df.format((double) value / (1024 * 1024 * 1024)) + "G";
		}
		return sizeStr;
	}

	public static String formatSize(long value) {
		String sizeStr = "";
		// The pattern '#.00' drops a leading zero but always keeps two decimals: 1536 bytes gives
		// 1.50KB and 512 bytes gives 512.00B.
		DecimalFormat df = new DecimalFormat("#.00");
		if (value == 0) {
			sizeStr = "0B";
		} else if (value < 1024) {
			sizeStr = df.format((double) value ) + "B";
		} else if (value < 1024 * 1024) {
			sizeStr = df.format((double) value / 1024) + "KB";
		} else if (value < 1024 * 1024 * 1024) {
			sizeStr = df.format((double) value / (1024 * 1024)) + "MB";
		} else {
			sizeStr = df.format((double) value / (1024 * 1024 * 1024)) + "GB";
		}
		return sizeStr;
	}




}
