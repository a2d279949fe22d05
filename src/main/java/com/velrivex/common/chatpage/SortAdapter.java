/*
 * Feeds a ListView with rows built from SortItemInfo, each row being a letter header above an
 * icon, a name and extra text. getView binds a reused or new ListItem and shows the header only on
 * the first row of each initial letter. Icons come from a MemoryCache; on a miss a placeholder is
 * shown and, unless paused, DnImg downloads the bitmap, caches it and posts it to the main thread.
 * setPaused(false) reloads missing icons for the visible rows of the ListView captured in getView,
 * and clearCache empties the cache and shuts down the loader's executors.
 */
package com.velrivex.common.chatpage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.ctrls.RoundedImageView;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;

import java.util.ArrayList;
import java.util.List;

public class SortAdapter extends BaseAdapter
{
	/**
	 * Must be non-null before the list asks for its count; setItems swaps it without notifying,
	 * while updateItems also refreshes the list.
	 */
	private List<SortItemInfo> items = null;
	private DnImg imageLoader = new DnImg();
	/**
	 * While true, bind shows placeholders without starting downloads, and pending updates skip
	 * applying bitmaps.
	 */
	private boolean paused = false;
	private Context context;
	/**
	 * Every ListItem that is constructed adds itself here.
	 */
	private ArrayList<ListItem> listItems = new ArrayList<ListItem>();
	private MemoryCache memoryCache = new MemoryCache();
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public SortAdapter(Context context, List<SortItemInfo> datas)
	{
		this.context = context;
		items = datas;
	}
	
	public void setItems(List<SortItemInfo> items)
	{
		this.items = items;
	}
	
	public void updateItems(List<SortItemInfo> items)
	{
		this.items = items;
		notifyDataSetChanged();
	}

	/**
	 * Captured from the parent of the first getView call; UpdateRunable does nothing until then.
	 */
	private ListView listView;
	
	private UpdateRunable updateRunnable;

	/**
	 * Pausing only sets the flag. Resuming cancels the previous UpdateRunable, so its late
	 * callbacks stop applying bitmaps, and runs a new one directly on the caller's thread instead
	 * of posting it.
	 */
	public void setPaused(boolean paused)
	{
		this.paused = paused;
		if(this.paused == false)
		{
			if(updateRunnable != null)
			{
				updateRunnable.cancel();
			}
			updateRunnable = new UpdateRunable();
			updateRunnable.run();
		}
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Positions double as ids, so an item's id changes when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		SortItemInfo data = items.get(position);
		View view = convertView;
		if(view == null)
		{
			view = new ListItem(context);
		}
		// Assumes the parent is a ListView; any other parent fails the cast.
		if(this.listView == null)
		{
			this.listView = (ListView)parent;
		}
		ListItem item = null;
		if(view != null && view instanceof ListItem)
		{
			item = (ListItem)view;
			if(data != null)
			{
				item.bind(data);
			}
		}
		// The header shows only on the first row whose sort-key initial matches. getSortLetter
		// and getPositionForLetter both upper-case the first char, so a key starting "b"
		// matches 'B'. A null or empty sortKey throws.
		int section = getSortLetter(position);
		int trueSection = getPositionForLetter(section);
		if(item != null)
		{
			if(position == trueSection)
			{
				item.setTitleVisible(true);
			}
			else
			{
				item.setTitleVisible(false);
			}
		}
		return view;
	}
	
	/**
	 * Returns the char code of the upper-cased first sortKey character, e.g. "carl" gives 'C',
	 * which is 67.
	 */
	public int getSortLetter(int position)
	{
		String letter = items.get(position).getSortKey();
		return letter.toUpperCase().charAt(0);
	}

	/**
	 * Linear scan for the first row whose upper-cased initial equals section, or -1 if none. For
	 * keys Amy, Bob, Ben, section 'B' returns 1, so row 2 gets no header. It runs once per
	 * getView, making each bind O(n).
	 */
	public int getPositionForLetter(int section)
	{
		for(int i = 0; i < getCount(); i++)
		{
			String sortStr = items.get(i).getSortKey();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if(firstChar == section)
			{
				return i;
			}
		}

		return -1;
	}


	@SuppressLint("DefaultLocale")
	public String getFirstLetter(String str)
	{
		String regEx = "[A-Z]";
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		return sortStr.matches(regEx) ? sortStr : "#";
	}

	class ListItem extends LinearLayout
	{
		public SortItemInfo itemInfo;

		public ListItem(Context context)
		{
			super(context);
			initViews(context);
		}

		private RoundedImageView iconView;
		private TextView titleView;
		private TextView subtitleView;
		private TextView nameView;
		private TextView extraView;
		/**
		 * Builds a vertical stack: a 50-unit header, then a 150-unit row holding the round icon on
		 * the left, a name/subtitle block to its right and the extra text near the right edge, 100
		 * units in; all sizes go through Utils.scaleWidthPx.
		 */
		final protected void initViews(Context context)
		{
			setOrientation(VERTICAL);
			LayoutParams dragViewLayoutParams = null;
			RelativeLayout layout = null;
			
			dragViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.scaleWidthPx(50));
			titleView = new TextView(context);
			titleView.setTextSize(14);
			titleView.setTextColor(0xff666666);
			titleView.setBackgroundColor(0xffeeeeee);
			titleView.setPadding(Utils.scaleWidthPx(20), 0, 0, 0);
			titleView.setGravity(Gravity.CENTER_VERTICAL);
			this.addView(titleView, dragViewLayoutParams);
			
			dragViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.scaleWidthPx(150));
			layout = new RelativeLayout(context);
			Drawable bgDrawable = Utils.createStateDrawable3(context, R.drawable.chat_list_item_bg_normal, R.drawable.chat_list_item_bg_hover);
			layout.setBackgroundDrawable(bgDrawable);
			this.addView(layout, dragViewLayoutParams);
			
			RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(Utils.scaleWidthPx(90), Utils.scaleWidthPx(90));
			iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
			iconParams.leftMargin = Utils.scaleWidthPx(20);
			iconView = new RoundedImageView(context);
			iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The id lets the name block be laid out RIGHT_OF the icon.
			iconView.setId(R.id.chatpage_icon02);
			iconView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.head_icon));
			iconView.setOval(true);
			layout.addView(iconView, iconParams);
			
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			p.addRule(RelativeLayout.CENTER_VERTICAL);
			p.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
			p.leftMargin = Utils.scaleWidthPx(20);
			
			RelativeLayout nameLayout = new RelativeLayout(context);
			layout.addView(nameLayout, p);
			
			RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			nameView = new TextView(context);
			nameView.setTextSize(19);
			nameView.setId(R.id.chatpage_name);
			nameView.setSingleLine();
			nameView.setMaxWidth(Utils.scaleWidthPx(450));
			nameView.setEllipsize(TextUtils.TruncateAt.END);
			nameView.setTextColor(0xff000000);
			nameLayout.addView(nameView, nameParams);
			
			nameParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			nameParams.addRule(RelativeLayout.BELOW, nameView.getId());
			nameParams.topMargin = Utils.scaleWidthPx(20);
			subtitleView = new TextView(context);
			subtitleView.setTextSize(14);
			subtitleView.setTextColor(0xff999999);
			// The subtitle starts GONE; bind sets its text but never its visibility.
			subtitleView.setVisibility(View.GONE);
			nameLayout.addView(subtitleView, nameParams);
			
			RelativeLayout.LayoutParams infoParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			infoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			infoParams.addRule(RelativeLayout.CENTER_VERTICAL);
			infoParams.rightMargin = Utils.scaleWidthPx(20 + 80);
			extraView = new TextView(context);
			extraView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			extraView.setTextColor(0xff999999);
			layout.addView(extraView, infoParams);
			
			listItems.add(this);
		}

		public void bind(SortItemInfo data)
		{
			itemInfo = data;
			// The header shows the whole sortKey, not just its initial letter.
			titleView.setText(data.sortKey);
			nameView.setText(data.name);
			subtitleView.setText(data.subtitle);
			extraView.setText(data.extra == null ? "" : data.extra);
			if(data.iconUrl != null && data.iconUrl.length() > 0)
			{
				Bitmap bmp = memoryCache.getBitmap(data.iconUrl);
				if(bmp != null)
				{
					iconView.setImageBitmap(bmp);
				}
				else
				{
					iconView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.head_icon));
					if(paused == false)
					{
						// Downloads at 90 scaled px; onLoaded runs off the main thread, so the
						// bitmap is cached there and only the view update is posted.
						imageLoader.load(data.iconUrl, Utils.scaleWidthPx(90), new DnImg.OnDnImgListener()
						{
							@Override
							public void onProgress(String id, int count, int progress)
							{
								
							}
							
							@Override
							public void onLoaded(final String id, String filePath, final Bitmap bitmap)
							{
								memoryCache.putBitmap(id, bitmap);
								mainHandler.post(new Runnable()
								{
									@Override
									public void run()
									{
										// The row may have been rebound to another item during the
										// download, so the bitmap is applied only if the row still
										// shows that URL.
										if(itemInfo != null && id.equals(itemInfo.iconUrl))
										{
											iconView.setImageBitmap(bitmap);
										}
									}
								});
							}
						});
					}
				}
			}
			else
			{
				iconView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.head_icon));
			}
		}
		
		public void setTitleVisible(boolean visible)
		{
			titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	public void clearCache()
	{
		if(memoryCache != null)
			memoryCache.clearCache();
		if(imageLoader != null)
			imageLoader.shutdownExecutors();
	}

	/**
	 * Walks the visible positions and starts a 114-scaled-px download for each item whose icon is
	 * not cached, stopping early once cancelled; items are skipped while paused.
	 */
	private class UpdateRunable implements Runnable
	{
		private boolean cancelled = false;
		@Override
		public void run()
		{
			if(listView != null)
			{
				int first = listView.getFirstVisiblePosition();
				int last = listView.getLastVisiblePosition();
				for(int i = first; i <= last && cancelled == false; i++)
				{
					if(items != null && items.size() > i && paused == false)
					{
						SortItemInfo itemInfo = items.get(i);
						if(itemInfo != null && itemInfo.iconUrl != null)
						{
							Bitmap bmp = memoryCache.getBitmap(itemInfo.iconUrl);
							if(bmp == null)
							{
								imageLoader.load(itemInfo.iconUrl, Utils.scaleWidthPx(114), new DnImg.OnDnImgListener()
								{
									@Override
									public void onProgress(String id, int count, int progress)
									{
										
									}
									
									@Override
									public void onLoaded(final String id, String filePath, final Bitmap bitmap)
									{//回调在线程中
										memoryCache.putBitmap(id, bitmap);
										mainHandler.post(new Runnable()
										{
											@Override
											public void run()
											{
												// Rows are matched by URL over the current children,
												// not by position, because views are recycled and
												// scrolling may have moved the item.
												if(listView.getChildCount() > 0)
												{
													for(int i = 0; i < listView.getChildCount() && cancelled == false; i++)
													{
														View view = listView.getChildAt(i);
														if(view instanceof ListItem && paused == false)
														{
															SortItemInfo info = ((ListItem)view).itemInfo;
															String uid = info == null ? null : info.iconUrl;
															if(uid != null && uid.equals(id) && cancelled == false)
															{
																((ListItem)view).iconView.setImageBitmap(bitmap);
															}
														}
													}
												}
											}
										});
									}
								});
							}
						}
					}
				}
			}
		}
		
		/**
		 * Only stops further loop steps and bitmap application; downloads already started keep
		 * running and still fill the cache.
		 */
		public void cancel()
		{
			cancelled = true;
		}
	}
}
