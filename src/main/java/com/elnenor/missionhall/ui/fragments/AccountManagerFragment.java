/*
 * Shows the wallet's withdrawal account as a screen inside the wallet flow. After the activity is
 * created, it finds its views, puts a loading placeholder in the root layout and checks the
 * network. Online, it calls loadData after a short delay, which shows the caller-supplied account
 * data or falls back to the offline panel. Offline, it shows the offline panel, and tapping that
 * panel starts the whole sequence again. The "manage" button opens a bottom sheet, and confirming
 * there opens a DialogAccountManager over a blurred capture of the screen.
 */
package com.elnenor.missionhall.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnenor.hzbeautycommonlib.Statistics.MHStatistics.SensorsStatistics;
import com.elnenor.missionhall.R;
import com.elnenor.missionhall.model.wallet.FindWalletAccountBean;
import com.elnenor.missionhall.ui.activities.WalletActivity;
import com.elnenor.missionhall.ui.dialogs.DialogAccountManager;
import com.elnenor.missionhall.utils.net.NetWorkUtils;

public class AccountManagerFragment extends HallBaseFragment implements View.OnClickListener {

    private ImageView backButton;
    private TextView titleView;
    private TextView manageView;
    private TextView accountText;
    private TextView realNameText;
    private BottomSheetDialog manageDialog;
    private LinearLayout accountDetailLayout;
    private RelativeLayout offlineLayout;
    private LinearLayout rootView2;
    private View loadingView;
    private String accountType = "ALIPAY";
    /**
     * Set by the caller through setAccountData; when it is still null at loadData time, the
     * offline panel is shown instead of the account details.
     */
    FindWalletAccountBean.DataBean accountData;

    /**
     * Must be called before the delayed loadData runs (about 400 ms after initViews), because the
     * data is read only there.
     */
    public void setAccountData(FindWalletAccountBean.DataBean accountData) {
        this.accountData = accountData;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initViews looks up every view through rootView, so it must be assigned here before
        // onActivityCreated runs.
        rootView = inflater.inflate(R.layout.fragment_withdraw_edit, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must come first: setListeners attaches to the views it looks up, and would hit
        // null fields otherwise.
        initViews();
        setListeners();
    }

    @Override
    protected void initViews() {
        AccountManagerFragment.this.backButton = (ImageView) rootView.findViewById(R.id.toolbar_back_wallet);
        AccountManagerFragment.this.titleView = (TextView) rootView.findViewById(R.id.toolbar_title_coupon);
        AccountManagerFragment.this.titleView.setText("提现账号");
        AccountManagerFragment.this.manageView = (TextView) rootView.findViewById(R.id.tv_manage);
        AccountManagerFragment.this.accountText = (TextView) rootView.findViewById(R.id.tv_withdraw_edit_account);
        AccountManagerFragment.this.realNameText = (TextView) rootView.findViewById(R.id.tv_withdraw_edit_realname);
        AccountManagerFragment.this.accountDetailLayout = (LinearLayout) rootView.findViewById(R.id.ll_account_detail);
        AccountManagerFragment.this.offlineLayout = (RelativeLayout) rootView.findViewById(R.id.rl_offline);
        AccountManagerFragment.this.rootView2 = (LinearLayout) rootView.findViewById(R.id.ll_rootview);
        // The root is passed only so the placeholder gets matching layout params; attachToRoot is
        // false, so the next line adds it explicitly.
        loadingView = LayoutInflater.from(getContext()).inflate(R.layout.item_loaddata_before, AccountManagerFragment.this.rootView2, false);
        AccountManagerFragment.this.rootView2.addView(loadingView);
        // The details stay hidden until loadData decides between the account details and the
        // offline panel.
        AccountManagerFragment.this.accountDetailLayout.setVisibility(View.GONE);
        // Online, the data is shown after 400 ms; offline, after 300 ms the placeholder is swapped
        // for the offline panel, whose click listener retries.
        if (NetWorkUtils.isNetworkAvailable(getContext())) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AccountManagerFragment.this.loadData();
                }
            }, 400);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AccountManagerFragment.this.rootView2.removeView(AccountManagerFragment.this.loadingView);
                    AccountManagerFragment.this.offlineLayout.setVisibility(View.VISIBLE);
                }
            }, 300);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SensorsStatistics.trackScreenView("P210_B01_M84_P08_L1");
    }

    @Override
    protected void loadData() {
        // The placeholder is removed only if it is still a child, since a retry or an earlier call
        // may already have taken it out.
        if (AccountManagerFragment.this.rootView2.indexOfChild(loadingView) != -1) {
            AccountManagerFragment.this.rootView2.removeView(loadingView);
        }
        if (accountData != null) {
            AccountManagerFragment.this.offlineLayout.setVisibility(View.GONE);
            AccountManagerFragment.this.accountDetailLayout.setVisibility(View.VISIBLE);
            AccountManagerFragment.this.accountText.setText(accountData.getWithdrawAccount());
            AccountManagerFragment.this.realNameText.setText(accountData.getWithdrawUserName());
        } else {
            AccountManagerFragment.this.accountDetailLayout.setVisibility(View.GONE);
            AccountManagerFragment.this.offlineLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setListeners() {
        AccountManagerFragment.this.backButton.setOnClickListener(this);
        AccountManagerFragment.this.manageView.setOnClickListener(this);
        // A tap on the offline panel is routed to onClick, which rebuilds the screen as a retry.
        offlineLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One listener serves the toolbar, the offline panel and the two bottom-sheet buttons,
        // which are told apart by view id.
        if (v.getId() == R.id.toolbar_back_wallet) {
            SensorsStatistics.trackElementClick("P210_B01_M84_P08_L1_F01");
            popBackStackOnce();
        } else if (v.getId() == R.id.tv_manage) {
            SensorsStatistics.trackElementClick("P210_B01_M84_P08_L1_F00");
            applyCachedBackground();
        } else if (v.getId() == R.id.tv_pop_cancel) {
            SensorsStatistics.trackElementClick("P210_B01_M84_P09_L1_F01");
            AccountManagerFragment.this.manageDialog.dismiss();
        } else if (v.getId() == R.id.tv_pop_delete) {
            SensorsStatistics.trackElementClick("P210_B01_M84_P09_L1_F00");
            AccountManagerFragment.this.manageDialog.dismiss();
            // The sheet is dismissed first, and then the account dialog is opened on its own.
            loadCachedBlurBackground();
        } else if (v.getId() == R.id.rl_offline) {
            // initViews adds a new placeholder and repeats the network check and the delayed load;
            // the offline panel is then hidden until that check decides again.
            AccountManagerFragment.this.initViews();
            offlineLayout.setVisibility(View.GONE);
        }
    }

    private void loadCachedBlurBackground() {
        DialogAccountManager accountManager = new DialogAccountManager(getActivity());
        accountManager.setBackgroundBitmap(captureBlurredScreen());
        // The host activity must be a WalletActivity, or this cast throws ClassCastException.
        accountManager.setWalletActivity((WalletActivity) getActivity());
        accountManager.show();
    }

    private void applyCachedBackground() {
        // The sheet is created once and then reused. Its content is set again on every call, so
        // the cancel and delete views are new each time and get their listeners again below.
        if (AccountManagerFragment.this.manageDialog == null) {
            AccountManagerFragment.this.manageDialog = new BottomSheetDialog(getContext(), R.style.dialog_dim_30percent_fullscreen);
        }
        AccountManagerFragment.this.manageDialog.setContentView(R.layout.layout_popupwindow_manage);
        View cancelDelete = AccountManagerFragment.this.manageDialog.findViewById(R.id.tv_pop_cancel);
        View confirmDelete = AccountManagerFragment.this.manageDialog.findViewById(R.id.tv_pop_delete);
        cancelDelete.setOnClickListener(this);
        confirmDelete.setOnClickListener(this);
        AccountManagerFragment.this.manageDialog.show();
        SensorsStatistics.trackScreenView("P210_B01_M84_P09_L1");
    }
}
