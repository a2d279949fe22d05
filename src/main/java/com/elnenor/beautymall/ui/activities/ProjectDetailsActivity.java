/*
 * Shows one topic page picked by topicId, which initData reads from the "data" bundle.
 * setupRecycler triggers a pull-to-refresh, and that refresh runs requestDetails plus, for a
 * logged-in user, requestCartCount. The detail response fills the adapter, the title and the share
 * fields, or switches the screen to an offline or error state. The share button dims the window
 * through animatePopupAlpha and opens a blurred bottom popup, whose icons come back through
 * onClick to ShareUtils or shareBySms. A share counts as done on result code 1001 or when the SMS
 * observer sees a change within 20 s of TimestampHolder.timestamp, and lifecycle hooks register
 * and unregister that observer and the JaneLoginCall listener.
 */
package com.elnenor.beautymall.ui.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnenor.beautymall.BeautyMallConfig;
import com.elnenor.beautymall.R;
import com.elnenor.beautymall.database.PageTimeDao;
import com.elnenor.beautymall.adapters.BaseAdapter;
import com.elnenor.beautymall.adapters.ProjectDetailsAdapter;
import com.elnenor.beautymall.bean.beauty_mall.ProjectDetailsBean;
import com.elnenor.beautymall.bean.beauty_mall.ShoppingBagNumBean;
import com.elnenor.beautymall.constant.BeautyUser;
import com.elnenor.beautymall.constant.KeyConstant;
import com.elnenor.beautymall.http.RetrofitManager;
import com.elnenor.beautymall.ui.activities.goodsDetails.GoodsDetailsActivity;
import com.elnenor.beautymall.utils.BackgroundAlphaSet;
import com.elnenor.beautymall.utils.LogUtils2;
import com.elnenor.beautymall.utils.ClickUtils;
import com.elnenor.beautymall.utils.BitmapUtils3;
import com.elnenor.beautymall.utils.BitmapCropUtils;
import com.elnenor.beautymall.utils.ActivityNavigator;
import com.elnenor.beautymall.utils.SpUtils;
import com.elnenor.beautymall.utils.EventTracker;
import com.elnenor.beautymall.utils.ShareUtils;
import com.elnenor.beautymall.utils.TimestampHolder;
import com.elnenor.beautymall.utils.ToastUtils2;
import com.elnenor.beautymall.utils.SignUtils;
import com.elnenor.beautymall.views.AlphaImageView;
import com.elnenor.janelogin.AlphaTextView;
import com.elnenor.beautymall.views.BlurOverlay;
import com.elnenor.beautymall.views.refresh.ProjectRecyclerView;
import com.elnenor.beautymall.views.refresh.header.ProjectRefreshHeader;
import com.elnenor.beautymall.views.refresh.widget.SpringView;
import com.elnenor.hzbeautycommonlib.ShareValueHZCommon;
import com.elnenor.hzbeautycommonlib.Statistics.BaseEvent;
import com.elnenor.hzbeautycommonlib.Statistics.BeautyMall.IMallStatistics;
import com.elnenor.janelogin.JaneLoginCall;
import com.commit451.nativestackblur.NativeStackBlur;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class ProjectDetailsActivity extends BeautyMallBaseActivity implements
        View.OnClickListener, BaseAdapter.OnCountChangeListener, ProjectDetailsAdapter.OnTopicClickListener, JaneLoginCall.OnLoginSuccessListener {

    public static final String TAG = ProjectDetailsActivity.class.getSimpleName();
    /**
     * Read from the intent in initData, sent with every detail request, and used in onPause as the
     * key for the page's end time.
     */
    long topicId;
    private AlphaImageView fab;
    private ProjectRecyclerView recyclerView;
    private ProjectDetailsAdapter adapter;
    private TextView titleView;
    private ImageView backButton, shareButton;
    private PopupWindow sharePopupWindow;
    private View sharePopupView;
    private ImageView momentIcon, msgIcon, qqIcon, qzoneIcon, wechatIcon, weiboIcon;
    private AlphaTextView cancelView;
    private SpringView springView;
    /**
     * Components from the last successful online response, null before that. Item clicks index
     * this list by adapter position, so it has to stay the same list that was handed to the
     * adapter.
     */
    private List<ProjectDetailsBean.DataBean.ComponentBean> components;

    /**
     * Filled from the detail response and overwritten only by non-null fields, so a field missing
     * from a later response keeps its earlier value.
     */
    private String shareUrl, shareImgUrl;
    private String shareText;
    private String shareTitle;
    private String baseUrl = "http://203.0.113.10:26001/services/topic/mobileView?topicId=";

    private boolean isFirstInProject = true;
    /**
     * Stays true until the first online load succeeds. While it is true, failures replace the page
     * with the error layout; after that they only show a toast.
     */
    private boolean isFirstLoad = true;
    /**
     * Limits trackSurfTime to once per visit. The success path clears it and onRestart sets it
     * again.
     */
    private boolean needReportShare = true;
    private FrameLayout container;
    private Bitmap blurBitmap;
    /**
     * Start value of the next background-alpha animation; both callers set it just before calling
     * animatePopupAlpha.
     */
    private float popupAlpha;
    /**
     * Bumped by each animatePopupAlpha call. Each worker thread keeps the value it got and stops
     * once they differ; volatile makes the new value visible to those threads.
     */
    private volatile int popupAlphaGeneration;
    private TextView cartBadge;
    private BlurOverlay shareSuccessDialog;
    private View shareSuccessView;
    private ContentObserver smsObserver;
    private RelativeLayout loadingErrorLayout;
    private ImageView errorImage;

    /**
     * Built without a Looper argument, so it is bound to the thread that creates the activity, the
     * UI thread. Message what 2 carries a Float alpha for the window background.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    BackgroundAlphaSet.setBackgroundAlpha(ProjectDetailsActivity.this, (float) msg.obj);
                    break;
            }
        }
    };
    /**
     * TimestampHolder.timestamp of the last share that already showed the success dialog, so
     * several SMS changes from one share show it only once.
     */
    private long lastShareTime = 0;

    @Override
    protected void initView() {
        // setContentView has to come before every findViewById below.
        setContentView(R.layout.activity_project_detail);
        titleView = (TextView) findViewById(R.id.tv_project_detail_title);
        titleView.setOnClickListener(this);
        backButton = (ImageView) findViewById(R.id.im_project_detail_back);
        backButton.setOnClickListener(this);

        shareButton = (ImageView) findViewById(R.id.tv_project_detail_right);
        shareButton.setOnClickListener(this);
        cartBadge = (TextView) findViewById(R.id.tv_project_detail_angle);

        fab = (AlphaImageView) findViewById(R.id.im_project_detail_fab);
        fab.setOnClickListener(this);

        // The refresh this schedules fires 100 ms later, after the error layout and container
        // below have been looked up, so its callbacks find them set.
        setupRecycler();

        loadingErrorLayout = (RelativeLayout) findViewById(R.id.rl_loading_err);
        errorImage = (ImageView) loadingErrorLayout.findViewById(R.id.im_loading_no_exist);

        container = (FrameLayout) findViewById(R.id.project_details_container);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventTracker.trackScreenView("P210_B01_M80_P02_L1");
        // Registered again on every resume because the listener is a single slot on a singleton: a
        // topic opened from this one replaces it, and exitFinish clears it.
        JaneLoginCall.getInstance().setmOnLoginSuccessListener(this);
        EventTracker.postPageEvent(BaseEvent.Action.START, "专题详情", ProjectDetailsActivity.this, BaseEvent.PagerProperty.ACTIVITY);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventTracker.postPageEvent(BaseEvent.Action.END, "专题详情", ProjectDetailsActivity.this, BaseEvent.PagerProperty.ACTIVITY);
        long leaveTime = System.currentTimeMillis();
        // Stores the leave time for this topicId each time the page goes to the background.
        PageTimeDao.getInstance().updateEndTime(topicId, leaveTime);
    }

    protected void setupRecycler() {
        isFirstInProject = (boolean) SpUtils.getValue(BeautyMallConfig.mApplication,
                "isFirstInProject", true);
        recyclerView = (ProjectRecyclerView) findViewById(R.id.rv_project_details);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Starts with no data; requestDetails hands it the component list through setComponents.
        adapter = new ProjectDetailsAdapter(this, null, this, this);
        adapter.setClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Only view type 6 opens goods details from a plain item click. The adapter
                // position is used straight as the index into components, so the two must line up
                // one to one.
                if (adapter.getItemViewType(position) == 6) {
                    EventTracker.postMallEvent(IMallStatistics.STAT_LABEL_TOPIC_BUY, IMallStatistics.STAT_ID_TOPIC_BUY);
                    Bundle b = new Bundle();
                    b.putLong("goodsId", components.get(position).getValue().getGoodsId());
                    goToActivity(GoodsDetailsActivity.class, b);
                }
            }
        });
        recyclerView.setAdapter(adapter);

        springView = (SpringView) findViewById(R.id.rv_project_details_springView);
        springView.setHeader(new ProjectRefreshHeader());
        // callFresh runs 100 ms later. It shows the refresh header and calls onRefresh below,
        // which makes the first load.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                springView.callFresh();
            }
        }, 100);
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                requestDetails();
                // Without a user id there is no cart to count, so the badge request is skipped.
                if (!TextUtils.isEmpty(BeautyUser.userId)) {
                    requestCartCount();
                }
            }

            @Override
            public void onLoadmore() {

            }
        });
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        Bundle data = intent.getBundleExtra("data");
        // The caller has to pass a "data" bundle; if "topicId" is missing from it, getLong gives
        // 0.
        topicId = data.getLong("topicId");
    }

    @Override
    protected void initListener() {
        JaneLoginCall.getInstance().setmOnLoginSuccessListener(this);
    }

    private void registerSmsObserver() {
        // The observer below is registered on this content URI with notifyForDescendants true, so
        // changes anywhere under it call onChange.
        Uri SMS_INBOX = Uri.parse("content://sms/");
        smsObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                long currTime = System.currentTimeMillis();
                long duration = currTime - TimestampHolder.timestamp;
                // Example: the SMS icon is tapped at T, so timestamp is T, and an SMS change
                // arrives at T+5 s. 5000 is at most 20000 and lastShareTime is not T, so the
                // dialog shows. A second change at T+8 s finds lastShareTime equal to T and is
                // ignored.
                if (lastShareTime != TimestampHolder.timestamp && duration <= 20 * 1000) {
                    LogUtils2.log(TAG, "短信分享成功");
                    lastShareTime = TimestampHolder.timestamp;
                    showShareSuccessDialog();
                }
            }
        };
        getContentResolver().registerContentObserver(SMS_INBOX, true, smsObserver);
    }

    private void requestDetails() {
        // The sign is made over a string map of topicId, timestamp and mallVersion. The JSON body
        // then carries the same values plus the sign, with topicId and mallVersion as numbers
        // instead of strings.
        String timestamp = String.valueOf(System.currentTimeMillis());
        long topicId = this.topicId;
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("topicId", String.valueOf(topicId));
        paramsMap.put("timestamp", timestamp);
        paramsMap.put("mallVersion", "20171225");
        String sign = com.elnenor.beautymall.utils.SignUtils.sign(paramsMap);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("topicId", topicId);
            jsonObject.put("sign", sign);
            jsonObject.put("timestamp", timestamp);
            jsonObject.put("mallVersion", 20171225);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RetrofitManager.getInstance(RetrofitManager.Status.TOPIC).requestProjectDetails(jsonObject.toString(),
                new RetrofitManager.ResultCallback<ProjectDetailsBean>() {
                    @Override
                    public void onSuccess(Call<ProjectDetailsBean> call, Response<ProjectDetailsBean> res) {
                        // The refresh header is closed first, whatever the outcome.
                        springView.onFinishFreshAndLoad();
                        ProjectDetailsBean detailsBean = res.body();
                        // Undoes what onError or showOffline may have done to the fab and the
                        // share button on an earlier attempt.
                        fab.setVisibility(View.VISIBLE);
                        shareButton.setAlpha(1f);
                        shareButton.setClickable(true);
                        loadingErrorLayout.setVisibility(View.GONE);
                        // Short-circuit means the body's own code is read only after the HTTP code
                        // is 200; both must be 200 for the page to fill.
                        if (res.code() == 200 && detailsBean.getCode() == 200) {
                            if (detailsBean.getData().getName() != null) {
                                shareTitle = detailsBean.getData().getName();
                                titleView.setText(shareTitle);
                            } else {
                                titleView.setText("专题详情");
                            }
                            if (detailsBean.getData().getText() != null) {
                                shareText = detailsBean.getData().getText();
                            }
                            if (detailsBean.getData().getShareImgUrl() != null) {
                                shareImgUrl = detailsBean.getData().getShareImgUrl();
                            }
                            if (detailsBean.getData().getUrl() != null) {
                                // The channel is appended with "&", so the server URL is expected
                                // to already have a query. For example, "…?id=5" becomes
                                // "…?id=5&shareChannel=" followed by the app source code.
                                shareUrl = detailsBean.getData().getUrl() + "&shareChannel=" + BeautyUser.appSourceCode;
                            }
                            if (needReportShare) {
                                EventTracker.trackSurfTime(topicId, shareTitle);
                                needReportShare = false;
                            }
                            // The topic shows only when delFlag is "0" and status is "30". A null
                            // or any other value for either one leads to the offline view.
                            if (detailsBean.getData().getDelFlag() == null || detailsBean.getData().getStatus() == null || !detailsBean.getData().getDelFlag().equals("0") || !detailsBean.getData().getStatus().equals("30")) {
                                showOffline();
                            } else {
                                Log.i("今晚打老虎", "onSuccess: " + String.valueOf(components));
                                // components is replaced before the adapter gets it, so click
                                // handlers read the list that is on screen.
                                components = detailsBean.getData().getComponent();
                                adapter.setComponents(components);
                                recyclerView.setVisibility(View.VISIBLE);
                                isFirstLoad = false;
                            }
                        } else {
                            // A failed first load fills the whole screen with the error layout;
                            // after content has loaded once, only a toast appears and the content
                            // stays.
                            if (isFirstLoad){
                                ((TextView)loadingErrorLayout.findViewById(R.id.tv_loading_err)).setText(R.string.bm_loading_failed);
                                errorImage.setImageResource(R.drawable.bm_pic_nonetwork_g);
                                loadingErrorLayout.setVisibility(View.VISIBLE);
                            }else {
                                ToastUtils2.showOfflineToast(getApplication(), getString(R.string.bm_loading_failed));
                            }
                        }
                    }

                    @Override
                    public void onError(Call<ProjectDetailsBean> call, Throwable t) {
                        springView.onFinishFreshAndLoad();
                        // A network failure on the first load also turns off sharing and hides the
                        // fab, because no share fields exist yet.
                        if (isFirstLoad){
                            shareButton.setAlpha(0.3f);
                            shareButton.setClickable(false);
                            fab.setVisibility(View.GONE);
                            ((TextView)loadingErrorLayout.findViewById(R.id.tv_loading_err)).setText(R.string.bm_loading_err_no_internet);
                            errorImage.setImageResource(R.drawable.bm_request_err_g);
                            loadingErrorLayout.setVisibility(View.VISIBLE);
                        }else {
                            ToastUtils2.showOfflineToast(getApplication(), getString(R.string.bm_loading_err_no_internet_));
                        }
                    }
                });
    }

    private void showOffline() {
        // Reuses the error layout as an offline notice: the list is hidden, the text, color and
        // icon are changed, and the image is set to wrap its content.
        recyclerView.setVisibility(View.GONE);
        loadingErrorLayout.setVisibility(View.VISIBLE);
        loadingErrorLayout.setBackgroundResource(R.color.bm_color_f5f5f5);
        TextView offlineHint = (TextView)loadingErrorLayout.findViewById(R.id.tv_loading_err);
        offlineHint.setText(R.string.bm_project_offLine);
        offlineHint.setTextColor(getResources().getColor(R.color.bm_color_999999));

        ImageView failureImg = (ImageView)loadingErrorLayout.findViewById(R.id.im_loading_no_exist);
        ViewGroup.LayoutParams layoutParams = failureImg.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        failureImg.setLayoutParams(layoutParams);
        failureImg.setImageResource(R.drawable.bm_icon_none);
        // Share, the cart fab and the badge are all turned off for an offline topic.
        shareButton.setAlpha(0.3f);
        shareButton.setClickable(false);
        fab.setVisibility(View.GONE);
        cartBadge.setVisibility(View.GONE);

        titleView.setText(R.string.bm_project_offLine);
    }


    private void requestCartCount() {
        String timestamp = String.valueOf(System.currentTimeMillis());
        String userId = BeautyUser.userId;
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("userId", userId);
        paramsMap.put("timestamp", timestamp);
        paramsMap.put("appChannel", BeautyUser.appSourceCode);
        // Signed the same way as requestDetails. String.valueOf on the JSONObject gives the same
        // text as toString.
        String sign = SignUtils.sign(paramsMap);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("timestamp", timestamp);
            jsonObject.put("appChannel", BeautyUser.appSourceCode);
            jsonObject.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RetrofitManager.getInstance(RetrofitManager.Status.SHOPCENTER)
                .requestShoppingBagNum(String.valueOf(jsonObject),
                        new RetrofitManager.ResultCallback<ShoppingBagNumBean>() {
                            @Override
                            public void onSuccess(Call<ShoppingBagNumBean> call,
                                                  Response<ShoppingBagNumBean> res) {
                                ShoppingBagNumBean mShoppingCartBean = res.body();
                                if (res.code() == 200 && mShoppingCartBean.getCode() == 200) {
                                    // Badge sizes: 0 hides it; 1 to 9 is square, x28 by x28;
                                    // anything else, such as 12, is widened to x36 by x28 for the
                                    // extra digit.
                                    if (mShoppingCartBean.getData() == 0) {
                                        cartBadge.setVisibility(View.GONE);
                                    } else if (mShoppingCartBean.getData() > 0 && mShoppingCartBean.getData() < 10) {
                                        ViewGroup.LayoutParams layoutParams = cartBadge.getLayoutParams();
                                        layoutParams.width = (int) getResources().getDimension(R.dimen.x28);
                                        layoutParams.height = (int) getResources().getDimension(R.dimen.x28);
                                        cartBadge.setLayoutParams(layoutParams);
                                        cartBadge.setVisibility(View.VISIBLE);
                                        cartBadge.setText(String.valueOf(mShoppingCartBean.getData()));
                                    } else {
                                        ViewGroup.LayoutParams layoutParams = cartBadge.getLayoutParams();
                                        layoutParams.width = (int) getResources().getDimension(R.dimen.x36);
                                        layoutParams.height = (int) getResources().getDimension(R.dimen.x28);
                                        cartBadge.setLayoutParams(layoutParams);
                                        cartBadge.setVisibility(View.VISIBLE);
                                        cartBadge.setText(String.valueOf(mShoppingCartBean.getData()));
                                    }
                                }
                            }

                            // A failed count leaves the badge as it was.
                            @Override
                            public void onError(Call<ShoppingBagNumBean> call, Throwable t) {
                            }
                        });
    }

    public void showShareSuccessDialog() {
        // A new overlay is built over the container on every call. Only the confirm button and
        // onBackPressed hide it.
        shareSuccessDialog = new BlurOverlay.OverlayBuilder()
                .setContext(this)
                .setLayoutId(R.layout.pupopwindow_share_success_bm)
                .setContainerId(R.id.share_success_dialog)
                .setParent(container)
                .build();
        shareSuccessView = shareSuccessDialog.getRootView();
        TextView ivConfirm = (TextView) shareSuccessView.findViewById(R.id.dialog_share_success_confirm_bm);
        ivConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareSuccessDialog != null && shareSuccessDialog.isShowing()) {
                    shareSuccessDialog.hide();
                }
            }
        });
        // The share popup is closed first so the two are never on screen together.
        dismissPopup(sharePopupWindow);
        shareSuccessDialog.showOverActivity(ProjectDetailsActivity.this);
    }

    private void dismissPopup(PopupWindow popupWindow) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private void showSharePopup() {
        sharePopupView = View.inflate(this, R.layout.popupwindow_share_bm_jane, null);
        momentIcon = (ImageView) sharePopupView.findViewById(R.id.share_ic_moment);
        msgIcon = (ImageView) sharePopupView.findViewById(R.id.share_ic_msg);
        qqIcon = (ImageView) sharePopupView.findViewById(R.id.share_ic_qq);
        qzoneIcon = (ImageView) sharePopupView.findViewById(R.id.share_ic_qzone);
        wechatIcon = (ImageView) sharePopupView.findViewById(R.id.share_ic_wechat);
        weiboIcon = (ImageView) sharePopupView.findViewById(R.id.share_ic_weibo);
        cancelView = (AlphaTextView) sharePopupView.findViewById(R.id.popup_cancel);

        sharePopupWindow = new PopupWindow(sharePopupView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // measure(0, 0) is UNSPECIFIED in both directions, which gives the popup's natural height.
        // 85% of it is the blur height, so 400 px gives 340.
        sharePopupWindow.getContentView().measure(0, 0);
        int measuredHeight = sharePopupWindow.getContentView().getMeasuredHeight();
        int visiableMeasuredHeight = (int) (measuredHeight * 0.85);

        sharePopupWindow.setOutsideTouchable(true);
        sharePopupWindow.setFocusable(true);

        View decorView = getWindow().getDecorView();
        // The decor view is drawn into a bitmap, blurred with radius 100, covered with a
        // translucent white, and cropped to its bottom part, giving a frosted background for the
        // popup. createBitmap needs a non-zero size, which the laid-out window has by the time
        // share is tapped.
        blurBitmap = Bitmap.createBitmap(decorView.getWidth(), decorView.getHeight(), Bitmap.Config.ARGB_8888);
        decorView.draw(new Canvas(blurBitmap));
        blurBitmap = NativeStackBlur.process(blurBitmap, 100);
        blurBitmap = BitmapUtils3.overlayColor(blurBitmap, "#dbffffff");
        blurBitmap = BitmapCropUtils.cropBottom(blurBitmap, visiableMeasuredHeight);

        BitmapDrawable background = new BitmapDrawable(blurBitmap);
        sharePopupWindow.setBackgroundDrawable(background);
        sharePopupWindow.setAnimationStyle(R.style.anim_menu_bottombar);
        sharePopupWindow.showAtLocation((View) findViewById(R.id.project_details_container),
                Gravity.BOTTOM, 0, 0);
        momentIcon.setOnClickListener(this);
        msgIcon.setOnClickListener(this);
        qqIcon.setOnClickListener(this);
        qzoneIcon.setOnClickListener(this);
        wechatIcon.setOnClickListener(this);
        weiboIcon.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        // On dismiss the snapshot bitmap is recycled and the share button re-enabled. The
        // background then fades back from 0.7 in steps of 0.01, about 30 of them, and stops once
        // alpha reaches 0.99.
        sharePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                blurBitmap.recycle();
                shareButton.setClickable(true);
                popupAlpha = 0.7f;
                animatePopupAlpha(true, 0.99f, 0.01f);
            }
        });
    }

    @Override
    public void onClick(View v) {

        baseUrl = baseUrl + topicId;
        LogUtils2.logDetail(TAG, "mShareJumpUrl===" + shareUrl);
        LogUtils2.logDetail(TAG, "mShareJumpUrl===" + shareImgUrl);
        LogUtils2.logDetail(TAG, "mShareJumpUrl===" + shareTitle);
        LogUtils2.logDetail(TAG, "mShareJumpUrl===" + shareText);
        // One handler serves both the toolbar views and the popup icons that showSharePopup wires
        // to this, and it picks the action by view id.
        int id = v.getId();
        if (id == R.id.im_project_detail_back) {
            exitFinish();
            KeyConstant.isFromWeb = false; // 返回时再把可见状态置为false

        } else if (id == R.id.tv_project_detail_right) {
            EventTracker.postMallEvent(IMallStatistics.STAT_LABEL_TOPIC_SHARE, IMallStatistics.STAT_ID_TOPIC_SHARE);
            // The button stays disabled until the popup's dismiss listener runs, so repeated taps
            // cannot stack popups. The background fades from 1 to 0.7 while the popup opens.
            shareButton.setClickable(false);
            popupAlpha = 1;
            animatePopupAlpha(false, 0.7f, -0.01f);
            showSharePopup();

        } else if (id == R.id.im_project_detail_fab) {
            if (ClickUtils.isValidClick()) {
                ActivityNavigator.goToActivityWithLogin(this, ShoppingBagActivity.class);
            }

        } else if (id == R.id.tv_project_detail_title) {
            // Tapping the title scrolls the list back to the top.
            recyclerView.smoothScrollToPosition(0);

        } else if (id == R.id.share_ic_facebook) { // facebook
            reportShareChannel("Facebook");
            EventTracker.postMallEvent(IMallStatistics.STAT_LABEL_TOPIC_SHARE_FACEBOOK, IMallStatistics.STAT_ID_TOPIC_SHARE_FACEBOOK);
            dismissPopup(sharePopupWindow);
            ShareUtils.shareContent(this, ShareValueHZCommon.SocialNetwork.FACEBOOK,
                    shareTitle, shareText, shareImgUrl, shareUrl);

        } else if (id == R.id.share_ic_moment) { // 朋友圈
            reportShareChannel("朋友圈");
            EventTracker.postMallEvent(IMallStatistics.STAT_LABEL_TOPIC_SHARE_MOMENTS, IMallStatistics.STAT_ID_TOPIC_SHARE_MOMENTS);
            dismissPopup(sharePopupWindow);
            ShareUtils.shareContent(this, ShareValueHZCommon.SocialNetwork.WECHAT_MOMENT,
                    shareTitle, shareText, shareImgUrl, shareUrl);

        } else if (id == R.id.share_ic_qq) { // QQ
            reportShareChannel("QQ好友");
            EventTracker.postMallEvent(IMallStatistics.STAT_LABEL_TOPIC_SHARE_QQ, IMallStatistics.STAT_ID_TOPIC_SHARE_QQ);
            dismissPopup(sharePopupWindow);
            ShareUtils.shareContent(this, ShareValueHZCommon.SocialNetwork.QQ,
                    shareTitle, shareText, shareImgUrl, shareUrl);

        } else if (id == R.id.share_ic_qzone) { // QQ空间
            reportShareChannel("QQ空间");
            EventTracker.postMallEvent(IMallStatistics.STAT_LABEL_TOPIC_SHARE_QZONE, IMallStatistics.STAT_ID_TOPIC_SHARE_QZONE);
            dismissPopup(sharePopupWindow);
            ShareUtils.shareContent(this, ShareValueHZCommon.SocialNetwork.QZONE,
                    shareTitle, shareText, shareImgUrl, shareUrl);

        } else if (id == R.id.share_ic_twitter) { // Twitter
            reportShareChannel("Twitter");
            dismissPopup(sharePopupWindow);
            ShareUtils.shareContent(this, ShareValueHZCommon.SocialNetwork.TWITTER,
                    shareText, shareTitle, shareImgUrl, shareUrl);

        } else if (id == R.id.share_ic_wechat) { // 微信好友
            reportShareChannel("微信好友");
            EventTracker.postMallEvent(IMallStatistics.STAT_LABEL_TOPIC_SHARE_WECHAT, IMallStatistics.STAT_ID_TOPIC_SHARE_WECHAT);
            dismissPopup(sharePopupWindow);
            ShareUtils.shareContent(this, ShareValueHZCommon.SocialNetwork.WECHAT,
                    shareTitle, shareText, shareImgUrl, shareUrl);

        } else if (id == R.id.share_ic_weibo) { // 微博
            reportShareChannel("微博");
            EventTracker.postMallEvent(IMallStatistics.STAT_LABEL_TOPIC_SHARE_WEIBO, IMallStatistics.STAT_ID_TOPIC_SHARE_WEIBO);
            dismissPopup(sharePopupWindow);
            ShareUtils.shareContent(this, ShareValueHZCommon.SocialNetwork.WEIBO,
                    shareText, shareTitle, shareImgUrl, shareUrl);

        } else if (id == R.id.share_ic_msg) { // 短信
            reportShareChannel("短信");
            EventTracker.postMallEvent(IMallStatistics.STAT_LABEL_TOPIC_SHARE_SMS, IMallStatistics.STAT_ID_TOPIC_SHARE_SMS);
            dismissPopup(sharePopupWindow);
            // Marks when the SMS share started. The SMS observer only counts changes within 20 s
            // of this value.
            TimestampHolder.timestamp = System.currentTimeMillis();
            shareBySms(shareText, shareTitle, shareImgUrl, shareUrl);

        } else if (id == R.id.popup_cancel) { // 取消
            dismissPopup(sharePopupWindow);
        }
    }

    private void animatePopupAlpha(final boolean isBigger, final float end, final float step) {
        // start is taken from popupAlpha when the call is made. The ++ makes any loop still
        // running from an earlier call see a different generation and end at its next check.
        final int generation = ++popupAlphaGeneration;
        final float start = popupAlpha;
        new Thread(new Runnable() {
            @Override
            public void run() {
                float alpha = start;
                // This runs off the UI thread. Every 10 ms it moves the alpha from popupAlpha by
                // step until the value passes end, and hands each value to uiHandler, because the
                // window background can only be changed on the UI thread. From 1 to 0.7 in steps
                // of -0.01 this is about 30 steps, roughly 300 ms. A newer call stops this loop.
                while (generation == popupAlphaGeneration && (isBigger ? alpha < end : alpha > end)) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Message uiMessage = uiHandler.obtainMessage();
                    uiMessage.what = 2;
                    // The value is sent after stepping, so the last value sent is the first one at
                    // or past end and can pass it by up to one step.
                    alpha += step;
                    uiMessage.obj = alpha;
                    uiHandler.sendMessage(uiMessage);
                }
            }
        }).start();
    }

    private void reportShareChannel(String shareChannel) {
        Map<String, Object> eventMap = new HashMap<>();
        eventMap.put("channel", shareChannel);
        eventMap.put("share_page", "专题");
        // A null title is sent as an empty string, so the "share_title" key is always in the
        // event.
        eventMap.put("share_title", shareTitle == null ? "" : shareTitle);
        EventTracker.trackEvent("mall_share", eventMap);
    }

    /**
     * 短信分享
     */
    private void shareBySms(String shareContent, String shareTitle, String shareImgUrl, String shareUrl) {
        //调用系统发送短信
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        // Built by string concatenation, so a null title, text or URL shows up as "null" in the
        // message.
        String sms_body = shareTitle + "，" + shareContent + " 链接地址:" + shareUrl;
        intent.putExtra("sms_body", sms_body);
        LogUtils2.log(TAG, "share2Msg: " + sms_body);
        try {
            // When no app takes the intent the exception is only printed; the timestamp set in
            // onClick still stands.
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app on the device takes the SMS intent.
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to this activity reloads the topic and the cart badge, and lets surf time be
        // reported once more.
        needReportShare = true;
        requestDetails();
        if (!TextUtils.isEmpty(BeautyUser.userId)) {
            requestCartCount();
        }
    }

    @Override
    public void onCountChanged(int position, int type) {
        Bundle b;
        switch (type) {
            // Type 2 opens the second goods entry of the item's waterfall list (index 1) and type
            // 3 the first (index 0); other types do nothing. Type 2 needs that list to have at
            // least two entries.
            case 2:
                b = new Bundle();
                EventTracker.postMallEvent(IMallStatistics.STAT_LABEL_TOPIC_BUY, IMallStatistics.STAT_ID_TOPIC_BUY);
                b.putLong("goodsId", components.get(position).getValue().getGoodsWaterfallList().get(1).getGoodsId());
                goToActivity(GoodsDetailsActivity.class, b);
                break;
            case 3:
                b = new Bundle();
                EventTracker.postMallEvent(IMallStatistics.STAT_LABEL_TOPIC_BUY, IMallStatistics.STAT_ID_TOPIC_BUY);
                b.putLong("goodsId", components.get(position).getValue().getGoodsWaterfallList().get(0).getGoodsId());
                goToActivity(GoodsDetailsActivity.class, b);
                break;
        }
    }

    @Override
    public void loginSuccess(String id, String tel) {
        BeautyUser.userId = id;
        // The phone number is kept only when it is longer than four characters; anything else
        // clears it to null.
        if (tel != null && tel.length() > 4) {
            BeautyUser.telNumber = tel;
        } else {
            BeautyUser.telNumber = null;
        }
    }

    @Override
    public void onTopicClick(List<ProjectDetailsBean.DataBean.ComponentBean.ValueBean.RecommendTopicList> topicLists, int position) {
        EventTracker.trackElementClick("P210_B01_M80_P02_L1_F00");
        Bundle data = new Bundle();
        data.putLong("topicId", topicLists.get(position).getId());
        // Opens a new instance of this activity for the tapped topic. Going through goToActivity
        // also unregisters this page's SMS observer.
        goToActivity(ProjectDetailsActivity.class, data);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1001 with a non-null Intent counts as a finished share and shows the
        // dialog.
        if (resultCode != 0 && data != null && resultCode == 1001) {
            showShareSuccessDialog();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The old observer is removed before a new one is made, so repeated starts leave at most
        // one observer from this activity registered.
        if (smsObserver != null) {
            getContentResolver().unregisterContentObserver(smsObserver);
        }
        registerSmsObserver();
    }

    @Override
    public void exitFinish() {
        JaneLoginCall callback = JaneLoginCall.getInstance();
        // The check is by type, so the listener is cleared even when another
        // ProjectDetailsActivity instance set it.
        if (callback.getmOnLoginSuccessListener() instanceof ProjectDetailsActivity) {
            callback.setmOnLoginSuccessListener(null);
        }
        super.exitFinish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        blurBitmap = null;
        getContentResolver().unregisterContentObserver(smsObserver);
        JaneLoginCall callback = JaneLoginCall.getInstance();
        if (callback.getmOnLoginSuccessListener() instanceof ProjectDetailsActivity) {
            callback.setmOnLoginSuccessListener(null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // The event still goes on to super, so normal back handling follows.
            KeyConstant.isFromWeb = false; // 按返回键时把可见状态置为false
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void goToActivity(Class activityClass, Bundle data) {
        super.goToActivity(activityClass, data);
        // Leaving for another screen stops SMS changes made there from showing the dialog here.
        // onStart registers the observer again on return.
        getContentResolver().unregisterContentObserver(smsObserver);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the share-success overlay; the next back press leaves the page.
        if (shareSuccessDialog != null && shareSuccessDialog.isShowing()) {
            shareSuccessDialog.hide();
        } else {
            super.onBackPressed();
        }
    }
}
