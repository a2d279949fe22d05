/*
 * Paged help view: a ViewPager fills the frame, and an optional row of page-indicator buttons sits
 * centred along the bottom. Pages are supplied one view at a time. setHelpCallback builds the
 * pager and the lists, so it must run before addPage, and showIndicators and the indicator bottom
 * margin must be set before it. The adapter, the page-change listener and the page click listener
 * all read the shared pages list and both callbacks. Moving past the last page ends in
 * HelpCallback.onFinish; this happens through goNext, through a tap on the last page, or through a
 * swipe onto the extra trailing slot that the adapter adds when a HelpCallback is set.
 */
package com.velrivex.common.intropage;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.garmevio.communitylib.R;

import com.velrivex.utils.Utils;

import java.util.ArrayList;

public class HelpPager extends FrameLayout
{
	/**
	 * Read only inside setHelpCallback, so changing it afterwards neither adds nor removes the
	 * indicator row.
	 */
	public boolean showIndicators = true;
	public int indicatorNormalRes = R.drawable.photofactory_res_box_page_num_out;
	public int indicatorSelectedRes = R.drawable.photofactory_res_box_page_num_over;
	/**
	 * The right margin is applied to each indicator button when updateIndicators creates it. The
	 * bottom margin is applied once, to the indicator row, in setHelpCallback.
	 */
	public int indicatorRightMargin = Utils.scaleWidthPx(20);
	public int indicatorBottomMargin = Utils.scaleWidthPx(25);

	protected ViewPager viewPager;
	protected LinearLayout indicatorContainer;
	protected ArrayList<View> pages;
	protected ArrayList<StatusButton> indicators;
	protected HelpCallback helpCallback;
	protected PagePositionCallback pagePositionCallback;

	public HelpPager(Context context)
	{
		super(context);
	}

	public HelpPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public HelpPager(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * Besides storing the callback, this does all setup: it creates the pages list, the ViewPager
	 * wired to the adapter and page listener, and the indicator row when showIndicators is true.
	 * Calling it again adds another pager and replaces the list, so earlier pages are dropped.
	 */
	public void setHelpCallback(HelpCallback callback)
	{
		helpCallback = callback;

		pages = new ArrayList<View>();

		viewPager = new ViewPager(getContext());
		FrameLayout.LayoutParams ll = new FrameLayout.LayoutParams(ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
		viewPager.setLayoutParams(ll);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(pageChangeListener);
		addView(viewPager);

		if(showIndicators)
		{
			indicatorContainer = new LinearLayout(getContext());
			indicatorContainer.setOrientation(LinearLayout.HORIZONTAL);
			ll = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			ll.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
			ll.bottomMargin = indicatorBottomMargin;
			indicatorContainer.setLayoutParams(ll);
			addView(indicatorContainer);

			indicators = new ArrayList<StatusButton>();
		}
	}

	public void setPagePositionCallback(PagePositionCallback callback)
	{
		pagePositionCallback = callback;
	}

	/**
	 * Requires setHelpCallback first, since pages is null until then and add would throw
	 * NullPointerException. Each page gets the shared click listener, so tapping a page advances
	 * or finishes.
	 */
	public void addPage(View v)
	{
		v.setOnClickListener(itemClickListener);
		pages.add(v);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Keeps one indicator per page and highlights curIndex. Nothing happens for a single page or
	 * when indicators were never created. Surplus buttons are removed from the front and missing
	 * ones are appended; for example, 2 existing buttons with count 5 appends 3.
	 */
	@SuppressWarnings("UnnecessaryBoxing")
	public void updateIndicators(int curIndex, int count)
	{
		if(count > 1 && indicators != null)
		{
			int total = indicators.size();
			if(total > count)
			{
				int diff = total - count;
				for(int i = 0; i < diff; i++)
				{
					indicatorContainer.removeView(indicators.remove(0));
				}
			}
			else if(count > total)
			{
				int diff = count - total;
				for(int i = 0; i < diff; i++)
				{
					LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					ll.rightMargin = indicatorRightMargin;
					StatusButton btn = new StatusButton(getContext());
					btn.setImages(Integer.valueOf(indicatorNormalRes), Integer.valueOf(indicatorSelectedRes), ImageView.ScaleType.CENTER_INSIDE);
					btn.setLayoutParams(ll);

					indicators.add(btn);
					indicatorContainer.addView(btn);
				}
			}
			total = indicators.size();
			for(int i = 0; i < total; i++)
			{
				if(i == curIndex)
				{
					indicators.get(i).showSelected();
				}
				else
				{
					indicators.get(i).showNormal();
				}
			}
		}
	}

	/**
	 * Animates back one page and returns true, or returns false on the first page or before setup.
	 */
	public boolean goPrevious()
	{
		boolean handled = false;

		if(pages != null && viewPager != null)
		{
			int sel = viewPager.getCurrentItem();

			if(sel > 0)
			{
				handled = true;
				viewPager.setCurrentItem(sel - 1, true);
			}
		}

		return handled;
	}

	/**
	 * On the last page this calls onFinish and returns false. Otherwise it animates forward one
	 * page and returns true only if another page follows the new one. With 3 pages, from page 0 it
	 * moves to 1 and returns true; from page 1 it moves to 2 and returns false.
	 */
	public boolean goNext()
	{
		boolean handled = false;
		if(pages != null && viewPager != null)
		{
			int sel = viewPager.getCurrentItem();
			int count = pages.size();

			if(sel + 1 >= count)
			{
				if(helpCallback != null)
				{
					helpCallback.onFinish();
				}
			}
			else
			{
				viewPager.setCurrentItem(sel + 1, true);
				// true only while further pages remain after the new one
				sel += 2;
				if(sel < count)
				{
					handled = true;
				}
			}
		}

		return handled;
	}

	/**
	 * Removes every child view, including the pager and indicator row, and empties both lists. The
	 * pager keeps its adapter and pages stays non-null, so addPage still works, but the pager is
	 * no longer attached to this layout.
	 */
	public void reset()
	{
		removeAllViews();

		if(viewPager != null)
		{
			viewPager.setOnPageChangeListener(null);
		}
		if(indicators != null)
		{
			indicators.clear();
		}
		if(pages != null)
		{
			pages.clear();
		}
	}

	protected PagerAdapter adapter = new PagerAdapter()
	{
		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			return arg0 == arg1;
		}

		@Override
		public int getCount()
		{
			int count = 0;
			if(pages != null)
			{
				// With a HelpCallback the count includes one extra position past the last page.
				// instantiateItem returns null for it, and swiping onto it makes onPageSelected
				// step back and call onFinish. With 3 pages the count is 4, and position 3 is that
				// slot.
				if(helpCallback != null)
				{
					count = pages.size() + 1;
				}
				else
				{
					count = pages.size();
				}
			}

			return count;
		}

		@Override
		public int getItemPosition(Object object)
		{
			// POSITION_NONE makes every notifyDataSetChanged from addPage destroy and re-create
			// the current items, so their page views are removed and added again.
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object paramObject)
		{
			if(paramObject != null && paramObject instanceof View)
			{
				container.removeView((View)paramObject);
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			View v = null;

			// Out-of-range positions, which include the extra finish slot, add nothing and return
			// null.
			if(position >= 0 && position < pages.size())
			{
				v = pages.get(position);
				container.addView(v);
			}

			return v;
		}

		@Override
		public void startUpdate(ViewGroup container)
		{
			// Runs before each adapter update, so the indicator row follows the page count as
			// pages are added.
			updateIndicators(viewPager.getCurrentItem(), pages.size());
			super.startUpdate(container);
		}
	};

	protected ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
	{
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
			// Reports on every scroll step whether position counts as the last page. With a
			// HelpCallback the last real page counts; without one, only a position at or past the
			// page count does.
			if(pagePositionCallback != null)
			{
				if(helpCallback != null)
				{
					if(position + 1 >= pages.size())
					{
						pagePositionCallback.onLastPage();
					}
					else
					{
						pagePositionCallback.onNotLastPage();
					}
				}
				else
				{
					if(position >= pages.size())
					{
						pagePositionCallback.onLastPage();
					}
					else
					{
						pagePositionCallback.onNotLastPage();
					}
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int paramInt)
		{
		}

		@Override
		public void onPageSelected(int position)
		{
			// Landing on the extra slot sends the pager back one page and finishes. The position
			// callback and the indicators below still receive the slot's position.
			if(position >= pages.size() && helpCallback != null)
			{
				viewPager.setCurrentItem(position - 1, true);
				helpCallback.onFinish();
			}
			if(pagePositionCallback != null)
			{
				if(helpCallback != null)
				{
					if(position + 1 >= pages.size())
					{
						pagePositionCallback.onLastPage();
					}
					else
					{
						pagePositionCallback.onNotLastPage();
					}
				}
				else
				{
					if(position + 1 >= pages.size())
					{
						pagePositionCallback.onLastPage();
					}
					else
					{
						pagePositionCallback.onNotLastPage();
					}
				}
			}
			updateIndicators(position, pages.size());
		}
	};

	protected View.OnClickListener itemClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Finds which page was tapped. A tap on the last page finishes; a tap on any other
			// page reports its position to PagePositionCallback and then animates to the next
			// page.
			if(pages != null && viewPager != null)
			{
				int count = pages.size();

				for(int i = 0; i < count; i++)
				{
					if(v == pages.get(i))
					{
						if(i + 1 >= count)
						{
							if(helpCallback != null)
							{
								helpCallback.onFinish();
							}
						}
						else
						{
							if(pagePositionCallback != null)
							{
								if(helpCallback != null)
								{
									if(i + 1 >= pages.size())
									{
										pagePositionCallback.onLastPage();
									}
									else
									{
										pagePositionCallback.onNotLastPage();
									}
								}
								else
								{
									if(i >= pages.size())
									{
										pagePositionCallback.onLastPage();
									}
									else
									{
										pagePositionCallback.onNotLastPage();
									}
								}
							}
							viewPager.setCurrentItem(i + 1, true);
						}
						break;
					}
				}
			}
		}
	};

	/**
	 * Notified on goNext from the last page, on a tap on the last page, or on a swipe onto the
	 * extra slot.
	 */
	@SuppressWarnings("EmptyMethod")
	public interface HelpCallback
	{
		public void onFinish();
	}

	/**
	 * Told after scroll steps, selections and taps whether the pager is on its last page.
	 */
	public interface PagePositionCallback
	{
		void onLastPage();

		void onNotLastPage();
	}
}
