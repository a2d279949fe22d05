/*
 * Builds the community interaction screen: four pages (show notices, circle notices, visitors,
 * match likes) in a ViewPager with a TabLayout, all sharing one pull-to-refresh layout. Picking a
 * tab moves the pager. Each page change points the refresh layout at that page's list and reloads
 * the page only if its needs-refresh flag is set and the permission check passes. A notification
 * listener toggles each tab's red dot and raises the matching flag. The shared scroll listener
 * enables pulling only at the top of a list. Every page's completion callback stops the shared
 * spinner. onClose closes the pages, drops them and unregisters the listener.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.garmevio.communitylib.R;

import com.velrivex.common.chatlist.CircleNotice;
import com.velrivex.common.chatlist.NotificationDataUtils;
import com.velrivex.common.chatlist.ShowNotice;
import com.velrivex.common.friendbytag.MatchLikeListPage;
import com.velrivex.common.mypage.OnCompleteListener;
import com.velrivex.common.mypage.VisitorsListPage;
import com.velrivex.common.pulluptorefresh.PullRefreshLayout;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.framework.BasePage;
import com.garnefen.circle.Configure;
import com.garnefen.circle.ViewOnClickAction;

import java.util.ArrayList;
import java.util.List;

/**
 * 社区 --- 互动界面
 */
public class InteracitonPage extends BasePage
{
	/**
	 * One listener is attached to every page's recycler view, so pull-to-refresh follows whichever
	 * list the user is scrolling.
	 */
	private RecyclerView.OnScrollListener scrollListener;

	private ViewPager      viewPager;
	private ShowNotice     showNotice;
	private CircleNotice   circleNotice;
	private VisitorsListPage visitorsList;
	private MatchLikeListPage matchLikeList;
	private LayoutInflater inflater;
	private PullRefreshLayout refreshLayout;
	private LinearLayout contentLayout;
	private List<View> pages;
	private MyViewPagerAdapter pagerAdapter;
	/**
	 * Mirrors the ViewPager position, starting on the first page; onRefresh and scrollToTop use it
	 * to pick the page to act on.
	 */
	private int currentPage = 0;
	private TabLayout tabLayout;
	/**
	 * These flags start true so the first visit to each tab loads it. The notification listener
	 * sets them, and they are cleared just before the reload is started.
	 */
	private boolean showNoticeNeedsRefresh = true;
	private boolean circleNeedsRefresh = true;
	private boolean matchLikeNeedsRefresh = true;
	private boolean visitorsNeedsRefresh = true;

	// Tab items
	private OpusToolBarItemView showTabItem;
	private OpusToolBarItemView circleTabItem;
	private OpusToolBarItemView visitorsTabItem;
	private OpusToolBarItemView cupidTabItem;

	// 暂时无用代码
	private int matchParent = -1;
	private int wrapContent = -2;

	public InteracitonPage(Context context)
	{
		super(context);
		// All constructors share this setup; field initializers such as notificationListener have
		// already run by this point, so it is non-null when registered.
		this.loadPids(context);
	}

	public InteracitonPage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.loadPids(context);
	}

	public InteracitonPage(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.loadPids(context);
	}

	private void loadPids(Context context)
	{
		// The list must exist before initViews, because addPages fills it and the pager adapter
		// keeps the same list.
		pages = new ArrayList<>();
		this.setBackgroundColor(0xfff0f0f0);
		scrollListener = new RecyclerView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState)
			{
				super.onScrollStateChanged(recyclerView, newState);
				LinearLayoutManager layoutManager= (LinearLayoutManager) recyclerView.getLayoutManager();
				int i = layoutManager.findFirstCompletelyVisibleItemPosition();
				// findFirstCompletelyVisibleItemPosition returns -1 when no item is fully shown,
				// so that case also enables pulling; e.g. 0 enables it, while 3 disables it so a
				// downward drag scrolls the list instead.
				if(i <= 0)
				{
					refreshLayout.setEnabled(true);
				}
				else
				{
					refreshLayout.setEnabled(false);
				}
			}
		};

		inflater = LayoutInflater.from(context);
		// initViews must run first: initListeners dereferences refreshLayout, the pages and the
		// tab items it creates.
		initViews(context);
		initListeners(context);

		// Subscribes after the tab items exist, because the listener writes to them.
		NotificationDataUtils.getInstance().refreshChatCounts();
		NotificationDataUtils.getInstance().addNotificationUpdateListener(notificationListener);
	}

	private void initViews(Context context)
	{
		View v = inflater.inflate(R.layout.page_interaction, null);
		this.addView(v);

		tabLayout = (TabLayout) v.findViewById(R.id.toolbar_tab);
		viewPager = (ViewPager) v.findViewById(R.id.viewpager_interaction);
		contentLayout = (LinearLayout) v.findViewById(R.id.contentArea);
		refreshLayout = (PullRefreshLayout) v.findViewById(R.id.layout_refresh_interaction);

		// The order pages are added fixes the indices 0 to 3 that every switch on currentPage
		// relies on.
		addPages(context);

		pagerAdapter = new MyViewPagerAdapter(pages);
		viewPager.setAdapter(pagerAdapter);
		// setupWithViewPager creates one tab per adapter page, so initTabItems must come after it
		// to find tabs 0 to 3.
		tabLayout.setupWithViewPager(viewPager);

		initTabItems(context);
	}

	NotificationDataUtils.OnNotificationUpdateListener notificationListener = new NotificationDataUtils.OnNotificationUpdateListener()
	{
		@Override
		public void onNotificationUpdated(PageDataInfo.NoticCountData data, int total, int privateCount, int noticeType)
		{
			// Null data is ignored, leaving every dot as it was.
			if(data == null)
			{
				return;
			}

			// Each notice type drives one tab: 4 the mention flag and cupid tab, 5 the like flag
			// and show tab, 6 the follow flag and circle tab, 7 the visit flag and visitors tab;
			// other types do nothing. A cleared dot leaves the refresh flag unchanged.
			switch(noticeType)
			{
				case 4:
					if(data.showMentionDot)
					{
						matchLikeNeedsRefresh = true;
						cupidTabItem.setRedTipsVisitable(true);
					}
					else
					{
						cupidTabItem.setRedTipsVisitable(false);
					}
					break;
				case 5:
					if(data.showLikeDot)
					{
						showNoticeNeedsRefresh = true;
						showTabItem.setRedTipsVisitable(true);
					}
					else
					{
						showTabItem.setRedTipsVisitable(false);
					}
					break;
				case 6:
					if(data.showFollowDot)
					{
						circleNeedsRefresh = true;
						circleTabItem.setRedTipsVisitable(true);
					}
					else
					{
						circleTabItem.setRedTipsVisitable(false);
					}
					break;
				case 7:
					if(data.showVisitDot)
					{
						visitorsNeedsRefresh = true;
						visitorsTabItem.setRedTipsVisitable(true);
					}
					else
					{
						visitorsTabItem.setRedTipsVisitable(false);
					}
					break;
			}
		}
	};

	private void addPages(Context context)
	{
		showNotice = new ShowNotice(context);
		pages.add(showNotice);

		circleNotice = new CircleNotice(context);
		pages.add(circleNotice);

		visitorsList = new VisitorsListPage(context);
		visitorsList.setTitleVisibale(false);
		pages.add(visitorsList);

		matchLikeList = new MatchLikeListPage(context);
		pages.add(matchLikeList);
	}

	private void initTabItems(Context context)
	{
		// UI id 2 replaces the default tab text colors with gray for normal and red for selected.
		if(Configure.getUiId() == 2)
		{
			tabLayout.setTabTextColors(0xff8e8e8e, 0xffc33040);
		}

		PageDataInfo.NoticCountData cache = NotificationDataUtils.getInstance().getCachedCountData();
		// Read after the override above, so tabs 1 to 3 get the same state list.
		ColorStateList normalColors = tabLayout.getTabTextColors();

		// The tabs come in adapter order. Each one found gets a custom item view with its label,
		// the cached dot state and a text color.
		TabLayout.Tab showTab = tabLayout.getTabAt(0);
		TabLayout.Tab circleTab = tabLayout.getTabAt(1);
		TabLayout.Tab visitorsTab = tabLayout.getTabAt(2);
		TabLayout.Tab cupidTab = tabLayout.getTabAt(3);

		if(showTab != null)
		{
			showTabItem = new OpusToolBarItemView(context);
			showTabItem.setText("秀动态");
			if(cache != null)
			{
				showTabItem.setRedTipsVisitable(cache.showLikeDot);
			}
			// The show tab gets a single fixed color rather than a state list, so it stays
			// highlighted while the first page is open; onPageSelected swaps in the state list.
			if(Configure.getUiId() == 2)
			{
				showTabItem.setContentTextColor(0xffc33040);
			}
			else
			{
				showTabItem.setContentTextColor(0xff809fd8);
			}
			showTab.setCustomView(showTabItem);
		}
		if(circleTab != null)
		{
			circleTabItem = new OpusToolBarItemView(context);
			circleTabItem.setText("圈动态");
			if(cache != null)
			{
				circleTabItem.setRedTipsVisitable(cache.showFollowDot);
			}
			circleTabItem.setContentTextColor(normalColors);
			circleTab.setCustomView(circleTabItem);
		}
		if(visitorsTab != null)
		{
			visitorsTabItem = new OpusToolBarItemView(context);
			visitorsTabItem.setText("访客");
			if(cache != null)
			{
				visitorsTabItem.setRedTipsVisitable(cache.showVisitDot);
			}
			visitorsTabItem.setContentTextColor(normalColors);
			visitorsTab.setCustomView(visitorsTabItem);
		}
		if(cupidTab != null)
		{
			cupidTabItem = new OpusToolBarItemView(context);
			cupidTabItem.setText("丘比特");
			if(cache != null)
			{
				cupidTabItem.setRedTipsVisitable(cache.showMentionDot);
			}
			cupidTabItem.setContentTextColor(normalColors);
			cupidTab.setCustomView(cupidTabItem);
		}
	}

	private void initListeners(Context context)
	{
		//自定义下拉刷新
		refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// Sends the pull gesture to the open page's reload; the completion listeners below
				// end the spinner.
				switch(currentPage)
				{
					case 0:
						//秀动态
						showNotice.refreshShowNotice();
						break;
					case 1:
						//圈动态
						circleNotice.refreshCircleNotice();
						break;
					case 2:
						//访客
						visitorsList.updateData();
						break;
					case 3:
						//丘比特
						matchLikeList.dorefresh();
						break;
				}
			}

			@Override
			public void onPull(float distance)
			{
			}
		});

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}

			@Override
			public void onPageSelected(int position)
			{
				// This is the only place currentPage changes.
				currentPage = position;
				if(currentPage != 0)
				{
					// Once another page is shown, the show tab uses the normal state-list colors;
					// nothing here restores its fixed color.
					showTabItem.setContentTextColor(tabLayout.getTabTextColors());
				}
				switch(position)
				{
					case 0:
						//秀动态
						refreshLayout.setRecyclerView(showNotice.getRecyclerView());
						// Goes through refreshShowNoticePage, which also binds the refresh layout
						// and checks the show-notice permission.
						refreshShowNoticePage(showNoticeNeedsRefresh);
						break;
					case 1:
						//圈动态
						refreshLayout.setRecyclerView(circleNotice.getRecyclerView());
						// The short-circuit checks permission only when the flag is set. A denied
						// check leaves the flag true, so the reload is tried again on the next
						// visit.
						if (circleNeedsRefresh && ViewOnClickAction.checkPermission(R.integer.关心_圈动态)) {
							circleNeedsRefresh = false;
							circleNotice.refreshCircleNotice();
						}
						break;
					case 2:
						//访客
						refreshLayout.setRecyclerView(visitorsList.getRecyclerView());
						if (visitorsNeedsRefresh && ViewOnClickAction.checkPermission(R.integer.我的_最近访客)) {
							visitorsNeedsRefresh = false;
							visitorsList.updateData();
						}
						break;
					case 3:
						//丘比特
						refreshLayout.setRecyclerView(matchLikeList.getRecyclerView());
						if(matchLikeNeedsRefresh && ViewOnClickAction.checkPermission(R.integer.遇见_丘比特页_心过))
						{
							matchLikeNeedsRefresh = false;
							matchLikeList.dorefresh();
						}
						break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
			}
		});

		// Every page reports the end of its load through these callbacks, and each one stops the
		// shared spinner whichever page started it.
		showNotice.setRefreshCompleteShowListener(new ShowNotice.RefreshCompleteShowListener() {
			@Override
			public void onRefreshComplete() {
				refreshLayout.setRefreshing(false);
			}
		});

		visitorsList.setRefreshComplete(new OnCompleteListener() {
			@Override
			public void onComplete() {
				refreshLayout.setRefreshing(false);
			}
		});

		circleNotice.setRefreshCompleteCircleListener(new CircleNotice.RefreshCompleteCircleListener() {
			@Override
			public void onRefreshComplete() {
				refreshLayout.setRefreshing(false);
			}
		});
		matchLikeList.setRefreshComplete(new OnCompleteListener() {
			@Override
			public void onComplete() {
				refreshLayout.setRefreshing(false);
			}
		});
		showNotice.setRefreshCompleteShowListener(new ShowNotice.RefreshCompleteShowListener() {
			@Override
			public void onRefreshComplete() {
				refreshLayout.setRefreshing(false);
			}
		});

		visitorsList.setRefreshComplete(new OnCompleteListener() {
			@Override
			public void onComplete() {
				refreshLayout.setRefreshing(false);
			}
		});

		circleNotice.setRefreshCompleteCircleListener(new CircleNotice.RefreshCompleteCircleListener() {
			@Override
			public void onRefreshComplete() {
				refreshLayout.setRefreshing(false);
			}
		});
		matchLikeList.setRefreshComplete(new OnCompleteListener() {
			@Override
			public void onComplete() {
				refreshLayout.setRefreshing(false);
			}
		});
		showNotice.getRecyclerView().addOnScrollListener(scrollListener);
		circleNotice.getRecyclerView().addOnScrollListener(scrollListener);
		visitorsList.getRecyclerView().addOnScrollListener(scrollListener);
		// The match-like page exposes two recycler views, and both gate the refresh layout.
		matchLikeList.getmLRecyclerView().addOnScrollListener(scrollListener);
		matchLikeList.getmMRecyclerView().addOnScrollListener(scrollListener);

		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
		{
			@Override
			public void onTabSelected(TabLayout.Tab tab)
			{
				// Tab taps move the pager, which then runs onPageSelected for the new position.
				viewPager.setCurrentItem(tab.getPosition());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab)
			{

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab)
			{
				// Tapping the already-selected tab scrolls its page to the top.
				scrollToTop();
			}
		});
	}

	//秀闪页刷新

	public void refreshShowNoticePage(Boolean refresh) {
		// refresh is unboxed in the condition below, so it must not be null.
		refreshLayout.setRecyclerView(showNotice.getRecyclerView());
		if(refresh && ViewOnClickAction.checkPermission(R.integer.关心_秀动态)){
			showNoticeNeedsRefresh = false;
			showNotice.refreshShowNotice();
		}
	}

	public void scrollToTop()
	{
		if (currentPage == 0)
		{
			//秀闪
			if (showNotice.getLayoutManager().findFirstVisibleItemPosition() > 4)
			{
				showNotice.getRecyclerView().scrollToPosition(4);
			}
			showNotice.getRecyclerView().smoothScrollToPosition(0);
		}

		if (currentPage == 1)
		{
			//圈动态
			if (circleNotice.getLayoutManager().findFirstVisibleItemPosition() > 4)
			{
				circleNotice.getRecyclerView().scrollToPosition(4);
			}
			circleNotice.getRecyclerView().smoothScrollToPosition(0);
		}

		if (currentPage == 2)
		{
			//访客
			if (visitorsList.getLayoutManager().findFirstVisibleItemPosition() > 4)
			{
				visitorsList.getRecyclerView().scrollToPosition(4);
			}
			visitorsList.getRecyclerView().smoothScrollToPosition(0);
		}

		//心过
		if (currentPage == 3)
		{
			// The match-like page handles its own two lists.
			matchLikeList.scrollToTop();
		}
	}

	/**
	 * Serves the page views built once in addPages instead of creating views. instantiateItem adds
	 * the stored view and returns it as its key, so isViewFromObject can compare by identity.
	 * destroyItem only detaches the view, which stays in the list for reuse.
	 */
	class MyViewPagerAdapter extends PagerAdapter
	{
		private List<View> pages;

		public MyViewPagerAdapter(List<View> pages)
		{
			this.pages = pages;
		}

		@Override
		public int getCount()
		{
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			container.addView(pages.get(position));
			return pages.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView(pages.get(position));
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if(showNotice != null)
		{
			// Of the four pages, only the show page gets resume, pause and stop forwarded.
			showNotice.onResume();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if(showNotice != null)
		{
			showNotice.onPause();
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();
		if(showNotice != null)
		{
			showNotice.onStop();
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public boolean onBack()
	{
		return super.onBack();
	}

	@Override
	public void onClose()
	{
		// Empties the list the adapter shares, then closes each page and drops its reference.
		pages.clear();

		if(showNotice != null)
		{
			showNotice.onClose();
			showNotice = null;
		}

		if(circleNotice != null)
		{
			circleNotice.onClose();
			circleNotice = null;
		}

		if(visitorsList != null)
		{
			visitorsList.onClose();
			visitorsList = null;
		}

		if(matchLikeList != null)
		{
			matchLikeList.onClose();
			matchLikeList = null;
		}

		if(viewPager != null)
		{
			viewPager = null;
		}

		if(notificationListener != null)
		{
			// Unregistering stops later notifications from reaching tab items on a closed page.
			NotificationDataUtils.getInstance().removeNotificationUpdateListener(notificationListener);
			notificationListener = null;
		}

		System.gc();

		super.onClose();
	}
}
