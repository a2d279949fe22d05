/*
 * Drives a RecyclerView that shows one product's detail page. It has six fixed rows, one row per
 * content component, and a trailing empty row. getItemViewType maps a position to a row kind,
 * createItemHolder inflates that kind's layout, and bindItemView fills it from the DataBean.
 * Binding also uses override fields, and each setter refreshes only the row it affects. The banner
 * row builds an inner ViewPager over bannerUrls and keeps a dot indicator in step through a
 * page-change listener. bannerUrls is filled only by setData, so the banner stays empty until that
 * call.
 */
package com.elnenor.beautymall.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnenor.beautymall.BeautyMallConfig;
import com.elnenor.beautymall.R;
import com.elnenor.beautymall.bean.beauty_mall.GoodSDetailBean;
import com.elnenor.beautymall.constant.BeautyUser;
import com.elnenor.beautymall.views.PhotoViewPager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.ta.utdid2.android.utils.StringUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class GoodsDetailAdapter extends BaseAdapter {

    /**
     * Row kind IDs returned by getItemViewType and switched on in both createItemHolder and
     * bindItemView; they only need to differ from one another.
     */
    private static final int TYPE_BANNER = 0x0000001;
    private static final int TYPE_PRICE = 0x000002;
    private static final int TYPE_LABEL = 0x0000003;
    private static final int TYPE_SPECIFICATIONS = 0x0000004;
    private static final int TYPE_INTRODUCE = 0x0000005;
    private static final int TYPE_DESCRIPTION = 0x0000006;
    private static final int TYPE_IMAGE = 0x0000007;
    private static final int TYPE_COST = 0x0000008;
    private static final int TYPE_BOTTOM_PADDING = 0x0000009;

    /**
     * Dot container of the most recently bound banner row; selectDot reads it, so bindItemView
     * must set it before the page listener fires.
     */
    private LinearLayout dotLayout;
    private List<ImageView> dotViews = new ArrayList<>();
    /**
     * One ImageView per banner URL, rebuilt on every bind of the banner row and read by
     * BannerPagerAdapter.
     */
    private List<ImageView> bannerViews;
    /**
     * Filled only by setData, not by the constructor; it is also passed by reference to
     * OnBannerClickListener, so the listener sees later refills.
     */
    private List<String> bannerUrls = new ArrayList<>();
    private OnBannerClickListener clickListener;
    /**
     * Kept so that the previous listener can be detached before a new one is added when the banner
     * row is rebound.
     */
    private ViewPager.OnPageChangeListener bannerPageListener;
    private GoodSDetailBean.DataBean data;
    private Context context;
    private LayoutInflater inflater;
    /**
     * The pattern always gives at least one integer digit and exactly two decimals, e.g. 5 becomes
     * "5.00" and 0.5 becomes "0.50".
     */
    private DecimalFormat priceFormat;
    private boolean visible = true;
    // 是否只显示 独立价
    private boolean showCostOnly = true;
    /**
     * These three strings act as overrides: when one is empty the row falls back to values from
     * data, and non-empty text is shown instead.
     */
    private String selectedSpecifications = "";
    private String creditText = "";
    private String priceText = "";
    // 独立价,默认为0,不显示
    private double directPrice;
    // 原价,默认为0,不显示
    private double originalPrice;

    /**
     * A null data argument is replaced with an empty DataBean, so later calls such as
     * data.getGoods() are made on an object rather than on null.
     */
    public GoodsDetailAdapter(Context context, GoodSDetailBean.DataBean data, OnBannerClickListener clickListener) {
        if (data == null) {
            this.data = new GoodSDetailBean.DataBean();
        } else {
            this.data = data;
        }
        this.context = context;
        this.clickListener = clickListener;
        inflater = LayoutInflater.from(this.context);
        priceFormat = new DecimalFormat("######0.00");
    }


    /**
     * Fixed rows take positions 0 to 5, components start at 6, and the last position is always
     * bottom padding. With 3 components the count is 10: positions 6, 7 and 8 map to components 0,
     * 1 and 2, and 9 is padding. The last-position check runs before the component lookup, so
     * position - 6 never goes past the component list; with no component list, position 6 is the
     * padding row.
     */
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_BANNER;
        } else if (position == 1) {
            return TYPE_PRICE;
        } else if (position == 2) {
            return TYPE_LABEL;
        } else if (position == 3) {
            return TYPE_COST;
        } else if (position == 4) {
            return TYPE_SPECIFICATIONS;
        } else if (position == 5) {
            return TYPE_INTRODUCE;
        } else if (position == getItemCount() - 1) {
            return TYPE_BOTTOM_PADDING;
        } else {

            switch (data.getComponent().get(position - 6).getValueType()) {
                case "image":
                    return TYPE_IMAGE;
                case "description":
                    return TYPE_DESCRIPTION;
                default:
                    // A component whose valueType is neither "image" nor "description" is shown
                    // as an empty row.
                    return TYPE_BOTTOM_PADDING;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemView((CommonViewHolder) holder, position);
    }

    /**
     * Each row kind inflates its own layout without attaching it to parent, since RecyclerView
     * attaches item views itself; an unknown view type throws.
     */
    public CommonViewHolder createItemHolder(ViewGroup parent, int viewType) {
        CommonViewHolder holder;
        switch (viewType) {
            case TYPE_BANNER:
                // 物品展示栏
                View bannerView = inflater.inflate(R.layout.goods_detail_viewpager_bm, parent, false);
                holder = CommonViewHolder.create(bannerView);
                break;
            case TYPE_PRICE:
                // 物品标题信息栏
                View titleView = inflater.inflate(R.layout.goods_detail_title_bm, parent, false);
                holder = CommonViewHolder.create(titleView);
                break;
            case TYPE_LABEL:
                // 标签栏
                View labelView = inflater.inflate(R.layout.goods_detail_label_bm, parent, false);
                holder = CommonViewHolder.create(labelView);
                break;
            case TYPE_COST:
                // 积分通道
                View costView = inflater.inflate(R.layout.goods_detail_cost_type_bm, parent, false);
                holder = CommonViewHolder.create(costView);
                break;
            case TYPE_SPECIFICATIONS:
                // 规格栏
                View specificationsView = inflater.inflate(R.layout.goods_detail_type_specifications_bm, parent, false);
                holder = CommonViewHolder.create(specificationsView);
                break;
            case TYPE_INTRODUCE:
                // 详情栏
                View introduceView = inflater.inflate(R.layout.goods_detail_type_introduce_bm, parent, false);
                holder = CommonViewHolder.create(introduceView);
                break;
            case TYPE_DESCRIPTION:
                // 文字描述栏
                View descriptionView = inflater.inflate(R.layout.goods_details_item_body_bm, parent, false);
                holder = CommonViewHolder.create(descriptionView);
                break;
            case TYPE_IMAGE:
                // 图片栏
                View imageView = inflater.inflate(R.layout.goods_detail_item_image_bm, parent, false);
                holder = CommonViewHolder.create(imageView);
                break;
            case TYPE_BOTTOM_PADDING:
                // 底部空白
                View paddingView = inflater.inflate(R.layout.item_goods_details_empty_bm, parent, false);
                holder = CommonViewHolder.create(paddingView);
                break;
            default:
                throw new NullPointerException("没有找到合适的Item");
        }
        return holder;
    }


    /**
     * The row kind is worked out again from the position through getItemViewType, so positions and
     * kinds must stay in step with getItemCount.
     */
    public void bindItemView(CommonViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        switch (getItemViewType(position)) {
            case TYPE_BANNER:
                if (data.getGoods() != null) {
                    PhotoViewPager viewPager = (PhotoViewPager) holder.findView(R.id.vp_goods_detail);
                    dotLayout = (LinearLayout) holder.findView(R.id.dot_goods_detail);
                    // The pager's height is set to the screen width in pixels, so a full-width
                    // banner shows square images.
                    viewPager.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getScreenWidth(context)));
                    setupBanner(viewPager);
                    // Dots are drawn only for two or more banners; with one or none the layout is
                    // emptied, so dots from an earlier bind do not remain.
                    if (bannerUrls.size() > 1) {
                        initDots(dotLayout);
                    } else {
                        dotLayout.removeAllViews();
                    }
                }
                break;
            case TYPE_PRICE:
                // 设置标题和价格
                TextView titleTv = (TextView) holder.findView(R.id.tv_goods_detail_item_title);
                // getItemCount returns 0 when getGoods() is null, so this row is only bound when
                // goods exist.
                if (data.getGoods().getName() != null) {
                    titleTv.setText(data.getGoods().getName());
                }
                // Item标题栏 设置价格
                TextView priceTv = (TextView) holder.findView(R.id.tv_goods_detail_item_price);
                String priceMoney = priceFormat.format(data.getGoods().getShowMoney());
                String priceFormattedString = priceFormat.format(data.getGoods().getShowPrice());
                // 外部传入了价格文字则直接显示
                if (!StringUtils.isEmpty(priceText)) {
                    priceTv.setText(priceText);
                } else {
                    // 是否显示价格，0为积分 1为独立 2为独立+积分
                    if (data.getGoods().getCostType() == 0) {
                        priceTv.setText(data.getGoods().getShowCredit() + "积分");
                    } else if (data.getGoods().getCostType() == 1) {
                        priceTv.setText("¥" + priceMoney);
                    } else if (data.getGoods().getCostType() == 2) {
                        priceTv.setText("¥" + priceMoney + "+" + data.getGoods().getShowCredit() + "积分");
                    }
                }
                // 处理原价
                TextView discountsTv = (TextView) holder.findView(R.id.tv_goods_detail_item_old_price);
                discountsTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                // An original price set through setOriginalPrice wins; otherwise the show price
                // from data is formatted. Either way the text is drawn struck through.
                if (originalPrice != 0) {
                    discountsTv.setText("原价:¥" + priceFormat.format(originalPrice));
                } else {
                    discountsTv.setText("原价:¥" + priceFormattedString);
                }
                // 处理运费
                TextView postTv = (TextView) holder.findView(R.id.tv_goods_detail_item_freight);
                // Postage type 0, or type 1 with a postage money of 0, shows free shipping. Type 1
                // with money shows the formatted amount, and other types leave the text unchanged.
                if (data.getGoods().getPostageType() == 0) {
                    postTv.setText("运费:包邮");
                } else if (data.getGoods().getPostageType() == 1) {
                    if (data.getGoods().getPostageMoney() == 0) {
                        postTv.setText("运费:包邮");
                    } else {
                        postTv.setText("运费:¥" + priceFormat.format(data.getGoods().getPostageMoney()));
                    }
                }
                // 处理出售
                TextView soldTv = (TextView) holder.findView(R.id.tv_goods_detail_item_sold);
                // A sales volume of 0 hides the sold count entirely.
                if (data.getGoods().getSalesVolume() != 0) {
                    soldTv.setVisibility(View.VISIBLE);
                    soldTv.setText("已售:" + data.getGoods().getSalesVolume());
                } else {
                    soldTv.setVisibility(View.GONE);
                }
                break;
            case TYPE_LABEL:
                // 设置标签栏
                TextView title1 = (TextView) holder.findView(R.id.tv_goods_detail_item_label1);
                TextView title2 = (TextView) holder.findView(R.id.tv_goods_detail_item_label2);
                TextView title3 = (TextView) holder.findView(R.id.tv_goods_detail_item_label3);
                TextView title4 = (TextView) holder.findView(R.id.tv_goods_detail_item_label4);
                // 标签都设为可见
                title1.setVisibility(View.VISIBLE);
                title2.setVisibility(View.VISIBLE);
                title3.setVisibility(View.VISIBLE);
                title4.setVisibility(View.VISIBLE);
                break;
            case TYPE_COST:
                if (data.getGoods() != null) {
                    TextView textView = (TextView) holder.findView(R.id.tv_goods_detail_item_cost_direct);
                    TextView textNumView = (TextView) holder.findView(R.id.tv_goods_detail_item_cost_credit);
                    ImageView imageView = (ImageView) holder.findView(R.id.tv_goods_detail_item_cost_credit_icon);
                    // 独立价 有设置(不为0) 才显示
                    if (directPrice != 0) {
                        textView.setVisibility(View.VISIBLE);
                        String price = priceFormat.format(directPrice);
                        SpannableString spannableString = new SpannableString(price + "元可直接购买,");
                        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#f5808e")), 0, price.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textView.setText(spannableString);
                    } else {
                        // 如果需要显示 且costOnlyMoney大于0,则显示
                        if (showCostOnly && data.getGoods().getCostOnlyMoney() > 0) {
                            textView.setVisibility(View.VISIBLE);
                            String price = priceFormat.format(data.getGoods().getCostOnlyMoney());
                            SpannableString spannableString = new SpannableString(price + "元可直接购买,");
                            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#f5808e")), 0, price.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            textView.setText(spannableString);
                        } else {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    // 积分这里要判断，是否有外部设置 及 是否有userId
                    if (!StringUtils.isEmpty(creditText)) {
                        SpannableString spannableString = new SpannableString("当前积分" + creditText);
                        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#f5808e")), 4, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textNumView.setText(spannableString);
                        imageView.setVisibility(View.GONE);
                    } else {
                        if (!TextUtils.isEmpty(BeautyUser.userId)) {
                            SpannableString spannableString = new SpannableString("当前积分请稍后重试");
                            // Indexes 4 up to 9 cover exactly the five characters after the prefix
                            // in both fallback messages.
                            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#f5808e")), 4, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            textNumView.setText(spannableString);
                            imageView.setVisibility(View.VISIBLE);
                        } else {
                            SpannableString spannableString = new SpannableString("当前积分请登录查看");
                            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#f5808e")), 4, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            textNumView.setText(spannableString);
                            imageView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
            case TYPE_SPECIFICATIONS:
                // 设置规格
                TextView specificationsTv = (TextView) holder.findView(R.id.tv_goods_detail_item_specifications);
                // A chosen spec is shown in the darker color; an empty selection shows the prompt
                // string in the lighter color.
                if (!StringUtils.isEmpty(selectedSpecifications)) {
                    specificationsTv.setText("已选:" + selectedSpecifications);
                    specificationsTv.setTextColor(context.getResources().getColor(R.color.bm_color_333333));
                } else {
                    specificationsTv.setText(R.string.bm_goods_detail_pop_select);
                    specificationsTv.setTextColor(context.getResources().getColor(R.color.bm_color_b2b2b2));
                }
                break;
            case TYPE_INTRODUCE:
                TextView introduceTv = (TextView) holder.findView(R.id.tv_goods_detail_item_introduce);
                introduceTv.setText(R.string.bm_goods_detail_title);
                break;
            case TYPE_DESCRIPTION:
                TextView descriptionTv = (TextView) holder.findView(R.id.tv_goods_detail_item_text);
                // Text and image rows read component position - 6, the same offset getItemViewType
                // uses.
                if (data.getComponent().get(position - 6).getValue().getDescription() != null) {
                    descriptionTv.setText(data.getComponent().get(position - 6).getValue().getDescription());
                }
                break;
            case TYPE_IMAGE:
                final ImageView imageView = (ImageView) holder.findView(R.id.im_goods_detail_item_image);
                // The Glide target of an earlier load is stored as a tag on the view. Clearing it
                // before a new load keeps a slow earlier image from landing in a recycled row.
                // Resetting the bitmap keeps the old picture from showing meanwhile.
                Object previousTarget = imageView.getTag(R.id.im_goods_detail_item_image);
                if (previousTarget instanceof SimpleTarget) {
                    Glide.clear((SimpleTarget<?>) previousTarget);
                    imageView.setImageBitmap(null);
                }
                if (data.getComponent().get(position - 6).getValue().getImgUrl() != null) {
                    String url = data.getComponent().get(position - 6).getValue().getImgUrl().trim();
                    // When BeautyMallConfig.mApplication is null the load is skipped and the row
                    // stays blank; Glide is tied to that application context rather than to this
                    // adapter's context.
                    if (BeautyMallConfig.mApplication != null) {
                        imageView.setTag(R.id.im_goods_detail_item_image, Glide.with(BeautyMallConfig.mApplication).load(url).asBitmap().into((new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                onBitmapReady(resource, glideAnimation);
                            }

                            // The image is scaled to the width given by dimension x720, in pixels,
                            // with its aspect ratio kept: a 1080 x 540 bitmap at a width of 720 px
                            // gets a height of 540 * (720 / 1080) = 360.
                            public void onBitmapReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                // 按宽度等比缩放图片
                                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                                float height = bitmap.getHeight();
                                float width = bitmap.getWidth();
                                final float rate = context.getResources().getDimension(R.dimen.x720);
                                params.height = (int) (height * (rate / width));
                                params.width = (int) rate;
                                imageView.setLayoutParams(params);
                                imageView.setImageBitmap(bitmap);
                            }
                        })));
                    }
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        // No goods gives an empty list. Otherwise there are 6 fixed rows, one bottom padding row
        // and one row per component, so a null component list gives 7.
        return data.getGoods() == null ? 0 : data.getComponent() == null ? 7 : data.getComponent().size() + 7;
    }

    /**
     * Width in pixels of the default display, read through the deprecated Display.getWidth.
     */
    private int getScreenWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        return display.getWidth();
    }

    /**
     * 配置轮图
     */
    private void setupBanner(ViewPager viewPager) {
        // A new list on every bind, so the new pager adapter does not reuse views from an earlier
        // bind.
        bannerViews = new ArrayList<>();
        bannerViews.clear();
        int length = bannerUrls.size();
        for (int i = 0; i < length; i++) {
            final ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getScreenWidth
                    (context)));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            final int bannerIndex = i;
            // Each click reports its own captured index together with the shared URL list.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onBannerClick(v, bannerIndex, bannerUrls);
                }
            });
            bannerViews.add(imageView);
        }
        PagerAdapter adapter = new BannerPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.offsetLeftAndRight(3);
        // The old listener is removed before the new one is added, so repeated binds do not pile
        // up listeners that each call selectDot.
        viewPager.removeOnPageChangeListener(bannerPageListener);
        bannerPageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectDot(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        viewPager.addOnPageChangeListener(bannerPageListener);
    }

    /**
     * 设置圆点
     */
    private void selectDot(int selectedIndex) {
        // Only the dot for the selected page is disabled and all others are enabled; this matches
        // initDots, where dot 0 starts disabled.
        int count = dotLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View dot = dotLayout.getChildAt(i);
            if (selectedIndex == i) {
                dot.setEnabled(false);
            } else {
                dot.setEnabled(true);
            }
        }
    }

    /**
     * 初始化圆点
     */
    private void initDots(LinearLayout dotLayout) {
        // Dots are wrap-content sized with an 8-pixel right margin, one per banner URL. The layout
        // and dotViews are emptied first, so rebinding does not duplicate dots.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = 8;
        dotLayout.removeAllViews();
        dotViews.clear();
        if (dotViews.size() < bannerUrls.size()) {
            for (int i = 0; i < bannerUrls.size(); i++) {
                ImageView imageView = new ImageView(context);
                imageView.setLayoutParams(layoutParams);
                imageView.setBackgroundResource(R.drawable.bm_selector_point_dot);
                dotLayout.addView(imageView);
                dotViews.add(imageView);
            }
        }
        // 初始化时默认第一张为不可用状态
        ImageView iv = (ImageView) dotLayout.getChildAt(0);
        iv.setEnabled(false);
    }

    /**
     * 外部传入数据 进行刷新
     */
    public void setData(GoodSDetailBean.DataBean data) {
        // A null argument keeps the current data. Banner URLs are copied into bannerUrls only when
        // goods exist, and only then is the whole list refreshed.
        if (data != null) {
            this.data = data;
        }
        if (this.data.getGoods() != null) {
            bannerUrls.clear();
            for (int i = 0; i < this.data.getGoods().getBannerUrls().size(); i++) {
                bannerUrls.add(this.data.getGoods().getBannerUrls().get(i));
            }
            notifyDataSetChanged();
        }
    }

    /**
     * 传入规格文字，刷新第四栏 即---规则栏
     */
    public void setSpecifications(String s) {
        this.selectedSpecifications = s;
        // Position 4 is the specifications row in getItemViewType, so only that row is rebound.
        notifyItemChanged(4);
    }

    /**
     * 传入积分文字，刷新第三栏 即 --- 积分栏
     */
    public void setCreditText(String string) {
        this.creditText = string;
        // Position 3 is the cost row, where creditText is drawn.
        notifyItemChanged(3);
    }

    /**
     * 传入价格文字，刷新第一栏
     */
    public void setPriceText(String s) {
        this.priceText = s;
        // Position 1 is the price row, which prefers this text over the cost-type price.
        notifyItemChanged(1);
    }

    /**
     * 统一传入 可以直购的金额 和 显示条件
     */
    public void setDirectPrice(double directPrice, boolean showCostOnly) {
        // Both values feed only the cost row at position 3: a nonzero directPrice overrides data,
        // and showCostOnly gates the costOnlyMoney fallback.
        this.directPrice = directPrice;
        this.showCostOnly = showCostOnly;
        notifyItemChanged(3);
    }

    /**
     * 设置原价
     */
    public void setOriginalPrice(double originalPrice) {
        this.originalPrice = originalPrice;
        // Zero means no original price, so the price row falls back to the show price from data.
        notifyItemChanged(1);
    }

    /**
     * Pages over the prebuilt bannerViews list. Views are added to and removed from the container
     * by position and matched by identity in isViewFromObject.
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
            // A position beyond bannerViews returns a new ImageView that is not added to the
            // container.
            if (position < bannerViews.size()) {
                ImageView imageView = bannerViews.get(position);
                if (bannerUrls.get(position) != null) {
                    if (BeautyMallConfig.mApplication != null) {
                        // The image is loaded into the prebuilt view only when both the URL and
                        // the application context are non-null.
                        Glide.with(BeautyMallConfig.mApplication).load(bannerUrls.get(position)).into(imageView);
                    }
                }
                container.addView(imageView);
                return bannerViews.get(position);
            } else {
                return new ImageView(context);
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (position < bannerViews.size()) {
                container.removeView(bannerViews.get(position));
            }
        }
    }

    /**
     * Receives the tapped view, its banner index and the adapter's bannerUrls list itself.
     */
    public interface OnBannerClickListener {
        void onBannerClick(View view, int position, List<String> urls);
    }
}
