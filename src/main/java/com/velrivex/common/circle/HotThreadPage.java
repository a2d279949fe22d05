/*
 * Shows a pull-up-paginated list of hot threads for one tag, and opens a thread when a row is
 * tapped. Every constructor builds the list with a spacer row of Utils.toPixel(20) height merged
 * ahead of the thread adapter. loadCircleInfo stores the tag and fetches a page on a worker
 * thread. The result is posted back through handler to setAllCircle, which appends rows and
 * advances page. Pull-up fetches more only after a first response has been handled, and pause,
 * resume and close are forwarded to the adapter.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import cn.garmevio.communitylib.R;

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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HotThreadPage extends BasePage
{

	public PullupRefreshListview mListView;
	private AllHotThreadPageAdapter adapter;
	private static final int PAGE_SIZE=10;
	/**
	 * Next page number to request. It starts at 1 and is incremented only when a response carries
	 * at least one thread.
	 */
	public int page =1;
	private MergeAdapter mergeAdapter;
	/**
	 * Created on the thread that constructs the page, so results posted from the worker thread are
	 * applied on that thread.
	 */
	private Handler handler =new Handler();
	/**
	 * False until the first response is handled, so a pull-up before then does nothing. Nothing in
	 * this class sets it back to false.
	 */
	private boolean canLoadMore = false;
	private int qtag = 0;
	/**
	 * Rows on screen are appended here, followed by notifyDataSetChanged on the adapter that was
	 * built with this list.
	 */
	private List<CircleInfo.HotThreadInfo> hotThreads = new ArrayList<CircleInfo.HotThreadInfo>();
	private String pointNum;

	public HotThreadPage(Context context)
	{
		super(context);
		loadPids(context);
	}

	public HotThreadPage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		loadPids(context);
	}

	public HotThreadPage(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		loadPids(context);
	}

	private void loadPids(Context context){
		setBackgroundColor(0xfff0f0f0);
		setupListView(context);
		setupListeners(context);
	}

	private void setupListView(Context context){
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		mListView = new PullupRefreshListview(context);
		mListView.setIsNormalPro(false);
		mListView.setDividerHeight(0);
		this.addView(mListView,params);
		AbsListView.LayoutParams p = new AbsListView.LayoutParams(LayoutParams.FILL_PARENT,Utils.toPixel(20));
		View v = new View(context);
		v.setBackgroundColor(0xfff0f0f0);
		v.setLayoutParams(p);
		mergeAdapter = new MergeAdapter();
		mergeAdapter.addView(v);
		adapter = new AllHotThreadPageAdapter(context,hotThreads);
		mergeAdapter.addAdapter(adapter);
		mListView.setAdapter(mergeAdapter);
	}

	/**
	 * Sets the tag used by every later request, including pull-up ones, and fetches the current
	 * page. page is not reset here.
	 */
	public void loadCircleInfo(int qtag)
	{
		this.qtag = qtag;
		getNetAllCircleInfo();
	}

	/**
	 * Appends rows supplied by the caller without changing page or canLoadMore.
	 */
	public void setDataAndNotify(List<CircleInfo.HotThreadInfo> hotThreads)
	{
		if(adapter != null){
			this.hotThreads.addAll(hotThreads);
			adapter.notifyDataSetChanged();
		}
	}

	private void setupListeners(final Context context){
		mListView.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener()
		{
			@Override
			public void onLoadMore()
			{
				if(canLoadMore)
				{
					getNetAllCircleInfo();
					mListView.startLoading();
				}
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Position 0 is the spacer. With 10 threads, positions 1 to 10 map to indexes 0 to
				// 9, and position 11 or more is ignored.
				if(hotThreads == null || hotThreads.size() <= 0 || position > hotThreads.size())
				{
					return;
				}

				if (pointNum != null)
				{
					pointNum = pointNum.trim();
					if (pointNum.length() > 0){
					}
				}

				CircleShenCeStat.trackEventRes(R.string.精选帖_圈子_精选帖页面_点击帖子);
				// the first list row is the spacer header
				CircleInfo.HotThreadInfo info = hotThreads.get(position - 1);
				// The page is opened first and only then handed the thread id through callMethod.
				IPage page = PageLoader.createPage(1280105, getContext());
				CommunityLayout.main.openPage(page, true);
				page.callMethod("getThreadID", info.threadId);
			}
		});
	}

	/**
	 * Each call starts a new thread. It sends the user id, the tag, page size 10 and the current
	 * page, and also passes the tag as a string.
	 */
	private void getNetAllCircleInfo()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				JSONObject obj = new JSONObject();
				try
				{
					obj.put("user_id", Configure.getUid());
					obj.put("qtag", qtag);
					obj.put("page_size", PAGE_SIZE);
					obj.put("page", page);
				}
				catch (Exception e){
					e.printStackTrace();
				}
				final CircleInfo.ContainHotThreadInfo result = ServiceUtils.findHotThreadByTag(obj,Integer.toString(qtag));

				// Posting back through handler keeps list and adapter changes on the handler's
				// thread. A null result is passed on as a null list.
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if(result != null)
						{
							setAllCircle(result.threadList);
						}
						else
						{
							setAllCircle(null);
						}
					}
				});
			}
		}).start();
	}

	public void setPointNum(String pointNum) {
		this.pointNum = pointNum;
	}

	/**
	 * Any response re-enables pull-up and ends the loading indicator. A null or empty list marks
	 * the list as having no more, and page is left unchanged, e.g. it stays at 3 when page 3
	 * returns nothing.
	 */
	private void setAllCircle(List<CircleInfo.HotThreadInfo> hotThreads)
	{

		canLoadMore = true;
		mListView.finishLoading();
		if(hotThreads != null && hotThreads.size() > 0){
			page ++;
			this.hotThreads.addAll(hotThreads);
			adapter.notifyDataSetChanged();
		}else{
			mListView.setHasMore(false);
		}
	}

	@Override
	public void onPause()
	{
		if(adapter != null){
			adapter.pauseLoading();
		}
		super.onPause();
	}

	@Override
	public void onResume()
	{
		if(adapter != null){
			adapter.resumeLoading();
		}
		super.onResume();
	}

	@Override
	public void onClose() {
		if(adapter!=null){
			adapter.releaseLoader();
		}
		// Drops posted results, so a response that arrives after close is not applied.
		handler.removeCallbacksAndMessages(null);
		super.onClose();
	}


}
