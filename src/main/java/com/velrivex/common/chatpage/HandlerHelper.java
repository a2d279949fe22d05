/*
 * A Handler, bound to the creating thread's looper, that posts only while its softly referenced
 * owner is still reachable. Once the owner is gone, or cancelMessages(null) has released it, new
 * posts are refused.
 */
package com.velrivex.common.chatpage;

import android.os.Handler;

import java.lang.ref.SoftReference;

public class HandlerHelper extends Handler{
	private SoftReference<Object> ref;
	public HandlerHelper(Object refHolder)
	{
		ref = new SoftReference<Object>(refHolder);
	}
	
	/**
	 * A null token removes every callback and message and also clears the reference, so later
	 * postIfAlive calls return false. A non-null token leaves the reference alone.
	 */
	public void cancelMessages(Object token)
	{
		if(ref != null && token == null)
		{
			ref.clear();
		}
		super.removeCallbacksAndMessages(token);
	}
	
	private boolean isReferenceAlive()
	{
		Object refHolder = ref.get();
		if(refHolder == null)
		{
			return false;
		}
		return true;
	}
	
	public Object getReference()
	{
		return ref != null ? ref.get() : null;
	}
	
	public boolean postIfAlive(Runnable r)
	{
		return isReferenceAlive() ? super.post(r) : false;
	}
	
	public boolean postDelayedIfAlive(Runnable r, long delayMillis)
	{
		return isReferenceAlive() ? super.postDelayed(r, delayMillis) : false;
	}
}
