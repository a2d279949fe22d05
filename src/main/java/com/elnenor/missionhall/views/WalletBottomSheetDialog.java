package com.elnenor.missionhall.views;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;

import com.elnenor.missionhall.R;

/**
 * The wallet's "more" sheet: bill record, withdraw account, help and cancel, each handed to the
 * listener.
 */
public class WalletBottomSheetDialog extends BottomSheetDialog implements View.OnClickListener {

    public interface OnBottomSheetListener {
        void onBillRecordClick();

        void onAccountClick();

        void onHelpClick();

        void onCancelClick();
    }

    private final int layoutId;
    private OnBottomSheetListener listener;

    public WalletBottomSheetDialog(Context context, int layoutId) {
        super(context);
        this.layoutId = layoutId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
        findViewById(R.id.tv_bill_record_wallet_dialog).setOnClickListener(this);
        findViewById(R.id.tv_account_wallet_dialog).setOnClickListener(this);
        findViewById(R.id.tv_help_wallet_dialog).setOnClickListener(this);
        findViewById(R.id.tv_cancel_wallet_dialog).setOnClickListener(this);
    }

    public void setOnBottomSheetListener(OnBottomSheetListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            dismiss();
            return;
        }
        int id = v.getId();
        if (id == R.id.tv_bill_record_wallet_dialog) {
            listener.onBillRecordClick();
        } else if (id == R.id.tv_account_wallet_dialog) {
            listener.onAccountClick();
        } else if (id == R.id.tv_help_wallet_dialog) {
            listener.onHelpClick();
        } else {
            listener.onCancelClick();
        }
    }
}
