package cn.garmevio.tsv;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Loads item bitmaps by id on one worker thread and keeps the most recently used ones in memory.
 * The callback makes each bitmap on the worker and hears on the main thread when one is ready.
 */
public class AsynImgLoader
{
	public static class Item
	{
		public int id;
		public Object source;
	}

	/** makeBitmap and loadBitmap are one step under two names; onBitmapLoaded and onLoadComplete too. */
	public static abstract class ControlCallback
	{
		public Bitmap makeBitmap(Item item)
		{
			return loadBitmap(item);
		}

		public Bitmap loadBitmap(Item item)
		{
			return null;
		}

		public void onBitmapLoaded(int id)
		{
			onLoadComplete(id);
		}

		public void onLoadComplete(int id)
		{
		}
	}

	private final ControlCallback callback;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ArrayList<Item> queue = new ArrayList<Item>();
	private final LinkedHashMap<Integer, Bitmap> cache = new LinkedHashMap<Integer, Bitmap>(16, 0.75f, true);
	private int cacheSize = 20;
	private Thread worker;
	private boolean released = false;

	public AsynImgLoader(ControlCallback callback)
	{
		this.callback = callback;
	}

	public synchronized void setCacheSize(int size)
	{
		cacheSize = Math.max(1, size);
		trim();
	}

	/** The cached bitmap of id or null; touch marks it as just used. */
	public synchronized Bitmap getBitmap(int id, boolean touch)
	{
		return touch ? cache.get(id) : (cache.containsKey(id) ? cacheValue(id) : null);
	}

	private Bitmap cacheValue(int id)
	{
		for(Map.Entry<Integer, Bitmap> e : cache.entrySet())
		{
			if(e.getKey() == id) return e.getValue();
		}
		return null;
	}

	public void requestLoad(int id, Object source)
	{
		loadBitmap(id, source);
	}

	public synchronized void loadBitmap(int id, Object source)
	{
		if(released || callback == null) return;
		for(Item it : queue)
		{
			if(it.id == id) return;
		}
		Item item = new Item();
		item.id = id;
		item.source = source;
		queue.add(item);
		if(worker == null)
		{
			worker = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					work();
				}
			});
			worker.start();
		}
	}

	private void work()
	{
		while(true)
		{
			final Item item;
			synchronized(this)
			{
				if(released || queue.isEmpty())
				{
					worker = null;
					return;
				}
				// Newest request first: it is the item that just came into view.
				item = queue.remove(queue.size() - 1);
			}
			Bitmap bmp = null;
			try
			{
				bmp = callback.makeBitmap(item);
			}
			catch(Throwable t)
			{
				t.printStackTrace();
			}
			if(bmp == null) continue;
			synchronized(this)
			{
				if(released)
				{
					bmp.recycle();
					continue;
				}
				cache.put(item.id, bmp);
				trim();
			}
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					if(!released) callback.onBitmapLoaded(item.id);
				}
			});
		}
	}

	private void trim()
	{
		Iterator<Map.Entry<Integer, Bitmap>> it = cache.entrySet().iterator();
		while(cache.size() > cacheSize && it.hasNext())
		{
			it.next();
			it.remove();
		}
	}

	public synchronized void release()
	{
		released = true;
		queue.clear();
		for(Bitmap b : cache.values())
		{
			if(b != null && !b.isRecycled()) b.recycle();
		}
		cache.clear();
	}
}
