/*
 * Shows the goods of the next (upcoming) flash-sale session in a paged list and counts down to
 * that session's start. Pages are fetched by signing a request whose session type is typeNext and
 * sending it as JSON through RetrofitManager; each response decides the visible state and is
 * reported to parent listeners taken from the MallCallBack singleton. Several static fields of
 * KeyConstant act as state shared with sibling screens: FLASH_SALE_LOCK gates the one-off
 * page-removal branches, NOW_FLASH_SALE_PAGE_SIZE holds the current page count, and the two time
 * fields are compared when the countdown ends. A java.util.Timer ticks once per second off the UI
 * thread and posts each view update back through runOnUiThread. When the countdown reaches zero
 * the fragment either asks for a full refresh or reloads its own first page.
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
import com.elnenor.beautymall.bean.RequestFlashSaleParamBean;
import com.elnenor.beautymall.bean.flashSaleEventBusBean;
import com.elnenor.beautymall.callBack.MallCallBack;
import com.elnenor.beautymall.constant.KeyConstant;
import com.elnenor.beautymall.http.RetrofitManager;
import com.elnenor.beautymall.ui.activities.goodsDetails.GoodsDetailsActivity;
import com.elnenor.beautymall.ui.fragments.BeautyMallBaseFragment;
import com.elnenor.beautymall.utils.EventTracker;
import com.elnenor.beautymall.utils.LogUtils2;
import com.elnenor.beautymall.utils.SignUtils;
import com.elnenor.beautymall.utils.ToastUtils2;
import com.elnenor.beautymall.views.irecyclerview.IRecyclerView;
import com.elnenor.beautymall.views.irecyclerview.IntegrationFooterView;
import com.elnenor.beautymall.views.irecyclerview.LoadMoreListener2;
import com.elnenor.beautymall.views.irecyclerview.RefreshListener;
import com.elnenor.hzbeautycommonlib.Statistics.BaseEvent;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Plays four roles at once: a click listener for the adapter's items, and the refresh, load-more
 * and item-click listener that IRecyclerView and FlashSaleRecyclerAdapter call back into.
 */
public class FlashSaleTomorrowFragment extends BeautyMallBaseFragment
        implements View.OnClickListener, FlashSaleRecyclerAdapter.OnItemClickListener,
        LoadMoreListener2, RefreshListener {
    private View rootView;
    /**
     * Set by the host before the first response arrives; every call on it is guarded by a null
     * check.
     */
    public TitleChangeListener titleChangeListener;
    /**
     * Unlike titleChangeListener, several response branches call this without a null check, so the
     * host must set it before any request is sent.
     */
    public StateChangeListener stateChangeListener;

    private TextView dayText;
    private TextView hourText;
    private TextView minuteText;
    private TextView secondText;
    private TextView dayPointText;
    private TextView remainingTimeText;
    private LinearLayout remainingTimeContainer;
    private View remainingTimeLayout;
    private RelativeLayout loadingErrLayout;
    private LinearLayout flashSaleTimeLayout;

    /**
     * Not read or written anywhere in the class; the flag that actually drives first-load
     * behaviour is isFirstLoad.
     */
    private boolean isInitial = true;
    /**
     * Written on the timer thread by each tick and read on the UI thread when the digits are
     * drawn.
     */
    private int days;
    private int hours;
    private int minutes;
    private int seconds;
    private IRecyclerView recyclerView;
    private FlashSaleRecyclerAdapter adapter;
    /**
     * Kept by the fragment across view recreation and handed to the adapter by reference, so
     * clearing it or adding to it and then calling notifyDataSetChanged is how the list on screen
     * changes.
     */
    private ArrayList<FlashSaleDataBean> flashSaleList;
    private IntegrationFooterView footerView;
    /**
     * One-based page index. It is reset to 1 by requestFirstPage, raised before each next-page
     * request, and lowered again when that request fails so the same page is retried.
     */
    private int pageNum = 1;
    /**
     * Allows one refresh per countdown end. It is cleared once onCountdownFinished acts, and set
     * again by onResume or by a response whose next session has not yet started.
     */
    private boolean canRefreshTomorrow = true;
    private final int stateIdle = 0;
    private final int stateLoading = 1;
    private final int stateError = 2;
    private final int stateEmpty = 3;
    private final int stateContent = 4;
    /**
     * Passed to upDateAllFlashSaleInfo; typeNext is the session type sent in every request from
     * this fragment and is also compared with KeyConstant.NOW_FLASH_SALE_PAGE_SIZE as the two-page
     * count.
     */
    private final int typeGoing = 1;
    private final int typeNext = 2;
    private MallCallBack.refreshFinishListener refreshFinishListener;
    private MallCallBack.needRefreshAllListener needRefreshAllListener;
    private MallCallBack.upDateAllFlashSaleInfoListener allFlashSaleInfoListener;
    /**
     * True until the first response or failure of any request has been handled. While true, an
     * empty or failed first load collapses the host to a single page instead of showing the error
     * layout.
     */
    private boolean isFirstLoad = true;
    private MallCallBack.noActivityListener noActivityListener;
    private MallCallBack.updateErrorInfoListener updateErrorInfoListener;


    public void setTitleChangeListener(TitleChangeListener titleChangeListener) {
        this.titleChangeListener = titleChangeListener;
    }

    public void setStateChangeListener(StateChangeListener stateChangeListener) {
        this.stateChangeListener = stateChangeListener;
    }

    /**
     * True when the last response had a next session with a positive distance to start. It is
     * handed to keepSinglePageAndScroll as its second argument, including from error paths, where
     * it still holds the last successful value.
     */
    private boolean needMoveToFirst = false;
    /**
     * The two titles keep their last values when a response omits them, so a partial response
     * reuses earlier titles in the header text.
     */
    private String nextTitle;
    private String goingTitle;
    /**
     * Milliseconds left until the next session starts. It is set on the UI thread by
     * startCountdown and lowered by 1000 on each timer tick.
     */
    private long remainingTime;
    /**
     * The MallCallBack listeners are copied before initData runs, because that call can trigger
     * requests whose callbacks use them. initView must run first so the views exist, and
     * initListener must run after initData because the adapter it wires is created there.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_flash_sale_tomorrow, container, false);
        Log.i("FlashSaleTodayFragment", "onCreateView: ");
        updateErrorInfoListener = MallCallBack.getInstance().mUpdateErrorInfoListener;
        allFlashSaleInfoListener = MallCallBack.getInstance().mUpDateAllFlashSaleInfoListener;
        this.noActivityListener = MallCallBack.getInstance().mNoActivityListener;
        this.needRefreshAllListener = MallCallBack.getInstance().mNeedRefreshAllListener;
        refreshFinishListener = MallCallBack.getInstance().mRefreshFinishListener;
        initView();
        initData();
        initListener();
        return rootView;
    }

    /**
     * Only looks up views; the recycler view and its footer are set up later in initRecyclerView.
     */
    @Override
    protected void initView() {
        dayText = ((TextView) rootView.findViewById(R.id.tv_remaining_time_day));
        hourText = ((TextView) rootView.findViewById(R.id.tv_remaining_time_hour));
        minuteText = ((TextView) rootView.findViewById(R.id.tv_remaining_time_minute));
        secondText = ((TextView) rootView.findViewById(R.id.tv_remaining_time_second));
        dayPointText = ((TextView) rootView.findViewById(R.id.tv_remaining_time_day_point));
        remainingTimeText = ((TextView) rootView.findViewById(R.id.tv_remaining_time));
        remainingTimeContainer = (LinearLayout) rootView.findViewById(R.id.ll_remaining_time);
        remainingTimeLayout = rootView.findViewById(R.id.layout_remaining_time);
        loadingErrLayout = (RelativeLayout) rootView.findViewById(R.id.rl_loading_err);
        flashSaleTimeLayout = (LinearLayout)rootView.findViewById(R.id.ll_flash_sale_time);
    }

    @Override
    protected void initData() {
        // Paired with the unregister call in onDestroy. A view created again keeps the registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initRecyclerView();
    }

    /**
     * Runs on the main thread through EventBus. Only events whose isRefresh flag is false reload
     * the first page; events with the flag set are ignored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(flashSaleEventBusBean bean) {
        if (!bean.isRefresh){
            requestFirstPage();
        }
    }

    /**
     * adapter is null only if initData has not run yet; in the onCreateView order it is always set
     * by the time this runs.
     */
    @Override
    protected void initListener() {
        if (adapter != null) {
            adapter.setClickListener(this);
        }
    }

    /**
     * Re-arms the countdown-end refresh each time the page becomes visible, so a session that
     * started while the page was hidden can still trigger one reload.
     */
    @Override
    public void onResume() {
        super.onResume();
        canRefreshTomorrow = true;
        EventTracker.postPageEvent(BaseEvent.Action.START, "限时抢购下期预告", getActivity(), BaseEvent.PagerProperty.FRAGMENT);
    }

    /**
     * A new adapter is built on each view creation but wraps the retained flashSaleList, so items
     * loaded before the view was recreated appear again without a request.
     */
    private void initRecyclerView() {
        recyclerView = ((IRecyclerView) rootView.findViewById(R.id.irv_flash_sale));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        footerView = (IntegrationFooterView) recyclerView.getLoadMoreFooterView();

        if (flashSaleList == null) {
            flashSaleList = new ArrayList<>();
        }
        adapter = new FlashSaleRecyclerAdapter(getContext(), flashSaleList, false);
        recyclerView.setIAdapter(adapter);
        recyclerView.setOnRefreshListener(this);
        recyclerView.setOnLoadMoreListener(this);
        // Deferred with post so the refreshing state is set after the current setup pass, once the
        // view is attached.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.setRefreshing(true);
            }
        });

    }

    /**
     * 请求第一页 数据
     */
    private void requestFirstPage() {
        // Restarts paging at page 1. The response replaces the whole list instead of appending to
        // it.
        pageNum = 1;
        final long time = new Date().getTime();
        HashMap<String, String> paramMap = new HashMap<>();
        // Builds the same four values twice: into a map that only feeds the signature, and into
        // the bean that is sent as JSON. Both must carry identical values or the signature will
        // not match the body.
        paramMap.put("pageSize", String.valueOf(20));
        paramMap.put("pageNum", String.valueOf(pageNum));
        paramMap.put("timestamp", String.valueOf(time));
        paramMap.put("type", String.valueOf(typeNext));
        final String sign = SignUtils.sign(paramMap);
        LogUtils2.log("FlashSaleTodayFragment", "timestamp: " + time + "sign:" + sign);
        final RequestFlashSaleParamBean param = new RequestFlashSaleParamBean(String.valueOf(20), String.valueOf(pageNum), sign,
                String.valueOf(time), String.valueOf(typeNext));
        Gson gson = new Gson();
        String params = gson.toJson(param);

        // Each callback first hides the host's waiting dialog and stops the pull-to-refresh
        // spinner, whatever the outcome.
        RetrofitManager.getInstance(RetrofitManager.Status.FLASHSALE).requestFlashSale(params, new RetrofitManager.ResultCallback<FlashSaleBean>() {
            @Override
            public void onSuccess(Call<FlashSaleBean> call, Response<FlashSaleBean> response) {
                refreshFinishListener.waittingDialogDismiss(true);
                recyclerView.setRefreshing(false);
                // Hides the load-more footer; after a fresh first page there is nothing pending at
                // the bottom.
                footerView.setStatus(IntegrationFooterView.Status.GONE);

                // Counts how many sessions the server returned, going and next, so it ends up as
                // 0, 1 or 2. It is compared with the page count held in
                // KeyConstant.NOW_FLASH_SALE_PAGE_SIZE to detect a session that appeared since the
                // pages were built.
                int mCurrentPages = 0;
                // Success needs both the HTTP status and the code in the body to be 200. Any other
                // pair takes the error branch at the end of this callback.
                if (response.code() == 200 && response.body().getCode() == 200) {
                    if (response.body().getData() != null && response.body().getData() != null && response.body().getData().getNextFlashSale() != null) {
                        if (response.body().getData().getNextFlashSale().getDistanceStartTime() > 0) {
                            needMoveToFirst = true;
                        } else {
                            needMoveToFirst = false;
                        }
                    } else {
                        needMoveToFirst = false;
                    }
                    if (response.body().getData().getGoingFlashSale() != null) {
                        mCurrentPages++;
                    }
                    if (response.body().getData().getNextFlashSale() != null) {
                        mCurrentPages++;
                    }
                    // The first three branches fire only while FLASH_SALE_LOCK is set, and each
                    // one clears it, so a page removal is reported to the host once. The final
                    // branch sets the lock again once content has been shown.
                    if (KeyConstant.FLASH_SALE_LOCK && response.body().getData().getNextFlashSale() == null&&response.body().getData().getGoingFlashSale() == null) {
                        //如果今天和明天都没有活动那么删除抢购中的 内容
                        Log.i("mm", "走了删除两天活动的方法2");
                        KeyConstant.FLASH_SALE_LOCK = false;
                        noActivityListener.hideActivityPage(true);
                    } else if (KeyConstant.FLASH_SALE_LOCK && response.body().getData().getNextFlashSale() == null) {//如果第一次请求的时候，以前有明天场次结果现在没有,删除明天提间的内容
                        stateChangeListener.keepSinglePageAndScroll(false, needMoveToFirst);
                        remainingTimeContainer.setVisibility(View.GONE);
                        KeyConstant.FLASH_SALE_LOCK = false;
                        Log.i("mm", "走了明天活动删除方法2");
                    } else if (!isFirstLoad && KeyConstant.FLASH_SALE_LOCK && KeyConstant.NOW_FLASH_SALE_PAGE_SIZE == typeNext && response.body().getData().getGoingFlashSale() == null) {
                        stateChangeListener.keepSinglePageAndScroll(true, needMoveToFirst);
                        KeyConstant.FLASH_SALE_LOCK = false;
                        Log.i("mm", "走了今天活动删除方法2--KeyConstant.NOW_FLASH_SALE_PAGE_SIZE:" + KeyConstant.NOW_FLASH_SALE_PAGE_SIZE + "--mIsNeedMoveToFirst:" + needMoveToFirst);
                    } else {
                        // For example, with one page shown (NOW_FLASH_SALE_PAGE_SIZE 1) and both
                        // sessions now present (mCurrentPages 2), the host is asked to rebuild
                        // every flash-sale page.
                        if (!isFirstLoad && KeyConstant.FLASH_SALE_LOCK && KeyConstant.NOW_FLASH_SALE_PAGE_SIZE < mCurrentPages && allFlashSaleInfoListener != null) {
                            allFlashSaleInfoListener.upDateAllFlashSaleInfo(true, typeGoing);
                            Log.i("mm", "走了今天更新全局方法2");
                        }
                        Log.e("呵呵", "KeyConstant.NOW_FLASH_SALE_PAGE_SIZE: " + KeyConstant.NOW_FLASH_SALE_PAGE_SIZE + "\n" +
                                "mCurrentPages:" + mCurrentPages);
                        // Re-arms the lock so a later response can again trigger one of the
                        // removal branches above.
                        KeyConstant.FLASH_SALE_LOCK = true;
                        remainingTimeContainer.setVisibility(View.VISIBLE);
                        loadingErrLayout.setVisibility(View.GONE);
                        if (updateErrorInfoListener != null) {
                            updateErrorInfoListener.updateErrorInfo(false);
                        }
                        flashSaleTimeLayout.setVisibility(View.VISIBLE);
                        FlashSaleBean.DataBean data = response.body().getData();
                        // If the lock was clear and the next session is missing, the code reaches
                        // the final branch but this check skips it. The list and countdown then
                        // keep their previous contents.
                        if (data.getNextFlashSale() != null && data.getNextFlashSale().getGoodsPage() != null) {
                            if (data.getNextFlashSale().getTitle() != null) {
                                nextTitle = data.getNextFlashSale().getTitle();
                            }
                            if (data.getGoingFlashSale() != null &&data.getGoingFlashSale().getTitle() != null) {
                                goingTitle = data.getGoingFlashSale().getTitle();
                            }
                            // Milliseconds until the next session starts. Zero or less means it
                            // has already begun; startCountdown switches the adapter to shopping
                            // mode when the value is exactly 0.
                            long distanceStartTime = data.getNextFlashSale().getDistanceStartTime();
                            if (distanceStartTime > 0) {
                                canRefreshTomorrow = true;
                            }

                            // State 0 sends both titles. The going title is marked as selling only
                            // while its remaining time is positive; otherwise it is marked as
                            // ended.
                            if (titleChangeListener != null) {
                                if (data.getGoingFlashSale() != null  && data.getGoingFlashSale().getRemainTime() > 0) {
                                    titleChangeListener.updateTomorrowTitle(goingTitle + "\n抢购中", nextTitle + "\n即将开抢", 0);
                                    Log.i("FlashSaleTodayFragment", "走了抢购中的方法 ");
                                } else {
                                    titleChangeListener.updateTomorrowTitle(goingTitle + "\n已结束" , nextTitle + "\n即将开抢", 0);
                                    Log.i("FlashSaleTodayFragment", "走了已结束的方法 ");
                                }
                            }
                            // Clears the list in place instead of replacing it, because the
                            // adapter holds this same list object.
                            if (flashSaleList == null) {
                                flashSaleList = new ArrayList<>();
                            } else {
                                flashSaleList.clear();
                            }

                            if (data.getNextFlashSale().getGoodsPage().getList() != null) {
                                List<FlashSaleBean.DataBean.NextFlashSaleBean.GoodsPageBeanX.ListBeanX> list = data.getNextFlashSale().getGoodsPage().getList();
                                // Copies each server item into the adapter's bean, turning price,
                                // market price, credit and goods id into strings.
                                for (int i = 0; i < list.size(); i++) {
                                    FlashSaleBean.DataBean.NextFlashSaleBean.GoodsPageBeanX.ListBeanX listBeanX = list.get(i);
                                    FlashSaleDataBean flashSaleDataBean = new FlashSaleDataBean(listBeanX.getPicUrl(),
                                            listBeanX.getTitle(),
                                            String.valueOf(listBeanX.getPrice()),
                                            String.valueOf(listBeanX.getMarketPrice()),
                                            listBeanX.getStockNum(),
                                            listBeanX.getStatus(),
                                            String.valueOf(listBeanX.getCredit()),
                                            String.valueOf(listBeanX.getGoodsId()),
                                            listBeanX.getLimitNum());
                                    flashSaleList.add(flashSaleDataBean);
                                }
                                // The list is only cleared when a goods page is present, and the
                                // adapter is notified only when the item list is non-null. If the
                                // server sends a goods page with a null list, the cleared items
                                // stay on screen until the next notify.
                                if (adapter == null) {
                                    adapter = new FlashSaleRecyclerAdapter(getContext(), flashSaleList, false);
                                    recyclerView.setAdapter(adapter);
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                            // Restarts the countdown from the server's value on every successful
                            // response, replacing any running timer.
                            startCountdown(distanceStartTime);
                        }
                    }
                } else {
                    // When items are already shown, a failed refresh keeps them and only flags the
                    // footer and shows a toast.
                    if (flashSaleList != null && flashSaleList.size() != 0) {
                        footerView.setStatus(IntegrationFooterView.Status.ERROR);
                        ToastUtils2.showOfflineToast((Application) getContext().getApplicationContext(), getString(R.string.bm_loading_err));
                    } else {
                        // An empty first load hands control to the host, which drops this page.
                        // Later empty failures show the error layout inside the page instead.
                        if (isFirstLoad && stateChangeListener != null) {
                            stateChangeListener.keepSinglePageAndScroll(false, needMoveToFirst);
                        } else{
                            // State 2 with null titles tells the host that loading failed.
                            TextView textView = ((TextView) loadingErrLayout.findViewById(R.id.tv_loading_err));
                            textView.setText(R.string.bm_loading_failed);
                            if (updateErrorInfoListener != null) {
                                updateErrorInfoListener.updateErrorInfo(true);
                            }
                            loadingErrLayout.setVisibility(View.VISIBLE);
                            if (titleChangeListener != null) {
                                titleChangeListener.updateTomorrowTitle(null, null, 2);
                            }
                            flashSaleTimeLayout.setVisibility(View.GONE);
                        }
                    }

                }
                // Cleared on every response, successful or not, so the first-load-only behaviour
                // above happens at most once.
                isFirstLoad = false;
            }

            @Override
            public void onError(Call<FlashSaleBean> call, Throwable t) {
                refreshFinishListener.waittingDialogDismiss(true);
                recyclerView.setRefreshing(false);
                // Unlike the non-200 path, a first-load network failure collapses the page even
                // when items are already listed.
                if (isFirstLoad && stateChangeListener != null) {
                    stateChangeListener.keepSinglePageAndScroll(false, needMoveToFirst);
                } else {
                    if (flashSaleList != null && flashSaleList.size() != 0) {
                        footerView.setStatus(IntegrationFooterView.Status.ERROR);
                        ToastUtils2.showOfflineToast((Application) getContext().getApplicationContext(), getString(R.string.bm_loading_err_no_internet_));
                    } else {
                        TextView textView = ((TextView) loadingErrLayout.findViewById(R.id.tv_loading_err));
                        textView.setText(R.string.bm_loading_err_no_internet);
                        if (updateErrorInfoListener != null) {
                            updateErrorInfoListener.updateErrorInfo(true);
                        }
                        loadingErrLayout.setVisibility(View.VISIBLE);
                        if (titleChangeListener != null) {
                            titleChangeListener.updateTomorrowTitle(null, null, 2);
                        }
                        flashSaleTimeLayout.setVisibility(View.GONE);
                    }
                }
                isFirstLoad = false;
            }
        });


    }

    /**
     * 加载下一页的数据
     */
    private void requestNextPage() {
        // Raised before the request so the signature and body carry the new page number. The
        // failure paths lower it again.
        pageNum++;


        final long time = new Date().getTime();
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("pageSize", String.valueOf(20));
        paramMap.put("pageNum", String.valueOf(pageNum));
        paramMap.put("timestamp", String.valueOf(time));
        paramMap.put("type", String.valueOf(typeNext));
        // Same signing and JSON packing as requestFirstPage; only pageNum differs.
        final String sign = SignUtils.sign(paramMap);
        LogUtils2.log("FlashSaleTodayFragment", "timestamp: " + time + "sign:" + sign);
        final RequestFlashSaleParamBean param = new RequestFlashSaleParamBean(String.valueOf(20), String.valueOf(pageNum), sign,
                String.valueOf(time), String.valueOf(typeNext));
        Gson gson = new Gson();

        String params = gson.toJson(param);
        RetrofitManager.getInstance(RetrofitManager.Status.FLASHSALE).requestFlashSale(params, new RetrofitManager.ResultCallback<FlashSaleBean>() {
            @Override
            public void onSuccess(Call<FlashSaleBean> call, Response<FlashSaleBean> response) {
                refreshFinishListener.waittingDialogDismiss(true);
                recyclerView.setRefreshing(false);
                int mCurrentPages = 0;
                // Mirrors requestFirstPage's response handling. The differences are that items are
                // appended, the footer reflects the total, and failures roll back pageNum instead
                // of showing the error layout.
                if (response.code() == 200 && response.body().getCode() == 200) {
                    if (response.body().getData() != null && response.body().getData() != null && response.body().getData().getNextFlashSale() != null) {
                        if (response.body().getData().getNextFlashSale().getDistanceStartTime() > 0) {
                            needMoveToFirst = true;
                        } else {
                            needMoveToFirst = false;
                        }
                    } else {
                        needMoveToFirst = false;
                    }

                    // Recomputes needMoveToFirst with the same rule as the block above, so the
                    // outcome is identical.
                    if (response.body().getData().getNextFlashSale() != null && response.body().getData().getNextFlashSale().getDistanceStartTime() > 0) {
                        needMoveToFirst = true;
                    } else {
                        needMoveToFirst = false;
                    }

                    if (response.body().getData().getGoingFlashSale() != null) {
                        mCurrentPages++;
                    }
                    if (response.body().getData().getNextFlashSale() != null) {
                        mCurrentPages++;
                    }
                    if (KeyConstant.FLASH_SALE_LOCK && response.body().getData().getNextFlashSale() == null &&response.body().getData().getGoingFlashSale() == null) {
                        //如果今天和明天都没有活动那么删除抢购中的 内容
                        KeyConstant.FLASH_SALE_LOCK = false;
                        noActivityListener.hideActivityPage(true);
                        Log.i("mm", "走了删除两天活动的方法2");
                    } else if (KeyConstant.FLASH_SALE_LOCK && response.body().getData().getNextFlashSale() == null) {//如果第一次请求的时候，以前有明天场次结果现在没有,删除明天提间的内容
                        stateChangeListener.keepSinglePageAndScroll(false, needMoveToFirst);
                        remainingTimeContainer.setVisibility(View.GONE);
                        KeyConstant.FLASH_SALE_LOCK = false;
                        Log.i("mm", "走了明天活动删除方法2");
                    } else if (!isFirstLoad && KeyConstant.FLASH_SALE_LOCK && KeyConstant.NOW_FLASH_SALE_PAGE_SIZE == typeNext && response.body().getData().getGoingFlashSale() == null) {
                        stateChangeListener.keepSinglePageAndScroll(true, needMoveToFirst);
                        KeyConstant.FLASH_SALE_LOCK = false;
                        Log.i("mm", "走了今天活动删除方法2--KeyConstant.NOW_FLASH_SALE_PAGE_SIZE:" + KeyConstant.NOW_FLASH_SALE_PAGE_SIZE);
                    } else {
                        if (!isFirstLoad && KeyConstant.FLASH_SALE_LOCK && KeyConstant.NOW_FLASH_SALE_PAGE_SIZE < mCurrentPages && allFlashSaleInfoListener != null) {
                            allFlashSaleInfoListener.upDateAllFlashSaleInfo(true, typeGoing);
                            Log.i("mm", "走了今天更新全局方法2");
                        }
                        Log.e("呵呵", "KeyConstant.NOW_FLASH_SALE_PAGE_SIZE: " + KeyConstant.NOW_FLASH_SALE_PAGE_SIZE + "\n" +
                                "mCurrentPages:" + mCurrentPages);
                        // Here isFirstLoad is cleared only when content is shown; the removal
                        // branches and failures of a next-page request leave it as it was.
                        isFirstLoad = false;
                        KeyConstant.FLASH_SALE_LOCK = true;
                        remainingTimeContainer.setVisibility(View.VISIBLE);
                        FlashSaleBean.DataBean data = response.body().getData();
                        if (data.getNextFlashSale() != null && data.getNextFlashSale().getGoodsPage() != null) {
                            if (data.getNextFlashSale().getTitle() != null) {
                                nextTitle = data.getNextFlashSale().getTitle();
                            }
                            if (data.getGoingFlashSale() != null && data.getGoingFlashSale().getTitle() != null) {
                                goingTitle = data.getGoingFlashSale().getTitle();
                            }
                            long distanceStartTime = data.getNextFlashSale().getDistanceStartTime();
                            if (distanceStartTime > 0) {
                                canRefreshTomorrow = true;
                            }
                            if (titleChangeListener != null) {
                                if (data.getGoingFlashSale() != null && data.getGoingFlashSale().getRemainTime() > 0) {
                                    titleChangeListener.updateTomorrowTitle(goingTitle + "\n抢购中", nextTitle + "\n即将开抢", 0);
                                    Log.i("FlashSaleTodayFragment", "走了抢购中的方法 ");
                                } else {
                                    titleChangeListener.updateTomorrowTitle(goingTitle + "\n已结束", nextTitle + "\n即将开抢", 0);
                                    Log.i("FlashSaleTodayFragment", "走了已结束的方法 ");
                                }

                            }
                            if (flashSaleList == null) {
                                flashSaleList = new ArrayList<>();
                            }

                            if (data.getNextFlashSale().getGoodsPage().getList() != null) {
                                // The total is checked against the items held before this page is
                                // added, so the end is detected one request late. For example,
                                // with a total of 45 and 40 held, page 3 appends 5 to reach 45
                                // with the footer hidden; the next load then sees 45 >= 45, shows
                                // THE_END and discards that page's items.
                                if (flashSaleList.size() >= data.getNextFlashSale().getGoodsPage().getTotal()) {
                                    footerView.setStatus(IntegrationFooterView.Status.THE_END);
                                } else {
                                    footerView.setStatus(IntegrationFooterView.Status.GONE);
                                    if (data.getNextFlashSale().getGoodsPage() != null) {
                                        List<FlashSaleBean.DataBean.NextFlashSaleBean.GoodsPageBeanX.ListBeanX> list = data.getNextFlashSale().getGoodsPage().getList();
                                        for (int i = 0; i < list.size(); i++) {
                                            FlashSaleBean.DataBean.NextFlashSaleBean.GoodsPageBeanX.ListBeanX listBeanX = list.get(i);
                                            FlashSaleDataBean flashSaleDataBean = new FlashSaleDataBean(listBeanX.getPicUrl(),
                                                    listBeanX.getTitle(),
                                                    String.valueOf(listBeanX.getPrice()),
                                                    String.valueOf(listBeanX.getMarketPrice()),
                                                    listBeanX.getStockNum(),
                                                    listBeanX.getStatus(),
                                                    String.valueOf(listBeanX.getCredit()),
                                                    String.valueOf(listBeanX.getGoodsId()),
                                                    listBeanX.getLimitNum());

                                            flashSaleList.add(flashSaleDataBean);
                                        }
                                    }
                                }
                                // Notifies even when nothing was appended, so the footer change
                                // and any title change are drawn together.
                                if (adapter == null) {
                                    adapter = new FlashSaleRecyclerAdapter(getContext(), flashSaleList, false);
                                    recyclerView.setAdapter(adapter);
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                            startCountdown(distanceStartTime);
                        }
                    }
                } else {//http请求有错的时候，保存原始值
                    // Rolls back the increment from the request so the next load-more asks for the
                    // same page. The guard keeps the index at 1 or above.
                    if (pageNum > 1) {
                        pageNum--;
                    }
                    footerView.setStatus(IntegrationFooterView.Status.ERROR);
                    ToastUtils2.showOfflineToast((Application) getContext().getApplicationContext(), getString(R.string.bm_loading_err));
                }
            }

            @Override
            public void onError(Call<FlashSaleBean> call, Throwable t) {
                refreshFinishListener.waittingDialogDismiss(true);
                if (pageNum > 1) {
                    pageNum--;
                }
                LogUtils2.log("error", "error===>>>" + t);
                recyclerView.setRefreshing(false);
                footerView.setStatus(IntegrationFooterView.Status.ERROR);
                ToastUtils2.showOfflineToast((Application) getContext().getApplicationContext(), getString(R.string.bm_loading_err_no_internet_));
            }
        });

    }


    /**
     * At most one timer is kept. Each startCountdown cancels the previous one before scheduling a
     * new one, and onDestroy cancels the last.
     */
    private Timer countdownTimer = null;
    //判断是否需要重新生成计时器，如果变为0了就需要，不变为0不需要
    private boolean resetTimer;

    /**
     * Called on the UI thread from the response callbacks. It sets the label and shopping mode for
     * the given start distance, then ticks from that value once per second.
     */
    public void startCountdown(long time) {
        // Exactly 0 means the session is open, so items become buyable and the countdown is
        // hidden. Any other value, including negatives, shows the countdown and sends title state
        // 3.
        if (0 == time) {
            adapter.shoppingMode = true;
            remainingTimeLayout.setVisibility(View.GONE);
        } else {
            adapter.shoppingMode = false;
            if (titleChangeListener != null) {
                titleChangeListener.updateTomorrowTitle(null, null, 3);
            }
            remainingTimeText.setText("距离开始还剩");
            remainingTimeLayout.setVisibility(View.VISIBLE);
        }
        remainingTime = time;


        Log.i("timer", "明天时间timer:" + (countdownTimer == null)+"\n" +"mIsResetTimer: "+resetTimer);
        // Because the old timer is cleared here, the following check is always true and a fresh
        // timer is scheduled on every call.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if (countdownTimer == null || resetTimer) {
            countdownTimer = new Timer();
            countdownTimer.schedule(new TimerTask() {
                @Override
                public void run() {

                    // Splits the millisecond value into days, hours, minutes and seconds. For
                    // example, 90,061,000 ms gives 1 day, then (90,061,000 − 86,400,000) /
                    // 3,600,000 = 1 hour, then 61,000 / 60,000 = 1 minute, and 90,061 % 60 = 1
                    // second.
                    days = (int) (remainingTime / 1000 / 60 / 60 / 24);
                    hours = (int) ((remainingTime - days * 1000L * 60 * 60 * 24) / 1000 / 60 / 60);
                    minutes = (int) ((remainingTime - days * 1000L * 60 * 60 * 24 - hours * 1000 * 60 * 60) / 1000 / 60);
                    // Seconds come straight from the total seconds modulo 60, which gives the same
                    // result as subtracting the larger units first.
                    seconds = (int) ((remainingTime / 1000) % 60);

                    // The activity is null once the fragment is detached; the tick then skips
                    // drawing but still counts down.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (days < 1) {
                                    dayText.setVisibility(View.GONE);
                                    dayPointText.setVisibility(View.GONE);
                                } else {
                                    dayText.setVisibility(View.VISIBLE);
                                    dayPointText.setVisibility(View.VISIBLE);
                                    // The day field shows two digits at most, so 100 or more days
                                    // is shown as 99. Single digits are padded, for example 5
                                    // becomes "05".
                                    if (days > 99) {
                                        dayText.setText(String.valueOf(99));
                                    } else if (days < 10) {
                                        dayText.setText("0" + String.valueOf(days));
                                    } else {
                                        dayText.setText(String.valueOf(days));
                                    }
                                }

                                if (hours < 10) {
                                    hourText.setText("0" + String.valueOf(hours));
                                } else {
                                    hourText.setText(String.valueOf(hours));
                                }

                                if (minutes < 10) {
                                    minuteText.setText("0" + String.valueOf(minutes));
                                } else {
                                    minuteText.setText(String.valueOf(minutes));
                                }

                                if (seconds < 10) {
                                    secondText.setText("0" + String.valueOf(seconds));
                                } else {
                                    secondText.setText(String.valueOf(seconds));
                                }
                            }
                        });
                    }

                    // The tick that finds 0 or less still draws 00:00:00 first, then stops the
                    // timer and runs the finish handler on the UI thread.
                    if (remainingTime <= 0) {
                        countdownTimer.cancel();
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onCountdownFinished();
                                }
                            });
                        }
                    } else {
                        resetTimer = false;
                        // Counts down by the period of the schedule, 1000 ms, and publishes the
                        // new value for the comparison in onCountdownFinished.
                        remainingTime = remainingTime - 1000;
                        KeyConstant.FLASH_SALE_TOMORROW_TIME = remainingTime;

                    }
                }
            }, 0, 1000);
        }
    }


    /**
     * Marks items as buyable and flags that the timer should be rebuilt. It may then trigger one
     * reload, depending on canRefreshTomorrow and the shared time fields.
     */
    private void onCountdownFinished() {
        adapter.shoppingMode = true;
        resetTimer = true;
        Log.i("mm", "明天的时间: " + KeyConstant.FLASH_SALE_TOMORROW_TIME);
        Log.i("mm", "今天的时间" + KeyConstant.FLASH_SALE_TODAY_TIME);
        // Reloads only if this fragment's last published remaining time is more than 2000 ms
        // greater than the other page's published time. The check reads only these two shared
        // fields and does not query the server.
        if ((canRefreshTomorrow && (KeyConstant.FLASH_SALE_TOMORROW_TIME - KeyConstant.FLASH_SALE_TODAY_TIME) > 2000)) {
            // With more than one flash-sale page showing, the host reloads every page; with one
            // page, only this fragment's first page is requested.
            if (KeyConstant.NOW_FLASH_SALE_PAGE_SIZE > 1) {
                Log.i("mm", "走了明天倒计时结束后的全部刷新");
                needRefreshAllListener.refreshAll(true);
            } else {
                Log.i("mm", "走了明天倒计时结束后的单个刷新");
                requestFirstPage();
            }
            // Cleared after a reload so that a countdown ending again cannot reload twice before
            // the fragment resumes or a response re-arms the flag.
            canRefreshTomorrow = false;
        }
    }


    @Override
    public void onClick(View v) {

    }

    /**
     * Items without a goods id are ignored.
     */
    @Override
    public void onItemClick(View view, FlashSaleDataBean flashSaleDataBean) {
        if (flashSaleDataBean.goodsId != null) {
            Log.e("FlashSaleTodayFragment", "data.goodsId: " + flashSaleDataBean.goodsId);
            Bundle bundle = new Bundle();
            // The id string is parsed as an int and stored as a long. A non-numeric id, or one
            // outside the int range, throws NumberFormatException here.
            bundle.putLong("goodsId", Integer.valueOf(flashSaleDataBean.goodsId));
            openActivity(GoodsDetailsActivity.class, bundle);

            // The tracking event is sent after the details screen has been requested, carrying the
            // item's goods name.
            HashMap<String, Object> params = new HashMap<>();
            params.put("flash_sale_goods_name", flashSaleDataBean.goodsName);
            EventTracker.trackEvent("flash_sale", params);
        }
    }


    /**
     * Called by IRecyclerView when the list is scrolled to the end. The footer state is the guard
     * against overlapping requests, because it is set to LOADING before the request starts.
     */
    @Override
    public void onLoadMore() {
        // An empty list never pages; the first page must come from requestFirstPage.
        if (footerView.canLoadMore() && adapter.getItemCount() > 0) {
            footerView.setStatus(IntegrationFooterView.Status.LOADING);
            requestNextPage();
        }
    }

    /**
     * Pull-to-refresh always discards the loaded pages and starts again from page 1.
     */
    @Override
    public void onRefresh() {
        requestFirstPage();
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initData.
        EventBus.getDefault().unregister(this);
        // Stops the per-second ticks, which would otherwise keep running after the fragment is
        // gone.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        EventTracker.postPageEvent(BaseEvent.Action.END, "限时抢购下期预告", getActivity(), BaseEvent.PagerProperty.FRAGMENT);
    }

    /**
     * winningState is 0 when both titles are supplied, 2 on a failed load and 3 when the countdown
     * starts; for states 2 and 3 both titles are null.
     */
    public interface TitleChangeListener {
        void updateTomorrowTitle(String goingTitle, String willOpenTitle, int winningState);
    }

    /**
     * isToday true keeps only this fragment's page, and false keeps only the other page; isSecond
     * carries needMoveToFirst.
     */
    public interface StateChangeListener {
        void keepSinglePageAndScroll(boolean isToday, boolean isSecond);
    }
}
