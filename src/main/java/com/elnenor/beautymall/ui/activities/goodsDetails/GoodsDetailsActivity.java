/*
 * Shows one goods item in a pull-to-refresh list and lets the user buy it, add it to the shopping
 * bag, claim coupons or share it. loadGoodsDetail fetches the item, turns the server's countdown
 * offsets into absolute deadlines and rebuilds popBeans, one entry per SKU in the same order as
 * the SKU list. It then hands the data to GoodsDetailAdapter. popBeans, selectedIndex and buyCount
 * are shared by the bottom spec sheet, the price-text helpers, addToCart and payNow, all of which
 * index by selectedIndex. Buying or adding needs a logged-in user with a phone number of at least
 * five characters, checked locally first and then over the network. Sharing uses a
 * blurred-screenshot popup; for SMS shares, a content observer on the SMS provider shows a success
 * overlay when the provider changes within 20 seconds of the tap.
 */
package com.elnenor.beautymall.ui.activities.goodsDetails;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnenor.beautymall.BeautyMallConfig;
import com.elnenor.beautymall.R;
import com.elnenor.beautymall.adapters.BaseAdapter;
import com.elnenor.beautymall.adapters.FlowTagAdapter;
import com.elnenor.beautymall.adapters.goods.GoodsDetailAdapter;
import com.elnenor.beautymall.bean.IsBindPhoneBean;
import com.elnenor.beautymall.bean.beauty_mall.CountDownBean;
import com.elnenor.beautymall.bean.beauty_mall.CouponInGoodsBean;
import com.elnenor.beautymall.bean.beauty_mall.GoodsDetailBean;
import com.elnenor.beautymall.bean.beauty_mall.GoodsDetailPopBean;
import com.elnenor.beautymall.bean.beauty_mall.ShoppingBagNumBean;
import com.elnenor.beautymall.bean.goods.GoodsBeautyNote;
import com.elnenor.beautymall.bean.integrationBean.MyIntegrationBean;
import com.elnenor.beautymall.bean.shopbag.GoPayResponse;
import com.elnenor.beautymall.bean.shopbag.GoodsInShopBag;
import com.elnenor.beautymall.bean.shopbag.ShopBagAddGoods;
import com.elnenor.beautymall.bean.shopbag.request.GoPayRequest;
import com.elnenor.beautymall.constant.BeautyUser;
import com.elnenor.beautymall.constant.KeyConstant;
import com.elnenor.beautymall.http.RetrofitManager;
import com.elnenor.beautymall.ui.activities.BeautyMallBaseActivity;
import com.elnenor.beautymall.ui.activities.PlaceOrderActivity;
import com.elnenor.beautymall.ui.activities.ShoppingBagActivity;
import com.elnenor.beautymall.ui.activities.beautyNote.GoodsNoteActivity;
import com.elnenor.beautymall.utils.ActivityNavigator;
import com.elnenor.beautymall.utils.BackgroundAlphaSet;
import com.elnenor.beautymall.utils.BitmapCropUtils;
import com.elnenor.beautymall.utils.BitmapUtils3;
import com.elnenor.beautymall.utils.ClickUtils;
import com.elnenor.beautymall.utils.EventTracker;
import com.elnenor.beautymall.utils.LogUtils2;
import com.elnenor.beautymall.utils.ShareUtils;
import com.elnenor.beautymall.utils.SignUtils;
import com.elnenor.beautymall.utils.TimestampHolder;
import com.elnenor.beautymall.utils.ToastUtils2;
import com.elnenor.beautymall.utils.order.NoteApiClient;
import com.elnenor.beautymall.utils.order.ShopBagApiClient;
import com.elnenor.beautymall.views.AlphaImageView;
import com.elnenor.janelogin.AlphaTextView;
import com.elnenor.beautymall.views.BlurOverlay;
import com.elnenor.beautymall.views.FlowTagLayout;
import com.elnenor.beautymall.views.PhotoViewPager;
import com.elnenor.beautymall.adapters.OnItemClickListener;
import com.elnenor.beautymall.views.listener.OnTagSelectListener;
import com.elnenor.beautymall.views.irecyclerview.IRecyclerView;
import com.elnenor.beautymall.views.irecyclerview.RefreshListener;
import com.elnenor.hzbeautycommonlib.ShareValueHZCommon;
import com.elnenor.hzbeautycommonlib.Statistics.BaseEvent;
import com.elnenor.hzbeautycommonlib.Statistics.BeautyMall.IMallStatistics;
import com.elnenor.janelogin.JaneLoginCall;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.commit451.nativestackblur.NativeStackBlur;
import com.github.chrisbanes.photoview.OnViewTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.gson.Gson;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 商品详情页
 * 包含popupWindow
 * 包含PhotoViewPager
 */
public class GoodsDetailsActivity extends BeautyMallBaseActivity implements View.OnClickListener, GoodsDetailAdapter.BannerClickListener, OnItemClickListener, RefreshListener, JaneLoginCall.OnLoginSuccessListener {
    /**
     * Log tag for the LogUtils2 calls that pass it explicitly.
     */
    public static final String TAG = GoodsDetailsActivity.class.getSimpleName();
    private ImageView shareWeChatMomentIcon, shareQqIcon, shareQzoneIcon, shareWeChatIcon, shareWeiboIcon;
    private AlphaTextView shareCancelText;
    /**
     * Share sheet, rebuilt on every tap of the share button; each share-channel tap and the
     * success overlay dismiss it.
     */
    private PopupWindow sharePopup;
    /**
     * Share-success overlay, rebuilt by every showShareSuccess call; onBackPressed hides it before
     * letting the activity close.
     */
    private BlurOverlay shareSuccessDialog;
    private View shareSuccessView;// 分享成功
    private FrameLayout rootFrame;
    private String shareJumpBaseUrl;
    /**
     * Share fields are filled from the detail response only when the response value is non-null,
     * so a later response missing a field keeps the earlier value; they stay null until the first
     * successful load.
     */
    private String shareTitle, shareContent, shareImgUrl, shareJumpUrl;
    private RelativeLayout bannerLayout;
    private PhotoViewPager bannerPager;
    private LinearLayout bannerDotsLayout;
    /**
     * Blurred, tinted and cropped screenshot used as the share popup background; a new one is made
     * for every share popup, and the popup's dismiss listener recycles it.
     */
    private Bitmap blurBitmap;
    private ImageView shareMsgIcon;
    /**
     * Observer on the SMS content provider; registerSmsObserver replaces it, so at most one built
     * here is registered at a time.
     */
    private ContentObserver smsObserver;
    /**
     * Copied from the goods' isImmediately flag on each load; when true, the bottom add-to-bag
     * text and the sheet's add-to-bag button are both hidden.
     */
    private boolean immediately;
    private ImageView noExistImage;
    /**
     * Coupons from the latest successful coupon request, bound into couponPopup.
     */
    private CouponInGoodsBean.DataBean couponData;
    /**
     * Relative milliseconds until the activity ends, stored while the activity is in status 1;
     * onEnd adds the current time to it, so an offset of 3,600,000 read at time T gives an end
     * deadline of T + 3,600,000.
     */
    private long activityEndOffsetMs;//put the end countdown's end offset to this value
    /**
     * Set once the spec sheet closes with a SKU selected; after that, onEnd shows the selected
     * SKU's cost text instead of the activity-wide price.
     */
    private boolean activityPriceShown;// 是否已按所选规格设置价格
    /**
     * Two-decimal money format with at least one integer digit, so 5 becomes "5.00" and 0.5
     * becomes "0.50".
     */
    private DecimalFormat priceFormat;
    /**
     * When true, the next successful detail load calls updateActivityPrice once and clears the
     * flag.
     */
    private boolean needsActivityRefresh;

    // 弹层
    private ImageView popImage;
    /**
     * These sheet views are re-bound each time showSpecPopup inflates a new layout, so they always
     * refer to the most recently shown sheet.
     */
    private TextView selectedSpecText;
    private TextView priceText;
    private TextView remainText;
    private TextView directBuyText;
    private TextView buyCountText;
    private AlphaImageView reduceButton;
    private AlphaImageView addCountButton;
    private FlowTagLayout specTagLayout;
    private AlphaTextView popBuyNowButton;
    private AlphaTextView popAddToBagButton;
    private AlphaImageView popCloseButton;
    private ScrollView popScrollView;

    /**
     * Left pointing at the last SKU bean built by updatePopBeans; refreshPopup uses it only for
     * the goods image URL and as a "data loaded" guard.
     */
    GoodsDetailPopBean currentPopBean;
    // 标题栏
    private TextView titleText;
    private ImageView backButton;
    private ImageView rightButton;
    private TextView shoppingBagText;
    private TextView addToBagText;
    private TextView buyNowText;
    /**
     * Bag-count badge; loadCartCount hides it for zero and sizes it by the number of digits.
     */
    private TextView cartBadge;
    private LinearLayout bottomLayout;
    // 弹层
    private PopupWindow specPopup;
    private CouponPopupWindow couponPopup;
    /**
     * Error overlay, shown when the first load fails and reshaped into a "page does not exist"
     * view for deleted goods.
     */
    private RelativeLayout loadingErrLayout;
    private TextView statusText;
    private IRecyclerView recyclerView;
    private GoodsDetailAdapter goodsAdapter;
    /**
     * 商品详情信息
     */
    private GoodsDetailBean goodsDetail;
    /**
     * Read from the launching intent's "data" bundle; Bundle.getLong yields 0 when the key is
     * missing.
     */
    private long goodsId;
    /**
     * 免费积分
     */
    private String freeCredit;
    /**
     * 已选规格索引
     */
    private int selectedIndex = -1;
    /**
     * 售罄规格索引列表
     */
    private List<Integer> soldOutIndexes = new ArrayList<>();
    /**
     * Decides how a failed load is reported: the full error layout before the first success, a
     * toast afterwards.
     */
    private boolean firstLoad = true;
    private View shareView;
    /**
     * TimestampHolder value already reported as a successful SMS share, so one share tap produces
     * at most one success overlay.
     */
    private long lastShareTime = 0;
    /**
     * 弹框项目列表
     */
    List<GoodsDetailPopBean> popBeans = new ArrayList<>();
    /**
     * 购买数量
     */
    int buyCount = 1;
    /**
     * Set when the coupon row is tapped while logged out; onResume then sends one tracking event
     * once a user id is present and clears it.
     */
    private boolean fromLoginFlag = false;
    /**
     * Ensures the page-view event in loadGoodsDetail fires once per load after start or restart.
     */
    private boolean firstVisit = true;
    private String shareBaseUrl = "http://203.0.113.10:28001/services/mall/goods/preview?goodsId=";

    /**
     * Binds the title bar, bottom bar, error layout and banner viewer, and registers this activity
     * as the click listener for the tappable ones. loadGoodsDetail is reached only from onRefresh,
     * onRestart and the flash-sale end callback, so the first detail load depends on the list
     * reporting a refresh.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_goods_details_bm);
        // 标题
        titleText = (TextView) findViewById(R.id.tv_goods_detail_title);
        titleText.setOnClickListener(this);
        backButton = (ImageView) findViewById(R.id.im_goods_detail_back);
        backButton.setOnClickListener(this);
        rightButton = (ImageView) findViewById(R.id.im_goods_detail_right);
        rightButton.setOnClickListener(this);
        addToBagText = (TextView) findViewById(R.id.tv_goods_detail_add);
        addToBagText.setOnClickListener(this);
        shoppingBagText = (TextView) findViewById(R.id.tv_goods_detail_shopping_bag);
        shoppingBagText.setOnClickListener(this);
        buyNowText = (TextView) findViewById(R.id.tv_goods_detail_shopping_now);
        buyNowText.setOnClickListener(this);
        cartBadge = (TextView) findViewById(R.id.tv_goods_detail_angle);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_goods_detail_bottom);
        initRecyclerView();
        loadingErrLayout = (RelativeLayout) findViewById(R.id.rl_loading_err);
        noExistImage = (ImageView) loadingErrLayout.findViewById(R.id.im_loading_no_exist);
        statusText = (TextView) findViewById(R.id.tv_goods_detail_status);
        rootFrame = (FrameLayout) findViewById(R.id.frameLayout_goods_detail);
        bannerLayout = (RelativeLayout) findViewById(R.id.rl_banner_detail);
        bannerPager = (PhotoViewPager) findViewById(R.id.vp_banner_detail);
        bannerDotsLayout = (LinearLayout) findViewById(R.id.ll_banner_detail);
        couponPopup = new CouponPopupWindow(this);
        // Built here because onEnd (through getCostText) and updateActivityPrice format prices
        // through it or formatPrice.
        priceFormat = new DecimalFormat("######0.00");
    }

    @Override
    protected void initData() {
        // goodsId must be set before anything else runs, because every request in this class signs
        // and sends it.
        titleText.setText(R.string.bm_goods_detail_title);
        goodsId = getIntent().getBundleExtra("data").getLong("goodsId");
        LogUtils2.debug("goodsId:" + goodsId);
        // Beauty notes load independently of the detail request, so they may reach the adapter
        // before or after the goods data.
        loadNotes();
    }

    /**
     * Requests notes for this goods, passing the user id as a Long when logged in and null
     * otherwise; Long.valueOf expects a numeric id string.
     */
    private void loadNotes() {
        NoteApiClient.getInstance().requestGoodsBeautyNotes(goodsId, 3, !TextUtils.isEmpty(BeautyUser.userId) ? Long.valueOf(com.elnenor.beautymall.constant.BeautyUser.userId) : null, new NoteApiClient.NoteCallback<GoodsBeautyNote>() {
            @Override
            public void onSuccess(Call<GoodsBeautyNote> call, Response<GoodsBeautyNote> response) {
                // Notes reach the adapter only when both the HTTP status and the body code are 200
                // and the total is positive; otherwise, and on error, the list keeps its current
                // notes.
                if (response.code() == 200) {
                    if (response.body().getCode() == 200) {
                        GoodsBeautyNote noteResponse = response.body();
                        List<GoodsBeautyNote.RowsBean> rows = noteResponse.getData().getRows();
                        if (noteResponse.getData().getTotal() > 0) {
                            goodsAdapter.setBeautyNotes(rows);
                        }
                    }
                }
            }

            @Override
            public void onError(Call<GoodsBeautyNote> call, Throwable throwable) {
            }
        });
    }

    /**
     * Claims the login-success callback and wires both note entry points to GoodsNoteActivity with
     * this goodsId. A tap also passes the tapped position; the slide gesture is debounced through
     * ClickUtils, but a tap is not.
     */
    @Override
    protected void initListener() {
        JaneLoginCall.getInstance().setmOnLoginSuccessListener(this);
        goodsAdapter.setSlideListener(new GoodsDetailAdapter.SlideListener() {
            @Override
            public void onSlide() {
                if (ClickUtils.isValidClick()) {
                    Intent intent = new Intent(GoodsDetailsActivity.this, GoodsNoteActivity.class);
                    intent.putExtra("goodsIdToNote", goodsId);
                    goToActivity(intent);
                }
            }
        });
        goodsAdapter.setNoteClickListener(new GoodsDetailAdapter.NoteClickListener() {
            @Override
            public void onNoteClick(View itemView, int position) {
                Intent intent = new Intent(GoodsDetailsActivity.this, GoodsNoteActivity.class);
                intent.putExtra("goodsIdToNote", goodsId);
                intent.putExtra("clickPosition", position); // 带上点击的位置
                goToActivity(intent);
            }
        });
    }

    private void registerSmsObserver() {
        // onStart drops the previous observer, then creates and registers a new one. onDestroy,
        // goToActivity and the launch of the order page unregister the current one.
        Uri smsUri = Uri.parse("content://sms/");
        if (smsObserver != null) getContentResolver().unregisterContentObserver(smsObserver);
        smsObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                // Elapsed milliseconds since the last SMS share tap recorded in TimestampHolder.
                long flag = System.currentTimeMillis() - TimestampHolder.timestamp;
                // Example: a tap at T and a provider change at T+8000 give flag 8000 ≤ 20000, so
                // the overlay shows and lastShareTime becomes T. A second change at T+9000 finds
                // lastShareTime equal to T and is skipped; any change after T+20000 is ignored.
                if (lastShareTime != TimestampHolder.timestamp && flag <= 20000) {
                    LogUtils2.debug(TAG, "短信分享成功");
                    lastShareTime = TimestampHolder.timestamp;
                    showShareSuccess();
                }
            }
        };
        getContentResolver().registerContentObserver(smsUri, true, smsObserver);
    }

    /**
     * 初始化列表
     */
    private void initRecyclerView() {
        // Vertical list whose refresh gesture calls onRefresh on this activity.
        recyclerView = (IRecyclerView) findViewById(R.id.rv_goods_detail);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setOnRefreshListener(this);
        // The adapter starts with no data; setGoodsData fills it after each successful detail
        // load.
        goodsAdapter = new GoodsDetailAdapter(this, null);
        recyclerView.setIAdapter(goodsAdapter);
        // Posted so the refreshing state is applied after the view is attached rather than during
        // setup.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.setRefreshing(true);
            }
        });
        goodsAdapter.setClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // View type 4 is the spec row and 8 the coupon row, per their labels; other rows
                // ignore taps here.
                switch (goodsAdapter.getItemViewType(position)) {
                    case 4://商品规格
                        // The spec sheet opens from this row only for status 2 (on shelf in
                        // applyStatus's table), and with state 0 so both sheet buttons show.
                        if (goodsDetail.getData().getGoods() != null && goodsDetail.getData().getGoods().getStatus() == 2) {
                            //商品规格 选择统计
                            EventTracker.trackElementClick("P210_B01_M80_P03_L1_F01");
                            showSpecPopup(0);
                        }
                        break;

                    case 8://优惠券
                        // A logged-in tap does nothing here; coupons are requested from the count
                        // listener below.
                        if (TextUtils.isEmpty(BeautyUser.userId)) {
                            fromLoginFlag = true;
                            ActivityNavigator.launchBlurredLogin(GoodsDetailsActivity.this);
                        }
                        break;
                }
            }
        });
        goodsAdapter.setBannerClickListener(this);
        // An afterCount of 1 is the only value handled. Logged in, it requests coupons for
        // status-2 goods; logged out, it opens the login screen without setting fromLoginFlag.
        goodsAdapter.setCountListener(new BaseAdapter.OnCountChangeListener() {
            @Override
            public void onCountChanged(int preCount, int afterCount) {
                switch (afterCount) {
                    case 1:
                        // 登录成功后再请求
                        if (!TextUtils.isEmpty(BeautyUser.userId)) {
                            if (goodsDetail.getData().getGoods() != null && goodsDetail.getData().getGoods().getStatus() == 2) {
                                requestCoupons();
                            }
                        } else {
                            ActivityNavigator.launchBlurredLogin(GoodsDetailsActivity.this);
                        }
                        break;
                }
            }
        });
        // onNearEnd re-syncs the deadlines from the server. onEnd either switches a status-1
        // activity to running or, for any other status, reloads the whole item.
        goodsAdapter.setFlashSaleListener(new GoodsDetailAdapter.FlashSaleListener() {
            @Override
            public void onNearEnd() {
                refreshCountdown();
            }

            @Override
            public void onEnd() {
                DecimalFormat format = new DecimalFormat("######0.00");
                if (goodsDetail.getData().getActivityInfo() != null) {
                    // Status 1 ending means the start countdown ran out: the status becomes 2, the
                    // stored end offset becomes an absolute deadline, add-to-bag is hidden and
                    // every direct-buy amount is zeroed before updatePopBeans rebuilds the beans
                    // with activity prices.
                    if (goodsDetail.getData().getActivityInfo().getActivityStatus() == 1) {
                        goodsDetail.getData().getActivityInfo().setActivityStatus(2);
                        long endCountdown = activityEndOffsetMs + System.currentTimeMillis();
                        goodsDetail.getData().getActivityInfo().setEndCountdownMs(endCountdown);
                        addToBagText.setVisibility(View.GONE);
                        goodsDetail.getData().getGoods().setCostOnlyMoney(0);
                        // popBeans was built from getGoodsSkus(), so its size is a valid bound for
                        // both lists.
                        int skuCount = popBeans.size();
                        for (int i = 0; i < skuCount; i++) {
                            goodsDetail.getData().getGoods().getGoodsSkus().get(i).setCostOnlyMoney(0);
                            popBeans.get(i).setCostMoney_direct_buy(0);
                        }
                        updatePopBeans(goodsDetail);
                        String price = format.format(goodsDetail.getData().getActivityInfo().getActivityMoney());
                        String text;
                        // Price text choice: money and points both non-zero give money plus
                        // points; money alone gives only money; anything else gives points alone.
                        // For example, activity money 9.9 and points 100 give "¥9.90+100积分".
                        if ((goodsDetail.getData().getActivityInfo().getActivityMoney()) != 0 && goodsDetail.getData().getActivityInfo().getActivityCredit() != 0) {
                            text = "¥" + price + "+" + goodsDetail.getData().getActivityInfo().getActivityCredit() + "积分";
                        } else if ((goodsDetail.getData().getActivityInfo().getActivityMoney()) != 0) {
                            text = "¥" + price;
                        } else {
                            text = "" + goodsDetail.getData().getActivityInfo().getActivityCredit() + "积分";
                        }
                        // After a spec was chosen, getCostText reads the rebuilt bean at
                        // selectedIndex, which now carries that SKU's activity price.
                        if (activityPriceShown) {
                            goodsAdapter.setFlashPrices(getCostText(), null);
                        } else {
                            goodsAdapter.setFlashPrices(text, null);
                        }
                        // Row 1 is also the row refreshCountdown refreshes after changing
                        // deadlines.
                        goodsAdapter.notifyItemChanged(1);
                    } else {
                        // For any status other than 1, the prices are cleared and the item is
                        // fetched again.
                        goodsAdapter.resetPrices();
                        loadGoodsDetail();
                    }
                }
            }
        });
    }

    private void refreshCountdown() {
        // Fetches fresh countdown offsets for this goods and turns them into absolute deadlines.
        // OkHttp delivers the response on a worker thread, so the deadline updates and the adapter
        // notification are posted to the UI thread. A failure is ignored and the current deadlines
        // stay.
        String time = String.valueOf(System.currentTimeMillis());
        HashMap<String, String> map = new HashMap<>();
        map.put("timestamp", time);
        map.put("goodsId", String.valueOf(goodsId));
        // The signature covers exactly the timestamp and goodsId that go into the query string,
        // and the host depends on BeautyUser.isDebugModel.
        String sign = SignUtils.sign(map);
        OkHttpClient client = RetrofitManager.getInstance(RetrofitManager.Status.SHOPCENTER).getHttpClient();
        String url;
        if (BeautyUser.isDebugModel) {
            url = "http://203.0.113.10:28001/services/mall/goods/countdownMs?goodsId=" + goodsId + "&sign=" + sign + "&timestamp=" + time;
        } else {
            url = "http://goods.api.example/services/mall/goods/countdownMs?goodsId=" + goodsId + "&sign=" + sign + "&timestamp=" + time;

        }
        client.newCall(new Request.Builder().get().url(url).build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                if (response.code() == 200 && response.body() != null) {
                    // ResponseBody.string() consumes the body, so it is read once into a local.
                    String string = response.body().string();
                    final CountDownBean countDownBean = new Gson().fromJson(string,
                            CountDownBean.class);
                    if (countDownBean.getCode() == 200) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //update the start countdown
                                if (goodsDetail.getData().getActivityInfo() != null && goodsDetail.getData().getActivityInfo().getActivityStatus() == 1) {
                                    // A zero offset is skipped, so a missing value keeps the
                                    // current deadline; for example, startCountdownMs 5000 applied
                                    // at time N gives a deadline of N + 5000.
                                    if (countDownBean.getData().getStartCountdownMs() != 0)
                                        goodsDetail.getData().getActivityInfo().setStartCountdownMs(countDownBean.getData().getStartCountdownMs() + System.currentTimeMillis());
                                }
                                //update the end countdown
                                if (goodsDetail.getData().getActivityInfo() != null && goodsDetail.getData().getActivityInfo().getActivityStatus() == 2) {
                                    if (countDownBean.getData().getEndCountdownMs() != 0)
                                        goodsDetail.getData().getActivityInfo().setEndCountdownMs(countDownBean.getData().getEndCountdownMs() + System.currentTimeMillis());
                                }
                                goodsAdapter.notifyItemChanged(1);
                            }
                        });
                    }
                }
            }
        });


    }

    /**
     * 商品详情 可用优惠劵 查询
     */
    public void requestCoupons() {
        String time = String.valueOf(System.currentTimeMillis());
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", BeautyUser.userId);
        map.put("appChannel", BeautyUser.appSourceCode);
        map.put("goodsId", String.valueOf(goodsId));
        map.put("timestamp", time);
        String couponSign = SignUtils.sign(map);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", BeautyUser.userId);
            jsonObject.put("appChannel", BeautyUser.appSourceCode);
            jsonObject.put("goodsId", goodsId);
            jsonObject.put("timestamp", time);
            jsonObject.put("sign", couponSign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mWaitAnimDialog.show();
        RetrofitManager.getInstance(RetrofitManager.Status.INTEGRATION).requestCouponInGoods(String.valueOf(jsonObject), new RetrofitManager.ResultCallback<CouponInGoodsBean>() {
            @Override
            public void onSuccess(Call<CouponInGoodsBean> call, final Response<CouponInGoodsBean> response) {
                mWaitAnimDialog.dismiss();
                // Only a 200 HTTP status with a 200 body code shows the popup; other responses
                // just drop the wait dialog.
                if (response.code() == 200) {
                    if (response.body().getCode() == 200) {
                        CouponInGoodsBean couponBean = response.body();
                        couponData = couponBean.getData();
                        couponPopup.bindCoupons(couponData);
                        couponPopup.showAtLocation(rootFrame, Gravity.BOTTOM, 0, 0); //设置layout在PopupWindow中显示的位置
                        couponPopup.setActionListener(new CouponPopupWindow.CouponActionListener() {
                            @Override
                            public void onExchangeSuccess() {
                                requestCoupons();
                            }

                            @Override
                            public void onExchangeFailure() {
                            }
                        });
                        BackgroundAlphaSet.setBackgroundAlpha(GoodsDetailsActivity.this, BackgroundAlphaSet.Action.SHOW);
                    }
                }
            }

            @Override
            public void onError(Call<CouponInGoodsBean> call, Throwable throwable) {
                mWaitAnimDialog.dismiss();
            }
        });
    }

    /**
     * 底部弹层
     *
     * @param state 按钮状态 加入购物袋1 立即购买2 默认0
     */
    private void showSpecPopup(final int state) {
        if (specPopup == null) {
            specPopup = new PopupWindow(this);
        }
        // Set again on each show. On close it restores the background and pushes the selected
        // SKU's spec, cost and flash text, direct-buy amount and market price to the adapter; with
        // no selection it clears the spec and prices.
        specPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                BackgroundAlphaSet.setBackgroundAlpha(GoodsDetailsActivity.this, BackgroundAlphaSet.Action.DISMISS);
                if (selectedIndex == -1) {
                    goodsAdapter.setSpecification("");
                    goodsAdapter.setFlashPrices("", "");
                } else {
                    goodsAdapter.setSpecification(goodsDetail.getData().getGoods().getGoodsSkus().get(selectedIndex).getSpec());
                    String flashPriceText = getFlashPriceText();
                    String costText = getCostText();
                    goodsAdapter.setFlashPrices(costText, flashPriceText);
                    // Lets onEnd know that a per-SKU price is on screen.
                    activityPriceShown = true;
                    goodsAdapter.setMoneyPrice(popBeans.get(selectedIndex).getCostMoney_direct_buy(), false);
                    goodsAdapter.setOriginalPrice(goodsDetail.getData().getGoods().getGoodsSkus().get(selectedIndex).getMarketPrice());
                }
            }
        });
        // 设置引用布局
        View contentView = LayoutInflater.from(this).inflate(R.layout.goods_detail_pop_bm, null);

        popScrollView = (ScrollView) contentView.findViewById(R.id.ss_goods_deyail_pop);
        buyCountText = (TextView) contentView.findViewById(R.id.tv_goods_detail_pop_num);
        popImage = (ImageView) contentView.findViewById(R.id.im_goods_detail_pop_icon);
        selectedSpecText = (TextView) contentView.findViewById(R.id.tv_goods_detail_pop_selected);
        priceText = (TextView) contentView.findViewById(R.id.tv_goods_detail_pop_price);
        remainText = (TextView) contentView.findViewById(R.id.tv_goods_detail_pop_remain);
        directBuyText = (TextView) contentView.findViewById(R.id.tv_goods_detail_pop_direct_buy);
        specTagLayout = (FlowTagLayout) contentView.findViewById(R.id.goods_detail_flowTag);
        popBuyNowButton = (AlphaTextView) contentView.findViewById(R.id.tv_goods_detail_pop_buy_now);
        // Each PopupClickListener forwards a fixed code to onItemClick: 1 buy now, 2 add to bag, 3
        // close, 4 minus, 5 plus.
        popBuyNowButton.setOnClickListener(new PopupClickListener(this, contentView, 1));
        popAddToBagButton = (AlphaTextView) contentView.findViewById(R.id.tv_goods_detail_pop_add_shopping_bag);
        popAddToBagButton.setOnClickListener(new PopupClickListener(this, contentView, 2));

        //如果是即时商品 立即购买
        popAddToBagButton.setVisibility(immediately ? View.GONE : View.VISIBLE);
        popCloseButton = (AlphaImageView) contentView.findViewById(R.id.im_goods_detail_pop_close);
        popCloseButton.setOnClickListener(new PopupClickListener(this, contentView, 3));

        //减按钮
        reduceButton = (AlphaImageView) contentView.findViewById(R.id.im_goods_detail_pop_reduce);
        reduceButton.setOnClickListener(new PopupClickListener(this, contentView, 4));

        //加按钮
        addCountButton = (AlphaImageView) contentView.findViewById(R.id.im_goods_detail_pop_add);
        addCountButton.setOnClickListener(new PopupClickListener(this, contentView, 5));

        if (state == 1) {
            popBuyNowButton.setVisibility(View.GONE);
            popAddToBagButton.setBackgroundColor(getResources().getColor(R.color.bm_color_f5808e));
            popAddToBagButton.setText("确认");
        } else if (state == 2) {
            popAddToBagButton.setVisibility(View.GONE);
            popBuyNowButton.setText("确认");
        }
        //初始化状态
        buyCount = 1;
        buyCountText.setText(String.valueOf(buyCount));
        if (selectedIndex != -1) {
            if (popBeans.get(selectedIndex).getRemainCount() > 1) {
                addCountButton.setEnabled(true);
                reduceButton.setEnabled(false);
            } else {
                addCountButton.setEnabled(false);
                reduceButton.setEnabled(false);
            }
        } else {
            addCountButton.setEnabled(false);
            reduceButton.setEnabled(false);
        }

        // 设置PopupWindow的View
        specPopup.setContentView(contentView);
        specPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        specPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        specPopup.setFocusable(true); // 设置PopupWindow可获得焦点
        // 设置PopupWindow的背景
        specPopup.setBackgroundDrawable(new BitmapDrawable());

        // 点击外部 PopupWindow消失
        specPopup.setOutsideTouchable(true);
        specPopup.setTouchable(true);

        specPopup.setAnimationStyle(R.style.bottom_pop); // 设置PopupWindow的动画
        specPopup.showAtLocation((View) findViewById(R.id.frameLayout_goods_detail), Gravity.BOTTOM, 0, 0); // 设置layout在PopupWindow中显示的位置
        // Dims the page; the dismiss listener above restores it.
        BackgroundAlphaSet.setBackgroundAlpha(this, BackgroundAlphaSet.Action.SHOW);

        // 设置数据
        refreshPopup();
        setupLayoutListener(contentView);
    }

    /**
     * On every layout pass, if the sheet is taller than the screen height minus the x90 dimension,
     * the spec scroll view's height is set to that limit minus the x470 dimension. For example,
     * with a 1920 px screen and dimensions of 90 px and 470 px, a 2000 px sheet exceeds 1830, so
     * the scroll view becomes 1360 px. The listener is never removed; once the sheet fits, later
     * passes change nothing.
     */
    private void setupLayoutListener(View contentView) {
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int measuredHeight = contentView.getHeight();
                int maxPopupHeight = getScreenHeight(GoodsDetailsActivity.this) - (int) getResources().getDimension(R.dimen.x90);
                if (measuredHeight > maxPopupHeight) {
                    //set the scrollview with the max height
                    int trueHeight = maxPopupHeight - (int) getResources().getDimension(R.dimen.x470);
                    ViewGroup.LayoutParams layoutParams = popScrollView.getLayoutParams();
                    layoutParams.height = trueHeight;
                    popScrollView.setLayoutParams(layoutParams);
                }
            }
        });
    }

    /**
     * Requires selectedIndex != -1. Cost type 0 gives points only, 1 gives money only, and 2 gives
     * money plus points when both are non-zero, otherwise whichever is non-zero (points when both
     * are zero); any other type gives "". For example, type 2 with money 19.9 and points 0 gives
     * "¥19.90".
     */
    private String getCostText() {
        return (popBeans.get(selectedIndex).getCostType() == 0) ? popBeans.get(selectedIndex).getCostCredit() + "积分" : (popBeans.get(selectedIndex).getCostType() == 1) ? "¥" + formatPrice(popBeans.get(selectedIndex).getCostMoney()) : (popBeans.get(selectedIndex).getCostType() == 2) ? ((popBeans.get(selectedIndex).getCostMoney()) != 0 && popBeans.get(selectedIndex).getCostCredit() != 0) ? "¥" + formatPrice(popBeans.get(selectedIndex).getCostMoney()) + "+" + popBeans.get(selectedIndex).getCostCredit() + "积分" : (popBeans.get(selectedIndex).getCostMoney()) != 0 ? "¥" + formatPrice(popBeans.get(selectedIndex).getCostMoney()) : "" + popBeans.get(selectedIndex).getCostCredit() + "积分" : "";
    }

    /**
     * Requires selectedIndex != -1. Both flash values non-zero give money plus points, points
     * alone give points, money alone gives money, and neither gives "". For example, flash price
     * 9.5 and points 50 give "¥9.50+50积分".
     */
    private String getFlashPriceText() {
        return (popBeans.get(selectedIndex).getFlashCredit() != 0 && popBeans.get(selectedIndex).getFlashPrice() != 0) ? "¥" + formatPrice(popBeans.get(selectedIndex).getFlashPrice()) + "+" + popBeans.get(selectedIndex).getFlashCredit() + "积分" : (popBeans.get(selectedIndex).getFlashCredit() != 0) ? "" + popBeans.get(selectedIndex).getFlashCredit() + "积分" : (popBeans.get(selectedIndex).getFlashPrice() != 0) ? "¥" + formatPrice(popBeans.get(selectedIndex).getFlashPrice()) : "";
    }

    /**
     * 商品详情 请求
     */
    private void loadGoodsDetail() {
        String time = String.valueOf(System.currentTimeMillis());
        HashMap<String, String> map = new HashMap<>();
        map.put("goodsId", String.valueOf(goodsId));
        map.put("timestamp", time);
        map.put("appChannel", BeautyUser.appSourceCode);
        if (com.elnenor.beautymall.constant.BeautyUser.userId != null) {
            map.put("userId", com.elnenor.beautymall.constant.BeautyUser.userId);
        }
        String sign = SignUtils.sign(map);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("goodsId", goodsId);
            jsonObject.put("timestamp", time);
            jsonObject.put("appChannel", BeautyUser.appSourceCode);
            if (com.elnenor.beautymall.constant.BeautyUser.userId != null) {
                jsonObject.put("userId", com.elnenor.beautymall.constant.BeautyUser.userId);
            }
            jsonObject.put("sign", sign);
            LogUtils2.info("GoodsDetailFragment", "time=" + time);
            LogUtils2.info("GoodsDetailFragment", "sign=" + sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RetrofitManager.getInstance(RetrofitManager.Status.SHOPCENTER).requestGoodsDetail(String.valueOf(jsonObject), new RetrofitManager.ResultCallback<GoodsDetailBean>() {
            @Override
            public void onSuccess(Call<GoodsDetailBean> call, Response<GoodsDetailBean> response) {
                // The spinner stops and the share button is re-enabled for any response, including
                // a failing body code.
                recyclerView.setRefreshing(false);
                rightButton.setAlpha(1f);
                rightButton.setClickable(true);
                if (response.code() == 200 && response.body().getCode() == 200) {
                    goodsDetail = response.body();
                    // 分享
                    if (goodsDetail.getData().getGoods().getName() != null) {
                        shareTitle = goodsDetail.getData().getGoods().getName();
                    }
                    if (goodsDetail.getData().getGoods().getGoodsIconUrl() != null) {
                        shareImgUrl = goodsDetail.getData().getGoods().getGoodsIconUrl();
                    }
                    if (goodsDetail.getData().getGoods().getShareText() != null) {
                        shareContent = goodsDetail.getData().getGoods().getShareText();
                    }
                    if (goodsDetail.getData().getGoods().getShareUrl() != null) {
                        // The app source code is appended as a channel parameter to the
                        // server-given share URL.
                        shareJumpUrl = goodsDetail.getData().getGoods().getShareUrl() + "&channel=" + BeautyUser.appSourceCode;
                    }
                    if (firstVisit) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("surf_page", "商品详情");
                        map.put("surf_title", shareTitle == null ? "" : shareTitle);
                        EventTracker.trackEvent("mall_special_surf", map);
                        firstVisit = false;
                    }
                    if (needsActivityRefresh) {
                        updateActivityPrice();
                        needsActivityRefresh = false;
                    }
                    // Points reload on every successful load, but only for a logged-in user.
                    loadIntegration();
                    // Beans are rebuilt before the status-2 block below zeroes the SKUs'
                    // direct-buy money; updatePopBeans already forces direct-buy to 0 for status
                    // 2, so the order does not change the beans.
                    updatePopBeans(goodsDetail);
                    loadingErrLayout.setVisibility(View.GONE);
                    applyStatus(goodsDetail.getData().getGoods().getStatus());
                    immediately = goodsDetail.getData().getGoods().isImmediately();
                    addToBagText.setVisibility(immediately ? View.GONE : View.VISIBLE);

                    // The server sends countdowns as offsets; adding the current time makes them
                    // absolute deadlines. For example, a start offset of 60000 received at time N
                    // becomes N + 60000, and the end offset is kept relative in
                    // activityEndOffsetMs for onEnd.
                    if (goodsDetail.getData().getActivityInfo() != null && goodsDetail.getData().getActivityInfo().getActivityStatus() == 1) {
                        //update the start countdown start
                        goodsDetail.getData().getActivityInfo().setStartCountdownMs(goodsDetail.getData().getActivityInfo().getStartCountdownMs() + System.currentTimeMillis());

                        //put the end countdown to the variable
                        activityEndOffsetMs = goodsDetail.getData().getActivityInfo().getEndCountdownMs();

                    } else if (goodsDetail.getData().getActivityInfo() != null && goodsDetail.getData().getActivityInfo().getActivityStatus() == 2) {
                        //update activity end time
                        goodsDetail.getData().getActivityInfo().setEndCountdownMs(goodsDetail.getData().getActivityInfo().getEndCountdownMs() + System.currentTimeMillis());
                        //reset the bottom current status
                        addToBagText.setVisibility(View.GONE);
                        //reset the direct buy money
                        goodsDetail.getData().getGoods().setCostOnlyMoney(0);
                        int skusCount = goodsDetail.getData().getGoods().getGoodsSkus().size();
                        for (int i = 0; i < skusCount; i++) {
                            goodsDetail.getData().getGoods().getGoodsSkus().get(i).setCostOnlyMoney(0);
                        }
                    }
                    // Prices are reset before new data is bound, and firstLoad is cleared so later
                    // failures only toast.
                    goodsAdapter.resetPrices();
                    goodsAdapter.setGoodsData(goodsDetail.getData());
                    firstLoad = false;
                    loadNotes();
                } else {
                    // A failed first load disables sharing and shows the full error layout; later
                    // failures keep the current content and toast.
                    if (firstLoad) {
                        rightButton.setAlpha(0.3f);
                        rightButton.setClickable(false);
                        TextView reloadText = (TextView) loadingErrLayout.findViewById(R.id.tv_loading_err);
                        noExistImage.setImageResource(R.drawable.bm_pic_nonetwork_g);
                        reloadText.setText(R.string.bm_loading_failed);
                        loadingErrLayout.setVisibility(View.VISIBLE);

                    } else {
                        ToastUtils2.showOfflineToast(getApplication(), getString(R.string.bm_loading_failed));
                    }
                }
            }

            @Override
            public void onError(Call<GoodsDetailBean> call, Throwable throwable) {
                recyclerView.setRefreshing(false);
                // Same split as a failing body code, but with the no-internet image and text.
                if (firstLoad) {
                    rightButton.setAlpha(0.3f);
                    rightButton.setClickable(false);
                    noExistImage.setImageResource(R.drawable.bm_request_err_g);
                    TextView reloadText = (TextView) loadingErrLayout.findViewById(R.id.tv_loading_err);
                    reloadText.setText(R.string.bm_loading_err_no_internet);
                    loadingErrLayout.setVisibility(View.VISIBLE);
                } else {
                    ToastUtils2.showOfflineToast(getApplication(), getString(R.string.bm_loading_err_no_internet_));
                }
            }
        });
    }

    /**
     * 根据活动状态设置价格文案
     */
    private void updateActivityPrice() {
        if (goodsDetail.getData().getActivityInfo().getActivityStatus() == 0) {
            String flashSalePrice = "";
            if (goodsDetail.getData().getGoods().getCostType() == 0) {
                flashSalePrice = goodsDetail.getData().getGoods().getShowCredit() + "积分";
            } else if (goodsDetail.getData().getGoods().getCostType() == 1) {
                flashSalePrice = "¥" + formatPrice(goodsDetail.getData().getGoods().getShowMoney());
            } else if (goodsDetail.getData().getGoods().getCostType() == 2) {
                flashSalePrice = "¥" + formatPrice(goodsDetail.getData().getGoods().getShowMoney()) + "+" + goodsDetail.getData().getGoods().getShowCredit() + "积分";
            }
            goodsAdapter.setFlashPrices(flashSalePrice, null);
        }
        if (goodsDetail.getData().getActivityInfo().getActivityStatus() == 2 && goodsDetail.getData().getActivityInfo() != null) {
            String endPrice = "";
            if (goodsDetail.getData().getActivityInfo().getActivityMoney() != 0 && goodsDetail.getData().getActivityInfo().getActivityCredit() != 0) {
                endPrice = "¥" + priceFormat.format(goodsDetail.getData().getActivityInfo().getActivityMoney()) + "+" + goodsDetail.getData().getActivityInfo().getActivityCredit() + "积分";
            } else if (goodsDetail.getData().getActivityInfo().getActivityMoney() != 0) {
                endPrice = "¥" + priceFormat.format(goodsDetail.getData().getActivityInfo().getActivityMoney());
            } else if (goodsDetail.getData().getActivityInfo().getActivityCredit() != 0) {
                endPrice = "" + goodsDetail.getData().getActivityInfo().getActivityCredit() + "积分";
            }
            goodsAdapter.setFlashPrices(endPrice, null);
        }
    }

    /**
     * 商品状态应用
     *
     * @param status 商品状态值 0：未上架; 1：定时上架; 2：已上架 ; 3 : 已下架;4 : 已删除;5:已售罄
     */
    private void applyStatus(int status) {
        switch (status) {
            case 0:// 未上架
                bottomLayout.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(R.string.bm_goods_stay_on);
                addToBagText.setTextColor(getResources().getColor(R.color.bm_color_33ffffff));
                addToBagText.setClickable(false);
                buyNowText.setTextColor(getResources().getColor(R.color.bm_color_33ffffff));
                buyNowText.setClickable(false);
                break;
            case 1:// 定时上架
                bottomLayout.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(R.string.bm_goods_stay_on_time);
                addToBagText.setTextColor(getResources().getColor(R.color.bm_color_33ffffff));
                addToBagText.setClickable(false);
                buyNowText.setTextColor(getResources().getColor(R.color.bm_color_33ffffff));
                buyNowText.setClickable(false);
                break;
            case 2:// 已上架
                statusText.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                addToBagText.setTextColor(getResources().getColor(R.color.bm_color_ffffff));
                addToBagText.setClickable(true);
                buyNowText.setTextColor(getResources().getColor(R.color.bm_color_ffffff));
                buyNowText.setClickable(true);
                break;
            case 3:// 已下架
                bottomLayout.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(R.string.bm_goods_stay_off);
                addToBagText.setTextColor(getResources().getColor(R.color.bm_color_33ffffff));
                addToBagText.setClickable(false);
                buyNowText.setTextColor(getResources().getColor(R.color.bm_color_33ffffff));
                buyNowText.setClickable(false);
                break;
            case 4:// 已删除
                bottomLayout.setVisibility(View.GONE);
                // The image's size is reset to wrap content here, so the no-exist icon shows at
                // its own size.
                recyclerView.setVisibility(View.GONE);
                loadingErrLayout.setBackgroundResource(R.color.bm_color_f5f5f5);
                TextView reloadText = (TextView) loadingErrLayout.findViewById(R.id.tv_loading_err);
                ImageView noImage = (ImageView) loadingErrLayout.findViewById(R.id.im_loading_no_exist);
                ViewGroup.LayoutParams layoutParams = noImage.getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                noImage.setLayoutParams(layoutParams);
                noImage.setImageResource(R.drawable.bm_icon_none);
                reloadText.setText(R.string.bm_page_no_exist_);
                reloadText.setTextColor(getResources().getColor(R.color.bm_color_999999));
                titleText.setText(R.string.bm_page_no_exist);
                loadingErrLayout.setVisibility(View.VISIBLE);
                rightButton.setAlpha(0.3f);
                rightButton.setClickable(false);
                break;
            case 5:// 已售罄
                bottomLayout.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(R.string.bm_goods_sold_out);
                addToBagText.setTextColor(getResources().getColor(R.color.bm_color_33ffffff));
                addToBagText.setClickable(false);
                buyNowText.setTextColor(getResources().getColor(R.color.bm_color_33ffffff));
                buyNowText.setClickable(false);
                break;
        }
    }

    /**
     * 更新规格列表
     *
     * @param data 商品数据
     */
    private void updatePopBeans(GoodsDetailBean data) {
        if (data == null) return;
        popBeans.clear();
        soldOutIndexes.clear();
        // 创建弹框规格数据
        int size = data.getData().getGoods().getGoodsSkus().size();
        boolean flag = true;
        for (int i = 0; i < size; i++) {
            currentPopBean = new GoodsDetailPopBean();
            currentPopBean.setSpecifition(data.getData().getGoods().getGoodsSkus().get(i).getSpec());
            currentPopBean.setMarketPrice(data.getData().getGoods().getGoodsSkus().get(i).getMarketPrice());

            // In status 2 a zero activity value leaves that field at the bean's default rather
            // than the regular price.
            if (data.getData().getActivityInfo() != null && data.getData().getActivityInfo().getActivityStatus() == 2) {
                if (data.getData().getGoods().getGoodsSkus().get(i).getActivityMoney() != 0)
                    currentPopBean.setCostMoney(data.getData().getGoods().getGoodsSkus().get(i).getActivityMoney());
                if (data.getData().getGoods().getGoodsSkus().get(i).getActivityCredit() != 0)
                    currentPopBean.setCostCredit(data.getData().getGoods().getGoodsSkus().get(i).getActivityCredit());
            } else if (data.getData().getActivityInfo() != null && data.getData().getActivityInfo().getActivityStatus() == 1) {
                currentPopBean.setFlashPrice(data.getData().getGoods().getGoodsSkus().get(i).getActivityMoney());
                currentPopBean.setFlashCredit(data.getData().getGoods().getGoodsSkus().get(i).getActivityCredit());
                currentPopBean.setCostMoney(data.getData().getGoods().getGoodsSkus().get(i).getCostMoney());
                currentPopBean.setCostCredit(data.getData().getGoods().getGoodsSkus().get(i).getCostCredit());
            } else if (data.getData().getActivityInfo() == null || data.getData().getActivityInfo().getActivityStatus() == 0) {
                currentPopBean.setCostMoney(data.getData().getGoods().getGoodsSkus().get(i).getCostMoney());
                currentPopBean.setCostCredit(data.getData().getGoods().getGoodsSkus().get(i).getCostCredit());
            }

            GoodsDetailBean.DataBean.GoodsBean.GoodsSkusBean.GoodsStockBean goodsStock = data.getData().getGoods().getGoodsSkus().get(i).getGoodsStock();
            if (goodsStock != null) {
                // Stock shown during status 2 is the activity stock when present, otherwise the
                // normal stock.
                if (data.getData().getActivityInfo() != null && data.getData().getActivityInfo().getActivityStatus() == 2) {
                    if (goodsStock.getActivityStock() != null) {
                        currentPopBean.setRemainCount(goodsStock.getActivityStock());
                    } else {
                        currentPopBean.setRemainCount(goodsStock.getStockNumber());
                    }
                } else {
                    currentPopBean.setRemainCount(goodsStock.getStockNumber());
                }
                currentPopBean.setSkuId(goodsStock.getSkuId());
            }
            currentPopBean.setUrl(data.getData().getGoods().getGoodsIconUrl());
            currentPopBean.setGoodsId(data.getData().getGoods().getId());
            currentPopBean.setName(data.getData().getGoods().getName());
            // Direct-buy money is 0 during status 2 and otherwise the SKU's getCostOnlyMoney.
            if (data.getData().getActivityInfo() != null && data.getData().getActivityInfo().getActivityStatus() == 2) {
                currentPopBean.setCostMoney_direct_buy(0);
            } else {
                currentPopBean.setCostMoney_direct_buy(data.getData().getGoods().getGoodsSkus().get(i).getCostOnlyMoney());
            }
            currentPopBean.setCostType(data.getData().getGoods().getGoodsSkus().get(i).getCostType());
            // Sold-out marking and the default selection use stockNumber even during status 2. For
            // example, stocks [0, 0, 5] give soldOutIndexes [0, 1] and selectedIndex 2. A SKU with
            // no stock object gets no skuId, is never marked sold out and is never auto-selected.
            if (goodsStock != null) {
                int remainCount = goodsStock.getStockNumber();
                LogUtils2.info(TAG, "remainCount==>" + remainCount);
                if (remainCount == 0) soldOutIndexes.add(i);
                if (flag && remainCount > 0) {
                    selectedIndex = i;
                    flag = false;
                }
            }
            popBeans.add(currentPopBean);
        }
    }

    /**
     * 加载购物袋购物车数量
     */
    private void loadCartCount() {
        String time = String.valueOf(System.currentTimeMillis());
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", BeautyUser.userId);
        map.put("appChannel", BeautyUser.appSourceCode);
        map.put("timestamp", time);
        String sign = SignUtils.sign(map);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", BeautyUser.userId);
            jsonObject.put("timestamp", time);
            jsonObject.put("appChannel", BeautyUser.appSourceCode);
            jsonObject.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RetrofitManager.getInstance(RetrofitManager.Status.SHOPCENTER).requestShoppingBagNum(String.valueOf(jsonObject), new RetrofitManager.ResultCallback<ShoppingBagNumBean>() {
            @Override
            public void onSuccess(Call<ShoppingBagNumBean> call, final Response<ShoppingBagNumBean> response) {
                ShoppingBagNumBean shoppingBagNumBean = response.body();
                if (response.code() == 200) {
                    if (shoppingBagNumBean.getCode() == 200) {
                        if (shoppingBagNumBean.getData() == 0) {
                            cartBadge.setVisibility(View.GONE);
                        } else if (shoppingBagNumBean.getData() > 0 && shoppingBagNumBean.getData() < 10) {

                            ViewGroup.LayoutParams layoutParams = cartBadge.getLayoutParams();
                            layoutParams.width = (int) getResources().getDimension(R.dimen.x28);
                            layoutParams.height = (int) getResources().getDimension(R.dimen.x28);
                            cartBadge.setLayoutParams(layoutParams);
                            cartBadge.setVisibility(View.VISIBLE);
                            cartBadge.setText(String.valueOf(shoppingBagNumBean.getData()));
                        } else {

                            ViewGroup.LayoutParams layoutParams = cartBadge.getLayoutParams();
                            layoutParams.width = (int) getResources().getDimension(R.dimen.x36);
                            layoutParams.height = (int) getResources().getDimension(R.dimen.x28);
                            cartBadge.setLayoutParams(layoutParams);
                            cartBadge.setVisibility(View.VISIBLE);
                            cartBadge.setText(String.valueOf(shoppingBagNumBean.getData()));
                        }
                    }
                }
            }

            @Override
            public void onError(Call<ShoppingBagNumBean> call, Throwable throwable) {
            }
        });
    }

    /**
     * 加载自由积分
     */
    private void loadIntegration() {
        if (!TextUtils.isEmpty(com.elnenor.beautymall.constant.BeautyUser.userId)) {
            ShopBagApiClient client = new ShopBagApiClient();
            client.fetchMyIntegration(new ShopBagApiClient.ShopCallback<MyIntegrationBean>() {
                @Override
                public void onSuccess(Call<MyIntegrationBean> call, Response<MyIntegrationBean> response) {
                    if (response.code() == 200 && response.body().getCode() == 200) {
                        MyIntegrationBean integrationBean = response.body();
                        freeCredit = integrationBean.getData().getFreeCredit();
                        if (goodsAdapter != null && freeCredit != null) {
                            goodsAdapter.setPointsText(freeCredit);
                        }
                    } else {
                        goodsAdapter.setPointsText("请稍后查看");
                    }
                }

                @Override
                public void onError(Call<MyIntegrationBean> call, Throwable throwable) {
                    goodsAdapter.setPointsText("请稍后查看");
                }
            });
        }
    }

    /**
     * 加入购物袋
     */
    private void addToCart() {
        int skuId = popBeans.get(selectedIndex).getSkuId();
        int quantity = popBeans.get(selectedIndex).getBuyCount();
        mWaitAnimDialog.show();

        ShopBagApiClient client = new ShopBagApiClient();
        client.addGoodsToShopBag(BeautyUser.userId, skuId, quantity, BeautyUser.appSourceCode, new ShopBagApiClient.ShopCallback<ShopBagAddGoods>() {
            @Override
            public void onSuccess(Call<ShopBagAddGoods> call, Response<ShopBagAddGoods> response) {
                removeDialog();
                dismissPopup(specPopup);
                if (response.code() == 200) {
                    if (response.body().getCode() == 200) {
                        new ShopBagApiClient().fetchShopBagItems();
                        loadCartCount();
                        ToastUtils2.showToastWithOffset((Application) (getApplicationContext()),
                                getString(R.string.bm_add_to_shopping_bag_success), 0, -getResources().getDimensionPixelOffset(R.dimen.x24));
                        EventTracker.trackElementClick("P210_B01_M80_P03_L1_F02");
                        EventTracker.postMallEvent(IMallStatistics.STAT_LABEL_GOODS_ADD_TO_BAG, IMallStatistics.STAT_ID_GOODS_ADD_TO_BAG);
                    }
                }
            }

            @Override
            public void onError(Call call, Throwable throwable) {
                removeDialog();
                ToastUtils2.showToastWithOffset((Application) (getApplicationContext()),
                        getString(R.string.bm_loading_err_no_internet_), 0, -getResources().getDimensionPixelOffset(R.dimen.x24));
            }
        });

    }

    /**
     * 支付
     */
    private void goToPay(ArrayList<GoodsInShopBag> list, String flag) {
        GoodsInShopBag goods = list.get(0);
        String timestamp = String.valueOf(System.currentTimeMillis());
        Map<String, GoPayRequest.Goods> goodsMap = new HashMap<>();
        long skuId = goods.getSkuId();
        GoPayRequest.Goods goodsChild = new GoPayRequest.Goods();
        goodsChild.setGoodsId(goods.getGoodsId());
        goodsChild.setGoodsName(goods.getGoodsName());
        goodsChild.setGoodsPic(goods.getGoodsIconUrl());
        goodsChild.setNum(buyCount);
        goodsChild.setSkuId(goods.getSkuId());
        goodsMap.put(String.valueOf(skuId), goodsChild);
        // 拼接goodsEntityMap的JSON字符串
        Set<String> keys = goodsMap.keySet();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("{");
        for (String key : keys) {
            stringBuilder.append("\"" + key + "\"").append(":").append(goodsMap.get(key).toString().replace("=", ":")).append(",");
        }
        // goodsMap always holds exactly one entry here, so there is always a trailing comma to
        // remove.
        stringBuilder.deleteCharAt(stringBuilder.lastIndexOf(","));
        stringBuilder.append("}");

        HashMap<String, String> map = new HashMap<>();
        map.put("userId", BeautyUser.userId);
        map.put("timestamp", String.valueOf(timestamp));
        map.put("goodsEntityMap", stringBuilder.toString().trim());
        map.put("walletFlag", "1");
        map.put("creditFlag", flag);
        map.put("orderSourceCode", BeautyUser.appSourceCode);
        String sign = SignUtils.sign(map);
        GoPayRequest goPayRequest = new GoPayRequest();
        goPayRequest.setUserId(BeautyUser.userId);
        goPayRequest.setTimestamp(timestamp);
        goPayRequest.setSign(sign);
        goPayRequest.setGoodsEntityMap(stringBuilder.toString());
        goPayRequest.setCreditFlag(Integer.parseInt(flag));
        goPayRequest.setWalletFlag(1);
        goPayRequest.setOrderSourceCode(BeautyUser.appSourceCode);
        String json = new Gson().toJson(goPayRequest);
        mWaitAnimDialog.show();
        LogUtils2.info(TAG,"json========"+json);
        // On a 200 body code the order page opens with the local list and the serialized response
        // in a bundle under "GoodsDetailFragment", and the SMS observer is dropped because the
        // page is being left.
        new ShopBagApiClient().goPay(BeautyUser.userId, list, Integer.parseInt(flag), 1, new ShopBagApiClient.ShopCallback<GoPayResponse>() {
            @Override
            public void onSuccess(Call<GoPayResponse> call, Response<GoPayResponse> response) {
                removeDialog();
                dismissPopup(specPopup);
                if (response.code() == 200) {
                    if (response.body().getCode() == 200) {
                        LogUtils2.info(TAG, "response" + response.body().toString());
                        Intent intent = new Intent(GoodsDetailsActivity.this, PlaceOrderActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("goodsDetailGoods_local", list);
                        bundle.putString("goodsDetailGoods_net", new Gson().toJson(response.body()));
                        intent.putExtra("GoodsDetailFragment", bundle);
                        startActivity(intent);
                        overridePendingTransitionEnter();
                        getContentResolver().unregisterContentObserver(smsObserver);
                        EventTracker.trackElementClick("P210_B01_M80_P03_L1_F03");
                        EventTracker.postMallEvent(IMallStatistics.STAT_LABEL_GOODS_BUY_NOW, IMallStatistics.STAT_ID_GOODS_BUY_NOW);
                    }
                }
            }

            @Override
            public void onError(Call<GoPayResponse> call, Throwable throwable) {
                removeDialog();
                ToastUtils2.showToastWithOffset((Application) (getApplicationContext()),
                        getString(R.string.bm_loading_err_no_internet_), 0, -getResources().getDimensionPixelOffset(R.dimen.x24));
            }
        });


    }

    /**
     * 保留两位小数格式化价格
     */
    private String formatPrice(double price) {
        DecimalFormat dformat = new DecimalFormat("######0.00");
        return dformat.format(price);
    }

    /**
     * Returns early until a detail load has produced beans. Otherwise it fills the sheet from the
     * selected bean, or shows the "please select" prompt when selectedIndex is -1, then builds a
     * single-choice tag list of specs. Tapping a tag re-runs the same fill for the new index and
     * resets the quantity; deselecting sets selectedIndex back to -1.
     */
    private void refreshPopup() {
        if (currentPopBean == null || popBeans.size() == 0) {
            return;
        }
        // Glide加载图片
        if (BeautyMallConfig.mApplication != null) {
            Glide.with(BeautyMallConfig.mApplication).load(currentPopBean.getUrl()).into(popImage);
        }
        if (selectedIndex == -1) {
            remainText.setVisibility(View.INVISIBLE);
            priceText.setVisibility(View.INVISIBLE);
            directBuyText.setVisibility(View.INVISIBLE);
            selectedSpecText.setText(R.string.bm_goods_detail_pop_select);
            selectedSpecText.setTextColor(getResources().getColor(R.color.bm_color_b2b2b2));
        } else {
            remainText.setVisibility(View.VISIBLE);
            priceText.setVisibility(View.VISIBLE);
            selectedSpecText.setText("已选:" + popBeans.get(selectedIndex).getSpecifition());
            selectedSpecText.setTextColor(getResources().getColor(R.color.bm_color_333333));
            // Types 0 and 1 are formatted inline; type 2 goes through getCostText, which gives the
            // same results for 0 and 1.
            if (popBeans.get(selectedIndex).getCostType() == 0) {
                priceText.setText(popBeans.get(selectedIndex).getCostCredit() + "积分");
            } else if (popBeans.get(selectedIndex).getCostType() == 1) {
                priceText.setText("¥" + formatPrice(popBeans.get(selectedIndex).getCostMoney()));
            } else if (popBeans.get(selectedIndex).getCostType() == 2) {
                priceText.setText(getCostText());
            }
            // Fewer than 6 in stock uses the "only N left" wording and 6 or more the plain stock
            // wording; for example, 5 gives "(仅剩5件)" and 6 gives "(库存6件)".
            if (popBeans.get(selectedIndex).getRemainCount() < 6) {
                remainText.setText("(仅剩" + popBeans.get(selectedIndex).getRemainCount() + "件)");
            } else {
                remainText.setText("(库存" + popBeans.get(selectedIndex).getRemainCount() + "件)");
            }
            // The direct-buy line shows only for a positive amount, as "N元直接购买" with two decimals.
            if (popBeans.get(selectedIndex).getCostMoney_direct_buy() > 0) {
                directBuyText.setVisibility(View.VISIBLE);
                directBuyText.setText(formatPrice(popBeans.get(selectedIndex).getCostMoney_direct_buy()) + "元直接购买");
            } else {
                directBuyText.setVisibility(View.INVISIBLE);
            }
            buyCountText.setText(String.valueOf(buyCount));
        }
        final FlowTagAdapter tagAdapter = new FlowTagAdapter(this);
        specTagLayout.setVisibility(View.VISIBLE);
        // 单选模式
        specTagLayout.setTagCheckedMode(1);
        specTagLayout.setOnTagSelectListener(new OnTagSelectListener() {
            @Override
            public void onTagSelect(FlowTagLayout parent, List<Integer> position) {
                // In single-choice mode the list holds at most one position, so the loop runs once
                // and that position becomes selectedIndex.
                if (position != null && position.size() > 0) {
                    buyCountText.setText("1");
                    buyCount = 1;
                    reduceButton.setEnabled(false);
                    for (int i : position) {
                        selectedIndex = i;
                        tagAdapter.setSelectedPosition(selectedIndex);
                        // With one item left or fewer, plus is disabled too, so the quantity stays
                        // at 1.
                        if (popBeans.get(selectedIndex).getRemainCount() <= 1) {
                            reduceButton.setEnabled(false);
                            addCountButton.setEnabled(false);
                        } else {
                            reduceButton.setEnabled(false);
                            addCountButton.setEnabled(true);
                        }
                        remainText.setVisibility(View.VISIBLE);
                        priceText.setVisibility(View.VISIBLE);
                        selectedSpecText.setText("已选:" + popBeans.get(selectedIndex).getSpecifition());
                        selectedSpecText.setTextColor(getResources().getColor(R.color.bm_color_333333));
                        if (popBeans.get(selectedIndex).getCostType() == 0) {
                            priceText.setText(popBeans.get(selectedIndex).getCostCredit() + "积分");
                        } else if (popBeans.get(selectedIndex).getCostType() == 1) {
                            priceText.setText("¥" + formatPrice(popBeans.get(selectedIndex).getCostMoney()));
                        } else if (popBeans.get(selectedIndex).getCostType() == 2) {
                            priceText.setText(getCostText());
                        }
                        if (popBeans.get(selectedIndex).getRemainCount() < 6) {
                            remainText.setText("(仅剩" + popBeans.get(selectedIndex).getRemainCount() + "件)");
                        } else {
                            remainText.setText("(库存" + popBeans.get(selectedIndex).getRemainCount() + "件)");
                        }
                        if (popBeans.get(selectedIndex).getCostMoney_direct_buy() > 0) {
                            directBuyText.setVisibility(View.VISIBLE);
                            directBuyText.setText(formatPrice(popBeans.get(selectedIndex).getCostMoney_direct_buy()) + "元直接购买");
                        } else {
                            directBuyText.setVisibility(View.INVISIBLE);
                        }
                    }
                } else {
                    selectedIndex = -1;
                    remainText.setVisibility(View.INVISIBLE);
                    priceText.setVisibility(View.INVISIBLE);
                    directBuyText.setVisibility(View.INVISIBLE);
                    buyCountText.setText("1");
                    buyCount = 1;
                    reduceButton.setEnabled(false);
                    selectedSpecText.setText(R.string.bm_goods_detail_pop_select);
                    selectedSpecText.setTextColor(getResources().getColor(R.color.bm_color_b2b2b2));
                }
            }
        });
        // The current selection and sold-out indexes are given to the adapter before it receives
        // the beans.
        tagAdapter.setSelectedPosition(selectedIndex);
        tagAdapter.setDisabledPositions(soldOutIndexes);
        specTagLayout.setAdapter(tagAdapter);
        tagAdapter.setData(popBeans);
    }

    /**
     * update the shop count after number changed
     *
     * @param num the shop current count
     */
    private void updateBuyCount(int num) {
        buyCountText.setText(String.valueOf(num));
        popBeans.get(selectedIndex).setBuyCount(num);

        int remainCount = popBeans.get(selectedIndex).getRemainCount();
        if (buyCount == 1) { // count==1 only use add button
            addCountButton.setEnabled(true);
            reduceButton.setEnabled(false);
        } else if (buyCount >= remainCount) {
            addCountButton.setEnabled(false);
            reduceButton.setEnabled(true);
        } else {
            reduceButton.setEnabled(true);
            addCountButton.setEnabled(true);
        }
    }

    /**
     * JaneLoginCall holds a single listener, so this page reclaims it each time it comes to the
     * front.
     */
    @Override
    public void onResume() {
        super.onResume();
        JaneLoginCall.getInstance().setmOnLoginSuccessListener(this);
        if (!TextUtils.isEmpty(BeautyUser.userId)) {
            // Sends the after-login event once, only if login started from the coupon row.
            if (fromLoginFlag) {
                EventTracker.trackElementClick("P210_B01_M80_P03_L1_F04");
                fromLoginFlag = false;
            }
        }
        EventTracker.trackScreenView("P210_B01_M80_P03_L1");
        EventTracker.postPageEvent(BaseEvent.Action.START, "积分详情", this, BaseEvent.PagerProperty.ACTIVITY);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventTracker.postPageEvent(BaseEvent.Action.END, "积分详情", this, BaseEvent.PagerProperty.ACTIVITY);
    }

    /**
     * Coming back from another screen reloads the item and, when logged in, the bag count;
     * resetting firstVisit lets the page-view event fire again.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        firstVisit = true;
        loadGoodsDetail();
        if (!TextUtils.isEmpty(com.elnenor.beautymall.constant.BeautyUser.userId)) {
            loadCartCount();
        }
    }

    /**
     * Receives the fixed codes from PopupClickListener. Quantity changes are ignored with no spec
     * selected, and the button enabling in updateBuyCount keeps the count between 1 and the stock.
     */
    @Override
    public void onItemClick(View view, int position) {
        switch (position) {
            case 1:
                onBuyClick(1);
                break;
            case 2:
                onBuyClick(2);
                break;
            case 3://取消按钮
                dismissPopup(specPopup);
                break;
            case 4://减 number
                if (selectedIndex != -1) {
                    buyCount--;
                    updateBuyCount(buyCount);
                }
                break;
            case 5://加 number
                if (selectedIndex != -1) {
                    buyCount++;
                    updateBuyCount(buyCount);
                }
                break;
        }
    }

    /**
     * Debounced, and login-gated: logged-out users go to login. With a user id but a phone shorter
     * than five characters, the phone is checked over the network first. State 1 builds a
     * GoodsInShopBag from the selected bean and goes to payNow; state 2 stores buyCount on the
     * bean and calls addToCart. Either needs a selection, or nothing happens.
     */
    private void onBuyClick(final int state) {
        final ArrayList<GoodsInShopBag> mGoodsListGoPay = new ArrayList<>();
        if (ClickUtils.isValidClick()) {
            if (!TextUtils.isEmpty(com.elnenor.beautymall.constant.BeautyUser.userId)) {
                // A phone of five or more characters counts as bound here, matching the "> 4" test
                // on the server's answer.
                if (TextUtils.isEmpty(com.elnenor.beautymall.constant.BeautyUser.telNumber) || BeautyUser.telNumber.length() < 5) {
                    //没有phone的时候 去请求
                    BeautyUser.isBindPhone(BeautyUser.userId, new BeautyUser.IsBindPhone() {
                        @Override
                        public void success(okhttp3.Call call, okhttp3.Response response) throws IOException {

                            ResponseBody body = response.body();
                            // The callback runs on an OkHttp worker thread, so every UI step below
                            // is posted with runOnUiThread.
                            if (response.code() == 200 && body != null) {
                                String string = body.string();
                                IsBindPhoneBean isBindPhoneBean = new Gson().fromJson(string, IsBindPhoneBean.class);
                                if (isBindPhoneBean.getCode() == 200 && isBindPhoneBean.getData().getPhone() != null && isBindPhoneBean.getData().getPhone().length() > 4) {
                                    BeautyUser.telNumber = isBindPhoneBean.getData().getPhone();
                                    //公共执行部分
                                    if (state == 1) {
                                        if (selectedIndex != -1) {
                                            GoodsDetailPopBean goodsDetailPopBean = popBeans.get(selectedIndex);
                                            // The bean's cost fields already hold the activity or
                                            // regular price chosen by updatePopBeans for the
                                            // current activity status.
                                            GoodsInShopBag bean = new GoodsInShopBag();
                                            bean.setGoodsId(goodsDetailPopBean.getGoodsId());
                                            bean.setSkuId(goodsDetailPopBean.getSkuId());
                                            bean.setSkuSpec(goodsDetailPopBean.getSpecifition());
                                            bean.setGoodsName(goodsDetailPopBean.getName());
                                            bean.setCostMoney(goodsDetailPopBean.getCostMoney());
                                            bean.setCostCredit(goodsDetailPopBean.getCostCredit());
                                            bean.setStockNumber(goodsDetailPopBean.getRemainCount());
                                            bean.setQuantity(buyCount);
                                            bean.setGoodsIconUrl(goodsDetailPopBean.getUrl());
                                            mGoodsListGoPay.add(bean);
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    payNow(mGoodsListGoPay);
                                                }
                                            });

                                            LogUtils2.info(TAG, "BEAN+++++" + goodsDetailPopBean);
                                        }
                                    } else if (state == 2 && selectedIndex != -1) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                popBeans.get(selectedIndex).setBuyCount(buyCount);
                                                addToCart();
                                            }
                                        });
                                    }
                                } else {
                                    // A server answer without a usable phone sends the user to the
                                    // phone-binding screen.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ActivityNavigator.launchBlurredBind(GoodsDetailsActivity.this,
                                                    BeautyUser.userId);
                                        }
                                    });
                                }
                            }
                        }

                        @Override
                        public void onError(okhttp3.Call call, IOException e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils2.showToastAtOffset(getApplication(), "嘤嘤~加载失败了...", 0, (int) -getResources().getDimension(R.dimen.x24));
                                }
                            });
                        }
                    });
                } else {
                    // Same two branches as the network path, run directly because this is already
                    // the UI thread.
                    if (state == 1) {
                        if (selectedIndex != -1) {
                            GoodsDetailPopBean goodsDetailPopBean = popBeans.get(selectedIndex);
                            GoodsInShopBag bean = new GoodsInShopBag();
                            bean.setGoodsId(goodsDetailPopBean.getGoodsId());
                            bean.setSkuId(goodsDetailPopBean.getSkuId());
                            bean.setSkuSpec(goodsDetailPopBean.getSpecifition());
                            bean.setGoodsName(goodsDetailPopBean.getName());
                            bean.setCostMoney(goodsDetailPopBean.getCostMoney());
                            bean.setCostCredit(goodsDetailPopBean.getCostCredit());
                            bean.setStockNumber(goodsDetailPopBean.getRemainCount());
                            bean.setQuantity(buyCount);
                            bean.setGoodsIconUrl(goodsDetailPopBean.getUrl());
                            mGoodsListGoPay.add(bean);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    payNow(mGoodsListGoPay);
                                }
                            });
                            LogUtils2.info(TAG, "BEAN+++++" + goodsDetailPopBean);
                        }
                    } else if (state == 2 && selectedIndex != -1) {
                        popBeans.get(selectedIndex).setBuyCount(buyCount);
                        addToCart();
                    }
                }
            } else {
                ActivityNavigator.launchBlurredLogin(GoodsDetailsActivity.this);
            }
        }
    }

    /**
     * Money-only SKUs (cost type 1) go straight to payment. Otherwise the needed points are the
     * per-item points times buyCount, compared with freeCredit (0 when unknown). For example, 300
     * points × 2 = 600 against 500 free is short, so payment proceeds only when the SKU's
     * getCostOnlyMoney is non-zero, else a "not enough points" toast shows. Every path that pays
     * passes the credit flag "1".
     */
    private void payNow(ArrayList<GoodsInShopBag> payItems) {
        if (goodsDetail.getData().getGoods().getGoodsSkus().get(selectedIndex).getCostType() == 1) {//永远是money
            goToPay(payItems, "1");
        } else {//积分商品
            int cost = popBeans.get(selectedIndex).getCostCredit() * buyCount;
            int freeCredit = this.freeCredit != null ? Integer.valueOf(this.freeCredit) : 0;
            double onlyMoney = goodsDetail.getData().getGoods().getGoodsSkus().get(selectedIndex).getCostOnlyMoney();
            if (cost <= freeCredit) {//积分足够 无论是否还需要付钱都可以购买
                goToPay(payItems, "1");
            } else {//积分不足
                if (onlyMoney != 0) {
                    goToPay(payItems, "1");
                } else {//不可加钱购买
                    ToastUtils2.showToastWithOffset((Application) (getApplicationContext()), getString(R.string.bm_credit_is_not_enough), 0, -getResources().getDimensionPixelOffset(R.dimen.x24));
                }
            }
        }
    }

    /**
     * Routes every click registered with this activity: back, share, title (scroll to top), bottom
     * add and buy buttons, the bag, each share channel and the share cancel button. Add and buy go
     * through checkLoginAndOpen with states 1 and 2; each channel sends its tracking events,
     * closes the share sheet and hands the share fields to ShareUtils.
     */
    @Override
    public void onClick(View v) {
        shareBaseUrl = shareBaseUrl + goodsId;
        LogUtils2.info(TAG, "mShareJumpUrl===" + shareJumpUrl);
        LogUtils2.info(TAG, "mShareJumpUrl===" + shareImgUrl);
        LogUtils2.info(TAG, "mShareJumpUrl===" + shareTitle);
        LogUtils2.info(TAG, "mShareJumpUrl===" + shareContent);
        int vId = v.getId();
        if (vId == R.id.im_goods_detail_back) {//返回
            exitFinish();
            // KeyConstant.isFromWeb is cleared on this back button and on the hardware back key in
            // onKeyDown.
            KeyConstant.isFromWeb = false;
        } else if (vId == R.id.im_goods_detail_right) { // 分享按钮
            EventTracker.postMallEvent(IMallStatistics.STAT_LABEL_GOODS_SHARE, IMallStatistics.STAT_ID_GOODS_SHARE);
            showSharePopup();
            BackgroundAlphaSet.setBackgroundAlpha(GoodsDetailsActivity.this, BackgroundAlphaSet.Action.SHOW);
        } else if (vId == R.id.tv_goods_detail_title) {
            recyclerView.smoothScrollToPosition(0);
        } else if (vId == R.id.tv_goods_detail_add) {
            checkLoginAndOpen(1);
        } else if (vId == R.id.tv_goods_detail_shopping_bag) {
            if (ClickUtils.isValidClick()) {
                ActivityNavigator.goToActivityWithLogin(this, ShoppingBagActivity.class);
            }
        } else if (vId == R.id.tv_goods_detail_shopping_now) {
            checkLoginAndOpen(2);
        } else if (vId == R.id.share_ic_facebook) {
            trackShare("Facebook");
            EventTracker.postMallEvent(IMallStatistics.STAT_LABEL_GOODS_SHARE_FACEBOOK, IMallStatistics.STAT_ID_GOODS_SHARE_FACEBOOK);
            dismissPopup(sharePopup);
            //分享到Facebook
            ShareUtils.shareContent(this, ShareValueHZCommon.SocialNetwork.FACEBOOK, shareTitle, shareContent, shareImgUrl, shareJumpUrl);

        } else if (vId == R.id.share_ic_moment) {
            trackShare("朋友圈");
            EventTracker.postMallEvent(IMallStatistics.STAT_LABEL_GOODS_SHARE_MOMENTS, IMallStatistics.STAT_ID_GOODS_SHARE_MOMENTS);
            dismissPopup(sharePopup);
            //分享到朋友圈
            ShareUtils.shareContent(this, ShareValueHZCommon.SocialNetwork.WECHAT_MOMENT, shareTitle, shareContent, shareImgUrl, shareJumpUrl);

        } else if (vId == R.id.share_ic_qq) {
            trackShare("QQ好友");
            EventTracker.postMallEvent(IMallStatistics.STAT_LABEL_GOODS_SHARE_QQ, IMallStatistics.STAT_ID_GOODS_SHARE_QQ);
            dismissPopup(sharePopup);
            //分享到QQ好友
            ShareUtils.shareContent(this, ShareValueHZCommon.SocialNetwork.QQ, shareTitle, shareContent, shareImgUrl, shareJumpUrl);
            LogUtils2.info("qq", "mShareTitle:" + shareTitle + ",mShareContent:" + shareContent + ",mShareImgUrl:" + shareImgUrl + ",mShareJumpUrl:" + shareJumpUrl);

        } else if (vId == R.id.share_ic_qzone) {
            trackShare("QQ空间");
            EventTracker.postMallEvent(IMallStatistics.STAT_LABEL_GOODS_SHARE_QZONE, IMallStatistics.STAT_ID_GOODS_SHARE_QZONE);
            dismissPopup(sharePopup);
            //分享到QQ空间
            ShareUtils.shareContent(this, ShareValueHZCommon.SocialNetwork.QZONE, shareTitle, shareContent, shareImgUrl, shareJumpUrl);

        } else if (vId == R.id.share_ic_twitter) {
            trackShare("Twitter");
            dismissPopup(sharePopup);
            //分享到Twitter
            ShareUtils.shareContent(this, ShareValueHZCommon.SocialNetwork.TWITTER, shareContent, shareTitle, shareImgUrl, shareJumpUrl);

        } else if (vId == R.id.share_ic_wechat) {
            trackShare("微信好友");
            EventTracker.postMallEvent(IMallStatistics.STAT_LABEL_GOODS_SHARE_WECHAT, IMallStatistics.STAT_ID_GOODS_SHARE_WECHAT);
            dismissPopup(sharePopup);
            //分享到微信好友
            ShareUtils.shareContent(this, ShareValueHZCommon.SocialNetwork.WECHAT, shareTitle, shareContent, shareImgUrl, shareJumpUrl);

        } else if (vId == R.id.share_ic_weibo) {
            trackShare("微博");
            EventTracker.postMallEvent(IMallStatistics.STAT_LABEL_GOODS_SHARE_WEIBO, IMallStatistics.STAT_ID_GOODS_SHARE_WEIBO);
            dismissPopup(sharePopup);
            //分享到微博
            ShareUtils.shareContent(this, ShareValueHZCommon.SocialNetwork.WEIBO, shareContent, shareTitle, shareImgUrl, shareJumpUrl);
        } else if (vId == R.id.share_ic_msg) {
            trackShare("短信");
            EventTracker.postMallEvent(IMallStatistics.STAT_LABEL_GOODS_SHARE_SMS, IMallStatistics.STAT_ID_GOODS_SHARE_SMS);
            dismissPopup(sharePopup);
            // Recorded just before the SMS app opens, which starts the observer's 20-second
            // window.
            TimestampHolder.timestamp = System.currentTimeMillis();
            shareBySms(shareContent, shareTitle, shareImgUrl, shareJumpUrl);
        } else if (vId == R.id.popup_cancel) {
            dismissPopup(sharePopup);
        }
    }

    /**
     * Safe to call with a popup that was never created or is already closed.
     */
    private void dismissPopup(PopupWindow popup) {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    /**
     * Same login and phone gates as onBuyClick, but on success opens the spec sheet with the given
     * state. A non-200 phone check or a network error does nothing.
     */
    private void checkLoginAndOpen(final int status) {
        if (ClickUtils.isValidClick()) {
            if (!TextUtils.isEmpty(com.elnenor.beautymall.constant.BeautyUser.userId)) {
                if (TextUtils.isEmpty(BeautyUser.telNumber) || BeautyUser.telNumber.length() < 5) {
                    BeautyUser.isBindPhone(BeautyUser.userId, new BeautyUser.IsBindPhone() {
                        @Override
                        public void success(okhttp3.Call call, okhttp3.Response response) throws IOException {
                            if (response.code() == 200) {
                                String string = response.body().string();
                                IsBindPhoneBean isBindPhoneBean = new Gson().
                                        fromJson(string, IsBindPhoneBean.class);
                                if (isBindPhoneBean.getCode() == 200 && isBindPhoneBean.getData().getPhone() != null && isBindPhoneBean.getData().getPhone().length() > 4) {
                                    BeautyUser.telNumber = isBindPhoneBean.getData().getPhone();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showSpecPopup(status);
                                        }
                                    });
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ActivityNavigator.launchBlurredBind(GoodsDetailsActivity.this,
                                                    BeautyUser.userId);
                                        }
                                    });
                                }
                            }
                        }

                        @Override
                        public void onError(okhttp3.Call call, IOException e) {
                        }
                    });
                } else {
                    showSpecPopup(status);
                }
            } else {//没有登录 不加载
                ActivityNavigator.launchBlurredLogin(this);
            }
        }
    }

    /**
     * Sends one share-tracking event with the channel name, a fixed page label and the current
     * share title.
     */
    private void trackShare(String channel) {
        Map<String, Object> map = new HashMap<>();
        map.put("channel", channel);
        map.put("share_page", "商品");
        map.put("share_title", shareTitle);
        EventTracker.trackEvent("mall_share", map);
    }

    /**
     * Opens an SMS composer with the body "title，text 链接地址:url". onClick passes the content as
     * text, so title "A", content "B" and URL "u" give "A，B 链接地址:u". A device without an SMS
     * handler only logs the exception.
     */
    private void shareBySms(String text, String title, String imgUrl, String jumpUrl) {
        Uri smsToUri = Uri.parse("smsto:");
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        text = title + "，" + text + " 链接地址:" + jumpUrl;
        intent.putExtra("sms_body", text);
        LogUtils2.debug(TAG, "share2Msg: " + text);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app on the device takes the SMS intent.
            e.printStackTrace();
        }

    }

    /**
     * 分享成功
     */
    private void showShareSuccess() {
        shareSuccessDialog = new BlurOverlay.OverlayBuilder().setContext(this).setLayoutId(R.layout.pupopwindow_share_success_bm).setContainerId(R.id.share_success_dialog).setParent(rootFrame).build();
        shareSuccessView = shareSuccessDialog.getRootView();
        TextView undertood = (TextView) shareSuccessView.findViewById(R.id.dialog_share_success_confirm_bm);
        undertood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareSuccessDialog != null && shareSuccessDialog.isShowing()) {
                    shareSuccessDialog.hide();
                }
            }
        });
        //dismiss Popupwindow
        dismissPopup(sharePopup);
        shareSuccessDialog.showOverActivity(this);

    }

    /**
     * 分享弹窗
     */
    private void showSharePopup() {
        rightButton.setClickable(false);
        shareView = View.inflate(this, R.layout.popupwindow_share_bm_jane, null);
        shareWeChatMomentIcon = (ImageView) shareView.findViewById(R.id.share_ic_moment);
        shareMsgIcon = (ImageView) shareView.findViewById(R.id.share_ic_msg);
        shareQqIcon = (ImageView) shareView.findViewById(R.id.share_ic_qq);
        shareQzoneIcon = (ImageView) shareView.findViewById(R.id.share_ic_qzone);
        shareWeChatIcon = (ImageView) shareView.findViewById(R.id.share_ic_wechat);
        shareWeiboIcon = (ImageView) shareView.findViewById(R.id.share_ic_weibo);
        shareCancelText = (AlphaTextView) shareView.findViewById(R.id.popup_cancel);
        sharePopup = new PopupWindow(shareView, -1, -2);
        sharePopup.getContentView().measure(0, 0);
        int contentHeight = sharePopup.getContentView().getMeasuredHeight();
        int gap = (int) (contentHeight * 0.85);
        sharePopup.setOutsideTouchable(true);
        sharePopup.setFocusable(true);
        View rootView = getWindow().getDecorView();
        // The decor view is drawn into a full-window bitmap, blurred with radius 80 and tinted
        // before cropping.
        blurBitmap = Bitmap.createBitmap(rootView.getWidth(), rootView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(blurBitmap);
        rootView.draw(canvas);
        //模糊 渲染颜色 截取bottom
        blurBitmap = NativeStackBlur.process(blurBitmap, 80);
        blurBitmap = BitmapUtils3.overlayColor(blurBitmap, "#99ffffff");
        blurBitmap = BitmapCropUtils.cropBottom(blurBitmap, gap);
        BitmapDrawable background = new BitmapDrawable(blurBitmap);
        sharePopup.setBackgroundDrawable(background);
        sharePopup.setAnimationStyle(R.style.anim_menu_bottombar);
        sharePopup.showAtLocation((View) findViewById(R.id.frameLayout_goods_detail), Gravity.BOTTOM, 0, 0);
        shareWeChatMomentIcon.setOnClickListener(this);
        shareMsgIcon.setOnClickListener(this);
        shareQqIcon.setOnClickListener(this);
        shareQzoneIcon.setOnClickListener(this);
        shareWeChatIcon.setOnClickListener(this);
        shareWeiboIcon.setOnClickListener(this);
        shareCancelText.setOnClickListener(this);// 设置监听器
        sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {// PopupWindow消失的监听事件处理
                rightButton.setClickable(true);
                // Each open makes a new bitmap, so the old one is recycled here once the popup no
                // longer shows it.
                blurBitmap.recycle();
                BackgroundAlphaSet.setBackgroundAlpha(GoodsDetailsActivity.this, BackgroundAlphaSet.Action.DISMISS);
            }
        });
    }

    /**
     * A refresh reloads the item and, only for a logged-in user, the bag badge.
     */
    @Override
    public void onRefresh() {
        loadGoodsDetail();
        if (!TextUtils.isEmpty(com.elnenor.beautymall.constant.BeautyUser.userId)) {//登录了 更新购物袋
            loadCartCount();
        }
    }

    /**
     * Stores the new user id. A phone longer than four characters is cached and notes are
     * reloaded; otherwise the phone is cleared so the next purchase checks it over the network.
     */
    @Override
    public void loginSuccess(String userId, String telNumber) {
        BeautyUser.userId = userId;
        if (telNumber != null && telNumber.length() > 4) {
            BeautyUser.telNumber = telNumber;
            loadNotes();
        } else {
            BeautyUser.telNumber = null;
        }

    }

    /**
     * The current page's dot is disabled and all others enabled; the dot selector drawable is
     * expected to show the two states differently.
     */
    private void updateDots(int pos) {
        int count = bannerDotsLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = bannerDotsLayout.getChildAt(i);
            if (pos == i) {
                child.setEnabled(false);
            } else {
                child.setEnabled(true);
            }
        }
    }

    /**
     * Adds one dot per image, each with an 8 px right margin, and marks the dot at pos as current;
     * pos must be a valid index into items.
     */
    private void initDots(List<String> items, int pos) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.rightMargin = 8;
        bannerDotsLayout.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            ImageView child = new ImageView(this);
            child.setLayoutParams(params);
            child.setBackgroundResource(R.drawable.bm_selector_point_dot_detail);
            bannerDotsLayout.addView(child);
        }
        bannerDotsLayout.getChildAt(pos).setEnabled(false);
    }

    /**
     * Used as the page height in ImageAdapter, so each full-screen image area is as tall as the
     * screen is wide.
     */
    public int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    /**
     * Used by setupLayoutListener to cap the spec sheet's height.
     */
    public int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getHeight();
    }

    /**
     * Opens the full-screen image viewer at the tapped image with a new adapter and slides the
     * pager down 300 px into place over 200 ms. Page changes update the dots, and dots are built
     * only for more than one image.
     */
    @Override
    public void onBannerClick(View view, int pos, List<String> items) {
        bannerLayout.setVisibility(View.VISIBLE);
        ImageAdapter imageAdapter = new ImageAdapter(items);
        bannerPager.setAdapter(imageAdapter);
        bannerPager.setCurrentItem(pos);
        TranslateAnimation animation = new TranslateAnimation(0, 0, -300, 0);
        animation.setDuration(200);
        bannerPager.setAnimation(animation);
        bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateDots(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        if (items.size() > 1) {
            initDots(items, pos);
        } else {
            bannerDotsLayout.removeAllViews();
        }
    }

    /**
     * Back closes the image viewer first, then the share-success overlay, and only then the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (bannerLayout.isShown()) {
            bannerLayout.setVisibility(View.GONE);
        } else if (shareSuccessDialog != null && shareSuccessDialog.isShowing()) {
            shareSuccessDialog.hide();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code with this result code shows the share-success overlay.
        if (resultCode == 1001) {//标识成功回调
            showShareSuccess();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart means the observer is active again every time the page returns to
        // the front.
        registerSmsObserver();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the SMS observer and the screenshot reference when the activity is destroyed.
        getContentResolver().unregisterContentObserver(smsObserver);
        blurBitmap = null;
    }

    @Override
    public void exitFinish() {
        // Clears the global login listener only when it still belongs to a GoodsDetailsActivity,
        // so a listener set by another page is left alone.
        if (JaneLoginCall.getInstance().getmOnLoginSuccessListener() instanceof GoodsDetailsActivity) {
            JaneLoginCall.getInstance().setmOnLoginSuccessListener(null);
        }
        super.exitFinish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The flag is cleared on key-down, and the event is still passed on so normal back
                // handling runs.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    KeyConstant.isFromWeb = false;
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only this Class-and-Bundle overload is overridden; the Intent-based goToActivity calls in
     * initListener do not pass through it. onStart registers the observer again on return.
     */
    @Override
    public void goToActivity(Class targetActivity, Bundle bundle) {
        super.goToActivity(targetActivity, bundle);
        getContentResolver().unregisterContentObserver(smsObserver);
    }

    /**
     * 图片适配器
     */
    public class ImageAdapter extends PagerAdapter {
        private List<String> images;

        public ImageAdapter(List<String> images) {
            this.images = images;
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return images == null ? 0 : images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final PhotoView photoView = new PhotoView(container.getContext());
            photoView.setBackgroundColor(Color.WHITE);
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Full width, and the screen width as height.
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, getScreenWidth(GoodsDetailsActivity.this));
            String url = images.get(position);
            if (!TextUtils.isEmpty(url)) {
                if (BeautyMallConfig.mApplication != null) {
                    // Loaded as a bitmap through the application context, so the request is not
                    // tied to this activity's lifecycle.
                    Glide.with(BeautyMallConfig.mApplication).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            setImage(resource, glideAnimation);
                        }

                        public void setImage(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            photoView.setImageBitmap(bitmap);
                        }
                    });
                }
            }
            photoView.setOnViewTapListener(new OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    bannerLayout.setVisibility(View.GONE);
                }
            });
            return photoView;
        }
    }

    /**
     * 监听器
     */
    private class PopupClickListener implements View.OnClickListener {

        OnItemClickListener listener;
        View view;
        int position;

        private PopupClickListener(OnItemClickListener listener, View view, int position) {
            this.listener = listener;
            this.view = view;
            this.position = position;

        }

        @Override
        public void onClick(View v) {
            listener.onItemClick(v.getRootView(), position);
        }
    }
}
