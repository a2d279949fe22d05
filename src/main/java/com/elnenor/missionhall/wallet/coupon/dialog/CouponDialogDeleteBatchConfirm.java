/*
 * Confirmation dialog for deleting coupons, or a notice when there is nothing to delete, chosen by
 * the delete type set before the first show. Cancel and confirm report to the listener and record
 * which one was pressed. Every dismiss first notifies the coupon manager's single-item delete
 * listener. Any close other than cancel or confirm also reports onDismissed. Enter and exit
 * animations run on the dialog panel, and the window is removed only when the exit animation ends.
 * blurBackground and setBackgroundBitmap offer two ways to put an image behind the dialog.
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnenor.missionhall.R;
import com.elnenor.missionhall.utils.newBlurUtil.BlurFactor;
import com.elnenor.missionhall.utils.newBlurUtil.NewBlurHelper;
import com.elnenor.missionhall.wallet.coupon.interfaces.ICouponManager;

public class CouponDialogDeleteBatchConfirm extends Dialog {

    public CouponDialogDeleteBatchConfirm(Context context) {
        this(context, -1);
    }

    public static final String TAG = CouponDialogDeleteBatchConfirm.class.getSimpleName();

    /**
     * The theme argument is not passed on, so every instance uses the same custom dialog style.
     */
    public CouponDialogDeleteBatchConfirm(Context context, int themeResId) {
        super(context, R.style.Theme_AppCompat_Dialog_CustomDialog);
    }

    public void setDeleteType(CouponDeleteType deleteType) {
        this.deleteType = deleteType;
    }

    /**
     * Read only in initViews, so it must be set before the first show.
     */
    private CouponDeleteType deleteType;
    private ViewGroup dialogLayout;
    private TextView cancelView;
    private TextView confirmView;
    private RelativeLayout rootLayout;
    private View noneSelectView;
    private Animation enterAnimation;
    private Animation exitAnimation;


    /**
     * The two flags are set just before dismiss and never reset. Once one of them is set, later
     * dismisses of the same instance skip onDismissed.
     */
    private boolean confirmed;
    private boolean cancelled;

    /**
     * none and amountNon show a notice with its own message. single and multiple show the
     * confirmation with the matching description.
     */
    public enum CouponDeleteType {
        single, multiple, none, amountNon
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mh_wallet_coupon_dialog_delete_batch_confirm);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The window is sized to the display's pixel width and height.
        params.width = getContext().getResources().getDisplayMetrics().widthPixels;
        params.height = getContext().getResources().getDisplayMetrics().heightPixels;
        getWindow().setAttributes(params);
        initViews();
    }

    private void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.rl_root);
        enterAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.window_enter_customdialog_prompt);
        exitAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.window_exit_customdialog_prompt);
        dialogLayout = (ViewGroup) findViewById(R.id.ll_dialog);
        View amountNonView = dialogLayout.getChildAt(0);
        View confirmDialogView = dialogLayout.getChildAt(1);
        // For none and amountNon, the panel's second child is shown and the first is hidden. For
        // single, multiple or null, the reverse is done.
        if (deleteType == CouponDeleteType.none || deleteType == CouponDeleteType.amountNon) {
            confirmDialogView.setVisibility(View.VISIBLE);
            amountNonView.setVisibility(View.GONE);
            TextView tvAmountNon = (TextView) findViewById(R.id.tv_coupon_amount_non);
            if (deleteType == CouponDeleteType.none) {
                tvAmountNon.setText("您还未选择要删除的优惠券");
            } else if (deleteType == CouponDeleteType.amountNon) {
                tvAmountNon.setText("没有可删除的优惠券");
            }
        } else {
            confirmDialogView.setVisibility(View.GONE);
            amountNonView.setVisibility(View.VISIBLE);
        }
        cancelView = (TextView) findViewById(R.id.tv_coupon_dialog_delete_cancel);
        confirmView = (TextView) findViewById(R.id.tv_coupon_dialog_delete_confirmed);
        TextView tvDeleteBatchDesc = (TextView) findViewById(R.id.tv_desc_delete_batch_coupon);
        TextView tvDeleteSingleDesc = (TextView) findViewById(R.id.tv_desc_delete_single_coupon);
        // Only multiple shows the batch description. Every other type, including none, amountNon
        // and null, shows the single description.
        if (deleteType == CouponDeleteType.multiple) {
            tvDeleteBatchDesc.setVisibility(View.VISIBLE);
            tvDeleteSingleDesc.setVisibility(View.GONE);
        } else {
            tvDeleteBatchDesc.setVisibility(View.GONE);
            tvDeleteSingleDesc.setVisibility(View.VISIBLE);
        }
        noneSelectView = findViewById(R.id.tv_select_none_coupon_confirm);
        bindListeners();
    }

    private void bindListeners() {
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told before the flag is set and before dismiss starts, so it
                // runs while the dialog is still open. The confirm button below follows the same
                // order.
                if (listener != null) {
                    listener.onCancel();
                }
                cancelled = true;
                dismiss();
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                }
                confirmed = true;
                dismiss();
            }
        });
        // This view closes the dialog without setting either flag, so the close is reported as
        // onDismissed.
        noneSelectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


    /**
     * super.show() runs onCreate on the first call, so dialogLayout exists by the time the enter
     * animation is attached.
     */
    @Override
    public void show() {
        super.show();
        if (dialogLayout != null) {
            dialogLayout.clearAnimation();
            dialogLayout.setAnimation(enterAnimation);
            enterAnimation.start();
        }
    }

    @Override
    public void dismiss() {
        // Runs on every dismiss, whether after cancel, after confirm or on any other close.
        if (ICouponManager.getInstance() != null && ICouponManager.getInstance().getSingleItemDeleteListener() != null) {
            ICouponManager.getInstance().getSingleItemDeleteListener().onItemDeleted();
        }
        // Closed without pressing cancel or confirm
        if (!confirmed && !cancelled && listener != null) {
            listener.onDismissed();
        }
        // When dialogLayout is null, the exit animation never runs and its end never calls
        // dismissDirectly, so the window stays open.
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
                    dismissDirectly();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * Removes the window at once, with no exit animation and without the manager, listener or flag
     * handling in dismiss.
     */
    public void dismissDirectly() {
        super.dismiss();
    }

    /**
     * onConfirm and onCancel follow their buttons. onDismissed covers any other close, such as the
     * notice's button or a dismiss called from code.
     */
    public interface CouponDeleteBatchConfirm {
        void onConfirm();

        void onCancel();

        void onDismissed();
    }

    /**
     * Sets the window background, not the root layout. A null bitmap leaves the background
     * unchanged.
     */
    public void setBackgroundBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            getWindow().setBackgroundDrawable(new BitmapDrawable(getContext().getResources(), bitmap));
        }
    }

    public void setListener(CouponDeleteBatchConfirm listener) {
        this.listener = listener;
    }

    private CouponDeleteBatchConfirm listener;

    /**
     * Blurs a screenshot of decorView with radius 80, sampling 20 and the semi-transparent black
     * tint, then hands it to the root layout. Returns this so calls can be chained.
     */
    public CouponDialogDeleteBatchConfirm blurBackground(@NonNull final View decorView, @Nullable final Context context) {
        final BlurFactor factor = new BlurFactor();
        factor.radius = 80;
        factor.sampling = 20;
        factor.color = 0x4D000000;
        final Bitmap screenshotBitmap = NewBlurHelper.takeScreenShot(decorView);
        Bitmap blurBitmap = NewBlurHelper.blur(screenshotBitmap, context, factor);
        applyBlurBackground(blurBitmap);
        return this;
    }

    /**
     * Does nothing before onCreate. Falls back to the plain tint colour when the blur returned no
     * bitmap.
     */
    private void applyBlurBackground(Bitmap tempBitmap) {
        if (rootLayout != null) {
            if (tempBitmap != null) {
                rootLayout.setBackgroundDrawable(new BitmapDrawable(getContext().getResources(), tempBitmap));
            } else {
                rootLayout.setBackgroundColor(0x4D000000);
            }
        }
    }
}
