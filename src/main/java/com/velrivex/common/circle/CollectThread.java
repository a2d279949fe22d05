/*
 * Builds a page that lists the threads the user has collected: an action bar with a back button,
 * plus a home button for one app type, above a pull-to-refresh list. Each page of results is
 * fetched on a background thread, posted back through handler, and appended to the adapter. page,
 * needReset and the list's has-more flag carry the paging state between fetches. A pull-down
 * refresh restarts at page 1 and clears the list when the result arrives, while a pull-up load
 * fetches the next page. Tapping an item opens one of two pages depending on its status.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.pulluptorefresh.PullRefreshLayout;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.ctrls.PullupRefreshListview;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Community;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.TongJi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CollectThread extends BasePage{
	private static final int MATCH_PARENT_SIZE = -1;
	private static final int WRAP_CONTENT_SIZE = -2;
	private FrameLayout actionBarLayout;
	private TextView titleText;
	private ImageView backButton;
	private ImageView homeButton;
	private PullRefreshLayout refreshLayout;
	private PullupRefreshListview listView;
	private CollectThreadAdapter adapter;
	/**
	 * Set by a pull-down refresh, so the next result to arrive replaces the list instead of being
	 * appended to it.
	 */
	private boolean needReset = false;
	/**
	 * The next page to request, counting from 1. It advances only when a fetch returns at least
	 * one item.
	 */
	private int page = 1;
	private final static int PAGE_SIZE = 10;
	private boolean firstLoad = true;
	private List<CircleInfo.CollectThreadInfo> collectedThreads = null;
	private Handler handler = new Handler();
	private boolean closed = false;
	
	public CollectThread(Context context) {
		super(context);
		loadPids(context);
	}

	public CollectThread(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadPids(context);
	}

	public CollectThread(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadPids(context);
	}

	/**
	 * Counts the visit, then builds the views before binding listeners and applying the theme,
	 * because both of those steps use the views.
	 */
	private void loadPids(Context context) {
		TongJi.addCount(R.integer.我的_我的收藏);
		buildLayout(context);
		bindListeners(context);
		applyTheme();
	}

	private void applyTheme() {
		// Only appType 2 shows the home button, which clears all popups and then goes back.
		if (Community.appType == 2) {
			homeButton.setVisibility(View.VISIBLE);
			homeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CircleShenCeStat.trackEventRes(R.string.我的收藏_我的_我的收藏页面_点击回到APP首页);
					CommunityLayout.instance.clearPopups();
					CommunityLayout.instance.onBack();
				}
			});
		}
		// 自定义顶部颜色
		if (Utils.hasCustomTopBarColor()) {
			actionBarLayout.setBackgroundColor(Utils.getTopBarColor());
			titleText.setTextColor(Utils.getTopBarTitleColor());
			Utils.applyTopBarIconColor(getContext(), backButton);
			Utils.applyTopBarIconColor(getContext(), homeButton);
		}
	}
	
	private void buildLayout(Context context) {
		setBackgroundColor(0xffededed);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		LinearLayout layout1 = new LinearLayout(context);
		layout1.setOrientation(LinearLayout.VERTICAL);
		addView(layout1, params);
		actionBarLayout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.action_bar, null);
		layout1.addView(actionBarLayout);
		titleText = (TextView) actionBarLayout.findViewById(R.id.action_bar_title);
		titleText.setText("我的收藏");
		titleText.setTypeface(Typeface.DEFAULT);
		backButton = (ImageView) actionBarLayout.findViewById(R.id.action_bar_back);
		Utils.setPressedEffect(context, backButton);
		homeButton = (ImageView) actionBarLayout.findViewById(R.id.action_bar_home);
		homeButton.setVisibility(View.GONE);
		Utils.setPressedEffect(context, homeButton);
		backButton.setOnClickListener(backClickListener);
		// Weight 1 lets the refresh layout fill the height left below the action bar.
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		refreshLayout = new PullRefreshLayout(context);
		layout1.addView(refreshLayout, params);
		
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		listView = new PullupRefreshListview(context);
		listView.setCacheColorHint(0);
		listView.setDividerHeight(0);
		listView.setOverScrollMode(OVER_SCROLL_NEVER);
		// A fully transparent selector, a zero cache hint and zero divider height keep rows from
		// drawing a highlight or separators over the grey background.
		ColorDrawable drawable = new ColorDrawable();
		drawable.setAlpha(0);
		listView.setSelector(drawable);
		listView.setBackgroundColor(0xffededed);
		refreshLayout.addView(listView, params);
		adapter = new CollectThreadAdapter(context, new ArrayList<CircleInfo.CollectThreadInfo>());
		listView.setAdapter(adapter);
	}
	/**
	 * 获取收藏帖子
	 */
	private void getCollectData(){
		if(firstLoad){
			firstLoad = false;
		}
		new Thread(new Runnable() {		
			@Override
			public void run() {
				// Reset before each request, so a failed request, whose exception is caught below,
				// posts null and ends paging.
				collectedThreads = null;
				JSONObject json = new JSONObject();
				try {	
					// The request body holds the page number, the fixed page size of 10, and the
					// user id and token from Configure.
					json.put("page", page);
					json.put("page_size", PAGE_SIZE);
					json.put("user_id", Configure.getUid());
					json.put("access_token", Configure.getToken());
					collectedThreads = ServiceUtils.getCollectThreads(json);
					Thread.currentThread();
					Thread.sleep(200);
				} catch (Exception e) {
					e.printStackTrace();
				}	
				handler.post(new Runnable() {		
					@Override
					public void run() {
						if (!closed) {
							setCollectThreadData(collectedThreads);
						}
					}
				});
			}
		}).start();

	}
	private void setCollectThreadData(List<CircleInfo.CollectThreadInfo> threads) {
		// Both loading states end and pull-down refresh is enabled again after a load-more
		// disabled it, whatever the result.
		listView.finishLoading();
		refreshLayout.setRefreshing(false);
		refreshLayout.setNotPullDownRefresh(false);
		// Clearing here, once new data has arrived, keeps the old rows visible while the refresh
		// runs. has-more is turned back on because a fresh list may have more pages.
		if(needReset){
			needReset = false;
			listView.setHasMore(true);
			adapter.threads.clear();
		}
		// With PAGE_SIZE 10, a page of 7 items is appended, advances page and turns has-more off.
		// A page of 10 advances page and keeps has-more on. A null or empty result turns has-more
		// off without advancing page.
		if(threads!=null && threads.size()>0){
			page++;
			adapter.threads.addAll(threads);
			adapter.notifyDataSetChanged();
			if(threads.size()<PAGE_SIZE)
				listView.setHasMore(false);
		}else{
			listView.setHasMore(false);
		}
	}
	
	private OnClickListener backClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == backButton) {// 返回
				CircleShenCeStat.trackEventRes(R.string.我的收藏_我的_我的收藏页面_点击返回);
				CommunityLayout.instance.onBack();
			}
		}
	};
	private void bindListeners(Context context) {
		listView.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {
			@Override
			public void onLoadMore() {
				getCollectData();
				listView.startLoading();
				refreshLayout.setNotPullDownRefresh(true);
			}
		});
		refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
			@Override
			public void onPull(float ratio) {
			}
			@Override
			public void onRefresh() {
				// Resets paging; the list itself is cleared only when the result arrives.
				page = 1;
				needReset = true;
				getCollectData();
			}
		});
		adapter.setItemClickListener(new CollectThreadAdapter.OnclickItemListner() {		
			@Override
			public void onItemClick(CircleInfo.CollectThreadInfo threadInfo) {
				//我的页-我的收藏-进入帖子
				if(threadInfo.status==0){
					IPage thread = PageLoader.createPage(1280210, getContext());
					CommunityLayout.instance.showPopupAnimated(thread, true);
				}else{
					IPage thread = PageLoader.createPage(1280105, getContext());
					CommunityLayout.instance.showPopupAnimated(thread, true);
					thread.callMethod("getThreadID", threadInfo.threadId);
				}	
				
				CircleShenCeStat.trackClick(R.string.帖子_帖子所在页面_帖子_点击帖子, R.string.我的_我的页面_点击我的收藏);
			}
		});
	}
	
	@Override
	public void onPause() {
		// Pause and resume go to the adapter before the base class handles them.
		if (adapter != null) {
			adapter.pauseLoading();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		if(adapter!=null){
			adapter.resumeLoading();
		}
		super.onResume();
	}
	
	@Override
	public void onClose() {
		if(adapter!=null){
			adapter.releaseLoading();
		}
		// Removes any result still waiting to be posted and ignores any posted later, so
		// setCollectThreadData never runs after the page is closed.
		closed = true;
		handler.removeCallbacksAndMessages(null);
		super.onClose();
	}

}
