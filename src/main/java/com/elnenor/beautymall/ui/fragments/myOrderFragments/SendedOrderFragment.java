/*
 * Shows the signed-in user's orders that match status filter 3 as a paged list, with
 * pull-to-refresh and load-more, and runs a confirm-receipt flow over two blur overlays.
 * onCreateView builds the list, the adapter and both overlays once. loadOrders fetches 20 orders
 * per page and either replaces the list (DOWN) or appends to it (UP), using the shared pageNum and
 * firstLoad state. An order button stores selectedOrder and packageId, and confirmReceipt reads
 * them later, so a button click must come before a confirmation. Page 1 is reloaded on later
 * starts, after a trade-success acknowledgement and when a RefreshEvent for page 3 arrives.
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
import android.widget.TextView;
import android.widget.Toast;

import com.elnenor.beautymall.R;
import com.elnenor.beautymall.adapters.myorder.PaidOrderAdapter;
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

/**
 * The fragment is its own listener for the overlay buttons, the adapter's item and button clicks,
 * pull-to-refresh and load-more, so all of these callbacks share the fields below.
 */
public class SendedOrderFragment extends BeautyMallBaseFragment implements
        View.OnClickListener, PaidOrderAdapter.PaidOrderButtonListener,
        PaidOrderAdapter.PaidOrderItemListener, LoadMoreListener2, RefreshListener {
    private IRecyclerView recyclerView;
    private PaidOrderAdapter adapter;
    private TextView cancelButton, confirmButton;
    private IntegrationFooterView footerView;
    private BlurOverlay confirmGoodsDialog;
    private BlurOverlay tradeSuccessDialog;
    private TextView tradeSuccessButton;
    /**
     * Set by onButtonClick and read by confirmReceipt, so it holds whichever order's button was
     * tapped last.
     */
    private MyOrder.DataBean.RowsBean selectedOrder;
    /**
     * The id of the package at the tapped item position. It is sent with the receipt confirmation
     * and passed to the note screen.
     */
    private long packageId;
    /**
     * One-based page index. onLoadMore raises it before a request, and each failure path lowers it
     * again for UP loads, so a retry asks for the same page.
     */
    private int pageNum = 1;
    /**
     * Each overlay init reassigns this field, so after setup it points at the trade-success
     * overlay's root. It is only used while the overlays are being set up.
     */
    private View dialogView;
    /**
     * Stays true until the first successful response. Failures before that use the full-screen
     * result states, and later failures use a footer error and a toast.
     */
    private boolean firstLoad = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in rootView, so a recreated view returns the same hierarchy
        // instead of inflating again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_unsend_orders_bm, container, false);
        }
        // Setup runs only while initialized is false. A recreated view reuses the existing list,
        // listeners and dialogs.
        if (!initialized) {
            initRecyclerView();
            startRefreshing();
            initListeners();
            initConfirmGoodsDialog();
            initTradeSuccessDialog();
        }
        return rootView;
    }

    protected void initRecyclerView() {
        recyclerView = (IRecyclerView) rootView.findViewById(R.id.recycle_unsend_order);
        footerView = (IntegrationFooterView) recyclerView.getLoadMoreFooterView();
        recyclerView.setOnRefreshListener(this);
        recyclerView.setOnLoadMoreListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts with null data and gets rows only when a page loads in loadOrders.
        adapter = new PaidOrderAdapter(activity, null, this);
        recyclerView.setIAdapter(adapter);
        recyclerView.addItemDecoration(new TopSpaceDecoration(((int) getResources().getDimension(R.dimen.x1))));
    }

    private void initConfirmGoodsDialog() {
        // The overlay is parented to MyOrderActivity's container, so this cast requires the host
        // activity to be a MyOrderActivity.
        confirmGoodsDialog = new BlurOverlay.OverlayBuilder()
                .setContext(activity)
                .setLayoutId(R.layout.dialog_confirm_goods_bm)
                .setContainerId(R.id.layout_dialog_place_order)
                .setParent(((MyOrderActivity) activity).getContainer())
                .build();
        // The confirm overlay's cancel and confirm buttons both route to onClick, which tells them
        // apart by view id.
        dialogView = confirmGoodsDialog.getRootView();
        cancelButton = (TextView) dialogView.findViewById(R.id.txt_cancel_dialog_confirm_goods_bm);
        cancelButton.setOnClickListener(this);
        confirmButton = (TextView) dialogView.findViewById(R.id.txt_confirm_dialog_confirm_goods_bm);
        confirmButton.setOnClickListener(this);
    }

    private void initTradeSuccessDialog() {
        tradeSuccessDialog = new BlurOverlay.OverlayBuilder()
                .setContext(activity)
                .setLayoutId(R.layout.dialog_trade_success_bm)
                .setContainerId(R.id.layout_dialog_trade_success)
                .setParent(((MyOrderActivity) activity).getContainer())
                .build();
        dialogView = tradeSuccessDialog.getRootView();
        tradeSuccessButton = (TextView) dialogView.findViewById(R.id.txt_confirm_dialog_trade_success_bm);
        tradeSuccessButton.setOnClickListener(this);
    }

    @Override
    protected void startRefreshing() {
        recyclerView.setRefreshing(true);
    }

    @Override
    protected void initListeners() {
        adapter.setButtonClickListener(this);
        adapter.setItemClickListener(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindRootView(view);
        // The fragment is unregistered only in onDestroy, so a recreated view would register it
        // twice without this check, and EventBus throws on a second registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // On the first start nothing is posted. Each later start reloads page 1 after a 400 ms
        // delay posted on the list view.
        if(initialized) {
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reloadOrders();
                }
            }, 400);
        }

    }

    /**
     * Shows the loading indicator, then restarts from page 1 and replaces the current rows.
     */
    private void reloadOrders(){
        showLoading();
        pageNum = 1;
        loadOrders(ActionState.DOWN);

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onRefresh() {
        // Hides the footer so a stale end or error status does not show while page 1 reloads.
        footerView.setStatus(IntegrationFooterView.Status.GONE);
        pageNum = 1;
        loadOrders(ActionState.DOWN);
    }

    @Override
    public void onLoadMore() {
        // Loads only when the footer allows it and the list already has rows. For example, pageNum
        // 1 becomes 2 and requests orders 21 to 40.
        if (footerView.canLoadMore() && adapter.getItemCount() > 0) {
            footerView.setStatus(IntegrationFooterView.Status.LOADING);
            pageNum++;
            loadOrders(ActionState.UP);
        }
    }

    private void loadOrders(final ActionState actionState) {
        OrderApi orderApi = new OrderApi();
        // Arguments are user id, page, page size 20 and status 3. The user id string is parsed to
        // a long, which throws if it is not numeric.
        orderApi.listOrders(Long.parseLong(BeautyUser.userId), pageNum, 20, 3, new OrderApi.OrderCallback<MyOrder>() {
            @Override
            public void onSuccess(Call<MyOrder> call, Response<MyOrder> response) {
                // Callbacks that arrive after the fragment has left its activity are dropped
                // before any view or resource is touched.
                if (isDetached() || !isAdded()) return;
                dismissLoading();
                // Both the HTTP status and the body's own code must be 200. The HTTP check runs
                // first, so the body is read only on an HTTP 200.
                if (response.code() == 200 && response.body().getCode() == 200) {
                    showHttpResult(HttpResult.SUCCESSED);
                    MyOrder myOrder = response.body();
                    List<MyOrder.DataBean.RowsBean> orders = myOrder.getData().getRows();
                    int total = myOrder.getData().getTotal();
                    adapter.setTotal(total);
                    // Load-more is switched off when the server reports no orders at all.
                    recyclerView.setLoadMoreEnabled(total == 0 ? false : true);
                    switch (actionState) {
                        case DOWN:
                            adapter.setData(orders);
                            recyclerView.setRefreshing(false);
                            // A first page holding every order gets an end footer. For example,
                            // total 2 with 4 items gives VISIBLE_END, and total 3 with 5 items
                            // gives THE_END. Totals above 20 leave the footer hidden so paging can
                            // continue.
                            if (orders.size() == total) {
                                int currentOrderCounts = countOrderItems(orders);
                                footerView.setStatus((total <= 3 && currentOrderCounts < 5) ? IntegrationFooterView.Status.VISIBLE_END : IntegrationFooterView.Status.THE_END);
                            } else {
                                footerView.setStatus(IntegrationFooterView.Status.GONE);
                            }
                            break;
                        case UP:
                            // A non-empty page is appended. An empty page with a non-zero total
                            // marks the end. A null list or a total of 0 hides the footer.
                            if (orders != null && orders.size() > 0) {
                                footerView.setStatus(IntegrationFooterView.Status.GONE);
                                adapter.addData(orders);
                            } else if (orders != null && orders.size() == 0 && total != 0) {
                                footerView.setStatus(IntegrationFooterView.Status.THE_END);
                            } else {
                                footerView.setStatus(IntegrationFooterView.Status.GONE);
                            }
                            break;
                    }
                    firstLoad = false;
                } else {
                    // On a server-side failure an UP load gives back its page increment. The first
                    // load ever shows the full-page failure, and later loads show a footer error
                    // with a toast.
                    if (actionState == ActionState.UP) pageNum--;
                    recyclerView.setRefreshing(false);
                    if (firstLoad) {
                        showHttpResult(HttpResult.LOADINGFAILED);
                    } else {
                        footerView.setStatus(IntegrationFooterView.Status.ERROR);
                        showHttpResult(HttpResult.LOADINGFAILEDTOAST);
                    }
                }
            }

            @Override
            public void onError(Call<MyOrder> call, Throwable t) {
                // The page is restored before the detach check, so pageNum stays consistent even
                // when the result is dropped.
                if (actionState == ActionState.UP) pageNum--;
                if (isDetached() || !isAdded()) return;
                dismissLoading();
                recyclerView.setRefreshing(false);
                footerView.setStatus(IntegrationFooterView.Status.ERROR);
                if (firstLoad) {
                    showHttpResult(HttpResult.NOINTERNET);
                }else{
                    showHttpResult(HttpResult.OFFLINETOAST);
                }

            }
        });
    }

    @Override
    public void onItemClick(View v, int orderPosition, MyOrder.DataBean.RowsBean order, long orderId, PaidOrderAdapter.ORDERTYPE orderType) {
        // Opens the order detail in R.id.container_order, passing the order id under the key
        // "paidOrderId".
        OrderDetailsPaidFragment orderDetailsPaidFragment = new OrderDetailsPaidFragment();
        Bundle args = new Bundle();
        args.putLong("paidOrderId", orderId);
        orderDetailsPaidFragment.setArguments(args);
        addFragment(R.id.container_order, orderDetailsPaidFragment, OrderDetailsPaidFragment.TAG);
    }

    @Override
    public void onButtonClick(View v, int orderPosition, int orderItemPosition, final MyOrder.DataBean.RowsBean order) {
        // The package is picked by indexing the order's package list with the item position, so
        // that position must be within the list.
        MyOrder.DataBean.RowsBean.PackageListBean packageListBean = order.getPackageList().get(orderItemPosition);
        packageId = packageListBean.getId();
        selectedOrder = order;
        String tag = (String) v.getTag();
        // refund and after-sale buttons need no action here
        if (TextUtils.equals(tag, "btn_logistics")) {
            // Logistics always uses the first package's id. An id of 0 means there is no tracking
            // to show, so a toast raised by the x24 dimension appears instead.
            if(order.getPackageList().get(0).getId()!=0){
                Bundle bundle = new Bundle();
                bundle.putString("ORDER_ID", String.valueOf(order.getId()));
                bundle.putString("PACKAGEID",String.valueOf(order.getPackageList().get(0).getId()));
                openActivity(LogisticsDetailsActivity.class, bundle);
            }else{
                ToastUtils2.showToastAtOffset(activity.getApplication(), getString(R.string.bm_no_order_logistics), Toast.LENGTH_SHORT,-getResources().getDimensionPixelOffset(R.dimen.x24));
            }
        } else if (TextUtils.equals(tag, "btn_confirm")) {
            // This only shows the overlay. The request is sent when its confirm button reaches
            // onClick.
            confirmGoodsDialog.showOverActivity(getActivity());
        } else if (TextUtils.equals(tag, "btn_view_details")) {
            OrderDetailsPaidFragment orderDetailsPaidFragment = new OrderDetailsPaidFragment();
            Bundle args = new Bundle();
            args.putLong("paidOrderId", order.getId());
            orderDetailsPaidFragment.setArguments(args);
            addFragment(R.id.container_order, orderDetailsPaidFragment, OrderDetailsPaidFragment.TAG);
        } else if (TextUtils.equals(tag, "btn_comment") || TextUtils.equals(tag, "btn_commented")) {
            openOrderNote(order, packageId);
        }
    }

    /**
     * Passes the order id and package id as extras, then applies the enter transition, which
     * requires the host activity to be a BeautyMallBaseActivity.
     */
    private void openOrderNote(MyOrder.DataBean.RowsBean order, Long packageId) {
        Intent intent = new Intent(getActivity(), OrderNoteActivity.class);
        intent.putExtra("orderIdToNote", order.getId());
        intent.putExtra("packageid_to_note", packageId);
        startActivity(intent);
        ((BeautyMallBaseActivity) getActivity()).overridePendingTransitionEnter();
    }

    /**
     * Sums the item counts over all orders. For example, orders with 2 and 3 items give 5, which
     * feeds the footer choice in loadOrders.
     */
    private int countOrderItems(List<MyOrder.DataBean.RowsBean> orders) {
        int count = 0;
        for (MyOrder.DataBean.RowsBean order : orders) {
            count += order.getOrderItemList().size();
        }
        return count;
    }

    /**
     * UP appends the next page after load-more, and DOWN replaces the list with page 1.
     */
    private enum ActionState {UP, DOWN}

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.txt_cancel_dialog_confirm_goods_bm) {
            confirmGoodsDialog.hide();
        } else if (v.getId() == R.id.txt_confirm_dialog_confirm_goods_bm) {
            confirmReceipt();
        } else if (v.getId() == R.id.txt_confirm_dialog_trade_success_bm) {
            tradeSuccessDialog.hide();
            // After the user acknowledges the trade-success overlay, page 1 is fetched again to
            // show the confirmed receipt.
            pageNum = 1;
            loadOrders(ActionState.DOWN);
            showLoading();
        }
    }

    /**
     * Sends the stored order and package ids. On a fully successful reply the confirm overlay
     * hides, and its hide-end callback then shows the trade-success overlay. Any other reply or an
     * error shows a failure toast and leaves the confirm overlay open.
     */
    private void confirmReceipt() {
        OrderApi orderApi = new OrderApi();
        orderApi.getPackageDetail(selectedOrder.getId(), packageId, new OrderApi.OrderCallback<OrderDetailBean>() {
            @Override
            public void onSuccess(Call<OrderDetailBean> call, Response<OrderDetailBean> response) {
                if (!isAdded() || isDetached()) return;
                // Success requires HTTP 200, a body code of 200 and the body's success flag, all
                // three together.
                if (response.code() == 200 && response.body().getCode() == 200 && response.body().isSuccess()) {
                    OrderDetailBean bean = response.body();
                    if (bean.isSuccess()) {
                        EventTracker.trackElementClick("P210_B01_M80_P10_L1_F02");
                        confirmGoodsDialog.hide();
                        confirmGoodsDialog.setCallback(new BlurOverlay.OverlayCallback() {
                            @Override
                            public void onShowStart() {

                            }

                            @Override
                            public void onHideEnd() {
                                // After showing the success overlay, the callback removes itself,
                                // so later hides of the confirm overlay do not reopen the success
                                // overlay.
                                tradeSuccessDialog.showOverActivity(getActivity());
                                confirmGoodsDialog.setCallback(null);
                                confirmGoodsDialog.clearCallback();
                            }
                        });
                    }

                } else {
                    ToastUtils2.showToastWithOffset((Application) activity.getApplicationContext(), "确认收货失败,请重新操作!", Toast.LENGTH_SHORT,-getResources().getDimensionPixelOffset(R.dimen.x24));
                }
            }

            @Override
            public void onError(Call<OrderDetailBean> call, Throwable t) {
                if (!isAdded() || isDetached()) {
                    return;
                }
                ToastUtils2.showToastWithOffset((Application) activity.getApplicationContext(), "确认收货失败,请重新操作!", Toast.LENGTH_SHORT,-getResources().getDimensionPixelOffset(R.dimen.x24));
            }
        });
    }

    /**
     * Adds spaceTop pixels above the row at layout position 0 only. Every other row keeps the
     * offsets set by the superclass call.
     */
    private class TopSpaceDecoration extends RecyclerView.ItemDecoration {
        int spaceTop;

        public TopSpaceDecoration(int space) {
            spaceTop = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            //只给第一个条目设置顶部间距
            if (parent.getLayoutManager().getPosition(view) == 0) {
                outRect.top = spaceTop;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses the loading indicator so it does not stay on screen after this view is gone.
        dismissLoading();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the registration in onViewCreated, so the fragment keeps
        // receiving events while its view is recreated.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void isNeedSwip(RefreshEvent refreshEvent){
        if(refreshEvent.getPage() == 3){
            reloadOrders();
        }
    }
}
