/*
 * Shows an emoji keyboard: a ViewPager of 7-column, 3-row grids with a row of page dots below it.
 * Emojis come from SmileyParser at construction, and each page holds up to 20 of them plus a
 * delete cell in its last slot. Pages are built lazily: one or two at start, then one more each
 * time the user lands on the last page built so far. That next page is requested from a
 * short-lived thread and built by the main-looper handler, which also redraws the dots. A tap on a
 * cell reaches OnItemChooseListener as onEmojiChoose or onDelete.
 */
package com.velrivex.common.chatpage;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garmevio.communitylib.R;

import com.velrivex.common.emoji.EmojiInfo;
import com.velrivex.common.emoji.SmileyParser;
import com.velrivex.utils.Utils;
import com.garnefen.circle.PLog;

import java.util.ArrayList;
import java.util.List;

public class EmojiPage extends RelativeLayout
{
	private static final int MSG_SHOW_INDICATOR = 1;
	private static final int MSG_SELECT_PAGE = 2;
	private static final String DEL_EMOJI_TAG = "delEmojiBtn";
	
	private List<View> pageViews = new ArrayList<View>();
	private RelativeLayout pagerContainer;
	private ViewPager viewPager;
	private MyPagerAdapter pagerAdapter;
	private RelativeLayout indicatorContainer;
	private GridView currentGrid;
	private EmojiInfo[] emojis;
	
	private int columns = 7;
	private int rows = 3;
	private int pageSize = rows * columns - 1;//添加一个删除表情按钮所以-1
	/**
	 * pageCount is the total the emoji list needs, and it can exceed the number of pages built so
	 * far in pageViews.
	 */
	private int pageCount = 0;
	private int currentPage = 0;
	
	private OnItemChooseListener listener;
	
	/**
	 * The view is cast to EmojiItem, which PageAdapter always returns. The delete cell is
	 * recognised only by its text equalling DEL_EMOJI_TAG.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			if(listener != null)
			{
				EmojiInfo emoji = ((EmojiItem)view).emojiInfo;
				if(emoji != null)
				{
					if (emoji.text.equals(DEL_EMOJI_TAG))
					{
						listener.onDelete();
					}
					else
					{
						listener.onEmojiChoose(emoji);
					}
				}
			}
		}
	};
	
	public EmojiPage(Context context)
	{
		super(context);
		
		initViews(context);
	}
	
	private void initViews(Context context)
	{
		this.setBackgroundColor(Color.WHITE);
		
		loadEmojis(context);
		
		RelativeLayout.LayoutParams lp = null;
		lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, Utils.getScaledPixel(300));
		pagerContainer = new RelativeLayout(context);
		pagerContainer.setPadding(0, 0, 0, Utils.getScaledPixel(20));
		addView(pagerContainer);
		lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, Utils.getScaledPixel(254));
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp.topMargin = Utils.getScaledPixel(20);
		pagerAdapter = new MyPagerAdapter();
		viewPager = new ViewPager(getContext());
		viewPager.setId(R.id.chatpage_emoji_viewpage);
		viewPager.setAdapter(pagerAdapter);
		pagerContainer.addView(viewPager, lp);
		viewPager.setOnPageChangeListener(new myOnPageChangeListener());
		loadInitialPages();
		
		lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				Utils.getScaledPixel(15));
		lp.addRule(RelativeLayout.BELOW, viewPager.getId());
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		indicatorContainer = new RelativeLayout(context);
		indicatorContainer.setId(R.id.chatpage_emoji_pagestate);
		pagerContainer.addView(indicatorContainer, lp);
		
		// This notify lets the ViewPager pick up the pages that loadInitialPages added after
		// setAdapter.
		pagerAdapter.notifyDataSetChanged();
		// The first dot row is drawn through the handler with arg1 0, so the first page shows as
		// current.
		Message msg = handler.obtainMessage();
		msg.what = MSG_SHOW_INDICATOR;
		msg.arg1 = 0;
		msg.sendToTarget();
		
	}
	
	private void loadEmojis(Context context)
	{
		emojis = new SmileyParser(context).getEmojiInfos();
		// This is ceiling division: 45 emojis give 45 / 20 = 2 full pages plus one page for the
		// remaining 5, so 3 pages. An empty list gives 0 pages.
		pageCount = emojis.length / pageSize + (emojis.length % pageSize != 0 ? 1 : 0);
		PLog.log("totalpage =" + pageCount);
		PLog.log("data.length =" + emojis.length);
	}
	
	public void setOnItemChooseListener(OnItemChooseListener listener)
	{
		this.listener = listener;
	}
	
	public void loadInitialPages()
	{
		// With 20 or fewer emojis one page holds them all; an empty list still gets one page
		// holding only the delete cell. Otherwise the first two pages are built so the user can
		// swipe to the second.
		if (emojis != null && emojis.length <= pageSize)
		{
			addGridPage(0);
		}
		else
		{
			addGridPage(0);
			addGridPage(1);
		}
	}
	
	/**
	 * Each call appends a grid to pageViews, so pages must be added in the order 0, 1, 2… for a
	 * list index to match its page number. currentGrid ends up holding the last grid built.
	 */
	private void addGridPage(int currentPage)
	{
		currentGrid = new GridView(getContext());
		PageAdapter adapter = new PageAdapter(getContext(), buildPageItems(currentPage));
		currentGrid.setAdapter(adapter);
		currentGrid.setNumColumns(columns);
		currentGrid.setVerticalSpacing(Utils.getScaledPixel(20));
		currentGrid.setGravity(Gravity.CENTER);
		currentGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		currentGrid.setBackgroundColor(Color.TRANSPARENT);
		currentGrid.setSelector(R.drawable.list_items_selecter);
		pageViews.add(currentGrid);
		
		currentGrid.setOnItemClickListener(itemClickListener);
	}
	
	private ArrayList<EmojiInfo> buildPageItems(int page)
	{
		EmojiInfo emoji;
		ArrayList<EmojiInfo> items = new ArrayList<EmojiInfo>();
		// A full page takes 20 emojis, and the last, partial page takes the rest; with 45 emojis,
		// page 2 gets indices 40 to 44. Both branches append the same delete item as the final
		// cell.
		if (emojis != null && (page + 1) * pageSize <= emojis.length)
		{
			for (int i = page * pageSize; i < (page + 1) * pageSize; i++)
			{
				items.add(emojis[i]);
			}
			emoji = new EmojiInfo();
			emoji.resId = R.drawable.editpage_delete_smile_btn_out;
			emoji.text = DEL_EMOJI_TAG;
			items.add(emoji);
		}
		else
		{
			for (int i = page * pageSize; i < emojis.length; i++)
			{
				items.add(emojis[i]);
			}
			emoji = new EmojiInfo();
			emoji.resId = R.drawable.editpage_delete_smile_btn_out;
			emoji.text = DEL_EMOJI_TAG;
			items.add(emoji);
		}
		return items;
	}
	
	/**
	 * Serves grids that are already built from pageViews, so getCount is the number of pages
	 * loaded, not pageCount. Each page's view is itself added to and removed from the ViewPager.
	 */
	class MyPagerAdapter extends PagerAdapter
	{
		@Override
		public int getCount()
		{
			return pageViews.size();
		}
		
		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			return arg0 == arg1;
		}
		
		@Override
		public Object instantiateItem(View container, int position)
		{
			((ViewPager) container).addView(pageViews.get(position), 0);
			return pageViews.get(position);
		}
		
		@Override
		public void destroyItem(View container, int position,
				Object object)
		{
			((ViewPager) container).removeView(pageViews.get(position));
		}
		
		@Override
		public void finishUpdate(View arg0)
		{
			
		}
		
		@Override
		public Parcelable saveState()
		{
			return null;
		}
		
		@Override
		public void restoreState(Parcelable state, ClassLoader loader)
		{
			
		}
		
		@Override
		public void startUpdate(View arg0)
		{
			
		}
	}
	
	/**
	 * The handler is bound to the main looper, so the background thread in onPageSelected can post
	 * here and the grid is built and the adapter notified on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case MSG_SHOW_INDICATOR:
					if (indicatorContainer != null) {
						indicatorContainer.removeAllViews();

						// Dots get ids 1 to pageCount, and each dot after the first sits RIGHT_OF
						// the previous id to form a row. The dot at index arg1 uses indicate_1 and
						// the rest use indicate_2.
						for (int i = 0; i < pageCount; i++) {
							RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
									Utils.getScaledPixel(30), RelativeLayout.LayoutParams.WRAP_CONTENT);
							lp.addRule(RelativeLayout.CENTER_VERTICAL);

							ImageView indicator = new ImageView(getContext());
							indicator.setId(i + 1);
							if (i != 0) {
								lp.addRule(RelativeLayout.RIGHT_OF, i);
							}
							if (i == msg.arg1) {
								indicator.setImageResource(R.drawable.indicate_1);
							} else {
								indicator.setImageResource(R.drawable.indicate_2);
							}

							indicatorContainer.addView(indicator, lp);
						}
					}
					break;
				case MSG_SELECT_PAGE://加载下一页表情
					// A request past the last page is ignored: with 3 pages, landing on page 2
					// asks for page 3, which fails 3 < 3.
					if(msg.arg1 < pageCount)
					{
						addGridPage(msg.arg1);
						pagerAdapter.notifyDataSetChanged();
					}
					break;
			}
		}
	};
	
	private class myOnPageChangeListener implements ViewPager.OnPageChangeListener
	{
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2)
		{
			
		}
		
		@Override
		public void onPageSelected(final int page)
		{
			// The next page is loaded only when the selected page is the last one built and is not
			// page 0. With pages 0 and 1 built, selecting page 1 requests page 2.
			if(pageViews.size() == page + 1 && page + 1 > 1)
			{
				new Thread(new Runnable() {
					
					@Override
					public void run()
					{
						Message msg = handler.obtainMessage();
						msg.what = MSG_SELECT_PAGE;
						msg.arg1 = page + 1;
						msg.sendToTarget();
					}
				}).start();
			}
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0)
		{
			// The dots are redrawn when a swipe starts settling, using the pager's current item at
			// that moment.
			if (arg0 == ViewPager.SCROLL_STATE_SETTLING) {
				currentPage = viewPager.getCurrentItem();
				Message msg = handler.obtainMessage();
				msg.what = MSG_SHOW_INDICATOR;
				msg.arg1 = currentPage;
				msg.sendToTarget();
			}
		}
	}
	
	class EmojiItem extends RelativeLayout
	{
		private ImageView imageView;
		public EmojiInfo emojiInfo;
		
		public EmojiItem(Context context)
		{
			super(context);
			
			initViews(context);
		}
		
		private void initViews(Context context)
		{
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			imageView = new ImageView(context);
			this.addView(imageView, lp);
		}
		
		public void setEmoji(EmojiInfo emoji)
		{
			emojiInfo = emoji;
			// The delete cell is drawn with the emoji_del_btn background instead of its own resId,
			// and other cells show their resId as the image. Both cases need a non-zero resId.
			if(emojiInfo != null && emojiInfo.resId != 0 && emojiInfo.text.equals(DEL_EMOJI_TAG))
			{
				imageView.setBackgroundResource(R.drawable.emoji_del_btn);
			}
			else if(emojiInfo != null && emojiInfo.resId != 0)
			{
				imageView.setImageResource(emojiInfo.resId);
			}
		}
	}
	
	private class PageAdapter extends BaseAdapter
	{
		ArrayList<EmojiInfo> items;
		
		public PageAdapter(Context context, ArrayList<EmojiInfo> lists)
		{
			items = lists;
		}
		
		@Override
		public int getCount()
		{
			return items.size();
		}
		
		@Override
		public Object getItem(int position)
		{
			// getItem returns the position, not the EmojiInfo, so the click listener reads the
			// emoji from the EmojiItem view instead.
			return position;
		}
		
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		@Override
		public void unregisterDataSetObserver(DataSetObserver observer)
		{
			if (observer != null)
			{
				super.unregisterDataSetObserver(observer);
			}
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			EmojiItem item;
			if (convertView == null)
			{
				item = new EmojiItem(getContext());
			}
			else
			{
				item = (EmojiItem) convertView;
			}
			
			item.setEmoji(items.get(position));
			
			return item;
		}
	}
	
	public interface OnItemChooseListener
	{
		public void onEmojiChoose(EmojiInfo emoji);

		/**
		 * 删除按钮点击后回调
		 */
		public void onDelete();
	}
}
