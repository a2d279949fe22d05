/*
 * Shows coupons in a RecyclerView, one row per Coupon, where the user can expand a coupon's
 * summary and tick one usable coupon. Row state lives on the Coupon objects themselves in their
 * openInfo and choose flags. Each bind redraws a row from those flags, and the two checkbox
 * listeners write user changes back into them. getChosenCoupon later reads the choose flag to find
 * the pick, and chooseCoupon can preselect a coupon by instance id before the rows are shown.
 */
package com.elnenor.beautymall.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnenor.beautymall.R;
import com.elnenor.beautymall.bean.placeorder.Coupon;
import com.elnenor.beautymall.utils.ClickUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 下单页面
 */

public class PopCouponAdapter extends BaseAdapter {

    private Context context;
    private List<Coupon> coupons;
    private LayoutInflater inflater;
    private long selectedCouponId;
    public static final String TAG = PopCouponAdapter.class.getSimpleName();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((CommonViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * A null list becomes a new empty ArrayList. Otherwise the caller's own list object is kept,
     * so later setCoupons calls clear and refill that same object.
     */
    public PopCouponAdapter(List<Coupon> coupons, Context context) {
        if (coupons == null) {
            this.coupons = new ArrayList<>();
        } else {
            this.coupons = coupons;
        }
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * A null argument is ignored. Otherwise the contents are replaced and every row is redrawn.
     */
    public void setCoupons(List<Coupon> couponList) {
        if (couponList != null) {
            coupons.clear();
            coupons.addAll(couponList);
            notifyDataSetChanged();
        }
    }

    /**
     * Sets the choose flag on each coupon whose instance id matches and which is usable. Flags on
     * other coupons are left as they are, and the adapter is not notified, so rows show this only
     * on their next bind.
     */
    public void chooseCoupon(long couponId) {
        selectedCouponId = couponId;
        for (Coupon coupon : coupons) {
            if (coupon.getCouponInstanceId() == couponId && coupon.getCanuse() == 1)
                coupon.setChoose(true);
        }
    }

    public CommonViewHolder createHolder(ViewGroup parent, int viewType) {
        CommonViewHolder holder = null;
        View view = inflater.inflate(R.layout.item_coupon_list_place_order, parent, false);
        holder = CommonViewHolder.create(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows. The constructor never stores null, though.
        return coupons == null ? 0 : coupons.size();
    }

    public void bindViewHolder(CommonViewHolder holder, final int position) {
        // The base class binding runs first, then the coupon-specific views are filled.
        super.onBindViewHolder(holder, position);
        bindCouponItem(holder, position);
    }

    private void bindCouponItem(CommonViewHolder holder, final int position) {
        final TextView moneyInfo, couponTitle, couponTime, couponPrice, useLimit;
        final CheckBox moreDetailCBox, chooseCBox;
        final TextView remainTime;
        final ImageView backGroundIcon;
        moneyInfo = (TextView) holder.findView(R.id.txt_coupon_info);
        moreDetailCBox = (CheckBox) holder.findView(R.id.cbox_open_info_coupon);
        chooseCBox = (CheckBox) holder.findView(R.id.cbox_choose_coupon);
        remainTime = (TextView) holder.findView(R.id.txt_remain_days_coupon);
        couponTitle = (TextView) holder.findView(R.id.txt_coupon_title);
        couponTime = (TextView) holder.findView(R.id.txt_times_duration_coupon);
        couponPrice = (TextView) holder.findView(R.id.txt_coupon_money);
        useLimit = (TextView) holder.findView(R.id.txt_type_coupon);
        backGroundIcon = (ImageView) holder.findView(R.id.img_coupon_item_bg);
        // Views are looked up on every bind. Each widget state below is set for both outcomes
        // because holders are reused across different coupons.
        final Coupon coupon = coupons.get(position);

        moneyInfo.setVisibility(coupon.isOpenInfo() ? View.VISIBLE : View.GONE);
        ClickUtils.expandTouchArea(chooseCBox,1000,10,1000,1000);
        ClickUtils.expandTouchArea(moreDetailCBox,0,1000,1000,1000);
        // An unusable coupon (canuse other than 1) keeps the checkbox's space but hides it. The
        // choose listener also refuses changes while the box is INVISIBLE.
        chooseCBox.setVisibility(coupons.get(position).getCanuse() == 1 ? View.VISIBLE : View.INVISIBLE);
        moreDetailCBox.setChecked(coupon.isOpenInfo());
        chooseCBox.setChecked(coupon.isChoose());
        String title = coupon.getCouponName();
        // Titles longer than 8 characters show their first 7 plus an ellipsis. A 10-character
        // title shows characters 0–6 followed by "...", while an 8-character title is shown whole.
        if (title.length() > 8) {
            couponTitle.setText(title.subSequence(0, 7) + "...");
        } else {
            couponTitle.setText(title);
        }

        couponTime.setText(coupon.getDatetime());
        // The denomination is cast to int, dropping any fraction, so 10.9 is shown as "10".
        couponPrice.setText(String.valueOf((int) (coupon.getDenomination())));
        moneyInfo.setText(coupon.getSummary());

        CharSequence time = "";
        // A leftDay of 0 or 1 shows the expires-today text. A leftDay of 3 shows "还剩3天".
        if (coupon.getLeftDay() < 2) {
            time = "今日过期";
        } else {
            time = "还剩" + String.valueOf(coupon.getLeftDay() + "天");
        }
        remainTime.setText(time);
        CharSequence limite = "";
        if (coupon.getCouponType() == 1) {
            double l = coupon.getAmountLimit();
            // Whole limits lose their decimal part: 100.0 gives "满100可用", while 99.5 keeps it as
            // "满99.5可用".
            limite = "满" + (l - (int) l > 0 ? String.valueOf(l) : String.valueOf((int) l)) + "可用";
        } else if (coupon.getCouponType() == 2) {
            limite = context.getResources().getString(R.string.bm_string_coupon_no_threshold);
        } else
            limite = "";
        useLimit.setText(limite);
        // Picks one of four backgrounds: normal or gray by usability, each with an open variant
        // when the summary is expanded.
        backGroundIcon.setImageResource(coupon.getCanuse() == 1 ? (coupon.isOpenInfo() ? R.drawable.bm_bg_coupons_normal_open : R.drawable.bm_bg_coupons_normal) : (coupon.isOpenInfo() ? R.drawable.bm_bg_coupons_gray_open : R.drawable.bm_bg_coupons_gray));
        moreDetailCBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The isPressed check ignores the setChecked calls made during binding, so only a
                // real tap changes the coupon. The views are updated directly without a redraw.
                if (buttonView.isPressed()) {
                    moneyInfo.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    if (coupon.getCanuse() == 1)
                        backGroundIcon.setImageResource(isChecked ? R.drawable.bm_bg_coupons_normal_open : R.drawable.bm_bg_coupons_normal);
                    else
                        backGroundIcon.setImageResource(isChecked ? R.drawable.bm_bg_coupons_gray_open : R.drawable.bm_bg_coupons_gray);
                    // Storing the flag on the coupon lets a recycled row rebind with the same
                    // expanded state.
                    coupon.setOpenInfo(isChecked);
                }
            }
        });


        chooseCBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a real tap on a visible box counts, so unusable coupons cannot be chosen
                // this way.
                if (buttonView.isPressed() && buttonView.getVisibility() != View.INVISIBLE) {
                    coupon.setChoose(isChecked);
                    // Checking one coupon clears the choose flag on every other position, then
                    // redraws all rows so their boxes uncheck. Unchecking changes only this
                    // coupon. The position used here is the one captured at bind time.
                    if (isChecked) {
                        for (int i = 0; i < coupons.size(); i++) {
                            if (position != i) {
                                coupons.get(i).setChoose(false);
                                Log.i(TAG, "onCheckedChanged: " + buttonView.getId() + "\t" + coupons.get(i).getCouponName());
                            }
                        }
                        notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Returns the first coupon with its choose flag set, in list order, or null when none is
     * chosen.
     */
    public Coupon getChosenCoupon() {
        for (Coupon coupon : coupons)
            if (coupon.isChoose()) return coupon;
        return null;
    }
}
