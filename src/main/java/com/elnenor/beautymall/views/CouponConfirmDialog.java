/*
 * Shows a full-screen AlertDialog that asks a coupon question over a blurred, darkened snapshot of
 * the owning activity's window. initViews runs from onCreate: it binds the two buttons and the
 * question text, makes the window match the screen and builds the background. show fades the big
 * layout in and slides the small one down from above. dismiss runs the reverse and calls the real
 * dismiss only when the slide ends, and button taps go to the listener set through
 * setDialogListener.
 */
package com.elnenor.beautymall.views;

import com.elnenor.janelogin.AlphaTextView;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnenor.beautymall.R;
import com.elnenor.beautymall.utils.BitmapUtils3;
import com.commit451.nativestackblur.NativeStackBlur;

/**
 * 领取优惠劵前的展示
 */

public class CouponConfirmDialog  extends AlertDialog implements   View.OnClickListener{

    private Activity activity;
    private RelativeLayout smallRelative;
    private RelativeLayout bigRelative;
    private AlphaTextView confirmButton;
    private TextView questionText;
    private AlphaTextView cancelButton;
    private String message;


    public CouponConfirmDialog(@NonNull Context context, String message) {
        super(context, R.style.MyDialog);
        // The cast requires the context to be an Activity, whose window is the source of the
        // blurred background.
        this.activity= (Activity) context;
        // A null message leaves the field unset, so the question text receives null.
        if (message!=null){
            this.message=message;
        }
    }

    /**
     * Called from onCreate, which Dialog runs once per instance on first show, so the blurred
     * background is the activity as it looked on that first show and is reused by later shows.
     */
    private void initViews() {
        this.setContentView(R.layout.dialog_confirm_goods_coupon_bm);
        smallRelative = (RelativeLayout) findViewById(R.id.small_relative);
        bigRelative = (RelativeLayout) findViewById(R.id.big_relative);
        cancelButton = (AlphaTextView) findViewById(R.id.txt_cancel_dialog_cancle_goods_bm_coupon);
        cancelButton.setOnClickListener(this);
        confirmButton = (AlphaTextView) findViewById(R.id.txt_confirm_dialog_confirm_goods_bm_coupon);
        confirmButton.setOnClickListener(this);
        questionText = (TextView) findViewById(R.id.txt_question_dialog_goods_coupon);
        questionText.setText(message);
        // An outside tap cancels the dialog, and Dialog.cancel goes through dismiss, so it also
        // plays the animated close below.
        this.setCanceledOnTouchOutside(true);
        //设置弹窗动画

            Window window = this.getWindow();

            if (window != null) {

                // On API 19 and above a translucent status bar lets the full-screen window draw
                // under it.
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
                window.setWindowAnimations(R.style.dialog_pop_anim);
                // Matching the screen in both directions lets bigRelative's blurred image cover
                // everything.
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                window.setGravity(Gravity.CENTER);

                //模糊的背景
                View view = activity.getWindow().getDecorView();
                // The drawing cache holds the activity's current frame; it is blurred with radius
                // 100 and then tinted semi-transparent black.
                view.setDrawingCacheEnabled(true);
                Bitmap demoBitmap = NativeStackBlur.process(view.getDrawingCache(), 100);
                //加上半透明的黑色背景
                demoBitmap=BitmapUtils3.overlayColor(demoBitmap,"#4D000000");
                    bigRelative.setBackgroundDrawable(new BitmapDrawable(demoBitmap));


            }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    public void show() {
        // On first use super.show() runs onCreate, so bigRelative and smallRelative are bound
        // before the animations below touch them.
        super.show();

        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(300);
        alphaAnimation.setFillAfter(true);
        bigRelative.setAnimation(alphaAnimation);

        TranslateAnimation transAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF,
                -1, Animation.RELATIVE_TO_SELF,
                0);
        // Y goes from -1 to 0 of smallRelative's own height, so it drops in from above during the
        // same 300 ms that bigRelative fades in.
        transAnimation.setDuration(300);
        transAnimation.setFillAfter(true);
        smallRelative.setAnimation(transAnimation);
    }

    /**
     * Does not close at once: bigRelative fades out and smallRelative slides down one own height,
     * and only the slide's end really closes the dialog, about 300 ms later.
     */
    @Override
    public void dismiss() {

        bigRelative.clearAnimation();
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(300);
        alphaAnimation.setFillAfter(true);
        bigRelative.setAnimation(alphaAnimation);

        smallRelative.clearAnimation();
       final TranslateAnimation transAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF,
                1);
        transAnimation.setDuration(300);
        transAnimation.setFillAfter(true);
        smallRelative.setAnimation(transAnimation);
        transAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Calls the superclass method to really close; calling this.dismiss would start
                // the animations again.
                CouponConfirmDialog.super.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    /**
     * Forwards each button tap to the listener by view id without closing the dialog, so closing
     * is up to the listener, which must be set before either button is tapped.
     */
    @Override
    public void onClick(View v) {
         int id = v.getId();
         if (id == R.id.txt_cancel_dialog_cancle_goods_bm_coupon) {//关闭
             listener.onConfirm();
         } else if (id == R.id.txt_confirm_dialog_confirm_goods_bm_coupon) {
             listener.onCancel();
         }
    }
    public void setDialogListener(ConfirmDialogListener listener){
        this.listener = listener;
    }
    private ConfirmDialogListener listener;

    public interface ConfirmDialogListener {
        void onConfirm();

        void onCancel();
    }
}
