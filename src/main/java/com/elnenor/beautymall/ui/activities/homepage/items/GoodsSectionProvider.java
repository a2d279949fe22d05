/*
 * Binds one goods cell of the home page grid. The holder fills the badge, sold-out overlay, image,
 * name, price and original price from a GoodsItem. bindItem then uses the shared SpanSizeLookup
 * and the holder's adapter position to find single-span cells. For those it sets side gutters so
 * the two columns sit symmetrically. Taps report the item's two position indexes to the listener.
 */
package com.elnenor.beautymall.ui.activities.homepage.items;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnenor.beautymall.BeautyMallConfig;
import com.elnenor.beautymall.R;
import com.elnenor.beautymall.ui.activities.homepage.ItemClickListener;
import com.bumptech.glide.Glide;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.drakeet.multitype.ItemViewProvider;

/**
 * Provider for section
 */
public class GoodsSectionProvider extends ItemViewProvider<GoodsItem, GoodsSectionProvider.GoodsViewHolder> {

    /**
     * Gets (levelOnePosition, levelTwoPosition) on tap. When null, taps are ignored.
     */
    private ItemClickListener listener;

    DecimalFormat priceFormat;

    /**
     * The same lookup the grid uses. It must accept the shifted position computed in bindItem, and
     * a span size of 1 marks a half-width cell.
     */
    private GridLayoutManager.SpanSizeLookup spanSizeLookup;

    public GoodsSectionProvider(GridLayoutManager.SpanSizeLookup spanSizeLookup,ItemClickListener listener) {
        this.spanSizeLookup = spanSizeLookup;
        this.listener = listener;
        priceFormat = new DecimalFormat("######0.00");
    }

    @NonNull
    @Override
    protected GoodsViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup root) {
        return createHolder(inflater, root);
    }

    @NonNull
    protected GoodsViewHolder createHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup root) {
        View view = inflater.inflate(R.layout.item_section_goods, root, false);
        return new GoodsViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull final  GoodsViewHolder holder, @NonNull final  GoodsItem item) {
        bindItem(holder, item);
    }

    /**
     * Content is bound before the gutters so the holder is complete before layout params change.
     * Gutters are only touched for single-span cells; full-width cells keep whatever widths their
     * params already hold.
     */
    protected void bindItem(@NonNull final  GoodsViewHolder holder, @NonNull final GoodsItem item) {
        holder.bind(item);
        int position = holder.getAdapterPosition();
        // The adapter position is shifted down by two before the span lookup and the parity test.
        int pos = position - 2;
        if(spanSizeLookup.getSpanSize(pos) == 1){
            // The even/odd test is taken on pos - cutSize. For example, pos 7 with cutSize 3 gives
            // 4, which is even: x28 on the left and x14 on the right. pos 8 gives 5, which flips
            // the widths. A negative difference yields -1 for odd values, which still goes to the
            // else branch.
            if((pos - item.getCutSize())%2 == 0) {
                holder.leftParams.width = (int) holder.itemView.getContext().getResources().getDimension(R.dimen.x28);
                holder.leftEmpty.setLayoutParams(holder.leftParams);
                holder.rightParams.width = (int) holder.itemView.getContext().getResources().getDimension(R.dimen.x14);
                holder.rightEmpty.setLayoutParams(holder.rightParams);
            } else {
                holder.leftParams.width = (int) holder.itemView.getContext().getResources().getDimension(R.dimen.x14);
                holder.leftEmpty.setLayoutParams(holder.leftParams);
                holder.rightParams.width = (int) holder.itemView.getContext().getResources().getDimension(R.dimen.x28);
                holder.rightEmpty.setLayoutParams(holder.rightParams);
            }
        }
        // The listener captures this bind's item, so a recycled holder reports the item shown now.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("sectionGoods", "onClick: ===" + item.toString());
                if(listener != null) {
                    listener.onItemClick(item.getLevelOnePosition(),item.getLevelTwoPosition());
                }
            }
        });
    }

    static class GoodsViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private TextView priceView;
        private TextView oldPriceView;
        private ImageView imageView;
        private TextView cornerView;
        private TextView soldOutView;
        private View leftEmpty;
        private View rightEmpty;
        /**
         * Taken from the spacer views once and changed in place on each bind. They are then set
         * back on the views so the new widths are laid out.
         */
        private LinearLayout.LayoutParams leftParams;
        private LinearLayout.LayoutParams rightParams;

        GoodsViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.section_goods_item_name);
            priceView = (TextView) itemView.findViewById(R.id.section_goods_item_price);
            oldPriceView = (TextView) itemView.findViewById(R.id.section_goods_item_old_price);
            imageView = (ImageView) itemView.findViewById(R.id.section_goods_item_image);
            cornerView = (TextView) itemView.findViewById(R.id.section_goods_item_corner);
            soldOutView = (TextView) itemView.findViewById(R.id.section_goods_item_sold_out);
            leftEmpty = itemView.findViewById(R.id.left_empty);
            rightEmpty = itemView.findViewById(R.id.right_empty);
            leftParams = (LinearLayout.LayoutParams) leftEmpty.getLayoutParams();
            rightParams = (LinearLayout.LayoutParams) rightEmpty.getLayoutParams();
        }

        /**
         * Resets the badge, overlay, image, price and old price on every call so a recycled holder
         * does not show the previous goods. The name is only set when it is non-null.
         */
        public void bind(@NonNull GoodsItem item) {
            DecimalFormat df = new DecimalFormat("######0.00");
            //角标处理，文字和背景色
            if(!TextUtils.isEmpty(item.getCornerText())){
                cornerView.setVisibility(View.VISIBLE);
                cornerView.setText(item.getCornerText());
            }else{
                cornerView.setVisibility(View.GONE);
            }
            // The format is checked before Color.parseColor, so a malformed color falls back to
            // white instead of being parsed.
            if(!TextUtils.isEmpty(item.getCornerColor()) && isValidColor(item.getCornerColor())){
                cornerView.setBackgroundColor(Color.parseColor(item.getCornerColor()));
            }else{
                cornerView.setBackgroundColor(Color.WHITE);
            }
            //售磬
            if(item.getGoodsStatus() == 5) {
                // Status 5 shows the sold-out overlay; any other value hides it.
                soldOutView.setVisibility(View.VISIBLE);
            } else {
                soldOutView.setVisibility(View.GONE);
            }
            if(item.getImageUrl() != null && BeautyMallConfig.mApplication != null){
                Glide.with(BeautyMallConfig.mApplication).load(item.getImageUrl()).into(imageView);
            } else {
                // With no URL or no application context, the previous image is cleared so a stale
                // picture never shows.
                imageView.setImageDrawable(null);
            }
            if(item.getName() != null){
                nameView.setText(item.getName());
            }
            //商品价格
            if(item.getShowMoney() != 0 && item.getShowCredit() != 0 ){
                // Money always shows two decimals, e.g. 9.5 with 100 credits gives "¥9.50+100积分".
                // When both are zero the text is cleared.
                priceView.setText("¥" + df.format(item.getShowMoney()) + "+" + item.getShowCredit() +"积分");
            } else if (item.getShowMoney() != 0){
                priceView.setText("¥" + df.format(item.getShowMoney()));
            } else if (item.getShowCredit() != 0){
                priceView.setText(item.getShowCredit() +"积分");
            } else {
                priceView.setText("");
            }
            //原价
            if(item.getMarketPrice() != 0){
                // The market price is labelled and has any zero fraction dropped: 59.0 shows as
                // "原价：59", and 59.9 stays "原价：59.9".
                oldPriceView.setText("原价：" + removeDecimalZeros(String.valueOf(item.getMarketPrice())));
            } else {
                oldPriceView.setText("");
            }
        }

        /**
         * Accepts only '#' followed by exactly 6 or 8 hex digits, so "#FFF" or a color name is
         * rejected.
         */
        private boolean isValidColor(String color) {
            String regExp = "^#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})$";
            Pattern pattern = Pattern.compile(regExp);
            Matcher matcher = pattern.matcher(color);
            return matcher.matches();
        }

        /**
         * 去掉小数点后的0
         */
        private String removeDecimalZeros(String priceStr){
            // Splits on a literal dot. "12.0" has the fraction 0 and returns "12"; a string with
            // no dot is returned unchanged.
            String[] splitStr = priceStr.split("[.]");
            //判断是否包含小数点
            if(splitStr.length > 1){
                //如果小数点后是零则隐藏掉，否则显示
                int i = Integer.parseInt(splitStr[1]);
                if(i <= 0){
                    return splitStr[0];
                }
            }
            return priceStr;
        }
    }
}
