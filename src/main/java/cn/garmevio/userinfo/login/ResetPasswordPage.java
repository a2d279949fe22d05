/*
 * Shows a single new-password form and sends it as a password reset request, together with the
 * phone number, country code and verification code stored earlier by setPhoneNumAndVerityCode. The
 * constructor builds the views, and one shared click listener sends the back button to the
 * activity's back handling and the submit button to validation. Input of 8 to 20 characters starts
 * a LoginBiz request behind a loading dialog. A successful reply closes this overlay and passes
 * the stored login listener and phone number to a HomeLoginPage left on top. While a mission-hall
 * login is awaited, back presses post a failure on the EventBus and unwind after a delay.
 */
package cn.garmevio.userinfo.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.api.jane.login.LoginBiz;
import cn.garmevio.api.jane.login.entity.LoginInfo;
import cn.garmevio.api.jane.v1.RequestCallback;
import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.jane.util.ToastUtils;
import cn.garmevio.dockingHangzhou.MissionHelper;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.util.UtilsIni;
import cn.garmevio.jane.common.widget.PasswordEditText;
import cn.garmevio.jane.event.MissionHallLoginEvent;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.pageframework.simplepage.SimpleRelativeLayoutPage;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.widget.CustomDialog;
import cn.garmevio.widget.LoadingDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * 重置密码页面
 *
 */

public class ResetPasswordPage extends SimpleRelativeLayoutPage {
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
     * phoneNum and verifyCode are filled by setPhoneNumAndVerityCode and read when the reset
     * request is sent.
     */
    public String phoneNum;
    public String verifyCode;
    /**
     * Last password that passed validation, stored just before the request goes out.
     */
    public String newPassword;
    private LoadingDialog loadingDialog;
    /**
     * Default calling code, replaced by whatever setPhoneNumAndVerityCode receives.
     */
    private String countryCode = "86";

    /**
     * 任务大厅登录失败后等待延迟返回
     */
    private boolean missionPending = false;

    /**
     * Handed to HomeLoginPage after a successful reset; this page never invokes it itself.
     */
    private OnLoginListener loginListener;

    /**
     * Created as a field initializer, so it already exists when the constructor's buildLayout
     * attaches it to both buttons. The buttons are told apart by reference, and the soft keyboard
     * is hidden before either action.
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
     * Bound to the main looper and handed to each LoginBiz request along with its callback.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The bitmap is stored before buildLayout runs because buildLayout uses it as the page
     * background when it is non-null.
     */
    public ResetPasswordPage(Context context, Bitmap backgroundBitmap) {
        super(context);
        this.backgroundBitmap = backgroundBitmap;
        buildLayout();
    }
    @SuppressLint("ResourceType")
    public void buildLayout(){
        if (backgroundBitmap != null) {
            setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
        }

        LayoutParams layoutParams;

        // --------------- 头部区域 ---------------
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        headerLayout = new RelativeLayout(getContext());
        // Id 1 is the anchor for the form's BELOW, 1 rule further down.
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
        // Id 1000 is the anchor for the input's RIGHT_OF rule; setting it after addView still
        // works because RelativeLayout resolves rules during measure.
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
        passwordInput.setHint(R.string.resetpswpage_newpassword);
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
        submitButton.setText(R.string.resetpswpage_complete);
        submitButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19.0f);
        submitButton.setTextColor(0xff8eb89a);
        buttonBackground = getContext().getResources().getDrawable(R.drawable.login_btn_bg);
        buttonBackgroundHover = getContext().getResources().getDrawable(R.drawable.login_btn_bg_hover);
        submitButton.setBackgroundDrawable(UtilsIni.createPressedSelector(getContext(), buttonBackground, buttonBackgroundHover));
        submitButton.setOnClickListener(clickListener);
        formLayout.addView(submitButton, linearLayoutParams);

    }

    /**
     * Call this before submitting, since resetPassword sends all three values as stored; a null
     * countryCode here replaces the default of 86.
     */
    public void setPhoneNumAndVerityCode(String phoneNum, String vCode, String countryCode) {
        this.phoneNum = phoneNum;
        this.verifyCode = vCode;
        this.countryCode = countryCode;
    }

    public void setOnLoginListener(OnLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    /**
     * Empty input and lengths outside 8..20 inclusive each show a modal dialog and return false;
     * anything else starts the request and returns true. Length counts Java chars, so 7 is
     * rejected while 8 and 20 are sent. Each dialog receives its own mutable ARGB_8888 copy of the
     * backdrop, which keeps it independent of the page recycling its bitmap in onClose.
     */
    private boolean validateAndSubmit(){
        boolean result = true;
        // 验证输入内容
        String password = passwordInput.getText().toString();
        if(password.length() == 0) {
            // 密码不能为空
            CustomDialog customDialog = new CustomDialog(getContext(), backgroundBitmap != null ? backgroundBitmap.copy(Bitmap.Config.ARGB_8888, true) : null, ChangeLanguageHelper.getString(R.string.resetpswpage_newpassword_), null, ChangeLanguageHelper.getString(R.string.homeloginpage_ok), null);
            MainActivity.instance.showOverlay(customDialog);
            passwordInput.setText("");
            result = false;
        } else if(password.length() < 8 || password.length() > 20) {
            CustomDialog customDialog = new CustomDialog(getContext(), backgroundBitmap != null ? backgroundBitmap.copy(Bitmap.Config.ARGB_8888, true) : null, ChangeLanguageHelper.getString(R.string.resetpswpage_password_rule), null, ChangeLanguageHelper.getString(R.string.homeloginpage_ok), null);
            MainActivity.instance.showOverlay(customDialog);
            result = false;
        } else {
            newPassword = password;
            resetPassword(password, verifyCode);
        }
        return result;
    }

    /**
     * 重置密码
     */
    private void resetPassword(String password, String verifyCode) {
        // Any earlier loading dialog is dismissed first, so a repeated submit never overwrites the
        // reference to one that is still showing.
        dismissLoading();
        loadingDialog = new LoadingDialog(getContext());
        loadingDialog.setMessage(ChangeLanguageHelper.getString(R.string.resetloginpswpage_wait));
        loadingDialog.show();
        // The reply is cast to LoginInfo. A null reply gets the network-error toast, and a nonzero
        // mCode gets the plain failure toast.
        LoginBiz.resetPwdByVCode(countryCode, phoneNum, verifyCode, password, handler, new RequestCallback() {
            @Override
            public void callback(Object obj) {
                handleResult((LoginInfo) obj);
            }

            public void handleResult(LoginInfo info) {
                dismissLoading();
                if (info != null) {
                    if (info.mCode == 0) {
                        ToastUtils.showToast(getContext(), ChangeLanguageHelper.getString(R.string.resetpswpage_password_changed_success));
                        // This overlay is closed before the top page is read, so the page
                        // inspected is the one that was beneath it.
                        MainActivity.instance.closeOverlay(ResetPasswordPage.this);

                        IPage page = MainActivity.instance.getTopOverlayPage();
                        // Only a HomeLoginPage gets the listener and phone number; any other top
                        // page is left as it is.
                        if (page instanceof HomeLoginPage) {
                            HomeLoginPage homeLoginPage = (HomeLoginPage) page;
                            homeLoginPage.setOnLoginListener(loginListener);
                            homeLoginPage.setPhoneNum(phoneNum);
                        }
                    } else {
                        ToastUtils.showToast(getContext(), ChangeLanguageHelper.getString(R.string.resetpswpage_password_changed_fail));
                    }
                } else {
                    ToastUtils.showToast(getContext(), ChangeLanguageHelper.getString(R.string.resetpswpage_password_changed_fail_net_error));
                }
            }
        });
    }

    /**
     * Dismisses and clears the dialog only if one is held, so repeated calls do nothing extra.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * When MissionHelper.waitingLogin is set, this posts FAIL at once. After 500 ms it clears the
     * pending flag, closes any HomeLoginPage overlay, then runs the activity's back handling
     * again. It returns the pending flag: true from the call that schedules the delay and from any
     * back press before the delay ends, false otherwise.
     */
    @Override
    public boolean handleBack() {
        if (MissionHelper.waitingLogin) {
            missionPending = true;
            EventBus.getDefault().post(MissionHallLoginEvent.FAIL);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The flag is cleared before onBackPressed so that the repeated back handling
                    // is not held by it.
                    missionPending = false;
                    IPage page = MainActivity.instance.findOverlayPage(HomeLoginPage.class);
                    if (page != null) {
                        MainActivity.instance.closeOverlay(page);
                    }
                    MainActivity.instance.onBackPressed();
                }
            }, 500);
        }
        return missionPending;
    }

    @Override
    public void onClose() {
        // Skips a bitmap that is already recycled. The field is nulled so that later validation
        // dialogs get no background instead of a copy of a recycled bitmap.
        if (backgroundBitmap != null && ! backgroundBitmap.isRecycled()) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
    }
}
