/*
 * Renders a list of coupons, each row showing name, validity text, amount, type and a state image.
 * That state depends on whether the coupon was received, whether stock remains, and whether it is
 * claimed for free or bought with points. The action button's text, background and enabled flag
 * come from receive status and receive type; for point redemptions, userIntegral is compared
 * against the coupon's receiveCondition. Button clicks go to the OnCouponClickListener given to
 * setClickListener. Each coupon's description open state is stored on the Coupon itself, so it
 * survives view recycling.
 */
package com.elnenor.beautymall.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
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

import java.util.List;

public class CouponCenterAdapter extends BaseAdapter
{
    /**
     * Receive status values: 0 means not yet received, 1 means received.
     */
    private int statusNotReceived = 0;
    private int statusReceived = 1;

    /**
     * Receive type values: 1 is a free claim, while 2 and 3 are both handled as point redemptions.
     */
    private int typeCollect = 1;
    private int typeRedeemFirst = 2;
    private int typeRedeemSecond = 3;

    /**
     * Coupon type values, matched against getCouponType when choosing the type label.
     */
    private int typeFullCut = 1;
    private int typeNoThreshold = 2;

    public OnCouponClickListener listener;
    private Context context;
    public String userIntegral;
    private LayoutInflater inflater;
    private List<Coupon> coupons;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemView((CommonViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public CouponCenterAdapter(final Context context, final List<Coupon> coupons, final String userIntegral)
    {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.coupons = coupons;
        this.userIntegral = userIntegral;
    }

    public void setClickListener(final OnCouponClickListener listener)
    {
        this.listener = listener;
    }

    public CommonViewHolder createHolder(ViewGroup parent, int viewType) {
        View contentView = null;
        contentView= inflater.inflate(R.layout.item_coupon_list_goods_details, parent, false);
        return CommonViewHolder.create(contentView);
    }

    @Override
    public int getItemCount() {
        return null == coupons ? 0 : coupons.size();
    }
    public void bindItemView(final CommonViewHolder holder, final int position)
    {
        super.onBindViewHolder(holder,position);

        ImageView iv_coupon_state =holder.findView(R.id.iv_coupon_state);
        final CheckBox cbox_open_info_coupon =holder.findView(R.id.cbox_open_info_coupon);
        TextView txt_goods_details_coupon_title = holder.findView(R.id.txt_goods_details_coupon_title);
        final TextView txt_goods_details_coupon_info = holder.findView(R.id.txt_goods_details_coupon_info);
        TextView txt_times_duration_coupon = holder.findView(R.id.txt_times_duration_coupon);
        TextView txt_coupon_money = holder.findView(R.id.txt_coupon_money);
        TextView txt_type_coupon = holder.findView(R.id.txt_type_coupon);
        TextView txt_remain_days_coupon = holder.findView(R.id.txt_remain_days_coupon);
        TextView cbox_choose_coupon = (TextView) holder.findView(R.id.cbox_choose_coupon);
        final Coupon coupon = coupons.get(position);

        // The listener field is read at click time, so setClickListener must have been called
        // before the user taps. The row's coupon and position are captured at bind time.
        cbox_choose_coupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCouponClick(coupon,position);
            }
        });

        if (statusNotReceived == coupon.getReceiveStatus())
        {
            if (coupon.getLeftNum() > 0)
            {
                iv_coupon_state.setVisibility(View.INVISIBLE);
                cbox_choose_coupon.setVisibility(View.VISIBLE);
                if (typeCollect == coupon.getReceiveType())
                {
                    cbox_choose_coupon.setEnabled(true);
                    cbox_choose_coupon.setText(context.getString(R.string.bm_string_coupon_collect_immediately));
                    cbox_choose_coupon.setBackgroundResource(R.drawable.bm_shape_go_shopping_unpressed);
                }
                else if (typeRedeemFirst == coupon.getReceiveType() || typeRedeemSecond == coupon.getReceiveType())
                {
                    // userIntegral must hold a plain integer string, since Integer.valueOf parses
                    // it on every bind. A balance of 500 against a condition of 300 enables
                    // redeeming; a balance of 200 shows the disabled insufficient-points button.
                    if (Integer.valueOf(userIntegral) >= coupon.getReceiveCondition())
                    {
                        //积分够,可兑换
                        cbox_choose_coupon.setEnabled(true);
                        cbox_choose_coupon.setText(context.getString(R.string.bm_string_coupon_redeem_now));
                        cbox_choose_coupon.setBackgroundResource(R.drawable.bm_shape_go_shopping_unpressed);
                    }
                    else
                    {
                        //否则积分不足,不能兑换
                        cbox_choose_coupon.setEnabled(false);
                        cbox_choose_coupon.setText(context.getString(R.string.bm_string_coupon_insufficient_integral));
                        cbox_choose_coupon.setBackgroundResource(R.drawable.bm_shape_cant_go_shopping_unpressed);
                    }
                }
            }
            else
            {
                // With no stock left, the state image shows the claimed-out or redeemed-out
                // picture according to receive type, and the action button is removed from the
                // layout.
                iv_coupon_state.setVisibility(View.VISIBLE);
                if (typeCollect == coupon.getReceiveType())
                {
                    iv_coupon_state.setImageResource(R.drawable.coupon_been_nomore);//已领完
                }
                else if (typeRedeemFirst == coupon.getReceiveType() || typeRedeemSecond == coupon.getReceiveType() )
                {
                    iv_coupon_state.setImageResource(R.drawable.coupon_exchange_over);//已兑完
                }
                cbox_choose_coupon.setVisibility(View.GONE);
            }
        }
        else if (statusReceived == coupon.getReceiveStatus())
        {
            cbox_choose_coupon.setVisibility(View.GONE);
            iv_coupon_state.setVisibility(View.VISIBLE);

            if (typeCollect == coupon.getReceiveType())
            {
                iv_coupon_state.setImageResource(R.drawable.coupon_been_received);//已领取
            }
            else if (typeRedeemFirst == coupon.getReceiveType() || typeRedeemSecond == coupon.getReceiveType() )
            {
                iv_coupon_state.setImageResource(R.drawable.coupon_been_exchanged);//已兑换
            }

            // Received coupons keep the action button visible, relabelled as use-now and enabled,
            // alongside the state image.
            cbox_choose_coupon.setEnabled(true);
            cbox_choose_coupon.setVisibility(View.VISIBLE);
            cbox_choose_coupon.setText(context.getString(R.string.bm_string_coupon_use_now));
            cbox_choose_coupon.setBackgroundResource(R.drawable.bm_shape_go_shopping_unpressed);
        }

        String title = coupon.getCouponName();
        // Names longer than seven characters are cut to their first seven plus "...". A
        // nine-character name shows seven characters and the ellipsis.
        if (title.length() > 7)
        {
            txt_goods_details_coupon_title.setText(title.substring(0, 7) + "...");
        }
        else
        {
            txt_goods_details_coupon_title.setText(title);
        }
//        有效期限
        txt_times_duration_coupon.setText(coupon.getDatetime());
//        优惠券使用说明
        txt_goods_details_coupon_info.setText(coupon.getSummary());
//      剩余期限
        if (statusReceived == coupon.getReceiveStatus())
        {
            txt_remain_days_coupon.setVisibility(View.VISIBLE);
            // For received coupons, 0 or 1 left days shows the expires-today text, 2 or more shows
            // the count in the text, and a negative value shows the expired text.
            if (0 == coupon.getLeftDay() || 1 == coupon.getLeftDay())
            {
                txt_remain_days_coupon.setText("今日过期");
            }
            else if (coupon.getLeftDay() > 1)
            {
                txt_remain_days_coupon.setText("还剩" + String.valueOf(coupon.getLeftDay()) + "天");
            }
            else if (coupon.getLeftDay() < 0)
            {
                txt_remain_days_coupon.setText("已过期");
            }
        }
        else if (statusNotReceived == coupon.getReceiveStatus())
        {
            // Unreceived coupons show their points price only when they cost points and stock
            // remains. Otherwise the text is made invisible but keeps its space.
            if (coupon.getReceiveCondition() > 0 && coupon.getLeftNum() > 0)
            {
                txt_remain_days_coupon.setVisibility(View.VISIBLE);
                txt_remain_days_coupon.setText(String.valueOf(coupon.getReceiveCondition()) + "积分兑换");
            }
            else
            {
                txt_remain_days_coupon.setVisibility(View.INVISIBLE);
            }
        }
//      现金大小
        final String denomination = trimTrailingZero(String.valueOf(coupon.getDenomination()));
        txt_coupon_money.setText(denomination);
//      限额
        final String txt_amount_limit = trimTrailingZero(String.valueOf(coupon.getAmountLimit()));
        //类型描述 1满减券 2无门槛券
        if (coupon.getCouponType() == typeNoThreshold)
        {
            txt_type_coupon.setText(context.getString(R.string.bm_string_coupon_no_threshold));//无门槛券
        }
        else if (coupon.getCouponType() == typeFullCut)
        {
            // The full-cut label places the trimmed amount limit between two string resources.
            txt_type_coupon.setText(context.getString(R.string.bm_string_coupon_full_cut_first_name) + txt_amount_limit + context.getString(R.string.bm_string_coupon_full_cut_last_name));//满减券
        }
        //优惠券说明
        ClickUtils.expandTouchArea(cbox_open_info_coupon, 100, 100, 800, 100);//增加点击范围
        // The isPressed gate makes the listener react only to a user's touch, which toggles the
        // description and records the choice on the coupon. The programmatic setChecked on rebind
        // below is ignored.
        cbox_open_info_coupon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (buttonView.isPressed())
                {
                    txt_goods_details_coupon_info.setVisibility(isChecked?View.VISIBLE:View.GONE);
                    coupons.get(position).setOpenInfo(isChecked);
                }
            }
        });
        cbox_open_info_coupon.setChecked(coupons.get(position).isOpenInfo());
        // Visibility is set explicitly from the stored flag because the listener ignores the
        // programmatic setChecked just above.
        if (coupons.get(position).isOpenInfo())
        {
            txt_goods_details_coupon_info.setVisibility(View.VISIBLE);
        }
        else
        {
            txt_goods_details_coupon_info.setVisibility(View.GONE);
        }
    }
    /**
     * Splits on the literal dot and returns only the integer part when the fraction parses to zero
     * or less. "15.00" gives "15", "15.5" is returned unchanged, and a value without a dot comes
     * back as is. The fraction part is read with Integer.parseInt.
     */
    private String trimTrailingZero(String value)
    {
        String[] sds = value.split("[.]");
        if (sds.length > 1)
        {
            int decimale = Integer.parseInt(sds[1]);
            if (decimale <= 0)
            {
                return sds[0];
            }
        }
        return value;
    }

    /**
     * Callback for a row's action button, receiving the bound coupon and its adapter position.
     */
    public interface OnCouponClickListener
    {
        void onCouponClick(Coupon coupon, int position);
    }

}
