/*
 * Shows the details of one wallet bill entry. initViews puts a loading view over the content and
 * checks the network. Online, loadData reads the trace id and channel from the arguments, signs
 * the request parameters and fetches the entry asynchronously. Offline or on error, a net-off view
 * is shown, and tapping it reruns initViews. A valid response goes to setDataToView, which picks
 * one of three ViewStubs by subject (withdrawal, award, consumption) and fills it, with the sign,
 * colour and texts chosen by the trace type. rootView and the created flag are kept so the views
 * are built only once per fragment instance.
 */
package com.elnenor.missionhall.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnenor.hzbeautycommonlib.Statistics.MHStatistics.SensorsStatistics;
import com.elnenor.missionhall.Constant.HttpConstant;
import com.elnenor.missionhall.Constant.KeyConstant;
import com.elnenor.missionhall.R;
import com.elnenor.missionhall.model.wallet.BillListItemBean;
import com.elnenor.missionhall.utils.MoneyUtils;
import com.elnenor.missionhall.utils.common.Logger;
import com.elnenor.missionhall.utils.http.OkHttpManager;
import com.elnenor.missionhall.utils.http.OkHttpUICallback;
import com.elnenor.missionhall.utils.http.UrlEncryption;
import com.elnenor.missionhall.utils.net.NetWorkUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

public class BillDetailFragment extends HallBaseFragment implements Handler.Callback {
    public static final String LOG_TAG = BillDetailFragment.class.getSimpleName();
    private RelativeLayout contentLayout;
    private RelativeLayout statusLayout;
    private ViewStub withdrawStub;
    private ViewStub awardStub;
    private ViewStub consumeStub;
    /**
     * Read from the "walletTraceId" argument and sent as the "id" query parameter when it is not
     * empty.
     */
    private String traceId;
    private View loadingView;
    private TextView titleView;

    private ImageView backButton;
    private TextView explanationText;
    private View statusLine;
    private View netOffView;

    private TextView withdrawTitle;
    private TextView withdrawMoney;
    private TextView withdrawDesc;
    private TextView withdrawAccount;
    private TextView withdrawTime;
    private TextView withdrawTraceId;
    private TextView withdrawShopAccount;
    private TextView withdrawStatus;

    private TextView awardTitle;
    private TextView awardMoney;
    private TextView awardDesc;
    private TextView awardAccount;
    private TextView awardTime;
    private TextView awardTraceId;
    private TextView awardShopAccount;

    private TextView consumeTitle;
    private TextView consumeMoney;
    private TextView consumeDesc;
    private TextView consumeAccount;
    private TextView consumeTime;
    private TextView consumeTraceId;
    private TextView consumeShopAccount;
    /**
     * Read from the "appChannel" argument. It prefixes the award and consumption titles and
     * descriptions, and when it is empty those texts are left as the layout has them.
     */
    String channel;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is reused when the view is recreated, so a stub that was already
        // filled stays filled and is not inflated again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_bill_detail, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Setting the flag to false makes later onActivityCreated calls skip initialisation, so
        // stubs and listeners are set up only once.
        if (created) {
            created = false;
            initViews();
            setListeners();
        }
    }

    @Override
    protected void initViews() {
        contentLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayout_billDetail);
        BillDetailFragment.this.titleView = (TextView) rootView.findViewById(R.id.toolbar_title_coupon);
        BillDetailFragment.this.backButton = (ImageView) rootView.findViewById(R.id.toolbar_back_wallet);

        titleView.setText("账单详情");

        // Stub Views
        withdrawStub = (ViewStub) rootView.findViewById(R.id.viewstub_billdetail_tixian);
        // Each ViewStub can be inflated once; a second inflate() throws IllegalStateException
        // because the stub has already left its parent, so setDataToView may fill each stub only
        // once.
        awardStub = (ViewStub) rootView.findViewById(R.id.viewstub_billdetail_missionHall);
        consumeStub = (ViewStub) rootView.findViewById(R.id.viewstub_billdetail_beautyHall);

        loadingView = LayoutInflater.from(getContext()).inflate(R.layout.item_loaddata_before, null, false);
        FrameLayout.LayoutParams viewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The loading view fills the whole content area until a response or the net-off view
        // replaces it.
        contentLayout.addView(loadingView, viewParams);


        // Online, the request starts after 500 ms; offline, the net-off view appears after 300 ms.
        if (NetWorkUtils.isNetworkAvailable(getContext())) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadData();
                }
            }, 500);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadCachedBlurBackground();
                }
            }, 300);
        }

        // Tracked each time initViews runs, including retries from the net-off view.
        SensorsStatistics.trackScreenView("P210_B01_M84_P17_L111");
    }

    private void loadCachedBlurBackground() {
        // Delayed and network callbacks may arrive after the fragment has left its activity;
        // inflating without an activity would fail, so nothing is done then.
        if (getActivity() == null) {
            return;
        }
        contentLayout.removeView(loadingView);
        netOffView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_net_off, null, false);
        FrameLayout.LayoutParams viewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentLayout.addView(netOffView, viewParams);
        // A tap reruns the full initViews sequence (new loading view, new network check), then
        // takes this net-off view away.
        netOffView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initViews();
                contentLayout.removeView(netOffView);
            }
        });
    }

    @Override
    protected void loadData() {
        Bundle bundle = getArguments();
        // The fragment must be created with arguments: the bundle is used without a null check.
        traceId = bundle.getString("walletTraceId");
        channel = bundle.getString("appChannel");
        String timestamp = String.valueOf(System.currentTimeMillis());
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put(HttpConstant.TIMESTAMP, timestamp);
        // Without a trace id the request is sent with only the timestamp.
        if (!TextUtils.isEmpty(traceId)) {
            paramMap.put("id", traceId);
        }
        // The sign is computed from the map before its own entry is added, so it covers the
        // timestamp and the id but not itself.
        String url = UrlEncryption.getUrl(paramMap);
        paramMap.put(KeyConstant.POST_SIGN, url);
        try {
            OkHttpManager.getInstance().getAsync(HttpConstant.WALLET_BILL_DETAIL,
                    paramMap,
                    new OkHttpUICallback.ResultCallback<BillListItemBean>() {
                        @Override
                        public void onSuccess(BillListItemBean object) {
                            handleBillResult(object);
                        }

                        @Override
                        public void onError(Call request, IOException e) {
                            loadCachedBlurBackground();
                        }

                        private void handleBillResult(BillListItemBean bean) {
                            // The loading view is removed on every response, but only one with
                            // code 200, data and a non-empty traceType fills a stub; otherwise the
                            // content area keeps its layout defaults.
                            contentLayout.removeView(loadingView);
                            if (bean != null && bean != null && bean.getData() != null && bean.getCode() == 200 && !TextUtils.isEmpty(bean.getData().getTraceType())) {
                                setDataToView(bean);
                            }
                        }
                    });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null or empty input counts as 0.00. Otherwise the text is parsed as a double (for example
     * "12.5" gives 12.5) and passed to MoneyUtils.dealMoney for display. Text that is not a number
     * throws NumberFormatException.
     */
    public String formatMoney(String money) {
        Double amount = 0.00;
        if (!TextUtils.isEmpty(money)) {
            amount = Double.parseDouble(money);
        }
        return MoneyUtils.dealMoney(amount);
    }

    /**
     * Converts epoch milliseconds to a "yyyy.MM.dd" string in the device's default time zone and
     * locale.
     */
    public String formatTime(long timeMills) {
        String date = new SimpleDateFormat("yyyy.MM.dd").format(new Date(timeMills));
        Logger.i(LOG_TAG, "dealTime: " + date);
        return date;
    }

    private void setDataToView(BillListItemBean bean) {
        BillListItemBean.DataBean root = bean.getData();

        // 账单类型
        String traceType = root.getTraceType();
        Logger.i(LOG_TAG, "setDataToView: " + traceType);

        // 账单类别
        String subject = root.getSubject();

        // 金额
        String amountText = root.getAmount();
        String amount = formatMoney(amountText);

        // 时间
        long time = root.getCreateTime();
        String timeStr = formatTime(time);
        Logger.i(LOG_TAG, "setDataToView: " + root.getCreateTime());

        // 订单号
        String orderNo = root.getTradeNo();

        // subject must not be null, since a switch on a null String throws NullPointerException.
        // An unknown subject leaves all three stubs uninflated.
        switch (subject) {
            case "WITHDRAW":
                String statusCode = root.getStatus();
                String bizNo = root.getBizNo();
                String withdrawType = null;
                String seAccount = null;
                BillListItemBean.DataBean.ExtendBean etra = root.getExtend();
                // The extend block is optional. Without it, the account and withdrawal type stay
                // null, and setText(null) shows an empty field.
                if (etra != null) {
                    withdrawType = etra.getWithdrawType();
                    seAccount = etra.getWithdrawAccount();
                }
                View withdrawinflatedView = withdrawStub.inflate();
                withdrawTitle = (TextView) withdrawinflatedView.findViewById(R.id.w_withdraw_title);
                withdrawMoney = (TextView) withdrawinflatedView.findViewById(R.id.w_withdraw_money);
                withdrawDesc = (TextView) withdrawinflatedView.findViewById(R.id.w_withdraw_TraceDes);
                withdrawAccount = (TextView) withdrawinflatedView.findViewById(R.id.w_withdraw_Account);
                withdrawTime = (TextView) withdrawinflatedView.findViewById(R.id.w_withdraw_createTime);
                withdrawTraceId = (TextView) withdrawinflatedView.findViewById(R.id.w_withdraw_traceId);
                withdrawShopAccount = (TextView) withdrawinflatedView.findViewById(R.id.w_withdraw_ShopAccount);
                withdrawStatus = (TextView) withdrawinflatedView.findViewById(R.id.w_withdraw_status);
                statusLayout = (RelativeLayout) withdrawinflatedView.findViewById(R.id.relativeLayout_widthDraw_status);
                explanationText = (TextView) withdrawinflatedView.findViewById(R.id.tv_explanation);
                statusLine = withdrawinflatedView.findViewById(R.id.status_Line);
                withdrawAccount.setText(seAccount);
                withdrawTime.setText(timeStr);
                withdrawTraceId.setText(orderNo);
                withdrawShopAccount.setText(bizNo);
                // traceType decides the sign, colour and status row. WITHDRAW shows the status
                // row, and its text is picked from statusCode. A status other than SUCCESS,
                // PROCESSING or FAIL leaves the status texts as the layout has them.
                switch (traceType) {
                    case "WITHDRAW":
                        withdrawTitle.setText("零钱袋提现");
                        // A null withdrawal type turns into an empty suffix rather than the text
                        // "null".
                        withdrawDesc.setText("余额提现到" + (withdrawType == null ? "" : withdrawType));
                        statusLayout.setVisibility(View.VISIBLE);
                        statusLine.setVisibility(View.VISIBLE);
                        // Outgoing money is shown with a minus sign in dark grey (0xFF333333).
                        withdrawMoney.setText("-" + amount);
                        withdrawMoney.setTextColor(0xFF333333);
                        if ("SUCCESS".equals(statusCode)) {
                            withdrawStatus.setText("提现成功");
                            withdrawStatus.setTextColor(0xFF333333);
                            explanationText.setText("提现金额已转入您的提现账号");
                        } else if ("PROCESSING".equals(statusCode)) {
                            withdrawStatus.setText("审核中");
                            withdrawStatus.setTextColor(0xFFFDB428);
                            explanationText.setText("如信息确认无误，提现金额将会在7个工作日内到账");
                        } else if ("FAIL".equals(statusCode)) {
                            withdrawStatus.setText("提现失败");
                            withdrawStatus.setTextColor(0xFFFD6159);
                            explanationText.setText("因您提现信息存在问题提现失败，资金已退回零钱袋");
                        }
                        break;
                    // A refunded withdrawal is incoming, so it gets a plus sign and pink text, and
                    // the status row and its divider are hidden.
                    case "REFUND_WITHDRAW":
                        withdrawTitle.setText("零钱袋提现退款");
                        withdrawDesc.setText("余额提现到" + (withdrawType == null ? "" : withdrawType) + "退款");
                        withdrawMoney.setText("+" + amount);
                        withdrawMoney.setTextColor(0xFFF5808E);
                        statusLayout.setVisibility(View.GONE);
                        statusLine.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
                break;
            case "AWARD":
                String desc = root.getDesc();
                String beatyhallShopAccount = root.getBizNo();
                String awardSource = null;
                BillListItemBean.DataBean.ExtendBean extendBean = root.getExtend();
                if (extendBean != null) {
                    awardSource = extendBean.getAwardSource();
                }
                View missionhructuredView = awardStub.inflate();
                awardTitle = (TextView) missionhructuredView.findViewById(R.id.m_withdraw_title);
                awardMoney = (TextView) missionhructuredView.findViewById(R.id.m_withdraw_money);
                awardDesc = (TextView) missionhructuredView.findViewById(R.id.m_withdraw_TraceDes);
                awardAccount = (TextView) missionhructuredView.findViewById(R.id.m_withdraw_Account);
                awardTime = (TextView) missionhructuredView.findViewById(R.id.m_withdraw_createTime);
                awardTraceId = (TextView) missionhructuredView.findViewById(R.id.m_withdraw_traceId);
                awardShopAccount = (TextView) missionhructuredView.findViewById(R.id.m_withdraw_ShopAccount);
                // Without a channel the title keeps its layout default.
                if (!TextUtils.isEmpty(channel)) {
                    awardTitle.setText(channel + "任务大厅");
                }
                // The business number is set for every award, whatever its trace type.
                awardShopAccount.setText(beatyhallShopAccount);
                // Only AWARD_MONEY fills the amount, description, source, time and order number;
                // any other trace type leaves those fields empty.
                switch (traceType) {
                    case "AWARD_MONEY":
                        awardMoney.setText("+" + amount);
                        if (!TextUtils.isEmpty(channel)) {
                            awardDesc.setText(channel + "任务大厅" + desc);
                        }
                        if (!TextUtils.isEmpty(awardSource)) {
                            // For example, an award source X becomes 参加“X”活动奖励; an empty source
                            // leaves the field unset.
                            awardAccount.setText("参加“" + awardSource + "”活动奖励");
                        }
                        awardTime.setText(timeStr);
                        awardTraceId.setText(orderNo);
                        break;
                    default:
                        break;
                }
                break;
            case "CONSUME":
                // desc, beatyhallShopAccount and extendBean share the switch's scope with the
                // AWARD case, so they are assigned again here rather than declared.
                desc = root.getDesc();
                String shopName = null;
                String beatyhallaccount = null;
                List<String> list = null;
                beatyhallShopAccount = root.getBizNo();
                extendBean = root.getExtend();
                if (extendBean != null) {
                    shopName = extendBean.getShopName();
                    list = extendBean.getGoodsNameList();
                }
                View beautyhallView = consumeStub.inflate();
                consumeTitle = (TextView) beautyhallView.findViewById(R.id.b_withdraw_title);
                consumeMoney = (TextView) beautyhallView.findViewById(R.id.b_withdraw_money);
                consumeDesc = (TextView) beautyhallView.findViewById(R.id.b_withdraw_TraceDes);
                consumeAccount = (TextView) beautyhallView.findViewById(R.id.b_withdraw_Account);
                consumeTime = (TextView) beautyhallView.findViewById(R.id.b_withdraw_createTime);
                consumeTraceId = (TextView) beautyhallView.findViewById(R.id.b_withdraw_traceId);
                consumeShopAccount = (TextView) beautyhallView.findViewById(R.id.b_withdraw_ShopAccount);
                if (!TextUtils.isEmpty(channel)) {
                    consumeTitle.setText(channel + "福利社");
                }
                // One goods name is shown as it is. Two or more show the first name plus 等多件 (for
                // example ["A","B"] gives "A等多件"). A null or empty list leaves the field unset.
                if (list != null && list.size() > 0) {
                    Logger.i(LOG_TAG, "setDataToView    size: " + list.size());
                    if (list.size() == 1) {
                        beatyhallaccount = list.get(0);
                    } else {
                        beatyhallaccount = list.get(0) + "等多件";
                    }
                    consumeAccount.setText(beatyhallaccount);
                }
                consumeTime.setText(timeStr);
                consumeTraceId.setText(orderNo);
                consumeShopAccount.setText(beatyhallShopAccount);

                // TRANSFER_BALANCE is a payment (minus, grey, 支出 suffix) and REFUND_TRANSFER a
                // refund (plus, pink, 退款 suffix); the description is set only when a channel is
                // present.
                switch (traceType) {
                    case "TRANSFER_BALANCE":
                        consumeMoney.setText("-" + amount);
                        if (!TextUtils.isEmpty(channel)) {
                            consumeDesc.setText(channel + desc + "支出");
                        }
                        consumeMoney.setTextColor(0xFF333333);
                        break;
                    case "REFUND_TRANSFER":
                        consumeMoney.setText("+" + amount);
                        if (!TextUtils.isEmpty(channel)) {
                            consumeDesc.setText(channel + desc + "退款");
                        }
                        consumeMoney.setTextColor(0xFFF5808E);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void setListeners() {
        BillDetailFragment.this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the back-button click, then leaves this screen by popping the back stack
                // once.
                SensorsStatistics.trackElementClick("P210_B01_M84_P17_L111_F00");
                popBackStackOnce();
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}
