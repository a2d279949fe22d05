/*
 * Shows a wallet user's bill history as a paged pull-to-refresh list, reading the user id, app
 * name and mall flag from the hosting WalletActivity. On the first view creation it sets up views,
 * listeners and the adapter, then after 300 ms either requests the first page or shows the
 * network-error view. A refresh resets paging and replaces the list, while the adapter's load-more
 * callback increments page and appends rows. The fields page, loadedCount and total are shared by
 * the request builder and the result handler, and a failed request resets them to the first page.
 * A zero total swaps in an empty-state view, and tapping a row opens a detail fragment.
 */
package com.elnenor.missionhall.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnenor.hzbeautycommonlib.Statistics.MHStatistics.SensorsStatistics;
import com.elnenor.missionhall.Constant.HttpConstant;
import com.elnenor.missionhall.R;
import com.elnenor.missionhall.adapters.BillListAdapter;
import com.elnenor.missionhall.callback.recyclerview_loadmore.LoadMoreListener;
import com.elnenor.missionhall.model.wallet.BillListJson;
import com.elnenor.missionhall.model.wallet.WalletTraceBean;
import com.elnenor.missionhall.ui.activities.WalletActivity;
import com.elnenor.missionhall.utils.TimeManager;
import com.elnenor.missionhall.utils.common.Logger;
import com.elnenor.missionhall.utils.http.OkHttpManager;
import com.elnenor.missionhall.utils.http.OkHttpUICallback;
import com.elnenor.missionhall.utils.http.UrlEncryption;
import com.elnenor.missionhall.utils.hz_Iutil.JudgePhoneNum;
import com.elnenor.missionhall.utils.net.NetWorkUtils;
import com.elnenor.missionhall.utils.ui.DividerLine;
import com.elnenor.missionhall.views.PTRRelativeLayout_Bill;
import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

public class BillListFragment extends HallBaseFragment {
    public static final String TAG = BillListFragment.class.getSimpleName();
    private View netOffView;
    private View emptyView;
    private BillListAdapter billAdapter;
    private LinearLayoutManager layoutManager;
    private ImageView backButton;
    private TextView titleView;
    private RecyclerView recyclerView;
    private PTRRelativeLayout_Bill pullToRefreshLayout;
    private View loadingView;
    private String userId;
    private boolean isShowMall;
    private int total;
    private String appName;
    public int page = 1;
    private int pageSize = 10;
    private int loadedCount;
    private boolean viewAlreadyCreated = true;
    private TextView emptyFindMissionButton;
    /**
     * Filled in asynchronously by checkBindPhone only when a bound number comes back non-empty;
     * until then it stays null and the mall button omits the phone extra.
     */
    private String telNumber;   //绑定过的手机号

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // All three casts assume the host is a WalletActivity; any other host throws
        // ClassCastException here.
        userId = ((WalletActivity) getActivity()).getWalletUserId();
        appName = ((WalletActivity) getActivity()).getAppName();
        isShowMall = ((WalletActivity) getActivity()).isShowMall();
        // rootView is kept across view recreation, so a second call returns the same tree and
        // marks viewAlreadyCreated so onViewCreated skips re-initialisation.
        if (rootView == null) {
            viewAlreadyCreated = false;
            rootView = inflater.inflate(R.layout.fragment_bill_list_v2, container, false);
        } else
            viewAlreadyCreated = true;
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the hidden transition triggers onUserInvisible; becoming visible just records the
        // flag.
        if (this.getUserVisibleHint()) {
            userVisible = true;
        } else {
            userVisible = false;
            onUserInvisible();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (created) {
            created = false;
        }
        // Runs the setup chain once per inflated rootView; the order matters because
        // setupRecyclerView uses pullToRefreshLayout found in initViews, and the load needs the
        // adapter.
        if (!viewAlreadyCreated) {
            initViews();
            setListeners();
            setupRecyclerView();
            scheduleInitialLoad();
        }
    }


    private void scheduleInitialLoad() {
        // Either branch is posted 300 ms later on the calling thread's Looper, so the first load
        // or error view appears after the layout has settled.
        if (NetWorkUtils.isNetworkAvailable(getContext())){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadBills(CurrentOperateOrientationEm.em_Down);
                }
            },300);

        }else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showNetError();
                }
            },300);

        }



    }


    @Override
    protected void initViews() {
        backButton = (ImageView) rootView.findViewById(R.id.toolbar_back_wallet);
        titleView = (TextView) rootView.findViewById(R.id.toolbar_title_coupon);
        titleView.setText("账单记录");

        pullToRefreshLayout = (PTRRelativeLayout_Bill) rootView.findViewById(R.id.ptr_bill);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_bill_wallet);
        // A full-size placeholder laid over the list until the first response or network error
        // removes it.
        loadingView = LayoutInflater.from(getContext()).inflate(R.layout.item_loaddata_before, null, false);
        pullToRefreshLayout.addView(loadingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        //添加神策统计
        SensorsStatistics.trackScreenView("P210_B01_M84_P16_L11");

        Logger.i(TAG, "initView: "+isShowMall);

        // Starts the bound-phone lookup each time views are initialised, including retries from
        // the network-error view.
        checkBindPhone();
    }

    @Override
    protected void loadData() {
    }

    private void setupRecyclerView() {
        // The null check makes this a no-op on later calls, such as the retry from showNetError,
        // so the adapter and its listeners are created only once.
        if (billAdapter == null) {
            layoutManager =new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
            DividerLine dividerLine = new DividerLine(1);
            dividerLine.setSize(1);
            dividerLine.setColor(0x14000000);
            //添加一个分割线
            recyclerView.addItemDecoration(dividerLine);
            // The adapter receives this fragment and the refresh layout, and starts with an empty
            // list that the first em_Down result replaces.
            billAdapter = new BillListAdapter(new ArrayList<WalletTraceBean.DataBean.RowsBean>(), getActivity(), pullToRefreshLayout,this);

            //设置overScrollMode之后,无论有无数据，recyclerview都不会有上拉回弹现象。
            recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            recyclerView.setAdapter(billAdapter);
            billAdapter.setHeaderLayout(R.layout.view_loadmore);
            // Load-more drives paging: each trigger advances page and requests with em_UP so rows
            // are appended.
            billAdapter.setLoadMoreListener(new LoadMoreListener() {
                @Override
                public void onLoadMore() {
                    loadNextPage();
                }
            });

            //item的点击监听
            billAdapter.setOnItemClickListener(new BillListAdapter.OnRecyclerViewItemClickListener() {
                @Override
                public void onItemClick(View view, String walletTraceId, String appChannel) {

                    //添加神策统计
                    SensorsStatistics.trackElementClick("P210_B01_M84_P16_L11_F01");

                    BillDetailFragment billDetailFragment = new BillDetailFragment();
                    Bundle mBundle = new Bundle();
                    mBundle.putString("walletTraceId", walletTraceId);
                    mBundle.putString("appChannel", appChannel);
                    billDetailFragment.setArguments(mBundle);
                    // The detail fragment reads walletTraceId and appChannel from these argument
                    // keys.
                    replaceFragment(R.id.fl_fragment_container, billDetailFragment, 6661, "BillDetailFragment");
                }
            });
        }
    }

    private void loadNextPage() {
        // page is advanced before the request; if it fails, onLoadFailed puts it back to 1 rather
        // than decrementing.
        page++;
        loadBills(CurrentOperateOrientationEm.em_UP);
    }

    private void showNoMoreData() {
        // Called once loadedCount reaches total, so no further load-more requests fire.
        billAdapter.setLoadMoreEnabled(false);
        billAdapter.setFooterLayout(R.layout.view_nomoredata);
    }

    @Override
    protected void setListeners() {
        //左上角返回按钮的点击事件
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //添加神策统计
                SensorsStatistics.trackElementClick("P210_B01_M84_P16_L11_F00");
                //1.点击返回键的页面判断,如果有back栈,则直接使用popBackStack(),否则replace WalletHomepageFragment
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getActivity().getSupportFragmentManager().popBackStack();
                    return;
                } else {
                    //替换成新的WalletHomepageFragment （动画）
                    replaceFragmentAnimated(new WalletHomepageFragment());
                }
            }
        });


    }

    /**
     * Despite its name, this is the refresh entry point: it decides whether load-more should be
     * active, then reloads page 1 and replaces the list.
     */
    public void loadCachedBlurBackground() {  //刷新方法

        try {
            Logger.i(TAG, "doPullToRefresh: " + layoutManager.findFirstVisibleItemPosition()
                    + "    last  :" + layoutManager.findLastVisibleItemPosition() + "   total:  " + billAdapter.getItemCount());
            // If the visible span covers every item, the list fits on screen and load-more is
            // disabled. Example: first 0, last 9, count 10 gives 9 == 9, so disabled; last 6 gives
            // 6 != 9, so enabled with the load-more footer.
            if (layoutManager.findLastVisibleItemPosition() - layoutManager.findFirstVisibleItemPosition() == billAdapter.getItemCount() - 1) {
                // 所有项都可见
                billAdapter.setLoadMoreEnabled(false);
            } else {
                billAdapter.setLoadMoreEnabled(true);
                billAdapter.setFooterLayout(R.layout.view_loadmore);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both counters are reset so handleBillResult counts from zero for the fresh first page.
        page =1;
        loadedCount = 0;
        loadBills(CurrentOperateOrientationEm.em_Down);
    }

    /**
     * em picks how rows are applied: em_Down replaces the list (delayed), em_UP appends and checks
     * for the end.
     */
    public void loadBills(final CurrentOperateOrientationEm em) {
        final String jsonParam = buildRequestJson();
        Logger.i("setupView", "setupView" + jsonParam);
        try {
            OkHttpManager.getInstance().postAsyncJson(HttpConstant.WALLET_BILL, jsonParam, new OkHttpUICallback.ResultCallback<WalletTraceBean>() {

                //返回成功的数据data为自定义的类实体类型 （返回数据）
                @Override
                public void onSuccess(WalletTraceBean data) {
                    handleResult(data);
                }

                public void handleResult(WalletTraceBean data) {
                    // The loading overlay is removed on any success callback, even when the body
                    // later fails the code or success checks.
                    if (pullToRefreshLayout.indexOfChild(loadingView) != -1) {
                        pullToRefreshLayout.removeView(loadingView);
                    }
                    //设置adapter 的数据源 + notify
                    if (data != null) {
                        // Only a code of 200 with success set updates the list; other responses
                        // leave the current list and paging state unchanged.
                        if (data != null && data.getCode() == 200 && data.isSuccess()) {

                            handleBillResult(data, em);
                        }
                    }
                }

                //返回错误消息
                @Override
                public void onError(Call call, IOException e) {
                    onLoadFailed();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 数据处理（数据源处理）
    private void handleBillResult(WalletTraceBean data, CurrentOperateOrientationEm em) {
        if (data != null) {
            WalletTraceBean.DataBean dataBean = data.getData();
            if (dataBean != null) {
                if (dataBean != null) {
                    // Any previous empty-state view is removed first so repeated results never
                    // stack several empty views.
                    if (emptyView != null) {
                        pullToRefreshLayout.removeView(emptyView);
                        emptyView = null;
                    }
                    // A total of zero ends handling here, so total and loadedCount keep their
                    // earlier values.
                    if (dataBean.getTotal() == 0) {
                        if (isShowMall)
                            showEmptyWithMall();
                        else
                            showEmptyWithoutMall();
                        return;
                    }
                }
                final List<WalletTraceBean.DataBean.RowsBean> rows = data.getData().getRows();
                if (rows != null) {
                    if (dataBean != null) {
                        total = dataBean.getTotal();
                    }
                    // loadedCount accumulates across pages and is compared to total to detect the
                    // end. Example: total 23, page size 10 gives 10, 20, then 23, which matches
                    // and shows the no-more footer.
                    loadedCount += rows.size();
                    if (em == CurrentOperateOrientationEm.em_Down) {
                        // 执行刷新数据操作
                        long delay = getLoadDelay();
                        // The replacement is posted to the main Looper after getLoadDelay so a
                        // refresh keeps its indicator visible for at least refreshDelay.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                billAdapter.setData(rows, total);
                            }
                        }, delay);


                    } else if (em == CurrentOperateOrientationEm.em_UP) {
                        // 重置加载更多，如果不重置状态，加载更多不会被触发
                        billAdapter.resetLoadingMore();
                        // The check uses equality, so it fires only when the accumulated count
                        // exactly reaches the server's total.
                        if (loadedCount == total) {
                            showNoMoreData();
                        }
                        billAdapter.appendData(rows);
                    }
                }
            }
        }
    }

    // 是否为第一次加载，第一次加载不延时
    private boolean isFirstLoad = true;
    // 最短刷新延时
    private int refreshDelay = 1000;

    /**
     * The first call returns 0; later calls return what is left of refreshDelay since
     * TimeManager.ptr_bill_record. Example: a record 400 ms ago gives 1000 - 400 = 600 ms; 1500 ms
     * ago gives -500, clamped to 0.
     */
    private long getLoadDelay() {
        long delay = 0L;
        if (isFirstLoad) {
            isFirstLoad = false;
        } else {
            delay = (System.currentTimeMillis() - TimeManager.ptr_bill_record);
            //如果上一次刷新和当前刷新的差值小于设计的刷新时间，进行延长
            delay = refreshDelay - delay;
            //如果延时小于0毫秒，则不延时
            delay = delay < 0L ? 0L : delay;
        }
        return delay;
    }

    private void onLoadFailed() {
        // Clears the adapter's load-more flag so a later scroll can trigger it again, and sets the
        // refresh layout's top margin back to 0.
        billAdapter.resetLoadingMore();
        pullToRefreshLayout.setTopMargin(0, false);
        // Paging restarts from page 1 with nothing counted, matching the cleared list in
        // showNetError.
        page = 1;
        loadedCount = 0;
        showNetError();
    }

    //展示 无账单页面（逛新商城）
    private void showEmptyWithMall() {
        // Inflated against the refresh layout only for layout params, then added explicitly at
        // full size over the list.
        emptyView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_empty_billlist, pullToRefreshLayout, false);
        FrameLayout.LayoutParams lp =
                new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        pullToRefreshLayout.addView(emptyView,lp);
        emptyFindMissionButton = (TextView) emptyView.findViewById(R.id.id_btn_findmission_account);
        emptyFindMissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                try {
                    //添加神策统计
                    SensorsStatistics.trackElementClick("P210_B01_M84_P01_L1_F06");
                    Intent intent = new Intent();
                    // Launches another screen by implicit action, passing the user id and, only if
                    // already known, the bound phone number.
                    intent.setAction("beautymallForJaneHomePage");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("MH_TO_BM_USERID",userId);


                    if (!TextUtils.isEmpty(telNumber)) {
                        intent.putExtra("MH_TO_BM_TELNUMBER",telNumber);
                    }


                    startActivity(intent);

                    getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //展示 无账单页面（不逛新商城）
    private void showEmptyWithoutMall() {
        emptyView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_empty_bill_nomall, pullToRefreshLayout, false);
        FrameLayout.LayoutParams lp =
                new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        pullToRefreshLayout.addView(emptyView,lp);
    }


    @NonNull
    private String buildRequestJson() {
        // The same timestamp string goes into both the UrlEncryption input and the request body,
        // so the two always agree.
        String timestamp = String.valueOf(System.currentTimeMillis());
        HashMap<String, String> maps = new HashMap<>();
        maps.put("userId", userId);
        maps.put("page", String.valueOf(page));
        maps.put("size", String.valueOf(pageSize));
        maps.put(HttpConstant.TIMESTAMP, timestamp);
        // Computed by UrlEncryption.getUrl from userId, page, size and timestamp, and sent with
        // the same values in BillListJson.
        String encryption = UrlEncryption.getUrl(maps);
        BillListJson request = new BillListJson(userId, String.valueOf(page), String.valueOf(pageSize), encryption, timestamp);
        return JSON.toJSONString(request);
    }


    private void showNetError() {
        if (pullToRefreshLayout.indexOfChild(loadingView) != -1) {
            pullToRefreshLayout.removeView(loadingView);
        }
        netOffView = rootView.findViewById(R.id.netOff);
        netOffView.setVisibility(View.VISIBLE);
        // The list is emptied while the error view shows, so stale rows are not visible behind it.
        billAdapter.clear();

        netOffView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                netOffView.setVisibility(View.GONE);
                // A retry repeats the first-load chain: initViews re-adds the loading overlay,
                // setupRecyclerView does nothing since the adapter exists, and scheduleInitialLoad
                // checks the network again.
                initViews();
                setListeners();
                setupRecyclerView();
                scheduleInitialLoad();
            }
        });
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel. Example: 10.2 dp at density
        // 3 gives 30.6 + 0.5 = 31.1, so 31.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int pxToDp(Context context, float px) {
        // Same rounding the other way: 31 px at density 3 gives 10.33 + 0.5, so 10 dp.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    enum CurrentOperateOrientationEm {
        /**
         * em_Down replaces the list with a fresh first page; em_UP appends the next page.
         */
        em_UP, em_Down
    }


    /**
     * 判断当前用户是否绑定手机号
     */
    private void checkBindPhone() {
        // The lookup is skipped for an empty user id, leaving telNumber null.
        if (! TextUtils.isEmpty(userId)) {
            JudgePhoneNum.judgeIsBindPhone(userId, new JudgePhoneNum.JudgePhoneListener() {
                @Override
                public void isBindPhone(boolean isBindPhone, String phoneNum) {
                    Logger.i(TAG,"isBindPhone: "+isBindPhone+" 电话号码  :"+phoneNum);
                    // A reported binding with an empty number is ignored, so telNumber is set only
                    // to a non-empty value.
                    if (isBindPhone && ! TextUtils.isEmpty(phoneNum)) {
                        telNumber = phoneNum;
                    }
                }
            });
        }
    }

}
