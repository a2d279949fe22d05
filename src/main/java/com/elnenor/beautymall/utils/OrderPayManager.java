/*
 * Handles checkout payment: it either submits a new order or pays an existing one, then acts on
 * the payment info the server returns. It can start Alipay, open the in-app web payment screen, or
 * report a payment settled without a third party. pay() picks a route from the balance, credit,
 * voucher and amount state set by the builder and setters; routes that spend balance, credit or a
 * voucher first ask the server whether the user has a payment password, then go through the
 * PasswordGate. prepareSubmit turns the booleans into 1/0 flags, submitOrder creates the order and
 * hands its new id to fetchPayInfo, and fetchPayInfo or repayOrder dispatch on the returned
 * payment system, reporting outcomes through PayCallback.
 */
package com.elnenor.beautymall.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.elnenor.beautymall.BeautyMallConfig;
import com.elnenor.beautymall.R;
import com.elnenor.beautymall.bean.AlipayResultBean;
import com.elnenor.beautymall.bean.PayResult;
import com.elnenor.beautymall.bean.myorder.RepayBean;
import com.elnenor.beautymall.bean.placeorder.BeautyPay;
import com.elnenor.beautymall.bean.placeorder.DeliverUser;
import com.elnenor.beautymall.bean.placeorder.HasPassWord;
import com.elnenor.beautymall.bean.placeorder.SubmitOrderResponse;
import com.elnenor.beautymall.bean.shopbag.GoPayResponse;
import com.elnenor.beautymall.bean.shopbag.GoodsInShopBag;
import com.elnenor.beautymall.callBack.MallCallBack;
import com.elnenor.beautymall.constant.BeautyUser;
import com.elnenor.beautymall.constant.PayWay;
import com.elnenor.beautymall.http.ErrorMessages;
import com.elnenor.beautymall.http.RetrofitManager;
import com.elnenor.beautymall.ui.activities.BeautyMallBaseActivity;
import com.elnenor.beautymall.ui.activities.YWTPayActivity;
import com.elnenor.beautymall.utils.order.OrderApi;
import com.elnenor.beautymall.utils.order.OrderApiClient;
import com.elnenor.beautymall.views.dialog.WaitAnimDialog;
import com.alipay.android.phone.mrpc.core.NetworkUtils;
import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderPayManager {
    public static final String TAG = OrderPayManager.class.getSimpleName();
    /**
     * Whether the order spends account balance or credit; either one sends pay() through the
     * password check and becomes a 1/0 flag in prepareSubmit.
     */
    private boolean useBalance;
    private boolean useCredit;
    /**
     * Payment channel code; getPayTypeText names 1 and 3, and 0 together with a positive payAmount
     * stops pay() with a toast.
     */
    private int payType;
    private Context context;
    /**
     * Sent with submitOrder; the builder leaves it at 0 unless setAddressId is called.
     */
    private long addressId;
    /**
     * Opened by the caller before paying; this class closes it on failure and completion paths,
     * and reshows it only after the password popup.
     */
    private WaitAnimDialog loadingDialog;
    /**
     * -1 means no voucher; submitOrder sends null unless the value is above 0.
     */
    private long voucherId = -1;
    /**
     * -1 means unset; pay() only tests whether it is above 0.
     */
    private double payAmount = -1;

    /**
     * 1/0 copies of useBalance and useCredit, written by prepareSubmit just before submitOrder
     * reads them.
     */
    private int balanceFlag;
    private int creditFlag;
    /**
     * -1 means no order exists yet, so pay() submits a new one; any other value makes pay() go to
     * the password gate and fetchPayInfo instead.
     */
    private long orderId = -1;
    private PayCallback payCallback;
    /**
     * Checkout data passed on to submitOrder; the submit analytics read credit and coupon from
     * getData(), and getAddressText falls back to its address.
     */
    private GoPayResponse payResponse;
    private ArrayList<GoodsInShopBag> goodsList;

    /**
     * Copies the builder's values; payAmount, voucherId, payType, payCallback and passwordGate
     * keep their defaults until their setters run.
     */
    public OrderPayManager(OrderPayBuilder builder){
        this.useBalance = builder.useBalance;
        this.useCredit = builder.useCredit;
        this.context = builder.context;
        this.goodsList = builder.goodsList;
        this.loadingDialog = builder.loadingDialog;
        this.addressId = builder.addressId;
        this.orderId = builder.orderId;
        this.payResponse = builder.payResponse;
    }

    public void setPayAmount(double payAmount) {
        this.payAmount = payAmount;
    }

    /**
     * Any value above 0 makes pay() require the password check and is sent with the order.
     */
    public void setVoucherId(long voucherId) {
        this.voucherId = voucherId;
    }

    public void setAddressId(long addressId) {
        this.addressId = addressId;
    }

    public void setUseBalance(boolean useBalance) {
        this.useBalance = useBalance;
    }

    public void setUseCredit(boolean useCredit) {
        this.useCredit = useCredit;
    }

    /**
     * Must be set before any payment result arrives, since every result path calls it without a
     * null check.
     */
    public void setPayCallback(PayCallback payCallback) {
        this.payCallback = payCallback;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    /**
     * Replaces the checkout data used for submission, analytics and the address fallback.
     */
    public void setPayResponse(GoPayResponse payResponse) {
        this.payResponse = payResponse;
    }

    /**
     * Called without a null check, so it must be set before any branch that reaches runWithLoading
     * or runDirect.
     */
    private PasswordGate passwordGate;

    public void setPasswordGate(PasswordGate passwordGate) {
        this.passwordGate = passwordGate;
    }

    /**
     * Branch order matters: an existing order wins, then any use of balance or credit, then the
     * missing-channel check, then a voucher. For example, with no balance or credit, payAmount
     * 25.0 and payType 0, the user gets the no-payment-way toast; with payType 1 the same state
     * reaches prepareSubmit with no password check.
     */
    public void pay(int payType) {
        this.payType = payType;
        // An existing order is paid without being resubmitted, but still behind the password
        // prompt.
        if (orderId != -1){
            passwordGate.runWithLoading(new ConfirmCallback() {
                @Override
                public void onCancel() {
                    dismissLoading();
                }

                @Override
                public void onConfirm() {
                    fetchPayInfo(orderId);
                }
            });
        } else if (useBalance && useCredit) {
            // These three branches together cover every case where balance or credit is used, and
            // each asks the server whether a password exists before submitting.
            checkHasPassword();
        } else if (!useCredit && useBalance) {
            checkHasPassword();
        } else if (useCredit && !useBalance) {
            checkHasPassword();
        }else if (payAmount > 0 && payType == 0) {
            // Something remains to pay but no channel was chosen, so the flow stops here with the
            // loading dialog closed.
            ToastUtils2.showToastAtOffset((Application) context.getApplicationContext(), context.getResources().getString(R.string.bm_pay_no_payflag), 0, -context.getResources().getDimensionPixelOffset(R.dimen.x24));
            dismissLoading();
        } else if (voucherId > 0) {
            // A voucher on its own also needs the password check.
            checkHasPassword();
        } else {
            if (payType == 0 && payAmount > 0) {
                ToastUtils2.showToastAtOffset((Application) context.getApplicationContext(), context.getResources().getString(R.string.bm_pay_no_payflag), 0, -context.getResources().getDimensionPixelOffset(R.dimen.x24));
                dismissLoading();
            } else {
                // With no balance, credit or voucher, and either a chosen channel or nothing to
                // pay, the order is submitted straight away.
                prepareSubmit();
            }
        }
    }

    /**
     * Pays an already created order by id; the password prompt is needed only when balance or
     * credit is spent, otherwise payment info is fetched at once.
     */
    public void payOrder(final long orderId) {
        if (useBalance || useCredit){
            passwordGate.runWithLoading(new ConfirmCallback() {
                @Override
                public void onCancel() {
                    dismissLoading();
                }

                @Override
                public void onConfirm() {
                    fetchPayInfo(orderId);
                }
            });
        }else {
            fetchPayInfo(orderId);
        }
    }

    /**
     * 检查是否有密码
     */
    private void checkHasPassword() {
        OrderApiClient client = new OrderApiClient();
        // The user id must parse as an int here, while submitOrder parses it as a long; a
        // non-numeric id throws before any request is sent.
        client.checkPasswordSet(Integer.parseInt(BeautyUser.userId), new OrderApiClient.RawCallback() {
            @Override
            public void onResponse(Call call, final Response response) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // OkHttp callbacks run off the main thread, so the response is handled on
                        // the UI thread, where the popup and toasts can be shown.
                        handlePasswordResponse(response);
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Loading is closed first; the toast then tells a lost connection apart from a
                // server error by checking the network.
                dismissLoading();
                if (context != null) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (NetworkUtils.isNetworkAvailable(context)) {
                                if (BeautyMallConfig.mApplication != null) {
                                    ToastUtils2.showToastWithOffset(BeautyMallConfig.mApplication, context.getResources().getString(R.string.bm_server_exception), 0, -context.getResources().getDimensionPixelOffset(R.dimen.x24));

                                }
                            } else {
                                if (BeautyMallConfig.mApplication != null)
                                    ToastUtils2.showToastWithOffset(BeautyMallConfig.mApplication, BeautyMallConfig.mApplication.getResources().getString(R.string.bm_loading_err_no_internet_), 0, -context.getResources().getDimensionPixelOffset(R.dimen.x24));
                            }
                        }
                    });

                }
            }
        });
    }

    /**
     * Does nothing when no dialog was given or it is already hidden, so every failure path can
     * call it without checks.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    /**
     * 判断是否有密码的响应
     */
    private void handlePasswordResponse(Response response) {
        // Three outcomes: HTTP 200 with body code 200 goes to the password gate, HTTP 200 with
        // another body code shows the mapped error text, and any other HTTP status closes the
        // response and shows a server-error toast.
        if (response.code() == 200) {
            try {
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    // string() reads the whole body and closes it, so the body cannot be read a
                    // second time.
                    String responseString = responseBody.string();
                    Gson gson = new Gson();
                    HasPassWord hasPassWord = gson.fromJson(responseString, HasPassWord.class);
                    if (hasPassWord.getCode() == 200) {
                        // A true flag (the user has a password) goes through runWithLoading, the
                        // password popup, and reshows the loading dialog before submitting.
                        if (hasPassWord != null && hasPassWord.getData() != null && hasPassWord.getData().isFlag()) {
                            passwordGate.runWithLoading(new ConfirmCallback() {
                                @Override
                                public void onCancel() {
                                    dismissLoading();
                                }

                                @Override
                                public void onConfirm() {
                                    if (!loadingDialog.isShowing()){
                                        loadingDialog.show();
                                    }
                                    prepareSubmit();
                                }
                            });
                        } else {
                            // 无密码逻辑: runDirect leads to setting one
                            passwordGate.runDirect(new ConfirmCallback() {
                                @Override
                                public void onCancel() {
                                    dismissLoading();
                                }

                                @Override
                                public void onConfirm() {
                                    // Without a password, submission continues as soon as
                                    // runDirect confirms; the loading dialog is not reshown on
                                    // this path.
                                    prepareSubmit();
                                }
                            });

                        }
                    } else {
                        dismissLoading();
                        // The body code is mapped to prompt text; the empty-string prefix turns a
                        // null message into the text null rather than throwing.
                        String message = ErrorMessages.getPromptMessage(hasPassWord.getCode());
                        ToastUtils2.showToastAtOffset((Application) context.getApplicationContext(), "" + message, 0, (int) -context.getResources().getDimension(R.dimen.x24));
                    }
                }

            } catch (IOException e) {
                // A failed body read and malformed JSON both end the flow quietly, with only the
                // loading dialog closed.
                e.printStackTrace();
                dismissLoading();
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                dismissLoading();
            }
        } else {
            // Only the 200 path consumes the body, so it is closed here.
            response.close();
            dismissLoading();
            if (BeautyMallConfig.mApplication != null) {
                ToastUtils2.showToastWithOffset(BeautyMallConfig.mApplication, context.getResources().getString(R.string.bm_server_exception), 0, -context.getResources().getDimensionPixelOffset(R.dimen.x24));
            }
        }
    }

    /**
     * Converts the booleans into the 1/0 flags the submit request takes; for example, balance on
     * and credit off give balanceFlag 1 and creditFlag 0.
     */
    private void prepareSubmit() {
        if (useBalance) {
            balanceFlag = 1;
        } else {
            balanceFlag = 0;
        }
        if (useCredit) {
            creditFlag = 1;
        } else {
            creditFlag = 0;
        }
        submitOrder();
    }

    private void submitOrder() {
        // The voucher goes out as null unless it is above 0, so both the default -1 and 0 mean no
        // voucher.
        Long voucherId = null;
        if (this.voucherId > 0) voucherId = this.voucherId;
        OrderApiClient apiClient = new OrderApiClient();
        apiClient.submitOrder(Long.parseLong(BeautyUser.userId), goodsList, balanceFlag, payType, creditFlag,
                addressId, payResponse, voucherId, new OrderApiClient.ApiCallback<SubmitOrderResponse>() {
                    @Override
                    public void onSuccess(retrofit2.Call<SubmitOrderResponse> call, retrofit2.Response<SubmitOrderResponse> response) {
                        // Short-circuiting leaves the body unread when the HTTP status is not 200;
                        // that case also gets the toast below, while HTTP 200 with a bad body code
                        // only closes the loading dialog.
                        if (response.code() != 200 || response.body().getCode() != 200) {
                            dismissLoading();
                        } else {
                            final SubmitOrderResponse bean = response.body();
                            final long orderId = bean.getData().getOrderId();
                            // Payment starts before the analytics are recorded; loading stays open
                            // for fetchPayInfo to close.
                            OrderPayManager.this.fetchPayInfo(orderId);
                            if (useCredit) {
                                EventTracker.trackElementClick("P210_B01_M80_P05_L1_F00");
                            }
                            if (useBalance) {
                                EventTracker.trackElementClick("P210_B01_M80_P05_L1_F01");
                            }
                            // 数据埋点   提交订单
                            HashMap<String, Object> map = new HashMap<>();
                            // The submit-order event records the address text, total unit count,
                            // pay-type label, whether credit was used and the credit cost from the
                            // checkout data.
                            map.put("goods_address", getAddressText());
                            map.put("goods_count", countGoods(goodsList));
                            map.put("pay_type", getPayTypeText());
                            map.put("whether_to_use_credit", useCredit ? "true" : "false");
                            map.put("total_credit", payResponse.getData().getCostCredit());
                            if (payResponse.getData().getCoupon() != null) {
                                // Coupon type 2 is logged as a no-threshold coupon and type 1 as a
                                // spend-threshold discount; other types leave coupon_type out but
                                // still log price and title.
                                if (payResponse.getData().getCoupon().getType() == 2) {
                                    map.put("coupon_type", "无门槛优惠券");
                                } else if (payResponse.getData().getCoupon().getType() == 1) {
                                    map.put("coupon_type", "满减优惠券");
                                }
                                map.put("coupon_money", String.valueOf(payResponse.getData().getCoupon().getPrice()));
                                map.put("coupon_title", String.valueOf(payResponse.getData().getCoupon().getTitle()));
                            }
                            EventTracker.trackEvent("mall_submit_order", map);
                            // One detail event per bag line, keyed by the new order id; totals are
                            // per-unit values times quantity, so quantity 3 with cost credit 40
                            // logs 120.
                            for (GoodsInShopBag bag : goodsList) {
                                HashMap<String, Object> map1 = new HashMap<>();
                                map1.put("mall_order_id", String.valueOf(orderId));
                                map1.put("mall_goods_id", String.valueOf(bag.getGoodsId()));
                                map1.put("mall_sku_id", String.valueOf(bag.getSkuId()));
                                map1.put("mall_goods_name", String.valueOf(bag.getGoodsName()));
                                map1.put("mall_goods_price", String.valueOf(bag.getCostMoney()));
                                map1.put("mall_goods_number", String.valueOf(bag.getQuantity()));
                                map1.put("mall_goods_total_price", String.valueOf(bag.getCostMoney() * bag.getQuantity()));
                                int c = bag.getCostCredit();
                                map1.put("mall_goods_total_credit", String.valueOf(bag.getQuantity() * c));
                                EventTracker.trackEvent("mall_submit_order_detail", map1);
                            }
                        }
                        // Runs after both branches above, so only an HTTP-level failure gets this
                        // toast.
                        if (response.code() != 200 && BeautyMallConfig.mApplication != null) {
                            ToastUtils2.showToastWithOffset(BeautyMallConfig.mApplication, BeautyMallConfig.mApplication.getResources().getString(R.string.bm_server_exception), 0, -BeautyMallConfig.mApplication.getResources().getDimensionPixelOffset(R.dimen.x24));
                        }
                    }

                    @Override
                    public void onError(retrofit2.Call<SubmitOrderResponse> call, Throwable e) {
                        // Any transport error is shown as the no-internet message.
                        dismissLoading();

                        if (BeautyMallConfig.mApplication != null) {
                            ToastUtils2.showToastWithOffset(BeautyMallConfig.mApplication, BeautyMallConfig.mApplication.getResources().getString(R.string.bm_loading_err_no_internet_), 0, -context.getResources().getDimensionPixelOffset(R.dimen.x24));
                        }
                    }

                });
    }

    /**
     * 获取地址
     */
    private String getAddressText() {
        // Prefers the address held in DeliverUser, joining province, city, district and detail
        // with no separators; otherwise it uses the checkout response's address, and returns an
        // empty string when neither is present.
        String address = "";

        if (DeliverUser.getmDeliverDetailsAddress() != null) {
            address = DeliverUser.getmDeliverProvienceName() + DeliverUser.getmDeliverCityName() + DeliverUser.getmDeliverDisticName() + DeliverUser.getmDeliverDetailsAddress();
        } else {
            if (payResponse != null) {
                GoPayResponse.DataBean.AddressBean addressBean = payResponse.getData().getAddress();
                address = addressBean.getProvinceName() + addressBean.getCityName() + addressBean.getDistrictName() + addressBean.getAddress();
            }
        }
        return address;
    }

    /**
     * Builds the analytics label: optional credit and balance parts, each ending in an underscore,
     * then the channel name. Credit with payType 1 gives 积分_支付宝; credit alone with payType 2 gives
     * 积分_, which is trimmed to 积分; nothing at all gives an empty string.
     */
    @NonNull
    private String getPayTypeText() {
        StringBuilder builder = new StringBuilder();
        builder.append(useCredit ? "积分_" : "");
        builder.append(useBalance ? "余额_" : "");
        switch (payType) {
            case 1:
                builder.append("支付宝");
                break;
            case 2:
                builder.append("");
                break;
            case 3:
                builder.append("一网通");
                break;
            default:
                break;
        }

        String payType = builder.toString();

        return payType.endsWith("_") ? payType.substring(0, payType.length() - 1) : payType;
    }

    /**
     * Counts units, not lines: entries with quantities 2 and 3 give 5, and an empty list gives 0.
     */
    private int countGoods(List<GoodsInShopBag> goodsList) {
        int count = 0;
        for (GoodsInShopBag bag : goodsList) {
            count += bag.getQuantity();
        }
        return count;
    }

    /**
     * 根据订单ID获取支付信息
     */
    private void fetchPayInfo(final long orderId) {
        // Asks the server how to pay the order and dispatches on paymentSystem; a missing signed
        // parameter, a missing system or an unknown system is reported as success with NOTHIRD.
        OrderApiClient client = new OrderApiClient();
        client.requestBeautyPay(BeautyUser.userId, String.valueOf(orderId), new OrderApiClient.ApiCallback<BeautyPay>() {
            @Override
            public void onSuccess(retrofit2.Call<BeautyPay> call, retrofit2.Response<BeautyPay> response) {
                // body() is read only after the HTTP 200 test, because && evaluates left to right
                // and stops at the first false.
                if (response.code() == 200 && response.body().getCode() == 200) {
                    // Kept final so the web payment listener below can still report the amount
                    // once the screen finishes.
                    final double costRealMoney = response.body().getData().getCostRealMoney();
                    String paymentSystem = response.body().getData().getPaymentSystem();
                    if (paymentSystem != null) {
                        switch (paymentSystem) {
                            case "ALIPAY":
                                String signedParam = response.body().getData().getSignedParam();
                                if (signedParam != null) {
                                    // Alipay runs on its own thread; the tracking call happens at
                                    // once, before the payment result is known.
                                    launchAlipay(signedParam, orderId, costRealMoney);
                                    EventTracker.trackElementClick("P210_B01_M80_P05_L1_F02");
                                } else {
                                    payCallback.onPaySuccess(PayWay.NOTHIRD, orderId, costRealMoney);
                                }
                                break;
                            case "WEICHATPAY":
                                // Only a missing signed object is reported; when one is present,
                                // this branch makes no callback.
                                if (response.body().getData().getWeichatpaySignedParamObj() == null) {
                                    payCallback.onPaySuccess(PayWay.NOTHIRD, orderId, costRealMoney);
                                }
                                break;
                            case "NETPAY":
                                String signedParam1 = response.body().getData().getSignedParam();
                                if (signedParam1 != null) {
                                    EventTracker.trackElementClick("P210_B01_M80_P05_L1_F03");
                                    // The web payment screen reports back through MallCallBack,
                                    // and the listener below turns that into a PayCallback call;
                                    // context must be a BeautyMallBaseActivity for the transition
                                    // cast.
                                    Intent intent = new Intent(context, YWTPayActivity.class);
                                    intent.putExtra("signedParam", signedParam1);
                                    context.startActivity(intent);
                                    ((BeautyMallBaseActivity) context).overridePendingTransitionEnter();
                                    MallCallBack.getInstance().setNetPayLinstener(new MallCallBack.NetPayLinstener() {
                                        @Override
                                        public void netPaySuccess() {
                                            payCallback.onPaySuccess(PayWay.NETPAY, orderId, costRealMoney);
                                        }

                                        @Override
                                        public void netPayfail() {
                                            // A failure from the web payment screen carries state
                                            // code 0.
                                            payCallback.onPayFailed(PayWay.NETPAY, orderId, 0);
                                        }

                                        @Override
                                        public void netPayCancel() {
                                            payCallback.onPayCancel(PayWay.NETPAY, orderId);
                                        }
                                    });

                                } else {
                                    payCallback.onPaySuccess(PayWay.NOTHIRD, orderId, costRealMoney);
                                }
                                break;
                            default:
                                payCallback.onPaySuccess(PayWay.NOTHIRD, orderId, costRealMoney);
                                break;
                        }

                    } else {
                        payCallback.onPaySuccess(PayWay.NOTHIRD, orderId, costRealMoney);
                        //支付成功
                        LogUtils2.logDebug(TAG, "success: " + orderId);
                    }
                } else if (response.code() == 200 && response.body().getCode() == 30023) {
                    // Known body codes are passed to onPayFailed as stateCode; the test below
                    // relies on && binding tighter than ||, so each of its three codes is paired
                    // with HTTP 200 and shows the credit-shortfall toast.
                    payCallback.onPayFailed(PayWay.UNKNOW, orderId, 30023);
                } else if (response.code() == 200 && response.body().getCode() == 30022 || response.code() == 200 && response.body().getCode() == 22015 || response.code() == 200 && response.body().getCode() == 22022) {
                    // 积分不足支付失败
                    ToastUtils2.showToastAtOffset((Application) context.getApplicationContext(), "积分不够，\n多分享、做任务可以赚积分哦~", 0, -context.getResources().getDimensionPixelOffset(R.dimen.x24));
                    payCallback.onPayFailed(PayWay.UNKNOW, orderId, response.body().getCode());
                }else if (response.code() == 200 && response.body().getCode() == 22016) {
                    payCallback.onPayFailed(PayWay.UNKNOW, orderId, response.body().getCode());
                }else if (response.code() == 200 && response.body().getCode() == 22042) {
                    payCallback.onPayFailed(PayWay.UNKNOW, orderId, response.body().getCode());
                } else {
                    // 支付失败
                    payCallback.onPayFailed(PayWay.UNKNOW, orderId, 0);
                }
                // Loading closes after every response, including those that started Alipay or the
                // web payment screen.
                dismissLoading();
            }

            @Override
            public void onError(retrofit2.Call<BeautyPay> call, Throwable e) {
                LogUtils2.logDebug(TAG, "onError: " + e.getMessage());
                // A transport error is reported as a generic failure with code 0.
                payCallback.onPayFailed(PayWay.UNKNOW, orderId, 0);
                dismissLoading();
            }
        });

    }

    /**
     * Pays an existing order again with a named payment type through OrderApi; response codes are
     * handled as in fetchPayInfo, and dispatch on paymentSystem is left to dispatchRepayResult.
     * Unlike payOrder, there is no password step.
     */
    public void repayOrder(final long orderId, String payType) {
        new OrderApi().repayOrder(String.valueOf(orderId), BeautyUser.userId, payType, new OrderApi.OrderCallback<RepayBean>() {
            @Override
            public void onSuccess(retrofit2.Call<RepayBean> call, retrofit2.Response<RepayBean> response) {
                if (response.code() == 200 && response.body().getCode() == 200) {
                    final double costRealMoney = response.body().getData().getCostRealMoney();
                    String paymentSystem = response.body().getData().getPaymentSystem();
                    String signedParam = response.body().getData().getSignedParam();
                    dispatchRepayResult(response, costRealMoney, paymentSystem, signedParam, orderId);
                } else if (response.code() == 200 && response.body().getCode() == 30023) {
                    payCallback.onPayFailed(PayWay.UNKNOW, orderId, 30023);
                } else if (response.code() == 200 && response.body().getCode() == 30022 || response.code() == 200 && response.body().getCode() == 22015 || response.code() == 200 && response.body().getCode() == 22022) {
                    // 积分不足支付失败
                    ToastUtils2.showToastAtOffset((Application) context.getApplicationContext(), "积分不够，\n多分享、做任务可以赚积分哦~", 0, -context.getResources().getDimensionPixelOffset(R.dimen.x24));
                    payCallback.onPayFailed(PayWay.UNKNOW, orderId, response.body().getCode());
                }else if (response.code() == 200 && response.body().getCode() == 22016) {
                    payCallback.onPayFailed(PayWay.UNKNOW, orderId, response.body().getCode());
                }else if (response.code() == 200 && response.body().getCode() == 22042) {
                    payCallback.onPayFailed(PayWay.UNKNOW, orderId, response.body().getCode());
                } else {
                    // 支付失败
                    payCallback.onPayFailed(PayWay.UNKNOW, orderId, 0);
                }
                dismissLoading();
            }

            @Override
            public void onError(retrofit2.Call<RepayBean> call, Throwable e) {
                payCallback.onPayFailed(PayWay.UNKNOW, orderId, 0);
                dismissLoading();
            }
        });
    }

    /**
     * Uses the same channel mapping as fetchPayInfo: Alipay when a signed parameter exists, the
     * web payment screen for NETPAY, and NOTHIRD success otherwise; WEICHATPAY reads the signed
     * object from the raw response, since it is not passed in.
     */
    private void dispatchRepayResult(retrofit2.Response<RepayBean> response, final double costRealMoney, String paymentSystem, String signedParam, final long orderId) {
        if (paymentSystem != null) {
            switch (paymentSystem) {
                case "ALIPAY":
                    if (signedParam != null) {
                        launchAlipay(signedParam, orderId, costRealMoney);
                        EventTracker.trackElementClick("P210_B01_M80_P05_L1_F02");
                        LogUtils2.logDebug(TAG, "checkThirdPay: " + costRealMoney);
                    } else {
                        payCallback.onPaySuccess(PayWay.NOTHIRD, orderId, costRealMoney);
                    }
                    break;
                case "WEICHATPAY":
                    if (response.body().getData().getWeichatpaySignedParamObj() == null) {
                        payCallback.onPaySuccess(PayWay.NOTHIRD, orderId, costRealMoney);
                    }
                    break;
                case "NETPAY":
                    String signedParam1 = signedParam;
                    if (signedParam1 != null) {
                        EventTracker.trackElementClick("P210_B01_M80_P05_L1_F03");
                        Intent intent = new Intent(context, YWTPayActivity.class);
                        intent.putExtra("signedParam", signedParam1);
                        context.startActivity(intent);
                        ((BeautyMallBaseActivity) context).overridePendingTransitionEnter();
                        MallCallBack.getInstance().setNetPayLinstener(new MallCallBack.NetPayLinstener() {
                            @Override
                            public void netPaySuccess() {
                                payCallback.onPaySuccess(PayWay.NETPAY, orderId, costRealMoney);
                            }

                            @Override
                            public void netPayfail() {
                                payCallback.onPayFailed(PayWay.NETPAY, orderId, 0);
                            }

                            @Override
                            public void netPayCancel() {
                                payCallback.onPayCancel(PayWay.NETPAY, orderId);
                            }
                        });

                    } else {
                        payCallback.onPaySuccess(PayWay.NOTHIRD, orderId, costRealMoney);
                    }
                    break;
                default:
                    payCallback.onPaySuccess(PayWay.NOTHIRD, orderId, costRealMoney);
                    break;
            }

        } else {
            payCallback.onPaySuccess(PayWay.NOTHIRD, orderId, costRealMoney);
        }
    }

    /**
     * 调用支付宝
     */
    private void launchAlipay(final String signedParam, final long orderId, final double costRealMoney) {
        // payV2 blocks until the Alipay flow ends, so it runs on a new thread; the cancel and
        // failure callbacks below are therefore called on that thread, not the UI thread.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask((Activity) context);
                Map<String, String> result = alipay.payV2(signedParam, true);

                PayResult payResult = new PayResult(result);
                // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                String resultInfo = payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                String memo = payResult.getMemo();
                // Only this status goes on to server verification; 6001 counts as a cancel, and
                // any other status as a failure with code 0.
                if (TextUtils.equals(resultStatus, "9000")) {
                    verifyAlipayResult(resultInfo, memo, resultStatus, orderId, costRealMoney);
                } else if (TextUtils.equals(resultStatus, "6001")) {
                    // 用户取消
                    payCallback.onPayCancel(PayWay.ALIPAY, orderId);
                } else {
                    // 支付失败
                    payCallback.onPayFailed(PayWay.ALIPAY, orderId, 0);
                }
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 验证支付宝返回结果
     */
    private void verifyAlipayResult(String resultInfo, String resultMemo, String resultStatus, final long orderId, final double costRealMoney) {
        // The SDK's result is checked again with the server; success is reported only when both
        // the HTTP status and the body code are 200.
        JSONObject params = buildAlipayParams(resultInfo, resultMemo, resultStatus);
        RetrofitManager.ResultCallback<AlipayResultBean> resultCallback = new RetrofitManager.ResultCallback<AlipayResultBean>() {

            @Override
            public void onSuccess(retrofit2.Call<AlipayResultBean> call, retrofit2.Response<AlipayResultBean> response) {
                AlipayResultBean resultBean = response.body();
                LogUtils2.logInfo(TAG, "resultBean = " + resultBean + costRealMoney);

                if (response.code() == 200 && resultBean.getCode() == 200) {
                    // 验证成功
                    payCallback.onPaySuccess(PayWay.ALIPAY, orderId, costRealMoney);
                } else {
                    payCallback.onPayFailed(PayWay.ALIPAY, orderId, 0);
                }
            }

            @Override
            public void onError(retrofit2.Call<AlipayResultBean> call, Throwable e) {
                payCallback.onPayFailed(PayWay.ALIPAY, orderId, 0);
                LogUtils2.logInfo(TAG, e.toString());
            }
        };

        RetrofitManager.getInstance(RetrofitManager.Status.PASSWORDSET).requestAlipayResult(params, resultCallback);

    }

    /**
     * 构建查询支付宝支付所需要的参数
     */
    private JSONObject buildAlipayParams(String resultInfo, String resultMemo, String resultStatus) {
        // One timestamp feeds both the signed map and the JSON, so the signed and sent values
        // match.
        String timestamp = String.valueOf(System.currentTimeMillis());

        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("appChannel", BeautyUser.appSourceCode);
        paramsMap.put("paymentSystem", "alipay");
        paramsMap.put("timestamp", timestamp);
        paramsMap.put("resultInfo", resultInfo);
        paramsMap.put("resultMemo", resultMemo);
        paramsMap.put("resultStatus", resultStatus);

        // The signature covers exactly the six pairs in the map; the JSON repeats them plus sign,
        // so a field added to only one side would be sent unsigned, or signed but absent.
        String sign = SignUtils.signUrl(paramsMap);

        JSONObject params = new JSONObject();
        try {
            params.put("paymentSystem", "alipay");
            params.put("appChannel", BeautyUser.appSourceCode);
            params.put("timestamp", timestamp);
            params.put("resultInfo", resultInfo);
            params.put("resultMemo", resultMemo);
            params.put("resultStatus", resultStatus);
            params.put("sign", sign);
        } catch (JSONException e) {
            // A JSONException leaves out the fields after the failing put; the partly filled
            // object is still returned.
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Receives payment outcomes; onPayFailed's stateCode is either a server body code passed
     * through or 0 for a generic failure.
     */
    public interface PayCallback {
        void onPaySuccess(PayWay payWay, Long orderId, double payAmount);

        void onPayCancel(PayWay payWay, @Nullable Long orderId);

        void onPayFailed(PayWay payWay, @Nullable Long orderId, int stateCode);
    }

    /**
     * Collects construction values; it has no setters for addressId or orderId, so those reach the
     * manager as 0 and -1.
     */
    public static class OrderPayBuilder {

        private boolean useBalance;
        private boolean useCredit;
        private Context context;
        private WaitAnimDialog loadingDialog;
        private int addressId;
        private long orderId = -1;
        private GoPayResponse payResponse;
        private ArrayList<GoodsInShopBag> goodsList;

        public OrderPayBuilder() {
        }

        public OrderPayBuilder setUseBalance(boolean useBalance) {
            this.useBalance = useBalance;
            return this;
        }

        public OrderPayBuilder setUseCredit(boolean useCredit) {
            this.useCredit = useCredit;
            return this;
        }

        public OrderPayBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        public OrderPayBuilder setPayResponse(GoPayResponse payResponse) {
            this.payResponse = payResponse;
            return this;
        }

        public OrderPayBuilder setGoodsList(ArrayList<GoodsInShopBag> goodsList) {
            this.goodsList = goodsList;
            return this;
        }

        public OrderPayBuilder setLoadingDialog(WaitAnimDialog loadingDialog) {
            this.loadingDialog = loadingDialog;
            return this;
        }

        /**
         * Each call returns a new manager holding the same context, dialog and goods list
         * references.
         */
        public OrderPayManager build() {
            return new OrderPayManager(this);
        }

    }

    /**
     * Supplied by the host. runWithLoading is used when a password exists or an order is already
     * placed, and runDirect when none is set; if neither callback method is called, the flow stops
     * with the loading dialog left as it is.
     */
    public interface PasswordGate {
        void runWithLoading(ConfirmCallback callback);

        void runDirect(ConfirmCallback callback);
    }

    /**
     * onConfirm resumes the payment flow; every onCancel in this class only closes the loading
     * dialog.
     */
    public interface ConfirmCallback {
        void onCancel();
        void onConfirm();
    }
}
