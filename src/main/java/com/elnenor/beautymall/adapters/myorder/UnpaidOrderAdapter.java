/*
 * Shows unpaid orders in a RecyclerView as vertical cards, each listing its goods, item count,
 * amount due, and pay and cancel buttons. getItemViewType yields type 4 for the placeholder of an
 * empty list and type 3 for every order. bindItem fills type-3 cards through bindUnpaidItem and
 * wires the card tap. Card taps and both buttons all go to the single UnpaidOrderButtonListener,
 * told apart by the code "item", "btn_pay" or "btn_cancel". Separate flags debounce card taps and
 * button taps for 400 ms each, and the listener must be set before any tap.
 */
package com.elnenor.beautymall.adapters.myorder;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnenor.beautymall.BeautyMallConfig;
import com.elnenor.beautymall.R;
import com.elnenor.beautymall.adapters.CommonViewHolder;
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
    /**
     * Never null after construction. The constructor keeps the caller's list itself, so setData
     * and addData change that same list object.
     */
    private List<MyOrder.DataBean.RowsBean> orders;
    private Context context;
    private LayoutInflater inflater;
    private UnpaidOrderButtonListener buttonClickListener;
    private DecimalFormat priceFormat;
    private final UnpaidOrderFragment fragment;
    private RecyclerView recyclerView4;
    private boolean itemClickEnabled = true;
    private boolean buttonClickEnabled = true;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((CommonViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public UnpaidOrderAdapter(Context context, List<MyOrder.DataBean.RowsBean> list,
                              View.OnClickListener listener) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        priceFormat = new DecimalFormat("######0.00");
        // The listener argument must be an UnpaidOrderFragment; any other OnClickListener throws
        // ClassCastException here.
        fragment = (UnpaidOrderFragment) listener;
        if (list != null) {
            this.orders = list;
        } else {
            this.orders = new ArrayList<>();
        }
    }

    public void setButtonClickListener(UnpaidOrderButtonListener listener) {
        this.buttonClickListener = listener;
    }

    /**
     * Replaces the contents and re-arms hasMore. A null list only resets the flag. Passing the
     * list the adapter already holds leaves it empty, because clear runs first.
     */
    public void setData(List<MyOrder.DataBean.RowsBean> list) {
        hasMore = true;
        if (list != null) {
            orders.clear();
            this.orders.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void addData(List<MyOrder.DataBean.RowsBean> list) {
        if (list != null) {
            this.orders.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Only two types arise here: 4 for the placeholder when there are no orders, and 3 for each
     * order.
     */
    @Override
    public int getItemViewType(int position) {
        if (orders == null || (position == 0 && orders.size() == 0)) {
            return 4;
        }
        return 3;
    }

    @Override
    public int getItemCount() {
        if (orders == null) {
            return 0;
        }

        // An empty list with hasMore true yields one placeholder row; with hasMore false it yields
        // none.
        return (orders.size() == 0 && hasMore) ? 1 : orders.size();
    }
    //生成每个item对应的viewholder

    public CommonViewHolder createItemHolder(ViewGroup parent, int viewType) {

        View itemView = null;
        switch (viewType) {
            case 2:
                itemView = inflater.inflate(R.layout.item_unpaid_order_horizontal_bm, parent, false);
                break;
            case 3:
                itemView = inflater.inflate(R.layout.item_unpaid_order_vertical_bm, parent, false);
                break;
            case 4:
                itemView = inflater.inflate(R.layout.item_order_empty_bm, parent, false);
                break;
        }
        return CommonViewHolder.create(itemView);
    }

    public void bindItem(final CommonViewHolder holder, final int position) {
        // Only type 3 is bound, so the placeholder gets no data and no tap handler.
        switch (getItemViewType(position)) {
            case 3:
                bindUnpaidItem(holder, position);
                holder.getRootView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickEnabled) {
                            itemClickEnabled = false;
                            // The order is read at tap time, using the position captured at bind
                            // time.
                            MyOrder.DataBean.RowsBean row = orders.get(position);
                            // Card taps reuse the button callback, with packageIndex 3 and the
                            // code "item".
                            buttonClickListener.onButtonClick(holder.getRootView(), position,
                                    3, row, "item");
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    itemClickEnabled = true;
                                }
                            }, 400);
                        }
                    }
                });
                break;
        }

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView4 = recyclerView;
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * 绑定未付款订单的item
     */
    private void bindUnpaidItem(CommonViewHolder holder, final int position) {
        final AlphaTextView goPayBtn = (AlphaTextView) holder.findView(R.id.btn_unpaid_order_single_gopay);
        final AlphaTextView cancelsaleBtn = (AlphaTextView) holder.findView(R.id.btn_unpaid_order_single_cancel);
        // Each bind replaces the button listeners, so a recycled card reports its current
        // position.
        goPayBtn.setOnClickListener(createButtonClickListener(holder, position, "btn_pay"));
        cancelsaleBtn.setOnClickListener(createButtonClickListener(holder, position, "btn_cancel"));
        TextView statusName = (TextView) holder.findView(R.id.txt_unpaid_order_state);
        statusName.setText("" + orders.get(position).getStatusName());
        TextView totalCountTxt = (TextView) holder.findView(R.id.txt_unpaid_order_totalcount);
        int totalCount = 0;
        // Null items are skipped in the count. Quantities 2 and 3 show "共5件商品".
        for (MyOrder.DataBean.RowsBean.OrderItemListBean item :
                orders.get(position).getOrderItemList()) {
            if (item != null) {
                totalCount += item.getBuyQuantity();
            }
        }
        totalCountTxt.setText("共" + totalCount + "件商品");

        TextView totalPriceTxt = (TextView) holder.findView(R.id.txt_unpaid_order_totalprice);
        // The amount due is real money, shown with two decimals, such as "合计：¥12.50".
        double allPrice = orders.get(position).getRealMoney();
        totalPriceTxt.setText("合计：" + "¥" + priceFormat.format(allPrice));

        //先清空再添加
        LinearLayout goodsLinear = (LinearLayout) holder.findView(R.id.ll_container_goods);
        // Recycled cards would otherwise keep goods rows from a previous order.
        if (goodsLinear.getChildCount() != 0) {
            goodsLinear.removeAllViews();
        }

        for (int i = 0; i < orders.get(position).getOrderItemList().size(); i++) {

            //循环添加商品布局
            View singleGoods = inflater.inflate(R.layout.item_paid_order_goods_bm, null);
            View goodsDevider = singleGoods.findViewById(R.id.devider_order_goods);
            if (i == 0) {
                goodsDevider.setVisibility(View.GONE);
            }
            TextView nameView = (TextView) singleGoods.findViewById(R.id.txt_unpaid_order_goods_name);
            TextView selectView = (TextView) singleGoods.findViewById(R.id.txt_unpaid_order_goods_format);
            TextView countView = (TextView) singleGoods.findViewById(R.id.txt_unpaid_order_goods_count);
            ImageView goodsLogo = (ImageView) singleGoods.findViewById(R.id.pic_place_order_goods);
            MyOrder.DataBean.RowsBean.OrderItemListBean orderItem = orders.get(position).getOrderItemList().get(i);
            // A null item still adds a row, which keeps the layout's own text and loads no image.
            if (orderItem != null) {
                nameView.setText(orderItem.getGoodsName());
                selectView.setText(orderItem.getGoodsSkuName());
                countView.setText(String.valueOf(orderItem.getBuyQuantity()));
                if (BeautyMallConfig.mApplication != null) {
                    Glide.with(BeautyMallConfig.mApplication).load(orderItem.getPic()).fitCenter().into(goodsLogo);
                }
            }
            goodsLinear.addView(singleGoods);
        }
    }

    /**
     * 创建按钮监听
     */
    @NonNull
    private View.OnClickListener createButtonClickListener(final CommonViewHolder holder,
                                                            final int position, final String code) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This flag is shared by pay and cancel on every card and is separate from the
                // card-tap flag, so a card tap right after a button tap still goes through.
                if (buttonClickEnabled) {
                    buttonClickEnabled = false;
                    // packageIndex is always 3 here, and the order is read from the list at tap
                    // time.
                    buttonClickListener.onButtonClick(holder.getRootView(), position, 3, orders.get(position), code);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            buttonClickEnabled = true;
                        }
                    }, 400);
                }
            }
        };
    }

    /**
     * code is "item" for a card tap, "btn_pay" for the pay button and "btn_cancel" for the cancel
     * button.
     */
    public interface UnpaidOrderButtonListener
    {
        void onButtonClick(View v, int position, int packageIndex, final MyOrder.DataBean.RowsBean row, String code);
    }
}
