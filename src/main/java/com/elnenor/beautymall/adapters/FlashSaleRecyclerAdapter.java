/*
 * Binds a list of flash-sale goods into RecyclerView rows, each inflated from one item layout and
 * held in ViewHolder. The bind step first styles the row by sale status, then sets price, original
 * price, stock, image and credit text, and later steps override visibility and bold settings made
 * earlier, so the order of these blocks decides the final look. Two flags steer the text:
 * showShopping, fixed in the constructor, picks the button style and hides the stock when false,
 * and the public shoppingMode flag changes the button label and the price prefix. Taps on the
 * button or the row go to the registered OnItemClickListener with the row's data.
 */
package com.elnenor.beautymall.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnenor.beautymall.BeautyMallConfig;
import com.elnenor.beautymall.R;
import com.elnenor.beautymall.bean.FlashSaleDataBean;
import com.bumptech.glide.Glide;

import java.text.DecimalFormat;
import java.util.List;

public class FlashSaleRecyclerAdapter extends BaseAdapter{
    public Context context;
    public List<FlashSaleDataBean> dataList;
    public FlashSaleRecyclerAdapter.OnItemClickListener itemClickListener;
    /**
     * Compared with the integer parsed from each item's status; a match selects the sold-out
     * styling.
     */
    private int saleOutStatus = 2;
    /**
     * Read on every bind, so a change only shows on rows bound after it.
     */
    public boolean shoppingMode = false;
    /**
     * Set only from the constructor's shopping argument; false switches the button to the look
     * style and label and hides the stock text.
     */
    private boolean showShopping = true;

    /**
     * Rebuilt at the price step of every bind and then reused for both prices of that row.
     */
    private DecimalFormat priceFormat;

    public FlashSaleRecyclerAdapter(Context context, List<FlashSaleDataBean> dataList,boolean shopping) {
        this.context = context;
        this.dataList = dataList;
        showShopping = shopping;
    }


    /**
     * Every row's click handlers call this listener, so it has to be set before rows can be
     * tapped.
     */
    public void setClickListener(FlashSaleRecyclerAdapter.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        return createItemViewHolder(viewGroup,position);
    }


    @Override
    public void  onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindViewHolder((ViewHolder) viewHolder,position);
    }

    /**
     * The second argument is really the view type and is not used, since all rows share one
     * layout; inflating with attach false lets RecyclerView add the view itself.
     */
    public  ViewHolder createItemViewHolder(ViewGroup parent, int position){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_flash_sale, parent, false);
        return new ViewHolder(view);

    }

    public void  bindViewHolder(ViewHolder holder, int position){
        // Everything below is set again on each bind, because holders are recycled between items
        // with different statuses.
        final FlashSaleDataBean data = dataList.get(position);
        // This paint belongs to goodsPrice, so setFakeBoldText changes how the price is drawn; the
        // price block further down sets it again and has the final say.
        TextPaint textPaint = holder.goodsPrice.getPaint();
        // data.status must parse as an integer; 2 gives the sold-out look, any other value the
        // on-sale look.
        if(Integer.valueOf(data.status) == saleOutStatus){
            holder.saleOutPic.setVisibility(View.VISIBLE);
            holder.goodsName.setTextColor(Color.parseColor("#999999"));
            holder.goodsPrice.setTextColor(Color.parseColor("#666666"));
            holder.pricePrefix.setTextColor(Color.parseColor("#666666"));
            textPaint.setFakeBoldText(false);

            // This visibility is overridden by the stock block further down.
            holder.stock.setVisibility(View.INVISIBLE);
            if(showShopping){
                holder.goShopping.setBackgroundResource(R.drawable.bm_shape_go_shoping_sale_out_btn);
            }else {
                holder.goShopping.setBackgroundResource(R.drawable.bm_shape_go_look_sale_out_btn);
            }

            holder.goShopping.setText(context.getText(R.string.bm_string_flash_sale_loot_all));
            // Disabled on sold-out rows, so the on-sale branch must enable it again, since the
            // holder may come from a sold-out row.
            holder.goShopping.setClickable(false);
            holder.goShopping.setEnabled(false);
            holder.integral.setTextColor(Color.parseColor("#666666"));
        }else {
            holder.saleOutPic.setVisibility(View.GONE);
            holder.goodsName.setTextColor(Color.parseColor("#333333"));
            holder.goodsPrice.setTextColor(Color.parseColor("#f5808e"));
            holder.pricePrefix.setTextColor(Color.parseColor("#f5808e"));
            textPaint.setFakeBoldText(true);

            holder.stock.setVisibility(View.VISIBLE);
            if(showShopping){
                holder.goShopping.setBackgroundResource(R.drawable.bm_shape_go_shoping_btn);
            }else {
                holder.goShopping.setBackgroundResource(R.drawable.bm_shape_go_look_btn);
            }

            // Without showShopping the label is always the look text; with it, shoppingMode picks
            // the shopping text over the snap-up text.
            if(showShopping){
                if(shoppingMode == true){
                    holder.goShopping.setText(context.getText(R.string.bm_string_flash_sale_shopping));
                }else {
                    holder.goShopping.setText(context.getText(R.string.bm_string_flash_sale_snap_up));
                }
            }else {
                holder.goShopping.setText(context.getText(R.string.bm_string_flash_sale_look));//查看
            }
            holder.goShopping.setClickable(true);
            holder.goShopping.setEnabled(true);
            holder.integral.setTextColor(Color.parseColor("#f5808e"));
        }


        // New listeners on each bind capture this row's data, so a recycled holder never reports
        // the item it showed before.
        holder.goShopping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickListener.onItemClick(view,data);
            }
        });
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickListener.onItemClick(view,data);
            }
        });
        holder.goodsName.setText(data.goodsName);
        priceFormat = new DecimalFormat("######0.00");
        // Only a non-null, non-zero price is shown, formatted with two decimals: "12.5" becomes
        // ¥12.50 and "3" becomes ¥3.00. In shoppingMode the prefix is hidden and the price is not
        // bold; otherwise both are shown bold.
        if(data.price != null && Double.valueOf(data.price) != 0.0){
            String tempPrice = priceFormat.format(Double.parseDouble(data.price));
            holder.pricePrefix.setVisibility(View.VISIBLE);
            if(shoppingMode){
                holder.pricePrefix.setVisibility(View.GONE);
                textPaint.setFakeBoldText(false);
                holder.goodsPrice.setText("¥"+tempPrice);
            }else {
                holder.pricePrefix.setVisibility(View.VISIBLE);
                textPaint.setFakeBoldText(true);
                holder.goodsPrice.setText("¥"+tempPrice);
            }
        }else if(data.price == null ||  Double.valueOf(data.price) == 0.0){
            textPaint.setFakeBoldText(false);
            holder.goodsPrice.setText("");
            if(shoppingMode){
                holder.pricePrefix.setVisibility(View.GONE);
            }else {
                holder.pricePrefix.setVisibility(View.VISIBLE);
            }
        }

        // Uses the same two-decimal format, appended to the original-price label, e.g. "20" gives
        // the label followed by 20.00.
        if(data.sourcePrice != null){
            String orignPrice=priceFormat.format(Double.parseDouble(data.sourcePrice));
            holder.originalPrice.setText(context.getResources().getString(R.string.bm_string_flash_sale_original_price)+orignPrice);
        }else {
            holder.originalPrice.setText("");
        }

        // setFlags replaces all of the paint's flags with strike-through plus anti-aliasing on
        // each bind.
        holder.originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG); //设置中划线

        // The stock visibility is decided here: the count is shown only when showShopping is on
        // and the item is not sold out.
        if(showShopping){
            if(Integer.valueOf(data.status) == saleOutStatus){
                holder.stock.setVisibility(View.INVISIBLE);
            }else {
                holder.stock.setVisibility(View.VISIBLE);
                holder.stock.setText("仅剩"+data.stock+"件");
            }
        }else {
            holder.stock.setVisibility(View.INVISIBLE);
        }

        // Loads through the application context held by BeautyMallConfig, not the adapter's
        // context.
        Glide.with(BeautyMallConfig.mApplication).load(data.img).into(holder.pic);

        // Credit shows only when it is non-null, not the text "null" and parses to a positive
        // integer. With a non-zero price it gets a leading plus, e.g. credit "50" with price "9.9"
        // shows +50 before the suffix; with no price it shows 50 alone.
        if(data.credit != null && !"null".equals(data.credit) && Integer.valueOf(data.credit) > 0){
            holder.integral.setVisibility(View.VISIBLE);
            if(data.price != null && Double.valueOf(data.price) != 0.0){
                holder.integral.setText("+"+data.credit+"积分");
            }else{
                holder.integral.setText(data.credit+"积分");
            }
        }else{
            holder.integral.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Looks up each child view once when the row is created, so binding does no repeated
     * findViewById calls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        TextView goodsName;
        TextView goodsPrice;
        TextView pricePrefix;
        TextView originalPrice;
        TextView stock;
        ImageView pic;
        TextView saleOutPic;
        TextView goShopping;
        TextView integral;
        LinearLayout itemLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            goodsName = (TextView) itemView.findViewById(R.id.tv_flash_sale_goods_name);
            goodsPrice = (TextView) itemView.findViewById(R.id.tv_flash_sale_goods_price);
            originalPrice = (TextView) itemView.findViewById(R.id.tv_flash_sale_original_price);
            pricePrefix = (TextView) itemView.findViewById(R.id.tv_flash_sale_goods_price_prefix);
            stock = (TextView) itemView.findViewById(R.id.tv_flash_sale_stock);
            pic = (ImageView) itemView.findViewById(R.id.iv_flash_sale_goods_pic);
            saleOutPic = (TextView) itemView.findViewById(R.id.tv_flash_goods_sale_out_pic);
            goShopping = (TextView) itemView.findViewById(R.id.tv_flash_sale_go_shopping);
            integral = (TextView) itemView.findViewById(R.id.tv_flash_sale_goods_integral);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_flash_sale_item);
        }
    }

    /**
     * Receives the tapped view, either the button or the whole row, together with that row's data
     * item.
     */
    public interface OnItemClickListener{
        void onItemClick(View view,FlashSaleDataBean data);
    }

}
