/*
 * Shows one mall product's details in a pull-to-refresh list, plus a bottom sheet for picking a
 * SKU and quantity and a share sheet drawn over a blurred screenshot. loadGoodsDetail stores the
 * response in detailBean and rebuilds popBeans, one entry per SKU, with selectedIndex set to the
 * first SKU in stock. updateStatus then enables or greys the bottom bar. The bar and sheet buttons
 * lead through ensureLoggedIn, showSpecPopup, onPopupAction and handleBuyAction to
 * addToShoppingBag or checkCreditAndPay and submitOrder. Popups dim the window by stepping
 * popAlpha on worker threads, and each step is applied through the main-thread handler.
 */
package com.elnenor.beautymall.ui.activities;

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
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnenor.beautymall.BeautyMallConfig;
import com.elnenor.beautymall.R;
import com.elnenor.beautymall.adapters.BaseAdapter;
import com.elnenor.beautymall.adapters.GoodsDetailAdapter;
import com.elnenor.beautymall.adapters.FlowTagAdapter;
import com.elnenor.beautymall.bean.IsBindPhoneBean;
import com.elnenor.beautymall.bean.beauty_mall.GoodSDetailBean;
import com.elnenor.beautymall.bean.beauty_mall.GoodsDetailPopBean;
import com.elnenor.beautymall.bean.beauty_mall.ShoppingBagNumBean;
import com.elnenor.beautymall.bean.integrationBean.MyIntegrationBean;
import com.elnenor.beautymall.bean.shopbag.GoPayResponse;
import com.elnenor.beautymall.bean.shopbag.GoodsInShopBag;
import com.elnenor.beautymall.bean.shopbag.ShopBagAddGoods;
import com.elnenor.beautymall.bean.shopbag.request.GoPayRequest;
import com.elnenor.beautymall.constant.BeautyUser;
import com.elnenor.beautymall.constant.KeyConstant;
import com.elnenor.beautymall.http.RetrofitManager;
import com.elnenor.beautymall.utils.BitmapUtils3;
import com.elnenor.beautymall.utils.BitmapCropUtils;
import com.elnenor.beautymall.utils.ClickUtils;
import com.elnenor.beautymall.utils.LogUtils2;
import com.elnenor.beautymall.utils.order.ShopBagApiClient;
import com.elnenor.beautymall.utils.ActivityNavigator;
import com.elnenor.beautymall.utils.TimestampHolder;
import com.elnenor.beautymall.utils.ShareUtils;
import com.elnenor.beautymall.utils.SignUtils;
import com.elnenor.beautymall.utils.EventTracker;
import com.elnenor.beautymall.utils.ToastUtils2;
import com.elnenor.beautymall.utils.BackgroundAlphaSet;
import com.elnenor.beautymall.views.AlphaImageView;
import com.elnenor.janelogin.AlphaTextView;
import com.elnenor.beautymall.views.FlowTagLayout;
import com.elnenor.beautymall.views.PhotoViewPager;
import com.elnenor.beautymall.views.BlurOverlay;
import com.elnenor.beautymall.views.irecyclerview.IRecyclerView;
import com.elnenor.beautymall.views.irecyclerview.RefreshListener;
import com.elnenor.beautymall.views.listener.OnPopupActionListener;
import com.elnenor.beautymall.views.listener.OnTagSelectListener;
import com.elnenor.hzbeautycommonlib.ShareValueHZCommon;
import com.elnenor.hzbeautycommonlib.Statistics.BaseEvent;
import com.elnenor.hzbeautycommonlib.Statistics.BeautyMall.IMallStatistics;
import com.elnenor.janelogin.JaneLoginCall;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.commit451.nativestackblur.NativeStackBlur;
import com.google.gson.Gson;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * The activity is its own listener for clicks, banner taps, spec-sheet actions, list refresh and
 * login success, so every callback reads and writes the same fields directly.
 */
public class GoodsDetailsActivity extends BeautyMallBaseActivity implements View.OnClickListener, GoodsDetailAdapter.OnBannerClickListener, OnPopupActionListener, RefreshListener, JaneLoginCall.OnLoginSuccessListener {
    public static final String TAG = GoodsDetailsActivity.class.getSimpleName();
    private View shareView;
    private ImageView momentIcon;
    private ImageView qqIcon;
    private ImageView qzoneIcon;
    private ImageView wechatIcon;
    private ImageView weiboIcon;
    private AlphaTextView shareCancelText;
    private PopupWindow sharePopup;
    private BlurOverlay successDialog;
    private View successView;
    private FrameLayout rootLayout;
    private String shareTitle;
    private String shareContent;
    private String shareImageUrl;
    private String shareJumpUrl;
    private RelativeLayout bannerLayout;
    private PhotoViewPager bannerPager;
    private LinearLayout pointLayout;
    private Bitmap blurBitmap;
    private ImageView msgIcon;
    private ContentObserver smsObserver;
    /**
     * Copied from the goods' isImmediately flag on each successful load; when true, the bottom-bar
     * add text and the sheet's add-to-bag button are hidden, leaving only the buy path.
     */
    private boolean immediately;                          // 是否显示确认兑换按钮

    /**
     * Reused by the load callbacks, which swap its picture between the no-network and
     * request-error drawables, while status 4 looks the view up again and shows the "none"
     * drawable.
     */
    private ImageView noExistImage; // 无此页面提示图片
    private ImageView popIcon;
    private TextView selectedText;
    private TextView priceText;
    private TextView remainText;
    private TextView directBuyText;
    private TextView buyCountText;
    private AlphaImageView reduceButton;
    private AlphaImageView addButton;
    private FlowTagLayout specTagLayout;
    private AlphaTextView buyNowButton;
    private AlphaTextView addBagButton;
    private AlphaImageView popCloseButton;
    private ScrollView popScroll;
    /**
     * After fillPopBeans this holds the bean built for the last SKU; bindPopView uses it only for
     * the goods icon URL, which every SKU shares, and as a sign that data has been loaded.
     */
    GoodsDetailPopBean currentPopBean;

    private TextView titleText;
    private ImageView backIcon;
    private ImageView rightIcon;
    private TextView shoppingBagText;
    private TextView addText;
    private TextView buyNowText;
    private TextView bagCountText;
    private LinearLayout bottomLayout;
    /**
     * Created once and then reused; showSpecPopup replaces its content view and dismiss listener
     * on every call.
     */
    private PopupWindow specPopup;
    private RelativeLayout loadingErrLayout;
    private TextView statusText;
    private IRecyclerView recyclerView;
    private GoodsDetailAdapter detailAdapter;
    /**
     * Body of the last detail response, null until the first onSuccess; indices into its goodsSkus
     * list line up with popBeans, so selectedIndex is used on both.
     */
    private GoodSDetailBean detailBean;

    private long goodsId;
    /**
     * Timestamp of the SMS share that has already been reported, so the SMS observer shows the
     * success overlay at most once per tap on the SMS icon.
     */
    private long lastSmsTime = 0;
    /**
     * One bean per SKU, filled by fillPopBeans in the same order as the response's goodsSkus list
     * and read by the sheet, pricing and buying code.
     */
    List<GoodsDetailPopBean> popBeans = new ArrayList<>();
    /**
     * -1 means no SKU is chosen; any other value indexes popBeans and detailBean's goodsSkus
     * together. The reduce, increase and buy actions do nothing while it is -1.
     */
    private int selectedIndex = -1;
    /**
     * Indices of SKUs whose stock number is 0, handed to the tag adapter as disabled positions.
     * For example, stocks [0, 3, 0] give [0, 2].
     */
    private List<Integer> soldOutIndexes = new ArrayList();
    /**
     * Quantity shown in the spec sheet; reset to 1 each time the sheet opens and whenever the tag
     * selection changes, then copied into the order or bag request.
     */
    int buyCount = 1;
    /**
     * True until the first successful detail load. While true, failures replace the page with the
     * full error layout; after that they only show a toast over the content already displayed.
     */
    private boolean firstLoad = true;
    /**
     * The user's free credit as returned by the server, null until loadCredit succeeds;
     * checkCreditAndPay parses it and treats null as 0.
     */
    private String credit;
    private boolean shareEnabled = true;
    private String previewUrl = "http://203.0.113.10:28001/services/mall/goods/preview?goodsId=";

    /**
     * Current window background alpha shared by the dim and undim threads. Dimming steps it down
     * by 0.01 until it is no longer above 0.70, about 30 steps with a 4 ms sleep each, roughly 120
     * ms; undimming steps it back up to 1.
     */
    private float popAlpha = 1.0f;

    /**
     * Created in a field initializer while the activity is built, so it handles messages on the
     * main thread; what 2 carries a Float alpha that the worker threads cannot apply to the window
     * themselves.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    BackgroundAlphaSet.setBackgroundAlpha(GoodsDetailsActivity.this, (Float) msg.obj);
                    break;
            }
        }
    };

    @Override
    protected void initView() {
        // Must come first: every findViewById below resolves against this layout, and initRecycler
        // needs the list view from it.
        setContentView(R.layout.activity_goods_details_bm);

        titleText = (TextView) findViewById(R.id.tv_goods_detail_title);
        titleText.setOnClickListener(this);    // 控制列表滚动到顶部
        backIcon = (ImageView) findViewById(R.id.im_goods_detail_back);
        backIcon.setOnClickListener(this);
        rightIcon = (ImageView) findViewById(R.id.im_goods_detail_right);
        rightIcon.setOnClickListener(this);

        addText = (TextView) findViewById(R.id.tv_goods_detail_add);
        addText.setOnClickListener(this);
        shoppingBagText = (TextView) findViewById(R.id.tv_goods_detail_shopping_bag);
        shoppingBagText.setOnClickListener(this);
        buyNowText = (TextView) findViewById(R.id.tv_goods_detail_shopping_now);
        buyNowText.setOnClickListener(this);
        bagCountText = (TextView) findViewById(R.id.tv_goods_detail_angle);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_goods_detail_bottom);
        // The list, its adapter and the queued first refresh are set up here, before the error and
        // banner views are looked up.
        initRecycler();

        loadingErrLayout = (RelativeLayout) findViewById(R.id.rl_loading_err);
        noExistImage = (ImageView) loadingErrLayout.findViewById(R.id.im_loading_no_exist);
        statusText = (TextView) findViewById(R.id.tv_goods_detail_status);
        rootLayout = (FrameLayout) findViewById(R.id.frameLayout_goods_detail);
        bannerLayout = (RelativeLayout) findViewById(R.id.rl_banner_detail);
        bannerPager = (PhotoViewPager) findViewById(R.id.vp_banner_detail);
        pointLayout = (LinearLayout) findViewById(R.id.ll_banner_detail);
    }

    @Override
    protected void initData() {
        titleText.setText(R.string.bm_goods_detail_title);
        // The launching intent must carry a Bundle under "data" holding a long "goodsId"; getLong
        // gives 0 when the key is absent, and every request in this screen is built from that id.
        goodsId = getIntent().getBundleExtra("data").getLong("goodsId");
    }

    @Override
    protected void initListener() {
        // Registers this instance with the login singleton so loginSuccess updates BeautyUser;
        // onResume registers it again and onDestroy clears it.
        JaneLoginCall.getInstance().setmOnLoginSuccessListener(this);
    }

    /**
     * Watches the SMS provider so that a change soon after the SMS share button is tapped counts
     * as a completed share.
     */
    private void registerSmsObserver() {
        Uri uri = Uri.parse("content://sms/");
        // onStart calls this on every start, so the previous observer is removed first to keep one
        // registration per activity.
        if (smsObserver != null) getContentResolver().unregisterContentObserver(smsObserver);
        smsObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                // Milliseconds since the SMS share icon was tapped, because onClick stores that
                // moment in TimestampHolder just before opening the SMS app.
                long time = System.currentTimeMillis() - TimestampHolder.timestamp;

                // Reports only a change that arrives within 20 s of the tap and only once per tap.
                // Example: a tap at T and a provider change at T+5 s shows the overlay and sets
                // lastSmsTime to T; a second change at T+8 s is then ignored.
                if (!(lastSmsTime == TimestampHolder.timestamp) && time <= 20000) {
                    LogUtils2.i(TAG, "短信分享成功");
                    lastSmsTime = TimestampHolder.timestamp;
                    showShareSuccess();
                }
            }
        };
        getContentResolver().registerContentObserver(uri, true, smsObserver);
    }

    private void initRecycler() {
        recyclerView = (IRecyclerView) findViewById(R.id.rv_goods_detail);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setOnRefreshListener(this);
        // Starts with null data; loadGoodsDetail fills it through setData once a response arrives.
        detailAdapter = new GoodsDetailAdapter(this, null, this);
        recyclerView.setIAdapter(detailAdapter);
        // 第一次加载数据时，主动刷新列表
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.setRefreshing(true);
            }
        });

        detailAdapter.setClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // View type 4 is the spec row and type 8 the credit row. The spec sheet opens only
                // once detailBean has loaded and the goods status is 2, the same status for which
                // updateStatus enables the bottom bar.
                switch (detailAdapter.getItemViewType(position)) {
                    case 4: // 点击选择规格和购买数量
                        if (detailBean.getData().getGoods() != null && detailBean.getData().getGoods().getStatus() == 2) {
                            EventTracker.trackElementClick("P210_B01_M80_P03_L1_F01");
                            showSpecPopup(0);
                        }
                        break;
                    case 8:      // 我的积分，未登录时先登录
                        if (TextUtils.isEmpty(BeautyUser.userId)) {
                            // Flags that a login was started from here, so onResume, once a user
                            // id exists, sends the tracking event once and clears the flag.
                            returnFromBindPhone = true;
                            ActivityNavigator.launchBlurredLogin(GoodsDetailsActivity.this);
                        }
                        break;
                }
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // 加载商品消息
        loadGoodsDetail();
        if (!TextUtils.isEmpty(BeautyUser.userId)) {
            loadShoppingBagCount();
        }
    }

    /**
     * position 0 shows both sheet buttons, 1 shows only add-to-bag labelled as confirm, 2 shows
     * only buy-now labelled as confirm. The spec row passes 0, and ensureLoggedIn passes 1 for the
     * add text and 2 for the buy-now text.
     */
    private void showSpecPopup(final int position) {
        if (specPopup == null) {
            specPopup = new PopupWindow(this);
        }

        // Set again on each call. On dismiss it fades the window back to full alpha, then copies
        // the chosen SKU's spec and prices to the list row, or blanks them if no SKU is chosen.
        specPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undim thread: raises popAlpha in 0.01 steps every 4 ms until it reaches 1,
                // posting each value to the handler to be applied on the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (popAlpha < 1f) {

                            try {
                                Thread.sleep(4);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            Message msg = handler.obtainMessage();
                            msg.what = 2;
                            popAlpha += 0.01f;
                            msg.obj = popAlpha;
                            handler.sendMessage(msg);

                        }
                    }
                }).start();

                if (selectedIndex == -1) {
                    //未做选择,置空
                    detailAdapter.setSpecifications("");
                    detailAdapter.setPriceText("");
                } else {
                    detailAdapter.setSpecifications(detailBean.getData().getGoods().getGoodsSkus().get(selectedIndex).getSpec());
                    detailAdapter.setPriceText(getPriceText());
                    LogUtils2.d(TAG, "cost=" + detailBean.getData().getGoods().getGoodsSkus().get(selectedIndex).getCostOnlyMoney());
                    // The cost-only-money price from the response, the money price used when a SKU
                    // can also be bought without credit.
                    detailAdapter.setDirectPrice(detailBean.getData().getGoods().getGoodsSkus().get(selectedIndex).getCostOnlyMoney(), false);
                    detailAdapter.setOriginalPrice(detailBean.getData().getGoods().getGoodsSkus().get(selectedIndex).getMarketPrice());
                }
            }
        });

        // A fresh content view is inflated on each call, so every sheet field below points at the
        // new views and the old views are dropped.
        View view = LayoutInflater.from(this).inflate(R.layout.goods_detail_pop_bm, null);
        popScroll = (ScrollView) view.findViewById(R.id.ss_goods_deyail_pop);
        buyCountText = (TextView) view.findViewById(R.id.tv_goods_detail_pop_num);
        popIcon = (ImageView) view.findViewById(R.id.im_goods_detail_pop_icon);
        selectedText = (TextView) view.findViewById(R.id.tv_goods_detail_pop_selected);
        priceText = (TextView) view.findViewById(R.id.tv_goods_detail_pop_price);
        remainText = (TextView) view.findViewById(R.id.tv_goods_detail_pop_remain);
        directBuyText = (TextView) view.findViewById(R.id.tv_goods_detail_pop_direct_buy);

        specTagLayout = (FlowTagLayout) view.findViewById(R.id.goods_detail_flowTag);
        buyNowButton = (AlphaTextView) view.findViewById(R.id.tv_goods_detail_pop_buy_now);
        // The index given to each PopupClickListener picks the onPopupAction case: 1 buy now, 2
        // add to bag, 3 close, 4 reduce, 5 increase.
        buyNowButton.setOnClickListener(new PopupClickListener(this, view, 1));
        addBagButton = (AlphaTextView) view.findViewById(R.id.tv_goods_detail_pop_add_shopping_bag);
        addBagButton.setOnClickListener(new PopupClickListener(this, view, 2));
        // The immediately flag is applied first; the position checks below can then hide or
        // relabel the buttons further.
        addBagButton.setVisibility(immediately ? View.GONE : View.VISIBLE);
        popCloseButton = (AlphaImageView) view.findViewById(R.id.im_goods_detail_pop_close);
        popCloseButton.setOnClickListener(new PopupClickListener(this, view, 3));
        reduceButton = (AlphaImageView) view.findViewById(R.id.im_goods_detail_pop_reduce);
        reduceButton.setOnClickListener(new PopupClickListener(this, view, 4));
        addButton = (AlphaImageView) view.findViewById(R.id.im_goods_detail_pop_add);
        addButton.setOnClickListener(new PopupClickListener(this, view, 5));

        if (position == 1) {
            buyNowButton.setVisibility(View.GONE);
            addBagButton.setBackgroundColor(getResources().getColor(R.color.bm_color_e75988));
            addBagButton.setText("确认");
        } else if (position == 2) {
            addBagButton.setVisibility(View.GONE);
            buyNowButton.setText("确认");
        }

        // 初始化状态下，商品数量总是1
        buyCount = 1;
        buyCountText.setText(String.valueOf(buyCount));

        // The count starts at 1, so reduce is always off and increase is on only when the chosen
        // SKU has more than 1 in stock. Example: stock 1 gives both disabled, stock 4 enables
        // increase.
        if (selectedIndex != -1) {
            if (popBeans.get(selectedIndex).getRemainCount() > 1) {
                addButton.setEnabled(true);
                reduceButton.setEnabled(false);
            } else {
                addButton.setEnabled(false);
                reduceButton.setEnabled(false);
            }
        } else {
            addButton.setEnabled(false);
            reduceButton.setEnabled(false);
        }

        // Focusable with a background drawable, so the popup dismisses on back and on outside
        // touches, and its dismiss listener runs in both cases.
        specPopup.setContentView(view);
        specPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        specPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        specPopup.setFocusable(true);
        specPopup.setBackgroundDrawable(new BitmapDrawable());
        specPopup.setOutsideTouchable(true);
        specPopup.setTouchable(true);
        specPopup.setAnimationStyle(R.style.bottom_pop);
        specPopup.showAtLocation((View) findViewById(R.id.frameLayout_goods_detail), Gravity.BOTTOM, 0, 0);

        // Dim thread: lowers popAlpha in 0.01 steps every 4 ms until it is 0.70 or less. It runs
        // at the same time as any undim thread still working on the same field.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (popAlpha > 0.70f) {

                    try {
                        Thread.sleep(4);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    Message msg = handler.obtainMessage();
                    msg.what = 2;
                    popAlpha -= 0.01f;
                    msg.obj = popAlpha;
                    handler.sendMessage(msg);

                }
            }
        }).start();

        // Binding fills the content first, so the height check in adjustPopHeight measures the
        // filled view.
        bindPopView();
        adjustPopHeight(view);
    }

    /**
     * When the filled sheet would be taller than the screen minus the x90 dimension, the scroll
     * area is capped at that height minus x470, leaving room for the fixed parts around the scroll
     * area. The listener stays attached, so the check runs again on later layout passes.
     */
    private void adjustPopHeight(View popView) {
        popView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int contentHeight = popView.getHeight();
                int popWindowHeight = getScreenHeight(GoodsDetailsActivity.this) - (int) getResources().getDimension(R.dimen.x90);
                if (contentHeight > popWindowHeight) {
                    ViewGroup.LayoutParams params = popScroll.getLayoutParams();
                    params.height = popWindowHeight - (int) getResources().getDimension(R.dimen.x470);
                    popScroll.setLayoutParams(params);
                }
            }
        });
    }

    /**
     * Builds the price label from the selected SKU's cost type: 0 credit only, 1 money only, 2
     * money plus credit, anything else an empty string. Example: type 2 with money 12.5 and credit
     * 100 gives "¥12.50+100积分". Needs selectedIndex to be a valid index.
     */
    private String getPriceText() {
        String priceText;
        if (popBeans.get(selectedIndex).getCostType() == 0) {
            priceText = popBeans.get(selectedIndex).getCostCredit() + "积分";
        } else if (popBeans.get(selectedIndex).getCostType() == 1) {
            priceText = "¥" + formatPrice(popBeans.get(selectedIndex).getCostMoney());
        } else if (popBeans.get(selectedIndex).getCostType() == 2) {
            priceText = "¥" + formatPrice(popBeans.get(selectedIndex).getCostMoney()) + "+" + popBeans.get(selectedIndex).getCostCredit() + "积分";
        } else {
            priceText = "";
        }
        return priceText;
    }

    /**
     * Sends a signed detail request. The sign is computed over the same goodsId, timestamp and
     * appChannel values that go into the JSON body, with one shared timestamp string, so the two
     * must be changed together.
     */
    private void loadGoodsDetail() {

        String time = String.valueOf(System.currentTimeMillis());
        HashMap<String, String> map = new HashMap<>();
        map.put("goodsId", String.valueOf(goodsId));
        map.put("timestamp", time);
        map.put("appChannel", BeautyUser.appSourceCode);
        String sign = SignUtils.sign(map);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("goodsId", goodsId);
            jsonObject.put("timestamp", time);
            jsonObject.put("appChannel", BeautyUser.appSourceCode);
            jsonObject.put("sign", sign);
            LogUtils2.d("GoodsDetailFragment", "time=" + time);
            LogUtils2.d("GoodsDetailFragment", "sign=" + sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RetrofitManager.getInstance(RetrofitManager.Status.SHOPCENTER).getGoodsDetail(String.valueOf(jsonObject), new RetrofitManager.ResultCallback<GoodSDetailBean>() {
            @Override
            public void onSuccess(Call<GoodSDetailBean> call, Response<GoodSDetailBean> response) {
                // The refresh indicator stops for every HTTP response, whether or not the body
                // reports success.
                recyclerView.setRefreshing(false);
                detailBean = response.body();

                // Any HTTP response re-enables the share icon, and the credit request starts
                // before the result codes are checked.
                rightIcon.setAlpha(1.0f);
                rightIcon.setClickable(true);
                loadCredit();

                // Success needs HTTP 200, a body code of 200 and the success flag; share fields
                // are taken only when non-null, so earlier values stay if the server leaves one
                // out.
                if (response.code() == 200 && detailBean.getCode() == 200 && detailBean.isSuccess()) {
                    if (detailBean.getData().getGoods().getName() != null) {
                        shareTitle = detailBean.getData().getGoods().getName();
                    }
                    if (detailBean.getData().getGoods().getGoodsIconUrl() != null) {
                        shareImageUrl = detailBean.getData().getGoods().getGoodsIconUrl();
                    }
                    if (detailBean.getData().getGoods().getShareText() != null) {
                        shareContent = detailBean.getData().getGoods().getShareText();

                    }
                    if (detailBean.getData().getGoods().getShareUrl() != null) {
                        // The app source code is appended to the share URL as a channel query
                        // parameter.
                        shareJumpUrl = detailBean.getData().getGoods().getShareUrl() + "&channel=" + BeautyUser.appSourceCode;
                    }

                    detailAdapter.setData(detailBean.getData());

                    // fillPopBeans runs before updateStatus and before the immediately flag is
                    // read, so the SKU list and default selection are ready before any sheet can
                    // be opened.
                    fillPopBeans(detailBean);
                    loadingErrLayout.setVisibility(View.GONE);
                    updateStatus(detailBean.getData().getGoods().getStatus());

                    immediately = detailBean.getData().getGoods().isImmediately();
                    addText.setVisibility(immediately ? View.GONE : View.VISIBLE);
                    firstLoad = false;
                } else {


                    // On the first load a failure replaces the page with the error layout; on
                    // later refreshes the shown content stays and only a toast appears.
                    if (firstLoad) {
                        TextView textView = (TextView) loadingErrLayout.findViewById(R.id.tv_loading_err);
                        noExistImage.setImageResource(R.drawable.bm_pic_nonetwork_g);
                        textView.setText(R.string.bm_loading_failed);
                        loadingErrLayout.setVisibility(View.VISIBLE);
                    } else {
                        ToastUtils2.showOfflineToast(GoodsDetailsActivity.this.getApplication(), getString(R.string.bm_loading_failed));
                    }
                }
            }

            @Override
            public void onError(Call<GoodSDetailBean> call, Throwable t) {
                recyclerView.setRefreshing(false);
                if (firstLoad) {
                    rightIcon.setAlpha(0.3f);
                    rightIcon.setClickable(false);
                    noExistImage.setImageResource(R.drawable.bm_request_err_g);
                    TextView textView = (TextView) loadingErrLayout.findViewById(R.id.tv_loading_err);
                    textView.setText(R.string.bm_loading_err_no_internet);
                    loadingErrLayout.setVisibility(View.VISIBLE);
                } else {
                    ToastUtils2.showOfflineToast(GoodsDetailsActivity.this.getApplication(), getString(R.string.bm_loading_err_no_internet_));
                }
            }
        });
    }

    /**
     * Statuses 0, 1, 3 and 5 show a status line and grey out both bottom buttons with their clicks
     * off; 2 hides the line and enables them; 4 replaces the page with the not-found view. Other
     * values change nothing.
     */
    private void updateStatus(int status) {
        switch (status) {
            case 0: // 待上架的商品
                bottomLayout.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(R.string.bm_goods_stay_on);
                addText.setTextColor(getResources().getColor(R.color.bm_color_33ffffff));
                addText.setClickable(false);
                buyNowText.setTextColor(getResources().getColor(R.color.bm_color_33ffffff));
                buyNowText.setClickable(false);
                break;
            case 1: // 自动上架定时上架了但没有到时间内的商品
                bottomLayout.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(R.string.bm_goods_stay_on_time);
                addText.setTextColor(getResources().getColor(R.color.bm_color_33ffffff));
                addText.setClickable(false);
                buyNowText.setTextColor(getResources().getColor(R.color.bm_color_33ffffff));
                buyNowText.setClickable(false);
                break;
            case 2: // 在售的商品
                statusText.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                addText.setTextColor(getResources().getColor(R.color.bm_color_ffffff));
                addText.setClickable(true);
                buyNowText.setTextColor(getResources().getColor(R.color.bm_color_ffffff));
                buyNowText.setClickable(true);
                break;
            case 3: // 下架了的商品
                bottomLayout.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(R.string.bm_goods_stay_off);
                addText.setTextColor(getResources().getColor(R.color.bm_color_33ffffff));
                addText.setClickable(false);
                buyNowText.setTextColor(getResources().getColor(R.color.bm_color_33ffffff));
                buyNowText.setClickable(false);
                break;
            // Deleted goods: the list and bottom bar are hidden, the error layout is reused with
            // the "none" picture at its natural size, and sharing is turned off.
            case 4: // 删除了的商品,显示没有这个页面
                bottomLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                loadingErrLayout.setBackgroundResource(R.color.bm_color_f5f5f5);
                TextView noExistText = (TextView) loadingErrLayout.findViewById(R.id.tv_loading_err);
                ImageView noExistImage = (ImageView) loadingErrLayout.findViewById(R.id.im_loading_no_exist);
                ViewGroup.LayoutParams params = noExistImage.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                noExistImage.setLayoutParams(params);
                noExistImage.setImageResource(R.drawable.bm_icon_none);
                noExistText.setText(R.string.bm_page_no_exist_);
                noExistText.setTextColor(getResources().getColor(R.color.bm_color_999999));
                titleText.setText(R.string.bm_page_no_exist);
                loadingErrLayout.setVisibility(View.VISIBLE);

                rightIcon.setAlpha(0.3f);
                rightIcon.setClickable(false);
                break;
            case 5: // 卖完了的商品
                bottomLayout.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(R.string.bm_goods_sold_out);
                addText.setTextColor(getResources().getColor(R.color.bm_color_33ffffff));
                addText.setClickable(false);
                buyNowText.setTextColor(getResources().getColor(R.color.bm_color_33ffffff));
                buyNowText.setClickable(false);
                break;
        }
    }

    /**
     * Rebuilds popBeans and soldOutIndexes from the response and sets selectedIndex to the first
     * SKU with stock above 0. Example: stocks [0, 3, 5] give soldOutIndexes [0] and selectedIndex
     * 1. Each load replaces the user's earlier choice this way, and selectedIndex is only assigned
     * when some SKU has stock.
     */
    private void fillPopBeans(GoodSDetailBean detailBean) {

        if (detailBean != null) {
            popBeans.clear();
            soldOutIndexes.clear();
            int size = detailBean.getData().getGoods().getGoodsSkus().size();
            boolean isFirstNotSoldOut = true; // 尚未找到第一个有库存的规格
            for (int i = 0; i < size; i++) {
                currentPopBean = new GoodsDetailPopBean();
                currentPopBean.setSpecifition(detailBean.getData().getGoods().getGoodsSkus().get(i).getSpec());
                currentPopBean.setMarketPrice(detailBean.getData().getGoods().getGoodsSkus().get(i).getMarketPrice());
                currentPopBean.setCostMoney(detailBean.getData().getGoods().getGoodsSkus().get(i).getCostMoney());
                currentPopBean.setCostCredit(detailBean.getData().getGoods().getGoodsSkus().get(i).getCostCredit());
                currentPopBean.setRemainCount(detailBean.getData().getGoods().getGoodsSkus().get(i).getGoodsStock().getStockNumber());
                currentPopBean.setSkuId(detailBean.getData().getGoods().getGoodsSkus().get(i).getGoodsStock().getSkuId());
                currentPopBean.setUrl(detailBean.getData().getGoods().getGoodsIconUrl());
                currentPopBean.setGoodsId(detailBean.getData().getGoods().getId());
                currentPopBean.setName(detailBean.getData().getGoods().getName());
                currentPopBean.setCostMoney_direct_buy(detailBean.getData().getGoods().getGoodsSkus().get(i).getCostOnlyMoney());
                currentPopBean.setCostType(detailBean.getData().getGoods().getGoodsSkus().get(i).getCostType());

                int remainCount = detailBean.getData().getGoods().getGoodsSkus().get(i).getGoodsStock().getStockNumber();

                LogUtils2.d(TAG, "remainCount==>" + remainCount);
                if (remainCount == 0) {
                    soldOutIndexes.add(i);
                }

                if (isFirstNotSoldOut && remainCount > 0) {
                    selectedIndex = i;
                    isFirstNotSoldOut = false;
                }

                popBeans.add(currentPopBean);
            }
        }
    }

    /**
     * Fetches the bag item count with the same signing scheme as the detail request and sizes the
     * badge: hidden for 0, an x28 square for 1 to 9, x36 wide for all other values.
     */
    private void loadShoppingBagCount() {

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
            public void onSuccess(Call<ShoppingBagNumBean> call, Response<ShoppingBagNumBean> response) {
                ShoppingBagNumBean bagNumBean = response.body();
                if (response.code() == 200 && bagNumBean.getCode() == 200) {
                    if (bagNumBean.getData() == 0) {
                        bagCountText.setVisibility(View.GONE);

                    } else if (bagNumBean.getData() > 0 && bagNumBean.getData() < 10) {
                        ViewGroup.LayoutParams params = bagCountText.getLayoutParams();
                        params.width = (int) getResources().getDimension(R.dimen.x28);
                        params.height = (int) getResources().getDimension(R.dimen.x28);
                        bagCountText.setLayoutParams(params);
                        bagCountText.setVisibility(View.VISIBLE);
                        bagCountText.setText(String.valueOf(bagNumBean.getData()));
                    } else {
                        //大于等于10
                        ViewGroup.LayoutParams params = bagCountText.getLayoutParams();
                        params.width = (int) getResources().getDimension(R.dimen.x36);
                        params.height = (int) getResources().getDimension(R.dimen.x28);
                        bagCountText.setLayoutParams(params);
                        bagCountText.setVisibility(View.VISIBLE);
                        bagCountText.setText(String.valueOf(bagNumBean.getData()));
                    }
                }
            }

            // Failures are ignored, so the badge keeps its last state.
            @Override
            public void onError(Call<ShoppingBagNumBean> call, Throwable t) {

            }
        });
    }

    /**
     * Runs only for a logged-in user; the free-credit string is kept for checkCreditAndPay and
     * shown on the adapter's credit row.
     */
    private void loadCredit() {
        if (!TextUtils.isEmpty(BeautyUser.userId)) {
            new ShopBagApiClient().fetchMyIntegration(new ShopBagApiClient.ShopCallback<MyIntegrationBean>() {
                @Override
                public void onSuccess(Call<MyIntegrationBean> call, Response<MyIntegrationBean> response) {
                    if (response.code() == 200 && response.body().getCode() == 200) {
                        MyIntegrationBean creditBean = response.body();
                        credit = creditBean.getData().getFreeCredit();
                        if (detailAdapter != null) {
                            detailAdapter.setCreditText(credit);
                        }
                    }
                }

                @Override
                public void onError(Call<MyIntegrationBean> call, Throwable t) {

                }
            });
        }
    }

    /**
     * Both callers store buyCount on the selected bean first, so quantity is read from that bean.
     * The wait dialog closes on every outcome; the sheet closes on any HTTP response.
     */
    private void addToShoppingBag() {
        int skuId = popBeans.get(selectedIndex).getSkuId();
        int quantity = popBeans.get(selectedIndex).getBuyCount();

        mWaitAnimDialog.show();
        new ShopBagApiClient().addGoodsToShopBag(BeautyUser.userId, skuId, quantity, BeautyUser.appSourceCode, new ShopBagApiClient.ShopCallback<ShopBagAddGoods>() {
            @Override
            public void onSuccess(Call<ShopBagAddGoods> call, Response<ShopBagAddGoods> response) {
                removeDialog();
                dismissWindow(specPopup);
                if (response.code() == 200 && response.body().getCode() == 200) {

                    // Refreshes the shared bag list for other screens that show bag data, then
                    // reloads this screen's badge.
                    new ShopBagApiClient().fetchShopBagItems(); // 其他用到购物车的页面刷新数据
                    // 更新购物车数量
                    loadShoppingBagCount();

                    ToastUtils2.showToastWithOffset(((Application) getApplicationContext()), getString(R.string.bm_add_to_shopping_bag_success), Toast.LENGTH_SHORT, -getResources().getDimensionPixelOffset(R.dimen.x24));
                    EventTracker.trackElementClick("P210_B01_M80_P03_L1_F02");//加入购物车成功
                    EventTracker.postMallEvent(IMallStatistics.STAT_LABEL_GOODS_ADD_TO_BAG, IMallStatistics.STAT_ID_GOODS_ADD_TO_BAG);
                }
            }

            @Override
            public void onError(Call call, Throwable t) {
                removeDialog();
                ToastUtils2.showToastWithOffset(((Application) getApplicationContext()), getString(R.string.bm_loading_err_no_internet_), Toast.LENGTH_SHORT, -getResources().getDimensionPixelOffset(R.dimen.x24));
            }
        });
    }

    /**
     * Only the first element of goods is sent, with buyCount as its quantity. goodsEntityMap is a
     * one-entry object keyed by skuId, built from Goods.toString with each "=" turned into ":", so
     * its format depends on that toString. creditFlag "1" pays with credit and "0" with money
     * only; walletFlag is always 1.
     */
    private void submitOrder(ArrayList<GoodsInShopBag> goods, String creditFlag) {
        GoodsInShopBag goodsInShopBag = goods.get(0);
        // 提交下单
        String timestamp = String.valueOf(System.currentTimeMillis());
        HashMap<String, GoPayRequest.Goods> goodsHashMap = new HashMap<>();
        long skuId = goodsInShopBag.getSkuId();
        GoPayRequest.Goods par = new GoPayRequest.Goods();
        par.setGoodsId(goodsInShopBag.getGoodsId());
        par.setGoodsName(goodsInShopBag.getGoodsName());
        par.setGoodsPic(goodsInShopBag.getGoodsIconUrl());
        par.setNum(buyCount);
        par.setSkuId(goodsInShopBag.getSkuId());
        goodsHashMap.put(String.valueOf(skuId), par);

        Set<String> strings = goodsHashMap.keySet();
        Iterator<String> iterator = strings.iterator();
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        while (iterator.hasNext()) {
            String next = iterator.next();
            builder.append("\"" + next + "\"").append(":").append(goodsHashMap.get(next).toString().replace("=", ":")).append(",");
        }
        // Drops the comma after the last entry; the map always holds exactly one entry, so the
        // comma exists.
        builder.deleteCharAt(builder.lastIndexOf(","));
        builder.append("}");
        HashMap<String, String> map = new HashMap<>();

        map.put("userId", BeautyUser.userId);
        map.put("timestamp", String.valueOf(timestamp));
        map.put("goodsEntityMap", builder.toString().trim());
        map.put("walletFlag", "1");
        map.put("creditFlag", creditFlag);
        map.put("orderSourceCode", BeautyUser.appSourceCode);
        // The sign covers the same userId, timestamp, goodsEntityMap, flags and source code that
        // go into the request body.
        String sign = SignUtils.sign(map);

        GoPayRequest payRequest = new GoPayRequest();
        payRequest.setUserId(BeautyUser.userId);
        payRequest.setTimestamp(timestamp);
        payRequest.setSign(sign);
        payRequest.setGoodsEntityMap(builder.toString());
        payRequest.setCreditFlag(Integer.parseInt(creditFlag));
        payRequest.setWalletFlag(1);
        payRequest.setOrderSourceCode(BeautyUser.appSourceCode);
        Gson gson = new Gson();
        String json = gson.toJson(payRequest);
        mWaitAnimDialog.show();
        LogUtils2.d(TAG, "json========" + json);
        RetrofitManager.getInstance(RetrofitManager.Status.ORDERCENTER).requestGoPay(json, new RetrofitManager.ResultCallback<GoPayResponse>() {
            @Override
            public void onSuccess(Call<GoPayResponse> call, Response<GoPayResponse> response) {
                removeDialog();
                dismissWindow(specPopup);
                // On success the local goods list and the raw response JSON go to the order
                // screen, and the SMS observer is removed, since this screen is being left for the
                // order flow.
                if (response.code() == 200 && response.body().getCode() == 200) {
                    LogUtils2.d(TAG, "response" + response.body().toString());
                    Intent intent = new Intent(GoodsDetailsActivity.this, PlaceOrderActivity.class);
                    Bundle data = new Bundle();
                    data.putParcelableArrayList("goodsDetailGoods_local", goods);
                    data.putString("goodsDetailGoods_net", new Gson().toJson(response.body()));
                    intent.putExtra("GoodsDetailFragment", data);
                    startActivity(intent);
                    overridePendingTransitionEnter();
                    getContentResolver().unregisterContentObserver(smsObserver);
                    EventTracker.trackElementClick("P210_B01_M80_P03_L1_F03");//提交订单成功
                    EventTracker.postMallEvent(IMallStatistics.STAT_LABEL_ORDER_SUBMIT, IMallStatistics.STAT_ID_ORDER_SUBMIT);
                }
            }

            @Override
            public void onError(Call<GoPayResponse> call, Throwable t) {
                removeDialog();
                ToastUtils2.showToastWithOffset(((Application) getApplicationContext()), getString(R.string.bm_loading_err_no_internet_), Toast.LENGTH_SHORT, -getResources().getDimensionPixelOffset(R.dimen.x24));
            }
        });
    }

    /**
     * Always two decimal places and at least one integer digit: 12.5 gives "12.50" and 0.5 gives
     * "0.50".
     */
    private String formatPrice(double num) {
        DecimalFormat format = new DecimalFormat("######0.00");
        return format.format(num);
    }

    /**
     * Fills the sheet created by showSpecPopup and sets up the SKU tags. Nothing is bound until a
     * detail load has produced at least one SKU, so opening the sheet before that leaves it empty.
     */
    private void bindPopView() {

        if (currentPopBean != null && popBeans.size() != 0) {
            //加载图片
            if (BeautyMallConfig.mApplication != null)
                Glide.with(BeautyMallConfig.mApplication).load(currentPopBean.getUrl()).into(popIcon);

            if (selectedIndex == -1) {
                //未做选择
                remainText.setVisibility(View.INVISIBLE);
                priceText.setVisibility(View.INVISIBLE);
                directBuyText.setVisibility(View.INVISIBLE);
                selectedText.setText(R.string.bm_goods_detail_pop_select);
                selectedText.setTextColor(getResources().getColor(R.color.bm_color_b2b2b2));

            } else {
                //选择了规格，bind数据到相应的视图
                remainText.setVisibility(View.VISIBLE);
                priceText.setVisibility(View.VISIBLE);
                selectedText.setText("已选:" + popBeans.get(selectedIndex).getSpecifition());
                selectedText.setTextColor(getResources().getColor(R.color.bm_color_333333));

                if (popBeans.get(selectedIndex).getCostType() == 0) {
                    priceText.setText(popBeans.get(selectedIndex).getCostCredit() + "积分");
                } else if (popBeans.get(selectedIndex).getCostType() == 1) {
                    priceText.setText("¥" + formatPrice(popBeans.get(selectedIndex).getCostMoney()));
                } else if (popBeans.get(selectedIndex).getCostType() == 2) {
                    priceText.setText("¥" + formatPrice(popBeans.get(selectedIndex).getCostMoney()) + "+" + popBeans.get(selectedIndex).getCostCredit() + "积分");
                }

                // Stock below 6 is shown as "only N left", otherwise as plain stock. Example: 5
                // gives "(仅剩5件)" and 6 gives "(库存6件)".
                if (popBeans.get(selectedIndex).getRemainCount() < 6) {
                    remainText.setText("(仅剩" + popBeans.get(selectedIndex).getRemainCount() + "件)");
                } else {
                    remainText.setText("(库存" + popBeans.get(selectedIndex).getRemainCount() + "件)");
                }

                // The direct-buy line appears only when the SKU has a positive cost-only-money
                // price.
                if (popBeans.get(selectedIndex).getCostMoney_direct_buy() > 0) {

                    directBuyText.setVisibility(View.VISIBLE);
                    directBuyText.setText(formatPrice(popBeans.get(selectedIndex).getCostMoney_direct_buy()) + "元直接购买");

                } else {
                    directBuyText.setVisibility(View.INVISIBLE);
                }

                buyCountText.setText(String.valueOf(buyCount));
            }
            // A new adapter is made each time the sheet is bound; the listener below keeps this
            // adapter to move its highlighted tag.
            final FlowTagAdapter tagAdapter = new FlowTagAdapter(this);

            specTagLayout.setVisibility(View.VISIBLE);
            specTagLayout.setTagCheckedMode(1);
            specTagLayout.setOnTagSelectListener(new OnTagSelectListener() {
                @Override
                public void onTagSelect(FlowTagLayout parent, List<Integer> selectedList) {
                    if (selectedList != null && selectedList.size() > 0) {
                        buyCountText.setText("1");
                        buyCount = 1;
                        reduceButton.setEnabled(false);
                        for (int index : selectedList) {
                            selectedIndex = index;
                            tagAdapter.setSelectedPosition(selectedIndex);
                            // Same rule as when the sheet opens: increase is on only when stock
                            // exceeds the count of 1.
                            if (popBeans.get(selectedIndex).getRemainCount() <= 1) {
                                reduceButton.setEnabled(false);
                                addButton.setEnabled(false);
                            } else {
                                reduceButton.setEnabled(false);
                                addButton.setEnabled(true);
                            }

                            remainText.setVisibility(View.VISIBLE);
                            priceText.setVisibility(View.VISIBLE);
                            selectedText.setText("已选:" + popBeans.get(selectedIndex).getSpecifition());
                            selectedText.setTextColor(getResources().getColor(R.color.bm_color_333333));

                            if (popBeans.get(selectedIndex).getCostType() == 0) {
                                priceText.setText(popBeans.get(selectedIndex).getCostCredit() + "积分");
                            } else if (popBeans.get(selectedIndex).getCostType() == 1) {
                                priceText.setText("¥" + formatPrice(popBeans.get(selectedIndex).getCostMoney()));
                            } else if (popBeans.get(selectedIndex).getCostType() == 2) {
                                priceText.setText("¥" + formatPrice(popBeans.get(selectedIndex).getCostMoney()) + "+" + popBeans.get(selectedIndex).getCostCredit() + "积分");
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
                        //取消选择
                        selectedIndex = -1;

                        remainText.setVisibility(View.INVISIBLE);
                        priceText.setVisibility(View.INVISIBLE);
                        directBuyText.setVisibility(View.INVISIBLE);
                        buyCountText.setText("1");
                        buyCount = 1;
                        reduceButton.setEnabled(false);
                        selectedText.setText(R.string.bm_goods_detail_pop_select);
                        selectedText.setTextColor(getResources().getColor(R.color.bm_color_b2b2b2));
                    }
                }
            });

            // The initial selection and the disabled sold-out tags are set before the data, so the
            // first draw already shows them.
            tagAdapter.setSelectedPosition(selectedIndex);
            tagAdapter.setDisabledPositions(soldOutIndexes);
            specTagLayout.setAdapter(tagAdapter);

            tagAdapter.setData(popBeans);
        }
    }

    /**
     * Callers pass ++buyCount or --buyCount, so count and buyCount are equal here. Buttons keep
     * the count within 1 to stock. Example with stock 3: at 2 both are on; at 3 increase turns
     * off; back at 1 reduce turns off.
     */
    private void updateBuyCount(int count) {
        buyCountText.setText(String.valueOf(count));
        popBeans.get(selectedIndex).setBuyCount(count);
        int remainCount = popBeans.get(selectedIndex).getRemainCount();
        if (buyCount == 1) {
            addButton.setEnabled(true);
            reduceButton.setEnabled(false);
        } else {
            if (buyCount >= remainCount) {
                addButton.setEnabled(false);
                reduceButton.setEnabled(true);
            } else {
                reduceButton.setEnabled(true);
                addButton.setEnabled(true);
            }
        }
    }

    /**
     * Receives sheet button presses from PopupClickListener; reduce and increase do nothing until
     * a SKU is chosen.
     */
    @Override
    public void onPopupAction(View rootView, int which) {
        switch (which) {
            case 1:
                //立即购买
                handleBuyAction(1);
                break;
            case 2:
                // 添加到购物栏
                handleBuyAction(2);
                break;
            case 3:
                //关闭
                dismissWindow(specPopup);
                break;
            case 4:
                //减
                if (selectedIndex != -1) {
                    updateBuyCount(--buyCount);
                }

                break;
            case 5:
                //加
                if (selectedIndex != -1) {
                    updateBuyCount(++buyCount);
                }
                break;
        }
    }

    /**
     * Set when the credit row starts a login; onResume consumes it once a user id exists.
     */
    private boolean returnFromBindPhone = false;

    //    buyType  1-立即购买 2-添加到购物车
    private void handleBuyAction(final int buyType) {
        if (ClickUtils.isValidClick()) {
            if (!TextUtils.isEmpty(BeautyUser.userId)) {
                if (TextUtils.isEmpty(BeautyUser.telNumber) || BeautyUser.telNumber.length() < 5) {
                    // 先bindphone
                    BeautyUser.isBindPhone(BeautyUser.userId, new BeautyUser.IsBindPhone() {
                        @Override
                        public void success(okhttp3.Call call, okhttp3.Response response) throws IOException {
                            ResponseBody body = response.body();

                            if (body != null) {
                                String string = body.string();
                                Gson gson = new Gson();
                                IsBindPhoneBean bean = gson.fromJson(string, IsBindPhoneBean.class);

                                // A code of 200 and a phone of at least 5 characters count as
                                // bound; the number is cached so later purchases skip this check.
                                if (bean.getCode() == 200 && bean.getData().getPhone() != null && bean.getData().getPhone().length() > 4) {
                                    BeautyUser.telNumber = bean.getData().getPhone();
                                    if (buyType == 1) {
                                        //立即购买-创建订单
                                        if (selectedIndex != -1) {
                                            GoodsDetailPopBean bean1 = popBeans.get(selectedIndex);
                                            GoodsInShopBag bag = new GoodsInShopBag();
                                            bag.setGoodsId(bean1.getGoodsId());
                                            bag.setSkuId(bean1.getSkuId());
                                            bag.setSkuSpec(bean1.getSpecifition());
                                            bag.setGoodsName(bean1.getName());
                                            bag.setCostMoney(bean1.getCostMoney());
                                            bag.setCostCredit(bean1.getCostCredit());
                                            bag.setStockNumber(bean1.getRemainCount());
                                            bag.setQuantity(buyCount);
                                            bag.setGoodsIconUrl(bean1.getUrl());

                                            ArrayList<GoodsInShopBag> bags = new ArrayList<>();
                                            bags.add(bag);
                                            checkCreditAndPay(bags);
                                            LogUtils2.d(TAG, "BEAN+++++" + bean1);
                                        }
                                    } else if (buyType == 2) {
                                        // 添加购物车
                                        if (selectedIndex != -1) {
                                            // The add-to-bag path touches views and starts
                                            // dialogs, so it is posted to the main thread.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    popBeans.get(selectedIndex).setBuyCount(buyCount);

                                                    //发起添加购物车的网络请求
                                                    addToShoppingBag();
                                                }
                                            });
                                        }
                                    }

                                } else {

                                    // No bound phone: the user is sent to the bind screen and the
                                    // purchase stops here.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            //跳转到绑定手机界面
                                            ActivityNavigator.launchBlurredBind(GoodsDetailsActivity.this, BeautyUser.userId);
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
                                    ToastUtils2.showToastAtOffset(getApplication(), "嘤嘤~加载失败了...", Toast.LENGTH_SHORT, (int) -getResources().getDimension(R.dimen.x24));
                                }
                            });
                        }
                    });

                } else {
                    // Phone already known: the same two branches run directly on the calling
                    // thread without a server check.
                    if (buyType == 1) {
                        //立即购买-创建订单
                        if (selectedIndex != -1) {
                            GoodsDetailPopBean bean = popBeans.get(selectedIndex);
                            GoodsInShopBag bag = new GoodsInShopBag();
                            bag.setGoodsId(bean.getGoodsId());
                            bag.setSkuId(bean.getSkuId());
                            bag.setSkuSpec(bean.getSpecifition());
                            bag.setGoodsName(bean.getName());
                            bag.setCostMoney(bean.getCostMoney());
                            bag.setCostCredit(bean.getCostCredit());
                            bag.setStockNumber(bean.getRemainCount());
                            bag.setQuantity(buyCount);
                            bag.setGoodsIconUrl(bean.getUrl());

                            ArrayList<GoodsInShopBag> bags = new ArrayList<>();
                            bags.add(bag);
                            checkCreditAndPay(bags);

                            LogUtils2.d(TAG, "BEAN+++++" + bean);
                        }
                    } else if (buyType == 2) {
                        // 添加购物车
                        if (selectedIndex != -1) {
                            popBeans.get(selectedIndex).setBuyCount(buyCount);

                            //发起添加购物车的网络请求
                            addToShoppingBag();
                        }
                    }
                }

            } else {
                ActivityNavigator.launchBlurredLogin(this);
            }
        }
    }

    /**
     * Money-only SKUs (cost type 1) are ordered with credit off. Otherwise the credit needed is
     * the per-item credit times buyCount. Example: 200 credit times 3 is 600; with credit "500"
     * that is short, so the order goes out money-only if the SKU has a non-zero cost-only-money
     * price, and otherwise a not-enough-credit toast is shown.
     */
    private void checkCreditAndPay(ArrayList<GoodsInShopBag> bags) {

        if (detailBean.getData().getGoods().getGoodsSkus().get(selectedIndex).getCostType() == 1) {
            /*单纯是人民币*/
            submitOrder(bags, "0");
        } else {
            int myCredit;
            int needCredit = popBeans.get(selectedIndex).getCostCredit() * buyCount;
            if (credit != null) {
                myCredit = Integer.valueOf(credit);
            } else {
                myCredit = 0;
            }
            double costMoney = detailBean.getData().getGoods().getGoodsSkus().get(selectedIndex).getCostOnlyMoney();

            if (needCredit <= myCredit) {
                //积分足够提交订单
                submitOrder(bags, "1");
            } else {
                if (costMoney != 0) {
                    //积分不足，可用纯人民币购买
                    submitOrder(bags, "0");
                } else {
                    ToastUtils2.showToastWithOffset(((Application) getApplicationContext()), getString(R.string.bm_credit_is_not_enough), Toast.LENGTH_SHORT, -getResources().getDimensionPixelOffset(R.dimen.x24));
                }
            }
        }
    }

    /**
     * Single handler for the top bar, bottom bar and share sheet icons, dispatched by view id.
     */
    @Override
    public void onClick(View v) {

        previewUrl = previewUrl + goodsId;//拼接的预览的地址
        LogUtils2.d(TAG, "mShareJumpUrl===" + shareJumpUrl);
        LogUtils2.d(TAG, "mShareJumpUrl===" + shareImageUrl);
        LogUtils2.d(TAG, "mShareJumpUrl===" + shareTitle);
        LogUtils2.d(TAG, "mShareJumpUrl===" + shareContent);

        int id = v.getId();
        if (id == R.id.im_goods_detail_back) {
            exitFinish();
            // Clears the shared from-web flag when leaving by the back icon; onKeyDown does the
            // same for the hardware back key.
            KeyConstant.isFromWeb = false;
        } else if (id == R.id.im_goods_detail_right) {
            EventTracker.postMallEvent(IMallStatistics.STAT_LABEL_GOODS_SHARE, IMallStatistics.STAT_ID_GOODS_SHARE);
            showSharePopup();
            // Dims the window while the share sheet is open; the sheet's dismiss listener fades it
            // back.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (popAlpha > 0.70f) {

                        try {
                            Thread.sleep(4);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        Message msg = handler.obtainMessage();
                        msg.what = 2;
                        popAlpha -= 0.01f;
                        msg.obj = popAlpha;
                        handler.sendMessage(msg);

                    }
                }
            }).start();

        } else if (id == R.id.tv_goods_detail_title) {//控制列表自动滑到顶部
            recyclerView.smoothScrollToPosition(0);

        } else if (id == R.id.tv_goods_detail_add) {                    // 加入购物车

            // The add text opens the sheet in mode 1, where only the add-to-bag button shows.
            ensureLoggedIn(1);
        } else if (id == R.id.tv_goods_detail_shopping_bag) {         // 跳转到购物车
            if (ClickUtils.isValidClick()) {
                ActivityNavigator.goToActivityWithLogin(this, ShoppingBagActivity.class);
            }
        } else if (id == R.id.tv_goods_detail_shopping_now) {         // 直接去购买，一键下单
            // The buy-now text opens the sheet in mode 2, where only the buy-now button shows.
            ensureLoggedIn(2);
        } else if (id == R.id.share_ic_facebook) {
            reportShareChannel("Facebook");
            EventTracker.postMallEvent(IMallStatistics.STAT_LABEL_GOODS_SHARE_FACEBOOK, IMallStatistics.STAT_ID_GOODS_SHARE_FACEBOOK);
            dismissWindow(sharePopup);
            ShareUtils.shareContent(this, ShareValueHZCommon.SocialNetwork.FACEBOOK,
                    shareTitle,
                    shareContent,
                    shareImageUrl,
                    shareJumpUrl);
        } else if (id == R.id.share_ic_moment) {        // 微信朋友圈
            reportShareChannel("朋友圈");
            EventTracker.postMallEvent(IMallStatistics.STAT_LABEL_GOODS_SHARE_MOMENTS, IMallStatistics.STAT_ID_GOODS_SHARE_MOMENTS);
            dismissWindow(sharePopup);
            ShareUtils.shareContent(this, ShareValueHZCommon.SocialNetwork.WECHAT_MOMENT,
                    shareTitle,
                    shareContent,
                    shareImageUrl,
                    shareJumpUrl);
        } else if (id == R.id.share_ic_qq) {        // QQ好友
            reportShareChannel("QQ好友");
            EventTracker.postMallEvent(IMallStatistics.STAT_LABEL_GOODS_SHARE_QQ, IMallStatistics.STAT_ID_GOODS_SHARE_QQ);
            dismissWindow(sharePopup);
            ShareUtils.shareContent(this, ShareValueHZCommon.SocialNetwork.QQ,
                    shareTitle,
                    shareContent,
                    shareImageUrl,
                    shareJumpUrl);
            LogUtils2.d("qq", "mShareTitle:" + shareTitle + ",mShareContent:" + shareContent + ",mShareImgUrl:" + shareImageUrl + ",mShareJumpUrl:" + shareJumpUrl);
        } else if (id == R.id.share_ic_qzone) {     // QQ空间
            reportShareChannel("QQ空间");
            EventTracker.postMallEvent(IMallStatistics.STAT_LABEL_GOODS_SHARE_QZONE, IMallStatistics.STAT_ID_GOODS_SHARE_QZONE);
            dismissWindow(sharePopup);
            ShareUtils.shareContent(this, ShareValueHZCommon.SocialNetwork.QZONE,
                    shareTitle,
                    shareContent,
                    shareImageUrl,
                    shareJumpUrl);
        } else if (id == R.id.share_ic_twitter) {    // Twitter
            reportShareChannel("Twitter");
            dismissWindow(sharePopup);
            // Here shareContent goes before shareTitle, the same order as the Weibo branch and the
            // reverse of the other channels.
            ShareUtils.shareContent(this, ShareValueHZCommon.SocialNetwork.TWITTER,
                    shareContent,
                    shareTitle,
                    shareImageUrl,
                    shareJumpUrl);
        } else if (id == R.id.share_ic_wechat) {        // 微信好友
            reportShareChannel("微信好友");
            EventTracker.postMallEvent(IMallStatistics.STAT_LABEL_GOODS_SHARE_WECHAT, IMallStatistics.STAT_ID_GOODS_SHARE_WECHAT);
            dismissWindow(sharePopup);
            ShareUtils.shareContent(this, ShareValueHZCommon.SocialNetwork.WECHAT,
                    shareTitle,
                    shareContent,
                    shareImageUrl,
                    shareJumpUrl);
        } else if (id == R.id.share_ic_weibo) {        // 微博
            reportShareChannel("微博");
            EventTracker.postMallEvent(IMallStatistics.STAT_LABEL_GOODS_SHARE_WEIBO, IMallStatistics.STAT_ID_GOODS_SHARE_WEIBO);
            dismissWindow(sharePopup);
            ShareUtils.shareContent(this, ShareValueHZCommon.SocialNetwork.WEIBO,
                    shareContent,
                    shareTitle,
                    shareImageUrl,
                    shareJumpUrl);
        } else if (id == R.id.share_ic_msg) {       // 短信
            reportShareChannel("短信");
            EventTracker.postMallEvent(IMallStatistics.STAT_LABEL_GOODS_SHARE_SMS, IMallStatistics.STAT_ID_GOODS_SHARE_SMS);
            dismissWindow(sharePopup);
            // Records the tap time that the SMS observer compares against its 20 s window, before
            // the SMS app opens.
            TimestampHolder.timestamp = System.currentTimeMillis();
            shareBySms(shareContent, shareTitle, shareImageUrl, shareJumpUrl);

        } else if (id == R.id.popup_cancel) {//取消
            dismissWindow(sharePopup);
        }
    }

    /**
     * Null-safe and only acts on a showing window; dismissing runs that window's dismiss listener,
     * which starts the fade back to full alpha.
     */
    private void dismissWindow(PopupWindow window) {
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
    }

    /**
     * @param position 1-点加入购物车 2-点立即购买
     */
    private void ensureLoggedIn(final int position) {
        // Same login and phone-binding gate as handleBuyAction, but on success it only opens the
        // sheet. A failed bind check does nothing.
        if (ClickUtils.isValidClick()) {
            if (!TextUtils.isEmpty(BeautyUser.userId)) {
                if (TextUtils.isEmpty(BeautyUser.telNumber) || BeautyUser.telNumber.length() < 5) {
                    // 先bindphone
                    BeautyUser.isBindPhone(BeautyUser.userId, new BeautyUser.IsBindPhone() {
                        @Override
                        public void success(okhttp3.Call call, okhttp3.Response response) throws IOException {
                            //成功，呼起购买选择界面
                            String string = response.body().string();
                            Gson gson = new Gson();
                            IsBindPhoneBean bean = gson.fromJson(string, IsBindPhoneBean.class);
                            if (bean.getCode() == 200 && bean.getData().getPhone() != null && bean.getData().getPhone().length() > 4) {
                                BeautyUser.telNumber = bean.getData().getPhone();
                                // The sheet is shown from the main thread because it creates and
                                // shows views.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showSpecPopup(position);
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //跳转到绑定手机界面
                                        ActivityNavigator.launchBlurredBind(GoodsDetailsActivity.this, BeautyUser.userId);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(okhttp3.Call call, IOException e) {

                        }
                    });
                } else {
                    // 直接呼起选择界面
                    showSpecPopup(position);
                }
            } else {
                ActivityNavigator.launchBlurredLogin(this);
            }
        }
    }

    /**
     * Sends one share event tagged with the channel name, the page type and the current share
     * title.
     */
    private void reportShareChannel(String channel) {
        Map<String, Object> map = new HashMap<>();
        map.put("channel", channel);
        map.put("share_page", "商品");
        map.put("share_title", shareTitle);

        EventTracker.trackEvent("mall_share", map);
    }

    private void shareBySms(String shareText, String shareTitle, String shareImgUrl, String mShareJumpUrl) {
        // ACTION_SENDTO with an empty smsto: address opens an SMS app with no recipient, so the
        // user picks one there.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        // Body is title, a full-width comma, the share text, then the jump URL after a link label.
        String body = shareTitle + "，" + shareText + " 链接地址:" + mShareJumpUrl;
        intent.putExtra("sms_body", body);
        LogUtils2.i(TAG, "share2Msg: " + body);
        // If no installed app accepts the intent, the exception is caught and nothing opens.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app on the device takes the SMS intent.
            e.printStackTrace();
        }
    }

    /**
     * Builds a new blurred overlay on the root frame each time it is called, closes the share
     * sheet if it is still open, and shows the confirmation; its button or back hides it. Called
     * by the SMS observer and by result code 1001.
     */
    private void showShareSuccess() {

        successDialog = new BlurOverlay.OverlayBuilder()
                .setContext(this)
                .setLayoutId(R.layout.pupopwindow_share_success_bm)
                .setContainerId(R.id.share_success_dialog)
                .setParent(rootLayout)
                .build();
        successView = successDialog.getRootView();
        View view = successView.findViewById(R.id.dialog_share_success_confirm_bm);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (successDialog != null && successDialog.isShowing()) {
                    successDialog.hide();
                }
            }
        });

        dismissWindow(sharePopup);
        successDialog.showOverActivity(this);                                             // show the dialog
    }

    private void showSharePopup() {
        // The icon stays unclickable until the sheet's dismiss listener re-enables it, so only one
        // sheet can be open.
        rightIcon.setClickable(false);
        shareView = View.inflate(this, R.layout.popupwindow_share_bm_jane, null);
        momentIcon = (ImageView) shareView.findViewById(R.id.share_ic_moment);        // 微信朋友圈
        msgIcon = (ImageView) shareView.findViewById(R.id.share_ic_msg);           // 短信
        qqIcon = (ImageView) shareView.findViewById(R.id.share_ic_qq);            // QQ好友
        qzoneIcon = (ImageView) shareView.findViewById(R.id.share_ic_qzone);         // QQ空间
        wechatIcon = (ImageView) shareView.findViewById(R.id.share_ic_wechat);        // 微信好友
        weiboIcon = (ImageView) shareView.findViewById(R.id.share_ic_weibo);         // 微博
        shareCancelText = (AlphaTextView) shareView.findViewById(R.id.popup_cancel);

        sharePopup = new PopupWindow(shareView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);


        // Measuring with 0, 0 (UNSPECIFIED both ways) gives the sheet's natural height before it
        // is shown; 85% of it is used for the blur crop. Example: 400 px measured gives 340.
        sharePopup.getContentView().measure(0, 0);
        int ppwHeight = (int) (sharePopup.getContentView().getMeasuredHeight() * 0.85);


        sharePopup.setOutsideTouchable(true);
        sharePopup.setFocusable(true);
        View decorView = getWindow().getDecorView();
        // Screenshot of the whole window, which needs the decor view already laid out so its width
        // and height are not zero.
        blurBitmap = Bitmap.createBitmap(decorView.getWidth(), decorView.getHeight(), Bitmap.Config.ARGB_8888);
        decorView.draw(new Canvas(blurBitmap));
        // Blurs with radius 80, overlays translucent white, then keeps only the bottom strip the
        // sheet covers, so the sheet looks frosted over the page behind it.
        blurBitmap = NativeStackBlur.process(blurBitmap, 80);
        blurBitmap = BitmapUtils3.overlayColor(blurBitmap, "#99ffffff");// 这里给的背景色有透明度
        blurBitmap = BitmapCropUtils.cropBottom(blurBitmap, ppwHeight); // 裁剪
        BitmapDrawable bd = new BitmapDrawable(blurBitmap);
        sharePopup.setBackgroundDrawable(bd);
        sharePopup.setAnimationStyle(R.style.anim_menu_bottombar);
        sharePopup.showAtLocation((View) findViewById(R.id.frameLayout_goods_detail), Gravity.BOTTOM, 0, 0);

        momentIcon.setOnClickListener(this);
        msgIcon.setOnClickListener(this);
        qqIcon.setOnClickListener(this);
        qzoneIcon.setOnClickListener(this);
        wechatIcon.setOnClickListener(this);
        weiboIcon.setOnClickListener(this);
        shareCancelText.setOnClickListener(this);

        // Re-enables the share icon, recycles the screenshot bitmap and fades the window back to
        // full alpha.
        sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                rightIcon.setClickable(true);
                blurBitmap.recycle();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (popAlpha < 1f) {

                            try {
                                Thread.sleep(4);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            Message msg = handler.obtainMessage();
                            msg.what = 2;
                            popAlpha += 0.01f;
                            msg.obj = popAlpha;
                            handler.sendMessage(msg);

                        }
                    }
                }).start();
            }
        });
    }

    @Override
    public void onRefresh() {
        loadGoodsDetail();

        if (!TextUtils.isEmpty(BeautyUser.userId)) {
            loadShoppingBagCount();
        }
    }

    @Override
    public void loginSuccess(String uid, String phone) {
        // Stores the new login; a phone of 4 characters or fewer is cleared to null, so the next
        // purchase checks binding with the server.
        BeautyUser.userId = uid;
        if (phone != null && phone.length() > 4) {
            BeautyUser.telNumber = phone;
        } else {
            BeautyUser.telNumber = null;
        }
    }

    /**
     * Marks the dot for the current page by disabling it and enables all the others, so the dot
     * drawable can style the two states differently.
     */
    private void highlightDot(int position) {
        int count = pointLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = pointLayout.getChildAt(i);
            if (position == i) {
                view.setEnabled(false);
            } else {
                view.setEnabled(true);
            }
        }
    }

    /**
     * 创建轮播指示点，并选中当前页对应的点
     */
    private void initDots(List<String> banners, int position) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Adds an 8 px gap after each dot.
        params.rightMargin = 8;
        pointLayout.removeAllViews();
        for (int i = 0; i < banners.size(); i++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(params);
            imageView.setBackgroundResource(R.drawable.bm_selector_point_dot_detail);
            pointLayout.addView(imageView);
        }
        ImageView imageView = (ImageView) pointLayout.getChildAt(position);
        imageView.setEnabled(false);
    }

    /**
     * Backs the full-screen banner viewer; each page is a zoomable image sized full width by the
     * screen width, so pages are square.
     */
    public class ImageAdapter extends PagerAdapter {

        private List<String> images;

        public ImageAdapter(List<String> medias) {
            this.images = medias;
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return images == null ? 0 : images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the view itself, returned from instantiateItem.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final PhotoView photoView = new PhotoView(container.getContext());
            photoView.setBackgroundColor(Color.WHITE);
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, getScreenWidth(GoodsDetailsActivity.this));
            String imageUrl = images.get(position);
            if (!TextUtils.isEmpty(imageUrl)) {
                if (BeautyMallConfig.mApplication != null) {
                    // Loaded as a bitmap through the application context, so the request outlives
                    // a page that is torn down; empty URLs leave the page blank.
                    Glide.with(BeautyMallConfig.mApplication).load(imageUrl).asBitmap().into(new SimpleTarget() {
                        @Override
                        public void onResourceReady(Object resource, GlideAnimation animation) {
                            showBitmap((Bitmap) resource, animation);
                        }

                        public void showBitmap(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            photoView.setImageBitmap(resource);
                        }
                    });
                }
            }

            // 点击图片阅览，点击后关闭原先的阅览
            photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

                @Override
                public void onViewTap(View view, float x, float y) {
                    // Tapping an image closes the whole viewer, not just the page.
                    bannerLayout.setVisibility(View.GONE);
                }
            });

            return photoView;
        }

    }

    /**
     * Returns the default display's width in pixels; the viewer pages use it as their height.
     */
    public int getScreenWidth(Context activity) {
        WindowManager manager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        return display.getWidth();
    }

    /**
     * Returns the default display's height; adjustPopHeight uses it to cap the spec sheet.
     */
    public int getScreenHeight(Context context) {

        WindowManager windowManager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getDefaultDisplay().getHeight();
    }

    @Override
    public void onBannerClick(View v, int position, List<String> banners) {
        bannerLayout.setVisibility(View.VISIBLE);
        bannerPager.setAdapter(new ImageAdapter(banners));
        bannerPager.setCurrentItem(position);
        Animation animation = new TranslateAnimation(0f, 0f, -300f, 0f);
        animation.setDuration(200);
        bannerPager.setAnimation(animation);

        bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                highlightDot(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        if (banners.size() > 1) {
            initDots(banners, position);
        } else {
            pointLayout.removeAllViews();
        }
    }

    @Override
    public void onBackPressed() {
        if (bannerLayout.isShown()) {
            bannerLayout.setVisibility(View.GONE);
        } else if (successDialog != null && successDialog.isShowing()) {
            successDialog.hide();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != 0) {
            if (resultCode == 1001) {
                showShareSuccess();
            }
        }
    }

    @Override
    protected void onStart() {
        // Registers the SMS observer on every start; registerSmsObserver removes any earlier one
        // first.
        super.onStart();
        registerSmsObserver();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        // Stops watching SMS and drops the bitmap reference. The login listener is cleared only
        // when it is still a GoodsDetailsActivity, so a listener set by another kind of screen is
        // left alone.
        super.onDestroy();
        getContentResolver().unregisterContentObserver(smsObserver);
        blurBitmap = null;
        if (JaneLoginCall.getInstance().getmOnLoginSuccessListener() instanceof GoodsDetailsActivity) {
            JaneLoginCall.getInstance().setmOnLoginSuccessListener(null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            KeyConstant.isFromWeb = false;
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public void onResume() {
        super.onResume();
        JaneLoginCall.getInstance().setmOnLoginSuccessListener(this);

        if (!TextUtils.isEmpty(BeautyUser.userId) && returnFromBindPhone) {
            EventTracker.trackElementClick("P210_B01_M80_P03_L1_F04");//绑定手机成功
            returnFromBindPhone = false;
        }

        EventTracker.trackScreenView("P210_B01_M80_P03_L1");

        EventTracker.postPageEvent(BaseEvent.Action.START, "积分详情", this, BaseEvent.PagerProperty.ACTIVITY);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventTracker.postPageEvent(BaseEvent.Action.END, "积分详情", this, BaseEvent.PagerProperty.ACTIVITY);

    }

    @Override
    public void goToActivity(Class clazz, Bundle data) {
        super.goToActivity(clazz, data);
        getContentResolver().unregisterContentObserver(smsObserver);
    }

    /**
     * Forwards a sheet button click to onPopupAction with the button's fixed index and the root
     * view of the clicked view.
     */
    private class PopupClickListener implements View.OnClickListener {
        OnPopupActionListener listener;
        View anchorView;
        int index;

        private PopupClickListener(OnPopupActionListener listener, View anchorView, int index) {
            this.listener = listener;
            this.anchorView = anchorView;
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            listener.onPopupAction(v.getRootView(), index);
        }
    }
}
