/*
 * Shows the user's mission record list. Records come from a signed JSON POST, are grouped under
 * date header rows, and go to a RecyclerView adapter that handles pull-to-refresh, load-more, and
 * an empty or offline view. The user id, app name, version and tag arrive in the launching
 * Intent's "data" bundle and are saved to SharedPreferences in onDestroy, so initData can restore
 * them. List requests pass through getDataFromNet, useOkHttpManager and handleResponse, which sets
 * static counters that the load-more callback checks. Tapping a record opens MissionInfoActivity
 * and closes this screen; back and the empty-state button return to HallActivity.
 */
package com.elnenor.missionhall.ui.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnenor.hzbeautycommonlib.Statistics.BaseEvent;
import com.elnenor.hzbeautycommonlib.Statistics.BeautyMall.MallTojiEvent;
import com.elnenor.hzbeautycommonlib.Statistics.MHStatistics.MHPageTojiEvent;
import com.elnenor.hzbeautycommonlib.Statistics.MHStatistics.SensorsStatistics;
import com.elnenor.missionhall.Constant.HttpConstant;
import com.elnenor.missionhall.R;
import com.elnenor.missionhall.adapters.MissionRecordAdapter;
import com.elnenor.missionhall.callback.mission_record.RecordCallBack;
import com.elnenor.missionhall.callback.mission_record.RecordOnItemClickListener;
import com.elnenor.missionhall.callback.recyclerview_loadmore.LoadMoreListener;
import com.elnenor.missionhall.model.interact_gz.MissionStoreSPParams;
import com.elnenor.missionhall.model.record_mission.ParentOfRecord;
import com.elnenor.missionhall.model.record_mission.PostJson;
import com.elnenor.missionhall.model.record_mission.PostRead;
import com.elnenor.missionhall.model.record_mission.PostRedBean;
import com.elnenor.missionhall.model.record_mission.RecordData;
import com.elnenor.missionhall.utils.TimeManager;
import com.elnenor.missionhall.utils.common.Logger;
import com.elnenor.missionhall.utils.gz_Iutil.TellIsReadMRRed;
import com.elnenor.missionhall.utils.http.OkHttpManager;
import com.elnenor.missionhall.utils.http.OkHttpUICallback;
import com.elnenor.missionhall.utils.http.UrlEncryption;
import com.elnenor.missionhall.utils.net.NetWorkUtils;
import com.elnenor.missionhall.utils.sp.SharePreferenceUtil;
import com.elnenor.missionhall.utils.toastUtils.ToastUtils;
import com.elnenor.missionhall.viewholder.ItemDividerMissionRecord;
import com.elnenor.missionhall.views.PTRRelativeLayout;
import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class MissionRecordActivity extends HallBaseActivity implements View.OnClickListener {
    private static final String TAG = "MissionRecordActivity";
    private TextView mToolBarTitle;
    private ImageView mIvBack;
    private RecyclerView mRecyclerView;
    private MissionRecordAdapter missionRecordAdapter;
    private String appName;
    private String userId;
    private String appVersion;
    private String activityTag;
    /**
     * Static, so every instance of this activity shares it. Multiplied by PAGE_COUNT it gives the
     * request size. initMyData resets it to 1 and loadMore pre-increments it.
     */
    private static int currentPage = 1;
    private static int PAGE_COUNT = 20;
    private TextView btnFindMission;
    private View netOffView;
    /**
     * Total record count reported by the last response. handleResponse sets it just before calling
     * onSuccess, so loadMore's end check compares against the same response.
     */
    private static int TOTAL_COUNT;
    /**
     * Number of date header rows that handleResponse inserted into the list it built most
     * recently.
     */
    private static int daysCount = 0;
    private View emptyRecordMission;
    private PTRRelativeLayout ptrRelativeLayout;
    private LinearLayout mllContainer_record;
    private View mLoadingView; //下拉刷新过程中的loadingView
    private RelativeLayout mRLContainer_Son;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_mission);
        //获取上个界面传来的参数
        initIntentParams();
        initMyView();
        initMyAdapter();
        setupMyToolBar();
        initMyData();
    }

    @Override
    public void setupToolBar() {

    }

    @Override
    protected void initData() {
        getRequestParamsFormSP();
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initListener() {

    }

    private boolean isFirstLoadingData = true;  //表示当前是否是第一次请求网络数据
    /**
     * Minimum milliseconds that must pass after TimeManager.ptr_mission_record before any response
     * other than the first is handled; see useOkHttpManager.
     */
    private int waitingTimeRefreshing = 1000;

    /**
     * Restores the request parameters that storeParamsBeforeFinish wrote under the same key. If
     * parsing yields null, nothing changes.
     */
    private void getRequestParamsFormSP() {
        String sp = (String) SharePreferenceUtil.getData(this, "mission_record_activity", "");
        MissionStoreSPParams objectMRAParams = JSON.parseObject(sp, MissionStoreSPParams.class);
        if (objectMRAParams != null) {
            if (objectMRAParams.getActivityTag() != null) {
                setActivityTag(objectMRAParams.getActivityTag());
            }
            if (objectMRAParams.getAppName() != null) {
                setAppName(objectMRAParams.getAppName());
            }
            if (objectMRAParams.getReceiverId() != null) {
                setUserId(objectMRAParams.getReceiverId());
            }
            // Unlike the three fields above, which keep their current value when the stored one is
            // null, appVersion is overwritten even with null.
            appVersion = objectMRAParams.getAppVersion();
        }

    }

    /**
     * Uses the background from getGaussBgFromMissionHallExcute when that succeeds. Otherwise it
     * falls back to a bitmap cached in a file named like the SharedPreferences key.
     */
    private void getGaussBitampFormCacheAndSetGaussBg() {
        //首先判断当前是否可以直接取出高斯模糊背景图
        boolean flag = getGaussBgFromMissionHallExcute();
        if (!flag) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        // Decoding runs on a worker thread so file I/O and bitmap decoding stay
                        // off the main thread.
                        File file = new File(getCacheDir(), "mission_record_activity"); //创建文件名
                        final Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        if (bitmap != null) {
                            // The decor view may only be touched on the main thread, so the
                            // decoded bitmap is handed over through a main-looper Handler.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // View.setBackground exists only from API 16; below that the
                                    // background is left unchanged.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        getWindow().getDecorView().setBackground(new BitmapDrawable(getResources(), bitmap));
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    /**
     * Reads the launch parameters. Without a "data" extra, the fields keep their current values.
     */
    private void initIntentParams() {
        Intent intent = getIntent();
        if (intent.hasExtra("data")) {
            Bundle bundle = intent.getBundleExtra("data");
            String appName = bundle.getString("appName");
            String userId = bundle.getString("userId");
            appVersion = bundle.getString("appVersion");
            String activityTag = bundle.getString("mission_activity_tag");
            // Values missing from the bundle arrive as null and overwrite the fields, so
            // getRecordUserId or getAppName can become empty and block initMyData.
            setUserId(userId);
            setAppName(appName);
            setActivityTag(activityTag);
            Logger.i(TAG, "initIntentParams: appName = " + getAppName() + " ; userId = " + getRecordUserId());
        }
    }

    private void setupMyToolBar() {
        mToolBarTitle.setText("任务记录");
        mToolBarTitle.setTextColor(Color.parseColor("#ffffff"));
        // Back taps go to onClick, which records the click and calls backToHall.
        mIvBack.setOnClickListener(this);
    }

    /**
     * Runs from onCreate and again from the offline view's retry click, so it must tolerate a
     * second run.
     */
    private void initMyView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.id_rv_recode_list);
        mToolBarTitle = (TextView) findViewById(R.id.toolbar_title_coupon);
        mIvBack = (ImageView) findViewById(R.id.toolbar_back_wallet);
        ptrRelativeLayout = (PTRRelativeLayout) findViewById(R.id.id_ptrrl_record);
        mllContainer_record = (LinearLayout) findViewById(R.id.id_llcontainer_record);
        mRLContainer_Son = (RelativeLayout) findViewById(R.id.relativeLayout_missionRecord);
        // The loading view is inflated only once. On retry the same view is added again, which
        // works only because onRefreshed detached it first; Android throws IllegalStateException
        // when adding a view that already has a parent.
        if (mLoadingView == null) {
            mLoadingView = LayoutInflater.from(this).inflate(R.layout.item_hall_loaddata_before, mllContainer_record, false);
        }
        mRLContainer_Son.addView(mLoadingView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SensorsStatistics.trackScreenView("P210_B01_M85_P08_L1");
        // Paired with the END event posted in onPause, so each visible period is reported as one
        // start and end.
        EventBus.getDefault().post(new MHPageTojiEvent("任务记录页", BaseEvent.Action.START, 80, this));
    }

    /**
     * True until the first list load succeeds. While it stays true, an offline result installs
     * netOffView as the adapter's empty view.
     */
    boolean isInitData = true;

    /**
     * Loads the first batch of records. It also handles missing parameters and offline state, and
     * always removes the loading view through onRefreshed when a request finishes.
     */
    public void initMyData() {
        if (NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
            // Both values are sent as request parameters. If either is empty, only a toast is
            // shown and no request is made.
            if (!TextUtils.isEmpty(getRecordUserId()) && !TextUtils.isEmpty(getAppName())) {
                currentPage = 1 ;
                // First request: currentPage 1 × PAGE_COUNT 20 asks for 20 records.
                getDataFromNet(currentPage * PAGE_COUNT, new RecordCallBack() {
                    @Override
                    public void onSuccess(ArrayList<ParentOfRecord> parentList) {
                        // Cleared on success, so later offline results no longer replace the list
                        // with netOffView.
                        isInitData = false;
                        onRefreshed();
                        if (parentList == null) {
                            ToastUtils.showToast(MissionRecordActivity.this, "抱歉，数据获取失败，请稍后再试");
                        } else {
                            if (parentList.size() == 0) { //如果拿到的任务记录列表的大小是0，就显示空记录页面
                                emptyRecordMission = LayoutInflater.from(MissionRecordActivity.this).inflate(R.layout.layout_empty_recordmission, null, false);
                                // The empty-state layout is added as a header, not an empty view.
                                // Its button is routed to onClick, which returns to the hall.
                                missionRecordAdapter.addHeaderView(emptyRecordMission);
                                btnFindMission = (TextView) emptyRecordMission.findViewById(R.id.id_btn_findmission_record);
                                btnFindMission.setOnClickListener(MissionRecordActivity.this);
                            }
                            // Called even for an empty list, so the adapter always receives the
                            // response.
                            missionRecordAdapter.addData(parentList);
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        onRefreshed();
                        ToastUtils.showToast(MissionRecordActivity.this, "抱歉，数据获取失败，请稍后再试");
                    }
                });
            } else {
                ToastUtils.showToast(this, "抱歉，参数异常，请稍后再试");
            }
        } else {
            // No request will finish in this branch, so the loading view is cleared here.
            onRefreshed();
            ToastUtils.showToast(this, "当前网络不可用，请稍后再试");
            // Inflated only once and reused on later offline results.
            if (netOffView == null) {
                netOffView = LayoutInflater.from(this).inflate(R.layout.layout_hall_net_off, null, false);
            }
            //初始化数据需要展示netOffView
            netOffView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Detached first so the retry starts without the offline view inside the
                    // pull-to-refresh layout.
                    if (ptrRelativeLayout.indexOfChild(netOffView) != -1) {
                        ptrRelativeLayout.removeView(netOffView);
                    }
                    // Rebinds the views and re-attaches the loading view before requesting again.
                    initMyView();
                    initMyData();
                }
            });
            if (isInitData) {
                missionRecordAdapter.setEmptyView(netOffView);
            }
        }
    }

    /**
     * Clears pull-to-refresh state after any outcome of the first load by resetting the top margin
     * and detaching the loading view if it is attached.
     */
    private void onRefreshed() {
        ptrRelativeLayout.setTopMargin(0, false);
        if (mRLContainer_Son.indexOfChild(mLoadingView) != -1) {
            mRLContainer_Son.removeView(mLoadingView);
        }
    }

    /**
     * Every request asks for page 0 with a size that grows by PAGE_COUNT. The first call asks for
     * 40 records and the second for 60, so each response covers all records from the start.
     */
    private void loadMore() {
        getDataFromNet(++currentPage * PAGE_COUNT, new RecordCallBack() {
            @Override
            public void onSuccess(ArrayList<ParentOfRecord> parentList) {
                //开始处理数据
                if (parentList == null) {
                    ToastUtils.showToast(MissionRecordActivity.this, "抱歉，加载更多数据失败，请稍后再试");
                } else {
                    // parentList holds one header per date group plus one row per record, so
                    // subtracting daysCount gives the record count. Example: 25 records over 3
                    // dates give size 28; 28 − 3 = 25, and if TOTAL_COUNT is 25 the adapter is
                    // told there is no more.
                    if (parentList.size() - daysCount == TOTAL_COUNT) {
                        missionRecordAdapter.setNoMore();
                    }
                    missionRecordAdapter.addData(parentList);
                    // Reset on both success and failure so the adapter's loading-more state ends
                    // either way.
                    missionRecordAdapter.setLoadingMore(false);
                }
            }

            @Override
            public void onFail(String msg) {
                missionRecordAdapter.setLoadingMore(false);
                ToastUtils.showToast(MissionRecordActivity.this, "抱歉，加载更多数据失败，请稍后再试");
            }
        });
    }

    /**
     * Builds the adapter on an empty list. It needs mRecyclerView and ptrRelativeLayout, so
     * initMyView must run first. It also wires load-more and item clicks.
     */
    private void initMyAdapter() {
        ArrayList<ParentOfRecord> parentList = new ArrayList<>();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        missionRecordAdapter = new MissionRecordAdapter(this, parentList, mRecyclerView, ptrRelativeLayout);
        mRecyclerView.setAdapter(missionRecordAdapter);
        //添加分割线
        mRecyclerView.addItemDecoration(new ItemDividerMissionRecord());
        missionRecordAdapter.setOnLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        missionRecordAdapter.setLoadMoreLayout(R.layout.view_loadmore_hall);
        missionRecordAdapter.setRecordOnItemClickListener(new RecordOnItemClickListener() {
            @Override
            public void onItemClick(RecordData.DataBeanX.DataBean dataBean, int pos, ImageView ivRed) {
                // Only records with hasLog send the read notice for the red dot.
                if (dataBean.isHasLog()) {
                    new TellIsReadMRRed().TellHasReadMRRed(dataBean, getRecordUserId()); //告诉后台用户已读红点
                }
                SensorsStatistics.trackElementClick("P210_B01_M85_P08_L1_F01");
                EventBus.getDefault().post(new MallTojiEvent("任务记录页----点击记录项", "1201166", 96));

                Bundle bundle = new Bundle();
                bundle.putInt("mh_cash", dataBean.getCash());
                bundle.putInt("score", dataBean.getScore());
                bundle.putBoolean("hasLog", dataBean.isHasLog());
                bundle.putString("appName", getAppName());
                //任务实例id
                bundle.putString("missionInstanceId", String.valueOf(dataBean.getId()));
                bundle.putString("userId", getRecordUserId());
                bundle.putString("appVersion", appVersion);
                // Same string as the SharedPreferences key used by getRequestParamsFormSP and
                // storeParamsBeforeFinish.
                bundle.putString("mission_activity_tag", "mission_record_activity");
                goToActivity(MissionInfoActivity.class, bundle);
                // Finishing triggers onDestroy, which saves the current parameters for the next
                // launch.
                finish();
            }
        });
    }

    /**
     * Builds the read-notice fields for one record, signs them together with a timestamp through
     * UrlEncryption, and logs the resulting PostRead JSON. No request is sent from here.
     */
    private void PostIsReadRed(RecordData.DataBeanX.DataBean dataBean) {
        HashMap<String, String> map = new HashMap<>();
        map.put("missionInstanceId", String.valueOf(dataBean.getId()));
        map.put("receiverId", getRecordUserId());
        String timestamp = String.valueOf(System.currentTimeMillis());
        map.put(HttpConstant.TIMESTAMP, timestamp);
        String packageSign = UrlEncryption.getUrl(map);
        Logger.i(TAG, "TellJavaIsRead" + JSON.toJSONString(new PostRead(String.valueOf(dataBean.getId()), getRecordUserId(), packageSign, timestamp)));
    }

    /**
     * Posts a prepared JSON body to the red-dot endpoint. Both outcomes are ignored, and an
     * IOException from the call setup is only printed.
     */
    private void TellJavaIsRead(String post) {
        try {
            OkHttpManager.getInstance().postAsyncJson(HttpConstant.MISSIONRECORD_RED, post, new OkHttpUICallback.ResultCallback<PostRedBean>() {
                @Override
                public void onSuccess(PostRedBean postRedBean) {
                }

                @Override
                public void onError(Call call, IOException e) {
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * The ids are checked separately. The empty-state button and the toolbar back icon both end in
     * backToHall; only the back icon records a click.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_btn_findmission_record) {
            backToHall();
        }
        if (v.getId() == R.id.toolbar_back_wallet) {
            SensorsStatistics.trackElementClick("P210_B01_M85_P08_L1_F00");
            backToHall();
        }
    }

    /**
     * Starts HallActivity explicitly with the exit transition instead of relying on the back
     * stack, then closes this screen.
     */
    private void backToHall() {
        startActivity(new Intent(this, HallActivity.class));
        overridePendingTransitionExit();
        finish();
    }

    /**
     * Builds the signed request body for list loads. sizeCount is the total number of records
     * wanted from the start, for example 20, 40, 60.
     */
    private void getDataFromNet(int sizeCount, final RecordCallBack callBack) {

        final HashMap<String, String> params = new HashMap<>();
        params.put("size", String.valueOf(sizeCount));
        // The page is always 0; paging is done only by growing the size.
        params.put("page", String.valueOf(0));
        params.put("appName", getAppName());
        params.put("receiverId", getRecordUserId());
        //添加参数时间戳
        final String timestamp = String.valueOf(System.currentTimeMillis());
        params.put(HttpConstant.TIMESTAMP, timestamp);
        // The signature covers the whole map, timestamp included. The same timestamp is set on
        // postJson below so the body matches what was signed.
        final String packageSign = UrlEncryption.getUrl(params);
        // Checked after signing. With no user id the callback fails immediately and nothing is
        // sent.
        if (TextUtils.isEmpty(getRecordUserId())) {
            callBack.onFail("userId不存在");
            return;
        }

        // The user id must be numeric text; Integer.valueOf throws NumberFormatException
        // otherwise.
        PostJson postJson = new PostJson(sizeCount, 0, Integer.valueOf(getRecordUserId()), getAppName(), packageSign);
        postJson.setTimestamp(timestamp);
        useOkHttpManager(callBack, JSON.toJSONString(postJson));
    }

    /**
     * Sends the list request and hands the response to handleResponse on the main looper, delaying
     * it if needed.
     */
    private void useOkHttpManager(final RecordCallBack recordCallBack, String postJson) {
        try {
            OkHttpManager.getInstance().postAsyncJson(HttpConstant.MISSION_RECORDURL, postJson, new OkHttpUICallback.ResultCallback<RecordData>() {
                @Override
                public void onSuccess(final RecordData result) {
                    // The first response is handled at once. Later ones wait until
                    // waitingTimeRefreshing has passed since TimeManager.ptr_mission_record: if
                    // that was 300 ms ago, delay is 1000 − 300 = 700 ms; if 1500 ms ago, the −500
                    // is clamped to 0.
                    long delay = 0;
                    if (isFirstLoadingData) {
                        isFirstLoadingData = false;
                    } else {
                        long nowTime = System.currentTimeMillis();
                        delay = nowTime - TimeManager.ptr_mission_record;
                        delay = waitingTimeRefreshing - delay;
                    }
                    delay = delay > 0 ? delay : 0;
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            handleResponse(result, recordCallBack);
                        }
                    }, delay);
                }

                @Override
                public void onError(Call call, IOException e) {
                    // Errors skip the delay and reach the callback at once.
                    recordCallBack.onFail("哎呀，网络连接有问题，请稍后再试");
                }
            });
        } catch (IOException e) {
            // If the call cannot be set up, only the stack trace is printed and recordCallBack is
            // not called.
            e.printStackTrace();
        }
    }


    /**
     * Turns a response into a flat list of date headers and record rows, sets TOTAL_COUNT and
     * daysCount, then calls onSuccess. A null anywhere along the data chain becomes onFail
     * instead.
     */
    private void handleResponse(RecordData recordData, RecordCallBack recordCallBack) {
        if (recordData == null || recordData.getData() == null || recordData.getData().getData() == null) {
            recordCallBack.onFail("数据获取异常，请稍后再试");
        } else {
            RecordData.DataBeanX dataBeanX = recordData.getData();
            TOTAL_COUNT = dataBeanX.getTotalCount();
            List<RecordData.DataBeanX.DataBean> dataBeanList = dataBeanX.getData();
            ArrayList<ParentOfRecord> parentList = new ArrayList<>();
            String time = "";
            daysCount = 0; //防止多次加载时daysCount错误叠加
            for (int i = 0; i < dataBeanList.size(); i++) {
                // Null records are skipped and are neither counted nor given a header.
                if (dataBeanList.get(i) == null) {
                    continue;
                }
                RecordData.DataBeanX.DataBean dataBean = dataBeanList.get(i);
                String gmtCreated = dataBean.getGtmCreated();
                // Only adjacent records share a header, so the server must return them sorted by
                // date. Example: dates A, A, B, A give rows hA, A, A, hB, B, hA, A and daysCount
                // 3.
                if (!TextUtils.equals(time, gmtCreated)) {
                    time = gmtCreated;
                    parentList.add(new ParentOfRecord(true, time, null));
                    daysCount++;  //记录天数
                }
                parentList.add(new ParentOfRecord(false, null, dataBean));
            }
            recordCallBack.onSuccess(parentList);
        }
    }

    /**
     * Back goes through the same path as the toolbar icon.
     */
    @Override
    public void onBackPressed() {
        backToHall();
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().post(new MHPageTojiEvent("任务记录页", BaseEvent.Action.END, 80, this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Parameters are saved on every destroy, including the finish after an item click.
        storeParamsBeforeFinish();
    }

    /**
     * Writes user id, app name, activity tag and appVersion under the key getRequestParamsFormSP
     * reads back. The other constructor slots are null or 0.
     */
    private void storeParamsBeforeFinish() {
        SharePreferenceUtil.saveData(this, "mission_record_activity",
                JSON.toJSONString(new MissionStoreSPParams(getRecordUserId(), getAppName(),
                        null, null, getActivityTag(), 0, appVersion)));
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppName() {
        return appName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Sent as receiverId in every request and as userId to MissionInfoActivity.
     */
    public String getRecordUserId() {
        return userId;
    }

    private void setActivityTag(String activityTag) {
        this.activityTag = activityTag;
    }

    public String getActivityTag() {
        return activityTag;
    }
}
