/*
 * Shows the signed-in user's orders in a paged, pull-to-refresh IRecyclerView filled by
 * OrderApi.listOrders, with a page counter that load-more moves up and failures move back down.
 * Each order's buttons, identified by view tag, open detail fragments, logistics, note screens, or
 * one of three BlurOverlay dialogs (confirm receipt, trade success, cancel order) parented to the
 * MyOrderActivity container, so the host activity must be a MyOrderActivity. A button press first
 * records selectedOrder and selectedPackageId, which the later dialog confirmation reads. The
 * fragment registers with EventBus in onViewCreated and unregisters in onDestroy, and it reloads
 * page 1 when MyOrderFragment posts RefreshEvent(0).
 */
package com.elnenor.beautymall.ui.fragments.myOrderFragments;

import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnenor.beautymall.R;
import com.elnenor.beautymall.adapters.myorder.PaidOrderAdapter;
import com.elnenor.beautymall.bean.myorder.CancelOrder;
import com.elnenor.beautymall.bean.myorder.MyOrder;
import com.elnenor.beautymall.bean.myorder.OrderDetailBean;
import com.elnenor.beautymall.bean.myorder.RefreshEvent;
import com.elnenor.beautymall.constant.BeautyUser;
import com.elnenor.beautymall.ui.activities.BeautyMallBaseActivity;
import com.elnenor.beautymall.ui.activities.LogisticsDetailsActivity;
import com.elnenor.beautymall.ui.activities.MyOrderActivity;
import com.elnenor.beautymall.ui.activities.beautyNote.OrderNoteActivity;
import com.elnenor.beautymall.ui.fragments.BeautyMallBaseFragment;
import com.elnenor.beautymall.utils.EventTracker;
import com.elnenor.beautymall.utils.ToastUtils2;
import com.elnenor.beautymall.utils.order.OrderApi;
import com.elnenor.beautymall.views.BlurOverlay;
import com.elnenor.beautymall.views.irecyclerview.IRecyclerView;
import com.elnenor.beautymall.views.irecyclerview.IntegrationFooterView;
import com.elnenor.beautymall.views.irecyclerview.LoadMoreListener2;
import com.elnenor.beautymall.views.irecyclerview.RefreshListener;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class PaidOrderFragment extends BeautyMallBaseFragment implements View.OnClickListener,
        PaidOrderAdapter.PaidOrderButtonListener, PaidOrderAdapter.PaidOrderItemListener, LoadMoreListener2,RefreshListener {
    public static final String TAG = PaidOrderFragment.class.getSimpleName();

    private IRecyclerView recyclerView;
    private PaidOrderAdapter orderAdapter;
    /**
     * 1-based page sent to listOrders. It is reset to 1 for every DOWN load, raised by onLoadMore,
     * and lowered again when an UP load fails.
     */
    private int page = 1;

    private RelativeLayout loadErrorLayout;
    private TextView loadErrorText;
    private IntegrationFooterView loadMoreFooter;


    private BlurOverlay confirmGoodsDialog;
    /**
     * Holds the root of whichever of the two dialogs was built last, which is the trade-success
     * dialog once onCreateView has run.
     */
    private View dialogView;
    private TextView cancelGoodsButton;
    private TextView confirmGoodsButton;
    private BlurOverlay tradeSuccessDialog;
    private TextView tradeSuccessConfirmButton;
    /**
     * Set in onButtonClick before any dialog opens. confirmReceipt reads it together with
     * selectedPackageId.
     */
    private MyOrder.DataBean.RowsBean selectedOrder;
    private long selectedPackageId;

    private BlurOverlay cancelOrderDialog;
    private View cancelOrderDialogView;
    private TextView cancelOrderConfirmButton;
    private TextView cancelOrderCancelText;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_paid_order_bm, container, false);
        }
        if (!initialized) {
            initViews();
            initTitle();
            initListeners();
            // The dialog builders cast activity to MyOrderActivity, so they throw
            // ClassCastException under any other host.
            initGoodsDialogs();
            initTradeSuccessDialog();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindRootView(view);
        // EventBus throws when the same subscriber registers twice, and onViewCreated runs again
        // each time the view is recreated, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void initViews() {
        recyclerView = (IRecyclerView) rootView.findViewById(R.id.recycle_paid_order);
        loadMoreFooter = (IntegrationFooterView) recyclerView.getLoadMoreFooterView();
        loadErrorLayout = (RelativeLayout) rootView.findViewById(R.id.rl_loading_err);
        loadErrorText = (TextView) loadErrorLayout.findViewById(R.id.tv_loading_err);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOnRefreshListener(this);
        recyclerView.setOnLoadMoreListener(this);
        // The adapter starts with no data, and the first DOWN load supplies it through setData.
        orderAdapter = new PaidOrderAdapter(activity, null, this);
        recyclerView.setIAdapter(orderAdapter);
        // The x1 dimension is the top gap added above the first row only (see
        // ItemSpaceDecoration).
        recyclerView.addItemDecoration(new ItemSpaceDecoration((int) getResources().getDimension(R.dimen.x1)));

    }

    @Override
    protected void initTitle() {

        // Shows the refresh indicator from the first display onward. Every completed load, success
        // or failure, turns it off.
        recyclerView.setRefreshing(true);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs only when the base class's initialized flag is set. The reload is posted 400 ms
        // later on the list's view, so it executes on the main thread after the view settles.
        if (initialized) {
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshFirstPage();
                }
            }, 400);

        }
    }

    /**
     * Shows the loading dialog, which the load callbacks dismiss.
     */
    private void refreshFirstPage() {
        showLoading();
        page = 1;
        loadOrders(ActionState.DOWN);
    }

    @Override
    protected void initListeners() {
        orderAdapter.setButtonClickListener(this);
        orderAdapter.setItemClickListener(this);
    }

    private void initGoodsDialogs() {
        // The builder chain gives the overlay its layout, the container view inside that layout,
        // and the activity container it is drawn over.
        confirmGoodsDialog = new BlurOverlay.OverlayBuilder()
                .setContext(activity)
                .setLayoutId(R.layout.dialog_confirm_goods_bm)
                .setContainerId(R.id.layout_dialog_place_order)
                .setParent(((MyOrderActivity) activity).getContainer())
                .build();
        dialogView = confirmGoodsDialog.getRootView();
        cancelGoodsButton = (TextView) dialogView.findViewById(R.id.txt_cancel_dialog_confirm_goods_bm);
        cancelGoodsButton.setOnClickListener(this);
        confirmGoodsButton = (TextView) dialogView.findViewById(R.id.txt_confirm_dialog_confirm_goods_bm);
        confirmGoodsButton.setOnClickListener(this);
    }

    private void initTradeSuccessDialog() {
        tradeSuccessDialog = new BlurOverlay.OverlayBuilder()
                .setContext(activity)
                .setLayoutId(R.layout.dialog_trade_success_bm)
                .setContainerId(R.id.layout_dialog_trade_success)
                .setParent(((MyOrderActivity) activity).getContainer())
                .build();
        dialogView = tradeSuccessDialog.getRootView();
        tradeSuccessConfirmButton = (TextView) dialogView.findViewById(R.id.txt_confirm_dialog_trade_success_bm);
        tradeSuccessConfirmButton.setOnClickListener(this);
    }

    private boolean firstLoad = true;
    /**
     * Set false after the first successful response. Until then a failure shows a full-page error
     * state; after that it shows a toast and the footer ERROR state instead.
     */
    private void loadOrders(final ActionState state) {
        OrderApi orderApi = new OrderApi();
        // Long.parseLong throws NumberFormatException when BeautyUser.userId is not a number.
        orderApi.listOrders(Long.parseLong(BeautyUser.userId), page, 20, 0, new OrderApi.OrderCallback<MyOrder>() {
            @Override
            public void onSuccess(Call<MyOrder> call, Response<MyOrder> response) {
                // The response can arrive after the fragment has been removed. Returning here
                // keeps the callback from touching views or resources that are no longer attached.
                if (isDetached() || !isAdded()) return;
                dismissLoading();
                // Both the HTTP status and the code inside the response body must be 200. Anything
                // else takes the failure branch below.
                if (response.code() == 200 && response.body().getCode() == 200) {
                    showHttpResult(HttpResult.SUCCESSED);
                    MyOrder myOrder = response.body();
                    List<MyOrder.DataBean.RowsBean> orders = myOrder.getData().getRows();
                    int total = myOrder.getData().getTotal();
                    orderAdapter.setTotal(total);


                    // A total of 0 means there are no orders, so load-more is turned off.
                    recyclerView.setLoadMoreEnabled(total != 0);
                    switch (state) {
                        case DOWN:
                            orderAdapter.setData(orders);

                            recyclerView.setRefreshing(false);
                            // This applies only when the first page already holds every order.
                            // With at most 3 orders and fewer than 5 items the footer shows
                            // VISIBLE_END, otherwise THE_END. For example, 2 orders of 2 items
                            // each (4 items) gives VISIBLE_END, and 3 orders of 2 items each (6
                            // items) gives THE_END. When more pages remain, the footer is cleared
                            // so more pages can load.
                            if(orders.size() == total){
                                int countItems = countOrderItems(orders);
                                loadMoreFooter.setStatus(total <= 3 && countItems < 5? IntegrationFooterView.Status.VISIBLE_END : IntegrationFooterView.Status.THE_END);
                            } else {
                                loadMoreFooter.setStatus(IntegrationFooterView.Status.GONE);
                            }
                            break;
                        case UP:
                            // A non-empty page is appended. An empty page while total is non-zero
                            // means the list ran past the last order, so the footer shows THE_END.
                            // A null page or a total of 0 hides the footer.
                            if (orders != null && orders.size() > 0) {
                                loadMoreFooter.setStatus(IntegrationFooterView.Status.GONE);
                                orderAdapter.addData(orders);
                            } else if (orders != null && orders.size() == 0 && total != 0) {
                                loadMoreFooter.setStatus(IntegrationFooterView.Status.THE_END);
                            } else
                                loadMoreFooter.setStatus(IntegrationFooterView.Status.GONE);
                            break;
                    }

                    firstLoad = false;

                } else {
                    // Undoes the increment made in onLoadMore so a retry asks for the same page.
                    // For example, if loading page 3 fails, page returns to 2 and the next
                    // load-more requests 3 again.
                    if (state == ActionState.UP) page--;
                    recyclerView.setRefreshing(false);
                    if(firstLoad){
                        showHttpResult(HttpResult.LOADINGFAILED);
                    }else{
                        loadMoreFooter.setStatus(IntegrationFooterView.Status.ERROR);
                        showHttpResult(HttpResult.LOADINGFAILEDTOAST);
                    }

                }
            }

            @Override
            public void onError(Call<MyOrder> call, Throwable t) {
                if (isDetached() || !isAdded()) return;
                dismissLoading();
                // Unlike the server-failure branch, a network error sets the footer to ERROR even
                // on the first load.
                if (state == ActionState.UP) page--;
                recyclerView.setRefreshing(false);
                loadMoreFooter.setStatus(IntegrationFooterView.Status.ERROR);
                if(firstLoad){
                    showHttpResult(HttpResult.NOINTERNET);
                }else{
                    showHttpResult(HttpResult.OFFLINETOAST);
                }
            }
        });
    }

    /**
     * Sums the item-list sizes across all orders. For example, orders with 1, 2 and 2 items give
     * 5.
     */
    private int countOrderItems(List<MyOrder.DataBean.RowsBean> orders){
        int countItems = 0;
        for (MyOrder.DataBean.RowsBean order : orders) {
            countItems = countItems + order.getOrderItemList().size();
        }
        return countItems;
    }

    @Override
    public void onItemClick(View parent, int position, MyOrder.DataBean.RowsBean order, long clickedGoodsId, PaidOrderAdapter.ORDERTYPE orderType) {

        // UNPAY opens the unpaid detail and PAID opens the paid detail keyed by the clicked goods
        // id. Every other type is ignored.
        switch (orderType) {
            case UNPAY:
                showUnpaidOrderDetail(order);
                break;
            case PAID:
                OrderDetailsPaidFragment paidFragment = new OrderDetailsPaidFragment();
                Bundle paidOrderBundle = new Bundle();
                paidOrderBundle.putLong("paidOrderId",clickedGoodsId);
                paidFragment.setArguments(paidOrderBundle);
                addFragment(R.id.container_order, paidFragment,OrderDetailsPaidFragment.TAG);
                break;
            default:
                break;
        }
    }

    private void showUnpaidOrderDetail(MyOrder.DataBean.RowsBean order){
        // A combined order (getOrdersNum above 1) shows a toast, and its detail is still opened.
        if (order.getOrdersNum() > 1) {
            Toast.makeText(getActivity().getApplication(), "这是一个组合订单", Toast.LENGTH_SHORT).show();
        }
        Bundle bundle = new Bundle();
        // The unpaid detail fragment receives getOrdersId under "unpaidOrderGoods" and is added
        // into R.id.container_order.
        bundle.putLong("unpaidOrderGoods", order.getOrdersId());
        OrderDetailsUnpaidFragment detailsUnpaidFragment = new OrderDetailsUnpaidFragment();
        detailsUnpaidFragment.setArguments(bundle);
        addFragment(R.id.container_order, detailsUnpaidFragment, OrderDetailsUnpaidFragment.TAG);
    }

    @Override
    public void onButtonClick(View view, int position, int packagePosition, MyOrder.DataBean.RowsBean order) {

        // Both values are recorded before the tag is checked, so every button, including the ones
        // with no action, overwrites the previous selection.
        selectedPackageId = order.getPackageList().get(packagePosition).getId();
        selectedOrder = order;
        String btnTag = (String) view.getTag();
        if (TextUtils.equals(btnTag, "btn_refund")) {
            // no action for this button
        } else if (TextUtils.equals(btnTag, "btn_logistics")) {
            // Logistics always uses the first package, not packagePosition. A package id of 0 is
            // treated as having no logistics and shows a toast instead.
            if (order.getPackageList().get(0).getId() != 0) {
                Bundle bundle = new Bundle();
                bundle.putString("ORDER_ID", String.valueOf(order.getId()));
                bundle.putString("PACKAGEID", String.valueOf(order.getPackageList().get(0).getId()));
                openActivity(LogisticsDetailsActivity.class, bundle);
            } else {
                ToastUtils2.showToastAtOffset(activity.getApplication(), getString(R.string.bm_no_order_logistics), Toast.LENGTH_SHORT, -getResources().getDimensionPixelOffset(R.dimen.x24));
            }
        } else if (TextUtils.equals(btnTag, "btn_confirm")) {
            // Only the dialog opens here. The receipt request is sent by confirmReceipt when the
            // dialog's confirm button is pressed.
            confirmGoodsDialog.showOverActivity(getActivity());
        } else if (TextUtils.equals(btnTag, "btn_after_sale")) {
            // no action for this button
        } else if (TextUtils.equals(btnTag, "btn_after_sale_processing")) {
            // no action for this button
        } else if (TextUtils.equals(btnTag, "btn_refunded")) {
            // no action for this button
        } else if (TextUtils.equals(btnTag, "btn_pay")) {
            showUnpaidOrderDetail(order);
        } else if (TextUtils.equals(btnTag, "btn_cancel")) {

            // The cancel dialog is built on first use and reused after that.
            if(cancelOrderDialog == null)
            initCancelDialog();

            // The order to cancel is carried as a tag on the confirm-goods button. The cancel
            // dialog's confirm listener reads it back and casts it to Long.
            confirmGoodsButton.setTag(order.getOrdersId());
            cancelOrderDialog.showOverActivity(getActivity());
        } else if (TextUtils.equals(btnTag, "btn_view_details")) {
            OrderDetailsPaidFragment paidFragment = new OrderDetailsPaidFragment();
            Bundle paidOrderBundle = new Bundle();
            // Unlike onItemClick's PAID case, which passes the clicked goods id, this passes the
            // order id under the same "paidOrderId" key.
            paidOrderBundle.putLong("paidOrderId",order.getId());
            paidFragment.setArguments(paidOrderBundle);
            addFragment(R.id.container_order, paidFragment,OrderDetailsPaidFragment.TAG);
        } else if(TextUtils.equals(btnTag, "btn_comment")){
            openOrderNote(order, selectedPackageId);
        } else if(TextUtils.equals(btnTag, "btn_commented")){
            openOrderNote(order, selectedPackageId);
        }
    }

    /**
     * The parameter shadows the selectedPackageId field and is passed unchanged as the
     * "packageid_to_note" extra.
     */
    private void openOrderNote(MyOrder.DataBean.RowsBean order, Long selectedPackageId) {
        Intent intent = new Intent(getActivity(), OrderNoteActivity.class);
        intent.putExtra("orderIdToNote", order.getId());
        intent.putExtra("packageid_to_note", selectedPackageId);
        startActivity(intent);
        ((BeautyMallBaseActivity)getActivity()).overridePendingTransitionEnter();
    }

    @Override
    public void onClick(View v) {
        // Handles the confirm-goods and trade-success dialog buttons. The cancel dialog uses the
        // same layout ids, but its buttons have their own listeners, so they never reach this
        // method.
        if (v.getId() == R.id.txt_cancel_dialog_confirm_goods_bm) {
            confirmGoodsDialog.hide();
        } else if (v.getId() == R.id.txt_confirm_dialog_confirm_goods_bm) {

            confirmReceipt();
        } else if (v.getId() == R.id.txt_confirm_dialog_trade_success_bm) {
            tradeSuccessDialog.hide();
            // After a successful receipt the list reloads from page 1 so the order shows its new
            // state.
            page = 1;
            loadOrders(ActionState.DOWN);
            loadingDialog.show();
        }
    }

    private void initCancelDialog() {
        cancelOrderDialog = new BlurOverlay.OverlayBuilder()
                .setContext(activity)
                .setLayoutId(R.layout.dialog_confirm_goods_bm)
                .setContainerId(R.id.layout_dialog_place_order)
                .setParent(((MyOrderActivity) activity).getContainer())
                .build();
        cancelOrderDialogView = cancelOrderDialog.getRootView();
        ((TextView) cancelOrderDialogView.findViewById(R.id.txt_question_dialog_place_order)).setText("确认要取消这个订单吗？");
        cancelOrderConfirmButton = (TextView) cancelOrderDialogView.findViewById(R.id.txt_confirm_dialog_confirm_goods_bm);
        cancelOrderCancelText = (TextView) cancelOrderDialogView.findViewById(R.id.txt_cancel_dialog_confirm_goods_bm);

        cancelOrderCancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelOrderDialog.hide();
            }
        });
        cancelOrderConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelOrder(((Long)confirmGoodsButton.getTag()).longValue());
                // The loading dialog shown here is dismissed by cancelOrder's failure paths or,
                // after a success, by the reload's callbacks.
                showLoading();
            }
        });

    }

    private void cancelOrder(long id) {
        OrderApi cancelApi = new OrderApi();
        cancelApi.cancelOrder(id, Long.parseLong(BeautyUser.userId), new OrderApi.OrderCallback<CancelOrder>() {
            @Override
            public void onSuccess(Call<CancelOrder> call, Response<CancelOrder> response) {
                // The dialog closes whatever the outcome. Only a success (HTTP and body code both
                // 200) reloads page 1.
                cancelOrderDialog.hide();
                if (response.code() == 200 && response.body().getCode() == 200) {
                    CancelOrder confirmReceipt = response.body();
                    page = 1;
                    loadOrders(ActionState.DOWN);
                } else {
                    dismissLoading();
                }
            }

            @Override
            public void onError(Call<CancelOrder> call, Throwable t) {
                cancelOrderDialog.hide();
                dismissLoading();
            }
        });

    }

    private void confirmReceipt() {
        OrderApi orderApi = new OrderApi();
        // Sends the ids recorded by the last onButtonClick.
        orderApi.getPackageDetail(selectedOrder.getId(), selectedPackageId,
                new OrderApi.OrderCallback<OrderDetailBean>() {
                    @Override
                    public void onSuccess(Call<OrderDetailBean> call, Response<OrderDetailBean> response) {
                        if (!isAdded() || isDetached()) return;
                        // A failed request or a false isSuccess shows a toast and the confirm
                        // dialog stays open.
                        if (response.code() == 200 && response.body().getCode() == 200 && response.body().isSuccess()) {
                            OrderDetailBean orderDetailBean = response.body();
                            if (orderDetailBean.isSuccess()) {
                                EventTracker.trackElementClick("P210_B01_M80_P10_L1_F02");
                                confirmGoodsDialog.hide();
                                // The trade-success dialog opens only when the confirm dialog
                                // finishes hiding. The callback then removes itself so later hides
                                // of the confirm dialog do not reopen it.
                                confirmGoodsDialog.setCallback(new BlurOverlay.OverlayCallback() {
                                    @Override
                                    public void onShowStart() {

                                    }

                                    @Override
                                    public void onHideEnd() {
                                        tradeSuccessDialog.showOverFragment(PaidOrderFragment.this);
                                        confirmGoodsDialog.setCallback(null);
                                        confirmGoodsDialog.clearCallback();
                                    }
                                });
                            }
                        } else {
                            ToastUtils2.showToastWithOffset((Application) activity.getApplicationContext(), "确认收货失败,请重新操作!", Toast.LENGTH_SHORT, -getResources().getDimensionPixelOffset(R.dimen.x24));
                        }
                    }

                    @Override
                    public void onError(Call<OrderDetailBean> call, Throwable t) {
                        if (!isAdded() || isDetached()) return;
                        ToastUtils2.showToastWithOffset((Application) activity.getApplicationContext(), "确认收货失败,请重新操作!", Toast.LENGTH_SHORT, -getResources().getDimensionPixelOffset(R.dimen.x24));
                    }
                });
        }

    @Override
    public void onRefresh() {
        // The footer is cleared before reloading, so an END or ERROR state from earlier loads does
        // not block load-more on the fresh list.
        loadMoreFooter.setStatus(IntegrationFooterView.Status.GONE);
        page = 1;
        loadOrders(ActionState.DOWN);
    }

    @Override
    public void onLoadMore() {
        // Skipped while the footer is not in a state that allows loading, or while the list is
        // empty. The page is raised before the request, and a failed request lowers it again.
        if (loadMoreFooter.canLoadMore() && orderAdapter.getItemCount() > 0) {
            loadMoreFooter.setStatus(IntegrationFooterView.Status.LOADING);
            page++;
            loadOrders(ActionState.UP);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onActivityBackPress(boolean isSoftKeyBack) {
        // Back closes an open confirm dialog first, then an open trade-success dialog, and only
        // otherwise falls through to the default back handling.
        if (confirmGoodsDialog.isShowing()) {
            confirmGoodsDialog.hide();
        } else if(tradeSuccessDialog.isShowing()){
            tradeSuccessDialog.hide();
        } else{
            super.onActivityBackPress(isSoftKeyBack);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses any loading dialog still shown so it does not outlive the view.
        dismissLoading();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Delivered on the main thread. Page 0 is this fragment's tab index in MyOrderFragment, so
     * only that tab's swipes reload this list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void isNeedSwip(RefreshEvent mEvent) {
        if (mEvent.getPage() == 0) {
            refreshFirstPage();
        }
    }

    /**
     * Adds spacing above the item at layout position 0 only, leaving the other rows unchanged.
     */
    private class ItemSpaceDecoration   extends RecyclerView.ItemDecoration {



        int spacing;

        public ItemSpaceDecoration(int space) {

            spacing = space;

        }  @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            super.getItemOffsets(outRect, view, parent, state);

            if (parent.getLayoutManager().getPosition(view) == 0)

            {outRect.top = spacing;}

        }

    }

    /**
     * DOWN replaces the list with page 1, and UP appends the next page.
     */
    private enum ActionState{
        UP, DOWN
    }

}
