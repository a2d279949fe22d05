/*
 * Builds a community page: a top bar with search, create and all-circles buttons, a
 * pull-to-refresh list whose first row is a horizontal "my circles" strip followed by hot-thread
 * sections, and a bottom navigation bar. Each constructor builds the views, shows cached circle
 * and thread data, then starts background network requests whose results are posted back through
 * one Handler to replace what the cache showed. Flags shared between these steps (canRefresh,
 * isRefreshingHot, loadingThreadCache, isMyCircleEmpty, useCircleCache) decide whether new data
 * clears or appends and whether the cache is consulted. Global events reload the circle strip, and
 * onClose removes the event listener and drops queued callbacks.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.chatlist.NotificationDataUtils;
import com.velrivex.common.meetpage.HomePageNavigationBar;
import com.velrivex.common.mergeadapter.MergeAdapter;
import com.velrivex.common.pulluptorefresh.PullRefreshLayout;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.ctrls.PullupRefreshListview;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.Utils;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.UserPermissionManager;
import com.garnefen.circle.ViewOnClickAction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 圈子页面
 */
public class CirclePageV120 extends BasePage {

    //fields
    private PullRefreshLayout refreshLayout;//下拉刷新布局
    /**
     * Supplies the pull-up behaviour used below: setHasMore turns load-more on or off and
     * finishLoading ends a pending load.
     */
    private PullupRefreshListview listView;
    /**
     * Joins the my-circles header view and the hot-thread adapter into one list adapter, so the
     * header scrolls away with the posts.
     */
    private MergeAdapter mergeAdapter;
    private HotThreadAdapter hotThreadAdapter;
    private MyCircleRecycViewAdapter myCircleAdapter;
    /**
     * Backing list handed to myCircleAdapter; it is cleared and refilled in place so the adapter
     * keeps the same reference.
     */
    private List<CircleInfo.CirclePageInfo> myCircles = new ArrayList<>();//我的圈子数据
    /**
     * Sent as the "page" parameter of every hot-thread request; a pull-down refresh resets it to
     * 1.
     */
    private int pageIndex = 1; //热门贴 页码
    /**
     * Set to false when a pull-down refresh starts and back to true in setHotThreadData, so a
     * second pull before the response arrives is ignored.
     */
    private boolean canRefresh = true;//避免重复刷新
    /**
     * Set by getHotThreadData; when the next non-empty result arrives, setHotThreadData clears
     * hotThreads first, so the response replaces rather than appends.
     */
    private boolean isRefreshingHot = false;//是否下拉刷新 热门贴子的标志位
    /**
     * True while neither the network nor the cache has given a non-empty circle list; setMyCircle
     * then clears myCircles before anything else.
     */
    private boolean isMyCircleEmpty = true;//我的圈子 数据是否为空
    /**
     * Set by getCircleCache to whether the cache held any circles; when a network reply is empty,
     * setMyCircle falls back to the cache only if this is true.
     */
    private boolean useCircleCache = true;//当我的圈子的网络数据为null使用缓存
    /**
     * Stays -1 until cache or network data sets it; the create button acts only on 1 (opens the
     * create page) or 0 (shows createTip), so it does nothing before data arrives.
     */
    private int createMode = -1; //我是否可以创建圈子
    /**
     * True only between getThreadCache and the first setHotThreadData call, which uses it to start
     * the first network fetch of hot threads.
     */
    private boolean loadingThreadCache = false;//正在使用贴子缓存数据显示

    private RelativeLayout.LayoutParams pageParams;
    private HomePageNavigationBar navigationBar;
    private LinearLayout contentLayout;//内容容器（导航栏和刷新布局）
    private LinearLayout topLayout;
    private TextView allCircleButton, createButton;//创建圈子 看全部圈子
    private LinearLayout searchLayout;//搜索布局

    private HorizontalRecyclerView myCircleRecycler;
    private LinearLayout emptyLayout;//我的圈子为空时
    private TextView toAllCircleView;

    private ArrayList<CircleInfo.ContainHotThreadInfo> hotThreads = new ArrayList<>();

    /**
     * Same values as the platform's ViewGroup.LayoutParams.MATCH_PARENT (-1) and WRAP_CONTENT
     * (-2).
     */
    private static final int MATCH_PARENT = -1;
    private static final int WRAP_CONTENT = -2;

    //线程
    private Handler handler = new Handler();
    /**
     * Message shown by the create button when createMode is 0; an empty tip from cache or network
     * never overwrites an earlier one.
     */
    private String createTip;//我的圈子创建圈子提示
    /**
     * Hidden in buildLayout with INVISIBLE, so it keeps its space in the top layout.
     */
    private LinearLayout selectedItemLayout;


    /**
     * Each of the three view constructors ends in loadPids, so the page is fully built and loading
     * whichever way it is inflated.
     */
    public CirclePageV120(Context context) {
        super(context);
        loadPids(context);
    }

    public CirclePageV120(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadPids(context);
    }

    public CirclePageV120(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadPids(context);
    }

    /**
     * Order matters: the views must exist before the cache loaders touch emptyLayout and the
     * adapters, and bindListeners needs myCircleAdapter and hotThreadAdapter from buildLayout.
     */
    private void loadPids(Context context) {
        //构建布局
        buildLayout(context);
        //获取首页数据缓存和数据请求操作:
        // 顶部我的圈子缓存
        getCircleCache();
        //下拉热门贴子缓存
        getThreadCache();
        //更新 我的圈子网络数据
        getMyCircleInfo();
        //设置事件监听
        bindListeners();
        //监听事件改变圈子数据
        Event.addListener(eventListener);

        /**
         * 弹框设置 我的首页 为 圈子 首页
         */
        if (shouldShowIndexTip()) {
			// shouldShowIndexTip has already marked the tip as shown, so when this permission
			// check fails the dialog is skipped for good.
			if(!UserPermissionManager.checkPermission(R.integer.圈子首页_创建圈子)){
				return;
			}
            // Confirming asks the server to make page 2 the home page; only that request's reply
            // is reported to the user by setIndexResult.
            DialogUtils.showEnsureDialog(context, "我的首页我做主\n将圈子设置为在一起首页", "*默认首页可在设置-首页设置进行修改", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setIndexforNet(2);
                }
            });
        }

    }

    /**
     * Stacks bar, refresh area and navigation bar vertically in contentLayout; bar and navigation
     * heights go through Utils scaling of 88 and 100.
     */
    private void buildLayout(Context context) {
        //页面--构建
        {
            // Same grey as the list background, so areas without list rows match the list.
            this.setBackgroundColor(0xfff0f0f0);
            //基础页面参数
            pageParams = new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);

            //内容容器
            contentLayout = new LinearLayout(context);
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            addView(contentLayout, pageParams);


            //顶部工具栏--构建
            {
                // The bar is inflated with a null parent, so its height comes only from these
                // params.
                RelativeLayout.LayoutParams barlp = new RelativeLayout.LayoutParams(MATCH_PARENT, Utils.getRealPixelByWidth(88));
                LinearLayout circlebar = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.circlepage_bar, null);
                contentLayout.addView(circlebar, barlp);

                //搜索
                searchLayout = (LinearLayout) circlebar.findViewById(R.id.search);
                searchLayout.setOnClickListener(clickListener);

                //创建圈子
                createButton = (TextView)circlebar.findViewById(R.id.create);
                createButton.setOnClickListener(clickListener);

				allCircleButton = (TextView)circlebar.findViewById(R.id.all_circle);
				allCircleButton.setOnClickListener(clickListener);

                //特殊主题配色
                if (Configure.getThemeType() == 2) {
					// Theme type 2 swaps the colours of both bar buttons and, further down, of the
					// to-all-circles button in the empty layout.
					createButton.setTextColor(0xffc33040);
					allCircleButton.setTextColor(0xffc33040);
                }
            }

            //刷新布局
            {
                //刷新容器参数
                LinearLayout.LayoutParams rlLayoutParam = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
                // With weight 1 the refresh layout takes the height left between the top bar and
                // the navigation bar.
                rlLayoutParam.weight = 1;
                refreshLayout = new PullRefreshLayout(context);
                contentLayout.addView(refreshLayout, rlLayoutParam);

                //列表参数
                LinearLayout.LayoutParams listLayoutParam = new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
                listView = new PullupRefreshListview(context);
                listView.setLayoutParams(listLayoutParam);
                listView.setBackgroundColor(0xfff0f0f0);
                listView.setDividerHeight(0);
                // The list is the only child of the refresh layout, which pulls it down for
                // refresh.
                refreshLayout.addView(listView);//加入刷新布局

                //顶部布局 我的圈子

                topLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.circle_page_top, null);
                myCircleRecycler = (HorizontalRecyclerView) topLayout.findViewById(R.id.my_circle_layout);
                // Fixed size lets the horizontal strip skip re-measuring itself when only its
                // items change.
                myCircleRecycler.setHasFixedSize(true);
                myCircleRecycler.setItemAnimator(new DefaultItemAnimator());
                //水平方向
                LinearLayoutManager myLinearLayoutManager = new LinearLayoutManager(context);
                myLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                myCircleRecycler.setLayoutManager(myLinearLayoutManager);
				
				selectedItemLayout = (LinearLayout)topLayout.findViewById(R.id.selecte_item);
				selectedItemLayout.setVisibility(INVISIBLE);
				
                emptyLayout = (LinearLayout) topLayout.findViewById(R.id.default_layout);
                toAllCircleView = (TextView) topLayout.findViewById(R.id.to_all_circle);
                toAllCircleView.setOnClickListener(clickListener);
                if (Configure.getThemeType() == 2) {
                    toAllCircleView.setTextColor(0xffffe1a1);
                    toAllCircleView.setBackgroundResource(R.drawable.all_circle_btn_img_selector_newyear);
                }
                LinearLayout.LayoutParams defaultLayoutParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
                defaultLayoutParams.gravity = Gravity.BOTTOM;
                RelativeLayout defaultLayout = (RelativeLayout) topLayout.findViewById(R.id.hotlayout);
                // Replaces the params that came from inflating without a parent so the hot-topic
                // block sits at the bottom of the top layout.
                defaultLayout.setLayoutParams(defaultLayoutParams);


                //给圈子添加数据
                myCircleAdapter = new MyCircleRecycViewAdapter(context, myCircles);
                myCircleRecycler.setAdapter(myCircleAdapter);

				
                //设置头部布局
                myCircleAdapter.setHeaderView(LayoutInflater.from(context).
                        inflate(R.layout.mycircle_head_layout, null));
                //vertical-scrollView: listview adapter -> view:top  hotThreadAdapter
                mergeAdapter = new MergeAdapter();
                // topLayout becomes the list's first row, ahead of every hot-thread row.
                mergeAdapter.addView(topLayout);
                //将adapter添加进mergeadapter中来
                hotThreadAdapter = new HotThreadAdapter(context, hotThreads);
                mergeAdapter.addAdapter(hotThreadAdapter);

                listView.setAdapter(mergeAdapter);
            }

            //导航条
            navigationBar = new HomePageNavigationBar(context);
            // Marks tab 2 as this page; tapping it again is handled in case 2 below instead of
            // opening a page.
            navigationBar.setCheckById(2);
            // With automatic state change off, the bar only reports the tapped id through onCheck.
            navigationBar.setAutoChangeBtnState(false);
            navigationBar.setOnCheckLinster(new HomePageNavigationBar.onCheckListener() {
                @Override
                public void onCheck(int btnid) {
                    switch (btnid) {
                        case 0:
                            CommunityLayout.main.openMeetPage();
                            break;
                        case 1:
                            CommunityLayout.main.openTopicPage();
                            break;
                        case 2:
                            //当前页面：回到顶部并刷新
                            CirclePageV120.this.scrollListToTop();
                            break;
                        case 3:
                            CommunityLayout.main.openMessages();
                            break;
                        case 4:
                            CommunityLayout.main.openMyPage();
                            break;
                    }
                }
            });

            // Added last, so it sits under the weighted refresh area at the bottom of the page.
            LinearLayout.LayoutParams navbarlp = new LinearLayout.LayoutParams(MATCH_PARENT, Utils.getRealPixelByHeight(100));
            navigationBar.setLayoutParams(navbarlp);
            contentLayout.addView(navigationBar);
        }
    }

    /**
     * 点击导航栏圈子按钮, 列表瞬移到第一个位置
     * 设置listview滚动到列表顶部
     */
    private void scrollListToTop() {
        //刷新当前页面
        handler.postDelayed(new Runnable() {
            // The refresh starts 200 ms later, through the page's Handler, so it runs after the
            // scroll request below has been issued.
            @Override
            public void run() {
                refreshLayout.startRefresh();
            }
        }, 200);
        // From far down the list, first jumps to row 10 so the smooth scroll covers at most ten
        // rows; e.g. from row 50 it jumps to 10, then animates to 0.
        if (listView.getFirstVisiblePosition() >= 10) {
            listView.setSelection(10);
        }
        listView.smoothScrollToPosition(0);
    }

    /**
     * Wires pull-down refresh, taps on a my-circles item, taps on a hot thread, and taps on a
     * section's load-more entry.
     */
    private void bindListeners() {

        refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            //返回 手指刚接触屏幕

            @Override
            public void onPull(float percent) {

            }

            //松开手刷新响应

            @Override
            public void onRefresh() {

                //下拉刷新首页
                if (canRefresh) {
                    // Cleared here and set back only by setHotThreadData, so overlapping pulls
                    // start at most one hot-thread request.
                    canRefresh = false;
                    pageIndex = 1;//从第一页开始刷新
                    //刷新 贴子
                    getHotThreadData();
                    //刷新 我的圈子的网络数据
                    getMyCircleInfo();
                    //可以上提加载数据
                    listView.setHasMore(true);
                }
            }

        });
        //点击 我的圈子 条目
        myCircleAdapter.setOnclickMyCircleItemListener(new MyCircleRecycViewAdapter.OnclickMyCircleItemListener() {


            // The red dot is cleared on the item data and the view before leaving, so the strip
            // shows it as read on return; the target page is opened first and then given the
            // circle id.
            @Override
            public void onItemClick(View convertView, CircleInfo.CirclePageInfo chatItem,  View pointImg) {
                //我的圈子-圈子 去掉小红点
                chatItem.newFlag = "0";
                pointImg.setVisibility(View.INVISIBLE);
                //我的圈子-我的圈子tab 点击事件
                TongJi.addCountByRes(R.integer.圈子首页_我的圈子);
                CircleShenCeStat.trackEventRes(R.string.圈子_圈子页面_点击我的圈子);
                IPage page = PageLoader.loadPage(1280091, getContext());
                CommunityLayout.main.openPage(page, true);
				page.callMethod("getCircleId",chatItem.circleId);
            }

        });

        hotThreadAdapter.setOnclickHotThreadItemListener(new HotThreadAdapter.OnclickHotThreadItemListener() {
             // Records a count for every tap, plus one analytics event when the trimmed type name
             // equals one of the ten category names; each name is distinct, so at most one event
             // fires.
             @Override
            public void onHotThreadClick(CircleInfo.HotThreadInfo hotThread,String typeName) {
                //点击热贴 跳转贴子详情页
				TongJi.addCountByRes(R.integer.圈子_热门贴);
				if(typeName.trim().equals("兴趣")){
					CircleShenCeStat.trackEventRes(R.string.圈子_圈子页面_点击兴趣类帖子);
				}
				if(typeName.trim().equals("手帐")){
					CircleShenCeStat.trackEventRes(R.string.圈子_圈子页面_点击手帐类帖子);
				}
				if(typeName.trim().equals("探店")){
					CircleShenCeStat.trackEventRes(R.string.圈子_圈子页面_点击探店类帖子);
				}
				if(typeName.trim().equals("美食")){
					CircleShenCeStat.trackEventRes(R.string.圈子_圈子页面_点击美食类帖子);
				}
				if(typeName.trim().equals("摄影")){
					CircleShenCeStat.trackEventRes(R.string.圈子_圈子页面_点击摄影类帖子);
				}
				if(typeName.trim().equals("时尚")){
					CircleShenCeStat.trackEventRes(R.string.圈子_圈子页面_点击时尚类帖子);
				}
				if(typeName.trim().equals("宠物")){
					CircleShenCeStat.trackEventRes(R.string.圈子_圈子页面_点击宠物类帖子);
				}
				if(typeName.trim().equals("旅行")){
					CircleShenCeStat.trackEventRes(R.string.圈子_圈子页面_点击旅行类帖子);
				}
				if(typeName.trim().equals("影视")){
					CircleShenCeStat.trackEventRes(R.string.圈子_圈子页面_点击影视类帖子);
				}
				if(typeName.trim().equals("极限")){
					CircleShenCeStat.trackEventRes(R.string.圈子_圈子页面_点击极限类帖子);
				}
	            // Opens the thread detail page and then passes it the tapped thread's id.
	            IPage page = PageLoader.loadPage(1280105, getContext());
				CommunityLayout.main.openPage(page, true);
            	page.callMethod("getThreadID",hotThread.threadId);
			}
			
        });
        hotThreadAdapter.setOnClickLoadMoreHotThreadItemListener(new HotThreadAdapter.OnClickLoadMoreHotThreadItemListener(){
			
			// Sends one analytics event per matching category name, then opens the section page
			// for the category's type id.
			@Override
			public void onLoadMoreClick(CircleInfo.ContainHotThreadInfo hotThreadInfo){
				if(hotThreadInfo.typeName.trim().equals("兴趣")){
					CircleShenCeStat.trackEventRes(R.string.圈子_圈子页面_点击兴趣类更多);
				}
				if(hotThreadInfo.typeName.trim().equals("手帐")){
					CircleShenCeStat.trackEventRes(R.string.圈子_圈子页面_点击手帐类更多);
				}
				if(hotThreadInfo.typeName.trim().equals("探店")){
					CircleShenCeStat.trackEventRes(R.string.圈子_圈子页面_点击探店类更多);
				}
				if(hotThreadInfo.typeName.trim().equals("美食")){
					CircleShenCeStat.trackEventRes(R.string.圈子_圈子页面_点击美食类更多);
				}
				if(hotThreadInfo.typeName.trim().equals("摄影")){
					CircleShenCeStat.trackEventRes(R.string.圈子_圈子页面_点击摄影类更多);
				}
				if(hotThreadInfo.typeName.trim().equals("时尚")){
					CircleShenCeStat.trackEventRes(R.string.圈子_圈子页面_点击时尚类更多);
				}
				if(hotThreadInfo.typeName.trim().equals("宠物")){
					CircleShenCeStat.trackEventRes(R.string.圈子_圈子页面_点击宠物类更多);
				}
				if(hotThreadInfo.typeName.trim().equals("旅行")){
					CircleShenCeStat.trackEventRes(R.string.圈子_圈子页面_点击旅行类更多);
				}
				if(hotThreadInfo.typeName.trim().equals("影视")){
					CircleShenCeStat.trackEventRes(R.string.圈子_圈子页面_点击影视类更多);
				}
				if(hotThreadInfo.typeName.trim().equals("极限")){
					CircleShenCeStat.trackEventRes(R.string.圈子_圈子页面_点击极限类更多);
				}
				IPage page = PageLoader.loadPage(1280306, getContext());
				// typeId is parsed as an int, so a non-numeric value throws NumberFormatException
				// before the page is opened.
				page.callMethod("getHotThreadId",Integer.parseInt(hotThreadInfo.typeId));
				CommunityLayout.main.openPage(page, true);
			}
        });
    }

    /**
     * 请求我的圈子网络数据
     */
    public void getMyCircleInfo() {

        // The request runs on a new thread and the result is applied through handler, so
        // setMyCircle and all view changes run on the Handler's thread, the one that built the
        // page.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject data = new JSONObject();
                try {
                    data.put("page", 1);
                    //我的圈子一页展示 -->为了拉取全部 我的圈子数据
                    data.put("page_size", 1000);
                    data.put("user_id", Configure.getUid());
                    data.put("access_token", Configure.getToken());
                } catch (Exception e) {
                    // A failed put only prints the stack trace; the request is still sent with
                    // whatever fields were set.
                    e.printStackTrace();
                }
                //获取网络数据
                final CircleInfo.NCirclePageInfo pageInfo = ServiceUtils.getMyCircleList(data);
                //回传数据
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        //请求成功
                        if (pageInfo != null && pageInfo.code != -1) {

                            if (pageInfo != null) {
                                createMode = pageInfo.createMode;
                                if (!TextUtils.isEmpty(pageInfo.createTip)) {
                                    createTip = pageInfo.createTip;
                                }
                            }
                            //有网络数据收到了 且有数据
                            if (pageInfo.circleList != null && pageInfo.circleList.size() > 0) {
                                isMyCircleEmpty = false;
                                setMyCircle(pageInfo.circleList);//设置我的圈子数据
                            } else {
                                isMyCircleEmpty = true;
                                // A null list makes setMyCircle fall back to the cached circles
                                // when useCircleCache is set, and otherwise show the empty layout.
                                setMyCircle(null);
                            }

                        }

                    }
                });
            }
        }).start();

    }

    /**
     * 我的圈子 布局数据加载补全与填充
     *
     * @param circlePageInfoList
     */
    private void setMyCircle(List<CircleInfo.CirclePageInfo> circlePageInfoList) {

        // When no circles are known, the list is cleared first and, if allowed, the cached list
        // replaces the argument; e.g. an empty network reply with a cached list of three still
        // shows those three.
        if (isMyCircleEmpty) {
            myCircles.clear();
            if (useCircleCache) {
                CircleInfo.NCirclePageInfo pageInfo = ServiceUtils.getMyCircleCache();
                if (pageInfo != null) {
                    circlePageInfoList = (ArrayList<CircleInfo.CirclePageInfo>) pageInfo.circleList;
                }
            }
        }

        //加载网络圈子数据
        if (circlePageInfoList != null && circlePageInfoList.size() > 0) {
            //有数据：
            myCircles.clear();
            emptyLayout.setVisibility(View.GONE);
            myCircleRecycler.setVisibility(View.VISIBLE);
            myCircles.addAll(circlePageInfoList);
            myCircleAdapter.notifyDataSetChanged();
        } else {
            //没有数据：
            emptyLayout.setVisibility(View.VISIBLE);
            myCircleRecycler.setVisibility(View.GONE);
        }
    }


    /**
     * 取缓存中的圈子数据
     */
    private void getCircleCache() {
        //通过缓存加载
        CircleInfo.NCirclePageInfo pageInfo = ServiceUtils.getMyCircleCache();
        if (pageInfo != null) {
            createMode = pageInfo.createMode;
            if (!TextUtils.isEmpty(pageInfo.createTip)) {
                createTip = pageInfo.createTip;
            }
            List<CircleInfo.CirclePageInfo> list = pageInfo.circleList;
            if (list != null && list.size() > 0) {
                // Only a non-empty cached list marks circles as present; an empty one leaves
                // isMyCircleEmpty unchanged and turns off the cache fallback.
                isMyCircleEmpty = false;
                useCircleCache = true;
            } else {
                useCircleCache = false;
            }
            setMyCircle(list);
        }
    }

    /**
     * 取缓存中   热门帖子数据
     */
    private void getThreadCache() {
        // Must be set before setHotThreadData runs so that call treats the data as cache and
        // starts the first network fetch.
        loadingThreadCache = true;
        //通过缓存加载
        List<CircleInfo.ContainHotThreadInfo> hotlist = ServiceUtils.getHotThreadCache();
        setHotThreadData(hotlist);
    }


    /**
     * 联网拉取  热门帖子数据
     * */
    private void getHotThreadData() {
        // Set before the thread starts, so whatever result arrives first after this call clears
        // the list instead of appending.
        isRefreshingHot = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                //步骤1：拼接请求参数
                JSONObject data = new JSONObject();

                try {
                    data.put("user_id", Configure.getUid());
                    // Uses the current pageIndex; no request in this page advances it.
                    data.put("page", pageIndex);

                    //步骤2：走网络请求数据
                    final List<CircleInfo.ContainHotThreadInfo> hotlist = ServiceUtils.getHotThreadList(data);
                    //步骤3：UI更新适配
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A null or empty result still resets the refresh state in
                            // setHotThreadData, so the spinner stops on failure.
                            setHotThreadData(hotlist);
                        }
                    });
                } catch (Exception e) {
                    // If building the request or the request itself throws, nothing is posted, so
                    // canRefresh stays false and the refresh spinner keeps running.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 热门贴 数据加载
     */
    public void setHotThreadData(List<CircleInfo.ContainHotThreadInfo> list) {
        // Called from cache, from network replies and on empty results, so the refresh gate,
        // load-more footer and pull spinner are always reset first.
        canRefresh = true;
        listView.finishLoading();
        refreshLayout.setRefreshing(false);
        if (list != null && list.size() > 0) {
            // A refresh or a first network reply replaces the list; data appended without this
            // flag adds to what is shown.
            if (isRefreshingHot) {
                isRefreshingHot = false;
                hotThreads.clear();
                listView.setHasMore(false);
            }
            if (loadingThreadCache) {
                //当使用缓存显示时，在显示完往上拉时，
                // 为防止和缓存数据的id重合，这里多请求一次，不显示上提加载
                loadingThreadCache = false;
                // With cached data shown, a network fetch starts right away and sets
                // isRefreshingHot, so its reply replaces the cached threads instead of duplicating
                // them.
                getHotThreadData();
                listView.setHasMore(false);
            }
            // On the cache path the cached items go in now and are cleared again when the network
            // reply arrives with data.
            hotThreads.addAll(list);
            hotThreadAdapter.notifyDataSetChanged();

        } else {

            if (loadingThreadCache) {
                //加载缓存数据为空, 让其加载更多网络数据
                loadingThreadCache = false;
                // An empty cache turns load-more on and goes to the network at once, so the list
                // does not stay blank.
                listView.setHasMore(true);
                getHotThreadData();
            } else {
                listView.setHasMore(false);
            }
        }
    }

    /**
     * 设置首页 为 圈子
     */
    private void setIndexforNet(final int page) {
        // Runs the home-page request on a new thread and posts the reply back through handler;
        // only page 2 has its reply shown.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //步骤1：拼接请求参数
                JSONObject data = new JSONObject();
                try {
                    data.put("page", page);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //步骤2:走网络请求数据
                final PageDataInfo.ResultMessageV2 result = ServiceUtils.setIndexPage(data);

                //步骤3:找到handler，回传更新页面UI
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (page == 2) {
                            setIndexResult(result);
                        }

                    }
                });


            }
        }).start();
    }

    /**
     * 设置首页结果
     */
    private void setIndexResult(PageDataInfo.ResultMessageV2 result) {
        if (result != null) {
            //正常结果
            if (result.code == 0) {//成功
                // Success stores "2" as the main page locally and shows the success tip.
                Configure.setMainPage("2");
                DialogUtils.showTips(getContext(), "设置成功", 0, 1);
            } else {//失败提示
                if (!TextUtils.isEmpty(result.message)) {
                    DialogUtils.showTips(getContext(), result.message, 0, 0);
                } else {
                    // A failure without a server message gets the same generic network-error tip
                    // as a null reply.
                    DialogUtils.showTips(getContext(), "网络错误，请检查网络", 0, 0);
                }
            }
        } else {
            DialogUtils.showTips(getContext(), "网络错误，请检查网络", 0, 0);
        }
    }


    /**
     * 按配置的分类名称顺序挑出热门贴分类
     */
    private List<CircleInfo.ContainHotThreadInfo> sortHotThreads(List<CircleInfo.ContainHotThreadInfo> threads) {
        // Builds a new list in the order of the configured names and removes each matched item
        // from the input list, so the argument is changed.
        List<CircleInfo.ContainHotThreadInfo> data = new ArrayList<>();
        String[] names = Utils.splitString(Configure.getChoicenessList());
        if (threads != null && threads.size() > 0) {
            int i = threads.size() - 1;
            int nameIndex = 0;
            // The loop runs once per item in the original list, so at most that many names are
            // matched; nameIndex only moves on a match, so names are taken strictly in order.
            while (i >= 0) {
                i--;
                for (CircleInfo.ContainHotThreadInfo threadInfo : threads) {
                    //数据比较
                    if (nameIndex < names.length && threadInfo.typeName.equals(names[nameIndex])) {
                        data.add(threadInfo);
                        // Breaking right after removing ends the for-each before it goes on, so
                        // the list is not iterated again after the change; e.g. names [A, B] and
                        // threads [B, A, C] give [A, B] and leave [C].
                        threads.remove(threadInfo);
                        nameIndex++;
                        break;
                    }
                }
            }
        }
        return data;
    }

    /**
     * One listener serves the search area, both create and all-circles buttons, and the
     * empty-state link; it tells them apart by comparing view references.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both all-circles entries record the same count and open the same page; only their
            // analytics events differ.
            if (v == toAllCircleView || v == allCircleButton) {
                //圈子页-圈子统计
                TongJi.addCountByRes(R.integer.圈子首页_全部圈子);
                if (v == toAllCircleView) { //circle shence stat
                    CircleShenCeStat.trackEventRes(R.string.圈子_圈子页面_点击看看有哪些圈子);
                } else if(v == allCircleButton) {
					CircleShenCeStat.trackEventRes(R.string.圈子_圈子页面_点击全部圈子);
				}
				
                //跳转全部圈子页
                IPage page = PageLoader.loadPage(1280312, getContext());
                CommunityLayout.main.openPage(page, true);
            } else if (v == createButton) {
                // Mode 1 tracks the tap and opens the create page if permitted; mode 0 only shows
                // createTip; -1 or other values do nothing.
                if (createMode == 1) {
                    CircleShenCeStat.trackEventRes(R.string.圈子_圈子页面_点击创建圈子);
                    if(ViewOnClickAction.checkPermission(R.integer.圈子首页_创建圈子)) {
                        IPage page = PageLoader.loadPage(1280085, getContext());
                        CommunityLayout.main.openPage(page, true);
                    }
                } else if (createMode == 0) {
                    if(ViewOnClickAction.checkPermission(R.integer.圈子首页_创建圈子)) {
                        DialogUtils.showConfirmDialog(getContext(), createTip, false, false, getContext().getString(R.string.ensure), new OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                    }
                }
            } else if (v == searchLayout) {
                // The tap is tracked before the permission check, so denied taps are still
                // counted.
                CircleShenCeStat.trackEventRes(R.string.圈子_圈子页面_点击搜索);
                if(ViewOnClickAction.checkPermission(R.integer.圈子_搜索)){
                    IPage page = PageLoader.loadPage(1280027, getContext());
                    page.callMethod("setSearchType",2);
                    page.callMethod("setSearchDefaultText"
                            , "");
                    // Shown with showPage, unlike the other targets which use openPage.
                    CommunityLayout.main.showPage(page);
                }
            }
        }
    };


    /**
     * Shows the tip at most once: only when the circle page count is exactly 10 and the stored
     * main page is present but empty, after which it is set to "1" and saved.
     */
    private boolean shouldShowIndexTip() {
        boolean show = false;

        final String indexType = Configure.getMainPage();
        if (Configure.getCirclePageCount() == 10 && indexType != null) {
            if (indexType.length() == 0) {
                // Also asks the server to set page 1; setIndexforNet shows no result for this
                // value.
                setIndexforNet(1);
                Configure.setMainPage("1");//防止重复弹框
                Configure.saveConfig(getContext());
                show = true;
            }
        }
        return show;
    }

    /**
     * Every circle change event re-reads the cache and then asks the network, so the strip shows
     * stored data at once and updates when the reply arrives.
     */
    private Event.OnEventListener eventListener = new Event.OnEventListener() {
        @Override
        public void onEvent(EventId eventId, Object[] objects) {
            if (eventId == EventId.REFRESH_CIRCLE_LIST) {
                getCircleCache();
                getMyCircleInfo();

            }
            //判断是否有新加入的圈子
            if (eventId == EventId.JOIN_REFRESH_CIRCLE) {
                getCircleCache();
                getMyCircleInfo();
            }
            //有一个退出的圈子
            if (eventId == EventId.QUIT_REFRESH_CIRCLE) {
                getCircleCache();
                getMyCircleInfo();
            }

            //通知我改我圈子的名字
            if (eventId == EventId.MODIFY_CIRCLE_NAME) {
                // objects[0] is cast to String and trimmed, so the first argument must be a
                // non-null String; empty names after trimming cause no reload.
                String circleName = ((String) objects[0]).trim();
                if (circleName != null && circleName.length() > 0) {
                    getCircleCache();
                    getMyCircleInfo();
                }
            }
            if (eventId == EventId.MODIFY_CIRCLE_ICON) {
                // An empty or null icon value skips the reload.
                String circleAvar = (String) objects[0];
                if (!TextUtils.isEmpty(circleAvar)) {
                    getCircleCache();
                    getMyCircleInfo();
                }
            }
        }


    };

    @Override
    public boolean onBack() {
        // Goes back inside the community layout when it can, otherwise asks it to close after a
        // delay; returning true always consumes the back press.
        if (!CommunityLayout.main.goBack()) CommunityLayout.main.closeAfterDelay(getContext());
        return true;
    }

    @Override
    public void onStart() {
        // Refreshes the unread badge on the navigation bar each time the page starts.
        navigationBar.chatItem.setBadgeCount(NotificationDataUtils.getInstance().getUnreadTotal());
        super.onStart();
    }

    @Override
    public void onClose() {
        if (myCircleAdapter != null) {
            myCircleAdapter.releaseLoading();
        }
        if (hotThreadAdapter != null) {
            hotThreadAdapter.cancelLoading();
        }
        if (eventListener != null) {
            // Pairs with Event.addListener in loadPids, so events stop reaching this page once it
            // is closed.
            Event.removeListener(eventListener);
        }
        // Drops all callbacks still queued on this page's Handler, including the delayed refresh
        // and pending network results.
        handler.removeCallbacksAndMessages(null);
        if (navigationBar != null) {
            navigationBar.release();
        }
        super.onClose();
    }


}
