/*
 * Callback whose create method receives a SwipeMenu to fill with items.
 */
package com.velrivex.common.chatlist;

public interface SwipeMenuCreator
{
	public void create( SwipeMenu menu );
}
