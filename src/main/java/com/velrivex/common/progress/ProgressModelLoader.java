/*
 * Glide stream model loader that treats each model as a URL string and returns a new
 * ProgressDataFetcher sharing this loader's listener. The requested width and height are ignored.
 */
package com.velrivex.common.progress;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.InputStream;

public class ProgressModelLoader implements StreamModelLoader
{
	private ProgressListener listener;
	
	public ProgressModelLoader(ProgressListener listener)
	{
		this.listener = listener;
	}
	
	public DataFetcher<InputStream> createFetcher(String model, int width, int height)
	{
		return new ProgressDataFetcher(model, listener);
	}

	@Override
	public DataFetcher getResourceFetcher(Object model, int width, int height)
	{
		// A model that is not a String fails here with ClassCastException.
		return createFetcher((String) model, width, height);
	}
}
