/*
 * Collects a phone number and SMS code to bind a phone to an existing account, identified by the
 * userId passed in the launch bundle. Two text watchers keep hasPhoneNO and hasAuthCode in step
 * with the inputs, and checkBtnState enables the bind button only when both are set. Tapping the
 * code link posts a send-SMS request; on success it starts a 60-second countdown that keeps the
 * link disabled. Tapping bind posts a check request and, on success, hands area code, phone, code
 * and userId to JaneBindSetPwdActivity. The area name and code come back from CountryActivity
 * through onActivityResult.
 */
package com.elnenor.janelogin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnenor.beautyaccount.CallbackListener;
import com.elnenor.beautyaccount.HttpRequest;
import com.elnenor.beautyaccount.LoginConstant;
import com.elnenor.beautyaccount.RequestParam;
import com.elnenor.janelogin.EventMessage.JaneLogoutEvent;
import com.alibaba.fastjson.JSONObject;

import org.greenrobot.eventbus.EventBus;

public class JaneBindActivity extends LoginBaseActivity implements View.OnClickListener {


    /**
     * Request code used to launch CountryActivity; onActivityResult matches it before applying the
     * chosen country.
     */
    private static final int REQUEST_CODE_COUNTRY = 200;
    private RelativeLayout mRlRoot;
    private ImageButton mIbtnBack;
    private TextView mTvAreaName;
    private TextView mTvAreaCode;
    private EditText mEtPhoneNumber;
    private ImageView mIvDelete;
    private EditText mEtAuthCode;
    private TextView mTvGetAuthCode;
    private Button mBtnBind;
    private TextView mTvUserDeal;
    private ProgressDialog mProgressDialog;
    /**
     * True when the phone field holds at least one character; set by the phone watcher and also
     * read by the focus listener for the delete icon.
     */
    private boolean hasPhoneNO;
    /**
     * True when the code field is non-empty; together with hasPhoneNO it decides whether bind is
     * enabled.
     */
    private boolean hasAuthCode;
    /**
     * Account id read from the launch bundle; stays null if the key is absent, and is forwarded to
     * the send-SMS request and to the password screen.
     */
    private String userId;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_bind_login_jane);

        mRlRoot = (RelativeLayout) findViewById(R.id.rl_root_bind_jane);
        mIbtnBack = (ImageButton) findViewById(R.id.ibtn_back_bind);
        mTvAreaName = (TextView) findViewById(R.id.tv_area_name_bind);
        mTvAreaCode = (TextView) findViewById(R.id.tv_area_code_bind);
        mEtPhoneNumber = (EditText) findViewById(R.id.et_phone_number_bind);
        mIvDelete = (ImageView) findViewById(R.id.iv_delete_bind_jane);
        mEtAuthCode = (EditText) findViewById(R.id.et_auth_code_bind);
        mTvGetAuthCode = (TextView) findViewById(R.id.tv_get_auth_code_bind);
        mBtnBind = (Button) findViewById(R.id.btn_bind_phone_no);
        mTvUserDeal = (TextView) findViewById(R.id.tv_user_deal_bind);

        // Both flags start false, so this leaves the bind button disabled, with the inactive
        // background, until both fields get text.
        checkBtnState();
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // Reads the bundle stored under the "data" key, which is the key actionStart uses through
        // JaneKeyConstant.BASE_DATA.
        Bundle bundle = intent.getBundleExtra("data");
        if (bundle.containsKey("userId")) {
            userId = bundle.getString("userId");
        }
    }

    @Override
    protected void initListener() {
        mIbtnBack.setOnClickListener(this);
        mTvAreaName.setOnClickListener(this);
        mIvDelete.setOnClickListener(this);
        mTvGetAuthCode.setOnClickListener(this);
        mBtnBind.setOnClickListener(this);
        mTvUserDeal.setOnClickListener(this);

        // Watcher type 1 tracks the phone field and type 2 the code field; MyTextWatcher branches
        // on this number.
        mEtPhoneNumber.addTextChangedListener(new MyTextWatcher(1));
        // The delete icon shows only while the phone field is focused and non-empty, so it hides
        // when the user moves to the code field.
        mEtPhoneNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mIvDelete.setVisibility(hasFocus && hasPhoneNO ? View.VISIBLE : View.INVISIBLE);
            }
        });
        mEtAuthCode.addTextChangedListener(new MyTextWatcher(2));
    }

    private void checkBtnState() {
        if (hasPhoneNO && hasAuthCode) {
            mBtnBind.setEnabled(true);
            mBtnBind.setBackgroundResource(R.drawable.login_btn_selector);
        } else {
            mBtnBind.setEnabled(false);
            mBtnBind.setBackgroundResource(R.drawable.jane_login_btn_touch);
        }
    }

    /**
     * Shared watcher for both inputs; fieldType picks which flag to update, and any other value
     * only re-runs checkBtnState.
     */
    private class MyTextWatcher implements TextWatcher {

        private int fieldType = -1;

        public MyTextWatcher(int fieldType) {
            this.fieldType = fieldType;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Clearing the phone field hides the delete icon whatever the focus; typing shows it
            // again.
            if (fieldType == 1) {
                hasPhoneNO = s.length() > 0;
                mIvDelete.setVisibility(hasPhoneNO ? View.VISIBLE : View.INVISIBLE);
            } else if (fieldType == 2) {
                hasAuthCode = s.length() > 0;
            }
            // Re-evaluated after every edit so the button reacts to changes in either field.
            checkBtnState();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ibtn_back_bind) {
            finish();

        } else if (id == R.id.tv_area_name_bind) {
            // An empty bundle is passed; the chosen country comes back in onActivityResult under
            // REQUEST_CODE_COUNTRY.
            Bundle bundle = new Bundle();
            goToActivity(CountryActivity.class, bundle, REQUEST_CODE_COUNTRY);
        } else if (id == R.id.iv_delete_bind_jane) {
            mEtPhoneNumber.setText("");

        } else if (id == R.id.tv_get_auth_code_bind) {
            getAuthCode();

        } else if (id == R.id.btn_bind_phone_no) {
            if (LoginUtils.isClickAllowed()) {
                checkAuthCode();
            }


        } else if (id == R.id.tv_user_deal_bind) {
            JaneUserDealActivity.start(this);

        }
    }

    /**
     * Runs 60 seconds with a tick each second. The label shows whole seconds left through integer
     * division, so 59999 ms displays 59. The link stays disabled until onFinish re-enables it with
     * the retry text.
     */
    CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            mTvGetAuthCode.setText(millisUntilFinished / 1000 + "s重新获取");
        }

        @Override
        public void onFinish() {
            mTvGetAuthCode.setEnabled(true);
            mTvGetAuthCode.setText("重新获取");
        }
    };

    /**
     * Validates area code, phone and code in that order and shows a dialog for the first empty
     * one; the check request is posted only when all three are present.
     */
    private void checkAuthCode() {
        final String areaCode = mTvAreaCode.getText().toString().trim();
        final String phoneText = mEtPhoneNumber.getText().toString().trim();
        final String authCodeText = mEtAuthCode.getText().toString().trim();
        if (TextUtils.isEmpty(areaCode)) {
            showDialog("区号为空！", mRlRoot);
        }else if (TextUtils.isEmpty(phoneText)) {
            showDialog("请填写电话号码！", mRlRoot);
        } else if (TextUtils.isEmpty(authCodeText)) {
            showDialog("请填写验证码！", mRlRoot);
        }  else {
            // Drops the first character of the area code text, so a label such as "+86" sends
            // "86"; this stripped value is also the one forwarded to the next screen.
            final String areaCode2 = areaCode.substring(1);
            final String requestParam = RequestParam.checkSmsParam(areaCode2, phoneText, authCodeText, JaneKeyConstant.JANE_FLAG_BIND);
            // The progress dialog stays up until the success or failure callback dismisses it.
            mProgressDialog = ProgressDialog.show(this, null, null);
            HttpRequest.getInstance().postRequest(LoginConstant.CHECK_SMS_VERIFYCODE, requestParam, new CallbackListener() {
                @Override
                public void success(JSONObject response, String data) {

                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    // These keys match the ones JaneBindSetPwdActivity reads in initData, so the
                    // final bind request reuses the verified phone and code.
                    Bundle bundle = new Bundle();
                    bundle.putString("userId", userId);
                    bundle.putString("areaCode", areaCode2);
                    bundle.putString("phone", phoneText);
                    bundle.putString("authCode", authCodeText);
                    goToActivity(JaneBindSetPwdActivity.class, bundle, 0);

                }

                @Override
                public void failure(int errorCode, String errorMsg, String data) {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    showDialog(errorMsg, mRlRoot);
                }
            }, null);
        }
    }

    /**
     * Validates area code, then phone. On success it sends the code and starts the countdown; on
     * failure it resets the link so the user can retry.
     */
    private void getAuthCode() {
        String areaCode = mTvAreaCode.getText().toString().trim();
        String phoneText = mEtPhoneNumber.getText().toString().trim();
        if (TextUtils.isEmpty(areaCode)) {
            showDialog("区号为空！", mRlRoot);
        } else if (TextUtils.isEmpty(phoneText)) {
            showDialog("请填写电话号码！", mRlRoot);
        } else {
            // Same first-character strip as in checkAuthCode, so both requests send the area code
            // in the same form.
            areaCode = areaCode.substring(1);
        // userId is parsed to a long here, so it must hold a numeric string.
        String setPwdParam = RequestParam.bindPhoneSendSmsParam(areaCode, phoneText, JaneKeyConstant.JANE_FLAG_BIND, Long.valueOf(userId));
        mProgressDialog = ProgressDialog.show(this, null, null);
        // The label is set before the request; the timer ticks replace it on success and the retry
        // text replaces it on failure.
        mTvGetAuthCode.setText("正在获取...");
            HttpRequest.getInstance().postRequest(LoginConstant.SEND_SMS_VERIFYCODE_FOR_BIND_PHONE, setPwdParam, new CallbackListener() {
            @Override
            public void success(JSONObject response, String data) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                // Disabled here so no second request can start until the countdown's onFinish
                // re-enables the link.
                mTvGetAuthCode.setEnabled(false);
                timer.start();
                showCenterToast("验证码发送成功");
            }

            @Override
            public void failure(int errorCode, String errorMsg, String data) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                // Cancelling stops any earlier countdown, so its ticks cannot overwrite the retry
                // label.
                timer.cancel();
                mTvGetAuthCode.setEnabled(true);
                mTvGetAuthCode.setText("重新获取");
                hiddenSoftInput();
                // Error code 55033 gets a prompt asking whether to leave the current account and
                // sign in with that number; any other error is shown as a plain toast with the
                // server message.
                if (errorCode == 55033) {
                    showDialog2("该手机号码已注册美人通\n行证，是否退出当前账户，\n使用该手机号码登录？", mRlRoot, new JaneLoginDialog2.DialogLoginClickLis() {
                        @Override
                        public void onLoginClick() {

                            // Confirming closes the login activities, notifies the login listener
                            // with a null user and phone, posts a JaneLogoutEvent and opens
                            // JaneLoginActivity.
                            ExitJaneLogin.getInstance().finishAll();
                        if (JaneLoginCall.getInstance().getmOnLoginSuccessListener() != null) {
                            JaneLoginCall.getInstance().getmOnLoginSuccessListener().loginSuccess(null, null);
                        }
                        EventBus.getDefault().post(new JaneLogoutEvent(112));
                            goToActivity(JaneLoginActivity.class, new Bundle(), 0);
                        }
                    });
                } else {
                    showNormalToast(errorMsg);
                }
            }
        }, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With no result intent the method returns before reaching the super call.
        if(data==null){
            return;
        }

        // Only an OK result for the country request updates the name and code labels; the code
        // text set here is what later has its first character stripped.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_COUNTRY:
                    String countryName = data.getStringExtra("countryName");
                    String countryNumber = data.getStringExtra("countryNumber");
                    mTvAreaName.setText(countryName);
                    mTvAreaCode.setText(countryNumber);
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Packs the background bitmap and userId into one bundle under BASE_DATA, the key initData
     * reads back.
     */
    public static void actionStart(Context context, Bitmap bitmap, String userId) {
        Intent intent = new Intent(context, JaneBindActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(JaneKeyConstant.GAUSS_PICTURE, bitmap);
        bundle.putString("userId", userId);
        intent.putExtra(JaneKeyConstant.BASE_DATA, bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            mProgressDialog = null;
        }
        // Cancelling the countdown stops further ticks from updating views after the activity is
        // gone.
        timer.cancel();
    }
}
