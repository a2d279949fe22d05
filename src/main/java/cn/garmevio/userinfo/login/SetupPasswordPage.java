/*
 * Lets a user who already holds a token bind a phone number and set a password in one request.
 * setPhoneNumAndVerityCodeToken must run before submit, because the request reads the user id from
 * the stored TokenInfo. Once 8 to 20 characters pass validation, LoginBiz.bindPhone runs behind a
 * loading dialog. On success the uid, area and phone are saved to Configure, an existing
 * UserInfoLoader gets its last update time reset to 0, and the optional BindCallback is notified.
 * The page then closes, after a 500 ms pause when a mission-hall login is awaited.
 */
package cn.garmevio.userinfo.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.api.jane.login.LoginBiz;
import cn.garmevio.api.jane.v1.BaseResponseInfo;
import cn.garmevio.api.jane.v1.RequestCallback;
import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.jane.util.ToastUtils;
import cn.garmevio.config.Configure;
import cn.garmevio.dockingHangzhou.MissionHelper;
import cn.garmevio.getJson.TokenInfo;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.util.UtilsIni;
import cn.garmevio.jane.common.widget.PasswordEditText;
import cn.garmevio.jane.event.MissionHallLoginEvent;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageframework.simplepage.SimpleRelativeLayoutPage;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.userinfo.UserInfoLoader;
import cn.garmevio.userinfo.UserIntegralManager;
import cn.garmevio.widget.CustomDialog;
import cn.garmevio.widget.LoadingDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * 设置密码页面
 *
 */

public class SetupPasswordPage extends SimpleRelativeLayoutPage {
    /**
     * Supplies the userId for the bind request and for the saved uid; it must be non-null before
     * submit.
     */
    public TokenInfo tokenInfo;
    /**
     * Backdrop held by this page: dialogs get copies of it, and onClose recycles it and drops the
     * reference.
     */
    private Bitmap backgroundBitmap;
    private int headerHeight = UtilsIni.getHeightPx(74);
    private RelativeLayout headerLayout;
    private ImageView backButton;
    private LinearLayout formLayout;
    private RelativeLayout passwordContainer;
    private ImageView lockIcon;
    private PasswordEditText passwordInput;
    private ImageView underlineView;
    private TextView submitButton;
    private Drawable buttonBackground;
    private Drawable buttonBackgroundHover;
    /**
     * phoneNum and verifyCode are set by setPhoneNumAndVerityCodeToken and sent with the bind
     * request.
     */
    public String phoneNum;
    public String verifyCode;
    public String password;
    private LoadingDialog loadingDialog;
    /**
     * Optional. When it is null, both the integral reward and the success notification are
     * skipped.
     */
    private BindCallback bindCallback;
    /**
     * Default calling code, kept when the setter receives a null or empty value.
     */
    public String countryCode = "86";

    /**
     * Field initializer, so it exists before the constructor's buildLayout attaches it. The
     * buttons are compared by reference, and the keyboard is hidden before either action.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                Utils.hideSoftInput(getContext(), getApplicationWindowToken());
                MainActivity.instance.onBackPressed();
            }else if (v == submitButton) {
                Utils.hideSoftInput(getContext(), getApplicationWindowToken());
                validateAndSubmit();
            }
        }
    };

    /**
     * Main-looper handler handed to the LoginBiz request along with its callback.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The bitmap is stored before buildLayout reads it for the background.
     */
    public SetupPasswordPage(Context context, Bitmap backgroundBitmap) {
        super(context);
        this.backgroundBitmap = backgroundBitmap;
        buildLayout();
    }

    @SuppressLint("ResourceType")
    public void buildLayout(){
        // A null or recycled bitmap falls back to puzzle_bg, so the page always has a background.
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
        }else {
            setBackgroundResource(R.drawable.puzzle_bg);
        }

        LayoutParams layoutParams;

        // --------------- 头部区域 ---------------
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        headerLayout = new RelativeLayout(getContext());
        // Id 1 anchors the form's BELOW, 1 rule.
        headerLayout.setId(1);
        addView(headerLayout, layoutParams);

        backButton = new ImageView(getContext());
        backButton.setImageResource(R.drawable.home_login_page_back_normal);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.leftMargin = ShareData.scalePx(10);
        backButton.setLayoutParams(layoutParams);
        backButton.setOnClickListener(clickListener);
        headerLayout.addView(backButton);

        // --------------- 主要内容区 ---------------
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = UtilsIni.getRealPx(71);
        layoutParams.rightMargin = UtilsIni.getRealPx(71);
        layoutParams.addRule(RelativeLayout.BELOW, 1);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.topMargin = UtilsIni.getRealPx(111);
        formLayout = new LinearLayout(getContext());
        formLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        formLayout.setOrientation(LinearLayout.VERTICAL);
        addView(formLayout, layoutParams);

        // 密码区
        LinearLayout.LayoutParams linearLayoutParams;
        linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UtilsIni.getRealPx(100));
        passwordContainer = new RelativeLayout(getContext());
        formLayout.addView(passwordContainer, linearLayoutParams);

        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        lockIcon = new ImageView(getContext());
        lockIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        lockIcon.setImageResource(R.drawable.home_login_page_edit_password);
        passwordContainer.addView(lockIcon, layoutParams);
        // Id 1000 anchors the input's RIGHT_OF rule, which is resolved at measure time even though
        // the id is set after addView.
        lockIcon.setId(1000);

        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, 1000);
        layoutParams.leftMargin = UtilsIni.getRealPx(60);
        // 密码输入框
        passwordInput = new PasswordEditText(getContext(), R.drawable.home_login_page_password_show, R.drawable.home_login_page_password_hide);
        passwordInput.setPadding(0, 0, UtilsIni.getRealPx(30), 0);
        passwordInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.5f);
        passwordInput.setTextColor(getContext().getResources().getColor(android.R.color.white));
        passwordInput.setHintTextColor(0x7fffffff);
        passwordInput.setHint("设置新密码");
        passwordInput.setCursorDrawable(R.drawable.color_cursor);
        passwordContainer.addView(passwordInput, layoutParams);

        // 下划线
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        underlineView = new ImageView(getContext());
        underlineView.setScaleType(ImageView.ScaleType.FIT_XY);
        underlineView.setImageResource(R.drawable.login_edit_bottom_line);
        passwordContainer.addView(underlineView, layoutParams);

        // 完成按钮
        linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.topMargin = UtilsIni.getRealPx(60);
        submitButton = new TextView(getContext());
        submitButton.setGravity(Gravity.CENTER);
        submitButton.setText("完成");
        submitButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19.0f);
        submitButton.setTextColor(0xff8eb89a);
        buttonBackground = getContext().getResources().getDrawable(R.drawable.login_btn_bg);
        buttonBackgroundHover = getContext().getResources().getDrawable(R.drawable.login_btn_bg_hover);
        submitButton.setBackgroundDrawable(UtilsIni.createPressedSelector(getContext(), buttonBackground, buttonBackgroundHover));
        submitButton.setOnClickListener(clickListener);
        formLayout.addView(submitButton, linearLayoutParams);

    }

    /**
     * A null or empty countryCode keeps the current value. The other three values are stored as
     * given, including null.
     */
    public void setPhoneNumAndVerityCodeToken(String phoneNum, String vCode, String countryCode, TokenInfo tokenInfo) {
        this.phoneNum = phoneNum;
        this.verifyCode = vCode;
        if (!TextUtils.isEmpty(countryCode)) {
            this.countryCode = countryCode;
        }
        this.tokenInfo = tokenInfo;
    }

    /**
     * Same rules as the reset page: empty input or a length outside 8..20 inclusive shows a dialog
     * with its own copy of the backdrop and returns false. For example, 21 characters are
     * rejected, while 8 characters are stored and sent.
     */
    private boolean validateAndSubmit(){
        boolean result = true;
        // 验证输入内容
        String password = passwordInput.getText().toString();
        if(password.length() == 0) {
            // 密码不能为空
            CustomDialog customDialog = new CustomDialog(getContext(), backgroundBitmap != null ? backgroundBitmap.copy(Bitmap.Config.ARGB_8888, true) : null, "请设置新密码！", null, "确定", null);
            MainActivity.instance.showOverlay(customDialog);
            passwordInput.setText("");
            result = false;
        } else if(password.length() < 8 || password.length() > 20) {
            CustomDialog customDialog = new CustomDialog(getContext(), backgroundBitmap != null ? backgroundBitmap.copy(Bitmap.Config.ARGB_8888, true) : null, "密码长度应为8-20位！", null, "确定", null);
            MainActivity.instance.showOverlay(customDialog);
            result = false;
        } else {
            this.password = password;
            bindPhone(password, phoneNum, countryCode, verifyCode);
        }
        return result;
    }

    /**
     * 绑定手机号并设置密码
     */
    private void bindPhone(final String password, final String phoneNum, String countryCode, String verifyCode) {
        // The parameters shadow the fields of the same names. Inside the callback, phoneNum is the
        // final parameter, while the saved area reads SetupPasswordPage.this.countryCode.
        // validateAndSubmit passes the fields, so both agree.
        dismissLoading();
        loadingDialog = new LoadingDialog(getContext());
        loadingDialog.setMessage(ChangeLanguageHelper.getString(R.string.dialog_wait));
        loadingDialog.show();
        // tokenInfo is dereferenced here, so the token setter has to have supplied a non-null
        // TokenInfo beforehand.
        LoginBiz.bindPhone(tokenInfo.userId, countryCode, phoneNum, verifyCode, password, handler, new RequestCallback() {
            @Override
            public void callback(Object obj) {
                handleResult((BaseResponseInfo) obj);
            }

            public void handleResult(BaseResponseInfo info) {
                dismissLoading();
                if (info != null) {
                    if (info.mCode == 0) {
                        // Account identifiers are persisted only after a reply with mCode 0.
                        Configure.setPocoUid(tokenInfo.userId);
                        Configure.setPocoArea(SetupPasswordPage.this.countryCode);
                        Configure.setPocoPhone(phoneNum);
                        // Only an instance that already exists is touched; its last update time
                        // goes back to 0.
                        if (UserInfoLoader.getExistingInstance() != null) {
                            UserInfoLoader.getExistingInstance().setLastUpdateTime(0L);
                        }

                        // The RelateMobilePhone integral is added only when a callback is
                        // registered, in the same branch as onBindSuccess.
                        if (bindCallback != null) {
                            UserIntegralManager.getInstance(getContext()).addIntegral(UserIntegralManager.IncomeActionId.RelateMobilePhone);
                            bindCallback.onBindSuccess();
                        }

                        // 响应任务大厅登录
                        if (MissionHelper.waitingLogin) {
                            // SUCCSS is posted first and the overlay closes 500 ms later; without
                            // a pending mission login it closes at once.
                            EventBus.getDefault().post(MissionHallLoginEvent.SUCCSS);
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    MainActivity.instance.closeOverlay(SetupPasswordPage.this);
                                }
                            }, 500);
                        } else {
                            MainActivity.instance.closeOverlay(SetupPasswordPage.this);
                        }
                    } else {
                        // A reply with a nonzero mCode leaves the page open and shows the
                        // set-password failure toast.
                        ToastUtils.showToast(getContext(), ChangeLanguageHelper.getString(R.string.dialog_set_password_failed));
                    }
                } else {
                    // A null reply is treated as a network error, and the page stays open for
                    // another attempt.
                    ToastUtils.showToast(getContext(), ChangeLanguageHelper.getString(R.string.dialog_set_password_failed_neterror));
                }
            }
        });
    }

    /**
     * Dismisses and clears the dialog only if one is held.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Read only when a successful reply arrives, so it must be set before then to take effect.
     */
    public void setBindCallback(BindCallback callback) {
        this.bindCallback = callback;
    }

    /**
     * Always returns false; this page has no mission-hall back handling of its own.
     */
    @Override
    public boolean handleBack() {
        return false;
    }

    @Override
    public void onClose() {
        // Skips a bitmap that is already recycled and nulls the field, so later dialogs get no
        // background copy.
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
    }
}
