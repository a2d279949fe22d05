/*
 * Shows discounted goods. Each row has a name, image, price and/or points cost, a struck-through
 * original price and a buy button. bindItemView first styles the row as sold-out or on sale, then
 * wires both the buy button and the whole row to the OnItemClickListener, then picks which price
 * fields to show from the item's cost type. View lookups happen once per row in
 * DiscountGoodsViewHolder's constructor, and both status branches set every colour, label and
 * button state, so recycled rows do not keep a previous item's styling.
 */
package com.elnenor.beautymall.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnenor.beautymall.BeautyMallConfig;
import com.elnenor.beautymall.R;
import com.elnenor.beautymall.bean.DiscountGoodsBean;
import com.bumptech.glide.Glide;

import java.text.DecimalFormat;
import java.util.List;

public class DiscountGoodsRecyclerAdapter extends BaseAdapter
{
    /**
     * item.status is parsed as an integer and compared with this value.
     */
    private int soldOutStatus = 5;//5:已售罄
    /**
     * costType strings: "0" is points only, "1" is cash only, "2" is cash plus points.
     */
    private String costTypeIntegral = "0";
    private String costTypePrice = "1";
    private String costTypeMixed = "2";

    public Context context;
    public List<DiscountGoodsBean> goods;
    public OnItemClickListener listener;
    private DecimalFormat priceFormat;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemView((DiscountGoodsViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public DiscountGoodsRecyclerAdapter(final Context context,final List<DiscountGoodsBean> goods)
    {
        this.context = context;
        this.goods = goods;
    }

    public void setClickListener(final OnItemClickListener listener)
    {
        this.listener = listener;
    }

    public DiscountGoodsViewHolder createHolder(final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_discount_goods, parent, false);
        return new DiscountGoodsViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // goods is used without a null check, so the constructor must receive a non-null list.
        return goods.size();
    }
    public void bindItemView(final DiscountGoodsViewHolder holder, int position)
    {
        super.onBindViewHolder(holder,position);
        final DiscountGoodsBean item = goods.get(position);
        //设置颜色
        if (Integer.valueOf(item.status)==soldOutStatus)
        {
            holder.saleOutView.setVisibility(View.VISIBLE);
            holder.nameView.setTextColor(Color.parseColor("#999999"));
            holder.priceView.setTextColor(Color.parseColor("#666666"));
            holder.priceView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            holder.buyButton.setBackgroundResource(R.drawable.bm_shape_go_shoping_sale_out_btn);
            holder.buyButton.setText(context.getText(R.string.bm_string_flash_sale_sell_out));
            holder.buyButton.setClickable(false);
            holder.buyButton.setEnabled(false);
            holder.integralView.setTextColor(Color.parseColor("#666666"));
        }
        else
        {
            holder.saleOutView.setVisibility(View.GONE);
            holder.nameView.setTextColor(Color.parseColor("#333333"));
            holder.priceView.setTextColor(Color.parseColor("#f5808e"));
            holder.priceView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            holder.buyButton.setBackgroundResource(R.drawable.bm_shape_go_shoping_btn);
            holder.buyButton.setText(context.getText(R.string.bm_string_flash_sale_shopping));
            holder.buyButton.setClickable(true);
            holder.buyButton.setEnabled(true);
            holder.integralView.setTextColor(Color.parseColor("#f5808e"));
        }

        // Both the button and the row container report the same item. The listener is read inside
        // onClick, so it must be set before the first tap. A disabled sold-out button does not
        // fire, but the container still does.
        holder.buyButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.onItemClick(v,item);
            }
        });
        holder.containerLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.onItemClick(v,item);
            }
        });
        holder.nameView.setText(item.title);
        // Always two decimals with at least one integer digit: 12.5 prints as "12.50" and 0.5 as
        // "0.50".
        priceFormat = new DecimalFormat("######0.00");
        if (TextUtils.equals(costTypeIntegral, item.costType))//0:积分，1:现金，2：混合
        {
            holder.priceView.setVisibility(View.GONE);
            // Points are shown only when credit is non-null, not the text "null", and parses to a
            // positive integer. Otherwise the view is made invisible but keeps its space.
            if (item.credit != null && !"null".equals(item.credit) && Integer.valueOf(item.credit) > 0)
            {
                holder.integralView.setVisibility(View.VISIBLE);
                holder.integralView.setText(item.credit + "积分");
            } else
            {
                holder.integralView.setVisibility(View.INVISIBLE);
            }
        } else if (TextUtils.equals(costTypePrice, item.costType))
        {
            // Cash-only rows parse price as a double and prefix it with the currency symbol
            // resource; the points view is always made invisible here.
            if (item.price != null)
            {
                holder.priceView.setVisibility(View.VISIBLE);
                final String priceText = priceFormat.format(Double.parseDouble(item.price));
                holder.priceView.setText(context.getResources().getString(R.string.bm_string_flash_sale_goods_price_symbol) + priceText);
            } else
            {
                holder.priceView.setVisibility(View.GONE);
            }
            holder.integralView.setVisibility(View.INVISIBLE);
        } else if (TextUtils.equals(costTypeMixed, item.costType))
        {
            if (item.price != null)
            {
                holder.priceView.setVisibility(View.VISIBLE);
                // A zero price clears the price text, although the view is still made
                // visible.
                if (Double.valueOf(item.price) != 0)
                {
                    final String priceText = priceFormat.format(Double.parseDouble(item.price));
                    holder.priceView.setText(context.getResources().getString(R.string.bm_string_flash_sale_goods_price_symbol) + priceText);
                } else
                {
                    holder.priceView.setText("");
                }
            }
            // In mixed mode the points text gets a leading plus, so it reads as an addition to the
            // cash price, e.g. "+200" followed by the points suffix.
            if (item.credit != null && !"null".equals(item.credit) && Integer.valueOf(item.credit) > 0)
            {
                holder.integralView.setVisibility(View.VISIBLE);
                holder.integralView.setText("+" + item.credit + "积分");
            } else
            {
                holder.integralView.setVisibility(View.INVISIBLE);
            }
        }
        //原价
        if (item.marketPrice != null)
        {
            final String originalPriceText = priceFormat.format(Double.parseDouble(item.marketPrice));
            holder.originalPriceView.setText(context.getResources().getString(R.string.bm_string_flash_sale_original_price) + originalPriceText);
        } else
        {
            holder.originalPriceView.setText("");
        }
        // setFlags replaces the paint's flags with strike-through and anti-alias, and this is
        // applied on every bind.
        holder.originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        // The image loads only when BeautyMallConfig.mApplication is set, which is then used as
        // the Glide context.
        if (BeautyMallConfig.mApplication!=null) {
            Glide.with(BeautyMallConfig.mApplication)
                    .load(item.picUrl)
                    .into(holder.picView);
        }
    }
    /**
     * Receives the clicked view (either the buy button or the row container) together with its
     * item.
     */
    public interface OnItemClickListener
    {
        void onItemClick(View view, DiscountGoodsBean bean);
    }


    /**
     * Resolves the eight row views once when the holder is created, so binding only reads fields.
     */
    public static class DiscountGoodsViewHolder extends RecyclerView.ViewHolder
    {
        private final TextView nameView;
        private final TextView priceView;
        private final TextView originalPriceView;
        private final ImageView picView;
        private final TextView saleOutView;
        private final TextView buyButton;
        private final TextView integralView;
        private final LinearLayout containerLayout;

        public DiscountGoodsViewHolder(final View itemView)
        {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_discount_goods_name);
            priceView = (TextView) itemView.findViewById(R.id.tv_discount_goods_price);
            originalPriceView = (TextView) itemView.findViewById(R.id.tv_discount_goods_original_price);
            picView = (ImageView) itemView.findViewById(R.id.iv_discount_goods_pic);
            saleOutView = (TextView) itemView.findViewById(R.id.tv_discount_goods_sale_out_pic);
            buyButton = (TextView) itemView.findViewById(R.id.tv_discount_goods_go_shopping);
            integralView = (TextView) itemView.findViewById(R.id.tv_discount_goods_integral);
            containerLayout = (LinearLayout) itemView.findViewById(R.id.ll_discount_goods_item);
        }
    }
}
