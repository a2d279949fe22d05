/*
 * Renders one flash-sale section of the home list: a countdown to the sale's end plus a horizontal
 * row of goods cells followed by one extra cell that opens the full sale list. bindItem starts the
 * countdown from the item's end time and keeps the day field in step with the time left. It hooks
 * attach and detach so ticking stops while the row is off screen. On each bind it rebuilds every
 * cell from the item's goods list. Taps on goods cells go to the shared ItemClickListener; a tap
 * on the extra cell starts FlashSaleActivity directly.
 */
package com.elnenor.beautymall.ui.activities.homepage.items;

import android.content.Intent;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnenor.beautymall.BeautyMallConfig;
import com.elnenor.beautymall.R;
import com.elnenor.beautymall.bean.homepage.FlashSaleBean;
import com.elnenor.beautymall.constant.KeyConstant;
import com.elnenor.beautymall.ui.activities.BeautyMallBaseActivity;
import com.elnenor.beautymall.ui.activities.FlashSaleActivity;
import com.elnenor.beautymall.ui.activities.homepage.ItemClickListener;
import com.elnenor.beautymall.ui.activities.homepage.MyCountDownView;
import com.elnenor.beautymall.views.countdown.CountdownConfig;
import com.elnenor.beautymall.views.countdown.CountdownView;
import com.bumptech.glide.Glide;

import java.util.List;

import me.drakeet.multitype.ItemViewProvider;

/**
 * Provider for section
 */
public class FlashSaleSectionProvider extends ItemViewProvider<FlashSaleItem, FlashSaleSectionProvider.FlashSaleViewHolder> {

    /**
     * Milliseconds in 24 hours. Time left above this turns on the countdown's day field: 30 hours
     * left shows days, 23 hours does not.
     */
    private static final long ONE_DAY_MILL_SECONDS = 86400000L;

    /**
     * Gets goods-cell taps as (section position, cell index). When it is null, taps on goods cells
     * do nothing, but the extra "more" cell still works.
     */
    private ItemClickListener listener;

    public FlashSaleSectionProvider(ItemClickListener listener) {
        this.listener  = listener;
    }

    @NonNull
    @Override
    protected FlashSaleViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup root) {
        return createHolder(inflater, root);
    }

    @NonNull
    protected FlashSaleViewHolder createHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup root) {
        View view = inflater.inflate(R.layout.item_section_flash_sale, root, false);
        return new FlashSaleViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull final FlashSaleViewHolder holder, @NonNull final FlashSaleItem item) {
        bindItem(holder, item);
    }

    /**
     * Two independent parts: the countdown is configured and started first, then the goods row is
     * rebuilt from scratch. Because the container is emptied each time, a recycled holder never
     * keeps cells from a section it showed before.
     */
    protected void bindItem(@NonNull final FlashSaleViewHolder holder, @NonNull final FlashSaleItem item) {
        final long endTime = item.getEndTime();
        // A positive remainder starts the countdown. Zero or less stops it and shows zero, so a
        // sale that has already ended binds as 00:00:00 and does not tick.
        holder.updateCountdown(endTime - System.currentTimeMillis());
        final CountdownConfig.Builder countdownBuilder = new CountdownConfig.Builder();
        // The day field is decided from the time left at bind, so a sale ending in 25 hours starts
        // with days visible.
        countdownBuilder.setShowDay(endTime - System.currentTimeMillis() > ONE_DAY_MILL_SECONDS).setShowHour(true)
                .setShowMinute(true).setShowSecond(true);
        holder.countDownView.applyConfig(countdownBuilder.build());
        // On reattach the remainder is computed again from the fixed end time rather than resumed,
        // so time spent off screen is counted. Detach stops the ticking.
        holder.countDownView.setAttaachedToWindow(new MyCountDownView.AttachListener() {
            @Override
            public void onAttach() {
                holder.updateCountdown(endTime-System.currentTimeMillis());
            }
            @Override
            public void onDetach() {
                holder.countDownView.stop();
            }
        });
        // Every 1000 ms the same builder is reused and the day flag is checked again. A countdown
        // passing below 24 hours drops the day field on the next tick without a rebind.
        holder.countDownView.setOnCountdownIntervalListener(1000, new CountdownView.OnCountdownIntervalListener() {
            @Override
            public void onInterval(CountdownView cv, long remainTime) {
                countdownBuilder.setShowDay(remainTime > ONE_DAY_MILL_SECONDS).setShowHour(true)
                        .setShowMinute(true).setShowSecond(true);
                cv.applyConfig(countdownBuilder.build());
            }
        });
        final List<FlashSaleBean> items = item.getGoodsList();
        holder.container.removeAllViews();
        // Runs items.size() + 1 times: indexes below size are goods, and index size is the
        // trailing "more" cell. With an empty list only the "more" cell is built.
        for (int i = 0; i<items.size()+1; i++) {
            View itemView = LayoutInflater.from(holder.container.getContext()).inflate(R.layout.section_flash_sale_item, holder.container, false);
            final int position = i;
            ImageView itemImg = (ImageView) itemView.findViewById(R.id.section_flash_sale_item_img);
            TextView priceView = (TextView) itemView.findViewById(R.id.section_flash_sale_item_price);
            TextView oldPriceView = (TextView) itemView.findViewById(R.id.section_flash_sale_item_old_price);
            // Strikes through the old price and keeps anti-aliasing; setting the flags replaces
            // the paint's existing flags.
            oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
            TextView soldOutView = (TextView) itemView.findViewById(R.id.section_flash_sale_sold_out);
            // Hidden by default; only a goods cell whose status is 2 turns it back on below.
            soldOutView.setVisibility(View.GONE);
            if(i == items.size()) {
                itemImg.setImageResource(R.drawable.bm_pic_btn_more);
            } else {
                if(items.get(i).getImageUrl() != null && BeautyMallConfig.mApplication != null) {
                    Glide.with(BeautyMallConfig.mApplication).load(items.get(i).getImageUrl()).into(itemImg);
                }

                // Price 9.0 and credit 100 give "¥9+100积分"; price only gives "¥9"; credit only
                // gives "100积分". When both are zero the text stays as the layout inflated it.
                if(items.get(i).getPrice() != 0 && items.get(i).getCredit() != 0){
                    priceView.setText("¥" + trimZeros(String.valueOf(items.get(i).getPrice())) + "+" + items.get(i).getCredit() + "积分");
                } else if (items.get(i).getPrice() != 0){
                    priceView.setText("¥" + trimZeros(String.valueOf(items.get(i).getPrice())));
                } else if (items.get(i).getCredit() != 0){
                    priceView.setText(items.get(i).getCredit() + "积分");
                }

                // A zero old price leaves the struck-through field as inflated, for example 59.5
                // shows "¥59.5".
                if (items.get(i).getOldPrice() != 0){
                    oldPriceView.setText("¥" + trimZeros(String.valueOf(items.get(i).getOldPrice())));
                }
                Log.i("今晚打老虎", "onBindViewHolder: " + " i" + i + "\t" + items.get(i).getGoodsStatus());
                // The status is an Integer, so it is null-checked before the comparison unboxes
                // it.
                if(items.get(i).getGoodsStatus() != null && items.get(i).getGoodsStatus() == 2) {
                    soldOutView.setVisibility(View.VISIBLE);
                } else {
                    soldOutView.setVisibility(View.GONE);
                }

            }
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) itemView.getLayoutParams();
            // The first cell gets an x28 left margin. The last ("more") cell gets x20 left and x28
            // right, and the rest get x20 left. The i == 0 check wins, so with an empty list the
            // lone "more" cell gets only the x28 left margin.
            if(i == 0){
                layoutParams.setMargins((int) holder.container.getContext().getResources().getDimension(R.dimen.x28), 0, 0, 0);
            }else if(i == items.size()){
                layoutParams.setMargins((int) holder.container.getContext().getResources().getDimension(R.dimen.x20), 0, (int) holder.container.getContext().getResources().getDimension(R.dimen.x28), 0);
            } else{
                layoutParams.setMargins((int) holder.container.getContext().getResources().getDimension(R.dimen.x20), 0, 0, 0);
            }
            itemView.setLayoutParams(layoutParams);
            holder.container.addView(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Requires the container to live in a BeautyMallBaseActivity. Any other
                    // context makes this cast throw on tap.
                    BeautyMallBaseActivity context = (BeautyMallBaseActivity) holder.container.getContext();
                    // position is the captured loop index, so only the trailing cell takes this
                    // branch.
                    if(position == items.size()) {
                        long activityId = item.getActivityId();
                        Intent intent = new Intent(holder.container.getContext(), FlashSaleActivity.class);
                        // The activity id is sent as a String extra under KeyConstant.ACTIVITYID,
                        // not as a long.
                        intent.putExtra(KeyConstant.ACTIVITYID,String.valueOf(activityId));
                        context.startActivity(intent);
                        // Called after startActivity so the custom enter transition applies to the
                        // launch just made.
                        context.overridePendingTransitionEnter();
                    } else {
                        if(listener != null) {
                            listener.onItemClick(item.getPosition(), position);
                        }
                    }
                }
            });
        }
    }


    static class FlashSaleViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout container;
        MyCountDownView countDownView;

        FlashSaleViewHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.section_flash_sale_container);
            countDownView = (MyCountDownView) itemView.findViewById(R.id.countDown);
        }
        public void updateCountdown(long leftDuration) {
            if(leftDuration > 0) {
                countDownView.startCountdown(leftDuration);
            } else {
                countDownView.stop();
                countDownView.showZero();
            }
        }
    }

    /**
     * Drops a zero fraction from a double's text form: "12.0" gives "12", while "12.5" and "12.05"
     * come back unchanged because their fraction parses to 5.
     */
    private String trimZeros(String priceStr) {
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
