/*
 * Bottom sheet offering batch delete, coupon rules and cancel, shown full width at the bottom of
 * the screen with its height wrapping the content. The batch-delete row appears only if
 * setShowDeleteBatch(true) was called before the first show. The first two rows notify the
 * listener, if one is set, and then close the sheet. Cancel only closes it.
 */
package com.elnenor.missionhall.wallet.coupon.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.elnenor.missionhall.R;

public class CouponDialogDeleteBatch extends Dialog {
    private static final String TAG = "CouponDialogDeleteBatch";

    public CouponDialogDeleteBatch(Context context) {
        this(context, -1);
    }

    /**
     * The theme argument is not passed on, so the sheet always uses the dimmed full-screen style.
     */
    public CouponDialogDeleteBatch(Context context, int themeResId) {
        super(context, R.style.dialog_dim_30percent_fullscreen);
    }

    private TextView deleteBatchView;
    private TextView ruleView;
    private TextView cancelView;


    /**
     * Read once in onCreate, so changing it after the first show does not change the sheet that is
     * already built.
     */
    private boolean showDeleteBatch;

    public void setShowDeleteBatch(boolean showDeleteBatch) {
        this.showDeleteBatch = showDeleteBatch;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mh_wallet_coupon_dialog_delete_batch_botton_sheet);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(params);

        deleteBatchView = (TextView) findViewById(R.id.tv_delete_batch_coupon);
        ruleView = (TextView) findViewById(R.id.tv_rule_coupon);
        cancelView = (TextView) findViewById(R.id.tv_cancel_coupon);

        if (showDeleteBatch) {
            deleteBatchView.setVisibility(View.VISIBLE);
        } else {
            deleteBatchView.setVisibility(View.GONE);
        }

        initListeners();
    }

    private void initListeners() {
        deleteBatchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, while the sheet is still showing.
                if (listener != null) {
                    listener.onDeleteBatch();
                }
                dismiss();
            }
        });

        ruleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRuleClick();
                }
                dismiss();
            }
        });

        // Cancel never reaches the listener.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public interface DeleteBatchCouponListener {
        void onDeleteBatch();

        void onRuleClick();
    }

    /**
     * Public and also set through setListener. When it is null, every row only closes the sheet.
     */
    public DeleteBatchCouponListener listener;

    public void setListener(DeleteBatchCouponListener listener) {
        this.listener = listener;
    }
}
