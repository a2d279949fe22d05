/*
 * Shows a full-screen dialog reporting a failed account bind, with a card that animates in on show
 * and out on dismiss. Closing takes two steps: dismiss starts the exit animation, and the end of
 * that animation calls dismissDialog, which closes the window. Tapping the submit text records a
 * click event and then goes through dismiss.
 */
package com.elnenor.missionhall.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnenor.hzbeautycommonlib.Statistics.MHStatistics.SensorsStatistics;
import com.elnenor.missionhall.R;

/**
 * 账号绑定失败的对话框
 */
public class DialogAccountBindFail extends Dialog {
    private LinearLayout confirmFailLayout;
    private TextView submitFailText;
    private Animation enterAnimation;
    private Animation exitAnimation;

    public DialogAccountBindFail(Context context) {
        this(context, -1);
    }

    /**
     * Every instance uses the custom dialog style from the resources.
     */
    public DialogAccountBindFail(Context context, int theme) {
        super(context, R.style.Theme_AppCompat_Dialog_CustomDialog);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_submit_fail);
        // The window is sized to the full display width and height, so it covers the screen and a
        // bitmap passed to setBackgroundBitmap fills it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = getContext().getResources().getDisplayMetrics().widthPixels;
        lp.height = getContext().getResources().getDisplayMetrics().heightPixels;
        getWindow().setAttributes(lp);
        initViews();
        setClickListeners();
    }

    private void initViews() {
        enterAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.window_enter_customdialog_prompt);
        exitAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.window_exit_customdialog_prompt);
        confirmFailLayout = (LinearLayout) findViewById(R.id.ll_confirm_fail);
        submitFailText = (TextView) findViewById(R.id.tv_submit_fail);
        // Records a screen view each time the dialog is created, which happens on its first show.
        SensorsStatistics.trackScreenView("P210_B01_M84_P14_L122");
    }

    @Override
    public void show() {
        super.show();
        // The layout is null until onCreate has run, and in that case the enter animation is
        // skipped.
        if (confirmFailLayout != null) {
            confirmFailLayout.clearAnimation();
            confirmFailLayout.setAnimation(enterAnimation);
            enterAnimation.start();
        }
    }

    @Override
    public void dismiss() {
        // The window stays open until the exit animation ends; if the layout is null, nothing is
        // closed here.
        if (confirmFailLayout != null) {
            confirmFailLayout.clearAnimation();
            confirmFailLayout.setAnimation(exitAnimation);
            exitAnimation.start();
            exitAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    dismissDialog();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * Closes the window at once, without the exit animation.
     */
    public void dismissDialog() {
        super.dismiss();
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
        // A null bitmap leaves the current window background in place.
        if (bitmap != null) {
            Drawable drawable = new BitmapDrawable(getContext().getResources(), bitmap);
            getWindow().setBackgroundDrawable(drawable);
        }
    }

    private void setClickListeners() {
        // The empty listener makes the card clickable, so taps on it are consumed there and do not
        // reach the views behind it.
        confirmFailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        submitFailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsStatistics.trackElementClick("P210_B01_M84_P14_L122_F00");
                dismiss();
            }
        });
    }
}
