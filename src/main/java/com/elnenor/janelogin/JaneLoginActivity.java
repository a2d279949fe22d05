/*
 * Runs the login screen for phone-and-password sign-in and for WeChat or Weibo sign-in. Password
 * login goes from login(), which checks the fields, to requestLogin(), which posts the form with
 * this activity as the CallbackListener, so success() and failure() receive the reply. Third-party
 * login starts in showThirdDialog(), which posts a ThirdLoginEvent with request code 32. onEvent()
 * waits for an event with request code 33 and passes its tokens to getUserInfo(), which posts them
 * with its own anonymous callback. One mProgressDialog is shown before each request and dismissed
 * in the callbacks, and EventBus registration in initData() is paired with unregister in
 * onDestroy().
 */
package com.elnenor.janelogin;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnenor.beautyaccount.CallbackListener;
import com.elnenor.beautyaccount.HttpRequest;
import com.elnenor.beautyaccount.LoginConstant;
import com.elnenor.beautyaccount.RequestParam;
import com.elnenor.beautyaccount.firstopenapp.FirstOpenAppStaManager;
import com.elnenor.janelogin.EventMessage.JaneLoginEvent;
import com.elnenor.janelogin.EventMessage.ThirdLoginEvent;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import kr.co.namee.permissiongen.PermissionGen;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class JaneLoginActivity extends LoginBaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, CallbackListener {

    /**
     * Root layout passed to showDialog as the host for validation and server messages.
     */
    private RelativeLayout mRlRoot;
    private ImageButton mIbtnBack;
    private TextView mTvAreaName;
    private TextView mTvAreaCode;
    private EditText mEtPhone;
    /**
     * Clear button for the phone field, visible only while the field has focus and holds text.
     */
    private ImageView mIvDelete;
    private EditText mEtPsd;
    private CheckBox checkBox;
    private Button mBtnLogin;
    private TextView mTvForgetPsd;
    private TextView mTvRegister;
    private ImageButton mIbtnWechat;
    private ImageButton mIbtnWeibo;
    /**
     * Request code for the country picker; onActivityResult matches on it to read the chosen
     * country and zone.
     */
    private static final int REQUEST_CODE_COUNTRY = 200;
    /**
     * These four fields are filled by login() just before the request and read again by success()
     * to build the login event, so they hold the values of the last attempt.
     */
    private String areaCode;
    private String countryName;
    private String phone;
    private String password;
    /**
     * Kept up to date by the text watcher so the focus listener can decide the clear button's
     * visibility without reading the field.
     */
    private boolean hasPhoneText;
    /**
     * Shared by password and third-party requests; each request replaces the reference, and
     * callbacks and onDestroy dismiss whatever it holds.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void initData() {
        // Needed so onEvent receives ThirdLoginEvent posts; onDestroy unregisters to match.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_jane_login);
        mRlRoot = (RelativeLayout) findViewById(R.id.rl_root_login_jane);
        mIbtnBack = (ImageButton) findViewById(R.id.ibtn_back_login);
        mTvAreaName = (TextView) findViewById(R.id.tv_area_name_login);
        mTvAreaCode = (TextView) findViewById(R.id.tv_area_code_login);
        mEtPhone = (EditText) findViewById(R.id.et_phone_number_value_login);
        mIvDelete = (ImageView) findViewById(R.id.iv_delete_login_jane);
        mEtPsd = (EditText) findViewById(R.id.et_psd_login);
        checkBox = (CheckBox) findViewById(R.id.cb_psd_is_show_login);
        mBtnLogin = (Button) findViewById(R.id.btn_login);
        mTvForgetPsd = (TextView) findViewById(R.id.tv_forget_psd_login);
        mTvRegister = (TextView) findViewById(R.id.tv_register_login);
        mIbtnWechat = (ImageButton) findViewById(R.id.ibtn_wechat_login);
        mIbtnWeibo = (ImageButton) findViewById(R.id.ibtn_weibo_login);
    }

    /**
     * Asks PermissionGen for external storage read and write under request code 100.
     */
    private void initPermission() {
        PermissionGen.with(JaneLoginActivity.this)
                .addRequestCode(100)
                .permissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                .request();
    }

    @Override
    protected void initListener() {
        mIbtnBack.setOnClickListener(this);
        mTvAreaName.setOnClickListener(this);
        checkBox.setOnCheckedChangeListener(this);
        mBtnLogin.setOnClickListener(this);
        mTvForgetPsd.setOnClickListener(this);
        mTvRegister.setOnClickListener(this);
        mIbtnWechat.setOnClickListener(this);
        mIbtnWeibo.setOnClickListener(this);
        mIvDelete.setOnClickListener(this);
        mEtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit, including the empty setText from the clear button, so
                // clearing the field hides the button again.
                hasPhoneText = editable.length()>0;
                mIvDelete.setVisibility(!hasPhoneText?View.INVISIBLE:View.VISIBLE);
            }
        });
        mEtPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus loss hides the button even with text present; e.g. text "123" and no focus
                // gives INVISIBLE.
                mIvDelete.setVisibility(!hasFocus || !hasPhoneText?View.INVISIBLE:View.VISIBLE);
            }
        });
        //判断有没有传递过来的手机
        Intent intent = getIntent();
        // The phone is prefilled only when the Intent holds a "data" Bundle with a "phone" key;
        // the Bitmap overload of actionStart stores only "background" there, so nothing is
        // prefilled from it.
        if (intent.hasExtra("data")) {
            Bundle bundle = intent.getBundleExtra("data");
            if (bundle != null) {
                if (bundle.containsKey("phone")) {
                    mEtPhone.setText(bundle.getString("phone"));
                    // Moves the cursor to the end of the prefilled number.
                    mEtPhone.setSelection(mEtPhone.getText().length());
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the country picker or another screen counts
        // again.
        LoginUtils.trackScreenView("P210_B01_M80_P12_L1");
    }

    @Override
    public void onClick(View v) {
        // Back, country and clear act at once; the other targets are gated by
        // LoginUtils.isClickAllowed.
        int id = v.getId();
        if (id == R.id.ibtn_back_login) {
            finish();
        } else if (id == R.id.tv_area_name_login) {
            // The result comes back through onActivityResult under REQUEST_CODE_COUNTRY.
            goToActivity(CountryActivity.class, new Bundle(), REQUEST_CODE_COUNTRY);
        } else if (id == R.id.iv_delete_login_jane) {
            mEtPhone.setText("");
        } else if (id == R.id.btn_login) {
            if (LoginUtils.isClickAllowed()) {
                login();
            }
        } else if (id == R.id.tv_forget_psd_login) {
            if (LoginUtils.isClickAllowed()) {
                goToActivity(ForgetPwdActivity.class, new Bundle(), 0);
            }
        } else if (id == R.id.tv_register_login) {
            if (LoginUtils.isClickAllowed()) {
                goToActivity(RegisterActivity.class, new Bundle(), 0);
            }
        } else if (id == R.id.ibtn_wechat_login) {
            if (LoginUtils.isClickAllowed()) {
                // Each button only opens a confirmation dialog; the login starts when the user
                // taps open there.
                showThirdDialog("“简拼”要打开“微信”，是否允许？", ThirdLoginEvent.Type.WECHAT);
            }
        } else if (id == R.id.ibtn_weibo_login) {
            if (LoginUtils.isClickAllowed()) {
                showThirdDialog("“简拼”要打开“微博”，是否允许？", ThirdLoginEvent.Type.SINA);
            }
        }

    }

    /**
     * Shows the two-button confirmation layout. Open dismisses it and posts a ThirdLoginEvent with
     * request code 32 that carries this activity and the chosen type. Because this activity is
     * itself subscribed, it also receives that event, but onEvent ignores any code other than 33.
     */
    private void showThirdDialog(String message, ThirdLoginEvent.Type type) {
        View dialog_third = LayoutInflater.from(this).inflate(R.layout.dialog_is_open_third_login, null);
        final Dialog dialog = LoginUtils.showCustomDialog(this, dialog_third);
        TextView tvMessage = (TextView) dialog_third.findViewById(R.id.tv_message_dialog);
        tvMessage.setText(message);
        TextView tvOpen = (TextView) dialog_third.findViewById(R.id.tv_open_third_dialog);
        tvOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ThirdLoginEvent event = new ThirdLoginEvent(32);
                event.setmContext(JaneLoginActivity.this);
                event.setmType(type);
                EventBus.getDefault().post(event);
            }
        });
        TextView tvCancel = (TextView) dialog_third.findViewById(R.id.tv_cancel_third_dialog);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Reuses the confirmation layout for errors, hiding the two-button row and showing the
     * one-button row so the user can only close it.
     */
    private void showThirdErrorDialog(String message) {
        View dialog_third = LayoutInflater.from(this).inflate(R.layout.dialog_is_open_third_login, null);
        final Dialog dialog = LoginUtils.showCustomDialog(this, dialog_third);
        TextView tvMessage = (TextView) dialog_third.findViewById(R.id.tv_message_dialog);
        tvMessage.setText(message);
        LinearLayout ll_two_button = (LinearLayout) dialog_third.findViewById(R.id.ll_two_button);
        ll_two_button.setVisibility(View.GONE);
        LinearLayout ll_one_button = (LinearLayout) dialog_third.findViewById(R.id.ll_one_button);
        ll_one_button.setVisibility(View.VISIBLE);
        TextView tvCancel = (TextView) dialog_third.findViewById(R.id.tv_error_cancel_dialog);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Checks the trimmed fields in order: area code, then phone, then password. The first empty
     * one shows its message and stops, so a password of only spaces counts as empty. Note that the
     * password sent and kept is the trimmed value.
     */
    private void login() {
        areaCode = mTvAreaCode.getText().toString().trim();
        countryName = mTvAreaName.getText().toString().trim();
        phone = mEtPhone.getText().toString().trim();
        password = mEtPsd.getText().toString().trim();
        if (TextUtils.isEmpty(areaCode)) {
            showDialog("请选择国家/地区", mRlRoot);
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            showDialog("请输入手机号码！", mRlRoot);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showDialog("请输入密码！", mRlRoot);
            return;
        }
        // Drops the first character whatever it is, e.g. "+44" becomes "44"; the stripped value is
        // what later reaches success() and the login event.
        areaCode = areaCode.substring(1);//将"+"号去点
        //进行网络请求
        requestLogin(areaCode, phone, password);
    }

    /**
     * Shows a blocking progress dialog, then posts the request; the reply arrives in this class's
     * success() or failure().
     */
    private void requestLogin(String areaCode, String phone, String password) {
        String s = RequestParam.loginParam(areaCode, phone, password);
        mProgressDialog = ProgressDialog.show(this, null, null);
        HttpRequest.getInstance().postRequest(LoginConstant.LOGIN_URL, s, this, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply with data for REQUEST_CODE_COUNTRY changes the screen; every
        // other case just reaches super. The local countryName shadows the field, which login()
        // later reads back from mTvAreaName.
        if (data != null) {
            switch (resultCode) {
                case RESULT_OK://返回最终结果
                    switch (requestCode) {
                        case REQUEST_CODE_COUNTRY://返回国家和国家区号结果
                            String countryName = data.getStringExtra("countryName");
                            String zoneNum = data.getStringExtra("countryNumber");
                            mTvAreaName.setText(countryName);
                            // The zone text goes into mTvAreaCode, from which login() strips the
                            // first character before sending.
                            mTvAreaCode.setText(zoneNum);
                            break;
                    }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Delivered on the main thread, so dialogs and the progress dialog can be shown straight from
     * here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ThirdLoginEvent event) {
        if (event == null) {
            return;
        }
        // Only request code 33 is handled; other codes, including the 32 this activity posts, fall
        // through with no effect.
        switch (event.requestCode) {
            case 33:
                if (event.getmType() == ThirdLoginEvent.Type.WECHAT) {//微信登陆
                    // Only resultCode 1048575 proceeds to getUserInfo; any other code shows the
                    // fail message, or nothing if that message is empty.
                    if (event.resultCode == 1048575) {
                        getUserInfo(event.getAccessToken(), event.getRefreshToken(), event.getExpiresIn(), event.getOpenid(), event.getUnionid(), "weixin_open");
                    } else {
                        String message = event.getFailMsg();
                        if (!TextUtils.isEmpty(message)) {
                            showThirdErrorDialog(message);
                        }
                    }
                } else if (event.getmType() == ThirdLoginEvent.Type.SINA) {//微博登陆
                    if (event.resultCode == 1048575) {
                        // The SINA branch has no refresh token or unionid, so empty strings are
                        // sent in their place with type "sina".
                        getUserInfo(event.getAccessToken(), "",
                                event.getExpiresIn(), event.getOpenid(), "", "sina");
                    } else {
                        String message = event.getFailMsg();
                        if (!TextUtils.isEmpty(message)) {
                            showThirdErrorDialog(message);
                        }
                    }
                }
                break;
        }
    }

    /**
     * 获取用户信息验证是否注册
     *
     * @param accessToken
     * @param refreshToken
     * @param expiresIn
     * @param openid
     * @param unionid
     * @param type         登陆类型
     */
    private void getUserInfo(String accessToken, String refreshToken, String expiresIn, String openid, String unionid, String type) {
        // Long.valueOf throws NumberFormatException for a null or non-numeric expiresIn, which
        // happens before the progress dialog is shown.
        String params = RequestParam.thirdLoginParam(openid, accessToken, refreshToken, Long.valueOf(expiresIn), unionid, type);
        mProgressDialog = ProgressDialog.show(this, null, null);
        // A separate callback is used here so third-party replies do not go through the
        // password-login success() and failure().
        HttpRequest.getInstance().postRequest(LoginConstant.THIRD_LOGIN_URL, params, new CallbackListener() {
            @Override
            public void success(JSONObject data, String desc) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                JSONObject accessInfo = data.getJSONObject("accessInfo");
                // accessInfo is converted to an org.json JSONObject through its Map constructor,
                // because the login event takes that type.
                org.json.JSONObject jsonObject = new org.json.JSONObject(accessInfo);
                String userId = data.getString("userId");
                JSONObject checkMobile = data.getJSONObject("checkMobile");
                String mobile = checkMobile.getString("mobile");
                // A missing mobile, or one shorter than five characters, sends the user to phone
                // binding; otherwise login completes here.
                if (mobile == null || mobile.length() < 5) {//需要绑定手机号
                    //发布第三方登录的信息,然后进入绑定手机界面
                    JaneLoginEvent event = new JaneLoginEvent(16);
                    event.setmType(JaneLoginEvent.Type.THIRD_LOGIN);
                    event.setValue(jsonObject, "", "", "", "");
                    EventBus.getDefault().post(event);
                    if (JaneLoginCall.getInstance().getmOnLoginSuccessListener() != null) {
                        JaneLoginCall.getInstance().getmOnLoginSuccessListener().loginSuccess(userId, null);
                    }
                    // The activity finishes before JaneBindActivity is started with the userId.
                    finish();
                    Bundle bundle = new Bundle();
                    bundle.putString("userId", userId);
                    goToActivity(JaneBindActivity.class, bundle, 0);
                } else {//不需要绑定手机号
                    // The first-login report runs only when all four values are non-null;
                    // Long.parseLong throws if userId is not numeric.
                    if (JaneLoginActivity.this.getApplication() != null && LoginConstant.appName != null
                            && LoginConstant.version != null && userId != null) {//首次登录统计
                        FirstOpenAppStaManager.firstLogin(JaneLoginActivity.this.getApplication(), LoginConstant.appName,
                                LoginConstant.version, "0", Long.parseLong(userId), null);
                    }
                    showCenterToast("登录成功");

                    // With a bound mobile, the event carries its zone and number, and the listener
                    // gets the mobile as phone.
                    String zoneNum = checkMobile.getString("zoneNum");
                    JaneLoginEvent event = new JaneLoginEvent(16);
                    event.setmType(JaneLoginEvent.Type.THIRD_LOGIN);
                    event.setValue(jsonObject, zoneNum, "", mobile, "");
                    EventBus.getDefault().post(event);
                    if (JaneLoginCall.getInstance().getmOnLoginSuccessListener() != null) {
                        JaneLoginCall.getInstance().getmOnLoginSuccessListener().loginSuccess(userId, mobile);
                    }
                    ExitJaneLogin.getInstance().finishAll();
                }
                //统计
                LoginUtils.trackLoginId(userId);
                Map<String, Object> map = new HashMap<>();
                // Type "weixin_open" is labelled as WeChat; any other type, such as "sina", is
                // labelled as Weibo.
                if ("weixin_open".equals(type)) {
                    map.put("login_type", "微信");
                } else {
                    map.put("login_type", "微博");
                }
                LoginUtils.trackEvent("mall_login_signin", map);
            }

            @Override
            public void failure(int statusCode, String info, String desc) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                //提示信息给用户
                showDialog(info, mRlRoot);
            }
        }, null);
    }

    /**
     * Checked shows the password as plain text and unchecked masks it; the cursor is then moved to
     * the end of the text.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        //设置编辑框的隐藏和可见
        if (isChecked) {
            mEtPsd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            mEtPsd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        Editable text = mEtPsd.getText();
        mEtPsd.setSelection(text.length());
    }

    @Override
    public void success(JSONObject data, String desc) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        //登录成功回调
        showCenterToast("登录成功");
        String userId = data.getString("userId");
        if (JaneLoginCall.getInstance().getmOnLoginSuccessListener() != null) {
            JaneLoginCall.getInstance().getmOnLoginSuccessListener().loginSuccess(userId, phone);
        }
        //发布登录事件
        JaneLoginEvent event = new JaneLoginEvent(16);
        event.setmType(JaneLoginEvent.Type.LOGIN);
        event.setValue(new org.json.JSONObject(data), areaCode, countryName, phone, password);
        EventBus.getDefault().post(event);
        //统计
        LoginUtils.trackLoginId(userId);
        Map<String, Object> map = new HashMap<>();
        map.put("login_type", "美人通行证");
        LoginUtils.trackEvent("mall_login_signin", map);
        //退出界面
        ExitJaneLogin.getInstance().finishAll();

    }

    @Override
    public void failure(int statusCode, String info, String desc) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        //提示信息给用户
        showDialog(info, mRlRoot);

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
        EventBus.getDefault().unregister(this);
    }

    /**
     * Puts the bitmap under "background" in the "data" Bundle; this class itself reads only
     * "phone" from that Bundle.
     */
    public static void actionStart(Context context, Bitmap backgroud) {
        Intent intent = new Intent(context, JaneLoginActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("background", backgroud);
        intent.putExtra("data", bundle);
        context.startActivity(intent);
    }

    /**
     * Launches through the caller's goToActivity with request code 0, passing the phone in a
     * Bundle.
     */
    public static void actionStart(LoginBaseActivity activity, String phone) {
        Bundle bundle = new Bundle();
        bundle.putString("phone", phone);
        activity.goToActivity(JaneLoginActivity.class, bundle, 0);
    }
}
