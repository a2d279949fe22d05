/*
 * Shows a full-screen error prompt for withdrawal account and SMS verification failures, and picks
 * its title and detail text from an integer error code. The caller must call setErrorCode before
 * the first show(). showErrorContent runs only from onCreate, which the Dialog runs on first show,
 * so a later code change does not update the text. show() and dismiss() play enter and exit
 * animations on the dialog box. The window really closes only when the exit animation ends.
 */
package com.elnenor.missionhall.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.elnenor.hzbeautycommonlib.Statistics.MHStatistics.SensorsStatistics;
import com.elnenor.missionhall.R;

/**
 * 出错提示对话框
 */

public class DialogErrorPrompt extends Dialog{

    /**
     * The dialog box view that both animations run on. It stays null until onCreate, which is why
     * show and dismiss check it first.
     */
    private ViewGroup rootLayout;
    public TextView titleText;
    public TextView detailText;

    private Animation enterAnimation;
    private Animation exitAnimation;

    public static final int ERROR_ACCOUNT_FORMAT = 408;  // 支付宝账号格式有误
    public static final int ERROR_NAME_FORMAT = 409;  // 姓名格式有误
    public static final int ERROR_ACCOUNT_BOUND = 410;  // 用户已绑定提现账号
    public static final int ERROR_SMS_SEND_FAILED = 415;  // 短信发送失败

    public static final int ERROR_CODE_NOT_REQUESTED = 604;  // 请先获取验证码
    public static final int ERROR_CODE_EMPTY = 605;  // 请输入验证码
    public static final int ERROR_CODE_WRONG = 606;  // 验证码错误
    public static final int ERROR_CODE_INVALID = 607;  // 验证码无效
    /**
     * Stays 0 unless setErrorCode is called. 0 falls to the default branch, which shows the
     * generic unknown-error text.
     */
    private int errorCode = 0;  //错误码

    public DialogErrorPrompt(Context cont) {
        this(cont, -1);
    }

    public DialogErrorPrompt(Context cont, int style){
        super(cont, R.style.Theme_AppCompat_Dialog_CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_dialog_error_prompt);

        //设置弹窗大小为全屏
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Setting the window to the display's full pixel width and height makes the dialog cover
        // the whole screen, so a background from setBackgroundBitmap fills it.
        params.width = getContext().getResources().getDisplayMetrics().widthPixels;
        params.height = getContext().getResources().getDisplayMetrics().heightPixels;
        getWindow().setAttributes(params);

        // 初始化界面
        initViews();
        // 初始化错误信息
        showErrorContent();
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        // 进入/离开动画
        enterAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.window_enter_customdialog_prompt);
        exitAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.window_exit_customdialog_prompt);
        rootLayout = findViewById(R.id.ll_dialog);

        titleText = findViewById(R.id.tv_confim_title);
        detailText = findViewById(R.id.withdraw_error_tv_detial);
        TextView cancelView = findViewById(R.id.withdraw_error_tv_cancel);

        // 拦截对话框本身的点击
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Codes 604, 605, 606 and 415 send the first analytics click event. Every other
                // code, including 607 and 0, sends the second. In both cases the dialog then
                // closes through the animated dismiss.
                if(errorCode == ERROR_CODE_EMPTY || errorCode == ERROR_CODE_WRONG
                        || errorCode == ERROR_CODE_NOT_REQUESTED
                        || errorCode == ERROR_SMS_SEND_FAILED){
                    // 神策UI点击------验证码相关错误
                    SensorsStatistics.trackElementClick("P210_B01_M84_P11_L1_F00");
                } else {
                    // 神策UI点击------其他错误
                    SensorsStatistics.trackElementClick("P210_B01_M84_P14_L122_F00");
                }
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        // super.show() must come first: on the first call it runs onCreate, which assigns
        // rootLayout and loads enterAnimation, and only then can the box be animated in.
        super.show();
        if (rootLayout != null) {
            rootLayout.clearAnimation();
            rootLayout.setAnimation(enterAnimation);
            enterAnimation.start();
        }
    }

    @Override
    public void dismiss() {
        // Before onCreate has run, rootLayout is null and this does nothing. Otherwise the window
        // stays open while the exit animation plays and closes in onAnimationEnd. It closes
        // through dismissImmediately, which calls the base dismiss so this override is not entered
        // again.
        if (rootLayout != null) {
            rootLayout.clearAnimation();
            rootLayout.setAnimation(exitAnimation);
            exitAnimation.start();
            exitAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    dismissImmediately();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    /**
     * 立即关闭对话框（不播放退出动画）
     */
    public void dismissImmediately() {
        super.dismiss();
    }

    /**
     * 设置对话框背景
     *
     * @param mainBitmap 背景位图
     */
    public void setBackgroundBitmap(Bitmap mainBitmap) {
        if (mainBitmap != null) {
            // A null bitmap leaves the current window background in place.
            BitmapDrawable bitmapDrawable = new BitmapDrawable(getContext().getResources(), mainBitmap);
            getWindow().setBackgroundDrawable(bitmapDrawable);
        }
    }

    /**
     * 设置错误码
     * @param errorCode 错误码
     */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * 根据错误码显示错误信息
     */
    private void showErrorContent(){
        // For example, code 606 sets the title 验证码错误 and the detail 请重新输入正确的验证码. The default
        // branch sets only the detail and leaves the layout's own title.
        switch (errorCode) {
            case ERROR_ACCOUNT_FORMAT:
                titleText.setText("提交失败");
                detailText.setText("支付宝账号格式填写有误");
                break;
            case ERROR_NAME_FORMAT:
                titleText.setText("提交失败");
                detailText.setText("姓名格式填写有误");
                break;
            case ERROR_ACCOUNT_BOUND:
                titleText.setText("提交失败");
                detailText.setText("用户已绑定提现账号");
                break;
            // 短信发送失败
            case ERROR_SMS_SEND_FAILED:
                titleText.setText("提示");
                detailText.setText("短信验证码发送失败");
                break;
            // 验证码错误
            case ERROR_CODE_NOT_REQUESTED:
                titleText.setText("提示");
                detailText.setText("请先点击获取验证码");
                break;
            case ERROR_CODE_EMPTY:
                titleText.setText("提示");
                detailText.setText("请输入验证码");
                break;
            case ERROR_CODE_WRONG:
                titleText.setText("验证码错误");
                detailText.setText("请重新输入正确的验证码");
                break;
            case ERROR_CODE_INVALID:
                titleText.setText("验证码错误");
                detailText.setText("请重新输入有效的验证码");
                break;
            default:
                detailText.setText("未知错误\n请重试");
                break;
        }
    }
}
