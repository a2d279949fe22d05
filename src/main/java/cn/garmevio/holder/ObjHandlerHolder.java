/*
 * A Handler that also holds one value. Unlike ObjHolder, its set, get and clear take no lock.
 */
package cn.garmevio.holder;

import android.os.Handler;

public class ObjHandlerHolder<T> extends Handler implements IHolder<T>
{
	protected T value;

	public ObjHandlerHolder()
	{
		// The no-argument Handler constructor binds to the calling thread's Looper.
		super();
	}

	public ObjHandlerHolder(T target)
	{
		super();
		set(target);
	}

	@Override
	public void set(T target)
	{
		value = target;
	}

	@Override
	public T get()
	{
		return value;
	}

	@Override
	public void clear()
	{
		value = null;
	}
}
