/*
 * Shows a photo picker as a ListView of rows, where each row is either a date header or a strip of
 * up to columns thumbnails. loadFiles and loadImages build the row list (listItems) on a
 * background thread, grouping images by calendar day or as a flat grid, then swap it in on the
 * main thread through handler and notify ImageAdapter. Binding a row asks getCachedBitmap for each
 * thumbnail; a miss adds an entry to imageCache and starts the cacheLoader thread, whose bitmaps
 * come back through updateThumb. When scrolling stops and no loader runs, scheduleLoad starts
 * scanTask to pre-cache thumbnails from the last visible row onward. Taps toggle
 * ImageInfo.selected and notify listeners, while loadCancelled, set by clear and onClose, stops
 * the threads and discards posted results.
 */
package com.velrivex.common.photopicker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;
import cn.garmevio.utils.JniUtils;

import com.velrivex.ctrls.IconButton;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.PLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * The page's layout holds the ListView plus an optional centred ProgressBar; every row view inside
 * the list is a ListItem, which the casts in setSelected, clearSelected, setMode and updateThumb
 * rely on.
 */
public class ImagePage extends BasePage
{
//常量
	public static final int MODE_NORMAL = 1;
	/**
	 * Only MODE_CHOOSE changes how rows look: it shows each header's select-all button and hides
	 * its count, while the other modes show the count.
	 */
	public static final int MODE_CHOOSE = 2;
	public static final int MODE_PUZZLES = 3;
	
	//排序方式
	public static final int SORT_TYPE_DATE = 1;
	/**
	 * SORT_TYPE_GRID packs images into rows in input order with no headers, and SORT_TYPE_DATE
	 * groups them by day under headers. buildFileItems treats any value other than GRID as date
	 * sorting, while buildItems returns an empty list for an unknown value.
	 */
	public static final int SORT_TYPE_GRID = 2;
	
//信号
	public interface OnImageSelectListener
	{
		/**
		 * Receives the one toggled image after a tap, or null after a select-all press changed a
		 * whole day group.
		 */
		void onImageSelect(ImageStore.ImageInfo[] images);
	}
	
	/**
	 * Called before a tap toggles an image, with that image in a one-element array; returning true
	 * leaves the selection unchanged and skips OnImageSelectListener.
	 */
	public interface OnPreChooseImageListener
	{
		/**@return true不再响应后续的选择事件*/
		boolean onPreChoose(ImageStore.ImageInfo[] images);
	}
	
	/**
	 * Called with the pressed ThumbItem view before the long-pressed image is marked selected.
	 */
	public interface OnItemLongClickListener
	{
		void onItemLongClick(View view);
	}
	public interface OnGetImageSizeListener
	{
		/**
		 * Receives the number of thumbnails across all rows, as counted by getImageSize after
		 * reload, loadImages and rebuildList.
		 */
		void onImageSize(int size);
	}
	
//成员变量
	private ListView listView;
	private ImageAdapter adapter;
	/**
	 * Set by clear and onClose; once true the loader and scan threads leave their loops and their
	 * posted bitmaps are dropped. reload, loadFiles and loadImages set it back to false.
	 */
	private boolean loadCancelled = false;
	/**
	 * Starting size only; onSizeChanged recomputes it so that the columns fill the view width
	 * exactly.
	 */
	private int thumbWidth = Utils.scaleWidthPx(175);//缩略图大小
	private int thumbSpacing = Utils.scaleWidthPx(4);//缩略图边距
	/**
	 * Upper bound on imageCache entries; getCachedBitmap evicts the oldest entry when it is
	 * reached, and onSizeChanged sets it to one screen of rows plus one, times columns.
	 */
	private int maxCacheSize = 25;//最多保存几个图片对象
	/**
	 * Replaced as a whole by loadFiles, loadImages and rebuildList on the main thread, each time
	 * followed by notifyDataSetChanged, because ImageAdapter reads it directly.
	 */
	private ArrayList<ListItemInfo> listItems = new ArrayList<ListItemInfo>();//每一个元素指一行
	private boolean scrolling = false;//滚动时为true，停止滚动时为false
	/**
	 * Cleared on every scroll state change and whenever a loader thread starts; scanTask stops as
	 * soon as it sees false, and only scheduleLoad sets it to true.
	 */
	private boolean continueLoad = false;//缩略图加载停一下
	/**
	 * Created only by loadFiles; the progress listeners update its message while it is open.
	 */
	private ProgressDialog progressDialog;
	private OnImageSelectListener imageSelectListener;
	private OnPreChooseImageListener preChooseListener;
	private OnItemLongClickListener itemLongClickListener;
	private OnGetImageSizeListener imageSizeListener;
	
	/**
	 * Chooses which images reload and rebuildList keep: cloud images when true, non-cloud images
	 * when false.
	 */
	private boolean videoMode = false;
	/**
	 * Folder list passed to ImageStore.getMultiFolderImagesSince by loadFiles; loadImages clears
	 * it.
	 */
	private String[] files;
	/**
	 * Decoded once in loadPids and shared by every ThumbItem's video mark.
	 */
	private Bitmap videoIcon;
	private boolean fileMode;
	
	/**
	 * Inline spinner shown instead of the dialog after hideProgressDialog was called.
	 */
	private ProgressBar progressBar;
	/**
	 * Thumbnails per row; recomputed in onSizeChanged, and a ListItem rebuilds its cells when its
	 * array length differs from this value.
	 */
	private int columns = 4;
	private int mode = 1;
	/**
	 * When true, loadFiles shows the inline ProgressBar instead of a modal dialog.
	 */
	private boolean hideDialog = false;
	
	/**
	 * All three constructors pass through loadPids, which builds the list, its adapter and the
	 * scroll hook.
	 */
	public ImagePage(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		loadPids(context);
	}

	public ImagePage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		loadPids(context);
	}

	public ImagePage(Context context)
	{
		super(context);
		loadPids(context);
	}
	
	/**
	 * Sets up the white background, the adapter and a ListView filling the page, then hooks the
	 * scroll listener that pauses and resumes background pre-caching.
	 */
	private void loadPids(Context context)
	{
		setBackgroundColor(0xffffffff);
		
		adapter  = new ImageAdapter();
		videoIcon = BitmapFactory.decodeResource(getResources(), R.drawable.album_videoicon);
		
		//list
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		listView = new ListView(context);
		listView.setVerticalFadingEdgeEnabled(false);
		listView.setAdapter(adapter);
		listView.setDividerHeight(0);	// 设置取消分割线  
		// A fully transparent selector and a zero cache colour hint keep tapped or scrolling rows
		// from tinting the white background.
		ColorDrawable color = new ColorDrawable();
		color.setAlpha(0);
	    listView.setSelector(color);   
	    
	    listView.setCacheColorHint(0);
	    this.addView(listView, params);
	    
	    //监听滚动
	    listView.setOnScrollListener(new AbsListView.OnScrollListener(){
	    	@Override
	    	public void onScrollStateChanged(AbsListView view, int scrollState)
	    	{
	    		// Any state change, including a fling, pauses pre-caching: setting continueLoad to
	    		// false makes a running scanTask stop at its next check.
	    		scrolling = true;
	    		continueLoad = false;
	    		// Once idle, pre-caching restarts from the new last visible row through
	    		// scheduleLoad.
	    		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
	    		{
	    			scrolling = false;
	    			scheduleLoad();
	    		}
	    	}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				
			}
	    });
	}
	
	/**
	 * Adds at most one centred spinner; a second call while one is shown does nothing.
	 */
	private void showLoading()
	{
		if(progressBar == null)
		{
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			progressBar = new ProgressBar(getContext());
			this.addView(progressBar, params);
		}
	}
	
	private void hideLoading()
	{
		if(progressBar != null)
		{
			this.removeView(progressBar);
			progressBar = null;
		}
	}
	
	
	public void setOnImageSelectListener(OnImageSelectListener listener)
	{
		imageSelectListener = listener;
	}
	
	public void setOnPreChooseImageListener(OnPreChooseImageListener listener)
	{
		preChooseListener = listener;
	}
	
	public void setOnItemLongClickListener(OnItemLongClickListener listener)
	{
		itemLongClickListener = listener;
	}
	
	public void setOnGetImageSizeListener(OnGetImageSizeListener listener)
	{
		imageSizeListener = listener;
	}
	
	/**设置图片的选择状态*/
	public void setSelected(ImageStore.ImageInfo image, boolean selected)
	{
		if(image != null)
		{
			image.selected = selected;
		}
		
		// ListView children are only the rows currently laid out, not every entry of listItems.
		int count = listView.getChildCount();
		for(int i = 0; i < count; i++)
		{
			View view = listView.getChildAt(i);
			ListItem item = (ListItem)view;
			ListItemInfo itemInfo = item.getItemInfo();
			if(itemInfo != null)
			{
				int findIndex = -1;
				for(int j = 0; j < itemInfo.thumbs.size(); j++)
				{
					if(itemInfo.thumbs.get(j).image == image)
					{
						findIndex = j;
						break;
					}
				}
				if(findIndex != -1)
				{
					ThumbItem thumb = item.getThumbItem(findIndex);
					if(thumb != null)
					{
						thumb.setCheckedState(selected);
					}
					// Stops after the first visible row that contains the image.
					break;
				}
			}
		}
	}
	
	public void reload()
	{
		reload(false);
	}

	/**
	 * Rebuilds the rows only if some image is marked checked or no longer fits videoMode;
	 * otherwise it just rebinds. For example, in photo mode a single isCloud image anywhere forces
	 * rebuildList, while force always does.
	 */
	public void reload(boolean force)
	{
		boolean needRebuild = false;
		for(int i = 0; i < listItems.size(); i++)
		{
			ListItemInfo itemInfo = listItems.get(i);
			for(int j = 0; j < itemInfo.thumbs.size(); j++)
			{
				ThumbInfo thumb = itemInfo.thumbs.get(j);
				if(thumb.image.checked)
				{
					needRebuild = true;
					// This break leaves only the current row's loop; the outer loop keeps going,
					// but needRebuild stays true.
					break;
				}
				if(videoMode)
				{
					if(!thumb.image.isCloud)
					{
						needRebuild = true;
						break;
					}
				}
				else
				{
					if(thumb.image.isCloud)
					{
						needRebuild = true;
						break;
					}
				}
				
			}
		}
		// Reset before rebinding so that thumbnails loaded from here on are applied to the views
		// again.
		loadCancelled = false;
		if(needRebuild || force)
		{
			rebuildList();
		}
		else
		{
			adapter.notifyDataSetChanged();
		}
		
		getImageSize();
	}
	
	/**
	 * Removes the first thumb that refers to the same ImageInfo object and returns; nothing is
	 * rebound here, so visible rows change only when the adapter next refreshes.
	 */
	public void removeImage(ImageStore.ImageInfo image)
	{
		for(int i = 0; i < listItems.size(); i++)
		{
			ListItemInfo info = listItems.get(i);
			for(int j = 0; j < info.thumbs.size(); j++)
			{
				ArrayList<ThumbInfo> thumbs = info.thumbs;
				
				for(int k = 0; k < thumbs.size(); k++)
				{
					if(image == thumbs.get(k).image)
					{
						thumbs.remove(k);
						return;
					}
				}
			}
		}
	}
	
	/**
	 * Header rows carry no thumbs, so summing thumbs per row gives the image count. Example: rows
	 * of 4, 4 and 1 under one header report 9.
	 */
	private void getImageSize()
	{
		int size = 0;
		for(ListItemInfo info : listItems)
		{
			size += info.thumbs.size();
		}
		if(imageSizeListener != null)
		{
			imageSizeListener.onImageSize(size);
		}
	}
	
	/**
	 * Drops ImageStore's cache and every cached bitmap slot, then sets loadCancelled so running
	 * loaders exit and pending posts are ignored; thumbnails load again only after reload or a
	 * load call resets the flag.
	 */
	public void clear()
	{
		ImageStore.clearCache(false);
		synchronized(imageCache)
		{
			imageCache.clear();
		}
		
		loadCancelled = true;
	}
	
	/**
	 * Posts a full rebuildList to the main looper rather than just notifying the adapter, so it
	 * can be called from a worker thread.
	 */
	public void AdapternotifyDataSetChanged()
	{
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable(){
			@Override
			public void run()
			{
				rebuildList();
			}
		});
	}
	
	/**
	 * Clears selected on every image model, then hides the check mark and shade on every cell of
	 * the visible rows, including the hidden cells of header rows.
	 */
	public void clearSelected()
	{
		for(int i = 0; i < listItems.size(); i++)
		{
			for(int j = 0; j < listItems.get(i).thumbs.size(); j++)
			{
				listItems.get(i).thumbs.get(j).image.selected = false;
			}
		}
		int count = listView.getChildCount();
		for(int i = 0; i < count; i++)
		{
			View view = listView.getChildAt(i);
			ListItem item = (ListItem)view;
			
			int size = item.thumbItems.length;
			for(int j = 0; j < size; j++)
			{
				ThumbItem thumb = item.getThumbItem(j);
				if(thumb != null)
				{
					thumb.setCheckedState(false);
				}
			}
		}
	}
	
	/**
	 * Returns, in row order, every image not marked checked; header rows add nothing because they
	 * carry no thumbs.
	 */
	public ArrayList<ImageStore.ImageInfo> getImages()
	{
		ArrayList<ImageStore.ImageInfo> imageInfos = new ArrayList<ImageStore.ImageInfo>();
		int size = listItems.size();
		for (int i = 0; i < size; i++)
		{
			ListItemInfo info = listItems.get(i);
			for (int j = 0; j < info.thumbs.size(); j++)
			{
				ThumbInfo thumb = info.thumbs.get(j);
				if(!thumb.image.checked)
				{
					imageInfos.add(thumb.image);
				}
			}
		}
		return imageInfos;
	}
	
	/**
	 * Affects only later loadFiles calls; a dialog already showing is not dismissed here.
	 */
	public void hideProgressDialog()
	{
		hideDialog = true;
	}
	
	/**
	 * Date-sorted, unfiltered form; since is passed through unchanged to
	 * ImageStore.getMultiFolderImagesSince.
	 */
	public void loadFiles(Context context, String[] files, boolean videoOnly, int since)
	{
		loadFiles(context, files, videoOnly, since, false, SORT_TYPE_DATE);
	}
	
	/**
	 * Dismisses any previous dialog, shows a new dialog or the inline spinner, and runs
	 * buildFileItems on a new thread; the result replaces listItems on the main thread unless a
	 * cancel happened meanwhile. preFilt becomes the since value for ImageStore, and filt turns on
	 * JniUtils.imgFilter filtering, which only the date branch applies.
	 */
	public void loadFiles(final Context context, String[] files, final boolean videoOnly, final int preFilt, final boolean filt, final int sortType)
	{
		fileMode = true;
		videoMode = videoOnly;
		this.files = files;
		loadCancelled = false;
		if(progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
		if(!hideDialog)
		{
			progressDialog = ProgressDialog.show(getContext(), "", "正在加载图片列表...");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
		}
		else
		{
			showLoading();
		}
		new Thread(new Runnable(){
			@Override
			public void run()
			{
				// Reads the field rather than the parameter; both refer to the same array unless
				// another loadFiles call has replaced the field first.
				final ArrayList<ListItemInfo> list = buildFileItems(ImagePage.this.files, videoOnly, preFilt, filt, sortType);
				
				// handler belongs to the looper of the thread that built the page, so the new list
				// is applied there rather than on this worker.
				handler.post(new Runnable(){
					@Override
					public void run()
					{
						// context is cast to Activity; the dialog is dismissed only while that
						// Activity is not finishing.
						if(context != null && !((Activity)context).isFinishing() && progressDialog != null)
						{
							progressDialog.dismiss();
							progressDialog = null;
						}
						// After a cancel during the build, the previous listItems stay and the
						// inline spinner is not removed here.
						if(!loadCancelled)
						{
							hideLoading();
							if(list != null)
							{
								ImagePage.this.listItems = list;
								adapter.notifyDataSetChanged();
							}
						}
					}
				});
			}
		}).start();
	}
	
	/**
	 * Same flow as loadFiles for an in-memory list: no dialog or spinner is shown, buildItems runs
	 * off the main thread, and the count listener fires after the swap. A null list leaves
	 * listItems unchanged but still reports the current count.
	 */
	public void loadImages(final ArrayList<ImageStore.ImageInfo> images, final boolean videoOnly, final int sortType)
	{
		fileMode = false;
		videoMode = videoOnly;
		loadCancelled = false;
		files = null;
		if(progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
		new Thread(new Runnable(){

			@Override
			public void run()
			{
				final ArrayList<ListItemInfo> list = buildItems(images, sortType);
				handler.post(new Runnable(){
					
					@Override
					public void run()
					{
						if(progressDialog != null)
						{
							progressDialog.dismiss();
							progressDialog = null;
						}
						if(!loadCancelled)
						{
							if(list != null)
							{
								ImagePage.this.listItems = list;
								adapter.notifyDataSetChanged();
							}
							getImageSize();
						}
					}
				});
			}
			
		}).start();
	}
	
	/**设置状态模式，正常/选择*/
	public void setMode(int mode)
	{
		this.mode = mode;
		boolean isChoose = this.mode == MODE_CHOOSE;
		int count = listView.getChildCount();
		for(int i = 0; i < count; i++)
		{
			View view = listView.getChildAt(i);
			ListItem item = (ListItem)view;
			item.setChooseMode(isChoose);
		}
	}
	
	/**
	 * Regroups the current rows on the main thread without re-sorting: it flattens images that are
	 * not checked and fit videoMode, then starts a new header whenever an image's day differs from
	 * the previous image's day. Images therefore keep their current order, and a day whose images
	 * are not adjacent gets more than one header.
	 */
	private void rebuildList()
	{
		//重新生成list，去掉已标记的图片及类型不符的图片
		ArrayList<ImageStore.ImageInfo> imageList = new ArrayList<ImageStore.ImageInfo>();
		for(int i = 0; i < listItems.size(); i++)
		{
			ListItemInfo info = listItems.get(i);
			for(int j = 0; j < info.thumbs.size(); j++)
			{
				ThumbInfo thumb = info.thumbs.get(j);
				if(!thumb.image.checked)
				{
					if(videoMode)
					{
						if(thumb.image.isCloud)
						{
							imageList.add(thumb.image);
						}
					}
					else
					{
						if(!thumb.image.isCloud)
						{
							imageList.add(thumb.image);
						}
					}
				}
			}
		}
		ArrayList<ListItemInfo> newList = new ArrayList<ListItemInfo>();
		ListItemInfo itemInfo = null;
		// Today's year, month and day of month, read before the calendar is reused for each image.
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		Date date = new Date();
		
		int year1 = calendar.get(Calendar.YEAR);
		int month1 = calendar.get(Calendar.MONTH);
		int day1 = calendar.get(Calendar.DATE);
		
		int countPerDay = 0;//当前组中的图片数量
		long lastTime = 0;
		int size = imageList.size();
		int i = 0;
		while(i < size)
		{
			ImageStore.ImageInfo image = imageList.get(i);
			// dateTaken is in seconds; Calendar and Date take milliseconds, hence the factor 1000.
			long time = image.dateTaken * 1000L;
			calendar.setTimeInMillis(time);
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DATE);
			int week = calendar.get(Calendar.DAY_OF_WEEK);
			date.setTime(time);
			// Truncating to local midnight gives one key per day, compared in seconds with
			// lastTime; photos taken at 09:00 and 21:30 on the same day share a key.
			date.setHours(0);
			date.setMinutes(0);
			date.setSeconds(0);
			if (date.getTime() / 1000 != lastTime)//不在同一天里
			{
				lastTime = date.getTime() / 1000;
				if(itemInfo != null)//修改前面的组中的图片数量
				{
					// The previous group is finished, so its header receives the count gathered so
					// far.
					itemInfo.countText = ""+countPerDay;
				}
				
				itemInfo = new ListItemInfo();
				// indexDay 0 labels the group with dayNames[0] and 1 with dayNames[1], but only
				// when year and month also match today. Example: today is the 15th and the photo
				// is from the 14th, giving indexDay 1.
				int indexDay = day1 - day;
				date.setTime(time);
				if(year == year1 && month == month1 && indexDay < 2 && indexDay >= 0)
				{
					itemInfo.title = dayNames[indexDay];
					itemInfo.subtitle = format.format(date);
					itemInfo.subtitle += "(" + weekNames[week] + ")";
				}
				else
				{
					itemInfo.title = format.format(date);
					itemInfo.subtitle = "(" + weekNames[week] + ")";
				}
				itemInfo.type = ListItemInfo.TYPE_HEADER;
				newList.add(itemInfo);
				countPerDay = 0;
			}
			int index = i;
			boolean isOtherDay = false;
			// Fills rows of up to columns images while the day key equals lastTime; the first
			// image of another day ends the group, and the outer loop opens a new header from it.
			// Example with 4 columns and 6 images on one day: rows of 4 and 2.
			while(index < size && !isOtherDay)
			{
				ListItemInfo rowInfo = new ListItemInfo();
				rowInfo.type = ListItemInfo.TYPE_ITEM;
				int m = index;
				for (int k = 0; k < columns; k++)
				{
					if (m < size)
					{
						ImageStore.ImageInfo info = imageList.get(m);
						date.setTime(info.dateTaken * 1000L);
						date.setHours(0);
						date.setMinutes(0);
						date.setSeconds(0);
						if (date.getTime() / 1000 != lastTime)// 下面是另一个日期了
						{
							isOtherDay = true;
							break;
						}
						else
						{
							ThumbInfo thumb = new ThumbInfo();
							thumb.image = info;
							rowInfo.thumbs.add(thumb);
							m++;
							countPerDay ++;
						}
					}
				}
				// A row is added only if it received at least one image, so a day change at the
				// start of a row adds no empty row.
				if (m > index)
				{
					newList.add(rowInfo);
				}
				index = m;
			}
			i = index;
		}
		// The loop ends without a day change, so the last header's count is written here.
		if(itemInfo != null)
		{
			itemInfo.countText = "" + countPerDay;
		}
		// The new rows take effect only after notifyDataSetChanged rebinds the visible ListItem
		// views, which still hold their old info until then.
		listItems = newList;
		adapter.notifyDataSetChanged();
		
		getImageSize();
	}

	// 生成单元信息列表
	// 一行N张图片，一个日期占用单行，同一个日期的图片组成一组
	private ArrayList<ListItemInfo> buildItems(ArrayList<ImageStore.ImageInfo> imageInfoList, int sortType)
	{
		if(imageInfoList == null)
		{
			return null;
		}
		ArrayList<ListItemInfo> list = new ArrayList<ListItemInfo>();
		
		ImageStore.ImageInfo[] images = imageInfoList.toArray(new ImageStore.ImageInfo[imageInfoList.size()]);
		// Grid mode cuts the input into consecutive chunks of columns images; 10 images with 4
		// columns give rows of 4, 4 and 2.
		if(sortType == SORT_TYPE_GRID)
		{
			ListItemInfo itemInfo = new ListItemInfo();
			for (int i = 0, size = images.length; i < size; )
			{
				itemInfo = new ListItemInfo();
				itemInfo.type = ListItemInfo.TYPE_ITEM;
				list.add(itemInfo);
				for (int k = 0; k < columns; k++)
				{
					if (i < size)
					{
						ThumbInfo thumb = new ThumbInfo();
						thumb.image = images[i];
						itemInfo.thumbs.add(thumb);
						i++;
					}
				}		
			}
			
		}
		else if(sortType == SORT_TYPE_DATE)
		{
			//按日期分组
			ArrayList<ArrayList<ImageStore.ImageInfo>> groups = new ArrayList<ArrayList<ImageStore.ImageInfo>>();
			// groupMap maps each midnight time in milliseconds to its group, so images of one day
			// gather in one group even when they are not adjacent in the input; groups keeps the
			// order in which days first appear.
			HashMap<Long, ArrayList<ImageStore.ImageInfo>> groupMap = new HashMap<Long, ArrayList<ImageStore.ImageInfo>>();
			Date date = new Date();
			for (ImageStore.ImageInfo image : images)
			{
				date.setTime(image.dateTaken * 1000L);
				date.setHours(0);
				date.setMinutes(0);
				date.setSeconds(0);
				long time = date.getTime();
				ArrayList<ImageStore.ImageInfo> group = groupMap.get(time);
				if (group == null)
				{
					group = new ArrayList<ImageStore.ImageInfo>();
					groupMap.put(time, group);
					groups.add(group);
				}
				group.add(image);
			}
			//组按日期降序排列
			Collections.sort(groups, new Comparator<ArrayList<ImageStore.ImageInfo>>()
			{
				@Override
				public int compare(ArrayList<ImageStore.ImageInfo> object1, ArrayList<ImageStore.ImageInfo> object2)
				{
					// Orders groups by their first image's dateTaken, later times first; images
					// inside a group keep their input order.
					int result = 0;
					if (object1.size() > 0 && object2.size() > 0)
					{
						long i1 = object1.get(0).dateTaken;
						long i2 = object2.get(0).dateTaken;
						result = i1 < i2 ? 1 : -1;
					}
					return result;
				}
			});
			//将图片按行加入列表
			Calendar calendar = Calendar.getInstance();
			// Today's date parts, used below to label today and yesterday.
			int year1 = calendar.get(Calendar.YEAR);
			int month1 = calendar.get(Calendar.MONTH);
			int day1 = calendar.get(Calendar.DATE);
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
			ListItemInfo itemInfo;
			for (ArrayList<ImageStore.ImageInfo> group : groups)
			{
				if (group == null)
				{
					continue;
				}
				int total = group.size();
				if (total > 0)
				{
					// 展示日期
					long time = group.get(0).dateTaken * 1000L;
					calendar.setTimeInMillis(time);
					int year = calendar.get(Calendar.YEAR);
					int month = calendar.get(Calendar.MONTH);
					int day = calendar.get(Calendar.DATE);
					int week = calendar.get(Calendar.DAY_OF_WEEK);
					itemInfo = new ListItemInfo();
					// Same labelling rule as in rebuildList: indexDay 0 or 1 within the current
					// month and year picks a dayNames entry, any other day shows the formatted
					// date as title.
					int indexDay = day1 - day;
					date.setTime(time);
					if (year == year1 && month == month1 && indexDay < 2 && indexDay >= 0)
					{
						itemInfo.title = dayNames[indexDay];
						itemInfo.subtitle = format.format(date);
						itemInfo.subtitle += "(" + weekNames[week] + ")";
					}
					else
					{
						itemInfo.title = format.format(date);
						itemInfo.subtitle = "(" + weekNames[week] + ")";
					}
					// A date-sorted header always knows its group size here, unlike rebuildList,
					// which fills counts in afterwards.
					itemInfo.countText = "" + total;
					
					itemInfo.type = ListItemInfo.TYPE_HEADER;
					list.add(itemInfo);
					// 展示图片
					for (int i = 0; i < total; )
					{
						itemInfo = new ListItemInfo();
						itemInfo.type = ListItemInfo.TYPE_ITEM;
						list.add(itemInfo);
						for (int k = 0; k < columns; k++)
						{
							if (i < total)
							{
								ThumbInfo thumb = new ThumbInfo();
								thumb.image = group.get(i);
								itemInfo.thumbs.add(thumb);
								i++;
							}
						}
					}
				}
			}
		}
		return list;
	}
	
	/**
	 * Like buildItems, but first fetches images from ImageStore.getMultiFolderImagesSince for the
	 * given folders and, in date mode with flt set, drops each image for which JniUtils.imgFilter
	 * on its path returns true. A null result from ImageStore yields null, which loadFiles
	 * ignores.
	 */
	private ArrayList<ListItemInfo> buildFileItems(String[] files, boolean videoMode, int since, boolean flt, int sortType)
	{
		ArrayList<ListItemInfo> list = null;
		ArrayList<ImageStore.ImageInfo> imageInfoList = ImageStore.getMultiFolderImagesSince(getContext(), files, videoMode, since);
		if(imageInfoList == null)
		{
			return list;
		}
		else
		{
			list = new ArrayList<ListItemInfo>();
		}
		
		ImageStore.ImageInfo[] images = imageInfoList.toArray(new ImageStore.ImageInfo[imageInfoList.size()]);
		// Grid mode takes every fetched image; flt is not consulted in this branch.
		if(sortType == SORT_TYPE_GRID)
		{
			ListItemInfo itemInfo = new ListItemInfo();
			for (int i = 0, size = images.length; i < size; )
			{
				itemInfo = new ListItemInfo();
				itemInfo.type = ListItemInfo.TYPE_ITEM;
				list.add(itemInfo);
				for (int k = 0; k < columns; k++)
				{
					if (i < size)
					{
						ThumbInfo thumb = new ThumbInfo();
						thumb.image = images[i];
						itemInfo.thumbs.add(thumb);
						i++;
					}
				}		
			}
			
		}
		else 
		{
			//按日期分组
			ArrayList<ArrayList<ImageStore.ImageInfo>> groups = new ArrayList<ArrayList<ImageStore.ImageInfo>>();
			HashMap<Long, ArrayList<ImageStore.ImageInfo>> groupMap = new HashMap<Long, ArrayList<ImageStore.ImageInfo>>();
			Date date = new Date();
			for (ImageStore.ImageInfo image : images)
			{
				// Filtering happens before grouping, so a day whose images are all filtered out
				// gets no header.
				if(flt)
				{
					if(JniUtils.imgFilter(image.path))//过滤
					{
						continue;
					}
				}
				date.setTime(image.dateTaken * 1000L);
				date.setHours(0);
				date.setMinutes(0);
				date.setSeconds(0);
				long time = date.getTime();
				ArrayList<ImageStore.ImageInfo> group = groupMap.get(time);
				if (group == null)
				{
					group = new ArrayList<ImageStore.ImageInfo>();
					groupMap.put(time, group);
					groups.add(group);
				}
				group.add(image);
			}
			//组按日期降序排列
			Collections.sort(groups, new Comparator<ArrayList<ImageStore.ImageInfo>>()
			{
				@Override
				public int compare(ArrayList<ImageStore.ImageInfo> object1, ArrayList<ImageStore.ImageInfo> object2)
				{
					int result = 0;
					if (object1.size() > 0 && object2.size() > 0)
					{
						long i1 = object1.get(0).dateTaken;
						long i2 = object2.get(0).dateTaken;
						result = i1 < i2 ? 1 : -1;
					}
					return result;
				}
			});
			//将图片按行加入列表
			Calendar calendar = Calendar.getInstance();
			int year1 = calendar.get(Calendar.YEAR);
			int month1 = calendar.get(Calendar.MONTH);
			int day1 = calendar.get(Calendar.DATE);
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
			ListItemInfo itemInfo;
			for (ArrayList<ImageStore.ImageInfo> group : groups)
			{
				if (group == null)
				{
					continue;
				}
				int total = group.size();
				if (total > 0)
				{
					// 展示日期
					long time = group.get(0).dateTaken * 1000L;
					calendar.setTimeInMillis(time);
					int year = calendar.get(Calendar.YEAR);
					int month = calendar.get(Calendar.MONTH);
					int day = calendar.get(Calendar.DATE);
					int week = calendar.get(Calendar.DAY_OF_WEEK);
					itemInfo = new ListItemInfo();
					int indexDay = day1 - day;
					date.setTime(time);
					if (year == year1 && month == month1 && indexDay < 2 && indexDay >= 0)
					{
						itemInfo.title = dayNames[indexDay];
						itemInfo.subtitle = format.format(date);
						itemInfo.subtitle += "(" + weekNames[week] + ")";
					}
					else
					{
						itemInfo.title = format.format(date);
						itemInfo.subtitle = "(" + weekNames[week] + ")";
					}
					itemInfo.type = ListItemInfo.TYPE_HEADER;
					// The count shown is the number of images left in the group after filtering.
					itemInfo.countText = total + "";
					list.add(itemInfo);
					// 展示图片
					for (int i = 0; i < total; )
					{
						itemInfo = new ListItemInfo();
						itemInfo.type = ListItemInfo.TYPE_ITEM;
						list.add(itemInfo);
						for (int k = 0; k < columns; k++)
						{
							if (i < total)
							{
								ThumbInfo thumb = new ThumbInfo();
								thumb.image = group.get(i);
								itemInfo.thumbs.add(thumb);
								i++;
							}
						}
					}
				}
			}
		}
		return list;
	}
	
	/**
	 * Derives the column count and cell size from the new width. Example: if scaleWidthPx gives
	 * 175 and 4, a 1080-pixel width yields 1080 / 179 = 6 columns and thumbWidth 1080 / 6 - 4 =
	 * 176, so six cells and their spacing fill the row; with height 1920, maxCacheSize becomes
	 * (1920 / 176 + 1) * 6 = 66.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		if(w > 0 && h > 0)
		{
			PLog.println("onSizeChanged");
			thumbSpacing = Utils.scaleWidthPx(4);
			thumbWidth = Utils.scaleWidthPx(175);
			columns = w / (thumbWidth + thumbSpacing);
			//修正thumbWidth，避免出现空白
			thumbWidth = w / columns - thumbSpacing;
			maxCacheSize = (h / thumbWidth + 1) * columns;
			// The first layout and resizes that keep the width skip the rebuild; a width change
			// regroups the rows to the new column count.
			if(firstLayout || lastWidth == w)
			{
				
			}
			else
			{
				rebuildList();
			}
			lastWidth = w;
			firstLayout = false;
		}
	}
	
	/**
	 * Model of one row: a header carries title, subtitle and countText and no thumbs, while an
	 * item row carries up to columns thumbs.
	 */
	static class ListItemInfo
	{
		public static final int TYPE_ITEM = 1;
		public static final int TYPE_HEADER = 2;
		
		public String title;
		public String subtitle;
		public String countText;
		public ArrayList<ThumbInfo> thumbs = new ArrayList<ThumbInfo>();
		public int type = TYPE_ITEM;
	}
	
	/**
	 * Reusable row view that holds both a header bar and a thumbnail strip; bind shows one and
	 * hides the other by row type. Its listeners read the info field, so they act on whichever row
	 * the view is bound to at the moment.
	 */
	private class ListItem extends RelativeLayout
	{
		private RelativeLayout titleBar;
		private TextView titleView;
		private TextView subtitleView;
		private LinearLayout thumbContainer;
		private ThumbItem[] thumbItems;
		private TextView countView;
		private IconButton selectAllButton;
		private ListItemInfo info;
		
		public ListItem(Context context, AttributeSet attrs, int defStyle)
		{
			super(context, attrs, defStyle);
			initViews(context);
		}

		public ListItem(Context context, AttributeSet attrs)
		{
			super(context, attrs);
			initViews(context);
		}

		public ListItem(Context context)
		{
			super(context);
			initViews(context);
		}
		
		/**
		 * Builds the strip and the hidden header bar; the count text and the select-all button
		 * share the right edge, and setChooseMode keeps only one of them visible.
		 */
		public void initViews(Context context)
		{
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.topMargin = Utils.scaleDp(thumbSpacing);
			params.bottomMargin = Utils.scaleDp(thumbSpacing);
			thumbContainer = new LinearLayout(context);
			this.addView(thumbContainer, params);
			
			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params2.topMargin = Utils.scaleWidthPx(40);
			params2.bottomMargin = Utils.scaleWidthPx(20);
			titleBar = new RelativeLayout(context);
			this.addView(titleBar, params2);
			titleBar.setVisibility(View.GONE);
			
			//日期
			RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params3.addRule(RelativeLayout.CENTER_VERTICAL);
			params3.bottomMargin = Utils.scaleWidthPx(20);
			params3.leftMargin = Utils.scaleWidthPx(20);
			titleView = new TextView(context);
			titleBar.addView(titleView, params3);
			titleView.setTextSize(22f);
			titleView.setTextColor(0xff888888);
			// The id lets subtitleView be placed RIGHT_OF the title.
			titleView.setId(R.id.photo_title);
			
			//日期
			RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params4.addRule(RelativeLayout.CENTER_VERTICAL);
			params4.addRule(RelativeLayout.RIGHT_OF, titleView.getId());
			params4.leftMargin = Utils.scaleWidthPx(5);
			params4.bottomMargin = Utils.scaleWidthPx(10);
			subtitleView = new TextView(context);
			titleBar.addView(subtitleView, params4);
			subtitleView.setTextSize(16f);
			subtitleView.setTextColor(0xff888888);
			
			//右边的提示文本
			RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params5.addRule(RelativeLayout.CENTER_VERTICAL);
			params5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params5.rightMargin = Utils.scaleDp(5);
			params5.bottomMargin = Utils.scaleDp(10);
			countView = new TextView(context);
			titleBar.addView(countView, params5);
			countView.setTextSize(14f);
			countView.setTextColor(0xff797980);
			
			//全选按钮
			RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, Utils.scaleDp(50));
			params6.addRule(RelativeLayout.CENTER_VERTICAL);
			params6.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params6.rightMargin = Utils.scaleDp(5);
			params6.bottomMargin = Utils.scaleDp(10);
			selectAllButton = new IconButton(context);
			selectAllButton.setButtonImage(R.drawable.main_sel_all_normal, R.drawable.main_sel_all_hover);
			titleBar.addView(selectAllButton, params6);
			selectAllButton.setOnClickListener(selectAllClick);
			selectAllButton.setVisibility(View.GONE);
			
			initThumbs(context);
		}
		
		/**
		 * Creates one equally weighted ThumbItem per current column; every cell shares the row's
		 * click and long-click listeners, which find the cell's index by identity in thumbItems.
		 */
		private void initThumbs(Context context)
		{
			thumbItems = new ThumbItem[columns];
			for(int i = 0; i < thumbItems.length; i++)
			{
				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(thumbWidth, thumbWidth);
				params2.weight = 1f;
				if(i != 0)
				{
					params2.leftMargin = Utils.scaleDp(thumbSpacing);
				}
				else
				{
					params2.leftMargin = thumbSpacing / 2;
				}
				ThumbItem thumb = new ThumbItem(context);
				thumbContainer.addView(thumb, params2);
				thumb.setOnClickListener(clickListener);
				thumb.setOnLongClickListener(longClickListener);
				thumb.setLongClickable(true);
				thumbItems[i] = thumb;
			}
		}
		
		public void onFirstItemBound()
		{
			
		}
		
		public ListItemInfo getItemInfo()
		{
			return info;
		}
		
		public void setChooseMode(boolean chooseMode)
		{
			selectAllButton.setVisibility(chooseMode ? View.VISIBLE : View.GONE);
			countView.setVisibility(!chooseMode ? View.VISIBLE : View.GONE);
		}
		
		public void bind(ListItemInfo itemInfo)
		{
			// columns may have changed in onSizeChanged since this recycled view was built;
			// rebuilding the cells keeps index i in thumbItems aligned with index i in thumbs.
			if(thumbItems.length != columns)
			{
				thumbContainer.removeAllViews();
				initThumbs(getContext());
			}
			info = itemInfo;
			if(itemInfo.type == ListItemInfo.TYPE_ITEM)
			{
				titleBar.setVisibility(View.GONE);
				thumbContainer.setVisibility(View.VISIBLE);
				for(int i = 0; i < thumbItems.length; i++)
				{
					ThumbItem thumb = thumbItems[i];
					// Cells past the last thumb become INVISIBLE rather than GONE, so a short last
					// row keeps the same cell widths.
					if(i < itemInfo.thumbs.size())
					{
						ThumbInfo info = itemInfo.thumbs.get(i);
						// A cache miss returns null, which clears the bitmap left from this view's
						// previous row until updateThumb delivers the loaded one.
						Bitmap bitmap = getCachedBitmap(thumb, info);
						thumb.setThumbBitmap(bitmap);
						thumb.setCheckedState(info.image.selected);
						thumb.setVideoMark(info.image.isVideo);
						thumb.setVisibility(View.VISIBLE);
					}
					else
					{
						thumb.setVisibility(View.INVISIBLE);
					}
				}
			}
			else if(itemInfo.type == ListItemInfo.TYPE_HEADER)
			{
				titleBar.setVisibility(View.VISIBLE);
				thumbContainer.setVisibility(View.GONE);
				titleView.setText(itemInfo.title);
				System.out.println("info.title->"+itemInfo.title);
				countView.setText(itemInfo.countText+"张");
				// A null subtitle keeps whatever text this recycled view showed before.
				if(itemInfo.subtitle != null)
				{
					subtitleView.setText(itemInfo.subtitle);
				}
			}
		}
		
		/**
		 * Returns null for an index outside the current cell array.
		 */
		public ThumbItem getThumbItem(int index)
		{
			if(index >= 0 && index < thumbItems.length)
			{
				return thumbItems[index];
			}
			return null;
		}
		
		/**
		 * Toggles the whole day group below this header. The first pass finds the header in
		 * listItems and scans following rows up to the next header: if every image there is
		 * selected the target is 1 (deselect), otherwise 0 (select). The second pass applies the
		 * target to those rows, then notifies with null and rebinds all rows. Example: a group of
		 * 5 with 3 selected becomes all selected; a second press clears all 5.
		 */
		private View.OnClickListener selectAllClick = new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				//将当前分组设置为选中状态，如果当前为全部选中，则设为全部反选，否则设为全部选中
				int dstCheckedState = 0;//0为选中，1为反选
				int size = listItems.size();
				for(int i = 0; i < size; i++)
				{
					ListItemInfo info1 = listItems.get(i);
					if(info1 == info)
					{
						dstCheckedState = 1;
						//检查下一个分组里的图片
						for(int k = i + 1; k < size; k++)
						{
							ListItemInfo info2 = listItems.get(k);
							
							if(info2.type == ListItemInfo.TYPE_HEADER || dstCheckedState == 0)
							{
								break;
							}
							for(int j = 0; j < info2.thumbs.size(); j++)
							{
								ThumbInfo thumb = info2.thumbs.get(j);
								if(!thumb.image.selected)
								{
									dstCheckedState = 0;
									break;
								}
							}
						}
						
						break;
					}
				}
				for(int i = 0; i < size; i++)
				{
					ListItemInfo info1 = listItems.get(i);
					if(info1 == info)
					{
						//设置
						for(int k = i + 1; k < size; k++)
						{
							ListItemInfo info2 = listItems.get(k);
							
							if(info2.type == ListItemInfo.TYPE_HEADER)
							{
								break;
							}
							for(int j = 0; j < info2.thumbs.size(); j++)
							{
								ThumbInfo thumb = info2.thumbs.get(j);
								thumb.image.selected = dstCheckedState == 0;
							}
						}
						break;
					}
				}
				
				if(imageSelectListener != null)
				{
					imageSelectListener.onImageSelect(null);
				}
				
				adapter.notifyDataSetChanged();
			}
			
		};
		
		//由于长按时会激发点击事件，设置此flag屏蔽点击事件
		private boolean suppressClick = false;
		/**
		 * Notifies the long-click listener, marks the pressed image selected and shows its check
		 * mark, then sets suppressClick so the click that follows does not toggle it back.
		 * Returning false leaves the event unconsumed, which is why that click still arrives.
		 */
		private View.OnLongClickListener longClickListener = new View.OnLongClickListener(){

			@Override
			public boolean onLongClick(View v)
			{
				if(itemLongClickListener != null)
				{
					itemLongClickListener.onItemLongClick(v);
				}
				
				for(int i = 0; i < thumbItems.length; i++)
				{
					ThumbItem thumb = thumbItems[i];
					if(thumb == v)
					{
						info.thumbs.get(i).image.selected = true;
						thumbItems[i].setCheckedState(true);
						break;
					}
				}
				
				suppressClick = true;
				return false;
			}
		};
		
		/**
		 * Skips the click that follows a long press, finds the tapped cell's index, lets
		 * preChooseListener veto, and otherwise flips the image's selected flag, updates the cell
		 * and notifies with that image.
		 */
		private View.OnClickListener clickListener = new View.OnClickListener(){
			
			@Override
			public void onClick(View v)
			{
				if(suppressClick)
				{
					suppressClick = false;
					return;
				}
				if(info == null)
				{
					return;
				}
				
				for(int i = 0; i < thumbItems.length; i++)
				{
					ThumbItem thumb = thumbItems[i];
					if(thumb == v)
					{
						ThumbInfo info1 = info.thumbs.get(i);
						boolean cancel = false;
						if(preChooseListener != null)
						{
							if(preChooseListener.onPreChoose(new ImageStore.ImageInfo[]{info1.image}))
							{
								cancel = true;
							}
						}
						
						if(!cancel)
						{
							info1.image.selected = !info1.image.selected;
							thumbItems[i].setCheckedState(info1.image.selected);
							
							if(imageSelectListener != null)
							{
								imageSelectListener.onImageSelect(new ImageStore.ImageInfo[]{info1.image});
							}
						}
						break;
					}
				}
			}
		};
	}
	
	/**
	 * One wrapper per cell; getCachedBitmap and updateThumb compare these wrappers by identity, so
	 * a rebuilt list has new wrappers that miss the existing cache slots.
	 */
	class ThumbInfo
	{
		public ImageStore.ImageInfo image;
	}
	
	/**
	 * Grid cell stacking the thumbnail, a centred video icon, a selection shade and a top-right
	 * check mark.
	 */
	private class ThumbItem extends RelativeLayout
	{
		private ImageView thumbView;
		private ImageView videoIconView;
		private ImageView checkView;
		
		//选中状态时的遮罩
		private ImageView shadeView;
		
		public ThumbItem(Context context, AttributeSet attrs, int defStyle)
		{
			super(context, attrs, defStyle);
			initViews(context);
		}

		public ThumbItem(Context context, AttributeSet attrs)
		{
			super(context, attrs);
			initViews(context);
		}

		public ThumbItem(Context context)
		{
			super(context);
			initViews(context);
		}
		
		public void initViews(Context context)
		{
			this.setBackgroundColor(0xffe7e7e7);
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			thumbView = new ImageView(context);
			thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			this.addView(thumbView, params);
			thumbView.setId(R.id.photo_image);
			
			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params2.addRule(RelativeLayout.CENTER_IN_PARENT);
			videoIconView = new ImageView(context);
			videoIconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			this.addView(videoIconView, params2);
			videoIconView.setId(R.id.photo_video);
			
			RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			shadeView = new ImageView(context);
			this.addView(shadeView, params3);
			shadeView.setImageResource(R.drawable.main_choose_shade);
			shadeView.setVisibility(View.GONE);
			
			RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params4.topMargin = Utils.scaleWidthPx(5);
			params4.rightMargin = Utils.scaleWidthPx(5);
			params4.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			checkView = new ImageView(context);
			this.addView(checkView, params4);
			checkView.setImageResource(R.drawable.pic_checked);
			checkView.setClickable(false);
			checkView.setVisibility(View.GONE);
			checkView.setId(R.id.photo_selected);
		}
		
		/**
		 * Clearing with null matters because cells are reused for non-video images.
		 */
		public void setVideoMark(boolean visible)
		{
			if(visible)
			{
				videoIconView.setImageBitmap(videoIcon);
			}
			else
			{
				videoIconView.setImageBitmap(null);
			}
		}
		
		public void setThumbBitmap(Bitmap bitmap)
		{
			thumbView.setImageBitmap(bitmap);
			
		}
		
		/**
		 * The check mark and the shade always change together.
		 */
		public void setCheckedState(boolean checked)
		{
			checkView.setVisibility(checked ? View.VISIBLE : View.GONE);
			shadeView.setVisibility(checked ? View.VISIBLE : View.GONE);
		}
	}
	
//图片缓存
	private class CacheImage
	{
		/**
		 * loaded is set by a loader before decoding starts, so getCachedBitmap can return a
		 * still-null bitmap for a slot being decoded.
		 */
		public ThumbInfo thumb;
		public Bitmap bitmap = null;
		public boolean loaded = false;
	}
	/**
	 * Shared by the main thread and the loader threads; each list access is made under
	 * synchronized(imageCache), and the oldest slot sits at index 0.
	 */
	private ArrayList<CacheImage> imageCache = new ArrayList<CacheImage>();
	
	/**
	 * A matching slot that is loaded returns its bitmap. Otherwise the oldest slot is evicted when
	 * the cache is full, a new unloaded slot is appended, cacheIndex is moved back about one
	 * screen so the loader resumes near the newest slots, cacheLoader is started, and null is
	 * returned; the bitmap arrives later through updateThumb.
	 */
	private Bitmap getCachedBitmap(ThumbItem item, ThumbInfo thumb)
	{
		synchronized(imageCache)
		{
			int size = imageCache.size();
			for(int i = 0; i < size; i++)
			{
				CacheImage image = imageCache.get(i);
				if(image.thumb == thumb)
				{
					if(image.loaded)
					{
						return image.bitmap;
					}
				}
			}
			//当前缓存内没有，创建一个空的，将加载线程复位
			if(imageCache.size() >= maxCacheSize)
			{
				imageCache.get(0).bitmap = null;
				imageCache.remove(0);
			}
			
			// Example: 30 slots and 6 visible rows of 4 columns give 30 - 24 = 6; cacheLoader
			// increments before reading, so it continues at index 7.
			cacheIndex = imageCache.size() - getItemCount();
			if(cacheIndex < 0)
			{
				cacheIndex = 0;
			}
			
			CacheImage image = new CacheImage();
			image.thumb = thumb;
			imageCache.add(image);
			startCacheLoader();
			//如果文件缩略图已经加载完，则简单开启全尺寸图片加载
			if(thumb.image.thumbBytes != null && fullSizeLoad)
			{
				startFileLoader();
			}
			return null;
		}
	}

	//当前界面需要多少个新的图片
	private int getItemCount()
	{
		// Counts header rows as full rows. Example: positions 3 to 8 visible with 4 columns give
		// (8 - 3 + 1) * 4 = 24; with nothing laid out the span is 0 and 15 is used.
		int firstIndex = listView.getFirstVisiblePosition();
		int size = Math.abs(listView.getLastVisiblePosition() - firstIndex + 1);
		if(size > 0)
		{
			return columns * size;
		}
		else
		{
			return 15;
		}
	}
	
	private void startCacheLoader()
	{
		// The running flag is set on the calling thread and cleared by the loader when it exits.
		if(!cacheLoaderRunning)
		{
			new Thread(cacheLoader).start();
			cacheLoaderRunning = true;
		}
	}
	
	/**
	 * Round-robin cursor into imageCache used by cacheLoader; getCachedBitmap rewinds it.
	 */
	private int cacheIndex = 0;
	private boolean fullSizeLoad = false;
	/**
	 * Walks imageCache round-robin, decoding each unloaded slot with ImageStore.loadThumbnail
	 * outside the lock and posting the bitmap to the main thread. It exits when every slot is
	 * loaded or on cancel, then clears its running flag and calls scheduleLoad to resume
	 * pre-caching.
	 */
	private Runnable cacheLoader = new Runnable(){
		public void run()
		{
			// Makes a running scanTask stop at its next check while visible cells are decoded.
			continueLoad = false;
			while(true)
			{
				CacheImage info;
				synchronized(imageCache)
				{
					boolean needWait = true;
					int size = imageCache.size();
					//当前可能还没有点击，没有图片需要加载
					for(int i = 0; i < size; i++)
					{
						CacheImage image = imageCache.get(i);
						if(!image.loaded)
						{
							needWait = false;
							break;
						}
					}
					if(needWait == true)
					{
						break;
					}
					// Example: with 5 slots and cacheIndex 4, the next slot read is (4 + 1) % 5 =
					// 0.
					cacheIndex++;
					cacheIndex %= imageCache.size();
					info = imageCache.get(cacheIndex);
				}
				//当前图片未加载时才加载
				if(!info.loaded)
				{
					// Marked before decoding so the slot is not picked again while its bitmap is
					// produced.
					info.loaded = true;
					final ThumbInfo thumb = info.thumb;
					//是否是全尺寸加载模式
					if(thumb.image.thumbBytes == null)
					{
						// Records whether the current image had no cached thumbnail bytes;
						// getCachedBitmap reads this to decide on starting fileLoader.
						fullSizeLoad = true;
					}
					else
					{
						fullSizeLoad = false;
					}
					final Bitmap bitmap = ImageStore.loadThumbnail(getContext(), thumb.image);
					
					info.bitmap = bitmap;
					
					//放到主线程加载图片
					handler.post(new Runnable(){
						@Override
						public void run()
						{
							// A cancel between decode and post drops the bitmap instead of
							// applying it.
							if(!loadCancelled)
							{
								updateThumb(thumb, bitmap);
							}
						}
					});
					
					// A 1 ms sleep between decodes yields to other threads.
					try{Thread.sleep(1);}catch(InterruptedException ex){}
				}
				
				if(loadCancelled)
				{
					break;
				}
			}
			cacheLoaderRunning = false;
			scheduleLoad();
		}
	};
	
	private void startFileLoader()
	{
		if(!fileLoaderRunning)
		{
			new Thread(fileLoader).start();
			fileLoaderRunning = true;
		}
	}
	
	private boolean fileLoaderRunning = false;
	/**
	 * Scans imageCache from the start on each pass for a slot that is unloaded and whose image
	 * already has thumbBytes, decodes it and posts it like cacheLoader. It exits when no such slot
	 * remains or on cancel, then clears its running flag and calls scheduleLoad.
	 */
	private Runnable fileLoader = new Runnable(){
		public void run()
		{
			continueLoad = false;
			CacheImage info = null;
			while(true)
			{
				synchronized(imageCache)
				{
					boolean foundFile = true;
					int size = imageCache.size();

					//查找缩略图已缓存但还未加载的图片
					for(int i = 0; i < size; i++)
					{
						info = imageCache.get(i);
						if(info.loaded)
						{
							continue;
						}
						if(info.thumb.image.thumbBytes == null)
						{
							continue;
						}
						
						foundFile = false;
						break;
					}
					if(foundFile == true)
					{
						break;
					}
				}
				if(info == null)
				{
					break;
				}
				//当前图片未加载时才加载
				if(!info.loaded)
				{
					info.loaded = true;
					final ThumbInfo thumb = info.thumb;
					final Bitmap bitmap = ImageStore.loadThumbnail(getContext(), thumb.image);
					
					info.bitmap = bitmap;
					
					//放到主线程加载图片
					handler.post(new Runnable(){
						@Override
						public void run()
						{
							if(!loadCancelled)
							{
								updateThumb(thumb, bitmap);
							}
						}
					});
					
					try{Thread.sleep(1);}catch(InterruptedException ex){}
				}
				
				if(loadCancelled)
				{
					break;
				}
			}
			fileLoaderRunning = false;
			scheduleLoad();
		}
	};
	
	/**
	 * Bound to the looper of the thread that constructed the page; every background result is
	 * posted through it.
	 */
	private Handler handler = new Handler();

	/**
	 * Finds the visible row holding this exact ThumbInfo and sets the bitmap on its cell; if the
	 * row has scrolled away nothing is drawn, and the cell shows the bitmap when it is rebound and
	 * hits the cache.
	 */
	private void updateThumb(ThumbInfo info, Bitmap bitmap)
	{
		int count = listView.getChildCount();
		for(int i = 0; i < count; i++)
		{
			View view = listView.getChildAt(i);
			ListItem item = (ListItem)view;
			ListItemInfo itemInfo = item.getItemInfo();
			if(itemInfo != null)
			{
				int findIndex = -1;
				for(int j = 0; j < itemInfo.thumbs.size(); j++)
				{
					if(itemInfo.thumbs.get(j) == info)
					{
						findIndex = j;
						break;
					}
				}
				if(findIndex != -1)
				{
					ThumbItem thumb = item.getThumbItem(findIndex);
					if(thumb != null)
					{
						thumb.setThumbBitmap(bitmap);
					}
					break;
				}
			}
		}
	}
	
	private boolean cacheLoaderRunning = false;
	/**
	 * Together with lastWidth, lets onSizeChanged skip the rebuild on the first layout and on
	 * height-only changes.
	 */
	private boolean firstLayout = true;
	private int lastWidth = 0;
	
	/**
	 * Indexed by Calendar.DAY_OF_WEEK, which runs from 1 (Sunday) to 7 (Saturday), so index 0 is
	 * never read.
	 */
	private String[] weekNames = new String[]{"周一", "周日", "周一", "周二", "周三", "周四", "周五", "周六"};
	/**
	 * Indexed by indexDay, which the header code only uses when it is 0 or 1.
	 */
	private String[] dayNames = new String[]{"今天", "昨天"};
	
	/**
	 * Each position maps to one ListItemInfo; all rows share one view type, so header and item
	 * rows recycle the same ListItem views, and getItem and getItemId return fixed values.
	 */
	class ImageAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return listItems.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = null;
			if(convertView == null)
			{
				view = new ListItem(getContext());
			}
			else
			{
				view = convertView;
			}
			ListItem item = (ListItem)view;
			// Applied on every bind because a recycled view may date from before the last setMode
			// call.
			item.setChooseMode(mode == MODE_CHOOSE);
			item.bind(listItems.get(position));
			if(position == 0)
			{
				item.onFirstItemBound();
			}
			return view;
		}
	}
	
//文件图片加载部分
	private class ProgressRunnable implements Runnable
	{
		public String message;
		
		/**
		 * Updates the dialog only when both a message and an open dialog exist; it touches a view,
		 * so it belongs on the main thread.
		 */
		@Override
		public void run()
		{
			if(message != null && progressDialog != null)
			{
				progressDialog.setMessage(message);
			}
		}
	};
	private ProgressRunnable progressTask = new ProgressRunnable();
	
	private Runnable pendingTask = null;
	/**
	 * Posts each progress callback to handler and shows current/total, such as 3/10, in the dialog
	 * if one is open.
	 */
	private ImageStore.ProgressListener processListener = new ImageStore.ProgressListener(){
		@Override
		public void onProgress(final int total, final int current)
		{
			handler.post(new Runnable(){
				@Override
				public void run()
				{
					if(progressDialog != null)
					{
						progressDialog.setMessage("正在处理图片..." + current + "/" + total);
					}
				}
			});
		}
	};
	/**
	 * Same as processListener, with the deletion message.
	 */
	private ImageStore.ProgressListener deleteListener = new ImageStore.ProgressListener(){
		
		@Override
		public void onProgress(final int total, final int current)
		{
			handler.post(new Runnable(){
				@Override
				public void run()
				{
					if(progressDialog != null)
					{
						progressDialog.setMessage("正在删除图片..." + current + "/" + total);
					}
				}
			});
		}
	};

	
//扫描文件完成情况
	private int lastVisibleIndex = 0;
	/**
	 * Once set, startScan does not start another scan.
	 */
	private boolean scanDone = false;
	private boolean scanRunning = false;
	/**
	 * Walks rows from the last visible row, wrapping to the start, and calls
	 * ImageStore.cacheThumbnail for each image that lacks thumbBytes. It stops on cancel, when
	 * continueLoad drops, or after visiting listItems.size() rows, which marks the scan done.
	 * Example: 10 rows starting at 7 visit 7, 8, 9, then 0 to 6.
	 */
	private Runnable scanTask = new Runnable(){
		@Override
		public void run()
		{
			int index = lastVisibleIndex;
			int count = 0;
			while(true)
			{
				// lastVisibleIndex is -1 when nothing is laid out; the range check skips that
				// step.
				if(index >= 0 && index < listItems.size())
				{
					ListItemInfo info = listItems.get(index);
					for(int i = 0; i < info.thumbs.size(); i++)
					{
						ThumbInfo thumb = info.thumbs.get(i);
						
						if(thumb.image.thumbBytes == null)
						{
							ImageStore.cacheThumbnail(getContext(), thumb.image);
						}
						
						if(loadCancelled == true)
						{
							break;
						}
						
						// continueLoad drops on a scroll change or when a loader thread starts,
						// ending the scan mid-row.
						if(continueLoad == false)
						{
							break;
						}
					}
				}
				count++;
				if(count >= listItems.size())
				{
					scanDone = true;
					break;
				}
				index++;
				index %= listItems.size();
				
				if(loadCancelled)
				{
					break;
				}
				
				if(continueLoad == false)
				{
					break;
				}
				
				try{Thread.sleep(1);}catch(InterruptedException ex){}
			}
			
			scanRunning = false;
		}
	};
	
	/**
	 * Starts pre-caching only when no loader thread runs, nothing is cancelled and the list is
	 * idle; it is called on scroll idle and when a loader finishes.
	 */
	private void scheduleLoad()
	{
		if(!cacheLoaderRunning && !fileLoaderRunning && !loadCancelled && !scrolling)
		{
			continueLoad = true;
			lastVisibleIndex = listView.getLastVisiblePosition();
			startScan();
		}
	}
	
	private void startScan()
	{
		// scanRunning keeps a second scan from starting while one is active.
		if(!scanRunning && !scanDone)
		{
			new Thread(scanTask).start();
			scanRunning = true;
		}
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data)
	{
		return false;
	}
	@Override
	public void onRestore()
	{
		
	}
	@Override
	public boolean onActivityKeyDown(int keyCode, KeyEvent event)
	{
		return false;
	}
	@Override
	public boolean onActivityKeyUp(int keyCode, KeyEvent event)
	{
		return false;
	}
	
	/**
	 * Cancels all background loading; running threads stop at their next check, and later posted
	 * bitmaps are ignored.
	 */
	@Override
	public void onClose()
	{
		super.onClose();
		loadCancelled = true;
	}
}
