/*
 * Shows the wallet withdraw form and submits a withdraw request. onViewCreated reads the user id
 * and app name from the hosting WalletActivity, requests the withdraw rules, and shows the account
 * and balance that setAccountInfo stored earlier. Once the rules arrive, an ExamineTextWatcher is
 * attached to the amount field. On each edit it enables or disables the button through checkInput
 * and records inputAmount. A throttled button click checks the network, then validates the day,
 * remaining count and amount against the rules before applyWithdraw posts the request. On success
 * a WithdrawSuccessFragment replaces this one.
 */
package com.elnenor.missionhall.ui.fragments;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnenor.hzbeautycommonlib.Statistics.BaseEvent;
import com.elnenor.hzbeautycommonlib.Statistics.BeautyMall.MallTojiEvent;
import com.elnenor.hzbeautycommonlib.Statistics.MHStatistics.MHPageTojiEvent;
import com.elnenor.hzbeautycommonlib.Statistics.MHStatistics.SensorsStatistics;
import com.elnenor.missionhall.Constant.HttpConstant;
import com.elnenor.missionhall.Constant.KeyConstant;
import com.elnenor.missionhall.R;
import com.elnenor.missionhall.model.wallet.WithDrawMoney;
import com.elnenor.missionhall.model.wallet.postBean.WithDrawBean;
import com.elnenor.missionhall.model.wallet.walletResultBean.WithDrawRules;
import com.elnenor.missionhall.ui.activities.WalletActivity;
import com.elnenor.missionhall.ui.dialogs.DialogWithdrawErrorV3;
import com.elnenor.missionhall.utils.MoneyUtils;
import com.elnenor.missionhall.utils.common.Logger;
import com.elnenor.missionhall.utils.http.OkHttpManager;
import com.elnenor.missionhall.utils.http.OkHttpUICallback;
import com.elnenor.missionhall.utils.http.UrlEncryption;
import com.elnenor.missionhall.utils.net.NetWorkUtils;
import com.elnenor.missionhall.utils.toastUtils.ToastUtils;
import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class WithdrawFragment extends HallBaseFragment {
    private static final String TAG = "WithdrawFragment";
    /**
     * Minimum gap in milliseconds between two accepted withdraw clicks; the check uses ">", so a
     * click exactly 2000 ms after the last accepted one is still ignored.
     */
    public static final int CLICK_INTERVAL_MS = 2000;

    private EditText inputCashWithdraw;
    private ImageView back, loadingView;
    private TextView toolTitle, withdrawAll, cash_remain, tax_view, times_view, account;
    private Button button_withdraw;
    /**
     * Balance from setAccountInfo; shown in cash_remain, copied into the field by "withdraw all",
     * and handed to the watcher as its balance when the rules load.
     */
    private double cash;
    private String accountInfo;
    private String userId;
    private String appname;
    private WithdrawSuccessFragment mWithdrawSuccessFragment;

    /**
     * Time of the last accepted click; starting at 0 lets the first click pass, since any current
     * time minus 0 exceeds the interval.
     */
    private long lastClickTime = 0;
    /**
     * Created lazily by the watcher on the first non-empty input and reused afterwards, so the
     * withdraw button has no click handler until rules have loaded and the user has typed.
     */
    private View.OnClickListener listener;
    private String stringWithdrawType = "ALIPAY";

    /**
     * Must be called before the view is created, because loadData reads both fields only once; a
     * later call refreshes neither the labels nor the watcher's balance.
     */
    public void setAccountInfo(String accountInfo, double cash) {
        this.accountInfo = accountInfo;
        this.cash = cash;
    }

    /**
     * Last amount parsed from the field; it is written only while canWithdraw is true, so a zero
     * input leaves the previous value in place while the button is disabled.
     */
    private double inputAmount;
    /**
     * Mirrors the button's enabled state and is set only by loadCachedBlurBackground and
     * applyCachedBackground.
     */
    private boolean canWithdraw = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_withdraw, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host must be a WalletActivity, or these casts throw; userId and appname are read
        // before loadData, which builds the rules request from them, and initViews runs first
        // because loadData writes to the views.
        userId = ((WalletActivity) getActivity()).getWalletUserId();
        appname = ((WalletActivity) getActivity()).getAppName();
        initViews();
        loadData();
        setListeners();
    }

    @Override
    protected void initViews() {
        inputCashWithdraw = (EditText) rootView.findViewById(R.id.tv_cashToWithdraw);
        loadingView = (ImageView) rootView.findViewById(R.id.iv_loading_widthdraw);
        tax_view = (TextView) rootView.findViewById(R.id.withdraw_tv_title);
        times_view = (TextView) rootView.findViewById(R.id.withdraw_tv_times);
        account = (TextView) rootView.findViewById(R.id.withdraw_Account);
        withdrawAll = (TextView) rootView.findViewById(R.id.tv_withdrawAll);
        cash_remain = (TextView) rootView.findViewById(R.id.tv_cashRemain);
        button_withdraw = (Button) rootView.findViewById(R.id.bt_withdraw);
        back = (ImageView) rootView.findViewById(R.id.toolbar_back_wallet);
        toolTitle = (TextView) rootView.findViewById(R.id.toolbar_title_coupon);
        // A freshly inflated field is empty, so the button starts disabled.
        if (TextUtils.isEmpty(inputCashWithdraw.getText().toString())) {
            loadCachedBlurBackground();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (inputCashWithdraw != null) {
            // Clearing the field on every resume fires the watcher if it is attached, and its
            // empty-text path disables the button again.
            inputCashWithdraw.setText("");
        }
        //神策跳转统计
        EventBus.getDefault().post(new MHPageTojiEvent("提现页", BaseEvent.Action.START, 80, getContext()));
        // The page START event here is paired with the END event posted in onPause.
        SensorsStatistics.trackScreenView("P210_B01_M84_P03_L1");
    }

    @Override
    protected void loadData() {
        toolTitle.setText("提现");
//获取提现规则
        loadWithdrawRules();
        // With no account text, the layout's default label stays.
        if (!TextUtils.isEmpty(accountInfo)) {
            account.setText(accountInfo);
        }
        cash_remain.setText(MoneyUtils.dealMoney(cash));
    }

    /**
     * Builds a signed GET for the rules: the timestamp and, if known, the user id go into the map;
     * UrlEncryption.getUrl derives the sign from exactly those entries, and the sign is added
     * afterwards. An error response is ignored, so no watcher is attached and the button stays
     * disabled.
     */
    private void loadWithdrawRules() {
        Map<String, String> map = new HashMap<>();
        String mCurrentMs = String.valueOf(System.currentTimeMillis());
        map.put(HttpConstant.TIMESTAMP, mCurrentMs);
        if (!TextUtils.isEmpty(userId)) {
            map.put(KeyConstant.POST_USERID, userId);
        }
        String sign = UrlEncryption.getUrl(map);
        map.put(KeyConstant.POST_SIGN, sign);
        try {
            OkHttpManager.getInstance().getAsync(HttpConstant.WALLET_WITHDRAW_RULES, map, new OkHttpUICallback.ResultCallback<WithDrawRules>() {
                @Override
                public void onSuccess(WithDrawRules o) {
                    WithDrawRules rules = o;
                    if (rules != null) {
                        setViewData(rules);
                    }
                }

                @Override
                public void onError(Call call, IOException e) {
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void setViewData(WithDrawRules result) {
        // Only a code of 200 together with the success flag and non-null data applies the rules;
        // any other response leaves the default labels and no watcher, so no withdrawal can start.
        if (result.getCode() == 200 && result.isSuccess() && result.getData() != null) {
            double maxValue = result.getData().getMaxValue();
            double minValue1 = result.getData().getMinValue();
            Logger.i(TAG, "setViewData: " + minValue1 + " maxValue    :" + maxValue);
            result.getData().getWithdrawTimes();
            List<Integer> withdrawDays = result.getData().getWithdrawDays();

            //接口返回的今天剩余次数
            int remindTime = result.getData().getRemainingTime();
            //绑定提现输出框的文本监听
            ExamineTextWatcher textWatcher = new ExamineTextWatcher(2, inputCashWithdraw);
            // The watcher keeps its own copy of the rules and of the current cash, so the checks
            // in attemptWithdraw use the values from this response.
            textWatcher.setRules(minValue1, maxValue, cash, remindTime, withdrawDays);
            // Attaching the watcher only here means edits made before the rules arrive never touch
            // the button.
            inputCashWithdraw.addTextChangedListener(textWatcher);
            // A zero or negative count is shown as 0.
            if (remindTime <= 0) {
                times_view.setText("您今天还有0次提现机会");
            } else {
                times_view.setText("您今天还有" + remindTime + "次提现机会");
            }
            tax_view.setText("提现金额(单笔金额不低于" + MoneyUtils.dealMoney(minValue1) + "元)");

        }
    }

    @Override
    protected void setListeners() {
//返回按钮
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //神策跳转统计
                EventBus.getDefault().post(new MallTojiEvent("余额----提现页----离开提现页", "1201180", 96));
                SensorsStatistics.trackElementClick("P210_B01_M84_P03_L1_F05");
                popBackStackOnce();
            }
        });
//全部提现按钮
        withdrawAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //神策跳转统计
                EventBus.getDefault().post(new MallTojiEvent("余额----提现页----全部提现", "1201179", 96));
                SensorsStatistics.trackElementClick("P210_B01_M84_P03_L1_F03");
                // Setting the formatted balance runs the watcher, which validates it and can
                // enable the button; the cursor is then moved to the end.
                String s = MoneyUtils.dealMoney(cash);
                inputCashWithdraw.setText(s);
                inputCashWithdraw.setSelection(inputCashWithdraw.getText().length());
            }
        });
    }

    /**
     * Any exception is printed and swallowed, for example when getView() is already null after
     * detaching.
     */
    private void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0); //强制隐藏键盘
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets the button state from the text and normalises it. Any non-empty text other than a lone
     * "." is parsed as a number: non-zero enables the button and zero disables it, so "12.5"
     * enables while "0.00" disables.
     */
    private void checkInput(CharSequence s, EditText inputCashToWithdraw) {
        if (TextUtils.isEmpty(s.toString())) {
            loadCachedBlurBackground();
        } else {
            // For a lone "." neither inner branch matches, because it contains "." and is shorter
            // than 3 characters; the button keeps its state and the last block below turns the
            // text into "0.".
            if (s.toString().trim().substring(0).equals(".")) {
                if (!s.toString().contains(".")) {//小数点前不为0直接applyCache  为0就缓存
                    if (Double.parseDouble(s.toString()) != 0) {
                        applyCachedBackground();
                    } else {
                        loadCachedBlurBackground();
                    }
                } else if (s.toString().length() > 2) {
                    if (Double.parseDouble(s.toString().trim().substring(2, 3)) != 0 ||
                            Double.parseDouble(s.toString().trim().substring(3, 4)) != 0) {
                        applyCachedBackground();
                    } else {
                        loadCachedBlurBackground();
                    }
                }
            } else {
                if (Double.parseDouble(s.toString()) != 0) {
                    applyCachedBackground();
                } else {
                    loadCachedBlurBackground();
                }
            }
        }
        // Cuts the text to two decimals: for "12.345" the dot is at index 2 and 6 - 1 - 2 = 3 > 2,
        // so it becomes "12.34". The setText re-enters the watcher, which stops once two decimals
        // remain.
        if (s.toString().contains(".")) {
            if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                s = s.toString().subSequence(0,
                        s.toString().indexOf(".") + 3);
                inputCashToWithdraw.setText(s);
                inputCashToWithdraw.setSelection(s.length());
            }
        }
        // A lone "." becomes "0." with the cursor after the dot; the watcher re-entered by setText
        // parses "0." as 0 and disables the button.
        if (s.toString().trim().substring(0).equals(".")) {
//第一个清零
            s = "0" + s;
            inputCashToWithdraw.setText(s);
            inputCashToWithdraw.setSelection(2);
        }



    }

    /**
     * Disables withdrawing: the flag is cleared and the button is greyed with white text at alpha
     * 0x66.
     */
    public void loadCachedBlurBackground() {
        canWithdraw = false;
        button_withdraw.setEnabled(false);
        button_withdraw.setTextColor(0x66ffffff);
        button_withdraw.setBackgroundResource(R.drawable.button_bg_66f5808e);
    }

    /**
     * The flag is set before the button is enabled, so onTextChanged sees canWithdraw true for
     * this text.
     */
    public void applyCachedBackground() {
        canWithdraw = true;
        button_withdraw.setBackgroundResource(R.drawable.button_bg_f58085);
        ColorStateList color = getResources().getColorStateList(R.color.color_ffffff_selector);
        button_withdraw.setTextColor(color);
        button_withdraw.setEnabled(true);
    }

    /**
     * Swaps the button label for a spinner that turns around its own centre once per 1000 ms; a
     * repeat count of 10 gives 11 turns, about 11 s, and then it stops even if the request is
     * still running. Hiding the spinner restores the button label.
     */
    private void showLoading(boolean isShow) {
        if (isShow) {
            loadingView.setVisibility(View.VISIBLE);
            button_withdraw.setText("");
            RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setRepeatMode(Animation.RESTART);
            rotateAnimation.setRepeatCount(10);
            rotateAnimation.setDuration(1000);
            loadingView.startAnimation(rotateAnimation);
        } else {
            button_withdraw.setText("提现");
            loadingView.setVisibility(View.INVISIBLE);
            loadingView.clearAnimation();
        }
    }

    /**
     * The spinner is hidden first, and a blurred capture of the current screen becomes the
     * dialog's background.
     */
    private void showErrorDialog(int code) {
        showLoading(false);
        //神策统计
        SensorsStatistics.trackScreenView("P210_B01_M84_P04_L1");
        DialogWithdrawErrorV3 dialog = new DialogWithdrawErrorV3(getActivity());
        dialog.setBackgroundBitmap(captureBlurredScreen());
        dialog.setErrorCode(code);
        dialog.show();
    }

    /**
     * The argument named max goes to setBalance and min goes to setMaxAmount; attemptWithdraw
     * passes maxAmount first and relies on this placement.
     */
    private void showErrorDialogWithRange(int code, double max, double min) {
        showLoading(false);
        //神策统计
        SensorsStatistics.trackScreenView("P210_B01_M84_P04_L1");
        DialogWithdrawErrorV3 dialog = new DialogWithdrawErrorV3(getActivity());
        dialog.setBackgroundBitmap(captureBlurredScreen());
        dialog.setErrorCode(code);
        dialog.setBalance(max);
        dialog.setMaxAmount(min);
        dialog.show();
    }

    /**
     * The map only feeds the signature over app name, amount, user id, type and timestamp. The
     * JSON body carries the same values plus the sign, and both use one mCurrentMs.
     */
    private void applyWithdraw(String s) {
        showLoading(true);
        String mCurrentMs = String.valueOf(System.currentTimeMillis());
        Map<String, String> map = new HashMap();
        map.put(KeyConstant.POST_APPNAME, appname);
        map.put(KeyConstant.POST_COUNT, "" + s);
        map.put(KeyConstant.POST_USERID, userId);
        map.put(KeyConstant.POST_WITHDRAWTYPE, stringWithdrawType);
        map.put(HttpConstant.TIMESTAMP, mCurrentMs);
        String sign = UrlEncryption.getUrl(map);
        String postJson = JSON.toJSONString(new WithDrawBean(s + "", appname, userId, stringWithdrawType, sign, mCurrentMs));
        Logger.i(TAG, "applyWithDraw: " + postJson);
        try {
            OkHttpManager.getInstance().postAsyncJson(HttpConstant.WALLET_WITHDRAW, postJson, new OkHttpUICallback.ResultCallback<WithDrawMoney>() {
                @Override
                public void onSuccess(WithDrawMoney o) {
                    WithDrawMoney result = o;
                    // A null result clears the spinner and shows a failure toast.
                    if (result == null) {
                        showLoading(false);
                        Toast.makeText(getContext(), "提现申请失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    } else {
                        if (result.isSuccess() && result.getCode() == 200 && result.getData() != null) {
//成功后第二步改变fragment
                            if (mWithdrawSuccessFragment == null) {
                                mWithdrawSuccessFragment = new WithdrawSuccessFragment();
                            }
                            //设置提现结果数据
                            mWithdrawSuccessFragment.setWithdrawData(result);
                            mWithdrawSuccessFragment.setBackgroundBitmap(WithdrawFragment.this.captureBlurredScreen());
                            replaceFragment(R.id.fl_fragment_container, mWithdrawSuccessFragment, 6661, "mWithdrawSuccessFragment");
                            showLoading(false);
                        } else {
                            // Translates server result codes into the dialog's own codes; any code
                            // not listed here shows dialog code 0.
                            switch (result.getCode()) {
                                case 30013:
                                    showErrorDialog(403);
                                    break;
                                case 30011:
                                    showErrorDialog(400);
                                    break;
                                case 30009:
                                    showErrorDialog(402);
                                    break;
                                case 30010:
                                    showErrorDialog(401);
                                    break;
                                case 30012:
                                    showErrorDialog(404);
                                    break;
                                default:
                                    showErrorDialog(0);
                            }
                            showLoading(false);
                        }
                    }
                }

                @Override
                public void onError(Call call, IOException e) {
                    showLoading(false);
                    e.printStackTrace();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        //神策跳转统计
        EventBus.getDefault().post(new MHPageTojiEvent("提现页", BaseEvent.Action.END, 80, getContext()));
    }

    /**
     * Inner watcher that reads and writes the fragment's fields (inputAmount, listener,
     * lastClickTime, the button). setRules must run before the first click, because
     * attemptWithdraw reads the stored rules; setViewData calls it before attaching the watcher.
     */
    public class ExamineTextWatcher implements TextWatcher {

        public static final int MODE_FIRST = 1;

        public static final int MODE_SECOND = 2;

        private int mode;
        private EditText editText;
        private double minAmount;

        private double maxAmount;
        private double balance;
        private int remainingTimes;
        private List<Integer> withdrawDays;
        private String lastText;
        private static final String TAG = "ExamineTextWatcher";

        public void setRules(double minAmount, double maxAmount, double balance, int remainingTimes, List<Integer> withdrawDays) {
            this.minAmount = minAmount;
            this.maxAmount = maxAmount;
            this.balance = balance;
            this.remainingTimes = remainingTimes;
            this.withdrawDays = withdrawDays;
        }

        public ExamineTextWatcher(int mode, EditText editText) {
            this.mode = mode;
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            lastText = s.toString();

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

//缓存有效背景显示
                checkInput(s, editText);
                if (canWithdraw && !TextUtils.isEmpty(editText.getText().toString())) {
                    inputAmount = Double.parseDouble(editText.getText().toString());
                    Logger.i(TAG, "onTextChanged: " + inputAmount);
                }
                // Empty text disables the button and returns before any click handler is
                // installed.
                if (TextUtils.isEmpty(s.toString())) {

                    loadCachedBlurBackground();
                    return;
                }
                if (listener == null) {
                    listener = new View.OnClickListener() {
                        public void onClick(View v) {
                            long currentTime = Calendar.getInstance().getTimeInMillis();
                            // For example, a click at 10000 ms is accepted, one at 11500 ms is
                            // ignored (1500 is not > 2000), and one at 12001 ms is accepted.
                            if (currentTime - lastClickTime > CLICK_INTERVAL_MS) {
                                lastClickTime = currentTime;
                                EventBus.getDefault().post(new MallTojiEvent("余额----提现页----提现", "1201178", 96));
                                //神策跳转统计
                                SensorsStatistics.trackElementClick("P210_B01_M84_P03_L1_F04");
//确认提现
                                attemptWithdraw();
                                // The keyboard is hidden after the attempt is queued, so the
                                // spinner shows at once.
                                hideKeyboard();
                            }
                        }
                    };
                }

            button_withdraw.setOnClickListener(listener);


        }

        /**
         * The checks run in a fixed order and the first match wins: day of month, remaining count,
         * below minimum, above maximum, above balance. The Handler runs them 100 ms after the
         * spinner appears. Format "d" gives the day without padding, so the 5th becomes 5 and is
         * looked up in withdrawDays.
         */
        private void attemptWithdraw() {
            if (NetWorkUtils.isNetworkAvailable(getContext())) {
                showLoading(true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SimpleDateFormat sdf = new SimpleDateFormat("d");
                        String date = sdf.format(new Date(System.currentTimeMillis()));
                        int i = Integer.parseInt(date);
//验证日期获取list 比对
                        if (!withdrawDays.contains(i)) {
//超过日期限制
                            showErrorDialog(404);
                        } else if (remainingTimes <= 0) {
//超过提现次数限制
                            showErrorDialog(400);

                        } else if (inputAmount < minAmount && inputAmount <= balance) {
                            showErrorDialog(401);
                            inputCashWithdraw.setText("");

                        } else if (inputAmount > maxAmount && balance > maxAmount) {
//超过最大值限制并且余额大于最大值
                            showErrorDialogWithRange(402, maxAmount, balance);//此处将max放置于balance处
                            inputCashWithdraw.setText("");

                        } else if (inputAmount > balance && balance < maxAmount) {
                            if (inputAmount > maxAmount) {
                                showErrorDialogWithRange(402, maxAmount, inputAmount);
//此处将max放置于balance处 inputAmount处
                                inputCashWithdraw.setText("");
                            } else {
//超过余额
                                showErrorDialogWithRange(414, maxAmount, balance);
//此处将balance放置于balance处
                                inputCashWithdraw.setText("");
                            }
                        } else {
                            // String.valueOf formats the double as sent, so 12.5 becomes "12.5"
                            // and 100 becomes "100.0".
                            String s = String.valueOf(inputAmount);
                            Logger.i(TAG, "withDrawMoney: " + s);
                            applyWithdraw(s);
                        }
                    }
                }, 100);
            } else {
                ToastUtils.showToast(getContext(), "当前网络不可用，请稍后再试");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    }
}
