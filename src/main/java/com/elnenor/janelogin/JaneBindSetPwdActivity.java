/*
 * Final step of phone binding: receives the userId, area code, phone and verified SMS code from
 * the previous screen, asks for a password, and posts all five to the bind endpoint. The finish
 * button is enabled only while the password field has text, and the checkbox toggles whether the
 * password is shown. On success it notifies the login listener, posts a JaneBindEvent carrying the
 * phone, and closes the login activities through ExitJaneLogin. On failure it shows the server
 * message in a dialog.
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
import com.elnenor.janelogin.EventMessage.JaneBindEvent;
import com.alibaba.fastjson.JSONObject;

import org.greenrobot.eventbus.EventBus;

/**
 * 绑定手机号码页面
 */
public class JaneBindSetPwdActivity extends LoginBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private RelativeLayout rootLayout;
    private ImageButton backButton;
    private EditText pwdEditText;
    private CheckBox showPwdCheckBox;
    private Button finishButton;
    /**
     * These four come from the "data" bundle in initData and stay null when that bundle is absent;
     * bindPhone sends them unchanged.
     */
    private String userId;
    private String areaCode;
    private String phone;
    private String authCode;
    private ProgressDialog progressDialog;

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getBundleExtra("data");
        if (bundle != null) {
            userId = bundle.getString("userId");
            areaCode = bundle.getString("areaCode");
            phone = bundle.getString("phone");
            authCode = bundle.getString("authCode");
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_bind_set_pwd_jane);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_root_bind_setpwd_jane);
        backButton = (ImageButton) findViewById(R.id.ibtn_back_bind_setpwd);
        pwdEditText = (EditText) findViewById(R.id.et_pwd_bind);
        showPwdCheckBox = (CheckBox) findViewById(R.id.cb_pwd_is_show_bind);
        finishButton = (Button) findViewById(R.id.btn_finish_bind);
        // Starts disabled with the inactive background; the password watcher enables it once text
        // is typed.
        finishButton.setEnabled(false);
        finishButton.setBackgroundResource(R.drawable.jane_login_btn_touch);

    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        pwdEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any character, even a single space, enables the button; bindPhone trims and
                // checks for emptiness again.
                if (s.length() > 0) {
                    finishButton.setEnabled(true);
                    finishButton.setBackgroundResource(R.drawable.login_btn_selector);
                } else {
                    finishButton.setEnabled(false);
                    finishButton.setBackgroundResource(R.drawable.jane_login_btn_touch);
                }
            }
        });
        showPwdCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.ibtn_back_bind_setpwd) {
            finish();
        } else if (i == R.id.btn_finish_bind) {
            if (LoginUtils.isClickAllowed()) {
                bindPhone();

            }
        }
    }

    private void bindPhone() {
        // Whitespace-only input trims to empty and gets the prompt dialog instead of a request.
        String pwdText = pwdEditText.getText().toString().trim();
        if (TextUtils.isEmpty(pwdText)) {
            showDialog("请输入密码！", rootLayout);
        }else {
            String requestParam = RequestParam.bindPhoneParam(areaCode, phone, authCode, userId, pwdText);
            progressDialog = ProgressDialog.show(this, null, null);
            HttpRequest.getInstance().postRequest(LoginConstant.BIND_PHONE_URL, requestParam, new CallbackListener() {
                @Override
                public void success(JSONObject response, String data) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    showCenterToast("绑定成功");
                    // The listener is optional; when it is set it receives the bound userId and
                    // phone.
                    if (JaneLoginCall.getInstance().getmOnLoginSuccessListener() != null) {
                        JaneLoginCall.getInstance().getmOnLoginSuccessListener().loginSuccess(userId, phone);
                    }
                    JaneBindEvent event = new JaneBindEvent(64);
                    event.setPhone(phone);
                    EventBus.getDefault().post(event);


                    // The login screens are closed last, after the listener call and the event
                    // post.
                    ExitJaneLogin.getInstance().finishAll();
                }

                @Override
                public void failure(int errorCode, String errorMsg, String data) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    showDialog(errorMsg, rootLayout);
                }
            }, null);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked shows the password as plain text; unchecked masks it again.
        if (isChecked) {
            //选中
            pwdEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            pwdEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Moves the cursor to the end after swapping the transformation method, so typing
        // continues after the last character.
        pwdEditText.setSelection(pwdEditText.getText().length());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the progress dialog from outliving the activity if it closes while
        // a request is pending.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;

        }
    }
}
