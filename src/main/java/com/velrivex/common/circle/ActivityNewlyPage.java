/*
 * Shows the newest works of one activity topic in a two-column staggered grid, loading them from
 * the server five at a time. The constructors build the layout, attach the load-more and
 * item-click listeners, and register a global event listener. A fetch starts from load-more or
 * `refreshPage()`. `getActivityNewlyInfo()` calls the server on a worker thread and posts the
 * result to `handler`, which replaces or extends `opusInfos` on the main thread. `isLoading`
 * blocks overlapping fetches and is reported through `OnRefreshStateChangeListener`.
 * `setActivityID` and `setPullDownRefreshLayout` should be called before the first fetch, since
 * every fetch sends `activityId` and updates `pullRefreshLayout`.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.garmevio.communitylib.R;

import com.velrivex.common.friendpage.OpusRecyclerAdapter;
import com.velrivex.common.friendpage.SpacesItemDecoration;
import com.velrivex.common.friendpage.StraggerGridLayoutAdapter;
import com.velrivex.common.pulluptorefresh.PullRefreshLayout;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.ctrls.LoadMoreRecyclerView;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 活动最新
 */

public class ActivityNewlyPage extends BasePage {
    /**
     * -1 and -2 equal the Android `MATCH_PARENT` and `WRAP_CONTENT` constants and are used for all
     * layout params built in code here.
     */
    private static int matchParent = -1;
    private static int wrapContent = -2;
    private LoadMoreRecyclerView recyclerView;
    private StaggeredGridLayoutManager layoutManager;
    private Handler handler = new Handler();
    /**
     * Next page number to request, starting at 1; `refreshPage` resets it, and it only advances
     * after a non-empty response.
     */
    private int page = 1;
    /**
     * A response with fewer items than this marks the end of the list and turns load-more off.
     */
    private int pageSize = 5;
    private int type = 1;
    /**
     * Set before a fetch thread starts and cleared on the main thread once the result is applied,
     * so a load-more or refresh during a fetch does nothing.
     */
    private boolean isLoading = false;
    /**
     * The adapter is built on this same list object, so changing it and then notifying the adapter
     * updates the grid.
     */
    public List<PageDataInfo.OpusArticleInfo> opusInfos = new ArrayList<>();
    private String activityId;
    private PullRefreshLayout pullRefreshLayout = null;
    private StraggerGridLayoutAdapter adapter;
    private OnRefreshStateChangeListener refreshListener;
    private RelativeLayout bottomLayout; //底部

    /**
     * Syncs a card after a like or comment made elsewhere: it finds the first item whose
     * `articleTitle` equals the event's, copies its comments, like state and counts, and then
     * stops. Works are matched by title, so only the first item with an equal title is updated.
     */
    private Event.OnEventListener onEventListener = new Event.OnEventListener() {
        @Override
        public void onEvent(EventId eventID, Object[] params) {
            if (eventID == EventId.REFRESH_AFTER_LIKE) {
                // The `REFRESH_AFTER_LIKE` event is expected to carry an `OpusArticleInfo` as its
                // first parameter.
                PageDataInfo.OpusArticleInfo info = (PageDataInfo.OpusArticleInfo)params[0];
                for(int i = 0; i < opusInfos.size(); i++) {
                    if (TextUtils.equals(opusInfos.get(i).articleTitle, info.articleTitle)) {  //同一个作品
                        //更新评论信息
                        if(info.commentsInfo != null && info.commentsInfo.comments != null){
                            // Clearing and refilling keeps the item's existing comment list object
                            // instead of replacing it.
                            opusInfos.get(i).commentsInfo.comments.clear();
                            opusInfos.get(i).commentsInfo.comments.addAll(info.commentsInfo.comments);
                        }
                        //更新点赞信息
                        opusInfos.get(i).actions.likeAction = info.actions.likeAction;
                        //更新点赞数和评论数
                        opusInfos.get(i).stats.likeCount = info.stats.likeCount;
                        opusInfos.get(i).stats.commentCount = info.stats.commentCount;
                        return;
                    }
                }
            }
        }
    };

    public ActivityNewlyPage(Context context) {
        super(context);
        loadPids(context);
    }

    public ActivityNewlyPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadPids(context);
    }

    public ActivityNewlyPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadPids(context);
    }

    /**
     * All three constructors run this. `createLayout` must come first, because `bindListeners`
     * attaches to the `recyclerView` and adapter it creates.
     */
    private void loadPids(Context context) {
        createLayout(context);
        bindListeners(context);
        Event.addListener(onEventListener);
    }

    private void createLayout(Context context){
        setBackgroundColor(0xfff0f0f0);
        // 初始化PageView布局
        RelativeLayout.LayoutParams pageParams = new RelativeLayout.LayoutParams(matchParent, matchParent);
        LinearLayout topLayout = new LinearLayout(context);
        topLayout.setOrientation(LinearLayout.VERTICAL);
        addView(topLayout, pageParams);

        LinearLayout.LayoutParams recycleViewParams = new LinearLayout.LayoutParams(matchParent, wrapContent);
        // Weight 1 makes the list fill the height left over above the bottom bar.
        recycleViewParams.weight = 1;
        recyclerView = new LoadMoreRecyclerView(context);
        recyclerView.setFooterPadding();
        recyclerView.setItemAnimator(new DefaultItemAnimator()); //设置item增加和删除时的动画
        recyclerView.addItemDecoration(new SpacesItemDecoration(Utils.scaleDp(12)));  //用来设置item之间的间距
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        topLayout.addView(recyclerView, recycleViewParams);

        bottomLayout = new RelativeLayout(context);
        bottomLayout.setBackgroundColor(0xfff0f0f0);
        // The bottom bar stays hidden until `setBottomVisibility(true)`; its height of 98 is
        // scaled by `Utils.scaleWidthPx`.
        bottomLayout.setVisibility(View.GONE);
        LinearLayout.LayoutParams bottomLayoutParams = new LinearLayout.LayoutParams(matchParent, Utils.scaleWidthPx(98));
        bottomLayoutParams.gravity = Gravity.BOTTOM;
        topLayout.addView(bottomLayout, bottomLayoutParams);

        adapter = new StraggerGridLayoutAdapter(context, opusInfos, 1);
        recyclerView.setAdapter(adapter);
    }

    private void bindListeners(Context context) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // 上拉加载更多
        recyclerView.setOnLoadmoreListener(new LoadMoreRecyclerView.OnLoadmoreListener() {
            @Override
            public void onLoadMore() {
                // Ignored while a fetch runs. Otherwise it starts a fetch, blocks pull-down
                // refresh until the result arrives, and shows the loading footer.
                if(!isLoading) {
                    getActivityNewlyInfo();
                    pullRefreshLayout.setNotPullDownRefresh(true);
                    recyclerView.startLoadMore();
                }
            }
        });

        adapter.setOnItemClickListener(new StraggerGridLayoutAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String opusId, int type) {
                // Only records a statistics event; `opusId` and `type` are not used here.
                CircleShenCeStat.trackEventRes(R.string.活动_活动详情_最新页面_点击查看作品);
            }
        });
    }

    /**
     * Results still go into `opusInfos`, and notifications go to whichever adapter the
     * `recyclerView` currently has.
     */
    public void setAdapter(OpusRecyclerAdapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public LoadMoreRecyclerView getRecyleView(){
        return recyclerView;
    }

    public void setBottomVisibility(boolean show){
        bottomLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Written by the worker thread and read by the posted runnable; it holds only the most recent
     * page.
     */
    private List<PageDataInfo.OpusArticleInfo> loadedInfos = new ArrayList<>();
    /**
     * Fetches page `page`: it flags loading and notifies the listener, calls the server off the
     * main thread, then applies the result on the main thread through `handler`.
     */
    private void getActivityNewlyInfo(){
        if(!isLoading) {
            isLoading = true;
            if(refreshListener != null){
                refreshListener.onRefreshStateChanged(isLoading);
            }
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    JSONObject params = new JSONObject();
                    try {
                        params.put("topic_id", activityId);
                        // `type` is fixed at 1 in this class.
                        params.put("type", type);
                        params.put("page", page);
                        params.put("page_size", pageSize);

                        loadedInfos = ServiceUtils.getArticleListByTopic(params);
                        // Waits 200 ms after the call returns before the result is posted.
                        Thread.sleep(200);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Example with `pageSize` 5: page 1 returns 5 items, so the list is
                            // replaced and `page` becomes 2. Page 2 returns 3 items, so they are
                            // inserted at positions 5 to 7, `page` becomes 3, and load-more is
                            // turned off.
                            if(loadedInfos != null && loadedInfos.size() > 0){
                                if(page == 1) {
                                    opusInfos.clear();
                                    opusInfos.addAll(loadedInfos);
                                    recyclerView.getAdapter().notifyDataSetChanged();
                                }else{
                                    int pos = opusInfos.size();
                                    opusInfos.addAll(loadedInfos);
                                    recyclerView.getAdapter().notifyItemRangeInserted(pos, loadedInfos.size());
                                }
                                recyclerView.finishLoadMore();
                                pullRefreshLayout.setRefreshing(false);
                                pullRefreshLayout.setNotPullDownRefresh(false);
                                isLoading = false;
                                if(refreshListener != null){
                                    refreshListener.onRefreshStateChanged(isLoading);
                                }
                                page++;
                                if (loadedInfos.size() < pageSize) {
                                    recyclerView.setHasMore(false);
                                }
                            }else{
                                // A null or empty result ends paging but leaves `page` unchanged;
                                // the loading, footer and refresh state are reset the same way as
                                // on success.
                                recyclerView.setHasMore(false);
                                recyclerView.finishLoadMore();
                                pullRefreshLayout.setRefreshing(false);
                                pullRefreshLayout.setNotPullDownRefresh(false);
                                isLoading = false;
                                if(refreshListener != null){
                                    refreshListener.onRefreshStateChanged(isLoading);
                                }
                            }
                        }
                    });
                }
            });
            thread.start();
        }
    }

    /**
     * Resets paging and load-more, clears the grid at once, then requests page 1. If a fetch is
     * already running, the clear still happens but no new fetch starts.
     */
    public void refreshPage(){
        page = 1;
        recyclerView.setHasMore(true);
        opusInfos.clear();
        recyclerView.getAdapter().notifyDataSetChanged();
        getActivityNewlyInfo();
    }

    public void setPullDownRefreshLayout(PullRefreshLayout layout){
        // Only the first layout passed in is kept; later calls are ignored.
        if(pullRefreshLayout == null){
            pullRefreshLayout = layout;
        }
    }

    public void setActivityID(String activityID){
        activityId = activityID;
    }

    public void setOnRefreshStateChangeListener(OnRefreshStateChangeListener l){
        refreshListener = l;
    }

    @Override
    public void onClose() {
        super.onClose();
        // Removes pending posted runnables, so a fetch that finishes after close does not update
        // the views.
        handler.removeCallbacksAndMessages(null);
    }

    public interface OnRefreshStateChangeListener{
        void onRefreshStateChanged(boolean isRefresh);
    }

    /**
     * Linear layout manager whose vertical scrolling can be switched off with
     * `setScrollable(false)`; it can scroll only while both the flag and the base class allow it.
     */
    public class CustomLayoutManager extends LinearLayoutManager {
        private boolean scrollable = true;

        public CustomLayoutManager(Context context) {
            super(context);
        }

        public void setScrollable(boolean s){
            scrollable = s;
        }

        @Override
        public boolean canScrollVertically() {
            return scrollable && super.canScrollVertically();
        }
    }
}
