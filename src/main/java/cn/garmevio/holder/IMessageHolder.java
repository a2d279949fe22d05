/*
 * Holds a message callback and takes the Handler that posted messages are delivered on.
 */
package cn.garmevio.holder;

import android.os.Handler;

public interface IMessageHolder<T, T2 extends IMessageHolder.Callback<T>> extends IHolder<T2>
{
	public static interface Callback<T>
	{
		void deliver(T msg);
	}

	void setHandler(Handler handler);
	void postMessage(T msg);
}
