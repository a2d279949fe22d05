/*
 * Shows today's running flash sale. It loads the first page of goods through Retrofit with a
 * signed JSON request, appends later pages on load-more, and runs a one-second Timer countdown to
 * the sale's end. Each successful response first counts how many sale days (going, next) came back
 * and checks the global KeyConstant flags. From that it tells the host to hide the page, keep a
 * single tab or refresh every tab, and only then fills dataList and restarts the countdown.
 * Listeners come from the MallCallBack singleton and from the host's setters. When the countdown
 * reaches zero it refreshes once, and an EventBus event can also force a refresh.
 */
package com.elnenor.beautymall.ui.fragments.flashSaleFragments;

import android.app.Application;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnenor.beautymall.R;
import com.elnenor.beautymall.adapters.FlashSaleRecyclerAdapter;
import com.elnenor.beautymall.bean.FlashSaleBean;
import com.elnenor.beautymall.bean.FlashSaleDataBean;
import com.elnenor.beautymall.bean.RequestFlashSaleNoParamBean;
import com.elnenor.beautymall.bean.RequestFlashSaleParamBean;
import com.elnenor.beautymall.bean.flashSaleEventBusBean;
import com.elnenor.beautymall.callBack.MallCallBack;
import com.elnenor.beautymall.constant.KeyConstant;
import com.elnenor.beautymall.http.RetrofitManager;
import com.elnenor.beautymall.ui.activities.goodsDetails.GoodsDetailsActivity;
import com.elnenor.beautymall.ui.fragments.BeautyMallBaseFragment;
import com.elnenor.beautymall.utils.LogUtils2;
import com.elnenor.beautymall.utils.EventTracker;
import com.elnenor.beautymall.utils.ToastUtils2;
import com.elnenor.beautymall.utils.SignUtils;
import com.elnenor.beautymall.views.irecyclerview.IRecyclerView;
import com.elnenor.beautymall.views.irecyclerview.IntegrationFooterView;
import com.elnenor.beautymall.views.irecyclerview.LoadMoreListener2;
import com.elnenor.beautymall.views.irecyclerview.RefreshListener;
import com.elnenor.hzbeautycommonlib.Statistics.BaseEvent;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class FlashSaleTodayFragment extends BeautyMallBaseFragment implements View.OnClickListener, FlashSaleRecyclerAdapter.OnItemClickListener, RefreshListener, LoadMoreListener2 {

    /**
     * Inflated in onCreateView; initView and initRecyclerView look up their children in it, so
     * they must run after inflation.
     */
    private View rootView;
    private TextView dayText;
    private TextView dayPointText;
    private TextView hourText;
    private TextView minuteText;
    private TextView secondText;
    private RelativeLayout loadErrLayout;
    private IRecyclerView recyclerView;
    private LinearLayout remainingTimeContainer;
    private TextView remainingTimeText;
    private View remainingTimeLayout;
    private FlashSaleRecyclerAdapter adapter;
    private IntegrationFooterView footerView;
    private boolean firstLoad = true;

    /**
     * One-based page index. A refresh resets it to 1, and load-more increments it before the
     * request and steps it back if the request fails.
     */
    private int pageNum = 1;

    /**
     * Milliseconds left in today's sale. startCountdown stores it, and the timer thread then
     * lowers it by 1000 on each tick.
     */
    private long remainTime;
    /**
     * days, hours, minutes and seconds are computed on the timer thread and read by the runnable
     * it posts to the UI thread.
     */
    private int days;
    private int hours;
    private int minutes;
    private int seconds;
    /**
     * Cleared on the first tick that still has time left, and set again in onCountdownFinished.
     */
    private boolean resetTimer = true;
    /**
     * Allows one refresh when the countdown finishes. onResume sets it, as does any response whose
     * going sale still has time left; onCountdownFinished clears it after refreshing.
     */
    private boolean refreshOnResume = true;
    /**
     * The same list instance is handed to the adapter, so the request callbacks clear it or append
     * to it in place and then only call notifyDataSetChanged.
     */
    private ArrayList<FlashSaleDataBean> dataList;

    private LinearLayout llFlashSaleTime;

    public TitleListener titleListener;
    public DayStateListener dayStateListener;

    /**
     * Of these codes, only stateError is passed on here, to updateTodayTitle when a refresh fails
     * with no goods on screen.
     */
    private final int stateNone = 0x00;
    private final int stateLoading = 0x01;
    private final int stateError = 0x02;
    private final int stateEnd = 0x03;
    private final int stateTimeout = 0x04;

    private String goingTitle;
    private String nextTitle;
    /**
     * Passed with the titles after every successful load that carries goods.
     */
    private final int stateDayOne = 0x01;
    private final int stateDayTwo = 0x02;
    /**
     * While true, success callbacks skip the "tomorrow removed" branch and the call that refreshes
     * every tab. A refresh clears it at the end of every HTTP success; load-more clears it only in
     * its final branch.
     */
    private boolean ignoreNextResult = false;
    /**
     * Number of sale days, 0 to 2, in the latest successful response; compared with
     * KeyConstant.NOW_FLASH_SALE_PAGE_SIZE.
     */
    private int pageCount;
    /**
     * These four are read from the MallCallBack singleton in onCreateView. refreshFinishListener
     * and noActivityListener are called without a null check, so they must be set by then; the
     * other two are checked.
     */
    private MallCallBack.updateErrorInfoListener errorInfoListener;
    private MallCallBack.upDateAllFlashSaleInfoListener allFlashSaleInfoListener;
    private MallCallBack.noActivityListener noActivityListener;
    private MallCallBack.refreshFinishListener refreshFinishListener;

    /**
     * Fragments need a public no-argument constructor so the system can re-create them.
     */
    public FlashSaleTodayFragment() {}

    /**
     * The title listener may stay null; every call to it is guarded.
     */
    public void setTitleListener(TitleListener listener) {
        titleListener = listener;
    }

    /**
     * Must be set before a response removes a sale day, because keepSinglePage is called without a
     * null check.
     */
    public void setDayStateListener(DayStateListener dayStateListener) {
        this.dayStateListener = dayStateListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_flash_sale_today, container, false);

        Log.i("FlashSaleTodayFragment", "onCreateView: ");

        // 初始化数据
        errorInfoListener = MallCallBack.getInstance().mUpdateErrorInfoListener;
        // The listeners are captured when the view is created; a listener set on the singleton
        // later is not seen until the view is created again.
        allFlashSaleInfoListener = MallCallBack.getInstance().mUpDateAllFlashSaleInfoListener;
        noActivityListener = MallCallBack.getInstance().mNoActivityListener;
        refreshFinishListener = MallCallBack.getInstance().mRefreshFinishListener;

        // Order matters: initData builds the adapter, and initListener dereferences it.
        initView();
        initData();
        initListener();

        return rootView;
    }

    @Override
    protected void initView() {
        dayText = (TextView) rootView.findViewById(R.id.tv_remaining_time_day);
        hourText = (TextView) rootView.findViewById(R.id.tv_remaining_time_hour);
        minuteText = (TextView) rootView.findViewById(R.id.tv_remaining_time_minute);
        secondText = (TextView) rootView.findViewById(R.id.tv_remaining_time_second);
        dayPointText = (TextView) rootView.findViewById(R.id.tv_remaining_time_day_point);
        remainingTimeText = (TextView) rootView.findViewById(R.id.tv_remaining_time);
        remainingTimeContainer = (LinearLayout) rootView.findViewById(R.id.ll_remaining_time);
        remainingTimeLayout = rootView.findViewById(R.id.layout_remaining_time);
        loadErrLayout = (RelativeLayout) rootView.findViewById(R.id.rl_loading_err);
        llFlashSaleTime = (LinearLayout) rootView.findViewById(R.id.ll_flash_sale_time);
    }

    @Override
    protected void initData() {
        // Paired with the unregister in onDestroy. A view created again keeps the registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Log.i("FlashSaleTodayFragment", "initData: ");
        initRecyclerView();
    }

    /**
     * Delivered on the main thread, so it may touch views directly; events whose isRefresh is
     * false are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(flashSaleEventBusBean bean) {
        if (bean.isRefresh) {
            refreshFlashSale();
        }
    }

    @Override
    protected void initListener() {
        // The adapter reports item taps back to onItemClick.
        adapter.setClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Arms the countdown-end refresh again each time the fragment becomes visible.
        refreshOnResume = true;

        // 埋点
        EventTracker.postPageEvent(BaseEvent.Action.START, "限时抢购进行中",
                getActivity(), BaseEvent.PagerProperty.FRAGMENT);
    }

    /**
     * 初始化recyclerView
     */
    private void initRecyclerView() {
        recyclerView = (IRecyclerView) rootView.findViewById(R.id.irv_flash_sale);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        footerView = (IntegrationFooterView) recyclerView.getLoadMoreFooterView();
        // Keeps an existing list, so goods loaded before the view was re-created are handed to the
        // new adapter.
        if (dataList == null)
            dataList = new ArrayList<>();
        adapter = new FlashSaleRecyclerAdapter(getContext(), dataList, true);
        recyclerView.setIAdapter(adapter);
        recyclerView.setOnRefreshListener(this);
        recyclerView.setOnLoadMoreListener(this);
        // Deferred with post so the refresh indicator is switched on only once the view has been
        // laid out.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.setRefreshing(true);
            }
        });
    }


    /**
     * Reloads page 1 and replaces the whole list. The shared KeyConstant flags are also used to
     * detect a sale day that has vanished since the last response.
     */
    private void refreshFlashSale() {
        pageNum = 1;
        long timestamp = System.currentTimeMillis();
        HashMap<String, String> map = new HashMap<String, String>();
        // The signed map holds the same pageSize, pageNum and timestamp strings as the request
        // bean, so the signature covers exactly what is sent; the page size is fixed at 20.
        map.put("pageSize", String.valueOf(20));
        map.put("pageNum", String.valueOf(pageNum));
        map.put("timestamp", String.valueOf(timestamp));
        String sign = SignUtils.sign(map);
        LogUtils2.log("FlashSaleTodayFragment", "timestamp: " + timestamp + "sign:" + sign);
        RequestFlashSaleNoParamBean bean = new RequestFlashSaleNoParamBean(String.valueOf(20), String.valueOf(pageNum), sign, String.valueOf(timestamp));
        String json = new Gson().toJson(bean);
        RetrofitManager.getInstance(RetrofitManager.Status.FLASHSALE).requestFlashSale(json, new RetrofitManager.ResultCallback<FlashSaleBean>() {
            @Override
            public void onSuccess(Call<FlashSaleBean> call, Response<FlashSaleBean> response) {
                // The waiting dialog is dismissed before anything else, whatever the outcome.
                refreshFinishListener.waittingDialogDismiss(true);
                // Reset before counting, so pageCount reflects only this response.
                pageCount = 0;  // 重置值
                recyclerView.setRefreshing(false);
                footerView.setStatus(IntegrationFooterView.Status.GONE);
                // Both the HTTP status and the body's own code must be 200; a 200 response is
                // assumed to have a body with data.
                if (response.code() == 200 && response.body().getCode() == 200) {
                    // Example: a going sale present with no next sale gives pageCount 1.
                    if (response.body().getData().getGoingFlashSale() != null) pageCount++;
                    if (response.body().getData().getNextFlashSale() != null) pageCount++;
                    // Only the first matching branch runs. Each of the first three needs
                    // FLASH_SALE_LOCK, which the final branch sets true after a full result, and
                    // each clears the lock. A removed day is therefore reported once, until
                    // another full response arrives.
                    if (KeyConstant.FLASH_SALE_LOCK && response.body().getData().getNextFlashSale() == null
                            && response.body().getData().getGoingFlashSale() == null){
                        // 两天活动都删除了
                        Log.i("mm","走了删除两天活动的方法1");
                        KeyConstant.FLASH_SALE_LOCK = false;
                        noActivityListener.hideActivityPage(true);
                    } else if (KeyConstant.FLASH_SALE_LOCK && response.body().getData().getGoingFlashSale() == null){       // 今天没有
                        // Today's sale is gone, so the host is told with false and the countdown
                        // area is hidden.
                        dayStateListener.keepSinglePage(false);
                        remainingTimeContainer.setVisibility(View.GONE);
                        KeyConstant.FLASH_SALE_LOCK = false;
                        Log.i("mm","走了今天活动删除方法1");
                    } else if (!ignoreNextResult && KeyConstant.FLASH_SALE_LOCK && KeyConstant.NOW_FLASH_SALE_PAGE_SIZE == 2
                            && response.body().getData().getNextFlashSale() == null) {  // 明天没有
                        // Only tomorrow is gone while two tabs are shown, so the host is told with
                        // true.
                        dayStateListener.keepSinglePage(true);
                        KeyConstant.FLASH_SALE_LOCK = false;
                        Log.i("mm","走了明天活动删除方法1--KeyConstant.NOW_FLASH_SALE_PAGE_SIZE:" + KeyConstant.NOW_FLASH_SALE_PAGE_SIZE);
                    } else {
                        Log.i("mm","KeyConstant.NOW_FLASH_SALE_PAGE_SIZE: " + KeyConstant.NOW_FLASH_SALE_PAGE_SIZE + "\nmCurrentPages:" + pageCount);
                        // Example: if the host shows 1 tab and this response carries 2 days,
                        // NOW_FLASH_SALE_PAGE_SIZE 1 is less than pageCount 2, so the host
                        // refreshes every tab with (true, 0).
                        if (!ignoreNextResult && KeyConstant.FLASH_SALE_LOCK &&
                                KeyConstant.NOW_FLASH_SALE_PAGE_SIZE < pageCount && allFlashSaleInfoListener != null){
                            Log.i("mm", "走了今天更新全局方法1");
                            allFlashSaleInfoListener.upDateAllFlashSaleInfo(true,0);
                        }
                        // Arms the lock so the next response can detect a day that disappeared.
                        KeyConstant.FLASH_SALE_LOCK = true;
                        Log.i("哈哈", "KeyConstant.NOW_FLASH_SALE_PAGE_SIZE: " + KeyConstant.NOW_FLASH_SALE_PAGE_SIZE + "\nmCurrentPages:" + pageCount);

                        remainingTimeContainer.setVisibility(View.VISIBLE);
                        loadErrLayout.setVisibility(View.GONE);
                        if (errorInfoListener != null) {
                            errorInfoListener.updateErrorInfo(false);
                        }
                        llFlashSaleTime.setVisibility(View.VISIBLE);
                        FlashSaleBean.DataBean data = response.body().getData();
                        // Goods, titles and the countdown are applied only when the going sale has
                        // a goods page; otherwise only the visibility changes above take effect.
                        if (data.getGoingFlashSale() != null && data.getGoingFlashSale().getGoodsPage() != null) {


                            // A null title keeps the previous one.
                            if (data.getGoingFlashSale().getTitle() != null) {
                                goingTitle = data.getGoingFlashSale().getTitle();
                            }
                            if (data.getNextFlashSale() != null && data.getNextFlashSale().getTitle() != null)
                                nextTitle = data.getNextFlashSale().getTitle();

                            // Milliseconds, matching the timer's 1000 step.
                            final long goingRemain = data.getGoingFlashSale().getRemainTime();
                            if (goingRemain > 0) {
                                refreshOnResume = true;
                            }

                            if (titleListener != null) {
                                if (data.getGoingFlashSale() != null && data.getGoingFlashSale().getRemainTime() > 0) {
                                    titleListener.updateTodayTitle(goingTitle + "\n抢购中", nextTitle + "\n即将开抢", stateDayOne);
                                } else {
                                    titleListener.updateTodayTitle(goingTitle + "\n已结束", nextTitle + "\n即将开抢", stateDayOne);
                                }
                            }

                            // A refresh replaces everything; clearing in place keeps the adapter's
                            // reference valid.
                            if (dataList == null) {
                                dataList = new ArrayList<>();
                            } else {
                                dataList.clear();
                            }
                            if (data.getGoingFlashSale().getGoodsPage().getList() != null) {
                                List<FlashSaleBean.DataBean.GoingFlashSaleBean.GoodsPageBean.ListBean> list = data.getGoingFlashSale().getGoodsPage().getList();
                                for (int i = 0; i < list.size(); i++) {
                                    FlashSaleBean.DataBean.GoingFlashSaleBean.GoodsPageBean.ListBean flashSaleList = list.get(i);
                                    FlashSaleDataBean beanData = new FlashSaleDataBean(flashSaleList.getPicUrl(), flashSaleList.getTitle(), String.valueOf(flashSaleList.getPrice()),
                                            String.valueOf(flashSaleList.getMarketPrice()), flashSaleList.getStockNum(), flashSaleList.getStatus(), String.valueOf(flashSaleList.getCredit()),
                                            String.valueOf(flashSaleList.getGoodsId()), flashSaleList.getLimitNum());
                                    dataList.add(beanData);
                                }
                                if (adapter == null) {
                                    adapter = new FlashSaleRecyclerAdapter(getContext(), dataList, true);
                                    recyclerView.setAdapter(adapter);
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                            }

                            // Restarts the countdown even when the goods list was null.
                            startCountdown(goingRemain);
                        }
                    }
                } else {
                    // Goods already on screen are kept: only the footer shows an error and a toast
                    // appears. An empty list instead gets the full error layout and an error
                    // title.
                    if (dataList != null && dataList.size() != 0) {
                        footerView.setStatus(IntegrationFooterView.Status.ERROR);
                        ToastUtils2.showOfflineToast((Application) getContext().getApplicationContext(), getString(R.string.bm_loading_err));
                    } else {
                        ((TextView) loadErrLayout.findViewById(R.id.tv_loading_err)).setText(R.string.bm_loading_failed);
                        if (errorInfoListener != null) {
                            errorInfoListener.updateErrorInfo(true);
                        }
                        loadErrLayout.setVisibility(View.VISIBLE);
                        if (titleListener != null) {
                            titleListener.updateTodayTitle(null, null, stateError);
                        }
                        llFlashSaleTime.setVisibility(View.GONE);
                    }
                }
                // Cleared after every HTTP success, including a non-200 body code.
                ignoreNextResult = false;
            }

            @Override
            public void onError(Call<FlashSaleBean> call, Throwable error) {
                // Same split as a bad response code, but the texts are the no-network strings.
                refreshFinishListener.waittingDialogDismiss(true);
                recyclerView.setRefreshing(false);
                if (dataList != null && dataList.size() != 0) {
                    footerView.setStatus(IntegrationFooterView.Status.ERROR);
                    ToastUtils2.showOfflineToast((Application) getContext().getApplicationContext(), getString(R.string.bm_loading_err_no_internet_));
                } else {
                    ((TextView) loadErrLayout.findViewById(R.id.tv_loading_err)).setText(R.string.bm_loading_err_no_internet);
                    if (errorInfoListener != null) {
                        errorInfoListener.updateErrorInfo(true);
                    }
                    loadErrLayout.setVisibility(View.VISIBLE);
                    if (titleListener != null) {
                        titleListener.updateTodayTitle(null, null, stateError);
                    }
                    llFlashSaleTime.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Fetches the next page and appends it to dataList. The day-removal checks are the same as in
     * refreshFlashSale.
     */
    private void loadMoreFlashSale() {
        pageNum++;
        long timestamp = System.currentTimeMillis();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("pageSize", String.valueOf(20));
        map.put("pageNum", String.valueOf(pageNum));
        map.put("timestamp", String.valueOf(timestamp));
        // type is added to both the signed map and the request bean, so the signature covers it.
        map.put("type", String.valueOf(1));
        String sign = SignUtils.sign(map);
        LogUtils2.log("FlashSaleTodayFragment", "timestamp: " + timestamp + "sign:" + sign);
        RequestFlashSaleParamBean bean = new RequestFlashSaleParamBean(String.valueOf(20), String.valueOf(pageNum), sign, String.valueOf(timestamp), String.valueOf(1));
        String json = new Gson().toJson(bean);
        RetrofitManager.getInstance(RetrofitManager.Status.FLASHSALE).requestFlashSale(json, new RetrofitManager.ResultCallback<FlashSaleBean>() {
            @Override
            public void onSuccess(Call<FlashSaleBean> call, Response<FlashSaleBean> response) {
                // Unlike refresh, this callback does not reset the footer before the checks; the
                // end-of-list test below sets it.
                refreshFinishListener.waittingDialogDismiss(true);
                recyclerView.setRefreshing(false);
                pageCount = 0;
                if (response.code() == 200 && response.body().getCode() == 200) {
                    if (response.body().getData().getGoingFlashSale() != null) pageCount++;
                    if (response.body().getData().getNextFlashSale() != null) pageCount++;
                    if (KeyConstant.FLASH_SALE_LOCK && response.body().getData().getNextFlashSale() == null
                            && response.body().getData().getGoingFlashSale() == null){
                        KeyConstant.FLASH_SALE_LOCK = false;
                        noActivityListener.hideActivityPage(true);
                        Log.i("mm","走了删除两天活动的方法1");
                    } else if (KeyConstant.FLASH_SALE_LOCK && response.body().getData().getGoingFlashSale() == null){       // 今天没有
                        dayStateListener.keepSinglePage(false);
                        remainingTimeContainer.setVisibility(View.GONE);
                        KeyConstant.FLASH_SALE_LOCK = false;
                        Log.i("mm","走了今天活动删除方法1");
                    } else if (!ignoreNextResult && KeyConstant.FLASH_SALE_LOCK && KeyConstant.NOW_FLASH_SALE_PAGE_SIZE == 2
                            && response.body().getData().getNextFlashSale() == null) {          // 明天没有
                        dayStateListener.keepSinglePage(true);
                        KeyConstant.FLASH_SALE_LOCK = false;
                        Log.i("mm","走了明天活动删除方法1--KeyConstant.NOW_FLASH_SALE_PAGE_SIZE:" + KeyConstant.NOW_FLASH_SALE_PAGE_SIZE);
                    } else {
                        if (!ignoreNextResult && KeyConstant.FLASH_SALE_LOCK &&
                                KeyConstant.NOW_FLASH_SALE_PAGE_SIZE < pageCount && allFlashSaleInfoListener != null){
                            Log.i("mm","走了今天更新全局方法1");
                            allFlashSaleInfoListener.upDateAllFlashSaleInfo(true,0);
                        }
                        // Cleared only in this branch, not in the removal branches above.
                        ignoreNextResult = false;
                        KeyConstant.FLASH_SALE_LOCK = true;
                        remainingTimeContainer.setVisibility(View.VISIBLE);
                        FlashSaleBean.DataBean data = response.body().getData();
                        if (data.getGoingFlashSale() != null && data.getGoingFlashSale().getGoodsPage() != null) {


                            if (data.getGoingFlashSale().getTitle() != null) {
                                goingTitle = data.getGoingFlashSale().getTitle();
                            }
                            if (data.getNextFlashSale() != null && data.getNextFlashSale().getTitle() != null)
                                nextTitle = data.getNextFlashSale().getTitle();

                            final long goingRemain = data.getGoingFlashSale().getRemainTime();
                            if (goingRemain > 0) {
                                refreshOnResume = true;
                            }

                            if (titleListener != null) {
                                if (data.getGoingFlashSale() != null && data.getGoingFlashSale().getRemainTime() > 0) {
                                    titleListener.updateTodayTitle(goingTitle + "\n抢购中", nextTitle + "\n即将开抢", stateDayOne);
                                } else {
                                    titleListener.updateTodayTitle(goingTitle + "\n已结束", nextTitle + "\n即将开抢", stateDayOne);
                                }
                            }

                            if (dataList == null)
                                dataList = new ArrayList<>();
                            if (data.getGoingFlashSale().getGoodsPage().getList() != null) {
                                // The check runs before appending, so the page just fetched is
                                // dropped once the list has reached the total. Example: with a
                                // total of 45, pages 1–3 give 20+20+5 = 45 items, and the next
                                // load-more finds 45 ≥ 45 and shows THE_END.
                                if (dataList.size() >= data.getGoingFlashSale().getGoodsPage().getTotal()) {
                                    footerView.setStatus(IntegrationFooterView.Status.THE_END);
                                } else {
                                    footerView.setStatus(IntegrationFooterView.Status.GONE);
                                    List<FlashSaleBean.DataBean.GoingFlashSaleBean.GoodsPageBean.ListBean> list = data.getGoingFlashSale().getGoodsPage().getList();
                                    for (int i = 0; i < list.size(); i++) {
                                        FlashSaleBean.DataBean.GoingFlashSaleBean.GoodsPageBean.ListBean flashSaleList = list.get(i);
                                        FlashSaleDataBean beanData = new FlashSaleDataBean(flashSaleList.getPicUrl(), flashSaleList.getTitle(), String.valueOf(flashSaleList.getPrice()),
                                                String.valueOf(flashSaleList.getMarketPrice()), flashSaleList.getStockNum(), flashSaleList.getStatus(), String.valueOf(flashSaleList.getCredit()),
                                                String.valueOf(flashSaleList.getGoodsId()), flashSaleList.getLimitNum());
                                        dataList.add(beanData);
                                    }
                                }
                                if (adapter == null) {
                                    adapter = new FlashSaleRecyclerAdapter(getContext(), dataList, true);
                                    recyclerView.setAdapter(adapter);
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                            startCountdown(goingRemain);
                        }
                    }
                } else {
                    // Stepping back lets a retry ask for the same page; the guard keeps pageNum at
                    // 1 or above.
                    if (pageNum > 1) pageNum--;
                    footerView.setStatus(IntegrationFooterView.Status.ERROR);
                    ToastUtils2.showOfflineToast((Application) getContext().getApplicationContext(), getString(R.string.bm_loading_err));
                }
            }

            @Override
            public void onError(Call<FlashSaleBean> call, Throwable error) {
                refreshFinishListener.waittingDialogDismiss(true);
                // Same rollback as a bad response code, for network failures.
                if (pageNum > 1) pageNum--;
                LogUtils2.log("error", "error===>>>" + error);
                recyclerView.setRefreshing(false);
                footerView.setStatus(IntegrationFooterView.Status.ERROR);
                ToastUtils2.showOfflineToast((Application) getContext().getApplicationContext(), getString(R.string.bm_loading_err_no_internet_));
            }
        });
    }
    /**
     * Holds at most one running timer: each start cancels the previous one, and onDestroy cancels
     * it too.
     */
    private Timer countdownTimer = null;
    /**
     * Exactly 0 puts the adapter in shopping mode, sets the global time-out flag and shows the
     * ended text. Any other value shows a running countdown; a negative value finishes on its
     * first tick.
     */
    public void startCountdown(long remainTime) {
        if (0L == remainTime) {
            adapter.shoppingMode = true;
            KeyConstant.FLASH_SALE_IS_TIME_OUT = true;
            if (titleListener != null) {
                titleListener.updateTodayTitle(goingTitle + "\n已结束", nextTitle + "\n即将开抢", 0);
            }
            remainingTimeText.setText("活动已结束，仍有库存的商品还可以买呦~");
            remainingTimeLayout.setVisibility(View.GONE);
        } else {
            adapter.shoppingMode = false;
            KeyConstant.FLASH_SALE_IS_TIME_OUT = false;
            if (titleListener != null) {
                // Null titles with state 3 are sent while the sale is running.
                titleListener.updateTodayTitle(null, null, 3);
            }
            remainingTimeText.setText("距离结束还剩");
            remainingTimeLayout.setVisibility(View.VISIBLE);
        }

        // Stored before scheduling, so the first tick, which runs at once, reads the new value.
        this.remainTime = remainTime;
        Log.i("timer", "今天时间timer:" + (countdownTimer == null) + "\nmIsResetTimer: " + resetTimer);
        // Cancelling first keeps a single task decrementing remainTime.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }

        // countdownTimer was just set to null, so this branch runs on every call.
        if (countdownTimer == null || resetTimer) {
            countdownTimer = new Timer();
            countdownTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Example: 90,061,000 ms gives days 1, hours (90,061,000 − 86,400,000) /
                    // 3,600,000 = 1, minutes 61,000 / 60,000 = 1 and seconds 90,061 % 60 = 1,
                    // shown as 01 01:01:01.
                    days = (int) (FlashSaleTodayFragment.this.remainTime / 1000 / 60 / 60 / 24);
                    // 1000L makes the day product a long; the int product for hours stays below
                    // 86,400,000 because hours is under 24.
                    hours = (int) ((FlashSaleTodayFragment.this.remainTime - days * 1000L * 60 * 60 * 24) / 1000 / 60 / 60);
                    minutes = (int) ((FlashSaleTodayFragment.this.remainTime - days * 1000L * 60 * 60 * 24 - hours * 1000 * 60 * 60) / 1000 / 60);
                    seconds = (int) (FlashSaleTodayFragment.this.remainTime / 1000 % 60);

                    // With no activity the labels are not updated, but the countdown still runs.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 设置天数
                                if (days < 1) {
                                    // Under one day, the day label and its separator are hidden;
                                    // 100 days or more display as 99, and values below 10 are
                                    // zero-padded.
                                    dayText.setVisibility(View.GONE);
                                    dayPointText.setVisibility(View.GONE);
                                } else {
                                    dayText.setVisibility(View.VISIBLE);
                                    dayPointText.setVisibility(View.VISIBLE);
                                    if (days > 99) {
                                        dayText.setText(String.valueOf(99));
                                    } else if (days < 10) {  // 天数小于10时，显示“01”格式
                                        dayText.setText("0" + String.valueOf(days));
                                    } else {
                                        dayText.setText(String.valueOf(days));
                                    }
                                }

                                // 设置小时
                                if (hours < 10) {    // 小时数小于10时，显示“01”格式
                                    // Hours, minutes and seconds are always padded to two digits,
                                    // e.g. 5 becomes "05".
                                    hourText.setText("0" + String.valueOf(hours));
                                } else {
                                    hourText.setText(String.valueOf(hours));
                                }

                                // 设置分钟
                                if (minutes < 10) {   // 分钟数小于10时，显示“01”格式
                                    minuteText.setText("0" + String.valueOf(minutes));
                                } else {
                                    minuteText.setText(String.valueOf(minutes));
                                }

                                // 设置秒数
                                if (seconds < 10) {   // 秒数小于10时，显示“01”格式
                                    secondText.setText("0" + String.valueOf(seconds));
                                } else {
                                    secondText.setText(String.valueOf(seconds));
                                }

                            }
                        });
                    }

                    // At zero the timer is cancelled and the finish runs on the UI thread. With no
                    // activity nothing is cancelled and remainTime is not lowered, so each later
                    // tick tries again.
                    if (FlashSaleTodayFragment.this.remainTime <= 0) {
                        if (getActivity() != null) {
                            countdownTimer.cancel();
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // 倒计时结束
                                    onCountdownFinished();

                                }
                            });
                        }
                    } else {
                        // 此处会一直保持倒计时状态，除非到点或者获取新值
                        resetTimer = false;
                        // Published to KeyConstant.FLASH_SALE_TODAY_TIME after each decrement.
                        FlashSaleTodayFragment.this.remainTime = FlashSaleTodayFragment.this.remainTime - 1000;
                        KeyConstant.FLASH_SALE_TODAY_TIME = FlashSaleTodayFragment.this.remainTime;
                    }
                }
            }, 0, 1000);

        }

    }
    /**
     * Runs on the UI thread after the countdown hits zero. It puts the adapter in shopping mode,
     * marks the timer for reset and refreshes at most once until refreshOnResume is armed again.
     */
    private void onCountdownFinished() {
        adapter.shoppingMode = true;
        resetTimer = true;
        if (refreshOnResume) {
            refreshFlashSale();
            refreshOnResume = false;
        }
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onItemClick(View itemView, FlashSaleDataBean bean) {
        if (bean.goodsId != null) {
            Bundle bundle = new Bundle();
            bundle.putLong("goodsId", Integer.valueOf(bean.goodsId));
            openActivity(GoodsDetailsActivity.class, bundle);

            HashMap<String, Object> map = new HashMap<>();
            map.put("flash_sale_goods_name", bean.goodsName);
            EventTracker.trackEvent("flash_sale", map);

        }
    }

    @Override
    public void onLoadMore() {
        // Loads only when the footer allows it and at least one item is shown; LOADING is set
        // before the request starts.
        if (footerView.canLoadMore() && adapter.getItemCount() > 0) {
            footerView.setStatus(IntegrationFooterView.Status.LOADING);
            loadMoreFlashSale();
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh always starts again from page 1.
        refreshFlashSale();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in initData; cancelling stops ticks from posting updates to
        // views after destruction.
        EventBus.getDefault().unregister(this);
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        // 埋点
        EventTracker.postPageEvent(BaseEvent.Action.END, "限时抢购进行中",
                getActivity(), BaseEvent.PagerProperty.FRAGMENT);
    }

    /**
     * Both titles are null for the error state and for the running countdown.
     */
    public interface TitleListener {
        void updateTodayTitle(String nowTitle, String nextTitle, int state);
    }

    /**
     * true when only tomorrow's sale is gone, false when today's is gone.
     */
    public interface DayStateListener {
        void keepSinglePage(boolean isDayNotNull);
    }
}
