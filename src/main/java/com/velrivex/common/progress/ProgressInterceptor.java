/*
 * OkHttp interceptor that lets the request proceed unchanged and returns the response with its
 * body swapped for a ProgressResponseBody holding the listener and URL. Progress is therefore
 * reported as the caller reads the body.
 */
package com.velrivex.common.progress;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class ProgressInterceptor  implements Interceptor
{
	private ProgressListener listener;
	private String url;
	
	public ProgressInterceptor(ProgressListener listener, String url)
	{
		this.listener = listener;
		this.url = url;
	}

	@Override
	public Response intercept(Interceptor.Chain chain) throws IOException
	{
		Response rsp = chain.proceed(chain.request());
		return rsp.newBuilder().body(new ProgressResponseBody(rsp.body(), listener, this.url)).build();
	}
}
