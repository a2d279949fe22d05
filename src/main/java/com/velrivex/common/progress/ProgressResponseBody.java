/*
 * OkHttp response body wrapper that passes content type and length through from the wrapped body
 * but serves its bytes through a counting source. source() builds the buffered, wrapped source
 * once and caches it. Every read then passes through the same running byte counter, which calls
 * the listener with the count, the wrapped body's length, a done flag and the tag.
 */
package com.velrivex.common.progress;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class ProgressResponseBody extends ResponseBody
{
	private ResponseBody body;
	private ProgressListener listener;
	private BufferedSource source;
	private String tag;
	
	public ProgressResponseBody(ResponseBody body, ProgressListener listener, String tag)
	{
		this.body = body;
		this.listener = listener;
		this.tag = tag;
	}
	
	@Override
	public MediaType contentType()
	{
		return body.contentType();
	}

	@Override
	public long contentLength()
	{
		// Returns 0 instead of propagating when the wrapped body throws IOException.
		long len = 0;
		
		try
		{
			len = body.contentLength();
		}catch (IOException e)
		{
			e.printStackTrace();
		}
		
		return len;
	}

	@Override
	public BufferedSource source()
	{
		if(null == source)
		{
			try
			{
				source = Okio.buffer(wrapSource(body.source()));
			}catch(IOException e)
			{
				e.printStackTrace();
			}
		}
		
		return source;
	}

	@Override
	public void close() throws IOException
	{
		super.close();
	}
	
	private Source wrapSource(Source input)
	{
		return new ForwardingSource(input) 
		{
			long len = 0;
			
			@Override public long read(Buffer sink, long byteCount) throws IOException 
			{
				long read = super.read(sink, byteCount);
				// End of stream (-1) adds nothing, so len stays the exact byte total, and that
				// final read is the one reported with done set to true.
				len += read != -1 ? read : 0;
				
				if(listener != null)
				{
					listener.onProgress(len, body.contentLength(), read == -1, tag);
				}
				
				return read;
			}
		};
	}
}
