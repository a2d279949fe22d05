package cn.garmevio.blogcore;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import cn.garmevio.tianutils.NetCore2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers the blogs share: reading answers, checking installed apps and their activities, and
 * preparing images for the platforms.
 */
public class Tools
{
	public static String bytesToString(byte[] data)
	{
		if(data == null)
		{
			return null;
		}
		try
		{
			return new String(data, "UTF-8");
		}
		catch(UnsupportedEncodingException e)
		{
			return new String(data);
		}
	}

	/** The body of an answer, or null when the request failed. */
	public static String responseToString(NetCore2.NetMsg msg)
	{
		return msg == null ? null : bytesToString(msg.data);
	}

	public static boolean isAppInstalled(Context context, String packageName)
	{
		if(context == null || packageName == null)
		{
			return false;
		}
		try
		{
			return context.getPackageManager().getPackageInfo(packageName, 0) != null;
		}
		catch(PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}

	/** The class names of the package's activities that take a shared image or text. */
	public static List<String> getActivities(Context context, String packageName)
	{
		List<String> names = new ArrayList<String>();
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("*/*");
		intent.setPackage(packageName);
		List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, 0);
		if(infos != null)
		{
			for(ResolveInfo info : infos)
			{
				names.add(info.activityInfo.name);
			}
		}
		return names;
	}

	/** The first name that holds the key, or null. */
	public static String findActivityName(List<String> names, String key)
	{
		if(names != null)
		{
			for(String name : names)
			{
				if(name != null && name.contains(key))
				{
					return name;
				}
			}
		}
		return null;
	}

	public static String buildTransaction(String type)
	{
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/** True when the file is an image the platform takes as it is: it decodes and is under 490 KB. */
	public static boolean checkImage(String path)
	{
		if(path == null || !new File(path).isFile() || new File(path).length() > 490 * 1024)
		{
			return false;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		return opts.outWidth > 0 && opts.outHeight > 0;
	}

	public static byte[] bitmapToBytes(Bitmap bmp, boolean recycle)
	{
		if(bmp == null)
		{
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		if(recycle)
		{
			bmp.recycle();
		}
		return out.toByteArray();
	}

	public static Uri getFileUri(String path)
	{
		return Uri.fromFile(new File(path));
	}

	/** The length of a post as Weibo counts it: two latin characters count as one. */
	public static int getStringLength(String text)
	{
		int n = 0;
		for(int i = 0; i < text.length(); i++)
		{
			n += text.charAt(i) < 128 ? 1 : 2;
		}
		return (n + 1) / 2;
	}

	/** Fetches url into the file name of folder dir; false when it can't be had. */
	public static boolean DownLoadImg(String url, String dir, String name)
	{
		NetCore2.NetMsg msg = new NetCore2().httpGet(url);
		if(msg == null || msg.data == null || msg.statusCode != 200)
		{
			return false;
		}
		try
		{
			new File(dir).mkdirs();
			FileOutputStream out = new FileOutputStream(new File(dir, name));
			try
			{
				out.write(msg.data);
			}
			finally
			{
				out.close();
			}
			return true;
		}
		catch(IOException e)
		{
			return false;
		}
	}
}
