/*
 * Shows a full-screen reward dialog whose content panel plays an enter animation when created and
 * an exit animation before the window really closes. Creation and the confirm click each record a
 * tracking event. Callers set the background and the cash and score lines, but both use views
 * found in onCreate, so show() must run first.
 */
package com.elnenor.missionhall.info.dialog_info;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnenor.hzbeautycommonlib.Statistics.MHStatistics.SensorsStatistics;
import com.elnenor.missionhall.R;
import com.elnenor.missionhall.utils.newBlurUtil.BlurFactor;
import com.elnenor.missionhall.utils.newBlurUtil.NewBlurHelper;

/**
 * 对外提供显示奖励的对话框，类似提示对话框
 */
public class RewardPrompt extends Dialog {
    /* 玻璃层 */
    private LinearLayout rootLayout;
    /* 内容层 */
    private LinearLayout contentWrapper;
    /* 输入动画 */
    private Animation enterAnimation;
    /* 退出动画 */
    private Animation exitAnimation;
    /**
     * Found in initViews; showReward hides either one when its amount is not positive.
     */
    private TextView cashText;
    private TextView scoreText;

    public RewardPrompt(Context context) {
        this(context, -1);
    }

    /**
     * The res argument is not read; the custom dialog theme is always used.
     */
    public RewardPrompt(Context context, int res) {
        super(context, R.style.Theme_AppCompat_Dialog_CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is set before initViews, because findViewById only finds views once the
        // layout is in place.
        setContentView(R.layout.layout_reward_prompt_info);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);
        initViews();
    }

    private void initViews() {
        rootLayout = (LinearLayout) findViewById(R.id.ll_root);
        contentWrapper = (LinearLayout) findViewById(R.id.ll_wrapper_content);
        TextView confirmBtn = (TextView) findViewById(R.id.textView_confirm_MissionInfo);
        cashText = (TextView) findViewById(R.id.textView_cash_MissionInfo);
        scoreText = (TextView) findViewById(R.id.textView_score_MissionInfo);
        enterAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.window_enter_customdialog_prompt);
        exitAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.window_exit_customdialog_prompt);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 埋点
                SensorsStatistics.trackElementClick("P210_B01_M85_P10_L111_F00");
                // Goes through the overridden dismiss, so the exit animation plays before closing.
                dismiss();
            }
        });
        // The enter animation starts as soon as the views exist, so it plays on the first show.
        contentWrapper.clearAnimation();
        contentWrapper.setAnimation(enterAnimation);
        enterAnimation.start();
        // 埋点
        SensorsStatistics.trackScreenView("P210_B01_M85_P10_L111");
    }

    /**
     * Closing happens only in the listener when the exit animation ends; the outer class's super
     * is called there to avoid re-entering this method.
     */
    @Override
    public void dismiss() {
        contentWrapper.clearAnimation();
        contentWrapper.setAnimation(exitAnimation);
        exitAnimation.start();
        exitAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                RewardPrompt.super.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Same blur steps as PhotoUploadDialog but with radius 80, and the result goes on rootLayout
     * rather than the window.
     */
    public RewardPrompt blurBackground(@NonNull View view, @Nullable Context context) {
        BlurFactor factor = new BlurFactor();
        factor.radius = 80;
        factor.sampling = 20;
        factor.color = 0x4D000000;
        Bitmap blurBitmap = NewBlurHelper.blur(NewBlurHelper.takeScreenShot(view), context, factor);
        setBlurBackground(blurBitmap);
        return this;
    }

    /**
     * A null bitmap falls back to the plain 0x4D000000 tint on rootLayout.
     */
    public void setBlurBackground(Bitmap blurBitmap) {
        if (blurBitmap != null) {
            rootLayout.setBackgroundDrawable(new BitmapDrawable(getContext().getResources(), blurBitmap));
        } else {
            rootLayout.setBackgroundColor(0x4D000000);
        }
    }

    /**
     * 显示奖励金额
     *
     * @param cashAmount  人民币金额，单位元
     * @param scoreAmount 积分数量
     */
    public void showReward(int cashAmount, int scoreAmount) {
        // Both lines are reset to visible first, so calling again after an earlier call hid a line
        // shows it again.
        cashText.setVisibility(View.VISIBLE);
        scoreText.setVisibility(View.VISIBLE);
        // A line is shown only for an amount above zero: showReward(5, 0) shows only "现金+5元",
        // showReward(0, 3) only "积分+3分", and showReward(0, 0) hides both.
        if (cashAmount > 0) {
            if (scoreAmount > 0) { // 两个都有效
                cashText.setText("现金+" + cashAmount + "元");
                scoreText.setText("积分+" + scoreAmount + "分");
            } else if (scoreAmount <= 0) {
                cashText.setText("现金+" + cashAmount + "元");
                scoreText.setVisibility(View.GONE);
            }
        } else if (cashAmount <= 0) {
            if (scoreAmount > 0) {
                cashText.setVisibility(View.GONE);
                scoreText.setText("积分+" + scoreAmount + "分");
            } else {
                cashText.setVisibility(View.GONE);
                scoreText.setVisibility(View.GONE);
            }
        }
    }
}
