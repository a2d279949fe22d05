/*
 * Runs the password-recovery screen. The user picks a country, enters a phone number, requests an
 * SMS code and submits it, and a successful check opens ResetPwdActivity with the dial number,
 * phone and code. MyTextWatcher sets a non-empty flag for each of the two fields, and
 * updateConfirmButton enables confirm only when both flags are set. Both network calls share one
 * progressDialog field and the one-minute countDownTimer, and onDestroy cancels the timer and
 * dismisses any dialog still showing.
 */
package com.elnenor.janelogin;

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

import com.elnenor.beautyaccount.LoginConstant;
import com.elnenor.beautyaccount.RequestParam;
import com.alibaba.fastjson.JSONObject;

public class ForgetPwdActivity extends LoginBaseActivity implements View.OnClickListener {

    private ImageButton backButton;
    private TextView areaNameView;
    private TextView areaCodeView;
    private EditText phoneEdit;
    private ImageView deleteView;
    private TextView getCodeView;
    private EditText authCodeEdit;
    private Button confirmButton;

    /**
     * True whenever the phone field holds any text; the number's format is not checked.
     */
    private boolean phoneValid;
    private boolean authCodeValid;
    /**
     * Shared by sendSmsCode and verifyCode; each call replaces the previous reference.
     */
    private ProgressDialog progressDialog;
    private RelativeLayout rootLayout;

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_forget_password);
        rootLayout = findViewById(R.id.rl_root_forget_jane);
        backButton = findViewById(R.id.ibtn_back_forget_password);
        areaNameView = findViewById(R.id.tv_area_name_forget_password);
        areaCodeView = findViewById(R.id.tv_area_code_forget_password);
        phoneEdit = findViewById(R.id.et_phone_number_forget_password);
        deleteView = findViewById(R.id.iv_delete_forget_jane);
        getCodeView = findViewById(R.id.tv_get_auth_code_forget_password);
        authCodeEdit = findViewById(R.id.et_auth_code_forget_password);
        confirmButton = findViewById(R.id.btn_confirm_forget_password);
        // Both flags are still false here, so the confirm button starts disabled until both fields
        // hold text.
        updateConfirmButton();
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
        areaNameView.setOnClickListener(this);
        getCodeView.setOnClickListener(this);
        phoneEdit.addTextChangedListener(new MyTextWatcher(R.id.et_phone_number_forget_password));
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // With focus, the clear icon shows only if the field has text; losing focus always
                // hides it.
                deleteView.setVisibility(hasFocus && phoneValid ? View.VISIBLE : View.INVISIBLE);
            }
        });
        authCodeEdit.addTextChangedListener(new MyTextWatcher(R.id.et_auth_code_forget_password));
        confirmButton.setOnClickListener(this);
        deleteView.setOnClickListener(this);
    }

    private void updateConfirmButton() {
        if (phoneValid && authCodeValid) {
            confirmButton.setEnabled(true);
            confirmButton.setBackgroundResource(R.drawable.login_btn_selector);
        } else {
            confirmButton.setEnabled(false);
            confirmButton.setBackgroundResource(R.drawable.jane_login_btn_touch);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ibtn_back_forget_password) {
            finish();
        } else if (id == R.id.iv_delete_forget_jane) {
            phoneEdit.setText("");
        } else if (id == R.id.tv_area_name_forget_password) {
            if (LoginUtils.isClickAllowed()) {
                // Request code 200 is what onActivityResult matches to read the chosen country
                // back.
                goToActivity(CountryActivity.class, new Bundle(), 200);
            }
        } else if (id == R.id.tv_get_auth_code_forget_password) {
            if (LoginUtils.isClickAllowed()) {
                sendSmsCode();
            }
        } else if (id == R.id.btn_confirm_forget_password) {
            if (LoginUtils.isClickAllowed()) {
                verifyCode();
            }
        }
    }

    private class MyTextWatcher implements TextWatcher {

        /**
         * Layout id of the EditText this watcher serves, compared in afterTextChanged to pick
         * which flag to update.
         */
        private int fieldId;

        public MyTextWatcher(int fieldId) {
            this.fieldId = fieldId;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (fieldId == R.id.et_phone_number_forget_password) {
                // Any non-empty text counts, so a single digit sets the flag.
                phoneValid = s.length() > 0;
                // Unlike the focus listener, this shows the clear icon whenever text exists, even
                // without focus.
                deleteView.setVisibility(phoneValid ? View.VISIBLE : View.INVISIBLE);
            } else if (fieldId == R.id.et_auth_code_forget_password) {
                authCodeValid = s.length() > 0;
            }
            updateConfirmButton();
        }
    }

    /**
     * Counts 60 seconds in 1-second ticks. Integer division truncates, so 59500 ms remaining
     * displays as 59.
     */
    CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {

            getCodeView.setText(millisUntilFinished / 1000 + "");
        }

        @Override
        public void onFinish() {
            // Re-enabling here ends the resend lockout that sendSmsCode's success path started.
            getCodeView.setEnabled(true);
            getCodeView.setText("");
        }

    };


    private void verifyCode() {
        final String areaCode = areaCodeView.getText().toString().trim();
        final String phone = phoneEdit.getText().toString().trim();
        final String smsCode = authCodeEdit.getText().toString().trim();
        // The area-code text must have at least one character or substring throws; for a text of
        // "+86" this gives "86".
        final String areaNumber = areaCode.substring(1);

        // The full area-code text goes into the check request, while only the stripped number is
        // passed on to ResetPwdActivity.
        String data = RequestParam.checkSmsParam(areaCode, phone, smsCode, "find");

        progressDialog = ProgressDialog.show(this, null, null);
        com.elnenor.beautyaccount.HttpRequest.getInstance().postRequest(LoginConstant.CHECK_SMS_VERIFYCODE, data,
                new com.elnenor.beautyaccount.CallbackListener() {

            @Override
            public void success(JSONObject json, String info) {
                // The null and isShowing guard covers onDestroy having already dismissed the
                // dialog and set the field to null.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // A successful check moves straight to the reset screen without finishing this
                // one.
                ResetPwdActivity.start(ForgetPwdActivity.this, areaNumber, phone, smsCode);
            }

            @Override
            public void failure(int code, String info, String json) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Server errors from the check are shown in a dialog; send failures in sendSmsCode
                // use a toast instead.
                showDialog(info, rootLayout);
            }
        }, null);
    }


    private void sendSmsCode() {
        final String areaCode = areaCodeView.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();
        // Only sending checks for an empty phone; verifyCode relies on the confirm button staying
        // disabled until both fields have text.
        if (TextUtils.isEmpty(phone)) {
            showDialog("请输入手机号！", rootLayout);
            return;
        }
        // Unlike verifyCode, the send request gets the area code with its first character removed.
        String data = RequestParam.sendSmsParam(areaCode.substring(1), phone, "find");
        progressDialog = ProgressDialog.show(this, null, null);
        getCodeView.setText("");
        com.elnenor.beautyaccount.HttpRequest.getInstance().postRequest(LoginConstant.SEND_SMS_VERIFYCODE, data,
                new com.elnenor.beautyaccount.CallbackListener() {
            @Override
            public void success(JSONObject json, String info) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Disabling before the timer starts blocks another send until onFinish re-enables
                // the view.
                getCodeView.setEnabled(false);
                countDownTimer.start();
                showCenterToast("验证码发送成功");
            }

            @Override
            public void failure(int code, String info, String json) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Cancelling stops any countdown from an earlier send, so the view is usable again
                // at once.
                countDownTimer.cancel();
                getCodeView.setEnabled(true);
                getCodeView.setText("");
                showNormalToast(info);
            }
        }, null);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A missing intent or a non-OK result, such as backing out of the country list, leaves the
        // current selection unchanged.
        if (data != null && resultCode == RESULT_OK) {
            if (requestCode == 200) {
                String countryName = data.getStringExtra("countryName");
                String countryNumber = data.getStringExtra("countryNumber");
                areaNameView.setText(countryName);
                areaCodeView.setText(countryNumber);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick from writing to the views of a destroyed activity.
        countDownTimer.cancel();
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Setting the field to null drops the dialog, which holds this activity as its
            // context.
            progressDialog = null;
        }
    }
}
