/*
 * Shows the user's wallet balance and the entry point for withdrawing it. After the activity is
 * created, it reads the user id from WalletActivity and shows a loading overlay. It then either
 * fetches data after a short delay or shows an offline layout. loadData sends two signed
 * asynchronous requests, one for the balance and one asking whether a withdraw account is bound.
 * The balance reply fills balance and balanceLoaded, and the account reply reveals the content and
 * sets hasBoundAccount. A debounced tap on the withdraw row either opens a reused WithdrawFragment
 * or shows the unbind dialog. Any request failure shows the offline layout, and tapping it reruns
 * initViews.
 */
package com.elnenor.missionhall.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnenor.hzbeautycommonlib.Statistics.BaseEvent;
import com.elnenor.hzbeautycommonlib.Statistics.BeautyMall.MallTojiEvent;
import com.elnenor.hzbeautycommonlib.Statistics.MHStatistics.MHPageTojiEvent;
import com.elnenor.hzbeautycommonlib.Statistics.MHStatistics.SensorsStatistics;
import com.elnenor.missionhall.Constant.HttpConstant;
import com.elnenor.missionhall.Constant.KeyConstant;
import com.elnenor.missionhall.R;
import com.elnenor.missionhall.model.wallet.FindWalletAccountBean;
import com.elnenor.missionhall.model.wallet.WalletInfoBean;
import com.elnenor.missionhall.ui.activities.WalletActivity;
import com.elnenor.missionhall.ui.dialogs.DialogUnbindAccount;
import com.elnenor.missionhall.utils.MoneyUtils;
import com.elnenor.missionhall.utils.http.OkHttpManager;
import com.elnenor.missionhall.utils.http.OkHttpUICallback;
import com.elnenor.missionhall.utils.http.UrlEncryption;
import com.elnenor.missionhall.utils.net.NetWorkUtils;
import com.elnenor.missionhall.utils.toastUtils.ToastUtils;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class RemainingFragment extends HallBaseFragment implements View.OnClickListener {

    private static final String TAG = "RemainingFragment";
    /**
     * Last balance from the server; it is passed to WithdrawFragment each time that fragment is
     * opened.
     */
    private double balance;
    /**
     * Reset at the start of each loadData and set true only by a successful balance reply. This
     * stops WithdrawFragment from being opened with the default 0.0 or a value left over from an
     * earlier load.
     */
    private boolean balanceLoaded = false;
    private TextView moneyText;
    private ImageView backButton;
    private RelativeLayout withdrawalWalletLayout;
    /**
     * 到账账户
     */
    private String withdrawAccount;
    private String userId;
    /**
     * 用于查询提现渠道是否已绑定账户
     */
    private FindWalletAccountBean accountBean;
    /**
     * Sent as the withdraw channel in the binding query, and it is the only channel queried here.
     */
    private String withdrawType = "ALIPAY";
    private WithdrawFragment withdrawFragment;
    private RelativeLayout rootLayout;
    private View loadingView;
    private LinearLayout moneyWithdrawalLayout;
    private LinearLayout netOffLayout;
    /**
     * Time of the last accepted tap on the withdraw row. It is compared against CLICK_INTERVAL_MS
     * and updated only when a tap is accepted.
     */
    private long lastClickTime = 0;
    public static final int CLICK_INTERVAL_MS = 2000;
    /**
     * 用来标记是已经绑定账户，true已绑定
     */
    private boolean hasBoundAccount = false;
    private TextView labelText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Kept in the shared rootView field because initViews looks up every child view through
        // it.
        rootView = inflater.inflate(R.layout.fragment_remaining, container, false);


        return rootView;
    }

    //界面绑定生命周期初始化数据
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must be read before initViews, since initViews can start loadData, and both requests
        // send this id.
        userId = ((WalletActivity) getActivity()).getWalletUserId();
        //初始化 控件变量
        initViews();
        //初始化监听
        setListeners();
    }

    @Override
    protected void initViews() {
        withdrawalWalletLayout = (RelativeLayout) rootView.findViewById(R.id.rl_withdrawal_remian_wallet);
        moneyText = (TextView) rootView.findViewById(R.id.remaining_tv_money);
        backButton = (ImageView) rootView.findViewById(R.id.bt_back);
        moneyWithdrawalLayout = (LinearLayout) rootView.findViewById(R.id.ll_parent_money_withdrawal);
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.rl_root_remain_fragment);
        // A fresh overlay is inflated and added on every call, including retries from the offline
        // layout. The field always points to the newest one, which is the one later removed.
        loadingView = LayoutInflater.from(getContext()).inflate(R.layout.item_loaddata_before, rootLayout, false);
        rootLayout.addView(loadingView);
        // The content stays hidden until the account query succeeds. The balance reply alone does
        // not reveal it.
        moneyWithdrawalLayout.setVisibility(View.GONE);

        //网络不好的情况，界面展示
        netOffLayout = (LinearLayout) rootView.findViewById(R.id.layout_netoff_remain_wallet);
        netOffLayout.setVisibility(View.GONE);
        //根据网络状态加载数据或展示断网界面
        if (NetWorkUtils.isNetworkAvailable(getContext())) {
            //如果有网，进行网络请求
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadData();//网络请求耗时操作
                }
            }, 400);

        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The presence check makes removal harmless when the overlay is already gone.
                    // This matters because two requests and the delayed task can each try to
                    // remove it.
                    if (rootLayout.indexOfChild(loadingView) != -1) {
                        rootLayout.removeView(loadingView);
                    }
                    //1.网络请求状态页面展示
                    netOffLayout.setVisibility(View.VISIBLE);
                    //2.监听以重新加载业务
                    setRetryClickListener();
                }
            }, 300);
        }
    }

    @Override
    public void onResume() {
        // The base class hides the soft keyboard here. The page START event that follows is paired
        // with an END event on each pause.
        super.onResume();
        //统计-页面如可见界面
        EventBus.getDefault().post(new MHPageTojiEvent("余额页面", BaseEvent.Action.START, 80, getContext()));
        //神策统计
        SensorsStatistics.trackScreenView("P210_B01_M84_P02_L1");
    }

    @Override
    protected void loadData() {
        // Cleared before the requests go out, so a reload that fails leaves withdrawal blocked
        // rather than trusting the old balance.
        balanceLoaded = false;
        queryBalance();
        //进行账户是否绑定的查询
        String timestamp = String.valueOf(System.currentTimeMillis());
        HashMap<String, String> params = new HashMap<>();
        params.put(KeyConstant.POST_USERID, userId);
        params.put(KeyConstant.POST_WITHDRAWTYPE, withdrawType);
        params.put(HttpConstant.TIMESTAMP, timestamp);
        // The signature is computed over the other three parameters and then added, so the sign
        // parameter itself is not signed. It must stay the last entry put.
        String sign = UrlEncryption.getUrl(params);
        params.put(KeyConstant.POST_SIGN, sign);
        queryBindAccount(params);
    }

    /**
     * 查询以绑定的账号
     *
     * @param params
     */
    private void queryBindAccount(HashMap<String, String> params) {

        try {
            OkHttpManager.getInstance().getAsync(HttpConstant.WALLET_IS_BIND_ACCOUNT, params, new OkHttpUICallback.ResultCallback<FindWalletAccountBean>() {
                @Override
                public void onSuccess(FindWalletAccountBean object) {
                    handleAccountResult(object);
                }

                public void handleAccountResult(FindWalletAccountBean bean) {
                    if (rootLayout.indexOfChild(loadingView) != -1) {
                        rootLayout.removeView(loadingView);
                    }
                    moneyWithdrawalLayout.setVisibility(View.VISIBLE);
                    //当前仅实现支付宝渠道
                    if (bean == null) {
                        ToastUtils.showToast(getContext(), "数据获取异常，请稍后再试");
                        return;
                    }
                    // Code 200 counts as bound only if the account string is non-empty. Code 30003
                    // means unbound. Any other code leaves hasBoundAccount unchanged, and it
                    // starts as false.
                    switch (bean.getCode()) {
                        //账户信息可用
                        case 200:
                            //绑定信息
                            withdrawAccount = bean.getData() != null ? bean.getData().getWithdrawAccount() : null;
                            //可能在200时候会出现withdraw为空的情况
                            hasBoundAccount = !TextUtils.isEmpty(withdrawAccount);
                            break;
                        //账户未绑定
                        case 30003:
                            hasBoundAccount = false;
                            break;
                    }


                }

                @Override
                public void onError(Call call, IOException e) {
                    // An account-query failure replaces the overlay with the offline layout, and
                    // the content layout stays hidden.
                    e.printStackTrace();
                    if (rootLayout.indexOfChild(loadingView) != -1) {
                        rootLayout.removeView(loadingView);
                    }
                    netOffLayout.setVisibility(View.VISIBLE);
                    setRetryClickListener();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取余额,并显示界面
     */
    private void queryBalance() {

        String timestamp = String.valueOf(System.currentTimeMillis());
        HashMap<String, String> params = new HashMap<String, String>();
        // 传进去的参数

//////////签名规则按照字典序来
        if (!TextUtils.isEmpty(userId)) {//已登录
            params.put(KeyConstant.POST_USERID, String.valueOf(userId));
        }

        params.put(HttpConstant.TIMESTAMP, timestamp);

        //签名
        String sign = UrlEncryption.getUrl(params);
        //签名
        params.put(KeyConstant.POST_SIGN, sign);

        try {
            OkHttpManager.getInstance().getAsync(HttpConstant.WALLET_REMAIN_MONEY, params, new OkHttpUICallback.ResultCallback<WalletInfoBean>() {

                @Override
                public void onSuccess(WalletInfoBean object) {
                    //查询账户余额
                    handleBalanceResult(object);
                }

                public void handleBalanceResult(WalletInfoBean walletInfoBean) {

                    if (walletInfoBean == null) {
                        Toast.makeText(getContext(), "获取数据失败，请稍后再试", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Data, code 200 and the success flag are all required. Otherwise a toast is
                    // shown, balance keeps its old value and balanceLoaded stays false.
                    if (walletInfoBean != null && walletInfoBean.getData() != null
                            && walletInfoBean.getCode() == 200 && walletInfoBean.isSuccess()) {
                        double remainMoney = walletInfoBean.getData().getBalance();
                        //进行数据传递
                        balance = remainMoney;
                        balanceLoaded = true;
                        moneyText.setText(MoneyUtils.dealMoney(remainMoney));


                    } else {
                        //数据异常处理
                        ToastUtils.showToast(getContext(), "获取数据失败，请稍后再试");
                    }
                }

                @Override
                public void onError(Call call, IOException e) {
                    // Shows the offline layout with its retry listener and removes the loading view.
                    if (rootLayout.indexOfChild(loadingView) != -1) {
                        rootLayout.removeView(loadingView);
                    }
                    netOffLayout.setVisibility(View.VISIBLE);
                    setRetryClickListener();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void setListeners() {

        //点击返回按钮
        backButton.setOnClickListener(this);

        //点击可提现金额
        withdrawalWalletLayout.setOnClickListener(this);
    }

    /**
     * Reached from onClick only when hasBoundAccount is true. That flag is set only together with
     * a non-empty withdrawAccount, so the account and balance are passed on each open.
     */
    private void openWithdrawFragment() {
        // Created once and reused; account and balance are set on every open.
        if (this.withdrawFragment == null) {
            this.withdrawFragment = new WithdrawFragment();
        }
        if (!TextUtils.isEmpty(withdrawAccount)) {
            withdrawFragment.setAccountInfo(withdrawAccount, balance);
        }
        // The non-empty tag puts this replace on the back stack under "WithdrawFragment". The
        // request code has no effect on the transaction.
        replaceFragment(R.id.fl_fragment_container, withdrawFragment, REQUEST_CODE_FIRST, "WithdrawFragment");

    }

    private void showUnbindDialog() {
        DialogUnbindAccount dialogUnbindAccount = new DialogUnbindAccount(getActivity());
        // The screen is captured and blurred before the dialog appears, so the dialog's background
        // shows this page rather than the dialog itself.
        dialogUnbindAccount.setBackgroundBitmap(captureBlurredScreen());
        dialogUnbindAccount.setPhoneNumber(userId);
        dialogUnbindAccount.setAccountName(RemainingFragment.class.getSimpleName());
        dialogUnbindAccount.setWalletActivity((WalletActivity) getActivity());
        dialogUnbindAccount.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // END is posted on every pause, pairing the START posted on every resume.
        EventBus.getDefault().post(new MHPageTojiEvent("余额页面", BaseEvent.Action.END, 80, getContext()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 设置断网界面点击重新请求数据的监听
     */
    private void setRetryClickListener() {
        // Setting the listener again replaces the earlier one. A tap hides the offline layout and
        // reruns initViews, which checks the network again and may reload.
        netOffLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //1.隐藏断网界面
                netOffLayout.setVisibility(View.GONE);
                //2.进行初始化
                initViews();
            }
        });
    }

    /**
     * 事件的点击监听集中处理
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Back creates a new homepage instance, matching what the base class does when the
        // activity's back key reaches this fragment.
        if (viewId == R.id.bt_back) {//返回
            SensorsStatistics.trackElementClick("P210_B01_M84_P02_L1_F01");
            replaceFragmentAnimated(new WalletHomepageFragment());
        } else if (viewId == R.id.rl_withdrawal_remian_wallet) {//可提现金额

            // The network check comes before the debounce, so a tap while offline shows a toast
            // and does not use up the interval.
            if (NetWorkUtils.isNetworkAvailable(getContext())) {

                long clickTime = Calendar.getInstance().getTimeInMillis();

                // Example: a tap at 10000 ms is accepted. A tap at 11500 ms is ignored because
                // 1500 is not over 2000. A tap at 12001 ms is accepted and becomes the new
                // reference.
                if (clickTime - lastClickTime > CLICK_INTERVAL_MS) {
                    lastClickTime = clickTime;
                    //统计-按钮事件
                    EventBus.getDefault().post(new MallTojiEvent("余额----提现到支付宝", "1201175", 96));
                    //神策统计
                    SensorsStatistics.trackElementClick("P210_B01_M84_P02_L1_F00");
                    // Without a bound account, the dialog is shown whatever the balance state.
                    // With one, withdrawal opens only after the balance has loaded, and otherwise
                    // a toast is shown.
                    if (hasBoundAccount) {
                        if (balanceLoaded) {
                            openWithdrawFragment();
                        } else {
                            ToastUtils.showToast(getContext(), "数据获取异常，请稍后再试");
                        }
                    } else {
                        showUnbindDialog();
                    }
                }

            } else {
                ToastUtils.showToast(getContext(), "当前网络不可用，请稍后再试");
            }

        }
    }

}
