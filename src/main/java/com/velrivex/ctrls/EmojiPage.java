/*
 * Builds a white panel of emoji pages: a ViewPager whose pages are 7-column GridViews, with a row
 * of page indicator images below it. The emoji data is loaded once at construction and split into
 * pages of twenty, and each page ends with a delete cell. Taps are passed to an
 * OnItemChooseListener as either a chosen emoji or a delete. Only the first two pages are built up
 * front; each time the last built page is selected, a message to the main-thread handler builds
 * the next one. The same handler redraws the indicators whenever a scroll settles.
 */
package com.velrivex.ctrls;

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
	private RelativeLayout contentLayout;
// 布局相关
	private GridView gridView;
	private RelativeLayout indicatorLayout;
	/**
	 * Built page grids, in page order. The pager adapter reads its count and views straight from
	 * this list, which only grows as pages are added lazily.
	 */
	private List<View> pageViews = new ArrayList<View>();
	private ViewPager viewPager;
	private MyPagerAdapter pagerAdapter;

// 数据相关
	private EmojiInfo[] emojis; // 所有的表情数据
	private int columns = 7;
	private int rows = 3;
	/**
	 * With 7 columns and 3 rows this is 20, so a full page shows 20 emojis plus the delete cell
	 * and fills all 21 cells. It is computed once when the field is initialized, so later changes
	 * to columns or rows do not change it.
	 */
	private int pageSize = columns * rows - 1; // 一页的表情数，-1是为了给最后一个位置放置删除按钮
	private int pageCount = 0; // 总页数
	/**
	 * Updated only when a scroll settles. It is the page whose indicator is highlighted.
	 */
	private int currentPage = 0; // 当前页,已经出现的页面

// 其他
	private static final int ROWS_PLACEHOLDER = 1;
	/**
	 * Handler message codes: ROWS_PLACEHOLDER redraws the indicators with arg1 as the highlighted
	 * page, and MSG_SELECT_PAGE builds the page whose index is in arg1.
	 */
	private static final int MSG_SELECT_PAGE = 2;
	/**
	 * Text of the synthetic delete cell. Both click handling and rendering compare an entry's text
	 * against it to tell the delete cell from a real emoji.
	 */
	private static final String DEL_BTN_TAG = "delEmojiBtn";

	private OnItemChooseListener itemChooseListener;

// 构造和初始化
	public EmojiPage(Context context)
	{
		super(context);
		init(context);
	}

	/**
	 * loadEmojis must run first, because setupPages and the indicator count depend on emojis and
	 * pageCount. The indicator layout must exist before the initial indicator message is handled.
	 */
	private void init(Context context)
	{
		setBackgroundColor(Color.WHITE);
		loadEmojis(context);

		RelativeLayout.LayoutParams rl;
		rl = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utils.scaleWidthPx(300));
		contentLayout = new RelativeLayout(context);
		contentLayout.setPadding(0,0,0,Utils.scaleWidthPx(20));
		addView(contentLayout);

		// The pager is 254 scaled pixels tall and sits 20 below the top of the content layout. The
		// indicator row is placed under it by id.
		rl = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.scaleWidthPx(254));
		rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rl.topMargin=Utils.scaleWidthPx(20);

		pagerAdapter = new MyPagerAdapter();
		viewPager = new ViewPager(getContext());
		viewPager.setId(R.id.ctrls_viewpage);
		viewPager.setAdapter(pagerAdapter);
		contentLayout.addView(viewPager, rl);
		viewPager.setOnPageChangeListener(new myOnPageChangeListener());

		// Builds the first one or two pages before the indicator row is added. Later pages are
		// built on demand from onPageSelected.
		setupPages();

// 指示器
		rl = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utils.scaleWidthPx(15));
		rl.addRule(RelativeLayout.BELOW, viewPager.getId());
		rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
		indicatorLayout = new RelativeLayout(context);
		indicatorLayout.setId(R.id.ctrls_pagestate);
		contentLayout.addView(indicatorLayout, rl);

		// Tells the pager that the initial pages exist, then queues an indicator redraw with page
		// 0 highlighted. The handler processes that message later on the main thread.
		pagerAdapter.notifyDataSetChanged();
		Message message = handler.obtainMessage();
		message.what = ROWS_PLACEHOLDER;
		message.arg1 = 0;
		message.sendToTarget();
	}

	private void loadEmojis(Context context)
	{
		SmileyParser parser = new SmileyParser(context);

		emojis = parser.getEmojis();
		// Rounds up: with 45 emojis and a page size of 20, 45 / 20 = 2, plus 1 for the remainder
		// of 5, gives 3 pages. Exactly 40 emojis give 2 pages.
		pageCount = emojis.length / pageSize + (emojis.length % pageSize != 0 ? 1 : 0);
		PLog.println("totalpage =" + pageCount);

		PLog.println("data.length =" + emojis.length);
	}

// 标准接口
	public void setOnItemChooseListener(OnItemChooseListener itemChooseListener)
	{
		this.itemChooseListener = itemChooseListener;
	}

// 事件
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Does nothing until a listener is set. The entry is read from the clicked EmojiItem
			// rather than from the adapter, whose getItem returns only the position.
			if(itemChooseListener != null)
			{
				EmojiInfo one = ((EmojiItem)view).emojiInfo;
				if(one != null)
				{
					// The delete cell is recognized by its text tag, not by its position, so this
					// works on full and partial pages alike.
					if(one.text.equals(DEL_BTN_TAG))
					{
						itemChooseListener.onDelete();
					}
					else
					{
						itemChooseListener.onEmojiChoose(one);
					}
				}
			}
		}
	};

	/**
	 * Keeps the indicator row and the lazily built pages in step with the pager.
	 */
	private class myOnPageChangeListener implements ViewPager.OnPageChangeListener
	{
		@Override
		public void onPageScrollStateChanged(int arg0)
		{
			// Reacting only to SETTLING redraws the indicator once per fling, using the pager's
			// current item at that moment.
			if(arg0 == ViewPager.SCROLL_STATE_SETTLING)
			{
				currentPage = viewPager.getCurrentItem();
				Message message = handler.obtainMessage();
				message.what = ROWS_PLACEHOLDER;
				message.arg1 = currentPage;
				message.sendToTarget();
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2)
		{
		}

		@Override
		public void onPageSelected(final int position)
		{
			// Builds one page ahead. When the selected page is the last one built and is not page
			// 0, page position + 1 is requested. For example, with pages 0 and 1 built, selecting
			// page 1 gives size 2 == 1 + 1, so page 2 is requested; selecting page 0 never
			// requests a build.
			if(pageViews.size() == position + 1 && position + 1 > 1)
			{
				//添加新页面
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						Message message = handler.obtainMessage();
						message.what = MSG_SELECT_PAGE;
						message.arg1 = position + 1;
						message.sendToTarget();
					}
				}).start();
			}
		}
	}

// 需要动态布局
	public void setupPages()
	{
		// Builds page 0 alone when every emoji fits on it (20 or fewer). Otherwise it builds pages
		// 0 and 1, so the next page is ready to swipe to.
		if(emojis != null && emojis.length <= pageSize)
		{
			addPage(0); // 一页就可以显示全部了
		}
		else
		{
			addPage(0);
			addPage(1);
		}
	}

	/**
	 * Creates the grid for one page, appends it to pageViews and wires the shared click listener.
	 * It does not notify the pager adapter, so each caller does that after adding pages.
	 */
	private void addPage(int page)
	{
		// gridView always ends up referring to the most recently built page.
		gridView = new GridView(getContext());
		PageAdapter adapter = new PageAdapter(getContext(), getPageEmojis(page));
		gridView.setAdapter(adapter);
		gridView.setNumColumns(columns);
		gridView.setVerticalSpacing(Utils.scaleWidthPx(20));
		gridView.setGravity(Gravity.CENTER);
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gridView.setBackgroundColor(0x00000000);
		gridView.setSelector(R.drawable.list_items_selecter);

		pageViews.add(gridView);
		gridView.setOnItemClickListener(itemClickListener);
	}

	/**
	 * Returns one page's cells: that page's slice of emojis followed by a newly made delete cell.
	 * With 45 emojis, page 1 takes indices 20 to 39 plus delete, 21 cells. The last page, page 2,
	 * takes indices 40 to 44 plus delete, 6 cells.
	 */
	private ArrayList<EmojiInfo> getPageEmojis(int page)
	{
		ArrayList<EmojiInfo> list = new ArrayList<EmojiInfo>();

		if(emojis != null && (page + 1) * pageSize <= emojis.length)
		{
			for(int i = pageSize * page; i < (page + 1) * pageSize; i++)
			{
				list.add(emojis[i]);
			}

			EmojiInfo emoji = new EmojiInfo();
			emoji.resId = R.drawable.editpage_delete_smile_btn_out;
			emoji.text = DEL_BTN_TAG;
			list.add(emoji);
		}
		else
		{
			for(int i = pageSize * page; i < emojis.length; i++)
			{
				list.add(emojis[i]);
			}

			EmojiInfo emoji = new EmojiInfo();
			emoji.resId = R.drawable.editpage_delete_smile_btn_out;
			emoji.text = DEL_BTN_TAG;
			list.add(emoji);
		}

		return list;
	}

	/**
	 * Bound to the main looper, so page building and indicator drawing run on the UI thread
	 * whichever thread sent the message.
	 */
	private Handler handler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch(msg.what)
			{
				case ROWS_PLACEHOLDER:
				{
					if(indicatorLayout != null)
					{
						// The whole indicator row is rebuilt each time, with one image per page
						// and only the page in arg1 highlighted.
						indicatorLayout.removeAllViews();
						RelativeLayout.LayoutParams rl = null;
						for(int i = 0; i < pageCount; i++)
						{
							rl = new RelativeLayout.LayoutParams(Utils.scaleWidthPx(30), LayoutParams.WRAP_CONTENT);
							rl.addRule(RelativeLayout.CENTER_VERTICAL);
							ImageView state = new ImageView(getContext());
							// Ids start at 1, so dot i can be laid out RIGHT_OF the previous dot,
							// whose id is i. The first dot has no such rule and sits at the left
							// of the row.
							state.setId(i + 1);
							if(i != 0)
							{
								rl.addRule(RelativeLayout.RIGHT_OF, i);
							}
							if(i == msg.arg1)
							{
								state.setImageResource(R.drawable.indicate_1);
							}
							else
							{
								state.setImageResource(R.drawable.indicate_2);
							}
							indicatorLayout.addView(state, rl);
						}
					}
					break;
				}

				case MSG_SELECT_PAGE:
				{
					// Requests past the last page are ignored, so selecting the final page builds
					// nothing.
					if(msg.arg1 < pageCount)
					{
						addPage(msg.arg1);
						pagerAdapter.notifyDataSetChanged();
					}
					break;
				}
			}
		}
	};

// 适配器
	class MyPagerAdapter extends PagerAdapter
	{

		/**
		 * Removes the page view from the pager but keeps it in pageViews, so instantiateItem can
		 * add the same view back later.
		 */
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2)
		{
			((ViewPager)arg0).removeView(pageViews.get(arg1));
		}

		@Override
		public void finishUpdate(View arg0)
		{
		}

		@Override
		public int getCount()
		{
			return pageViews.size();
		}

		/**
		 * Each page view serves as its own page key, which is why isViewFromObject compares by
		 * identity.
		 */
		@Override
		public Object instantiateItem(View arg0, int arg1)
		{
			((ViewPager)arg0).addView(pageViews.get(arg1), 0);
			return pageViews.get(arg1);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1)
		{
		}

		@Override
		public Parcelable saveState()
		{
			return null;
		}

		@Override
		public void startUpdate(View arg0)
		{
		}
	}

	/**
	 * Adapter for one page's grid. Its list comes from getPageEmojis and is not changed
	 * afterwards.
	 */
	private class PageAdapter extends BaseAdapter
	{
		ArrayList<EmojiInfo> emojis;

		public PageAdapter(Context context, ArrayList<EmojiInfo> emojis)
		{
			this.emojis = emojis;
		}

		@Override
		public int getCount()
		{
			return emojis.size();
		}

		/**
		 * getItem and getItemId both return the position; the entry for a cell is read from its
		 * EmojiItem view instead.
		 */
		@Override
		public Object getItem(int position)
		{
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
			// A null observer is ignored instead of being passed to the base class.
			if(observer != null)
			{
				super.unregisterDataSetObserver(observer);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Reuses a recycled EmojiItem when one is given. Either way, setEmoji rebinds the view
			// to this position's entry.
			if(convertView == null)
			{
				convertView = new EmojiItem(getContext());
			}

			((EmojiItem)convertView).setEmoji(emojis.get(position));

			return convertView;
		}
	}

// 子视图
	class EmojiItem extends RelativeLayout
	{
		private ImageView imageView;
		/**
		 * Public so that the click listener can read which entry this cell shows.
		 */
		public EmojiInfo emojiInfo;

		public EmojiItem(Context context)
		{
			super(context);
			initView(context);
		}

		private void initView(Context context)
		{
			RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rl.addRule(RelativeLayout.CENTER_IN_PARENT);
			imageView = new ImageView(context);
			addView(imageView, rl);
		}

		public void setEmoji(EmojiInfo emojiInfo)
		{
			this.emojiInfo = emojiInfo;
			// The delete cell is drawn with its own background drawable rather than its resId.
			// Other entries with a nonzero resId show that image. A null entry, or a resId of
			// zero, leaves the image view as it was.
			if(emojiInfo != null && emojiInfo.resId != 0 && emojiInfo.text.equals(DEL_BTN_TAG))
			{
				imageView.setBackgroundResource(R.drawable.emoji_del_btn);
			}
			else if(emojiInfo != null && emojiInfo.resId != 0)
			{
				imageView.setImageResource(emojiInfo.resId);
			}
		}
	}

// 内部接口
	public interface OnItemChooseListener
	{
		/**
		 * Called from grid clicks on the UI thread: onEmojiChoose receives the tapped entry, and
		 * onDelete is called for the delete cell.
		 */
		void onEmojiChoose(EmojiInfo emojiInfo);

		void onDelete();
	}
}
