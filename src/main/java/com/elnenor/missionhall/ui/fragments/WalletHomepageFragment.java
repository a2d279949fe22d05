/*
 * Wallet home screen hosted by WalletActivity: reads the user id, app name, version and two
 * feature flags from that activity, shows or hides the reward and welfare entries, and routes taps
 * to other wallet fragments or to other screens. onActivityCreated runs initViews then loadData
 * while the inherited created flag is true; loadData fills the shared fields that every later
 * request and navigation reads, starts the help-text request and the phone check, and attaches
 * click listeners. onResume refreshes the coupon badge on each resume and posts a page-start
 * statistics event once, paired with a page-end event in onDestroy. Network callbacks only store
 * fields or update the badge.
 */
package com.elnenor.missionhall.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnenor.hzbeautycommonlib.Statistics.BaseEvent;
import com.elnenor.hzbeautycommonlib.Statistics.BeautyMall.MallTojiEvent;
import com.elnenor.hzbeautycommonlib.Statistics.MHStatistics.MHPageTojiEvent;
import com.elnenor.hzbeautycommonlib.Statistics.MHStatistics.SensorsStatistics;
import com.elnenor.missionhall.Constant.HttpConstant;
import com.elnenor.missionhall.Constant.KeyConstant;
import com.elnenor.missionhall.R;
import com.elnenor.missionhall.model.wallet.walletPostBean.CouPonsCountPostBean;
import com.elnenor.missionhall.model.wallet.walletResultBean.ConpousResult;
import com.elnenor.missionhall.model.wallet.walletResultBean.WalletExplanation;
import com.elnenor.missionhall.ui.activities.HallActivity;
import com.elnenor.missionhall.ui.activities.WalletActivity;
import com.elnenor.missionhall.utils.common.Logger;
import com.elnenor.missionhall.utils.http.OkHttpManager;
import com.elnenor.missionhall.utils.http.OkHttpUICallback;
import com.elnenor.missionhall.utils.http.UrlEncryption;
import com.elnenor.missionhall.utils.hz_Iutil.JudgePhoneNum;
import com.elnenor.missionhall.views.WalletBottomSheetDialog;
import com.elnenor.missionhall.wallet.coupon.fragment.CouponBasicFragment;
import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/*
 * 钱包首界面
 *
 * */
public class WalletHomepageFragment extends HallBaseFragment implements View.OnClickListener {
    public static final String TAG = WalletHomepageFragment.class.getSimpleName();
    //返回Icon
    private ImageView backButton;
    //Fragment标题
    private TextView titleView;
    //更多按钮
    private ImageView moreIcon;
    //优惠券按钮
    private LinearLayout couponLayout;
    //钱包余额按钮
    private LinearLayout moneyLayout;
    //赚奖励按钮
    private LinearLayout prizeLayout;
    //领福利按钮
    private LinearLayout welfareLayout;
    //优惠券个数
    private TextView couponCountView;
    //赚奖励文字
    private TextView prizeText;
    //领福利文字
    private TextView welfareText;
    //本地用户ID
    private String userId;
    //钱包说明信息
    private String walletAgreement;
    //钱包签名
    private String signedUrl;
    /**
     * Filled from WalletActivity in loadData; openHall needs both appName and appVersion
     * non-empty, and appName also gates loadCouponCount.
     */
    private String appVersion;
    private String appName;
    //手机号
    private String phoneNumber;
    //判断领福利是否显示
    private boolean showMall;
    //判断赚奖励是否显示
    private boolean showHall;
    /**
     * Spacer layouts toggled by updateWalletLayout; emptyLayout2 is shown only when exactly one of
     * the two entries is visible.
     */
    private LinearLayout emptyLayout;
    private LinearLayout emptyLayout2;
    //赚奖励和领福利的整体布局
    private LinearLayout allLayout;
    /**
     * Created lazily on the first tap and reused for later navigations, unlike the coupon, bill
     * and help fragments, which are built anew each time.
     */
    private RemainingFragment remainingFragment;
    private AccountFragment accountFragment;
    //页面开始统计是否已发送
    private boolean pageStartPosted;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView lives on the instance, so coming back to this fragment reuses the existing view
        // tree; whether views are bound again is decided by the created flag in onActivityCreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_homepage, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Clearing the flag before the work means a later onActivityCreated on this instance skips
        // rebinding and reloading unless created is set true again.
        if (created) {
            created = false;
            initViews();
            loadData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // pageStartPosted limits the start event to the first resume of this instance, while the
        // screen-view tracking and the coupon request below run on every resume.
        if (!pageStartPosted) {
            pageStartPosted = true;
            MHPageTojiEvent mhPageTojiEvent = new MHPageTojiEvent("\u94b1\u5305\u9996\u9875", BaseEvent.Action.START, 96, getContext());
            EventBus.<BaseEvent>getDefault().post(mhPageTojiEvent);
        }
        SensorsStatistics.trackScreenView("P210_B01_M84_P01_L1");
        // Uses userId and appName filled by loadData; if either is still empty the request is
        // skipped and the badge stays as it is.
        loadCouponCount();
    }

    @Override
    protected void initViews() {

        moreIcon = (ImageView) rootView.findViewById(R.id.toolbar_iv_more_wallet);
        backButton = (ImageView) rootView.findViewById(R.id.toolbar_back_wallet);
        titleView = (TextView) rootView.findViewById(R.id.toolbar_title_coupon);
        titleView.setText("\u94b1\u5305");
        couponLayout = (LinearLayout) rootView.findViewById(R.id.ll_wallet_coupon);
        couponCountView = (TextView) rootView.findViewById(R.id.tv_coupon_count);
        moneyLayout = (LinearLayout) rootView.findViewById(R.id.ll_wallet_money);
        prizeLayout = (LinearLayout) rootView.findViewById(R.id.ll_wallet_prize);
        allLayout = (LinearLayout) rootView.findViewById(R.id.ll_wallet_all);
        welfareLayout = (LinearLayout) rootView.findViewById(R.id.ll_wallet_welfare);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_wallet_empty);
        emptyLayout2 = (LinearLayout) rootView.findViewById(R.id.ll_wallet_empty2);
        prizeText = (TextView) rootView.findViewById(R.id.tv_wallet_prize);
        welfareText = (TextView) rootView.findViewById(R.id.tv_wallet_welfare);

    }

    @Override
    protected void loadData() {

        //获取传过来的参数
        appName = ((WalletActivity) getActivity()).getAppName();
        // The casts require the host to be WalletActivity; any other host activity throws
        // ClassCastException here.
        userId = ((WalletActivity) getActivity()).getWalletUserId();
        appVersion = ((WalletActivity) getActivity()).getAppVersion();
        showMall = ((WalletActivity) getActivity()).isShowMall();
        showHall = ((WalletActivity) getActivity()).isShowHall();
        // The flags must be read before updateWalletLayout, which picks the visible entries from
        // them.
        Logger.i(TAG, "initData: " + showHall + "     :" + showMall);

        //更新钱包布局
        updateWalletLayout();

        //请求钱包说明内容
        applyCachedBackground();

        //请求获取手机号
        checkBindPhone();

        // Listeners are attached only after the fields above are filled, so onClick always sees
        // the values read from the activity.
        setListeners();

    }

    @Override
    protected void setListeners() {
        moreIcon.setOnClickListener(this);
        backButton.setOnClickListener(this);
        couponLayout.setOnClickListener(this);
        moneyLayout.setOnClickListener(this);
        prizeLayout.setOnClickListener(this);
        welfareLayout.setOnClickListener(this);
    }

    /**
     * 弹出“更多”底部菜单(账单记录、提现账号、帮助说明、取消)
     */
    private void loadCachedBlurBackground() {
        SensorsStatistics.trackScreenView("P210_B01_M84_P15_L1");
        EventBus.<BaseEvent>getDefault().post(new MallTojiEvent("钱包首页----更多", "1201171", 96));
        // The listener is set after show(); every option handler below dismisses the dialog itself
        // once it has tracked and navigated.
        final WalletBottomSheetDialog dialog = new WalletBottomSheetDialog(getActivity(), R.layout.layout_wallet_home_dialog);
        dialog.show();
        dialog.setOnBottomSheetListener(new WalletBottomSheetDialog.OnBottomSheetListener() {
            @Override
            public void onBillRecordClick() {
                SensorsStatistics.trackElementClick("P210_B01_M84_P15_L1_F00");
                EventBus.<BaseEvent>getDefault().post(new MallTojiEvent("钱包首页----更多----账单记录", "1201172", 96));
                //进入账单记录界面
                BillListFragment billListFragment = new BillListFragment();
                // A new bill fragment is built per tap; it is passed the same 6661 value and
                // container as the account, help and balance screens.
                replaceFragment(R.id.fl_fragment_container, billListFragment, 6661, "BillListFragment");
                dialog.dismiss();
            }

            @Override
            public void onAccountClick() {
                EventBus.<BaseEvent>getDefault().post(new MallTojiEvent("钱包首页----提现账号", "1201168", 96));
                SensorsStatistics.trackElementClick("P210_B01_M84_P01_L1_F01");
                if (accountFragment == null) {
                    accountFragment = new AccountFragment();
                }
                replaceFragment(R.id.fl_fragment_container, accountFragment, 6661, "AccountFragment");
                dialog.dismiss();
            }

            @Override
            public void onHelpClick() {
                SensorsStatistics.trackElementClick("P210_B01_M84_P15_L1_F01");
                EventBus.<BaseEvent>getDefault().post(new MallTojiEvent("钱包首页----更多----帮助说明", "1201173", 96));
                //进入钱包说明界面
                WalletExplanationFragment walletExplanationFragment = new WalletExplanationFragment();
                Bundle bundle = new Bundle();
                // walletAgreement is filled asynchronously by applyCachedBackground; if that
                // request has not succeeded yet, null is passed and the explanation screen keeps
                // its loading placeholder.
                bundle.putString("walletData",walletAgreement);
                walletExplanationFragment.setArguments(bundle);
                replaceFragment(R.id.fl_fragment_container, walletExplanationFragment, 6661, "WalletExplanationFragment");
                dialog.dismiss();
            }

            @Override
            public void onCancelClick() {
                SensorsStatistics.trackElementClick("P210_B01_M84_P15_L1_F02");
                EventBus.<BaseEvent>getDefault().post(new MallTojiEvent("钱包首页----更多----取消", "1201174", 96));
                dialog.dismiss();
            }
        });
    }

    /**
     * 请求钱包说明内容
     */
    private void applyCachedBackground() {
        HashMap<String, String> hashMap = new HashMap<>();
        String timestamp = String.valueOf(System.currentTimeMillis());
        // The signature is computed from a map holding only the timestamp, and POST_SIGN is added
        // afterwards, so the sign is never part of its own input.
        hashMap.put(HttpConstant.TIMESTAMP, timestamp);
        //根据时间戳生成签名
        signedUrl = UrlEncryption.getUrl(hashMap);
        //将签名添加进去
        hashMap.put(KeyConstant.POST_SIGN, signedUrl);
        try {
            OkHttpManager.getInstance().getAsync(HttpConstant.WALLET_AGREEMENT, hashMap, new OkHttpUICallback.ResultCallback<WalletExplanation>() {
                @Override
                public void onSuccess(WalletExplanation data) {
                    onAgreementResult(data);
                }

                public void onAgreementResult(WalletExplanation walletExplanation) {
                    // The text is stored only for code 200 with the success flag set and non-null
                    // data; any other reply leaves walletAgreement at its previous value, null on
                    // first load.
                    if (walletExplanation != null && walletExplanation.getCode() == 200 && walletExplanation.isSuccess()) {
                        if (walletExplanation.getData() != null) {
                            walletAgreement = walletExplanation.getData();
                            Logger.i(TAG, "onSuccess: " + walletExplanation.getData() + walletExplanation.toString());
                        }
                    }
                }

                @Override
                public void onError(Call call, IOException e) {

                }
            });
        } catch (IOException e) {
            // An IOException thrown while starting the request is only printed; the help text then
            // stays unset.
            e.printStackTrace();
        }
    }

    //发送关闭该界面的统计
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the page timing begun in onResume, using the same page name and arguments, posted
        // on the default EventBus.
        MHPageTojiEvent mhPageTojiEvent = new MHPageTojiEvent("\u94b1\u5305\u9996\u9875", BaseEvent.Action.END, 96, getContext());
        EventBus.<BaseEvent>getDefault().post(mhPageTojiEvent);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back finishes the whole WalletActivity instead of leaving a fragment, and the exit
        // animation is applied right after finish.
        if (id == R.id.toolbar_back_wallet) {
            //返回键
            SensorsStatistics.trackElementClick("P210_B01_M84_P01_L1_F03");
            WalletActivity walletActivity = (WalletActivity) getActivity();
            if (walletActivity != null) {
                try {
                    walletActivity.finish();
                    walletActivity.overridePendingTransitionExit();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else if (id == R.id.toolbar_iv_more_wallet) {
            //更多按钮
            SensorsStatistics.trackElementClick("P210_B01_M84_P01_L1_F02");
            loadCachedBlurBackground();
        } else if (id == R.id.ll_wallet_coupon) {
            //优惠券界面
            SensorsStatistics.trackElementClick("P210_B01_M84_P01_L1_F04");
            CouponBasicFragment couponBasicFragment = new CouponBasicFragment();
            // A new coupon fragment is created per tap and passed -1 where the other sub-screens
            // pass 6661.
            replaceFragment(R.id.fl_fragment_container, couponBasicFragment, -1, CouponBasicFragment.class.getSimpleName());
        } else if (id == R.id.ll_wallet_money) {
            //钱包余额
            EventBus.<BaseEvent>getDefault().post(new MallTojiEvent("钱包首页----余额", "1201167", 96));
            SensorsStatistics.trackElementClick("P210_B01_M84_P01_L1_F00");
            if (remainingFragment == null) {
                remainingFragment = new RemainingFragment();
            }
            replaceFragment(R.id.fl_fragment_container, remainingFragment, 6661, "RemainingFragment");
        } else if (id == R.id.ll_wallet_prize) {
            //赚奖励
            openHall();
        } else if (id == R.id.ll_wallet_welfare) {
            //领福利
            openBeautyMall();
        }
    }

    /**
     * 带上用户ID和手机号跳到商城首页
     */
    private void openBeautyMall() {
        try {
            SensorsStatistics.trackElementClick("P210_B01_M84_P01_L1_F06");
            // Implicit intent resolved by action and default category; if no activity matches,
            // startActivity throws ActivityNotFoundException and the catch below swallows it.
            Intent intent = new Intent();
            intent.setAction("beautymallForJaneHomePage");
            intent.addCategory("android.intent.category.DEFAULT");
            // Extras are added only when non-empty, so the receiving screen gets either a real
            // value or no key at all.
            if (!TextUtils.isEmpty(userId)) {
                intent.putExtra("MH_TO_BM_USERID", userId);
            }
            if (!TextUtils.isEmpty(phoneNumber)) {
                intent.putExtra("MH_TO_BM_TELNUMBER", phoneNumber);
            }
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 跳到做任务首页   --userId Name Version
     */
    private void openHall() {
        // All three values are required; if any is empty the tap does nothing, and no click is
        // tracked either.
        if (!TextUtils.isEmpty(appName) && !TextUtils.isEmpty(appVersion) && !TextUtils.isEmpty(userId)) {
            try {
                SensorsStatistics.trackElementClick("P210_B01_M84_P01_L1_F05");
                Bundle bundle = new Bundle();
                bundle.putString("userId", userId);
                bundle.putString("appName", appName);
                bundle.putString("appVersion", appVersion);
                // The values travel as one nested Bundle under the wallet_to_hall extra rather
                // than as separate extras.
                bundle.putString("mission_activity_tag", "mission_wallet_activity");
                Intent intent = new Intent(getActivity(), HallActivity.class);
                intent.putExtra("wallet_to_hall", bundle);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                // The wallet activity finishes after starting the hall, so it is no longer on the
                // back stack behind it.
                getActivity().finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    //判断用户是否绑定手机
    private void checkBindPhone() {
        // Without a user id there is nothing to check, and phoneNumber stays null.
        if (TextUtils.isEmpty(userId) || userId == null) {
            return;
        }
        JudgePhoneNum.judgeIsBindPhone(userId, new JudgePhoneNum.JudgePhoneListener() {
            @Override
            public void isBindPhone(boolean checkBind, String phoneNum) {
                Logger.i(TAG, "isBindPhone: " + checkBind + " 电话号码  :" + phoneNum);
                // phoneNumber is set only for a bound account with a non-empty number; it is later
                // handed to the mall in openBeautyMall, and an unbound result leaves the previous
                // value.
                if (checkBind && !TextUtils.isEmpty(phoneNum)) {
                    phoneNumber = phoneNum;
                }

            }
        });
    }


    /**
     * 请求获取优惠券数量
     */
    private void loadCouponCount() {
        // Both userId and appName must be non-empty, since both go into the signature and the
        // request body.
        if (TextUtils.isEmpty(userId) || userId == null || appName == null || TextUtils.isEmpty(appName)) {
            return;
        }

        HashMap<String, String> stringHashMap = new HashMap<>();
        // The signature covers userId, the app channel and the timestamp, in the map built here.
        stringHashMap.put(KeyConstant.POST_USERID, userId);
        stringHashMap.put(KeyConstant.POST_APPCHANNEL, appName);
        String timestamp = String.valueOf(System.currentTimeMillis());
        stringHashMap.put(HttpConstant.TIMESTAMP, timestamp);
        //根据参数和时间戳生成签名
        String signedUrl = UrlEncryption.getUrl(stringHashMap);

        // The local signedUrl shadows the field; the JSON body carries the same userId, appName
        // and timestamp that were signed, plus the signature.
        String couPonsCountNetBeanJson = JSON.toJSONString(new CouPonsCountPostBean(userId, appName, signedUrl, timestamp));
        Logger.i(TAG, "getCouponCount: " + couPonsCountNetBeanJson);

        try {
            OkHttpManager.getInstance().postAsyncJson(HttpConstant.WALLET_CONPOUS_COUNT, couPonsCountNetBeanJson, new OkHttpUICallback.ResultCallback<ConpousResult>() {
                @Override
                public void onSuccess(ConpousResult data) {
                    onCouponCountResult(data);
                }

                public void onCouponCountResult(ConpousResult conpousResult) {
                    // Only code 200 with non-null data updates the badge; other replies and errors
                    // leave it as it was.
                    if (conpousResult != null && conpousResult != null && conpousResult.getCode() == 200) {
                        if (conpousResult.getData() != null) {
                            int conpousCount = conpousResult.getData().getCount();
                            Logger.i(TAG, "getCouponCount: " + conpousCount);
                            // A count of 3 shows the badge with the text "3"; a count of 0 or
                            // below hides it.
                            if (conpousCount > 0) {
                                couponCountView.setVisibility(View.VISIBLE);
                                couponCountView.setText(conpousCount + "");
                            } else {
                                couponCountView.setVisibility(View.GONE);
                            }
                        }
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

    /**
     * Picks the entry layout from the two flags: both true shows both entries and only
     * emptyLayout; exactly one true shows that entry and both spacers; both false hides allLayout
     * and touches nothing else. Labels are set only for entries that are shown.
     */
    private void updateWalletLayout() {
        if (showHall) {
            if (showMall) {
                prizeLayout.setVisibility(View.VISIBLE);
                welfareLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.VISIBLE);
                emptyLayout2.setVisibility(View.GONE);
                prizeText.setText("赚奖励");
                welfareText.setText("领福利");
            } else {
                prizeLayout.setVisibility(View.VISIBLE);
                welfareLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                emptyLayout2.setVisibility(View.VISIBLE);
                prizeText.setText("赚奖励");
            }
        } else {
            if (showMall) {
                prizeLayout.setVisibility(View.GONE);
                welfareLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.VISIBLE);
                emptyLayout2.setVisibility(View.VISIBLE);
                welfareText.setText("领福利");

            } else {
                //赚奖励和领福利都不显示
                allLayout.setVisibility(View.GONE);
            }
        }
    }

}
