package cn.garmevio.tianutils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Map;

/**
 * Small helpers of the request and statistics code: digests as lowercase hex, the device id, a
 * file's bytes, folders and preference files.
 */
public class CommonUtils
{
	/** The digest (algorithm "MD5", "SHA-1", ...) of text's UTF-8 bytes in lowercase hex; null on failure. */
	public static String digest(String algorithm, String text)
	{
		if (text == null) return null;
		try
		{
			byte[] d = MessageDigest.getInstance(algorithm).digest(text.getBytes(Charset.forName("UTF-8")));
			StringBuilder sb = new StringBuilder(d.length * 2);
			for (byte b : d) sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public static String hash(String algorithm, String text) { return digest(algorithm, text); }

	/** The device's id (the android id: the phone's IMEI is not readable by apps). */
	public static String getImei(Context context)
	{
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * The Wi-Fi MAC address as 12 hex digits without colons; null when the system hides it (it
	 * does for apps since Android 6).
	 */
	public static String getMacAddress(Context context)
	{
		try
		{
			for (java.net.NetworkInterface ni : java.util.Collections.list(java.net.NetworkInterface.getNetworkInterfaces()))
			{
				byte[] mac = ni.getHardwareAddress();
				if (!"wlan0".equals(ni.getName()) || mac == null || mac.length == 0) continue;
				StringBuilder sb = new StringBuilder();
				for (byte b : mac) sb.append(String.format("%02X", b & 0xff));
				return sb.toString();
			}
		}
		catch (Exception e)
		{
		}
		return null;
	}

	/** The device's first IPv4 address outside loopback; null without a network. */
	public static String getIpAddress()
	{
		try
		{
			for (java.net.NetworkInterface ni : java.util.Collections.list(java.net.NetworkInterface.getNetworkInterfaces()))
			{
				for (java.net.InetAddress a : java.util.Collections.list(ni.getInetAddresses()))
				{
					if (!a.isLoopbackAddress() && a instanceof java.net.Inet4Address) return a.getHostAddress();
				}
			}
		}
		catch (Exception e)
		{
		}
		return null;
	}

	/** All of the file's bytes, or null when it can't be read. */
	public static byte[] readFile(String path)
	{
		InputStream in = null;
		try
		{
			File f = new File(path);
			byte[] data = new byte[(int) f.length()];
			in = new FileInputStream(f);
			int off = 0, n;
			while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) off += n;
			return data;
		}
		catch (IOException e)
		{
			return null;
		}
		finally
		{
			try
			{
				if (in != null) in.close();
			}
			catch (IOException ignored)
			{
			}
		}
	}

	public static boolean makeFolder(String path)
	{
		File f = new File(path);
		return f.isDirectory() || f.mkdirs();
	}

	/** Writes every entry of data into the preference file name. */
	public static void saveSharedPreferences(Context context, String name, Map<String, String> data)
	{
		SharedPreferences.Editor e = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
		for (Map.Entry<String, String> entry : data.entrySet()) e.putString(entry.getKey(), entry.getValue());
		e.apply();
	}
}
