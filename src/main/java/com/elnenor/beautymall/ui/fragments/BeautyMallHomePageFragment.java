/*
 * Shows a paged list of project topics in a pull-to-refresh, load-more list. It also has a header
 * with back, orders and title controls, and a floating shopping-bag button with a count badge.
 * onRefresh resets to page 1 through loadTopics and, when a user id is set, fetches the cart
 * count. onLoadMore advances the shared pageNum and appends the next page, rolling pageNum back if
 * that request fails. All three requests send a signed JSON body built around a fresh timestamp,
 * and the callbacks that update views first check that the fragment is added and not detached.
 */
package com.elnenor.beautymall.ui.fragments;

import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.DimenRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnenor.beautymall.BeautyMallConfig;
import com.elnenor.beautymall.R;
import com.elnenor.beautymall.adapters.BaseAdapter;
import com.elnenor.beautymall.adapters.BeautyMallHomePageAdapter;
import com.elnenor.beautymall.bean.beauty_mall.ProjectListBean;
import com.elnenor.beautymall.bean.beauty_mall.ShoppingBagNumBean;
import com.elnenor.beautymall.constant.BeautyUser;
import com.elnenor.beautymall.constant.KeyConstant;
import com.elnenor.beautymall.http.RetrofitManager;
import com.elnenor.beautymall.ui.activities.BeautyMallBaseActivity;
import com.elnenor.beautymall.ui.activities.MyOrderActivity;
import com.elnenor.beautymall.ui.activities.ProjectDetailsActivity;
import com.elnenor.beautymall.ui.activities.ShoppingBagActivity;
import com.elnenor.beautymall.utils.ActivityNavigator;
import com.elnenor.beautymall.utils.ClickUtils;
import com.elnenor.beautymall.utils.EventTracker;
import com.elnenor.beautymall.utils.LogUtils2;
import com.elnenor.beautymall.utils.SignUtils;
import com.elnenor.beautymall.utils.SpUtils;
import com.elnenor.beautymall.utils.ToastUtils2;
import com.elnenor.beautymall.views.AlphaImageView;
import com.elnenor.beautymall.views.InflatedPopupWindow;
import com.elnenor.beautymall.views.irecyclerview.IRecyclerView;
import com.elnenor.beautymall.views.irecyclerview.IntegrationFooterView;
import com.elnenor.beautymall.views.irecyclerview.LoadMoreListener2;
import com.elnenor.beautymall.views.irecyclerview.RefreshListener;
import com.elnenor.hzbeautycommonlib.Statistics.BaseEvent;
import com.elnenor.hzbeautycommonlib.Statistics.BeautyMall.IMallStatistics;
import com.elnenor.janelogin.JaneLoginCall;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Description  : This fragment is used to display the all  latest topics in a {@link RecyclerView}
 */
public class BeautyMallHomePageFragment extends BeautyMallBaseFragment implements View.OnClickListener, LoadMoreListener2, RefreshListener, JaneLoginCall.OnLoginSuccessListener {

    /**
     * Log tag used when printing the cart-count request body.
     */
    public static final String TAG = BeautyMallHomePageFragment.class.getSimpleName();
    private TextView titleView;
    private ImageView backButton;
    private TextView rightView;

    private AlphaImageView fabButton;

    private TextView cartBadge;

    private RelativeLayout loadingErrLayout;

    private IRecyclerView recyclerView;
    private IntegrationFooterView footerView;

    private BeautyMallHomePageAdapter adapter;
    /**
     * Holds only the page most recently received, reassigned by each list response; the adapter
     * keeps the accumulated list.
     */
    private List<ProjectListBean.DataBeanX.DataBean> topics;
    /**
     * Data object from the last successful first-page load.
     */
    private ProjectListBean.DataBeanX projectData;

    private LinearLayout guideLayout;
    private View topView;

    private ImageView errorImage;
    /**
     * 1-based page index read by buildRequestParams. loadTopics resets it to 1, and loadMoreTopics
     * increments it before sending and decrements it on failure. For example, if page 2 fails, it
     * returns to 1 and the next load-more asks for page 2 again.
     */
    int pageNum = 1;
    /**
     * Items requested per page; loadTopics separately compares the result size against the literal
     * 5.
     */
    int pageSize = 5;

    /**
     * Stays true until loadTopics first succeeds. While it is true, list failures show the
     * full-screen error layout instead of a toast.
     */
    private boolean firstLoad = true;
    /**
     * When true, showGuideBubble resizes the top view to full width and the x154 height before
     * anchoring the bubble to it.
     */
    private boolean useLargeTop = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is inflated once and reused. Setup runs only while initialized is false, so
        // a reused view keeps its adapter and listeners instead of getting a second set.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_beauty_mall_homepage_bm, container, false);
        }
        if (!initialized) {
            initViews();
            initData();
            initListener();
        }
        return rootView;
    }

    /**
     * Binds the list, its spacing, footer, adapter and listeners, then schedules the refreshing
     * state and item-click handling.
     */
    private void initRecyclerView() {

        recyclerView = (IRecyclerView) rootView.findViewById(R.id.rv_beauty_mall_homepage);
        //初始化布局管理器
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // Spacing comes from the x10 dimension resource, converted to pixels by SpacingDecoration.
        recyclerView.addItemDecoration(new SpacingDecoration(context, R.dimen.x10));//设置item间距

        //初始化底部加载更多
        footerView = (IntegrationFooterView) recyclerView.getLoadMoreFooterView();

        //设置Adapter
        adapter = new BeautyMallHomePageAdapter(context, this);
        recyclerView.setIAdapter(adapter);

        // This fragment serves as both the refresh and the load-more listener, so onRefresh and
        // onLoadMore below receive these events.
        recyclerView.setOnRefreshListener(this);
        recyclerView.setOnLoadMoreListener(this);

        // Posting defers setRefreshing until the view's message queue runs it, which is after
        // onCreateView has returned the layout.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.setRefreshing(true);
            }
        });
        adapter.setClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Bundle bundle = new Bundle();
                // The clicked position indexes straight into the adapter's items, and that item's
                // id is passed under the "topicId" key.
                bundle.putLong("topicId", adapter.items.get(position).getId());
                openActivity(ProjectDetailsActivity.class, bundle);

                Map<String, Object> map = new HashMap<>();
                // The position is tracked as a string under "theme_position".
                map.put("theme_position",String.valueOf(position));
                EventTracker.trackEvent("mall_theme_click", map);
            }
        });
    }

    /**
     * Adds bottom spacing, in pixels, below items from adapter position 2 up to itemCount minus 3.
     * The first two and last two positions get none. For example, with 10 items, positions 2
     * through 7 get the gap.
     */
    private class SpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        /**
         * Resolves a dimension resource to whole pixels before delegating to the int constructor.
         */
        public SpacingDecoration(@NonNull Context context, @DimenRes int spacingResId) {
            this(context.getResources().getDimensionPixelSize(spacingResId));
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Positions 0 and 1 keep whatever offsets the superclass set.
            if (parent.getChildAdapterPosition(view) <= 1)
                return;
            RecyclerView.Adapter adapter = parent.getAdapter();
            // The two highest positions get no bottom gap.
            if (parent.getChildAdapterPosition(view) < adapter.getItemCount() - 2) {
                outRect.set(0, 0, 0, spacing);
            }
        }
    }

    @Override
    protected void initViews() {
        titleView = (TextView) rootView.findViewById(R.id.tv_home_page_title);
        titleView.setOnClickListener(this);
        backButton = (ImageView) rootView.findViewById(R.id.im_home_page_back);
        backButton.setOnClickListener(this);
        rightView = (TextView) rootView.findViewById(R.id.tv_home_page_right);
        rightView.setOnClickListener(this);
        fabButton = (AlphaImageView) rootView.findViewById(R.id.im_home_page_fab);
        fabButton.setOnClickListener(this);
        // Badge showing the shopping-bag count, filled by loadCartCount.
        cartBadge = (TextView) rootView.findViewById(R.id.tv_home_page_angel);

        // Runs after the header views are bound and before the error and guide views are looked
        // up.
        initRecyclerView();

        loadingErrLayout = (RelativeLayout) rootView.findViewById(R.id.rl_loading_err);
        // The error image sits inside loadingErrLayout, so that layout must be found first.
        errorImage = (ImageView) loadingErrLayout.findViewById(R.id.im_loading_no_exist);

        guideLayout = (LinearLayout) rootView.findViewById(R.id.rl_home_page_guide);
        guideLayout.setOnClickListener(this);

        topView = rootView.findViewById(R.id.rl_home_page_top);
    }

    @Override
    protected void initData() {
    }

    /**
     * Shows the first-visit guide as a popup below topView, offset by the x102 and x352
     * dimensions. Dismissing the popup hides guideLayout. Storing isFirstInHome as false keeps
     * loadTopics from showing the guide again.
     */
    private void showGuideBubble() {
        if (useLargeTop) {
            ViewGroup.LayoutParams params = topView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = (int) context.getResources().getDimension(R.dimen.x154);
            topView.setLayoutParams(params);
        }
        InflatedPopupWindow popupWindow = new InflatedPopupWindow(getContext(), R.layout.bubbles_home_page_1);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bm_trips_theme));
        popupWindow.setAnimationStyle(R.style.bubble_pop_first);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                guideLayout.setVisibility(View.GONE);
            }
        });
        popupWindow.showAsDropDown(topView, (int) getResources().getDimension(R.dimen.x102), (int) getResources().getDimension(R.dimen.x352));
        SpUtils.putValue(BeautyMallConfig.mApplication, "isFirstInHome", false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the page start; onPause posts the matching end event.
        EventTracker.postPageEvent(BaseEvent.Action.START, "专题精选", getContext(), BaseEvent.PagerProperty.FRAGMENT);
        EventTracker.trackScreenView("P210_B01_M80_P13_L1");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Once the fragment is initialized, each later start refreshes the badge for a logged-in
        // user, so returning to this screen updates the count.
        if (initialized) {
            if (!TextUtils.isEmpty(BeautyUser.userId)) {
                loadCartCount();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EventTracker.postPageEvent(BaseEvent.Action.END, "专题精选", getContext(), BaseEvent.PagerProperty.FRAGMENT);
    }

    @Override
    protected void initListener() {
        // Registers for login results on the shared JaneLoginCall instance; onDestroy clears the
        // registration.
        JaneLoginCall.getInstance().setmOnLoginSuccessListener(this);
    }

    @Override
    public void onRefresh() {
        // Clears any earlier end or error footer state before page 1 is reloaded.
        footerView.setStatus(IntegrationFooterView.Status.GONE);
        loadTopics();
        if (!TextUtils.isEmpty(BeautyUser.userId)) {
            loadCartCount();
        }
    }

    @Override
    public void onLoadMore() {
        // Ignores the event when the footer disallows loading or the list is empty. Setting
        // LOADING happens before the request starts.
        if (footerView.canLoadMore() && adapter.getItemCount() > 0) {
            footerView.setStatus(IntegrationFooterView.Status.LOADING);
            loadMoreTopics();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.im_home_page_back) {
            ((BeautyMallBaseActivity) context).exitFinish();
            KeyConstant.isFromWeb = false;
        } else if (id == R.id.tv_home_page_right) {
            if (ClickUtils.isValidClick()) {
                EventTracker.postMallEvent(IMallStatistics.STAT_LABEL_HOME_ORDER, IMallStatistics.STAT_ID_HOME_ORDER);
                // The order screen opens through the login-aware navigator.
                ActivityNavigator.goToActivityWithLogin((BeautyMallBaseActivity) context, MyOrderActivity.class);
            }
        } else if (id == R.id.im_home_page_fab) {
            if (ClickUtils.isValidClick()) {
                ActivityNavigator.goToActivityWithLogin((BeautyMallBaseActivity) context, ShoppingBagActivity.class);
            }
        } else if (id == R.id.tv_home_page_title) {
            // Tapping the title scrolls the list back to the top.
            recyclerView.smoothScrollToPosition(0);
        }
    }

    private void loadMoreTopics() {
        // Incremented before buildRequestParams runs, because the request body reads pageNum.
        pageNum += 1;
        RetrofitManager.getInstance(RetrofitManager.Status.TOPIC).requestProjectList(buildRequestParams(), new RetrofitManager.ResultCallback<ProjectListBean>() {
            @Override
            public void onSuccess(Call<ProjectListBean> call, Response<ProjectListBean> response) {
                if (isAdded() && !isDetached()) {
                    recyclerView.setRefreshing(false);
                    ProjectListBean body = response.body();
                    // Both the HTTP status and the body's own code must be 200 for the page to
                    // count as a success.
                    if (response.code() == 200 && (body.getCode() == 200)) {
                        topics = body.getData().getData();
                        // An empty page marks the end of the list; otherwise the page is appended
                        // after the existing items.
                        if (topics != null && topics.size() <= 0) {
                            footerView.setStatus(IntegrationFooterView.Status.THE_END);
                        } else {
                            footerView.setStatus(IntegrationFooterView.Status.GONE);
                            adapter.appendData(topics);
                        }
                    } else {
                        // Undoes the earlier increment so the next load-more requests the same
                        // page.
                        pageNum -= 1;
                        footerView.setStatus(IntegrationFooterView.Status.ERROR);
                        errorImage.setImageResource(R.drawable.bm_pic_nonetwork_g);
                        ToastUtils2.showOfflineToast((Application) context.getApplicationContext(), getString(R.string.bm_loading_err));
                    }
                }
            }

            @Override
            public void onError(Call<ProjectListBean> call, Throwable t) {
                if (isAdded() && !isDetached()) {
                    LogUtils2.printLog("error", "error===>>>" + t);
                    pageNum -= 1;
                    footerView.setStatus(IntegrationFooterView.Status.ERROR);
                    ToastUtils2.showOfflineToast((Application) context.getApplicationContext(), getString(R.string.bm_loading_err_no_internet_));
                }
            }
        });
    }

    private void loadTopics() {
        // Reset before building the body, so a refresh always requests page 1.
        pageNum = 1;
        RetrofitManager.getInstance(RetrofitManager.Status.TOPIC).requestProjectList(buildRequestParams(), new RetrofitManager.ResultCallback<ProjectListBean>() {
            @Override
            public void onSuccess(Call<ProjectListBean> call, Response<ProjectListBean> response) {
                if (isAdded() && !isDetached()) {
                    recyclerView.setRefreshing(false);
                    if (response.code() == 200 && response.body().getCode() == 200) {
                        projectData = response.body().getData();
                        // The stored flag defaults to true when absent, so the guide shows after
                        // the first successful load on a fresh install.
                        if ((boolean) SpUtils.getValue(BeautyMallConfig.mApplication, "isFirstInHome", true)) {
                            guideLayout.setVisibility(View.VISIBLE);
                            showGuideBubble();
                        }
                        loadingErrLayout.setVisibility(View.GONE);
                        topics = projectData.getData();
                        // A page of 1 to 4 items marks the end. For example, 3 items returned
                        // means no further pages. A page of 0 or 5 items leaves the footer as
                        // onRefresh set it.
                        if ((topics != null && topics.size() < 5) && (topics != null && topics.size() > 0)) {
                            footerView.setStatus(IntegrationFooterView.Status.THE_END);
                        }
                        // Replaces the adapter's list, unlike the append in loadMoreTopics.
                        adapter.setData(topics);
                        firstLoad = false;
                    } else {
                        // Before any successful load, the empty screen shows the failure message
                        // with the no-network image. After one success, the existing list stays
                        // and only a toast appears.
                        if (firstLoad) {
                            TextView errTextView = (TextView) loadingErrLayout.findViewById(R.id.tv_loading_err);
                            errTextView.setText(R.string.bm_loading_failed);
                            errorImage.setImageResource(R.drawable.bm_pic_nonetwork_g);
                            loadingErrLayout.setVisibility(View.VISIBLE);
                        } else {
                            ToastUtils2.showOfflineToast((Application) context.getApplicationContext(), getString(R.string.bm_loading_failed));
                        }
                    }
                }
            }

            @Override
            public void onError(Call<ProjectListBean> call, Throwable t) {
                if (isAdded() && !isDetached()) {
                    LogUtils2.printLog("error", "error===>>>" + t);
                    recyclerView.setRefreshing(false);
                    // Same choice as on a bad response, but with the no-internet text and the
                    // request-error image.
                    if (firstLoad) {
                        TextView errTextView = (TextView) loadingErrLayout.findViewById(R.id.tv_loading_err);
                        errTextView.setText(R.string.bm_loading_err_no_internet);
                        errorImage.setImageResource(R.drawable.bm_request_err_g);
                        loadingErrLayout.setVisibility(View.VISIBLE);
                    } else {
                        ToastUtils2.showOfflineToast((Application) context.getApplicationContext(), getString(R.string.bm_loading_err_no_internet_));
                    }
                }
            }
        });
    }

    /**
     * Requests the shopping-bag count for the current user. The signature covers userId,
     * appChannel and timestamp, and the JSON body carries the same three values plus sign.
     */
    private void loadCartCount() {
        String timestamp = String.valueOf(System.currentTimeMillis());
        HashMap<String, String> queryMap = new HashMap<>();
        queryMap.put("userId", BeautyUser.userId);
        queryMap.put("appChannel", BeautyUser.appSourceCode);
        queryMap.put("timestamp", timestamp);
        // The signed map and the JSON body must share the same timestamp string, so it is computed
        // once above.
        String sign = SignUtils.sign(queryMap);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", BeautyUser.userId);
            jsonObject.put("timestamp", timestamp);
            jsonObject.put("appChannel", BeautyUser.appSourceCode);
            jsonObject.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils2.printLog(TAG, "jsonObject===>>>" + jsonObject);
        RetrofitManager.getInstance(RetrofitManager.Status.SHOPCENTER).requestShoppingBagNum(String.valueOf(jsonObject), new RetrofitManager.ResultCallback<ShoppingBagNumBean>() {
            @Override
            public void onSuccess(Call<ShoppingBagNumBean> call, Response<ShoppingBagNumBean> response) {
                if (isAdded() && !isDetached()) {
                    ShoppingBagNumBean body = response.body();
                    if (response.code() == 200 && (body.getCode() == 200)) {
                        // A count of 0 hides the badge, and 1 to 9 uses a square x28 badge.
                        // Anything else, such as 12, gets the wider x36 width with the same x28
                        // height.
                        if (body.getData() == 0) {
                            cartBadge.setVisibility(View.GONE);
                        } else if (body.getData() > 0 && body.getData() < 10) {
                            ViewGroup.LayoutParams lp = cartBadge.getLayoutParams();
                            lp.width = (int) context.getResources().getDimension(R.dimen.x28);
                            lp.height = (int) context.getResources().getDimension(R.dimen.x28);
                            cartBadge.setLayoutParams(lp);
                            cartBadge.setVisibility(View.VISIBLE);
                            cartBadge.setText(String.valueOf(body.getData()));
                        } else {
                            ViewGroup.LayoutParams lp = cartBadge.getLayoutParams();
                            lp.width = (int) context.getResources().getDimension(R.dimen.x36);
                            lp.height = (int) context.getResources().getDimension(R.dimen.x28);
                            cartBadge.setLayoutParams(lp);
                            cartBadge.setVisibility(View.VISIBLE);
                            cartBadge.setText(String.valueOf(body.getData()));
                        }
                    }
                }
            }

            // A failed request leaves the badge as it was.
            @Override
            public void onError(Call<ShoppingBagNumBean> call, Throwable t) {

            }
        });
    }

    /**
     * Builds the signed list request for the current pageNum and pageSize. The signature is
     * computed over string values, while the JSON body sends mallVersion as a number and the other
     * fields as strings.
     */
    private String buildRequestParams() {
        String timestamp = String.valueOf(System.currentTimeMillis());//生成时间戳
        HashMap<String, String> queryMap = new HashMap<>();
        queryMap.put("pageNum", String.valueOf(pageNum));
        queryMap.put("pageSize", String.valueOf(pageSize));
        queryMap.put("channel", BeautyUser.appSourceCode);
        queryMap.put("mallVersion", "20171225");
        queryMap.put("timestamp", timestamp);
        String sign = SignUtils.sign(queryMap);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pageNum", String.valueOf(pageNum));
            jsonObject.put("pageSize", String.valueOf(pageSize));
            jsonObject.put("timestamp", timestamp);
            jsonObject.put("mallVersion", 20171225);
            jsonObject.put("channel", BeautyUser.appSourceCode);
            jsonObject.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return String.valueOf(jsonObject);
    }

    /**
     * Stores the logged-in user id. The phone number is kept only if it is longer than 4
     * characters; otherwise it is cleared.
     */
    @Override
    public void loginSuccess(String userId, String tel) {
        BeautyUser.userId = userId;
        if (tel != null && tel.length() > 4) {
            BeautyUser.telNumber = tel;
        } else {
            BeautyUser.telNumber = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the registration so the shared login instance no longer refers to this destroyed
        // fragment.
        JaneLoginCall.getInstance().setmOnLoginSuccessListener(null);
    }

    @Override
    public void onActivityBackPress(boolean isSelectedPage) {
        super.onActivityBackPress(isSelectedPage);
    }

}
