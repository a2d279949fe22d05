/*
 * Asks the user to bind an account before withdrawing to Alipay. A tap on the bind button goes one
 * of two ways: to a confirmation fragment inside the wallet activity, or, when no bound phone was
 * reported, to an external bind-mobile flow that ends the wallet activity. The caller sets the
 * phone number, account name and WalletActivity before the first show(). This matters because
 * onCreate starts the binding check with phoneNumber, and both routes use walletActivity. A
 * JudgePhoneNum listener writes the binding result into phoneBound and bindPhone. The bind button
 * reads phoneBound when tapped, and the end of the exit animation decides whether the bind flow
 * starts.
 */
package com.elnenor.missionhall.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.elnenor.hzbeautycommonlib.Statistics.BeautyMall.MallTojiEvent;
import com.elnenor.hzbeautycommonlib.Statistics.MHStatistics.SensorsStatistics;
import com.elnenor.missionhall.R;
import com.elnenor.missionhall.callback.common.HallCallBack;
import com.elnenor.missionhall.ui.activities.WalletActivity;
import com.elnenor.missionhall.ui.fragments.ConfirmationFragmentV2;
import com.elnenor.missionhall.utils.common.Logger;
import com.elnenor.missionhall.utils.hz_Iutil.JudgePhoneNum;
import com.elnenor.missionhall.utils.sp.SharePreferenceUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 提现到支付宝前的绑定提示对话框
 */
public class DialogUnbindAccount extends Dialog{

    public static final String TAG = DialogUnbindAccount.class.getSimpleName();

    private ViewGroup rootLayout;
    private TextView cancelView;
    private TextView bindView;

    private Animation enterAnimation;
    private Animation exitAnimation;
    private String accountName;
    private String phoneNumber;
    /**
     * The bound number reported by the binding check, and what the confirmation fragment receives
     * as its phone number. It stays null unless the check reports bound with a non-empty number.
     */
    private String bindPhone;
    private WalletActivity walletActivity;
    /**
     * Stays false until the binding listener reports a bound number. An empty phoneNumber leaves
     * it false, so a bind tap then leads to the bind-mobile flow.
     */
    private boolean phoneBound = false;
    /**
     * Only the bind button sets this. The cancel button leaves it false, so closing through cancel
     * never starts the bind flow.
     */
    public boolean bindRequested = false;

    public DialogUnbindAccount(Context cont) {
        this(cont, -1);
    }

    public DialogUnbindAccount(Context cont, int style){
        super(cont, R.style.Theme_AppCompat_Dialog_CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_dialog_unbindaccount);

        //设置弹窗大小为全屏
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = getContext().getResources().getDisplayMetrics().widthPixels;
        params.height = getContext().getResources().getDisplayMetrics().heightPixels;
        getWindow().setAttributes(params);

        // 初始化界面
        initViews();
        setClickListeners();
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        // 进入/离开动画
        enterAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.window_enter_customdialog_prompt);
        exitAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.window_exit_customdialog_prompt);
        rootLayout = findViewById(R.id.ll_dialog);
        cancelView = findViewById(R.id.unbind_tv_cancel);
        bindView = findViewById(R.id.unbind_tv_gotobind);

        // 查询是否已绑定手机号
        checkPhoneBinding(phoneNumber);

        // 神策UI展现
        SensorsStatistics.trackScreenView("P210_B01_M84_P06_L2");
    }

    @Override
    public void show() {
        super.show();
        if (rootLayout != null) {
            rootLayout.clearAnimation();
            rootLayout.setAnimation(enterAnimation);
            enterAnimation.start();
        }
    }

    @Override
    public void dismiss() {
        // While rootLayout is still null this does nothing at all, and that includes the bind-flow
        // check below.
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
                    // The window closes first. The bind flow then runs only if the bind button was
                    // tapped and no bound phone had been reported by this time.
                    dismissImmediately();
                    if (bindRequested && !phoneBound) {  //如果手机未绑定
                        bindMobileAndFinish();
                    }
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

    private void setClickListeners(){
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 神策UI点击----取消
                SensorsStatistics.trackElementClick("P210_B01_M84_P06_L2_F01");
                // Besides the analytics click, a MallTojiEvent is posted to the default EventBus
                // for its subscribers, with its arguments passed as written.
                EventBus.getDefault().post(new MallTojiEvent("余额----提现到支付宝----取消", "1201177", 96));
                dismiss();
            }
        });

        bindView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 神策UI点击----立即绑定
                SensorsStatistics.trackElementClick("P210_B01_M84_P06_L2_F00");
                EventBus.getDefault().post(new MallTojiEvent("余额----提现到支付宝----立即绑定", "1201176", 96));
                // dismiss only starts the exit animation, so the lines below run before
                // onAnimationEnd, and bindRequested is already true when the end callback checks
                // it. If the number was already reported bound, the confirmation fragment opens at
                // once and the end callback skips the bind flow.
                dismiss();
                if(phoneBound){
                    openConfirmationFragment();
                }
                bindRequested = true;
            }
        });

        // 拦截对话框本身的点击
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void openConfirmationFragment() {
        ConfirmationFragmentV2 confirmationFragment = new ConfirmationFragmentV2();
        confirmationFragment.setAccountName(accountName);
        confirmationFragment.setPhoneNumber(bindPhone);
        // Replaces the content of fl_fragment_container in the wallet activity, so walletActivity
        // must have been set. bindPhone may still be null if the check reported bound without a
        // number.
        walletActivity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_fragment_container, confirmationFragment).commit();
    }
    /************************************
     * 开始绑定手机号
     ****************************************/
    private void bindMobileAndFinish() {
        // 保存钱包的返回路径
        SharePreferenceUtil.saveData(getContext(),"wallet_road","missionhall_remaining_fragment");
        HallCallBack.getInstance();
        HallCallBack.OnBindMobileListener bindMobileListener = HallCallBack.onBindMobileListener;
        // The listener is a static field on HallCallBack. When nothing is assigned to it, the user
        // gets an error toast and the wallet activity stays open.
        if (bindMobileListener != null) {
            bindMobileListener.onBindMobile("mission_wallet_activity");
            // After handing off to the bind flow, the wallet activity finishes and plays its exit
            // transition.
            walletActivity.finish();
            walletActivity.overridePendingTransitionExit();
        } else {
            Toast.makeText(walletActivity, "哎呀，绑定手机号出错啦...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 判断是否已绑定手机号
     * @param phoneNumber 用于查询绑定状态的号码
     */
    private void checkPhoneBinding(String phoneNumber) {
        // A null or empty number skips the check and shows a data error toast, and phoneBound
        // keeps its false value.
        if (TextUtils.isEmpty(phoneNumber)) {
            Toast.makeText(getContext(), "数据获取异常...", Toast.LENGTH_SHORT).show();
        } else {
            if(!TextUtils.isEmpty(phoneNumber)) {
                JudgePhoneNum.judgeIsBindPhone(phoneNumber, new JudgePhoneNum.JudgePhoneListener() {
                    @Override
                    public void isBindPhone(boolean isBind, String phoneNum) {
                        Logger.i(TAG, "isBindPhone: " + isBind + " 电话号码  :" + phoneNum);
                        // A bound result with an empty number keeps the earlier bindPhone. An
                        // unbound result only clears phoneBound and leaves bindPhone as it was.
                        if (isBind) {  //已经绑定了手机号
                            if(!TextUtils.isEmpty(phoneNum)){
                                bindPhone = phoneNum;
                            }
                            phoneBound = true;
                        } else {
                            phoneBound = false;
                        }
                    }
                });
            }
        }
    }

    /**
     * 设置用于查询绑定状态的号码
     * @param phoneNumber 号码
     */
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * 设置传给确认页的账户名
     * @param name 账户名
     */
    public void setAccountName(String name) {
        accountName = name;
    }

    /**
     * 设置钱包页
     * @param walletActivity 钱包页
     */
    public void setWalletActivity(WalletActivity walletActivity) {
        this.walletActivity = walletActivity;
    }
}
