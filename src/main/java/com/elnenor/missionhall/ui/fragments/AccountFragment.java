/*
 * Shows whether the wallet user has a withdrawal account bound, and routes either to binding or to
 * account management. initViews builds the views and adds a loading placeholder. loadData then
 * waits 400 ms and either queries the server or shows the offline layout. The query callback
 * switches among the add-account, bound-account and offline layouts, removing the placeholder each
 * time. Tapping add-account first checks phone binding, then opens ConfirmationFragmentV2 or hands
 * off to the host's bind-mobile listener. Tapping the bound account opens AccountManagerFragment
 * with the fetched data. isBound, set by the result handlers, picks which END event onDestroy
 * posts.
 */
package com.elnenor.missionhall.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnenor.hzbeautycommonlib.Statistics.BaseEvent;
import com.elnenor.hzbeautycommonlib.Statistics.BeautyMall.MallTojiEvent;
import com.elnenor.hzbeautycommonlib.Statistics.MHStatistics.MHPageTojiEvent;
import com.elnenor.hzbeautycommonlib.Statistics.MHStatistics.SensorsStatistics;
import com.elnenor.missionhall.Constant.HttpConstant;
import com.elnenor.missionhall.Constant.KeyConstant;
import com.elnenor.missionhall.R;
import com.elnenor.missionhall.callback.common.HallCallBack;
import com.elnenor.missionhall.model.wallet.FindWalletAccountBean;
import com.elnenor.missionhall.ui.activities.WalletActivity;
import com.elnenor.missionhall.utils.WithdrawAccountUtils;
import com.elnenor.missionhall.utils.common.Logger;
import com.elnenor.missionhall.utils.http.OkHttpManager;
import com.elnenor.missionhall.utils.http.OkHttpUICallback;
import com.elnenor.missionhall.utils.http.UrlEncryption;
import com.elnenor.missionhall.utils.hz_Iutil.JudgePhoneNum;
import com.elnenor.missionhall.utils.net.NetWorkUtils;
import com.elnenor.missionhall.utils.sp.SharePreferenceUtil;
import com.elnenor.missionhall.utils.toastUtils.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * 描 述：绑定支付宝账号界面
 */

public class AccountFragment extends HallBaseFragment implements View.OnClickListener {

    public static final String TAG = AccountFragment.class.getSimpleName();
    /**
     * Created on the first tap of the account row and reused afterwards; it receives fresh data
     * and a fresh backdrop on each tap.
     */
    private AccountManagerFragment accountManagerFragment;
    /**
     * Data from the last successful query, passed to AccountManagerFragment; it is null until such
     * a result arrives.
     */
    FindWalletAccountBean.DataBean accountData;
    private ImageView backButton;
    private TextView titleText;
    private View loadingView;
    private FrameLayout loadingContainer;
    private List<Integer> pendingIds = new ArrayList<>();

    /**
     * Keeps the last non-empty phone number from the phone-binding check; an empty phone leaves
     * the previous value in place.
     */
    private String phoneNumber;

    private String userId;
    private String withdrawType = "ALIPAY";
    /**
     * True after a non-empty account is shown and false after the add-account layout is shown;
     * only onDestroy reads it.
     */
    private boolean isBound;

    private LinearLayout addAccountLayout;
    private LinearLayout alipayAccountLayout;
    private LinearLayout netOffLayout;
    private TextView alipayAccountText;
    /**
     * Created once and reused, like accountManagerFragment.
     */
    private ConfirmationFragmentV2 confirmationFragment;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // userId is read here, before any view exists, so it is ready when loadData runs. The cast
        // requires the host to be a WalletActivity.
        WalletActivity walletActivity = ((WalletActivity) getActivity());
        userId = walletActivity.getWalletUserId();
        rootView = inflater.inflate(R.layout.fragment_account, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must run first because loadData and setListeners both use the views it finds.
        initViews();
        loadData();
        setListeners();
    }

    @Override
    protected void initViews() {
        addAccountLayout = (LinearLayout) rootView.findViewById(R.id.ll_add_count);
        backButton = (ImageView) rootView.findViewById(R.id.toolbar_back_wallet);
        titleText = (TextView) rootView.findViewById(R.id.toolbar_title_coupon);
        titleText.setText("提现账号");
        alipayAccountLayout = (LinearLayout) rootView.findViewById(R.id.ll_alipay_account_wallet);
        alipayAccountText = (TextView)rootView.findViewById(R.id.tv_alipay);

        // The placeholder is inflated into the container and stays until a result or the offline
        // branch removes it. All three content layouts start hidden, so only the placeholder
        // shows.
        loadingContainer = (FrameLayout) rootView.findViewById(R.id.fl_root_account_wallet);
        netOffLayout = (LinearLayout) rootView.findViewById(R.id.layout_netoff_account_wallet);
        loadingView = LayoutInflater.from(getContext())
                .inflate(R.layout.item_loaddata_before, loadingContainer, false);
        loadingContainer.addView(loadingView);
        addAccountLayout.setVisibility(View.GONE);
        alipayAccountLayout.setVisibility(View.GONE);
        netOffLayout.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        SensorsStatistics.trackScreenView("P210_B01_M84_P07_L1");

    }

    @Override
    protected void loadData() {
        if (NetWorkUtils.isNetworkAvailable(getContext())) {
            // Both branches use the same 400 ms delay, so the placeholder is visible for at least
            // that long. The Handler is created on the main thread, where fragment callbacks run,
            // so the runnables can touch views.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    queryBindAccount();
                }
            }, 400);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Removes the placeholder only while it is still attached, since another path
                    // may already have removed it.
                    if (loadingContainer.indexOfChild(loadingView) != -1)
                        loadingContainer.removeView(loadingView);
                    netOffLayout.setVisibility(View.VISIBLE);
                }
            }, 400);

        }
    }

    /**
     * Sends a GET request with the user id (when non-empty), the type, the timestamp and the sign
     * as parameters. The sign is computed from the map before it is added, so it covers the other
     * entries but not itself.
     */
    private void queryBindAccount() {
        String timeStamp = String.valueOf(System.currentTimeMillis());
        HashMap<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(userId)) {
            map.put(KeyConstant.POST_USERID, userId);
        }

        map.put(KeyConstant.POST_WITHDRAWTYPE, withdrawType);
        map.put(HttpConstant.TIMESTAMP, timeStamp);
        String sign = UrlEncryption.getUrl(map);
        map.put(KeyConstant.POST_SIGN, sign);
        try {
            // 判断是否绑定了提现账号
            OkHttpManager.getInstance().getAsync(HttpConstant.WALLET_IS_BIND_ACCOUNT, map, new OkHttpUICallback.ResultCallback<FindWalletAccountBean>() {
                @Override
                public void onSuccess(FindWalletAccountBean result) {
                    handleResult(result);
                }

                private void handleResult(FindWalletAccountBean result) {
                    if (result != null) {
                        // Code 30003 shows the add-account layout and code 200 goes to
                        // showAccount. Any other code, or a null result, changes nothing, so the
                        // loading placeholder stays visible.
                        switch (result.getCode()) {
                            case 30003:
                                showAddAccount();
                                break;
                            case 200:
                                showAccount(result);
                                break;
                            default:
                                break;
                        }
                    }
                }

                @Override
                public void onError(Call call, IOException exception) {
                    // On a network error every content layout is hidden and the offline layout is
                    // shown; tapping it retries.
                    if (loadingContainer.indexOfChild(loadingView) != -1)
                        loadingContainer.removeView(loadingView);
                    alipayAccountLayout.setVisibility(View.GONE);
                    addAccountLayout.setVisibility(View.GONE);
                    netOffLayout.setVisibility(View.VISIBLE);
                }

            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void showAccount(FindWalletAccountBean result) {
        // With no data the method returns and leaves the layout as it is. A 200 response with an
        // empty account number goes to the add-account layout instead.
        if (result == null || result.getData() == null){
            return;
        }
        accountData = result.getData();
        String accountNumber = result.getData().getWithdrawAccount();
        if (!TextUtils.isEmpty(accountNumber)) {
            // The masked text is set first, then isBound, then the START event for the account
            // page. Only after that is the placeholder removed and the account row alone made
            // visible.
            showMaskedAccount(accountNumber);
            isBound = true;
            EventBus.getDefault().post(new MHPageTojiEvent("提现账号", BaseEvent.Action.START, 80, getContext()));
            if (loadingContainer.indexOfChild(loadingView) != -1)
                loadingContainer.removeView(loadingView);
            netOffLayout.setVisibility(View.GONE);
            addAccountLayout.setVisibility(View.GONE);
            alipayAccountLayout.setVisibility(View.VISIBLE);
        } else {
            showAddAccount();
        }
    }

    /**
     * Counterpart of showAccount: it posts START for the binding flow, clears isBound and shows
     * only the add-account row.
     */
    private void showAddAccount() {
        EventBus.getDefault().post(new MHPageTojiEvent("绑定提现账号流程", BaseEvent.Action.START, 80, getContext()));
        isBound = false;
        if (loadingContainer.indexOfChild(loadingView) != -1)
            loadingContainer.removeView(loadingView);
        netOffLayout.setVisibility(View.GONE);
        alipayAccountLayout.setVisibility(View.GONE);
        addAccountLayout.setVisibility(View.VISIBLE);
    }

    private void showMaskedAccount(String accountNumber) {
        // The account is shown only in the form that WithdrawAccountUtils.transformWithdrawAccount
        // returns.
        String ac = WithdrawAccountUtils.transformWithdrawAccount(accountNumber);
        alipayAccountText.setText(ac);
    }


    @Override
    protected void setListeners() {
        // One handler serves all four views; onClick tells them apart by id.
        addAccountLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        alipayAccountLayout.setOnClickListener(this);
        netOffLayout.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_add_count) {
            // Both navigation taps check connectivity first and only show a toast when offline.
            if (NetWorkUtils.isNetworkAvailable(getContext())) {
                SensorsStatistics.trackElementClick("P210_B01_M84_P07_L1_F00");
                // 收集点击埋点数据
                EventBus.getDefault().post(new MallTojiEvent("绑定提现账号流程----添加支付宝账号","1201181",96));
                checkPhoneAndBind(userId);

            } else {
                ToastUtils.showToast(getContext(), "当前网络不可用，请稍后再试");
            }
        } else if (v.getId() == R.id.toolbar_back_wallet) {
            SensorsStatistics.trackElementClick("P210_B01_M84_P07_L1_F02");
            replaceFragmentAnimated(new WalletHomepageFragment());
        } else if (v.getId() == R.id.ll_alipay_account_wallet) {
            if (NetWorkUtils.isNetworkAvailable(getContext())) {
                if (accountManagerFragment == null) {
                    accountManagerFragment = new AccountManagerFragment();
                }
                SensorsStatistics.trackElementClick("P210_B01_M84_P07_L1_F01");
                // The blurred capture of this screen is taken before the replace, while this page
                // is still displayed.
                accountManagerFragment.setBlurredBackground(captureBlurredScreen());
                accountManagerFragment.setAccountData(accountData);
                // This path passes this class's name as the tag. The confirmation path instead
                // passes an empty tag and sets the previous tag on the fragment itself.
                replaceFragment(R.id.fl_fragment_container, accountManagerFragment,
                        6661, getClass().getSimpleName());
            } else {
                ToastUtils.showToast(getContext(), "当前网络不可用，请稍后再试");
            }

        } else if (v.getId() == R.id.layout_netoff_account_wallet) {
            // A retry rebuilds the loading state: initViews finds the views again, adds a fresh
            // placeholder and hides all layouts, then loadData starts over. The listeners set
            // earlier stay attached because the same view objects are found again.
            initViews();
            loadData();
        }
    }

    /**
     * Does nothing when userId is empty. If a phone is bound, it opens the confirmation page with
     * this class's name and the phone number. Otherwise it records the route in shared preferences
     * and asks the host's bind-mobile listener to take over, then finishes the activity. If no
     * listener is registered, it shows a toast instead.
     */
    private void checkPhoneAndBind(String userId) {
        if (!TextUtils.isEmpty(userId)) {
            JudgePhoneNum.judgeIsBindPhone(userId, new JudgePhoneNum.JudgePhoneListener() {
                @Override
                public void isBindPhone(boolean isbindPhone, String phone) {
                    Logger.i(TAG, "isBindPhone: " + isbindPhone + " 电话号码  :" + phone);

                    if (isbindPhone) {
                        if (!TextUtils.isEmpty(phone)){
                            phoneNumber = phone;
                        }

                        if (confirmationFragment == null) {
                            confirmationFragment = new ConfirmationFragmentV2();
                        }

                        confirmationFragment.setPreviousFragmentTag(AccountFragment.class.getSimpleName());
                        confirmationFragment.setPhoneNumber(phoneNumber);
                        replaceFragment(R.id.fl_fragment_container, confirmationFragment, 6661, "");
                    } else {
                        // The route value is stored before the hand-off and the finish.
                        SharePreferenceUtil.saveData(getContext(), "wallet_road", "missionhall_account_fragmnet");
                        // 跳转绑定手机号
                        HallCallBack.OnBindMobileListener onBindMobileListener = HallCallBack.getInstance().onBindMobileListener;
                        if (onBindMobileListener != null){
                            onBindMobileListener.onBindMobile("mission_wallet_activity");
                            getActivity().finish();
                        }else {
                            ToastUtils.showToast(getContext(),"哎呀，绑定手机号出错啦，请稍后再试");
                        }
                    }
                }
            });
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Posts END for the page whose START was recorded last: the account page when isBound is
        // true, otherwise the binding flow. The binding flow is also chosen when no query result
        // ever arrived.
        if (isBound == true){
            EventBus.getDefault().post(new MHPageTojiEvent("提现账号", BaseEvent.Action.END, 80, getContext()));
        }else {
            EventBus.getDefault().post(new MHPageTojiEvent("绑定提现账号流程", BaseEvent.Action.END, 80, getContext()));
        }
    }
}
