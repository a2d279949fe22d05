package cn.garmevio.jane.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * File helpers on paths given as strings. Directory paths from the get...Path methods end with a
 * separator. Read methods return "" (or null for a stream) on failure; write, copy and delete
 * methods return whether they succeeded. The code calls several of them under more than one
 * name; each such name hands on to one implementation.
 */
public class FileUtils
{
	// ---- roots ----

	/** The external storage root, ending with a separator. */
	public static String getSdcardPath()
	{
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
	}

	public static String getStoragePath() { return getSdcardPath(); }
	public static String getStorageRoot() { return getSdcardPath(); }
	public static String getStorageRootPath() { return getSdcardPath(); }
	public static String getRootPath() { return getSdcardPath(); }
	public static String getSDPath() { return getSdcardPath(); }
	public static String getSdCardPath() { return getSdcardPath(); }
	public static String getSdcardRootPath() { return getSdcardPath(); }

	/** The app's own folder on external storage, where its downloads and data live. */
	public static String getAppRootPath() { return getSdcardPath() + "PocoJane" + File.separator; }

	/** The names of the files in the app's private data folder. */
	public static String[] getDataFileNames(Context context) { return context.fileList(); }

	// ---- tests ----

	public static boolean isFileExists(String path) { return path != null && path.length() > 0 && new File(path).exists(); }
	public static boolean isFileExist(String path) { return isFileExists(path); }
	public static boolean exists(String path) { return isFileExists(path); }
	public static boolean fileExists(String path) { return isFileExists(path); }
	public static boolean isDirExists(String path) { return isFileExists(path) && new File(path).isDirectory(); }

	/** An existing, non-empty file. */
	public static boolean isFileValid(String path) { return isFileExists(path) && new File(path).length() > 0; }

	public static long getFileSize(String path) { return isFileExists(path) ? new File(path).length() : 0; }

	// ---- names ----

	/** The extension after the last dot of the file name, without the dot; "" when none. */
	public static String getExtension(String path)
	{
		if (path == null) return "";
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	public static String getFileExtension(String path) { return getExtension(path); }
	public static String getSuffix(String path) { return getExtension(path); }
	public static String getFileSuffix(String path) { return getExtension(path); }

	/** The file name without folder and extension. */
	public static String getFileNameWithoutExt(String path)
	{
		if (path == null) return "";
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? name : name.substring(0, dot);
	}

	public static String getFileNameNoSuffix(String path) { return getFileNameWithoutExt(path); }

	/** The name of a file in the folder path whose name ends with the suffix (a template's style JSON); "" when none. */
	public static String getFileNameBySuffix(String path, String suffix)
	{
		String[] names = path == null || suffix == null ? null : new File(path).list();
		if (names == null) return "";
		for (String name : names)
		{
			if (name.endsWith(suffix) && new File(path, name).isFile()) return name;
		}
		return "";
	}

	/** Adds the files below dir, folders searched in depth, to out. */
	public static void listFiles(String dir, List<String> out)
	{
		File[] files = dir == null ? null : new File(dir).listFiles();
		if (files == null) return;
		for (File f : files)
		{
			if (f.isDirectory()) listFiles(f.getAbsolutePath(), out);
			else out.add(f.getAbsolutePath());
		}
	}

	// ---- folders and files ----

	public static boolean makeDirs(String dir)
	{
		if (dir == null) return false;
		File f = new File(dir);
		return f.isDirectory() || f.mkdirs();
	}

	public static boolean createFolder(String dir) { return makeDirs(dir); }
	public static boolean createDir(String dir) { return makeDirs(dir); }
	public static boolean createSdcardDir(String dir) { return makeDirs(dir); }
	public static boolean prepareDir(String dir) { return makeDirs(dir); }

	/** Creates an empty file and its folders; true when the file exists afterwards. */
	public static boolean createFile(String path)
	{
		if (path == null) return false;
		File f = new File(path);
		if (f.exists()) return true;
		if (f.getParentFile() != null) f.getParentFile().mkdirs();
		try
		{
			return f.createNewFile();
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/** Deletes a file, or a folder with all it holds. */
	public static boolean deleteFile(File f)
	{
		if (f == null || !f.exists()) return false;
		File[] children = f.listFiles();
		if (children != null)
		{
			for (File c : children) deleteFile(c);
		}
		return f.delete();
	}

	public static boolean deleteFile(String path) { return path != null && deleteFile(new File(path)); }
	public static boolean delete(String path) { return deleteFile(path); }
	public static boolean deleteDir(String path) { return deleteFile(path); }
	public static boolean deleteFolder(String path) { return deleteFile(path); }
	public static boolean deletePath(String path) { return deleteFile(path); }
	public static boolean deleteTempFile(String path) { return deleteFile(path); }
	public static boolean deleteTempImage(String path) { return deleteFile(path); }
	public static boolean removeFile(String path) { return deleteFile(path); }
	public static boolean removeTempFile(String path) { return deleteFile(path); }

	/** Renames src to dst, replacing dst; a bare dst name stays in src's folder. */
	public static boolean renameFile(String src, String dst)
	{
		if (src == null || dst == null) return false;
		File from = new File(src);
		File to = new File(dst);
		if (to.getParentFile() == null && from.getParentFile() != null) to = new File(from.getParentFile(), dst);
		if (!from.exists()) return false;
		if (to.getAbsoluteFile().equals(from.getAbsoluteFile())) return true;
		if (to.exists()) to.delete();
		if (to.getParentFile() != null) to.getParentFile().mkdirs();
		return from.renameTo(to) || (copyFile(src, to.getAbsolutePath()) && from.delete());
	}

	public static boolean rename(String src, String dst) { return renameFile(src, dst); }
	public static boolean moveFile(String src, String dst) { return renameFile(src, dst); }

	// ---- copying ----

	private static boolean copy(InputStream in, String dst)
	{
		if (in == null || dst == null) return false;
		OutputStream out = null;
		try
		{
			File to = new File(dst);
			if (to.getParentFile() != null) to.getParentFile().mkdirs();
			out = new FileOutputStream(to);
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
			close(in);
			close(out);
		}
	}

	private static void close(java.io.Closeable c)
	{
		try
		{
			if (c != null) c.close();
		}
		catch (IOException ignored)
		{
		}
	}

	public static boolean copyFile(String src, String dst)
	{
		try
		{
			return src != null && copy(new FileInputStream(src), dst);
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/** Copies the file named name from the app's private data folder to dst. */
	public static boolean copyFile(Context context, String name, String dst)
	{
		try
		{
			return copy(context.openFileInput(name), dst);
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/** Copies src into the folder dir under its own name, and returns the new path (null on failure). */
	public static String copyFileAndGetPath(String src, String dir)
	{
		if (src == null || dir == null) return null;
		String dst = new File(dir, new File(src).getName()).getAbsolutePath();
		return copyFile(src, dst) ? dst : null;
	}

	public static boolean copyFileToDir(String src, String dir) { return copyFileAndGetPath(src, dir) != null; }

	// ---- reading ----

	/** All of the stream as UTF-8 text; the stream is closed. Null on failure. */
	public static String readStream(InputStream in)
	{
		if (in == null) return null;
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
			return out.toString("UTF-8");
		}
		catch (IOException e)
		{
			return null;
		}
		finally
		{
			close(in);
		}
	}

	/** The file's text, "" when it can't be read. */
	public static String readFile(String path)
	{
		try
		{
			String s = isFileExists(path) ? readStream(new FileInputStream(path)) : null;
			return s == null ? "" : s;
		}
		catch (IOException e)
		{
			return "";
		}
	}

	public static String readText(String path) { return readFile(path); }
	public static String readFileText(String path) { return readFile(path); }
	public static String readFileToString(String path) { return readFile(path); }
	public static String readString(String path) { return readFile(path); }
	public static String readStringFromFile(String path) { return readFile(path); }
	public static String ReadFile2String(String path) { return readFile(path); }

	// ---- writing ----

	/** Writes the bytes to path as the whole file, making its folders; every caller passes a whole document, whatever the flag. */
	public static boolean writeFile(byte[] data, String path, boolean flag)
	{
		if (data == null || path == null) return false;
		OutputStream out = null;
		try
		{
			File f = new File(path);
			if (f.getParentFile() != null) f.getParentFile().mkdirs();
			out = new FileOutputStream(f);
			out.write(data);
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
		finally
		{
			close(out);
		}
	}

	public static boolean writeFile(String text, String path, boolean flag)
	{
		try
		{
			return text != null && writeFile(text.getBytes("UTF-8"), path, flag);
		}
		catch (IOException e)
		{
			return false;
		}
	}

	public static boolean writeString(String text, String path, boolean flag) { return writeFile(text, path, flag); }
	/** Saves text as the whole file at path, replacing what it held. */
	public static boolean writeText(String text, String path, boolean overwrite) { return writeFile(text, path, !overwrite); }
	public static boolean writeStringToFile(String text, String path) { return writeFile(text, path, false); }

	/** Saves the bitmap to path, as PNG when png is set, else as JPEG. */
	public static boolean saveBitmap(Bitmap bmp, String path, boolean png)
	{
		if (bmp == null || bmp.isRecycled() || path == null) return false;
		OutputStream out = null;
		try
		{
			File f = new File(path);
			if (f.getParentFile() != null) f.getParentFile().mkdirs();
			out = new FileOutputStream(f);
			return bmp.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
		}
		catch (IOException e)
		{
			return false;
		}
		finally
		{
			close(out);
		}
	}

	/** As saveBitmap(bmp, path, png), then recycles bmp when recycle is set. */
	public static boolean saveBitmap(Bitmap bmp, String path, boolean png, boolean recycle)
	{
		boolean ok = saveBitmap(bmp, path, png);
		if (recycle && bmp != null && !bmp.isRecycled()) bmp.recycle();
		return ok;
	}
}
