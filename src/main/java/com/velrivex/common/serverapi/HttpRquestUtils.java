/*
 * Sends one HTTP or HTTPS request built from an Mbundle and returns the response body as text,
 * storing the status in responseCode. request chooses the body. GET appends buildQueryString
 * output to the URL. A POST with a non-blank "pic" or "mp3" path sends multipart/form-data through
 * writeFormFields and writeFilePart, and any other POST sends a URL-encoded form. readStream then
 * reads the input stream, or the error stream when that throws.
 */
package com.velrivex.common.serverapi;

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
	 * Every part opens with BOUNDARY_PREFIX on its own line, and the body closes with
	 * BOUNDARY_END.
	 */
	public static final String	BOUNDARY	= "SN91M0T7FZM7SK";
	public static final String	BOUNDARY_PREFIX	= "--" + BOUNDARY;
	public static final String	BOUNDARY_END	= BOUNDARY_PREFIX + "--";

	public int	responseCode	= 0;

	/**
	 * Removes "pic" and "mp3" from the caller's Mbundle, and with each one its "formname" or
	 * "soundkey", so those keys are never sent as fields. Methods other than POST write no body.
	 */
	public String request(String path, String method, Mbundle mbundle) throws IOException
	{
		String picPath = null;
		String formname = "pic";
		if(mbundle.containsKey("pic"))
		{
			picPath = mbundle.getString("pic");
			mbundle.remove("pic");

			if(mbundle.containsKey("formname")) formname = mbundle.getString("formname");
			mbundle.remove("formname");
		}

		String mp3Path = null;
		String soundkey = "sound";
		if(mbundle.containsKey("mp3"))
		{
			mp3Path = mbundle.getString("mp3");
			mbundle.remove("mp3");

			if(mbundle.containsKey("soundkey")) soundkey = mbundle.getString("soundkey");
			mbundle.remove("soundkey");
		}

		HttpURLConnection conn = null;

		if(method.equals("GET"))
		{
			path = path + "?";
			path = path + buildQueryString(mbundle);
		}
		if(path.startsWith("https"))
		{
			// 使用系统默认的证书校验
			conn = (HttpsURLConnection)new URL(path).openConnection();
		}
		else
		{
			conn = (HttpURLConnection)(new URL(path)).openConnection();
		}

		try
		{
		if(method.equals("POST"))
		{
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);

			conn.setConnectTimeout(60 * 1000);
			conn.setReadTimeout(60 * 1000);
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			// 图片、声音文件
			if((picPath != null && picPath.trim().length() > 0) ||
				(mp3Path != null && mp3Path.trim().length() > 0))
			{
				String bd = BOUNDARY;

				conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + bd);

				// All headers are set before connect, since they can't be changed once the
				// connection is open.
				conn.connect();

				BufferedOutputStream out = new BufferedOutputStream(conn.getOutputStream());
				// key=value
				writeFormFields(out, mbundle.bundle);

				// The picture part comes before the sound part. The CRLF after each file ends its
				// data before the next boundary line.
				if(picPath!=null && picPath.trim().length()>0){
					writeFilePart(out, formname, picPath);
					out.write(new String("\r\n").getBytes());
				}
				if(mp3Path !=null && mp3Path.trim().length()>0){
					writeFilePart(out, soundkey, mp3Path);
					out.write(new String("\r\n").getBytes());
				}
				out.write((BOUNDARY_END+"\r\n").getBytes());

				out.flush();

				out.close();
			}
			else
			{
				String queryString = buildQueryString(mbundle);
				byte[] entity = queryString.getBytes();
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				conn.setRequestProperty("Content-Length", String.valueOf(entity.length));

				conn.connect();

				BufferedOutputStream out = new BufferedOutputStream(conn.getOutputStream());

				out.write(entity);

				out.flush();

				out.close();
			}
		}
		}
		catch(IOException e)
		{
			// A write failure drops the connection and rethrows, so no response is read.
			conn.disconnect();
			throw e;
		}

		try
		{
			// The status is read first, so responseCode is set even when the body comes from the
			// error stream.
			responseCode = conn.getResponseCode();
			return readStream(conn.getInputStream());
		}
		catch(FileNotFoundException e)
		{
			// getInputStream throws on error statuses, so the body then comes from getErrorStream.
			// A null error stream returns null.
			return readStream(conn.getErrorStream());
		}
		catch(Exception e){
			return readStream(conn.getErrorStream());
		}
		finally
		{
			conn.disconnect();
		}
	}

	// 处理组装string
	public String buildQueryString(Mbundle mbundle)
	{
		// Null or empty input gives "". Pairs keep insertion order and are encoded with the
		// one-argument URLEncoder.encode. For example, a="1 2" and b="x&y" give "a=1+2&b=x%26y".
		String queryString = "";
		if(mbundle == null)
		{
			return queryString;
		}
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for(int i = 0; i < mbundle.size(); i++)
		{
			if(first)
			{
				first = false;
			}
			else
			{
				sb.append("&");
			}
			sb.append(URLEncoder.encode(mbundle.keyAt(i))).append("=").append(URLEncoder.encode(mbundle.valueAt(i)));
		}
		queryString = sb.toString();
		return queryString;
	}

	// 表单字段
	public void writeFormFields(OutputStream out, Bundle bundle)
	{
		// Field order follows the Bundle's key set, not Mbundle's key list. A failure while
		// building still writes what was built, and write errors are only printed.
		if(bundle != null)
		{
			StringBuilder sb = new StringBuilder();

			try
			{
				for(String key : bundle.keySet())
				{
					sb.append(BOUNDARY_PREFIX).append("\r\n");
					sb.append("content-disposition: form-data; name=\"").append(key).append("\"\r\n\r\n");
					sb.append(bundle.getString(key)).append("\r\n");
				}
			}
			catch(Exception e)
			{

			}

			byte[] data = sb.toString().getBytes();
			try
			{
				out.write(data);
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * 把文件转换成流文件，并上传到服务器
	 * 
	 * @param out
	 * @param formname
	 * @param filepath
	 */
	private void writeFilePart(OutputStream out, String formname, String filepath)
	{
		try
		{
			// The filename attribute carries the full path. IOExceptions are swallowed, so an
			// unreadable file leaves a part header with an empty body.
			StringBuilder sb = new StringBuilder();
			sb.append(BOUNDARY_PREFIX).append("\r\n");
			sb.append("Content-Disposition: form-data; ");
			sb.append("name=\"").append(formname).append("\"; ");
			sb.append("filename=\"").append(filepath);
			sb.append("\"\r\n");
			sb.append("Content-Type:").append("application/octet-stream").append("\r\n\r\n");

			out.write(sb.toString().getBytes());

			File file = new File(filepath);
			InputStream in = new FileInputStream(file);
			try
			{
			byte[] buf = new byte[1024];
			int len = 0;
			while((len = in.read(buf)) != -1)
			{
				out.write(buf, 0, len);
			}
			}
			finally
			{
				in.close();
			}
		}
		catch(IOException e)
		{
		}
	}

	/**
	 * Returns null when the file can't be opened or read.
	 */
	public byte[] readFileBytes(String path) 
	{
		File file = new File(path);
		byte[] buf = null;
		try
		{
			InputStream in = new FileInputStream(file);
			ByteArrayOutputStream outBos = new ByteArrayOutputStream();
			byte[] bufs = new byte[1024];
			int len = 0;
			while((len = in.read(bufs)) != -1)
			{
				outBos.write(bufs, 0, len);
			}
			outBos.close();
			in.close();
			buf = outBos.toByteArray();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}

		return buf;
	}

	private String readStream(InputStream stream) throws IOException
	{
		String result = null;

		if(stream == null)
		{
			return result;
		}

		StringBuilder sb = new StringBuilder();
		// 读入返回数据
		BufferedReader br = new BufferedReader(new InputStreamReader(stream), 1000);
		// Line breaks are dropped, so a body "a\nb" returns "ab". A null stream returns null.
		String line = br.readLine();
		while(line != null)
		{
			sb.append(line);
			line = br.readLine();
		}

		stream.close();
		result = sb.toString();
		return result;
	}
}
