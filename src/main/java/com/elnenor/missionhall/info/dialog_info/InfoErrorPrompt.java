/*
 * Full-screen modal that shows one of several error panels chosen by an error type, over a blurred
 * or tinted backdrop. The type must be set before the dialog is created, because initViews reads
 * it once to choose which child of the panel container stays visible. Showing and dismissing each
 * play an animation on the outer wrapper. The real dismissal and the dismiss listener run only
 * when the exit animation ends.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnenor.missionhall.R;
import com.elnenor.missionhall.utils.newBlurUtil.BlurFactor;
import com.elnenor.missionhall.utils.newBlurUtil.NewBlurHelper;

public class InfoErrorPrompt extends Dialog {

    /**
     * Each type shows one child of the panel container: TYPE_4 child 0, TYPE_1 child 1, TYPE_2
     * child 2, TYPE_5 child 3. TYPE_3 matches no branch.
     */
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
    public static final int TYPE_5 = 5;

    /**
     * Takes effect only if called before show() triggers onCreate; later changes do not update the
     * panels.
     */
    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }

    /**
     * Defaults to 0, which, like TYPE_3, leaves every panel at its layout visibility.
     */
    private int errorType;

    public InfoErrorPrompt(Context context) {
       this(context, -1);
    }

    public InfoErrorPrompt(Context context, int themeResId) {
        super(context, R.style.Theme_AppCompat_Dialog_CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_error_prompt_info);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);
        initViews();
    }

    private RelativeLayout errorTypeWrapper;

    private void initViews() {
        errorTypeWrapper = (RelativeLayout) findViewById(R.id.rl_wrapper_error_type_info);
        // At most one type check matches for each child. For TYPE_1, child 1 becomes VISIBLE and
        // children 0, 2, 3 and any others become GONE.
        for (int i = 0; i < errorTypeWrapper.getChildCount(); i++) {
            View view = errorTypeWrapper.getChildAt(i);
            if (errorType == TYPE_4) {
                if (i == 0) view.setVisibility(View.VISIBLE);
                else view.setVisibility(View.GONE);
            }
            if (errorType == TYPE_1) {
                if (i == 1) view.setVisibility(View.VISIBLE);
                else view.setVisibility(View.GONE);
            }

            if (errorType == TYPE_2) {
                if (i == 2) view.setVisibility(View.VISIBLE);
                else view.setVisibility(View.GONE);
            }

            if (errorType == TYPE_5) {
                if (i == 3) view.setVisibility(View.VISIBLE);
                else view.setVisibility(View.GONE);
            }
        }

        // Assigned here, so blurBackground and setBackgroundBitmap can only set its background
        // after the dialog is created.
        rootLayout = (LinearLayout) findViewById(R.id.ll_root);
        TextView tvConfirm = (TextView) findViewById(R.id.tv_confirm_info_error_prompt);
        outerWrapper = (RelativeLayout) findViewById(R.id.rl_outer_wrapper_info_error_dialog);
        enterAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.window_enter_customdialog_prompt);
        exitAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.window_exit_customdialog_prompt);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Clearing first detaches any earlier animation from the wrapper before the enter
        // animation is attached and started.
        outerWrapper.clearAnimation();
        outerWrapper.setAnimation(enterAnimation);
        enterAnimation.start();
    }

    private Animation enterAnimation;
    private Animation exitAnimation;

    private RelativeLayout outerWrapper;

    /**
     * Plays the exit animation first. super.dismiss() and the dismiss listener run only in
     * onAnimationEnd, so the dialog stays on screen until the animation finishes. The wrapper is
     * set in onCreate, so the dialog must have been created.
     */
    @Override
    public void dismiss() {
        outerWrapper.clearAnimation();
        outerWrapper.setAnimation(exitAnimation);
        exitAnimation.start();
        exitAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                InfoErrorPrompt.super.dismiss();
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                } 
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private LinearLayout rootLayout;

    /**
     * Screenshots the view and blurs it with radius 80 and sampling 20 and a dark tint. If the
     * result is null, setBackgroundBitmap uses that tint as a flat colour. Returns this for
     * chaining.
     */
    public InfoErrorPrompt blurBackground(@NonNull View view, @Nullable Context context) {
        BlurFactor blurFactor = new BlurFactor();
        blurFactor.radius = 80;
        blurFactor.sampling = 20;
        blurFactor.color = 0x4d000000;
        Bitmap bitmap = NewBlurHelper.takeScreenShot(view);
        bitmap = NewBlurHelper.blur(bitmap, context, blurFactor);
        setBackgroundBitmap(bitmap);
        return this;
    }

    private void setBackgroundBitmap(Bitmap drawable){
        if (drawable != null){       
            rootLayout.setBackgroundDrawable(new BitmapDrawable(getContext().getResources(), drawable));
        } else {
            rootLayout.setBackgroundColor(0x4d000000);
        }
    }

    /**
     * Called after the exit animation ends and the dialog is dismissed; it may stay null.
     */
    private IInfoErrorPromptListener dismissListener;

    public void setDismissListener(IInfoErrorPromptListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public interface IInfoErrorPromptListener{
        void onDismiss();
    }
}
