/*
 * Runs the last step of a password reset. start packs area code, phone and SMS code into a bundle
 * that initData reads back, and the screen then collects a new password. The reset button is
 * enabled only while the password field is non-empty, and a checkbox toggles whether the text is
 * masked. The activity is its own CallbackListener for the single reset request. Success closes
 * the screens ExitJaneLogin tracks and opens JaneLoginActivity with the phone number; failure
 * shows the server's message.
 */
package com.elnenor.janelogin;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.elnenor.beautyaccount.CallbackListener;
import com.elnenor.beautyaccount.HttpRequest;
import com.elnenor.beautyaccount.LoginConstant;
import com.elnenor.beautyaccount.RequestParam;
import com.alibaba.fastjson.JSONObject;

/**
 * 重置密码页面
 */

public class ResetPwdActivity extends LoginBaseActivity implements View.OnClickListener, CallbackListener {
    private RelativeLayout rootLayout;
    private ImageButton backButton;
    private EditText passwordInput;
    private CheckBox showPasswordCheck;
    private Button resetButton;
    private String areaCode;
    private String phone;
    private String authCode;
    private ProgressDialog progressDialog;

    @Override
    protected void initData() {
        // If the bundle is missing, all three fields stay null and are passed to resetPwdParam as
        // null.
        Bundle bundle = getIntent().getBundleExtra("data");
        if (bundle != null) {
            areaCode = bundle.getString("areaCode");
            phone = bundle.getString("phone");
            authCode = bundle.getString("authCode");
        }
    }

    /**
     * The keys written here must match the ones initData reads.
     */
    public static void start(LoginBaseActivity activity, String areaCode, String phone, String authCode) {
        Bundle bundle = new Bundle();
        bundle.putString("areaCode", areaCode);
        bundle.putString("phone", phone);
        bundle.putString("authCode", authCode);
        activity.goToActivity(ResetPwdActivity.class, bundle, 0);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_reset_password);
        rootLayout = findViewById(R.id.rl_root_reset_pwd_jane);
        backButton = findViewById(R.id.ibtn_back_reset_password);
        passwordInput = findViewById(R.id.et_reset_password);
        showPasswordCheck = findViewById(R.id.cb_psd_is_show_reset_password);
        resetButton = findViewById(R.id.btn_reset_password);
        // Starts disabled because the field is empty; the watcher below enables it once text
        // appears.
        resetButton.setEnabled(false);
        resetButton.setBackgroundResource(R.drawable.jane_login_btn_touch);
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    resetButton.setEnabled(true);
                    resetButton.setBackgroundResource(R.drawable.login_btn_selector);
                } else {
                    resetButton.setEnabled(false);
                    resetButton.setBackgroundResource(R.drawable.jane_login_btn_touch);
                }
            }
        });
        showPasswordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checked shows the password as plain text; unchecked masks it again.
                if (b) {
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // After the transformation method is switched, the cursor moves to the end so
                // typing continues after the last character.
                passwordInput.setSelection(passwordInput.getText().length());
            }
        });
        resetButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ibtn_back_reset_password) {
            finish();
        } else if (id == R.id.btn_reset_password) {
            resetPassword();
        }
    }

    private void resetPassword() {
        String password = passwordInput.getText().toString().trim();
        // Trimming means a password of only spaces is rejected here, even though the watcher
        // enabled the button.
        if (TextUtils.isEmpty(password)) {
            showDialog("请输入密码", rootLayout);
            return;
        }
        String params = RequestParam.resetPwdParam(areaCode, phone, authCode, password);
        progressDialog = ProgressDialog.show(this, null, null);
        // Passing this as the listener routes the response to this class's success and failure
        // methods.
        HttpRequest.getInstance().postRequest(LoginConstant.FORGET_PWD_URL, params, this, null);
    }

    @Override
    public void success(JSONObject data, String msg) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The toast shows first; the navigation that follows sits in a try block, so an exception
        // there is only printed.
        showCenterToast("修改密码成功");
        //跳转到登录界面
        try {
            // Records a click event under a fixed identifier before the login screens are closed.
            LoginUtils.trackElementClick("P210_B01_M80_P12_L1_F01");
            ExitJaneLogin.getInstance().finishAll();
            JaneLoginActivity.actionStart(this, phone);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void failure(int code, String data, String msg) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The entered password is kept, so the user can retry after reading the server's message.
        showDialog(data, rootLayout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any dialog still showing and drops the reference so the window is not leaked.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }
}
