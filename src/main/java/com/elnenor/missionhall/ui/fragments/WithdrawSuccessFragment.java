/*
 * Shows the outcome of a completed withdrawal. The caller sets the result and an optional blurred
 * bitmap before the view exists. onActivityCreated then binds the views, applies the bitmap as the
 * root background, and fills in the amount, apply time and account line. Both the finish and back
 * buttons replace this page with a new WalletHomepageFragment.
 */
package com.elnenor.missionhall.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnenor.hzbeautycommonlib.Statistics.MHStatistics.SensorsStatistics;
import com.elnenor.missionhall.R;
import com.elnenor.missionhall.model.wallet.WithDrawMoney;
import com.elnenor.missionhall.utils.MoneyUtils;
import com.elnenor.missionhall.utils.common.Logger;

/**
 * 提现成功页面
 */

public class WithdrawSuccessFragment extends HallBaseFragment {
    public static final String TAG = WithdrawSuccessFragment.class.getSimpleName();
    private TextView moneyText, timeText, accountText;
    private Button finishButton;
    private ImageView backView;
    private WithDrawMoney withdrawData;
    /**
     * Compared with the returned withdraw type; a match is shown as a fixed Chinese label instead
     * of the raw string.
     */
    private String defaultWithdrawType = "ALIPAY";

    /**
     * Must be called before onActivityCreated, since loadData reads the result only once.
     */
    public void setWithdrawData(WithDrawMoney withdrawData) {
        this.withdrawData = withdrawData;
    }

    private android.graphics.Bitmap backgroundBitmap;

    /** The blurred form behind this page; shown as its background once the view exists. */
    public void setBackgroundBitmap(android.graphics.Bitmap bitmap) {
        this.backgroundBitmap = bitmap;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_withdraw_success, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        loadData();
        setListeners();
    }

    @Override
    protected void initViews() {
        backView = (ImageView) rootView.findViewById(R.id.ib_back_withdrawSuccessFragment);
        finishButton = (Button) rootView.findViewById(R.id.bt_finish_WithdrawSuccessFragment);
        accountText = (TextView) rootView.findViewById(R.id.withdraw_success_account);
        moneyText = (TextView) rootView.findViewById(R.id.withdraw_success_money);
        timeText = (TextView) rootView.findViewById(R.id.withdraw_success_time);
        // Without a bitmap, the layout's own background stays.
        if (backgroundBitmap != null) {
            rootView.setBackground(new android.graphics.drawable.BitmapDrawable(getResources(), backgroundBitmap));
        }
    }



    @Override
    public void onResume() {
        super.onResume();
        //神策统计
        SensorsStatistics.trackScreenView("P210_B01_M84_P05_L2");


    }

    @Override
    protected void loadData() {
        // A missing result or missing data leaves every text at its layout default.
        if (withdrawData != null && withdrawData.getData() != null) {
            WithDrawMoney.DataBean data = withdrawData.getData();
            // The amount is formatted by MoneyUtils.dealMoney and given a "元" suffix.
            String price = MoneyUtils.dealMoney(data.getWithdrawCount()) + "元";
            Logger.i(TAG, "initData1: " + data.getWithdrawCount());
            Logger.i(TAG, "initData2: " + price);
            moneyText.setText(price);

            timeText.setText(data.getApplyDateTime());
            String withdrawAccount = data.getWithdrawAccount();
            String withdrawType = data.getWithdrawType();
            String userName = data.getWithdrawUserName();
            // Other types are shown unchanged; the line reads as type, a space, then user name
            // with the account in parentheses.
            if (!TextUtils.isEmpty(withdrawType) && TextUtils.equals(withdrawType, defaultWithdrawType)) {
                withdrawType = "支付宝";
            }
            accountText.setText(withdrawType + " " + userName + "(" + withdrawAccount + ")");
        }

    }

    @Override
    protected void setListeners() {
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsStatistics.trackElementClick("P210_B01_M84_P05_L2_F00");
                // Each click builds a new homepage fragment instead of popping back to an earlier
                // one.
                replaceFragmentAnimated(new WalletHomepageFragment());
            }
        });
//返回键
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragmentAnimated(new WalletHomepageFragment());
            }
        });

    }

}
