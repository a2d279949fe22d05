/*
 * Lays out a goods detail page in a RecyclerView as a fixed block of header rows, then one row per
 * goods component, then a trailing empty row. getItemCount sizes the list from the goods, its
 * components and the beauty notes. getItemViewType maps each position to a type,
 * createCommonViewHolder inflates the layout for that type, and bindItem dispatches to the binder
 * for it. The banner, price, specification, credit and note rows read shared fields that the
 * public setters change before notifying the affected position, while setGoodsData and
 * setBeautyNotes refresh the whole list. Banner, note, slide and flash sale listeners should be
 * set before those rows bind, since their callbacks call them directly.
 */
package com.elnenor.beautymall.adapters.goods;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EdgeEffect;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnenor.beautymall.BeautyMallConfig;
import com.elnenor.beautymall.R;
import com.elnenor.beautymall.adapters.BaseAdapter;
import com.elnenor.beautymall.adapters.CommonViewHolder;
import com.elnenor.beautymall.bean.beauty_mall.GoodsDetailBean;
import com.elnenor.beautymall.bean.goods.GoodsBeautyNote;
import com.elnenor.beautymall.bean.placeorder.Coupon;
import com.elnenor.beautymall.constant.BeautyUser;
import com.elnenor.beautymall.ui.activities.homepage.MyCountDownView;
import com.elnenor.beautymall.utils.TimeFormatUtils;
import com.elnenor.beautymall.views.PhotoViewPager;
import cn.garmevio.jane.util.GlideCircleTransform;
import com.elnenor.beautymall.views.countdown.CountdownView;
import com.elnenor.beautymall.views.countdown.CountdownConfig;
import com.elnenor.beautymall.views.note.ElasticLineHorizontalView;
import com.elnenor.beautymall.views.note.OverScrollView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.ta.utdid2.android.utils.StringUtils;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情页面适配器
 */

public class GoodsDetailAdapter extends BaseAdapter {

    /**
     * One dot per banner page, rebuilt by buildDots and cleared before each rebuild.
     */
    private List<ImageView> dotViews = new ArrayList<>();
    /**
     * Image views for the banner pager, recreated on every setupBanner call and read by
     * BannerPagerAdapter by page index.
     */
    private List<ImageView> bannerViews;
    /**
     * Dot row of the most recently bound banner row; selectDot reads it when the page changes.
     */
    private LinearLayout dotLayout;
    /**
     * Copy of the goods' banner URLs filled by setGoodsData; its size sets the page count and
     * decides whether dots are drawn.
     */
    private List<String> bannerUrls = new ArrayList<>();
    /**
     * Never null after construction: the constructor substitutes an empty bean and setGoodsData
     * ignores null.
     */
    private GoodsDetailBean.DataBean goodsData;
    /**
     * Owned by the adapter and only refilled by setBeautyNotes; when non-empty it adds one header
     * row and shifts every component row down by one.
     */
    private List<GoodsBeautyNote.RowsBean> beautyNotes;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Formats every amount with exactly two decimals, e.g. 5 becomes 5.00 and 12.5 becomes 12.50.
     */
    private DecimalFormat df;
    /**
     * Number of rows before the first component row: 7 when there are beauty notes, else 6.
     * getItemViewType recomputes it on each call and the component rows subtract it from the
     * position, so it must be refreshed before it is used. Being static, the value is shared by
     * all instances of the adapter.
     */
    private static int HEADER_COUNT = 6;
    private NoteClickListener clickListener;
    private SlideListener slideListener;
    private BannerClickListener bannerListener;
    /**
     * Receives the near-end and end events of both flash sale countdowns.
     */
    private FlashSaleListener longclickListener;
    /**
     * When false, bindCostInfo hides the direct-purchase line unless costPrice overrides it.
     */
    private boolean isMoneyVisible = true;
    /**
     * Set by setGoodsData to whether the activity status is 2.
     */
    private boolean isLimitedTime = false;
    /**
     * Lets onNearEnd fire only once; both countdown binders share it, and nothing in this class
     * sets it back to true, including resetPrices.
     */
    private boolean canStartCountdown = true;
    /**
     * Override for the direct-purchase amount; 0 means no override, so the goods' cost-only money
     * is used instead.
     */
    private double costPrice;
    /**
     * Override for the struck-through regular price; 0 means fall back to the goods' show price.
     */
    private double discountPrice;
    /**
     * Text overrides set by the public setters; an empty string means the binder derives the text
     * from goodsData instead.
     */
    private String specText = "";
    private String creditText = "";
    private String priceText = "";
    private String limitPriceText = "";

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder this adapter creates is a CommonViewHolder, so the cast holds for its own
        // rows.
        bindItem((CommonViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCommonViewHolder(parent, viewType);
    }

    public GoodsDetailAdapter(Context context, GoodsDetailBean.DataBean goodsData) {
        // A null goodsData is replaced with an empty bean so later calls on this.goodsData have an
        // object; getItemCount reports zero rows while it has no goods.
        if (goodsData == null) {
            this.goodsData = new GoodsDetailBean.DataBean();
        } else {
            this.goodsData = goodsData;
        }
        // The list instance stays the same for the adapter's life; only its contents change.
        beautyNotes = new ArrayList<>();
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        df = new DecimalFormat("######0.00");
    }

    /**
     * Clears all text and price overrides so the binders fall back to goodsData. It notifies
     * nothing, so visible rows keep the old values until rebound, and canStartCountdown and
     * isMoneyVisible stay as they are.
     */
    public void resetPrices() {
        specText = "";
        creditText = "";
        priceText = "";
        limitPriceText = "";
        costPrice = 0;
        discountPrice = 0;
    }

    public void setNoteClickListener(NoteClickListener listener) {
        this.clickListener = listener;
    }

    public void setSlideListener(SlideListener listener) {
        this.slideListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Refreshed on every call because setBeautyNotes can add or remove the notes row: with
        // notes the first component is at position 7, without them at position 6.
        HEADER_COUNT = beautyNotes.size() > 0 ? 7 : 6;
        int viewType = 6;
        // Fixed rows: 0 banner, 1 title or flash sale, 2 labels and coupons, 3 cost info, 4
        // specification, 5 notes or introduction, and 6 introduction when notes exist.
        if (position == 0) {
            viewType = 1;
        } else if (position == 1) {
            viewType = 2;
        } else if (position == 2) {
            viewType = 3;
        } else if (position == 3) {
            viewType = 8;
        } else if (position == 4) {
            viewType = 4;
        } else if (position == 5) {
            viewType = beautyNotes.size() > 0 ? 10 : 5;
        } else if (beautyNotes.size() > 0 && position == 6) {
            viewType = 5;
        } else if (position == getItemCount() - 1) {
            viewType = 9;
        } else {
            // Any other position is a component: with 6 headers and 3 components, positions 6, 7
            // and 8 map to component indexes 0, 1 and 2, and position 9 is the footer.
            String valueType =
                    this.goodsData.getComponent().get(position - HEADER_COUNT).getValueType();
            // Description components use type 6 and image components type 7.
            switch (valueType) {
                case "description":
                    viewType = 6;
                    break;
                case "image":
                    viewType = 7;
                    break;
                default:
                    // Other value types take the base class's type; createCommonViewHolder
                    // inflates the empty item layout for any type its switch does not list.
                    viewType = super.getItemViewType(position);
                    break;
            }
        }
        return viewType;
    }

    /**
     * Inflates one layout per view type from getItemViewType without attaching it, so the
     * RecyclerView adds the view itself.
     */
    public CommonViewHolder createCommonViewHolder(ViewGroup parent, int viewType) {
        CommonViewHolder holder;
        switch (viewType) {
            case 1:
                holder = CommonViewHolder.create(
                        inflater.inflate(R.layout.goods_detail_viewpager_bm, parent, false));
                break;
            case 2:
                holder = CommonViewHolder.create(
                        inflater.inflate(R.layout.goods_detail_title_bm, parent, false));
                break;
            case 3:
                holder = CommonViewHolder.create(
                        inflater.inflate(R.layout.goods_detail_label_bm, parent, false));
                break;
            case 4:
                holder = CommonViewHolder.create(
                        inflater.inflate(R.layout.goods_detail_type_specifications_bm, parent,
                                false));
                break;
            case 5:
                holder = CommonViewHolder.create(
                        inflater.inflate(R.layout.goods_detail_type_introduce_bm, parent, false));
                break;
            case 6:
                holder = CommonViewHolder.create(
                        inflater.inflate(R.layout.goods_details_item_body_bm, parent, false));
                break;
            case 7:
                holder = CommonViewHolder.create(
                        inflater.inflate(R.layout.goods_detail_item_image_bm, parent, false));
                break;
            case 8:
                holder = CommonViewHolder.create(
                        inflater.inflate(R.layout.goods_detail_cost_type_bm, parent, false));
                break;
            case 9:
                holder = CommonViewHolder
                        .create(inflater.inflate(R.layout.item_goods_details_empty_bm, parent,
                                false));
                break;
            case 10:
                holder = CommonViewHolder
                        .create(inflater.inflate(R.layout.item_goods_notes, parent, false));
                break;
            default:
                holder = CommonViewHolder.create(
                        inflater.inflate(R.layout.empty_item, parent, false));
                break;
        }
        return holder;
    }

    public void bindItem(CommonViewHolder holder, int position) {
        // The base class binds first; the type is then recomputed here, which also refreshes
        // HEADER_COUNT before cases 6 and 7 subtract it.
        super.onBindViewHolder(holder, position);
        switch (getItemViewType(position)) {
            case 1:
                if (goodsData.getGoods() != null) {
                    PhotoViewPager vpGoodsDetail =
                            (PhotoViewPager) holder.findView(R.id.vp_goods_detail);
                    dotLayout = (LinearLayout) holder.findView(R.id.dot_goods_detail);
                    // The pager is made square, full width and as tall as the screen is wide in
                    // pixels, e.g. 1080 by 1080.
                    vpGoodsDetail.setLayoutParams(new RelativeLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            getScreenWidth(context)));
                    // Pages and dots are rebuilt on every bind from bannerUrls; a single banner
                    // needs no dots, so the dot row is emptied instead.
                    setupBanner(vpGoodsDetail);
                    if (bannerUrls.size() > 1) {
                        buildDots(dotLayout);
                    } else {
                        dotLayout.removeAllViews();
                    }
                }
                break;
            case 2:
                bindFlashSale(holder);
                break;
            case 3:
                TextView tvLabel1 = (TextView) holder.findView(R.id.tv_goods_detail_item_label1);
                TextView tvLabel2 = (TextView) holder.findView(R.id.tv_goods_detail_item_label2);
                TextView tvLabel3 = (TextView) holder.findView(R.id.tv_goods_detail_item_label3);
                TextView tvLabel4 = (TextView) holder.findView(R.id.tv_goods_detail_item_label4);
                // All four labels are forced visible on every bind, so a recycled view never keeps
                // an earlier hidden state.
                tvLabel1.setVisibility(View.VISIBLE);
                tvLabel2.setVisibility(View.VISIBLE);
                tvLabel3.setVisibility(View.VISIBLE);
                tvLabel4.setVisibility(View.VISIBLE);
                RelativeLayout relativeCoupons = (RelativeLayout) holder.findView(R.id
                        .relative_coupons);
                TextView first_discount_coupons = (TextView) holder.findView(R.id
                        .first_discount_coupons);
                TextView second_discount_coupons = (TextView) holder.findView(R.id
                        .second_discount_coupons);
                TextView all_discount_coupons = (TextView) holder.findView(R.id
                        .all_discount_coupons_goods);
                relativeCoupons.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The second argument 1 identifies the coupon area to the count
                        // listener.
                        countListener.onCountChanged(position, 1);
                    }
                });
                // The coupon area shows only when coupon info exists and its count is positive;
                // the count text reads as N available in total, e.g. 共3张可用 for 3.
                if (goodsData.getCouponInfo() != null && goodsData.getCouponInfo().getNum() > 0) {
                    relativeCoupons.setVisibility(View.VISIBLE);

                    all_discount_coupons.setText("共" + goodsData.getCouponInfo().getNum() + "张可用");
                    List<Coupon> list = goodsData.getCouponInfo().getCouponList();
                    // Exactly one coupon fills only the first slot; two or more fill the first
                    // two; a null or empty list hides both slots while the area itself stays
                    // visible.
                    if (list != null && list.size() > 0 && list.size() == 1) {
                        first_discount_coupons.setVisibility(View.VISIBLE);
                        second_discount_coupons.setVisibility(View.GONE);
                        // Type 1 reads as spend X save Y and type 2 formats the string resource
                        // with the amount; trimTrailingZeros drops a zero fraction, so amounts
                        // that print as 100.0 and 20.0 show as 满100减20. Any other type leaves the
                        // slot's previous text.
                        if (list.get(0).getCouponType() == 1) {
                            // 满xx减
                            first_discount_coupons.setText("满" + trimTrailingZeros(String.valueOf(list
                                    .get(0)
                                    .getAmountLimit())) + "减" + trimTrailingZeros(String.valueOf(list
                                    .get(0)
                                    .getDenomination
                                            ())));

                        } else if (list.get(0).getCouponType() == 2) {
                            // 立减Ｘ
                            first_discount_coupons.setText(String.format(context
                                    .getString(R
                                            .string
                                            .bm_string_coupon_no_), trimTrailingZeros(String.valueOf
                                    (list
                                            .get(0).getDenomination()))));
                        }

                    } else if (list != null && list.size() > 0 && list.size() > 1) {
                        first_discount_coupons.setVisibility(View.VISIBLE);
                        second_discount_coupons.setVisibility(View.VISIBLE);
                        if (list.get(0).getCouponType() == 1) {
                            // 满xx减
                            first_discount_coupons.setText("满" + trimTrailingZeros(String.valueOf(list
                                    .get(0)
                                    .getAmountLimit())) + "减" + trimTrailingZeros(String.valueOf(list
                                    .get(0)
                                    .getDenomination
                                            ())));

                        } else if (list.get(0).getCouponType() == 2) {
                            // 立减Ｘ
                            first_discount_coupons.setText(String.format(context
                                    .getString(R
                                            .string
                                            .bm_string_coupon_no_), trimTrailingZeros(String.valueOf
                                    (list
                                            .get(0).getDenomination()))));
                        }
                        // The second slot follows the same rules using the second coupon; coupons
                        // past the second appear only in the total count.
                        if (list.get(1).getCouponType() == 1) {
                            // 满xx减
                            second_discount_coupons.setText("满" + trimTrailingZeros(String.valueOf(list.get(1)
                                    .getAmountLimit())) + "减" + trimTrailingZeros(String.valueOf(list.get(1)
                                    .getDenomination
                                            ())));

                        } else if (list.get(1).getCouponType() == 2) {
                            // 立减Ｘ
                            second_discount_coupons.setText(String.format(context
                                    .getString(R
                                            .string
                                            .bm_string_coupon_no_), trimTrailingZeros(String.valueOf
                                    (list
                                            .get(1).getDenomination()))));
                        }

                    } else {
                        first_discount_coupons.setVisibility(View.GONE);
                        second_discount_coupons.setVisibility(View.GONE);
                    }
                } else {
                    // Without coupon info or with a count of zero the whole coupon area hides.
                    relativeCoupons.setVisibility(View.GONE);
                }
                break;
            case 4:
                TextView tvSpecifications = (TextView) holder.findView(R.id
                        .tv_goods_detail_item_specifications);
                // A chosen specification is shown after 已选: in the dark colour; otherwise the
                // selection prompt appears in light grey. setSpecification stores it and refreshes
                // position 4.
                if (!StringUtils.isEmpty(specText)) {
                    tvSpecifications.setText("已选:" + specText);
                    tvSpecifications.setTextColor(context.getResources().getColor(R.color
                            .bm_color_333333));
                } else {
                    tvSpecifications.setText(R.string.bm_goods_detail_pop_select);
                    tvSpecifications.setTextColor(context.getResources().getColor(R.color
                            .bm_color_b2b2b2));
                }
                break;
            case 5:
                TextView tvIntroduce = (TextView) holder.findView(R.id
                        .tv_goods_detail_item_introduce);
                // The introduction row only shows a fixed title.
                tvIntroduce.setText(R.string.bm_goods_detail_title);
                break;
            case 6:
                TextView tvText = (TextView) holder.findView(R.id.tv_goods_detail_item_text);
                // The component index is position minus HEADER_COUNT; a null description leaves
                // the recycled view's previous text in place.
                if (goodsData.getComponent()
                        .get(position - HEADER_COUNT)
                        .getValue()
                        .getDescription()
                        != null) {
                    tvText.setText(goodsData.getComponent()
                            .get(position - HEADER_COUNT)
                            .getValue()
                            .getDescription());
                }

                break;
            case 7:
                final ImageView ivImage = (ImageView) holder.findView(R.id
                        .im_goods_detail_item_image);
                // Clearing and then setting the tag to this row's URL lets the load callback
                // discard a bitmap whose view has since been given another URL.
                ivImage.setTag(null);
                if (goodsData.getComponent()
                        .get(position - HEADER_COUNT)
                        .getValue()
                        .getImgUrl()
                        != null && BeautyMallConfig.mApplication != null) {
                    // Trimmed once so the tag comparison and the load use the same string.
                    final String tempImgUrl = goodsData.getComponent()
                            .get(position - HEADER_COUNT)
                            .getValue()
                            .getImgUrl()
                            .trim();
                    ivImage.setTag(tempImgUrl);
                    // Loads through the application context, so the request follows the
                    // application's lifecycle rather than an activity's.
                    Glide.with(BeautyMallConfig.mApplication)
                            .load(tempImgUrl)
                            .asBitmap()
                            .into(new SimpleTarget() {
                                @Override
                                public void onResourceReady(Object resource,
                                        GlideAnimation glideAnimation) {
                                    applyBitmap((Bitmap) resource, glideAnimation);
                                }

                                public void applyBitmap(final Bitmap resource,
                                        GlideAnimation<? super Bitmap> a) {
                                    // The view may have been rebound to another row meanwhile.
                                    if (!tempImgUrl.equals(ivImage.getTag())) {
                                        return;
                                    }
                                    // Scales the view to screen width while keeping the bitmap's
                                    // aspect ratio: a 750 by 1500 bitmap on a 1080 pixel wide
                                    // screen gives a factor of 1.44 and a view of 1080 by 2160.
                                    ViewGroup.LayoutParams params = ivImage.getLayoutParams();
                                    float originHeight = resource.getHeight();
                                    float originWidth = resource.getWidth();
                                    float showWidth =
                                            context.getResources().getDisplayMetrics().widthPixels;
                                    float diffValue = showWidth / originWidth;
                                    params.height = (int) (originHeight * diffValue);
                                    params.width = (int) showWidth;
                                    ivImage.setLayoutParams(params);
                                    ivImage.setImageBitmap(resource);

                                }
                            });
                }
                break;
            case 8:
                bindCostInfo(holder);
                break;
            case 10:
                bindBeautyNotes(holder, position);
                break;
        }
    }

    /**
     * Fills the horizontal notes strip with one card per note plus a trailing spacer, and wires
     * the scroll view's slide events to the tip text and the elastic line.
     */
    private void bindBeautyNotes(CommonViewHolder holder, final int position) {
        // Row type 10 exists only while notes are present, so an empty list has nothing to build.
        if (beautyNotes.size() == 0) {
            return;
        }
        final OverScrollView bmScroll = (OverScrollView) holder.findView(R.id
                .scroll_beauty_note_goods);
        final LinearLayout container = (LinearLayout) holder.findView(R.id
                .container_beauty_note_goods);
        // Runs on every bind, before the card count is checked.
        removeEdgeShadow(bmScroll);
        final TextView mTip = (TextView) holder.findView(R.id.txt_slide_tips);
        final ElasticLineHorizontalView mLine = (ElasticLineHorizontalView) holder.findView(R
                .id
                .elast_beauty_note_goods);
        // Tip and line start hidden and only appear through slide state changes.
        mTip.setVisibility(View.GONE);
        mLine.setVisibility(View.GONE);
        // The container holds one card per note plus one spacer, so 3 notes give 4 children; cards
        // and listeners are rebuilt only when that count no longer matches, which avoids
        // re-inflating on every rebind.
        if (container.getChildCount() - 1 != beautyNotes.size()) {
            Log.i("我看你是为难我胖虎", "initBeautyNote:  >>>>>>>> 重新绘制了");
            container.removeAllViews();
            // The loop runs one step past the last note; that final step adds the spacer of width
            // x30 instead of a card.
            for (int i = 0; i <= beautyNotes.size(); i++) {
                if (i == beautyNotes.size()) {
                    View view = new View(context);
                    container.addView(view);
                    // The spacer is given its params after addView has assigned default ones, so
                    // there is an object whose width can be changed.
                    ViewGroup.LayoutParams cparams = view.getLayoutParams();
                    cparams.width = (int) context.getResources().getDimension(R.dimen.x30);
                    cparams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    view.setLayoutParams(cparams);
                } else {
                    View view = inflater.inflate(R.layout.item_goods_notes_card, container,
                            false);
                    ViewGroup.LayoutParams lp = view.getLayoutParams();
                    // Covers a card layout whose inflation yields no params, so the width and
                    // height below have an object to set.
                    if (lp == null) {
                        lp = new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                    }
                    // Cards wrap their content so several sit side by side in the horizontal
                    // strip.
                    lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    view.setLayoutParams(lp);
                    container.addView(view);
                    ImageView imgHead = (ImageView) view.findViewById(R.id.img_note_card_head);
                    TextView tvInfo = (TextView) view.findViewById(R.id.txt_note_card_info);
                    TextView tvSku = (TextView) view.findViewById(R.id.txt_sku_goods_note_card);
                    TextView tvName = (TextView) view.findViewById(R.id
                            .txt_name_goods_note_card);
                    ImageView imgInfo = (ImageView) view.findViewById(R.id.img_note_card_info);
                    TextView tvTime = (TextView) view.findViewById(R.id.txt_time_goods_note_card);

                    String headUrl = beautyNotes.get(i).getUserProfilePhoto();
                    String infoText = beautyNotes.get(i).getText();

                    // The avatar is cropped to a circle by the transform.
                    Glide.with(BeautyMallConfig.mApplication).load(headUrl).transform
                            (new GlideCircleTransform(BeautyMallConfig.mApplication)).into
                            (imgHead);
                    // Note text is URL-decoded before display using the platform default charset.
                    tvInfo.setText(URLDecoder.decode(infoText));
                    tvSku.setText(beautyNotes.get(i).getGoodsInfo().getSku());

                    // A comment time of 0 hides the time label; any other value is formatted by
                    // TimeFormatUtils.
                    tvTime.setVisibility(beautyNotes.get(i).getCommentTime() == 0 ? View.GONE :
                            View.VISIBLE);
                    tvTime.setText(TimeFormatUtils.formatTimestamp(beautyNotes.get(i).getCommentTime()));

                    // Only a masked form of the user name is shown; see maskName.
                    tvName.setText(maskName(beautyNotes.get(i).getUserName()));

                    // Only the first note image is shown; a null or empty image list hides it.
                    List<String> imgs = beautyNotes.get(i).getImgs();
                    if (imgs != null && imgs.size() > 0) {
                        imgInfo.setVisibility(View.VISIBLE);
                        Glide.with(BeautyMallConfig.mApplication).load(imgs.get(0)).into(imgInfo);
                    } else {
                        imgInfo.setVisibility(View.GONE);
                    }
                    // A final copy of the loop index, so each card reports its own note index to
                    // clickListener.
                    final int index = i;
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickListener.onNoteClick(v, index);
                        }
                    });
                }
            }
            // Slide listeners are attached only when the cards are rebuilt; a rebind with a
            // matching count keeps the earlier ones.
            bmScroll.setSlideListener(new OverScrollView.OnSlideListener() {
                @Override
                public void onSlide() {
                    slideListener.onSlide();
                }
            });
            bmScroll.setSlideStateListener(new OverScrollView.OnSlideStateListener() {
                @Override
                public void onSlideStateChanged(OverScrollView.ScrollTips scrollTips, int dx,
                        int fraction) {
                    // The line's progress is dx as a percentage of screen width, e.g. dx 270 on a
                    // 1080 pixel screen gives 25.
                    mLine.setDistancePer((dx * 100.0f) / context.getResources()
                            .getDisplayMetrics().widthPixels);
                    // The tip starts x80 to the right and moves left by dx/1.5, e.g. 150 for dx
                    // 225, and stops following once that shift reaches x80.
                    float limitTranslationX = context.getResources().getDimension(R.dimen.x80);
                    float translationX = dx / 1.5f;
                    if (translationX < (int) limitTranslationX) {
                        mTip.setTranslationX(-translationX + context.getResources()
                                .getDimension(R.dimen.x80));
                    }
                    // The line shows only after more than 10 pixels of drag, though the jump
                    // states below show it regardless.
                    if (dx > 10) {
                        mLine.setVisibility(View.VISIBLE);
                    } else {
                        mLine.setVisibility(View.GONE);
                    }
                    // HIDE hides the tip; both jump states show it with text meaning view more.
                    // Any state not listed leaves the tip as it is.
                    switch (scrollTips) {
                        case HIDE:
                            mTip.setVisibility(View.GONE);
                            break;
                        case SHOW_JUMPCANCLE:
                        case SHOW_JUMPABLE:
                            mTip.setVisibility(View.VISIBLE);
                            mLine.setVisibility(View.VISIBLE);
                            mTip.setText("查看更多");
                            break;
                    }
                }
            });
        }
    }

    /**
     * Replaces the scroll view's left and right edge glow effects, found by reflection on its
     * direct superclass, with effects that draw nothing visible.
     */
    private void removeEdgeShadow(OverScrollView scrollView) {
        // 去除尽头的那个蓝色光晕 (反射机制)
        try {
            Class<?> superClass = scrollView.getClass().getSuperclass();
            Field edgeRField = superClass.getDeclaredField("mEdgeGlowRight");
            Field edgeLField = superClass.getDeclaredField("mEdgeGlowLeft");
            edgeRField.setAccessible(true);
            edgeLField.setAccessible(true);
            EdgeEffect mEdgeGlowRight = new EdgeEffect(scrollView.getContext());
            EdgeEffect mEdgeGlowLeft = new EdgeEffect(scrollView.getContext());
            // From Lollipop, both effects get a colour whose alpha is 00, and only the right
            // effect's internal paint is replaced with one of alpha 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mEdgeGlowRight.setColor(Color.parseColor("#00ffffff"));
                mEdgeGlowLeft.setColor(Color.parseColor("#00ffffff"));
                Field mePaint = mEdgeGlowRight.getClass().getDeclaredField("mPaint");
                mePaint.setAccessible(true);
                Paint paint = new Paint();
                paint.setAlpha(0);
                paint.setAntiAlias(true);
                paint.setColor(Color.parseColor("#00ffffff"));
                paint.setStyle(Paint.Style.STROKE);
                mePaint.set(mEdgeGlowRight, paint);
            }
            // Fields are swapped only if every lookup succeeded; any failure is logged and leaves
            // the original glow in place.
            edgeRField.set(scrollView, mEdgeGlowRight);
            edgeLField.set(scrollView, mEdgeGlowLeft);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            Log.e("removeEdgeShadow", "NoSuchFieldException: " + e.getMessage());
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Log.e("removeEdgeShadow", "IllegalArgumentException: " + e.getMessage());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            Log.e("removeEdgeShadow", "IllegalAccessException: " + e.getMessage());
        }
    }

    /**
     * Keeps the first character and, for names of two or more characters, the last, hiding the
     * rest with asterisks: a becomes a**, abc becomes a*c, and abcdef becomes a**f. An empty name
     * throws at charAt(0) and a null one at length().
     */
    private String maskName(String name) {
        StringBuilder sb = new StringBuilder();
        if (name.length() == 1) {
            sb.append(name.charAt(0)).append("**");
        } else if (name.length() == 2 || name.length() == 3) {
            sb.append(name.charAt(0)).append("*").append(name.charAt(name.length() - 1));
        } else {
            sb.append(name.charAt(0)).append("**").append(name.charAt(name.length() - 1));
        }
        return sb.toString();
    }

    /**
     * Fills the cost row: the direct-purchase line and the current credit line.
     */
    private void bindCostInfo(CommonViewHolder holder) {
        if (goodsData.getGoods() != null) {
            TextView tvDirect = (TextView) holder.findView(R.id.tv_goods_detail_item_cost_direct);
            TextView tvCredit = (TextView) holder.findView(R.id.tv_goods_detail_item_cost_credit);
            ImageView ivCreditIcon = (ImageView) holder.findView(R.id
                    .tv_goods_detail_item_cost_credit_icon);

            // costPrice from setMoneyPrice wins; otherwise the goods' cost-only money shows when
            // isMoneyVisible allows it and it is positive, else the line hides.
            if (costPrice != 0) {
                tvDirect.setVisibility(View.VISIBLE);
                String moneyText = df.format(costPrice);
                // The colour span runs from 0 to the amount's length plus one, covering the amount
                // and the 元 after it: 12.50 colours 12.50元.
                SpannableString spannableString = new SpannableString(moneyText + "元可直接购买,");
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#f5808e")),
                        0, moneyText.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvDirect.setText(spannableString);
            } else if (isMoneyVisible && goodsData.getGoods().getCostOnlyMoney() > 0) {
                tvDirect.setVisibility(View.VISIBLE);
                String moneyText = df.format(goodsData.getGoods().getCostOnlyMoney());
                SpannableString spannableString = new SpannableString(moneyText + "元可直接购买,");
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#f5808e")),
                        0, moneyText.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvDirect.setText(spannableString);
            } else {
                tvDirect.setVisibility(View.GONE);
            }

            if (!StringUtils.isEmpty(creditText)) {
                // The placeholder is coloured across indexes 4 to 9, the five characters after
                // 当前积分, and the icon shows.
                if (creditText.equals("请稍后查看")) {
                    SpannableString spannableString = new SpannableString("当前积分请稍后查看");
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#f5808e")),
                            4, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvCredit.setText(spannableString);
                    ivCreditIcon.setVisibility(View.VISIBLE);
                } else {
                    // A real value is coloured from index 4 to the end, so only the value after
                    // 当前积分 is highlighted, and the icon hides.
                    SpannableString spannableString = new SpannableString("当前积分" + creditText);
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#f5808e")),
                            4, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvCredit.setText(spannableString);

                    ivCreditIcon.setVisibility(View.GONE);
                }

            } else if (!TextUtils.isEmpty(BeautyUser.userId)) {
                // With no credit text and a non-empty user id the bare label shows and the icon
                // keeps its visibility; with no user id the login prompt is coloured like the
                // placeholder and the icon shows.
                tvCredit.setText("当前积分");
            } else {
                SpannableString spannableString = new SpannableString("当前积分请登录查看");
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#f5808e")),
                        4, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvCredit.setText(spannableString);
                ivCreditIcon.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Picks the title panel from the activity status: none or 0 shows normal goods info, 1 adds
     * the upcoming banner above normal info, and 2 swaps normal info for the active sale panel and
     * its time title. Any other status changes no visibility and binds nothing.
     */
    private void bindFlashSale(CommonViewHolder holder) {
        RelativeLayout incomeFlashSale = (RelativeLayout) holder.findView(R.id.rl_flash_sale_soon);
        RelativeLayout flashSalePrice = (RelativeLayout) holder.findView(R.id.rl_flash_sale_ing);
        LinearLayout goodsInfo = (LinearLayout) holder.findView(R.id.ll_flash_sale_normal);
        LinearLayout relativeTime = (LinearLayout) holder.findView(R.id.ll_flash_sale_ing_title);
        if (goodsData.getActivityInfo() == null) {
            incomeFlashSale.setVisibility(View.GONE);
            flashSalePrice.setVisibility(View.GONE);
            goodsInfo.setVisibility(View.VISIBLE);
            relativeTime.setVisibility(View.GONE);
            bindGoodsInfo(holder);
        } else if (goodsData.getActivityInfo() != null && goodsData.getActivityInfo()
                .getActivityStatus() == 0) {
            incomeFlashSale.setVisibility(View.GONE);
            flashSalePrice.setVisibility(View.GONE);
            goodsInfo.setVisibility(View.VISIBLE);
            relativeTime.setVisibility(View.GONE);
            bindGoodsInfo(holder);
        } else if (goodsData.getActivityInfo() != null && goodsData.getActivityInfo()
                .getActivityStatus() == 1) {
            incomeFlashSale.setVisibility(View.VISIBLE);
            flashSalePrice.setVisibility(View.GONE);
            goodsInfo.setVisibility(View.VISIBLE);
            relativeTime.setVisibility(View.GONE);
            bindFlashSaleUpcoming(holder);
        } else if (goodsData.getActivityInfo() != null && goodsData.getActivityInfo()
                .getActivityStatus() == 2) {
            incomeFlashSale.setVisibility(View.GONE);
            flashSalePrice.setVisibility(View.VISIBLE);
            goodsInfo.setVisibility(View.GONE);
            relativeTime.setVisibility(View.VISIBLE);
            bindFlashSaleActive(holder);
        }
    }

    /**
     * Binds the active sale panel: sale price, struck-through regular price, a countdown to the
     * activity end, title, freight and sales.
     */
    private void bindFlashSaleActive(CommonViewHolder holder) {
        if (goodsData.getActivityInfo() != null) {
            TextView tvOldPrice = (TextView) holder.findView(R.id.goods_details_flash_sale_price);
            TextView tvNewPrice =
                    (TextView) holder.findView(R.id.goods_details_flash_sale_old_price);
            TextView whetherStart = (TextView) holder.findView(R.id.goods_details_flash_sale_when);
            TextView countDownTime =
                    (TextView) holder.findView(R.id.goods_details_flash_sale_remain);
            final MyCountDownView myCountDownView = (MyCountDownView) holder.findView(R.id
                    .goods_details_flash_sale_countDown);
            TextView flashSaleTitle =
                    (TextView) holder.findView(R.id.goods_details_flash_sale_title);
            TextView flashSaleFreight =
                    (TextView) holder.findView(R.id.goods_details_flash_sale_freight);
            TextView GoodsSold = (TextView) holder.findView(R.id.goods_details_flash_sale_sold);

            // priceText from setFlashPrices overrides the computed sale price. Otherwise money and
            // credit both non-zero give ¥12.50+100积分, money alone ¥12.50, credit alone 100积分, and
            // both zero leave the text unchanged.
            if (!StringUtils.isEmpty(priceText)) {
                tvOldPrice.setText(priceText);
            } else {
                String money = df.format(goodsData.getActivityInfo().getActivityMoney());
                if (goodsData.getActivityInfo().getActivityMoney() != 0 && goodsData
                        .getActivityInfo()
                        .getActivityCredit
                                () !=
                        0) {
                    tvOldPrice.setText("¥" + money + "+" + goodsData.getActivityInfo()
                            .getActivityCredit
                                    () + "积分");
                } else if (goodsData.getActivityInfo().getActivityMoney() != 0) {
                    tvOldPrice.setText("¥" + money);
                } else if (goodsData.getActivityInfo().getActivityCredit() != 0) {
                    tvOldPrice.setText(goodsData.getActivityInfo().getActivityCredit() + "积分");
                }
            }

            // The view held in tvNewPrice gets the regular price with a strikethrough;
            // discountPrice replaces the goods' show price when non-zero.
            String showMoney = df.format(goodsData.getGoods().getShowPrice());
            if (tvNewPrice != null && tvNewPrice.getPaint() != null) {
                tvNewPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint
                        .ANTI_ALIAS_FLAG);
            }
            if (discountPrice != 0) {
                tvNewPrice.setText("¥" + df.format(discountPrice));
            } else {
                tvNewPrice.setText("¥" + showMoney);
            }

            whetherStart.setText("抢购中");

            countDownTime.setText("距离结束还剩");

            // 倒计时
            final long endTimeMills = goodsData.getActivityInfo().getEndCountdownMs();
            // The end value is taken as an absolute time in milliseconds, since the current time
            // is subtracted from it to get the remaining duration.
            myCountDownView.startCountdown(endTimeMills - System.currentTimeMillis());

            final CountdownConfig.Builder timeBuilder = new CountdownConfig.Builder();

            // Days are shown only while more than 86,400,000 ms, one day, remain; hours, minutes
            // and seconds always show.
            timeBuilder.setShowDay(Boolean.valueOf(endTimeMills - System
                    .currentTimeMillis() > 86400000 ? true :
                    false)).setShowHour(true).setShowMinute(true).setShowSecond(true);
            myCountDownView.applyConfig(timeBuilder.build());
            // On attach the countdown restarts from the absolute end time, so time spent detached
            // is accounted for; on detach it stops.
            myCountDownView.setAttaachedToWindow(new MyCountDownView.AttachListener() {
                @Override
                public void onAttach() {
                    myCountDownView.startCountdown(endTimeMills - System.currentTimeMillis());
                }

                @Override
                public void onDetach() {
                    myCountDownView.stop();
                }
            });

            // The countdown's end is passed straight to the flash sale listener, which must be set
            // before this row binds.
            myCountDownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                @Override
                public void onEnd(CountdownView cv) {
                    longclickListener.onEnd();
                }
            });

            // Every 1000 ms the day field is rechecked, so it disappears once a day or less
            // remains; with under 10,000 ms left onNearEnd fires, once per adapter because
            // canStartCountdown is shared with the upcoming countdown.
            myCountDownView.setOnCountdownIntervalListener(1000,
                    new CountdownView.OnCountdownIntervalListener() {
                @Override
                public void onInterval(CountdownView cv, long remainTime) {
                    timeBuilder.setShowDay(Boolean.valueOf(remainTime > 86400000 ? true :
                            false)).setShowHour(true).setShowMinute(true).setShowSecond(true);
                    myCountDownView.applyConfig(timeBuilder.build());
                    if (remainTime < 10000 && canStartCountdown) {
                        canStartCountdown = false;
                        longclickListener.onNearEnd();
                    }
                }
            });

            if (goodsData.getGoods().getName() != null) {
                flashSaleTitle.setText(goodsData.getGoods().getName());
            }

            // Postage type 0 shows free shipping, and type 1 with postage info shows that amount
            // after 运费:¥; other cases leave the text as it was.
            if (goodsData.getGoods().getPostageType() == 0) {
                flashSaleFreight.setText("运费:包邮");
            } else if (goodsData.getGoods().getPostageType() == 1 && goodsData
                    .getGoods()
                    .getPostageInfo() !=
                    null) {
                flashSaleFreight.setText("运费:¥" + goodsData.getGoods().getPostageInfo());
            }
            // Sales are shown as 已售:N only when the volume is non-zero.
            if (goodsData.getGoods().getSalesVolume() != 0) {
                GoodsSold.setVisibility(View.VISIBLE);
                GoodsSold.setText("已售:" + goodsData.getGoods().getSalesVolume());
            } else {
                GoodsSold.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds the upcoming sale: announced price, countdown to the start, and the normal goods info
     * shown beneath. bindFlashSale calls it only when activity info exists.
     */
    private void bindFlashSaleUpcoming(CommonViewHolder holder) {
        TextView tvOldPrice =
                (TextView) holder.findView(R.id.goods_details_flash_sale_imm_price);
        final MyCountDownView myCountDownView =
                (MyCountDownView) holder.findView(R.id.goods_details_flash_sale_imm_count);

        // limitPriceText from setFlashPrices overrides the computed price, which otherwise follows
        // the same money and credit rules as the active panel.
        if (!StringUtils.isEmpty(limitPriceText)) {
            tvOldPrice.setText(limitPriceText);
        } else {
            String money = df.format(goodsData.getActivityInfo().getActivityMoney());
            if (goodsData.getActivityInfo().getActivityMoney() != 0 && goodsData.getActivityInfo()
                    .getActivityCredit
                            () != 0) {
                tvOldPrice.setText("¥" + money + "+" + goodsData.getActivityInfo()
                        .getActivityCredit() + "积分");
            } else if (goodsData.getActivityInfo().getActivityMoney() != 0) {
                tvOldPrice.setText("¥" + money);
            } else if (goodsData.getActivityInfo().getActivityCredit() != 0) {
                tvOldPrice.setText(goodsData.getActivityInfo().getActivityCredit() + "积分");
            }
        }

        // Counts down to the start time with the same day display, attach handling, end event and
        // shared near-end guard as the active countdown.
        final long startTimeMills = goodsData.getActivityInfo().getStartCountdownMs();
        myCountDownView.startCountdown(startTimeMills - System.currentTimeMillis());

        final CountdownConfig.Builder timeBuilder = new CountdownConfig.Builder();

        timeBuilder.setShowDay(Boolean.valueOf(startTimeMills - System
                .currentTimeMillis() > 86400000 ? true : false)).setShowHour(true)
                .setShowMinute(true).setShowSecond(true);
        myCountDownView.applyConfig(timeBuilder.build());
        myCountDownView.setAttaachedToWindow(new MyCountDownView.AttachListener() {
            @Override
            public void onAttach() {
                myCountDownView.startCountdown(startTimeMills - System.currentTimeMillis());
            }

            @Override
            public void onDetach() {
                myCountDownView.stop();
            }
        });

        myCountDownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
            @Override
            public void onEnd(CountdownView cv) {
                longclickListener.onEnd();
            }
        });

        myCountDownView.setOnCountdownIntervalListener(1000,
                new CountdownView.OnCountdownIntervalListener() {
            @Override
            public void onInterval(CountdownView cv, long remainTime) {
                timeBuilder.setShowDay(Boolean.valueOf(remainTime > 86400000 ? true : false))
                        .setShowHour(true)
                        .setShowMinute(true)
                        .setShowSecond(true);
                myCountDownView.applyConfig(timeBuilder.build());
                if (remainTime < 10000 && canStartCountdown) {
                    canStartCountdown = false;
                    longclickListener.onNearEnd();
                }
            }
        });

        // The upcoming state keeps the normal goods info visible, so it is bound here too.
        bindGoodsInfo(holder);
    }

    /**
     * Binds the normal title block: name, price by cost type, struck-through original price,
     * freight and sales.
     */
    private void bindGoodsInfo(CommonViewHolder holder) {
        TextView tvTitle = (TextView) holder.findView(R.id.tv_goods_detail_item_title);
        TextView tvPrice = (TextView) holder.findView(R.id.tv_goods_detail_item_price);
        TextView tvOldPrice = (TextView) holder.findView(R.id.tv_goods_detail_item_old_price);
        TextView tvFreight = (TextView) holder.findView(R.id.tv_goods_detail_item_freight);
        TextView tvSold = (TextView) holder.findView(R.id.tv_goods_detail_item_sold);

        if (goodsData.getGoods().getName() != null) {
            tvTitle.setText(goodsData.getGoods().getName());
        }
        String money = df.format(goodsData.getGoods().getShowMoney());
        String showMoney = df.format(goodsData.getGoods().getShowPrice());

        // priceText overrides. Otherwise cost type 0 shows credits such as 100积分, type 1 money
        // such as ¥12.50, and type 2 both when both are non-zero, money alone when credit is 0, or
        // the bare credit number without a unit when money is 0. Other types leave the text
        // unchanged.
        if (!StringUtils.isEmpty(priceText)) {
            tvPrice.setText(priceText);
        } else {
            if (goodsData.getGoods().getCostType() == 0) {
                tvPrice.setText(goodsData.getGoods().getShowCredit() + "积分");
            } else if (goodsData.getGoods().getCostType() == 1) {
                tvPrice.setText("¥" + money);
            } else if (goodsData.getGoods().getCostType() == 2) {
                if (goodsData.getGoods().getShowMoney() != 0 && goodsData.getGoods().getShowCredit
                        () != 0) {
                    tvPrice.setText("¥" + money + "+" + goodsData.getGoods().getShowCredit() +
                            "积分");
                } else if (goodsData.getGoods().getShowMoney() != 0) {
                    tvPrice.setText("¥" + money);
                } else {
                    tvPrice.setText(goodsData.getGoods().getShowCredit() + "");
                }
            }
        }
        // The new flags replace the paint's existing ones, giving the original price a
        // strikethrough with anti-aliasing.
        tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint
                .ANTI_ALIAS_FLAG);

        // discountPrice from setOriginalPrice replaces the goods' show price when non-zero, e.g.
        // 原价:¥99.00.
        if (discountPrice != 0) {
            tvOldPrice.setText("原价:¥" + df.format(discountPrice));
        } else {
            tvOldPrice.setText("原价:¥" + showMoney);
        }

        if (goodsData.getGoods().getPostageType() == 0) {
            tvFreight.setText("运费:包邮");
        } else if (goodsData.getGoods().getPostageType() == 1 && goodsData.getGoods()
                .getPostageInfo() != null) {
            tvFreight.setText("运费:¥" + goodsData.getGoods().getPostageInfo());
        }
        if (goodsData.getGoods().getSalesVolume() != 0) {
            tvSold.setVisibility(View.VISIBLE);
            tvSold.setText("已售:" + goodsData.getGoods().getSalesVolume());
        } else {
            tvSold.setVisibility(View.GONE);
        }
    }

    /**
     * No goods gives an empty list. Otherwise there are 6 fixed rows, a notes row when notes
     * exist, one row per component and the footer: 3 components give 10 rows without notes and 11
     * with them.
     */
    @Override
    public int getItemCount() {
        int count = 0;
        if (goodsData.getGoods() == null) {
            count = 0;
        } else if (goodsData.getComponent() == null) {
            count = beautyNotes.size() > 0 ? 8 : 7;
        } else {
            count = beautyNotes.size() > 0 ? goodsData.getComponent().size() + 8 : goodsData
                    .getComponent().size() + 7;
        }
        return count;
    }

    /**
     * Splits on the dot and drops a fraction that parses to zero: 20.0 becomes 20, 20.50 stays
     * 20.50, and 20 stays 20.
     */
    private String trimTrailingZeros(String str) {
        String[] array = str.split("[.]");
        if (array.length > 1) {
            if (Integer.parseInt(array[1]) > 0) {
                return str;
            } else {
                return array[0];
            }
        } else {
            return str;
        }
    }

    /**
     * Width of the default display in pixels, used as both width and height of the square banner.
     */
    private int getScreenWidth(Context context) {
        return ((WindowManager) (context.getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay()
                .getWidth();
    }

    /**
     * Rebuilds one click-reporting image per banner URL and a new pager adapter over them; the
     * images load only when BannerPagerAdapter instantiates a page.
     */
    private void setupBanner(ViewPager viewPager) {
        bannerViews = new ArrayList<>();
        bannerViews.clear();
        for (int i = 0; i < bannerUrls.size(); i++) {
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                    .MATCH_PARENT,
                    getScreenWidth(context)));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            final int position = i;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the page index together with the whole URL list.
                    bannerListener.onBannerClick(v, position, bannerUrls);
                }
            });

            bannerViews.add(imageView);

        }
        viewPager.setAdapter(new BannerPagerAdapter());
        // Moves the pager's left and right edges by 3 pixels.
        viewPager.offsetLeftAndRight(3);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                selectDot(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * The selected dot is the one disabled and all others are enabled, so index 1 of 3 disables
     * only the middle dot.
     */
    private void selectDot(int index) {
        int childCount = dotLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = dotLayout.getChildAt(i);
            if (index == i) {
                childView.setEnabled(false);
            } else {
                childView.setEnabled(true);
            }
        }
    }

    /**
     * Rebuilds one dot per banner URL with an 8 pixel right margin, all sharing one params object,
     * and marks the first as selected. bindItem calls it only for more than one URL, so the first
     * child exists.
     */
    private void buildDots(LinearLayout dotLayout) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                .WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.rightMargin = 8;
        dotLayout.removeAllViews();
        dotViews.clear();
        ImageView imageView;
        // dotViews was just cleared, so this holds whenever there is at least one URL.
        if (dotViews.size() < bannerUrls.size()) {
            for (int i = 0; i < bannerUrls.size(); i++) {
                imageView = new ImageView(context);
                imageView.setLayoutParams(params);
                imageView.setBackgroundResource(R.drawable.bm_selector_point_dot);
                dotLayout.addView(imageView);
                dotViews.add(imageView);
            }
        }

        imageView = (ImageView) dotLayout.getChildAt(0);
        imageView.setEnabled(false);
    }

    /**
     * A null argument keeps the current data. isLimitedTime is updated only when activity info is
     * present. Banner URLs are copied and the whole list refreshes only when the data has goods.
     */
    public void setGoodsData(GoodsDetailBean.DataBean goodsData) {
        if (goodsData != null) {
            this.goodsData = goodsData;
            if (goodsData.getActivityInfo() != null) {
                isLimitedTime =
                        goodsData.getActivityInfo().getActivityStatus() == 2 ? true : false;
            }
        }
        if (this.goodsData.getGoods() != null) {
            bannerUrls.clear();
            for (int i = 0; i < this.goodsData.getGoods().getBannerUrls().size(); i++) {
                bannerUrls.add(this.goodsData.getGoods().getBannerUrls().get(i));
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Position 4 is the specification row in both header layouts.
     */
    public void setSpecification(String specification) {
        this.specText = specification;
        notifyItemChanged(4);
    }

    /**
     * Position 3 is the cost row that holds the credit line.
     */
    public void setPointsText(String point) {
        this.creditText = point;
        notifyItemChanged(3);
    }

    /**
     * The first argument feeds the active sale and normal price, the second the upcoming sale
     * price; row 1 binds both.
     */
    public void setFlashPrices(String limitPriecText, String priceCount) {
        this.priceText = limitPriecText;
        this.limitPriceText = priceCount;
        notifyItemChanged(1);
    }

    /**
     * A non-zero moneyPrice overrides the direct-purchase amount; isVisible only matters when no
     * override is set.
     */
    public void setMoneyPrice(double moneyPrice, boolean isVisible) {
        this.costPrice = moneyPrice;
        this.isMoneyVisible = isVisible;
        notifyItemChanged(3);
    }

    /**
     * Stored as the struck-through price for the title row; 0 restores the goods' show price.
     */
    public void setOriginalPrice(double originalPrice) {
        this.discountPrice = originalPrice;
        notifyItemChanged(1);
    }

    /**
     * Null is ignored; the list is copied and fully refreshed, because adding notes changes the
     * row count and shifts every component row by one.
     */
    public void setBeautyNotes(List<GoodsBeautyNote.RowsBean> beautyNotes) {
        if (beautyNotes != null) {
            this.beautyNotes.clear();
            this.beautyNotes.addAll(beautyNotes);
            notifyDataSetChanged();
        }
    }

    public void setBannerClickListener(BannerClickListener listener) {
        this.bannerListener = listener;
    }

    public void setFlashSaleListener(FlashSaleListener listener) {
        this.longclickListener = listener;
    }

    /**
     * Serves the banner image views as pages; each image is requested again whenever its page is
     * instantiated.
     */
    private class BannerPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return bannerViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Out-of-range positions get a fresh empty view that is neither added to the container
            // nor tracked.
            if (position < bannerViews.size()) {
                ImageView imageView = bannerViews.get(position);
                if (bannerUrls.get(position) != null && BeautyMallConfig.mApplication != null) {
                    Glide.with(BeautyMallConfig.mApplication)
                            .load(bannerUrls.get(position))
                            .into(imageView);
                }
                // The same image view instance is added each time its page is created, so
                // destroyItem must have removed it from the container first.
                container.addView(imageView);
                return bannerViews.get(position);
            }
            return new ImageView(context);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view from the container; it stays in bannerViews and is reused if
            // the page is instantiated again.
            if (position < bannerViews.size()) {
                container.removeView(bannerViews.get(position));
            }
        }
    }

    /**
     * Told which banner page was tapped, along with all banner URLs.
     */
    public interface BannerClickListener {
        void onBannerClick(View v, int position, List<String> bannerUrls);
    }

    /**
     * onNearEnd comes once, with under 10 seconds left, and onEnd when a countdown finishes; both
     * can come from the active or the upcoming countdown.
     */
    public interface FlashSaleListener {

        void onNearEnd();

        void onEnd();

    }

    /**
     * Receives the tapped card and its index in the note list.
     */
    public interface NoteClickListener {
        void onNoteClick(View v, int position);
    }

    /**
     * Forwarded from the notes scroll view's slide event.
     */
    public interface SlideListener {
        void onSlide();
    }
}
