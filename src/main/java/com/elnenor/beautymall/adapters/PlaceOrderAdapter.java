/*
 * Builds the order-confirmation list for a RecyclerView: one address row, one row per ordered
 * item, and a final payment row. All rows are driven by a GoPayResponse passed to setResponse and
 * by the item list. Binding the address row fills it from the static DeliverUser fields or,
 * failing that, from the response address, which it then copies back into DeliverUser. Binding the
 * payment row keeps its switches and three check boxes in fields, reads the pay-type maps, and
 * picks a default pay way, reporting each choice to the PayWayListener. setResponse and
 * setListener must run before rows bind, because binding uses both.
 */
package com.elnenor.beautymall.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnenor.beautymall.BeautyMallConfig;
import com.elnenor.beautymall.R;
import com.elnenor.beautymall.bean.placeorder.DeliverUser;
import com.elnenor.beautymall.bean.shopbag.GoPayResponse;
import com.elnenor.beautymall.constant.BeautySkin;
import com.elnenor.beautymall.constant.PayWayList;
import com.elnenor.beautymall.ui.fragments.placeAnOrder.PlaceOrderFragment;
import com.elnenor.beautymall.utils.LogUtils2;
import com.elnenor.beautymall.utils.ClickUtils;
import com.elnenor.beautymall.utils.ImageTintUtils;
import com.elnenor.beautymall.views.span.ArrowSpan;
import com.elnenor.beautymall.views.span.CouponSpan;
import com.elnenor.beautymall.views.span.RoundedTextSpan;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Acts as the OnCheckedChangeListener of the three pay-way check boxes, so user taps on them come
 * back through onCheckedChanged.
 */
public class PlaceOrderAdapter extends RecyclerView.Adapter implements CompoundButton.OnCheckedChangeListener {

    /**
     * Log tag used by initPayWay.
     */
    public static final String TAG = PlaceOrderAdapter.class.getSimpleName();
    /**
     * Only shows in the coupon text when mode is 1; setting it does not refresh the list, so it
     * appears on the next bind.
     */
    private boolean maxCouponUsed;
    /**
     * Controls the coupon divider and coupon row on the last goods row; like maxCouponUsed, it is
     * read only during binding.
     */
    private boolean showCoupon;
    /**
     * Starts at 1, the only value that lets the max-coupon note appear in bindGoods.
     */
    private int mode = 1;
    /**
     * Goods rows map to this list with an offset of one, because position 0 is the address row.
     */
    private List<GoPayResponse.DataBean.ItemListBean> items;
    private LayoutInflater inflater;
    private Context context;
    /**
     * One listener receives clicks from the address views, the coupon chooser and both switches;
     * if it is a PlaceOrderFragment, selectPayWay also writes its payWayType.
     */
    private View.OnClickListener clickListener;
    /**
     * These address views are captured when row 0 binds and are used by fillAddress, so they stay
     * null until that row has been bound.
     */
    private LinearLayout deliveryFilledLayout;
    private LinearLayout deliveryUnfilledLayout;
    private TextView nameText;
    private TextView phoneText;
    private TextView addressText;
    /**
     * Payment-row views captured in bindPayWays; refreshPayAmounts, initPayWay and refreshPayWays
     * read them, so those methods need that row bound first.
     */
    private TextView walletText;
    private TextView creditText;
    private FrameLayout integrationSwitchLayout;
    private ImageView integrationSwitchTrick;
    private ImageView integrationSwitchThumb;
    private FrameLayout cashSwitchLayout;
    private ImageView cashSwitchTrick;
    private ImageView cashSwitchThumb;
    /**
     * Filled from the response's wallet flag during bindPayWays and read by refreshPayWays to
     * decide whether the wallet covers the order.
     */
    public boolean walletChecked;
    /**
     * The three boxes are kept so selectPayWay, refreshPayWays and onCheckedChanged can pass all
     * of them to the listener in every call.
     */
    private CheckBox zhifubaoBox;
    private CheckBox weichatBox;
    private CheckBox yiwangtongBox;
    private PayWayListener listener;
    private GoPayResponse response;
    /**
     * Copied from the response credit flag in initPayWay when credit can be spent, and forced to
     * false otherwise.
     */
    public boolean creditChecked;
    /**
     * Static, so it is shared by every adapter instance and readable without one; the constructor
     * resets it and fillAddress sets it according to the address it finds.
     */
    public static boolean hasAddress;
    private View deliveryFilledView;
    private View idCardRow;
    private TextView idNumberText;
    /**
     * Cached from the response in setResponse; when true, the ID-card row is shown under the
     * address.
     */
    private boolean haiTaoFlag;

    /**
     * The holder always comes from createItemHolder, which only returns CommonViewHolder
     * instances, so the cast holds.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((CommonViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    /**
     * A null list is replaced by an empty one so getItemCount and setItems never meet null. A
     * non-null list is stored as given, not copied.
     */
    public PlaceOrderAdapter(Context context, View.OnClickListener listener, List<GoPayResponse.DataBean.ItemListBean> items) {
        if (items != null) {
            this.items = items;
        } else {
            this.items = new ArrayList<>();
        }

        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.clickListener = listener;
        // Resets the shared address flag so a new screen starts as having no address until
        // fillAddress finds one.
        hasAddress = false;
    }

    public void setListener(PayWayListener listener) {
        this.listener = listener;
    }

    /**
     * Called with the box that changed, or with null when all boxes were unchecked and locked,
     * plus all three boxes so the receiver can update the others.
     */
    public interface PayWayListener {
        void onPayWaySelected(CompoundButton buttonView, boolean isChecked,
                              CheckBox zhifubaoBox, CheckBox weichatBox, CheckBox yiwangtongBox);
    }

    public void setWalletChecked(boolean checked) {
        this.walletChecked = checked;
    }

    /**
     * Unlike the coupon setters, this rebinds every row at once through notifyDataSetChanged.
     */
    public void setMode(int mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    /**
     * 设置是否显示优惠券
     *
     * @param showCoupon
     */
    public void setShowCoupon(boolean showCoupon) {
        this.showCoupon = showCoupon;
    }

    /**
     * 设置是否已经使用了最大优惠券
     *
     * @param maxCouponUsed
     */
    public void setMaxCouponUsed(boolean maxCouponUsed) {
        this.maxCouponUsed = maxCouponUsed;
    }

    /**
     * Because && binds tighter than ||, the first branch runs when the wallet is on and its
     * balance covers the total, or when the total is 0. For example, with the wallet on, a balance
     * of 100 and a total of 80, all boxes are cleared and locked. With a balance of 50, the else
     * branch picks a default pay way.
     */
    private void refreshPayWays() {
        if (walletChecked && response.getData().getUserWallet() >= response.getData().getTotalMoney() ||
                response.getData().getTotalMoney() == 0.0) {
            zhifubaoBox.setChecked(false);
            zhifubaoBox.setClickable(false);
            zhifubaoBox.setFocusable(false);
            weichatBox.setChecked(false);
            weichatBox.setClickable(false);
            weichatBox.setFocusable(false);
            yiwangtongBox.setChecked(false);
            yiwangtongBox.setClickable(false);
            yiwangtongBox.setFocusable(false);
            // A null button with false tells the listener that no external pay way is in use.
            listener.onPayWaySelected(null, false, zhifubaoBox, weichatBox, yiwangtongBox);
        } else {
            // The maps are tried in a fixed order: newFullPayTypes first, then newPayTypes, then
            // the older payTypes. bindPayWays uses the same order, so the boxes it shows and the
            // default chosen here come from the same map.
            HashMap<String, HashMap<String, String>> payMap = response.getData().getPayTypes();
            HashMap<String, HashMap<String, HashMap<String, String>>> newPayTypes = response.getData().getNewPayTypes();
            HashMap<String, HashMap<String, HashMap<String, String>>> newFullPayTypes = response.getData().getNewFullPayTypes();
            if (newFullPayTypes != null) {
                HashMap<String, String> payTypes = newFullPayTypes.get("android").get("dft");
                selectPayWay(payTypes);
            } else if (newPayTypes != null) {
                HashMap<String, String> payTypes = newPayTypes.get("android").get("dft");
                selectPayWay(payTypes);
            } else if (payMap != null) {
                HashMap<String, String> payTypes = payMap.get("android");
                selectPayWay(payTypes);
            }
            // The boxes are unlocked again here, undoing the first branch, so the user can change
            // the preselected way.
            zhifubaoBox.setClickable(true);
            zhifubaoBox.setFocusable(true);
            weichatBox.setClickable(true);
            weichatBox.setFocusable(true);
            yiwangtongBox.setClickable(true);
            yiwangtongBox.setFocusable(true);
        }
    }


    /**
     * Picks the first key present in the order "1", "2", "3" and checks the matching box. That
     * setChecked call reaches onCheckedChanged, but the box is not pressed, so the listener is
     * notified only once, by the explicit call below.
     */
    private void selectPayWay(HashMap<String, String> payTypes) {
        PlaceOrderFragment orderFragment = null;
        if (clickListener instanceof PlaceOrderFragment) {
            orderFragment = (PlaceOrderFragment) clickListener;
        }

        if (payTypes.containsKey("1")) {
            zhifubaoBox.setChecked(true);
            if (orderFragment != null) {
                orderFragment.payWayType = 1;
            }
            listener.onPayWaySelected(zhifubaoBox, true, zhifubaoBox, weichatBox, yiwangtongBox);
        } else if (payTypes.containsKey("2")) {
            weichatBox.setChecked(true);
            if (orderFragment != null) {
                orderFragment.payWayType = 2;
            }
            listener.onPayWaySelected(weichatBox, true, zhifubaoBox, weichatBox, yiwangtongBox);
        } else if (payTypes.containsKey("3")) {
            yiwangtongBox.setChecked(true);
            if (orderFragment != null) {
                orderFragment.payWayType = 3;
            }
            listener.onPayWaySelected(yiwangtongBox, true, zhifubaoBox, weichatBox, yiwangtongBox);
        }
    }

    /**
     * Keeps at most four characters and marks the cut: "ABCDEFG" becomes "ABCD...", while "ABCD"
     * stays as is.
     */
    @NonNull
    private String abbreviateName(String name) {
        if (name.length() > 4) {
            return name.substring(0, 4) + "...";
        } else {
            return name;
        }
    }

    /**
     * A null list is ignored. Otherwise the contents of the held list are replaced in place and
     * every row rebinds.
     */
    public void setItems(List<GoPayResponse.DataBean.ItemListBean> items) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Must be called before any row binds, since bindGoods, bindPayWays and fillAddress read the
     * response without a null check on it here.
     */
    public void setResponse(GoPayResponse response) {
        this.response = response;
        haiTaoFlag = this.response.getData().isHaiTaoFlag();
    }

    /**
     * View types 0 to 2 match getItemViewType; any other type gets an empty, hidden View so a
     * holder can still be built.
     */
    public CommonViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.item_place_order_address_bm, parent, false);
                break;
            case 1:
                view = inflater.inflate(R.layout.item_place_order_goods_bm, parent, false);
                break;
            case 2:
                view = inflater.inflate(R.layout.item_place_order_payway_bm, parent, false);
                break;
            case 3:
                view = inflater.inflate(R.layout.item_place_order_identification, parent, false);
                break;
            default:
                view = new View(context);
                view.setVisibility(View.GONE);
                break;
        }

        return CommonViewHolder.create(view);
    }

    /**
     * Row 0 keeps its views in fields before fillAddress runs, because fillAddress writes through
     * those fields rather than through the holder.
     */
    public void bindItem(final CommonViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 0:
                deliveryFilledLayout = (LinearLayout) holder.findView(R.id.ll_delivery_filled);
                deliveryUnfilledLayout = (LinearLayout) holder.findView(R.id.ll_delivery_unfilled);
                nameText = (TextView) holder.findView(R.id.txt_delivery_name);
                phoneText = (TextView) holder.findView(R.id.txt_delivery_phonenum);
                addressText = (TextView) holder.findView(R.id.txt_delivery_address);
                deliveryFilledView = holder.findView(R.id.rl_delivery_filled);
                idCardRow = holder.findView(R.id.rl_haitao_idcard);
                idNumberText = (TextView) holder.findView(R.id.edt_id_number);
                fillAddress();
                // One shared listener gets clicks from the filled address, the empty-address
                // prompt and the ID-card row.
                deliveryFilledView.setOnClickListener(clickListener);
                deliveryUnfilledLayout.setOnClickListener(clickListener);
                idCardRow.setOnClickListener(clickListener);
                break;

            case 1:
                bindGoods(holder, position);
                break;


            case 2:
                bindPayWays(holder, position);
                break;
        }
    }

    /**
     * Prefers the address already held in the static DeliverUser fields. Only when none is flagged
     * does it fall back to the response address, and it then copies that address into DeliverUser
     * and sets isHaveAddress. Later binds therefore take the first branch.
     */
    private void fillAddress() {
        if (DeliverUser.isHaveAddress) {
            hasAddress = true;
            deliveryFilledLayout.setVisibility(View.VISIBLE);
            deliveryUnfilledLayout.setVisibility(View.GONE);
            String contactUser = abbreviateName(DeliverUser.mDeliverUserName);
            nameText.setText("收货人：" + contactUser);
            phoneText.setText(DeliverUser.mDeliverUserPhone);
            String p = DeliverUser.mDeliverProvienceName;
            String c = DeliverUser.mDeliverCityName;
            String d = DeliverUser.mDeliverDisticName;
            String detailsAddress = DeliverUser.mDeliverDetailsAddress;
            String lable = DeliverUser.mLable;
            // Plain concatenation turns null fields into the text "null". Removing it, together
            // with ASCII and ideographic spaces, keeps missing parts out of the shown address.
            String address = (lable + "收货地址：" + p + c + d + detailsAddress).replace(" ", "").replace("\u3000", "").replace("null", "").trim();
            setAddressLabel(lable, address);
            // The ID-card row is shown only for orders flagged by haiTaoFlag. When user info
            // exists, its ID number is Base64-decoded and shown in the dark text colour; otherwise
            // a grey prompt text is shown.
            idCardRow.setVisibility(haiTaoFlag ? View.VISIBLE : View.GONE);
            if (haiTaoFlag) {
                GoPayResponse.DataBean.UserInfo userInfo = response.getData().getUserInfo();
                if (userInfo != null) {
                    byte[] decode = Base64.decode(userInfo.getIdCardNo(), Base64.DEFAULT);
                    String decodeString = new String(decode);
                    idNumberText.setText(decodeString);
                    idNumberText.setTextColor(context.getResources().getColor(R.color.bm_color_333333));
                } else {
                    idNumberText.setText("添加收货人身份证号以便清关");
                    idNumberText.setTextColor(context.getResources().getColor(R.color.bm_color_b2b2b2));
                }
                //添加身份证信息
            }
        } else {
            // With no response, or no address in it, only the empty-address prompt shows and the
            // shared flag is cleared.
            if (response == null || response.getData().getAddress() == null) {
                deliveryFilledLayout.setVisibility(View.GONE);
                deliveryUnfilledLayout.setVisibility(View.VISIBLE);
                hasAddress = false;
            } else {
                GoPayResponse.DataBean.AddressBean address = response.getData().getAddress();
                DeliverUser.isHaveAddress = true;
                hasAddress = true;

                deliveryFilledLayout.setVisibility(View.VISIBLE);
                deliveryUnfilledLayout.setVisibility(View.GONE);
                if (address.getContactUser() != null) {
                    String contactUser = abbreviateName(address.getContactUser());
                    nameText.setText("收货人：" + contactUser);
                }

                if (address.getContactPhone() != null) {
                    phoneText.setText(address.getContactPhone());
                }
                // Province, city and detail address are used without a null check; only the
                // district and label fall back to an empty string.
                String p = address.getProvinceName().replace("\u3000", "").replace(" ", "").trim();
                String c = address.getCityName().replace("\u3000", "").replace(" ", "").trim();
                String d = address.getDistrictName() != null ? address.getDistrictName().replace("\u3000", "").replace(" ", "").trim() : "";
                String detailsAddress = address.getAddress().replace("\u3000", "").replace(" ", "").trim();
                String lable = address.getLabel() != null ? address.getLabel() : "";
                String temp = lable + "收货地址：" + p + c + d + detailsAddress;
                setAddressLabel(lable, temp);
                //保存到上下文对象(DeliverUser)中
                DeliverUser.mDeliverUserName = address.getContactUser();
                DeliverUser.mDeliverUserPhone = address.getContactPhone();
                DeliverUser.mDeliverProvienceName = p;
                DeliverUser.mDeliverCityName = c;
                DeliverUser.mDeliverDisticName = d;
                DeliverUser.mDeliverDetailsAddress = detailsAddress;
                DeliverUser.mLable = lable;
                idCardRow.setVisibility(haiTaoFlag ? View.VISIBLE : View.GONE);
                if (haiTaoFlag) {
                    GoPayResponse.DataBean.UserInfo userInfo = response.getData().getUserInfo();
                    if (userInfo != null) {
                        byte[] decode = Base64.decode(userInfo.getIdCardNo(), Base64.DEFAULT);
                        String decodeString = new String(decode);
                        idNumberText.setText(decodeString);
                        idNumberText.setTextColor(context.getResources().getColor(R.color.bm_color_333333));
                    } else {
                        idNumberText.setText("添加收货人身份证号以便清关");
                        idNumberText.setTextColor(context.getResources().getColor(R.color.bm_color_b2b2b2));
                    }
                    //添加身份证信息
                }
            }
        }
    }

    /**
     * With no label, plain text is set. Otherwise the label, which starts the text, gets a
     * RoundedTextSpan, and ArrowSpan covers the next four characters, the start of the fixed
     * address prefix. For example, a 2-character label gives spans over [0,2) and [2,6).
     */
    private void setAddressLabel(String lable, String address) {
        if (TextUtils.isEmpty(lable)) {
            addressText.setText(address);
        } else {
            addressText.setText(address, TextView.BufferType.SPANNABLE);
            Spannable spanText = (Spannable) addressText.getText();
            spanText.setSpan(new RoundedTextSpan(context.getResources().getColor(R.color.bm_color_f5808e),
                            (int) context.getResources().getDimension(R.dimen.x4), (int) context.getResources().getDimension(R.dimen.x22), context),
                    0, lable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //给标签上色
            spanText.setSpan(new ArrowSpan(context), lable.length(), lable.length() + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private void bindGoods(final CommonViewHolder holder, int position) {
        // Goods rows start at position 1, so position 1 reads items[0].
        final GoPayResponse.DataBean.ItemListBean item = items.get(position - 1);
        final ImageView goodsImage = (ImageView) holder.findView(R.id.pic_place_order_goods);
        TextView nameText = (TextView) holder.findView(R.id.txt_place_order_goods_name);
        TextView formatText = (TextView) holder.findView(R.id.txt_place_order_goods_format);
        TextView priceText = (TextView) holder.findView(R.id.txt_place_order_goods_price);
        TextView creditText = (TextView) holder.findView(R.id.txt_place_order_goods_credit);
        TextView countText = (TextView) holder.findView(R.id.txt_place_order_goods_count);
        RelativeLayout deliverLayout = (RelativeLayout) holder.findView(R.id.rl_place_order_deliver);
        RelativeLayout couponDeliverLayout = (RelativeLayout) holder.findView(R.id.rl_place_order_coupon_deliver);
        ImageView choose = (ImageView) holder.findView(R.id.iv_place_order_choose_coupon);
        View couponLine = holder.findView(R.id.line_goods_coupons);
        TextView couponText = (TextView) holder.findView(R.id.txt_place_order_coupon);
        ClickUtils.expandTouchArea(choose, 50, 50, (int) context.getResources().getDimension(R.dimen.x720), (int) context.getResources().getDimension(R.dimen.x720));
        choose.setOnClickListener(clickListener);
        // The delivery block, coupon divider and coupon row appear only on the last goods row,
        // where position equals items.size(). With 3 items that is position 3; the coupon parts
        // also need showCoupon.
        deliverLayout.setVisibility(position == items.size() ? View.VISIBLE : View.GONE);
        couponLine.setVisibility(position == items.size() ? (showCoupon ? View.VISIBLE : View.GONE) : View.GONE);



        couponDeliverLayout.setVisibility(position == items.size() ? (showCoupon ? View.VISIBLE : View.GONE) : View.GONE);
        if (response.getData().getCoupon() != null) {
            // The coupon price is cut to an int before display, so 12.8 shows as 12.
            couponText.setText("-￥" + (int) response.getData().getCoupon().getPrice() + (mode == 1 && maxCouponUsed ? "(已使用最大优惠券)" : ""), TextView.BufferType.SPANNABLE);
            Spannable couponSpanText = (Spannable) couponText.getText();
            couponSpanText.setSpan(new CouponSpan(context),
                    0, couponSpanText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //给优惠券Text上色
        } else {
            couponText.setText("选择优惠券");
        }

        formatText.setText(item.getSkuName());
        nameText.setText(item.getName());
        // The pattern always gives two decimals and at least one integer digit: 5 becomes "5.00"
        // and 0.5 becomes "0.50".
        String price = new DecimalFormat("######0.00").format(item.getPrice());
        // Price with credit shows both texts, price alone hides the credit text, and credit alone
        // is shown in the price view. When both are zero or below, no branch runs and the views
        // keep what they had.
        if (item.getCredit() > 0 && item.getPrice() > 0) {
            creditText.setVisibility(View.VISIBLE);
            priceText.setVisibility(View.VISIBLE);
            priceText.setText("¥" + price);
            creditText.setText("+" + item.getCredit() + "积分");
        } else if (item.getCredit() <= 0 && item.getPrice() > 0) {
            priceText.setVisibility(View.VISIBLE);
            priceText.setText("¥" + price);
            creditText.setVisibility(View.GONE);
        } else if (item.getCredit() > 0 && item.getPrice() <= 0) {
            creditText.setVisibility(View.GONE);
            priceText.setVisibility(View.VISIBLE);
            priceText.setText(item.getCredit() + "积分");
        }

        countText.setText(String.valueOf(item.getNum()));

        // Images load only when the application context in BeautyMallConfig is set; otherwise the
        // view is left as it was.
        if (BeautyMallConfig.mApplication != null) {
            // The view tag under this id holds the pending bitmap target. Clearing the old one
            // when the view is rebound stops a late load of the previous item from landing on this
            // row.
            Object oldTarget = goodsImage.getTag(R.id.pic_place_order_goods);
            if (oldTarget instanceof SimpleTarget) {
                goodsImage.setTag(R.id.pic_place_order_goods, null);
                Glide.clear((SimpleTarget) oldTarget);
            }
            // GIF URLs go straight into the ImageView, scaled with fitCenter. Other images load as
            // a Bitmap into the SimpleTarget below.
            if (item.getPicUrl().endsWith(".gif")) {
                Glide.with(BeautyMallConfig.mApplication).load(item.getPicUrl())
                        .fitCenter()
                        .into(goodsImage);
            } else {
                SimpleTarget goodsTarget = new SimpleTarget() {
                    @Override
                    public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                        setGoodsBitmap((Bitmap) resource, glideAnimation);
                    }

                    public void setGoodsBitmap(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // The tag is cleared only if it still points to this target, so a newer
                        // target set by a later bind is not removed.
                        if (goodsImage.getTag(R.id.pic_place_order_goods) == this) {
                            goodsImage.setTag(R.id.pic_place_order_goods, null);
                        }
                        goodsImage.setImageBitmap(resource);
                    }
                };
                goodsImage.setTag(R.id.pic_place_order_goods, goodsTarget);
                Glide.with(BeautyMallConfig.mApplication).load(item.getPicUrl()).asBitmap().into(goodsTarget);
            }
        }
    }

    /**
     * Captures the payment-row views into fields and then runs initPayWay, the visibility update
     * and refreshPayAmounts. That last step calls refreshPayWays and the listener, so setListener
     * must be called before this row binds.
     */
    private void bindPayWays(final CommonViewHolder holder, int position) {
        View oneWayLine = holder.findView(R.id.line_one_pay_way);
        View twoWayLine = holder.findView(R.id.line_two_pay_way);
        LinearLayout integrationLayout = (LinearLayout) holder.findView(R.id.ll_payway_integration);
        LinearLayout walletLayout = (LinearLayout) holder.findView(R.id.ll_payway_wallet);
        walletText = (TextView) holder.findView(R.id.txt_place_order_payway_wallet);
        creditText = (TextView) holder.findView(R.id.txt_place_order_payway_credit);
        LinearLayout zhifubaoLayout = (LinearLayout) holder.findView(R.id.ll_payway_zhifubao);
        LinearLayout weichatLayout = (LinearLayout) holder.findView(R.id.ll_payway_wechat);
        LinearLayout yiwangtongLayout = (LinearLayout) holder.findView(R.id.ll_payway_yiwangtong);

        integrationSwitchLayout = (FrameLayout) holder.findView(R.id.fl_switch_pay_way_integration);
        integrationSwitchTrick = (ImageView) holder.findView(R.id.img_switch_trick_integration);
        integrationSwitchThumb = (ImageView) holder.findView(R.id.img_switch_thumb_integration);
        cashSwitchLayout = (FrameLayout) holder.findView(R.id.fl_switch_pay_way_cash);
        cashSwitchTrick = (ImageView) holder.findView(R.id.img_switch_trick_cash);
        cashSwitchThumb = (ImageView) holder.findView(R.id.img_switch_thumb_cash);

        zhifubaoBox = (CheckBox) holder.findView(R.id.cbox_pay_way_zhifubao);
        ClickUtils.expandTouchArea(zhifubaoBox, 50, 50, 1000, 50);
        weichatBox = (CheckBox) holder.findView(R.id.cbox_pay_way_weichat);
        ClickUtils.expandTouchArea(weichatBox, 50, 50, 1000, 50);
        yiwangtongBox = (CheckBox) holder.findView(R.id.cbox_pay_way_yiwangtong);
        ClickUtils.expandTouchArea(yiwangtongBox, 50, 50, 1000, 50);
        zhifubaoBox.setOnCheckedChangeListener(this);
        weichatBox.setOnCheckedChangeListener(this);
        yiwangtongBox.setOnCheckedChangeListener(this);


        // If the response has no data, none of the switches, amounts or pay ways are set up.
        GoPayResponse.DataBean itemListBean = response.getData();
        if (itemListBean != null) {
            // initPayWay sets walletChecked again from the same flag, so both writes agree.
            setWalletChecked(itemListBean.isWalletFlag());
            initPayWay();
            HashMap<String, HashMap<String, String>> payTypes = itemListBean.getPayTypes();
            HashMap<String, HashMap<String, HashMap<String, String>>> newPayTypes = response.getData().getNewPayTypes();
            HashMap<String, HashMap<String, HashMap<String, String>>> newFullPayTypes = response.getData().getNewFullPayTypes();
            // Same map order as refreshPayWays, so the visible boxes and the default way come from
            // one source.
            if (newFullPayTypes != null) {
                updatePayWayVisibility(oneWayLine, twoWayLine, zhifubaoLayout, weichatLayout, yiwangtongLayout, newFullPayTypes);
            } else if (newPayTypes != null) {
                updatePayWayVisibility(oneWayLine, twoWayLine, zhifubaoLayout, weichatLayout, yiwangtongLayout, newPayTypes);
            } else if (payTypes != null) {
                updatePayWayVisibilityFromBean(oneWayLine, twoWayLine, zhifubaoLayout, weichatLayout, yiwangtongLayout, itemListBean);
            }
            refreshPayAmounts();
        }
    }

    /**
     * Sets up the credit and wallet switches. Each switch keeps a Boolean in its tag for the click
     * listener to read, and its track and thumb images show on or off. The credit switch gets the
     * click listener only when credit can be spent. The wallet switch gets it in both branches,
     * and its images follow only whether a wallet amount would be spent.
     */
    private void initPayWay() {
        GoPayResponse.DataBean data = response.getData();
        if (hasCreditCost()) {
            integrationSwitchLayout.setOnClickListener(clickListener);
            // Inside this branch the cost is always above zero, so the tag is true.
            integrationSwitchLayout.setTag(data.getCostCredit() > 0);
            if (data.getCostCredit() > 0) {
                ImageTintUtils.applyTint(integrationSwitchTrick, BeautySkin.beautySkin);
                integrationSwitchTrick.setImageResource(R.drawable.bm_btn_switch_on_01);
                integrationSwitchThumb.setImageResource(R.drawable.bm_btn_switch_on_02);
            } else {
                integrationSwitchTrick.setImageResource(R.drawable.bm_btn_switch_off_01);
                integrationSwitchThumb.setImageResource(R.drawable.bm_btn_switch_off_02);
            }
            creditChecked = data.isCreditFlag();
        } else {
            creditChecked = false;
            integrationSwitchLayout.setTag(false);
            integrationSwitchTrick.setImageResource(R.drawable.bm_btn_switch_off_01);
            integrationSwitchThumb.setImageResource(R.drawable.bm_btn_switch_off_02);
        }
        LogUtils2.d(TAG, "initPayWay:   isCredit" + creditChecked);

        // The tag and walletChecked come from the wallet flag in both branches; only the images
        // depend on whether a wallet amount is spent.
        if (data.getCostWallet() > 0.0) {
            cashSwitchLayout.setOnClickListener(clickListener);
            cashSwitchLayout.setTag(data.isWalletFlag());
            ImageTintUtils.applyTint(cashSwitchTrick, BeautySkin.beautySkin);
            cashSwitchTrick.setImageResource(R.drawable.bm_btn_switch_on_01);
            cashSwitchThumb.setImageResource(R.drawable.bm_btn_switch_on_02);
            walletChecked = data.isWalletFlag();
        } else {
            cashSwitchLayout.setOnClickListener(clickListener);
            cashSwitchLayout.setTag(data.isWalletFlag());
            walletChecked = data.isWalletFlag();
            cashSwitchTrick.setImageResource(R.drawable.bm_btn_switch_off_01);
            cashSwitchThumb.setImageResource(R.drawable.bm_btn_switch_off_02);
        }
    }

    /**
     * The wallet amount shown is total minus real money. For example, 120 and 80 give "40.00", and
     * a balance of 200 shows as "200.00". The credit count is cut to an int, so 150.7 shows 150.
     * The pay ways are refreshed afterwards because the wallet state decides whether external ways
     * stay usable.
     */
    private void refreshPayAmounts() {
        GoPayResponse.DataBean data = response.getData();

        DecimalFormat df = new DecimalFormat("######0.00");
        double userWallet = data.getUserWallet();

        String money = df.format(data.getTotalMoney() - data.getRealMoney());
        String userWalletMoney = df.format(userWallet);
        walletText.setText("使用余额¥" + money + "，可用余额共" + userWalletMoney + "元");
        creditText.setText("使用" + (int) data.getCostCredit() + "积分");
        refreshPayWays();
    }

    /**
     * Each layout shows only if its key exists in the "dft" map and PayWayList.mapPayWayList
     * accepts its value. The dividers follow the number of keys, not the number of visible
     * layouts: 1 key hides both, 2 keys show only the second divider, and any other count shows
     * both.
     */
    private void updatePayWayVisibility(View oneWayLine, View twoWayLine, LinearLayout zhifubaoLayout, LinearLayout weichatLayout, LinearLayout yiwangtongLayout, HashMap<String, HashMap<String, HashMap<String, String>>> newPayWays) {
        HashMap<String, HashMap<String, String>> androidPayWays = newPayWays.get("android");
        if (androidPayWays != null) {
            HashMap<String, String> dftPayWays = androidPayWays.get("dft");
            HashMap<String, String> morePayWays = androidPayWays.get("more");

            Set<String> payWayTypes = dftPayWays.keySet();
            if (payWayTypes.contains("1") && PayWayList.mapPayWayList(dftPayWays.get("1"))) {
                zhifubaoLayout.setVisibility(View.VISIBLE);
            } else {
                zhifubaoLayout.setVisibility(View.GONE);
            }

            if (payWayTypes.contains("2") && PayWayList.mapPayWayList(dftPayWays.get("2"))) {
                weichatLayout.setVisibility(View.VISIBLE);
            } else {
                weichatLayout.setVisibility(View.GONE);
            }

            if (payWayTypes.contains("3") && PayWayList.mapPayWayList(dftPayWays.get("3"))) {
                yiwangtongLayout.setVisibility(View.VISIBLE);
            } else {
                yiwangtongLayout.setVisibility(View.GONE);
            }

            if (payWayTypes.size() == 1) {
                oneWayLine.setVisibility(View.GONE);
                twoWayLine.setVisibility(View.GONE);
            } else if (payWayTypes.size() == 2) {
                oneWayLine.setVisibility(View.GONE);
                twoWayLine.setVisibility(View.VISIBLE);
            } else {
                oneWayLine.setVisibility(View.VISIBLE);
                twoWayLine.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Same rules as updatePayWayVisibility, but it reads the older two-level payTypes map, whose
     * "android" entry holds the pay-way keys directly.
     */
    private void updatePayWayVisibilityFromBean(View oneWayLine, View twoWayLine, LinearLayout zhifubaoLayout, LinearLayout weichatLayout, LinearLayout yiwangtongLayout, GoPayResponse.DataBean itemListBean) {
        Map<String, String> androidPayWays = itemListBean.getPayTypes().get("android");
        if (androidPayWays != null) {
            Set<String> payWayTypes = androidPayWays.keySet();
            if (payWayTypes.contains("1") && PayWayList.mapPayWayList(androidPayWays.get("1"))) {
                zhifubaoLayout.setVisibility(View.VISIBLE);
            } else {
                zhifubaoLayout.setVisibility(View.GONE);
            }

            if (payWayTypes.contains("2") && PayWayList.mapPayWayList(androidPayWays.get("2"))) {
                weichatLayout.setVisibility(View.VISIBLE);
            } else {
                weichatLayout.setVisibility(View.GONE);
            }

            if (payWayTypes.contains("3") && PayWayList.mapPayWayList(androidPayWays.get("3"))) {
                yiwangtongLayout.setVisibility(View.VISIBLE);
            } else {
                yiwangtongLayout.setVisibility(View.GONE);
            }

            if (payWayTypes.size() == 1) {
                oneWayLine.setVisibility(View.GONE);
                twoWayLine.setVisibility(View.GONE);
            } else if (payWayTypes.size() == 2) {
                oneWayLine.setVisibility(View.GONE);
                twoWayLine.setVisibility(View.VISIBLE);
            } else {
                oneWayLine.setVisibility(View.VISIBLE);
                twoWayLine.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Credit counts as spendable only when the cost in credit is above zero.
     */
    private boolean hasCreditCost() {
        response.getData().getUserCredit();
        double costCredit = response.getData().getCostCredit();
        return costCredit > 0;
    }

    /**
     * An empty list gives no rows at all, not even the address or payment row. Otherwise the count
     * is the items plus two, so 3 items give 5 rows.
     */
    @Override
    public int getItemCount() {
        return (items == null || items.size() == 0) ? 0 : items.size() + 2;
    }

    /**
     * Position 0 is the address row and position items.size() + 1 is the payment row; every other
     * position is a goods row. With 3 items, positions 1 to 3 are goods and position 4 is payment.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else if (position == items.size() + 1) {
            return 2;
        }

        return 1;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only changes made by a user press are forwarded. Calls to setChecked in selectPayWay and
        // refreshPayWays are not pressed, so they don't send a second, duplicate event.
        if (buttonView.isPressed()) {
            listener.onPayWaySelected(buttonView, isChecked, zhifubaoBox, weichatBox, yiwangtongBox);
        }
    }
}
