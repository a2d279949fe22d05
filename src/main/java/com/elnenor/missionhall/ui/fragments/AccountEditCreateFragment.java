/*
 * Collects a withdrawal account and a holder name, checks them, and submits a signed request that
 * binds the account to the wallet user. initViews finds the views, and loadData reads userId from
 * the hosting WalletActivity. Two text watchers keep the submit button enabled only while both
 * fields hold text. submitForm validates the input, then createAccount signs a parameter map and
 * posts a JSON body. The response callback hides the spinner and opens a success dialog, an error
 * prompt or a failure dialog. Page START and END analytics events are paired across onResume and
 * onPause.
 */
package com.elnenor.missionhall.ui.fragments;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnenor.hzbeautycommonlib.Statistics.BaseEvent;
import com.elnenor.hzbeautycommonlib.Statistics.BeautyMall.MallTojiEvent;
import com.elnenor.hzbeautycommonlib.Statistics.MHStatistics.MHPageTojiEvent;
import com.elnenor.hzbeautycommonlib.Statistics.MHStatistics.SensorsStatistics;
import com.elnenor.missionhall.Constant.HttpConstant;
import com.elnenor.missionhall.Constant.KeyConstant;
import com.elnenor.missionhall.R;
import com.elnenor.missionhall.model.record_wallet.CreateAccountJson;
import com.elnenor.missionhall.model.wallet.walletResultBean.PutInforResult;
import com.elnenor.missionhall.ui.activities.WalletActivity;
import com.elnenor.missionhall.ui.dialogs.DialogAccountBindFail;
import com.elnenor.missionhall.ui.dialogs.DialogAccountBindSuccess;
import com.elnenor.missionhall.ui.dialogs.DialogErrorPrompt;
import com.elnenor.missionhall.utils.RegularUtils;
import com.elnenor.missionhall.utils.common.Logger;
import com.elnenor.missionhall.utils.http.OkHttpManager;
import com.elnenor.missionhall.utils.http.OkHttpUICallback;
import com.elnenor.missionhall.utils.http.UrlEncryption;
import com.elnenor.missionhall.utils.toastUtils.ToastUtils;
import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class AccountEditCreateFragment extends HallBaseFragment {

    public static final String TAG = AccountEditCreateFragment.class.getSimpleName();
    private String userId;
    /**
     * Fixed withdrawal channel, sent both in the signed parameters and in the JSON body; nothing
     * in this class changes it.
     */
    private String withdrawType = "ALIPAY";

    private EditText accountEditText;
    private TextView accountTipText;
    private EditText userNameEditText;
    private TextView userNameTipText;
    private Button submitButton;
    private ImageView backButton;
    private TextView titleText;
    private ImageView loadingIcon;

    private boolean hasBoundAccount = false;
    private boolean isLoading = false;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is the inherited field that every lookup in initViews reads from, so it must be
        // set here before onActivityCreated runs.
        rootView = inflater.inflate(R.layout.fragment_bind_layout, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Order matters: initViews must find the views before loadData touches them and before
        // setListeners attaches watchers and click handlers to them.
        super.onActivityCreated(savedInstanceState);
        initViews();
        loadData();
        setListeners();
    }

    @Override
    protected void initViews() {
        accountEditText = (EditText) rootView.findViewById(R.id.et_alipay_account);
        accountTipText = (TextView) rootView.findViewById(R.id.tv_alipay_account);
        userNameEditText = (EditText) rootView.findViewById(R.id.et_username);
        userNameTipText = (TextView) rootView.findViewById(R.id.tv_username);
        submitButton = (Button) rootView.findViewById(R.id.bt_submit);
        loadingIcon = (ImageView) rootView.findViewById(R.id.iv_loading);
        titleText = (TextView) rootView.findViewById(R.id.toolbar_title_coupon);
        backButton = (ImageView) rootView.findViewById(R.id.toolbar_back_wallet);

    }

    @Override
    protected void loadData() {
        // The cast assumes the host is a WalletActivity; any other host throws ClassCastException.
        // onResume also calls this method, so userId is re-read and the focus and title are reset
        // each time the page comes back to the foreground.
        WalletActivity walletActivity = (WalletActivity) getActivity();
        userId = walletActivity.getWalletUserId();
        accountEditText.requestFocus();
        titleText.setText("绑定资料填写");
    }

    @Override
    public void onResume() {
        hideKeyboardOnResume = false;
        // The null check covers a resume that runs before initViews has assigned the field; after
        // that, focus returns to the account field on every resume.
        if (accountEditText != null) {
            accountEditText.requestFocus();
        }
        super.onResume();
        // START event for the bind flow; onPause posts the matching END, so each foreground period
        // is bracketed by one pair.
        EventBus.getDefault().post(new MHPageTojiEvent("绑定提现账号流程", BaseEvent.Action.START, 80, getContext()));
        SensorsStatistics.trackScreenView("P210_B01_M84_P12_L2");
        loadData();
    }

    @Override
    protected void setListeners() {
        accountEditText.addTextChangedListener(new AccountWatcher());
        userNameEditText.addTextChangedListener(new UserNameWatcher());
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsStatistics.trackElementClick("P210_B01_M84_P12_L12_F00");
                // 收集点击埋点数据
                EventBus.getDefault().post(new MallTojiEvent("绑定提现账号流程----资料提交","1201185",96));
                submitForm();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsStatistics.trackElementClick("P210_B01_M84_P12_L12_F01");
                // 收集点击埋点数据
                EventBus.getDefault().post(new MallTojiEvent("绑定提现账号流程----返回（离开绑定资料页）","1201186",96));
                // Leaving replaces the container with a new ConfirmationFragmentV2 and adds no
                // back stack entry, so this page is not popped but swapped out.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl_fragment_container, new ConfirmationFragmentV2()).commit();
            }
        });
    }

    /**
     * Validation reads the field text as typed, while createAccount sends trimmed text. The
     * account passes when either the email check or the mobile check accepts it; otherwise prompt
     * code 408 is shown. The name passes when it is accepted as CJK-only or English-only;
     * otherwise code 409 is shown. The request starts and the spinner appears only when both
     * checks pass.
     */
    private void submitForm() {
        String accountNum = accountEditText.getText().toString();
        String userName = userNameEditText.getText().toString();
        if (!RegularUtils.isEmailValid(accountNum) && !RegularUtils.isMobile(accountNum)) {
            showErrorPrompt(408);
        } else if (!RegularUtils.isCJKOnly(userName) && !RegularUtils.isEnglishOnly(userName)) {
            showErrorPrompt(409);
        } else {
            createAccount();
            // The spinner starts after the asynchronous call has been queued. The callback's
            // showLoading(false) turns it off on both the success path and the error path.
            showLoading(true);
        }
    }

    /**
     * Switches the submit button between two states: a spinning icon with an empty label, or the
     * plain label. In the off branch, clearAnimation stops any rotation that is still running.
     */
    private void showLoading(boolean loading) {
        if (loading) {
            loadingIcon.setVisibility(View.VISIBLE);
            submitButton.setText("");
            // One full turn about the icon's centre, at half of its own width and height.
            RotateAnimation rotateAnimation = new RotateAnimation(
                    0.0f, 360.0f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setRepeatMode(Animation.RESTART);
            // A repeat count of 100 plays the turn 101 times. At 1000 ms per turn, the spinner
            // runs for about 101 seconds unless showLoading(false) clears it first.
            rotateAnimation.setRepeatCount(100);
            rotateAnimation.setDuration(1000L);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            loadingIcon.startAnimation(rotateAnimation);
        } else {
            loadingIcon.setVisibility(View.INVISIBLE);
            submitButton.setText("提交");
            loadingIcon.clearAnimation();
        }
    }

    /**
     * Builds two forms of the same data. The parameter map is used only to compute the signature.
     * The CreateAccountJson body carries that signature and the same timestamp. userId is left out
     * of the map when it is empty, but it is always passed to the JSON constructor.
     */
    private void createAccount() {
        String timeStamp = String.valueOf(System.currentTimeMillis());
        String userName = userNameEditText.getText().toString().trim();
        String accountNumber = accountEditText.getText().toString().trim();


        HashMap<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(userId)) {
            params.put(KeyConstant.POST_USERID, userId);
        }

        params.put(KeyConstant.POST_WITHDRAWACCOUNT, accountNumber);
        params.put(KeyConstant.POST_WITHDRAWUSERNAME, userName);
        params.put(KeyConstant.POST_WITHDRAWTYPE, withdrawType);
        // The same timestamp goes into the signed map and the body, so both describe one request.
        params.put(HttpConstant.TIMESTAMP, timeStamp);
        String signature = UrlEncryption.getUrl(params);

        // 添加支付宝账号
        String createAccountJson = JSON.toJSONString(new CreateAccountJson(userId, accountNumber, userName, withdrawType, signature, timeStamp));
        Logger.e(TAG, "createAccountJson = " + createAccountJson);
        try {
            OkHttpManager.getInstance().postAsyncJson(HttpConstant.WALLET_CREATE_ACCOUNT, createAccountJson, new OkHttpUICallback.ResultCallback<PutInforResult>() {
                @Override
                public void onSuccess(PutInforResult result) {
                    handleResult(result);
                }

                @Override
                public void onError(Call call, IOException exception) {
                    // On network failure the spinner is turned off and a toast is shown; no dialog
                    // opens.
                    showLoading(false);
                    ToastUtils.showToast(getContext(), "当前网络不可用，请稍后再试");
                }

                private void handleResult(PutInforResult result) {
                    showLoading(false);
                    // A null result only hides the spinner. Code 200 opens the success dialog,
                    // 30030 shows prompt code 410, and any other code opens the failure dialog.
                    if (result != null)
                        switch (result.getCode()) {
                            case 200:
                                showBindSuccess();
                                break;
                            case 30030:
                                showErrorPrompt(410);
                                break;
                            default:
                                showBindFail();
                                break;
                        }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The success dialog gets a blurred capture of the current screen as its backdrop, plus the
     * host WalletActivity and the inherited previousFragmentTag.
     */
    private void showBindSuccess() {
        showLoading(false);
        DialogAccountBindSuccess success = new DialogAccountBindSuccess(getActivity());
        success.setBackgroundBitmap(captureBlurredScreen());
        success.setWalletActivity((WalletActivity) getActivity());
        success.setFragmentTag(previousFragmentTag);
        success.show();
    }

    /**
     * Same backdrop approach as the success dialog, but nothing else is passed to the failure
     * dialog.
     */
    private void showBindFail() {
        showLoading(false);
        DialogAccountBindFail fail = new DialogAccountBindFail(getActivity());
        fail.setBackgroundBitmap(captureBlurredScreen());
        fail.show();
    }


    /**
     * Shared by local validation (codes 408 and 409) and the server response (code 410). It
     * records a screen view, then shows the code in a dialog over a blurred capture.
     */
    private void showErrorPrompt(int errorCode) {
        SensorsStatistics.trackScreenView("P210_B01_M84_P14_L122");
        DialogErrorPrompt prompt = new DialogErrorPrompt(getActivity());
        prompt.setErrorCode(errorCode);
        prompt.setBackgroundBitmap(captureBlurredScreen());
        prompt.show();
    }

    /**
     * Shows the account tip label only while the account field is empty. On every edit it also
     * recomputes the submit button state from both fields.
     */
    public class AccountWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (TextUtils.isEmpty(s)) {
                accountTipText.setVisibility(View.VISIBLE);
            } else {
                accountTipText.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Both watchers run this same check, so the button reflects both fields whichever one
            // changed. When both are non-empty, the button is enabled with the normal background
            // and a white colour selector. Otherwise it is disabled, with the faded background and
            // text colour 0x66ffffff, which is white at alpha 0x66, about 40%.
            if (accountEditText.getText().length() > 0 && userNameEditText.getText().length() > 0) {
                submitButton.setBackgroundResource(R.drawable.button_bg_f58085);
                submitButton.setEnabled(true);
                ColorStateList color = getResources().getColorStateList(R.color.color_ffffff_selector);
                submitButton.setTextColor(color);

            } else {
                submitButton.setBackgroundResource(R.drawable.button_bg_66f5808e);
                submitButton.setEnabled(false);
                submitButton.setTextColor(0x66ffffff);
            }
        }
    }

    /**
     * Mirror of AccountWatcher for the name field: it toggles the name tip label and reapplies the
     * same button rule.
     */
    public class UserNameWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (TextUtils.isEmpty(s)) {
                userNameTipText.setVisibility(View.VISIBLE);
            } else {
                userNameTipText.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (accountEditText.getText().length() > 0 && userNameEditText.getText().length() > 0) {
                submitButton.setBackgroundResource(R.drawable.button_bg_f58085);
                submitButton.setEnabled(true);
                ColorStateList color = getResources().getColorStateList(R.color.color_ffffff_selector);
                submitButton.setTextColor(color);
            } else {
                submitButton.setBackgroundResource(R.drawable.button_bg_66f5808e);
                submitButton.setEnabled(false);
                submitButton.setTextColor(0x66ffffff);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the START event posted in onResume.
        EventBus.getDefault().post(new MHPageTojiEvent("绑定提现账号流程", BaseEvent.Action.END, 80, getContext()));
    }
}
