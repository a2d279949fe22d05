/*
 * Fans storage callbacks out to a static listener list shared by every receiver instance.
 * Progress, file-ready, complete and error events go to each registered CloudListener in order;
 * onFailed has an empty body, so nothing is forwarded for it.
 */
package cn.garmevio.cloudStorage;

import cn.garmevio.api.jane.storage.v1.AbsStorageReceiver;
import cn.garmevio.api.jane.storage.v1.CloudListener;

import java.util.ArrayList;

public class StorageReceiver extends AbsStorageReceiver {

	protected static ArrayList<CloudListener> listeners = new ArrayList<CloudListener>();

	@Override
	public void onProgress(int acid, int id, int oldPercent, int percent) {
		int n = listeners.size();
		for(int i = 0; i < n; i++)
		{
			CloudListener l = listeners.get(i);
			l.onProgress(acid, id, oldPercent, percent);
		}
	}

	@Override
	public void onFileReady(int acid, int id, String pathLocal, String pathUrl, String queryString, int futex, int fileSize) {
		int n = listeners.size();
		for(int i = 0; i < n; i++)
		{
			CloudListener l = listeners.get(i);
			l.onFileReady(acid, id, pathLocal, pathUrl, queryString, futex, fileSize);
		}
	}

	@Override
	public void onFailed(int acid, int id, String pathLocal, String pathUrl, String queryString, int futex, int opcode) {
	}

	@Override
	public void onComplete(int acid, int id, String pathLocal, String pathUrl, String queryString, int futex) {
		int n = listeners.size();
		for(int i = 0; i < n; i++)
		{
			CloudListener l = listeners.get(i);
			l.onComplete(acid, id, pathLocal, pathUrl, queryString, futex);
		}
	}

	@Override
	public void onError(int acid, int id, String dataJ) {
		int n = listeners.size();
		for(int i = 0; i < n; i++)
		{
			CloudListener l = listeners.get(i);
			l.onError(acid, id, dataJ);
		}
	}

	/**
	 * Removing first keeps each listener in the list at most once, so re-adding one moves it to
	 * the end.
	 */
	public static void addListener(CloudListener l)
	{
		removeListener(l);
		listeners.add(l);
	}

	public static void removeListener(CloudListener l)
	{
		listeners.remove(l);
	}
}
