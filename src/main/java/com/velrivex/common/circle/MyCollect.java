/*
 * Shows a collection screen with two pages in a CustomViewPager, both of them CollectThread
 * instances. Two tab labels switch to page 0 or page 1, and a back icon calls
 * CommunityLayout.instance.onBack. addPages builds the pages once and passes them by reference to
 * a PagerAdapter, which adds and removes those same views rather than creating new ones.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.framework.BasePage;
import com.garnefen.circle.CommunityLayout;

import java.util.ArrayList;
import java.util.List;

/**
 *	我的收藏界面 帖子、活动切换
 */
public class MyCollect extends BasePage
{
	/**
	 * The order sets the tab mapping: index 0 for the thread tab and index 1 for the activity tab.
	 */
	private List<BasePage> pages = new ArrayList<>();
	private CustomViewPager viewPager;
	private CollectViewPagerAdaper pagerAdapter;
	private TextView threadTab;
	private TextView activityTab;
	private ImageView backButton;

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	/**
	 * One listener serves all three views and tells them apart by identity.
	 */
	private OnClickListener tabClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v == threadTab){
				viewPager.setCurrentItem(0);
			}else if(v == activityTab){
				viewPager.setCurrentItem(1);
			}else if(v == backButton){
				CommunityLayout.instance.onBack();
			}
		}
	};

	public MyCollect(Context context)
	{
		super(context);
		loadPids(context);
	}

	public MyCollect(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		loadPids(context);
	}

	public MyCollect(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		loadPids(context);
	}

	private void loadPids(Context context)
	{
		initView(context);
	}

	private void initView(Context context)
	{
		setBackgroundColor(0xfff0f0f0);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		LinearLayout contentView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.circle_mycollect_layout, null);
		addView(contentView, params);

		viewPager = (CustomViewPager) contentView.findViewById(R.id.collect_viewpager);
		threadTab = (TextView) contentView.findViewById(R.id.thread);
		activityTab = (TextView) contentView.findViewById(R.id.activity);
		backButton = (ImageView) contentView.findViewById(R.id.back);
		threadTab.setOnClickListener(tabClickListener);
		activityTab.setOnClickListener(tabClickListener);
		backButton.setOnClickListener(tabClickListener);

		// Runs before the adapter is created, so the shared list is already filled when the pager
		// is attached.
		addPages(context);

		pagerAdapter = new CollectViewPagerAdaper(pages);
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(pageChangeListener);
	}

	private void addPages(Context context){
		CollectThread pageHome = new CollectThread(context);
		pages.add(pageHome);
		CollectThread pageAll = new CollectThread(context);
		pages.add(pageAll);
	}

	private class CollectViewPagerAdaper extends PagerAdapter
	{
		private List<BasePage> pages = null;
		public CollectViewPagerAdaper(List<BasePage> list)
		{
			super();
			pages = list;
		}

		@Override
		public int getCount()
		{
			return pages == null?0:pages.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			// instantiateItem returns the page view itself, so an identity match is enough.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// Only detaches the view; the BasePage stays in the list and is added again when its
			// position returns.
			container.removeView(pages.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			container.addView(pages.get(position));
			return pages.get(position);
		}
	}
}
