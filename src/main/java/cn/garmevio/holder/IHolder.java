/*
 * Contract for a single mutable value slot that can be set, read and cleared.
 */
package cn.garmevio.holder;

public interface IHolder<T>
{
	void set(T target);
	T get();
	void clear();
}
