/*
 * Unpacks zip archives from a file path or from the app's assets into a directory, packs a file or
 * folder tree into an archive, reads one entry into memory, and rewrites an archive with one text
 * entry replaced. Both unpack methods pass each entry through checkEntryPath before writing, so an
 * entry that resolves outside the target directory aborts with an IOException. readBytes chooses
 * between the file reader and the asset reader by whether the path exists on disk, and
 * writeTextEntry falls back to an asset in the same way. The methods share no state.
 */
package cn.garmevio.zip;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class Zip
{
	public static void unzipFile(String zipfilePath, String dir, boolean useZipDirName) throws Exception
	{
		// Empty arguments make the method return without error and without output.
		if(TextUtils.isEmpty(zipfilePath) || TextUtils.isEmpty(dir))
		{
			return;
		}
		File zipFile = new File(zipfilePath);
		// With useZipDirName, output goes into a subfolder named after the archive minus its last
		// extension: /sdcard/res.v1.zip with /out gives /out/res.v1.
		if(useZipDirName)
		{
			String dirName = zipFile.getName();
			if(!TextUtils.isEmpty(dirName))
			{
				int index = dirName.lastIndexOf(".");
				if(index != -1)
				{
					dirName = dirName.substring(0, index);
				}
			}
			dir = dir + File.separator + dirName;
		}

		File file = new File(dir);
		if(!file.exists() || !file.isDirectory())
		{
			file.mkdirs();
		}

		byte[] buff = new byte[1024];
		int readCount = 0;
		String entryName;
		String outName;
		SecurityManager manager;
		ZipFile zf = new ZipFile(zipFile);
		try
		{
			for (Enumeration entries = zf.entries(); entries.hasMoreElements();)
			{
				ZipEntry entry = ((ZipEntry) entries.nextElement());
				// Entry names are joined onto the target directory and checked before any folder
				// or file is created.
				outName = dir + File.separator + entry.getName();
				checkEntryPath(dir, outName);
				entryName = "";
				// Creates the entry's parent folder. For a directory entry such as sub/, outName
				// ends in a separator, so this creates dir/sub itself and the isDirectory test
				// below then skips it.
				int index = outName.lastIndexOf(File.separator);
				if(index != -1)
				{
					entryName = outName.substring(0, index);
				}
				file = new File(entryName);
				if(!file.exists() || !file.isDirectory())
				{
					file.mkdirs();
				}
				file = new File(outName);
				if(file.isDirectory())
				{
					continue;
				}
				else if(file.exists())
				{
					// An existing file at the target is deleted first, so the extracted content
					// replaces it.
					manager = new SecurityManager();
					manager.checkDelete(outName);
					file.delete();
				}

				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
				try
				{
					InputStream inputStream = zf.getInputStream(entry);
					BufferedInputStream bis = new BufferedInputStream(inputStream);

					// Copies in 1 KB reads until the entry's stream ends.
					while ((readCount = bis.read(buff, 0, 1024)) != -1)
					{
						bos.write(buff, 0, readCount);
					}
					bos.flush();
					bis.close();
				}
				finally
				{
					bos.close();
				}
			}
		}
		finally
		{
			// The archive is closed even when an entry fails, and that failure ends the whole
			// extraction.
			zf.close();
		}
	}

	public static void unzipFromAssets(Context context, String zipfilePath, String dir, boolean useAssetsFileDirName) throws Exception
	{
		if(TextUtils.isEmpty(zipfilePath) || TextUtils.isEmpty(dir))
		{
			return;
		}

		AssetManager am = context.getAssets();
		ZipInputStream zis = new ZipInputStream(am.open(zipfilePath));
		try
		{
			ZipEntry ze = null;
			if(useAssetsFileDirName)
			{
				// The subfolder name runs from the last slash to the last dot, so the path needs a
				// dot after its last slash. For zips/res.zip this gives /res, and File folds the
				// doubled separator into out/res.
				int from = zipfilePath.lastIndexOf("/");
				int to = zipfilePath.lastIndexOf(".");
				String dirName = zipfilePath.substring(Math.max(from, 0), to);
				dir = dir + File.separator + dirName;
			}

			File file = new File(dir);
			if(!file.exists() || !file.isDirectory())
			{
				file.mkdirs();
			}

			byte[] buff = new byte[1024];
			int readCount = 0;
			String entryName;
			String outName;
			SecurityManager manager;

			// Entries arrive in stream order; each read loop below stops at the end of the current
			// entry, not at the end of the whole stream.
			while ((ze = zis.getNextEntry()) != null)
			{
				outName = dir + File.separator + ze.getName();
				checkEntryPath(dir, outName);
				entryName = "";
				int index = outName.lastIndexOf(File.separator);
				if(index != -1)
				{
					entryName = outName.substring(0, index);
				}
				file = new File(entryName);
				if(!file.exists() || !file.isDirectory())
				{
					file.mkdirs();
				}
				file = new File(outName);
				if(file.isDirectory())
				{
					continue;
				}
				else if(file.exists())
				{
					manager = new SecurityManager();
					manager.checkDelete(outName);
					file.delete();
				}

				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));

				while ((readCount = zis.read(buff, 0, 1024)) != -1)
				{
					bos.write(buff, 0, readCount);
				}
				bos.flush();
				bos.close();
			}
		}
		finally
		{
			zis.close();
		}
	}

	private static void checkEntryPath(String dir, String outName) throws IOException
	{
		// Canonical paths resolve .. and symlinks, so with dir /out the entry ../x becomes /x and
		// is rejected. The separator appended to the prefix keeps /outside from passing as a path
		// under /out.
		String base = new File(dir).getCanonicalPath();
		String target = new File(outName).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		if(!target.equals(base) && !target.startsWith(prefix))
		{
			throw new IOException("Zip entry is outside of the target directory: " + outName);
		}
	}

	public static void zipFile(String sourceDir, String zipFilePath) throws Exception
	{
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFilePath));
		File file = new File(sourceDir);
		// Entry names are relative to the source's parent, so zipping /a/b stores names like
		// b/x.txt with b as the root folder.
		String fileDir = file.getParent() + File.separator;
		String fileName = file.getName();
		zipRecursive(fileDir, fileName, zos);
		zos.finish();
		zos.close();
	}

	private static void zipRecursive(String fileDir, String fileName, ZipOutputStream zos) throws Exception
	{
		if (zos == null)
		{
			return;
		}
		else if (new File(fileDir + fileName).isFile())
		{
			ZipEntry ze = new ZipEntry(fileName);
			FileInputStream fis = new FileInputStream(new File(fileDir + fileName));

			zos.putNextEntry(ze);
			byte[] data = new byte[4 * 1024];
			int len = -1;
			while ((len = fis.read(data)) != -1)
			{
				zos.write(data, 0, len);
			}
			zos.closeEntry();
			fis.close();
		}
		else
		{
			File folder = new File(fileDir + fileName);
			String[] files = folder.list();
			// An empty folder gets an explicit entry ending in a separator so that it still
			// appears in the archive.
			if (files.length <= 0)
			{
				ZipEntry ze = new ZipEntry(fileName + File.separator);
				zos.putNextEntry(ze);
				zos.closeEntry();
			}
			for (int i = 0; i < files.length; i++)
			{
				zipRecursive(fileDir, fileName + File.separator + files[i], zos);
			}
		}
	}

	/**
	 * The caller owns the returned stream. Closing it also closes the ZipFile.
	 */
	public static InputStream openEntryStream(String zipPath, String name) throws Exception
	{
		final ZipFile source = new ZipFile(zipPath);
		ZipEntry entry = source.getEntry(name);
		InputStream is = source.getInputStream(entry);
		if(is == null)
		{
			source.close();
			return null;
		}
		// The wrapper closes the entry stream and then the ZipFile; the ZipFile is closed even if
		// the first close throws.
		return new FilterInputStream(is)
		{
			@Override
			public void close() throws IOException
			{
				try
				{
					super.close();
				}
				finally
				{
					source.close();
				}
			}
		};
	}

	/**
	 * 自动判断资源路径是assets还是文件路径,然后读取
	 * @param context
	 * @param zipPath
	 * @param sourcePath
	 * @return
	 */
	public static byte[] readBytes(Context context, String zipPath, String sourcePath)
	{
		byte[] bytes = null;
		// A null or empty path returns null, as does a missing entry or a read error in either
		// reader.
		if(zipPath != null && zipPath.length() != 0)
		{
			File file = new File(zipPath);
			if(file.exists())
			{
				//文件
				bytes = readBytesFromFile(zipPath, sourcePath);
			}
			else
			{
				//assets
				bytes = readBytesFromAssets(context, zipPath, sourcePath);
			}
		}
		return bytes;
	}

	private static byte[] readBytesFromAssets(Context context, String zipfilePath, String key)
	{
		byte[] data = null;

		ZipInputStream zis = null;
		try
		{
			AssetManager am = context.getAssets();
			zis = new ZipInputStream(am.open(zipfilePath));
			ZipEntry ze = null;

			// The asset is scanned entry by entry until a name matches exactly; only that entry's
			// bytes are buffered, starting from a 100 KB capacity.
			while ((ze = zis.getNextEntry()) != null)
			{
				if(ze.getName().equals(key))
				{
					ByteArrayOutputStream baos = new ByteArrayOutputStream(100 * 1024);
					int readCount = -1;
					byte[] tmp = new byte[8 * 1024];

					while ((readCount = zis.read(tmp)) != -1)
					{
						baos.write(tmp, 0, readCount);
					}
					// Closing and nulling here keeps the finally block from closing the stream a
					// second time.
					zis.close();
					zis = null;

					data = baos.toByteArray();
					break;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if(zis != null)
				{
					zis.close();
					zis = null;
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return data;
	}

	private static byte[] readBytesFromFile(String zipfilePath, String key)
	{
		byte[] data = null;

		ZipFile zf = null;
		InputStream in = null;
		try
		{
			// Any exception, a missing file included, is swallowed and leaves the result null.
			zf = new ZipFile(zipfilePath);

			for (Enumeration entries = zf.entries(); entries.hasMoreElements(); )
			{
				ZipEntry entry = ((ZipEntry)entries.nextElement());
				if(entry.getName().equals(key))
				{
					ByteArrayOutputStream baos = new ByteArrayOutputStream(100 * 1024);
					in = zf.getInputStream(entry);
					int readCount = -1;
					byte[] tmp = new byte[8 * 1024];

					while ((readCount = in.read(tmp)) != -1)
					{
						baos.write(tmp, 0, readCount);
					}
					in.close();

					data = baos.toByteArray();
					break;
				}
			}
		}
		catch (Exception e)
		{
		}
		finally
		{
			try
			{
				if(zf != null)
				{
					zf.close();
				}
				if(in != null)
				{
					in.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return data;
	}

	/**
	 * Writes outputPath as a new archive whose first entry is entryName holding entryBody,
	 * followed by every source entry except ignore and entryName. Returns true only if the whole
	 * copy finishes, and false for an empty path.
	 */
	public static boolean writeTextEntry(Context context, String outputPath, String ignore, String entryName, String path, String entryBody)
	{
		boolean ret = false;

		if(!TextUtils.isEmpty(path))
		{
			File file = new File(path);
			boolean fileExist = false;
			if(file.exists())
			{
				fileExist = true;
			}

			FileInputStream fis = null;
			FileOutputStream fos = null;
			ZipInputStream zis = null;
			ZipOutputStream zos = null;
			ZipFile zipFile = null;
			InputStream is = null;
			try
			{
				fos = new FileOutputStream(outputPath);
				zos = new ZipOutputStream(fos);
				ZipEntry outEntry = new ZipEntry(entryName);
				zos.putNextEntry(outEntry);
				// The body is encoded with the platform default charset. The next putNextEntry
				// closes this entry, so no closeEntry call is needed.
				byte[] bytes = entryBody.getBytes();
				zos.write(bytes);

				// The source is the file at path if it exists, otherwise an asset with the same
				// path.
				if(fileExist)
				{
					fis = new FileInputStream(path);
					zis = new ZipInputStream(fis);
					ZipEntry entry = null;
					while ((entry = zis.getNextEntry()) != null)
					{
						if(entry.getName().equals(ignore) || entry.getName().equals(outEntry.getName()))
						{
							//跳过被忽略的条目和新写入的条目
							continue;
						}

						// Clearing the compressed size lets ZipOutputStream recompress the copied
						// entry and record its new size, instead of checking it against the source
						// archive's value.
						entry.setCompressedSize(-1);
						zos.putNextEntry(entry);
						byte[] buff = new byte[8192];
						int readCount = -1;
						while ((readCount = zis.read(buff)) != -1)
						{
							zos.write(buff, 0, readCount);
						}
					}
				}
				else
				{
					AssetManager am = context.getAssets();
					zis = new ZipInputStream(am.open(path));

					ZipEntry entry = null;
					while ((entry = zis.getNextEntry()) != null)
					{
						if(entry.getName().equals(ignore) || entry.getName().equals(outEntry.getName()))
						{
							//跳过被忽略的条目和新写入的条目
							continue;
						}

						entry.setCompressedSize(-1);
						zos.putNextEntry(entry);
						byte[] buff = new byte[8192];
						int readCount = -1;
						while ((readCount = zis.read(buff)) != -1)
						{
							zos.write(buff, 0, readCount);
						}
					}
				}

				ret = true;
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
			finally
			{
				try
				{
					if(zos != null)
					{
						zos.close();
					}
					if(fos != null)
					{
						fos.close();
					}
					if(zipFile != null)
					{
						zipFile.close();
					}
					if(is != null)
					{
						is.close();
					}
					if(zis != null)
					{
						zis.close();
					}
					if(fis != null)
					{
						fis.close();
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return ret;
	}
}
