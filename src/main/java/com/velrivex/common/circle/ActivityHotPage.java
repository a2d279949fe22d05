/*
 * Shows a topic's works in a paged vertical list with load-more and an external pull-to-refresh
 * layout. Each page is fetched on a new thread through ServiceUtils.getArticleListByTopic, and the
 * result is applied on the handler's thread to the opusInfos list that the adapter shares.
 * Scrolling starts or stops GIF covers by their position and lets ListVideoHelper release or
 * autoplay videos. setActivityID and setPullDownRefreshLayout should be called before refreshPage
 * or load-more, because every load path uses pullRefreshLayout without a null check. Pause, resume
 * and close are forwarded to ListVideoHelper.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.garmevio.communitylib.R;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.velrivex.common.friendpage.OpusRecyclerAdapter;
import com.velrivex.common.pulluptorefresh.PullRefreshLayout;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.ctrls.LoadMoreRecyclerView;
import com.velrivex.ctrls.listvideocontrol.ListVideoHelper;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ActivityHotPage extends BasePage {
    // 定义整个Layout列表布局的长宽参数
    private static int matchParent = ViewGroup.LayoutParams.MATCH_PARENT;
    private static int wrapContent = ViewGroup.LayoutParams.WRAP_CONTENT;
    // 作品列表控件
    private LoadMoreRecyclerView recyclerView;


    //底部布局
    private RelativeLayout bottomBar;

    //作品列表数据适配器
    private OpusRecyclerAdapter adapter;
    /**
     * Called with true when a request starts and with false when its result has been applied.
     */
    private OnRefreshStateChangeListener refreshStateListener;



    // 作品列表线程处理器
    private Handler handler = new Handler();

    //作品列表数据请求参数
    private int pageIndex = 1; //页数索引
    /**
     * Sent as page_size; a page with fewer items than this ends paging.
     */
    private int pageSize = 5;  //每页大小
    /**
     * Sent unchanged as the request's "type" field.
     */
    private int contentType = 3;


    /**
     * Stops a second request from starting while one is in flight. It is set before the worker
     * thread starts and cleared in the posted result.
     */
    private boolean loading = false;

    //作品数据
    public List<PageDataInfo.OpusArticleInfo> opusInfos = new ArrayList<PageDataInfo.OpusArticleInfo>();
    private PullRefreshLayout pullRefreshLayout = null;
    /**
     * Replaced by each worker thread and read in the runnable it posts; null after a failed
     * request.
     */
    private List<PageDataInfo.OpusArticleInfo> fetchedInfos = new ArrayList<PageDataInfo.OpusArticleInfo>();
    private CustomLayoutManager layoutManager;

    public ActivityHotPage(Context context) {
        super(context);
        // Each constructor builds the list and then attaches its scroll and load-more listeners.
        loadPids(context);
    }

    public ActivityHotPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadPids(context);
    }

    public ActivityHotPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadPids(context);
    }

    private String topicId;

    private void loadPids(Context context) {
        initLayout(context);
        bindScrollAndLoad(context);
    }

    // 初始化列表UI和功能
    private void initLayout(final Context context) {
        setBackgroundColor(0xfff0f0f0);
        // 定义Layout参数
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(matchParent, matchParent);
        // 新建列表线形布局
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        addView(linearLayout, params);

        // 创建作品列表
        LinearLayout.LayoutParams recycleViewParams = new LinearLayout.LayoutParams(matchParent, wrapContent);
        // Weight 1 lets the list take all the height that the bottom bar does not use.
        recycleViewParams.weight = 1;
        recyclerView = new LoadMoreRecyclerView(context);
        recyclerView.setFooterPadding();
        recyclerView.setIsNormalPro(false);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // With no item animator, inserted rows appear without animation.
        recyclerView.setItemAnimator(null);
        layoutManager = new CustomLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        linearLayout.addView(recyclerView, recycleViewParams);



        // 98dp bar under the list, hidden until setBottomVisibility(true).
        bottomBar = new RelativeLayout(context);
        bottomBar.setBackgroundColor(0xfff0f0f0);
        bottomBar.setVisibility(GONE);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(matchParent, Utils.dpToPx(98));
        params1.gravity = Gravity.BOTTOM;
        linearLayout.addView(bottomBar, params1);

        // 创建作品列表数据适配器
        adapter = new OpusRecyclerAdapter(context, opusInfos);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Checks the first itemCount attached children. A GIF cover plays when its row's top is
     * strictly between -400 and 400 px and stops otherwise: a top of 350 plays, while -450 or 400
     * stops. Any error on one child is printed and the loop goes on.
     */
    private void updateGifPlayback(RecyclerView recyclerView, int itemCount){
        if(itemCount > 0){
            for(int x = 0; x < itemCount; x ++){
                try {
                    LinearLayout recyclerItem = (LinearLayout) recyclerView.getChildAt(x);
                    ImageView imgView = (ImageView)recyclerItem.findViewById(R.id.cover_image);
                    Drawable drawable = imgView.getDrawable();
                    if(recyclerItem.getTop() > -400 && recyclerItem.getTop() < 400){
                        if(drawable instanceof GifDrawable){
                            ((GifDrawable)drawable).start();
                        }
                    }else{
                        if(drawable instanceof GifDrawable){
                            ((GifDrawable)drawable).stop();
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }


    // 通过列表滚动和加载的动作绑定得到列表数据
    private void bindScrollAndLoad(Context context) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Number of visible rows; for example, first 3 and last 5 gives 3.
                int itemCount = layoutManager.findLastVisibleItemPosition() - layoutManager.findFirstVisibleItemPosition() + 1;
                updateGifPlayback(recyclerView, itemCount);
                ListVideoHelper.releaseIfScrolledOut(itemCount);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    // Videos are checked for autoplay only when scrolling has stopped.
                    case RecyclerView.SCROLL_STATE_IDLE :
                        //在这里考虑判断视频是否可播放
                        ListVideoHelper.autoPlayVideos(recyclerView,layoutManager.findLastVisibleItemPosition() - layoutManager.findFirstVisibleItemPosition() + 1);
                        break;
                }
            }
        });
        recyclerView.setOnLoadmoreListener(new LoadMoreRecyclerView.OnLoadmoreListener() {
            @Override
            public void onLoadMore() {
                // 执行数据加载操作，未在加载中时才加载
                if(!loading){
                    // Pull-down is disabled for the whole request and re-enabled in both result
                    // branches.
                    getActivityHotInfo();
                    pullRefreshLayout.setNotPullDownRefresh(true);
                    recyclerView.startLoadMore();
                }
            }

        });


    }

    public void setAdapter(OpusRecyclerAdapter adapter){
        // Load results notify recyclerView.getAdapter(), which is the adapter set here.
        this.recyclerView.setAdapter(adapter);
    }

    public LoadMoreRecyclerView getRecyleView(){
        return recyclerView;
    }

    public void setRecycleViewScrollable(boolean scrollable){
        // Turns vertical scrolling on or off through CustomLayoutManager.
        layoutManager.setScrollEnabled(scrollable);
    }

    public void setBottomVisibility(boolean visible){
        bottomBar.setVisibility(visible ? VISIBLE : GONE);
    }


    //请求当前页数据
    private void getActivityHotInfo() {
        if(loading == false){
            // Set synchronously, so a repeat call before the result arrives does nothing.
            loading = true;
            if (refreshStateListener != null){
                refreshStateListener.onRefreshStateChanged(loading);
            }
            new Thread(new Runnable() {
                @Override
                public void run() {

                    JSONObject jsonObject = new JSONObject();
                    try {
                        // Request body: topic_id from setActivityID, type, and the current page
                        // and page size.
                        jsonObject.put("topic_id",topicId);
                        jsonObject.put("type",contentType);
                        jsonObject.put( "page", pageIndex);
                        jsonObject.put("page_size", pageSize);
                        fetchedInfos = ServiceUtils.getArticleListByTopic(jsonObject);
                        Thread.currentThread();
                        // Waits 200 ms after the fetch before posting the result.
                        Thread.sleep(200);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failure is handled the same way as an empty page in the posted
                        // runnable.
                        fetchedInfos = null;
                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (fetchedInfos != null && fetchedInfos.size() > 0){

                                // Page 1 replaces the whole list. Later pages append: with 10 rows
                                // and 5 fetched, items 10 to 14 are reported as inserted.
                                if (pageIndex == 1){
                                    opusInfos.clear();
                                    opusInfos.addAll(fetchedInfos);
                                    recyclerView.getAdapter().notifyDataSetChanged();
                                }else {
                                    int beforeInsertCount = opusInfos.size();
                                    opusInfos.addAll(fetchedInfos);
                                    recyclerView.getAdapter().notifyItemRangeInserted(beforeInsertCount, fetchedInfos.size());
                                }
                                recyclerView.finishLoadMore();
                                pullRefreshLayout.setRefreshing(false);

                                pullRefreshLayout.setNotPullDownRefresh(false);
                                loading = false;
                                if (refreshStateListener != null){
                                    refreshStateListener.onRefreshStateChanged(loading);
                                }
                                // The page index advances only after a non-empty page. A page of 3
                                // items, below the page size of 5, turns off load-more.
                                pageIndex++;
                                if (fetchedInfos.size() < pageSize){
                                    recyclerView.setHasMore(false);
                                }
                            }else {
                                // An empty or failed result turns off load-more and leaves
                                // pageIndex unchanged.
                                recyclerView.finishLoadMore();
                                pullRefreshLayout.setRefreshing(false);
                                pullRefreshLayout.setNotPullDownRefresh(false);
                                recyclerView.setHasMore(false);
                                loading = false;
                                if (refreshStateListener != null){
                                    refreshStateListener.onRefreshStateChanged(loading);
                                }
                            }
                        }
                    });
                }
            }).start();
        }
    }




    //从第一页重新请求数据
    public void refreshPage() {
        // Clears the list and re-enables load-more before loading page 1 again.
        pageIndex = 1;
        recyclerView.setHasMore(true);
        opusInfos.clear();
        recyclerView.getAdapter().notifyDataSetChanged();
        getActivityHotInfo();
    }


    public void setPullDownRefreshLayout(PullRefreshLayout pullRefreshLayout){
        // Only the first layout passed in is kept; later calls are ignored.
        if(this.pullRefreshLayout == null){
            this.pullRefreshLayout = pullRefreshLayout;
        }
    }

    public void setActivityID(String topicId){
        this.topicId = topicId;
    }

    public interface OnRefreshStateChangeListener{
        void onRefreshStateChanged(boolean isLoading);
    }

    public void setOnRefreshStateChangeListener(OnRefreshStateChangeListener listener){
        this.refreshStateListener = listener;
    }

    /**
     * Linear layout manager that allows vertical scrolling only while scrollEnabled is true.
     */
    public class CustomLayoutManager extends LinearLayoutManager {

        private boolean scrollEnabled = true;

        public CustomLayoutManager(Context context) {
            super(context);
        }

        public void setScrollEnabled(boolean flag) {
            this.scrollEnabled = flag;
        }

        @Override
        public boolean canScrollVertically() {
            //Similarly you can customize "canScrollHorizontally()" for managing horizontal scroll
            return scrollEnabled && super.canScrollVertically();
        }
    }
    @Override
    public void onPause() {
        // Pauses list video together with the page.
        ListVideoHelper.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        ListVideoHelper.play();
        super.onResume();
    }

    @Override
    public void onClose() {
        super.onClose();
        // Releases list video and drops pending result posts, so a late fetch does not update the
        // closed page.
        ListVideoHelper.releaseVideo();
        handler.removeCallbacksAndMessages(null);
    }
}
