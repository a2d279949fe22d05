/*
 * Shows the signed-in user's orders, fetched with 1 as the fourth listOrders argument, in a
 * pull-to-refresh, paged list through UnpaidOrderAdapter, and lets the user open an order or
 * cancel it. onCreateView builds the views once. Pull-down, load-more, a delayed reload in onStart
 * and a matching RefreshEvent all lead to loadOrders, which reads the shared pageIndex and updates
 * the adapter and footer. pageIndex is reset to 1 before a first-page load, raised before a
 * next-page load and lowered again if that load fails. firstLoad stays true until the first
 * successful response, so failures before it fill the full-screen empty layout and later ones only
 * mark the footer and show a toast. A cancel goes from the adapter button to the confirm dialog,
 * then cancelOrder, then a fresh first-page load.
 */
package com.elnenor.beautymall.ui.fragments.myOrderFragments;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnenor.beautymall.R;
import com.elnenor.beautymall.adapters.myorder.UnpaidOrderAdapter;
import com.elnenor.beautymall.bean.myorder.CancelOrder;
import com.elnenor.beautymall.bean.myorder.MyOrder;
import com.elnenor.beautymall.bean.myorder.RefreshEvent;
import com.elnenor.beautymall.constant.BeautyUser;
import com.elnenor.beautymall.ui.activities.MyOrderActivity;
import com.elnenor.beautymall.ui.fragments.BeautyMallBaseFragment;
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

public class UnpaidOrderFragment extends BeautyMallBaseFragment implements View.OnClickListener, UnpaidOrderAdapter.UnpaidOrderButtonListener, LoadMoreListener2, RefreshListener {

    public static final String TAG = UnpaidOrderFragment.class.getSimpleName();
    private IRecyclerView recyclerView;

    private IntegrationFooterView footerView;
    private UnpaidOrderAdapter adapter;
    private RelativeLayout emptyLayout;
    private TextView emptyText;
    private ImageView emptyImage;
    /**
     * Built on the first cancel tap by initCancelDialog and reused after that.
     */
    private BlurOverlay cancelDialog;
    private View cancelDialogView;
    private TextView cancelButton;
    private TextView confirmButton;
    /**
     * 1-based page number sent with each list request; onLoadMore and the failure paths change it.
     */
    private int pageIndex = 1;
    private boolean firstLoad = true;

    /**
     * DOWN replaces the list with page 1; UP appends the next page to what is already shown.
     */
    private enum ActionState {
        UP, DOWN
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept when the view is recreated, so it is only inflated once. The
        // setup below runs only while the base class's initialized flag is false.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_unpaid_order_bm, container, false);
        }
        if (!initialized) {
            initView();
            beginRefresh();
            initListener();
            initExtra();
        }
        return rootView;
    }


    private void initExtra() {

    }

    @Override
    protected void initView() {
        recyclerView = rootView.findViewById(R.id.recycle_unpaid_order);
        footerView = (IntegrationFooterView) recyclerView.getLoadMoreFooterView();
        recyclerView.setOnRefreshListener(this);
        recyclerView.setOnLoadMoreListener(this);
        emptyLayout = rootView.findViewById(R.id.rl_loading_err);
        emptyText = emptyLayout.findViewById(R.id.tv_loading_err);
        emptyImage = emptyLayout.findViewById(R.id.im_loading_no_exist);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Starts with no data; the first successful DOWN load supplies the rows through setData.
        adapter = new UnpaidOrderAdapter(activity, null, this);
        recyclerView.setIAdapter(adapter);
        // Adds R.dimen.x1 of space above the first row only; see UnpaidOrderItemDecoration.
        recyclerView.addItemDecoration(new UnpaidOrderItemDecoration((int) getResources().getDimension(R.dimen.x1)));

    }

    @Override
    protected void beginRefresh() {
        recyclerView.setRefreshing(true);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The check stops a rebuilt view from registering this fragment a second time. The
        // registration is only removed in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs only once the base class marks the fragment initialized. The reload is posted on
        // the list view with a 400 ms delay instead of running at once.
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
     * Resets to page 1 and replaces the whole list, showing the loading indicator until the
     * response arrives.
     */
    private void reloadData() {
        showLoading();
        pageIndex = 1;
        showLoading();
        loadOrders(ActionState.DOWN);
    }

    private void loadOrders(final ActionState actionState) {
        // Asks for pageIndex with 20 rows per page. The fourth argument 1 is the same value
        // isNeedSwip accepts for this list.
        new OrderApi().listOrders(Long.parseLong(BeautyUser.userId), pageIndex, 20, 1, new OrderApi.OrderCallback<MyOrder>() {
            @Override
            public void onSuccess(Call<MyOrder> call, Response<MyOrder> response) {
                dismissLoading();
                // The response can arrive after the fragment has left its activity. Returning here
                // keeps getString and view calls away from a detached fragment.
                if (isDetached() || !isAdded()) {
                    return;
                }
                // Success needs both HTTP 200 and a 200 code in the body; anything else goes to
                // the failure branch below.
                if (response.code() == 200 && response.body().getCode() == 200) {
                    MyOrder orders = response.body();
                    emptyLayout.setVisibility(View.INVISIBLE);
                    List<MyOrder.DataBean.RowsBean> rows = orders.getData().getRows();
                    // total counts every order for this query across all pages, not only the rows
                    // on this page.
                    int total = orders.getData().getTotal();
                    adapter.setTotal(total);
                    // With no orders at all, load-more is switched off.
                    recyclerView.setLoadMoreEnabled(total == 0 ? false : true);
                    switch (actionState) {
                        case DOWN:
                            adapter.setData(rows);
                            recyclerView.setRefreshing(false);
                            // When the first page already holds every order, the footer marks the
                            // end. A short list (at most 3 orders and fewer than 5 items) gets
                            // VISIBLE_END; anything longer gets THE_END. For example, 2 orders
                            // with 1 and 3 items give 4, so VISIBLE_END; 2 orders with 3 items
                            // each give 6, so THE_END. If more pages remain, the footer is cleared
                            // so more pages can load.
                            if (rows.size() == total) {
                                int count = countOrderItems(rows);
                                footerView.setStatus(total <= 3 && count < 5 ? IntegrationFooterView.Status.VISIBLE_END : IntegrationFooterView.Status.THE_END);
                            } else {
                                footerView.setStatus(IntegrationFooterView.Status.GONE);
                            }
                            break;
                        case UP:
                            // A non-empty page is appended and the footer is cleared so another
                            // page can be fetched.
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
                    }
                    // From here on, failures keep the current list instead of showing the empty
                    // layout.
                    firstLoad = false;

                } else {
                    // Undoes the increment made in onLoadMore so a retry asks for the same page.
                    // For example, if page 3 fails, pageIndex goes back to 2 and the next
                    // onLoadMore asks for 3 again.
                    if (actionState == ActionState.UP) {
                        pageIndex = pageIndex - 1;
                    }
                    recyclerView.setRefreshing(false);
                    // Before any success there is no list to keep, so the failure fills the empty
                    // layout. After a success the rows stay, and only the footer and a toast
                    // report the failure.
                    if (firstLoad) {
                        emptyText.setText(getString(R.string.bm_loading_failed));
                        emptyImage.setImageResource(R.drawable.bm_pic_nonetwork_g);
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        footerView.setStatus(IntegrationFooterView.Status.ERROR);
                        ToastUtils2.showToastWithOffset(activity.getApplication(), getString(R.string.bm_loading_failed), Toast.LENGTH_SHORT, -getResources().getDimensionPixelOffset(R.dimen.x24));
                    }
                }
            }

            @Override
            public void onError(Call<MyOrder> call, Throwable throwable) {
                // The rollback happens before the detached check, so the page number is restored
                // even when the callback then returns early.
                if (actionState == ActionState.UP) {
                    pageIndex = pageIndex - 1;
                }
                if (isDetached() || !isAdded()) {
                    return;
                }
                dismissLoading();
                recyclerView.setRefreshing(false);
                // Network errors set the footer to ERROR in every case, while the non-200 branch
                // above does so only after the first successful load.
                footerView.setStatus(IntegrationFooterView.Status.ERROR);
                if (firstLoad) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyImage.setImageResource(R.drawable.bm_request_err_g);
                    emptyText.setText(getString(R.string.bm_loading_err_no_internet));
                } else {
                    ToastUtils2.showOfflineToast(activity.getApplication(), getString(R.string.bm_loading_err_no_internet_));
                }
            }
        });
    }

    /**
     * Sums the items across the given orders; for example, orders holding 2 and 3 items give 5.
     * The result feeds the end-of-list footer choice.
     */
    private int countOrderItems(List<MyOrder.DataBean.RowsBean> rows) {
        int count = 0;
        for (MyOrder.DataBean.RowsBean row : rows) {
            count += row.getOrderItemList().size();
        }
        return count;
    }

    @Override
    protected void initListener() {
        adapter.setButtonClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Confirm reads the order id that onButtonClick stored as a Long tag on the button, sends
        // the cancel request and shows the loader until it answers.
        if (v.getId() == R.id.txt_confirm_dialog_confirm_goods_bm) {
            long orderId = (long) confirmButton.getTag();
            cancelOrder(orderId);
            showLoading();
        } else if (v.getId() == R.id.txt_cancel_dialog_confirm_goods_bm) {
            // Dismiss only hides the overlay; no request is sent.
            cancelDialog.hide();
        }
    }


    @Override
    public void onButtonClick(View v, int position, int state, MyOrder.DataBean.RowsBean rowsBean, String action) {
        // Only state 3 is handled; clicks with any other state are ignored.
        switch (state) {
            case 3:
                long orderId = rowsBean.getId();
                String tag = action;
                switch (tag) {
                    // Paying and tapping the order body both open the details fragment. The id is
                    // passed under "unpaidOrderGoods", and the fragment is added to the activity's
                    // order container.
                    case "btn_pay":
                    case "item":

                        Bundle bundle = new Bundle();
                        bundle.putLong("unpaidOrderGoods", orderId);
                        OrderDetailsUnpaidFragment fragment = new OrderDetailsUnpaidFragment();
                        fragment.setArguments(bundle);
                        addFragment(R.id.container_order, fragment, OrderDetailsUnpaidFragment.TAG);

                        break;

                    case "btn_cancel":
                        if (cancelDialog == null) {
                            initCancelDialog();
                        }
                        // Set on every tap because the same dialog serves every order.
                        confirmButton.setTag(orderId);
                        cancelDialog.showOverActivity(getActivity());
                        break;
                }

                break;
        }


    }

    /**
     * 取消确认框
     */
    private void initCancelDialog() {
        // The host activity must be a MyOrderActivity: the overlay is placed in its container, and
        // the cast fails for any other host.
        cancelDialog = new BlurOverlay.OverlayBuilder()
                .setParent(((MyOrderActivity) activity).getContainer())
                .setLayoutId(R.layout.dialog_confirm_goods_bm)
                .setContainerId(R.id.layout_dialog_place_order)
                .setContext(activity)
                .build();

        cancelDialogView = cancelDialog.getRootView();
        TextView question = cancelDialogView.findViewById(R.id.txt_question_dialog_place_order);
        question.setText("确认要取消这个订单吗？");
        confirmButton = cancelDialogView.findViewById(R.id.txt_confirm_dialog_confirm_goods_bm);
        cancelButton = cancelDialogView.findViewById(R.id.txt_cancel_dialog_confirm_goods_bm);
        // Both buttons go to this fragment's onClick, which tells them apart by view id.
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    private void cancelOrder(long orderId) {
        OrderApi api = new OrderApi();
        api.cancelOrder(orderId, Long.parseLong(BeautyUser.userId), new OrderApi.OrderCallback<CancelOrder>() {
            @Override
            public void onSuccess(Call<CancelOrder> call, Response<CancelOrder> response) {
                // The dialog and loader are closed whether or not the cancel succeeded.
                cancelDialog.hide();
                dismissLoading();
                if (response.code() == 200 && response.body().getCode() == 200) {
                    CancelOrder cancel = response.body();
                    // After a successful cancel the list is fetched again from the first page.
                    pageIndex = 1;
                    loadOrders(ActionState.DOWN);
                } else if (isAdded()) {
                    ToastUtils2.showToastWithOffset(activity.getApplication(), getString(R.string.bm_loading_failed), Toast.LENGTH_SHORT, -getResources().getDimensionPixelOffset(R.dimen.x24));
                }
            }

            @Override
            public void onError(Call<CancelOrder> call, Throwable throwable) {
                cancelDialog.hide();
                dismissLoading();
                if (isAdded()) {
                    ToastUtils2.showOfflineToast(activity.getApplication(), getString(R.string.bm_loading_err_no_internet_));
                }
            }
        });

    }

    @Override
    public void onRefresh() {
        // Clears any earlier end or error footer before reloading page 1.
        footerView.setStatus(IntegrationFooterView.Status.GONE);
        pageIndex = 1;
        loadOrders(ActionState.DOWN);
    }

    @Override
    public void onLoadMore() {
        // Nothing happens while the footer refuses more loads or the list is empty. The page
        // number is raised before the request, and loadOrders lowers it again if the request
        // fails.
        if (footerView.canLoadMore() && adapter.getItemCount() > 0) {
            footerView.setStatus(IntegrationFooterView.Status.LOADING);
            pageIndex = pageIndex + 1;
            loadOrders(ActionState.UP);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes any loading indicator still showing when the view goes away.
        dismissLoading();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onViewCreated.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * ThreadMode.MAIN delivers events on the main thread, so reloadData may touch views. Only
     * events for page 1 reload this list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void isNeedSwip(RefreshEvent event) {
        if (event.getPage() == 1) {
            reloadData();
        }
    }

    /**
     * Pads the top of the first row only, leaving a gap above the list; the other rows keep the
     * default offsets.
     */
    private class UnpaidOrderItemDecoration extends RecyclerView.ItemDecoration {
        int offest = 0;

        public UnpaidOrderItemDecoration(int offest) {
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
