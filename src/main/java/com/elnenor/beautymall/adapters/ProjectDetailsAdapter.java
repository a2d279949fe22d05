/*
 * Turns a topic's list of typed components into RecyclerView rows, one row per component plus a
 * trailing footer row. getItemViewType maps each component's value type string to a view-type
 * number, createItemViewHolder inflates the matching layout, and bindItemView hands the row to a
 * per-type bind method. Those methods fill images (loaded by Glide through the application
 * reference in BeautyMallConfig), texts, prices and sold-out labels. Taps on image tiles open
 * other screens from the hosting activity, taps on two-column goods go to the count listener with
 * a side code, and taps on recommended topics go to the topic listener. The component list is
 * shared with the caller and refilled by setComponents.
 */
package com.elnenor.beautymall.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnenor.beautymall.BeautyMallConfig;
import com.elnenor.beautymall.R;
import com.elnenor.beautymall.bean.beauty_mall.ProjectDetailsBean;
import com.elnenor.beautymall.constant.BeautyUser;
import com.elnenor.beautymall.constant.KeyConstant;
import com.elnenor.beautymall.ui.activities.BMInnerWebActivity;
import com.elnenor.beautymall.ui.activities.BeautyMallBaseActivity;
import com.elnenor.beautymall.ui.activities.BeautyMallHomePageActivity;
import com.elnenor.beautymall.ui.activities.CouponCenterActivity;
import com.elnenor.beautymall.ui.activities.ProjectDetailsActivity;
import com.elnenor.beautymall.ui.activities.goodsDetails.GoodsDetailsActivity;
import com.elnenor.beautymall.utils.ActivityNavigator;
import com.elnenor.beautymall.utils.LogUtils2;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 专题详情页适配器
 */
public class ProjectDetailsAdapter extends BaseAdapter {
    public static final String TAG = ProjectDetailsAdapter.class.getSimpleName();
    private LayoutInflater inflater;
    /**
     * Root view of the first row bound as two-column goods. It is set once, guarded by
     * firstDoubleBound, and later binds or setComponents do not change it.
     */
    private View firstDoubleView;
    /**
     * Set true by the first goodsLink bind, together with firstGoodsLinkView. It is public, and
     * setting it back to false makes the next goodsLink bind record its root view again.
     */
    public boolean firstGoodsLinkBound;
    private boolean firstDoubleBound;
    /**
     * Scratch list reused by every recommendTopic bind. bindRecommendTopics clears it at the start
     * and fills it with that row's image URLs, so it only holds the most recently bound row.
     */
    private List<String> imageUrls = new ArrayList<>();
    private Context context;
    /**
     * Formats amounts with exactly two decimals and at least one integer digit, so 12.5 becomes
     * "12.50" and 0.5 becomes "0.50".
     */
    private DecimalFormat priceFormat;
    /**
     * Receives the recommended-topic list and the tapped index. It is called without a null check,
     * so it must be non-null whenever a recommendTopic row has items.
     */
    private OnTopicClickListener topicClickListener;
    private View firstGoodsLinkView;
    /**
     * This is the same list object the constructor receives. Positions 0 to size-1 map to
     * components, and position size is the footer.
     */
    private List<ProjectDetailsBean.DataBean.ComponentBean> components = new ArrayList<>();
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every branch of createItemViewHolder returns a CommonViewHolder, so the cast in
        // onBindViewHolder holds for every row.
        return createItemViewHolder(parent, viewType);
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CommonViewHolder cvh = (CommonViewHolder) holder;
        bindItemView(cvh, position);
    }
    public ProjectDetailsAdapter(Context context,
                                 List<ProjectDetailsBean.DataBean.ComponentBean> components,
                                 OnCountChangeListener countChangeListener,
                                 OnTopicClickListener topicClickListener) {
        // countListener is not declared in this class, so this assigns the inherited field.
        // ChildClickListener instances read it when two-column goods rows are bound.
        countListener = countChangeListener;
        this.context = context;
        this.components = components;
        this.topicClickListener = topicClickListener;
        inflater = LayoutInflater.from(this.context);
        priceFormat = new DecimalFormat("######0.00");
    }

    // 最后一行为底部
    @Override
    public int getItemViewType(int position) {
        // The footer check comes first because position getItemCount()-1 equals components.size()
        // and has no component to read. With 3 components, for example, position 3 is type 12.
        if (position == getItemCount() - 1) {
            return 12;
        }
        // The value type string selects the row type. A string not listed falls to the superclass
        // result, and createItemViewHolder turns any number outside 2 to 12 into the empty_item
        // layout.
        String type = components.get(position).getValueType();
        switch (type) {
            case "top-image":  //顶部图
                return 2;
            case "title-2": //两行标题
                return 3;
            case "image": //图片
                return 4;
            case "text": //长文案
                return 5;
            case "goodsLink": //商品链接
                return 6;
            case "readingLikes": //点赞和阅读量
                return 7;
            case "recommendTopic": //推荐专题
                return 8;
            case "goodsWaterfall": //两个列商品
                return 9;
            case "richText": //图文混排
                return 10;
            case "imageGoods": //列两图片
                return 11;
            default:
                return super.getItemViewType(position);
        }
    }

    /**
     * Inflates the layout for the view-type number from getItemViewType. Passing false for
     * attachToRoot leaves adding the row to the RecyclerView, and the view is wrapped in a
     * CommonViewHolder.
     */
    public CommonViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        CommonViewHolder vh;
        View itemView;
        switch (viewType) {
            case 2: //顶部图
                itemView = inflater.inflate(R.layout.project_details_item_top_image_bm, parent, false);
                vh = CommonViewHolder.create(itemView);
                break;
            case 3: //两行标题
                itemView = inflater.inflate(R.layout.project_details_item_small_title_bm, parent, false);
                vh = CommonViewHolder.create(itemView);
                break;
            case 4: //图片
                itemView = inflater.inflate(R.layout.project_details_item_image_bm, parent, false);
                vh = CommonViewHolder.create(itemView);
                break;
            case 5: //长文案
                itemView = inflater.inflate(R.layout.project_details_item_body_bm, parent, false);
                vh = CommonViewHolder.create(itemView);
                break;
            case 6: //商品链接
                itemView = inflater.inflate(R.layout.project_details_item_shopping_bm, parent, false);
                vh = CommonViewHolder.create(itemView);
                break;
            case 7: //点赞和阅读量
                itemView = inflater.inflate(R.layout.project_details_like_bm, parent, false);
                vh = CommonViewHolder.create(itemView);
                break;
            case 8://推荐专题
                itemView = inflater.inflate(R.layout.project_details_item_more_bm, parent, false);
                vh = CommonViewHolder.create(itemView);
                break;
            case 9: //两个列商品
                itemView = inflater.inflate(R.layout.project_details_item_double_bm, parent, false);
                vh = CommonViewHolder.create(itemView);
                break;
            case 10: //图文混排
                itemView = inflater.inflate(R.layout.project_details_item_rich_text_bm, parent, false);
                vh = CommonViewHolder.create(itemView);
                break;
            case 11: //列两图片
                itemView = inflater.inflate(R.layout.project_details_item_image_goods_bm, parent, false);
                vh = CommonViewHolder.create(itemView);
                break;
            case 12: //底部
                itemView = inflater.inflate(R.layout.project_details_item_bottom_bm, parent, false);
                vh = CommonViewHolder.create(itemView);
                break;
            default: //没有组件
                itemView = inflater.inflate(R.layout.empty_item, parent, false);
                vh = CommonViewHolder.create(itemView);
                break;
        }
        return vh;
    }

    /**
     * Binds one row after the superclass bind. The footer and any component with a null value are
     * left as inflated, and other rows go to the branch for their view type; types outside 2 to 11
     * get no binding here. Types 3 and 5 skip setText when the string is null, so a reused view
     * keeps its earlier text.
     */
    public void bindItemView(CommonViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // The footer row has no component, so this must return before components.get, which would
        // be out of bounds at that position.
        if (position == getItemCount() - 1) return;
        if (components.get(position).getValue() == null) return;
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 2: //顶部图
                bindTopImage(holder, position);
                break;
            case 3: //两行标题
                TextView tv = (TextView) holder.findView(R.id.tv_project_detail_item_smallTitle);
                if (components.get(position).getValue().getTitle2() == null) break;
                tv.setText(components.get(position).getValue().getTitle2());
                break;
            case 4: //图片
                bindImage(holder, position);
                break;
            case 5: //长文案
                TextView tvBody = (TextView) holder.findView(R.id.tv_project_detail_item_text);
                if (components.get(position).getValue().getText() == null) break;
                tvBody.setText(components.get(position).getValue().getText());
                break;
            case 6: //商品链接
                bindGoodsLink(holder, position);
                break;
            case 7: //点赞和阅读量
                TextView tvLike = (TextView) holder.findView(R.id.tv_project_detail_item_like);
                int reading = components.get(position).getValue().getReading();
                // Counts above 10000 are shown in units of ten thousand with one truncated
                // decimal. For 12345, 12345 / 1000 = 12, giving "1.2万次浏览"; 205000 gives 205 and
                // "20.5万次浏览". Exactly 10000 takes the plain branch.
                if (reading > 10000) {
                    //以千为单位，末位作为万的小数位
                    String str = String.valueOf(reading/1000);
                    String substring = str.substring(str.length() -1, str.length());
                    tvLike.setText(str.substring(0, str.length() - 1) + "." + substring + "万次浏览");
                } else {
                    tvLike.setText(reading + "次浏览");
                }
                break;
            case 8: //推荐专题
                bindRecommendTopics(holder, position);
                break;
            case 9: //两个列商品
                bindDoubleGoods(holder, position);
                break;
            case 10: //图文混排
                bindRichText(holder, position);
                break;
            case 11: //列两图片
                bindImageGoods(holder, position);
                break;
        }
    }

    /**
     * The list held here is the one given to the constructor, so clearing it also empties the
     * caller's list. The new list is copied before clearing, so passing that same list back in
     * keeps its components.
     */
    public void setComponents(List<ProjectDetailsBean.DataBean.ComponentBean> components) {
        // A null list passed to the constructor leaves the field null, so it is replaced here
        // before the copy is added.
        if (this.components == null) this.components = new ArrayList<>();
        List<ProjectDetailsBean.DataBean.ComponentBean> copy = new ArrayList<>(components);
        this.components.clear();
        this.components.addAll(copy);
        notifyDataSetChanged();
    }

    /**
     * Lays out an imageGoods row as equal-width image tiles side by side. Row height comes from
     * the first item's size only, with integer division at each step. On a 1080 px screen with 2
     * items and a first item 400 wide by 600 high, it is (1080 / 2) * 600 / 400 = 810 px. A zero
     * width falls back to WRAP_CONTENT, and a null or empty list leaves the container untouched.
     */
    private void bindImageGoods(CommonViewHolder holder, final int pos) {
        final List<ProjectDetailsBean.DataBean.ComponentBean.ValueBean.ImageGoodsList> imageGoodsList = components.get(pos).getValue().getImageGoodsList();
        final LinearLayout container = (LinearLayout) holder.findView(R.id.project_details_item_image_goods_container);
        if (imageGoodsList != null && imageGoodsList.size() > 0) {
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) container.getLayoutParams();
            int height = imageGoodsList.get(0).getHeight();
            //计算宽高比例
            int width = imageGoodsList.get(0).getWidth();
            param.height = width == 0 ? LinearLayout.LayoutParams.WRAP_CONTENT :
                    (screenWidth / imageGoodsList.size()) * height / width;
            param.width = LinearLayout.LayoutParams.MATCH_PARENT;
            container.setLayoutParams(param);
            //先清空，再添加
            container.removeAllViews();
            for (int i = 0; i < imageGoodsList.size(); i++) {
                // Inflated with no parent, so the tile has no layout params until addView gives it
                // LinearLayout's default ones. The cast after addView depends on that order.
                View view = inflater.inflate(R.layout.project_item_image_goods_child, null);
                ImageView imView = (ImageView) view.findViewById(R.id.project_item_image_goods_child);
                if (imageGoodsList.get(i).getImage() != null) {
                    Glide.with(BeautyMallConfig.mApplication)
                            .load(imageGoodsList.get(i).getImage()).into(imView);
                }
                container.addView(view);
                LinearLayout.LayoutParams imageParam = (LinearLayout.LayoutParams) view.getLayoutParams();
                // Width 0 with weight 1 splits the row evenly among the tiles, which matches the
                // per-tile width used for the height above.
                imageParam.width = 0;
                imageParam.height = LinearLayout.LayoutParams.MATCH_PARENT;
                imageParam.weight = 1;
                view.setLayoutParams(imageParam);
                // Copy of the loop index for the anonymous listener, which can only capture
                // effectively final locals.
                final int finalI = i;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       //点击图片跳转
                        onImageGoodsClick(imageGoodsList, finalI);
                    }
                });
            }
        }
    }

    /**
     * Routes a tapped image tile by its urlType, but only when isLink is exactly "1". A null
     * isLink, a null urlType or an unlisted urlType does nothing. Most branches cast the context
     * to BeautyMallBaseActivity, and branch 4 may cast it to Activity, so the adapter must be
     * built with such an activity as its context.
     */
    private void onImageGoodsClick(List<ProjectDetailsBean.DataBean.ComponentBean.ValueBean.ImageGoodsList> imageGoodsList, int pos) {
        String isLink = imageGoodsList.get(pos).getIsLink();
        if (isLink == null || !isLink.equals("1")) return;
        String urlType = imageGoodsList.get(pos).getUrlType();
        if (urlType == null) return;
        Bundle bundle = new Bundle();
        switch (urlType) {
            case "0": //跳转到首页
                ((BeautyMallBaseActivity) context).goToActivity(BeautyMallHomePageActivity.class, bundle);
                break;
            case "1": //跳转至专题详情
                if (imageGoodsList.get(pos).getUrl() == null) break;
                // For types 1 and 2 the url field holds a numeric id. Long.parseLong throws
                // NumberFormatException for text that is not a decimal long.
                bundle.putLong("topicId", Long.parseLong(imageGoodsList.get(pos).getUrl()));
                ((BeautyMallBaseActivity) context).goToActivity(ProjectDetailsActivity.class, bundle);
                break;
            case "2": //跳转至商品详情
                if (imageGoodsList.get(pos).getUrl() == null) break;
                bundle.putLong("goodsId", Long.parseLong(imageGoodsList.get(pos).getUrl()));
                ((BeautyMallBaseActivity) context).goToActivity(GoodsDetailsActivity.class, bundle);
                break;
            case "3": //跳转至内置网页
                if (imageGoodsList.get(pos).getUrl() == null) break;
                // Type 3, and type 999 with target "1", both open the in-app web page, passing the
                // url under KEY_BM_2TAOBAO.
                Intent intent = new Intent(context, BMInnerWebActivity.class);
                intent.putExtra(KeyConstant.KEY_BM_2TAOBAO, imageGoodsList.get(pos).getUrl());
                context.startActivity(intent);
                break;
            case "4": //跳转优惠券专区
                // A non-empty BeautyUser.userId counts as logged in. Otherwise the login screen is
                // launched instead of the coupon page.
                if (!TextUtils.isEmpty(BeautyUser.userId)) {
                    ((BeautyMallBaseActivity) context).goToActivity(CouponCenterActivity.class, bundle);
                } else {
                    //未登录，先去登录
                    ActivityNavigator.launchBlurredLogin((Activity) context);
                }
                break;
            case "999": //跳转至第三方网页
                // Type 999 needs linkTarget "1" for the in-app page or "2" for an outside browser.
                // Any other target value does nothing.
                if (imageGoodsList.get(pos).getLinkTarget() == null) break;
                if (imageGoodsList.get(pos).getLinkTarget().equals("1")) {
                    Intent intent1 = new Intent(context, BMInnerWebActivity.class);
                    intent1.putExtra(KeyConstant.KEY_BM_2TAOBAO, imageGoodsList.get(pos).getUrl());
                    context.startActivity(intent1);
                } else if (imageGoodsList.get(pos).getLinkTarget().equals("2")) {
                    //跳转到手机浏览器
                    if (imageGoodsList.get(pos).getUrl() == null) break;
                    // An implicit ACTION_VIEW intent lets the system pick a browser. startActivity
                    // throws ActivityNotFoundException when no app can handle it, and the catch
                    // logs this instead of letting it propagate.
                    Intent intent2 = new Intent();
                    intent2.setAction("android.intent.action.VIEW");
                    Uri url = Uri.parse(imageGoodsList.get(pos).getUrl());
                    intent2.setData(url);
                    try {
                        context.startActivity(intent2);
                    }catch (Exception e){
                        LogUtils2.logError(TAG, "imageClick: " + e.getMessage());
                    }
                }
                break;
        }
    }

    /**
     * Renders the component's HTML in a WebView with a null base URL, so relative links and
     * resources in it have nothing to resolve against. The long-click listener returns true to
     * consume the press, which stops the WebView's own long-press handling.
     */
    private void bindRichText(CommonViewHolder holder, int pos) {
        WebView webView = (WebView) holder.findView(R.id.project_item_rich_text);
        if (components.get(pos).getValue().getRichText() == null) return;
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //禁止长按
                return true;
            }
        });
        webView.loadDataWithBaseURL(null, components.get(pos).getValue().getRichText(), "text/html", "utf-8", null);
    }

    /**
     * Stretches the top image to the full screen width and scales its height by the same ratio. A
     * 750 x 1000 image on a 1080 px screen gives ratio 1.44 and height 1440. A zero height or
     * width leaves the layout params as inflated. The bitmap goes to a SimpleTarget built with its
     * default constructor, which requests the original size, and is set on the view directly.
     */
    private void bindTopImage(CommonViewHolder holder, int pos) {
        final ImageView topImage = (ImageView) holder.findView(R.id.tv_project_detail_item_top_image);

        double imgHeight = components.get(pos).getValue().getHeight();
        double imgWidth = components.get(pos).getValue().getWidth();
        //首先设置图片大小等比放大
        if (!(imgHeight == 0 || imgWidth == 0)) {
            double ratio = (double) context.getResources().getDisplayMetrics().widthPixels / imgWidth;
            int height = (int) (imgHeight * ratio);
            ViewGroup.LayoutParams param = topImage.getLayoutParams();
            param.width = context.getResources().getDisplayMetrics().widthPixels;
            param.height = height;
            topImage.setLayoutParams(param);
        }
        // Skips loading when the application reference Glide is given is null.
        if (components.get(pos).getValue().getImgUrl() != null && BeautyMallConfig.mApplication != null) {
            String imgUrl = components.get(pos).getValue().getImgUrl();
            Glide.with(BeautyMallConfig.mApplication)
                    .load(imgUrl)
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            showBitmap(resource, glideAnimation);
                        }
                        public void showBitmap(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            topImage.setImageBitmap(bitmap);
                        }
                    });
        }
    }

    /**
     * Binds a two-column goods row from goodsWaterfallList. Two or more items fill both sides from
     * indexes 0 and 1, and later items are not shown. One item shows the left side and hides the
     * right with INVISIBLE, so the left keeps its half-width spot. An empty list changes no views.
     */
    private void bindDoubleGoods(CommonViewHolder holder, int pos) {
        if (components.get(pos).getValue().getGoodsWaterfallList() == null) return;
        if (!firstDoubleBound) {
            firstDoubleBound = true;
            firstDoubleView = holder.getRootView();
        }

        ImageView imLeftIcon = (ImageView) holder.findView(R.id.im_project_detail_item_double_left_icon);
        ImageView imRightIcon = (ImageView) holder.findView(R.id.im_project_detail_item_double_right_icon);
        TextView tvLeftTitle = (TextView) holder.findView(R.id.tv_project_detail_item_double_left_name);
        TextView tvRightTitle = (TextView) holder.findView(R.id.tv_project_detail_item_double_right_name);
        TextView tvLeftPrice = (TextView) holder.findView(R.id.tv_project_detail_item_double_left_price);
        TextView tvRightPrice = (TextView) holder.findView(R.id.tv_project_detail_item_double_right_price);
        LinearLayout llRight = (LinearLayout) holder.findView(R.id.ll_project_detail_item_double_right);
        // Side codes passed to the count listener are 2 for the right item and 3 for the left,
        // together with this row's adapter position.
        llRight.setOnClickListener(new ChildClickListener(countListener, pos, 2));
        LinearLayout llLeft = (LinearLayout) holder.findView(R.id.ll_project_detail_item_double_left);
        llLeft.setOnClickListener(new ChildClickListener(countListener, pos, 3));

        bindSoldOutStatus(holder, pos);

        if (components.get(pos).getValue().getGoodsWaterfallList() != null &&
                components.get(pos).getValue().getGoodsWaterfallList().size() > 1) {
            llLeft.setVisibility(View.VISIBLE);
            llRight.setVisibility(View.VISIBLE);
            String rmb_left = priceFormat.format(components.get(pos).getValue().getGoodsWaterfallList().get(0).getRmb());
            String rmb_right = priceFormat.format(components.get(pos).getValue().getGoodsWaterfallList().get(1).getRmb());
            String url_left = components.get(pos).getValue().getGoodsWaterfallList().get(0).getImgUrl();
            String url_right = components.get(pos).getValue().getGoodsWaterfallList().get(1).getImgUrl();
            if (BeautyMallConfig.mApplication != null) {
                Glide.with(BeautyMallConfig.mApplication).load(url_left).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imLeftIcon);
                Glide.with(BeautyMallConfig.mApplication).load(url_right).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imRightIcon);
            }
            tvLeftTitle.setText(components.get(pos).getValue().getGoodsWaterfallList().get(0).getGoodsName());
            tvRightTitle.setText(components.get(pos).getValue().getGoodsWaterfallList().get(1).getGoodsName());

            // Price text with a cash amount is "¥12.50", or "¥12.50+300积分" when credits are also
            // set. With zero cash only credits are shown, as "300积分" or even "0积分".
            if (components.get(pos).getValue().getGoodsWaterfallList().get(0).getRmb() != 0.0) {
                if (components.get(pos).getValue().getGoodsWaterfallList().get(0).getCredirValue() != 0) {
                    tvLeftPrice.setText("¥" + rmb_left + "+" + components.get(pos).getValue().getGoodsWaterfallList().get(0).getCredirValue() + "积分");
                } else {
                    tvLeftPrice.setText("¥" + rmb_left);
                }
            } else {
                tvLeftPrice.setText(components.get(pos).getValue().getGoodsWaterfallList().get(0).getCredirValue() + "积分");
            }

            if (components.get(pos).getValue().getGoodsWaterfallList().get(1).getRmb() != 0.0) {
                if (components.get(pos).getValue().getGoodsWaterfallList().get(1).getCredirValue() != 0) {
                    tvRightPrice.setText("¥" + rmb_right + "+" + components.get(pos).getValue().getGoodsWaterfallList().get(1).getCredirValue() + "积分");
                } else {
                    tvRightPrice.setText("¥" + rmb_right);
                }
            } else {
                tvRightPrice.setText(components.get(pos).getValue().getGoodsWaterfallList().get(1).getCredirValue() + "积分");
            }
        } else {
            if (components.get(pos).getValue().getGoodsWaterfallList() != null && components.get(pos).getValue().getGoodsWaterfallList().size() > 0) {
                llLeft.setVisibility(View.VISIBLE);
                llRight.setVisibility(View.INVISIBLE);
                String rmb = priceFormat.format(components.get(pos).getValue().getGoodsWaterfallList().get(0).getRmb());
                String url = components.get(pos).getValue().getGoodsWaterfallList().get(0).getImgUrl();
                Glide.with(BeautyMallConfig.mApplication).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imLeftIcon);
                if (BeautyMallConfig.mApplication != null) {
                    tvLeftTitle.setText(components.get(pos).getValue().getGoodsWaterfallList().get(0).getGoodsName());
                }
                if (components.get(pos).getValue().getGoodsWaterfallList().get(0).getRmb() != 0.0) {
                    if (components.get(pos).getValue().getGoodsWaterfallList().get(0).getCredirValue() != 0) {
                        tvLeftPrice.setText("¥" + rmb + "+" + components.get(pos).getValue().getGoodsWaterfallList().get(0).getCredirValue() + "积分");
                    } else {
                        tvLeftPrice.setText("¥" + rmb);
                    }
                } else {
                    tvLeftPrice.setText(components.get(pos).getValue().getGoodsWaterfallList().get(0).getCredirValue() + "积分");
                }
            }
        }
    }

    /**
     * Shows each shown item's sold-out label when its goodsStatus is 5 and hides it otherwise.
     * With one item the right label is not touched.
     */
    private void bindSoldOutStatus(CommonViewHolder holder, int pos) {
        List<ProjectDetailsBean.DataBean.ComponentBean.ValueBean.GoodsWaterfallList> goodsWaterfallList
                = components.get(pos).getValue().getGoodsWaterfallList();
        if (goodsWaterfallList == null || goodsWaterfallList.isEmpty()) return;
        TextView rightSoldOut = (TextView) holder.findView(R.id.right_sold_out_project);
        TextView leftSoldOut = (TextView) holder.findView(R.id.left_sold_out_project);
        leftSoldOut.setVisibility(goodsWaterfallList.get(0).getGoodsStatus() == 5 ? View.VISIBLE : View.GONE);
        if (goodsWaterfallList.size()>1) rightSoldOut.setVisibility(goodsWaterfallList.get(1).getGoodsStatus() == 5 ?
                View.VISIBLE : View.GONE);
        Log.i("今晚打老虎", "initSoldOut: " + goodsWaterfallList.get(0).getGoodsStatus() + "\t\tVISIBLE:>>>" + (leftSoldOut.getVisibility() == View.VISIBLE));
    }

    /**
     * Binds a single goods-link row: image, name, sold-out label for goodsStatus 5, and price. The
     * first call records this row's root view in firstGoodsLinkView and sets firstGoodsLinkBound,
     * and later binds leave both as they are.
     */
    private void bindGoodsLink(CommonViewHolder holder, int pos) {
        if (!firstGoodsLinkBound) {
            firstGoodsLinkBound = true;
            firstGoodsLinkView = holder.getRootView();
        }

        ImageView imIcon = (ImageView) holder.findView(R.id.im_project_detail_item_goodsLink_icon);
        TextView soldOut = (TextView) holder.findView(R.id.single_goods_item_sold_out_two);
        TextView tvTitle = (TextView) holder.findView(R.id.tv_project_detail_item_goodsLink_title);
        TextView tvPrice = (TextView) holder.findView(R.id.tv_project_detail_item_goodsLink_price);
        if (components.get(pos).getValue().getImgUrl() != null && BeautyMallConfig.mApplication != null) {
            String imgUrl = components.get(pos).getValue().getImgUrl();
            Glide.with(BeautyMallConfig.mApplication).load(imgUrl).into(imIcon);
        }
        if (components.get(pos).getValue().getGoodsName() != null) {
            tvTitle.setText(components.get(pos).getValue().getGoodsName());
        }
        String rmb = priceFormat.format(components.get(pos).getValue().getRmb());
        soldOut.setVisibility(components.get(pos).getValue().getGoodsStatus() == 5 ? View.VISIBLE : View.GONE);
        // Credits are tested first here. Credits 300 with cash 12.5 give "¥12.50+300积分", and
        // credits 300 with cash 0 give "300积分". Zero credits always show cash, even "¥0.00".
        if (components.get(pos).getValue().getCreditValue() != 0) {
            if (components.get(pos).getValue().getRmb() != 0.0) {
                tvPrice.setText("¥" + rmb + "+" + components.get(pos).getValue().getCreditValue() + "积分");
            } else {
                tvPrice.setText(components.get(pos).getValue().getCreditValue() + "积分");
            }
        } else {
            tvPrice.setText("¥" + rmb);
        }
    }

    /**
     * Fixes the image width to the R.dimen.x664 dimension and scales the height by the same ratio.
     * With that dimension at 664 px, a 332 x 500 image gives ratio 2.0 and height 1000. URLs
     * ending in ".gif" load as an animated GIF with the source data cached on disk. Other URLs
     * load as a bitmap into a BitmapImageViewTarget whose onResourceReady sets the bitmap without
     * calling the superclass, so the glideAnimation argument is not used.
     */
    private void bindImage(CommonViewHolder holder, int pos) {
        final ImageView imImage = (ImageView) holder.findView(R.id.tv_project_detail_item_image);
        double imgHeight = components.get(pos).getValue().getHeight();
        double imgWidth = components.get(pos).getValue().getWidth();
        if (!(imgHeight == 0 || imgWidth == 0)) {
            double ratio = (double) context.getResources().getDimension(R.dimen.x664) / imgWidth;
            int height = (int) (imgHeight * ratio);
            ViewGroup.LayoutParams param = imImage.getLayoutParams();
            param.width = (int) context.getResources().getDimension(R.dimen.x664);
            param.height = height;
            imImage.setLayoutParams(param);
        }
        if (components.get(pos).getValue().getImgUrl() != null) {
            String imgUrl = components.get(pos).getValue().getImgUrl();
            if (BeautyMallConfig.mApplication != null) {
                // The check is case-sensitive, so ".GIF", or a query after the extension, takes
                // the bitmap path.
                if (imgUrl.endsWith(".gif")) {
                    Glide.with(BeautyMallConfig.mApplication)
                            .load(imgUrl)
                            .asGif()
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .into(imImage);
                } else {
                    Glide.with(BeautyMallConfig.mApplication)
                            .load(imgUrl)
                            .asBitmap()
                            .into(new BitmapImageViewTarget(imImage) {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    showBitmap(resource, glideAnimation);
                                }

                                public void showBitmap(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                    imImage.setImageBitmap(bitmap);
                                }
                            });
                }
            }
        }
    }

    /**
     * Receives the whole recommended-topic list and the index of the tapped tile.
     */
    public interface OnTopicClickListener {
        void onTopicClick(List<ProjectDetailsBean.DataBean.ComponentBean.ValueBean.RecommendTopicList> list,int pos);
    }


    /**
     * Fills a horizontal row of recommended-topic tiles, one per topic, after removing the tiles
     * from the row's previous bind. The first tile gets only a left x28 margin, middle tiles a
     * left x20, and the last tile a left x20 and a right x28. With a single topic the first-tile
     * case wins, so that tile has no right margin.
     */
    private void bindRecommendTopics(CommonViewHolder holder, int pos) {
        imageUrls.clear();
        if (components.get(pos).getValue().getRecommendTopicList() != null &&
                components.get(pos).getValue().getRecommendTopicList().size() > 0) {
            int size = components.get(pos).getValue().getRecommendTopicList().size();
            for (int i = 0; i < size; i++) {
                imageUrls.add(components.get(pos).getValue().getRecommendTopicList().get(i).getImgurl());
            }

            final List<ProjectDetailsBean.DataBean.ComponentBean.ValueBean.RecommendTopicList> recommendTopicList = components.get(pos).getValue().getRecommendTopicList();
            LinearLayout moreContainer = (LinearLayout) holder.findView(R.id.project_details_item_more_containor);
            moreContainer.removeAllViews();
            for (int i = 0; i < imageUrls.size(); i++) {
                // Inflated without a parent. addView below supplies the LinearLayout params that
                // are then cast and edited.
                View inflate = inflater.inflate(R.layout.more_item_bm, null);
                ImageView imageView = (ImageView) inflate.findViewById(R.id.project_details_item_more_item);
                if (BeautyMallConfig.mApplication != null) {
                    Glide.with(BeautyMallConfig.mApplication).load(imageUrls.get(i)).into(imageView);
                }
                moreContainer.addView(inflate);
                LinearLayout.LayoutParams moreParams = (LinearLayout.LayoutParams) inflate.getLayoutParams();
                if (i == 0) {
                    moreParams.setMargins((int) context.getResources().getDimension(R.dimen.x28), 0, 0, 0);
                } else if (i == imageUrls.size() - 1) {
                    moreParams.setMargins((int) context.getResources().getDimension(R.dimen.x20),
                            0, (int) context.getResources().getDimension(R.dimen.x28), 0);
                } else {
                    moreParams.setMargins((int) context.getResources().getDimension(R.dimen.x20), 0, 0, 0);
                }
                inflate.setLayoutParams(moreParams);
                final int finalI = i;
                // The listener holds this row's list and tile index rather than the shared
                // imageUrls. A later bind that clears imageUrls therefore does not change what a
                // tap reports.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //点击专题跳转到详情
                        topicClickListener.onTopicClick(recommendTopicList, finalI);
                    }
                });
            }
        }
    }

    //两个商品的点击监听事件
    private class ChildClickListener implements View.OnClickListener {
        /**
         * Forwards a tap on one side of a two-column goods row to the count listener, with the row
         * position and side code fixed at bind time.
         */
        OnCountChangeListener itemClickListener;
        int position;
        int viewType;

        private ChildClickListener(OnCountChangeListener itemClickListener, int pos, int viewType) {
            this.itemClickListener = itemClickListener;
            this.position = pos;
            this.viewType = viewType;
        }

        @Override
        public void onClick(View view) {
            // The position is the one captured when the row was bound. It changes only when the
            // row is bound again.
            itemClickListener.onCountChanged(position, viewType);
        }
    }

    @Override
    public int getItemCount() {
        // One extra item for the footer row. A null list yields 0, so there is no footer either.
        return components == null ? 0 : components.size() + 1;
    }
}
