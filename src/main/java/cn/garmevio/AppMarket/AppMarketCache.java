/*
 * Static store shared by the app market: three item lists filled by category, a list of loaded
 * icon bitmaps, and three image-load queues. The static mode selects which list and which queue
 * the current screen uses. Each getter creates its collection lazily, so callers can keep using
 * them after clearAll without null checks. addItem sorts items into the lists by their numeric
 * category string.
 */
package cn.garmevio.AppMarket;

import android.graphics.Bitmap;

import cn.garmevio.PickImages.AsyncImageQueue;
import cn.garmevio.PickImages.ImgAndPath;

import java.util.ArrayList;

public class AppMarketCache {
	public static ArrayList<ImgAndPath> imageItems = null;
	public static ArrayList<AppItemInfo> list3;
	public static ArrayList<AppItemInfo> list1;
	public static ArrayList<AppItemInfo> list2;
	/**
	 * Modes 1 and 2 map to list1/queue1 and list2/queue2, and mode 3 maps to list3 with
	 * defaultQueue. Any other value falls back to list2 with defaultQueue.
	 */
	public static int mode = 1;
	public static AsyncImageQueue defaultQueue = null;
	public static AsyncImageQueue queue2 = null;
	public static AsyncImageQueue queue1 = null;
	public static Bitmap findBitmap(String key)
	{
		Bitmap bitmap = null;
		// Calling getImageItems() first makes imageItems non-null inside the loop. The scan never
		// stops early, so when several paths match the key the last one wins. It returns null when
		// nothing matches or the list is empty.
		for(int i =0 ; i< getImageItems().size() ;i++)
		{
			bitmap = (imageItems.get(i).getPath().equalsIgnoreCase(key))? imageItems.get(i).getBitmap():bitmap;
		}
		return bitmap;
	}
	/**
	 * Later getter calls rebuild empty collections after this reset. mode is left as it was.
	 */
	public static void clearAll()
	{
		defaultQueue = null;
		queue2 = null;
		queue1 = null;
		if(imageItems != null)
		{
			imageItems.clear(); imageItems=null;
		}
		if(list3 != null)
		{
			list3.clear(); list3 = null;
		}
		if(list2 != null)
		{
			list2.clear(); list2 = null;
		}
		if(list1 != null)
		{
			list1.clear(); list1 = null;
		}
	}
	public static void setMode(int mode)
	{
		AppMarketCache.mode = mode;
	}
	public static void addItem(AppItemInfo item)
	{
		// A non-numeric or null category makes parseInt throw NumberFormatException. Categories
		// outside 1 to 3 are dropped without notice.
		switch(Integer.parseInt(item.getCategory()))
		{
		case 1:
			getList1().add(item);
			break;
		case 2:
			getList2().add(item);
			break;
		case 3:
			getList3().add(item);
			break;
		
		}
		
	}
	public static ArrayList<ImgAndPath> getImageItems()
	{
		if (imageItems == null) {
			imageItems = new ArrayList<ImgAndPath>();
		}
		return imageItems;
	}
	public static ArrayList<AppItemInfo> getCurrentList()
	{
		ArrayList<AppItemInfo> ls = null;
		switch(mode)
		{
		case 1:
			ls = getList1();
			break;
		case 2:
			ls = getList2();
			break;
		case 3:
			ls = getList3();
			break;
		default:
			ls = getList2();
			break;
		}
		return ls;
	}
	public static ArrayList<AppItemInfo> getList1()
	{
		if(list1 == null)
		{
			list1 = new ArrayList<AppItemInfo>();
		}
		return list1;
	}
	public static ArrayList<AppItemInfo> getList2()
	{
		if(list2 == null)
		{
			list2 = new ArrayList<AppItemInfo>();
		}
		return list2;
	}
	public static ArrayList<AppItemInfo> getList3()
	{
		if(list3 == null)
		{
			list3 = new ArrayList<AppItemInfo>();
		}
		return list3;
	}
	public static AsyncImageQueue getCurrentQueue()
	{
		AsyncImageQueue queue = null;
		switch(mode)
		{
		case 1:
			queue = getQueue1();
			break;
		case 2:
			queue = getQueue2();
			break;
		// Mode 3 uses defaultQueue rather than a third numbered queue.
		case 3:
			queue = getDefaultQueue();
			break;
		default:
			queue = getDefaultQueue();
			break;
		}
		return queue;
	}
	private static AsyncImageQueue getQueue2()
	{
		if(queue2 != null)
		{
			return queue2;
		}
		queue2 = new AsyncImageQueue();
		return queue2;
	}
	private static AsyncImageQueue getQueue1()
	{
		if(queue1 != null)
		{
			return queue1;
		}
		queue1 = new AsyncImageQueue();
		return queue1;
	}
	private static AsyncImageQueue getDefaultQueue()
	{
		if(defaultQueue != null)
		{
			return defaultQueue;
		}
		defaultQueue = new AsyncImageQueue();
		return defaultQueue;
	}
}
