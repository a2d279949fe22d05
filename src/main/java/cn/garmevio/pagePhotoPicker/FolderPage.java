/*
 * Shows the device's image folders as a list and loads up to three cover thumbnails per row in the
 * background. Rows call getCachedBitmap, and a miss adds a cache entry and starts a loader thread
 * that fills the entry and posts each bitmap to the UI thread through setItemBitmap. Two loader
 * threads share the imageCache list under its lock: one walks the entries as a ring, and a preload
 * thread takes entries whose first image already has thumbnail bytes. When neither loader runs, an
 * icon scanner stores first-image thumbnails for the remaining folders and stops as soon as a
 * loader starts. reloadFolders scans the folders off the UI thread into a static list that the
 * adapter reads.
 */
package cn.garmevio.pagePhotoPicker;

import com.velrivex.common.photopicker.ImageStore;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.garmevio.jane.IPage;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.jane.common.util.UtilsIni;

import java.util.ArrayList;

public class FolderPage extends RelativeLayout implements IPage{
	private ListView listView;
	/**
	 * Static, so the list outlives this page and is shared with ImageAdapter; reloadFolders
	 * replaces it and clearFolders empties it.
	 */
	static ArrayList<ListItemInfo> folderItems = new ArrayList<ListItemInfo>();
	ImageAdapter adapter;
	/**
	 * Set by onClose and onDestroy. Background threads stop after their current entry, and posted
	 * callbacks skip view updates once it is true.
	 */
	boolean destroyed = false;
	static int savedPosition;
	ProgressDialog progressDialog;
	OnItemClickListener itemClickListener;
	/**
	 * Upper bound on cached rows; once it is reached, the next miss evicts the oldest entry.
	 */
	private int cacheSize = 10;	
	private boolean preloadPaused = false;
	/**
	 * Raised by requestIconScan and cleared when either loader starts, which makes a running icon
	 * scan stop so the loaders take priority.
	 */
	boolean loadRequested = false;
	/**
	 * Thumbnails per row; also used to mirror cache slot indexes onto the row's ImageViews.
	 */
	static int thumbCount = 3;
    private int itemHeight = Utils.toPixel(172);

	public FolderPage(Context context) {
		super(context);
		setupView(context);
	}

	/**
	 * One listener is shared by every row; it reads the row's bound info, so a recycled row
	 * reports the folder it currently shows.
	 */
	OnClickListener onItemClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(itemClickListener != null){
				ListItemInfo info = ((ListItem)v).getInfo();
				if(info != null)itemClickListener.onFolderClick(info.folder);
			}
		}
	};

	/*图片缓冲处理*/
	ArrayList<CacheImage> imageCache = new ArrayList<CacheImage>();
	/**
	 * Bound to the looper of the thread that builds the page; setItemBitmap touches views and is
	 * only called through posts to it.
	 */
	Handler handler = new Handler();
	boolean thumbLoaderRunning = false;
	/**
	 * Ring position of the thumbnail loader; getCachedBitmap moves it back so the loader soon
	 * reaches the newest entries.
	 */
	int cacheIndex = 0;
	/**
	 * Records whether the last image the ring loader handled lacked stored thumbnail bytes;
	 * getCachedBitmap reads it to decide whether to start preload.
	 */
	boolean needsDecode = false;

	private Runnable thumbLoader = new Runnable()
	{
		@Override
		public void run()
		{
			// Makes a running icon scan stop, since the scanner checks this flag after each
			// folder.
			loadRequested = false;
			while(true)
			{
				CacheImage item = null;
				synchronized(imageCache)
				{
					// Under the lock, the loader ends as soon as every entry is decoded.
					boolean done = true;
					int count = imageCache.size();
					for(int i = 0; i < count; i++)
					{
						if(imageCache.get(i).decoded == false)
						{
							done = false;
							break;
						}
					}
					if(done)break;
					// Advances one step before reading, wrapping to 0 at the end, so entries are
					// visited in turn until none is undecoded.
					cacheIndex = (cacheIndex + 1) % imageCache.size();
					item = imageCache.get(cacheIndex);
				}

				if(item.decoded == false)
				{
					// Claims the entry before loading, so the preload thread, which only picks
					// undecoded entries, skips it.
					item.decoded = true;
					final ListItemInfo info = item.info;
					for(int i = 0; i < item.bitmaps.length; i++)
					{
						// Folders with fewer images than slots leave the remaining slots null.
						if(i >= info.folder.images.size())break;
						if(info.folder != null && info.folder.images.size() > 0)
						{
							ImageStore.ImageInfo image = info.folder.images.get(i);
							if(image.thumbBytes == null)
							{
								needsDecode = true;
							}
							else
							{
								needsDecode = false;
							}
							item.bitmaps[i] = ImageStore.loadThumbnail(getContext(), image);
						}
						final Bitmap bitmap = item.bitmaps[i];
						final int index = i;
						// Each bitmap goes to the UI thread as soon as it loads; there the row is
						// found by info identity, so a row that has scrolled away is simply not
						// updated.
						handler.post(new Runnable(){
							@Override
							public void run(){
								if(!destroyed)setItemBitmap(info, bitmap, index);
							}
						});
						
						try
						{
							Thread.sleep(10);
						}
						catch(InterruptedException e)
						{
						}
					}
				}
				if(destroyed)break;
			}
			// On exit, lets the icon scanner run if the preload thread is idle too.
			thumbLoaderRunning = false;
			requestIconScan();
		}
	};

	private void startThumbLoader()
	{
		if(!thumbLoaderRunning)
		{
			new Thread(thumbLoader).start();
			thumbLoaderRunning = true;
		}
	}
	
	/**
	 * Finds the entry whose info is the same object and returns its slot, or null for an
	 * out-of-range index. On a miss it returns null at once, adds a new entry (evicting the oldest
	 * when full) and starts the loader; the bitmap arrives later through setItemBitmap.
	 */
	final Bitmap getCachedBitmap(ListItemInfo info, int index)
	{
		Bitmap bitmap = null;
		synchronized(imageCache)
		{
			int count = imageCache.size();
			for(int i = 0; i < count; i++)
			{
				CacheImage item = imageCache.get(i);
				if(item.info == info)
				{
					if(index >= 0 && index < item.bitmaps.length)
					{
						bitmap = item.bitmaps[index];
					}
					return bitmap;
				}
			}

			if(imageCache.size() >= cacheSize)
			{
				// The evicted entry's bitmaps are cleared from any visible row before being
				// recycled, and both steps run on the UI thread so a view never keeps a recycled
				// bitmap.
				final CacheImage item = imageCache.remove(0);
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if(destroyed)return;
						for(int i = 0; i < item.bitmaps.length; i++)
						{
							if(item.bitmaps[i] != null && !item.bitmaps[i].isRecycled())
							{
								setItemBitmap(item.info, null, i);
								PLog.log("recycleBmb", " 选图   缩略图remove = 0  i = " + i);
							}
						}
						for(int i = 0; i < item.bitmaps.length; i++)
						{
							if(item.bitmaps[i] != null && !item.bitmaps[i].isRecycled())
							{
								item.bitmaps[i].recycle();
								item.bitmaps[i] = null;
							}
						}
					}
				});
			}
			// With 9 entries and 5 rows on screen the index becomes 4, so the loader reads entry 5
			// next; it is clamped to 0 while the cache holds fewer entries than a screen.
			cacheIndex = imageCache.size() - getItemCount();
			if(cacheIndex < 0)cacheIndex = 0;
			
			CacheImage item = new CacheImage(this);
			item.info = info;
			imageCache.add(item);
			startThumbLoader();
			// When the loader last met an image without stored bytes and this row's first image
			// has bytes, the preload thread serves the row instead of it waiting its turn in the
			// ring.
			if(needsDecode)
			{
				if(info.folder != null && info.folder.images.size() > 0 && info.folder.images.get(0).thumbBytes != null)
				{
					startPreload();
				}
			}
		}
		return bitmap;
	}
	
	boolean preloadRunning = false;
	/**
	 * Picks the first undecoded entry whose first image already has thumbnail bytes, loads all its
	 * slots, and ends when no such entry remains.
	 */
	private Runnable preloadTask = new Runnable()
	{
		@Override
		public void run()
		{
			loadRequested = false;
			while(true)
			{
				CacheImage item = null;
				synchronized(imageCache)
				{
					boolean done = true;
					int count = imageCache.size();
					for(int i = 0; i < count; i++)
					{
						CacheImage current = imageCache.get(i);
						ImageStore.ImageInfo info = null;
						if(current.info.folder != null && current.info.folder.images.size() > 0)info = current.info.folder.images.get(0);
						if(current.decoded == false && info != null && info.thumbBytes != null)
						{
							done = false;
							item = current;
							break;
						}
					}
					if(done)break;
				}
				if(item == null)break;
				
				if(item.decoded == false)
				{
					item.decoded = true;
					final ListItemInfo info = item.info;
					for(int i = 0; i < item.bitmaps.length; i++)
					{
						if(i >= info.folder.images.size())break;
						Bitmap bitmap = ImageStore.loadThumbnail(getContext(), info.folder.images.get(i));
						item.bitmaps[i] = bitmap;
						final Bitmap bmp = bitmap;
						final int index = i;
						handler.post(new Runnable(){
							@Override
							public void run(){
								if(!destroyed)setItemBitmap(info, bmp, index);
							}
						});
						
						try
						{
							Thread.sleep(10);
						}
						catch(InterruptedException e)
						{
						}
					}
				}
				if(destroyed)break;
			}
			preloadRunning = false;
			requestIconScan();
		}
	};

	private void startPreload()
	{
		if(!preloadRunning)
		{
			new Thread(preloadTask).start();
			preloadRunning = true;
		}
	}
	
	/**
	 * Rows that fit on screen, by integer division: a 1920-pixel screen with 172-pixel rows gives
	 * 11.
	 */
	private int getItemCount()
	{
		return UtilsIni.getScreenHeight() / itemHeight;
	}

	// 扫描目录封面
	int firstVisible = 0;
	boolean iconScanDone = false;
	boolean iconScanRunning = false;
	/**
	 * Walks folderItems once as a ring from firstVisible, storing a thumbnail for each folder
	 * whose first image has none, which later lets preload serve that row. After visiting every
	 * folder it sets iconScanDone and is never started again; it stops earlier if the page is
	 * destroyed or a loader clears loadRequested.
	 */
	private Runnable iconScanner = new Runnable()
	{
		@Override
		public void run()
		{
			int n = 0;
			int index = firstVisible;
			while(true)
			{
				if(index >= 0 && index < folderItems.size())
				{
					final ListItemInfo info = folderItems.get(index);
					if(info.folder != null && info.folder.images.size() > 0)
					{
						ImageStore.ImageInfo image = info.folder.images.get(0);
						if(image.thumbBytes == null)
						{
							ImageStore.cacheThumbnail(getContext(), image);
						}
					}
				}
				
				// Counts visited folders: with 4 folders and a start of 2 it visits 2, 3, 0, 1 and
				// then finishes; an empty list finishes at once.
				if(++n >= folderItems.size())
				{
					iconScanDone = true;
					break;
				}
				
				index = (index + 1) % folderItems.size();
				if(destroyed || !loadRequested)break;
				try{Thread.sleep(1);}catch(InterruptedException e){}
			}
			iconScanRunning = false;
		}
	};

	/**
	 * Only runs while both loaders are idle, and starts from the last visible row so folders just
	 * below the screen are scanned first.
	 */
	final void requestIconScan()
	{
		if(!thumbLoaderRunning && !preloadRunning && !destroyed && !preloadPaused)
		{
			loadRequested = true;
			firstVisible = listView.getLastVisiblePosition();
			startIconScanner();
		}
	}
	
	private void startIconScanner()
	{
		if(!iconScanRunning && !iconScanDone)
		{
			new Thread(iconScanner).start();
			iconScanRunning = true;
		}
	}
	
	/**
	 * Recycles every cached bitmap and empties the cache; onClose sets destroyed first so threads
	 * and posted callbacks stop touching rows.
	 */
	private void releaseCache()
	{
		synchronized(imageCache)
		{
			int count = imageCache.size();
			for(int i = 0; i < count; i++)
			{
				CacheImage item = imageCache.get(i);
				CacheImage info = imageCache.get(i);
				for(int j = 0; j < info.bitmaps.length; j++)
				{
					Bitmap bmp = info.bitmaps[j];
					if(bmp != null && !bmp.isRecycled())
					{
						bmp.recycle();
						PLog.log("recycleBmb", " 选图   缩略图 i = " + i + " j = " + j);
					}
				}
			}
			imageCache.clear();
		}
	}

	
	/*业务处理*/
	public void setOnItemClickListener(OnItemClickListener l){
		itemClickListener = l;
	}

	/**
	 * Shows a spinner, scans folders on a new thread, then on the main looper swaps in the result
	 * and resets savedPosition. A null scan result keeps the old list, and a destroyed page
	 * ignores the result.
	 */
	public void reloadFolders()	{
		// Dismisses the dialog from an earlier call, so only one spinner is showing.
		if(progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
	    progressDialog = ProgressDialog.show(getContext(), "", "正在加载图片列表...");
	    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    progressDialog.show();
		
		Thread thread = new Thread(new Runnable(){
			@Override
			public void run(){
				final ArrayList<ListItemInfo> folderList = scanFolders();
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable(){
					@Override
					public void run() {
						if(progressDialog != null){
							progressDialog.dismiss();
							progressDialog = null;
						}
						if(!destroyed && folderList != null){
							folderItems = folderList;
							savedPosition = 0;
							adapter.notifyDataSetChanged();
						}
					}
				});
			}
		});
		thread.start();
	}

	/**
	 * Empties the shared static list, which affects every page and adapter that reads it.
	 */
	public static void clearFolders(){
		if(folderItems != null){
			folderItems.clear();
		}
	}
	
	/**
	 * Wraps each folder from ImageStore in a ListItemInfo in the same order; returns null when
	 * ImageStore returns null, and an empty list when there are no folders.
	 */
	final ArrayList<ListItemInfo> scanFolders(){
		ArrayList<ImageStore.FolderInfo> folderList = ImageStore.getFolders(getContext());
		if(folderList == null) return null;
		ArrayList<ListItemInfo> items = new ArrayList<ListItemInfo>();
		int count = folderList.size();
		for(int i = 0; i < count; i++){
			ImageStore.FolderInfo folder = folderList.get(i);
			ListItemInfo item = new ListItemInfo();
			item.folder = folder;
			items.add(item);
		}
		return items;
	}
	
	/**
	 * Tiles a repeating background, then fills the page with a list backed by ImageAdapter.
	 */
	private void setupView(Context context){
		BitmapDrawable backgroundDrawable = new BitmapDrawable(getResources(),
				BitmapFactory.decodeResource(getResources(), 2130838193));
		backgroundDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		setBackgroundDrawable(backgroundDrawable);
		
		adapter = new ImageAdapter(this);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		listView = new ListView(context);
		listView.setVerticalFadingEdgeEnabled(false);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		listView.setVerticalScrollBarEnabled(true);		
		listView.setAdapter(adapter);
		listView.setDivider(getResources().getDrawable(2130838198));
		addView(listView, params);
	}
	
	/**
	 * Searches only visible children, by info identity, and mirrors the cache slot onto the view
	 * index, so slot 0 goes to thumbs[2], the largest view, drawn on top.
	 */
	final void setItemBitmap(ListItemInfo info, Bitmap bitmap, int index)
	{
		int count = listView.getChildCount();
		for(int i = 0; i < count; i++)
		{
			ListItem item = (ListItem)listView.getChildAt(i);
			if(item.getInfo() == info)
			{
				item.setThumb(bitmap, thumbCount - 1 - index);
				break;
			}
		}
	}

	/*生命周期*/
	@Override
	public boolean onBack() {
		// Like the other hooks here that return false, this takes no action.
		return false;
	}

	/**
	 * onClose frees the bitmaps, while onDestroy only raises the flag.
	 */
	@Override
	public void onClose() {
		destroyed = true;
		releaseCache();
	}

	@Override
	public boolean onPause() {
		return false;
	}

	@Override
	public boolean onResume() {
		return false;
	}

	@Override
	public boolean onStart() {
		return false;
	}

	@Override
	public boolean onStop() {
		return false;
	}
	
	@Override
	public boolean onDestroy(){
		destroyed = true;
		return false;
	}

	/**
	 * Rebinds visible rows, which fetches their thumbnails from the cache again, then scrolls back
	 * to savedPosition.
	 */
	@Override
	public void onRestore()
	{
		adapter.notifyDataSetChanged();
		listView.setSelection(savedPosition);
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
		return false;
	}

	@Override
	public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
}
