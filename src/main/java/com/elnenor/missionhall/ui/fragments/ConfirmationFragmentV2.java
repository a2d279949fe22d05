/*
 * Runs the phone-verification step of binding a withdrawal account: it shows the user's bound
 * phone number, requests an SMS code and submits the typed code to the server. On view creation,
 * initViews lays a loading overlay over the layout. If the network is up it calls loadData, which
 * reads the user id and app name from the hosting WalletActivity and checks the binding through
 * JudgePhoneNum; otherwise it shows a no-network page. The countdown label requests a code and
 * runs a two-minute CountDownTimer, and a TextWatcher enables submit only at six characters. A
 * successful submit replaces this fragment with AccountEditCreateFragment. The previous-screen tag
 * kept in SharedPreferences decides where the back arrow returns.
 */
package com.elnenor.missionhall.ui.fragments;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.elnenor.missionhall.model.record_wallet.SmsPostJson;
import com.elnenor.missionhall.model.record_wallet.SmsVerificationJson;
import com.elnenor.missionhall.model.wallet.VerificationCodeBean;
import com.elnenor.missionhall.model.wallet.VerificationConfirmBean;
import com.elnenor.missionhall.ui.activities.WalletActivity;
import com.elnenor.missionhall.ui.dialogs.DialogErrorPrompt;
import com.elnenor.missionhall.ui.dialogs.DialogWithdrawErrorV3;
import com.elnenor.missionhall.utils.common.Logger;
import com.elnenor.missionhall.utils.http.OkHttpManager;
import com.elnenor.missionhall.utils.http.OkHttpUICallback;
import com.elnenor.missionhall.utils.http.UrlEncryption;
import com.elnenor.missionhall.utils.hz_Iutil.JudgePhoneNum;
import com.elnenor.missionhall.utils.net.NetWorkUtils;
import com.elnenor.missionhall.utils.sp.SharePreferenceUtil;
import com.elnenor.missionhall.utils.toastUtils.ToastUtils;
import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * 验证手机
 */
public class ConfirmationFragmentV2 extends HallBaseFragment implements View.OnClickListener {

    /**
     * Used only as the tag for Logger calls in this class.
     */
    private static final String TAG = "AccountEditCreateFragment";

    /** 倒计时2分钟 */
    private CountDownTimer countDownTimer = new CountDownTimer(2 * 60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates the remaining milliseconds, so 119,400 ms shows as 119
            // and 59,999 ms shows as 59.
            updateCountdown((int)(millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            // Passing 0 makes updateCountdown re-enable the label and switch it to the retry text.
            updateCountdown(0);
        }
    };
    /** 拼接前Fragment的名字 */
    private String previousFragmentTag2;
    /** 返回按钮 */
    private ImageView mToolbarBackWallet;
    /** 绑定电话号码的布局 */
    private RelativeLayout relativeLayoutConfirm;
    /** 秒数显示器 */
    private TextView mTvCountdown;
    /** 用于获取颜色资源 */
    private Resources resources;
    /** 电话号码 */
    private TextView mTvTelNumber;
    /** 验证码 */
    private EditText mEtTelValidation;
    /** 提交按钮 */
    private Button mBtSubmit;
    /** 用于展示加载图片 */
    private ImageView ivloading;
    /**
     * userId and appName are set only by loadData and go into both signed requests, so they stay
     * null until loadData has run.
     */
    private String userId;
    private String appName;
    /** 绑定电话号码 */
    private String phoneNumber;
    private String accountName;
    /** 加载页面 */
    private View itemLoading;
    /** 无网络加载页面 */
    private View netOffView;
    /**
     * 用于判断输入的字符串
     */
    private TextWatcher mWatcher;

    private TextView mTvTitle;
    /**
     * Created lazily by the text watcher the first time the code reaches six characters, then
     * reattached to the submit button on later matches.
     */
    private View.OnClickListener onClickListener;

    /*** 设置电话的号码*/
    public void setPhoneNumber(String phoneNumber) {
        // Called by the bind-check callback before applyCachedBackground, which reads this field
        // to fill the phone label.
        this.phoneNumber = phoneNumber;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is the base-class field that initViews and the other helpers search for views,
        // so it has to be assigned here before onViewCreated runs.
        rootView = inflater.inflate(R.layout.fragment_confirmation, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        // createTextWatcher must run before setListeners, because setListeners registers mWatcher;
        // in the other order the field would still be null when it is registered.
        createTextWatcher();
        setListeners();
    }

    @Override
    protected void initViews() {
        // initViews also runs again from the no-network page's click handler, which repeats these
        // lookups and adds another loading overlay.
        relativeLayoutConfirm = (RelativeLayout) rootView.findViewById(R.id.relativeLayout_confirm);

        mTvTelNumber = (TextView) rootView.findViewById(R.id.tv_tel_number);
        mEtTelValidation = (EditText) rootView.findViewById(R.id.et_tel_validation);
        mEtTelValidation.setTextColor(0xFF333333);
        mTvCountdown = (TextView) rootView.findViewById(R.id.tv_countdown);
        mBtSubmit = (Button) rootView.findViewById(R.id.bt_submit);
        ivloading = (ImageView) rootView.findViewById(R.id.iv_loading);
        //用于显示加载页面
        itemLoading = LayoutInflater.from(getContext()).inflate(R.layout.item_loaddata_before,
                relativeLayoutConfirm,false);
        // The loading overlay stays until applyCachedBackground or loadCachedBlurBackground
        // removes it.
        relativeLayoutConfirm.addView(itemLoading);
        mTvTitle = (TextView) rootView.findViewById(R.id.toolbar_title_coupon);
        mTvTitle.setText("验证手机");//设置标题
        mToolbarBackWallet = (ImageView) rootView.findViewById(R.id.toolbar_back_wallet);
        // On a fresh view the field is empty, so submit starts disabled with translucent text and
        // the pale background; the watcher updates this as the user types.
        if (mEtTelValidation.getText().length() == 0) {
            mBtSubmit.setEnabled(false);
            mBtSubmit.setTextColor(0x66FFFFFF);
            mBtSubmit.setBackgroundResource(R.drawable.button_bg_66f5808e);
        }
        // When online, data loads at once. When offline, the no-network page is posted on this
        // thread's Handler after 300 ms.
        if (NetWorkUtils.isNetworkAvailable(getContext())){
            loadData();
        }else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadCachedBlurBackground();
                }
            }, 300);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Falls back to "RemainingFragment" when nothing has been saved, and mirrors the value
        // into the base field that goAccountEditCreate passes on.
        previousFragmentTag2 = (String) SharePreferenceUtil.getData(getContext(),"preFragmentTag","RemainingFragment");
        previousFragmentTag = previousFragmentTag2;
        // The START page event pairs with the END event posted in onPause.
        EventBus.getDefault().post(new MHPageTojiEvent("绑定提现账号流程", BaseEvent.Action.START,80,getContext()));
        SensorsStatistics.trackScreenView("P210_B01_M84_P10_L1");
    }
    /**
     * Show the no-network page; clicking it reloads the views.
     */
    private void loadCachedBlurBackground() {
        netOffView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_net_off, null,false);
        // Each -1 is MATCH_PARENT, so the no-network page fills the layout. The loading overlay is
        // removed only if it is still attached.
        relativeLayoutConfirm.addView(netOffView, -1, -1);
        if (relativeLayoutConfirm.indexOfChild(itemLoading) != -1){
            relativeLayoutConfirm.removeView(itemLoading);
        }
        netOffView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-running initViews checks the network again, which either loads data or posts
                // a fresh no-network page, and then this page is detached.
                initViews();
                if (relativeLayoutConfirm.indexOfChild(netOffView) != -1){
                    relativeLayoutConfirm.removeView(netOffView);
                }
            }
        });

    }

    @Override
    protected void loadData() {
        // The cast requires the host to be a WalletActivity; any other host throws
        // ClassCastException here.
        userId = ((WalletActivity) getActivity()).getWalletUserId();
        appName = ((WalletActivity) getActivity()).getAppName();
        if (!TextUtils.isEmpty(userId)) {
            /**判断账号是否绑定手机号*/
            checkBindPhone(userId);
        }
        // Saves the tag so a later onResume reads it back from SharedPreferences. loadData runs
        // from onViewCreated, before onResume overwrites the base field.
        if (!TextUtils.isEmpty(previousFragmentTag)){
            SharePreferenceUtil.saveData(getContext(), "preFragmentTag",previousFragmentTag);
        }
    }

    /**
     * 判断账号是否绑定手机号
     *
     * @param userId_2
     */
    private void checkBindPhone(String userId_2) {
        /**判断手机号是否绑定*/
        if (TextUtils.isEmpty(userId_2)){
            Toast.makeText(getContext(), "数据获取异常...", Toast.LENGTH_SHORT).show();
        }else if(!TextUtils.isEmpty(userId_2)) {
            // The check runs asynchronously. Only the case of a bound account with a non-empty
            // number stores that number and removes the loading overlay; a bound account with an
            // empty number changes nothing, and an unbound account only clears the stored number.
            JudgePhoneNum.judgeIsBindPhone(userId_2, new JudgePhoneNum.JudgePhoneListener() {
                @Override
                public void isBindPhone(boolean bindPhone,String phoneNumber) {
                    Logger.i(TAG, "isBindPhone: "+bindPhone+" 电话号码  :"+phoneNumber);
                    if (bindPhone){
                        if (!TextUtils.isEmpty(phoneNumber)){
                            ConfirmationFragmentV2.this.setPhoneNumber(phoneNumber);
                            applyCachedBackground();
                        }
                    }else {
                        setPhoneNumber("");
                    }
                }
            });
        }

    }

    /**
     * Remove the loading page and show the bound phone number.
     */
    private void applyCachedBackground() {
        // The indexOfChild guard stops removeView from being called for an overlay that was never
        // added or is already gone.
        if (relativeLayoutConfirm.indexOfChild(itemLoading) != -1) {
            relativeLayoutConfirm.removeView(itemLoading);
        }
        if (!TextUtils.isEmpty(phoneNumber)){
            mTvTelNumber.setText(phoneNumber);
        }else {
            mTvTelNumber.setText("");
        }

    }

    @Override
    protected void setListeners() {
        // This class's onClick handles only the countdown label and the back arrow; the submit
        // button gets its own listener from the text watcher.
        mTvCountdown.setOnClickListener(this);
        mToolbarBackWallet.setOnClickListener(this);
        mEtTelValidation.addTextChangedListener(mWatcher);

    }

    private void createTextWatcher() {
        mWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 输入变化时，如果字符串长度为6个字符时，启用提交按钮
                if (mEtTelValidation.getText().length() == 6) {
                    // 为提交按钮设置背景
                    mBtSubmit.setBackgroundResource(R.drawable.button_bg_f58085);
                    // 设置可以点击
                    mBtSubmit.setEnabled(true);
                    // 导入颜色选择器，设置字体的颜色值为白色
                    ColorStateList csl = getResources().getColorStateList(R.color.color_ffffff_selector);
                    mBtSubmit.setTextColor(csl);
                    // The listener is built once and reused, so reaching six characters again does
                    // not allocate another one.
                    if (onClickListener == null) {
                        onClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The network is checked at tap time, so going offline after
                                // typing only shows a toast and sends nothing.
                                if (NetWorkUtils.isNetworkAvailable(getContext())){
                                    SensorsStatistics.trackElementClick("P210_B01_M84_P10_L1_F01");
                                    submitVerificationCode();
                                }else {
                                    ToastUtils.showToast(getContext(), "当前网络不可用，请稍后再试");
                                }
                            }
                        };
                    }
                    mBtSubmit.setOnClickListener(onClickListener);
                } else {
                    // Any length other than six restores the same disabled look that initViews
                    // sets on an empty field.
                    mBtSubmit.setEnabled(false);
                    mBtSubmit.setTextColor(0x66FFFFFF);
                    mBtSubmit.setBackgroundResource(R.drawable.button_bg_66f5808e);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

    }

    /**
     * 提交验证码
     */
    private void submitVerificationCode() {
        // The analytics event and the loading spinner come before the input check, so they also
        // happen when the trimmed code turns out empty.
        EventBus.getDefault().post(new MallTojiEvent("绑定提现账号流程----获取验证码----下一步", "1201183", 96));
        showLoading(true);
        // The watcher counted untrimmed text, so six spaces enable submit but trim to an empty
        // string here, which leads to error dialog 605.
        String verifvCode = mEtTelValidation.getText().toString().trim();
        if (!TextUtils.isEmpty(verifvCode)) {
            // The same timestamp string goes into the signed key map and into the JSON body.
            String timestamp = String.valueOf(System.currentTimeMillis());
            HashMap<String, String> keyMap = new HashMap<>();
            keyMap.put(KeyConstant.POST_APPCHANNEL, appName);
            keyMap.put(KeyConstant.POST_VERIFVCODE, verifvCode);
            keyMap.put(KeyConstant.POST_USERID, userId);
            keyMap.put(HttpConstant.TIMESTAMP,timestamp);
            // The value computed from the key map is sent as the urlSign field of
            // SmsVerificationJson.
            String urlSign = UrlEncryption.getUrl(keyMap);
            /**构造json对象 向后台校验验证码*/
            SmsVerificationJson json = new SmsVerificationJson(userId, verifvCode, appName, urlSign,timestamp);
            /**将json对象转化为json 字符串*/
            String confirmIsCorrect = JSON.toJSONString(json);
            Logger.i(TAG, "confirmIsCorrect: " + confirmIsCorrect);
            // 用于校对输入的答案是否正确
            try {
                OkHttpManager.getInstance().postAsyncJson(HttpConstant.WALLET_VERTIFY_PHONE_CODE, confirmIsCorrect, new OkHttpUICallback.ResultCallback<VerificationConfirmBean>() {
                    @Override
                    public void onSuccess(VerificationConfirmBean response) {
                        handleConfirmResult(response);
                    }
                    public void handleConfirmResult(VerificationConfirmBean response) {
                        if (response != null) {
                            int code = response.getCode();
                            Logger.i(TAG, "onSuccess   code: " + code);
                            // Code 200 moves to the next step. Code 50124 gives dialog 604, 50125
                            // and any unlisted code give dialog 606, and 50127 gives withdraw
                            // dialog 417. Each non-200 case clears the field, and the watcher then
                            // disables submit again.
                            switch (code) {
                                case 200:
                                    goToAccountEditCreate();
                                    break;
                                case 50124:
                                    showErrorDialog(604);
                                    mEtTelValidation.setText("");
                                    break;
                                case 50125:
                                    showErrorDialog(606);
                                    mEtTelValidation.setText("");
                                    break;
                                case 50127:
                                    showWithdrawErrorDialog(417);
                                    mEtTelValidation.setText("");
                                    break;
                                default:
                                    showErrorDialog(606);
                                    mEtTelValidation.setText("");
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, IOException e) {
                        Logger.i(TAG, e.toString());
                        showLoading(false);
                        ToastUtils.showToast(getContext(), "网络异常，请稍后再试");
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The trimmed code is empty: the error dialog also hides the spinner, and clearing the
            // field disables submit.
            showErrorDialog(605);
            mEtTelValidation.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_countdown) {
            // The timer starts and the label shows 120s before the network check; when offline,
            // resetCountdown cancels the timer and restores the label.
            countDownTimer.start();
            updateCountdown(120);
            if (!NetWorkUtils.isNetworkAvailable(getContext())){
                ToastUtils.showToast(getContext(), "当前网络不可用，请稍后再试");
                resetCountdown();
            }else {
                SensorsStatistics.trackElementClick("P210_B01_M84_P10_L1_F00");
                EventBus.getDefault().post(new MallTojiEvent("绑定提现账号流程----获取验证码", "1201182", 96));
                String timestamp = String.valueOf(System.currentTimeMillis());
                HashMap<String, String> keyMap = new HashMap<>();
                keyMap.put(KeyConstant.POST_USERID, userId);
                keyMap.put(KeyConstant.POST_APPCHANNEL, appName);
                keyMap.put(HttpConstant.TIMESTAMP,timestamp);
                // The signed key map holds only user id, app channel and timestamp, with no code
                // in it, matching the fields passed to SmsPostJson.
                String urlSign = UrlEncryption.getUrl(keyMap);
                /**构造post请求的类*/
                SmsPostJson json = new SmsPostJson(userId, appName, urlSign,timestamp);
                /**将json对象转化为json 字符串*/
                String postVerificationPhone = JSON.toJSONString(json);
                Logger.e(TAG, postVerificationPhone);
                // Sets the counting color again, on top of what updateCountdown(120) already
                // applied.
                mTvCountdown.setTextColor(getResources().getColor(R.color.timer_countdown));
                try {
                    OkHttpManager.getInstance().postAsyncJson(HttpConstant.WALLET_GET_PHONE_CODE, postVerificationPhone, new OkHttpUICallback.ResultCallback<VerificationCodeBean>() {
                        @Override
                        public void onSuccess(VerificationCodeBean response) {
                            handleVerificationCodeResult(response);
                        }

                        public void handleVerificationCodeResult(VerificationCodeBean response) {
                            if (response != null) {
                                int code = response.getCode();
                                Logger.i(TAG, "verificationCode1    :" + code);
                                // On 200 the countdown keeps running. When HttpConstant.isdebug is
                                // set, the returned data is shown in a toast.
                                if (code == 200) {
                                    String data = response.getData();
                                    if (HttpConstant.isdebug) {
                                        Toast.makeText(getActivity(), "验证码" + data, Toast.LENGTH_SHORT).show();
                                    }
                                } else if (code == 100008) {
                                    showWithdrawErrorDialog(415);
                                    resetCountdown();
                                }
                            }
                        }

                        @Override
                        public void onError(Call call, IOException e) {
                            // A failed request resets the countdown so the label can be tapped
                            // again right away.
                            ToastUtils.showToast(getContext(), "网络异常，验证码获取失败");
                            resetCountdown();
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    // An IOException thrown while posting also resets the countdown.
                    resetCountdown();
                }
            }

        } else if (v.getId() == R.id.toolbar_back_wallet) {
            // The timer is cancelled before leaving so it does not keep updating the label.
            resetCountdown();
            SensorsStatistics.trackElementClick("P210_B01_M84_P10_L1_F02");
            EventBus.getDefault().post(new MallTojiEvent("绑定提现账号流程----验证手机返回", "1201184", 96));
            // Returns to AccountFragment only when the saved tag equals its simple name; any other
            // value, including the default, returns to RemainingFragment.
            if (TextUtils.equals(previousFragmentTag2, AccountFragment.class.getSimpleName())){
                Logger.i(TAG, "onClick1: "+previousFragmentTag);
                Logger.i(TAG, "onClick2: "+previousFragmentTag2);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fl_fragment_container, new AccountFragment())
                        .commit();
            }else{
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fl_fragment_container, new RemainingFragment())
                        .commit();
            }


        }
    }


    /**
     * Show error dialog.
     */
    private void showErrorDialog(int errorCode) {
        // Both dialog helpers hide the spinner first and use the base class's captureBlurredScreen
        // as the dialog background.
        showLoading(false);
        SensorsStatistics.trackScreenView("P210_B01_M84_P11_L1");
        DialogErrorPrompt mErrorDialog = new DialogErrorPrompt(getActivity());
        mErrorDialog.setErrorCode(errorCode);
        mErrorDialog.setBackgroundBitmap(captureBlurredScreen());
        mErrorDialog.show();
    }

    /**
     * 提现错误的Dialog
     * @param errorCode
     */
    private void showWithdrawErrorDialog(int errorCode) {
        showLoading(false);
        SensorsStatistics.trackScreenView("P210_B01_M84_P11_L1");
        DialogWithdrawErrorV3 mErrorDialog = new DialogWithdrawErrorV3(getActivity());
        mErrorDialog.setErrorCode(errorCode);
        mErrorDialog.setBackgroundBitmap(captureBlurredScreen());
        mErrorDialog.show();
    }

    /**
     * Create an AccountEditCreateFragment and perform transition.
     */
    private void goToAccountEditCreate() {
        AccountEditCreateFragment fragment = new AccountEditCreateFragment();
        // Hands the base field previousFragmentTag, as loaded in onResume, on to the next step.
        fragment.setPreviousFragmentTag(previousFragmentTag);
        replaceFragment(R.id.fl_fragment_container, fragment, 0X1A05, "");
    }


    /**
     * Show loading animation.
     *
     * @param set If loading
     */
    private void showLoading(boolean set) {
        if (set) {
            ivloading.setVisibility(View.VISIBLE);
            mBtSubmit.setText("");
            // The spinner rotates about its own center for 1,000 ms per turn. A repeat count of 10
            // gives 11 turns, about 11 seconds, after which it stops even if the request is still
            // pending.
            RotateAnimation rotate = new RotateAnimation(0f, 360f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setRepeatMode(Animation.RESTART);  //设置动画的重复模式：重新开始
            rotate.setRepeatCount(10);   //设置动画的重复次数
            rotate.setDuration(1000);
            ivloading.startAnimation(rotate);
        } else {
            // Restores the button label that showLoading(true) cleared.
            mBtSubmit.setText("下一步");
            ivloading.clearAnimation();
            ivloading.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Update countdown.
     *
     * @param num 代表秒
     */
    private void updateCountdown(int num){
        // Update number.
        if (mTvCountdown!=null){
            // Every call, including one with 0, first writes the seconds and disables the label;
            // when num is 0 the next block then overrides this.
            mTvCountdown.setText(num + "s");
            Resources resources = getResources();
            if (resources != null) {
                mTvCountdown.setTextColor(resources.getColor(R.color.timer_countdown));
            }
            mTvCountdown.setEnabled(false);
        }

        // Reset countdown button.
        if (num == 0 && mTvCountdown!=null) {
            mTvCountdown.setEnabled(true);
            Resources resources = getResources();
            if (resources != null) {
                mTvCountdown.setTextColor(resources.getColor(R.color.timer_recountdown));
            }
            mTvCountdown.setText("重新获取");
        }
    }

    private void resetCountdown(){
        if (countDownTimer != null){
            // Cancelling stops further onTick and onFinish calls, so a reset label is not
            // overwritten by a pending tick.
            countDownTimer.cancel();
        }
        if (mTvCountdown!=null){
            mTvCountdown.setEnabled(true);
            // The result is stored in the resources field, and the label text is set only when it
            // is non-null.
            resources = getResources();
            if (resources != null) {
                mTvCountdown.setTextColor(resources.getColor(R.color.timer_recountdown));
                // The label goes back to the initial request text, which differs from the retry
                // text shown when the timer finishes.
                mTvCountdown.setText("获取验证码");
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the page event that onResume opened.
        EventBus.getDefault().post(new MHPageTojiEvent("绑定提现账号流程", BaseEvent.Action.END,80,getContext()));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the timer when the view is torn down; mTvCountdown still points at the old view
        // at this point.
        resetCountdown();
    }


    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }
}
