/*
 * Shows the signed-in user's own posts as a paged list under a title bar, with pull-down to reload
 * and pull-up to fetch the next page. Construction builds the views, wires the listeners and may
 * add a home button. getMyThread runs the request on a background thread and posts the result
 * through handler to setMyThread, on the thread that built the page. page, refreshing and the
 * adapter's threads list are the shared state: onRefresh resets page to 1 and flags a clear, and
 * setMyThread advances page only when rows arrive. Lifecycle callbacks forward to the adapter's
 * image loader.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.garmevio.communitylib.R;

import com.velrivex.common.mypage.TitleBarView;
import com.velrivex.common.pulluptorefresh.PullRefreshLayout;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.ctrls.PullupRefreshListview;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.garnefen.circle.Community;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.TongJi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyThread extends BasePage {

    /**
     * -1 and -2 are the values of LayoutParams.MATCH_PARENT and WRAP_CONTENT.
     */
    private static final int matchParent = -1;
    private static final int wrapContent = -2;
    /**
     * Sent as page_size and also used by setMyThread to detect the last page: a shorter reply
     * means nothing follows.
     */
    private static final int pageSize = 10;

    private MyThreadAdapter adapter;
    private PullupRefreshListview listView;
    private PullRefreshLayout refreshLayout;
    TitleBarView titleBar;
    private ImageView iconView;

    /**
     * Next page to request, 1-based; only setMyThread advances it and only onRefresh resets it.
     */
    private int page = 1;
    /**
     * A Handler made without a Looper binds to the constructing thread's looper, so posted results
     * run where the views were created.
     */
    private Handler handler = new Handler();
    private List<CircleInfo.MyThreadInfo> threadList = null;

    /**
     * Set by onRefresh so that the next result replaces the list instead of being appended.
     */
    private boolean refreshing = false;
    private boolean firstLoad = true;

    public MyThread(Context context) {
        super(context);
        loadPids(context);
    }

    public MyThread(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadPids(context);
    }

    public MyThread(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadPids(context);
    }

    /**
     * createLayout must run first, because bindListeners and setupMoreButton dereference adapter,
     * listView, refreshLayout and titleBar.
     */
    private void loadPids(Context context) {
        TongJi.trackEventById(R.integer.我的_我的发言);
        Log.i("lwjTag", "我的／我的发言");
        createLayout(context);
        bindListeners(context);
        setupMoreButton();
    }

    private void setupMoreButton() {
        // Only when appType is 2 does the title bar get a home button; clicking it clears popups
        // before going back.
        if (Community.appType == 2) {
            titleBar.setBtnMoreIcon(R.drawable.framework_home_icon);
            titleBar.setMoreBtnVisibility(true);
            titleBar.setOnMoreBtnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommunityLayout.instance.clearPopups();
                    CommunityLayout.instance.onBack();
                }
            });
        }
    }

    private void createLayout(Context context) {
        setBackgroundColor(0xffededed);
        //纵向布局
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(matchParent, matchParent);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        addView(layout, params1);
        //最上面的标题
        titleBar = new TitleBarView(context);
        titleBar.setTitle("我的发言");
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(matchParent, wrapContent);
        layout.addView(titleBar, params2);
        //下拉刷新控件
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(matchParent, wrapContent);
        // With the title bar at wrap height, weight 1 lets the refresh layout take all remaining
        // vertical space.
        params3.weight = 1;
        refreshLayout = new PullRefreshLayout(context);
        layout.addView(refreshLayout, params3);
        //listview
        listView = new PullupRefreshListview(context);
        listView.setCacheColorHint(0);
        listView.setDividerHeight(0);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // A fully transparent selector means touched rows show no highlight.
        ColorDrawable drawable = new ColorDrawable();
        drawable.setAlpha(0);
        listView.setSelector(drawable);
        listView.setBackgroundColor(0xffededed);
        LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(matchParent, wrapContent);
        refreshLayout.addView(listView, params4);

        adapter = new MyThreadAdapter(context, new ArrayList<CircleInfo.MyThreadInfo>());
        listView.setAdapter(adapter);

    }

    //获取页面，页数，每页显示的条数，userId，token
    private void getMyThread() {
        if (firstLoad) {
            firstLoad = false;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject object = new JSONObject();
                // Reset before the request so that a request that throws leaves null, which
                // setMyThread treats as no more data.
                threadList = null;
                try {

                    object.put("page", page);
                    object.put("page_size", pageSize);
                    object.put("user_id", Configure.getUid());
                    object.put("access_token", Configure.getToken());
                    threadList = ServiceUtils.getMyThreads(object);
                    Thread.currentThread().sleep(200);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Posting back runs setMyThread on the handler's thread, since it touches the list
                // view and adapter.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setMyThread(threadList);
                    }
                });
            }
        }).start();
    }

    private void setMyThread(List<CircleInfo.MyThreadInfo> threadList) {
        // Both loading indicators stop and pull-down is re-enabled whatever the outcome, undoing
        // what onLoadMore and onRefresh turned on.
        listView.finishLoading();
        refreshLayout.setRefreshing(false);
        refreshLayout.setNotPullDownRefresh(false);
        // On refresh the old rows are dropped and hasMore is re-armed before appending, so page 1
        // replaces the list.
        if (refreshing) {
            refreshing = false;
            listView.setHasMore(true);
            adapter.threads.clear();
            adapter.notifyDataSetChanged();
        }
        // With pageSize 10: ten rows append and page goes to 2 with more allowed; seven rows
        // append, page still advances and hasMore turns off; null or empty stops paging and leaves
        // page unchanged.
        if (threadList != null && threadList.size() > 0) {
            page++;
            adapter.threads.addAll(threadList);
            adapter.notifyDataSetChanged();
            if (threadList.size() < pageSize) {
                listView.setHasMore(false);
            }
        } else {
            listView.setHasMore(false);
        }
    }

    private void bindListeners(Context context) {
        adapter.setItemClickListener(new MyThreadAdapter.OnclickMyThreadItemListner() {
            @Override
            public void onItemClick(CircleInfo.MyThreadInfo threadInfo) {
                // The detail page is opened first, then receives the tapped thread's id through
                // callMethod.
                IPage threadDetailPage = PageLoader.loadPage(1280105, getContext());
                CommunityLayout.instance.openPage(threadDetailPage, true);
                threadDetailPage.callMethod("getThreadID", threadInfo.threadId, "");
            }
        });
        listView.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {
            @Override
            public void onLoadMore() {
                getMyThread();
                listView.startLoading();
                // Pull-down refresh is blocked while a page loads; setMyThread re-enables it.
                refreshLayout.setNotPullDownRefresh(true);
            }
        });
        refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Restart paging from the first page; the refreshing flag makes setMyThread clear
                // the old rows when the reply lands.
                page = 1;
                refreshing = true;
                getMyThread();
            }

            @Override
            public void onPull(float fraction) {
            }
        });
        titleBar.setOnBackBtnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CommunityLayout.instance.onBack();
            }
        });
    }

    @Override
    public void onPause() {
        if (adapter != null) {
            adapter.pauseImages();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (adapter != null) {
            adapter.resumeImages();
        }
        super.onResume();
    }

    @Override
    public void onClose() {
        if (adapter != null) {
            adapter.destroyImages();
        }
        // Dropping pending callbacks keeps a late network result from updating the list after the
        // page is closed.
        handler.removeCallbacksAndMessages(null);
        super.onClose();
    }
}
