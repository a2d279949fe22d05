/*
 * A page view that lists the circles for one tag id, fetched from the server one page of 20 at a
 * time. loadCircleInfo stores the tag and starts a background request for the current page. The
 * result is posted back to the handler, and setAllCircle then applies it 100 ms later: it appends
 * rows to circlePages, which the adapter reads by reference, advances page, and marks the end when
 * a page is short or empty. Pull-up events reuse the same fetch once canLoadMore is set. A 20dp
 * spacer row sits in the MergeAdapter ahead of the adapter rows, so list positions are one greater
 * than indexes into circlePages.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import cn.garmevio.communitylib.R;

import com.velrivex.common.circle.CircleInfo.CirclePageInfo;
import com.velrivex.common.circle.CircleInfo.NCirclePageInfo;
import com.velrivex.common.mergeadapter.MergeAdapter;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.ctrls.PullupRefreshListview;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.Utils;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.TongJi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AllCirclePage extends BasePage{
	private String pointNum;
	private String sensorsNum;

	private PullupRefreshListview listView;
	public AllCirclePageAdapter mAdapter;
	/**
	 * Page number sent to the server; it advances only after a non-empty result, so a failed
	 * request asks for the same page again next time.
	 */
	private int page = 1;
	private Handler handler = new Handler();
	private static final int pageSize = 20;
	/**
	 * Stays false until the first response is applied or initListView runs, so a pull-up before
	 * the initial fetch completes starts no request.
	 */
	private boolean canLoadMore = false;
	private int qtagId = 0;
	/**
	 * Same list object the adapter holds; rows appended here show up once notifyDataSetChanged is
	 * called.
	 */
	private List<CirclePageInfo> circlePages = new ArrayList<CircleInfo.CirclePageInfo>();
	/**
	 * Kept across closeView so a rebuilt list view can be told again that nothing more is coming.
	 */
	private boolean noMoreData = false;
	private MergeAdapter mergeAdapter;
	private boolean closeState = false;

	public boolean getCloseState(){
		return closeState;
	}
	public AllCirclePage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadPids(context);
	}

	public AllCirclePage(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadPids(context);
	}

	public AllCirclePage(Context context) {
		super(context);
		loadPids(context);
	}

	/**
	 * Called from every constructor, so the list view and its listeners exist before
	 * loadCircleInfo can run.
	 */
	private void loadPids(Context context) {
		setupListView(context);
		setupListeners(context);
	}

	private void setupListView( Context context) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		listView = new PullupRefreshListview(context);
		listView.setIsNormalPro(false);
		listView.setDividerHeight(0);
		this.addView(listView, params);


		//加个间隔, 20dp
		AbsListView.LayoutParams vp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dpToPx(20));
		View spot = new View(context);
		spot.setBackgroundColor(0xfff0f0f0);
		spot.setLayoutParams(vp);


		this.mergeAdapter = new MergeAdapter();
		this.mergeAdapter.addView(spot);

		mAdapter = new AllCirclePageAdapter(context, circlePages);
		this.mergeAdapter.addAdapter(mAdapter);
		listView.setAdapter(mergeAdapter);

		listView.setSelection(0);
	}

	/**
	 * page and circlePages are not reset, so the request uses the current page number and its rows
	 * append to those already shown.
	 */
	public void loadCircleInfo(int qtagId) {
		this.qtagId = qtagId;
		getNetAllCircleInfo();
	}

	/**
	 * Appends without touching page or noMoreData; when closeView has dropped the adapter, the
	 * call does nothing.
	 */
	public void setDataAndNotify(List<CirclePageInfo> circlePages ) {
		if (mAdapter != null) {
			this.circlePages.addAll(circlePages);
			mAdapter.notifyDataSetChanged();
		}
	}

	private void setupListeners(Context context) {
		listView.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {
			@Override
			public void onLoadMore() {
				if (canLoadMore) {
					getNetAllCircleInfo();
					// The loading footer stays visible until setAllCircle calls finishLoading.
					listView.startLoading();
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(circlePages == null || circlePages.size() <= 0 || position > circlePages.size())
					return;
				CircleShenCeStat.trackEventRes(R.string.全部圈子_全部圈子页面_点击进入圈子);
				// position 0 is the spacer view added before the adapter
				CirclePageInfo pageInfo = circlePages.get(position - 1);

				// The page is shown first and only then given the circle id through callMethod.
				IPage page = PageLoader.createPage(1280091, getContext());
				CommunityLayout.instance.showPopupAnimated(page, true);

				page.callMethod("getCircleId", pageInfo.id);
			}
		});
	}

	/**
	 * The request runs on a new thread and only its result is posted to handler. If building the
	 * JSON throws, the request is still sent with the fields set so far. A null response reaches
	 * setAllCircle as a null list, which ends paging.
	 */
	private void getNetAllCircleInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject json = new JSONObject();
				try {
					json.put("user_id", Configure.getUid());
					json.put("qtag_id", qtagId);
					json.put("page", page);
					json.put("page_size", pageSize);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final NCirclePageInfo result = ServiceUtils.getNCirclePage(json);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if(result != null) {
							setAllCircle(result.pages);
						} else {
							setAllCircle(null);
						}

					}
				});
			}
		}).start();
	}

	public void setPointNum(String pointNum_) {
		pointNum = pointNum_;
		Log.i("pointNum", "pointNum.........>" + pointNum);
		// Null is skipped and the value is trimmed before the length check, so a blank string is
		// not tracked; the log line shows the untrimmed value.
		if (pointNum != null) {
			pointNum = pointNum.trim();
			if (pointNum.length() > 0) {
				TongJi.trackEvent(pointNum);
			}
		}
	}

	public void setSensorsNum(String sensorsNum_) {
		sensorsNum = sensorsNum_;
		Log.i("sensorsNum", "sensorsNum.........>" + sensorsNum);
		if (sensorsNum != null) {
			sensorsNum = sensorsNum.trim();
			if (sensorsNum.length() > 0) {
				CircleShenCeStat.trackClick(sensorsNum);
			}
		}
	}

	/**
	 * When closeView has run, listView is null and the response is dropped without advancing page.
	 * Example with pageSize 20: 20 rows move page from 1 to 2 and leave more to load; 7 rows then
	 * move it to 3 and set noMoreData; 0 rows or null set noMoreData without changing page.
	 */
	private void setAllCircle(final List<CirclePageInfo> pagesData) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (listView == null) {
					return;
				}
				canLoadMore = true;
				listView.finishLoading();
				if (pagesData != null && pagesData.size() > 0) {
					page++;
					circlePages.addAll(pagesData);
					mAdapter.notifyDataSetChanged();
					if (pagesData.size() < pageSize) {
						noMoreData = true;
						listView.setHasMore(false);
					}
				} else {
					listView.setHasMore(false);
					noMoreData = true;
				}
			}
		}, 100);
	}

	@Override
	public void onPause() {
		// Pauses icon downloads while the page is not in front; onResume resumes them.
		if(mAdapter != null){
			mAdapter.pauseLoading();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		if(mAdapter != null){
			mAdapter.resumeLoading();
		}
		super.onResume();
	}

	@Override
	public void onClose() {
		if(mAdapter != null){
			mAdapter.recycle();
		}
		// Removing all callbacks also cancels a delayed setAllCircle still waiting in the queue.
		handler.removeCallbacksAndMessages(null);
		super.onClose();
	}
	/**
	 * Drops only the list view and adapter. circlePages, page and noMoreData are kept so
	 * initListView can rebuild over the same data.
	 */
	public void closeView(){
		closeState = true;
		if(listView != null){
			this.removeView(listView);
			listView = null;
		}
		if(mAdapter != null){
			mAdapter = null;
		}
	}
	/**
	 * Rebuilds only what closeView dropped, over the kept circlePages. canLoadMore is set so
	 * pull-up works at once, and noMoreData is reapplied to the new list view. A new adapter gets
	 * its own spacer and MergeAdapter, and the listeners are attached again because they belonged
	 * to the removed list view.
	 */
	public void initListView(){
		closeState = false;
		if(listView == null){
			canLoadMore = true;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			listView = new PullupRefreshListview(getContext());
			listView.setIsNormalPro(false);
			listView.setDividerHeight(0);
			this.addView(listView,params);
			Log.i("AllCirclePage","initListView");
			if(noMoreData){
				listView.setHasMore(false);
			}
		}
		if(mAdapter == null){
			mAdapter = new AllCirclePageAdapter(getContext(), circlePages);
			mergeAdapter = new MergeAdapter();
			View spot = new View(getContext());
			spot.setBackgroundColor(0xfff0f0f0);
			spot.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dpToPx(20)));
			mergeAdapter.addView(spot);
			mergeAdapter.addAdapter(mAdapter);
			listView.setAdapter(mergeAdapter);
			mAdapter.notifyDataSetChanged();

			setupListeners(getContext());
			Log.i("AllCirclePage","initListner");

		}

	}

}
