/*
 * Drives phone-number registration. The user picks a country, which comes back through
 * onActivityResult, types a phone number and an SMS code, requests the code with sendSmsCode, then
 * taps register. The register button is enabled only while both phoneFilled and authCodeFilled are
 * true, and one TextWatcher class shared by both inputs keeps those flags current. Registration
 * takes two POSTs in order: checkSmsCode verifies the code, and only on success does it call
 * register, which opens the user-info screen with the returned accessInfo. One progressDialog
 * field is reused by every request, and countDownTimer holds off repeat code requests for sixty
 * seconds.
 */
package com.elnenor.janelogin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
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
import com.alibaba.fastjson.JSONObject;

/**
 * 注册界面
 */

public class RegisterActivity extends LoginBaseActivity implements View.OnClickListener {

    private RelativeLayout rootLayout;
    private ImageButton backButton;
    private TextView areaNameView;
    private TextView areaCodeView;
    private EditText phoneInput;
    private ImageView clearPhoneButton;
    private TextView getAuthCodeView;
    private EditText authCodeInput;
    private Button registerButton;
    /**
     * True while the phone input holds at least one character; MyTextWatcher sets it, and
     * updateRegisterButton and the focus listener read it.
     */
    private boolean phoneFilled;
    private boolean authCodeFilled;
    /**
     * Captured in checkSmsCode and handed to the user-info screen once register succeeds.
     */
    private String areaName;
    private TextView userDealView;
    /**
     * Each request assigns a fresh dialog here; callbacks and onDestroy dismiss whichever one the
     * field currently holds.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_register);
        rootLayout = findViewById(R.id.rl_root_register_jane);
        backButton = findViewById(R.id.ibtn_back_register);
        areaNameView = findViewById(R.id.tv_area_name_register);
        areaCodeView = findViewById(R.id.tv_area_code_register);
        phoneInput = findViewById(R.id.et_phone_number_register);
        clearPhoneButton = findViewById(R.id.iv_delete_register_jane);
        getAuthCodeView = findViewById(R.id.tv_get_auth_code_register);
        authCodeInput = findViewById(R.id.et_auth_code_register);
        registerButton = findViewById(R.id.btn_register);
        userDealView = findViewById(R.id.tv_user_deal_register);
        // Both flags are still false at this point, so the button starts disabled with the
        // inactive background.
        updateRegisterButton();
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
        areaNameView.setOnClickListener(this);
        clearPhoneButton.setOnClickListener(this);
        getAuthCodeView.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        userDealView.setOnClickListener(this);
        phoneInput.addTextChangedListener(new MyTextWatcher(R.id.et_phone_number_register));
        // The clear icon shows only while the field has focus and text; losing focus always hides
        // it.
        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    clearPhoneButton.setVisibility(phoneFilled ? View.VISIBLE : View.INVISIBLE);
                } else {
                    clearPhoneButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        authCodeInput.addTextChangedListener(new MyTextWatcher(R.id.et_auth_code_register));
    }

    /**
     * One watcher class serves both inputs; viewId decides which flag an edit updates.
     */
    private class MyTextWatcher implements TextWatcher {

        private int viewId;

        public MyTextWatcher(int viewId) {
            this.viewId = viewId;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (viewId == R.id.et_phone_number_register) {
                phoneFilled = editable.length() > 0;
                clearPhoneButton.setVisibility(phoneFilled ? View.VISIBLE : View.INVISIBLE);
            } else if (viewId == R.id.et_auth_code_register) {
                authCodeFilled = editable.length() > 0;
            }
            // Runs after every edit to either field so the button always reflects both flags.
            updateRegisterButton();
        }
    }

    /**
     * Enables the button only when both inputs are non-empty; for example, a filled phone with an
     * empty code leaves it disabled. Lengths are not trimmed, so a field of spaces counts as
     * filled.
     */
    private void updateRegisterButton() {
        if (phoneFilled && authCodeFilled) {
            registerButton.setEnabled(true);
            registerButton.setBackgroundResource(R.drawable.login_btn_selector);
        } else {
            registerButton.setEnabled(false);
            registerButton.setBackgroundResource(R.drawable.jane_login_btn_touch);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ibtn_back_register) {
            finish();
        } else if (id == R.id.tv_area_name_register) {
            // Request code 200 links the country picker's result to the check in onActivityResult.
            goToActivity(CountryActivity.class, new Bundle(), 200);
        } else if (id == R.id.iv_delete_register_jane) {
            // Setting empty text fires the watcher, which clears phoneFilled, hides this icon and
            // disables the register button.
            phoneInput.setText("");
        } else if (id == R.id.tv_get_auth_code_register) {
            // The SMS, register and agreement actions run only when LoginUtils.isClickAllowed
            // returns true; back, area and clear are not gated.
            if (LoginUtils.isClickAllowed()) {
                sendSmsCode();
            }
        } else if (id == R.id.btn_register) {
            if (LoginUtils.isClickAllowed()) {
                checkSmsCode();
            }
        } else if (id == R.id.tv_user_deal_register) {
            if (LoginUtils.isClickAllowed()) {
                JaneUserDealActivity.start(this);
            }
        }
    }

    /**
     * 校验注册时填写的验证码
     */
    private void checkSmsCode() {
        String areaCode = areaCodeView.getText().toString().trim();
        areaName = areaNameView.getText().toString().trim();
        String phone = phoneInput.getText().toString().trim();
        String authCode = authCodeInput.getText().toString().trim();
        // Drops the first character of the displayed area code, so a text of "+86" sends "86"; the
        // text must be non-empty or substring throws.
        final String countryCode = areaCode.substring(1);
        final String params = RequestParam.checkSmsParam(countryCode,
                phone, authCode, "register");
        progressDialog = ProgressDialog.show(this, null, null);
        HttpRequest.getInstance().postRequest(LoginConstant.CHECK_SMS_VERIFYCODE, params, new CallbackListener() {

            @Override
            public void success(JSONObject data, String msg) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Registration starts only after the server accepts the code, reusing the same
                // country code, phone and code.
                register(countryCode, phone, authCode);
            }

            @Override
            public void failure(int code, String data, String msg) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // On failure the server's data string is shown in a dialog and no registration
                // request is made.
                showDialog(data, rootLayout);
            }
        }, null);

    }

    /**
     * 提交注册信息
     *
     * @param countryCode countryCode
     * @param phone       phone
     * @param authCode    authCode
     */
    private void register(final String countryCode, final String phone, String authCode) {
        String params = RequestParam.registerParam(countryCode, phone, null, authCode);
        progressDialog = ProgressDialog.show(this, null, null);
        HttpRequest.getInstance().postRequest(LoginConstant.REGISTER_URL, params, new CallbackListener() {
            @Override
            public void success(JSONObject data, String msg) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The user-info screen opens only when data holds an accessInfo object; otherwise
                // the dialog just closes.
                if (data != null) {
                    JSONObject jsonObject = data.getJSONObject("accessInfo");
                    if (jsonObject != null) {
                        String result = jsonObject.toJSONString();
                        // accessInfo travels as a JSON string together with areaName, which
                        // checkSmsCode stored earlier.
                        JaneUserInfoActivity.launch(RegisterActivity.this, result, phone, countryCode, areaName);
                    }
                }
            }

            @Override
            public void failure(int code, String data, String msg) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                showDialog(data, rootLayout);
            }
        }, null);

    }

    /**
     * 获取验证码
     */

    private void sendSmsCode() {
        String areaCode = areaCodeView.getText().toString().trim();
        String phone = phoneInput.getText().toString().trim();
        // Because the text is trimmed first, a phone of only spaces is rejected here before any
        // request.
        if (TextUtils.isEmpty(phone)) {
            showDialog("请输入手机号！", rootLayout);
            return;
        }
        // Strips the leading character of the area code the same way checkSmsCode does and uses
        // the same "register" tag.
        String params = RequestParam.sendSmsParam(areaCode.substring(1), phone, "register");
        getAuthCodeView.setText("正在获取...");
        progressDialog = ProgressDialog.show(this, null, null);
        HttpRequest.getInstance().postRequest(LoginConstant.SEND_SMS_VERIFYCODE, params, new CallbackListener() {

            @Override
            public void success(JSONObject data, String msg) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The link stays disabled for the countdown; onFinish enables it again.
                getAuthCodeView.setEnabled(false);
                countDownTimer.start();
                showCenterToast("验证码发送成功");
            }

            @Override
            public void failure(int code, String data, String msg) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Stops any countdown still running from an earlier successful send before the
                // link is re-enabled.
                countDownTimer.cancel();
                getAuthCodeView.setEnabled(true);
                getAuthCodeView.setText("重新获取");
                hiddenSoftInput();
                // Code 55033 gets a dialog whose button closes the screens ExitJaneLogin tracks
                // and opens JaneLoginActivity; any other code shows data in a toast.
                if (code == 55033) {
                    showDialog2(data, rootLayout, new JaneLoginDialog2.DialogLoginClickLis() {
                        @Override
                        public void onLoginClick() {
                            ExitJaneLogin.getInstance().finishAll();
                            goToActivity(JaneLoginActivity.class, new Bundle(), 0);
                        }
                    });
                } else {
                    showNormalToast(data);
                }
            }
        }, null);
    }

    /**
     * 60秒倒计时
     */
    CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        // Fires about once a second across 60 s; integer division truncates, so 59400 ms left
        // shows "59s".
        @Override
        public void onTick(long millisUntilFinished) {
            getAuthCodeView.setText(millisUntilFinished / 1000 + "s重新获取");
        }

        @Override
        public void onFinish() {
            // Restores the link after the full 60 s unless a failure or onDestroy cancels the
            // timer first.
            getAuthCodeView.setEnabled(true);
            getAuthCodeView.setText("重新获取");
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a non-null result for request 200 with RESULT_OK updates the views; countryNumber
        // becomes the text that sendSmsCode and checkSmsCode later strip.
        if (data != null) {
            if (resultCode == Activity.RESULT_OK && requestCode == 200) {
                String name = data.getStringExtra("countryName");
                String number = data.getStringExtra("countryNumber");
                areaNameView.setText(name);
                areaCodeView.setText(number);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick from writing to views after destruction; the dialog is dismissed
        // and released so the window is not leaked.
        countDownTimer.cancel();
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }
}
