/*
 * Keeps string pairs in a Bundle alongside a list of keys. Entries can be read by position, in
 * first-added order, while values are looked up by key. add, remove and clear change both
 * structures together. mParameters is public, so direct writes to it leave the key list unchanged.
 */
package cn.garmevio.shareWeibo;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class Mbundle
{
	public Bundle mParameters;

	private List<String> keys;

	/**
	 * Copies entries into a new Mbundle in ascending key order, so keys "b","a" become "a","b".
	 * The keys are taken from the Bundle, not from the list.
	 */
	public static Mbundle sortAll(Mbundle params)
	{
		Bundle bd = params.mParameters;
		Set<String> keys = new TreeSet<String>(bd.keySet());
		Mbundle r = new Mbundle();
		Iterator<String> it = keys.iterator();
		while (it.hasNext())
		{
			String k = it.next();
			r.add(k, params.getValue(k));
		}
		return r;
	}

	/**
	 * Re-adding a key replaces its value but keeps its first position.
	 */
	public void add(String str, String str2)
	{
		if (keys.contains(str))
		{
			mParameters.putString(str, str2);
		} else
		{
			keys.add(str);
			mParameters.putString(str, str2);
		}
	}

	public void addAll(Mbundle bl)
	{
		for (int i = 0; i < bl.size(); i++)
		{
			add(bl.getKey(i), bl.getValue(i));
		}
	}

	public void clear()
	{
		keys.clear();
		mParameters.clear();
	}

	public Mbundle()
	{
		mParameters = new Bundle();
		keys = new ArrayList<String>();
	}

	public Boolean contains(String k)
	{
		return keys.contains(k) ? true : false;
	}

	public String getKey(int i)
	{
		// An out-of-range index gives "" instead of throwing.
		if (i >= 0 && i < keys.size())
		{
			return keys.get(i);
		}
		return "";
	}

	public int getLocation(String str)
	{
		if (keys.contains(str))
		{
			return keys.indexOf(str);
		}
		return -1;
	}

	public String getValue(int i)
	{
		// Unlike getKey, an out-of-range index throws from the list.
		String key = keys.get(i);
		return mParameters.getString(key);
	}
	
	public String getValue(String key)
	{
		return mParameters.getString(key);
	}

	public boolean isEmpty()
	{
		// Counts Bundle entries, not listed keys.
		return mParameters == null || mParameters.size() == 0;
	}

	public void remove(int k)
	{
		String str = keys.get(k);
		mParameters.remove(str);
		keys.remove(str);
	}

	public void remove(String k)
	{
		keys.remove(k);
		mParameters.remove(k);
	}

	public int size()
	{
		return keys.size();
	}
}
