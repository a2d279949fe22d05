/*
 * Shows a full-screen dialog reporting a successful account bind and, when dismissed, puts a
 * wallet screen back into WalletActivity's fragment container. The caller must supply the activity
 * through setWalletActivity, and may supply a fragment tag through setFragmentTag, before the
 * dialog is dismissed. dismiss first replaces the container's fragment, then plays the exit
 * animation. Only the end of that animation closes the window, through dismissDialog.
 */
package com.elnenor.missionhall.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnenor.hzbeautycommonlib.Statistics.MHStatistics.SensorsStatistics;
import com.elnenor.missionhall.R;
import com.elnenor.missionhall.ui.activities.WalletActivity;
import com.elnenor.missionhall.ui.fragments.AccountFragment;
import com.elnenor.missionhall.ui.fragments.RemainingFragment;

/**
 * 账号绑定成功的对话框
 */
public class DialogAccountBindSuccess extends Dialog {
    private LinearLayout confirmLayout;
    private TextView submitText;
    private Animation enterAnimation;
    private Animation exitAnimation;
    /**
     * Compared with AccountFragment's simple name in dismiss; any other value, including null,
     * leads back to RemainingFragment.
     */
    private String fragmentTag;
    private RelativeLayout rootLayout;
    /**
     * dismiss reaches the fragment manager through this field, so it must be set before dismiss is
     * called.
     */
    private WalletActivity walletActivity;

    public DialogAccountBindSuccess(Context context) {
        this(context, -1);
    }

    /**
     * Every instance uses the custom dialog style from the resources.
     */
    public DialogAccountBindSuccess(Context context, int theme) {
        super(context, R.style.Theme_AppCompat_Dialog_CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_submit_success);
        // Full display width and height make the window cover the screen, so a background bitmap
        // fills it.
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
        rootLayout = (RelativeLayout) findViewById(R.id.rl_root);
        confirmLayout = (LinearLayout) findViewById(R.id.ll_confirm);
        submitText = (TextView) findViewById(R.id.tv_submit);
        // Records a screen view on creation, which happens on the first show.
        SensorsStatistics.trackScreenView("P210_B01_M84_P13_L121");
    }

    @Override
    public void show() {
        super.show();
        // Skips the enter animation when onCreate has not yet inflated the layout.
        if (confirmLayout != null) {
            confirmLayout.clearAnimation();
            confirmLayout.setAnimation(enterAnimation);
            enterAnimation.start();
        }
    }

    @Override
    public void dismiss() {
        /*回当前的Fragment*/

        if (TextUtils.equals(fragmentTag,AccountFragment.class.getSimpleName())) {
            walletActivity.getSupportFragmentManager().beginTransaction().replace(R.id.fl_fragment_container, new AccountFragment()).commit();
        } else {
            walletActivity.getSupportFragmentManager().beginTransaction().replace(R.id.fl_fragment_container, new RemainingFragment()).commit();
        }

        if (confirmLayout != null) {
            confirmLayout.clearAnimation();
            confirmLayout.setAnimation(exitAnimation);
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
     * Closes the window at once, skipping both the fragment swap and the exit animation.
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
        // The empty listener makes the card clickable, so taps on it are consumed and do not reach
        // the views behind it.
        confirmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        submitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the click, then goes through dismiss so that the fragment swap runs.
                SensorsStatistics.trackElementClick("P210_B01_M84_P13_L121_F00");
                dismiss();
            }
        });
    }

    public void setWalletActivity(WalletActivity walletActivity) {
        this.walletActivity = walletActivity;
    }

    public void setFragmentTag(String fragmentTag) {
        this.fragmentTag = fragmentTag;
    }
}
