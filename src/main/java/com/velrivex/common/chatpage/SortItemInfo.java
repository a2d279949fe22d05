/*
 * Plain data holder for one SortAdapter row: the display texts, an icon URL, a key, a sort key
 * that supplies the row's header letter, and a checked flag.
 */
package com.velrivex.common.chatpage;

public class SortItemInfo
{

	public String name;
	public String subtitle;
	public String iconUrl;
	public String key;
	public String extra;
	public String sortKey;
	public boolean checked;

	
	public String getKey()
	{
		// A null or blank key is replaced by "_null" and stored, so the first call changes the
		// object.
		if(key == null || key.trim().length() == 0)
		{
			key = "_null";
		}
		return key;
	}
	
	public void setKey( String key )
	{
		this.key = key;
	}
	
	public SortItemInfo()
	{
	}
	
	public SortItemInfo(String iconUrl, String subtitle, String name, String key)
	{
		this.iconUrl = iconUrl;
		this.subtitle = subtitle;
		this.name = name;
		this.key = key;
	}
	/**
	 * Leaves name and sortKey null; SortAdapter needs a non-empty sortKey before the item is
	 * shown.
	 */
	public SortItemInfo(String iconUrl, String subtitle, String key)
	{
		this.iconUrl = iconUrl;
		this.subtitle = subtitle;
		this.key = key;
	}

	public String getIconUrl()
	{
		return this.iconUrl;
	}

	public void setIconUrl(String url)
	{
		this.iconUrl = url;
	}

	public String getSubtitle()
	{
		return this.subtitle;
	}

	public void setSubtitle(String subtitle)
	{
		this.subtitle = subtitle;
	}

	public String getName()
	{
		return this.name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getSortKey()
	{
		return sortKey;
	}

	public void setSortKey(String sortKey)
	{
		this.sortKey = sortKey;
	}

	public boolean getChecked()
	{
		return checked;
	}

	public void setChecked(boolean checked)
	{
		this.checked = checked;

	}
}
