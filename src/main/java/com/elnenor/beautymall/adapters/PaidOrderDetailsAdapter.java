/*
 * Shows one order's detail screen by flattening a single OrderDetailBean into rows. Row 0 is a
 * header with order number, status, latest logistics and address. It is followed by one row per
 * goods item, a price summary row, and an extra blank row at the end when the order has buttons.
 * getItemCount and getItemViewType apply the same button-list test, so the layout rests on both
 * agreeing. Taps on the logistics area and on a goods row's refund entry reach
 * OnDetailActionListener as position and action codes. setOrderDetail swaps in a new bean and
 * redraws.
 */
package com.elnenor.beautymall.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnenor.beautymall.BeautyMallConfig;
import com.elnenor.beautymall.R;
import com.elnenor.beautymall.bean.myorder.OrderDetailBean;
import com.elnenor.janelogin.AlphaTextView;
import com.bumptech.glide.Glide;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PaidOrderDetailsAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Never null after the constructor. getData may still be null, which gives an empty list.
     */
    private OrderDetailBean orderDetail;
    private DecimalFormat priceFormat;
    private OnDetailActionListener actionListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((CommonViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public PaidOrderDetailsAdapter(Context context,
                                   OnDetailActionListener actionListener, OrderDetailBean orderDetail) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.actionListener = actionListener;
        // A null argument becomes an empty bean, so getItemCount can call getData without a null
        // check on the bean.
        if (orderDetail == null) {
            this.orderDetail = new OrderDetailBean();
        } else {
            this.orderDetail = orderDetail;
        }
        priceFormat = new DecimalFormat("######0.00");
    }

    public void setOrderDetail(OrderDetailBean orderDetail) {
        // A null argument is ignored and the current detail stays on screen.
        if (orderDetail != null) {
            this.orderDetail = orderDetail;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        if (orderDetail.getData() == null) {
            return 0;
        } else if (orderDetail.getData().getBtnList() != null && orderDetail.getData().getBtnList().size() > 0) {
            return orderDetail.getData().getOrderItemList().size() + 3;
        } else {
            return orderDetail.getData().getOrderItemList().size() + 2;
        }
    }


    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 2; //订单编号
        } else if (orderDetail.getData().getBtnList() != null && orderDetail.getData().getBtnList().size() > 0 && position == getItemCount() - 1) {
            return 5; //空白
        } else if ((orderDetail.getData().getBtnList() != null && orderDetail.getData().getBtnList().size() > 0 && position == getItemCount() - 2) || (position == getItemCount() - 1)) {
            return 4; //价格信息
        } else {
            return 3; //商品
        }
    }

    public CommonViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View rootView = null;
        switch (viewType) {
            case 2:
                rootView = inflater.inflate(R.layout.item_order_details_ordernum_bm, parent, false);
                break;
            case 3:
                rootView = inflater.inflate(R.layout.item_order_details_goods_bm, parent, false);
                break;
            case 4:
                rootView = inflater.inflate(R.layout.item_order_details_goods_details_bm, parent, false);
                break;
            case 5:
                rootView = inflater.inflate(R.layout.item_order_details_empty_bm, parent, false);
                break;
            // Only types 2 to 5 have layouts. Anything else stops with an exception instead of
            // binding a null view.
            default:
                throw new IllegalStateException("没有此类条目布局！");
        }
        return CommonViewHolder.create(rootView);
    }

    public void bindItemViewHolder(CommonViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // With null data getItemCount is 0, so this mainly guards a bind arriving just after the
        // data changed.
        if (orderDetail.getData() != null) {
            switch (getItemViewType(position)) {
                case 2:
                    bindOrderHeader(holder, position);
                    break;
                case 3:
                    bindGoodsItem(holder, position);
                    break;
                case 4:
                    // The blank type 5 row has no case, so it is shown exactly as inflated.
                    bindPriceInfo(holder, position);
                    break;
            }
        }
    }

    /**
     * Fills the summary row from order-level totals. It also rebuilds the refund history list
     * inside it.
     */
    private void bindPriceInfo(CommonViewHolder holder, int position) {
        LinearLayout llCreditPay = (LinearLayout) holder.findView(R.id.ll_credit_cost);
        LinearLayout llWalletPay = (LinearLayout) holder.findView(R.id.ll_wallet_cost);
        TextView txtTotalPrice = (TextView) holder.findView(R.id.tv_order_details_item_goods_info_totalMoney);
        TextView txtLogisticfee = (TextView) holder.findView(R.id.tv_order_details_item_goods_info_totalLogisticsFee);
        TextView txtCreditPay = (TextView) holder.findView(R.id.tv_order_details_item_goods_info_reduceCredit);
        TextView txtWalletPay = (TextView) holder.findView(R.id.tv_order_details_item_goods_info_reduceWallet);
        TextView txtRealPay = (TextView) holder.findView(R.id.tv_order_details_item_goods_info_realMoney);
        TextView txtOrderTime = (TextView) holder.findView(R.id.tv_order_details_item_goods_info_orderTime);
        LinearLayout llRefundHistory = (LinearLayout) holder.findView(R.id.ll_order_detail_item_refund_history);

        txtTotalPrice.setText("¥" + priceFormat.format(orderDetail.getData().getTotalGoodsPrice()));
        // A logistics fee of exactly 0 shows "包邮" instead of "¥0.00".
        if (orderDetail.getData().getTotalLogisticsFee() != 0) {
            txtLogisticfee.setText("¥" + priceFormat.format(orderDetail.getData().getTotalLogisticsFee()));
        } else {
            txtLogisticfee.setText("包邮");
        }
        if (orderDetail.getData().getCostCredit() > 0) {
            // Credit is printed as a raw number without a currency sign, e.g. 200 -> "-200".
            // Wallet money is formatted, e.g. 3.5 -> "-¥3.50".
            txtCreditPay.setText("-" + orderDetail.getData().getCostCredit());
            llCreditPay.setVisibility(View.VISIBLE);
        } else {
            llCreditPay.setVisibility(View.GONE);
        }
        if (orderDetail.getData().getCostWallet() > 0) {
            txtWalletPay.setText("-¥" + priceFormat.format(orderDetail.getData().getCostWallet()));
            llWalletPay.setVisibility(View.VISIBLE);
        } else {
            llWalletPay.setVisibility(View.GONE);
        }
        txtRealPay.setText("¥" + priceFormat.format(orderDetail.getData().getRealMoney()));

        // getGmtCreated is read as epoch milliseconds and shown to the minute in the device's
        // default time zone.
        long currentTimeMillis = orderDetail.getData().getGmtCreated();
        Date d1 = new Date();
        d1.setTime(currentTimeMillis);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String date = format.format(d1);
        txtOrderTime.setText("下单时间:" + date);

        if (orderDetail.getData().getRefundHistoryList() != null && orderDetail.getData().getRefundHistoryList().size() > 0) {
            llRefundHistory.setVisibility(View.VISIBLE);
            // Old entries are cleared first because a recycled summary row keeps its previous
            // refund views.
            llRefundHistory.removeAllViews();
            int size = orderDetail.getData().getRefundHistoryList().size();
            for (int counter = 0; counter < size; counter++) {
                View itemView = inflater.inflate(R.layout.item_order_details_goodsinfo_refund_bm, null, false);
                TextView txtPriceDetail = (TextView) itemView.findViewById(R.id.tv_order_details_item_goods_info_price_detail);
                TextView txtOperateTime = (TextView) itemView.findViewById(R.id.tv_order_details_item_goods_info_operate_time);
                // Each entry shows "status: price detail" on one line and its operation time on
                // another.
                txtPriceDetail.setText(orderDetail.getData().getRefundHistoryList().get(counter).getStatusName() + ": " + orderDetail.getData().getRefundHistoryList().get(counter).getPriceDetail());
                txtOperateTime.setText("操作时间:" + orderDetail.getData().getRefundHistoryList().get(counter).getTime());
                llRefundHistory.addView(itemView);
            }
        } else {
            llRefundHistory.setVisibility(View.GONE);
        }

    }

    /**
     * Goods rows start at position 1, so each item is read at position - 1.
     */
    private void bindGoodsItem(CommonViewHolder holder, int position) {
        if (orderDetail.getData().getOrderItemList() != null) {
            TextView txtGoodsName = (TextView) holder.findView(R.id.txt_place_order_goods_name);
            TextView txtGoodsFormat = (TextView) holder.findView(R.id.txt_place_order_goods_format);
            TextView txtGoodsPrice = (TextView) holder.findView(R.id.txt_place_order_goods_price);
            TextView txtGoodsCreditPrice = (TextView) holder.findView(R.id.txt_place_order_goods_price_credit);
            TextView txtGoodsCount = (TextView) holder.findView(R.id.txt_place_order_goods_count);
            TextView txtGoodsCountX = (TextView) holder.findView(R.id.txt_place_order_goods_count_x);
            AlphaTextView txtCheckRefund = (AlphaTextView) holder.findView(R.id.txt_place_order_goods_check_refund);
            ImageView imgGoodsPic = (ImageView) holder.findView(R.id.pic_place_order_goods);

            if (orderDetail.getData().getOrderItemList().get(position - 1).getGoodsName() != null) {
                txtGoodsName.setText(orderDetail.getData().getOrderItemList().get(position - 1).getGoodsName());
            }
            if (orderDetail.getData().getOrderItemList().get(position - 1).getGoodsSkuName() != null) {
                txtGoodsFormat.setText(orderDetail.getData().getOrderItemList().get(position - 1).getGoodsSkuName());
            }
            txtGoodsCount.setText(orderDetail.getData().getOrderItemList().get(position - 1).getBuyQuantity() + "");
            //价格处理
            if (orderDetail.getData().getOrderItemList().get(position - 1).getRealCostMoney() != 0) {
                //有现金价格
                txtGoodsPrice.setText("¥" + priceFormat.format(orderDetail.getData().getOrderItemList().get(position - 1).getRealCostMoney()));
                //同时有积分
                if (orderDetail.getData().getOrderItemList().get(position - 1).getRealCostCredit() != 0) {
                    txtGoodsCreditPrice.setText("+" + orderDetail.getData().getOrderItemList().get(position - 1).getRealCostCredit() + "积分");
                    txtGoodsCreditPrice.setVisibility(View.VISIBLE);
                } else {
                    txtGoodsCreditPrice.setVisibility(View.GONE);
                }
            } else {
                txtGoodsCreditPrice.setVisibility(View.GONE);
                //只有积分
                txtGoodsPrice.setText(orderDetail.getData().getOrderItemList().get(position - 1).getRealCostCredit() + "积分");
            }
            //申请退款的逻辑
            if (orderDetail.getData().getStatus() != 1) {//状态为1时不处理退款按钮
                // Refund status 1 opens after-sale with action 3 and status 2 opens refund details
                // with action 1. Both replace the quantity display with the refund entry.
                if (orderDetail.getData().getOrderItemList().get(position - 1).getRefundStatus() == 1) {//售后中
                    txtCheckRefund.setVisibility(View.VISIBLE);
                    txtGoodsCount.setVisibility(View.GONE);
                    txtGoodsCountX.setVisibility(View.GONE);
                    txtCheckRefund.setText(R.string.bm_after_sale_ing);
                    txtCheckRefund.setOnClickListener(new OrderDetailClickListener(actionListener, position, 3));
                } else if (orderDetail.getData().getOrderItemList().get(position - 1).getRefundStatus() == 2) {//查看退款
                    txtCheckRefund.setVisibility(View.VISIBLE);
                    txtGoodsCount.setVisibility(View.GONE);
                    txtGoodsCountX.setVisibility(View.GONE);
                    txtCheckRefund.setText(R.string.bm_order_details_check_refund);
                    txtCheckRefund.setOnClickListener(new OrderDetailClickListener(actionListener, position, 1));
                } else {
                    txtCheckRefund.setVisibility(View.GONE);
                    txtGoodsCount.setVisibility(View.VISIBLE);
                    txtGoodsCountX.setVisibility(View.VISIBLE);
                }
            }
            // An image is requested only when a picture URL exists and the application context is
            // set.
            if (orderDetail.getData().getOrderItemList().get(position - 1).getPic() != null) {
                if (BeautyMallConfig.mApplication != null)
                    Glide.with(BeautyMallConfig.mApplication).load(orderDetail.getData().getOrderItemList().get(position - 1).getPic()).centerCrop().into(imgGoodsPic);
            }

        }
    }

    /**
     * Fills the header row. A missing order number shows a placeholder text, and a missing status
     * name leaves the layout's text.
     */
    private void bindOrderHeader(CommonViewHolder holder, int position) {
        TextView txtOrderState = (TextView) holder.findView(R.id.txt_order_details_order_state);
        TextView txtOrderNum = (TextView) holder.findView(R.id.txt_order_details_order_numword);
        //设置订单编号
        if (orderDetail.getData().getOrderSn() != null) {
            txtOrderNum.setText("订单编号: " + orderDetail.getData().getOrderSn());
        } else {
            txtOrderNum.setText("订单编号: " + "暂未更新");
        }
        //订单状态
        if (orderDetail.getData().getStatusName() != null) {
            txtOrderState.setText(orderDetail.getData().getStatusName() + "");
        }
        //物流
        RelativeLayout rlLogistics = (RelativeLayout) holder.findView(R.id.rl_logistics_layout);
        TextView txtLogisticsAddress = (TextView) holder.findView(R.id.txt_order_details_logistics_address);
        TextView txtLogisticsTime = (TextView) holder.findView(R.id.txt_order_details_logistics_time);
        // The logistics block is shown only when logistics data exists. Tapping it reports action
        // 2 for this position.
        if (orderDetail.getData().getOrderLogistics() == null) {
            rlLogistics.setVisibility(View.GONE);
        } else {
            rlLogistics.setVisibility(View.VISIBLE);
            rlLogistics.setOnClickListener(new OrderDetailClickListener(actionListener, position, 2));
            if (orderDetail.getData().getOrderLogistics().getLastLogisticsInfo() != null && orderDetail.getData().getOrderLogistics().getLastLogisticsInfo().getRemark() != null) {
                txtLogisticsAddress.setText(orderDetail.getData().getOrderLogistics().getLastLogisticsInfo().getRemark());
            }
            if (orderDetail.getData().getOrderLogistics().getLastLogisticsInfo() != null && orderDetail.getData().getOrderLogistics().getLastLogisticsInfo().getTime() != null) {
                txtLogisticsTime.setText(orderDetail.getData().getOrderLogistics().getLastLogisticsInfo().getTime());
            }
        }
        //地址信息
        TextView txtAddressName = (TextView) holder.findView(R.id.txt_order_details_address_name);
        TextView txtAddressTelNum = (TextView) holder.findView(R.id.txt_order_details_address_telnum);
        TextView txtAddressDetail = (TextView) holder.findView(R.id.txt_order_details_logistics_area);
        if (orderDetail.getData().getAddress() != null) {
            //设置收货人
            if (orderDetail.getData().getAddress() != null && orderDetail.getData().getAddress().getContactUser() != null) {
                String contactUser = orderDetail.getData().getAddress().getContactUser();
                //名字较长时截断并加...
                if (contactUser.length() > 4) {
                    txtAddressName.setText("收货人:" + contactUser.substring(0, 4) + "..." + "");
                } else {
                    txtAddressName.setText("收货人:" + contactUser + "");
                }
            }
            //设置收货人的电话
            if (orderDetail.getData().getAddress() != null && orderDetail.getData().getAddress().getContactPhone() != null) {
                txtAddressTelNum.setText(orderDetail.getData().getAddress().getContactPhone() + "");
            }
            //由于地址信息可能存在null情况，需要进行判断之后，再累加拼接
            StringBuilder addressDetail = new StringBuilder("");
            if (orderDetail.getData().getAddress() != null && orderDetail.getData().getAddress().getProvinceName() != null) {
                addressDetail.append(orderDetail.getData().getAddress().getProvinceName());
            }
            if (orderDetail.getData().getAddress() != null && orderDetail.getData().getAddress().getCityName() != null) {
                addressDetail.append(orderDetail.getData().getAddress().getCityName());
            }
            if (orderDetail.getData().getAddress() != null && orderDetail.getData().getAddress().getDistrictName() != null) {
                addressDetail.append(orderDetail.getData().getAddress().getDistrictName());
            }
            if (orderDetail.getData().getAddress().getAddress() != null) {
                addressDetail.append(orderDetail.getData().getAddress().getAddress());
            }
            txtAddressDetail.setText("收货地址:" + addressDetail.toString());
        }
    }


    /**
     * Holds the position and action fixed at bind time and forwards them unchanged. The listener
     * passed to the adapter must be non-null before a tap.
     */
    private class OrderDetailClickListener implements View.OnClickListener {
        OnDetailActionListener actionListener;
        int position;
        int action;

        public OrderDetailClickListener(OnDetailActionListener actionListener, int position, int action) {
            this.actionListener = actionListener;
            this.position = position;
            this.action = action;
        }

        @Override
        public void onClick(View view) {
            actionListener.onAction(position, action);
        }
    }

    /**
     * Told of a tap on a row action: 1 and 3 the refund entries of a goods row, 2 the logistics row.
     */
    public interface OnDetailActionListener {
        void onAction(int position, int action);
    }
}
