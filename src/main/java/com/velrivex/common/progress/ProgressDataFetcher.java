/*
 * Glide data fetcher that downloads a URL synchronously with OkHttp and wraps the response in
 * ProgressInterceptor, so the ProgressListener is told about bytes as the body is read. loadData
 * delegates to loadStream, which builds a fresh client for each call and keeps both the Call and
 * the body stream in fields. cleanup later closes that stream and cancels the call. cancel only
 * sets a flag, which loadStream checks once the response has arrived.
 */
package com.velrivex.common.progress;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStream;

public class ProgressDataFetcher implements DataFetcher
{
	private String url;
	private ProgressListener listener;
	private InputStream stream;
	private Call call;
	private boolean cancelled;
	
	public ProgressDataFetcher(String url, ProgressListener listener)
	{
		this.url = url;
		this.listener = listener;
	}
	
	public InputStream loadStream(Priority priority) throws Exception
	{
		InputStream stream = null;
		Request request = new Request.Builder().url(this.url).build();
		OkHttpClient client = new OkHttpClient();
		// As an application interceptor, this replaces the response body before the byte stream is
		// taken from it, so every byte the caller reads is counted.
		client.interceptors().add(new ProgressInterceptor(listener, this.url));
		
		try
		{
			call = client.newCall(request);
			Response rsp = call.execute();
			
			// The flag is checked only after execute returns, so a cancel during the request still
			// waits for the full response headers.
			if(cancelled) return null;
			
			if (rsp.isSuccessful())
            {
				this.stream = rsp.body().byteStream();
				stream = this.stream;
            } else {
                throw new IOException("Unexpected code " + rsp);
            }
		}catch (IOException e)
		{
			e.printStackTrace();
			throw e;
		}
		
		// Null on cancel; any IOException, including the unsuccessful-response one above, goes to the
		// caller; the stream stays open until cleanup().
		return stream;
	}

	@Override
	public String getId()
	{
		return this.url;
	}

	@Override
	public Object loadData(Priority priority) throws Exception
	{
		return loadStream(priority);
	}

	@Override
	public void cleanup()
	{
		if(stream != null)
		{
			try
			{
				stream.close();
				stream = null;
			}catch (IOException e)
			{
				stream = null;
			}
		}
		
		if(call != null)
		{
			call.cancel();
		}
	}

	@Override
	public void cancel()
	{
		cancelled = true;
	}
}
