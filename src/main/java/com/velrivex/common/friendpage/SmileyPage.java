/*
 * Shows an emoji array as a horizontal pager of 4-by-2 grids with page dots below, and reports
 * taps to an OnSmileyItemChooseListener. Grids are built lazily: init builds one or two, and
 * selecting the last built page posts a message that builds the next. As a result pageViews grows
 * while pageCount stays fixed. A main-looper handler both builds pages and redraws the dots, so
 * that view work runs on the UI thread.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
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
import com.velrivex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager of emoji grids with a page indicator below it.
 */
public class SmileyPage extends RelativeLayout {

	public SmileyPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SmileyPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Field initializers set emojis to an empty array first, so this assignment must come before
	 * init, which sizes and fills the pages. The AttributeSet constructors keep the empty array,
	 * which gives one empty page and no dots.
	 */
	public SmileyPage(Context context, EmojiInfo[] emojis) {
		super(context);
		this.emojis = emojis;
		init(context);
	}

	/**
	 * The pager needs its id before the indicator can be placed BELOW it, and pageCount must be
	 * set before any dot redraw. The first refresh passes arg1 0 so that page 0's dot starts
	 * highlighted.
	 */
	private void init(Context context) {
		this.setBackgroundColor(Color.WHITE);
		computePageCount(context);
		LayoutParams rlParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, Utils.scaleDp(466));
		pagerContainer = new RelativeLayout(context);
		pagerContainer.setGravity(Gravity.TOP);
		addView(pagerContainer);
		rlParams = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.scaleDp(340));
		rlParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rlParams.topMargin = Utils.scaleDp(10);

		pagerAdapter = new MyPagerAdapter();

		viewPager = new ViewPager(this.getContext());
		viewPager.setId(R.id.smileypage_viewpager_id);
		viewPager.setAdapter(pagerAdapter);

		pagerContainer.addView(viewPager, rlParams);
		viewPager.addOnPageChangeListener(new myOnPageChangeListener());

		loadInitialPages();

		rlParams = new LayoutParams(LayoutParams.WRAP_CONTENT, Utils.scaleWidthPx(15));
		rlParams.addRule(RelativeLayout.BELOW, viewPager.getId());
		rlParams.addRule(CENTER_HORIZONTAL);
		indicatorLayout = new RelativeLayout(context);
		pagerContainer.addView(indicatorLayout, rlParams);
		// The adapter's getCount is the size of pageViews, so this call picks up the pages
		// loadInitialPages just built.
		pagerAdapter.notifyDataSetChanged();

		Message msg = handler.obtainMessage();
		msg.what = MSG_INDICATOR_REFRESH;
		msg.arg1 = 0;
		msg.sendToTarget();
	}
	
	/**
	 * Number of pages, counting a partly filled last page.
	 */
	private void computePageCount(Context context) {
		// Example: 19 emojis with pageSize 8 give 2 full pages plus 1 for the 3 left over, so 3
		// pages; 16 emojis give exactly 2.
		int fullPageCount = emojis.length / pageSize;
		pageCount = fullPageCount + (emojis.length % pageSize != 0 ? 1 : 0);
	}

	public void setOnItemChooseListener(OnSmileyItemChooseListener listener) {
		itemChooseListener = listener;
	}

	/**
	 * With 8 or fewer emojis, including none, only page 0 is built; otherwise pages 0 and 1 are
	 * built, and later pages come from MSG_PAGE_SELECTED.
	 */
	public void loadInitialPages() {
		if(emojis != null && emojis.length <= pageSize) {
			createPage(0);
		} else {
			createPage(0);
			createPage(1);
		}
	}

	/**
	 * Each call appends to pageViews, so pages must be created in index order for a pager position
	 * to match the slice from getPageItems. The gridView field keeps only the latest grid.
	 */
	private void createPage(int index) {
		gridView = new GridView(getContext());
		PageAdapter pageAdapter = new PageAdapter(getContext(), getPageItems(index));
		gridView.setAdapter(pageAdapter);
		gridView.setNumColumns(columns);
		gridView.setHorizontalSpacing(Utils.scaleDp(38));
		gridView.setVerticalSpacing(Utils.scaleDp(68));
		gridView.setGravity(Gravity.CENTER);
		gridView.setBackgroundColor(Color.TRANSPARENT);
		gridView.setSelector(R.drawable.list_items_selecter);
		pageViews.add(gridView);
		gridView.setOnItemClickListener(itemClickListener);
	}
	
	/**
	 * Takes indexes from index*pageSize up to but not including (index+1)*pageSize, cut off at the
	 * array end. Example: 19 emojis with index 2 give indexes 16 to 18.
	 */
	private ArrayList<EmojiInfo> getPageItems(int index) {
		ArrayList<EmojiInfo> list = new ArrayList<EmojiInfo>();
		if(emojis != null && (index+1)*pageSize <= emojis.length) {
			for (int i = pageSize*index; i < (index + 1) * pageSize; i++) {
				list.add(emojis[i]);
			}
		} else {
			for (int i = pageSize*index; i < emojis.length; i++) {
				list.add(emojis[i]);
			}
		}
		return list;
	}

	class MyPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position), 0);
			return pageViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == (object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	private class myOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int state) {
			// The value 2 is ViewPager.SCROLL_STATE_SETTLING, so the dots update once a swipe is
			// released and its target item is known.
			if (state == 2) {
				currentPage = viewPager.getCurrentItem();
				Message msg = handler.obtainMessage();
				msg.what = MSG_INDICATOR_REFRESH;
				msg.arg1 = currentPage;
				msg.sendToTarget();
			}
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		// Reaching the last created page asks for the next one to be built
		public void onPageSelected(final int position) {
			// Example: pages 0 and 1 exist and page 1 is selected, so size 2 equals 1 + 1 and page
			// 2 is requested; the handler drops the request unless 2 is below pageCount. Selecting
			// page 0 never triggers this.
			if (pageViews.size() == (position + 1) && position+1 > 1) {
				// The message is sent from a new thread, but the handler runs on the main looper,
				// so createPage still runs on the UI thread.
				new Thread(new Runnable() {
					public void run() {
						Message msg = handler.obtainMessage();
						msg.what = MSG_PAGE_SELECTED;
						msg.arg1 = position + 1;
						msg.sendToTarget();
					}
				}).start();
			}
		}

	}

	/**
	 * One grid cell: a fixed-size ImageView centred on a selectable background. It keeps its
	 * EmojiInfo so the click listener can read it back.
	 */
	class EmojiItem extends RelativeLayout {
		public EmojiItem(Context context) {
			super(context);
			initView(context);
		}

		private void initView(Context context) {
			this.setBackgroundResource(R.drawable.textview_white_selector3);
			LayoutParams rlParams = new LayoutParams(Utils.scaleDp(120), Utils.scaleDp(120));
			rlParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			imageView = new ImageView(context);
			addView(imageView, rlParams);
		}

		public void setEmojiInfo(EmojiInfo emojiInfo) {
			this.emojiInfo = emojiInfo;
			// The delete entry shows its drawable as a background rather than as a decoded bitmap;
			// null info or resId 0 sets no image.
			if (emojiInfo != null && emojiInfo.resId != 0 && emojiInfo.text.equals(DEL_EMOJI_TAG)) {
				imageView.setBackgroundResource(R.drawable.emoji_del_btn);
			} else if (emojiInfo != null && emojiInfo.resId != 0) {
				Bitmap img = loadScaledBitmap(emojiInfo.resId, 140);
				if(img != null) {
					imageView.setImageBitmap(img);
				}
			}
		}

		public EmojiInfo emojiInfo;
		private Handler handler = new Handler();
		private ImageView imageView;
	}

	private class PageAdapter extends BaseAdapter {

		public PageAdapter(Context context, ArrayList<EmojiInfo> list) {
			emojiList = list;
		}

		@Override
		public int getCount() {
			return emojiList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			if (observer != null) {
				super.unregisterDataSetObserver(observer);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell is reused when the grid offers one, and either way it is rebound to
			// the entry at this position.
			View v = convertView;
			if (convertView == null) {
				EmojiItem emojiItem = new EmojiItem(getContext());
				v = emojiItem;
			}
			((EmojiItem) v).setEmojiInfo(emojiList.get(position));
			return v;
		}

		ArrayList<EmojiInfo> emojiList;
	}

	/**
	 * The first decode only fills outWidth and outHeight, without allocating pixels. Example: a
	 * 200x180 image with maxSize 140 gives maxNum 200, so inSampleSize 2 yields 100x90, while a
	 * 120x120 image decodes at full size. RGB_565 takes 2 bytes per pixel and has no alpha.
	 */
	public Bitmap loadScaledBitmap(int resId, int maxSize) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), resId, opts);

		opts.inDither = false;
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		int maxNum = opts.outWidth > opts.outHeight ? opts.outWidth
				: opts.outHeight;
		Log.i("aaa", "setItemInfo: " + maxNum);

		opts.inJustDecodeBounds = false;
		if (maxNum > maxSize) {
			opts.inSampleSize = 2;
		}
		return BitmapFactory.decodeResource(getResources(), resId, opts);
	}
	
	private ViewPager viewPager;
	private List<View> pageViews = new ArrayList<View>();
	private RelativeLayout pagerContainer;
	private RelativeLayout indicatorLayout;

	private EmojiInfo[] emojis = new EmojiInfo[0];
	private MyPagerAdapter pagerAdapter;
	private GridView gridView;
	private int columns = 4;
	private int rows = 2;
	private int pageSize = rows * columns;
	private int pageCount = 0;
	private static final String DEL_EMOJI_TAG = "delEmojiBtn";

	private int currentPage = 0;

	private OnSmileyItemChooseListener itemChooseListener;

	private static final int MSG_INDICATOR_REFRESH = 1;
	private static final int MSG_PAGE_SELECTED = 2;

	private Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_INDICATOR_REFRESH: {
				// Draws one dot per page in pageCount, whether that page is built or not, so the
				// full count shows from the start.
				if (indicatorLayout != null) {
					indicatorLayout.removeAllViews();
					for (int i = 0; i < pageCount; i++) {
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
								Utils.scaleWidthPx(30),
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						params.addRule(RelativeLayout.CENTER_VERTICAL);
						ImageView iView = new ImageView(getContext());
						// Ids start at 1 so that dot i can sit RIGHT_OF the dot whose id is i; dot
						// 0 has no such rule.
						iView.setId(i + 1);
						if (i != 0) {
							params.addRule(RelativeLayout.RIGHT_OF, i);
						}
						if (i == msg.arg1) {
							iView.setImageResource(R.drawable.indicate_1);
						} else {
							iView.setImageResource(R.drawable.indicate_2);
						}
						indicatorLayout.addView(iView, params);
					}
				}
				break;
			}
			case MSG_PAGE_SELECTED: {
				// Requests past the end are dropped, so lazy building stops at page pageCount - 1.
				if (msg.arg1 < pageCount) {
					createPage(msg.arg1);
					pagerAdapter.notifyDataSetChanged();
				}
				break;
			}
			}
		}

	};

	/**
	 * Shared by every grid. It reads the EmojiInfo stored on the tapped EmojiItem instead of using
	 * the position, and does nothing until a listener is set.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (itemChooseListener != null) {
				EmojiInfo emojiInfo = ((EmojiItem) view).emojiInfo;
				if (emojiInfo != null) {
					if (emojiInfo.text.equals(DEL_EMOJI_TAG)) {
						itemChooseListener.onDeleteClick();
					} else {
						itemChooseListener.onEmojiChosen(emojiInfo);
					}
				}
			}
		}

	};
}
