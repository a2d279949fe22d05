/*
 * Synchronized holder for one callback. It delivers messages on the set Handler's thread, or
 * inline on the caller's thread when no handler is set; clear drops both the callback and the
 * handler.
 */
package cn.garmevio.holder;

import android.os.Handler;

public class MsgHolder<T> extends ObjHolder<IMessageHolder.Callback<T>> implements IMessageHolder<T, IMessageHolder.Callback<T>>
{
	protected Handler handler;

	@Override
	public synchronized void setHandler(Handler handler)
	{
		this.handler = handler;
	}

	@Override
	public synchronized void postMessage(final T msg)
	{
		if(handler != null)
		{
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					// The callback is read when the runnable runs, so clearing before then drops
					// the message.
					Callback<T> c = get();
					if(c != null) c.deliver(msg);
				}
			});
		}
		else
		{
			Callback<T> c = get();
			if(c != null)
			{
				c.deliver(msg);
			}
		}
	}

	@Override
	public synchronized void clear()
	{
		super.clear();
		handler = null;
	}
}
