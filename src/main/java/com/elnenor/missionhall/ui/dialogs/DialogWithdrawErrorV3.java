/*
 * Shows a full-screen withdrawal error dialog for amount, date and SMS verification failures. It
 * picks the detail text, and for SMS codes the title, from an error code. The caller sets the
 * error code, maximum amount and balance before the first show(). updateMessage runs only from
 * onCreate and builds the amount texts from those values at that moment. show() and dismiss()
 * animate the inner dialog box, and the window closes only when the exit animation ends.
 */
package com.elnenor.missionhall.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;

import com.elnenor.hzbeautycommonlib.Statistics.MHStatistics.SensorsStatistics;
import com.elnenor.missionhall.R;

/**
 * 提现错误对话框
 */

public class DialogWithdrawErrorV3 extends Dialog{

    private RelativeLayout rootLayout;
    /**
     * The inner box that the animations run on and that consumes taps. It is null until onCreate,
     * which is why show and dismiss check it.
     */
    private LinearLayout dialogLayout;
    public TextView cancelView;
    public TextView detailText;
    public TextView titleText;

    private Animation enterAnimation;
    private Animation exitAnimation;

    public static final int ERROR_DAILY_LIMIT = 400;  // 单日提现次数达到上限
    public static final int ERROR_AMOUNT_BELOW_MIN = 401;  // 输入的金额低于最低提现金额
    public static final int ERROR_AMOUNT_ABOVE_MAX = 402;  // 输入的金额高于最高提现金额
    public static final int ERROR_AMOUNT_ABOVE_BALANCE = 403;  // 输入金额高于余额
    public static final int ERROR_DATE_UNAVAILABLE = 404;  // 当日无法提现
    public static final int ERROR_BALANCE_AVAILABLE = 414;  // 输入的可提现金额不足

    public static final int ERROR_SMS_DAILY_LIMIT = 415;  // 当日短信发送达上限
    public static final int ERROR_SMS_TOO_MANY_FAILURES = 416;  // 短信验证码失败次数过多，5分钟后重试
    public static final int ERROR_SMS_EXPIRED = 417;  // 短信验证码过期
    /**
     * 0 means no code was set. It shows the generic unknown-error text and counts as an amount
     * error for analytics.
     */
    private int errorCode = 0;  //错误码

    /**
     * Text of the maximum amount, used only by code 414. It is "0.00" when the maximum is zero or
     * negative.
     */
    private String displayAmount;

    private double maxAmount;  //最高提现金额
    private double balanceAmount;  //钱包余额
    /**
     * Text of the smaller of balance and maximum, used only by code 402.
     */
    private String maxWithdrawText;

    public DialogWithdrawErrorV3(Context cont) {
        this(cont, -1);
    }

    public DialogWithdrawErrorV3(Context cont, int style){
        super(cont, R.style.Theme_AppCompat_Dialog_CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_dialog_withdraw_error);

        //设置弹窗大小为全屏
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = getContext().getResources().getDisplayMetrics().widthPixels;
        params.height = getContext().getResources().getDisplayMetrics().heightPixels;
        getWindow().setAttributes(params);

        // 初始化界面
        initViews();
        initListeners();
        // 更新错误信息
        updateMessage();
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        // 进入/离开动画
        enterAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.window_enter_customdialog_prompt);
        exitAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.window_exit_customdialog_prompt);
        rootLayout = findViewById(R.id.rl_root);
        dialogLayout = findViewById(R.id.ll_dialog);
        cancelView = findViewById(R.id.withdraw_error_tv_cancel);
        detailText = findViewById(R.id.withdraw_error_tv_detial);
        titleText = findViewById(R.id.tv_confim_title);
    }

    private void initListeners(){
        // 拦截对话框本身的点击
        dialogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 0 and the amount and date codes 400 to 404 and 414 send the amount-error
                // click event. The SMS codes 415 to 417 and any other code send the second event.
                if(errorCode == 0 || errorCode == ERROR_DATE_UNAVAILABLE
                        || errorCode == ERROR_AMOUNT_ABOVE_MAX
                        || errorCode == ERROR_AMOUNT_BELOW_MIN
                        || errorCode == ERROR_AMOUNT_ABOVE_BALANCE
                        || errorCode == ERROR_BALANCE_AVAILABLE
                        || errorCode == ERROR_DAILY_LIMIT){
                    // 神策UI点击----提现金额错误
                    SensorsStatistics.trackElementClick("P210_B01_M84_P04_L1_F00");
                } else {
                    // 神策UI点击----短信验证码错误
                    SensorsStatistics.trackElementClick("P210_B01_M84_P11_L1_F00");
                }
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        // Calling the base show first runs onCreate on the first call, which assigns dialogLayout
        // and loads enterAnimation before they are used here.
        super.show();
        if (dialogLayout != null) {
            dialogLayout.clearAnimation();
            dialogLayout.setAnimation(enterAnimation);
            enterAnimation.start();
        }
    }

    @Override
    public void dismiss() {
        // Without dialogLayout this does nothing. Otherwise the window stays open until the exit
        // animation ends, and it then closes through the base dismiss in dismissImmediately.
        if (dialogLayout != null) {
            dialogLayout.clearAnimation();
            dialogLayout.setAnimation(exitAnimation);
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
            BitmapDrawable bitmapDrawable = new BitmapDrawable(getContext().getResources(), mainBitmap);
            getWindow().setBackgroundDrawable(bitmapDrawable);
        }
    }


    /**
     * 设置dialog显示的错误信息
     */
    protected void updateMessage(){
        // Example: maxAmount 0 gives "0.00", while maxAmount 200.5 gives "200.50".
        if(getMaxAmount() > 0)
            displayAmount = formatAmount(getMaxAmount());
        else displayAmount = "0.00";

        // Takes the smaller value. Balance 50 with maximum 200 gives "50.00", and balance 300 with
        // maximum 200 gives "200.00". Equal values take the balance branch, which gives the same
        // text.
        if(getBalance() > getMaxAmount()){
            maxWithdrawText = formatAmount(getMaxAmount());
        } else maxWithdrawText = formatAmount(getBalance());

        // Only the SMS codes 415 to 417 set the title. All other codes keep the title from the
        // layout.
        switch (errorCode) {
            case 0:
                detailText.setText("未知错误\n请重试");
                break;
            case ERROR_DAILY_LIMIT:
                detailText.setText("您今天剩余的提现次数为0\n请明天再来");
                break;
            case ERROR_AMOUNT_BELOW_MIN:
                detailText.setText("您输入的金额低于最低提现金额\n请重新输入");
                break;
            case ERROR_AMOUNT_ABOVE_MAX:
                detailText.setText("最高可提现金额为" + maxWithdrawText + "元\n请重新输入");
                break;
            case ERROR_AMOUNT_ABOVE_BALANCE:
                detailText.setText("您输入的金额高于钱包余额\n请重新输入");
                break;
            case ERROR_DATE_UNAVAILABLE:
                detailText.setText("当前日期无法提现\n请改日重试");
                break;
            case ERROR_BALANCE_AVAILABLE:
                detailText.setText("当前可提现金额为" + displayAmount + "元\n请重新输入");
                break;

            case ERROR_SMS_DAILY_LIMIT:
                titleText.setText("提示");
                detailText.setText("今天验证码发送数量已满\n请明日再试！");
                break;
            case ERROR_SMS_TOO_MANY_FAILURES:
                titleText.setText("提示");
                detailText.setText("短信验证码失败次数过多\n请5分钟后重试");
                break;
            case ERROR_SMS_EXPIRED:
                titleText.setText("提示");
                detailText.setText("短信验证码已过期\n请重新获取");
                break;

            default:
                detailText.setText("未知错误\n请重试");
                break;
        }
    }

    /**
     * 格式化金额
     * @param amount 输入金额
     * @return 格式化后的金额
     */
    private String formatAmount(double amount){
        // String.valueOf can produce scientific notation such as "1.0E10". BigDecimal parses it,
        // and toPlainString at scale 2 gives "10000000000.00". RoundingMode.DOWN truncates toward
        // zero, so 99.999 becomes "99.99" and -1.239 becomes "-1.23".
        String amountStr = String.valueOf(amount);
        // BigDecimal cannot parse NaN or the infinities, so they skip this step. They return
        // unchanged as "NaN" or "Infinity", which contain no dot.
        if (!Double.isNaN(amount) && !Double.isInfinite(amount)) {
            amountStr = new BigDecimal(amountStr).setScale(2, RoundingMode.DOWN).toPlainString();
        }
        // 只有一位小数时补0，否则截取两位小数
        if(amountStr.contains(".")){
            if(amountStr.substring(amountStr.indexOf(".") + 1, amountStr.length()).length() == 1){
                amountStr = amountStr.substring(0, amountStr.indexOf(".") + 2) + "0";
            } else amountStr = amountStr.substring(0, amountStr.indexOf(".") + 3);
        }

        return amountStr;
    }

    /**
     * 获取最大可提现金额
     * @return 最高提现金额
     */
    public double getMaxAmount() {
        return maxAmount;
    }

    /**
     * 设置最大可提现金额
     * @param maxAmount 最高提现金额
     */
    public void setMaxAmount(double maxAmount) {
        // Read only by updateMessage during onCreate, so it reaches the text only if set before
        // the first show.
        this.maxAmount = maxAmount;
    }

    /**
     * 获取钱包余额
     * @return balance 钱包余额
     */
    public double getBalance() {
        return balanceAmount;
    }

    /**
     * 设置用户的钱包余额
     * @param balance 钱包余额
     */
    public void setBalance(double balance) {
        // Like the maximum, the balance reaches the text only if set before the first show,
        // because only updateMessage reads it.
        this.balanceAmount = balance;
    }

    /**
     * 获取当前错误码
     * @return 当前错误码
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * 设置错误码
     * @param errorCode 错误码
     */
    public void setErrorCode(int errorCode) {
        // Changes the message only if called before the first show. The cancel button reads the
        // current value when tapped to choose its analytics event.
        this.errorCode = errorCode;
    }
}
