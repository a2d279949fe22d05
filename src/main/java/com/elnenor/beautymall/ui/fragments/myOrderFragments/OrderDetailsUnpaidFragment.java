/*
 * Shows one order's details, fetched by the id passed in the fragment's arguments, and lets the
 * user pay or cancel it while it is unpaid. Views, the cancel overlay and the payment manager are
 * set up in onCreateView, and only while the inherited initialized flag is false. loadOrderDetail
 * fills the adapter, the totals, the pay button state and the pay-type maps that later decide
 * which rows the repay popup offers. A pay tap either pays a zero-amount order at once or opens
 * that popup, and pay() hands the chosen method to OrderPayManager. The manager calls back through
 * the PasswordGate, which opens a password popup checked by a signed request, and through
 * PayCallback for the result screens and toasts.
 */
package com.elnenor.beautymall.ui.fragments.myOrderFragments;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnenor.beautymall.R;
import com.elnenor.beautymall.adapters.myorder.UnpaidOrderDetailsAdapter;
import com.elnenor.beautymall.bean.myorder.CancelOrder;
import com.elnenor.beautymall.bean.myorder.OrderDetailUnpaid;
import com.elnenor.beautymall.bean.passwordSettingBean.VerifyPasswordBean;
import com.elnenor.beautymall.constant.BeautyUser;
import com.elnenor.beautymall.constant.PayWay;
import com.elnenor.beautymall.constant.PayWayList;
import com.elnenor.beautymall.http.RetrofitManager;
import com.elnenor.beautymall.ui.activities.BeautyMallBaseActivity;
import com.elnenor.beautymall.ui.activities.ConfirmCodeActivity;
import com.elnenor.beautymall.ui.activities.JumpActivity;
import com.elnenor.beautymall.ui.activities.MyOrderActivity;
import com.elnenor.beautymall.ui.activities.PaymentResultsActivity;
import com.elnenor.beautymall.ui.activities.PlaceOrderActivity;
import com.elnenor.beautymall.ui.activities.goodsDetails.GoodsDetailsActivity;
import com.elnenor.beautymall.ui.fragments.BeautyMallBaseFragment;
import com.elnenor.beautymall.utils.BackgroundAlphaSet;
import com.elnenor.beautymall.utils.order.OrderApi;
import com.elnenor.beautymall.utils.LogUtils2;
import com.elnenor.beautymall.utils.AppVersionUtil;
import com.elnenor.beautymall.utils.ClickUtils;
import com.elnenor.beautymall.utils.OrderPayManager;
import com.elnenor.beautymall.utils.EventTracker;
import com.elnenor.beautymall.utils.ToastUtils2;
import com.elnenor.beautymall.utils.SignUtils;
import com.elnenor.beautymall.views.BlurOverlay;
import com.elnenor.beautymall.views.passwordView.PasswordEditText;
import com.elnenor.beautymall.views.passwordView.PasswordKeyboard;
import com.elnenor.beautymall.views.refresh.JaneRecyclerPullView;
import com.elnenor.beautymall.views.refresh.JanefreshLayout;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 未支付订单详情页
 */

public class OrderDetailsUnpaidFragment extends BeautyMallBaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, UnpaidOrderDetailsAdapter.GoodsClickListener, UnpaidOrderDetailsAdapter.CountdownListener, OrderPayManager.PayCallback, OrderPayManager.PasswordGate, JanefreshLayout.OnRefreshListener {

    /**
     * Rebuilt on every runWithLoading call and dismissed after a successful verification, from its
     * back arrow, or by an outside touch.
     */
    private PopupWindow passwordPopup;
    private TextView cancelOrderText;
    /**
     * Overlay asking the user to confirm cancellation; its two buttons are routed to onClick.
     */
    private BlurOverlay confirmDialog;
    private View confirmDialogView;
    private TextView dialogCancelText;
    private TextView dialogConfirmText;
    public static final String TAG = OrderDetailsUnpaidFragment.class.getSimpleName();
    private ImageView toolbarBack; //toolbar返回按钮
    private TextView toolbarTitle; //toolbar标题
    private JaneRecyclerPullView orderRecycler;

    private TextView payButton;//去支付按钮
    private UnpaidOrderDetailsAdapter orderAdapter;
    private TextView shippingFeeText;
    private TextView totalMoneyText;
    private RelativeLayout loadingErrLayout;
    private TextView loadingErrText;
    private ImageView loadingErrorImage;
    private JanefreshLayout refreshLayout;
    private LayoutInflater layoutInflater;
    private PopupWindow repayPopup;

    /**
     * Becomes true after the first response that carries data. Failure handling then keeps the
     * shown content and only toasts, instead of covering the page with the error layout.
     */
    private boolean loaded;
    /**
     * Stays 0 when the arguments hold neither known key.
     */
    private long orderId;
    /**
     * Null until the first successful load, and the pay, popup and success paths all read it.
     */
    private OrderDetailUnpaid orderDetail;
    /**
     * Values are compared against "ALIPAY", "WEICHATPAY" and "NETPAY" to pick popup rows; an empty
     * map blocks the popup.
     */
    private HashMap<String, String> defaultPayTypes;
    private HashMap<String, String> morePayTypes;

    private CheckBox alipayCheck;
    private CheckBox wechatCheck;
    private CheckBox netpayCheck;
    private TextView repayConfirmText;
    /**
     * Copied from the last loaded detail and shown in the popup's confirm text.
     */
    private double realMoney;
    private OrderPayManager paymentManager;
    /**
     * "######0.00" always gives at least one integer digit and exactly two decimals, e.g. 5
     * becomes "5.00" and 0.456 becomes "0.46".
     */
    private DecimalFormat priceFormat;
    private LinearLayout payLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is inflated once and kept, so a later onCreateView returns the same
        // hierarchy rather than a new one.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_order_details_unpaid_bm, container, false);
            layoutInflater = inflater;
        }
        // Order matters here: the views must exist before anything touches them, the order id must
        // be read before a load, and paymentManager must be built before initListeners registers
        // callbacks on it.
        if (!initialized) {
            initViews();
            readArguments();
            initConfirmDialog();
            initData();
            initPaymentManager();
            initListeners();
        }
        return rootView;
    }

    private void initConfirmDialog() {
        // The overlay is built inside rootView, so it only exists once the root view has been
        // inflated.
        confirmDialog = new BlurOverlay.OverlayBuilder()
                .setContext(context)
                .setLayoutId(R.layout.dialog_confirm_goods_bm)
                .setContainerId(R.id.layout_dialog_place_order)
                .setParent((ViewGroup) rootView)
                .build();
        confirmDialogView = confirmDialog.getRootView();
        TextView questionText = (TextView) confirmDialogView.findViewById(R.id.txt_question_dialog_place_order);
        questionText.setText("确认要取消这个订单吗？");
        dialogConfirmText = (TextView) confirmDialogView.findViewById(R.id.txt_confirm_dialog_confirm_goods_bm);
        dialogCancelText = (TextView) confirmDialogView.findViewById(R.id.txt_cancel_dialog_confirm_goods_bm);
        dialogCancelText.setOnClickListener(this);
        dialogConfirmText.setOnClickListener(this);
    }

    private void readArguments() {
        // "unpaidOrderGoods" wins when both keys are present; the id is read as a long in either
        // case.
        Bundle arguments = getArguments();
        if (arguments.containsKey("unpaidOrderGoods")) {
            orderId = arguments.getLong("unpaidOrderGoods");
        } else if (arguments.containsKey("jump_order_id")) {
            orderId = arguments.getLong("jump_order_id");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Triggers a load on each resume only while the inherited initialized flag is still false;
        // the screen-view event is tracked on every resume.
        if (!initialized) {
            loadOrderDetail();
        }
        EventTracker.trackScreenView("P210_B01_M80_P11_L1");
    }

    @Override
    protected void initViews() {
        cancelOrderText = (TextView) rootView.findViewById(R.id.txt_order_cancel);
        toolbarBack = (ImageView) rootView.findViewById(R.id.img_mall_toolbar_back);
        toolbarTitle = (TextView) rootView.findViewById(R.id.txt_mall_toolbar_title);
        orderRecycler = (JaneRecyclerPullView) rootView.findViewById(R.id.recycle_order_details_unpaid);
        payButton = (TextView) rootView.findViewById(R.id.btn_gopay_order_details);
        shippingFeeText = (TextView) rootView.findViewById(R.id.txt_upaid_order_details_baoyou);
        totalMoneyText = (TextView) rootView.findViewById(R.id.txt_upaid_order_details_totalMoney);
        loadingErrLayout = (RelativeLayout) rootView.findViewById(R.id.rl_loading_err);
        loadingErrText = (TextView) loadingErrLayout.findViewById(R.id.tv_loading_err);
        loadingErrorImage = (ImageView) loadingErrLayout.findViewById(R.id.im_loading_no_exist);
        refreshLayout = (JanefreshLayout) rootView.findViewById(R.id.refresh_layout_unpaid_order_details);
        payLayout = (LinearLayout) rootView.findViewById(R.id.ll_order_details_unpaid_gopay);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        orderRecycler.setLayoutManager(layoutManager);
        // The adapter starts with no data and is filled later through setOrderData when a load
        // succeeds.
        orderAdapter = new UnpaidOrderDetailsAdapter(context, null, this);
        orderRecycler.setAdapter(orderAdapter);


    }

    @Override
    protected void initData() {
        toolbarTitle.setText(getString(R.string.bm_order_details_title));
        // Starts the refresh animation on the refresh layout; the actual reload runs through
        // onRefresh once the listener is registered.
        refreshLayout.autoRefresh();
        priceFormat = new DecimalFormat("######0.00");
    }

    private void loadOrderDetail() {
        // BeautyUser.userId is held as a string and parsed here, so a non-numeric value throws
        // NumberFormatException before any request is sent.
        new OrderApi().getOrderDetail(Long.parseLong(BeautyUser.userId), orderId, new OrderApi.OrderCallback<OrderDetailUnpaid>() {
            @Override
            public void onSuccess(Call<OrderDetailUnpaid> call, Response<OrderDetailUnpaid> response) {
                // The response can arrive after the fragment has left its activity, so UI work is
                // skipped unless it is still added.
                if (!isDetached() && isAdded()) {
                    // Both the HTTP status and the code inside the body must be 200 to count as
                    // success.
                    if (response.code() == 200 && response.body().getCode() == 200) {
                        loadingErrLayout.setVisibility(View.INVISIBLE);
                        orderDetail = response.body();
                        OrderDetailUnpaid.DataBean dataBean = orderDetail.getData();
                        if (dataBean != null) {
                            realMoney = dataBean.getRealMoney();
                            loaded = true;
                            orderAdapter.setOrderData(dataBean);
                            // Only status 0 shows the pay bar and the cancel link; any other
                            // status hides both, which is how a cancelled order loses its controls
                            // after the reload.
                            if (dataBean.getStatus() == 0) {
                                payLayout.setVisibility(View.VISIBLE);
                                cancelOrderText.setVisibility(View.VISIBLE);
                            } else {
                                payLayout.setVisibility(View.GONE);
                                cancelOrderText.setVisibility(View.GONE);
                            }
                            String realMoneyText = priceFormat.format(dataBean.getRealMoney());
                            totalMoneyText.setText("¥" + realMoneyText);
                            // The shipping line is written only for a positive fee, e.g. 8 shows
                            // "运费：¥8.00"; with 0 the view keeps whatever text it already had.
                            if (dataBean.getTotalLogisticsFee() > 0) {
                                double shippingFee = dataBean.getTotalLogisticsFee();
                                String shippingFeeStr = priceFormat.format(shippingFee);
                                shippingFeeText.setText("运费：¥" + shippingFeeStr);
                            }
                            // 待付款 & 有剩余支付时间
                            if (orderDetail.getData().getRemainTime() > 0 && orderDetail.getData().getStatus() == 0) {
                                payButton.setEnabled(true);
                            } else {
                                payButton.setEnabled(false);
                            }
                            // 支付方式
                            HashMap payTypes;
                            // The newFullPayTypes map is preferred, and the older payTypes map is
                            // the fallback.
                            if (dataBean.getNewFullPayTypes() != null) {
                                payTypes = dataBean.getNewFullPayTypes();
                            } else {
                                payTypes = dataBean.getPayTypes();
                            }
                            // Expected shape is payTypes["android"]["dft"] and
                            // payTypes["android"]["more"], each a string-to-string map.
                            HashMap androidTypes = (HashMap) payTypes.get("android");
                            defaultPayTypes = (HashMap) androidTypes.get("dft");
                            morePayTypes = (HashMap) androidTypes.get("more");
                            Log.i(TAG, "success: payTypes" + payTypes);
                        }
                    } else {
                        // A failed reply after an earlier success keeps the content and toasts.
                        // Before any success it shows the full no-network error page.
                        if (loaded) {
                            loadingErrLayout.setVisibility(View.GONE);
                            showToast(R.string.bm_loading_failed);
                        } else {
                            loadingErrLayout.setVisibility(View.VISIBLE);
                            loadingErrorImage.setImageResource(R.drawable.bm_pic_nonetwork_g);
                            loadingErrText.setText(R.string.bm_loading_err);
                        }
                    }
                    // Runs on both branches so the pull-to-refresh spinner always stops.
                    refreshLayout.refreshComplete(0);
                }
            }

            @Override
            public void onError(Call<OrderDetailUnpaid> call, Throwable t) {
                // Unlike the success path, a network error also hides the pay bar and cancel link,
                // even when content was loaded before.
                if (!isDetached() && isAdded()) {
                    if (loaded) {
                        showErrorToast(R.string.bm_loading_err_no_internet_);
                    } else {
                        loadingErrLayout.setVisibility(View.VISIBLE);
                        loadingErrorImage.setImageResource(R.drawable.bm_request_err_g);
                        loadingErrText.setText(R.string.bm_loading_err_no_internet);
                    }
                    refreshLayout.refreshComplete(0);
                    cancelOrderText.setVisibility(View.GONE);
                    payLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    private void showErrorToast(int resId) {
        // Late callbacks can run when no activity is attached, and the application context taken
        // from it is needed for the toast.
        if (getActivity() != null) {
            ToastUtils2.showOfflineToast(getActivity().getApplication(), getString(resId));
        }
    }

    private void showToast(int id) {
        if (getActivity() != null) {
            // Shows the toast with horizontal offset 0 and a vertical offset of minus the x24
            // dimension.
            ToastUtils2.showToastWithOffset(getActivity().getApplication(), getString(id), 0, -getResources().getDimensionPixelOffset(R.dimen.x24));
        }
    }

    @Override
    protected void initListeners() {
        toolbarBack.setOnClickListener(this);
        payButton.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        orderAdapter.setGoodsClickListener(this);
        // Requires initPaymentManager to have run first, or paymentManager is still null here.
        paymentManager.setPasswordGate(this);
        paymentManager.setPayCallback(this);
        orderAdapter.setCountdownListener(this);
        cancelOrderText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.img_mall_toolbar_back) {
            goBack();
        } else if (view.getId() == R.id.btn_gopay_order_details) {
            // A positive amount goes through the method popup, but only if at least one default
            // pay type exists. An amount of exactly 0 pays directly with type 0, and a negative
            // amount does nothing.
            if (orderDetail.getData().getRealMoney() > 0) {
                // 弹出选择支付方式
                if (defaultPayTypes.size() > 0) {
                    // The background is dimmed here; the repay popup's dismiss listener undoes it.
                    BackgroundAlphaSet.setBackgroundAlpha(getActivity(), BackgroundAlphaSet.Action.SHOW);
                    showRepayPopup();
                } else {
                    ToastUtils2.showToastAtOffset((Application) context.getApplicationContext(), context.getResources().getString(R.string.bm_pay_no_payflag), 0, -context.getResources().getDimensionPixelOffset(R.dimen.x24));
                }
            } else if (orderDetail.getData().getRealMoney() == 0) {
                pay(0);
            }
        } else if (view.getId() == R.id.txt_order_cancel) {
            confirmDialog.showOverActivity(getActivity());
        } else if (view.getId() == R.id.txt_confirm_dialog_confirm_goods_bm) {
            // The loading dialog is shown after the request is queued; both cancel callbacks
            // dismiss it together with the overlay.
            cancelOrder();
            showLoading();
        } else if (view.getId() == R.id.txt_cancel_dialog_confirm_goods_bm) {
            confirmDialog.hide();
        }
    }

    private void cancelOrder() {
        // On a 200/200 reply the detail is reloaded, so the new status hides the pay controls. Any
        // other reply or an error only closes the overlay and the loading dialog.
        new OrderApi().cancelOrder(orderId, Long.parseLong(BeautyUser.userId), new OrderApi.OrderCallback<CancelOrder>() {
            @Override
            public void onSuccess(Call<CancelOrder> call, Response<CancelOrder> response) {
                confirmDialog.hide();
                dismissLoading();
                if (response.code() == 200 && response.body().getCode() == 200) {
                    CancelOrder cancelOrderBean = response.body();
                    loadOrderDetail();
                }
            }

            @Override
            public void onError(Call<CancelOrder> call, Throwable t) {
                confirmDialog.hide();
                dismissLoading();
            }
        });
    }


    /**
     * Place-order and jump hosts are finished outright, and the order-list host goes back to its
     * list. Any other host gets no action.
     */
    protected void goBack() {
        if (context instanceof PlaceOrderActivity) {
            ((BeautyMallBaseActivity) context).exitFinish();
        } else if (context instanceof MyOrderActivity) {
            backToOrderList();
        } else if (context instanceof JumpActivity) {
            ((BeautyMallBaseActivity) context).exitFinish();
        }
    }

    private void initPaymentManager() {
        // The manager gets this fragment's loadingDialog, so it and the fragment show and hide the
        // same dialog.
        paymentManager = new OrderPayManager.OrderPayBuilder()
                .setContext(context)
                .setLoadingDialog(loadingDialog)
                .build();
    }


    @Override
    public void onRefresh(JanefreshLayout layout) {
        // Pull-to-refresh reloads the whole detail; there is no paging.
        loadOrderDetail();
    }

    @Override
    public void onLoadMore(JanefreshLayout layout) {
        // There is nothing more to load, so load-more only stops the indicator.
        refreshLayout.refreshComplete(0);
    }

    @Override
    public void onGoodsClick(long goodsId) {
        Bundle bundle = new Bundle();
        bundle.putLong("goodsId", goodsId);
        openActivity(GoodsDetailsActivity.class, bundle);
    }

    @Override
    public void runWithLoading(OrderPayManager.ConfirmCallback confirmCallback) {
        dismissLoading();
        showPasswordPopup(confirmCallback);
    }

    @Override
    public void runDirect(OrderPayManager.ConfirmCallback confirmCallback) {

    }


    @Override
    public void onPaySuccess(PayWay payWay, Long orderId, double money) {
        Bundle bundle = new Bundle();
        String contactUser = orderDetail.getData().getAddress().getContactUser();
        String contactPhone = orderDetail.getData().getAddress().getContactPhone();
        String address = orderDetail.getData().getAddress().getProvinceName() + orderDetail.getData().getAddress().getCityName() + orderDetail.getData().getAddress().getDistrictName();
        String addressDetails = orderDetail.getData().getAddress().getAddress();
        bundle.putString("contactUser", contactUser);
        bundle.putString("contactPhone", contactPhone);
        bundle.putString("address", address);
        bundle.putString("addressDetails", addressDetails);
        bundle.putDouble("realMoney", money);
        bundle.putLong("orderId", orderId);
        Log.i(TAG, "success: " + money);
        Intent intent = new Intent(context, PaymentResultsActivity.class);
        intent.putExtras(bundle);
        ((BeautyMallBaseActivity) context).overridePendingTransitionExit();
        ((BeautyMallBaseActivity) context).overridePendingTransitionEnter();
        startActivity(intent);
    }

    @Override
    public void onPayFailed(PayWay payWay, Long orderId, int errCode) {
        // The handler posts to the UI thread before touching toasts and resources, whatever thread
        // the manager calls it on.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each code gets its own toast. 0 gives the pay-within-time-limit warning, 30023
                // says the balance is too low, and 30022, 22015 and 22022 say there are not enough
                // points. 22042 says the goods changed and the order must be placed again. Any
                // other code shows nothing.
                if (errCode == 0) {
                    ToastUtils2.showToastWithOffset(activity.getApplication(), "支付失败，请在限时内完成付款，否则订单会被系统关闭", 0, -getResources().getDimensionPixelOffset(R.dimen.x24));
                } else if (errCode == 30023) {
                    ToastUtils2.showToastAtOffset(activity.getApplication(), "账户余额不足", 0, -getResources().getDimensionPixelOffset(R.dimen.x24));
                } else if (errCode == 30022 || errCode == 22015 || errCode == 22022) {
                    ToastUtils2.showToastAtOffset(activity.getApplication(), "积分不够，\n多分享、做任务可以赚积分哦~", 0, -getResources().getDimensionPixelOffset(R.dimen.x24));
                } else if (errCode == 22042) {
                    ToastUtils2.showToastAtOffset(activity.getApplication(), "订单中有商品信息变化，请重新下单", 0, -getResources().getDimensionPixelOffset(R.dimen.x24));
                }
            }
        });
    }

    @Override
    public void onPayCancel(PayWay payWay, @Nullable Long orderId) {
        // Cancelling shows the same time-limit warning as error code 0 in onPayFailed.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils2.showToastWithOffset(activity.getApplication(), "支付失败，请在限时内完成付款，否则订单会被系统关闭", 0, -getResources().getDimensionPixelOffset(R.dimen.x24));
            }
        });
    }

    @Override
    public void onActivityBackPress(boolean onBackPressed) {
        // Back first closes an open repay popup; only when none is showing does it fall through to
        // host-specific handling.
        if (repayPopup != null && repayPopup.isShowing()) {
            repayPopup.dismiss();
        } else if (activity instanceof MyOrderActivity) {
            super.onActivityBackPress(onBackPressed);
        } else {
            goBack();
        }
    }

    // 显示密码确认 Popup
    private void showPasswordPopup(final OrderPayManager.ConfirmCallback confirmCallback) {
        // A new popup is built on each call. Width -1 is MATCH_PARENT and the height is the y826
        // dimension, anchored at the bottom of rootView.
        View view = View.inflate(activity, R.layout.popup_password_bm, null);
        passwordPopup = new PopupWindow(view, -1, getResources().getDimensionPixelOffset(R.dimen.y826));
        passwordPopup.setFocusable(true);
        passwordPopup.setTouchable(true);
        passwordPopup.setAnimationStyle(R.style.bottom_pop);
        passwordPopup.setOutsideTouchable(true);
        // A background drawable is set so that outside touches can dismiss the popup on platform
        // versions that need one.
        passwordPopup.setBackgroundDrawable(new BitmapDrawable());
        passwordPopup.showAtLocation(rootView, Gravity.BOTTOM,
                0, 0);
        // Dims the whole activity window to 0.7; the dismiss listener below restores 1.
        setWindowAlpha(0.7f);

        //查找控件
        final PasswordEditText passwordEdit = (PasswordEditText) view.findViewById(R.id.pet_password_popuppay);
        PasswordKeyboard keyboard = (PasswordKeyboard) view.findViewById(R.id.pkb_password_popuppay);
        TextView forgetView = (TextView) view.findViewById(R.id.tv_forget_popuppay);
        ImageView backView = (ImageView) view.findViewById(R.id.iv_back_poppay);
        //监听跳转
        forgetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ConfirmCodeActivity.class);
                // The password-change screen is opened with "修改支付密码" as its "changepasswordstype"
                // extra.
                intent.putExtra("changepasswordstype", "修改支付密码");
                startActivity(intent);
            }
        });
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordPopup.dismiss();
            }
        });
        //监听键盘
        passwordEdit.setOnPasswordFullListener(new PasswordEditText.OnPasswordFullListener() {
            @Override
            public void onPasswordFull(String password) {
                // The field is cleared before verifying, so after a wrong password the popup stays
                // open with an empty field for another try.
                passwordEdit.getText().clear();
                verifyPassword(password, confirmCallback);
            }
        });
        keyboard.setOnCustomerKeyboardClickListener(new PasswordKeyboard.OnCustomerKeyboardClickListener() {
            @Override
            public void onKeyClick(String number) {
                passwordEdit.appendText(number);
            }

            @Override
            public void onDeleteClick() {
                passwordEdit.deleteLast();
            }
        });
        passwordPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });

    }

    // 验证密码
    private void verifyPassword(String password, final OrderPayManager.ConfirmCallback confirmCallback) {
        // A 200/200 reply closes the popup and confirms. Code 50122 shows the lock message, and
        // 50121 shows the tries left when that count is above zero, e.g. 2 gives "支付密码错误，您还有2次机会".
        // Other codes show nothing and leave the callback unanswered.
        RetrofitManager.getInstance(RetrofitManager.Status.PASSWORDSET).requestVerifyPassword(buildSignedParams(password), new RetrofitManager.ResultCallback<VerifyPasswordBean>() {
            @Override
            public void onSuccess(Call<VerifyPasswordBean> call, Response<VerifyPasswordBean> response) {
                if (isAdded() && !isDetached()) {
                    if (response.code() == 200 && response.body().getCode() == 200) {
                        passwordPopup.dismiss();
                        confirmCallback.onConfirm();
                    } else if (response.body() != null && response.body().getCode() == 50122) {
                        ToastUtils2.showToastAtOffset((Application) context.getApplicationContext(), getResources().getString(R.string.bm_confirmcode_lock_nocorrect), 0, -getResources().getDimensionPixelOffset(R.dimen.y274));
                    } else if (response.body() != null && response.body().getCode() == 50121) {
                        int leftTryCount = response.body().getData().getLeftTryCount();
                        if (leftTryCount > 0) {
                            String toast = "支付密码错误，您还有" + leftTryCount + "次机会";
                            ToastUtils2.showToastWithOffset((Application) context.getApplicationContext(), toast, 0, -getResources().getDimensionPixelOffset(R.dimen.y284));
                        }
                    }
                }
            }

            @Override
            public void onError(Call<VerifyPasswordBean> call, Throwable t) {
                // Only a network error cancels the pending payment; the password popup itself
                // stays open.
                if (isAdded() && !isDetached()) {
                    confirmCallback.onCancel();
                }
            }
        });
    }

    // 生成签名
    private JSONObject buildSignedParams(final String password) {
        // The signature is computed over userId, password and timestamp. The same three values
        // plus the signature then go into the JSON body.
        HashMap<String, String> params = new HashMap<>();
        // One timestamp is taken and reused, so the signed value and the sent value match.
        long currentTime = System.currentTimeMillis();
        params.put("userId", BeautyUser.userId);
        params.put("password", password);
        params.put("timestamp", String.valueOf(currentTime));
        String confirmSign = SignUtils.sign(params);

        LogUtils2.debug(TAG, "mConfirmSign = " + confirmSign);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", BeautyUser.userId);
            jsonObject.put("password", password);
            jsonObject.put("timestamp", String.valueOf(currentTime));
            jsonObject.put("sign", confirmSign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    //    为了给支付密码弹框加背景
    public void setWindowAlpha(float alpha) {
        // Changes the alpha of the whole activity window, not just the popup's area.
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }

    @Override
    public void onCountdownFinished() {
        // Called by the adapter when the payment countdown ends, so paying is blocked even while
        // the page stays open.
        payButton.setEnabled(false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listener is unregistered and the adapter released, so its countdown cannot call back
        // into a detached fragment.
        orderAdapter.setCountdownListener(null);
        orderAdapter.release();
    }

    // 重新支付方法
    private void pay(int payType) {
        // Type 0 calls payOrder without setting a pay type. Types 1, 2 and 3 set that type and
        // call repayOrder with the same number as a string. Every branch first turns off balance
        // and credit use and sets the order's address id.
        switch (payType) {
            // 首次支付
            case 0:
                paymentManager.setUseBalance(false);
                paymentManager.setUseCredit(false);
                paymentManager.setAddressId(orderDetail.getData().getAddress().getId());
                paymentManager.payOrder(orderDetail.getData().getId());
                break;
            //支付宝支付
            case 1:
                paymentManager.setUseBalance(false);
                paymentManager.setUseCredit(false);
                paymentManager.setAddressId(orderDetail.getData().getAddress().getId());
                paymentManager.setPayType(1);
                paymentManager.repayOrder(orderDetail.getData().getId(), String.valueOf(1));
                break;
            //微信支付
            case 2:
                paymentManager.setUseBalance(false);
                paymentManager.setUseCredit(false);
                paymentManager.setAddressId(orderDetail.getData().getAddress().getId());
                paymentManager.setPayType(2);
                paymentManager.repayOrder(orderDetail.getData().getId(), String.valueOf(2));
                break;
            //一网通支付
            case 3:
                paymentManager.setUseBalance(false);
                paymentManager.setUseCredit(false);
                paymentManager.setAddressId(orderDetail.getData().getAddress().getId());
                paymentManager.setPayType(3);
                paymentManager.repayOrder(orderDetail.getData().getId(), String.valueOf(3));
                break;
            default:
                break;
        }
        // The repay popup is closed after the payment has been started, which also fires its
        // dismiss listener and restores the background.
        if (repayPopup != null) {
            repayPopup.dismiss();
        }
    }

    // 显示重新支付 Popup
    private void showRepayPopup() {
        // A fresh popup is built on each pay tap, and the three checkbox fields are reassigned to
        // the new popup's views.
        repayPopup = new PopupWindow(getContext());
        View popView = layoutInflater.inflate(R.layout.pop_repay_choose, (ViewGroup) rootView, false);
        alipayCheck = (CheckBox) popView.findViewById(R.id.cbox_repay_alipay);
        wechatCheck = (CheckBox) popView.findViewById(R.id.cbox_repay_weichat);
        netpayCheck = (CheckBox) popView.findViewById(R.id.cbox_repay_netpay);
        ImageView backView = (ImageView) popView.findViewById(R.id.img_close_pop_repay);
        LinearLayout alipayLayout = (LinearLayout) popView.findViewById(R.id.layout_order_alipay);
        LinearLayout wechatLayout = (LinearLayout) popView.findViewById(R.id.layout_order_weichat);
        LinearLayout netpayLayout = (LinearLayout) popView.findViewById(R.id.layout_order_netpay);
        View alipayIine = popView.findViewById(R.id.line_order_pay_one);
        View wechatIine = popView.findViewById(R.id.line_order_pay_two);
        // Every method row and divider starts hidden; highlightPayOptions reveals only those
        // listed in defaultPayTypes.
        alipayLayout.setVisibility(View.GONE);
        wechatLayout.setVisibility(View.GONE);
        netpayLayout.setVisibility(View.GONE);
        alipayIine.setVisibility(View.GONE);
        wechatIine.setVisibility(View.GONE);
        int backWidth = (int) getResources().getDimension(R.dimen.x720);
        // Each checkbox's touch area is widened by the x720 dimension on all four sides.
        ClickUtils.expandTouchArea(alipayCheck, backWidth, backWidth, backWidth, backWidth);
        ClickUtils.expandTouchArea(wechatCheck, backWidth, backWidth, backWidth, backWidth);
        ClickUtils.expandTouchArea(netpayCheck, backWidth, backWidth, backWidth, backWidth);
        alipayCheck.setChecked(false);
        wechatCheck.setChecked(false);
        netpayCheck.setChecked(false);
        repayConfirmText = (TextView) popView.findViewById(R.id.txt_repay_confirm_pay);
        repayPopup.setContentView(popView);
        repayPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        repayPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        alipayCheck.setOnCheckedChangeListener(this);
        wechatCheck.setOnCheckedChangeListener(this);
        netpayCheck.setOnCheckedChangeListener(this);
        highlightPayOptions(alipayLayout, wechatLayout, netpayLayout, alipayIine, wechatIine);
        repayPopup.setAnimationStyle(R.style.bottom_pop);
        repayPopup.setOutsideTouchable(true);
        repayPopup.setBackgroundDrawable(new BitmapDrawable());
        repayPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        repayConfirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks are tested in the order Alipay, WeChat, network pay. The loading dialog
                // is shown before pay starts the request, and no checked box only gives a toast.
                if (alipayCheck.isChecked()) {
                    showLoading();
                    pay(1);
                } else if (wechatCheck.isChecked()) {
                    showLoading();
                    pay(2);
                } else if (netpayCheck.isChecked()) {
                    showLoading();
                    pay(3);
                } else {
                    ToastUtils2.showToast(getActivity().getApplication(), "请选择支付方式");
                }
            }

        });
        repayPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                BackgroundAlphaSet.setBackgroundAlpha(getActivity(), BackgroundAlphaSet.Action.DISMISS);
            }
        });
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                repayPopup.dismiss();
            }
        });
    }

    // 根据不同支付方式 设置显示对应ui
    private void highlightPayOptions(LinearLayout alipayLayout, LinearLayout wechatLayout, LinearLayout netpayLayout, View alipayView, View weichatView) {
        // Rows are revealed only when the value matches a known name and PayWayList.mapPayWayList
        // returns true. The first row revealed is pre-checked and sets the confirm text. Since
        // HashMap iteration order is not insertion order, with {ALIPAY, NETPAY} both rows appear
        // but which one is pre-checked depends on hash order.
        boolean choosed = true;
        for (Map.Entry<String, String> entry : defaultPayTypes.entrySet()) {
            if (entry.getValue().equals("ALIPAY") && PayWayList.mapPayWayList(entry.getValue())) {
                alipayLayout.setVisibility(View.VISIBLE);
                alipayView.setVisibility(View.VISIBLE);
                if (choosed) {
                    alipayCheck.setChecked(true);
                    repayConfirmText.setText("支付宝支付¥" + AppVersionUtil.formatMoney(realMoney));
                    choosed = false;
                }
            } else if (entry.getValue().equals("WEICHATPAY") && PayWayList.mapPayWayList(entry.getValue())) {
                wechatLayout.setVisibility(View.VISIBLE);
                weichatView.setVisibility(View.VISIBLE);
                if (choosed) {
                    wechatCheck.setChecked(true);
                    repayConfirmText.setText("微信支付¥" + AppVersionUtil.formatMoney(realMoney));
                    choosed = false;
                }
            } else if (entry.getValue().equals("NETPAY") && PayWayList.mapPayWayList(entry.getValue())) {
                // The network-pay row has no divider of its own to reveal.
                netpayLayout.setVisibility(View.VISIBLE);
                if (choosed) {
                    netpayCheck.setChecked(true);
                    repayConfirmText.setText("一网通支付¥" + AppVersionUtil.formatMoney(realMoney));
                    choosed = false;
                }
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int chId = buttonView.getId();
        // Only presses by the user count, so the setChecked calls made here and in
        // highlightPayOptions do not re-enter this handler. Together the boxes behave like a radio
        // group, and tapping a checked box leaves it checked.
        if (buttonView.isPressed()) {
            if (chId == R.id.cbox_repay_alipay) {
                alipayCheck.setChecked(true);
                wechatCheck.setChecked(false);
                netpayCheck.setChecked(false);
                repayConfirmText.setText("支付宝支付¥" + AppVersionUtil.formatMoney(realMoney));
            } else if (chId == R.id.cbox_repay_weichat) {
                alipayCheck.setChecked(false);
                wechatCheck.setChecked(true);
                netpayCheck.setChecked(false);
                repayConfirmText.setText("微信支付¥" + AppVersionUtil.formatMoney(realMoney));
            } else if (chId == R.id.cbox_repay_netpay) {
                alipayCheck.setChecked(false);
                wechatCheck.setChecked(false);
                netpayCheck.setChecked(true);
                repayConfirmText.setText("一网通支付¥" + AppVersionUtil.formatMoney(realMoney));
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The loading dialog is closed with the view, so a dialog shown by pay or cancel is not
        // left behind.
        dismissLoading();
    }
}
