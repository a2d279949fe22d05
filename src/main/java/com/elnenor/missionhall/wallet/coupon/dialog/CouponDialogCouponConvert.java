/*
 * Shows a full-screen coupon redemption result: a success panel with the coupon's name and usage
 * condition, or a failure panel with a message picked by the result type. Callers must set the
 * result type and the coupon before the first show, because onCreate builds the text from them
 * once. Opening plays an enter animation on the dialog panel. dismiss plays an exit animation and
 * closes the window only when that animation ends. blurBackground can place a blurred screenshot
 * behind the panel once the views exist.
 */
package com.elnenor.missionhall.wallet.coupon.dialog;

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
import com.elnenor.missionhall.wallet.coupon.javabean.response.JBCouponConvert;
import com.elnenor.missionhall.wallet.coupon.utils.NumberFormatUtil;

public class CouponDialogCouponConvert extends Dialog {

    public CouponDialogCouponConvert(Context context) {
        this(context, -1);
    }

    /**
     * The theme argument is not passed on, so every instance uses the same custom dialog style.
     */
    public CouponDialogCouponConvert(Context context, int themeResId) {
        super(context, R.style.Theme_AppCompat_Dialog_CustomDialog);
    }

    private RelativeLayout rootLayout;
    private LinearLayout dialogLayout;
    private View closeView;
    private Animation enterAnimation;
    private Animation exitAnimation;

    /**
     * Only success shows the success panel; every other value, and null, shows the failure panel.
     */
    public enum ECouponConvertType {
        success, failed_errorcode, failed_expiredcode, failed_usedcode, failed_uplimitedcode
    }

    /**
     * Read only in initViews. If it is still null there, the failure panel shows with the layout's
     * own default text.
     */
    private ECouponConvertType convertType;

    public void setCoupon(JBCouponConvert.DataBean.CouponVOBean coupon) {
        this.coupon = coupon;
    }

    /**
     * Optional. When it is null, the success panel shows a generic title and a generic prompt.
     */
    private JBCouponConvert.DataBean.CouponVOBean coupon;

    public void setConvertType(ECouponConvertType type) {
        this.convertType = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mh_wallet_coupon_dialog_convert);
        // The window is stretched to the whole screen so that the root layout, and any blurred
        // background set on it, covers everything behind the panel.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);

        initViews();
    }

    private void initViews() {
        // rootLayout is first assigned here, so blurBackground changes the background only after
        // onCreate has run.
        rootLayout = (RelativeLayout) findViewById(R.id.rl_root);
        enterAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.window_enter_customdialog_prompt);
        exitAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.window_exit_customdialog_prompt);
        dialogLayout = (LinearLayout) findViewById(R.id.ll_dialog);
        // The first child holds the success panel, the failure panel and the close view, in that order
        LinearLayout convertLayout = (LinearLayout) dialogLayout.getChildAt(0);
        LinearLayout successLayout = (LinearLayout) convertLayout.getChildAt(0);
        LinearLayout failedLayout = (LinearLayout) convertLayout.getChildAt(1);
        closeView = convertLayout.getChildAt(2);
        if (convertType == ECouponConvertType.success) {
            successLayout.setVisibility(View.VISIBLE);
            failedLayout.setVisibility(View.GONE);
            // Title and description are found by position inside the success panel, so reordering
            // its children in the layout breaks these casts.
            TextView tvTitle = (TextView) successLayout.getChildAt(0);
            TextView tvDesc = (TextView) successLayout.getChildAt(1);
            if (coupon != null) {
                tvTitle.setText("恭喜您获得" + coupon.getCouponName() + "优惠券");
                // Type 1 shows a minimum-spend line built from the formatted amount limit. Type 2
                // shows a no-threshold line. Any other type keeps the layout's default
                // description.
                int couponType = coupon.getCouponType();
                if (couponType == 1) {
                    tvDesc.setText("满" + NumberFormatUtil.formatNumber(String.valueOf(coupon.getAmountLimit())) + "可用");
                } else if (couponType == 2) {
                    tvDesc.setText(("无门槛优惠券"));
                }
            } else {
                tvTitle.setText("恭喜您获得优惠券");
                tvDesc.setText("立即使用吧");
            }
        } else {
            successLayout.setVisibility(View.GONE);
            failedLayout.setVisibility(View.VISIBLE);
            // The failure panel's first child is its only message view. Each failure type sets its
            // own message.
            TextView tvDesc = (TextView) failedLayout.getChildAt(0);
            if (convertType == ECouponConvertType.failed_errorcode) {
                tvDesc.setText("优惠码有误");
            } else if (convertType == ECouponConvertType.failed_expiredcode) {
                tvDesc.setText("该优惠码已失效");
            } else if (convertType == ECouponConvertType.failed_usedcode) {
                tvDesc.setText("该优惠码已被使用");
            } else if (convertType == ECouponConvertType.failed_uplimitedcode) {
                tvDesc.setText("该优惠码已达兑换上限");
            }
        }
        bindCloseListener();
        // Any running animation is cleared first so the enter animation starts from the beginning.
        dialogLayout.clearAnimation();
        dialogLayout.startAnimation(enterAnimation);
    }

    private void bindCloseListener() {
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Closing is deferred: the exit animation plays, and the window is removed in onAnimationEnd
     * through dismissDialog. This needs dialogLayout, which only exists after onCreate.
     */
    @Override
    public void dismiss() {
        dialogLayout.clearAnimation();
        dialogLayout.startAnimation(exitAnimation);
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

    /**
     * Calls Dialog.dismiss directly, bypassing the animated override, so the end of the animation
     * does not start the exit animation again.
     */
    private void dismissDialog() {
        super.dismiss();
    }

    /**
     * Blurs a screenshot of decorView with radius 80, sampling 20 and the semi-transparent black
     * tint, then applies it to the root layout. Returns this so calls can be chained.
     */
    public CouponDialogCouponConvert blurBackground(@NonNull final View decorView, @Nullable final Context context) {
        final BlurFactor factor = new BlurFactor();
        factor.radius = 80;
        factor.sampling = 20;
        factor.color = 0x4D000000;
        final Bitmap screenshotBitmap = NewBlurHelper.takeScreenShot(decorView);
        Bitmap blurBitmap = NewBlurHelper.blur(screenshotBitmap, context, factor);
        applyBackground(blurBitmap);
        return this;
    }

    /**
     * Does nothing before onCreate. If the blur returned no bitmap, the root gets the plain tint
     * colour instead.
     */
    private void applyBackground(Bitmap tempBitmap) {
        if (rootLayout != null) {
            if (tempBitmap != null) {
                rootLayout.setBackgroundDrawable(new BitmapDrawable(getContext().getResources(), tempBitmap));
            } else {
                rootLayout.setBackgroundColor(0x4D000000);
            }
        }
    }
}
