/*
 * Lists the goods of an order that can be returned in an after-sale request, one row per
 * RequestRefundGoodsListBean, with picture, name, price and a checkbox. Each row has a quantity
 * stepper bounded by 1 and canRefundNum. The current choice lives in the bean's tempNum, and every
 * step is reported to the RefundNumListener. Checkbox changes go to the
 * ShopBagAdapter.OnCheckChangeListener set through setLongClickListener. The context must be an
 * Activity, since step clicks cast it to post their text update.
 */
package com.elnenor.beautymall.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnenor.beautymall.BeautyMallConfig;
import com.elnenor.beautymall.R;
import com.elnenor.beautymall.bean.RequestRefundGoodsListBean;
import com.elnenor.beautymall.utils.ClickUtils;
import com.bumptech.glide.Glide;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ApplyAfterAdapter extends BaseAdapter {
    public RefundNumListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((CommonViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }


    public void setClickListener(RefundNumListener listener) {
        this.listener = listener;
    }

    private List<RequestRefundGoodsListBean> items;
    private final Fragment fragment;
    private DecimalFormat priceFormat;
    private Context context;

    public ApplyAfterAdapter(Context context, List<RequestRefundGoodsListBean> beans, Fragment fragment) {
        this.context = context;
        if (beans == null) {
            this.items = new ArrayList<>();
        } else {
            this.items = beans;
        }
        this.fragment = fragment;
        // Always shows two decimals and at least one integer digit; for example, 12.5 becomes
        // 12.50 and 0.5 becomes 0.50.
        priceFormat = new DecimalFormat("######0.00");
    }

    /*注册选择商品回调*/
    private ShopBagAdapter.OnCheckChangeListener checkListener;

    public void setLongClickListener(ShopBagAdapter.OnCheckChangeListener listener) {
        this.checkListener = listener;
    }

    public CommonViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.apply_after_item_bm, parent, false);
        return CommonViewHolder.create(v);
    }

    public void bindItem(final CommonViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        CheckBox ck = (CheckBox) holder.findView(R.id.cbox_sale_after_item);
        ClickUtils.expandTouchArea(ck, 1000, 1000, 1000, 1000);
        ck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Uses getAdapterPosition at the moment of the change rather than the bound
                // position. checkListener must be set before the user checks a row, or this call
                // fails with a NullPointerException.
                checkListener.onCheckChanged(holder.getAdapterPosition(), buttonView, isChecked);
            }
        });

        TextView title = (TextView) holder.findView(R.id.tv_sale_after_item_title);
        ImageView icon = (ImageView) holder.findView(R.id.im_sale_after_item_icon);
        TextView sku = (TextView) holder.findView(R.id.tv_sale_after_item_sku);
        TextView price = (TextView) holder.findView(R.id.tv_sale_after_item_price);
        TextView priceCredit = (TextView) holder.findView(R.id.tv_sale_after_item_price_credit);
        TextView goodsNum = (TextView) holder.findView(R.id.txt_apply_sale_goods_count);
        final LinearLayout layoutBuJin = (LinearLayout) holder.findView(R.id.layout_rerun_goods_bujin);
        final LinearLayout countLayout = (LinearLayout) holder.findView(R.id.ll_apply_sale_goods_count);
        final ImageView reduceImg = (ImageView) holder.findView(R.id.btn_rerun_goods_reduce);
        final TextView goodsNumTxt = (TextView) holder.findView(R.id.txt_rerun_goods_num);
        final ImageView addImg = (ImageView) holder.findView(R.id.btn_rerun_goods_add);
        // Add starts disabled because every bind sets tempNum to the maximum just below.
        addImg.setEnabled(false);

        // Each bind sets tempNum to canRefundNum, which must be a numeric string. The stepper
        // therefore starts at the maximum, and rebinding the row, for example after scrolling,
        // returns it there.
        items.get(position).tempNum = Integer.valueOf(items.get(position).canRefundNum);
        // Reduce is enabled only when more than one item can be returned. For example,
        // canRefundNum "3" starts at 3 with reduce on and add off.
        reduceImg.setEnabled(items.get(position).tempNum > 1);
        reduceImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps down by one, using the position captured at bind time. Reduce turns off at
                // 1, so the count cannot drop below 1. With a maximum of 3: from 3, a tap gives 2
                // with both buttons on; another tap gives 1, with reduce off and add on.
                final Integer tempValue = Integer.valueOf(items.get(position).tempNum) - 1;
                items.get(position).tempNum = tempValue;
                if (tempValue == 1) {
                    reduceImg.setEnabled(false);
                } else {
                    reduceImg.setEnabled(true);
                }

                if (Integer.valueOf(items.get(position).canRefundNum) > tempValue) {
                    addImg.setEnabled(true);
                } else {
                    addImg.setEnabled(false);
                }

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Called from a click handler on the UI thread, runOnUiThread runs this at
                        // once, so the text and the listener update right after the step.
                        goodsNumTxt.setText("" + String.valueOf(tempValue));
                        if (null != listener) {
                            listener.onRefundNumChanged(position, tempValue);
                        }
                    }
                });
            }
        });

        addImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps up by one and turns add off once the count reaches canRefundNum. With a
                // maximum of 3, a tap from 2 gives 3: add turns off, and reduce stays on since 3 >
                // 1.
                final Integer tempValue2 = Integer.valueOf(items.get(position).tempNum) + 1;
                items.get(position).tempNum =  tempValue2;
                if (tempValue2 >= Integer.valueOf(items.get(position).canRefundNum)) {
                    addImg.setEnabled(false);
                } else {
                    addImg.setEnabled(true);
                }
                if ( items.get(position).tempNum > 1) {
                    reduceImg.setEnabled(true);
                } else {
                    reduceImg.setEnabled(false);
                }

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        goodsNumTxt.setText("" + String.valueOf(tempValue2));
                        if (null != listener) {
                            listener.onRefundNumChanged(position, tempValue2);
                        }
                    }
                });
            }
        });

        // With a single returnable item, the stepper is hidden but keeps its space (INVISIBLE) and
        // a plain count shows instead. Otherwise the stepper shows, starting at the maximum.
        if (Integer.valueOf(items.get(position).canRefundNum) == 1) {
            layoutBuJin.setVisibility(View.INVISIBLE);
            countLayout.setVisibility(View.VISIBLE);
            goodsNum.setText("" + Integer.valueOf(items.get(position).canRefundNum));
        } else {
            layoutBuJin.setVisibility(View.VISIBLE);
            countLayout.setVisibility(View.INVISIBLE);
            goodsNumTxt.setText("" + Integer.valueOf(items.get(position).canRefundNum));
        }

        if (items.get(position).goodsName != null) {
            title.setText(items.get(position).goodsName);
        }
        if (items.get(position).goodsName != null) {
            sku.setText(items.get(position).goodsName);
        }
        // The raw realCostMoney is set first. If it is non-zero, it is replaced by the formatted
        // yuan price, plus credits when realCostCredit is non-zero; for example, "12.5" and "200"
        // show ¥12.50 and +200积分. A zero price shows only the credits. realCostMoney must parse as
        // a double and realCostCredit as an int.
        price.setText(items.get(position).realCostMoney);
        if (Double.parseDouble(items.get(position).realCostMoney) != 0) {
            price.setText("¥" + priceFormat.format(Double.parseDouble(items.get(position).realCostMoney)));
            if (Integer.valueOf(items.get(position).realCostCredit) != 0) {
                priceCredit.setText("+" + items.get(position).realCostCredit + "积分");
                priceCredit.setVisibility(View.VISIBLE);
            } else {
                priceCredit.setVisibility(View.GONE);
            }
        } else {
            priceCredit.setVisibility(View.GONE);
            price.setText(items.get(position).getRealCostCredit() + "积分");
        }

        // Loads through Glide with the Application, not the Fragment, so the image only loads
        // after BeautyMallConfig has been built. A null pic leaves the recycled image as it was.
        if (items.get(position).getPic() != null && BeautyMallConfig.mApplication != null) {
            Glide.with(BeautyMallConfig.mApplication).load(items.get(position).getPic()).into(icon);
        }
    }

    @Override
    public int getItemCount() {
        return  items == null ? 0 : items.size();
    }

    public interface RefundNumListener{
         void onRefundNumChanged(int adapterPosition, int refundGoodsNum);
    }

}
