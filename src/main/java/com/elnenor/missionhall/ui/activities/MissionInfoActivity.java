/*
 * Shows a single mission's detail page and walks the user through taking and completing it.
 * Mission and user identifiers come from intent extras, from a deep-link URI, or from a JSON
 * snapshot that onDestroy saves to preferences and initData restores. Every onResume reloads the
 * mission content and the agreement rules with signed JSON requests. The first successful load
 * fills the static views, while the status, share data and buttons are refreshed each time.
 * Response handlers update shared fields such as missionStatus, missionType and missionInstanceId,
 * and the click handlers read these to choose between login, phone binding, taking the mission
 * with retries, a per-type completion action, or photo upload.
 */
package com.elnenor.missionhall.ui.activities;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.config.Configure;
import com.elnenor.hzbeautycommonlib.ShareValueHZCommon;
import com.elnenor.hzbeautycommonlib.Statistics.BaseEvent;
import com.elnenor.hzbeautycommonlib.Statistics.BeautyMall.MallTojiEvent;
import com.elnenor.hzbeautycommonlib.Statistics.MHStatistics.MHPageTojiEvent;
import com.elnenor.hzbeautycommonlib.Statistics.MHStatistics.SensorsStatistics;
import com.elnenor.missionhall.Constant.HttpConstant;
import com.elnenor.missionhall.Constant.KeyConstant;
import com.elnenor.missionhall.R;
import com.elnenor.missionhall.callback.common.HallCallBack;
import com.elnenor.missionhall.info.IInfoManager;
import com.elnenor.missionhall.info.InfoInitStoreUtils;
import com.elnenor.missionhall.info.dialog_info.InfoAllShareDialog;
import com.elnenor.missionhall.info.dialog_info.InfoErrorPrompt;
import com.elnenor.missionhall.info.dialog_info.PhotoUploadDialog;
import com.elnenor.missionhall.info.dialog_info.RewardPrompt;
import com.elnenor.missionhall.info.dialog_info.ShareDialog;
import com.elnenor.missionhall.info.video_info.WebViewManager;
import com.elnenor.missionhall.model.interact_gz.MissionJumpTask;
import com.elnenor.missionhall.model.interact_gz.MissionStoreSPParams;
import com.elnenor.missionhall.model.missioninfo.jsonbean.InfoInitPostBean;
import com.elnenor.missionhall.model.missioninfo.jsonbean.PostJsonOfRule;
import com.elnenor.missionhall.model.missioninfo.jsonbean.ReceiveMissionPostBean;
import com.elnenor.missionhall.model.missioninfo.jsonbean.TransferToJoinMissionBean;
import com.elnenor.missionhall.model.missioninfo.responsebean.BindMobileBean;
import com.elnenor.missionhall.model.missioninfo.responsebean.MissionInfoBeanOfNormal;
import com.elnenor.missionhall.model.missioninfo.responsebean.ReceiveMissionBean;
import com.elnenor.missionhall.model.missioninfo.responsebean.RuleBean;
import com.elnenor.missionhall.model.missioninfo.responsebean.TransferToJoinMission;
import com.elnenor.missionhall.model.wallet.confirmphone.UserInformation;
import com.elnenor.missionhall.utils.HttpUtils;
import com.elnenor.missionhall.utils.TimeManager;
import com.elnenor.missionhall.utils.UserTelNumObtainUtils;
import com.elnenor.missionhall.utils.common.DeviceUtils;
import com.elnenor.missionhall.utils.common.Logger;
import com.elnenor.missionhall.utils.gz_Iutil.TellIsReadAdMission;
import com.elnenor.missionhall.utils.http.OkHttpManager;
import com.elnenor.missionhall.utils.http.OkHttpUICallback;
import com.elnenor.missionhall.utils.http.OtherOkHttpUICallback;
import com.elnenor.missionhall.utils.http.UrlEncryption;
import com.elnenor.missionhall.utils.hz_Iutil.ClickTaskRecord;
import com.elnenor.missionhall.utils.interact_gz.ShareIconUtil;
import com.elnenor.missionhall.utils.interact_gz.material_mission.CompleteUserMaterialUtil;
import com.elnenor.missionhall.utils.net.NetWorkUtils;
import com.elnenor.missionhall.utils.newBlurUtil.NewBlurHelper;
import com.elnenor.missionhall.utils.sp.SharePreferenceUtil;
import com.elnenor.missionhall.utils.toastUtils.ToastUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.werb.permissionschecker.PermissionChecker;
import com.werb.pickphotoview.activity.PickPhotoView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * The activity itself is the click listener for the toolbar back icon, the share icon and the
 * three action buttons. It is also the touch listener that animates those buttons.
 */
public class MissionInfoActivity extends HallBaseActivity implements View.OnClickListener, View.OnTouchListener {
    //外层父布局
    private RelativeLayout mRlRoot;
    //去掉这个loadingView 之后的父布局
    private RelativeLayout mrlWrapper;
    private static final String TAG = "MissionInfoActivity";
    /**
     * paramKey values looked for in the rules response. The "text" entry supplies the agreement
     * sentence, and the "url" entry supplies the page opened when its bracketed part is tapped.
     */
    private static final String TYPE_URL_AGREEMENT = "url";
    private static final String TYPE_TEXT_AGREEMENT = "text";
    //tool bar
    private TextView mToolBarTitle;
    private ImageView mBack;

    //参数规则
    private TextView mtv_MissionRule;
    /**
     * Sent as paramType in the rules request and also included in its signed parameters.
     */
    private String paramType = "AGREEMENT";

    //info banner img view 下边的所有东西
    private ImageView miv_Banner_Info;
    private TextView tv_MissionName;
    private TextView mtv_Cash_Amount;
    private TextView mtv_Integration_Amount;
    private TextView mtv_Coupon_Amount;

    //task info web view
    private WebView webView;

    //mission date view
    private TextView tv_missionDate;
    private TextView tv_missionRemainTask;

    //获取任务成功之后 按钮的ui显示切换
    private RelativeLayout mRlReceiveDoneWrapper;
    private Button mBtnReceiveDone;
    private RelativeLayout mRlStatusDescWrapper;
    private TextView mTvStatusDesc;
    private FrameLayout mFlUploadWrapper;
    private Button mBtnUploadDone;
    private Button mBtnUpload;
    private RelativeLayout mrlBtnWrapper;
    private ImageView mIvInfoAllShare;


    //页面的model
    private String missionStatus;
    private String missionType;
    private String appName;
    private String userId;
    private String missionId;
    private String missionInstanceId;
    private String linkType;
    private String link;
    private String activityTag;
    private String index;
    private String template;
    /**
     * Copied from every mission-content response by setMissionInfor. initBtnMission and
     * onMissionReceived use isUpload and isUploaded to pick the upload layout, and the upload
     * button click only proceeds when isFinish is true.
     */
    private boolean isUpload;
    private boolean isFinish;
    private boolean isUploaded;
    private String appHtmlUrl;
    private String shareTitle;
    private String shareDesc;
    private String shareImgUrl;
    private String shareLinkedUrl;
    private String agreement;
    private String agreementUrl;
    private String appVersion;
    private String mobileNum;
    /**
     * Inflated once and reused. initView adds it to mrlWrapper, and it is removed when a content
     * response, an error or a failed parameter check ends the wait.
     */
    private View mPreLoadingView;
    /**
     * Created on the first offline resume and kept afterwards. initMyData adds it only when it is
     * not already a child, so repeated offline resumes show a single copy.
     */
    private View netOffView;
    /**
     * Analytics properties for the take_mission event. sendGetMissionSensors builds them on the
     * first successful load, and doMission sends them when the mission is taken.
     */
    Map<String, Object> mapSensorsGetMission;

    /**
     * The TimeManager.msg_start value the SMS observer has already counted, so several content
     * changes for one share are reported only once.
     */
    private long startTimeOfShare2MsgTemp;
    private boolean isCreate;
    /**
     * Set from the launching bundle. showAwardDialog shows scoreRecord and cashRecord once and
     * then clears this flag, so later reloads do not repeat the dialog.
     */
    private boolean isHasAward;
    private int scoreRecord;
    private int cashRecord;

    /**
     * True only after a successful content load, and false after a failed load or an offline
     * resume. It gates the share-all dialog.
     */
    private boolean isShowMissionInfo;

    private ContentObserver mContentObserver;
    /**
     * Set when the activity is reopened after the login or phone-binding callbacks.
     * executeMissionFromGZ reads and clears these flags after the next successful load.
     */
    private boolean isFromLoginGZ;
    private boolean isBindMobileSuccess;
    private boolean isFromBindGZ;
    /**
     * Share-all page address built in setShareParams from the mission id and used by the share
     * icon's dialog.
     */
    private String mInfoShareAllHtmlUrl;
    private String mMissionName;


    //常量
    private String STATUS_WAITING = "WAITING";
    private String STATUS_SUCCESS = "SUCCESS";
    private String STATUS_RUNNING = "RUNNING";
    private String STATUS_FAIL = "FAIL";
    private String STATUS_OFFLINE = "OFFLINE";
    /**
     * A status equal to the text "null" is treated as not yet taken. The button then offers to
     * take the mission, and doMission sends the take request.
     */
    private String STATUS_NULL = "null";
    /**
     * Mission types compared against missionType; continueDoMission runs a different completion
     * action for each type.
     */
    private String TYPE_NEWER = "NEWER";
    private String TYPE_FORM = "FORM";
    private String TYPE_DISCOVER = "DISCOVER";
    private String TYPE_WELFARE = "WELFARE";
    private String TYPE_VIDEO = "VIDEO";
    private String TYPE_EXPAND = "EXPAND";
    private String TYPE_CPA = "CPA";
    private String TYPE_MALL = "MALL";
    private String TYPE_MATERIAL = "MATERIAL";

    //请求参数priority
    private String RECEIVER_ID = "receiverId";
    /**
     * Keys of the parameter maps passed to UrlEncryption.getUrl. The resulting string is used as
     * the request signature, so each map must carry the same values as the request body.
     */
    private String APP_NAME = "appName";
    private String MISSION_ID = "missionId";
    private String MISSION_INSTANCE_ID = "missionInstanceId";
    private String USER_ID = "userId";
    private String SIGN = "sign";
    private String SYSTEM = "system";
    private String DEVICE_ID = "deviceId";
    private String APP_VERSION = "appVersion";
    //获取权限
    private PermissionChecker permissionChecker;
    /**
     * Checked before the photo picker opens; the picker only starts once every permission in this
     * list is granted.
     */
    private String[] PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Message code for the delayed retry of the take request. onReceiving posts it and mHandler
     * handles it.
     */
    private static final int UPDATE_BTN_STATE_RECEIVE_MISSION = 201;

    /**
     * Registers the SMS observer first, then reads the launch intent and prepares the permission
     * checker. isCreate marks that the next successful load must fill the one-time views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册ContentObserver 以获得短信状态 监听短信分享任务的成功安全失败
        registerContentObserver();
        getIntentParams(getIntent());
        // 动态申请权限初始化
        permissionChecker = new PermissionChecker(this);
        isCreate = true;
    }


    /**
     * Each resume posts the page-start analytics event and reloads everything through initMyData.
     * Returning from another screen therefore refreshes the mission status and buttons.
     */
    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().post(new MHPageTojiEvent("任务详情页", BaseEvent.Action.START,
                80, this));
        initMyData();
    }


    /**
     * Inflates the layout and looks up every view. It can run again on the offline retry, which
     * replaces mrlWrapper and the other view fields with fresh instances.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_mission_info_v3);
        mRlRoot = findViewById(R.id.activity_mission_info);
        mrlWrapper = findViewById(R.id.rl_scrollview);
        //toolbar
        mToolBarTitle = findViewById(R.id.toolbar_title_coupon);
        mBack = findViewById(R.id.toolbar_back_wallet);

        //参数规则
        mtv_MissionRule = findViewById(R.id.tv_missionrule_info);
        //任务详情
        miv_Banner_Info = findViewById(R.id.iv_banner_info);
        tv_MissionName = findViewById(R.id.tv_MissionName);
        mtv_Cash_Amount = findViewById(R.id.tv_cash_amount);
        mtv_Integration_Amount = findViewById(R.id.tv_integration_amount);
        mtv_Coupon_Amount = findViewById(R.id.tv_coupon_amount);
        inVisibleAwardView();
        webView = findViewById(R.id.webview_missioninfo);
        // The same loading view is reused across rebuilds, so it must have no parent before
        // addView. This holds because the offline path in initMyData removes it from the old
        // wrapper.
        if (mPreLoadingView == null) {
            mPreLoadingView = LayoutInflater.from(this).inflate(R.layout.item_hall_loaddata_before, mrlWrapper, false);
        }
        mrlWrapper.addView(mPreLoadingView);
        tv_missionDate = findViewById(R.id.tv_time_info);
        tv_missionRemainTask = findViewById(R.id.tv_remainingCount_info);
        //设置点击监听
        mRlReceiveDoneWrapper = findViewById(R.id.rl_receive_domisson_wrapper_missioninfo);
        mBtnReceiveDone = findViewById(R.id.btn_receive_domisson_missioninfo);
        // All three action areas start hidden; initBtnMission later shows one of them according to
        // the mission status.
        mRlReceiveDoneWrapper.setVisibility(View.GONE);

        mRlStatusDescWrapper = findViewById(R.id.rl_status_desc_wrapper_missioninfo);
        mTvStatusDesc = findViewById(R.id.tv_status_desc_missioninfo);
        mRlStatusDescWrapper.setVisibility(View.GONE);

        mFlUploadWrapper = findViewById(R.id.fl_upload_wrapper_missioninfo);
        mBtnUploadDone = findViewById(R.id.btn_upload_domission_missioninfo);
        mBtnUpload = findViewById(R.id.btn_upload_missioninfo);
        mFlUploadWrapper.setVisibility(View.GONE);

        //外层父布局-----用于状态图切换的时候 调用
        mrlBtnWrapper = findViewById(R.id.rl_btnwrapper_missioninfo);
        mRLWebWrapper = findViewById(R.id.rl_web_wrapper);
        mIvInfoAllShare = findViewById(R.id.iv_info_all_share);
    }

    @Override
    protected void initListener() {
        mBack.setOnClickListener(this);
        mBtnReceiveDone.setOnClickListener(this);
        mBtnReceiveDone.setOnTouchListener(this);
        mBtnUploadDone.setOnClickListener(this);
        mBtnUploadDone.setOnTouchListener(this);
        mBtnUpload.setOnClickListener(this);
        mBtnUpload.setOnTouchListener(this);
        // An empty listener makes the wrapper clickable, so taps on it are consumed there instead
        // of reaching views beneath it.
        mrlBtnWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                return;
            }
        });
        mIvInfoAllShare.setOnClickListener(this);
    }

    /**
     * The reward labels stay hidden until initAwardView finds a positive amount for their award
     * type.
     */
    private void inVisibleAwardView() {
        mtv_Cash_Amount.setVisibility(View.GONE);
        mtv_Integration_Amount.setVisibility(View.GONE);
        mtv_Coupon_Amount.setVisibility(View.GONE);
    }


    /**
     * Restores the identifiers that storeParamsBeforeFinish saved on an earlier destroy.
     * getIntentParams assigns the same fields from the launch intent.
     */
    @Override
    protected void initData() {
        //获取持久化的请求参数 并复制给Info Activity
        getRequestParamsFormSP();
    }


    /**
     * A shared key with several uses: the preferences key for the saved parameters, the cache file
     * name for the blurred background, and the tag handed to the login and binding callbacks and
     * to HallActivity.
     */
    private String MISSION_INFO_ACTIVITY = "mission_info_activity";
    /**
     * Container that WebViewManager fills with the mission's content list.
     */
    private RelativeLayout mRLWebWrapper;

    /***
     * 加载缓存中存下来的高斯图
     *
     */
    private void getGaussBitmapFormCacheAndSetGaussBg() {
        // When getGaussBgFromMissionHallExcute reports true, no cached bitmap is loaded.
        if (getGaussBgFromMissionHallExcute()) {
            return;
        }
        // Decoding a file is slow, so it runs on a plain background thread; only the background
        // change is posted to the main looper.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    //从本地读取bitmap
                    File file = new File(getCacheDir(), MISSION_INFO_ACTIVITY);
                    // decodeFile yields null for a missing or unreadable file. In that case
                    // nothing is posted and the background stays unchanged.
                    Bitmap gaussBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    if (gaussBitmap != null) {
                        //在主线程中执行修改ui
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // View.setBackground exists from API 16 on; older devices keep
                                // their default background.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    getWindow().getDecorView().setBackground(new BitmapDrawable(getResources(), gaussBitmap));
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

    /**
     * Reads the JSON snapshot that storeParamsBeforeFinish wrote under the MISSION_INFO_ACTIVITY
     * key. Only identifiers are restored, and the null check skips everything when nothing usable
     * was parsed.
     */
    private void getRequestParamsFormSP() {
        String hall_activity = (String) SharePreferenceUtil.getData(this, MISSION_INFO_ACTIVITY, "");
        MissionStoreSPParams params = JSON.parseObject(hall_activity, MissionStoreSPParams.class);
        if (params != null) {
            //先赋值 Activity Tag
            activityTag = params.getActivityTag();
            Logger.i(TAG, "MH_EXTERNAL_OPEN_INFO:  getRequestParamsFormSP  activityTag  ：" + activityTag);
            // UserId 和 useId  ---这里userId可能是空 需要判断
            appName = params.getAppName();
            missionId = params.getMissionId();
            userId = params.getReceiverId();
            appVersion = params.getAppVersion();
            // "-1" stands for no mission instance. Such a value leaves missionInstanceId as it
            // was, and the later content request then omits it.
            if (!TextUtils.equals(params.getMissionInstanceId(), "-1")) {
                missionInstanceId = params.getMissionInstanceId();
            }
        }
    }

    /**
     * 在onResume调用的方法
     * 首先判断网络状态---->进行加载数据
     * 判断是否有网络----->如果有网络判断数据有没有获取到----->如果没有获取到提示去刷新、有网直接加载数据
     */
    private void initMyData() {
        // Without a network no request is made: the loading view is swapped for the offline view
        // and sharing stays disabled.
        boolean networkAvailable = NetWorkUtils.isNetworkAvailable(getApplicationContext());
        if (networkAvailable) {
            // The content request requires appName. An empty value means neither the intent nor
            // the saved snapshot provided it.
            if (TextUtils.isEmpty(appName)) {
                ToastUtils.showToast(getApplicationContext(), "数据获取异常...");
            } else {
                setDataToAllView(appName, missionId, missionInstanceId, userId);
                InfoInitStoreUtils.cacheJaneLogos(this);
            }
        } else {
            //加载网络断开时没有数据的视图
            if (netOffView == null) {
                netOffView = LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.layout_hall_net_off, mrlWrapper, false);
            }
            //去掉刚开始的加载的等待动画
            if (mrlWrapper.indexOfChild(mPreLoadingView) != -1) {
                // The loading view must leave the old wrapper here, because initView adds it again
                // on retry and a view that has a parent cannot be added a second time.
                mrlWrapper.removeView(mPreLoadingView);
            }
            if (mrlWrapper.indexOfChild(netOffView) == -1) {
                mrlWrapper.addView(netOffView);
            }
            //刷新数据监听
            refreshDataNetOff();
            //提示信息
            ToastUtils.showToast(this, "当前网络不可用，请稍后再试");
            isShowMissionInfo = false;
        }
    }

    /***
     * 创建网络断开时的视图加载监听
     *
     */
    private void refreshDataNetOff() {
        //无网络提示监听
        try {
            // The listener is set again on the same view at every offline resume, so the last one
            // set handles the tap.
            netOffView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.i(TAG, "onClick: " + mrlWrapper.indexOfChild(netOffView));
                    // The view is removed from the current wrapper before initView replaces
                    // mrlWrapper. Otherwise it would stay attached to the discarded layout and
                    // could not be added to the new one.
                    if (mrlWrapper.indexOfChild(netOffView) != -1) {
                        mrlWrapper.removeView(netOffView);
                    }
                    // Retrying rebuilds the layout, listeners and toolbar, and reloads just as
                    // onResume does. The old WebView is released and the one-time content is
                    // filled again into the new layout.
                    destroyWebView();
                    isCreate = true;
                    initView();
                    initListener();
                    setupToolBar();
                    initMyData();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads identifiers from one of two sources: a "data" bundle from in-app navigation, or a
     * deep-link URI. The login and phone-binding return extras are checked afterwards, so their
     * userId and flags win over the first source. Each source resets both return flags first.
     */
    private void getIntentParams(Intent intent) {
        if (intent.hasExtra("data")) {
            setIsFromGZ(false, false);
            Bundle bundle = intent.getBundleExtra("data");
            String appName = bundle.getString("appName");
            String userId = bundle.getString("userId");
            String missionId = bundle.getString("missionId");
            String missionInstanceId = bundle.getString("missionInstanceId");
            String mission_activity_tag = bundle.getString("mission_activity_tag");
            appVersion = bundle.getString("appVersion");
            // Only the screen-view analytics differ between an opening from the hall and an
            // opening from elsewhere.
            if (TextUtils.equals(mission_activity_tag, "mission_hall_activity")) {
                SensorsStatistics.trackScreenView("P210_B01_M85_P02_L1");
            } else {
                SensorsStatistics.trackScreenView("P210_B01_M85_P09_L11");
                SensorsStatistics.trackElementClick("P210_B01_M85_P09_L11_F00");
            }
            // getInt and getBoolean yield 0 and false when these keys are absent, so no reward
            // dialog appears without them.
            scoreRecord = bundle.getInt("score");
            cashRecord = bundle.getInt("mh_cash");
            isHasAward = bundle.getBoolean("hasLog");
            //在todo的时候 需要的参数
            this.appName = appName;
            this.userId = userId;
            this.missionId = missionId;
            // "-1" marks a missing instance, in which case the field is left unchanged.
            if (!TextUtils.equals(missionInstanceId, "-1")) {
                this.missionInstanceId = missionInstanceId;
            }
            //从哪里过来的 赋值给 activityTag
            activityTag = mission_activity_tag;
            Logger.i(TAG,"getIntentParams: ----------------activityTag = " + mission_activity_tag);
            /*
              获取到参数之后  判断是不是从登录过来的  还是 从 bindmibole 过来的   然后进行做相关的处理
             */
        } else if (intent.getData() != null) {
            // missionhallforjane://missionInfo?missionId=..: the app is the one the scheme names, with this
            // package's version and the signed-in user, as the in-app route (ProtocolJumpAssist.openMissionInfo) sends them.
            Uri link = intent.getData();
            // A deep link carries only missionId. missionInstanceId is cleared so the content
            // request is made by mission id alone.
            setIsFromGZ(false, false);
            missionId = link.getQueryParameter("missionId");
            userId = Configure.getPocoUid();
            missionInstanceId = null;
            // For example, a scheme of missionhallforabc gives an appName of abc.
            appName = link.getScheme().replace("missionhallfor", "");
            try {
                // If the package lookup fails, appVersion keeps its earlier value, which may be
                // null. A null value makes setDataToViewOfNormal skip the content request.
                appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This tag makes onExitMissionInfo simply finish instead of opening another screen.
            activityTag = "mh_external_open_info";
        }

        // Reopened after login: the extra carries the user id, and the flag makes
        // executeMissionFromGZ press the mission button once the data is loaded.
        if (intent.hasExtra("gz_start_misson_activity_from_login_intent_key")) {
            userId = intent.getStringExtra("gz_start_misson_activity_from_login_intent_key");
            setIsFromGZ(true, false);
        }

        // Reopened after phone binding. A non-empty user id in the bundle replaces the current
        // one, and the success flag decides whether the mission button is pressed automatically.
        if (intent.hasExtra("gz_start_misson_activity_from_bindmobile_intent_key")) {
            Bundle bundle = intent.getBundleExtra("gz_start_misson_activity_from_bindmobile_intent_key");
            isBindMobileSuccess = bundle.getBoolean("mission_bindmobile_success");
            if (!TextUtils.isEmpty(bundle.getString("mission_bindmobile_userId"))) {
                userId = bundle.getString("mission_bindmobile_userId");
            }
            setIsFromGZ(false, true);
        }
    }

    @Override
    public void setupToolBar() {
        mToolBarTitle.setText("任务详情");
    }

    /**
     * 从网络获取各种数据并设置到相应的view上面
     */
    private void setDataToAllView(String appName, String missionId, String missionInstanceId, String userId) {
        // The two requests are independent, and their responses can arrive in either order.
        setDataToViewOfNormal(appName, missionId, missionInstanceId, userId);
        setDataToViewOfRule();
    }

    private void setDataToViewOfNormal(String appName, String missionId, String missionInstanceId, String userId) {
        // appVersion is checked here as well because both the request body and the signature
        // include it.
        if (TextUtils.isEmpty(appName) || TextUtils.isEmpty(appVersion)) {
            ToastUtils.showToast(getApplicationContext(), "请求参数异常，请稍后再试");
            if (mrlWrapper.indexOfChild(mPreLoadingView) != -1) {
                mrlWrapper.removeView(mPreLoadingView);
            }
            return;
        }
        // An empty string here means serialization failed inside getNormalRequestJson.
        String normalRequestJson = getNormalRequestJson(appName, missionId, missionInstanceId, userId);
        if (!TextUtils.isEmpty(normalRequestJson)) {
            getDataOfNormalFromNet(normalRequestJson);
        } else {
            ToastUtils.showToast(getApplicationContext(), "请求参数异常，请稍后再试");
            if (mrlWrapper.indexOfChild(mPreLoadingView) != -1) {
                mrlWrapper.removeView(mPreLoadingView);
            }
        }
    }

    private void setDataToViewOfRule() {
        String rulePostJson = getRulePostJson();
        if (rulePostJson != null) {
            getDataOfRuleFromNet(rulePostJson);
        }
    }

    private void getDataOfNormalFromNet(final String normalRequestJson) {
        Logger.d(TAG, "getDataOfNormalFromNet" + normalRequestJson);
        Logger.d(TAG, "getDataOfNormalFromNet" + HttpConstant.MISSION_CONTENT);
        try {
            // The callback hands over both the parsed bean and the raw JSON. The code below reads
            // the status code from the raw text and parses the bean again from it.
            OkHttpManager.getInstance().otherPostAsyncJson(HttpConstant.MISSION_CONTENT, normalRequestJson, new OtherOkHttpUICallback
                    .ResultCallback<MissionInfoBeanOfNormal>() {
                @Override
                public void onSuccess(MissionInfoBeanOfNormal infoBeanOfNormal, String json) {
                    // The loading view is removed first, so it disappears whatever the response
                    // holds.
                    if (mrlWrapper.indexOfChild(mPreLoadingView) != -1) {
                        mrlWrapper.removeView(mPreLoadingView);
                    }
                    try {
                        JSONObject jsonObject = JSON.parseObject(json);
                        Logger.d(TAG, "onSuccess: " + json);
                        if (jsonObject != null) {
                            // getIntValue yields 0 when code is absent, which falls into the
                            // default branch and shows nothing further.
                            int code = jsonObject.getIntValue("code");
                            switch (code) {
                                case 200:
                                    try {
                                        // A 200 code means the mission can be shown, but
                                        // initNormalView still checks the bean's own success flag
                                        // and data.
                                        MissionInfoBeanOfNormal missionInfoBeanOfNormal = JSON.parseObject(json, MissionInfoBeanOfNormal.class);
                                        if (missionInfoBeanOfNormal != null) {
                                            initNormalView(missionInfoBeanOfNormal);
                                            Logger.d(TAG, "onSuccess: data " + missionInfoBeanOfNormal.getData());
                                            Logger.d(TAG, "onSuccess: code " + missionInfoBeanOfNormal.getCode());
                                            Logger.d(TAG, "onSuccess: success " + missionInfoBeanOfNormal.isSuccess());
                                        } else {
                                            ToastUtils.showToast(getApplicationContext(), "抱歉，数据获取异常，请稍后再试");
                                            Logger.d(TAG, "onSuccess: infoBeanOfNormal 是空的  ");
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        ToastUtils.showToast(getApplicationContext(), "抱歉，数据获取异常，请稍后再试");
                                        Logger.d(TAG, "onSuccess: json 解析 异常  ");
                                    }
                                    break;
                                // Code 120 opens the prompt from onMissionNotExist and code 11030
                                // the prompt from onMissionNotSupportVersion. Both leave the page
                                // when dismissed.
                                case 120:
                                    onMissionNotExist();
                                    break;
                                case 11030:
                                    onMissionNotSupportVersion();
                                    break;
                                // Any other code leaves the page empty apart from the removed
                                // loading view.
                                default:
                                    break;
                            }
                        } else {
                            ToastUtils.showToast(getApplicationContext(), "抱歉，数据获取异常，请稍后再试");
                            Logger.d(TAG, "onSuccess: json obj is null ");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.d(TAG, "onSuccess: mission info 响应结果是一堆乱七八糟的东西");
                        ToastUtils.showToast(getApplicationContext(), "抱歉，数据获取异常，请稍后再试");
                    }
                }

                @Override
                public void onError(Call call, IOException e) {
                    // On a network failure the loading view goes away and a toast appears. The
                    // page stays as it is until the next resume reloads it.
                    if (mrlWrapper.indexOfChild(mPreLoadingView) != -1) {
                        mrlWrapper.removeView(mPreLoadingView);
                    }
                    ToastUtils.showToast(getApplicationContext(), "抱歉，数据获取异常，请稍后再试");
                    Logger.d(TAG, "onError: 走了 error ");
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 弹出不支持该版本任务的提示
     */
    private void onMissionNotSupportVersion() {
        // Shows error prompt type 5 over a blurred copy of the window. Dismissing it runs
        // onExitMissionInfo, so the user cannot stay on a page that has no content.
        InfoErrorPrompt infoErrorPrompt = new InfoErrorPrompt(this);
        infoErrorPrompt.setErrorType(5);
        infoErrorPrompt.show();
        //blur
        infoErrorPrompt.blurBackground(getWindow().getDecorView(), this);
        infoErrorPrompt.setDismissListener(new InfoErrorPrompt.IInfoErrorPromptListener() {
            @Override
            public void onDismiss() {
                onExitMissionInfo();
            }
        });
    }

    /***
     * 弹出任务过期的提示
     */
    private void onMissionNotExist() {
        // Works like onMissionNotSupportVersion but shows prompt type 4.
        InfoErrorPrompt infoErrorPrompt = new InfoErrorPrompt(this);
        infoErrorPrompt.setErrorType(4);
        infoErrorPrompt.show();
        //blur
        infoErrorPrompt.blurBackground(getWindow().getDecorView(), this);
        infoErrorPrompt.setDismissListener(new InfoErrorPrompt.IInfoErrorPromptListener() {
            @Override
            public void onDismiss() {
                onExitMissionInfo();
            }
        });
    }


    private void getDataOfRuleFromNet(final String rulePostJson) {
        try {
            // On failure nothing is shown, and the agreement text keeps its previous value.
            OkHttpManager.getInstance().postAsyncJson(HttpConstant.GETMISSION_RULES, rulePostJson, new OkHttpUICallback.ResultCallback<RuleBean>() {
                @Override
                public void onSuccess(RuleBean ruleBean) {
                    Logger.d(TAG + ">>>", "RuleBean" + ruleBean.toString());
                    initRuleView(ruleBean, rulePostJson);
                }

                @Override
                public void onError(Call call, IOException e) {
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private String getNormalRequestJson(String appName, String missionId, String missionInstanceId, String userId) {
        // Builds the signed content request. Each value goes into both the map used for the
        // signature and the bean that becomes the body, so the two always agree. Optional
        // identifiers are left out of both when empty.
        String jsonString = "";
        Map<String, String> params = new HashMap<>();
        InfoInitPostBean infoInitPostBean = new InfoInitPostBean();
        params.put(APP_NAME, appName);
        infoInitPostBean.setAppName(appName);
        if (!TextUtils.isEmpty(userId)) {
            params.put(RECEIVER_ID, userId);
            infoInitPostBean.setReceiverId(userId);
        }
        if (!TextUtils.isEmpty(missionId)) {
            params.put(MISSION_ID, missionId);
            infoInitPostBean.setMissionId(missionId);
        }
        if (!TextUtils.isEmpty(missionInstanceId)) {
            params.put(MISSION_INSTANCE_ID, missionInstanceId);
            infoInitPostBean.setMissionInstanceId(missionInstanceId);
        }
        // The same timestamp string goes into the signed map and into the body.
        String timestamp = String.valueOf(System.currentTimeMillis());
        params.put(HttpConstant.TIMESTAMP, timestamp);
        infoInitPostBean.setTimestamp(timestamp);

        params.put(SYSTEM, KeyConstant.SYSTEM);
        infoInitPostBean.setSystem(KeyConstant.SYSTEM);

        params.put(APP_VERSION, appVersion);
        infoInitPostBean.setAppVersion(appVersion);

        // The sign string is computed from every map entry added above, so any field added to the
        // bean must also go into the map before this line.
        String orderString = UrlEncryption.getUrl(params);
        infoInitPostBean.setSign(orderString);
        try {
            jsonString = JSON.toJSONString(infoInitPostBean);
        } catch (Exception e) {
            e.printStackTrace();
            // 返回的也是空字符串
        }
        // Returns "" when serialization fails, which setDataToViewOfNormal reports as a parameter
        // error.
        return jsonString;
    }

    private String getRulePostJson() {
        // Builds the signed rules request from paramType and a timestamp.
        String jsonString = "";
        Map<String, String> params = new HashMap<>();
        params.put("paramType", paramType);
        String timestamp = String.valueOf(System.currentTimeMillis());
        params.put(HttpConstant.TIMESTAMP, timestamp);
        String url = UrlEncryption.getUrl(params);
        // Right after construction, the bean's timestamp is set to the same string that was
        // signed.
        PostJsonOfRule infoInitPostBean = new PostJsonOfRule(paramType, url, String.valueOf(System.currentTimeMillis()));
        infoInitPostBean.setTimestamp(timestamp);
        jsonString = JSON.toJSONString(infoInitPostBean);
        Logger.i(TAG, "getRulePostJson :" + jsonString);
        return jsonString;
    }

    private void initNormalView(MissionInfoBeanOfNormal missionInfoBeanOfNormal) {
        if (mrlWrapper.indexOfChild(mPreLoadingView) != -1) {
            mrlWrapper.removeView(mPreLoadingView);
        }
        // A 200 response can still carry a false success flag or no data. That case shows a toast
        // and keeps sharing disabled.
        if (missionInfoBeanOfNormal != null && missionInfoBeanOfNormal.isSuccess() && missionInfoBeanOfNormal.getData() != null) {
            isShowMissionInfo = true;
            //给这些内容赋值是为了在点击事件中使用
            setMissionType(missionInfoBeanOfNormal.getData().getMissionType());
            setMissionStatus(missionInfoBeanOfNormal.getData().getStatus());
            setMissionId(missionInfoBeanOfNormal.getData().getId());
            // isCreate is set in onCreate and on the offline retry, and cleared here. The banner,
            // name, dates, rewards, remaining count, web content and the analytics map are filled
            // on the first successful load after that only. Status, share data and buttons below
            // are refreshed on every onResume.
            if (isCreate) {
                isCreate = false;
                sendGetMissionSensors(missionInfoBeanOfNormal);
                setBannerImgInfo(missionInfoBeanOfNormal);
                setMissionName(missionInfoBeanOfNormal);
                setMissionTime(missionInfoBeanOfNormal);
                setMissionAward(missionInfoBeanOfNormal);
                setMissionCount(missionInfoBeanOfNormal);
                setWebViewInfoContent(missionInfoBeanOfNormal);
            }
            // These three run on every successful load, so the link fields, the share link and the
            // buttons reflect the current status after returning from another screen.
            setMissionInfor(missionInfoBeanOfNormal);
            setShareParams(missionInfoBeanOfNormal);
            // executeMissionFromGZ, called right after this, reads the fields set above,
            // especially missionStatus.
            initBtnMission(missionInfoBeanOfNormal);
            //处理从登录或绑定手机号返回后的领取任务
            executeMissionFromGZ();
            //显示获得奖励的dialog
            showAwardDialog();
        } else {
            ToastUtils.showToast(getApplicationContext(), "数据获取异常，请稍后再试");
            isShowMissionInfo = false;
        }
    }

    private void setMissionInfor(MissionInfoBeanOfNormal missionInfoBeanOfNormal) {
        // The link fields drive continueDoMission: linkType and link are used for ad and CPA
        // missions, index and template for the action URI.
        linkType = missionInfoBeanOfNormal.getData().getLinkType();
        link = missionInfoBeanOfNormal.getData().getLink();
        index = missionInfoBeanOfNormal.getData().getIndex();
        template = missionInfoBeanOfNormal.getData().getTemplate();
        isUpload = missionInfoBeanOfNormal.getData().isIsUpload();
        isFinish = missionInfoBeanOfNormal.getData().isIsFinish();
        isUploaded = missionInfoBeanOfNormal.getData().isIsUploaded();
    }

    /**
     * 显示获取到奖励的dialog
     */
    private void showAwardDialog() {
        // Shown at most once per launch, after the first successful load that follows the launch
        // bundle.
        if (isHasAward) {
            RewardPrompt rewardPrompt = new RewardPrompt(this);
            rewardPrompt.show();
            rewardPrompt.blurBackground(getWindow().getDecorView(), this)
                    .showReward(cashRecord, scoreRecord);
            isHasAward = false;
        }
    }

    /**
     * 每次数据加载完成之后 接着做从登录界面调转过来的那段代码
     */
    private void executeMissionFromGZ() {
        // The automatic press only happens when the mission is not yet taken. The flag is cleared
        // either way, so the press is tried once per return.
        if (getIsFromLoginGZ()) {
            if (TextUtils.isEmpty(userId)) {
                setIsFromLoginGZ(false);
            } else {
                setIsFromLoginGZ(false);
                if (TextUtils.equals(missionStatus, STATUS_NULL)) {
                    onMissionBtnClicked();
                }
            }

        }
        // After binding, an unsuccessful binding only clears the flag.
        if (getIsFromBindGZ()) {
            if (!isBindMobileSuccess) {
                setIsFromBindGZ(false);
            } else {
                setIsFromBindGZ(false);
                if (TextUtils.equals(missionStatus, STATUS_NULL)) {
                    onMissionBtnClicked();
                }
            }
        }
    }


    public void setMissionType(String type) {
        // Setting the type also starts the phone-number prefetch for mall missions.
        this.missionType = type;
        mobileNumObtain(type, false);
    }

    private void mobileNumObtain(final String type, final boolean doMall) {
        // Only mall missions with a known user need the phone number. With doMall false the result
        // is only cached in mobileNum. With doMall true the mall opens as soon as the number
        // arrives, or a toast reports the failure.
        if (TextUtils.equals(type, TYPE_MALL) && !TextUtils.isEmpty(userId)) {
            UserTelNumObtainUtils utils = new UserTelNumObtainUtils();
            utils.getUserInfor(userId, new UserTelNumObtainUtils.ITelNumObtained() {
                @Override
                public void onTelNumObtained(UserInformation userInfor) {
                    if (userInfor != null && userInfor.getData() != null) {
                        mobileNum = userInfor.getData().getMobile();
                        if (doMall) {
                            openBeautyMall();
                        }
                    } else {
                        if (doMall) {
                            ToastUtils.showToast(getApplicationContext(), "哎呀，打开福利社失败了...");
                        }
                    }
                }
            });
        }
    }

    /**
     * 设置分享参数
     */
    private void setShareParams(MissionInfoBeanOfNormal missionInfoBeanOfNormal) {
        // Copies the share text, icon and page address from the response and rebuilds the share
        // links. missionId is replaced by the server's id, so later requests use that value.
        MissionInfoBeanOfNormal.DataBean data = missionInfoBeanOfNormal.getData();
        // share Params
        final String appHtmlUrl = data.getAppHtmlUrl();
        final String shareDesc = data.getShareDesc();
        final String shareTitle = data.getShareTitle();
        final String shareIcon = data.getShareIcon();
        Logger.i(TAG, "setShareParams: appHtmlUrl = " + appHtmlUrl + " shareDesc = " + shareDesc + " shareTitle = " + shareTitle + " shareIcon = " + shareIcon);
        // Arrives as an int, where -1 means no instance yet. In that case the stored id and the
        // share link keep their previous values.
        int missionInstanceId = data.getMissionInstanceId();
        this.appHtmlUrl = appHtmlUrl;
        this.shareTitle = shareTitle;
        this.shareDesc = shareDesc;
        this.shareImgUrl = shareIcon;
        if (!TextUtils.equals(String.valueOf(missionInstanceId), "-1")) {
            this.missionInstanceId = String.valueOf(missionInstanceId);
        }

        // Must run after appHtmlUrl is stored, because makeShareHtmlUrl reads that field.
        this.makeShareHtmlUrl(missionInstanceId);
        //存储下 shareicon的图片
        if (!TextUtils.isEmpty(shareIcon)) {
            // The icon is cached locally, and inviteShare later passes
            // ShareIconUtil.getShareIconPath to the share dialog. A failed store is only logged.
            try {
                ShareIconUtil.storeShareIcon(getApplicationContext(), shareIcon);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        mMissionName = data.getMissionName();
        missionId = String.valueOf(data.getId());
        // Built from the missionId that was updated just above.
        mInfoShareAllHtmlUrl = makeInfoShareAllHtmlUrl(missionId, "jane");
    }

    /**
     * @return 返回任务详情页的全域分享网页地址
     */
    private String makeInfoShareAllHtmlUrl(String missionId, String token) {
        // Appends missionId and appToken as a query string. For example, missionId 7 and token t
        // give the page address followed by ?missionId=7&appToken=t.
        StringBuilder b = new StringBuilder(HttpConstant.INFO_MISSION_SHARE_ALL_PAGE);
        return b.append("?" + "missionId=" + missionId + "&" + "appToken=" + token).toString();
    }

    /**
     * 设置banner 的图片
     */
    private void setBannerImgInfo(MissionInfoBeanOfNormal missionInfoBeanOfNormal) {
        // Leaves the banner empty when the response has no picture address.
        if (missionInfoBeanOfNormal == null || missionInfoBeanOfNormal.getData() == null || TextUtils.isEmpty(missionInfoBeanOfNormal.getData().getPic())) {
            return;
        } else {
            // Glide is given the application context, so the load is not tied to this activity's
            // lifecycle.
            Glide.with(getApplicationContext()).load(missionInfoBeanOfNormal.getData().getPic()).into(miv_Banner_Info);
            Logger.e(TAG, "setBannerImgInfo: banner img url = " + missionInfoBeanOfNormal.getData().getPic());
        }
    }

    private void setMissionAward(MissionInfoBeanOfNormal missionInfoBeanOfNormal) {
        // Each rule can reveal one label; a missing list and null entries are skipped.
        List<MissionInfoBeanOfNormal.DataBean.AwardRuleBean> awardRule = missionInfoBeanOfNormal.getData().getAwardRule();
        if (awardRule != null) {
            for (MissionInfoBeanOfNormal.DataBean.AwardRuleBean awardRuleBean : awardRule) {
                if (awardRuleBean != null) {
                    int awardType = awardRuleBean.getAwardType();
                    initAwardView(awardType, awardRuleBean);
                }
            }
        }
    }

    private void initAwardView(int awardType, MissionInfoBeanOfNormal.DataBean.AwardRuleBean awardRuleBean) {
        // Award type 2 shows the amount as points and type 3 as cash. Other types, and amounts of
        // zero or less, leave the labels hidden. For example, amount 50 with type 2 shows "50分".
        if (awardType == 2 && awardRuleBean.getAmount() > 0) {
            mtv_Integration_Amount.setVisibility(View.VISIBLE);
            mtv_Integration_Amount.setText(awardRuleBean.getAmount() + "分");
        }
        if (awardType == 3 && awardRuleBean.getAmount() > 0) {
            mtv_Cash_Amount.setVisibility(View.VISIBLE);
            mtv_Cash_Amount.setText(awardRuleBean.getAmount() + "元");
        }
    }

    private void setMissionName(MissionInfoBeanOfNormal missionInfoBeanOfNormal) {
        String missionName = missionInfoBeanOfNormal.getData().getMissionName();
        tv_MissionName.setText(missionName);
    }

    private void setMissionCount(MissionInfoBeanOfNormal missionInfoBeanOfNormal) {
        int totalSnapshot = missionInfoBeanOfNormal.getData().getTotalSnapshot();
        int availableCount = missionInfoBeanOfNormal.getData().getAvailableCount();
        // Shows the remaining places; for example, availableCount 12 gives "剩余 12 名".
        tv_missionRemainTask.setText(("剩余 " + availableCount) + " 名");
    }

    private void setMissionTime(MissionInfoBeanOfNormal missionInfoBeanOfNormal) {
        long startTime = missionInfoBeanOfNormal.getData().getBeginTime();
        long endTime = missionInfoBeanOfNormal.getData().getEndTime();
        Logger.i(TAG, "TIME>>>>" + startTime + ">>>>" + endTime);
        // Formatted in the device's default time zone and locale with the pattern year.month.day.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
        String startDate = simpleDateFormat.format(new Date(startTime));
        String endDate = simpleDateFormat.format(new Date(endTime));
        tv_missionDate.setText("时间 " + startDate + "-" + endDate);
    }

    private void setWebViewInfoContent(MissionInfoBeanOfNormal bean) {
        // WebViewManager renders the content list into mRLWebWrapper.
        WebViewManager webViewManager = new WebViewManager(this, mRLWebWrapper, bean.getData().getContentList());
        webViewManager.loadMissionDetail();
    }


    private void initRuleView(RuleBean ruleBean, String rulePostJson) {
        // Later entries with the same key overwrite earlier ones.
        if (ruleBean != null && ruleBean.isSuccess() && ruleBean.getData() != null) {
            for (int i = 0; i < ruleBean.getData().size(); i++) {
                if (ruleBean.getData().get(i) != null) {
                    RuleBean.DataBean dataBean = ruleBean.getData().get(i);
                    if (TextUtils.equals(dataBean.getParamKey(), TYPE_TEXT_AGREEMENT)) {
                        agreement = dataBean.getMissionParamValue();
                    } else if (TextUtils.equals(dataBean.getParamKey(), TYPE_URL_AGREEMENT)) {
                        agreementUrl = dataBean.getMissionParamValue();
                    }
                }
            }
            // Without agreement text, the rule view stays empty.
            if (!TextUtils.isEmpty(agreement)) {
                SpannableStringBuilder spannableString = new SpannableStringBuilder(agreement);
                // The clickable part runs from the first 《 to the last 》, both included. In "Read
                // 《Terms》 now" the indices are 5 and 11, so the span covers 5 up to 12.
                int indexLeft = agreement.indexOf("《");
                int indexRight = agreement.lastIndexOf("》");
                //只有找到书名号时才设置点击和颜色
                if (indexLeft >= 0 && indexRight > indexLeft) {
                    //添加点击事件
                    spannableString.setSpan(new ArgumentTextClick(), indexLeft, indexRight + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    //设置颜色
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), indexLeft, indexRight + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                // LinkMovementMethod is what delivers taps to the ClickableSpan.
                mtv_MissionRule.setMovementMethod(LinkMovementMethod.getInstance());
                mtv_MissionRule.setText(spannableString);
            }
        }
    }

    /**
     * Click target for the bracketed part of the agreement sentence.
     */
    private class ArgumentTextClick extends ClickableSpan {

        @Override
        public void onClick(View widget) {
            // Does nothing when the rules response had no "url" entry.
            if (!TextUtils.isEmpty(agreementUrl)) {
                Bundle bundle = new Bundle();
                bundle.putString(KeyConstant.AGREEMENT, agreementUrl);
                goToActivity(AgreementActivity.class, bundle);
                overridePendingTransitionEnter();
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Gives the link part gray text with no underline.
            ds.setColor(Color.parseColor("#6c6c6c"));
            ds.setUnderlineText(false);
        }
    }

    /**
     * 不会再使用
     */
    @Deprecated
    private void transferToJoinMission(String userId) {
        // Signs userId with a timestamp and posts the signature with the numeric user id. An empty
        // userId sends nothing, and Integer.valueOf below requires the id to be numeric.
        Map<String, String> params = new HashMap<>();
        params.put(USER_ID, userId);
        String timestamp = String.valueOf(System.currentTimeMillis());
        params.put(HttpConstant.TIMESTAMP, timestamp);
        String urlEncrytion = UrlEncryption.getUrl(params);
        String jsonString = "";
        if (!TextUtils.isEmpty(userId)) {
            int id = Integer.valueOf(userId);
            TransferToJoinMissionBean transferToJoinMissionBean = new TransferToJoinMissionBean(id, urlEncrytion);
            transferToJoinMissionBean.setTimestamp(timestamp);
            jsonString = JSON.toJSONString(transferToJoinMissionBean);
            Logger.i(TAG, "transferToJoinMission: jsonString = " + jsonString + " ; baseurl = " + HttpConstant.MISSION_INFO_APPEND_CHEAT_TO_INSTANCE);
            try {
                OkHttpManager.getInstance().postAsyncJson(HttpConstant.MISSION_INFO_APPEND_CHEAT_TO_INSTANCE, jsonString, new OkHttpUICallback.ResultCallback<TransferToJoinMission>() {
                    @Override
                    public void onSuccess(TransferToJoinMission transferToJoinMission) {
                        Logger.i(TAG, "transferToJoinMission  --------------------  onSuccess:  succuss");
                    }

                    @Override
                    public void onError(Call call, IOException e) {
                        Logger.i(TAG, "transferToJoinMission  -----------------  onError:  fail");
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


    }


    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Opens the photo picker for up to 9 images in a 3-column grid, with no camera tile and with
     * GIFs allowed. The chosen paths come back in onActivityResult.
     */
    private void startPickPhoto() {
        new PickPhotoView
                .Builder(this)
                .setPickPhotoSize(9)
                .setShowCamera(false)
                .setSpanCount(3)
                .setShowGif(true)
                .start();
    }


    public void setMissionStatus(String missionStatus) {
        this.missionStatus = missionStatus;
    }

    public void setMissionId(int missionId) {
        this.missionId = String.valueOf(missionId);
    }

    /**
     * Plays a shrink animation on press and a restore animation on release. Returning false every
     * time leaves the event to the view, so its click listener still fires.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.button_scale));
            return false;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.button_scale_up));
            return false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            return false;
        }
        return false;
    }

    /**
     * Chooses which action area to show from the mission's time window and status. The status
     * checks are separate ifs, but the values are distinct strings, so at most one branch matches.
     * A status that matches none leaves the visibility set by the previous call.
     */
    private void initBtnMission(final MissionInfoBeanOfNormal missionInfoBeanOfNormal) {
        long startTime = missionInfoBeanOfNormal.getData().getBeginTime();
        long endTime = missionInfoBeanOfNormal.getData().getEndTime();
        boolean missionTimeValidate = false;
        long currentSystemTime = System.currentTimeMillis();
        // The window includes both ends: with begin 1000 and end 2000, a current time of 2000
        // still counts as open.
        if (startTime <= currentSystemTime && endTime >= currentSystemTime) {
            missionTimeValidate = true;
        } else {
            missionTimeValidate = false;
        }
        if (missionTimeValidate) {
            //MissionStatus
            if (TextUtils.equals(missionStatus, STATUS_NULL)) {
                choiceShowWhichStatus(true, false, false);
                mBtnReceiveDone.setText("领取任务");
            }
            if (TextUtils.equals(missionStatus, STATUS_WAITING)) {
                // Without an upload step, a waiting mission can still be continued. Material
                // missions are the exception and only show the review text.
                if (!isUpload) {
                    if (TextUtils.equals(missionType, TYPE_MATERIAL)) {
                        choiceShowWhichStatus(false, true, false);
                        mTvStatusDesc.setText("任务结果待审核中");
                        mTvStatusDesc.setTextColor(Color.parseColor("#fffdc534"));
                    } else {
                        choiceShowWhichStatus(true, false, false);
                        mBtnReceiveDone.setEnabled(true);
                        mBtnReceiveDone.setBackgroundResource(R.drawable.bg_oval_normal_missioninfo_shape);
                        if (TextUtils.equals(missionType, TYPE_NEWER)) {
                            mBtnReceiveDone.setText("邀请分享");
                        } else {
                            mBtnReceiveDone.setText("去完成");
                        }
                    }
                } else {
                    choiceShowWhichStatus(false, true, false);
                    mTvStatusDesc.setText("任务结果待审核中");
                    mTvStatusDesc.setTextColor(Color.parseColor("#fffdc534"));
                }
            }
            if (TextUtils.equals(missionStatus, STATUS_SUCCESS)) {
                choiceShowWhichStatus(false, true, false);
                mTvStatusDesc.setText("任务已完成");
                mTvStatusDesc.setTextColor(Color.parseColor("#ffffffff"));
            }
            if (TextUtils.equals(missionStatus, STATUS_OFFLINE)) {
                choiceShowWhichStatus(false, true, false);
                mTvStatusDesc.setText("任务已结束");
                mTvStatusDesc.setTextColor(Color.parseColor("#ffffffff"));
                mRlStatusDescWrapper.setBackgroundColor(Color.parseColor("#ffbdbcbc"));
            }
            if (TextUtils.equals(missionStatus, STATUS_RUNNING)) {
                // Upload-based missions show the upload area; if proof was already uploaded, the
                // review text replaces it.
                if (isUpload) {
                    // The later call inside this branch wins, because choiceShowWhichStatus hides
                    // the other areas each time it runs.
                    choiceShowWhichStatus(false, false, true);
                    if (isUploaded) {
                        choiceShowWhichStatus(false, true, false);
                        mTvStatusDesc.setText("任务结果待审核中");
                        mTvStatusDesc.setTextColor(Color.parseColor("#fffdc534"));
                    } else {
                        if (isFinish) {
                            mBtnUpload.setEnabled(true);
                        } else {
                            mBtnUpload.setEnabled(true);
                        }
                        if (TextUtils.equals(missionType, TYPE_NEWER)) {
                            mBtnUploadDone.setText("邀请分享");
                        } else {
                            mBtnUploadDone.setText("去完成");
                        }
                    }
                } else {
                    choiceShowWhichStatus(true, false, false);
                    mBtnReceiveDone.setEnabled(true);
                    mBtnReceiveDone.setBackgroundResource(R.drawable.bg_oval_normal_missioninfo_shape);
                    if (TextUtils.equals(missionType, TYPE_NEWER)) {
                        mBtnReceiveDone.setText("邀请分享");
                    } else {
                        mBtnReceiveDone.setText("去完成");
                    }
                }
            }
            // A failed mission is offered the same actions as a running one, so the user can try
            // again.
            if (TextUtils.equals(missionStatus, STATUS_FAIL)) {
                if (isUpload) {
                    choiceShowWhichStatus(false, false, true);
                    if (isUploaded) {
                        choiceShowWhichStatus(false, true, false);
                        mTvStatusDesc.setText("任务结果待审核中");
                        mTvStatusDesc.setTextColor(Color.parseColor("#fffdc534"));
                    } else {
                        if (isFinish) {
                            mBtnUpload.setEnabled(true);
                        } else {
                            mBtnUpload.setEnabled(true);
                        }
                        if (TextUtils.equals(missionType, TYPE_NEWER)) {
                            mBtnUploadDone.setText("邀请分享");
                        } else {
                            mBtnUploadDone.setText("去完成");
                        }
                    }
                } else {
                    choiceShowWhichStatus(true, false, false);
                    mBtnReceiveDone.setEnabled(true);
                    mBtnReceiveDone.setBackgroundResource(R.drawable.bg_oval_normal_missioninfo_shape);
                    if (TextUtils.equals(missionType, TYPE_NEWER)) {
                        mBtnReceiveDone.setText("邀请分享");
                    } else {
                        mBtnReceiveDone.setText("去完成");
                    }
                }
            }
        } else {
            // Outside the time window no action is offered, and the text tells whether the mission
            // has not started yet or has ended.
            choiceShowWhichStatus(false, true, false);
            if (startTime > currentSystemTime) {
                mTvStatusDesc.setText("尚未开始敬请期待");
                mTvStatusDesc.setTextColor(Color.parseColor("#ffffffff"));
            }
            if (endTime < currentSystemTime) {
                mTvStatusDesc.setText("任务已结束");
                mTvStatusDesc.setTextColor(Color.parseColor("#ffffffff"));
                mRlStatusDescWrapper.setBackgroundColor(Color.parseColor("#ffbdbcbc"));
            }
        }
    }

    /**
     * Each true flag shows its area and hides the other two. When several flags are true the last
     * one checked wins, and when all are false nothing changes.
     */
    private void choiceShowWhichStatus(boolean receiveVis, boolean statusVis, boolean uploadVis) {
        if (receiveVis) {
            mRlReceiveDoneWrapper.setVisibility(View.VISIBLE);
            mRlStatusDescWrapper.setVisibility(View.GONE);
            mFlUploadWrapper.setVisibility(View.GONE);
        }
        if (statusVis) {
            mRlReceiveDoneWrapper.setVisibility(View.GONE);
            mRlStatusDescWrapper.setVisibility(View.VISIBLE);
            mFlUploadWrapper.setVisibility(View.GONE);
        }
        if (uploadVis) {
            mRlReceiveDoneWrapper.setVisibility(View.GONE);
            mRlStatusDescWrapper.setVisibility(View.GONE);
            mFlUploadWrapper.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The take/continue button and the continue button in the upload area both lead to the
        // same flow.
        if (id == R.id.btn_receive_domisson_missioninfo || id == R.id.btn_upload_domission_missioninfo) {
            //点击领取任务或者去完成
            onMissionBtnClicked();
        } else if (id == R.id.toolbar_back_wallet) {
            onExitMissionInfo();
        } else if (id == R.id.btn_upload_missioninfo) {
            // Upload is only allowed once the server marks the task as finished.
            if (isFinish) {
                SensorsStatistics.trackScreenView("P210_B01_M85_P07_L22");
                EventBus.getDefault().post(new MallTojiEvent("任务详情页---上传凭证", "1202076", 96));
                // Missing permissions are requested first, and the picker then starts from
                // onRequestPermissionsResult.
                if (permissionChecker.isLackPermissions(PERMISSIONS)) {
                    permissionChecker.requestPermissions();
                } else {
                    startPickPhoto();
                }
            } else {
                ToastUtils.showToast(getApplicationContext(), "请先去完成任务才可以上传凭证");
            }
        } else if (id == R.id.iv_info_all_share) {
            // The share dialog needs the mission name and the share address from a successful
            // load.
            if (isShowMissionInfo) {
                SensorsStatistics.trackElementClick("P210_B01_M85_P02_L1_F02");
                InfoAllShareDialog infoAllShareDialog = new InfoAllShareDialog(this);
                infoAllShareDialog.show();
                infoAllShareDialog.setMissionId(missionId);
                infoAllShareDialog.blurBackground(getWindow().getDecorView(), this);
                ShareValueHZCommon shareValueHZCommon = new ShareValueHZCommon();
                shareValueHZCommon.setShareTitle(mMissionName);
                shareValueHZCommon.setShareContent("任务名额限量发放，完成任务拿奖励哦");
                shareValueHZCommon.setShareLinkedUrl(mInfoShareAllHtmlUrl);
                infoAllShareDialog.setShareValue(shareValueHZCommon);
            } else {
                ToastUtils.showToast(this.getApplicationContext(), "当前网络不可用，请稍后再试");
            }
        }
    }

    /**
     * Without a user, the page hands over to the host's login callback with MISSION_INFO_ACTIVITY
     * as the tag and then closes. The return extras read in getIntentParams resume the flow
     * afterwards.
     */
    private void onMissionBtnClicked() {
        if (!TextUtils.isEmpty(userId)) {
            //首先判断是否绑定手机绑定了手机号码---弹出绑定手机号的窗口
            bindMobile(userId);
        } else {
            //调用onLoginListener准备去登录
            if (HallCallBack.getInstance().onLoginListener != null) {
                HallCallBack.getInstance().onLoginListener.onLogin(MISSION_INFO_ACTIVITY);
                overridePendingTransitionEnter();
                // destroyWebView runs here after finish. onDestroy calls it again, and that second
                // call returns at once because the field is already null.
                finish();
                destroyWebView();
            } else {
                ToastUtils.showToast(getApplicationContext(), "哎呀，登录出错啦...");
            }
        }
    }

    /**
     * Uses activityTag to decide where back leads. The hall gets a bundle with the identifiers,
     * the record list is opened fresh, and any other tag just finishes.
     */
    private void onExitMissionInfo() {
        EventBus.getDefault().post(new MallTojiEvent("任务详情页----返回（离开任务详情）", "1201159", 96));
        if (TextUtils.equals(activityTag, "mission_hall_activity")) {
            SensorsStatistics.trackElementClick("P210_B01_M85_P02_L1_F01");
            Logger.i(TAG, "MH_EXTERNAL_OPEN_INFO: 从任务大厅打开任务详情页");
            // The bundle carries the identifiers along with MISSION_INFO_ACTIVITY as the origin
            // tag.
            Bundle bundle = new Bundle();
            bundle.putString("userId", userId);
            bundle.putString("appName", appName);
            bundle.putString("mission_activity_tag", MISSION_INFO_ACTIVITY);
            bundle.putString("appVersion", appVersion);
            Intent intent = new Intent(MissionInfoActivity.this, HallActivity.class);
            intent.putExtra("mission_info_to_other_activity_intent_bundle_key", bundle);
            startActivity(intent);
            overridePendingTransitionExit();
            finish();
            destroyWebView();
        } else if (TextUtils.equals(activityTag, "mission_record_activity")) {
            Logger.i(TAG, "MH_EXTERNAL_OPEN_INFO: 从任务记录打开任务详情页");
            SensorsStatistics.trackElementClick("P210_B01_M85_P09_L11_F01");
            startActivity(new Intent(MissionInfoActivity.this, MissionRecordActivity.class));
            overridePendingTransitionExit();
            finish();
            destroyWebView();
        } else if (TextUtils.equals(activityTag, "mh_external_open_info")) {
            Logger.i(TAG, "MH_EXTERNAL_OPEN_INFO: 从外部打开任务详情页");
            finish();
            overridePendingTransitionExit();
            destroyWebView();
        } else {
            Logger.i(TAG, "MH_EXTERNAL_OPEN_INFO: 没有标志打开详情页");
            finish();
            overridePendingTransitionExit();
            destroyWebView();
        }

    }


    /**
     * Asks the server whether the user has a bound phone. The sign covers only userId and the
     * timestamp, because it is computed before it is put into the same map that becomes the query.
     */
    private void bindMobile(String userId) {
        Map<String, String> params = new HashMap<>();
        params.put(USER_ID, userId);
        params.put(HttpConstant.TIMESTAMP, String.valueOf(System.currentTimeMillis()));
        String urlEncrytion = UrlEncryption.getUrl(params);
        params.put(SIGN, urlEncrytion);
        try {
            OkHttpManager.getInstance().getAsync(HttpConstant.MISSION_INFO_BIND_MOBILE, params, new OkHttpUICallback.ResultCallback<BindMobileBean>() {
                @Override
                public void onSuccess(BindMobileBean bean) {
                    // A false success flag stops the flow with a toast.
                    if (!bean.isSuccess()) {
                        ToastUtils.showToast(getApplicationContext(), "哎呀，绑定手机号异常发生了...");
                    } else {
                        // A data value of false means no bound phone: the host's binding callback
                        // takes over and this page closes. getIntentParams reads the bindmobile
                        // extra when the page is opened again.
                        if (!bean.isData()) {
                            //如果没绑定手机号码则触发回调去绑定手机号
                            if (HallCallBack.getInstance().onBindMobileListener != null) {
                                HallCallBack.getInstance().onBindMobileListener.onBindMobile(MISSION_INFO_ACTIVITY);
                                overridePendingTransitionEnter();
                                finish();
                            } else {
                                ToastUtils.showToast(getApplicationContext(), "哎呀，绑定手机号出错啦...");
                            }
                        } else {
                            //如果已经绑定了手机号 则走以下逻辑
                            doMission(missionType, missionStatus);
                        }
                    }
                }

                @Override
                public void onError(Call call, IOException e) {
                    ToastUtils.showToast(getApplicationContext(), "当前网络不可用，请稍后再试");
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void doMission(String missionType, String missionStatus) {
        // A mission that has not been taken is taken now; any other status continues it.
        if (TextUtils.equals(missionStatus, STATUS_NULL)) {
            SensorsStatistics.trackElementClick("P210_B01_M85_P02_L1_F03");
            EventBus.getDefault().post(new MallTojiEvent("任务详情页----领取任务", "1201158", 96));
            receiveMission(userId, missionId, appName, DeviceUtils.getUniquePsuedoDeviceID(), appVersion);
            // Uses the analytics map filled on the first successful load.
            SensorsStatistics.track("take_mission", mapSensorsGetMission);

        } else {
            //添加任务记录
            continueDoMission(missionType);
            SensorsStatistics.trackScreenView("P210_B01_M85_P05_L2");
        }
    }

    /**
     * Builds the take_mission analytics properties. The dates use year-month-day with Chinese unit
     * characters in the default time zone.
     */
    public void sendGetMissionSensors(MissionInfoBeanOfNormal missionInfoBeanOfNormal) {
        long startTime = missionInfoBeanOfNormal.getData().getBeginTime();
        long endTime = missionInfoBeanOfNormal.getData().getEndTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
        String startDate = simpleDateFormat.format(new Date(startTime));
        String endDate = simpleDateFormat.format(new Date(endTime));

        this.mapSensorsGetMission = new HashMap<>();
        this.mapSensorsGetMission.put("mh_mission_ID", "" + missionInfoBeanOfNormal.getData().getId());
        this.mapSensorsGetMission.put("mission_type", missionInfoBeanOfNormal.getData().getMissionType());
        this.mapSensorsGetMission.put("mission_name", missionInfoBeanOfNormal.getData().getMissionName());
        this.mapSensorsGetMission.put("mission_time", startDate + "-" + endDate);
        Logger.i(TAG, "sendGetMissionSensors   :" + startDate + "-" + endDate);
    }

    /**
     * Records the click first and then runs the action for missionType. Failures while recording
     * are only logged, so the action still runs.
     */
    private void continueDoMission(String missionType) {
        try {
            ClickTaskRecord clickTaskRecord = new ClickTaskRecord();
            clickTaskRecord.clickGoTaskRecord(missionId, missionInstanceId, appName, DeviceUtils.getUniquePsuedoDeviceID(), appVersion, KeyConstant.SYSTEM);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SensorsStatistics.trackElementClick("P210_B01_M85_P05_L2_F00");
        if (TextUtils.equals(missionType, TYPE_NEWER)) {
            EventBus.getDefault().post(new MallTojiEvent("任务详情页----邀请分享（参与任务）", "1201230", 96));
            inviteShare();
        }
        if (TextUtils.equals(missionType, TYPE_FORM)) {
        }
        if (TextUtils.equals(missionType, TYPE_DISCOVER)) {
        }
        if (TextUtils.equals(missionType, TYPE_WELFARE)) {
        }
        // Ad missions with linkType "0" open the link in an external app and report the ad as
        // viewed at once. linkType "1" opens the in-app ad page and reports only when its success
        // callback fires. Other link types do nothing.
        if (TextUtils.equals(missionType, TYPE_VIDEO)) {
            EventBus.getDefault().post(new MallTojiEvent("任务详情页----去完成（广告任务）", "1201232", 96));
            if (TextUtils.equals(linkType, "0")) {
                if (!TextUtils.isEmpty(link)) {
                    Uri uri = Uri.parse(link);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    onDoingADMission();
                } else {
                    ToastUtils.showToast(getApplicationContext(), "哎呀，链接地址为空，广告任务跳转失败啦。。。");
                }
            } else if (TextUtils.equals(linkType, "1")) {
                if (!TextUtils.isEmpty(link)) {
                    Intent intent = new Intent(this, AdvertiseActivity.class);
                    intent.putExtra(KeyConstant.jane_inner_ad, link);
                    startActivity(intent);
                    //简单方法判断广告任务
                    IInfoManager.setInnerADSuccessListener(new IInfoManager.IInnerADSuccess() {
                        @Override
                        public void onInnerADSuccess() {
                            onDoingADMission();
                        }
                    });
                } else {
                    ToastUtils.showToast(getApplicationContext(), "哎呀，链接地址为空，广告任务跳转失败啦...");
                }
            }
        }
        if (TextUtils.equals(missionType, TYPE_EXPAND)) {
            // Builds an action URI from index and templateId in the response; for example, index 3
            // and template 9 give ...?index=3&templateId=9. The URI is then handed over through
            // EventBus and this activity closes.
            StringBuffer stringBuffer = new StringBuffer("jane://action_model/");
            stringBuffer.append("?" + "index=").append(index).append("&").append("templateId=").append(template);
            String missionJump = stringBuffer.toString().trim();
            Logger.i(TAG, "missionJump" + missionJump);
            MissionJumpTask missionRecordUploadTask = new MissionJumpTask(missionJump, 128);
            EventBus.getDefault().post(missionRecordUploadTask);
            EventBus.getDefault().post(new MallTojiEvent("任务详情页----去完成（互动任务）", "1201231", 96));
            finish();
            overridePendingTransitionEnter();
        }
        // The CPA link is either a web address, opened in a viewer, or a package name, shown in
        // the app market.
        if (TextUtils.equals(missionType, TYPE_CPA)) {
            String packageName = link;
            if (!TextUtils.isEmpty(packageName)) {
                if (HttpUtils.isHttpLink(packageName)) {
                    Uri uri = Uri.parse(packageName);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } else {
                    openMarket(packageName);
                }
            } else {
                ToastUtils.showToast(getApplicationContext(), "哎呀，链接为空，跳转失败啦...");
            }
            EventBus.getDefault().post(new MallTojiEvent("任务详情页----去完成（CPA）", "1202068", 96));

        }
        if (TextUtils.equals(missionType, TYPE_MALL)) {
            try {
                // The phone number comes from the prefetch started in setMissionType if it has
                // already arrived. Otherwise it is fetched now, and the mall opens once it
                // arrives.
                if (!TextUtils.isEmpty(mobileNum)) {
                    openBeautyMall();
                } else {
                    mobileNumObtain(TYPE_MALL, true);
                }
                EventBus.getDefault().post(new MallTojiEvent("任务详情页----去完成（商城任务）", "1202069", 96));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Material missions pass the receiver id and instance id through static fields of
        // CompleteUserMaterialUtil and reset isHadCompleted. They then post a jump task and close.
        if (TextUtils.equals(missionType, TYPE_MATERIAL)) {
            CompleteUserMaterialUtil.receiverId = userId;
            CompleteUserMaterialUtil.missionInstanceId = missionInstanceId;
            CompleteUserMaterialUtil.isHadCompleted = false;
            MissionJumpTask missionRecordUploadTask = new MissionJumpTask("", 256);
            EventBus.getDefault().post(missionRecordUploadTask);
            finish();
            overridePendingTransitionEnter();
        }
    }


    /**
     * 美业福利社
     */
    private void openBeautyMall() {

        // Launches the mall screen through an implicit action, passing the user id and phone
        // number. A failure to start, such as no matching activity, is only logged.
        try {
            Intent intent = new Intent();
            intent.setAction("beautymallForJaneHomePage");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("MH_TO_BM_USERID", userId);
            intent.putExtra("MH_TO_BM_TELNUMBER", mobileNum);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * @param packageName 应用程序包名
     */
    private void openMarket(String packageName) {
        // Opens the market page for a package; when no market app is installed, a toast is shown.
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToast(getApplicationContext(), "尚未安装应用市场");
        }
    }

    private void onDoingADMission() {
        // Needs a mission instance; without one, nothing is reported.
        if (!TextUtils.isEmpty(missionInstanceId)) {
            TellIsReadAdMission tellIsReadAdMission = new TellIsReadAdMission();
            tellIsReadAdMission.doingAdMission(userId, missionInstanceId);
        }
    }

    /**
     * Posts the take request, signed over system, mission, app, receiver, device, version and
     * timestamp. userId and missionId are parsed with Integer.valueOf, so both must be numeric.
     */
    private void receiveMission(String userId, String missionId, String appName, String deviceId, String appVersion) {
        Map<String, String> params = new HashMap<>();
        params.put(SYSTEM, KeyConstant.SYSTEM);
        params.put(MISSION_ID, String.valueOf(missionId));
        params.put(APP_NAME, appName);
        params.put(RECEIVER_ID, userId);
        params.put(DEVICE_ID, deviceId);
        params.put(APP_VERSION, appVersion);
        String timestamp = String.valueOf(System.currentTimeMillis());
        params.put(HttpConstant.TIMESTAMP, timestamp);
        String URLEncryption = UrlEncryption.getUrl(params);
        ReceiveMissionPostBean receiveMissionPostBean = new ReceiveMissionPostBean(Integer.valueOf(userId),Integer.valueOf(missionId),appName, URLEncryption, KeyConstant.SYSTEM,deviceId,appVersion);
        receiveMissionPostBean.setTimestamp(timestamp);
        String receiveMissionPostJson = JSON.toJSONString(receiveMissionPostBean);
        Logger.i(TAG, " receiveMissionPostJson = " + receiveMissionPostJson);
        try {
            OkHttpManager.getInstance().postAsyncJson(HttpConstant.MISSION_INFO_CREATE_MISSION_INSTANCE, receiveMissionPostJson, new OkHttpUICallback.ResultCallback<ReceiveMissionBean>() {
                @Override
                public void onSuccess(ReceiveMissionBean receiveMissionBean) {


                    if (receiveMissionBean != null) {
                        // The failure path and the success path are separate checks of the same
                        // flag.
                        if (!receiveMissionBean.isSuccess()) {
                            receiveMissionFailed(receiveMissionBean);
                        }

                        if (receiveMissionBean.isSuccess() && receiveMissionBean.getData() != null) {
                            // A -1 from the server leaves the stored instance id unchanged.
                            if (receiveMissionBean.getData().getMissionInstanceId() != -1) {
                                missionInstanceId = String.valueOf(receiveMissionBean.getData().getMissionInstanceId());
                            }
                            onMissionReceived(receiveMissionBean.getData().getMissionInstanceId(), receiveMissionBean.getData().getStatus());
                        }
                    } else {
                        ToastUtils.showToast(getApplicationContext(), "领取任务失败啦，请稍后再试");
                    }
                }

                @Override
                public void onError(Call call, IOException e) {
                    ToastUtils.showToast(getApplicationContext(), "当前网络不可用，请稍后再试");
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows an error prompt for code 11022, and also for 11028 on material missions; any other
     * code gets a toast. The button is then reset to its enabled take state so the user can try
     * again.
     */
    private void receiveMissionFailed(ReceiveMissionBean receiveMissionBean) {
        if (receiveMissionBean != null) {
            if (TextUtils.equals(missionType, TYPE_MATERIAL)) {
                if (receiveMissionBean.getCode() == 11028) {
                    InfoErrorPrompt infoErrorPrompt = new InfoErrorPrompt(this);
                    infoErrorPrompt.setErrorType(2);
                    infoErrorPrompt.show();
                    //blur
                    infoErrorPrompt.blurBackground(getWindow().getDecorView(), this);
                    infoErrorPrompt.setDismissListener(null);
                }
                else if (receiveMissionBean.getCode() == 11022) {
                    InfoErrorPrompt infoErrorPrompt = new InfoErrorPrompt(this);
                    infoErrorPrompt.setErrorType(1);
                    infoErrorPrompt.show();
                    //blur
                    infoErrorPrompt.blurBackground(getWindow().getDecorView(), this);
                    infoErrorPrompt.setDismissListener(null);
                } else {
                    ToastUtils.showToast(getApplicationContext(), "哎呀,领取任务出错啦，请稍后再试");
                }
            } else {
                if (receiveMissionBean.getCode() == 11022) {
                    InfoErrorPrompt infoErrorPrompt = new InfoErrorPrompt(this);
                    infoErrorPrompt.setErrorType(1);
                    infoErrorPrompt.show();
                    //blur
                    infoErrorPrompt.blurBackground(getWindow().getDecorView(), this);
                    infoErrorPrompt.setDismissListener(null);
                } else {
                    ToastUtils.showToast(getApplicationContext(), "哎呀,领取任务出错啦，请稍后再试");
                }
            }
            choiceShowWhichStatus(true, false, false);
            mBtnReceiveDone.setText("领取任务");
            mBtnReceiveDone.setEnabled(true);
            mBtnReceiveDone.setBackgroundResource(R.drawable.bg_oval_normal_missioninfo_shape);
            mBtnReceiveDone.setTextColor(0xFFffffff);
        }
    }

    /**
     * A PROCESSING status starts the retry loop through onReceiving. A real instance id switches
     * the mission to running, builds the share link and shows the continue or upload action. Both
     * checks can act on the same response.
     */
    private void onMissionReceived(int missionInstanceId, String status) {
        String STATUS_PROCESSING = "PROCESSING";
        if (TextUtils.equals(status, STATUS_PROCESSING)) {
            onReceiving();
        }
        if (missionInstanceId != -1) {
            missionStatus = STATUS_RUNNING;
            makeShareHtmlUrl(missionInstanceId);
            mBtnReceiveDone.setEnabled(true);
            mBtnReceiveDone.setBackgroundResource(R.drawable.bg_oval_normal_missioninfo_shape);
            mBtnReceiveDone.setTextColor(0xFFffffff);
            if (isUpload) {
                choiceShowWhichStatus(false, false, true);
                if (isFinish) {
                    mBtnUpload.setEnabled(true);
                } else {
                    mBtnUpload.setEnabled(true);
                }
                if (TextUtils.equals(missionType, TYPE_NEWER)) {
                    mBtnUploadDone.setText("邀请分享");
                } else {
                    mBtnUploadDone.setText("去完成");
                }
            } else {
                choiceShowWhichStatus(true, false, false);
                if (TextUtils.equals(missionType, TYPE_NEWER)) {
                    mBtnReceiveDone.setText("邀请分享");
                } else {
                    mBtnReceiveDone.setText("去完成");
                }
            }
        }
    }

    /**
     * Disables the button and gives it a pending look, then asks mHandler to repeat the take
     * request after 1000 ms. The retry goes through receiveMission again, so the loop continues
     * for as long as the server answers PROCESSING.
     */
    private void onReceiving() {
        mBtnReceiveDone.setEnabled(false);
        mBtnReceiveDone.setBackgroundResource(R.drawable.bg_oval_pressed_missioninfo_shape);
        mBtnReceiveDone.setText("领取中...");
        mBtnReceiveDone.setTextColor(0x66ffffff);
        mHandler.sendEmptyMessageDelayed(UPDATE_BTN_STATE_RECEIVE_MISSION, 1000);
    }

    /**
     * missionInstanceId   在创建任务成功，或者进入详情页面的时候在 onSuccess（）方法中赋值
     *
     * @param missionInstanceId
     */
    private void makeShareHtmlUrl(int missionInstanceId) {
        // Needs appHtmlUrl from a content response and a real instance. Otherwise shareLinkedUrl
        // keeps its previous value, which may be null.
        if (appHtmlUrl == null || missionInstanceId == -1) {
            return;
        } else {
            StringBuilder builder = new StringBuilder(appHtmlUrl);
            // For example, appHtmlUrl with id 42 becomes appHtmlUrl followed by
            // ?missionInstanceId=42.
            shareLinkedUrl = builder.append("?" + "missionInstanceId=" + missionInstanceId).toString();
        }
    }


    /**
     * Created by the field initializer during construction on the main thread, so retries run on
     * the UI thread. onDestroy clears any pending messages.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == UPDATE_BTN_STATE_RECEIVE_MISSION) {
                receiveMission(userId, missionId, appName, DeviceUtils.getUniquePsuedoDeviceID(), appVersion);
            }
        }
    };


    /**
     * 注册ContentObserver
     */
    private void registerContentObserver() {
        // Watches the SMS provider, including child URIs, for as long as the activity lives;
        // onDestroy unregisters it.
        Uri SMS_INBOX = Uri.parse("content://sms/");
        // This Handler makes onChange run on the main thread.
        mContentObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                // A change counts as a successful SMS share only within 20000 ms of
                // TimeManager.msg_start, and only once per start value. A share started 5 s ago
                // and not yet counted is logged once; one started 25 s ago is ignored.
                long diffSystemTime = System.currentTimeMillis() - TimeManager.msg_start;
                if (startTimeOfShare2MsgTemp != TimeManager.msg_start && diffSystemTime <= 20000) {
                    Logger.i(TAG, "短信分享成功");
                    startTimeOfShare2MsgTemp = TimeManager.msg_start;
                }
            }
        };
        ContentResolver resolver = getContentResolver();
        resolver.registerContentObserver(SMS_INBOX, true, mContentObserver);
    }

    /**
     * Pairs with the START event posted in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().post(new MHPageTojiEvent("任务详情页", BaseEvent.Action.END,
                80, this));
    }

    /**
     * Releases the web view, the SMS observer and any pending retries, saves the identifiers for
     * the next launch, and notifies iInfoDestory if one is set.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyWebView();
        getContentResolver().unregisterContentObserver(mContentObserver);
        // Saved here so that initData in the next instance can restore appName and the other
        // identifiers.
        storeParamsBeforeFinish();
        mHandler.removeCallbacksAndMessages(null);
        if (iInfoDestory != null) {
            iInfoDestory.onInfoDestory();
        }
    }

    /**
     * Detaches the web view from its parent before destroying it and then clears the field, so
     * later calls return without doing anything. Errors are only logged.
     */
    public void destroyWebView() {
        try {
            if (webView != null) {
                ViewParent parent = webView.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(webView);
                }
                webView.stopLoading();
                webView.getSettings().setJavaScriptEnabled(false);
                webView.clearHistory();
                webView.clearView();
                webView.removeAllViews();
                webView.destroy();
                webView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back goes through onExitMissionInfo so it leads to the screen recorded in activityTag.
     */
    @Override
    public void onBackPressed() {
        onExitMissionInfo();
    }

    /**
     * Serializes the current identifiers and activityTag under the MISSION_INFO_ACTIVITY
     * preferences key; getRequestParamsFormSP reads them back.
     */
    private void storeParamsBeforeFinish() {
        Logger.i(TAG, "MH_EXTERNAL_OPEN_INFO:  storeParamsBeforeFinish  activityTag  ：" + activityTag);
        MissionStoreSPParams missionStoreSPParams = new MissionStoreSPParams(userId, appName, missionId, missionInstanceId, activityTag, 0, appVersion);
        if (missionStoreSPParams != null) {
            SharePreferenceUtil.saveData(this, MISSION_INFO_ACTIVITY, JSON.toJSONString(missionStoreSPParams));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with request code 21793 carries the picked paths in the
        // "intent_img_list_select" extra; a missing or empty list is ignored.
        if (requestCode == 21793) {
            if (data != null) {
                final ArrayList<String> imgList = data.getStringArrayListExtra("intent_img_list_select");
                if (imgList != null && imgList != null && imgList.size() > 0) {
                    onPickPhotoFinished(imgList);
                }
            }
        }
    }

    /**
     * Request code 0 is the permission request. If every permission is granted the picker starts;
     * otherwise the checker shows its dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 0:
                if (permissionChecker.hasAllPermissionsGranted(grantResults)) {
                    // 如果权限全部同意，则执行下一步逻辑
                    startPickPhoto();
                } else {
                    // 权限拒绝，提示用户开启权限
                    permissionChecker.showDialog();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Uploads the picked images together with the mission identifiers; note that String.valueOf
     * turns a null id into the text "null". On success the page switches to the review state.
     */
    private void onPickPhotoFinished(ArrayList<String> imgList) {
        PhotoUploadDialog photoUploadDialog = new PhotoUploadDialog(this);
        photoUploadDialog.show();
        photoUploadDialog.blurBackground(getWindow().getDecorView(), this).uploadPhotos(imgList,
                String.valueOf(missionInstanceId),
                String.valueOf(userId),
                String.valueOf(missionId),
                appName);
        photoUploadDialog.setOnPhotoUploadSuccessListener(new PhotoUploadDialog.OnPhotoUploadSuccessListener() {
            @Override
            public void onPhotoUploadSuccess() {
                setUploadedPhotoWaitingStatus();
            }
        });
    }

    /**
     * Switches to the review state locally. missionStatus becomes WAITING, so a later click
     * continues the mission instead of taking it again.
     */
    private void setUploadedPhotoWaitingStatus() {
        missionStatus = STATUS_WAITING;
        choiceShowWhichStatus(false, true, false);
        mTvStatusDesc.setText("任务结果待审核中");
        mTvStatusDesc.setTextColor(Color.parseColor("#fffdc534"));
    }

    /**
     * Opens the share dialog for invite missions, using the cached icon path and shareLinkedUrl.
     * shareLinkedUrl stays null until a mission instance exists.
     */
    private void inviteShare() {
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.show();
        ShareValueHZCommon shareValueHZCommon = new ShareValueHZCommon(shareTitle, shareDesc, ShareIconUtil.getShareIconPath(getApplicationContext()), shareLinkedUrl);
        shareDialog.blurBackground(getWindow().getDecorView(), this).setShareValue(shareValueHZCommon)
                .setMissionId(missionId);
    }

    /***
     * @return 传出一个被高斯出来的个bitmap对象 可能有耗时
     */
    private Bitmap getGaussBitmap() {
        // Screenshots the window and blurs it on the calling thread, which can be slow.
        Bitmap srcBitmap = NewBlurHelper.takeScreenShot(getWindow().getDecorView());
        return NewBlurHelper.blur(srcBitmap, this);
    }

    /**
     * Sets both return flags together. Each launch source calls it, so stale flags from an earlier
     * intent do not remain.
     */
    private void setIsFromGZ(boolean isFromLoginGZ, boolean isFromGuizeBindMobile) {
        setIsFromLoginGZ(isFromLoginGZ);
        setIsFromBindGZ(isFromGuizeBindMobile);
    }

    private void setIsFromLoginGZ(boolean isFromLoginGZ) {
        this.isFromLoginGZ = isFromLoginGZ;
    }

    private boolean getIsFromLoginGZ() {
        return isFromLoginGZ;
    }

    private void setIsFromBindGZ(boolean isFromGZ) {
        this.isFromBindGZ = isFromGZ;
    }

    private boolean getIsFromBindGZ() {
        return isFromBindGZ;
    }

    /**
     * Callback fired from onDestroy.
     */
    public interface IInfoDestory {
        void onInfoDestory();
    }

    public IInfoDestory iInfoDestory;


    /**
     * Only one listener is kept; setting another replaces it.
     */
    public void setiInfoDestory(IInfoDestory infoDestory) {
        this.iInfoDestory = infoDestory;
    }

}
