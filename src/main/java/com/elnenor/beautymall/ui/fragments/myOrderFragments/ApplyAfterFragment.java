/*
 * Lets the user pick which items of one order package to request after-sales service for, then
 * opens ApplyForRefundActivity with that choice. initData reads the order and package ids from the
 * arguments and requests the refundable items from the ORDERCENTER service. The response becomes
 * RequestRefundGoodsListBean rows in goodsList, which the adapter displays. Check-box changes from
 * the adapter add rows to selectedList or remove them, and the right toolbar button submits only
 * when that list is not empty. submitRefund turns the selection into a bracketed item list and a
 * discounted total for the next screen.
 */
package com.elnenor.beautymall.ui.fragments.myOrderFragments;

import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.DimenRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnenor.beautymall.R;
import com.elnenor.beautymall.adapters.ApplyAfterAdapter;
import com.elnenor.beautymall.adapters.ShopBagAdapter;
import com.elnenor.beautymall.bean.RefundGoodsListBean;
import com.elnenor.beautymall.bean.RequestRefundGoodsListBean;
import com.elnenor.beautymall.bean.myorder.PackageItemListBean;
import com.elnenor.beautymall.constant.BeautyUser;
import com.elnenor.beautymall.http.RetrofitManager;
import com.elnenor.beautymall.ui.activities.ApplyForRefundActivity;
import com.elnenor.beautymall.ui.fragments.BeautyMallBaseFragment;
import com.elnenor.beautymall.utils.EventTracker;
import com.elnenor.beautymall.utils.ToastUtils2;
import com.elnenor.beautymall.utils.SignUtils;
import com.elnenor.janelogin.AlphaTextView;
import com.elnenor.hzbeautycommonlib.Statistics.BaseEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 申请售后
 */

public class ApplyAfterFragment extends BeautyMallBaseFragment implements View.OnClickListener, ApplyAfterAdapter.RefundNumListener, ShopBagAdapter.OnCheckChangeListener {

    private static final String TAG = ApplyAfterFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    private ApplyAfterAdapter adapter;
    private ImageView backButton;
    private AlphaTextView rightButton;
    /**
     * Holds the same objects as goodsList, so onCheckChanged can remove a row by passing the
     * goodsList element back.
     */
    private List<RequestRefundGoodsListBean> selectedList;
    private List<RequestRefundGoodsListBean> goodsList;
    private RelativeLayout errorView;
    private TextView errorText;
    private String packageId;
    private String orderId;
    private boolean hasLoaded = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_apply_after_bm, container, false);
        }
        if (!initialized) {
            initData();
            initViews();
            initListener();
        }
        return rootView;
    }

    @Override
    protected void initViews() {
        backButton = (ImageView) rootView.findViewById(R.id.im_apply_after_back);
        backButton.setOnClickListener(this);
        rightButton = (AlphaTextView) rootView.findViewById(R.id.tv_apply_after_right);
        rightButton.setOnClickListener(this);
        errorView = (RelativeLayout) rootView.findViewById(R.id.rl_loading_err);
        errorText = (TextView) rootView.findViewById(R.id.tv_loading_err);
        initAdapter();
    }

    private void initAdapter() {
        // initData runs before initViews, so this list replaces the one created in initData and
        // the selection starts empty.
        selectedList = new ArrayList<>();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_apply_after);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        goodsList = new ArrayList<>();
        // The adapter shares goodsList, so requestRefundGoods must clear it and add to it in place
        // and then notify, rather than assign a new list.
        adapter = new ApplyAfterAdapter(context, goodsList, this);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);
        // Adds the x20 dimension as space under each row.
        recyclerView.addItemDecoration(new BottomSpaceDecoration(context, R.dimen.x20));
        adapter.setLongClickListener(this);
    }


    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        // Both ids are read as longs and stored as strings; a missing key gives 0, so "0" is sent.
        packageId = String.valueOf(bundle.getLong("SALE_AFTER_PCAKAGEID"));
        orderId = String.valueOf(bundle.getLong("SALE_AFTER_ORDERID"));
        selectedList = new ArrayList<>();
        requestRefundGoods();
    }

    private void requestRefundGoods() {
        showLoading();
        String userid = BeautyUser.userId;
        // The timestamp is taken once so that the signed map and the JSON body carry the same
        // value.
        long timestamps = new Date().getTime();
        HashMap<String, String> map = new HashMap<>();
        map.put("orderId", orderId);
        map.put("packageId", packageId);
        map.put("userId", userid);
        map.put("timestamp", String.valueOf(timestamps));
        String sign = SignUtils.sign(map);
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", orderId);
            json.put("userId", BeautyUser.userId);
            json.put("timestamp", String.valueOf(timestamps));
            json.put("packageId", packageId);
            json.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request body is the string form of the JSON object built above.
        RetrofitManager.getInstance(RetrofitManager.Status.ORDERCENTER).requestRefundGoodsList(String.valueOf(json),
                new RetrofitManager.ResultCallback<RefundGoodsListBean>() {
                    @Override
                    public void onSuccess(Call<RefundGoodsListBean> call, Response<RefundGoodsListBean> response) {
                        dismissLoading();
                        RefundGoodsListBean body = response.body();
                        if (response.code() == 200 && body.getCode() == 200) {
                            errorView.setVisibility(View.INVISIBLE);
                            errorText.setVisibility(View.INVISIBLE);
                            goodsList.clear();
                            // Rows are rebuilt only when the response carries an item list.
                            if (response.body().getData() != null && response.body().getData().getItemList() != null) {
                                List<RefundGoodsListBean.DataBean.ItemListBean> list = response.body().getData().getItemList();
                                for (int i = 0; i < list.size(); i++) {
                                    RefundGoodsListBean.DataBean.ItemListBean item = list.get(i);
                                    // Every numeric field is turned into a string because the row
                                    // bean takes strings; submitRefund parses them back into
                                    // numbers.
                                    RequestRefundGoodsListBean subListBean = new RequestRefundGoodsListBean(String.valueOf(item.getCanRefundNum()),
                                            String.valueOf(item.getGoodsId()), item.getGoodsName(), String.valueOf(item.getItemId()),
                                            String.valueOf(item.getNum()), item.getPic(), String.valueOf(item.getRealCostCredit()),
                                            String.valueOf(item.getRealCostMoney()), String.valueOf(item.getSkuId()), item.getSkuName(),
                                            String.valueOf(item.getTotalDiscount()));
                                    goodsList.add(subListBean);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            // With nothing selected, a failure takes over the screen with the
                            // error view; once rows are ticked, only a toast is shown and the list
                            // stays visible.
                            if (selectedList.size() == 0) {
                                errorView.setVisibility(View.VISIBLE);
                                errorText.setText(getResources().getString(R.string.bm_loading_err));
                            } else {
                                ToastUtils2.showOfflineToast((Application) (ApplyAfterFragment.this.getContext().getApplicationContext()),
                                        getString(R.string.bm_loading_err));
                            }
                        }
                    }

                    @Override
                    public void onError(Call<RefundGoodsListBean> call, Throwable t) {
                        dismissLoading();
                        if (selectedList.size() == 0) {
                            errorView.setVisibility(View.VISIBLE);
                            errorText.setText(getResources().getString(R.string.bm_loading_err));
                        } else {
                            ToastUtils2.showOfflineToast((Application) (ApplyAfterFragment.this.getContext().getApplicationContext()),
                                    getString(R.string.bm_loading_err));
                        }
                    }
                });
    }


    @Override
    protected void initListener() {
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.im_apply_after_back) {
            goBack();
        } else if (id == R.id.tv_apply_after_right) {
            // Submitting needs at least one ticked row; otherwise a toast appears, shifted upward
            // by the x24 dimension.
            if (selectedList != null && selectedList.size() > 0) {
                submitRefund();
            } else {
                ToastUtils2.showToastWithOffset((Application) context.getApplicationContext(), "请先选择您需要退货的商品", 0, -getResources().getDimensionPixelOffset(R.dimen.x24));
            }
        }
    }

    /**
     * 跳转申请退货
     */
    private void submitRefund() {
        int size = selectedList.size();
        if (selectedList == null || size == 0 || size <= 0) {
            ToastUtils2.showOfflineToast(activity.getApplication(), getString(R.string.bm_pls_selected_goods_for_after));
            return;
        }
        double orderItemTotalPrice = 0;
        StringBuilder sb = new StringBuilder("[");
        List<PackageItemListBean> arrayList = new ArrayList<>();
        for (int i = 0; i < selectedList.size(); i++) {
            RequestRefundGoodsListBean selectBean = selectedList.get(i);
            PackageItemListBean bean = new PackageItemListBean();
            bean.setId(Long.parseLong(selectBean.getItemId()));
            bean.setNum(selectBean.tempNum);
            arrayList.add(bean);
            // The per-unit coupon discount is the item's total discount spread over the quantity
            // bought; a totalDiscount of 10 and a num of 2 give 5.
            double aDouble = Double.parseDouble(selectBean.getTotalDiscount()) / Double.parseDouble(selectBean.getNum());//一件商品的券优惠
            // realCostMoney is treated as a unit price. With realCostMoney 30, the 5 above and a
            // tempNum of 1 chosen for refund, this item adds (30 - 5) * 1 = 25 to the total.
            double discountPrice = (Double.parseDouble(selectBean.getRealCostMoney()) - aDouble) * selectBean.tempNum;
            orderItemTotalPrice += discountPrice;
            // A bracket closes after the last item and commas separate the others, so two
            // selections give "[a,b]", where a and b are the beans' toString values.
            if (selectedList.size() == 1) {
                sb.append(bean.toString()).append("]");
            } else {
                if (i < selectedList.size() - 1) {
                    sb.append(bean.toString()).append(",");
                } else {
                    sb.append(bean.toString()).append("]");
                }
            }
        }
        // The next screen receives the item list, the total as a string and both ids as strings.
        Bundle bundle = new Bundle();
        bundle.putString("PACKAGE_ITEM_LIST", sb.toString());
        bundle.putString("refund_order_item_total_price", String.valueOf(orderItemTotalPrice));
        bundle.putString("REFUND_ORDER_ID", String.valueOf(orderId));
        bundle.putString("PACKAGEID", String.valueOf(packageId));
        openActivity(ApplyForRefundActivity.class, bundle);
    }


    /**
     * Quantity changes are not tracked here; submitRefund reads tempNum from each selected row
     * directly.
     */
    @Override
    public void onRefundNumChanged(int position, int num) {

    }

    @Override
    public void onCheckChanged(int position, CompoundButton compoundButton, boolean isChecked) {
        // The position indexes goodsList, the list the adapter displays.
        if (compoundButton.isChecked()) {
            selectedList.add(goodsList.get(position));
        } else {
            selectedList.remove(goodsList.get(position));
        }
    }

    /**
     * 增加RecyclerView的底部间隔距离
     */
    private class BottomSpaceDecoration extends RecyclerView.ItemDecoration {

        /**
         * Bottom gap in pixels added under every item.
         */
        private int spacing;

        public BottomSpaceDecoration(int spacing) {
            this.spacing = spacing;
        }

        /**
         * Converts the dimension resource to pixels with getDimensionPixelSize.
         */
        public BottomSpaceDecoration(@NonNull Context context, @DimenRes int spacingId) {
            this(context.getResources().getDimensionPixelSize(spacingId));
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Replaces the offsets so that each item, including the last one, gets only bottom
            // spacing.
            outRect.set(0, 0, 0, spacing);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // START is posted on resume and END on pause under the same page name, so each visible
        // stretch is reported as one page view.
        EventTracker.postPageEvent(BaseEvent.Action.END, "申请售后(选择售后商品)", getContext(), BaseEvent.PagerProperty.FRAGMENT);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventTracker.postPageEvent(BaseEvent.Action.START, "申请售后(选择售后商品)", getContext(), BaseEvent.PagerProperty.FRAGMENT);
    }
}
