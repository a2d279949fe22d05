package cn.garmevio.jane.common.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and copies the app's assets. A destination given as a relative path lies under external
 * storage (FileUtils.getSdcardPath()). Copies return whether they succeeded; reads return null when
 * the asset can't be read.
 */
public class AssertManagerUtils
{
	/** Names the copied file: given an asset's file name, returns the name to write it under. */
	public interface OnChangeCopyFileTypeListener
	{
		String onChangeFileType(String oldName);
	}

	public static String readAssetText(Context context, String assetPath)
	{
		try
		{
			return FileUtils.readStream(context.getAssets().open(assetPath));
		}
		catch (IOException e)
		{
			return null;
		}
	}

	public static String readAssetString(Context context, String assetPath) { return readAssetText(context, assetPath); }

	/** The names in an asset folder; an empty array when there are none. */
	public static String[] listFiles(Context context, String assetDir)
	{
		try
		{
			String[] names = context.getAssets().list(assetDir);
			return names == null ? new String[0] : names;
		}
		catch (IOException e)
		{
			return new String[0];
		}
	}

	public static boolean isAssetExists(Context context, String assetPath)
	{
		try
		{
			context.getAssets().open(assetPath).close();
			return true;
		}
		catch (IOException e)
		{
			return isAssetDirectory(context, assetPath);
		}
	}

	public static boolean notExists(Context context, String assetPath) { return !isAssetExists(context, assetPath); }

	/** An asset folder with at least one entry. */
	public static boolean isAssetDirectory(Context context, String assetPath)
	{
		return assetPath != null && listFiles(context, assetPath).length > 0;
	}

	private static boolean copy(Context context, String assetPath, File dest)
	{
		InputStream in = null;
		OutputStream out = null;
		try
		{
			in = context.getAssets().open(assetPath);
			if (dest.getParentFile() != null) dest.getParentFile().mkdirs();
			out = new FileOutputStream(dest);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
		finally
		{
			try
			{
				if (in != null) in.close();
				if (out != null) out.close();
			}
			catch (IOException ignored)
			{
			}
		}
	}

	/** Copies the asset to destPath under external storage. */
	public static boolean copyAsset(Context context, String destPath, String assetPath)
	{
		return copy(context, assetPath, new File(FileUtils.getSdcardPath() + destPath));
	}

	public static boolean copyAssetFile(Context context, String destPath, String assetPath) { return copyAsset(context, destPath, assetPath); }
	public static boolean copyAssetToFile(Context context, String destPath, String assetPath) { return copyAsset(context, destPath, assetPath); }
	public static boolean copyAssetsFile(Context context, String destPath, String assetPath) { return copyAsset(context, destPath, assetPath); }

	/** Copies the asset to the same relative path under destRoot, named by the listener. */
	public static boolean copyAssetFile(Context context, String destRoot, String assetPath, OnChangeCopyFileTypeListener listener)
	{
		File target = new File(destRoot, assetPath);
		String name = listener != null ? listener.onChangeFileType(target.getName()) : target.getName();
		return copy(context, assetPath, new File(target.getParentFile(), name));
	}

	/** Copies an asset folder, with its subfolders, to the same relative path under destRoot. */
	public static boolean copyAssetFolder(Context context, String destRoot, String assetDir, OnChangeCopyFileTypeListener listener)
	{
		boolean ok = true;
		for (String name : listFiles(context, assetDir))
		{
			String child = assetDir + "/" + name;
			ok &= isAssetDirectory(context, child) ? copyAssetFolder(context, destRoot, child, listener)
					: copyAssetFile(context, destRoot, child, listener);
		}
		return ok;
	}

	/** Copies the asset into the app's private data folder under its bare file name. */
	public static boolean copyAssetToData(Context context, String assetPath)
	{
		return copy(context, assetPath, new File(context.getFilesDir(), new File(assetPath).getName()));
	}
}
