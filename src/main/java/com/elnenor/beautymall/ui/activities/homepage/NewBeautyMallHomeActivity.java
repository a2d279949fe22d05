/*
 * Builds the mall home screen from a signed home-page request, turning each level-one block of the
 * response into a typed list item chosen by its type code and showing the result in a two-column
 * grid through a MultiTypeAdapter. The items list and the last good response (homePageBean) are
 * shared state: every item keeps the level-one index it came from, and clicks come back through
 * onItemClick as (one, two) indices into that same response. The page reloads on pull-to-refresh
 * and on onRestart, and refreshes the cart badge on each onResume. A dismissible notice strip,
 * remembered by notice version, and a one-time pair of chained hint bubbles are driven by each
 * successful load.
 */
package com.elnenor.beautymall.ui.activities.homepage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnenor.beautymall.BeautyMallConfig;
import com.elnenor.beautymall.R;
import com.elnenor.beautymall.bean.beauty_mall.ShoppingBagNumBean;
import com.elnenor.beautymall.bean.homepage.BannerBean;
import com.elnenor.beautymall.bean.homepage.DoubleBean;
import com.elnenor.beautymall.bean.homepage.FlashSaleBean;
import com.elnenor.beautymall.bean.homepage.HomePageBean;
import com.elnenor.beautymall.bean.homepage.ProjectBean;
import com.elnenor.beautymall.commutils.BMCheckNewTopic;
import com.elnenor.beautymall.constant.BeautyUser;
import com.elnenor.beautymall.constant.KeyConstant;
import com.elnenor.beautymall.http.RetrofitManager;
import com.elnenor.beautymall.ui.activities.BMInnerWebActivity;
import com.elnenor.beautymall.ui.activities.BeautyMallBaseActivity;
import com.elnenor.beautymall.ui.activities.BeautyMallHomePageActivity;
import com.elnenor.beautymall.ui.activities.CouponCenterActivity;
import com.elnenor.beautymall.ui.activities.MyOrderActivity;
import com.elnenor.beautymall.ui.activities.ProjectDetailsActivity;
import com.elnenor.beautymall.ui.activities.ShoppingBagActivity;
import com.elnenor.beautymall.ui.activities.goodsDetails.GoodsDetailsActivity;
import com.elnenor.beautymall.ui.activities.homepage.items.BannerItem;
import com.elnenor.beautymall.ui.activities.homepage.items.BannerItemViewProvider;
import com.elnenor.beautymall.ui.activities.homepage.items.DoubleImageItem;
import com.elnenor.beautymall.ui.activities.homepage.items.DoubleImageItemViewProvider;
import com.elnenor.beautymall.ui.activities.homepage.items.EmptyItem;
import com.elnenor.beautymall.ui.activities.homepage.items.EmptyItemViewProvider;
import com.elnenor.beautymall.ui.activities.homepage.items.FlashSaleItem;
import com.elnenor.beautymall.ui.activities.homepage.items.FlashSaleSectionProvider;
import com.elnenor.beautymall.ui.activities.homepage.items.FooterItem;
import com.elnenor.beautymall.ui.activities.homepage.items.FooterProvider;
import com.elnenor.beautymall.ui.activities.homepage.items.GoodsItem;
import com.elnenor.beautymall.ui.activities.homepage.items.GoodsSectionProvider;
import com.elnenor.beautymall.ui.activities.homepage.items.ImageBinder;
import com.elnenor.beautymall.ui.activities.homepage.items.ProjectImageItem;
import com.elnenor.beautymall.ui.activities.homepage.items.ProjectImageProvider;
import com.elnenor.beautymall.ui.activities.homepage.items.ProjectItem;
import com.elnenor.beautymall.ui.activities.homepage.items.ProjectItemViewProvider;
import com.elnenor.beautymall.ui.activities.homepage.items.SingleImageItem;
import com.elnenor.beautymall.ui.activities.homepage.items.SingleImageProvider;
import com.elnenor.beautymall.ui.activities.homepage.items.TextItem;
import com.elnenor.beautymall.ui.activities.homepage.items.TitleBinder;
import com.elnenor.beautymall.ui.activities.homepage.items.TitleItem;
import com.elnenor.beautymall.utils.ActivityNavigator;
import com.elnenor.beautymall.utils.ClickUtils;
import com.elnenor.beautymall.utils.EventTracker;
import com.elnenor.beautymall.utils.LogUtils2;
import com.elnenor.beautymall.utils.SignUtils;
import com.elnenor.beautymall.utils.SpUtils;
import com.elnenor.beautymall.utils.ToastUtils2;
import com.elnenor.beautymall.views.AlphaImageView;
import com.elnenor.janelogin.AlphaTextView;
import com.elnenor.beautymall.views.BlurOverlay;
import com.elnenor.beautymall.views.ErrorLayout;
import com.elnenor.beautymall.views.InflatedPopupWindow;
import com.elnenor.beautymall.views.irecyclerview.IRecyclerView;
import com.elnenor.beautymall.views.irecyclerview.RefreshListener;
import com.elnenor.hzbeautycommonlib.Statistics.BaseEvent;
import com.elnenor.hzbeautycommonlib.Statistics.BeautyMall.IMallStatistics;
import com.elnenor.janelogin.JaneLoginCall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.drakeet.multitype.Item;
import me.drakeet.multitype.MultiTypeAdapter;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class NewBeautyMallHomeActivity extends BeautyMallBaseActivity implements View.OnClickListener, ItemClickListener, RefreshListener, JaneLoginCall.OnLoginSuccessListener {
    public static final String TAG = NewBeautyMallHomeActivity.class.getSimpleName();

    private RelativeLayout rvContainer;
    private AlphaImageView backButton;
    private AlphaTextView rightText;
    private AlphaImageView fabButton;
    private TextView cartBadge;
    private ErrorLayout errorLayout;
    private RelativeLayout hintLayout;
    private AlphaImageView hintDelete;
    /**
     * Grid list for all home-page items; its refresh callback comes back to this activity through
     * onRefresh.
     */
    IRecyclerView recyclerView;
    MultiTypeAdapter adapter;
    /**
     * Backing list handed to the adapter in initAdapter, so the adapter reads it directly; change
     * it, then call notifyDataSetChanged, or the grid shows stale rows.
     */
    List<Item> items = new ArrayList<>();
    /**
     * Last response that had at least one level-one block; it stays null until such a load
     * succeeds. onItemClick and trackItemClick index into it with the indices stored in the items,
     * and the failure paths use it to choose between a toast and a full error layout.
     */
    private HomePageBean homePageBean;
    /**
     * Created in initRecycler before initAdapter runs, because GoodsSectionProvider receives this
     * same instance when it is registered.
     */
    private GridLayoutManager.SpanSizeLookup spanSizeLookup;
    /**
     * Confirmation overlay opened by the notice strip's delete button; its two buttons decide
     * whether closing lasts for this notice version or only while BeautyUser.isShowHomePageHint
     * stays false.
     */
    private BlurOverlay hintDialog;
    /**
     * Kept as a field so onDestroy can call releaseBanner on the same provider the adapter uses.
     */
    private BannerItemViewProvider bannerProvider;
    /**
     * First of the two first-use bubbles; built once and reused, and dismissing it opens
     * cartBubble.
     */
    private InflatedPopupWindow firstBubble;
    private InflatedPopupWindow cartBubble;

    @Override
    protected void initView() {
        // rvContainer has to be looked up before initHintDialog runs, because the overlay is built
        // with it as its parent; the recycler is set up last.
        setContentView(R.layout.activity_home_page);

        rvContainer = findViewById(R.id.home_page_rv_container);
        backButton = findViewById(R.id.im_new_home_page_back);
        backButton.setOnClickListener(this);
        rightText = findViewById(R.id.tv_new_home_page_right);
        rightText.setOnClickListener(this);
        fabButton = findViewById(R.id.im_new_home_page_fab);
        fabButton.setOnClickListener(this);
        cartBadge = findViewById(R.id.tv_home_page_angel_new);
        errorLayout = findViewById(R.id.error_layout);
        hintLayout = findViewById(R.id.bm_home_page_hint_relative);
        hintDelete = findViewById(R.id.bm_home_page_hint_delete);
        hintDelete.setOnClickListener(this);
        initHintDialog();
        initRecycler();
    }

    private void initHintDialog() {
        // The overlay's buttons are found in its root view, not the activity layout, so their
        // clicks reach onClick with ids the activity layout does not hold.
        hintDialog = new BlurOverlay.OverlayBuilder()
                .setContext(this)
                .setLayoutId(R.layout.home_page_hint_bm)
                .setContainerId(R.id.layout_dialog_home_page_hint)
                .setParent(rvContainer)
                .build();
        View view = hintDialog.getRootView();
        AlphaTextView cancelNoHint = view.findViewById(R.id.txt_cancel_no_hint);
        cancelNoHint.setOnClickListener(this);
        AlphaTextView confirmCloseHint = view.findViewById(R.id.txt_confirm_close_hint);
        confirmCloseHint.setOnClickListener(this);
    }

    private void initRecycler() {
        recyclerView = findViewById(R.id.recycler_home_page);
        // Two spans per row: goods items take one span each so they pair up, and every other row
        // takes both.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Position equal to items.size() is one past the last list entry, a row the list
                // does not hold, and it always spans the full width, as does every position while
                // the list is empty. Example: items = [TitleItem, GoodsItem, GoodsItem,
                // FooterItem] gives spans 2, 1, 1, 2, so the two goods share a row.
                return ((position != items.size()) && (items.size() != 0)) ? (items.get(position) instanceof GoodsItem ? 1 : 2) : 2;
            }
        };
        gridLayoutManager.setSpanSizeLookup(spanSizeLookup);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setOnRefreshListener(this);
        initAdapter();
        // Posted so the refreshing state is set on the UI queue after the setup above has
        // finished, not in the middle of it.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.setRefreshing(true);
            }
        });
    }

    private void initAdapter() {
        // The adapter wraps the same items list, so later clear and add calls in loadHomePage
        // change what it shows.
        adapter = new MultiTypeAdapter(items);
        // 空白条目
        adapter.register(EmptyItem.class, new EmptyItemViewProvider());
        // Banner
        bannerProvider = new BannerItemViewProvider(this);
        adapter.register(BannerItem.class, bannerProvider);
        // 单列图
        adapter.register(SingleImageItem.class, new SingleImageProvider(this));
        // 双列图
        adapter.register(DoubleImageItem.class, new DoubleImageItemViewProvider(this));
        // 分类
        adapter.register(ProjectItem.class, new ProjectItemViewProvider(this));
        // 限时抢购
        adapter.register(FlashSaleItem.class, new FlashSaleSectionProvider(this));
        // 通栏图
        adapter.register(ProjectImageItem.class, new ProjectImageProvider(this));
        // 标题
        adapter.register(TitleItem.class, new TitleBinder(this));
        // 商品
        adapter.register(GoodsItem.class, new GoodsSectionProvider(spanSizeLookup, this));
        // 尾部
        adapter.register(FooterItem.class, new FooterProvider());
        // 图片
        adapter.register(TextItem.class, new ImageBinder());
        // All item classes are registered before the adapter is attached; an item whose class is
        // not registered here has no view provider.
        recyclerView.setIAdapter(adapter);
    }

    @Override
    protected void initData() {
        BMCheckNewTopic.browseNewTopic(this);
    }

    @Override
    protected void initListener() {
        // Registers this activity as the single global login listener; exitFinish takes the
        // registration off again.
        JaneLoginCall.getInstance().setmOnLoginSuccessListener(this);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh and onRestart both go through loadHomePage, so a reload always rebuilds
        // the whole list.
        loadHomePage();
    }


    private void loadHomePage() {
        // 配置参数准备
        long timestamp = System.currentTimeMillis();
        HashMap<String, String> map = new HashMap<>();
        map.put("channel", BeautyUser.appSourceCode);
        map.put("version", "20171027");
        map.put("timestamp", String.valueOf(timestamp));
        // The sign is computed over the string map of channel, version and timestamp, and is then
        // sent in the JSON body next to those same three fields.
        String sign = SignUtils.sign(map);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("channel", BeautyUser.appSourceCode);
            // Sent as a number in JSON while the signed map holds it as a string; the digits are
            // the same in both.
            jsonObject.put("version", 20171027);
            jsonObject.put("timestamp", timestamp);
            jsonObject.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RetrofitManager.getInstance(RetrofitManager.Status.TOPIC).requestHomePage(String.valueOf(jsonObject), new RetrofitManager.ResultCallback<HomePageBean>() {
            @Override
            public void onSuccess(Call<HomePageBean> call, Response<HomePageBean> response) {
                // The refresh spinner is stopped first, so it stops on every success callback
                // whatever the response holds.
                recyclerView.setRefreshing(false);
                // Both the HTTP status and the code inside the body must be 200; anything else
                // goes to the else branch below.
                if (response.code() == 200 && response.body().getCode() == 200) {
                    HomePageBean body = response.body();
                    // The error layout is cleared even when the response has no blocks; in that
                    // case the list keeps whatever it showed before and homePageBean is not
                    // replaced.
                    errorLayout.setStatus(ErrorLayout.Status.NONE);
                    if (body.getData().getLevelOneVOList() != null && body.getData().getLevelOneVOList().size() > 0) {
                        // homePageBean is replaced only at the same moment the items are rebuilt
                        // from it, so the level-one indices stored in the items always point into
                        // the response that is shown.
                        homePageBean = body;
                        showNotice();
                        showFirstBubble();
                        // 遍历首页数据来判断显示模块
                        items.clear();
                        List<HomePageBean.DataBean.LevelOneVOListBean> listBeen = homePageBean.getData().getLevelOneVOList();
                        // Loop index one is the block's level-one position; most items store it so
                        // a click can be mapped back to this block.
                        for (int one = 0; one < listBeen.size(); one++) {
                            HomePageBean.DataBean.LevelOneVOListBean bean = listBeen.get(one);
                            switch (bean.getType()) {
                                // Spacer block: added only when both height and background colour
                                // are present; otherwise the block yields no row.
                                case 0:
                                    // 空白
                                    if (bean.getHeight() != null && bean.getBackgroundColor() != null) {
                                        String emptyHeight = bean.getHeight();
                                        String emptyBgColor = bean.getBackgroundColor();
                                        items.add(new EmptyItem(emptyHeight, emptyBgColor));
                                    }
                                    break;
                                // Banner block: one BannerBean per level-two entry, copying image
                                // URL and name in the same order, so a banner page index equals
                                // the level-two index.
                                case 1:
                                    // Banner
                                    if (bean.getLevelTwoVOList() != null && bean.getLevelTwoVOList().size() > 0) {
                                        List<BannerBean> bannerBeens = new ArrayList<>();
                                        int size = bean.getLevelTwoVOList().size();
                                        for (int two = 0; two < size; two++) {
                                            BannerBean bannerBean = new BannerBean();
                                            bannerBean.setImageUrl(bean.getLevelTwoVOList().get(two).getImgUrl());
                                            bannerBean.setAdverName(bean.getLevelTwoVOList().get(two).getName());
                                            bannerBeens.add(bannerBean);
                                        }
                                        items.add(new BannerItem(bannerBeens, one));
                                    }
                                    break;
                                // Full-width image block: only the first level-two entry is used,
                                // for its image URL (when not null) and its id.
                                case 2:
                                    // 通栏图
                                    if (bean.getLevelTwoVOList() != null && bean.getLevelTwoVOList().size() > 0) {
                                        ProjectImageItem projectImageItem = new ProjectImageItem(one);
                                        if (bean.getLevelTwoVOList().get(0).getImgUrl() != null) {
                                            projectImageItem.setImageUrl(bean.getLevelTwoVOList().get(0).getImgUrl());
                                        }
                                        projectImageItem.setId(bean.getLevelTwoVOList().get(0).getId());
                                        items.add(projectImageItem);
                                    }
                                    break;
                                // Single image block: only the first level-two entry is used, and
                                // the target URL is taken from that entry's name field.
                                case 3:
                                    // 单列展示
                                    if (bean.getLevelTwoVOList() != null && bean.getLevelTwoVOList().size() > 0) {
                                        SingleImageItem singleImageItem = new SingleImageItem(one);
                                        if (bean.getLevelTwoVOList().get(0).getImgUrl() != null) {
                                            singleImageItem.setImageUrl(bean.getLevelTwoVOList().get(0).getImgUrl());
                                        }
                                        if (bean.getLevelTwoVOList().get(0).getName() != null) {
                                            singleImageItem.setTargetUrl(bean.getLevelTwoVOList().get(0).getName());
                                        }
                                        items.add(singleImageItem);
                                    }
                                    break;
                                // Two-image block: one DoubleBean per level-two entry, in order,
                                // holding image URL and name.
                                case 4:
                                    // 双列展示
                                    if (bean.getLevelTwoVOList() != null && bean.getLevelTwoVOList().size() > 0) {
                                        List<DoubleBean> doubleBeens = new ArrayList<>();
                                        if (bean.getLevelTwoVOList() != null) {
                                            for (int two = 0; two < bean.getLevelTwoVOList().size(); two++) {
                                                DoubleBean doubleBean = new DoubleBean();
                                                doubleBean.setImageUrl(bean.getLevelTwoVOList().get(two).getImgUrl());
                                                doubleBean.setName(bean.getLevelTwoVOList().get(two).getName());
                                                doubleBeens.add(doubleBean);
                                            }
                                        }
                                        items.add(new DoubleImageItem(doubleBeens, one));
                                    }
                                    break;
                                // Category block: only level-two entries with an image URL are
                                // kept, so a missing image drops that entry from the row.
                                case 5:
                                    // 分类
                                    if (bean.getLevelTwoVOList() != null && bean.getLevelTwoVOList().size() > 0) {
                                        List<ProjectBean> projectBeens = new ArrayList<>();
                                        for (int two = 0; two < bean.getLevelTwoVOList().size(); two++) {
                                            ProjectBean projectBean = new ProjectBean();
                                            if (bean.getLevelTwoVOList().get(two).getImgUrl() != null) {
                                                projectBean.setIamgeUrl(bean.getLevelTwoVOList().get(two).getImgUrl());
                                                projectBean.setName(bean.getLevelTwoVOList().get(two).getName());
                                                projectBeens.add(projectBean);
                                            }
                                        }
                                        items.add(new ProjectItem(projectBeens, one));
                                    }
                                    break;
                                // Flash-sale block: shown only when its activityStatus is 2 and it
                                // has at least one level-two entry; any other status leaves it out
                                // of the list.
                                case 6:
                                    // 限时抢购
                                    int activityStatus = listBeen.get(one).getActivityStatus();
                                    if ((activityStatus == 2) && bean.getLevelTwoVOList() != null && bean.getLevelTwoVOList().size() > 0) {
                                        List<FlashSaleBean> flashSaleBeens = new ArrayList<>();
                                        for (int two = 0; two < bean.getLevelTwoVOList().size(); two++) {
                                            FlashSaleBean flashSaleBean = new FlashSaleBean();
                                            String imgUrl = bean.getLevelTwoVOList().get(two).getImgUrl();
                                            flashSaleBean.setImageUrl(imgUrl);
                                            // Prices are turned into strings with String.valueOf,
                                            // so the bean holds the plain number text of the
                                            // response value.
                                            String showMoney = String.valueOf(bean.getLevelTwoVOList().get(two).getShowMoney());
                                            flashSaleBean.setPrice(showMoney);
                                            String marketPrice = String.valueOf(bean.getLevelTwoVOList().get(two).getMarketPrice());
                                            flashSaleBean.setOldPrice(marketPrice);
                                            long goodsId = bean.getLevelTwoVOList().get(two).getId();
                                            flashSaleBean.setGoodsId(goodsId);
                                            // 添加积分
                                            int showCredit = bean.getLevelTwoVOList().get(two).getShowCredit();
                                            flashSaleBean.setCredit(showCredit);
                                            int goodsStatus = bean.getLevelTwoVOList().get(two).getGoodsStatus();
                                            flashSaleBean.setGoodsStatus(goodsStatus);
                                            flashSaleBeens.add(flashSaleBean);
                                        }
                                        // The remaining time is added to the local clock to get an
                                        // absolute end time, treating it as milliseconds. Example:
                                        // remainTime 90000 received at clock time T gives endTime
                                        // T + 90000, so the countdown ends 90 seconds after the
                                        // response arrived.
                                        long time = bean.getRemainTime();
                                        long meTime = System.currentTimeMillis();
                                        long endTime = time + meTime;
                                        long activityId = bean.getActivityId();
                                        FlashSaleItem flashSaleItem = new FlashSaleItem(flashSaleBeens, endTime, activityId, one);
                                        items.add(flashSaleItem);
                                    }
                                    break;
                                // Goods list block: every level-two entry becomes its own
                                // GoodsItem, each taking one grid span, so they fill the grid two
                                // per row.
                                case 7:
                                    // 双列列表
                                    if (bean.getLevelTwoVOList() != null && bean.getLevelTwoVOList().size() > 0) {
                                        // Read before the goods are added, so section is the list
                                        // position of this block's first goods item. Example: with
                                        // 5 items already in the list, the goods sit at positions
                                        // 5, 6, 7 and so on and all carry section 5.
                                        int section = items.size();
                                        for (int two = 0; two < bean.getLevelTwoVOList().size(); two++) {
                                            GoodsItem goodsItem = new GoodsItem(section, one, two);
                                            goodsItem.setName(bean.getLevelTwoVOList().get(two).getName());
                                            goodsItem.setImageUrl(bean.getLevelTwoVOList().get(two).getImgUrl());
                                            goodsItem.setMarketPrice(bean.getLevelTwoVOList().get(two).getMarketPrice());
                                            goodsItem.setShowMoney(bean.getLevelTwoVOList().get(two).getShowMoney());
                                            goodsItem.setShowCredit(bean.getLevelTwoVOList().get(two).getShowCredit());
                                            goodsItem.setCornerText(bean.getLevelTwoVOList().get(two).getCornerFlagTextEI());
                                            goodsItem.setCornerColor(bean.getLevelTwoVOList().get(two).getBackGroundColorEI());
                                            goodsItem.setGoodsStatus(bean.getLevelTwoVOList().get(two).getGoodsStatus());
                                            goodsItem.setGoodsId(bean.getLevelTwoVOList().get(two).getId());
                                            items.add(goodsItem);
                                        }
                                    }
                                    break;
                                // Title block: the first level-two entry's name becomes the title;
                                // a missing list or a null name adds no row.
                                case 8:
                                    String name = (bean.getLevelTwoVOList() != null && bean.getLevelTwoVOList().size() > 0) ? bean.getLevelTwoVOList().get(0).getName() : null;
                                    if (name != null) {
                                        TitleItem titleItem = new TitleItem(name, one);
                                        items.add(titleItem);
                                    }
                                    break;
                                // This block needs a non-null first entry with an image URL; the
                                // URL is wrapped in a TextItem, which the adapter draws with
                                // ImageBinder.
                                case 9:
                                    if (bean.getLevelTwoVOList() != null && bean.getLevelTwoVOList().size() > 0 && bean.getLevelTwoVOList().get(0) != null && bean.getLevelTwoVOList().get(0).getImgUrl() != null) {
                                        TextItem textItem = new TextItem(bean.getLevelTwoVOList().get(0).getImgUrl());
                                        items.add(textItem);
                                    }
                                    break;
                                // Unknown type codes add no row.
                                default:
                                    break;

                            }
                        }
                        // The footer is always appended last, after all blocks, whatever types
                        // they had.
                        items.add(new FooterItem());
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // With a page already shown, the failure only raises a toast and the old
                    // content stays; with nothing loaded yet, the full failure layout is shown.
                    if (homePageBean != null && homePageBean.getData().getLevelOneVOList() != null) {
                        ToastUtils2.showOfflineToast(getApplication(), getString(R.string.bm_loading_failed));
                    } else {
                        errorLayout.setStatus(ErrorLayout.Status.FAILURE);
                    }
                }
            }

            @Override
            public void onError(Call<HomePageBean> call, Throwable t) {
                recyclerView.setRefreshing(false);
                // Network error: the same split as above, but the layout state shown is NONET.
                if (homePageBean != null && homePageBean.getData().getLevelOneVOList() != null) {
                    ToastUtils2.showOfflineToast(getApplication(), getString(R.string.bm_loading_err_no_internet_));
                } else {
                    errorLayout.setStatus(ErrorLayout.Status.NONET);
                }
            }
        });
    }

    /**
     * Notice strip logic: the stored "isShow_hint" value is the last notice version shown (default
     * "-100"), and "isShow_hint_boo" says whether that version may still be shown (default true).
     * A notice text of "-1" is handled like a missing notice and never shown.
     */
    private void showNotice() {
        final HomePageBean.DataBean dataBean = homePageBean.getData();
        final TextView hintText = hintLayout.findViewById(R.id.home_page_hint_marqueeText);
        String lastVersion = (String) SpUtils.getValue(BeautyMallConfig.mApplication, "isShow_hint", "-100");
        boolean isShow = (boolean) SpUtils.getValue(BeautyMallConfig.mApplication, "isShow_hint_boo", true);
        // Same version as last time: shown only if the user has not turned it off for this version
        // (stored flag) and BeautyUser.isShowHomePageHint is still true.
        if (dataBean.getNoticeInfoVersion() != null && dataBean.getNoticeInfoVersion().equals(lastVersion)) {
            if (isShow && BeautyUser.isShowHomePageHint && dataBean.getNoticeInfo() != null && !dataBean.getNoticeInfo().equals("-1")) {
                hintLayout.setVisibility(View.VISIBLE);
                hintText.setText(dataBean.getNoticeInfo());
                // The marquee is switched on one second after the text is set, with a repeat limit
                // of -1 so it keeps scrolling.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hintText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                        hintText.setHorizontallyScrolling(true);
                        hintText.setMarqueeRepeatLimit(-1);
                    }
                }, 1000);
            }
        } else {
            // New or different version: shown whenever there is notice text; if there is none,
            // nothing is stored, so the next load still sees a different version.
            if (dataBean.getNoticeInfo() != null && !dataBean.getNoticeInfo().equals("-1")) {
                hintLayout.setVisibility(View.VISIBLE);
                hintText.setText(dataBean.getNoticeInfo());
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hintText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                        hintText.setHorizontallyScrolling(true);
                        hintText.setMarqueeRepeatLimit(-1);
                    }
                }, 1000);
                // Remembering the new version and setting both flags back to true makes an earlier
                // close apply only to the old version.
                SpUtils.putValue(BeautyMallConfig.mApplication, "isShow_hint", dataBean.getNoticeInfoVersion());
                BeautyUser.isShowHomePageHint = true;
                SpUtils.putValue(BeautyMallConfig.mApplication, "isShow_hint_boo", true);
            }
        }
    }

    /**
     * Runs on each successful non-empty load, so the first bubble shows again on every reload
     * until the flag is cleared in showCartBubble.
     */
    private void showFirstBubble() {
        boolean isFirstInNewHome = (boolean) SpUtils.getValue(BeautyMallConfig.mApplication, "isFirstInNewHome", true);
        // No popup is shown while the activity is finishing.
        if (!isFinishing()) {
            if (isFirstInNewHome) {
                if (firstBubble == null) {
                    firstBubble = new InflatedPopupWindow(this, R.layout.bubbles_home_page_1);
                    firstBubble.setBackgroundDrawable(getResources().getDrawable(R.drawable.bm_trips_order));
                    firstBubble.setAnimationStyle(R.style.bubble_pop_second);
                    // Chains the hints: dismissing the first bubble opens the cart bubble next to
                    // the cart button.
                    firstBubble.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            showCartBubble();
                        }
                    });
                }
                // Anchored under the title bar view rl_home_page, shifted right by the x470
                // dimension and up by the x14 dimension.
                firstBubble.showAsDropDown(findViewById(R.id.rl_home_page), (int) getResources().getDimension(R.dimen.x470), -(int) getResources().getDimension(R.dimen.x14));
            }
        }
    }

    private void showCartBubble() {
        if (cartBubble == null) {
            cartBubble = new InflatedPopupWindow(this, R.layout.bubbles_home_page_1);
            cartBubble.setBackgroundDrawable(getResources().getDrawable(R.drawable.bm_trips_cart));
            cartBubble.setAnimationStyle(R.style.bubble_pop_third);
        }
        // Anchored to the cart button and shifted up by the x228 dimension, so the bubble sits
        // above it.
        cartBubble.showAsDropDown(
                fabButton, -(int) getResources().getDimension(R.dimen.x16), -(int) getResources().getDimension(R.dimen.x228));
        // The first-use flag is cleared only here, so it stays set until the first bubble has been
        // dismissed and this bubble shown.
        SpUtils.putValue(BeautyMallConfig.mApplication, "isFirstInNewHome", false);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.im_new_home_page_back) {
            exitFinish();
        } else if (id == R.id.tv_new_home_page_right) {
            // ClickUtils.isValidClick gates this tap; when it returns false, neither the event nor
            // the navigation happens.
            if (ClickUtils.isValidClick()) {
                // 埋点
                EventTracker.postMallEvent(IMallStatistics.STAT_LABEL_HOME_ORDER, IMallStatistics.STAT_ID_HOME_ORDER);
                // goToActivityWithLogin is used for both orders and the cart, so those screens
                // open through the login-aware navigator rather than startActivity.
                ActivityNavigator.goToActivityWithLogin(this, MyOrderActivity.class);
            }
        } else if (id == R.id.im_new_home_page_fab) {
            if (ClickUtils.isValidClick()) {
                ActivityNavigator.goToActivityWithLogin(this, ShoppingBagActivity.class);
            }
        } else if (id == R.id.bm_home_page_hint_delete) {
            // The delete button on the notice strip does not close it directly; it opens the
            // overlay, whose two buttons are handled below.
            hintDialog.showOverActivity(this);
        } else if (id == R.id.txt_cancel_no_hint) {
            // This button hides the strip and, when the notice has a version, stores false in
            // "isShow_hint_boo", so showNotice keeps this version hidden on later loads until a
            // different version arrives.
            hintDialog.hide();
            hintLayout.setVisibility(View.GONE);
            EventTracker.trackElementClick("P210_B01_M80_P01_L1_F03");
            if (homePageBean.getData().getNoticeInfoVersion() != null) {
                SpUtils.putValue(BeautyMallConfig.mApplication, "isShow_hint_boo", false);
            }
        } else if (id == R.id.txt_confirm_close_hint) {
            // This button hides the strip and clears BeautyUser.isShowHomePageHint, which
            // showNotice checks for a repeated version; nothing is written to preferences here.
            hintLayout.setVisibility(View.GONE);
            EventTracker.trackElementClick("P210_B01_M80_P01_L1_F04");
            BeautyUser.isShowHomePageHint = false;
            hintDialog.hide();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cart count is requested only when a user id is set; otherwise the badge keeps its
        // current state.
        if (!TextUtils.isEmpty(BeautyUser.userId)) {
            loadShoppingBagCount();
        }
        // 埋点
        EventTracker.postMallEvent(IMallStatistics.STAT_LABEL_HOME_TOTAL, IMallStatistics.STAT_ID_HOME_TOTAL);
        EventTracker.postPageEvent(BaseEvent.Action.START, "福利社", this, BaseEvent.PagerProperty.FRAGMENT);
        EventTracker.trackScreenView("P210_B01_M80_P01_L1");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to this activity from another screen reloads the whole page.
        loadHomePage();
    }

    /**
     * Fetches the cart count with the same signing scheme as loadHomePage (user id, channel and
     * timestamp) and sizes the badge to fit the number.
     */
    private void loadShoppingBagCount() {
        long timestamp = System.currentTimeMillis();
        String timestamp2str = String.valueOf(timestamp);
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", BeautyUser.userId);
        map.put("appChannel", BeautyUser.appSourceCode);
        map.put("timestamp", timestamp2str);
        String sign = SignUtils.sign(map);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", BeautyUser.userId);
            jsonObject.put("timestamp", timestamp2str);
            jsonObject.put("appChannel", BeautyUser.appSourceCode);
            jsonObject.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils2.debug(TAG, "jsonObject===>>>" + jsonObject);
        RetrofitManager.getInstance(RetrofitManager.Status.SHOPCENTER).requestShoppingBagNum(String.valueOf(jsonObject), new RetrofitManager.ResultCallback<ShoppingBagNumBean>() {
            @Override
            public void onSuccess(Call<ShoppingBagNumBean> call, Response<ShoppingBagNumBean> response) {
                ShoppingBagNumBean resultBean = response.body();
                if (response.code() == 200 && resultBean.getCode() == 200) {
                    // 0 hides the badge; 1 to 9 uses a square x28 by x28 badge; every other value
                    // uses a wider x36 by x28 badge, so two or more digits fit. Example: 12 takes
                    // the wide badge and shows "12".
                    if (resultBean.getData() == 0) {
                        cartBadge.setVisibility(View.GONE);
                    } else if (resultBean.getData() > 0 && resultBean.getData() < 10) {
                        ViewGroup.LayoutParams params = cartBadge.getLayoutParams();
                        params.width = (int) getResources().getDimension(R.dimen.x28);
                        params.height = (int) getResources().getDimension(R.dimen.x28);
                        cartBadge.setLayoutParams(params);
                        cartBadge.setVisibility(View.VISIBLE);
                        cartBadge.setText(String.valueOf(resultBean.getData()));
                        Log.i(TAG, "onSuccess: " + resultBean.getData());
                    } else {
                        ViewGroup.LayoutParams params = cartBadge.getLayoutParams();
                        params.width = (int) getResources().getDimension(R.dimen.x36);
                        params.height = (int) getResources().getDimension(R.dimen.x28);
                        cartBadge.setLayoutParams(params);
                        cartBadge.setVisibility(View.VISIBLE);
                        cartBadge.setText(String.valueOf(resultBean.getData()));
                    }
                }
            }

            // Failures are ignored and the badge keeps its previous state.
            @Override
            public void onError(Call<ShoppingBagNumBean> call, Throwable t) {
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 埋点
        EventTracker.postPageEvent(BaseEvent.Action.END, "福利社", this, BaseEvent.PagerProperty.FRAGMENT);
    }

    /**
     * one and two are the level-one and level-two indices stored in the clicked item and are read
     * against homePageBean, the response the list was built from.
     */
    @Override
    public void onItemClick(int one, int two) {
        if (homePageBean.getData().getLevelOneVOList().get(one) != null) {
            if (homePageBean.getData().getLevelOneVOList().get(one).getLevelTwoVOList().get(two) != null) {
                // The click is tracked before the isLink check, so entries that are not links are
                // still tracked.
                trackItemClick(one, two);
                final HomePageBean.DataBean.LevelOneVOListBean.LevelTwoVOListBean vo = homePageBean.getData().getLevelOneVOList().get(one).getLevelTwoVOList().get(two);
                int type = vo.getUrlType();
                // Only entries with isLink 1 navigate; urlType then picks the target, and url
                // types not listed below do nothing.
                if (vo.getIsLink() == 1) {
                    Bundle bundle = new Bundle();
                    String urlString;
                    switch (type) {
                        case 0:
                            // 入口直接进入商城
                            goToActivity(BeautyMallHomePageActivity.class, new Bundle());
                            EventTracker.trackElementClick("P210_B01_M80_P01_L1_F05");
                            break;
                        case 1:
                            // 专题
                            urlString = vo.getUrl();
                            if (urlString != null) {
                                // For topics and goods the url field carries a numeric id, parsed
                                // with Long.parseLong and passed in the bundle under "topicId" or
                                // "goodsId".
                                long topicId = Long.parseLong(urlString);
                                bundle.putLong("topicId", topicId);
                                goToActivity(ProjectDetailsActivity.class, bundle);
                            }
                            break;
                        case 2:
                            // 商品
                            urlString = vo.getUrl();
                            if (urlString != null) {
                                long goodsId = Long.parseLong(urlString);
                                bundle.putLong("goodsId", goodsId);
                                goToActivity(GoodsDetailsActivity.class, bundle);
                            }
                            break;
                        case 3:
                            // 内部网页
                            if (vo.getUrl() != null) {
                                Intent intent = new Intent(this, BMInnerWebActivity.class);
                                intent.putExtra(KeyConstant.KEY_BM_2TAOBAO, vo.getUrl());
                                startActivity(intent);
                            }
                            break;
                        case 4:
                            // 优惠券
                            if (!TextUtils.isEmpty(BeautyUser.userId)) {
                                goToActivity(CouponCenterActivity.class, bundle);
                            } else {
                                ActivityNavigator.launchBlurredLogin(this);
                            }
                            break;
                        case 999:
                            // Type 999 branches on linkTargetEI: "1" opens the url in the in-app
                            // web screen, "2" hands it to the system with ACTION_VIEW, and any
                            // other value does nothing.
                            if (vo.getLinkTargetEI() != null) {
                                if (vo.getLinkTargetEI().equals("1")) {
                                    Intent intent = new Intent(this, BMInnerWebActivity.class);
                                    intent.putExtra(KeyConstant.KEY_BM_2TAOBAO, vo.getUrl());
                                    startActivity(intent);
                                } else if (vo.getLinkTargetEI().equals("2")) {
                                    if (vo.getUrl() != null) {
                                        Intent nullIntent = new Intent();
                                        nullIntent.setAction("android.intent.action.VIEW");
                                        Uri uri = Uri.parse(vo.getUrl());
                                        nullIntent.setData(uri);
                                        // startActivity throws when no installed app can handle
                                        // the URI; the exception is logged and the click does
                                        // nothing.
                                        try {
                                            startActivity(nullIntent);
                                        } catch (Exception e) {
                                            LogUtils2.debug(TAG, "where: " + e.getMessage());
                                        }
                                    }
                                }
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Reports the click under an event name chosen by the level-one block type: types 1 to 8 send
     * an event, any other type sends nothing.
     */
    private void trackItemClick(int one, int two) {
        HashMap<String, Object> map = new HashMap<>();
        // Single image blocks (type 3) always report position 0 through this value; every other
        // reported type sends the level-two index two.
        int defaultSection = 0;
        int type = homePageBean.getData().getLevelOneVOList().get(one).getType();
        final HomePageBean.DataBean.LevelOneVOListBean.LevelTwoVOListBean vo = homePageBean.getData().getLevelOneVOList().get(one).getLevelTwoVOList().get(two);
        switch (type) {
            case 1:
                // Banner
                map.put("banner_name", vo.getName() == null ? "" : vo.getName());
                map.put("banner_position", String.valueOf(two));
                EventTracker.trackEvent("mall_banner_click", map);
                break;
            case 2:
                // 通栏图
                map.put("icon_name", vo.getName() == null ? "" : vo.getName());
                map.put("icon_position", String.valueOf(two));
                map.put("icon_type", "通栏图");
                EventTracker.trackEvent("mall_icon_click", map);
                break;
            case 3:
                // 单列图
                map.put("icon_name", vo.getName() == null ? "" : vo.getName());
                map.put("icon_position", String.valueOf(defaultSection));
                map.put("icon_type", "单列图");
                EventTracker.trackEvent("mall_icon_click", map);
                break;
            case 4:
                // 双列图
                map.put("icon_name", vo.getName() == null ? "" : vo.getName());
                map.put("icon_position", String.valueOf(two));
                map.put("icon_type", "双列图");
                EventTracker.trackEvent("mall_icon_click", map);
                break;
            case 5:
                // 分类
                map.put("icon_name", vo.getName() == null ? "" : vo.getName());
                map.put("icon_position", String.valueOf(two));
                map.put("icon_type", "分类");
                EventTracker.trackEvent("mall_icon_click", map);
                break;
            case 6:
                // 限时抢购
                map.put("icon_name", vo.getName() == null ? "" : vo.getName());
                map.put("icon_position", String.valueOf(two));
                map.put("icon_type", "限时抢购");
                EventTracker.trackEvent("mall_icon_click", map);
                break;
            case 7:
                // 双列列表
                map.put("icon_name", vo.getName() == null ? "" : vo.getName());
                map.put("icon_position", String.valueOf(two));
                map.put("icon_type", "双列列表");
                EventTracker.trackEvent("mall_icon_click", map);
                break;
            case 8:
                // 标题
                map.put("icon_name", vo.getName() == null ? "" : vo.getName());
                map.put("icon_position", String.valueOf(two));
                map.put("icon_type", "标题");
                EventTracker.trackEvent("mall_icon_click", map);
                break;
        }
    }

    /**
     * Stores the id from the login callback; the phone number is kept only when it has more than 4
     * characters and is otherwise cleared to null.
     */
    @Override
    public void loginSuccess(String userId, String telNumber) {
        BeautyUser.userId = userId;
        if (telNumber != null && telNumber.length() > 4) {
            BeautyUser.telNumber = telNumber;
        } else {
            BeautyUser.telNumber = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the banner provider that initAdapter created and kept in bannerProvider.
        bannerProvider.releaseBanner();
    }

    @Override
    public void exitFinish() {
        // The global login listener is cleared only when it is an instance of this activity, so a
        // listener set by another class stays in place.
        if (JaneLoginCall.getInstance().getmOnLoginSuccessListener() instanceof NewBeautyMallHomeActivity) {
            JaneLoginCall.getInstance().setmOnLoginSuccessListener(null);
        }
        super.exitFinish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
