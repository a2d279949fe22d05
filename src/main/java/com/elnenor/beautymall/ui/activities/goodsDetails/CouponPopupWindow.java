/*
 * Bottom popup listing the coupons offered for a goods item. Each row shows the coupon's state,
 * value, threshold and validity, and offers one action: collect a free coupon, redeem one with
 * points after a confirm dialog, or open the goods a received coupon can be used on. bindCoupons
 * feeds the coupon list and the user's points to the inner adapter. Collecting and redeeming both
 * end in exchangeCoupon, which signs the request fields, posts them and reports the outcome to the
 * listener set through setActionListener. Dismissing the popup resets the activity's background
 * alpha through BackgroundAlphaSet.
 */
package com.elnenor.beautymall.ui.activities.goodsDetails;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnenor.beautymall.R;
import com.elnenor.beautymall.adapters.BaseAdapter;
import com.elnenor.beautymall.adapters.CommonViewHolder;
import com.elnenor.beautymall.bean.ExchangeCouponBean;
import com.elnenor.beautymall.bean.beauty_mall.CouponInGoodsBean;
import com.elnenor.beautymall.constant.BeautyUser;
import com.elnenor.beautymall.http.RetrofitManager;
import com.elnenor.beautymall.ui.activities.DiscountGoodsActivity;
import com.elnenor.beautymall.utils.BackgroundAlphaSet;
import com.elnenor.beautymall.utils.SignUtils;
import com.elnenor.janelogin.AlphaTextView;
import com.elnenor.beautymall.views.CouponConfirmDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class CouponPopupWindow extends PopupWindow {

    private RecyclerView recyclerView;
    private View contentView;
    private AlphaTextView confirmButton;
    private CouponAdapter couponAdapter;
    private Context context;
    private DecimalFormat priceFormat = new DecimalFormat("######0");
    private CouponActionListener actionListener;

    /**
     * The activity serves as the context for inflation, for the confirm dialog and for starting
     * DiscountGoodsActivity, and it is cast back to Activity on dismiss.
     */
    public CouponPopupWindow(GoodsDetailsActivity activity) {
        super(activity);
        initContentView(activity);
        Log.i("window", "CouponsPopupWindow: " + activity.getWindow());
        initWindow();
    }
    private void initWindow() {
        setContentView(contentView);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // A background drawable is set together with outside touch, so a touch outside the
        // focusable popup dismisses it.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        setTouchable(true);
        setAnimationStyle(R.style.bottom_pop);
        // Every dismissal, whether from the confirm button, an outside touch or back, restores the
        // background through the DISMISS action.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                BackgroundAlphaSet.setBackgroundAlpha((Activity) context, BackgroundAlphaSet.Action.DISMISS);
            }
        });
    }

    private void initContentView(Context context) {
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.pop_coupon_goods_detail, null, false);
        confirmButton = (AlphaTextView) contentView.findViewById(R.id.txt_choose_coupon_confirm);
        // The confirm button only closes the popup; no selection is read here.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recycle_coupon_list_pop);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(manager);
        // Starts empty, and rows appear only after bindCoupons supplies a non-empty list.
        couponAdapter = new CouponAdapter(context, null);
        recyclerView.setAdapter(couponAdapter);
    }

    /**
     * A null or empty coupon list is ignored, which leaves any earlier rows and points in place. A
     * null freeCredit is passed as an empty string, which the adapter counts as zero points.
     */
    public void bindCoupons(CouponInGoodsBean.DataBean dataBean) {
        if (dataBean.getCouponList() != null && dataBean.getCouponList().size()>0) {
            couponAdapter.setCoupons(dataBean.getCouponList(), dataBean.getFreeCredit()==null?"":dataBean.getFreeCredit());
        }
    }

    /**
     * Builds and shows the confirm dialog for a points exchange. The dialog is handed to
     * exchangeCoupon so it can be dismissed once the response arrives.
     */
    private void showExchangeConfirm(String s, final int couponId) {
        final CouponConfirmDialog couponDialog = new CouponConfirmDialog(context,s);

        couponDialog.setDialogListener(new CouponConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                couponDialog.dismiss();
            }

            @Override
            public void onCancel() {
                exchangeCoupon(couponId,couponDialog);
            }
        });
        couponDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                couponDialog.dismiss();
            }
        });
        couponDialog.show();
    }

    /**
     * Binds each coupon row. A row's look and action depend on receiveStatus (0 not yet received,
     * 1 received) and on receiveType: 2 is the points exchange, 1 is collected for free, and 3
     * shares type 1's state images. The row also reads leftNum, leftDay and canuse.
     */
    private class CouponAdapter extends BaseAdapter {

        private List<CouponInGoodsBean.DataBean.CouponListBean> coupons;
        private int statusUnreceived = 0;
        private int statusReceived = 1;
        private int typeFull = 1;
        private int typeFree = 1;
        private int typeExchange = 2;
        private LayoutInflater inflater;
        private Context context;
        /**
         * Points text from bindCoupons. Empty means zero; any other value has to parse as an
         * integer for exchange rows to bind.
         */
        public String userPoints;

        public CouponAdapter(Context context, List<CouponInGoodsBean.DataBean.CouponListBean> coupons) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            if (coupons == null) {
                this.coupons = new ArrayList<>();
            } else {
                this.coupons = coupons;
            }
        }

        /**
         * A null list keeps the current rows but still replaces userPoints, without a redraw. A
         * non-null list is copied into the adapter's own list, and the whole list is redrawn.
         */
        public void setCoupons(List<CouponInGoodsBean.DataBean.CouponListBean> coupons,String userPoints) {
            this.userPoints = userPoints;
            if (coupons != null) {
                this.coupons.clear();
                this.coupons.addAll(coupons);
                notifyDataSetChanged();
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindCoupon((CommonViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public CommonViewHolder createHolder(ViewGroup parent, int viewType) {
            View item = inflater.inflate(R.layout.item_coupon_list_goods_details, parent, false);
            return CommonViewHolder.create(item);
        }

        @Override
        public int getItemCount() {
            return coupons == null ? 0 : coupons.size();
        }

        public void bindCoupon(CommonViewHolder commonViewHolder, final int position) {
            super.onBindViewHolder(commonViewHolder, position);
            final RelativeLayout bg = (RelativeLayout) commonViewHolder.findView(R.id.rl_goods_coupons_bg);
            final ImageView stateImage = (ImageView) commonViewHolder.findView(R.id.iv_coupon_state);
            CheckBox openCheckbox = (CheckBox) commonViewHolder.findView(R.id.cbox_open_info_coupon);
            final TextView titleText = (TextView) commonViewHolder.findView(R.id.txt_goods_details_coupon_title);
            final TextView infoText = (TextView) commonViewHolder.findView(R.id.txt_goods_details_coupon_info);
            TextView timeDurationText = (TextView) commonViewHolder.findView(R.id.txt_times_duration_coupon);
            TextView priceText = (TextView) commonViewHolder.findView(R.id.txt_coupon_money);
            TextView fullCutWarning = (TextView) commonViewHolder.findView(R.id.txt_type_coupon);
            TextView remainTimeText = (TextView) commonViewHolder.findView(R.id.txt_remain_days_coupon);

            // The coupon's open flag, not the view, decides whether details show, so the expanded
            // state survives view recycling; the checkbox listener below writes the flag back.
            final CouponInGoodsBean.DataBean.CouponListBean coupon = coupons.get(position);
            infoText.setVisibility(coupon.isOpen()?View.VISIBLE:View.GONE);
            final TextView chooseText = (TextView) commonViewHolder.findView(R.id.cbox_choose_coupon);
            openCheckbox.setChecked(coupon.isOpen());

            // canuse 1 gives the normal background and 0 the grey one. Any other value leaves
            // whatever background the recycled view already had.
            if (coupon.getCanuse() == 1) {
                bg.setBackgroundResource(R.drawable.bm_bg_coupons_normal);
            } else if (coupon.getCanuse() == 0) {
                bg.setBackgroundResource(R.drawable.bm_bg_coupons_gray);
            }
            if (statusUnreceived == coupon.getReceiveStatus()) {
                // An unreceived coupon with no stock left shows a sold-out state image instead of
                // the action button and the remaining-time text, with the image chosen by receive
                // type.
                if (coupon.getLeftNum() <= 0) {
                    stateImage.setVisibility(View.VISIBLE);
                    remainTimeText.setVisibility(View.INVISIBLE);
                    chooseText.setVisibility(View.GONE);
                    if (typeFree == coupon.getReceiveType() || coupon.getReceiveType() == 3) {

                        stateImage.setImageResource(R.drawable.coupon_been_nomore);
                    } else if (typeExchange == coupon.getReceiveType()) {

                        stateImage.setImageResource(R.drawable.coupon_exchange_over);
                    }
                } else {
                    stateImage.setVisibility(View.INVISIBLE);
                    chooseText.setVisibility(View.VISIBLE);

                    // An unreceived free coupon is collected at once by calling exchangeCoupon
                    // with no dialog.
                    if (typeFree == coupon.getReceiveType()) {
                        remainTimeText.setVisibility(View.INVISIBLE);
                        chooseText.setEnabled(true);
                        chooseText.setText(context.getString(R.string.bm_string_coupon_collect_immediately));
                        chooseText.setBackgroundResource(R.drawable.bm_shape_go_shopping_unpressed);

                        chooseText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                exchangeCoupon(coupon.getCouponDefineId(), null);
                            }
                        });
                    } else if (typeExchange == coupon.getReceiveType()) {
                        // The points-cost label is shown only for a positive cost.
                        if (coupon.getReceiveCondition() > 0) {
                            remainTimeText.setVisibility(View.VISIBLE);
                            remainTimeText.setText(coupon.getReceiveCondition() + "积分兑换");
                        } else {
                            remainTimeText.setVisibility(View.INVISIBLE);
                        }

                        // Empty userPoints counts as 0. With userPoints "300" and a cost of 500
                        // the button is disabled and shows the insufficient-points text; with
                        // "500" it is enabled, since equal points are enough.
                        if ((TextUtils.isEmpty(userPoints) ? 0 : Integer.valueOf(userPoints)) >= coupon.getReceiveCondition()) {
                            chooseText.setEnabled(true);
                            chooseText.setText(context.getString(R.string.bm_string_coupon_redeem_now));
                            chooseText.setBackgroundResource(R.drawable.bm_shape_go_shopping_unpressed);
                            chooseText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The confirm text joins the cost into a fixed sentence, so a
                                    // cost of 200 yields a line containing 200.
                                    String exchangeHint = "确定使用" + coupon.getReceiveCondition() + "积分兑换";
                                    showExchangeConfirm(exchangeHint,coupon.getCouponDefineId());
                                }
                            });
                        } else {
                            chooseText.setEnabled(false);
                            chooseText.setText(context.getString(R.string.bm_string_coupon_insufficient_integral));
                            chooseText.setBackgroundResource(R.drawable.bm_shape_cant_go_shopping_unpressed);
                        }

                    }
                }
            } else if (statusReceived == coupon.getReceiveStatus()) {
                stateImage.setVisibility(View.VISIBLE);
                remainTimeText.setVisibility(View.VISIBLE);
                chooseText.setVisibility(View.VISIBLE);
                chooseText.setText(context.getString(R.string.bm_string_coupon_goods_can_use));
                chooseText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intentToDiscountGoods = new Intent(context, DiscountGoodsActivity.class);
                        intentToDiscountGoods.putExtra("COUPONINSTANCE_ID", String.valueOf(coupon.getCouponInstanceId()));
                        context.startActivity(intentToDiscountGoods);
                        if (context instanceof GoodsDetailsActivity) {
                            GoodsDetailsActivity detailsActivity = (GoodsDetailsActivity) context;
                            detailsActivity.overridePendingTransitionEnter();
                        }
                    }
                });


                if (typeFree == coupon.getReceiveType() || 3 ==coupon.getReceiveType()) {
                    stateImage.setImageResource(R.drawable.coupon_been_received);
                } else if (typeExchange == coupon.getReceiveType()) {
                    stateImage.setImageResource(R.drawable.coupon_been_exchanged);

                }
                // Three ranges choose the label: negative leftDay, 0 or 1, and above 1, where 5
                // gives a label containing 5. The ranges don't overlap, so at most one of them
                // sets the text.
                if (coupon.getLeftDay() < 0) {
                    remainTimeText.setText("已过期");
                }

                if (coupon.getLeftDay() == 0 || coupon.getLeftDay() == 1) {
                    remainTimeText.setText("今日过期");
                }

                if (coupon.getLeftDay() > 1) {
                    remainTimeText.setText("还剩" + coupon.getLeftDay() + "天");
                }
            }

            // Names longer than seven characters are cut, so a ten-character name shows its first
            // seven followed by "...".
            if (coupon.getCouponName() != null) {
                if (coupon.getCouponName().length() > 7) {
                    titleText.setText(coupon.getCouponName().substring(0, 7) + "...");
                } else {
                    titleText.setText(coupon.getCouponName());
                }
            }

            if (coupon.getDatetime() != null) {
                timeDurationText.setText(coupon.getDatetime());
            }
            if (coupon.getSummary() != null) {
                infoText.setText(coupon.getSummary());
            }
            // Denominations print without a zero fraction: a value whose text is 20.0 becomes 20,
            // while 12.5 stays 12.5.
            String money = trimTrailingZeros(String.valueOf(coupon.getDenomination()));
            priceText.setText(money);

            // couponType 2 shows the no-threshold text. Type 1 places the trimmed amount limit
            // between the two full-cut strings, so 100.0 is shown as 100. Other types leave the
            // previous text in place.
            if (coupon.getCouponType() == 2) {
                fullCutWarning.setText(context.getString(R.string.bm_string_coupon_no_threshold));
            } else if (coupon.getCouponType() == typeFull) {
                String limitPrice = trimTrailingZeros(String.valueOf(coupon.getAmountLimit()));
                fullCutWarning.setText(context.getString(R.string.bm_string_coupon_full_cut_first_name) + limitPrice + context.getString(R.string.bm_string_coupon_full_cut_last_name));
            }

            // The isPressed check filters out changes made by setChecked during binding. On a
            // recycled view those would otherwise fire the listener attached for an earlier
            // position. The new background pairs canuse with the open state, and the flag is
            // stored in the coupon for the next bind.
            openCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (buttonView.isPressed()) {
                        infoText.setVisibility(isChecked ? View.VISIBLE : View.GONE);

                        bg.setBackgroundResource(coupon.getCanuse() == 0 ?
                                isChecked ? R.drawable.bm_bg_coupons_gray_open : R.drawable.bm_bg_coupons_gray
                                : isChecked ? R.drawable.bm_bg_coupons_normal_open : R.drawable.bm_bg_coupons_normal);
                        CouponAdapter.this.coupons.get(position).setOpen(isChecked);
                    }
                }
            });
        }
    }

    /**
     * Splits the text at the dot and keeps only the integer part when the fraction parses to 0.
     * "8.00" gives "8", "8.05" stays "8.05", and text without a dot is returned unchanged.
     */
    private String trimTrailingZeros(String s) {
        String temp[] = s.split("[.]");
        if (temp.length > 1) {
            if (Integer.parseInt(temp[1]) <= 0) {
                s = temp[0];
            }
        }
        return s;
    }


    /**
     * The same four fields, sharing one timestamp string, are signed through SignUtils and sent in
     * the JSON body together with the sign, so the body and the signature agree. couponId is a
     * string in the signed map and a number in the body.
     */
    private void exchangeCoupon(int couponId, final CouponConfirmDialog dialog) {
        String timeStampMills = String.valueOf(System.currentTimeMillis());

        HashMap<String,String> map = new HashMap<>();

        map.put("userId", BeautyUser.userId);
        map.put("appChannel", BeautyUser.appSourceCode);
        map.put("couponId",String.valueOf(couponId));
        map.put("timestamp", timeStampMills);

        String sign = SignUtils.sign(map);

        JSONObject couponPram = new JSONObject();
        try {
            couponPram.put("userId", BeautyUser.userId);
            couponPram.put("appChannel", BeautyUser.appSourceCode);
            couponPram.put("couponId", couponId);
            couponPram.put("timestamp", timeStampMills);
            couponPram.put("sign",sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RetrofitManager.getInstance(RetrofitManager.Status.INTEGRATION).requestExchangeCoupon(couponPram, new RetrofitManager.ResultCallback<ExchangeCouponBean>() {
            @Override
            public void onSuccess(Call<ExchangeCouponBean> call, Response<ExchangeCouponBean> response) {
                // On any HTTP reply, a confirm dialog that was passed in and is still showing is
                // closed before the result is checked.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                ExchangeCouponBean bean = null;
                // Body code 200 reports success and any other body code reports failure. An HTTP
                // code other than 200 calls neither listener method, while a network error reports
                // failure. setActionListener has to be called before a response arrives, because
                // both callbacks call the listener directly.
                if (response.code() == 200 && ((bean = response.body()).getCode() == 200)) {
                    actionListener.onExchangeSuccess();
                } else if (response.code() == 200 && bean.getCode() != 200) {
                    actionListener.onExchangeFailure();
                }
            }

            @Override
            public void onError(Call<ExchangeCouponBean> call, Throwable t) {
                actionListener.onExchangeFailure();
            }
        });
    }

    public void setActionListener(CouponActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Receives the outcome of a free collection or a points exchange started from a row.
     */
    public interface CouponActionListener {
        public void onExchangeSuccess();
        public void onExchangeFailure();
    }
}
