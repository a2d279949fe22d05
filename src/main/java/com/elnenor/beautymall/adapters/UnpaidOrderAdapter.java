/*
 * Lists a user's unpaid orders in a RecyclerView: each order becomes a card (view type 3) showing
 * its status, summed item quantity, formatted total and one inflated row per goods item, and an
 * empty list that has been loaded becomes a single empty-state row (type 4). The first page
 * arrives through replaceOrders, which also marks the data as loaded, and later pages through
 * appendOrders. Taps on a card and on its pay button both go to the OrderActionListener with code
 * 3, so setActionListener must be called before rows can be tapped. Each tap kind has its own flag
 * that blocks repeats until a Handler re-enables it 400 ms later.
 */
package com.elnenor.beautymall.adapters;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnenor.beautymall.BeautyMallConfig;
import com.elnenor.beautymall.R;
import com.elnenor.beautymall.bean.myorder.MyOrder;
import com.elnenor.beautymall.ui.fragments.myOrderFragments.UnpaidOrderFragment;
import com.elnenor.janelogin.AlphaTextView;
import com.elnenor.beautymall.views.refresh.JaneRecycleAdapter;
import com.bumptech.glide.Glide;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class UnpaidOrderAdapter extends JaneRecycleAdapter {
    public static final String TAG = UnpaidOrderAdapter.class.getSimpleName();
    private List<MyOrder.DataBean.RowsBean> orders;
    private DecimalFormat priceFormat;
    private Context context;
    private LayoutInflater inflater;
    private final UnpaidOrderFragment fragment;
    private OrderActionListener actionListener;
    private RecyclerView recyclerView;
    /**
     * Guards whole-card taps the same way payClickEnabled guards the pay button; the two flags are
     * independent, so a card tap does not block a pay tap.
     */
    private boolean itemClickEnabled=true;
    private boolean payClickEnabled=true;//避免支付按钮多次点击
    /**
     * Stays false until replaceOrders runs, so an empty list shows no rows at all before the first
     * load and the empty-state row only after it.
     */
    private boolean dataLoaded;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemViewHolder builds every holder through
        // CommonViewHolder.create.
        bindItemViewHolder((CommonViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * The listener argument is cast to UnpaidOrderFragment, so callers must pass that fragment. A
     * null list is replaced by a new ArrayList, so orders is never null afterwards. A non-null
     * list is kept by reference, so replaceOrders and appendOrders change the caller's list too.
     */
    public UnpaidOrderAdapter(Context context, List<MyOrder.DataBean.RowsBean> orders, View.OnClickListener onGoPayClickListener) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Always prints two decimals with at least one integer digit, e.g. 12.5 gives "12.50" and
        // 3 gives "3.00".
        this.priceFormat = new DecimalFormat("######0.00");
        this.fragment = (UnpaidOrderFragment) onGoPayClickListener;
        if (orders != null) {
            this.orders = orders;
        } else {
            this.orders = new ArrayList<MyOrder.DataBean.RowsBean>();
        }
    }

    public void setActionListener(OrderActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        super.onAttachedToRecyclerView(recyclerView);
    }

    public void replaceOrders(List<MyOrder.DataBean.RowsBean> orders) {
        // Set even when orders is null, so a null first page on an empty adapter still brings up
        // the empty-state row.
        dataLoaded = true;
        if (orders != null) {
            this.orders.clear();
            this.orders.addAll(orders);
            notifyDataSetChanged();
        }
    }

    /**
     * Does not touch dataLoaded, so appending to an empty, never-replaced list leaves the adapter
     * without the empty-state row.
     */
    public void appendOrders(List<MyOrder.DataBean.RowsBean> orders) {
        if (orders != null) {
            this.orders.addAll(orders);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type 4 is chosen only for position 0 of an empty list, which getItemCount allows only
        // after loading; every other position is an order card.
        return this.orders == null || position == 0 && this.orders.size() == 0 ? 4 : 3;
    }

    @Override
    public int getItemCount() {
        // Worked cases: empty before load gives 0 rows, empty after replaceOrders gives 1 (the
        // empty-state row), and 5 orders give 5 rows.
        return this.orders != null ? (this.orders.size() == 0 && dataLoaded ? 1 : this.orders.size()) : 0;
    }

    public CommonViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        switch (viewType) {
            case 3:
                view = inflater.inflate(R.layout.item_unpaid_order_vertical_bm, parent, false);
                break;
            case 2:
                view = inflater.inflate(R.layout.item_unpaid_order_horizontal_bm, parent, false);
                break;
            case 4:
                view = inflater.inflate(R.layout.item_order_empty_bm, parent, false);
                break;
        }
        return CommonViewHolder.create(view);
    }

    /**
     * Only order cards need binding; the empty-state row is a static layout.
     */
    public void bindItemViewHolder(final CommonViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
            case 3:
                bindOrderCard(holder, position);
                holder.getRootView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(itemClickEnabled){
                            itemClickEnabled=false;
                            // The order is looked up by the position captured when this row was
                            // bound.
                            MyOrder.DataBean.RowsBean order = orders.get(position);
                            // Card taps and pay taps both send code 3, so the listener tells them
                            // apart by the clicked view: the card root here, the pay button in
                            // bindOrderCard.
                            actionListener.onItemAction(holder.getRootView(), position, 3, order);
                            //延迟四百毫秒恢复
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    itemClickEnabled=true;
                                }
                            },400);
                        }

                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Fills one order card from orders.get(position) and wires its pay button; when that entry is
     * null nothing is bound.
     */
    private void bindOrderCard(final CommonViewHolder holder, final int position) {
        //去支付的点击
        AlphaTextView goPay = holder.findView(R.id.btn_unpaid_order_single_gopay);
        final MyOrder.DataBean.RowsBean order = orders.get(position);
        if (order != null) {
            goPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(payClickEnabled){
                        payClickEnabled=false;
                        actionListener.onItemAction(v, position, 3, order);
                        //延迟四百毫秒恢复点击
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                payClickEnabled=true;
                            }
                        },400);
                    }
                }
            });

            //订单状态
            TextView unpaidOrderState = holder.findView(R.id.txt_unpaid_order_state);
            unpaidOrderState.setText(order.getStatusName());
            //商品总件数
            TextView tv_unpaid_order_totalcount = holder.findView(R.id.txt_unpaid_order_totalcount);
            int totalBuyQuantity = 0;
            // Null item entries are skipped; e.g. quantities 2 and 3 produce "共5件商品".
            for (MyOrder.DataBean.RowsBean.OrderItemListBean info : order.getOrderItemList()) {
                if (info != null) {
                    totalBuyQuantity += info.getBuyQuantity();
                }
            }
            tv_unpaid_order_totalcount.setText("共" + totalBuyQuantity + "件商品");
            //合计
            TextView tv_unpaid_order_totalprice = holder.findView(R.id.txt_unpaid_order_totalprice);
            double totalMoney = order.getTotalMoney();
            // The shown total is the order's own totalMoney, not a sum over its items.
            tv_unpaid_order_totalprice.setText("合计：¥" + priceFormat.format(totalMoney));

            //商品添加
            LinearLayout orderGoodsContainer = holder.findView(R.id.ll_container_goods);
            // Holders are recycled, so goods rows left from a previously bound order must be
            // cleared before this order's rows are added.
            if (orderGoodsContainer.getChildCount() != 0) {
                orderGoodsContainer.removeAllViews();
            }

            for (int i = 0; i < order.getOrderItemList().size(); i++) {
                if (order.getOrderItemList().get(i) == null) {
                    continue;
                }
                //这里每次需要new一个，不然add进去的还是同一个
                View goodsView = inflater.inflate(R.layout.item_paid_order_goods_bm, null);
                View view = goodsView.findViewById(R.id.devider_order_goods);
                if (i == 0) {
                    //第一个商品顶上的分割线要消除
                    view.setVisibility(View.GONE);
                }
                TextView goodsName = (TextView) goodsView.findViewById(R.id.txt_unpaid_order_goods_name);
                TextView goodsFormat = (TextView) goodsView.findViewById(R.id.txt_unpaid_order_goods_format);
                TextView goodsBuyCount = (TextView) goodsView.findViewById(R.id.txt_unpaid_order_goods_count);
                ImageView goodsPhoto = (ImageView) goodsView.findViewById(R.id.pic_place_order_goods);
                MyOrder.DataBean.RowsBean.OrderItemListBean goodsInfo = order.getOrderItemList().get(i);
                goodsName.setText(goodsInfo.getGoodsName());
                goodsFormat.setText(goodsInfo.getGoodsSkuName());
                goodsBuyCount.setText(String.valueOf(goodsInfo.getBuyQuantity()));
                // Glide is given the application object, so the request does not follow an
                // activity lifecycle; if mApplication is null the photo is simply left unloaded.
                if (BeautyMallConfig.mApplication != null) {
                    Glide.with(BeautyMallConfig.mApplication)
                            .load(goodsInfo.getPic())
                            .into(goodsPhoto);
                }
                orderGoodsContainer.addView(goodsView);
            }

        }
    }
    /**
     * Receives both card and pay-button taps from this adapter.
     */
    public  interface OrderActionListener {
        /**
         * 当点击每个条目，或者哪个位置的时候
         *
         * @param clickView  当前点击的View
         * @param position   点击的位置
         * @param alidatCode 条目类型
         * @param bean       每条item的实体类
         */
        void onItemAction(View clickView, int position, int alidatCode, MyOrder.DataBean.RowsBean bean);
    }
}
