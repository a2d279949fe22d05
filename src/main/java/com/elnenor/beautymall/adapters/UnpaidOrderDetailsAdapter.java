/*
 * Shows one unpaid order's details as a fixed row sequence: countdown at position 0, delivery
 * address at 1, one goods row per order item from 2, then the order number and, last, the payment
 * summary, so N items give N+4 rows and no items give none. The countdown row seeds a seconds
 * counter from the order's remaining time once per data object, and a Handler re-posts message
 * 10001 every second to decrement it and rewrite the last bound countdown TextView. When the
 * counter is at zero, OnCountdownListener is told the countdown has finished. cancelCountdown
 * removes pending ticks and drops the handler.
 */
package com.elnenor.beautymall.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnenor.beautymall.BeautyMallConfig;
import com.elnenor.beautymall.R;
import com.elnenor.beautymall.bean.myorder.OrderDetailUnpaid;
import com.elnenor.beautymall.ui.fragments.myOrderFragments.OrderDetailsUnpaidFragment;
import com.elnenor.beautymall.views.refresh.JaneRecycleAdapter;
import com.bumptech.glide.Glide;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UnpaidOrderDetailsAdapter extends JaneRecycleAdapter {
    private OrderDetailUnpaid.DataBean orderData;
    private final DecimalFormat priceFormat;
    private Context context;
    private LayoutInflater inflater;
    private OnGoodsClickListener goodsClickListener;
    private OrderDetailsUnpaidFragment fragment;
    private OnCountdownListener countdownListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((CommonViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * A null order is replaced by an empty DataBean with an empty item list, so getItemCount
     * reports 0 rows until setOrderData supplies items.
     */
    public UnpaidOrderDetailsAdapter(Context context, OrderDetailUnpaid.DataBean orderData, OrderDetailsUnpaidFragment fragment) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.priceFormat = new DecimalFormat("######0.00");
        this.fragment = fragment;
        if (orderData != null) {
            this.orderData = orderData;
        } else {
            this.orderData = new OrderDetailUnpaid.DataBean();
            this.orderData.setOrderItemList(new ArrayList<OrderDetailUnpaid.DataBean.OrderItemListBean>());
        }
    }

    public void setGoodsClickListener(OnGoodsClickListener listener) {
        goodsClickListener = listener;
    }

    /**
     * Data that is null or has a null item list is ignored and the previous order stays shown. A
     * new data object also reseeds the countdown on the next bind, because countdownSource no
     * longer matches.
     */
    public void setOrderData(OrderDetailUnpaid.DataBean orderData) {
        if (null != orderData && null != orderData.getOrderItemList()) {
            this.orderData = orderData;
            notifyDataSetChanged();
        }
    }

    public void setCountdownListener(OnCountdownListener countdownListener) {
        this.countdownListener = countdownListener;
    }

    @Override
    public int getItemCount() {
        // E.g. 3 items give 3 + 4 = 7 rows; an empty item list gives 0, so none of the fixed rows
        // appear either.
        return orderData == null || orderData.getOrderItemList() == null || orderData.getOrderItemList().size() == 0 ? 0 : orderData.getOrderItemList().size() + 4;
    }

    @Override
    public int getItemViewType(int position) {
        // For 7 rows (3 items): position 0 is type 2, 1 is 3, 2 to 4 are 4, 5 is 6 (order number)
        // and 6 is 5 (payment). A goods row at position p shows item p - 2.
        return position == 0 ? 2 : position == 1 ? 3 : position == getItemCount() - 2 ? 6 : position == getItemCount() - 1 ? 5 : 4;
    }

    public CommonViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        switch (viewType) {
            case 2:
                view = this.inflater.inflate(R.layout.item_order_remain_times_bm, parent, false);
                break;
            case 3:
                view = this.inflater.inflate(R.layout.item_order_details_address_bm, parent, false);
                break;
            case 4:
                view = this.inflater.inflate(R.layout.item_order_details_goods_bm, parent, false);
                break;
            case 5:
                view = this.inflater.inflate(R.layout.item_order_details_goods_details_bm, parent, false);
                break;
            case 6:
                view = this.inflater.inflate(R.layout.item_unpaid_order_details_ordernum_bm, parent, false);
                break;
        }

        return CommonViewHolder.create(view);
    }

    public void bindItemViewHolder(CommonViewHolder holder, int position) {
        // Each type has its own binder; any other type leaves the holder unbound.
        switch (this.getItemViewType(position)) {
            case 2:
                this.bindRemainTime(holder, position);
                return;
            case 3:
                this.bindAddress(holder, position);
                return;
            case 4:
                this.bindGoodsItem(holder, position);
                return;
            case 5:
                this.bindPaymentInfo(holder, position);
                return;
            case 6:
                this.bindOrderNumber(holder, position);
                return;
            default:
        }
    }

    /**
     * Starts at 1800 seconds but is overwritten from the order's remaining time on the first bind
     * of each data object.
     */
    private int remainSeconds = 30 * 60;
    private int remainMinutes=0;
    private int remainSecondsPart=0;
    private OrderDetailUnpaid.DataBean countdownSource;
    /**
     * Holds the most recently bound countdown TextView; the handler writes each tick into this
     * view, not into a specific holder.
     */
    TextView remainTimeView;
    /**
     * Created on the thread that builds the adapter, so ticks run on that thread's looper. Each
     * 10001 message removes one second and, while time remains, schedules the next tick.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10001:
                    if (remainSeconds > 0) {
                        remainSeconds--;
                        remainMinutes = remainSeconds / 60;
                        remainSecondsPart = (remainSeconds - remainMinutes * 60);
                        // A seed above 1800 s can leave 30 or more minutes here; e.g. seed 1900
                        // ticks to 1899, which is 31 minutes 39 seconds but is shown as
                        // "剩29分钟39秒".
                        if (remainMinutes >= 30) {
                            remainTimeView.setText("剩29分钟" + remainSecondsPart + "秒自动关闭");
                        } else {
                            remainTimeView.setText("剩" + remainMinutes + "分钟" + remainSecondsPart + "秒自动关闭");
                        }
                        // Posted even after the counter reaches zero, so the following tick takes
                        // the else branch. From 1 s: one tick shows 0 min 0 s, the next calls
                        // onCountdownFinished and stops the chain.
                        countdownHandler.sendEmptyMessageDelayed(10001, 1000);
                    } else {
                        //时间到，通知倒计时结束
                        if (countdownListener != null) {
                            countdownListener.onCountdownFinished();

                        }


                    }
                    break;
            }
        }
    };


    /**
     * 倒计时显示 (未支付！)
     */
    private void bindRemainTime(CommonViewHolder holder, int position) {
        // Rebinding takes over the displayed view for later ticks.
        remainTimeView = holder.findView(R.id.txt_order_details_remain_time);
        long gmtCreated = orderData.getGmtCreated();
        // Remaining time arrives in milliseconds and is truncated to whole seconds: 90500 ms
        // becomes 90 s, shown as "剩1分钟30秒". The counter is taken from the data only once per order data.
        if (countdownSource != orderData) {
            remainSeconds = orderData.getRemainTime() / 1000;
            countdownSource = orderData;
        }
        // Minutes and seconds come from the live counter, so a rebind during a running countdown
        // shows the current value rather than the seed.
        remainMinutes = remainSeconds / 60;
        remainSecondsPart = (remainSeconds - remainMinutes * 60);
        remainTimeView.setText("剩" + remainMinutes + "分钟" + remainSecondsPart + "秒自动关闭");

        if (remainSeconds > 0) {
            // Skipping the post when a tick is pending keeps a single tick chain; posting on every
            // rebind would subtract more than one second per second.
            if (!countdownHandler.hasMessages(10001)) {
                countdownHandler.sendEmptyMessageDelayed(10001, 1000);
            }
        } else {
            // When the seeded time is zero or negative the listener is called at bind time, and
            // again on every rebind of this row.
            if (countdownListener != null) {
                countdownListener.onCountdownFinished();

            }

        }

    }

    /**
     * Builds the payment summary; the credit and wallet deduction rows are hidden when their
     * amounts are zero.
     */
    private void bindPaymentInfo(CommonViewHolder holder, int position) {
        LinearLayout creditLayout = (LinearLayout) holder.findView(R.id.ll_credit_cost);
        LinearLayout walletLayout = (LinearLayout) holder.findView(R.id.ll_wallet_cost);
        //价格
        TextView totalMoneyView = (TextView) holder.findView(R.id.tv_order_details_item_goods_info_totalMoney);
        //物流费
        TextView logisticsFeeView = (TextView) holder.findView(R.id.tv_order_details_item_goods_info_totalLogisticsFee);
        TextView reduceCreditView = (TextView) holder.findView(R.id.tv_order_details_item_goods_info_reduceCredit);
        TextView reduceWalletView = (TextView) holder.findView(R.id.tv_order_details_item_goods_info_reduceWallet);
        TextView realMoneyView = (TextView) holder.findView(R.id.tv_order_details_item_goods_info_realMoney);
        TextView orderTimeView = (TextView) holder.findView(R.id.tv_order_details_item_goods_info_orderTime);
        TextView txt_is_pay = (TextView) holder.findView(R.id.txt_is_pay);
        txt_is_pay.setText("需付款");
        //处理积分
        if (this.orderData.getCostCredit() > 0) {
            creditLayout.setVisibility(View.VISIBLE);
        } else {
            creditLayout.setVisibility(View.GONE);
        }
        //处理鲸币
        if (this.orderData.getCostWallet() > 0d) {
            walletLayout.setVisibility(View.VISIBLE);
        } else {
            walletLayout.setVisibility(View.GONE);
        }


        // Money values all go through the same two-decimal format, e.g. a wallet cost of 5 shows
        // as "-¥5.00".
        String costWallet = this.priceFormat.format(this.orderData.getCostWallet());
        String totalGoodsPrice = this.priceFormat.format(this.orderData.getTotalGoodsPrice());
        String logisticsFee = this.priceFormat.format(this.orderData.getTotalLogisticsFee());
        String realMoney = this.priceFormat.format(this.orderData.getRealMoney());
        reduceWalletView.setText("-¥" + costWallet);
        totalMoneyView.setText("¥" + totalGoodsPrice);
        // A fee of zero or less shows the free-shipping string resource instead of an amount.
        if (orderData.getTotalLogisticsFee() > 0) {
            logisticsFeeView.setText("¥" + logisticsFee);
        } else {
            //包邮
            logisticsFeeView.setText(context.getResources().getString(R.string.bm_place_order_baoyou));
        }
        // Credit is shown as a plain number with a minus sign and no currency symbol.
        reduceCreditView.setText("-" + String.valueOf(this.orderData.getCostCredit()));
        realMoneyView.setText("¥" + realMoney);

        long gmtCreated = orderData.getGmtCreated();
        // gmtCreated is treated as epoch milliseconds and formatted in the device's default time
        // zone.
        orderTimeView.setText("下单时间：" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(gmtCreated)));
    }

    /**
     * Binds the goods row at adapter position p to order item p - 2, since the countdown and
     * address rows occupy positions 0 and 1.
     */
    private void bindGoodsItem(CommonViewHolder holder, int position) {


        ImageView goodsImage = (ImageView) holder.findView(R.id.pic_place_order_goods);
        TextView goodsName = (TextView) holder.findView(R.id.txt_place_order_goods_name);
        TextView goodsFormat = (TextView) holder.findView(R.id.txt_place_order_goods_format);
        TextView goodsPrice = (TextView) holder.findView(R.id.txt_place_order_goods_price);
        TextView goodsCount = (TextView) holder.findView(R.id.txt_place_order_goods_count);
        TextView goodsCredit = (TextView) holder.findView(R.id.txt_place_order_goods_price_credit);
        List<OrderDetailUnpaid.DataBean.OrderItemListBean> orderItems = this.orderData.getOrderItemList();

        // The size check keeps position - 2 inside the item list when the data shrinks between
        // layout and bind.
        if (orderItems != null && orderItems.size() > position - 2) {
            final OrderDetailUnpaid.DataBean.OrderItemListBean item = orderItems.get(position - 2);
            if (BeautyMallConfig.mApplication != null && item != null && item.getPic() != null) {
                Glide.with(BeautyMallConfig.mApplication).load(item.getPic()).into(goodsImage);
            }

            if (item != null) {
                goodsName.setText(item.getGoodsName());
                goodsFormat.setText(item.getGoodsSkuName());
                double realCostMoney = item.getRealCostMoney();
                double realCostCredit = item.getRealCostCredit();
                String moneyText = this.priceFormat.format(realCostMoney);
                // Three cases: money and credit both non-zero give "¥12.00" plus "+100积分"; money
                // zero with credit gives "100积分" in the price view; otherwise money alone, so both
                // zero shows "¥0.00". The int cast truncates credit, e.g. 99.9 shows as 99.
                if (realCostMoney != 0d && realCostCredit != 0d) {
                    goodsPrice.setVisibility(View.VISIBLE);
                    goodsCredit.setVisibility(View.VISIBLE);
                    goodsPrice.setText("¥" + moneyText);
                    goodsCredit.setText("+" + (int) realCostCredit + "积分");
                } else if (realCostMoney == 0d && realCostCredit != 0d) {
                    goodsPrice.setVisibility(View.VISIBLE);
                    goodsCredit.setVisibility(View.GONE);
                    goodsPrice.setText((int) realCostCredit + "积分");
                } else {
                    goodsPrice.setVisibility(View.VISIBLE);
                    goodsCredit.setVisibility(View.GONE);
                    goodsPrice.setText("¥" + moneyText);
                }

                goodsCount.setText(String.valueOf(item.getBuyQuantity()));
                holder.getRootView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // setGoodsClickListener must have been called before a goods row can be
                        // tapped.
                        goodsClickListener.onGoodsClick(item.getGoodsId());
                    }
                });
            }
        }


    }

    private void bindOrderNumber(CommonViewHolder holder, int position) {
        TextView orderState = (TextView) holder.findView(R.id.txt_unpaid_order_details_order_state);
        TextView orderNumber = (TextView) holder.findView(R.id.txt_unpaid_order_details_order_numword);

        StringBuilder builder = new StringBuilder("订单号：");
        builder.append(this.orderData.getOrderSn());
        orderNumber.setText(builder.toString());
        orderState.setText(orderData.getStatusName());
    }

    /**
     * Fills the address row; the order's address and its contact name must be non-null. Names
     * longer than four characters are cut to four plus "...", e.g. a six-character name shows its
     * first four then "...".
     */
    private void bindAddress(CommonViewHolder holder, int position) {
        TextView nameView = (TextView) holder.findView(R.id.txt_order_details_address_name);
        TextView phoneView = (TextView) holder.findView(R.id.txt_order_details_address_telnum);
        TextView areaView = (TextView) holder.findView(R.id.txt_order_details_logistics_area);
        String text = this.orderData.getAddress().getContactUser();
        StringBuilder nameBuilder = new StringBuilder();
        nameBuilder.append("收货人：");
        if (text.length() > 4) {
            text = text.substring(0, 4) + "...";
        }

        nameBuilder.append(text);
        nameView.setText(nameBuilder.toString());
        phoneView.setText(this.orderData.getAddress().getContactPhone());
        text = "";

        String part;
        if (null != this.orderData.getAddress().getProvinceName()) {
            // Full-width and ASCII spaces are removed from province, city and district, each
            // skipped when null, and the three are joined with no separator before the street
            // address is appended.
            part = this.orderData.getAddress().getProvinceName().replace("　", "");
            text = part.replace(" ", "").trim();
        }

        if (null != this.orderData.getAddress().getCityName()) {
            part = this.orderData.getAddress().getCityName().replace("　", "");
            part = part.replace(" ", "").trim();
            StringBuilder cityBuilder = new StringBuilder();
            cityBuilder.append(text);
            cityBuilder.append(part);
            text = cityBuilder.toString();
        }

        if (null != this.orderData.getAddress().getDistrictName()) {
            part = this.orderData.getAddress().getDistrictName().replace("　", "");
            String district = part.replace(" ", "").trim();
            StringBuilder districtBuilder = new StringBuilder();
            districtBuilder.append(text);
            districtBuilder.append(district);
            text = districtBuilder.toString();
        }

        StringBuilder addressBuilder = new StringBuilder();
        addressBuilder.append(text);
        addressBuilder.append(this.orderData.getAddress().getAddress());
        part = addressBuilder.toString();
        StringBuilder areaBuilder = new StringBuilder();
        areaBuilder.append("收货地址：");
        areaBuilder.append(part);
        areaView.setText(areaBuilder.toString());
    }

    /**
     * Clears all pending ticks and nulls the handler. After this the countdown row should not be
     * bound again, since bindRemainTime reads countdownHandler.
     */
    public void cancelCountdown() {
        if (countdownHandler != null) {
            countdownHandler.removeCallbacksAndMessages(null);
            countdownHandler = null;
        }

    }


    /**
     * Receives the goods id of a tapped goods row.
     */
    public interface OnGoodsClickListener {
        void onGoodsClick(long goodsId);
    }

    /**
     * Called once the countdown reaches zero, and from bindRemainTime when the order has no
     * remaining time.
     */
    public interface OnCountdownListener {
        void onCountdownFinished();
    }
}
