/*
 * Shows a phone-and-password login screen as a page inside CommunityLayout, with QQ, WeChat and
 * Weibo sign-in paths whose row is made invisible at setup. Watchers on the two EditTexts keep
 * phoneFilled and passwordFilled in step with the login button's look. MyClickListener checks the
 * input and hands it to loginWithAccount, which calls ServiceUtils.login on a worker thread and
 * posts the result back through handler. Third-party logins go through the shared ShareCore and
 * end in setinfo on the page's thread. Both success paths write the session into Configure, save
 * it, close this page and notify the OnLoginListener; onActivityResult_2 must forward results to
 * ShareCore for those flows to finish.
 */
package com.velrivex.common.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.countrychoose.ChooseCountryAreaCodePage;
import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.common.share.ShareCore;
import com.velrivex.ctrls.ImageButton;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.Utils;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.UserPermissionManager;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.http.util.TextUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lives as a BasePage view; every server result is posted back through handler, so view updates
 * happen on the thread that built the page.
 */
public class LoginPageV161ForShare extends BasePage {

    /**
     * Context passed to the constructor, used for inflating, tips and page loading; onClose sets
     * it to null, so nothing may read it after the page is closed.
     */
    Context context;
    LayoutInflater inflater;

    /**
     * One listener instance shared by every clickable view; it picks the action by view id.
     */
    MyClickListener clickListener;

    EditText phoneEdit;
    EditText passwordEdit;
    ImageView showPasswordIcon;
    ImageView loginProgressIcon;
    TextView loginButton;
    TextView forgetPasswordButton;
    TextView registerButton;

    /**
     * Tracks whether the password is shown as plain text; only the showPassword icon toggles it.
     */
    boolean passwordVisible = false;

    /**
     * Becomes true only through allowOnback.
     */
    private boolean allowBack = false;

    private OnLoginListener loginListener;

    ImageButton backButton;

    //  login by third
    LinearLayout thirdLayout;
    ImageView qqButton;
    ImageView weixinButton;
    ImageView weiboButton;
    TextView thirdLoginTitle;

    private RotateAnimation loadingAnimation;

    /**
     * Dialog shown while waiting for third-party authorization; bindingInProgress tells onStop
     * that one is up and should be dismissed.
     */
    ProgressDialog bindProgressDialog;
    boolean bindingInProgress = false;

    /**
     * Dialog for the Weibo server call; an earlier one is dismissed before a new one is shown.
     */
    ProgressDialog loginProgressDialog;

    /**
     * Whether each field held text at its last watcher update; both true gives the active button
     * style. They change only while the login button is enabled, so edits made during a running
     * login leave them as they were.
     */
    boolean phoneFilled = false;
    boolean passwordFilled = false;

    LinearLayout contentLayout;
    RelativeLayout bottomLayout;

    /**
     * Field initializers run after super(context), so getContext() already returns the page's
     * context here; this one API object serves both the install check and the WeChat login call.
     */
    IWXAPI wxApi = WXAPIFactory.createWXAPI(getContext(), "YOUR_WX_APP_ID");

    private OnInfoDataListener infoDataListener;

    /**
     * Usually the same object as CommunityLayout.backgroundBitmap; onClose drops this reference.
     */
    Bitmap backgroundBitmap = null;

    /**
     * Created on the constructing thread, so runnables posted from worker threads run on that
     * thread; onClose removes any still pending.
     */
    Handler handler = new Handler();

    /**
     * Shared ShareCore instance that drives QQ, WeChat and Weibo authorization and receives the
     * forwarded activity results.
     */
    ShareCore shareCore = ShareCore.getInstance(getContext());

    RelativeLayout zoneLayout;
    TextView zoneNumText;

    /**
     * The whole view tree is built here, so every view field is set once construction returns.
     */
    public LoginPageV161ForShare(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public void setInfoDataListener(OnInfoDataListener l) {
        this.infoDataListener = l;
    }

    /**
     * Inflates the layout, looks up the views, attaches listeners, fills in the phone and zone
     * from Configure and loads the spinner animation. setClickListeners and initBackground
     * dereference the looked-up fields, so they must run after the findViewById calls.
     */
    private void initViews() {
        inflater = LayoutInflater.from(context);
        ScrollView parent = (ScrollView) inflater.inflate(R.layout.login_main, null);
        addView(parent, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        clickListener = new MyClickListener();

        contentLayout = (LinearLayout) parent.findViewById(R.id.content_layout);
        bottomLayout = (RelativeLayout) parent.findViewById(R.id.bottom_layout);

        // login by third
        thirdLayout = (LinearLayout) parent.findViewById(R.id.third_layout);

        phoneEdit = (EditText) parent.findViewById(R.id.phonenumEdit);
        phoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);

        passwordEdit = (EditText) parent.findViewById(R.id.passwordEdit);
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        showPasswordIcon = (ImageView) parent.findViewById(R.id.showPassword);
        loginButton = (TextView) parent.findViewById(R.id.loginBtn);
        loginProgressIcon = (ImageView) parent.findViewById(R.id.login_progress_icon);
        forgetPasswordButton = (TextView) parent.findViewById(R.id.forgetpswBtn);
        registerButton = (TextView) parent.findViewById(R.id.registerBtn);
        backButton = (ImageButton) parent.findViewById(R.id.backBtn);
        backButton.setButtonImage(R.drawable.back_icon, R.drawable.back_icon_clik);

        // login by third
        qqButton = (ImageView) parent.findViewById(R.id.QQBtn);
        weixinButton = (ImageView) parent.findViewById(R.id.weixinBtn);
        weiboButton = (ImageView) parent.findViewById(R.id.weiboBtn);
        thirdLoginTitle = (TextView) parent.findViewById(R.id.third_login_title);

        //区号选择
        zoneLayout = (RelativeLayout) parent.findViewById(R.id.zonelayout);
        zoneNumText = (TextView) parent.findViewById(R.id.zonenum);


        setClickListeners();
        initBackground();

        // Non-empty text marks the phone as filled and, if the password is filled too, switches to
        // the active style with opaque text 0xff6a8bd5. Empty text always falls back to the dim
        // style, whose 0x33 alpha (51 of 255) gives about 20% opacity.
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (loginButton != null && loginButton.isEnabled()) {
                    String account = phoneEdit.getText().toString();

                    if (account.length() > 0) {
                        phoneFilled = true;
                        if (passwordFilled) {
                            loginButton.setBackgroundResource(R.drawable.cupid_white_btn_img_selector);
                            loginButton.setTextColor(0xff6a8bd5);
                        }
                    }
                    else{
                        phoneFilled = false;
                        loginButton.setBackgroundResource(R.drawable.cupid_match_page_white_btn_unclick);
                        loginButton.setTextColor(0x336a8bd5);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Mirrors the phone watcher with the roles swapped, so the button turns active when
        // whichever field is filled second becomes non-empty.
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (loginButton != null && loginButton.isEnabled()) {
                    String password = passwordEdit.getText().toString();

                    if (password.length() > 0) {
                        passwordFilled = true;
                        if (phoneFilled) {
                            loginButton.setBackgroundResource(R.drawable.cupid_white_btn_img_selector);
                            loginButton.setTextColor(0xff6a8bd5);
                        }
                    }
                    else{
                        passwordFilled = false;
                        loginButton.setBackgroundResource(R.drawable.cupid_match_page_white_btn_unclick);
                        loginButton.setTextColor(0x336a8bd5);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        setThirdVisible(false);

        // A stored phone of "0", "null" or empty is shown as an empty field, and a missing or
        // "null" zone falls back to +86.
        String name = Configure.getLoginPhone();

        if ("0".equals(name)) {
            name = "";
        }

        String zoneNum = Configure.getZoneNum();
        name = (TextUtils.isEmpty(name) || name.equals("null")) ? "" : name;
        zoneNum = (TextUtils.isEmpty(zoneNum) || zoneNum.equals("null")) ? "+86" : zoneNum;
        setPhoneNum(name, zoneNum);

        // A linear interpolator keeps the spin speed constant; showLoading starts the animation
        // and hideLoading cancels it.
        loadingAnimation = (RotateAnimation) AnimationUtils.loadAnimation(context, R.anim.rotating);
        LinearInterpolator lir = new LinearInterpolator();
        loadingAnimation.setInterpolator(lir);
    }

    public void allowOnback() {
        allowBack = true;
    }

    //  login by third, always hidden regardless of the argument
    public void setThirdVisible(boolean b) {
        thirdLayout.setVisibility(View.INVISIBLE);
        thirdLoginTitle.setVisibility(View.INVISIBLE);
    }

    public void setOnLoginListener(OnLoginListener l) {
        this.loginListener = l;
    }


    /**
     * Every '+' is stripped and exactly one is put in front, so "86" and "+86" both display as
     * +86. A null zoneNum would throw here; initViews always passes a non-null value.
     */
    public void setPhoneNum(String pn, String zoneNum) {
        phoneEdit.setText(pn);
        zoneNum = zoneNum.replace("+", "");
        zoneNumText.setText("+" + zoneNum);
    }

    /**
     * Every clickable view, including the hidden third-party buttons and the zone selector, routes
     * to the one MyClickListener.
     */
    private void setClickListeners() {
        showPasswordIcon.setOnClickListener(clickListener);
        loginButton.setOnClickListener(clickListener);
        forgetPasswordButton.setOnClickListener(clickListener);
        registerButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);

        // login by third
        qqButton.setOnClickListener(clickListener);
        weixinButton.setOnClickListener(clickListener);
        weiboButton.setOnClickListener(clickListener);
        zoneLayout.setOnClickListener(clickListener);
    }

    /**
     * 0x6A8BD5 has an alpha of 0, so the button text turns fully transparent while the spinner
     * shows. Disabling the button blocks repeat taps and also stops the text watchers from
     * updating the filled flags.
     */
    private void showLoading() {
        loginProgressIcon.setVisibility(View.VISIBLE);

        loginButton.setTextColor(0x6A8BD5);

        if (loginProgressIcon != null) {
            loginProgressIcon.startAnimation(loadingAnimation);
        }
        loginButton.setEnabled(false);
    }

    /**
     * Restores opaque text and re-enables the button; it is the first thing the posted login
     * result does, so the button comes back whether the login succeeds or fails.
     */
    private void hideLoading() {
        loginProgressIcon.clearAnimation();
        loginProgressIcon.setVisibility(View.GONE);

        loginButton.setTextColor(0xff6a8bd5);

        if (loadingAnimation != null) {
            loadingAnimation.cancel();
        }
        loginButton.setEnabled(true);
    }

    /**
     * Ids that are not listed below are ignored.
     */
    class MyClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.zonelayout){
                // The chosen entry's name is written into zoneNumText as it is; loginWithAccount
                // removes any '+' when it reads the zone back.
                ChooseCountryAreaCodePage ChooseCountryAreaCodePage = new ChooseCountryAreaCodePage(context);
                ChooseCountryAreaCodePage.setCountryAreaCodeListener(new ChooseCountryAreaCodePage.OnCountryAreaCodeListener() {
                    @Override
                    public void onCountryAreaCodeSelected(String code, String name) {
                        zoneNumText.setText("" + name);
                    }
                });
                // Opened as a popup above this page through the shared CommunityLayout instance.
                CommunityLayout.instance.showPopupWithAnimId(ChooseCountryAreaCodePage, 3);
            }else if (id == R.id.showPassword) {
                // Switching the transformation method swaps between masked and plain text, and the
                // icon background follows the new state.
                if (passwordVisible) {
                    passwordVisible = false;
                    showPasswordIcon.setBackgroundResource(R.drawable.login_shwo_pass_icon);
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                else {
                    passwordVisible = true;
                    showPasswordIcon.setBackgroundResource(R.drawable.login_has_shwoed_pass);
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }

                // After the switch the selection is moved to the end of the text, so the cursor
                // stays after the last character.
                passwordEdit.postInvalidate();
                CharSequence text = passwordEdit.getText();
                if (text instanceof Spannable) {
                    Spannable spanText = (Spannable) text;
                    Selection.setSelection(spanText, text.length());
                }
            } else if (id == R.id.loginBtn) {
                // Spaces anywhere are removed, so "138 0000 0000" becomes "13800000000" before the
                // checks.
                String account = phoneEdit.getText().toString().trim().replace(" ", "");

                // Checks run in order: both flags false (vibrate plus a tip), empty account, empty
                // password, password containing a space. Only input that passes all four starts a
                // login with type "mobile", after which the keyboard is hidden.
                if (!phoneFilled && !passwordFilled){
                    Utils.vibrate2(400, context);
                    DialogUtils.showTips(getContext(), "是不是忘记填写这里的信息了", 0, 0);
                }
                else if (account.length() == 0) {
                    DialogUtils.showTips(getContext(), "请正确填写手机号码", 0, 0);
                }
                else {
                    String password = passwordEdit.getText().toString();
                    if (password.length() == 0) {
                        DialogUtils.showTips(getContext(), "请填写密码", 0, 0);
                    } else if (password.contains(" ")){
                        DialogUtils.showTips(getContext(), "密码中不能包含空格", 0, 0);
                    }
                    else {
                        loginWithAccount(account, password, "mobile");
                        Utils.hideKeyboard((Activity) getContext());
                    }
                }

            } else if (id == R.id.forgetpswBtn) {

                // Clears the password before leaving and passes the typed phone, the zone text and
                // the same loginListener on, so a login finished on the next page reaches the same
                // listener.
                Utils.hideKeyboard((Activity) getContext());
                TongJi.trackEventById(R.integer.登录页_忘记密码);
                passwordEdit.setText("");

                String mobile = phoneEdit.getText().toString().trim().replace(" ", "");

                // show forget pass page
                IPage ForgetPageV161 = PageLoader.loadPage(1280014, context);
                ForgetPageV161.callMethod("setAccount", mobile);
                ForgetPageV161.callMethod("setZoneNum", zoneNumText.getText().toString());
                ForgetPageV161.callMethod("setOnLoginListener", loginListener);
                CommunityLayout.instance.showPopupAnimated(ForgetPageV161, true);

            } else if (id == R.id.registerBtn) {

                // show register page
                IPage RegisterPage = PageLoader.loadPage(1280004, context);
                // The same loginListener is handed on, together with setIsShare set to true.
                RegisterPage.callMethod("setOnLoginListener", loginListener);
                RegisterPage.callMethod("setIsShare",true);
                CommunityLayout.instance.showPopup(RegisterPage);

            } else if (id == R.id.backBtn) {
                // Goes through the activity's own back handling instead of closing this page
                // directly.
                Activity activity = (Activity) getContext();
                activity.onBackPressed();
            }
            // login by third

            else if (id == R.id.QQBtn){
                loginWithQQ();
            }
            else if (id == R.id.weixinBtn){
                loginWithWeixin();
            }
            else if (id == R.id.weiboBtn){
                loginWithWeibo();
            }
        }
    }

    // login by third

    protected void loginWithQQ()
    {
        // When the client is missing only a tip is shown. Otherwise the bind listener is set
        // before loginWithQQ starts, and its success result is posted to handler so setinfo runs
        // on the page's thread.
        if (!shareCore.isQQInstalled(context)) {
            DialogUtils.showTips(context,  "没有安装QQ客户端", 0, 0);
        }
        else {

            shareCore.setQQBindListener(new ShareCore.OnQQBindListener() {

                @Override
                public void onQQBindSuccess(final PageDataInfo.WXLoginInfo info) {

                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            setinfo(info);

                        }
                    });
                }

                @Override
                public void onQQBindFailed(int code) {
                }
            });
            shareCore.loginWithQQ();

            // The dialog can be cancelled by the user; bindingInProgress lets onStop dismiss it
            // later.
            bindProgressDialog = new ProgressDialog(getContext());
            bindProgressDialog.setMessage("正在加载QQ授权登录页...");
            bindProgressDialog.setCancelable(true);
            bindProgressDialog.show();
            bindingInProgress = true;
        }
    }

    protected void loginWithWeixin()
    {
        if (!wxApi.isWXAppInstalled()) {
            DialogUtils.showTips(context, "没有安装微信客户端", 0, 0);
        }
        else {
            // Same pattern as QQ, but here the dialog is shown before loginWithWeiXin is called
            // with the shared wxApi.
            shareCore.setWeiXinBindListener(new ShareCore.OnWeiXinBindListener() {
                @Override
                public void onWeiXinBindSuccess(final PageDataInfo.WXLoginInfo info) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            setinfo(info);
                        }
                    });
                }

                @Override
                public void onWeiXinBindFailed(int code) {
                }
            });
            bindProgressDialog = new ProgressDialog(getContext());
            bindProgressDialog.setMessage("正在加载微信授权登录页...");
            bindProgressDialog.setCancelable(true);
            bindProgressDialog.show();
            bindingInProgress = true;

            shareCore.loginWithWeiXin(wxApi);
        }
    }
    protected void loginWithWeibo()
    {
        if (!shareCore.isWeiboInstalled(context)) {
            DialogUtils.showTips(context,  "没有安装微博客户端", 0, 0);
        }
        else {
            bindProgressDialog = new ProgressDialog(getContext());
            bindProgressDialog.setMessage("正在加载新浪微博授权登录页...");
            bindProgressDialog.setCancelable(true);
            bindProgressDialog.show();
            bindingInProgress = true;
            // The dialog is shown and the listener set before loginWithWeibo starts. Only type 2
            // results are handled; uid becomes openid and n1 the access_token sent to
            // ServiceUtils.loginWithSina.
            shareCore.setOnBindListener(new ShareCore.OnBindListener()
            {
                @Override
                public void onBindCancel(int type) {
                    // A cancelled authorization just closes the bind dialog and clears the
                    // reference.
                    if (bindProgressDialog != null) {
                        bindProgressDialog.dismiss();
                        bindProgressDialog = null;
                    }
                }

                @Override
                public void onBindSuccess(final int type, final String uid, final String n1, final String n2, final String n3, final String n4, final String n5) {
                    if(type == 2)
                    {
                        Log.d("sinaLoginTag","sina uid" + uid);
                        Log.d("sinaLoginTag","sina token received");
                        // Any earlier login dialog is dismissed first, so only one stays on
                        // screen.
                        if (loginProgressDialog != null) {
                            loginProgressDialog.dismiss();
                            loginProgressDialog = null;
                        }

                        loginProgressDialog = ProgressDialog.show(getContext(), "", "正在登录...");
                        loginProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        loginProgressDialog.show();


                        // The server call runs on a new thread. Its result is posted back, where
                        // the dialog is closed, the event is tracked, login type "4" is saved, and
                        // setinfo applies the result.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject json = new JSONObject();
                                try {
                                    json.put("openid", uid);
                                    json.put("access_token", n1);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                final PageDataInfo.WXLoginInfo info = ServiceUtils.loginWithSina(json);



                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (loginProgressDialog != null) {
                                            loginProgressDialog.dismiss();
                                            loginProgressDialog = null;
                                        }
                                        TongJi.trackEventById(R.integer.登录页_微博登录);
                                        Configure.setLoginType("4");//登录类型
                                        Configure.saveConfig(getContext());
                                        setinfo(info);
                                    }
                                });
                            }
                        }).start();

                    }
                }
            });

            shareCore.loginWithWeibo();
        }
    }

    /**
     * Applies a third-party login result on the page's thread. Success needs state 0 and a
     * non-empty openId and nickName. The fields of info are then copied into Configure, with the
     * checked null strings replaced by "", permissions are saved and the config is written before
     * this page closes. A null info means the request failed and gives a network-error tip.
     */
    void setinfo(PageDataInfo.WXLoginInfo info)
    {
        System.out.println("---进来啦");
        if (info != null) {
            if(info.state == 0 && info.openId != null
                    && info.openId.length() > 0
                    && info.nickName != null && info.nickName.length() > 0)
            {
                Configure.setUid(String.valueOf(info.loginType));
                Configure.setNick(info.openId);
                Configure.setSessionId(info.nickName);
                Configure.setIcon(String.valueOf(info.sex));
                Configure.setInviteCode(info.tokenType);
                Configure.setHintText(info.sexExtra);

                // These four fields are set to "" inside info itself as well as in Configure, and
                // the callMethod calls further down read the updated values.
                if(info.scope == null)
                    info.scope = "";
                Configure.setToken(info.scope);

                if(info.expireTime == null)
                    info.expireTime = "";
                Configure.setLoginPhone(info.expireTime);

                if(info.secret == null)
                    info.secret = "";
                Configure.setWelcomeText(info.secret);

                if(info.code == null)
                    info.code = "";
                Configure.setGuideUrl(info.code);

                Configure.setAppVersion(info.province);
                Configure.setChannel(info.language);
                Configure.setImei(info.country);
                Configure.setRegion(info.token);
                Configure.setTipsText(info.nickNameExtra != null ? info.nickNameExtra : "");

                // Only a non-empty bindPhone overwrites the stored value; an empty one leaves the
                // earlier text in place.
                if (!android.text.TextUtils.isEmpty(info.bindPhone)) {
                    Configure.setErrorText(info.bindPhone);
                }
                Configure.setAttach(info.attach != null ? info.attach : "");


                //设置权限信息
                UserPermissionManager.savePermissions(info.permissions);

                // Saved before the page closes, so any page opened next reads the new values.
                Configure.saveConfig(getContext());

                CommunityLayout.instance.closePopupPage(this);

                // Chooses the next screen. expiresIn 1 clears all popups and opens page 1280334 at
                // step 1 of 2. accessToken "0" opens the same page without clearing. accessToken
                // "1" with appId "0" opens page 1280327 at step 2 of 2. Anything else finishes the
                // login.
                if (info.expiresIn == 1) {
                    CommunityLayout.instance.clearPopups();
                    IPage ForgetPageV161 = PageLoader.loadPage(1280334, getContext());
                    ForgetPageV161.callMethod("setRegisterUserId", String.valueOf(info.loginType), info.expireTime, info.scope, info.unionId, info.state2, info.deviceId, info.platform);
                    ForgetPageV161.callMethod("setOnLoginListener", loginListener);
                    ForgetPageV161.callMethod("setStep", 1, 2);
                    ForgetPageV161.callMethod("allowClose", true);
                    CommunityLayout.instance.showPopupAnimated(ForgetPageV161, true);
                } else {
                    if ("0".equals(info.accessToken)) {
                        //完成信息
                        System.out.println("进入完善个人信息页面");
                        IPage ForgetPageV161 = PageLoader.loadPage(1280334, getContext());
                        ForgetPageV161.callMethod("setRegisterUserId", String.valueOf(info.loginType), info.expireTime, info.scope, info.unionId, info.state2, info.deviceId, info.platform);
                        ForgetPageV161.callMethod("setOnLoginListener", loginListener);
                        ForgetPageV161.callMethod("setStep", 1, 2);
                        ForgetPageV161.callMethod("allowClose", true);
                        CommunityLayout.instance.showPopupAnimated(ForgetPageV161, true);
                    } else if ("1".equals(info.accessToken) && "0".equals(info.appId)) {
                        //选择标签页
                        System.out.println("进入选择Tag页面");
                        IPage ChooseLabelPageV161 = PageLoader.loadPage(1280327, getContext());
                        ChooseLabelPageV161.callMethod("setRegisterUserId", Configure.getUid());
                        ChooseLabelPageV161.callMethod("setOnLoginListener", loginListener);
                        ChooseLabelPageV161.callMethod("setStep", 2, 2);
                        ChooseLabelPageV161.callMethod("setData", 2);
                        ChooseLabelPageV161.callMethod("allowClose", true);
                        CommunityLayout.instance.showPopupAnimated(ChooseLabelPageV161, true);
                    } else {
                        // The state becomes "login" only when a listener is set. A pending
                        // CommunityLayout.lastAddress is then handled once and emptied so it is
                        // not replayed.
                        if (loginListener != null) {
                            Configure.setLoginState("login");
                            Configure.saveConfig(getContext());
                            loginListener.onLoginSuccess();
                            if (CommunityLayout.lastAddress != null && CommunityLayout.lastAddress.length() > 0) {
                                CommunityLayout.instance.handleUrl(CommunityLayout.lastAddress);
                                CommunityLayout.lastAddress = "";
                            }
                        }
                    }
                }
                // Dropping the shared bitmap makes the next login page decode and process it again
                // in initBackground.
                CommunityLayout.backgroundBitmap = null;
            }
            else {
                // On rejection the server text in info.avatar is shown if it is non-empty;
                // otherwise a default failure tip is shown.
                String msg = "登录失败";
                if(info.avatar != null && info.avatar.length() > 0)
                    msg = info.avatar;
                DialogUtils.showTips(getContext(), msg, 0, 0);
            }
        }
        else {
            DialogUtils.showTips(getContext(), "登录失败，网络异常", 0, 0);
        }
    }

    /**
     * The blurred bitmap is shared through CommunityLayout.backgroundBitmap. It is decoded and
     * blurred only when no cached copy exists, and the result is cached for later pages.
     */
    private void initBackground() {

        if (CommunityLayout.backgroundBitmap != null) {
            backgroundBitmap = CommunityLayout.backgroundBitmap;
        }
        else {
            //初始化背景图片
            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gaosi_bgk);
            // The decoded image goes through BitmapUtil.applyFakeGlassWithColor with 10 and two
            // ARGB colors, and the processed result replaces the decoded bitmap before it is
            // cached.
            backgroundBitmap = BitmapUtil.applyFakeGlassWithColor(backgroundBitmap, 10, 0x9a4d5d88, 0x09000000);
            CommunityLayout.backgroundBitmap = backgroundBitmap;
        }

        // The drawable wraps the bitmap object itself, so the cached bitmap can back the
        // background of several pages.
        BitmapDrawable bitmapDrawable = new BitmapDrawable(backgroundBitmap);
        contentLayout.setBackgroundDrawable(bitmapDrawable);

        // The params object is changed in place. This runs in the constructor, before the first
        // layout pass, so the new height is used without a setLayoutParams call. Heights are 432
        // or 532 passed through Utils.scalePixel.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bottomLayout.getLayoutParams();

        if (!Utils.needTallBottomLayout()) {
            params.height = Utils.scalePixel(432);
        }
        else {
            params.height = Utils.scalePixel(532);
        }
    }

    /**
     * Turns the spinner on, sends the request on a worker thread and posts the result to handler.
     * Success needs errorCode 0 and a non-empty userId, nickName and sessionId; a rejection shows
     * errorMsg or a default tip, and a null result shows a network-error tip.
     */
    private void loginWithAccount(final String username, final String password, final String type) {

        showLoading();


        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject json = new JSONObject();
                try {
                    json.put("username", username);
                    json.put("password", password);
                    json.put("type", type);
                    // The zone text is read on the worker thread and sent without '+', so "+86"
                    // goes out as "86".
                    json.put("zone_num", zoneNumText.getText().toString().replace("+", ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                final PageDataInfo.LoginInfo info = ServiceUtils.login(json);

                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        hideLoading();

                        if (info != null) {
                            if (info.errorCode == 0 && info.userId != null && info.userId.length() > 0
                                    && info.nickName != null && info.nickName.length() > 0
                                    && info.sessionId != null && info.sessionId.length() > 0) {

                                TongJi.trackEventById(R.integer.登录页_登录操作);
                                //保存登录类型
                                Configure.setLoginType("1");
                                Configure.setHintText(info.hintText);
                                Configure.setInviteCode(info.inviteCode);
                                Configure.setUid(info.userId);
                                Configure.setNick(info.nickName);
                                Configure.setSessionId(info.sessionId);

                                if(info.avatar == null)
                                    info.avatar = "";
                                Configure.setIcon(info.avatar);

                                // A missing token falls back to the userId.
                                if(info.token == null)
                                    info.token = info.userId;
                                Configure.setToken(info.token);

                                if(info.phone == null)
                                    info.phone = "";
                                Configure.setGuideUrl(info.guideUrl);//用户引导页

                                Configure.setWelcomeText(info.welcomeText); //新手上车文本

                                Configure.setLoginPhone(info.phone);

                                //设置邮箱信息
                                Configure.setEmail(info.email);

                                Configure.setTipsText(info.tipText != null ? info.tipText :"");

                                if (!android.text.TextUtils.isEmpty(info.errorText)) {
                                    Configure.setErrorText(info.errorText);
                                }

                                //设置权限信息
                                UserPermissionManager.savePermissions(info.permissions);
                                Configure.setAttach(info.attach != null ? info.attach : "");
                                System.out.println("info.attach->"+info.attach);
                                Configure.setAppVersion(info.appVersion);
                                Configure.setChannel(info.channel);
                                Configure.setImei(info.imei);
                                Configure.setRegion(info.region);
                                // Saved before the page closes; sendCallbackMessage then passes
                                // the new userId to CommunityLayout.
                                Configure.saveConfig(getContext());

                                CommunityLayout.instance.sendCallbackMessage(info.userId);

                                CommunityLayout.instance.closePopupPage(LoginPageV161ForShare.this);

                                // getUserInfo runs in the background and may finish after the
                                // listener below has already been told.
                                getUserInfo();

                                // "half-login" is set after the save above. It becomes "login" and
                                // is saved only when bindState and agreementUrl are both "1";
                                // otherwise infoDataListener, if set, receives the whole LoginInfo
                                // to carry on.
                                Configure.setLoginState("half-login");//半登录

                                if ("1".equals(info.bindState) && "1".equals(info.agreementUrl)) {
                                    Configure.setLoginState("login");
                                    Configure.saveConfig(getContext());
                                }
                                else {
                                    if (infoDataListener != null) {
                                        infoDataListener.onInfoReceived(info);
                                    }
                                }

                                // onLoginSuccess is called in both branches, whichever state was
                                // set.
                                if (loginListener != null) {
                                    loginListener.onLoginSuccess();
                                }

                                CommunityLayout.backgroundBitmap = null;
                            }
                            else {
                                String msg = "登录失败";
                                if(info.errorMsg != null && info.errorMsg.length() > 0)
                                    msg = info.errorMsg;
                                DialogUtils.showTips(getContext(), msg, 0, 0);
                            }
                        }
                        else {
                            DialogUtils.showTips(getContext(), "登录失败，网络异常", 0, 0);
                        }
                    }
                });
            }
        }).start();


    }

    /**
     * Fetches extra profile data with an empty request on its own thread and copies each non-empty
     * field into Configure, leaving stored values alone when a field is empty. It saves through
     * CommunityLayout.appContext, which does not depend on this page, already closed by the time
     * this runs.
     */
    private void getUserInfo()
    {
        new Thread(new Runnable() {
            @Override
            public void run() {

                JSONObject json = new JSONObject();
                final PageDataInfo.TongjiUserInfo info = ServiceUtils.getTongjiUserInfo(json);

                if (info != null) {
                    if (!android.text.TextUtils.isEmpty(info.userId)) {
                        // Integer.valueOf throws NumberFormatException for a non-numeric userId,
                        // which ends this thread before the save.
                        Configure.setTongjiUserId(Integer.valueOf(info.userId));
                    }
                    if (!android.text.TextUtils.isEmpty(info.userName)) {
                        Configure.setEmail(info.userName);//获取邮箱
                    }
                    if (!android.text.TextUtils.isEmpty(info.avatarUrl)) {
                        Configure.setIcon(info.avatarUrl);
                    }
                    if (!android.text.TextUtils.isEmpty(info.city)) {
                        Configure.setCity(info.city);
                    }
                    if (!android.text.TextUtils.isEmpty(info.age)) {
                        Configure.setAge(info.age);
                    }
                    if (!android.text.TextUtils.isEmpty(info.phone)) {
                        Configure.setWelcomeText(info.phone);

                    }
                    if (!android.text.TextUtils.isEmpty(info.email)) {
                        Configure.setGuideUrl(info.email);

                    }
                    if (!android.text.TextUtils.isEmpty(info.address)) {
                        // The value is parsed as a long, multiplied by 1000 and stored as text, so
                        // "1500000000" becomes "1500000000000"; non-numeric text throws as above.
                        Configure.setRegisterTime(Long.valueOf(info.address)*1000 + "");
                    }
                    Configure.saveConfig(CommunityLayout.appContext);
                }
            }
        }).start();
    }

    /**
     * Only hides: passing true leaves the button as it is and does not make it visible again.
     */
    public void setForgetPasswordVisable(boolean b) {
        if (!b) {
            forgetPasswordButton.setVisibility(INVISIBLE);
            forgetPasswordHidden = true;
        }
    }

    /**
     * Set to true when setForgetPasswordVisable hides the button.
     */
    boolean forgetPasswordHidden = false;

    /**
     * Always consumes the back event: returns to source 1 and finishes the host activity, instead
     * of only closing this page.
     */
    @Override
    public boolean onBack() {

        CommunityLayout.instance.returnToSource(1);
        CommunityLayout.instance.finishActivity();
        return true;

    }

    /**
     * Passes every activity result to ShareCore so it can complete pending authorization flows;
     * returns false in every case.
     */
    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {

        if(shareCore != null)
        {
            shareCore.onActivityResult(requestCode, resultCode, data);
        }

        return false;
    }

    /**
     * Removing pending handler runnables keeps a login result that arrives later from touching a
     * closed page. The context and bitmap references are then dropped; the copy cached in
     * CommunityLayout is not affected.
     */
    @Override
    public void onClose() {
        super.onClose();
        Utils.hideKeyboard((Activity) getContext());
        handler.removeCallbacksAndMessages(null);
        context = null;
        backgroundBitmap = null;
    }

    /**
     * Receives the LoginInfo of an account login that did not reach the full "login" state.
     */
    public interface OnInfoDataListener {
        void onInfoReceived(Object obj);
    }


    /**
     * Closes the bind dialog only if a third-party login showed one, and clears the flag so later
     * stops do nothing.
     */
    @Override
    public void onStop() {
        if (bindProgressDialog != null && bindingInProgress) {
            bindProgressDialog.dismiss();
            bindingInProgress = false;
        }
        super.onStop();
    }
}
