package com.elnenor.missionhall.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elnenor.missionhall.Constant.HttpConstant;
import com.elnenor.missionhall.Constant.KeyConstant;
import com.elnenor.missionhall.R;
import com.elnenor.missionhall.callback.common.HallCallBack;
import com.elnenor.missionhall.model.interact_gz.MissionStoreSPParams;
import com.elnenor.missionhall.utils.common.Logger;
import com.elnenor.missionhall.utils.http.OkHttpManager;
import com.elnenor.missionhall.utils.http.OkHttpUICallback;
import com.elnenor.missionhall.utils.http.UrlEncryption;
import com.elnenor.missionhall.utils.net.NetWorkUtils;
import com.elnenor.missionhall.utils.newBlurUtil.NewBlurHelper;
import com.elnenor.missionhall.utils.sp.SharePreferenceUtil;
import com.elnenor.missionhall.utils.toastUtils.ToastUtils;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;

/**
 * The mission hall: lists the missions the server offers and leads to a mission's detail, the
 * mission record and the wallet. Its start parameters come in the "data" bundle (appName, userId,
 * appVersion) and are stored, so a return without them (from the record) restores them.
 */
public class HallActivity extends HallBaseActivity implements View.OnClickListener {

    private static final String TAG = "HallActivity";
    private static final String ACTIVITY_TAG = "mission_hall_activity";

    private String appName;
    private String userId;
    private String appVersion;

    private ViewGroup flContent;
    private LinearLayout llMissions;
    private View loadingView;
    private View netOffView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mission_hall);
        findViewById(R.id.iv_back_hall).setOnClickListener(this);
        findViewById(R.id.tv_record_hall).setOnClickListener(this);
        findViewById(R.id.tv_wallet_hall).setOnClickListener(this);
        flContent = (ViewGroup) findViewById(R.id.fl_content_hall);
        llMissions = (LinearLayout) findViewById(R.id.ll_missions_hall);
        readParams(getIntent());
        loadMissions();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        readParams(intent);
        loadMissions();
    }

    private void readParams(Intent intent) {
        MissionStoreSPParams stored = JSON.parseObject((String) SharePreferenceUtil.getData(this, ACTIVITY_TAG, ""), MissionStoreSPParams.class);
        if (stored != null) {
            appName = stored.getAppName();
            userId = stored.getReceiverId();
            appVersion = stored.getAppVersion();
        }
        // the home and the hall's screens pass "data"; the wallet's "earn rewards" passes "wallet_to_hall"
        Bundle bundle = intent.hasExtra("data") ? intent.getBundleExtra("data") : intent.getBundleExtra(KeyConstant.WALLET_TO_HALL);
        if (bundle != null) {
            appName = bundle.getString("appName");
            userId = bundle.getString("userId");
            appVersion = bundle.getString(KeyConstant.appVersion);
        }
        if (intent.hasExtra("gz_start_misson_activity_from_login_intent_key")) {
            userId = intent.getStringExtra("gz_start_misson_activity_from_login_intent_key");
        }
        SharePreferenceUtil.saveData(this, ACTIVITY_TAG, JSON.toJSONString(
                new MissionStoreSPParams(userId, appName, null, null, ACTIVITY_TAG, 0, appVersion)));
        Logger.i(TAG, "readParams: appName = " + appName + " ; userId = " + userId);
    }

    private void loadMissions() {
        removeStateViews();
        llMissions.removeAllViews();
        if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
            ToastUtils.showToast(getApplicationContext(), "当前网络不可用，请稍后再试");
            showNetOff();
            return;
        }
        loadingView = LayoutInflater.from(this).inflate(R.layout.item_hall_loaddata_before, flContent, false);
        flContent.addView(loadingView);

        HashMap<String, String> params = new HashMap<>();
        params.put("appName", appName == null ? "" : appName);
        params.put("userId", userId == null ? "" : userId);
        params.put("appVersion", appVersion == null ? "" : appVersion);
        String timestamp = String.valueOf(System.currentTimeMillis());
        params.put(HttpConstant.TIMESTAMP, timestamp);
        JSONObject post = new JSONObject();
        post.putAll(params);
        post.put(KeyConstant.POST_SIGN, UrlEncryption.getUrl(params));
        try {
            OkHttpManager.getInstance().postAsyncJson(HttpConstant.MISSIONS, post.toJSONString(), new OkHttpUICallback.ResultCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject result) {
                    removeStateViews();
                    JSONArray missions = result == null ? null : result.getJSONArray(KeyConstant.BASE_DATA);
                    if (result == null || result.getIntValue("code") != 200 || missions == null) {
                        ToastUtils.showToast(getApplicationContext(), "数据获取异常，请稍后再试");
                        showNetOff();
                        return;
                    }
                    showMissions(missions);
                }

                @Override
                public void onError(Call call, IOException e) {
                    Logger.e(TAG, "loadMissions: " + e);
                    removeStateViews();
                    ToastUtils.showToast(getApplicationContext(), "数据获取异常，请稍后再试");
                    showNetOff();
                }
            });
        } catch (IOException e) {
            removeStateViews();
            showNetOff();
        }
    }

    private void showMissions(JSONArray missions) {
        for (int i = 0; i < missions.size(); i++) {
            final JSONObject mission = missions.getJSONObject(i);
            TextView item = (TextView) LayoutInflater.from(this).inflate(R.layout.item_mission_hall, llMissions, false);
            item.setText(mission.getString("missionName"));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMission(mission.getString("id"));
                }
            });
            llMissions.addView(item);
        }
    }

    private void openMission(String missionId) {
        if (TextUtils.isEmpty(userId)) {
            askLogin();
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("appName", appName);
        bundle.putString("userId", userId);
        bundle.putString("missionId", missionId);
        bundle.putString("mission_activity_tag", ACTIVITY_TAG);
        bundle.putString("appVersion", appVersion);
        keepGaussBg();
        goToActivity(MissionInfoActivity.class, bundle);
        overridePendingTransitionEnter();
    }

    /** The host app shows its login; after it, the hall is started again with the user's id. */
    private void askLogin() {
        if (HallCallBack.onLoginListener != null) {
            HallCallBack.onLoginListener.onLogin(ACTIVITY_TAG);
            finish();
        } else {
            ToastUtils.showToast(getApplicationContext(), "哎呀，登录出错啦...");
        }
    }

    private void showNetOff() {
        if (netOffView == null) {
            netOffView = LayoutInflater.from(this).inflate(R.layout.layout_hall_net_off, flContent, false);
            netOffView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadMissions();
                }
            });
        }
        flContent.addView(netOffView);
    }

    private void removeStateViews() {
        if (loadingView != null) flContent.removeView(loadingView);
        if (netOffView != null) flContent.removeView(netOffView);
    }

    /** Hands the hall's blurred picture to the next screen as its background. */
    private void keepGaussBg() {
        setHallGaussBg(NewBlurHelper.blur(NewBlurHelper.takeScreenShot(getWindow().getDecorView()), this));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back_hall) {
            finish();
            overridePendingTransitionExit();
        } else if (id == R.id.tv_record_hall || id == R.id.tv_wallet_hall) {
            if (TextUtils.isEmpty(userId)) {
                askLogin();
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("appName", appName);
            bundle.putString("userId", userId);
            bundle.putString("appVersion", appVersion);
            bundle.putString("mission_activity_tag", ACTIVITY_TAG);
            keepGaussBg();
            if (id == R.id.tv_record_hall) {
                goToActivity(MissionRecordActivity.class, bundle);
            } else {
                Intent intent = new Intent(this, WalletActivity.class);
                bundle.putBoolean(KeyConstant.SHOW_HALL, true);
                intent.putExtra("data", bundle);
                Bundle tag = new Bundle();
                tag.putString("mission_activity_tag", ACTIVITY_TAG);
                intent.putExtra("mission_info_to_other_activity_intent_bundle_key", tag);
                startActivity(intent);
            }
            overridePendingTransitionEnter();
        }
    }

    @Override
    protected void onDestroy() {
        setHallGaussBg(null);
        super.onDestroy();
    }
}
