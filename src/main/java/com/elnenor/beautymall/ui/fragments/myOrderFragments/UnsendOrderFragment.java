/*
 * Shows the signed-in user's orders, fetched with 2 as the fourth listOrders argument, in a
 * pull-to-refresh, paged list through PaidOrderAdapter, and routes taps on orders and their
 * buttons. The first refresh, pull-down, load-more, a delayed reload in onStart and a RefreshEvent
 * for page 2 all lead to loadOrders, which shares pageIndex and firstLoad with them. pageIndex is
 * reset to 1 for a first-page load, raised before a next-page load and lowered if that load fails.
 * Feedback goes through showHttpResult, and firstLoad decides whether a failure gets a full-screen
 * result or a toast. Taps open the paid-order details, the logistics screen or the order note
 * screen.
 */
package com.elnenor.beautymall.ui.fragments.myOrderFragments;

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
import android.widget.Toast;

import com.elnenor.beautymall.R;
import com.elnenor.beautymall.adapters.myorder.PaidOrderAdapter;
import com.elnenor.beautymall.bean.myorder.MyOrder;
import com.elnenor.beautymall.bean.myorder.RefreshEvent;
import com.elnenor.beautymall.constant.BeautyUser;
import com.elnenor.beautymall.ui.activities.BeautyMallBaseActivity;
import com.elnenor.beautymall.ui.activities.LogisticsDetailsActivity;
import com.elnenor.beautymall.ui.activities.beautyNote.OrderNoteActivity;
import com.elnenor.beautymall.ui.fragments.BeautyMallBaseFragment;
import com.elnenor.beautymall.utils.ToastUtils2;
import com.elnenor.beautymall.utils.order.OrderApi;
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

public class UnsendOrderFragment extends BeautyMallBaseFragment implements PaidOrderAdapter.PaidOrderButtonListener, PaidOrderAdapter.PaidOrderItemListener, LoadMoreListener2, RefreshListener {


    private IRecyclerView recyclerView;
    private IntegrationFooterView footerView;
    private PaidOrderAdapter adapter;
    /**
     * The order whose button was last tapped; it is set in onButtonClick together with mPackageId.
     */
    private MyOrder.DataBean.RowsBean rowsBean;
    /**
     * Id of the package at the tapped position, later passed to the note screen.
     */
    private long mPackageId;
    /**
     * 1-based page number for list requests; the refresh, load-more and failure paths all change
     * it.
     */
    private int pageIndex = 1;
    /**
     * True until the first successful response; it decides whether a failure is shown full-screen
     * or as a toast.
     */
    private boolean firstLoad = true;


    private enum ActionState {
        UP, DOWN
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated once and kept. Setup runs only while the base class's initialized
        // flag is false.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_unsend_orders_bm, container, false);
        }
        if (!initialized) {
            initView();
            beginRefresh();
            initListener();
        }
        return rootView;
    }

    @Override
    protected void initView() {
        recyclerView = rootView.findViewById(R.id.recycle_unsend_order);
        footerView = (IntegrationFooterView) recyclerView.getLoadMoreFooterView();
        recyclerView.setOnRefreshListener(this);
        recyclerView.setOnLoadMoreListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Starts empty; rows arrive through setData on the first successful DOWN load.
        adapter = new PaidOrderAdapter(activity, null, this);
        recyclerView.setIAdapter(adapter);
        recyclerView.addItemDecoration(new UnsendOrderItemDecoration((int) getResources().getDimension(R.dimen.x1)));

    }

    @Override
    protected void beginRefresh() {
        recyclerView.setRefreshing(true);
    }

    @Override
    protected void initListener() {
        // Registers this fragment for taps on order buttons and, below, for taps on whole orders.
        adapter.setButtonClickListener((PaidOrderAdapter.PaidOrderButtonListener) this);
        adapter.setItemClickListener(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindRootView(view);
        // The check stops a second registration when the view is rebuilt. The registration lasts
        // until onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs only once the base class marks the fragment initialized. The reload is posted on
        // the list view and runs 400 ms later.
        if (initialized) {
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reloadData();
                }
            }, 400);
        }

    }

    /**
     * Shows the loader and replaces the list with page 1.
     */
    private void reloadData() {
        showLoading();
        pageIndex = 1;
        loadOrders(ActionState.DOWN);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRefresh() {
        // Clears an earlier end or error footer and reloads page 1.
        footerView.setStatus(IntegrationFooterView.Status.GONE);
        pageIndex = 1;
        loadOrders(ActionState.DOWN);
    }

    @Override
    public void onLoadMore() {
        // Fetches the next page only when the footer allows it and something is already listed.
        // loadOrders lowers the page number again on failure.
        if (footerView.canLoadMore() && adapter.getItemCount() > 0) {
            footerView.setStatus(IntegrationFooterView.Status.LOADING);
            pageIndex = pageIndex + 1;
            loadOrders(ActionState.UP);
        }
    }


    private void loadOrders(final ActionState actionState) {
        // Asks for 20 rows per page. The fourth argument 2 matches the page number isNeedSwip
        // accepts.
        new OrderApi().listOrders(Long.parseLong(BeautyUser.userId), pageIndex, 20, 2, new OrderApi.OrderCallback<MyOrder>() {


            @Override
            public void onSuccess(Call<MyOrder> call, Response<MyOrder> response) {
                // Returns before touching views, resources or the loader if the fragment left its
                // activity while the request was running.
                if (isDetached() || !isAdded()) {
                    return;
                }
                dismissLoading();
                // Both the HTTP status and the code in the body must be 200.
                if (response.code() == 200 && response.body().getCode() == 200) {
                    showHttpResult(HttpResult.SUCCESSED);
                    MyOrder orders = response.body();
                    List<MyOrder.DataBean.RowsBean> rows = orders.getData().getRows();
                    int total = orders.getData().getTotal();
                    adapter.setTotal(total);
                    // When there are no orders at all, load-more is switched off.
                    recyclerView.setLoadMoreEnabled(total == 0 ? false : true);
                    switch (actionState) {


                        case DOWN:
                            adapter.setData(rows);
                            recyclerView.setRefreshing(false);
                            // When this page holds the whole result, the footer shows an end
                            // marker. For example, 2 orders with 2 and 2 items give 4, so
                            // VISIBLE_END; 4 orders give THE_END whatever their item count. A
                            // partial page leaves the footer GONE so more pages can load.
                            if (rows.size() == total) {
                                int count = countOrderItems(rows);
                                footerView.setStatus(total <= 3 && count < 5 ? IntegrationFooterView.Status.VISIBLE_END : IntegrationFooterView.Status.THE_END);
                            } else {
                                footerView.setStatus(IntegrationFooterView.Status.GONE);
                            }
                            break;
                        case UP:
                            // A non-empty page is appended. An empty page when orders exist means
                            // the end was reached, so the footer shows THE_END.
                            if (rows != null && rows.size() > 0) {
                                footerView.setStatus(IntegrationFooterView.Status.GONE);
                                adapter.addData(rows);
                            } else if (rows != null && rows.size() == 0) {
                                if (total != 0) {
                                    footerView.setStatus(IntegrationFooterView.Status.THE_END);
                                } else {
                                    footerView.setStatus(IntegrationFooterView.Status.GONE);
                                }
                            } else {
                                footerView.setStatus(IntegrationFooterView.Status.GONE);
                            }
                            break;
                        default:
                            break;
                    }

                    // From now on, failures keep the list and report through the footer and a
                    // toast.
                    firstLoad = false;
                } else {
                    // Restores the page number so a retry asks for the same page. For example, a
                    // failed page 2 sets it back to 1, and the next load-more asks for 2 again.
                    if (actionState == ActionState.UP) {
                        pageIndex = pageIndex - 1;
                    }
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
            public void onError(Call<MyOrder> call, Throwable throwable) {
                // Rolled back before the detached check, so the page number is restored even when
                // the callback returns early.
                if (actionState == ActionState.UP) {
                    pageIndex = pageIndex - 1;
                }
                if (isDetached() || !isAdded()) {
                    return;
                }
                dismissLoading();
                recyclerView.setRefreshing(false);
                // Network failures always set the footer to ERROR; firstLoad only chooses between
                // the full-screen NOINTERNET result and a toast.
                footerView.setStatus(IntegrationFooterView.Status.ERROR);
                if (firstLoad) {
                    showHttpResult(HttpResult.NOINTERNET);
                } else {
                    showHttpResult(HttpResult.OFFLINETOAST);
                }
            }
        });
    }


    @Override
    public void onItemClick(View view, int orderPosition, MyOrder.DataBean.RowsBean rowsBean, long id, PaidOrderAdapter.ORDERTYPE orderUntypeill) {
        // A tap on a whole order opens the details fragment with the id under "paidOrderId", added
        // to the activity's order container.
        OrderDetailsPaidFragment fragment = new OrderDetailsPaidFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("paidOrderId", id);
        fragment.setArguments(bundle);
        addFragment(R.id.container_order, fragment, OrderDetailsPaidFragment.TAG);
    }


    @Override
    public void onButtonClick(View v, int state, int position, MyOrder.DataBean.RowsBean rowsBean) {

        // Here position indexes the order's package list, so the stored id is the tapped
        // package's. It is stored before the tag is checked, whatever the tag.
        mPackageId = rowsBean.getPackageList().get(position).getId();
        this.rowsBean = rowsBean;
        String tag = (String) v.getTag();
        if (TextUtils.equals(tag, "btn_refund")) {
        } else if (TextUtils.equals(tag, "btn_logistics")) {
            // Logistics always uses the first package, not the tapped one. If that package's id is
            // 0, a toast is shown instead of opening the logistics screen.
            if (rowsBean.getPackageList().get(0).getId() != 0) {
                Bundle bundle = new Bundle();
                // Both ids are passed as strings, under "ORDER_ID" and "PACKAGEID".
                bundle.putString("ORDER_ID", String.valueOf(rowsBean.getId()));
                bundle.putString("PACKAGEID", String.valueOf(rowsBean.getPackageList().get(0).getId()));
                openActivity(LogisticsDetailsActivity.class, bundle);
            } else {
                ToastUtils2.showToastAtOffset(activity.getApplication(), getString(R.string.bm_no_order_logistics), Toast.LENGTH_SHORT, -getResources().getDimensionPixelOffset(R.dimen.x24));
            }


        } else if (TextUtils.equals(tag, "btn_confirm")) {

        } else if (TextUtils.equals(tag, "btn_after_sale")) {

        } else if (TextUtils.equals(tag, "btn_after_sale_processing")) {

        } else if (TextUtils.equals(tag, "btn_refunded")) {

        } else if (TextUtils.equals(tag, "btn_view_details")) {
            // Opens the same details screen as a tap on the whole order.
            OrderDetailsPaidFragment fragment = new OrderDetailsPaidFragment();
            Bundle bundle = new Bundle();
            bundle.putLong("paidOrderId", rowsBean.getId());
            fragment.setArguments(bundle);
            addFragment(R.id.container_order, fragment, OrderDetailsPaidFragment.TAG);

        } else if (TextUtils.equals(tag, "btn_comment")) {
            // Both comment tags open the note screen for the tapped package.
            openNote(rowsBean, mPackageId);

        } else if (TextUtils.equals(tag, "btn_commented")) {
            openNote(rowsBean, mPackageId);

        }
    }

    /**
     * Starts the note screen with the order id and package id as extras, then applies the base
     * activity's enter transition. The host must be a BeautyMallBaseActivity or the cast fails.
     */
    private void openNote(MyOrder.DataBean.RowsBean rowsBean, Long mPackageId) {
        Intent intent = new Intent(getActivity(), OrderNoteActivity.class);
        intent.putExtra("orderIdToNote", rowsBean.getId());
        intent.putExtra("packageid_to_note", mPackageId);
        startActivity(intent);
        ((BeautyMallBaseActivity) getActivity()).overridePendingTransitionEnter();
    }

    /**
     * Sums the items across the given orders; for example, orders with 1 and 4 items give 5.
     */
    private int countOrderItems(List<MyOrder.DataBean.RowsBean> rows) {
        int count = 0;
        for (MyOrder.DataBean.RowsBean row : rows) {
            count += row.getOrderItemList().size();
        }
        return count;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes a loader that is still showing when the view is destroyed.
        dismissLoading();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void isNeedSwip(RefreshEvent event) {
        // Delivered on the main thread; only events for page 2 reload this list.
        if (event.getPage() == 2) {
            reloadData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onViewCreated.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    /**
     * Adds R.dimen.x1 of space above the first row only; the other rows keep the default offsets.
     */
    private class UnsendOrderItemDecoration extends RecyclerView.ItemDecoration {
        int offest = 0;

        public UnsendOrderItemDecoration(int offest) {
            this.offest = offest;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            RecyclerView.LayoutManager manager = parent.getLayoutManager();
            int currentPosition = manager.getPosition(view);
            if (currentPosition == 0) {
                outRect.top = offest;
            }
        }
    }
}
