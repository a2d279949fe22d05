/*
 * Single-value slot whose set, get and clear all lock the holder, so threads that share it see
 * each other's changes.
 */
package cn.garmevio.holder;

public class ObjHolder<T> implements IHolder<T>
{
	protected T value;

	public ObjHolder()
	{
		super();
	}

	public ObjHolder(T target)
	{
		super();
		set(target);
	}

	@Override
	public synchronized void set(T target)
	{
		value = target;
	}

	@Override
	public synchronized T get()
	{
		return value;
	}

	@Override
	public synchronized void clear()
	{
		value = null;
	}
}
