/*
 * Progress callback giving bytes read so far, total length, a done flag and the URL.
 */
package com.velrivex.common.progress;

public interface ProgressListener
{
	void onProgress(long now, long total, boolean done, String url);
}
