/*
 * Renders one paid order's detail screen as a RecyclerView list built from a single
 * OrderDetailBean. Row 0 is always the header; with one package, each of its goods items gets a
 * row, while with several packages each package gets a row that holds its own goods and buttons.
 * An order-summary row follows, plus a trailing empty row when a lone package has buttons.
 * getItemCount and getItemViewType must agree on this layout, because bindItem dispatches on the
 * type and the bind methods turn the position back into a list index. Refund and logistics taps go
 * to childClickListener, package buttons go to actionListener, and goods taps open the goods
 * detail screen.
 */
package com.elnenor.beautymall.adapters.myorder;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnenor.beautymall.BeautyMallConfig;
import com.elnenor.beautymall.R;
import com.elnenor.beautymall.adapters.BaseAdapter;
import com.elnenor.beautymall.adapters.CommonViewHolder;
import com.elnenor.beautymall.bean.myorder.OrderDetailBean;
import com.elnenor.beautymall.constant.OrderBtnList;
import com.elnenor.beautymall.manager.orderbtn.OrderButtonStyler;
import com.elnenor.beautymall.ui.activities.BeautyMallBaseActivity;
import com.elnenor.beautymall.ui.activities.goodsDetails.GoodsDetailsActivity;
import com.elnenor.beautymall.ui.fragments.myOrderFragments.OrderDetailsPaidFragment;
import com.elnenor.beautymall.utils.AppVersionUtil;
import com.elnenor.beautymall.utils.ClipboardUtils;
import com.elnenor.beautymall.utils.ToastUtils2;
import com.elnenor.janelogin.AlphaTextView;
import com.elnenor.beautymall.views.listener.ItemButtonClickListener;
import com.elnenor.beautymall.views.span.ArrowSpan;
import com.elnenor.beautymall.views.span.RoundedTextSpan;
import com.bumptech.glide.Glide;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Every bind reads the shared orderDetail field. Replacing it through setOrderDetail refreshes the
 * whole list, because row counts and types are recomputed from the new bean.
 */
public class PaidOrderDetailsAdapter extends BaseAdapter {

    /**
     * Built once from the constructor's context and reused to inflate both rows and the nested
     * views added inside rows.
     */
    private LayoutInflater inflater;
    /**
     * Never null once constructed: the constructor substitutes an empty bean and setOrderDetail
     * ignores null. Its getData() may still be null, which yields zero rows.
     */
    private OrderDetailBean orderDetail;
    /**
     * Fixed two-decimal pattern for summary amounts: 5 becomes "5.00", 0.5 becomes "0.50", and
     * 1234.567 becomes "1234.57".
     */
    private DecimalFormat priceFormat;
    /**
     * Used for resources and dimensions, and cast to BeautyMallBaseActivity when opening goods
     * details, so it must be that activity type.
     */
    private Context context;
    /**
     * Receives package button clicks in multi-package rows. It stays null until setActionListener
     * is called, so set it before those rows are bound.
     */
    private ItemButtonClickListener actionListener;

    public PaidOrderDetailsAdapter(Context context, OnItemChildEventListener childClickListener, OrderDetailBean orderDetailBean) {

        inflater = LayoutInflater.from(context);
        this.context = context;
        // Stores the listener that OrderActionClickListener calls for refund, after-sale and
        // logistics taps.
        this.childClickListener = childClickListener;
        if (orderDetailBean == null) {
            orderDetail = new OrderDetailBean();
        } else {
            this.orderDetail = orderDetailBean;
        }
        // An empty bean stands in for a null argument, so later getData() checks simply see no
        // data instead of hitting a null bean.
        priceFormat = new DecimalFormat("######0.00");
    }

    /**
     * Only affects buttons bound after the call, because each button captures the listener when
     * its row is bound.
     */
    public void setActionListener(ItemButtonClickListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * A null argument is ignored and leaves the current data and rows unchanged.
     */
    public void setOrderDetail(OrderDetailBean orderDetail) {
        if (orderDetail != null) {
            this.orderDetail = orderDetail;
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Casts because onCreateViewHolder always produces a CommonViewHolder through
        // inflateViewHolder.
        bindItem((CommonViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        // Row counts by case: three packages give 5 rows (header, three packages, summary); one
        // package with 2 items and a button gives 5 rows (header, 2 goods, summary, empty); one
        // package with 2 items and no buttons gives 4 rows. Null data or an empty package list
        // gives 0.
        if (orderDetail.getData() != null) {
            if (orderDetail.getData().getPackageList().size() > 1) {
                return orderDetail.getData().getPackageList().size() + 2;
            } else if (orderDetail.getData().getPackageList().size() == 1) {
                if (orderDetail.getData().getPackageList().get(0).getBtnList().size() > 0) {
                    return orderDetail.getData().getPackageList().get(0).getItemList().size() + 3;
                } else {
                    return orderDetail.getData().getPackageList().get(0).getItemList().size() + 2;
                }
            }
        }
        return 0;
    }

    // view types: 2 header, 3 goods, 4 order detail, 5 empty, 6 package
    @Override
    public int getItemViewType(int position) {
        // Positions are classified from the end first, so the summary and empty rows keep their
        // last slots whatever the item count. For one package with 2 items and buttons (5 rows),
        // position 4 is type 5, position 3 is type 4, and positions 1 and 2 fall through to type
        // 3. Data is not null-checked here; it relies on getItemCount returning 0 when data is
        // null.
        int type;

        if (position == 0) {
            type = 2;

        } else {
            // This also checks the button list for null, unlike getItemCount. Both must reach the
            // same answer, or the summary row would land on the wrong position.
            if (orderDetail.getData().getPackageList().size() == 1 && orderDetail.getData().getPackageList().get(0).getBtnList() != null && orderDetail.getData().getPackageList().get(0).getBtnList().size() > 0) {
                if (position == getItemCount() - 1) {
                    type = 5;
                    return type;
                } else if (position == getItemCount() - 2) {
                    type = 4;
                    return type;
                }
            } else if (position == getItemCount() - 1) {
                type = 4;
                return type;
            }
            // Middle rows are package rows when there are several packages and goods rows
            // otherwise, matching how getItemCount counted them.
            if (orderDetail.getData().getPackageList().size() > 1) {
                type = 6;
            } else {
                type = 3;
            }

        }

        return type;
    }

    public CommonViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

        View view;
        // Type numbers must match those returned by getItemViewType and handled in bindItem.
        switch (viewType) {
            case 2:
                view = inflater.inflate(R.layout.item_order_details_ordernum_bm, parent, false);
                break;
            case 3:
                view = inflater.inflate(R.layout.item_order_details_goods_bm, parent, false);
                break;
            case 4:
                view = inflater.inflate(R.layout.item_order_details_goods_details_new_bm, parent, false);
                break;
            case 5:
                view = inflater.inflate(R.layout.item_order_details_empty_bm, parent, false);
                break;
            case 6:
                view = inflater.inflate(R.layout.item_paid_order_incomplete_send_package, parent, false);
                break;
            default:
                // Any unknown type gets a blank view, so an unexpected type shows an empty row
                // instead of failing to inflate.
                view = new View(context);
                break;
        }
        return CommonViewHolder.create(view);
    }

    public void bindItem(CommonViewHolder holder, int position) {
        // Dispatches on getItemViewType again for the same position, so rows stay in step with the
        // counting rules. Type 5 binds nothing because the empty row is pure spacing.
        super.onBindViewHolder(holder, position);
        if (orderDetail.getData() != null) {
            switch (getItemViewType(position)) {
                case 2:
                    bindOrderHeader(holder, position);
                    break;
                case 3:
                    bindGoodsItem(holder, position);
                    break;
                case 4:
                    bindOrderInfo(holder, position);
                    break;
                case 6:
                    bindPackageItem(holder, position);
                    break;
                case 5:
                    break;
            }
        }
    }

    /**
     * Fills one package card: its goods lines, name, state and action buttons. Position 1 is the
     * first package because row 0 is the header.
     */
    private void bindPackageItem(CommonViewHolder holder, final int position) {
        TextView txtPackageTitle = holder.findView(R.id.txt_name_order_package);
        TextView txtPackageState = holder.findView(R.id.txt_state_order_package);
        LinearLayout container = holder.findView(R.id.container_paid_order_package);
        LinearLayout btnContainer = holder.findView(R.id.ll_incomplete_send_package_btnlist);
        View view = holder.findView(R.id.space_one_package);

        // Hides the top spacer only on the first package card, so the first card sits directly
        // under the header.
        if (position == 1) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
        // Recycled holders keep views from an earlier bind. Both containers are cleared before
        // refilling so goods and buttons are not added twice.
        btnContainer.removeAllViews();

        final OrderDetailBean.DataBean.PackageList packageList = orderDetail.getData().getPackageList().get(position - 1);
        container.removeAllViews();

        for (int i = 0; i < packageList.getItemList().size(); i++) {
            // Each goods line is freshly inflated without a parent and then added to container.
            // Nothing is recycled inside the card.
            View view1 = inflater.inflate(R.layout.item_paid_package_detail__goods_bm, null);
            View devider = view1.findViewById(R.id.devider_order_goods);
            ImageView pic = (ImageView) view1.findViewById(R.id.pic_place_order_goods);
            TextView txtGoodsName = (TextView) view1.findViewById(R.id.txt_unpaid_order_goods_name);
            TextView txtGoodsFormat = (TextView) view1.findViewById(R.id.txt_unpaid_order_goods_format);
            TextView txtGoodsCount = (TextView) view1.findViewById(R.id.txt_unpaid_order_goods_count);
            TextView txtGoodsCountX = (TextView) view1.findViewById(R.id.txt_unpaid_order_goods_count_x);
            TextView txtRefund = (TextView) view1.findViewById(R.id.txt_package_goods_check_refund);
            TextView txtMoney = (TextView) view1.findViewById(R.id.txt_package_detail_goods_price);
            TextView txtCredit = (TextView) view1.findViewById(R.id.txt_package_detail_goods_credit);
            OrderDetailBean.DataBean.PackageList.PackageItemList pkgItem = packageList.getItemList().get(i);
            setPriceText(txtMoney, txtCredit, String.valueOf(pkgItem.getRealCostMoney()), String.valueOf(pkgItem.getRealCostCredit()));

            // The divider separates goods lines, so the first line in a card has none.
            if (i == 0) {
                devider.setVisibility(View.GONE);
            } else {
                devider.setVisibility(View.VISIBLE);
            }
            txtGoodsName.setText(pkgItem.getGoodsName());
            txtGoodsFormat.setText(pkgItem.getGoodsSkuName());
            txtGoodsCount.setText(String.valueOf(pkgItem.getNum()));
            Glide.with(BeautyMallConfig.mApplication).load(pkgItem.getPic()).into(pic);
            container.addView(view1);
            // Copies the loop index into a final local so the click listener opens the goods that
            // was tapped, not the last value of i.
            final int itemPosition = i;
            view1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long goodId = packageList.getItemList().get(itemPosition).getGoodsId();
                    openGoodsDetails(goodId);
                }
            });
            // Refund status 1 tags the view with the package id and sends action 3. Status 2 tags
            // it with the item id and sends action 1. Any other status hides the refund label and
            // shows the count with its multiplier sign instead.
            if (packageList.getItemList().get(i).getRefundStatus() == 1) {
                txtRefund.setVisibility(View.VISIBLE);
                txtGoodsCountX.setVisibility(View.GONE);
                txtGoodsCount.setVisibility(View.GONE);

                txtRefund.setText(R.string.bm_after_sale_ing);
                txtRefund.setTag(packageList.getId());
                txtRefund.setOnClickListener(new OrderActionClickListener(childClickListener, position, 3));
            } else if (packageList.getItemList().get(i).getRefundStatus() == 2) {
                txtRefund.setVisibility(View.VISIBLE);
                txtGoodsCount.setVisibility(View.GONE);
                txtGoodsCountX.setVisibility(View.GONE);
                txtRefund.setTag(packageList.getItemList().get(i).getId());
                txtRefund.setText(R.string.bm_order_details_check_refund);
                txtRefund.setOnClickListener(new OrderActionClickListener(childClickListener, position, 1));
            } else {
                txtRefund.setVisibility(View.GONE);
                txtGoodsCount.setVisibility(View.VISIBLE);
                txtGoodsCountX.setVisibility(View.VISIBLE);
            }
        }
        txtPackageTitle.setText(packageList.getName());
        // Name and state are both recoloured on every bind with the same fixed colour.
        txtPackageTitle.setTextColor(Color.parseColor("#f5808e"));

        txtPackageState.setText(packageList.getStatusName());
        txtPackageState.setTextColor(Color.parseColor("#f5808e"));


        List<OrderDetailBean.DataBean.BtnListBean> btnList = packageList.getBtnList();
        // The button strip is hidden when the package has no buttons, so an empty strip takes no
        // space.
        if (btnList.size() > 0) {
            btnContainer.setVisibility(View.VISIBLE);
        } else {
            btnContainer.setVisibility(View.GONE);
        }

        for (int i = 0; i < btnList.size(); i++) {

            OrderDetailBean.DataBean.BtnListBean btn = btnList.get(i);

            // The inflated layout wraps the button in a parent. The button is taken out of that
            // parent before being added to btnContainer, because a view can have only one parent.
            View view1 = inflater.inflate(R.layout.btn_status_bm, null, false);
            AlphaTextView btnView = (AlphaTextView) view1.findViewById(R.id.tv_order_details_check_logistics);

            if (((ViewGroup) btnView.getParent()).indexOfChild(btnView) != -1) {
                ((ViewGroup) btnView.getParent()).removeView(btnView);
            }
            btnContainer.addView(btnView);

            // The cast assumes btnContainer is a LinearLayout, which gives each button
            // LinearLayout params after addView. The right margin spaces the buttons apart.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btnView.getLayoutParams();
            //设置margin
            params.setMargins(0, 0, (int) context.getResources().getDimension(R.dimen.x20), 0);
            btnView.setLayoutParams(params);

            //按钮样式
            OrderButtonStyler.getInstance().applyStyle(OrderBtnList.OrderBtnType.ORDER_DETAIL, btnView, btn.getCode());

            // The tag carries the package id for the click handler. The button code from the
            // server is mapped to a local code through OrderButtonStyler before it reaches the
            // listener.
            btnView.setText(btn.getTitle());
            btnView.setTag(packageList.getId());
            btnView.setOnClickListener(new OrderDetailsPaidFragment.ButtonClickListener(actionListener, btnView, OrderButtonStyler.getInstance().getButtonCode(btn.getCode())));
        }
    }

    /**
     * Both amounts arrive as strings and are parsed with Double.parseDouble, so a non-numeric
     * string throws NumberFormatException. Price 0 shows only the credit amount in txtMoney. A
     * non-zero price with zero credit shows only money. With both, for example price "12.5" and
     * credit "100", txtMoney shows the money and txtCredit shows "+" and the credit with the
     * credit suffix.
     */
    private void setPriceText(TextView txtMoney, TextView txtCredit, String price, String credit) {
        // Credit is not checked in this branch, so price 0 with credit 0 still shows a zero-credit
        // label instead of a zero price.
        if (Double.parseDouble(price) == 0d) {
            txtMoney.setText(AppVersionUtil.formatCredit(credit) + "积分");
            txtMoney.setVisibility(View.VISIBLE);
            txtCredit.setVisibility(View.GONE);
        } else {
            if (Double.parseDouble(credit) == 0d) {
                txtMoney.setText("¥" + AppVersionUtil.formatMoney(price));
                txtMoney.setVisibility(View.VISIBLE);
                txtCredit.setVisibility(View.GONE);
            } else {
                txtMoney.setText("¥" + AppVersionUtil.formatMoney(price));
                txtMoney.setVisibility(View.VISIBLE);
                txtCredit.setText("+" + AppVersionUtil.formatCredit(credit) + "积分");
                txtCredit.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fills the summary row: goods total, shipping, credit and wallet deductions, coupon, amount
     * paid, order time and refund history. Each optional line is shown or hidden on every bind so
     * recycled rows do not keep stale visibility.
     */
    private void bindOrderInfo(CommonViewHolder holder, int position) {
        LinearLayout llCredit = (LinearLayout) holder.findView(R.id.ll_credit_cost);
        LinearLayout llBank = (LinearLayout) holder.findView(R.id.ll_wallet_cost);
        TextView totalMoney = (TextView) holder.findView(R.id.tv_order_details_item_goods_info_totalMoney);
        TextView totalLogisticsFee = (TextView) holder.findView(R.id.tv_order_details_item_goods_info_totalLogisticsFee);
        TextView reduceCredit = (TextView) holder.findView(R.id.tv_order_details_item_goods_info_reduceCredit);
        TextView reduceWallet = (TextView) holder.findView(R.id.tv_order_details_item_goods_info_reduceWallet);
        TextView realMoney = (TextView) holder.findView(R.id.tv_order_details_item_goods_info_realMoney);
        TextView orderTime = (TextView) holder.findView(R.id.tv_order_details_item_goods_info_orderTime);
        LinearLayout llRefundHistoryList = (LinearLayout) holder.findView(R.id.ll_order_detail_item_refund_history);
        TextView coupon = (TextView) holder.findView(R.id.tv_order_details_item_goods_info_coupon);
        LinearLayout ll = (LinearLayout) holder.findView(R.id.ll_coupon_reduce);

        TextView goodsTotalTextView = (TextView) holder.findView(R.id.txt_is_pay);
        // Only status 4 changes this label. Other statuses leave whatever text the layout or an
        // earlier bind set.
        if (orderDetail.getData().getStatus() == 4) {
            goodsTotalTextView.setText("需付款");
        }
        Log.i("今晚打老虎", "initGoodsInfo: " + totalMoney);
        totalMoney.setText("¥" + priceFormat.format(orderDetail.getData().getTotalGoodsPrice()));

        // A shipping fee of exactly 0 shows a fixed label instead of a price.
        if (orderDetail.getData().getTotalLogisticsFee() != 0d) {
            totalLogisticsFee.setText("¥" + priceFormat.format(orderDetail.getData().getTotalLogisticsFee()));
        } else {
            totalLogisticsFee.setText("包邮");
        }

        if (orderDetail.getData().getCostCredit() > 0) {
            llCredit.setVisibility(View.VISIBLE);
            // Credit is printed raw with a leading minus, not through priceFormat, unlike the
            // money amounts.
            reduceCredit.setText("-" + orderDetail.getData().getCostCredit() + "积分");
        } else {
            llCredit.setVisibility(View.GONE);
        }

        if (orderDetail.getData().getCostWallet() > 0) {
            llBank.setVisibility(View.VISIBLE);
            reduceWallet.setText("-¥" + priceFormat.format(orderDetail.getData().getCostWallet()));
        } else {
            llBank.setVisibility(View.GONE);
        }
        realMoney.setText("¥" + priceFormat.format(orderDetail.getData().getRealMoney()));
        // gmtCreated is taken as epoch milliseconds and formatted as yyyy-MM-dd HH:mm in the
        // device's default time zone.
        long time = orderDetail.getData().getGmtCreated();
        Date date = new Date();
        date.setTime(time);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        orderTime.setText("下单时间:" + format.format(date));
        // The coupon line appears only for a positive discount, written as a negative amount.
        if (orderDetail.getData().getDiscountPrice() > 0) {
            ll.setVisibility(View.VISIBLE);
            coupon.setText("-¥" + priceFormat.format(orderDetail.getData().getDiscountPrice()));
        } else {
            ll.setVisibility(View.GONE);
        }
        // The refund history is rebuilt from scratch on each bind. It is cleared first so
        // rebinding does not duplicate entries, and each entry shows its status name, price detail
        // and time.
        if (orderDetail.getData().getRefundHistoryList() != null && orderDetail.getData().getRefundHistoryList().size() > 0) {
            llRefundHistoryList.setVisibility(View.VISIBLE);
            llRefundHistoryList.removeAllViews();
            int size = orderDetail.getData().getRefundHistoryList().size();
            for (int i = 0; i < size; i++) {
                View view1 = inflater.inflate(R.layout.item_order_details_goodsinfo_refund_bm, null, false);
                TextView priceDetail = (TextView) view1.findViewById(R.id.tv_order_details_item_goods_info_price_detail);
                TextView operateTime = (TextView) view1.findViewById(R.id.tv_order_details_item_goods_info_operate_time);
                priceDetail.setText(orderDetail.getData().getRefundHistoryList().get(i).getStatusName() + ": " + orderDetail.getData().getRefundHistoryList().get(i).getPriceDetail());
                operateTime.setText("操作时间:" + orderDetail.getData().getRefundHistoryList().get(i).getTime());
                llRefundHistoryList.addView(view1);
            }
        } else {
            llRefundHistoryList.setVisibility(View.GONE);
        }

    }


    /**
     * Binds one goods row in single-package mode. Position 1 maps to item 0 of the first package
     * because row 0 is the header. With more than one package nothing is bound, since those
     * positions are package rows.
     */
    private void bindGoodsItem(CommonViewHolder holder, final int position) {
        List<OrderDetailBean.DataBean.PackageList> packageList = orderDetail.getData().getPackageList();
        if (packageList != null && packageList.size() <= 1) {
            TextView goodsName = holder.findView(R.id.txt_place_order_goods_name);
            TextView goodsFormat = holder.findView(R.id.txt_place_order_goods_format);
            TextView txtMoney = (TextView) holder.findView(R.id.txt_place_order_goods_price);
            TextView txtCredit = (TextView) holder.findView(R.id.txt_place_order_goods_price_credit);
            TextView goodsCount = holder.findView(R.id.txt_place_order_goods_count);
            TextView goodsCountX = holder.findView(R.id.txt_place_order_goods_count_x);
            AlphaTextView txtRefund = holder.findView(R.id.txt_place_order_goods_check_refund);
            ImageView goodsImg = holder.findView(R.id.pic_place_order_goods);
            final List<OrderDetailBean.DataBean.PackageList.PackageItemList> list = packageList.get(0).getItemList();

            goodsName.setText(list.get(position - 1).getGoodsName());
            goodsFormat.setText(list.get(position - 1).getGoodsSkuName());
            goodsCount.setText(list.get(position - 1).getNum() + "");
            setPriceText(txtMoney, txtCredit, String.valueOf(list.get(position - 1).getRealCostMoney()), String.valueOf(list.get(position - 1).getRealCostCredit()));
            // For status 1 the refund label and count visibility are not touched and keep the
            // layout's or a previous bind's state. Otherwise the same refund rules as package
            // cards apply, except that status 1 here tags the item id, not the package id.
            if (orderDetail.getData().getStatus() != 1) {
                if (list.get(position - 1).getRefundStatus() == 1) {
                    txtRefund.setVisibility(View.VISIBLE);
                    goodsCount.setVisibility(View.GONE);
                    goodsCountX.setVisibility(View.GONE);
                    txtRefund.setTag(packageList.get(0).getItemList().get(position - 1).getId());
                    txtRefund.setText(R.string.bm_after_sale_ing);
                    txtRefund.setOnClickListener(new OrderActionClickListener(childClickListener, position, 3));
                } else if (list.get(position - 1).getRefundStatus() == 2) {
                    txtRefund.setVisibility(View.VISIBLE);
                    goodsCount.setVisibility(View.GONE);
                    goodsCountX.setVisibility(View.GONE);
                    txtRefund.setTag(packageList.get(0).getItemList().get(position - 1).getId());
                    txtRefund.setText(R.string.bm_order_details_check_refund);
                    txtRefund.setOnClickListener(new OrderActionClickListener(childClickListener, position, 1));
                } else {
                    txtRefund.setVisibility(View.GONE);
                    goodsCount.setVisibility(View.VISIBLE);
                    goodsCountX.setVisibility(View.VISIBLE);
                }
            }

            // Skips the image load when there is no picture URL or the application instance is not
            // set, leaving the image view as it was.
            if ((list.get(position - 1).getPic() != null) && (BeautyMallConfig.mApplication != null)) {
                Glide.with(BeautyMallConfig.mApplication).load(list.get(position - 1).getPic()).fitCenter().into(goodsImg);
            }

            // The whole row opens goods details. The listener captures position, so it stays
            // correct only while the row is rebound whenever its position changes.
            holder.getRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    long goodId = list.get(position - 1).getGoodsId();
                    openGoodsDetails(goodId);
                }
            });
        }
    }

    /**
     * The Bundle carries the goods id under the key "goodsId" for GoodsDetailsActivity. The cast
     * throws ClassCastException if the adapter was built with a context that is not a
     * BeautyMallBaseActivity.
     */
    private void openGoodsDetails(long goodsId) {
        Bundle bundle = new Bundle();
        bundle.putLong("goodsId", goodsId);
        ((BeautyMallBaseActivity) context).goToActivity(GoodsDetailsActivity.class, bundle);
    }


    /**
     * Fills the header: order number and state, the logistics or audit panel, and the receiver's
     * name, phone and address. It also makes the order number copyable with a long press.
     */
    private void bindOrderHeader(CommonViewHolder holder, int position) {
        TextView orderState = (TextView) holder.findView(R.id.txt_order_details_order_state);
        TextView orderNum = (TextView) holder.findView(R.id.txt_order_details_order_numword);
        if (orderDetail.getData().getOrderSn() != null) {
            orderNum.setText("订单编号: " + orderDetail.getData().getOrderSn());
        } else {
            orderNum.setText("订单编号: ");
        }

        if (orderDetail.getData().getStatusName() != null) {
            orderState.setText(orderDetail.getData().getStatusName());
        } else {
            orderState.setText("");
        }

        RelativeLayout rlLayout = (RelativeLayout) holder.findView(R.id.rl_logistics_layout);
        TextView logisticsAddr = (TextView) holder.findView(R.id.txt_order_details_logistics_address);
        TextView logisticsTime = (TextView) holder.findView(R.id.txt_order_details_logistics_time);
        // Tags the panel with the first package's id for the click handler. This assumes the
        // package list is non-empty, which holds whenever rows exist.
        rlLayout.setTag(orderDetail.getData().getPackageList().get(0).getId());
        // Order type 0 shows the panel only when logistics data exists. Type 1 prefers logistics,
        // then falls back to audit info, and hides the panel when neither exists. Any other type
        // leaves the panel's visibility and listener untouched.
        if (orderDetail.getData().getOrderType() == 0) {
            if (orderDetail.getData().getOrderLogistics() == null) {
                rlLayout.setVisibility(View.GONE);
            } else {
                rlLayout.setVisibility(View.VISIBLE);
                // Action 2 reports a logistics tap through childClickListener. Text is set only
                // when the latest info is present, so otherwise the old text stays.
                rlLayout.setOnClickListener(new OrderActionClickListener(childClickListener, position, 2));
                if (orderDetail.getData().getOrderLogistics().getLastLogisticsInfo() != null) {
                    logisticsAddr.setText(orderDetail.getData().getOrderLogistics().getLastLogisticsInfo().getRemark());
                }
                if (orderDetail.getData().getOrderLogistics().getLastLogisticsInfo() != null) {
                    logisticsTime.setText(orderDetail.getData().getOrderLogistics().getLastLogisticsInfo().getTime());
                }
            }

        } else if (orderDetail.getData().getOrderType() == 1) {//海淘id
            if (orderDetail.getData().getOrderLogistics() != null) {
                rlLayout.setVisibility(View.VISIBLE);
                rlLayout.setOnClickListener(new OrderActionClickListener(childClickListener, position, 2));
                if (orderDetail.getData().getOrderLogistics().getLastLogisticsInfo() != null) {
                    logisticsAddr.setText(orderDetail.getData().getOrderLogistics().getLastLogisticsInfo().getRemark());
                }
                if (orderDetail.getData().getOrderLogistics().getLastLogisticsInfo() != null) {
                    logisticsTime.setText(orderDetail.getData().getOrderLogistics().getLastLogisticsInfo().getTime());
                }
            } else if (orderDetail.getData().getHaiTaoAudit() != null) {
                rlLayout.setVisibility(View.VISIBLE);
                rlLayout.setOnClickListener(new OrderActionClickListener(childClickListener, position, 2));
                if (orderDetail.getData().getHaiTaoAudit().getLastAuditInfo() != null) {
                    logisticsAddr.setText(orderDetail.getData().getHaiTaoAudit().getLastAuditInfo().getRemark());
                }
                if (orderDetail.getData().getHaiTaoAudit().getLastAuditInfo() != null) {
                    logisticsTime.setText(orderDetail.getData().getHaiTaoAudit().getLastAuditInfo().getTime());
                }
            } else {
                rlLayout.setVisibility(View.GONE);
            }
        }


        TextView receiverName = (TextView) holder.findView(R.id.txt_order_details_address_name);
        TextView receiverPhone = (TextView) holder.findView(R.id.txt_order_details_address_telnum);
        TextView receiverAddress = (TextView) holder.findView(R.id.txt_order_details_logistics_area);
        if (orderDetail.getData().getAddress() != null) {
            String contactUser = orderDetail.getData().getAddress().getContactUser();
            // Names longer than four characters are cut to four plus "...", so "Alexander" becomes
            // "Alex...". A name of four or fewer characters is shown whole.
            if (contactUser.length() > 4) {
                receiverName.setText("收货人:" + contactUser.substring(0, 4) + "...");
            } else {
                receiverName.setText("收货人:" + contactUser);
            }
            receiverPhone.setText(orderDetail.getData().getAddress().getContactPhone());

            // Region parts that are null are skipped; the street address is appended last.
            StringBuilder sb = new StringBuilder("");
            if (orderDetail.getData().getAddress().getProvinceName() != null) {
                sb.append(orderDetail.getData().getAddress().getProvinceName());
            }
            if (orderDetail.getData().getAddress().getCityName() != null) {
                sb.append(orderDetail.getData().getAddress().getCityName());
            }
            if (orderDetail.getData().getAddress().getDistrictName() != null) {
                sb.append(orderDetail.getData().getAddress().getDistrictName());
            }
            if (orderDetail.getData().getAddress().getAddress() != null) {
                sb.append(orderDetail.getData().getAddress().getAddress());
            }
            // The label may be null or empty. setAddressText then falls back to plain text with no
            // spans.
            setAddressText(orderDetail.getData().getAddress().getLabel(), sb.toString(), receiverAddress);
        }
        // Returning false reports the long press as not consumed. The toast is raised above its
        // default spot by the x24 dimension, and the order number is read again at press time from
        // the current data.
        orderNum.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String orderNum = orderDetail.getData().getOrderSn();
                ToastUtils2.showToastAtOffset(BeautyMallConfig.mApplication, "订单编号已复制到剪切板", 0, -context.getResources().getDimensionPixelOffset(R.dimen.x24));
                ClipboardUtils.copyToClipboard(BeautyMallConfig.mApplication, orderNum);
                return false;
            }
        });

    }

    /**
     * With a label, the text is label, then the fixed address prefix, then the address, set as
     * SPANNABLE so spans can be attached. The label chars get a rounded badge span, and the next
     * four chars get an ArrowSpan. For the label "Home" the badge covers 0 to 4 and the arrow
     * covers 4 to 8, inside the prefix.
     */
    private void setAddressText(String label, String address, TextView tv) {
        if (TextUtils.isEmpty(label)) {
            tv.setText("收货地址：" + address);
        } else {
            tv.setText(label + "收货地址：" + address, TextView.BufferType.SPANNABLE);
            Spannable spannable = (Spannable) tv.getText();
            RoundedTextSpan rts = new RoundedTextSpan(context.getResources().getColor(R.color.bm_color_f5808e), (int) context.getResources().getDimension(R.dimen.x4), (int) context.getResources().getDimension(R.dimen.x22), context);
            spannable.setSpan(rts, 0, label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ArrowSpan arrowSpan = new ArrowSpan(context);
            spannable.setSpan(arrowSpan, label.length(), label.length() + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

    }

    // action: 1 check refund, 2 check logistics, 3 after-sale in progress
    private class OrderActionClickListener implements View.OnClickListener {

        /**
         * Callback, row position and action code are fixed when the listener is created. The
         * clicked view is passed along so the receiver can read the package or item id set as its
         * tag.
         */
        BaseAdapter.OnItemChildEventListener callback;
        int position;
        int action;

        public OrderActionClickListener(BaseAdapter.OnItemChildEventListener callback, int position, int action) {
            this.callback = callback;
            this.position = position;
            this.action = action;
        }

        @Override
        public void onClick(View v) {
            callback.onItemChildEvent(v, position, action);
        }
    }
}
