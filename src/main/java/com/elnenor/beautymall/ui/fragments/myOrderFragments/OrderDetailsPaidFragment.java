/*
 * Shows one paid order in a pull-to-refresh list and runs the actions offered on it: viewing
 * logistics, confirming receipt, picking a refund reason, starting after-sale service and writing
 * a note. loadOrderDetail sends a signed request, and its result feeds both the list adapter and
 * updateDealWithButtons, which builds the bottom action buttons. Clicks from those buttons and
 * from list rows come back through onItemClick and onItemChildEvent. Both read the package id from
 * the clicked view's tag and store it in the shared packageId field, which confirmReceipt reads
 * later. While the refund popup is open, the window background is dimmed by short-lived threads
 * that step a shared alpha value, and fadeId lets a newer fade stop an older one.
 */
package com.elnenor.beautymall.ui.fragments.myOrderFragments;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnenor.beautymall.R;
import com.elnenor.beautymall.adapters.BaseAdapter;
import com.elnenor.beautymall.adapters.CommonViewHolder;
import com.elnenor.beautymall.adapters.PopIAdapter;
import com.elnenor.beautymall.adapters.ShopBagAdapter;
import com.elnenor.beautymall.adapters.myorder.PaidOrderDetailsAdapter;
import com.elnenor.beautymall.bean.RefundBean;
import com.elnenor.beautymall.bean.myorder.OrderDetailBean;
import com.elnenor.beautymall.constant.BeautyUser;
import com.elnenor.beautymall.constant.OrderBtnList;
import com.elnenor.beautymall.http.RetrofitManager;
import com.elnenor.beautymall.manager.orderbtn.OrderButtonStyler;
import com.elnenor.beautymall.ui.activities.AfterSaleTreatmentActivity;
import com.elnenor.beautymall.ui.activities.BeautyMallBaseActivity;
import com.elnenor.beautymall.ui.activities.LogisticsDetailsActivity;
import com.elnenor.beautymall.ui.activities.RefundScheduleActivity;
import com.elnenor.beautymall.ui.activities.beautyNote.OrderNoteActivity;
import com.elnenor.beautymall.ui.activities.goodsDetails.GoodsDetailsActivity;
import com.elnenor.beautymall.ui.fragments.BeautyMallBaseFragment;
import com.elnenor.beautymall.utils.BackgroundAlphaSet;
import com.elnenor.beautymall.utils.EventTracker;
import com.elnenor.beautymall.utils.SignUtils;
import com.elnenor.beautymall.utils.ToastUtils2;
import com.elnenor.beautymall.utils.order.OrderApi;
import com.elnenor.janelogin.AlphaTextView;
import com.elnenor.beautymall.views.BlurOverlay;
import com.elnenor.beautymall.views.listener.ItemButtonClickListener;
import com.elnenor.beautymall.views.irecyclerview.IRecyclerView;
import com.elnenor.beautymall.views.irecyclerview.RefreshListener;
import com.elnenor.hzbeautycommonlib.Statistics.BaseEvent;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The fragment is its own listener for toolbar and dialog clicks, adapter child events, check
 * changes, action-button clicks and pull-to-refresh, so all of these paths share the fields below.
 */
public class OrderDetailsPaidFragment extends BeautyMallBaseFragment implements View.OnClickListener, BaseAdapter.OnItemChildEventListener, ShopBagAdapter.OnCheckChangeListener, ItemButtonClickListener, RefreshListener {
    public static final String TAG = OrderDetailsPaidFragment.class.getSimpleName();
    /**
     * Read from the "paidOrderId" argument in initData and sent with the detail, receipt and
     * refund requests.
     */
    private long orderId;
    /**
     * Reassigned by each dialog initializer, so after initViews it holds the trade-success
     * dialog's root; it is only used while the dialogs are being set up.
     */
    View dialogView;
    private View confirmGoodsButton, cancelGoodsButton;
    BlurOverlay confirmGoodsDialog, tradeSuccessDialog;
    private TextView titleText, tradeSuccessButton;
    private RelativeLayout dealWithLayout, loadingErrLayout;
    private ImageView backButton, errorImage;
    private PaidOrderDetailsAdapter orderAdapter;
    private IRecyclerView recyclerView;
    /**
     * Package id taken from the tag of the last clicked action view; confirmReceipt reads it after
     * the user confirms, so the confirm dialog has to be opened from a tagged button first.
     */
    private Long packageId;
    private OrderDetailBean orderDetail;
    /**
     * Stays true until the first successful load; while true, load failures fill the full-screen
     * error layout, and afterwards they only show a toast over the content already loaded.
     */
    private boolean firstLoad = true;
    private LayoutInflater inflater;
    private RecyclerView refundReasonRecycler;
    private PopIAdapter refundReasonAdapter;
    PopupWindow refundPopup;
    /**
     * Index of the chosen refund reason in the bm_refund_reason array; -1 means none is chosen,
     * and onClick refuses to submit in that case.
     */
    private int refundCause = -1;
    /**
     * Current window background alpha, moved in 0.01 steps between 1.0 and about 0.7 by worker
     * threads; it is volatile because those threads write it while the main thread starts new
     * fades.
     */
    private volatile float alpha = 1.0f;
    /**
     * Each fade captures a fresh value of this counter and stops as soon as the counter moves on,
     * so starting a dim cancels a running undim and the other way round.
     */
    private volatile int fadeId;

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment; fade
     * threads post what == 2 messages here, so the activity background alpha is only changed on
     * that thread.
     */
    private Handler alphaHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    BackgroundAlphaSet.setBackgroundAlpha(activity, (Float) msg.obj);
                    break;
                default:
            }
        }
    };

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated root is kept across onCreateView calls, so a returning fragment reuses its
        // views. The inflater is saved because the button and popup views are inflated later.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_order_details_paid_bm, container, false);
            this.inflater = inflater;
        }

        // Views, data and listeners are set up only while initialized is false.
        if (!initialized) {
            initViews();
            initData();
            initListeners();
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // On the first start the refresh spinner is turned on inside a post, so it runs once the
        // list is laid out. On later starts the state is reset and the detail is fetched again.
        if (!initialized) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.setRefreshing(true);
                }
            });

        } else {
            resetState();
            loadOrderDetail();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page START event here pairs with the END event sent in onPause.
        EventTracker.trackScreenView("P210_B01_M80_P11_L1");
        EventTracker.postPageEvent(BaseEvent.Action.START, "订单详情", getContext(),
                BaseEvent.PagerProperty.FRAGMENT);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventTracker.postPageEvent(BaseEvent.Action.END, "订单详情", getContext(),
                BaseEvent.PagerProperty.FRAGMENT);
    }

    @Override
    protected void initViews() {
        titleText = (TextView) rootView.findViewById(R.id.txt_mall_toolbar_title);
        backButton = (ImageView) rootView.findViewById(R.id.img_mall_toolbar_back);
        backButton.setOnClickListener(this);
        dealWithLayout = (RelativeLayout) rootView.findViewById(R.id.rl_order_detail_deal_with);
        recyclerView = (IRecyclerView) rootView.findViewById(R.id.recycle_order_details_paid);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setOnRefreshListener(this);
        initConfirmDialog();
        initTradeSuccessDialog();
        // The adapter starts without data; setOrderDetail fills it after a successful load.
        orderAdapter = new PaidOrderDetailsAdapter(context, this, null);
        recyclerView.setIAdapter(orderAdapter);
        orderAdapter.setActionListener(this);
        orderAdapter.setClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Rows of view type 3 are treated as goods rows, and position - 1 indexes the
                // order item list, because one row comes before the items: position 1 maps to item
                // 0.
                if (orderAdapter.getItemViewType(position) == 3) {
                    long goodsId = (int) orderDetail.getData().getOrderItemList().get(position - 1).getGoodsId();
                    Bundle bundle = new Bundle();
                    bundle.putLong("goodsId", goodsId);
                    openActivity(GoodsDetailsActivity.class, bundle);
                }
            }
        });
        loadingErrLayout = (RelativeLayout) rootView.findViewById(R.id.rl_loading_err);
        errorImage = (ImageView) loadingErrLayout.findViewById(R.id.im_loading_no_exist);
    }

    private void initConfirmDialog() {
        // Both dialogs are built as overlays inside rootView; their buttons send clicks to this
        // fragment's onClick.
        confirmGoodsDialog = new BlurOverlay.OverlayBuilder()
                .setContext(context)
                .setLayoutId(R.layout.dialog_confirm_goods_bm)
                .setContainerId(R.id.layout_dialog_place_order)
                .setParent((ViewGroup) rootView)
                .build();
        dialogView = confirmGoodsDialog.getRootView();
        confirmGoodsButton = dialogView.findViewById(R.id.txt_confirm_dialog_confirm_goods_bm);
        confirmGoodsButton.setOnClickListener(this);
        cancelGoodsButton = dialogView.findViewById(R.id.txt_cancel_dialog_confirm_goods_bm);
        cancelGoodsButton.setOnClickListener(this);
    }

    private void initTradeSuccessDialog() {
        tradeSuccessDialog = new BlurOverlay.OverlayBuilder()
                .setContext(context)
                .setLayoutId(R.layout.dialog_trade_success_bm)
                .setContainerId(R.id.layout_dialog_trade_success)
                .setParent((ViewGroup) rootView)
                .build();
        dialogView = tradeSuccessDialog.getRootView();
        tradeSuccessButton = (TextView) dialogView.findViewById(R.id.txt_confirm_dialog_trade_success_bm);
        tradeSuccessButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        titleText.setText(getString(R.string.bm_order_details_title));
        Bundle bundle = getArguments();
        // Bundle.getLong returns 0 when the key is absent, and that 0 is then sent as the order
        // id.
        orderId = bundle.getLong("paidOrderId");
    }

    private void loadOrderDetail() {
        // The same timestamp string goes into the signed map and the JSON body, so the server sees
        // exactly the values that were signed.
        String timeStamp = String.valueOf(System.currentTimeMillis());
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", BeautyUser.userId);
        map.put("orderId", String.valueOf(orderId));
        map.put("timestamp", timeStamp);
        // The sign covers userId, orderId and timestamp as strings, while the body carries orderId
        // as a JSON number together with the sign.
        String sign = SignUtils.sign(map);

        JSONObject json = new JSONObject();

        try {
            json.put("userId", BeautyUser.userId);
            json.put("orderId", orderId);
            json.put("timestamp", timeStamp);
            json.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // String.valueOf on the JSONObject gives its JSON text, which is the request body.
        RetrofitManager.getInstance(RetrofitManager.Status.ORDERCENTER).requestOrderDetail(String.valueOf(json), new RetrofitManager.ResultCallback<OrderDetailBean>() {

            @Override
            public void onSuccess(Call<OrderDetailBean> call, Response<OrderDetailBean> response) {
                // Responses that arrive after the fragment is removed are ignored, so no view of a
                // dead fragment is touched.
                if (isAdded() && !isDetached()) {
                    dismissLoading();
                    recyclerView.setRefreshing(false);

                    // Success needs both an HTTP 200 and a body code of 200; any other combination
                    // goes to the failure branch.
                    if ((response.code() == 200) && (response.body().getCode() == 200)) {
                        orderDetail = response.body();
                        // 如果是再次请求，这里原来有错误界面的话要隐藏
                        loadingErrLayout.setVisibility(View.GONE);
                        orderAdapter.setOrderDetail(orderDetail);
                        updateDealWithButtons(orderDetail);
                        // Cleared only here, so failures keep using the error layout until the
                        // order has loaded once.
                        firstLoad = false;
                    } else {
                        // Before any success, a bad response shows the "no network" picture with
                        // the load-failed text; after one, only a toast appears and the old
                        // content stays.
                        if (firstLoad) {
                            TextView errText = (TextView) loadingErrLayout.findViewById(R.id.tv_loading_err);
                            errorImage.setImageResource(R.drawable.bm_pic_nonetwork_g);
                            errText.setText(R.string.bm_loading_failed);
                            loadingErrLayout.setVisibility(View.VISIBLE);
                        } else {
                            ToastUtils2.showOfflineToast(activity.getApplication(), getString(R.string.bm_loading_failed));
                        }
                    }
                }
            }

            @Override
            public void onError(Call<OrderDetailBean> call, Throwable e) {
                if (isAdded() && !isDetached()) {
                    dismissLoading();
                    recyclerView.setRefreshing(false);

                    // A transport error uses the request-error picture and the no-internet text in
                    // the same first-load or toast pattern.
                    if (firstLoad) {
                        TextView textView = (TextView) loadingErrLayout.findViewById(R.id.tv_loading_err);
                        textView.setText(R.string.bm_loading_err_no_internet);
                        errorImage.setImageResource(R.drawable.bm_request_err_g);
                        loadingErrLayout.setVisibility(View.VISIBLE);
                    } else {
                        ToastUtils2.showOfflineToast(activity.getApplication(), getString(R.string.bm_loading_err_no_internet_));
                    }
                }
            }
        });
    }

    /**
     * Receipt is confirmed through getPackageDetail for the current orderId and packageId.
     * packageId holds whatever tag the last action button carried when onItemClick ran. Only an
     * HTTP 200 whose body has code 200 and isSuccess() proceeds; anything else shows the failure
     * toast.
     */
    private void confirmReceipt() {
        new OrderApi().getPackageDetail(orderId, packageId, new OrderApi.OrderCallback<OrderDetailBean>() {
            @Override
            public void onSuccess(Call<OrderDetailBean> call, Response<OrderDetailBean> response) {
                if (!isAdded() || isDetached()) {
                    return;
                }
                // A receipt counts as confirmed only when the HTTP code, the body code and
                // isSuccess all agree.
                if (response.code() == 200 && response.body().getCode() == 200 && response.body().isSuccess()) {

                    confirmGoodsDialog.hide();
                    // The callback is registered right after hide(); when the hide finishes,
                    // onHideEnd shows the trade-success dialog and reloads the detail so the new
                    // order state and buttons appear.
                    confirmGoodsDialog.setCallback(new BlurOverlay.OverlayCallback() {
                        @Override
                        public void onShowStart() {

                        }

                        @Override
                        public void onHideEnd() {
                            tradeSuccessDialog.showOverFragment(OrderDetailsPaidFragment.this);
                            // The callback removes itself, so a later cancel of the confirm dialog
                            // does not open the trade-success dialog again.
                            confirmGoodsDialog.setCallback(null);
                            confirmGoodsDialog.clearCallback();
                            resetState();
                            loadOrderDetail();

                        }
                    });
                    // The receipt click is tracked only when the server accepted it.
                    EventTracker.trackElementClick("P210_B01_M80_P11_L1_F03");
                } else {
                    // The failure toast is moved up by the x24 dimension.
                    ToastUtils2.showToastWithOffset((Application) context.getApplicationContext(), "确认收货失败,请重新操作!", 0,
                            -getResources().getDimensionPixelOffset(R.dimen.x24));
                }
            }

            @Override
            public void onError(Call<OrderDetailBean> call, Throwable e) {
                if (!isAdded() || isDetached()) {
                    return;
                } else {
                    ToastUtils2.showToastWithOffset((Application) context.getApplicationContext(), "确认收货失败,请重新操作!", 0,
                            -getResources().getDimensionPixelOffset(R.dimen.x24));
                }
            }
        });
    }

    /**
     * The bottom area depends on the loaded detail. For example, one package with two mapped
     * button codes gives two buttons, while two packages or an empty button list hide the area.
     */
    private void updateDealWithButtons(OrderDetailBean orderDetail) {
        // 只有单包裹且有操作按钮时才显示底部操作区域
        if (orderDetail.getData().getPackageList() != null && orderDetail.getData().getPackageList().size() == 1) {
            if (orderDetail.getData().getPackageList().get(0).getBtnList().size() > 0) {
                dealWithLayout.setVisibility(View.VISIBLE);
                final LinearLayout buttons = (LinearLayout) rootView.findViewById(R.id.ll_order_detail_deal_with);
                // The buttons are rebuilt from scratch on every load, so a reload replaces the old
                // buttons instead of adding duplicates.
                buttons.removeAllViews();
                List<OrderDetailBean.DataBean.BtnListBean> btnListBeanList = orderDetail.getData().getPackageList().get(0).getBtnList();
                for (int i = 0; i < btnListBeanList.size(); i++) {
                    String buttonCode = btnListBeanList.get(i).getCode();
                    // Only codes that mappingOrderBtnList accepts for the order-detail page get a
                    // button; other codes are skipped.
                    if (OrderBtnList.mappingOrderBtnList(buttonCode, OrderBtnList.OrderBtnType.ORDER_DETAIL)) {
                        View btnItemView = inflater.inflate(R.layout.btn_status_bm, null, false);
                        final AlphaTextView tvBtnStatus = (AlphaTextView) btnItemView.findViewById(R.id.tv_order_details_check_logistics);
                        // The tag is the single package's id; onItemClick reads it back into
                        // packageId.
                        tvBtnStatus.setTag(this.orderDetail.getData().getPackageList().get(0).getId());
                        tvBtnStatus.setText(btnListBeanList.get(i).getTitle());//改变按钮的文字
                        buttons.addView(btnItemView);
                        OrderButtonStyler
                                .getInstance()
                                .applyStyle(OrderBtnList.OrderBtnType.ORDER_DETAIL, tvBtnStatus, buttonCode);
                        // getButtonCode turns the string code into the number that onItemClick
                        // switches on (for example 2 opens the confirm dialog), and that number is
                        // passed as the listener's "position".
                        tvBtnStatus.setOnClickListener(new ButtonClickListener(this, tvBtnStatus, OrderButtonStyler.getInstance().getButtonCode(buttonCode)));
                    }
                }
            } else {
                dealWithLayout.setVisibility(View.GONE);
            }
        } else {
            dealWithLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 把订单操作按钮的点击转发给 ItemButtonClickListener
     */
    public static class ButtonClickListener implements View.OnClickListener {
        ItemButtonClickListener listener;
        View view;
        int position;

        public ButtonClickListener(ItemButtonClickListener listener, View view, int position) {
            this.listener = listener;
            this.view = view;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            listener.onItemClick(v, position);
        }
    }


    @Override
    protected void initListeners() {
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One handler serves the toolbar, both overlay dialogs and the refund popup, and picks the
        // action by view id.
        int viewId = v.getId();
        if (viewId == R.id.img_mall_toolbar_back) {
            goBack();
        } else if (viewId == R.id.txt_cancel_dialog_confirm_goods_bm) {
            confirmGoodsDialog.hide();
        } else if (viewId == R.id.txt_confirm_dialog_confirm_goods_bm) {
            confirmReceipt();
        } else if (viewId == R.id.tv_refund_reason_commit) {
            // The commit view's tag is the package id set in showRefundPopup. No request is sent
            // until a reason is chosen or while the tag is missing.
            Long id = (Long) v.getTag();
            if (refundCause != -1) {
                if (id != null) {
                    requestRefund(id);
                }
            }
        } else if (viewId == R.id.tv_refund_reason_cancle) {
            refundPopup.dismiss();
        } else if (viewId == R.id.txt_confirm_dialog_trade_success_bm) {
            tradeSuccessDialog.hide();
        }
    }

    /**
     * The sign covers orderId, refundCause, userId, packageId and timestamp as strings. In the
     * body, packageId is sent as a string and orderId and refundCause as numbers.
     */
    private void requestRefund(long packageId) {
        String timeStamp = String.valueOf(System.currentTimeMillis());
        HashMap<String, String> map = new HashMap<>();
        map.put("orderId", String.valueOf(orderId));
        map.put("refundCause", String.valueOf(refundCause));
        map.put("userId", BeautyUser.userId);
        map.put("packageId", String.valueOf(packageId));
        map.put("timestamp", timeStamp);
        String sign = SignUtils.sign(map);

        JSONObject json = new JSONObject();

        try {
            json.put("orderId", orderId);
            json.put("userId", BeautyUser.userId);
            json.put("timestamp", timeStamp);
            json.put("refundCause", refundCause);
            json.put("packageId", String.valueOf(packageId));
            json.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RetrofitManager.getInstance(RetrofitManager.Status.ORDERCENTER).requestRefund(String.valueOf(json), new RetrofitManager.ResultCallback<RefundBean>() {

            @Override
            public void onSuccess(Call<RefundBean> call, Response<RefundBean> response) {
                if (isAdded() && !isDetached()) {
                    // On success the popup is dismissed, which starts the undim fade. The
                    // after-sale page then opens marked as goods not delivered, with the customer
                    // phone from the loaded detail.
                    if ((response.code() == 200) && (response.body().getCode() == 200) && response.body().isSuccess()) {
                        refundPopup.dismiss();
                        EventTracker.trackElementClick("P210_B01_M80_P11_L1_F00");
                        Bundle bundle = new Bundle();
                        bundle.putString("IS_DELIVER_GOODS", "NOT_DELIVER_GOODS");
                        bundle.putString("RETURN_SERVICE_PHONE", orderDetail.getData().getCustomerPhone());
                        openActivity(AfterSaleTreatmentActivity.class, bundle);
                    } else {
                        // Any other response keeps the popup open and shows the apply-failed
                        // toast.
                        ToastUtils2.showOfflineToast((Application) context.getApplicationContext(), getString(R.string.bm_apply_after_failed));
                    }
                }
            }

            @Override
            public void onError(Call<RefundBean> call, Throwable e) {
                if (isAdded() && !isDetached()) {
                    ToastUtils2.showOfflineToast((Application) context.getApplicationContext(), getString(R.string.bm_loading_err_no_internet_));
                }
            }
        });
    }

    private void showRefundPopup(final long packageId) {
        // A single PopupWindow is created lazily and reused; its content view is inflated afresh
        // on every show.
        if (refundPopup == null) {
            refundPopup = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // The dismiss listener is set again on each show; every dismissal, whether by cancel,
        // outside touch or a successful refund, starts a fade back to full alpha.
        refundPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The new fade id stops any dim still running. The thread then raises alpha by
                // 0.01 every 4 ms until it reaches 1, which takes roughly 30 steps after a full
                // dim to 0.7.
                final int fade = ++fadeId;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (alpha < 1 && fade == fadeId) {
                            try {
                                Thread.sleep(4);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // Checked again after the sleep, so a fade that was replaced during
                            // the sleep sends no further step.
                            if (fade != fadeId) {
                                break;
                            }
                            // The new alpha is computed on the worker thread and sent as a boxed
                            // Float; alphaHandler applies it on its own thread.
                            Message msg = alphaHandler.obtainMessage();
                            msg.what = 2;
                            alpha = alpha + 0.01f;
                            msg.obj = alpha;
                            alphaHandler.sendMessage(msg);
                        }
                    }
                }).start();
            }
        });

        View refundView = inflater.inflate(R.layout.order_detail_pop_bm, null, false);
        refundReasonRecycler = (RecyclerView) refundView.findViewById(R.id.order_detail_pop_refund_reason);
        refundReasonRecycler.setLayoutManager(new LinearLayoutManager(context));
        String[] list = context.getResources().getStringArray(R.array.bm_refund_reason);
        // The reason adapter is kept across shows, and only its selection is reset below.
        if (refundReasonAdapter == null) {
            refundReasonAdapter = new PopIAdapter(list, context);
        }
        // The previous choice is cleared on every show, so a reason picked in an earlier popup
        // cannot be submitted without picking again.
        refundCause = -1;
        refundReasonRecycler.setAdapter(refundReasonAdapter);
        refundReasonAdapter.setSelectedPosition(refundCause);
        final AlphaTextView commitText = (AlphaTextView) refundView.findViewById(R.id.tv_refund_reason_commit);
        // The package id is boxed into a Long tag, which onClick reads back with a Long cast.
        commitText.setTag(packageId);
        commitText.setOnClickListener(this);
        // The commit button stays grey and unclickable until a reason is picked;
        // setClickable(false) comes after setOnClickListener, so it is not undone by it.
        commitText.setBackgroundResource(R.color.bm_color_33aaaaaa);
        commitText.setClickable(false);
        refundReasonAdapter.setClickListener(new PopIAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, CommonViewHolder holder, int position) {
                // The picked row index becomes refundCause, which is sent as the refund reason,
                // and the commit button turns pink and clickable.
                refundCause = position;
                commitText.setBackgroundResource(R.color.bm_color_f5808e);
                commitText.setClickable(true);
            }
        });
        ImageView cancelImg = (ImageView) refundView.findViewById(R.id.tv_refund_reason_cancle);
        cancelImg.setOnClickListener(this);
        refundPopup.setContentView(refundView);
        refundPopup.setFocusable(true);
        // A background drawable together with outside-touchable lets a touch outside the popup
        // dismiss it, which also runs the undim fade.
        refundPopup.setBackgroundDrawable(new BitmapDrawable());
        refundPopup.setOutsideTouchable(true);
        refundPopup.setTouchable(true);
        refundPopup.setAnimationStyle(R.style.bottom_pop);
        // The popup is shown at the bottom of the page's root layout.
        refundPopup.showAtLocation((View) rootView.findViewById(R.id.layout_order_details_paid),
                Gravity.BOTTOM, 0, 0);
        // The dim fade gets a new id, which stops any undim still running, then lowers alpha by
        // 0.01 every 4 ms while it is above 0.7.
        final int fade = ++fadeId;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (alpha > 0.7f && fade == fadeId) {
                    try {
                        Thread.sleep(4);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (fade != fadeId) {
                        break;
                    }
                    Message msg = alphaHandler.obtainMessage();
                    msg.what = 2;
                    alpha = alpha - 0.01f;
                    msg.obj = alpha;
                    alphaHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    @Override
    public void onRefresh() {
        loadOrderDetail();
    }

    @Override
    public void onItemClick(View v, int position) {
        Bundle bundle = new Bundle();
        packageId = (Long) v.getTag();
        switch (position) {
            // 查看物流
            case 1:
                // 判断该订单有没有物流信息
                if (orderDetail.getData().getOrderLogistics() != null && orderDetail.getData().getOrderLogistics().getNumber() != null || orderDetail.getData().getHaiTaoAudit() != null) {
                    // 单包裹跳转去到物流页面
                    if (orderDetail.getData().getPackageList().size() == 1) {
                        EventTracker.trackElementClick("P210_B01_M80_P11_L1_F02");
                        bundle.putString("ORDER_ID", String.valueOf(orderDetail.getData().getId()));
                        // The HaiTao flag carries the order type only when the status is 1;
                        // otherwise it is 0.
                        if (orderDetail.getData().getStatus() == 1) {
                            bundle.putInt("orderDrtailHaitaoFlag", orderDetail.getData().getOrderType());
                        } else {
                            bundle.putInt("orderDrtailHaitaoFlag", 0);
                        }
                        bundle.putString("PACKAGEID", String.valueOf(packageId));
                        openActivity(LogisticsDetailsActivity.class, bundle);
                    }
                } else {
                    // Without logistics info, a multi-package order still opens the logistics page
                    // with flag 0, while a single package or a missing package list shows a toast
                    // instead.
                    if (orderDetail.getData().getPackageList() != null && orderDetail.getData().getPackageList().size() != 1) {
                        bundle.putString("ORDER_ID", String.valueOf(orderDetail.getData().getId()));
                        bundle.putString("PACKAGEID", String.valueOf(packageId));
                        bundle.putInt("orderDrtailHaitaoFlag", 0);
                        openActivity(LogisticsDetailsActivity.class, bundle);
                    } else {
                        ToastUtils2.showToastAtOffset((Application) context.getApplicationContext(), getString(R.string.bm_no_order_logistics), 0,
                                -(int) getResources().getDimension(R.dimen.x24));
                    }
                }
                break;
            // 确认收货
            case 2:
                // Only the dialog opens here; the request is sent by confirmReceipt when its
                // confirm button is tapped, using the packageId stored above.
                confirmGoodsDialog.showOverFragment(this);
                break;
            // 退货售后
            case 4:
                showRefundPopup(packageId);
                break;
            // 退货
            case 5:
                // The after-sale form is pushed into container_order with the package and order
                // ids as arguments.
                ApplyAfterFragment applyAfterFragment = new ApplyAfterFragment();
                // 传包裹ID和订单ID
                bundle.putLong("SALE_AFTER_PCAKAGEID", packageId);
                bundle.putLong("SALE_AFTER_ORDERID", orderId);
                applyAfterFragment.setArguments(bundle);
                addFragment(R.id.container_order, applyAfterFragment, "ApplyAfterFragment");
                EventTracker.trackElementClick("P210_B01_M80_P11_L1_F01");
                break;
            case 6:
                // The after-sale page opens marked as goods delivered; the phone is added only
                // when present.
                bundle.putString("IS_DELIVER_GOODS", "YES_DELIVER_GOODS");
                if (orderDetail.getData().getCustomerPhone() != null) {
                    bundle.putString("RETURN_SERVICE_PHONE", orderDetail.getData().getCustomerPhone());
                }
                // 告诉页面不需要结束当前页面
                bundle.putBoolean("IS_NEED_FINISH_PAGE_FOR_YES_DELIVER_GOODS", false);
                openActivity(AfterSaleTreatmentActivity.class, bundle);
                break;
            // 写笔记
            case 8:
                // A note is opened only for a nonzero package id; the order and package ids go to
                // the note activity, followed by the base activity's enter transition.
                if (packageId != 0) {
                    Intent intent = new Intent(getActivity(), OrderNoteActivity.class);
                    intent.putExtra("orderIdToNote", orderDetail.getData().getId());
                    intent.putExtra("packageid_to_note", packageId);
                    startActivity(intent);
                    ((BeautyMallBaseActivity) getActivity()).overridePendingTransitionEnter();
                }
                break;
            default:
        }
    }

    @Override
    public void onCheckChanged(int position, CompoundButton buttonView, boolean isChecked) {
        // The toast reflects the button's current checked state and the row position.
        if (buttonView.isChecked()) {
            Toast.makeText(context, "选中了" + position, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "取消选中了" + position, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onItemChildEvent(View v, int position, int eventType) {
        Bundle bundle = new Bundle();
        // packageId changes only when the tag is a Long; other tags keep the previous value.
        if (v.getTag() instanceof Long) {
            packageId = (Long) v.getTag();
        }
        switch (eventType) {
            //  退货售后
            case 1:
                // Event 1 opens the refund schedule for the package id taken from the tag.
                if (v.getTag() instanceof Long) {
                    bundle.putString("PACKAGE_ITEM_ID", String.valueOf((Long) v.getTag()));
                    openActivity(RefundScheduleActivity.class, bundle);
                }
                break;
            // 物流状态
            case 2:
                // 判断该订单有没有物流信息
                if (orderDetail.getData().getOrderLogistics() != null && orderDetail.getData().getOrderLogistics().getNumber() != null || orderDetail.getData().getHaiTaoAudit() != null) {
                    EventTracker.trackElementClick("P210_B01_M80_P11_L1_F02");
                    if (orderDetail.getData().getPackageList().size() == 1) {
                        bundle.putString("ORDER_ID", String.valueOf(orderDetail.getData().getId()));
                        if (orderDetail.getData().getStatus() == 1) {
                            bundle.putInt("orderDrtailHaitaoFlag", orderDetail.getData().getOrderType());
                        } else {
                            bundle.putInt("orderDrtailHaitaoFlag", 0);
                        }
                        bundle.putString("PACKAGEID", String.valueOf(packageId));
                        openActivity(LogisticsDetailsActivity.class, bundle);
                    } else if (orderDetail.getData().getPackageList().size() != 1) {
                        bundle.putString("ORDER_ID", String.valueOf(orderDetail.getData().getId()));
                        bundle.putString("PACKAGEID", String.valueOf(packageId));
                        bundle.putInt("orderDrtailHaitaoFlag", 0);
                        openActivity(LogisticsDetailsActivity.class, bundle);
                    }
                } else {
                    ToastUtils2.showToastAtOffset((Application) context.getApplicationContext(), getString(R.string.bm_no_order_logistics), 0,
                            -(int) getResources().getDimension(R.dimen.x24));

                }
                break;
            // 联系客服
            case 3:
                // Event 3 does nothing when no customer phone is loaded.
                if (orderDetail.getData().getCustomerPhone() != null) {
                    bundle.putString("IS_DELIVER_GOODS", "YES_DELIVER_GOODS");
                    bundle.putString("RETURN_SERVICE_PHONE", orderDetail.getData().getCustomerPhone());
                    // 告诉页面不需要结束当前页面
                    bundle.putBoolean("IS_NEED_FINISH_PAGE_FOR_YES_DELIVER_GOODS", false);
                    openActivity(AfterSaleTreatmentActivity.class, bundle);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityBackPress(boolean isSwipeBack) {
        // Back closes the confirm dialog first, then the trade-success dialog; normal back
        // handling runs only when neither is showing.
        if (confirmGoodsDialog != null && confirmGoodsDialog.isShowing()) {
            confirmGoodsDialog.hide();
        } else if (tradeSuccessDialog != null && tradeSuccessDialog.isShowing()) {
            tradeSuccessDialog.hide();
        } else {
            super.onActivityBackPress(isSwipeBack);
        }
    }

    @Override
    public void onDestroyView() {
        // Only the loading indicator is dismissed; rootView is kept for reuse in the next
        // onCreateView.
        super.onDestroyView();
        dismissLoading();
    }
}
