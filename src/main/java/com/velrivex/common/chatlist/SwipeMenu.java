/*
 * Holds an ordered, growable list of SwipeMenuItem entries, the Context it was created with, and
 * an int viewType that defaults to 0. getMenuItems returns the list itself, so changes made
 * through it show up in the menu. getMenuItem throws on an index out of range.
 */
package com.velrivex.common.chatlist;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu
{
	private int viewType;
	private Context context;
	private List< SwipeMenuItem > menuItems;

	public SwipeMenu( Context context )
	{
		this.context = context;
		menuItems = new ArrayList< SwipeMenuItem >();
	}

	public Context getContext()
	{
		return context;
	}

	public void addMenuItem( SwipeMenuItem menuItem )
	{
		menuItems.add( menuItem );
	}

	public void removeMenuItem( SwipeMenuItem menuItem )
	{
		menuItems.remove( menuItem );
	}

	public List< SwipeMenuItem > getMenuItems()
	{
		return menuItems;
	}

	public SwipeMenuItem getMenuItem( int index )
	{
		return menuItems.get( index );
	}

	public int getViewType()
	{
		return viewType;
	}

	public void setViewType( int viewType_ )
	{
		this.viewType = viewType_;
	}
}
