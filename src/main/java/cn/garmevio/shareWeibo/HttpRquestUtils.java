/*
 * Sends one HTTP or HTTPS request built from an Mbundle and returns the response body as text.
 * openUrl picks the transport from the URL prefix. For GET it appends the encoded parameters to
 * the query. For POST it writes either URL-encoded form data or, when a "pic" entry is present, a
 * multipart body made by postTextParams and writeFilePart. The open connection is held in an
 * instance field so disconnect can drop it, and openUrl calls disconnect once the response has
 * been read. mResponseCode keeps the status of the last request that reached one.
 */
package cn.garmevio.shareWeibo;

import android.os.Bundle;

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

public class HttpRquestUtils
{
	/**
	 * Separator written before each multipart part; the Content-Type header carries BOUNDARY
	 * without the dashes, and the body ends with END_BOUNDARY.
	 */
	public static final String PRE_BOUNDARY = "--SN91M0T7FZM7SK";
	public static final String BOUNDARY = "SN91M0T7FZM7SK";
	public static final String END_BOUNDARY = "--SN91M0T7FZM7SK--";
	/**
	 * Starts at 0 and is set only when getResponseCode returns, so a call that fails earlier
	 * leaves the previous status in place.
	 */
	public int mResponseCode = 0;
	private HttpURLConnection connection;
	/**
	 * Reads the whole stream with the platform default charset and joins lines without their
	 * breaks, so "a\nb" comes back as "ab". A null stream gives null instead of an exception, and
	 * the stream is closed afterwards.
	 */
	private String readStream(InputStream is) throws IOException
	{
		if(is == null)
		{
			return null;
		}
		else
		{
			StringBuilder sb = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is), 1000);
			for(String line = reader.readLine(); line != null; line = reader.readLine())
			{
				sb.append(line);
			}
			is.close();
			return sb.toString();
		}
	}
	public HttpRquestUtils()
	{

	}
	/**
	 * Writes one file part: a header naming the form field, with the full path given as filename,
	 * then the file's bytes copied in 1 KB chunks. An IOException, including a missing file, is
	 * caught here, so openUrl still goes on to write the closing boundary.
	 */
	private void writeFilePart(OutputStream out, String fileName, String fileNate)
	{
		StringBuilder temp = new StringBuilder();
		try
		{
			temp.append(HttpRquestUtils.PRE_BOUNDARY).append("\r\n");
			temp.append("Content-Disposition: form-data; ");
			temp.append("name=\"").append(fileName).append("\"; ");
			temp.append("filename=\"").append(fileNate);
			temp.append("\"").append("\r\n");
			temp.append("Content-Type:").append("image/*").append("\r\n").append("\r\n");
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
			}
			finally
			{
				is.close();
			}
		}
		catch (IOException e)
		{ 
		}
	}

	public void disconnect()
	{
		// The field is cleared after disconnecting, so a second call does nothing.
		if (connection != null)
		{
			connection.disconnect();
			connection = null;
		}
	}

	/**
	 * Joins entries in insertion order as key=value pairs separated by "&", with each side
	 * URL-encoded; for example keys a and b with values "1 2" and "x" give "a=1+2&b=x". A null
	 * bundle gives an empty string.
	 */
	public String encodeParams(Mbundle parameters)
	{
		if (parameters == null)
		{
			return "";
		}
		else
		{
			StringBuilder sb = new StringBuilder();
			boolean first = true;
			for(int i = 0; i < parameters.size(); i++)
			{
				if (first)
				{
					first = false;
				}
				else
				{
					sb.append("&");
				}
				sb.append( URLEncoder.encode( parameters.getKey(i) ) + "=" + URLEncoder.encode(parameters.getValue(i)) );
			}
			return sb.toString();
		}
	}

	public String openUrl(String url, String method, Mbundle parameters) throws IOException
	{
		String picPath = null;
		String paramName = "pic";
		// "pic" holds a local file path and "formname" holds the multipart field name. Both are
		// removed from the caller's bundle so they are not sent as text fields. The field name
		// stays "pic" only when there is no "pic" entry; otherwise a missing "formname" gives
		// null.
		if (parameters != null && parameters.contains("pic"))
		{
			picPath = parameters.getValue("pic");
			parameters.remove("pic");
			paramName = parameters.getValue("formname");
			parameters.remove("formname");
		}
		if (method.equals("GET") && parameters != null)
		{
			// The "?" is added even for an empty bundle, which leaves the URL ending in "?".
			String strURL = url + "?";
			url = strURL + encodeParams(parameters);
		}
		connection = null;
		if (url.startsWith("https"))
		{
			connection = (HttpsURLConnection) new URL(url).openConnection();
		}
		else
		{
			connection = (HttpURLConnection) new URL(url).openConnection();
		}
		if (method.equals("POST"))
		{
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setUseCaches(false);
			connection.setConnectTimeout(60000);
			connection.setReadTimeout(60000);
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("Charset", "UTF-8");
			// Multipart is used only for a non-blank path; a blank or missing path falls back to a
			// form-encoded body.
			if (picPath != null && picPath.trim().length() > 0)
			{
				connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + HttpRquestUtils.BOUNDARY);
				connection.connect();
				BufferedOutputStream dos = new BufferedOutputStream(connection.getOutputStream());
				// Text fields are written first, then the file part; the closing boundary starts
				// with CRLF to end the file bytes.
				postTextParams(dos, parameters.mParameters);
				writeFilePart(dos, paramName, picPath);
				StringBuilder endTemp = new StringBuilder().append("\r\n").append(HttpRquestUtils.END_BOUNDARY).append("\r\n");
				dos.write(endTemp.toString().getBytes());
				dos.flush();
				dos.close();
			}
			else
			{
				byte[] content = encodeParams(parameters).getBytes();
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				// URL-encoded output is ASCII, so the byte count matches what is written.
				connection.setRequestProperty("Content-Length", String.valueOf(content.length));
				connection.connect();
				BufferedOutputStream dos = new BufferedOutputStream(connection.getOutputStream());
				dos.write(content);
				dos.flush();
				dos.close();
			}
		}
		else
		{
			connection.setRequestMethod("GET");
			connection.setDoOutput(false);
			connection.setDoInput(true);
			connection.setUseCaches(false);
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(20000);
		}
		// For an error status getInputStream throws, so both handlers read the error stream
		// instead; when there is none, readStream yields null.
		try
		{
			mResponseCode = connection.getResponseCode();
			return readStream(connection.getInputStream());
		}
		catch (FileNotFoundException e)
		{
			return readStream(connection.getErrorStream());
		}
		catch (Exception e)
		{
			return readStream(connection.getErrorStream());
		}
		finally
		{
			disconnect();
		}
	}

	/**
	 * Writes each Bundle entry as a text part: the boundary line, a content-disposition header
	 * with the key, a blank line, then the value and CRLF. Only a failed write is reported, by
	 * printing its stack trace.
	 */
	public void postTextParams(OutputStream out, Bundle parameters)
	{
		if (parameters != null)
		{
			StringBuilder sb = new StringBuilder();
			try
			{
				for (String key : parameters.keySet())
				{
					sb.append(PRE_BOUNDARY).append("\r\n");
					sb.append("content-disposition: form-data; name=\"").append(key).append("\"\r\n").append("\r\n");
					sb.append(parameters.getString(key)).append("\r\n");
				}
			}
			catch (Exception e)
			{
			}
			byte[] temp = sb.toString().getBytes();
			try
			{
				out.write(temp);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
	/**
	 * Reads a whole file into a byte array in 1 KB chunks, returning null if the file cannot be
	 * opened or read.
	 */
	public byte[] toBinaney(String str)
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
			}
			finally
			{
				is.close();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return in2b;
	}
}
