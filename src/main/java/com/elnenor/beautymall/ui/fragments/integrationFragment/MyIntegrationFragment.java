/*
 * Shows the signed-in user's points balance together with a list of recommended items, and lets
 * the user open the points detail, the mall home page, the points rules page or a recommended
 * item. After setup the list is put into its refreshing state; onRefresh starts loadIntegration,
 * and only when that points request succeeds does loadRecommend run, so the adapter is filled only
 * after both requests succeed. The fields freeCredit, remindVersion and remindText carry the last
 * points result into the detail screen. The shared flag hasLoadedRecommend decides whether a later
 * failure hides the list behind the error layout or only shows a toast. onResume also reloads the
 * points each time the page is shown again.
 */
package com.elnenor.beautymall.ui.fragments.integrationFragment;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnenor.beautymall.R;
import com.elnenor.beautymall.adapters.BaseAdapter;
import com.elnenor.beautymall.adapters.MyIntegrationAdapter;
import com.elnenor.beautymall.bean.integrationBean.IntegrationRecommendBean;
import com.elnenor.beautymall.bean.integrationBean.MyIntegrationBean;
import com.elnenor.beautymall.callBack.MallCallBack;
import cn.garmevio.jane.util.Utils;
import com.elnenor.beautymall.constant.BeautyUser;
import com.elnenor.beautymall.constant.KeyConstant;
import com.elnenor.beautymall.http.RetrofitManager;
import com.elnenor.beautymall.ui.activities.BeautyMallBaseActivity;
import com.elnenor.beautymall.ui.activities.BeautyMallHomePageActivity;
import com.elnenor.beautymall.ui.activities.IntegrationDetailActivity;
import com.elnenor.beautymall.ui.activities.ProjectDetailsActivity;
import com.elnenor.beautymall.ui.fragments.BeautyMallBaseFragment;
import com.elnenor.beautymall.utils.LogUtils2;
import com.elnenor.beautymall.utils.SpUtils;
import com.elnenor.beautymall.utils.EventTracker;
import com.elnenor.beautymall.utils.ToastUtils2;
import com.elnenor.beautymall.utils.SignUtils;
import com.elnenor.beautymall.views.irecyclerview.IRecyclerView;
import com.elnenor.beautymall.views.irecyclerview.IntegrationFooterView;
import com.elnenor.beautymall.views.irecyclerview.LoadMoreListener2;
import com.elnenor.beautymall.views.irecyclerview.RefreshListener;
import com.elnenor.hzbeautycommonlib.Statistics.BaseEvent;
import com.elnenor.hzbeautycommonlib.Statistics.BeautyMall.IMallStatistics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 我的积分fragment
 */

public class MyIntegrationFragment extends BeautyMallBaseFragment implements View.OnClickListener, LoadMoreListener2, RefreshListener {

    /**
     * Used as the log tag for every LogUtils2 call in this class.
     */
    public static final String TAG = MyIntegrationFragment.class.getSimpleName();
    private View rootView;
    private TextView titleText;
    private ImageView backButton;
    private ImageView nextButton;
    private IRecyclerView recyclerView;//可以刷新
    private MyIntegrationAdapter adapter;


    private MyIntegrationBean myIntegrationBean;
    private MyIntegrationBean.DataBean data;
    /**
     * Set to true only in the recommend success branch and never reset, so once the list has been
     * shown, later failures of either request leave it visible and show a toast instead of the
     * error layout.
     */
    private boolean hasLoadedRecommend;//当前是否已经加载过推荐内容
    private IntegrationFooterView footerView;
    private ImageView errorImage;
    /**
     * Stays false through the first onResume, so the first load comes only from the refresh
     * started in initData; every later onResume calls loadIntegration again.
     */
    public boolean hasResumed;//是否已经执行过onResume方法
    private RelativeLayout loadErrLayout;
    private TextView loadErrText;
    /**
     * freeCredit, remindVersion and remindText are copied from the last successful points response
     * and stay null until one arrives; openIntegrationDetail passes them to the detail activity as
     * they are.
     */
    private String freeCredit;
    private String remindVersion;
    private String remindText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in a field and reused when the view is created again, and it
        // is not attached to container here because the framework attaches the returned view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_my_integration_bm, container, false);
        }
        // Setup runs only while the base class flag initialized is false, so views and listeners
        // are not bound twice to the kept rootView.
        if (!initialized) {
            initViews();
            initData();
            initListeners();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (hasResumed) {//再次回到本页面时重新请求我的积分数据
            loadIntegration();
            LogUtils2.log(TAG, "返回是否请求重新请求接口");
        }
        hasResumed = true;
        EventTracker.trackScreenView("P210_B01_M81_P01_L1");
        EventTracker.postPageEvent(BaseEvent.Action.START, "我的积分", getContext(), BaseEvent.PagerProperty.FRAGMENT);
    }

    @Override
    protected void initViews() {
        recyclerView = (IRecyclerView) rootView.findViewById(R.id.rv_my_integraton);
        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        backButton = (ImageView) rootView.findViewById(R.id.iv_back);
        nextButton = (ImageView) rootView.findViewById(R.id.iv_next);
        loadErrLayout = (RelativeLayout) rootView.findViewById(R.id.rl_loading_err);
        loadErrText = (TextView) rootView.findViewById(R.id.tv_loading_err);
        // The error image is looked up inside loadErrLayout, not inside rootView.
        errorImage = (ImageView) loadErrLayout.findViewById(R.id.im_loading_no_exist);
        // The footer belongs to the IRecyclerView and is cast to IntegrationFooterView; it stays
        // hidden until a recommend response with more than two items arrives.
        footerView = (IntegrationFooterView) recyclerView.getLoadMoreFooterView();
        footerView.setVisibility(View.GONE);

        loadErrLayout.setBackgroundResource(R.drawable.jane_bg);
        loadErrText.setTextColor(getResources().getColor(R.color.bm_color_f0f0f0));
    }

    @Override
    protected void initData() {
        titleText.setText(R.string.bm_my_integration);
        nextButton.setVisibility(View.VISIBLE);
        nextButton.setImageResource(R.drawable.bm_nav_ic_rule);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter starts with null data and gets its content from updateData in loadRecommend;
        // the fragment is passed in as the second argument.
        adapter = new MyIntegrationAdapter(context, this, null);
        recyclerView.setIAdapter(adapter);
        // setRefreshing is posted to the view's message queue, so it runs after the current setup
        // finishes and not while onCreateView is still building the view.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.setRefreshing(true);
            }
        });
    }


    @Override
    protected void initListeners() {
        recyclerView.setOnRefreshListener(this);
        recyclerView.setOnLoadMoreListener(this);
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        adapter.setClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Position 0 is the points header row, so the recommend item sits one place lower,
                // e.g. position 3 reads recommendList.get(2); taps on the header are ignored here.
                if (position != 0) {
                    IntegrationRecommendBean.DataBean dataBean = adapter.recommendList.get(position - 1);
                    Bundle bundle = null;
                    // Types other than "1", "2" and "3" fall through without opening anything, but
                    // the click is still tracked below.
                    switch (dataBean.getType()) {
                        case "1"://类型为1代表打开任务大厅
                            // With no mission hall listener set on MallCallBack, nothing opens and
                            // the activity is not finished.
                            if (MallCallBack.getInstance().getOpenMissionHallListener() != null) {
                                MallCallBack.getInstance().getOpenMissionHallListener().open(getContext(), BeautyUser.userId);
                                activity.finish();
                            }
                            break;
                        case "2":
                            openUrl(dataBean.getUrl());
                            break;
                        case "3":
                            bundle = new Bundle();
                            bundle.putLong("topicId", dataBean.getTopicId());//传递主题的id
                            openActivity(ProjectDetailsActivity.class, bundle);
                            break;
                    }
                    trackAdsClick(position);
                }
            }
        });
    }

    /**
     * The position sent is the adapter position including the header row, so the first recommend
     * item is reported as "1".
     */
    private void trackAdsClick(int position) {
        Map<String, Object> params = new HashMap<>();
        params.put("ads_page", "广告页面");
        params.put("ads_position", String.valueOf(position));
        EventTracker.trackEvent("mall_ads_click", params);
    }

    @Override
    public void onRefresh() {
        loadIntegration();
        // The footer is set to its end state on every refresh; onLoadMore is empty, so no further
        // pages are ever requested.
        footerView.setStatus(IntegrationFooterView.Status.THE_END);
    }

    @Override
    public void onLoadMore() {
    }

    //网络请求我的积分
    private void loadIntegration() {
        // Sends the signed user parameters; on success the result is stored and loadRecommend is
        // chained, and on failure the view shown depends on hasLoadedRecommend.
        RetrofitManager.getInstance(RetrofitManager.Status.INTEGRATION).requestMyIntegration(buildIntegrationParams(), new RetrofitManager.ResultCallback<MyIntegrationBean>() {
            @Override
            public void onSuccess(Call<MyIntegrationBean> call, Response<MyIntegrationBean> response) {
                // The callback can arrive after the fragment was removed; returning early keeps it
                // from touching views or calling getString without a host.
                if (!isAdded() || isDetached()) {
                    return;
                }
                recyclerView.setRefreshing(false);
                myIntegrationBean = response.body();
                // Both the HTTP status and the code inside the body must be 200 for the response
                // to count as a success.
                if (response.code() == 200 && myIntegrationBean.getCode() == 200) {
                    data = myIntegrationBean.getData();
                    freeCredit = data.getFreeCredit();
                    remindVersion = data.getRemindVersion();
                    remindText = data.getRemindText();
                    loadErrLayout.setVisibility(View.GONE);
                    // The refresh indicator is already off here, so the recommend request runs
                    // without a visible spinner.
                    loadRecommend(data);
                } else if (hasLoadedRecommend) {
                    loadErrLayout.setVisibility(View.GONE);
                    ToastUtils2.showOfflineToast((Application) context.getApplicationContext(), getString(R.string.bm_loading_failed));
                } else {
                    loadErrLayout.setVisibility(View.VISIBLE);
                    TextView tvLoadingErr = (TextView) loadErrLayout.findViewById(R.id.tv_loading_err);
                    errorImage.setImageResource(R.drawable.bm_pic_nonetwork_w);
                    tvLoadingErr.setText(R.string.bm_loading_failed);
                }
            }

            @Override
            public void onError(Call<MyIntegrationBean> call, Throwable t) {
                if (!isAdded() || isDetached()) {
                    return;
                }
                LogUtils2.log(TAG, "t = " + t.toString());
                if (hasLoadedRecommend) {//如果已经加载过 recommend 则就不要把列表隐藏
                    recyclerView.setRefreshing(false);
                    ToastUtils2.showOfflineToast((Application) context.getApplicationContext(), getString(R.string.bm_loading_err_no_internet_));

                } else {//失败的时候显示错误页面
                    recyclerView.setRefreshing(false);
                    errorImage.setImageResource(R.drawable.bm_request_err_w);
                    loadErrLayout.setVisibility(View.VISIBLE);//显示错误页面
                    // On a first failure, load more is switched off along with showing the error
                    // layout.
                    recyclerView.setLoadMoreEnabled(false);

                }
            }
        });
    }

    /**
     * 创建我的积分参数
     */
    @NonNull
    private JSONObject buildIntegrationParams() {
        String currentTime = String.valueOf(System.currentTimeMillis());
        // The value "-100" marks that no reminder version is cached; in that case remindVersion is
        // left out of both the signed map and the request body.
        String cacheRemindVt = (String) SpUtils.getValue(getActivity(), KeyConstant.CACHE_REMINDVERSION, "-100");//获取缓存中的提醒版本id
        HashMap<String, String> localParams = new HashMap<>();
        localParams.put("userId", BeautyUser.userId);
        localParams.put("channel", BeautyUser.appSourceCode);
        // The signed map and the JSON body must hold the same keys and values for the server to
        // match the sign, so each key is added in both places, including the optional
        // remindVersion.
        localParams.put("timestamps", currentTime);//创建签名的时候key是timestamps
        if (!cacheRemindVt.equals("-100")) {//对应本地版本
            localParams.put("remindVersion", cacheRemindVt);
        }
        // The sign covers only the parameters above, not the sign field itself.
        String sign = SignUtils.sign(localParams);
        JSONObject jsParams = new JSONObject();
        try {
            jsParams.put("userId", BeautyUser.userId);
            jsParams.put("timestamps", currentTime);
            jsParams.put("channel", BeautyUser.appSourceCode);
            jsParams.put("sign", sign);
            if (!cacheRemindVt.equals("-100")) {//对应本地版本
                jsParams.put("remindVersion", cacheRemindVt);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsParams;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The ids other than iv_back and iv_next are not bound to this listener in this class.
        if (id == R.id.rl_integrationdetail_myintegration) {//我的积分列表
            //统计我的积分
            EventTracker.postMallEvent(IMallStatistics.STAT_LABEL_POINTS_DETAIL, IMallStatistics.STAT_ID_POINTS_DETAIL);
            EventTracker.trackElementClick("P210_B01_M81_P01_L1_F00");
            openIntegrationDetail();
        } else if (id == R.id.rl_beautymall_myintegration) {//美博商城
            //统计美博商城
            EventTracker.postMallEvent(IMallStatistics.STAT_LABEL_POINTS_WELFARE, IMallStatistics.STAT_ID_POINTS_WELFARE);
            EventTracker.trackElementClick("P210_B01_M81_P01_L1_F01");
            openActivity(BeautyMallHomePageActivity.class, new Bundle());//去美博商城首页
        } else if (id == R.id.tv_myitegration_myintegration) {
            //我的积分
            EventTracker.postMallEvent(IMallStatistics.STAT_LABEL_POINTS_DETAIL, IMallStatistics.STAT_ID_POINTS_DETAIL);
            EventTracker.trackElementClick("P210_B01_M81_P01_L1_F00");
            openIntegrationDetail();
        } else if (id == R.id.iv_back) {
            ((BeautyMallBaseActivity) context).exitFinish();
        } else if (id == R.id.iv_next) {
            // The rules page is added into container_integra under the given tag.
            addFragment(R.id.container_integra, new IntegrationRuleFragment(), "integrationRuleFragment");//添加积分规则页面
            //进入积分规则
            EventTracker.postMallEvent(IMallStatistics.STAT_LABEL_POINTS_RULE, IMallStatistics.STAT_ID_POINTS_RULE);
            EventTracker.trackElementClick("P210_B01_M81_P01_L1_F02");
        }
    }

    /**
     * 打开积分详情
     */
    private void openIntegrationDetail() {
        // The version is stored only when a points response has supplied one, so a tap before the
        // first success stores nothing.
        if (remindVersion != null) {//保存已查看的提醒版本
            SpUtils.putValue(getContext(), KeyConstant.INTEGRATIONREMINDVERSION, remindVersion);
        }
        Intent intent = new Intent(context, IntegrationDetailActivity.class);
        intent.putExtra(KeyConstant.MY_INTEGRATION, freeCredit);//我的积分
        intent.putExtra(KeyConstant.REMIND_VERSION, remindVersion);//提醒版本
        intent.putExtra(KeyConstant.REMIND_TEXT, remindText);//提醒内容
        startActivity(intent);
        // The slide animation is applied right after startActivity so it covers this transition.
        activity.overridePendingTransition(R.anim.bm_slide_from_right, R.anim.bm_slide_to_left);
    }

    /**
     * 网络请求推荐任务
     */
    private void loadRecommend(final MyIntegrationBean.DataBean data) {
        // Uses the TOPIC service and its own signed parameters; the points data passed in is
        // handed to the adapter together with the list.
        RetrofitManager.getInstance(RetrofitManager.Status.TOPIC).requestIntegrationRecommend(buildRecommendParams(), new RetrofitManager.ResultCallback<IntegrationRecommendBean>() {
            @Override
            public void onSuccess(Call<IntegrationRecommendBean> call, Response<IntegrationRecommendBean> response) {
                if (!isAdded() || isDetached()) {
                    return;
                }
                IntegrationRecommendBean body = response.body();
                if (response.code() == 200 && body.getCode() == 200) {
                    LogUtils2.log(TAG, response.body().toString());
                    hasLoadedRecommend = true;//是否已经有请求成功的recommendArea
                    loadErrLayout.setVisibility(View.GONE);
                    List<IntegrationRecommendBean.DataBean> recommendList = body.getData();
                    // For example, two items keep the footer hidden and three items show it.
                    if (recommendList.size() <= 2) {//不超过2条时隐藏底部视图
                        LogUtils2.log(TAG, "条目小于二");
                        footerView.setVisibility(View.GONE);
                    } else {
                        footerView.setVisibility(View.VISIBLE);
                    }
                    // Header data and recommend list are replaced together, so the header always
                    // shows the points result from the same load.
                    adapter.updateData(data, recommendList);//加载recommend任务
                } else if (hasLoadedRecommend) {
                    loadErrLayout.setVisibility(View.GONE);
                    // Unlike the other branches, the application is taken from the activity field
                    // here.
                    ToastUtils2.showOfflineToast(activity.getApplication(), getString(R.string.bm_loading_failed));
                } else {
                    loadErrLayout.setVisibility(View.VISIBLE);
                    TextView tvLoadingErr = (TextView) loadErrLayout.findViewById(R.id.tv_loading_err);
                    errorImage.setImageResource(R.drawable.bm_pic_nonetwork_w);
                    tvLoadingErr.setText(R.string.bm_loading_failed);
                }
            }

            @Override
            public void onError(Call<IntegrationRecommendBean> call, Throwable t) {
                if (!isAdded() || isDetached()) {
                    return;
                }
                LogUtils2.log(TAG, "t = " + t.toString());
                // The refresh indicator is turned off in both branches, since loadIntegration's
                // success path already turned it off before this request.
                if (hasLoadedRecommend) {
                    recyclerView.setRefreshing(false);
                    ToastUtils2.showOfflineToast((Application) context.getApplicationContext(), getString(R.string.bm_loading_err_no_internet_));

                } else {
                    recyclerView.setRefreshing(false);
                    errorImage.setImageResource(R.drawable.bm_request_err_w);
                    loadErrLayout.setVisibility(View.VISIBLE);
                    recyclerView.setLoadMoreEnabled(false);
                }
            }
        });
    }

    /**
     * 构建今日推荐的json参数
     */
    public JSONObject buildRecommendParams() {
        // Unlike the points request, the recommend request is signed over only "timestamp"
        // (singular) and the channel, with no user id.
        String timestamps = String.valueOf(System.currentTimeMillis());
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("timestamp", timestamps);
        paramsMap.put("channel", BeautyUser.appSourceCode);
        String sign = SignUtils.sign(paramsMap);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("timestamp", timestamps);
            jsonObject.put("sign", sign);
            jsonObject.put("channel", BeautyUser.appSourceCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private void openUrl(String jumpUrl) {
        LogUtils2.log(TAG, "jumpUrl: " + jumpUrl);
        // Utils.hasBrowser is checked first so an ACTION_VIEW intent is only started when it can
        // be handled; otherwise a toast tells the user that no browser is installed.
        if (Utils.hasBrowser(context)) {
            Uri uri = Uri.parse(jumpUrl);
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } else {
            Toast.makeText(context, "手机还没有安装浏览器", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the page event opened with START in onResume, so every resume and pause pair
        // records one visit.
        EventTracker.postPageEvent(BaseEvent.Action.END, "我的积分", getContext(), BaseEvent.PagerProperty.FRAGMENT);
    }
}
