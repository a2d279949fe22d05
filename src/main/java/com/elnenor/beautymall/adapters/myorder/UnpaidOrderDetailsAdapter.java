/*
 * Shows one order's details as a RecyclerView list, with the rows chosen by the order's status: a
 * countdown, the delivery address, one row per goods item, the order number and a price summary.
 * getItemCount and getItemViewType map each position to a view type, and createItemViewHolder and
 * bindItemViewHolder dispatch on that type to one inflate call and one bind method. All bind
 * methods read the same orderData bean, so replacing it through setOrderData and then calling
 * notifyDataSetChanged redraws every row. The countdown row starts a self-repeating Handler
 * message that rewrites remainTimeView each second and calls the CountdownListener at zero, so
 * release should be called when the screen goes away to drop pending ticks.
 */
package com.elnenor.beautymall.adapters.myorder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnenor.beautymall.BeautyMallConfig;
import com.elnenor.beautymall.R;
import com.elnenor.beautymall.adapters.CommonViewHolder;
import com.elnenor.beautymall.bean.myorder.OrderDetailUnpaid;
import com.elnenor.beautymall.ui.fragments.myOrderFragments.OrderDetailsUnpaidFragment;
import com.elnenor.beautymall.views.span.ArrowSpan;
import com.elnenor.beautymall.views.span.RoundedTextSpan;
import com.elnenor.beautymall.views.refresh.JaneRecycleAdapter;
import com.bumptech.glide.Glide;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 描述：待支付订单适配器
 */
public class UnpaidOrderDetailsAdapter extends JaneRecycleAdapter {

    private Context context;
    private GoodsClickListener goodsClickListener;
    private LayoutInflater inflater;
    private OrderDetailsUnpaidFragment fragment;
    private CountdownListener countdownListener;
    /**
     * Never null: the constructor substitutes an empty bean, and setOrderData ignores null input.
     */
    private OrderDetailUnpaid.DataBean orderData;
    /**
     * The pattern gives at least one integer digit and exactly two decimals, e.g. 5 becomes "5.00"
     * and 0.5 becomes "0.50".
     */
    private final DecimalFormat priceFormat;
    /**
     * Shared between bindRemainTime, which loads it from the order, and the Handler, which
     * decrements it once per tick.
     */
    private int remainSeconds = 1800;
    private int remainMinutes = 0;              // 剩余分钟的部分
    private int remainSecondsOfMinute = 0;      // 剩余秒的部分，即分钟的剩余部分
    /**
     * The order the countdown was last loaded from, compared by identity so that a rebind of the
     * same bean keeps the running count instead of restarting it.
     */
    private OrderDetailUnpaid.DataBean countdownOrder;

    /**
     * A null orderData is replaced by an empty bean with an empty item list, so getItemCount
     * returns 0 and no bind method runs on missing data.
     */
    public UnpaidOrderDetailsAdapter(Context context, OrderDetailUnpaid.DataBean orderData, OrderDetailsUnpaidFragment fragment) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.priceFormat = new DecimalFormat("######0.00");
        this.fragment = fragment;
        if (orderData != null) {
            this.orderData = orderData;
        } else {
            this.orderData = new OrderDetailUnpaid.DataBean();
            this.orderData.setOrderItemList(new ArrayList<>());
        }
    }

    public void setGoodsClickListener(GoodsClickListener goodsClickListener) {
        this.goodsClickListener = goodsClickListener;
    }

    /**
     * Input that is null or has a null item list is ignored and the previous order stays shown. A
     * new bean differs from countdownOrder, so the next countdown bind reloads the remaining time
     * from it.
     */
    public void setOrderData(OrderDetailUnpaid.DataBean orderData) {
        if (orderData != null && orderData.getOrderItemList() != null) {
            this.orderData = orderData;
            notifyDataSetChanged();
        }
    }

    /**
     * The view last bound by bindRemainTime; the Handler writes to whichever view this field
     * currently holds.
     */
    TextView remainTimeView;

    /**
     * Each 10001 message decrements remainSeconds, shows the split minutes and seconds, and posts
     * the next message one second later. Example: 1 second left is decremented to 0 and shown as 0
     * minutes 0 seconds, and one more tick is posted; that tick finds 0, calls onCountdownFinished
     * and posts nothing more, so the chain ends.
     */
    @SuppressLint("HandlerLeak")
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10001:
                    if (remainSeconds > 0) {
                        remainSeconds--;
                        remainMinutes = remainSeconds / 60;
                        remainSecondsOfMinute = remainSeconds - remainMinutes * 60;
                        // Minutes of 30 or more are shown as a fixed 29 minutes, with the seconds
                        // part unchanged, e.g. 1804 seconds shows 29 minutes 4 seconds.
                        if (remainMinutes >= 30) {
                            remainTimeView.setText("剩29分钟" + remainSecondsOfMinute + "秒自动关闭");
                        } else {
                            remainTimeView.setText("剩" + remainMinutes + "分钟" + remainSecondsOfMinute + "秒自动关闭");
                        }
                        countdownHandler.sendEmptyMessageDelayed(10001, 1000);
                    } else {
                        if (countdownListener != null) {
                            countdownListener.onCountdownFinished();
                        }
                    }
                    break;
            }
        }
    };

    public void setCountdownListener(CountdownListener countdownListener) {
        this.countdownListener = countdownListener;
    }

    /**
     * With n goods items, status 0 gives 4 + n rows (countdown, address, goods, order number,
     * price) and status 4 gives 3 + n rows (order number, address, goods, price). Any other
     * status, or an empty item list, gives no rows.
     */
    @Override
    public int getItemCount() {
        if (orderData == null || orderData.getOrderItemList() == null || orderData.getOrderItemList().size() == 0) {
            return 0;
        }
        switch (orderData.getStatus()) {
            case 0:
                return 4 + orderData.getOrderItemList().size();
            case 4:
                return 3 + orderData.getOrderItemList().size();
            default:
                break;
        }
        return 0;
    }

    // 2:剩余时间 3:收货地址 4:商品项 5:资费 6:订单号
    @Override
    public int getItemViewType(int position) {
        // Goods rows start at position 2 under both statuses, which the bind methods rely on.
        // Example with status 0 and two items: 6 rows, positions 0 countdown, 1 address, 2 and 3
        // goods, 4 order number, 5 price. With status 4 and two items: 5 rows, 0 order number, 1
        // address, 2 and 3 goods, 4 price.
        int viewType = 3;
        switch (orderData.getStatus()) {
            case 0:
                if (position == 0) {
                    viewType = 2;
                } else if (position == 1) {
                    viewType = 3;
                } else if (position == getItemCount() - 2) {
                    viewType = 6;
                } else if (position == getItemCount() - 1) {
                    viewType = 5;
                } else {
                    viewType = 4;
                }
                break;
            case 4:
                if (position == 0) {
                    viewType = 6;
                } else if (position == 1) {
                    viewType = 3;
                } else if (position == getItemCount() - 1) {
                    viewType = 5;
                } else {
                    viewType = 4;
                }
                break;
            default:
                viewType = 4;
                break;
        }
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Each view type from getItemViewType gets its own layout; an unknown type gets an empty View
     * with nothing to bind.
     */
    public CommonViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        switch (viewType) {
            case 2:
                itemView = inflater.inflate(R.layout.item_order_remain_times_bm, parent, false);
                break;
            case 3:
                itemView = inflater.inflate(R.layout.item_order_details_address_bm, parent, false);
                break;
            case 4:
                itemView = inflater.inflate(R.layout.item_order_details_goods_bm, parent, false);
                break;
            case 5:
                itemView = inflater.inflate(R.layout.item_order_details_goods_details_new_bm, parent, false);
                break;
            case 6:
                itemView = inflater.inflate(R.layout.item_unpaid_order_details_ordernum_bm, parent, false);
                break;
            default:
                itemView = new View(context);
                break;
        }
        return CommonViewHolder.create(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((CommonViewHolder) holder, position);
    }

    /**
     * The type is recomputed from the position, so it always matches the type used when the holder
     * was created for that position.
     */
    public void bindItemViewHolder(CommonViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 2:
                bindRemainTime(holder, position);
                break;
            case 3:
                bindAddress(holder, position);
                break;
            case 4:
                bindGoodsItem(holder, position);
                break;
            case 5:
                bindPriceInfo(holder, position);
                break;
            case 6:
                bindOrderNumber(holder, position);
                break;
        }
    }

    /**
     * 绑定剩余时间
     */
    private void bindRemainTime(CommonViewHolder holder, int position) {
        // remainTime is taken as milliseconds and truncated to whole seconds, e.g. 125000 gives
        // 125 seconds, shown as 2 minutes 5 seconds. A value of zero or less skips the tick chain
        // and calls the finish listener at once.
        remainTimeView = (TextView) holder.findView(R.id.txt_order_details_remain_time);
        if (countdownOrder != orderData) {
            countdownOrder = orderData;
            remainSeconds = orderData.getRemainTime() / 1000;
        }
        remainMinutes = remainSeconds / 60;
        remainSecondsOfMinute = remainSeconds - remainMinutes * 60;
        remainTimeView.setText("剩" + remainMinutes + "分钟" + remainSecondsOfMinute + "秒自动关闭");
        if (remainSeconds > 0) {
            // A rebind keeps the running count of the same order and must not start a second tick chain. Two
            // chains would count down twice per second.
            if (!countdownHandler.hasMessages(10001)) {
                countdownHandler.sendEmptyMessageDelayed(10001, 1000);
            }
        } else {
            if (countdownListener != null) {
                countdownListener.onCountdownFinished();
            }
        }
    }

    /**
     * 绑定资费部分
     */
    private void bindPriceInfo(CommonViewHolder holder, int position) {
        // Each optional row is hidden when its amount is not positive. Amounts are shown with
        // priceFormat, and credits are shown as the raw value with a minus sign.
        LinearLayout llCreditCost = (LinearLayout) holder.findView(R.id.ll_credit_cost);
        LinearLayout llWalletCost = (LinearLayout) holder.findView(R.id.ll_wallet_cost);
        LinearLayout llCouponReduce = (LinearLayout) holder.findView(R.id.ll_coupon_reduce);

        TextView txtTotal = (TextView) holder.findView(R.id.tv_order_details_item_goods_info_totalMoney);
        TextView txtLogistics = (TextView) holder.findView(R.id.tv_order_details_item_goods_info_totalLogisticsFee);
        TextView txtCredit = (TextView) holder.findView(R.id.tv_order_details_item_goods_info_reduceCredit);
        TextView txtWallet = (TextView) holder.findView(R.id.tv_order_details_item_goods_info_reduceWallet);
        TextView txtRealMoney = (TextView) holder.findView(R.id.tv_order_details_item_goods_info_realMoney);
        TextView tvOrderTime = (TextView) holder.findView(R.id.tv_order_details_item_goods_info_orderTime);
        TextView tvCouponReduce = (TextView) holder.findView(R.id.tv_order_details_item_goods_info_coupon);

        TextView txtIsNeedPay = (TextView) holder.findView(R.id.txt_is_pay);
        txtIsNeedPay.setText("需付款");

        llCreditCost.setVisibility(orderData.getCostCredit() > 0 ? View.VISIBLE : View.GONE);
        llWalletCost.setVisibility(orderData.getCostWallet() > 0 ? View.VISIBLE : View.GONE);

        String walletMoney = priceFormat.format(orderData.getCostWallet());
        String totalMoney = priceFormat.format(orderData.getTotalGoodsPrice());
        String logisticsMoney = priceFormat.format(orderData.getTotalLogisticsFee());
        String realMoney = priceFormat.format(orderData.getRealMoney());

        txtWallet.setText("-¥" + walletMoney);
        txtTotal.setText("¥" + totalMoney);
        if (orderData.getTotalLogisticsFee() > 0) {
            txtLogistics.setText("¥" + logisticsMoney);
        } else {
            // A logistics fee of zero or less shows a string resource in place of an amount.
            txtLogistics.setText(context.getResources().getString(R.string.bm_place_order_baoyou));
        }
        if (orderData.getDiscountPrice() > 0.0) {
            llCouponReduce.setVisibility(View.VISIBLE);
            tvCouponReduce.setText("-¥" + priceFormat.format(orderData.getDiscountPrice()));
        } else {
            llCouponReduce.setVisibility(View.GONE);
        }
        txtCredit.setText("-" + String.valueOf(orderData.getCostCredit()));
        txtRealMoney.setText("¥" + realMoney);
        //下单时间
        long time = orderData.getGmtCreated();
        tvOrderTime.setText("下单时间：" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time)));
    }

    /**
     * 绑定商品项
     */
    private void bindGoodsItem(CommonViewHolder holder, int position) {
        // The item index is position minus 2 because goods rows begin at position 2. The divider
        // is shown only on the first goods row.
        ImageView picGoods = (ImageView) holder.findView(R.id.pic_place_order_goods);
        TextView txtGoodsName = (TextView) holder.findView(R.id.txt_place_order_goods_name);
        TextView txtFormat = (TextView) holder.findView(R.id.txt_place_order_goods_format);
        TextView txtGoodsPrice = (TextView) holder.findView(R.id.txt_place_order_goods_price);
        TextView txtGoodsCount = (TextView) holder.findView(R.id.txt_place_order_goods_count);
        TextView txtGoodsPriceCredit = (TextView) holder.findView(R.id.txt_place_order_goods_price_credit);
        View viewLine = holder.findView(R.id.line_order_details);

        viewLine.setVisibility(position == 2 ? View.VISIBLE : View.GONE);

        List<OrderDetailUnpaid.DataBean.OrderItemListBean> items = orderData.getOrderItemList();
        // If the index is beyond the list or the item is null, the recycled views keep whatever
        // they last showed.
        if (items.size() > (position - 2) && items.get(position - 2) != null) {
            // The image loads only when both the application context and the picture are non-null.
            if (BeautyMallConfig.mApplication != null && items.get(position - 2).getPic() != null) {
                Glide.with(BeautyMallConfig.mApplication).load(orderData.getOrderItemList().get(position - 2).getPic())
                        .fitCenter().into(picGoods);
            }

            txtGoodsName.setText("" + items.get(position - 2).getGoodsName());
            txtFormat.setText("" + items.get(position - 2).getGoodsSkuName());

            //是否现金混合
            double costMoney = items.get(position - 2).getRealCostMoney();
            double costCredit = items.get(position - 2).getRealCostCredit();
            String costMoneyStr = priceFormat.format(costMoney);
            // The price text depends on which of cash and credit are non-zero: both, credit only,
            // or otherwise cash only.
            if (costMoney != 0 && costCredit != 0) {
                //混合：
                txtGoodsPrice.setVisibility(View.VISIBLE);
                txtGoodsPriceCredit.setVisibility(View.VISIBLE);
                txtGoodsPrice.setText("¥" + costMoneyStr);
                // Credits are cast to int, so a fractional value is truncated, e.g. 12.9 shows as
                // 12.
                txtGoodsPriceCredit.setText("+" + (int) costCredit + "积分");
            } else if (costMoney == 0 && costCredit != 0) {
                //纯积分：
                txtGoodsPrice.setVisibility(View.VISIBLE);
                txtGoodsPriceCredit.setVisibility(View.GONE);
                txtGoodsPrice.setText((int) costCredit + "积分");
            } else {
                //现金
                txtGoodsPrice.setVisibility(View.VISIBLE);
                txtGoodsPriceCredit.setVisibility(View.GONE);
                txtGoodsPrice.setText("¥" + costMoneyStr);
            }

            txtGoodsCount.setText("" + items.get(position - 2).getBuyQuantity());

            // The click handler calls goodsClickListener without a null check, so
            // setGoodsClickListener must be called before any goods row is tapped.
            holder.getRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goodsClickListener.onGoodsClick(items.get(position - 2).getGoodsId());
                }
            });
        }
    }

    /**
     * 绑定订单号
     */
    private void bindOrderNumber(CommonViewHolder holder, int position) {
        // The status text comes from the bean's own name field, not from the numeric status used
        // for row layout.
        TextView tvOrderState = (TextView) holder.findView(R.id.txt_unpaid_order_details_order_state);
        TextView tvOrderNumword = (TextView) holder.findView(R.id.txt_unpaid_order_details_order_numword);
        tvOrderNumword.setText("订单号：" + orderData.getOrderSn());
        tvOrderState.setText("" + orderData.getStatusName());
    }

    /**
     * 绑定收货地址
     */
    private void bindAddress(CommonViewHolder holder, int position) {
        // When the order has no address, this method sets no text on the row.
        TextView txtName = (TextView) holder.findView(R.id.txt_order_details_address_name);
        TextView txtTel = (TextView) holder.findView(R.id.txt_order_details_address_telnum);
        TextView txtAddress = (TextView) holder.findView(R.id.txt_order_details_logistics_area);
        if (orderData.getAddress() != null) {
            String name = orderData.getAddress().getContactUser();
            // Names longer than four characters keep their first four plus an ellipsis, e.g. a
            // six-character name shows four characters followed by "...".
            name = name.length() > 4 ? name.substring(0, 4) + "..." : name;
            txtName.setText("收货人：" + name);
            txtTel.setText(orderData.getAddress().getContactPhone());
            StringBuilder provinceCityBuilder = new StringBuilder("");
            if (orderData.getAddress().getProvinceName() != null) {
                // Full-width and ASCII spaces are removed from each region name before province,
                // city and district are joined, with no separator, in front of the street address.
                provinceCityBuilder.append(orderData.getAddress().getProvinceName().replace("　", "").replace(" ", "").trim());
            }
            if (orderData.getAddress().getCityName() != null) {
                provinceCityBuilder.append("" + orderData.getAddress().getCityName().replace("　", "").replace(" ", "").trim());
            }
            if (orderData.getAddress().getDistrictName() != null) {
                provinceCityBuilder.append("" + orderData.getAddress().getDistrictName().replace("　", "").replace(" ", "").trim());
            }
            String provinceCityStr = provinceCityBuilder.toString();
            String fullAddress = provinceCityStr + (orderData.getAddress().getAddress() == null ? "" : orderData.getAddress().getAddress());
            showAddressLabel(orderData.getAddress().getLabel(), fullAddress, txtAddress);
        }
    }

    /**
     * 显示收货地址旁的label
     */
    private void showAddressLabel(String label, String fullAddress, TextView textView) {
        // An empty or null label shows only the prefix and the address.
        if (TextUtils.isEmpty(label)) {
            textView.setText("收货地址：" + fullAddress);
        } else {
            // SPANNABLE buffer type makes getText return a Spannable, which the cast on the next
            // line needs.
            textView.setText(label + "收货地址：" + fullAddress, TextView.BufferType.SPANNABLE);
            Spannable spannable = (Spannable) textView.getText();
            // The rounded background covers exactly the label characters at the start of the text.
            spannable.setSpan(new RoundedTextSpan(context.getResources().getColor(R.color.bm_color_f5808e),
                    (int) context.getResources().getDimension(R.dimen.x4),
                    (int) context.getResources().getDimension(R.dimen.x22),
                    context), 0, label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ArrowSpan span = new ArrowSpan(context);
            // The arrow span covers the four characters after the label, which are exactly the
            // four-character prefix that follows it.
            spannable.setSpan(span, label.length(), label.length() + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Receives the goodsId of the item whose row was tapped.
     */
    public interface GoodsClickListener {
        void onGoodsClick(long goodsId);
    }

    /**
     * Called once the remaining time reaches zero, either from a tick or when a bind finds no time
     * left.
     */
    public interface CountdownListener {
        void onCountdownFinished();
    }

    /**
     * Removes every pending tick, so the countdown stops updating remainTimeView and no longer
     * calls the listener.
     */
    public void release() {
        if (countdownHandler != null) {
            countdownHandler.removeCallbacksAndMessages(null);
            countdownHandler = null;
        }
    }

}
