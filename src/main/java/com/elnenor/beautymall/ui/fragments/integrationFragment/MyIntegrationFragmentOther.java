/*
 * Shows the signed-in user's points page: a pull-to-refresh header with the point balance and
 * ranking, above a list of recommended items. Every onResume and every pull-down starts a chain:
 * loadMyIntegration fetches the balance, and only after it succeeds does loadRecommend fetch the
 * list, so the refresh spinner is normally stopped by the second request. The fields filled from
 * the first response (freeCredit, remindVersion, remindText) are read later by
 * gotoIntegrationDetail. Whether the list has loaded once (isRecommendLoaded) decides if a later
 * failure shows a toast or the full-screen error layout. Clicks on the header, the title bar and
 * list items open other screens and send tracking events.
 */
package com.elnenor.beautymall.ui.fragments.integrationFragment;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnenor.beautymall.R;
import com.elnenor.beautymall.adapters.BaseAdapter;
import com.elnenor.beautymall.adapters.MyIntegrationAdapterOther;
import com.elnenor.beautymall.bean.integrationBean.IntegrationRecommendBean;
import com.elnenor.beautymall.bean.integrationBean.MyIntegrationBean;
import com.elnenor.beautymall.callBack.MallCallBack;
import cn.garmevio.jane.util.Utils;
import com.elnenor.beautymall.constant.BeautyUser;
import com.elnenor.beautymall.constant.KeyConstant;
import com.elnenor.beautymall.http.RetrofitManager;
import com.elnenor.beautymall.ui.activities.BMInnerWebActivity;
import com.elnenor.beautymall.ui.activities.BeautyMallBaseActivity;
import com.elnenor.beautymall.ui.activities.CouponCenterActivity;
import com.elnenor.beautymall.ui.activities.IntegrationDetailActivity;
import com.elnenor.beautymall.ui.activities.ProjectDetailsActivity;
import com.elnenor.beautymall.ui.activities.homepage.NewBeautyMallHomeActivity;
import com.elnenor.beautymall.ui.fragments.BeautyMallBaseFragment;
import com.elnenor.beautymall.utils.LogUtils2;
import com.elnenor.beautymall.utils.SpUtils;
import com.elnenor.beautymall.utils.EventTracker;
import com.elnenor.beautymall.utils.ToastUtils2;
import com.elnenor.beautymall.utils.SignUtils;
import com.elnenor.beautymall.views.pullrefreshlayout.IntegrationHeadView;
import com.elnenor.beautymall.views.pullrefreshlayout.PullRefreshLayout;
import com.elnenor.hzbeautycommonlib.Statistics.BaseEvent;
import com.elnenor.hzbeautycommonlib.Statistics.BeautyMall.IMallStatistics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class MyIntegrationFragmentOther extends BeautyMallBaseFragment implements View.OnClickListener {

    /**
     * Log tag for this fragment.
     */
    public static final String TAG = MyIntegrationFragmentOther.class.getSimpleName();
    /**
     * Inflated once and kept across view recreation, so the same view tree and widget references
     * are reused.
     */
    private View rootView;
    /**
     * Data part of the last points response whose HTTP code and body code were both 200.
     */
    private MyIntegrationBean.DataBean dataBean;
    private TextView titleText, freeCreditText, rankingText, loadingErrText;
    private ImageView backImage, loadingErrImage, nextImage;
    private RelativeLayout integrationDetailLayout, beautyMallLayout, loadingErrLayout, rootLayout;
    /**
     * Balance text from the last successful points load; null until one succeeds, and passed on to
     * the detail screen.
     */
    private String freeCredit;
    /**
     * Remind version and text from the last successful points load, forwarded to the detail
     * screen; remindVersion is also handed to the header view.
     */
    private String remindVersion;
    private String remindText;
    private PullRefreshLayout refreshLayout;
    private IntegrationHeadView headView;
    private RecyclerView recyclerView;
    private MyIntegrationAdapterOther adapter;
    /**
     * Body of the most recent points response, kept whatever its code.
     */
    private MyIntegrationBean integrationBean;
    /**
     * Set to true by the first response that reaches loadRecommend's onSuccess, whether its body
     * code is 200 or not; never reset. Once true, later request failures only show a toast and
     * leave the page on screen.
     */
    private boolean isRecommendLoaded;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating only when rootView is null makes a returning fragment keep its existing
        // widgets instead of building a new tree.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_my_integration_bm_other, container, false);
        }
        // The init steps are guarded by the inherited initialized flag; initView must run before
        // initData and initListener because those two use the widgets it looks up.
        if (!initialized) {
            initView();
            initData();
            initListener();
        }

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloads the points on every resume, so values changed on other screens show up when the
        // user returns.
        loadMyIntegration();

        EventTracker.trackScreenView("P210_B01_M81_P01_L1");
        // Opens the page-time event that onPause closes with an END action.
        EventTracker.postPageEvent(BaseEvent.Action.START, "我的积分", getContext(), BaseEvent.PagerProperty.FRAGMENT);

    }

    @Override
    protected void initView() {
        // Title-bar widgets come from rootView; the balance and ranking widgets live in the header
        // view and are looked up in initRefreshAndList.
        titleText = (TextView) rootView.findViewById(R.id.tv_title_other);
        backImage = (ImageView) rootView.findViewById(R.id.iv_back_other);
        nextImage = (ImageView) rootView.findViewById(R.id.iv_next_other);
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.rl_root_integration_other_2);
        loadingErrLayout = (RelativeLayout) rootView.findViewById(R.id.rl_loading_err);
        loadingErrText = (TextView) rootView.findViewById(R.id.tv_loading_err);
        loadingErrLayout.setBackgroundResource(R.drawable.jane_bg);
        loadingErrImage = (ImageView) rootView.findViewById(R.id.im_loading_no_exist);
        loadingErrText.setTextColor(getResources().getColor(R.color.bm_color_f0f0f0));

        // Must run inside initView because it creates the header, list and adapter that the load
        // callbacks and click handlers use.
        initRefreshAndList();
    }


    @Override
    protected void initData() {
        titleText.setText(R.string.bm_my_integration);
        nextImage.setVisibility(View.VISIBLE);
        nextImage.setImageResource(R.drawable.bm_nav_ic_rule);
    }

    @Override
    protected void initListener() {
        backImage.setOnClickListener(this);
        nextImage.setOnClickListener(this);
    }

    /**
     * 上报广告点击
     */
    private void reportAdsClick(int positon) {
        // The ad position is sent as a string, e.g. a click on the third item (position 2) sends
        // "2".
        Map<String, Object> params = new HashMap<>();
        params.put("ads_page", "广告页面");
        params.put("ads_position", String.valueOf(positon));
        EventTracker.trackEvent("mall_ads_click", params);
    }

    /**
     * 获取我的积分
     */
    private void loadMyIntegration() {
        // The callbacks below return early if the fragment is no longer added or is detached, so
        // no widget is touched after the page is gone.
        RetrofitManager.getInstance(RetrofitManager.Status.INTEGRATION).
                requestMyIntegration(buildIntegrationParams(), new RetrofitManager.ResultCallback<MyIntegrationBean>() {

                    @Override
                    public void onSuccess(Call<MyIntegrationBean> call, Response<MyIntegrationBean> response) {
                        if (!isAdded() || isDetached()) {
                            return;
                        } else {
                            integrationBean = response.body();
                            Log.d(TAG, "getMyIntegration onSuccess: THread= " + Thread.currentThread().getName());
                            // Both the HTTP status and the code inside the body must be 200;
                            // otherwise the spinner is stopped and a failure toast is shown.
                            if (response.code() == 200 && integrationBean.getCode() == 200) {
                                dataBean = integrationBean.getData();
                                freeCredit = dataBean.getFreeCredit();
                                remindVersion = dataBean.getRemindVersion();
                                remindText = dataBean.getRemindText();
                                freeCreditText.setText(freeCredit);
                                rankingText.setText(dataBean.getRanking());
                                // The recommendation request is chained here, so it runs only
                                // after the balance succeeds; that request's callbacks stop the
                                // refresh spinner.
                                loadRecommend();
                            } else {
                                refreshLayout.finishRefresh();
                                ToastUtils2.showOfflineToast((Application) context.getApplicationContext(),
                                        getString(R.string.bm_loading_failed));
                            }
                        }
                    }

                    @Override
                    public void onError(Call<MyIntegrationBean> call, Throwable t) {
                        if (!isAdded() || isDetached()) {
                            return;
                        }
                        refreshLayout.finishRefresh();
                        // Before any list has loaded there is nothing to keep on screen, so the
                        // error layout with a network-error image is shown; afterwards only a
                        // toast appears and the old content stays.
                        if (isRecommendLoaded) {
                            ToastUtils2.showOfflineToast((Application) context.getApplicationContext(), getString(R.string.bm_loading_err_no_internet_));
                        } else {
                            loadingErrLayout.setVisibility(View.VISIBLE);
                            loadingErrImage.setImageResource(R.drawable.bm_request_err_w);
                        }
                    }
                });
    }

    private void initRefreshAndList() {
        refreshLayout = (PullRefreshLayout) rootView.findViewById(R.id.prl);
        // The header is created around the refresh layout; the balance, ranking and the two header
        // entry rows are found inside it, not in rootView.
        headView = new IntegrationHeadView(context, refreshLayout);
        refreshLayout.setHeaderView(headView);
        // Turns off the refresh layout's twink option.
        refreshLayout.setTwinkEnable(false);

        integrationDetailLayout = (RelativeLayout) headView.findViewById(R.id.rl_integrationdetail_myintegration_other);
        beautyMallLayout = (RelativeLayout) headView.findViewById(R.id.rl_beautymall_myintegration_other);
        freeCreditText = (TextView) headView.findViewById(R.id.tv_myitegration_myintegration_other);
        rankingText = (TextView) headView.findViewById(R.id.tv_describ_myintegration);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_my_integraton_other);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new MyIntegrationAdapterOther(context);
        recyclerView.setAdapter(adapter);
        integrationDetailLayout.setOnClickListener(this);
        freeCreditText.setOnClickListener(this);
        // The balance text and the detail row both lead to the detail screen through onClick.
        beautyMallLayout.setOnClickListener(this);

        refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling down reruns the whole chain: balance first, then recommendations.
                loadMyIntegration();
            }
        });

        //列表项点击事件
        adapter.setClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Skips positions outside the current list, e.g. position 3 with only 3 items (3 <
                // 4) returns without reporting a click.
                if (adapter.recommendList.size() < position + 1)
                    return;
                IntegrationRecommendBean.DataBean dataBean = adapter.recommendList.get(position);
                // The item type is a string code; a type matching none of the cases opens nothing,
                // but the click is still reported below.
                switch (dataBean.getType()) {
                    case "1"://任务大厅
                        // The mission hall opens only if a listener is registered; the hosting
                        // activity is then finished, and with no listener nothing happens.
                        if (MallCallBack.getInstance().getOpenMissionHallListener() != null) {
                            MallCallBack.getInstance().getOpenMissionHallListener().open(getContext(), BeautyUser.userId);
                            activity.finish();
                        }
                        break;
                    case "2"://浏览器打开链接
                        jumpToUrl(dataBean.getUrl());
                        break;
                    case "3"://项目详情
                        Bundle bundle = new Bundle();
                        bundle.putLong("topicId", dataBean.getTopicId());
                        openActivity(ProjectDetailsActivity.class, bundle);
                        break;
                    case "4"://优惠券中心
                        openActivity(CouponCenterActivity.class, null);
                        break;
                    case "5"://淘宝
                        // Type "5" opens the link inside the app's own web activity, whereas type
                        // "2" hands it to an external browser.
                        Intent intent = new Intent(getActivity(), BMInnerWebActivity.class);
                        Bundle bundle5 = new Bundle();
                        bundle5.putString(KeyConstant.KEY_BM_2TAOBAO, dataBean.getUrl());
                        intent.putExtras(bundle5);
                        startActivity(intent);
                        break;
                }
                reportAdsClick(position);
            }
        });
    }

    //构建json
    @NonNull
    private JSONObject buildIntegrationParams() {
        // One timestamp is used both in the signed map and in the request body, so the signature
        // is computed over the same value the server receives.
        String timestamp = String.valueOf(System.currentTimeMillis());
        // "-100" is the default when no remind version is cached; in that case the key is left out
        // of both the signed map and the body.
        String remindVersion_out = (String) SpUtils.getValue(getActivity(), KeyConstant.CACHE_REMINDVERSION, "-100");
        Log.d(TAG, "getJsonObject: remindVersion_out" + remindVersion_out);
        HashMap<String, String> signMap = new HashMap<>();
        signMap.put("userId", BeautyUser.userId);
        signMap.put("timestamps", timestamp);
        signMap.put("channel", BeautyUser.appSourceCode);
        // The signed map and the JSON body must carry the same keys and values, so the optional
        // remindVersion is added to both under the same condition.
        if (!remindVersion_out.equals("-100")) {
            signMap.put("remindVersion", remindVersion_out);
            Log.d(TAG, "getJsonObject: remindVersion_in" + remindVersion_out);
        }
        String sign = SignUtils.sign(signMap);
        JSONObject params = new JSONObject();
        try {
            params.put("userId", BeautyUser.userId);
            params.put("channel", BeautyUser.appSourceCode);
            params.put("timestamps", timestamp);
            params.put("sign", sign);
            if (!remindVersion_out.equals("-100")) {
                params.put("remindVersion", remindVersion_out);
            }
        } catch (JSONException e) {
            // If a put fails, the partly filled JSON object is still returned.
            e.printStackTrace();
        }
        return params;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The detail row and the balance text send the same tracking events and open the same
        // detail screen.
        if (viewId == R.id.rl_integrationdetail_myintegration_other) {
            EventTracker.postMallEvent(IMallStatistics.STAT_LABEL_POINTS_DETAIL, IMallStatistics.STAT_ID_POINTS_DETAIL);

            EventTracker.trackElementClick("P210_B01_M81_P01_L1_F00");

            gotoIntegrationDetail();
        } else if (viewId == R.id.rl_beautymall_myintegration_other) {

            EventTracker.postMallEvent(IMallStatistics.STAT_LABEL_POINTS_WELFARE, IMallStatistics.STAT_ID_POINTS_WELFARE);

            EventTracker.trackElementClick("P210_B01_M81_P01_L1_F01");

            // Opens the mall home with an empty bundle.
            openActivity(NewBeautyMallHomeActivity.class, new Bundle());
        } else if (viewId == R.id.tv_myitegration_myintegration_other) {

            EventTracker.postMallEvent(IMallStatistics.STAT_LABEL_POINTS_DETAIL, IMallStatistics.STAT_ID_POINTS_DETAIL);

            EventTracker.trackElementClick("P210_B01_M81_P01_L1_F00");

            gotoIntegrationDetail();
        } else if (viewId == R.id.iv_back_other) {
            ((BeautyMallBaseActivity) context).exitFinish();
        } else if (viewId == R.id.iv_next_other) {
            Log.d(TAG, "onClick: iv_next");
            // Adds the rules fragment into the container_integra view under the tag
            // "integrationRuleFragment".
            addFragment(R.id.container_integra, new IntegrationRuleFragment(), "integrationRuleFragment");
            EventTracker.postMallEvent(IMallStatistics.STAT_LABEL_POINTS_RULE, IMallStatistics.STAT_ID_POINTS_RULE);

            EventTracker.trackElementClick("P210_B01_M81_P01_L1_F02");

        }
    }

    private void gotoIntegrationDetail() {
        Log.d(TAG, "gotoIntegrationDetail: -----------------");
        // The remind version is stored only when a load has set it; the detail screen still gets
        // the extras below, which stay null until a points load succeeds.
        if (remindVersion != null) {
            SpUtils.putValue(getContext(), KeyConstant.INTEGRATIONREMINDVERSION, remindVersion);
        }
        Intent intent = new Intent(context, IntegrationDetailActivity.class);
        intent.putExtra(KeyConstant.MY_INTEGRATION, freeCredit);
        intent.putExtra(KeyConstant.REMIND_VERSION, remindVersion);
        intent.putExtra(KeyConstant.REMIND_TEXT, remindText);
        startActivity(intent);
        // The slide animation has to be set right after startActivity to apply to this transition.
        activity.overridePendingTransition(R.anim.bm_slide_from_right, R.anim.bm_slide_to_left);
    }

    private void loadRecommend() {
        //积分推荐
        RetrofitManager.getInstance(RetrofitManager.Status.TOPIC).
                requestIntegrationRecommend(buildTopicParams(), new RetrofitManager.ResultCallback<IntegrationRecommendBean>() {

                    @Override
                    public void onSuccess(Call<IntegrationRecommendBean> call, Response<IntegrationRecommendBean> response) {
                        // Besides the attached checks, the callback also gives up if the view was
                        // never created, since every step below touches widgets.
                        if (!isAdded() || isDetached() || rootView == null) {
                            return;
                        } else {
                            // Marked loaded before the code check, so even a non-200 body counts
                            // as a first load for later error handling.
                            isRecommendLoaded = true;
                            refreshLayout.finishRefresh();
                            IntegrationRecommendBean recommendBean = response.body();
                            // On success the header gets the remind version, the adapter gets the
                            // new list, and the error layout is hidden in favour of the content.
                            if (response.code() == 200 && recommendBean.getCode() == 200) {
                                headView.setRemindVersion(getActivity(), remindVersion);
                                headView.setVisibility(View.VISIBLE);
                                LogUtils2.log(TAG, response.body().toString());
                                List<IntegrationRecommendBean.DataBean> list = recommendBean.getData();
                                adapter.setRecommendList(list);
                                loadingErrLayout.setVisibility(View.GONE);
                                rootLayout.setVisibility(View.VISIBLE);
                            } else {
                                // A non-200 body shows the error layout with a failure message but
                                // leaves rootLayout's visibility as it was.
                                loadingErrLayout.setVisibility(View.VISIBLE);
                                loadingErrImage.setImageResource(R.drawable.bm_pic_nonetwork_w);
                                loadingErrText.setText(R.string.bm_loading_failed);
                            }
                        }
                    }

                    @Override
                    public void onError(Call<IntegrationRecommendBean> call, Throwable t) {
                        if (!isAdded() || isDetached() || rootView == null) {
                            return;
                        }
                        LogUtils2.log(TAG, "t = " + t.toString());
                        refreshLayout.finishRefresh();
                        // Same rule as the points request: a toast if a list has loaded before,
                        // otherwise the error layout replaces the content.
                        if (isRecommendLoaded) {
                            ToastUtils2.showOfflineToast((Application) context.getApplicationContext(), getString(R.string.bm_loading_err_no_internet_));
                        } else {
                            loadingErrLayout.setVisibility(View.VISIBLE);
                            rootLayout.setVisibility(View.GONE);
                        }
                    }
                });
    }

    //构建json
    public JSONObject buildTopicParams() {
        String timestamp = String.valueOf(System.currentTimeMillis());
        HashMap<String, String> signMap1 = new HashMap<>();
        signMap1.put("timestamp", timestamp);
        signMap1.put("channel", BeautyUser.appSourceCode);
        // The signature covers only timestamp and channel, the same two values placed in the body.
        String sign = SignUtils.sign(signMap1);
        JSONObject params = new JSONObject();
        try {
            params.put("timestamp", timestamp);
            params.put("sign", sign);
            params.put("channel", BeautyUser.appSourceCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }


    /**
     * 跳转浏览器
     */
    private void jumpToUrl(String url) {
        LogUtils2.log(TAG, "jumpUrl: " + url);
        // Checks for an app that can handle a browser link first; without one only a short toast
        // is shown and nothing is started.
        if (Utils.hasBrowser(context)) {
            Uri uri = Uri.parse(url);
            startActivity(new Intent("android.intent.action.VIEW", uri));
        } else {
            Toast.makeText(context, "手机还没有安装浏览器", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Closes the page-time event opened in onResume, so each resume/pause pair reports one
        // visit.
        EventTracker.postPageEvent(BaseEvent.Action.END, "我的积分", getContext(), BaseEvent.PagerProperty.FRAGMENT);

    }
}
