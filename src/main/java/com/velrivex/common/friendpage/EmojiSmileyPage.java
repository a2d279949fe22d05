/*
 * Builds a paged emoji keyboard. Emojis from SmileyParser are split into grids of rows*columns-1
 * cells. Each page is a GridView with a delete button pinned over it, and the pages sit in a
 * ViewPager above a row of indicator dots. Only the first one or two pages are built up front;
 * landing on the last built page posts a message to the main-looper handler, which adds the next
 * page. The same handler redraws the dots after each settle, and taps on emoji cells and on the
 * delete button go to the registered OnSmileyItemChooseListener.
 */
package com.velrivex.common.friendpage;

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

public class EmojiSmileyPage extends RelativeLayout {

	private ViewPager viewPager;

	private List<View> pages = new ArrayList<View>();

	private MyPagerAdapter pagerAdapter;

	private int columns = 7;
	private int rows = 3;
	/**
	 * With the default 7 columns and 3 rows this is 20. It relies on rows and columns being
	 * declared above it, since field initialisers run in declaration order.
	 */
	private int pageSize = rows * columns - 1;
	// pageSize: emojis per page; the last grid cell holds the delete button

	private RelativeLayout container;
	private GridView gridView;

	private EmojiInfo[] emojis;
	/**
	 * Set in loadEmojis. It caps lazy page creation in the handler and sets how many indicator
	 * dots are drawn.
	 */
	private int totalPages = 0;
	/**
	 * The page the pager last settled on, sent to the handler as the dot to highlight.
	 */
	private int currentPage = 0;
	private RelativeLayout indicatorLayout;
	private static final int MSG_REFRESH_INDICATORS = 1;
	private static final int MSG_PAGE_SELECTED = 2;

	/**
	 * Text put on the extra last cell of every page, so the click and bind code can tell it apart
	 * from a real emoji.
	 */
	private static final String DEL_BUTTON_TAG = "delEmojiBtn";


	public EmojiSmileyPage(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		setBackgroundColor(0xfffafafa);

		// Must run before loadPages, which reads emojis, pageSize and totalPages.
		this.loadEmojis(context);

		//init container
		LayoutParams contrainerParams = new LayoutParams(-2, Utils.scalePx(350));
		container = new RelativeLayout(context);
		container.setPadding(0, 0, 0, Utils.scalePx(30));
		this.addView(container);

		LayoutParams vParams = new LayoutParams(-1, Utils.scalePx(360));
		vParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		vParams.topMargin = Utils.scalePx(30);
		pagerAdapter = new MyPagerAdapter();
		viewPager = new ViewPager(getContext());
		viewPager.setId(R.id.ctrls_viewpage);
		viewPager.setAdapter(pagerAdapter);
		container.addView(viewPager, vParams);

		viewPager.setOnPageChangeListener(new myOnPageChangeListener());

		loadPages();

		LayoutParams indicatorParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		indicatorParams.addRule(ALIGN_PARENT_BOTTOM);
		indicatorParams.addRule(CENTER_HORIZONTAL);

		indicatorLayout = new RelativeLayout(context);
		indicatorLayout.setId(R.id.ctrls_pagestate);
		container.addView(indicatorLayout, indicatorParams);

		// Pages were appended to the list after setAdapter, so the pager must be told that its
		// count changed.
		pagerAdapter.notifyDataSetChanged();

		// Posted rather than drawn inline, so the dots are drawn by the main-looper handler with
		// page 0 highlighted.
		Message msg = handler.obtainMessage();
		msg.what = MSG_REFRESH_INDICATORS;
		msg.arg1 = 0;
		msg.sendToTarget();
	}


	private void loadEmojis(Context context) {
		SmileyParser parser = new SmileyParser(context);
		emojis = parser.getEmojis();
		// Ceiling division. With pageSize 20, 45 emojis give 2 full pages plus 1 for the 5 left
		// over, so 3; exactly 40 gives 2.
		this.totalPages = emojis.length / pageSize + ((emojis.length % pageSize != 0) ? 1 : 0);

		PLog.println("totalpage =" + this.totalPages);
		PLog.println("data.length =" + emojis.length);
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (listener != null) {
				// Every cell comes from PageAdapter as an EmojiItem, so the cast holds. The delete
				// marker cell is filtered out here because deletion is reported by the delBtn
				// overlay.
				EmojiInfo info = ((EmojiItem) view).info;
				if (info != null && !info.text.equals(DEL_BUTTON_TAG)) {
					listener.onEmojiChosen(info);
				}
			}
		}
	};

	private OnClickListener deleteClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (listener != null) {
				listener.onDeleteClick();
			}
		}
	};


	private OnSmileyItemChooseListener listener;
	public void setOnItemChooseListener(OnSmileyItemChooseListener l) {
		listener = l;
	}

	public void loadPages() {
		// A second page is built up front only when the emojis overflow one page. Later pages are
		// added from onPageSelected through the handler.
		if (this.emojis == null || this.emojis.length > pageSize) {
			addPage(0);
			addPage(1);
		} else {
			// all emojis fit on the first page
			addPage(0);
		}
	}


	/**
	 * Builds one page: a grid of that page's items, plus the delete ImageView pinned to the
	 * bottom-right corner, then appends the page to pages. Pages must be added in index order,
	 * because MyPagerAdapter maps pager position straight to list index.
	 */
	private void addPage(int pId) {
		RelativeLayout page = new RelativeLayout(getContext());
		LayoutParams pageParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Overwritten on every call, so the field only refers to the grid of the most recently
		// added page.
		gridView = new GridView(getContext());
		PageAdapter adapter = new PageAdapter(getContext(), getPageItems(pId));
		gridView.setAdapter(adapter);
		gridView.setNumColumns(columns);
		gridView.setVerticalSpacing(Utils.scalePx(38));
		gridView.setGravity(Gravity.CENTER);
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gridView.setBackgroundColor(Color.TRANSPARENT);
		gridView.setSelector(R.drawable.list_items_selecter);

		gridView.setOnItemClickListener(itemClickListener);
		page.addView(gridView, pageParams);

		ImageView delBtn = new ImageView(getContext());
		LayoutParams params8 = new LayoutParams(Utils.scalePx(56), Utils.scalePx(56));
		params8.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params8.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params8.rightMargin = Utils.scalePxByWidth(28);
		params8.bottomMargin = Utils.scalePx(115);
		delBtn.setImageResource(R.drawable.emoji_del_btn);
		delBtn.setOnClickListener(deleteClickListener);


		page.addView(delBtn, params8);
		pages.add(page);
	}

	private ArrayList<EmojiInfo> getPageItems(int pId) {
		ArrayList<EmojiInfo> items = new ArrayList<EmojiInfo>();
		// The full-page branch applies when the page's end index lies within the array; with 45
		// emojis, page 1 takes indices 20..39. Otherwise page 2 takes the remainder, 40..44. Both
		// branches append the delete marker, so a page has at most pageSize+1 cells.
		if (emojis != null && (pId + 1) * pageSize <= emojis.length) {
			for (int i = pId * pageSize; i < (pId + 1) * pageSize; i++) {
				items.add(emojis[i]);
			}

			EmojiInfo tmp2 = new EmojiInfo();
			tmp2.resId = R.drawable.editpage_delete_smile_btn_out;
			tmp2.text = DEL_BUTTON_TAG;
			items.add(tmp2);
		} else {
			for (int i = pId * pageSize; i < emojis.length; i++) {
				items.add(emojis[i]);
			}

			EmojiInfo tmp2 = new EmojiInfo();
			tmp2.resId = R.drawable.editpage_delete_smile_btn_out;
			tmp2.text = DEL_BUTTON_TAG;
			items.add(tmp2);

		}
		return items;
	}



	/**
	 * Serves the prebuilt views in pages directly. Position i is pages.get(i) and the view itself
	 * is the key object, which is why isViewFromObject compares by identity.
	 */
	class MyPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pages.get(position));
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager)container).addView(pages.get(position), 0);
			return pages.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// Returns null, so the pager keeps no adapter state of its own across saves.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void finishUpdate(View arg0) {
		}
	}

	private class myOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
			// settling on a page: refresh the indicators
			if (arg0 == 2) {
				currentPage = viewPager.getCurrentItem();
				Message msg = handler.obtainMessage();
				msg.what = MSG_REFRESH_INDICATORS;
				msg.arg1 = currentPage;
				msg.sendToTarget();
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(final int position) {

			// Fires only when the selected page is the last one built and is not the first. For
			// example, selecting position 1 with 2 pages built requests page 2. The worker thread
			// only posts MSG_PAGE_SELECTED; the page is built on the main looper.
			if (pages.size() == position + 1) {
				if (position + 1 > 1) {
					//加载一页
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

	}

	/**
	 * Bound to the main looper, so both cases build views on the UI thread even when the message
	 * comes from the worker thread in onPageSelected.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
				case MSG_REFRESH_INDICATORS: {
					if (indicatorLayout != null) {
						indicatorLayout.removeAllViews();
						for (int i = 0; i < totalPages; i++) {
							LayoutParams tmpParams = new LayoutParams(Utils.scalePxByWidth(20), -2);
							ImageView iv = new ImageView(getContext());
							// Ids start at 1 so each dot can be placed RIGHT_OF the previous one,
							// whose id equals the current index i. Dot 0 gets no rule and sits at
							// the left.
							iv.setId(i + 1);
							if (i != 0) {
								tmpParams.addRule(RelativeLayout.RIGHT_OF, i);
							}
							// arg1 is the page to highlight: 0 from the constructor, then the
							// settled page.
							if (i == msg.arg1) {
								iv.setImageResource(R.drawable.indicate_1);
							} else {
								iv.setImageResource(R.drawable.indicate_2);
							}
							indicatorLayout.addView(iv, tmpParams);
						}
					}
				}
				break;

				case MSG_PAGE_SELECTED: {
					// Stops once every page exists. arg1 is the next page index, which at this
					// point equals pages.size().
					if (msg.arg1 < totalPages) {
						addPage(msg.arg1);
						pagerAdapter.notifyDataSetChanged();
					}
				}
				break;
			}
		}
	};


	/**
	 * One grid cell: a centred 56-scaled-px icon plus the EmojiInfo it shows, which the item click
	 * listener reads back.
	 */
	class EmojiItem extends RelativeLayout {

		public EmojiInfo info;

		private ImageView icon;

		public EmojiItem(Context context) {
			super(context);
			initView(context);
		}

		private void initView(Context context) {
			LayoutParams iconParams = new LayoutParams(Utils.scalePx(56), Utils.scalePx(56));
			iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);

			icon = new ImageView(context);
			addView(icon, iconParams);
		}

		public void bind(EmojiInfo info) {
			this.info = info;

			// the delete cell shows no icon
			if (info != null && info.resId != 0 && !info.text.equals(DEL_BUTTON_TAG)) {
				icon.setImageResource(info.resId);
			}
		}

	}


	/**
	 * Adapter for one page's grid. Its list comes from getPageItems and holds the page's emojis
	 * followed by the delete marker.
	 */
	private class PageAdapter extends BaseAdapter {
		ArrayList<EmojiInfo> items;

		public PageAdapter(Context context, ArrayList<EmojiInfo> items) {
			this.items = items;
		}
		public int getCount() {
			return items.size();
		}
		public Object getItem(int i) {
			return i;
		}
		public long getItemId(int i) {
			return i;
		}


		/**
		 * Ignores a null observer instead of passing it on to the base class.
		 */
		public void unregisterDataSetObserver(DataSetObserver observer) {
			if(observer != null){
				super.unregisterDataSetObserver(observer);
			}
		}

		public View getView(final int i, View view, ViewGroup viewgroup) {
			View v = view;
			EmojiItem icon = null;
			// Reuses the recycled cell when the grid supplies one. Either way the cell is rebound
			// to the item at i.
			if(v == null){
				icon = new EmojiItem(getContext());
				v = icon;

			}
			else{
				icon = (EmojiItem)v;
			}
			icon.bind(items.get(i));
			return v;
		}
	}
}
