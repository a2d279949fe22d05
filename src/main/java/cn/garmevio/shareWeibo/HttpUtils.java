/*
 * Sends a GET or POST built from an Mbundle through static methods and returns the response text.
 * GET requests get the encoded parameters plus a random value appended to the query. POST writes
 * either form-encoded data or, when a "pic" path is given, a multipart body from postTextParams
 * and writeFilePart. The connection in flight is published in the static xconn so shutdownConnect
 * can drop it from elsewhere. openUrl clears that handle when done, unless a newer request has
 * replaced it.
 */
package cn.garmevio.shareWeibo;

import android.os.Bundle;

import cn.garmevio.apiManage.utils.log.PLog;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

public class HttpUtils {

	public static final String PRE_BOUNDARY = "--SN91M0T7FZM7SK";
	public static final String BOUNDARY = "SN91M0T7FZM7SK";
	public static final String END_BOUNDARY = "--SN91M0T7FZM7SK--";
	/**
	 * Tag used when logging each request URL.
	 */
	private static String TAG = "HttpUtils";
	/**
	 * Expects a non-null stream. Lines are joined without separators using the default charset,
	 * and the stream is closed at the end.
	 */
	private static String readStream(InputStream is)
			throws IOException
	{
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = new BufferedReader(
				new InputStreamReader(is), 1000);
		for (String line = reader.readLine(); line != null; line = reader
				.readLine())
		{
			sb.append(line);
		}
		is.close();
		return sb.toString();
	}

	/**
	 * Writes the part header, with the path itself as filename, then streams the file in 1 KB
	 * chunks. I/O errors are dropped so that openUrl still writes the closing boundary.
	 */
	private static void writeFilePart(OutputStream out, String fileName,
			String fileNate)
	{
		StringBuilder temp = new StringBuilder();
		try
		{
			temp.append(HttpUtils.PRE_BOUNDARY).append("\r\n");
			temp.append("Content-Disposition: form-data;");
			temp.append("name=\"").append(fileName).append("\";");
			temp.append("filename=\"").append(fileNate);
			temp.append("\"").append("\r\n");
			temp.append("Content-Type:").append("image/*").append("\r\n")
					.append("\r\n");
			out.write(temp.toString().getBytes());
			File file = new File(fileNate);
			InputStream is = new FileInputStream(file);
			try
			{
				byte[] buff = new byte[1024];
				int len = 0;
				while ((len = is.read(buff)) != -1)
				{
					out.write(buff, 0, len);
				}
			} finally
			{
				is.close();
			}
		} catch (IOException e)
		{
		}
	}

	/**
	 * Encodes entries in insertion order into a query string; entries k=v and q="a&b" give
	 * "k=v&q=a%26b".
	 */
	public static String encodeParams(Mbundle parameters)
	{
		if (parameters == null)
		{
			return "";
		} else
		{
			StringBuilder sb = new StringBuilder();
			boolean first = true;
			for (int i = 0; i < parameters.size(); i++)
			{
				if (first)
				{
					first = false;
				} else
				{
					sb.append("&");
				}
				sb.append(URLEncoder.encode(parameters.getKey(i)) + "="
						+ URLEncoder.encode(parameters.getValue(i)));
			}
			return sb.toString();
		}
	}

	public static String openUrl(String url, String method,
			Mbundle parameters)
			throws IOException
	{
		String picPath = null;
		String paramName = null;
		// The bundle must be non-null here. The path and field name are taken out of the caller's
		// bundle so they are not sent as text fields.
		if (parameters.contains("pic"))
		{
			picPath = parameters.getValue("pic");
			paramName = parameters.getValue("formname");

			parameters.remove("pic");
			parameters.remove("formname");
		}
		if (method.equals("GET"))
		{
			// Adding a random "random" value gives repeated identical requests distinct URLs; an
			// empty bundle yields something like "url?&random=0.42".
			String strURL = url + "?";
			url = strURL + encodeParams(parameters) + "&random="
					+ Math.random();
		}

		if (url != null)
		{
			PLog.out(TAG, "url-> " + url);
		}
		HttpURLConnection conn = null;

		if (url.startsWith("https"))
		{
			conn = (HttpsURLConnection) new URL(url).openConnection();
		} else
		{
			conn = (HttpURLConnection) new URL(url).openConnection();
		}
		// The handle is published before any network I/O, so shutdownConnect can reach this
		// connection during connect, upload or read.
		xconn = conn;
		if (method.equals("POST"))
		{
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setConnectTimeout(60000);
			conn.setReadTimeout(60000);
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			// A non-blank path selects multipart; otherwise the body is form-encoded.
			if (picPath != null && picPath.trim().length() > 0)
			{
				conn.setRequestProperty("Content-Type",
						"multipart/form-data;boundary=" + HttpUtils.BOUNDARY);
				conn.connect();
				BufferedOutputStream dos = new BufferedOutputStream(
						conn.getOutputStream());
				// The backing Bundle is passed directly, so the text fields are exactly what
				// remains in mParameters.
				postTextParams(dos, parameters.mParameters);
				writeFilePart(dos, paramName, picPath);
				StringBuilder endTemp = new StringBuilder().append("\r\n")
						.append(HttpUtils.END_BOUNDARY).append("\r\n");
				dos.write(endTemp.toString().getBytes());
				dos.flush();
				dos.close();
			} else
			{
				byte[] content = encodeParams(parameters).getBytes();
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				conn.setRequestProperty("Content-Length",
						String.valueOf(content.length));
				conn.connect();
				BufferedOutputStream dos = new BufferedOutputStream(
						conn.getOutputStream());
				dos.write(content);
				dos.flush();
				dos.close();
			}
		} else
		{
			conn.setRequestMethod("GET");
			conn.setDoOutput(false);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
		}
		// For an error status the body is read from the error stream. Any other failure with no
		// error stream is rethrown as an IOException carrying the original message.
		try
		{
			return readStream(conn.getInputStream());
		} catch (FileNotFoundException e)
		{
			return readStream(conn.getErrorStream());
		} catch (Exception e)
		{
			InputStream es = conn.getErrorStream();
			if (es == null)
			{
				throw new IOException(e.getMessage());
			}
			return readStream(es);
		} finally
		{
			conn.disconnect();
			// The handle is cleared only if it still points to this connection, so a newer request
			// keeps its own.
			if (xconn == conn)
			{
				xconn = null;
			}
		}
	}

	/**
	 * Writes each Bundle entry as a multipart text part, headed by the boundary and a
	 * content-disposition line naming the key. A failed write is only printed.
	 */
	public static void postTextParams(OutputStream out, Bundle parameters)
	{
		if (parameters != null)
		{
			StringBuilder sb = new StringBuilder();
			try
			{
				for (String key : parameters.keySet())
				{
					sb.append(PRE_BOUNDARY).append("\r\n");
					sb.append("content-disposition: form-data; name=\"")
							.append(key).append("\"\r\n").append("\r\n");
					sb.append(parameters.getString(key)).append("\r\n");
				}
			} catch (Exception e)
			{
			}
			byte[] temp = sb.toString().getBytes();
			try
			{
				out.write(temp);
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Connection of the latest openUrl call while it is running, shared by all callers; null once
	 * that call finishes.
	 */
	public static HttpURLConnection xconn;

	/**
	 * Disconnects the connection of the latest running openUrl call, if there is one, and clears
	 * the handle.
	 */
	public static void shutdownConnect()
	{
		if (xconn != null)
		{
			xconn.disconnect();
			xconn = null;
		}
	}

	/**
	 * Reads a file fully into bytes in 1 KB chunks, returning null on failure.
	 */
	public static byte[] toBinaney(String str)
	{
		File file = new File(str);
		byte[] in2b = null;
		try
		{
			InputStream is = new FileInputStream(file);
			try
			{
				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				int b = 0;
				byte[] buff = new byte[1024];
				while ((b = is.read(buff)) != -1)
				{
					bo.write(buff, 0, b);
				}
				bo.close();
				return bo.toByteArray();
			} finally
			{
				is.close();
			}
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return in2b;
	}
}
