/*
 * Hosts the wallet screens in one fragment container and picks which fragment to show from launch
 * extras and saved preferences. onCreate first restores the user id, app name, app version and the
 * hall and mall flags from the JSON stored under "mission_wallet_activity". It then lets the
 * intent extras override those values, and only after that inflates the layout and adds a
 * fragment. The same fields are written back to that preference key in onSaveInstanceState and
 * onDestroy, so a later launch without extras still has a user and an app name. The dialogs in
 * this package read the user id through getWalletUserId.
 */
package com.elnenor.missionhall.ui.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.elnenor.missionhall.Constant.KeyConstant;
import com.elnenor.missionhall.R;
import com.elnenor.missionhall.callback.common.HallCallBack;
import com.elnenor.missionhall.model.interact_gz.MissionStoreSPParams;
import com.elnenor.missionhall.ui.fragments.AccountFragment;
import com.elnenor.missionhall.ui.fragments.ConfirmationFragmentV2;
import com.elnenor.missionhall.ui.fragments.RemainingFragment;
import com.elnenor.missionhall.ui.fragments.WalletHomepageFragment;
import com.elnenor.missionhall.utils.common.Logger;
import com.elnenor.missionhall.utils.sp.SharePreferenceUtil;
import com.alibaba.fastjson.JSON;

import java.io.File;

public class WalletActivity extends HallBaseActivity {
    private static final String TAG = WalletActivity.class.getSimpleName();
    private FrameLayout flFmCon;
    /**
     * True when the bind-mobile bundle was the last start bundle processed; initMyData then
     * restores a stored sub-screen instead of the wallet homepage.
     */
    private boolean isGZStart;
    private String userId;
    private String appName;
    private boolean isBindMobileSuccess;
    /**
     * Set only from the mission-info bundle, and null when that extra is absent.
     */
    private String activityTag;
    private String appVersion;
    private boolean isShowHall;
    private boolean isShowMall;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences are read before the intent so that extras, when present, overwrite the
        // stored values.
        getRequestParamsFormSP();
        Intent intent = getIntent();
        getIntentParams(intent);
        // The layout must exist before initMyData adds a fragment into fl_fragment_container.
        initMyView();
        initMyData();
    }


    private void initMyView() {
        setContentView(R.layout.activity_wallet);
        flFmCon = (FrameLayout) findViewById(R.id.fl_fragment_container);
    }
    /**
     * Chooses the first fragment. In the bind-mobile flow with success, it shows
     * ConfirmationFragmentV2 and tells it which screen came before. Without success, it reopens
     * the screen stored under "wallet_road". In every other case it adds WalletHomepageFragment.
     */
    private void initMyData() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (getIsGZStart()) {
            if (isBindMobileSuccess) {
                ConfirmationFragmentV2 confirmationFragment = new ConfirmationFragmentV2();

                // An empty or unmatched wallet_road value leaves the previous-fragment tag unset
                // on the confirmation fragment.
                String storageRoad = (String) SharePreferenceUtil.getData(WalletActivity.this, "wallet_road", "");
                if (TextUtils.equals("missionhall_remaining_fragment",storageRoad)) {
                    confirmationFragment.setPreviousFragmentTag(RemainingFragment.class.getSimpleName());
                }
                // The comparison is exact, so this literal, spelled "fragmnet", is the only value
                // that selects AccountFragment.
                if (TextUtils.equals("missionhall_account_fragmnet",storageRoad)) {
                    confirmationFragment.setPreviousFragmentTag(AccountFragment.class.getSimpleName());
                }

                transaction.add(R.id.fl_fragment_container, confirmationFragment).commit();
            } else {
                //获取上次存储的子fragment 标签
                String storageRoad = (String) SharePreferenceUtil.getData(WalletActivity.this, "wallet_road", "");
                // If the stored value matches neither literal, no fragment is added and the
                // container stays empty.
                if (TextUtils.equals("missionhall_remaining_fragment",storageRoad)) {
                    transaction.add(R.id.fl_fragment_container, new RemainingFragment()).commit();
                }
                if (TextUtils.equals("missionhall_account_fragmnet",storageRoad)) {
                    transaction.add(R.id.fl_fragment_container, new AccountFragment()).commit();
                }
            }
        } else {
            // Both branches add the same fragment under the tag "WalletHomepageActivity", which is
            // the name findFragmentByTag needs to find it.
            if (TextUtils.equals("mission_hall_activity",activityTag)) {
                transaction.add(R.id.fl_fragment_container, new WalletHomepageFragment(), "WalletHomepageActivity").commit();
            } else {
                WalletHomepageFragment walletHomepageFragment = new WalletHomepageFragment();
                transaction.add(R.id.fl_fragment_container, walletHomepageFragment, "WalletHomepageActivity").commit();
            }
        }
    }

    /*获取intent中的appName和userId
    1，通过获取Intent对象并通过Bundle类中KEY获取appName和userId
    2，Log记录参数*/
    private void getIntentParams(Intent intent) {
        // 通过intent获取app配置数据
        if (intent.hasExtra("data")) {
            // Each of the three bundles that is present sets isGZStart, so the last one processed
            // wins. Example: with both the bind-mobile and the mission-info bundles present,
            // isGZStart ends up false.
            setIsGZStart(false);
            Bundle bundle = intent.getBundleExtra("data");
            String userId = bundle.getString("userId");
            String appName = bundle.getString("appName");
            // Missing keys read as false, so a data bundle without the flags hides both hall and
            // mall, overwriting any values restored from preferences.
            boolean showHall = bundle.getBoolean(KeyConstant.SHOW_HALL);
            boolean showMall = bundle.getBoolean(KeyConstant.SHOW_MALL);
            // appVersion is assigned directly, so a bundle without it sets the field to null even
            // when preferences held a version.
            appVersion = bundle.getString("appVersion");
            setShowHall(showHall);
            setShowMall(showMall);
            setUserId(userId);
            setAppName(appName);
            Logger.i(TAG, "getIntentParams-----: appName = " + appName + " : userId = " + userId);
        }
        //绑定手机
        if (intent.hasExtra("gz_start_misson_activity_from_bindmobile_intent_key")) {
            Bundle bundle = intent.getBundleExtra("gz_start_misson_activity_from_bindmobile_intent_key");
            // A missing key reads as false, which sends initMyData to the stored sub-screen rather
            // than the confirmation fragment.
            isBindMobileSuccess = bundle.getBoolean("mission_bindmobile_success");
            // The bind-mobile user id replaces the current one only when it is non-empty;
            // otherwise the id from preferences or the data bundle stays.
            if (!TextUtils.isEmpty(bundle.getString("mission_bindmobile_userId"))) {
                setUserId(bundle.getString("mission_bindmobile_userId"));
            }
            setIsGZStart(true);
        }

        if (intent.hasExtra("mission_info_to_other_activity_intent_bundle_key")) {
            Bundle bundle = intent.getBundleExtra("mission_info_to_other_activity_intent_bundle_key");
            activityTag = bundle.getString("mission_activity_tag");
            setIsGZStart(false);

        }
    }

    /**
     * The base-class hooks are left empty because this activity does its setup in initMyView and
     * initMyData, called from onCreate.
     */
    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListener() {
    }

    @Override
    public void setupToolBar() {
    }

    /**
     * Returns null until initMyView has run inside onCreate.
     */
    public FrameLayout getFlFmCon() {
        return flFmCon;
    }

    /*1，获取本地存储的图片
    2，将文件转化成bitmap
    3，在主线程中处理UI操作*/
    private void getGaussBitampFormCacheAndSetGaussBg() {
        //获取缓存的图片并设为背景
        if (!getGaussBgFromMissionHallExcute()) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        File file = new File(getCacheDir(), "mission_wallet_activity");
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        if (bitmap != null) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (Build.VERSION.SDK_INT >= 16) {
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
    private Bitmap getGaussBg() {
        File file = new File(getCacheDir(), "mission_wallet_activity");
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    //从SP中获取appName和userId
    private void getRequestParamsFormSP() {
        // An empty string is the default when nothing is stored; the null check below covers the
        // case where parsing produces no object.
        String spParams = (String) SharePreferenceUtil.getData(this, "mission_wallet_activity", "");
        MissionStoreSPParams params = JSON.parseObject(spParams, MissionStoreSPParams.class);
        if (params != null) {
            String appName = params.getAppName();
            String receiverId = params.getReceiverId();
            // A null appName or receiverId leaves the current field as it is, while appVersion and
            // both flags are copied unconditionally.
            if (appName != null) {
                setAppName(appName);
            }
            if (receiverId != null) {
                setUserId(receiverId);
            }
            appVersion = params.getAppVersion();
            isShowHall = params.isShowHall;
            isShowMall = params.isShowMall;
        }
    }

    private void setAppName(String appName) {

        this.appName = appName;
    }

    private void setUserId(String userId) {

        this.userId = userId;
    }

    /**
     * Returns the stored receiver id unless an intent bundle replaced it; DialogAccountManager
     * sends this value as the user id in its delete request.
     */
    public String getWalletUserId() {
        return userId;
    }

    public String getAppName() {
        return appName;
    }

    private void setIsGZStart(boolean isGZStart) {
        this.isGZStart = isGZStart;
    }

    /**
     * Read by initMyData and reflects whichever start bundle getIntentParams processed last.
     */
    public boolean getIsGZStart() {
        return isGZStart;
    }

    public boolean isShowHall() {
        return isShowHall;
    }

    public void setShowHall(boolean showHall) {
        isShowHall = showHall;
    }

    public boolean isShowMall() {
        return isShowMall;
    }

    public void setShowMall(boolean showMall) {
        isShowMall = showMall;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Storing here as well as in onDestroy keeps the saved values current if the process ends
        // after the state save without onDestroy running.
        storeParamsBeforeFinish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        storeParamsBeforeFinish();
    }

    private void storeParamsBeforeFinish() {
        // Only the user id, app name, version and the two flags carry data; the other constructor
        // slots are written as null and 0, and getRequestParamsFormSP reads back only the stored
        // fields.
        SharePreferenceUtil.saveData(this, "mission_wallet_activity", JSON.toJSONString(new MissionStoreSPParams(getWalletUserId(), getAppName(), null, null, null, 0, appVersion, isShowHall(), isShowMall())));
    }

    /**
     * When a listener is registered on HallCallBack, the back press goes to it and this activity
     * does not finish itself.
     */
    @Override
    public void onBackPressed() {
        /*WalletActivity中的back键点击事件交给已注册的监听处理，未注册时直接关闭
         */
        if (HallCallBack.getInstance().onWalletActivityBackPressedListener != null){
            HallCallBack.getInstance().onWalletActivityBackPressedListener.onWalletActivityBackPressed();
        }else{
            finish();
            HallCallBack.getInstance().onWalletActivityBackPressedListener =null;

        }

    }

    public String getAppVersion() {
        return appVersion;
    }
}
