/*
 * Shows a full-screen overlay with a top bar and, depending on connectivity when it is built,
 * either a web page listing purchasable items or a no-network placeholder. The page URL carries
 * the user's current purchase flags. When the page tries to navigate to a URL containing a product
 * identifier, the WebViewClient intercepts it, records a click statistic and calls checkAndPay,
 * which requires login, refuses items already owned and otherwise opens a PaymentDialog. The
 * dialog's listener runs Javpay.purchase, and on result code 200 the item is granted through
 * Configure and the page is reloaded with the new flags. EventBus registration follows attach and
 * detach, activity pause and resume are forwarded to the WebView, and onClose releases the dialog
 * and the WebView.
 */
package cn.garmevio.jane.pay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.config.Configure;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.api.pay.info.Order;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.jane.common.util.NetWorkUtils;
import cn.garmevio.jane.event.AppEvent;
import cn.garmevio.jane.util.ScreenCutUtils;
import cn.garmevio.jane.util.SystemUI;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageframework.PageActivity;
import cn.garmevio.pageframework.simplepage.SimpleRelativeLayoutPage;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.userinfo.login.HomeLoginPage;
import cn.garmevio.userinfo.login.SimpleLoginListener;

import com.blankj.utilcode.util.ToastUtils;
import com.cyretro.jane.data.callback.JaneCallbackAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 自定义 Vip
 */

public class VipPage extends SimpleRelativeLayoutPage implements View.OnClickListener{

    private ImageButton backButton;
    /**
     * Stays null when there was no network at construction; every later use except the code-200
     * reload checks for null first.
     */
    private WebView webView;
    /**
     * Holds the dialog most recently opened by showPaymentDialog; it is cleared by
     * dismissPaymentDialog (only if still showing) and by destroy.
     */
    private PaymentDialog paymentDialog;

    /**
     * 跳转 VipPage
     * @param activity 当前 Activity
     */
    public static void start(PageActivity activity) {
        // Building the page also builds its whole view tree, so it is ready to show as soon as the
        // constructor returns.
        VipPage page = new VipPage(activity);
        activity.showOverlay(page);
    }

    public VipPage(@NonNull Context context) {
        super(context);
        // The screen-view statistic is recorded once per construction, not each time the overlay
        // becomes visible.
        TongJi.godpolicy.trackScreenView(R.string.VIP_VIP页_主页面, context);
        SystemUI.resetSystemUi(getContext());
        init();
    }

    private void init() {
        // Layout must run first because bindListeners dereferences backButton, which createTopBar
        // assigns.
        setupLayout();
        bindListeners();
    }
    private void setupLayout() {
        setBackgroundColor(Color.WHITE);
        createTopBar();
        // Connectivity is checked only here, so a page built offline keeps its placeholder until a
        // new page is created.
        if (NetWorkUtils.isNetworkConnected(getContext())) {
            createWebView();
        } else {
            createNoNetView();
        }
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
    }

    /**
     * 创建顶部栏
     */
    private void createTopBar() {
        RelativeLayout topBar = new RelativeLayout(getContext());
        // A width of -1 is MATCH_PARENT; the 90 height is the same value createWebView uses as the
        // WebView's top margin so the web content starts below the bar.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(-1, Utils.getRealPixel(90));
        topBar.setBackgroundColor(0xff726866);
        addView(topBar, param);

        // 返回按钮
        backButton = new ImageButton(getContext());
        backButton.setImageResource(R.drawable.timeline_back);
        backButton.setBackgroundColor(Color.TRANSPARENT);
        param = new RelativeLayout.LayoutParams(Utils.getRealPixel(140), -1);
        param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        param.addRule(RelativeLayout.CENTER_VERTICAL);
        topBar.addView(backButton, param);

        TextView textView = new TextView(getContext());
        textView.setTextColor(Color.WHITE);
        textView.setText(R.string.vip_page_tv_tile);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        param = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.CENTER_IN_PARENT);
        topBar.addView(textView, param);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void createWebView() {
        // 加载网页
        webView = new WebView(getContext());
        // pauseTimers pauses timers for every WebView in the process, so resuming here keeps this
        // new view working if another page left them paused.
        webView.onResume();
        webView.resumeTimers();

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // With the cache disabled, each load, including reloads after a purchase or a
        // VipStateEvent, fetches a fresh page for the current flags.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.loadUrl(buildVipUrl());
        webView.setWebViewClient(webViewClient);

        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        param.topMargin = Utils.getRealPixel(90);
        addView(webView, param);
    }

    private void createNoNetView() {
        LinearLayout ll = new LinearLayout(getContext());
        ll.setOrientation(LinearLayout.VERTICAL);

        LayoutParams layoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The 466 top margin is added on top of CENTER_IN_PARENT, so the icon and text sit below
        // the vertical centre.
        layoutParam.topMargin = Utils.getRealPixel(466);
        addView(ll, layoutParam);

        ImageView iv = new ImageView(getContext());
        iv.setImageResource(R.drawable.special_subject_without_net_icon);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(Utils.getRealPixel(148), Utils.getRealPixel(106));
        param.gravity = Gravity.CENTER;
        ll.addView(iv, param);

        TextView noNetTv = new TextView(getContext());
        noNetTv.setTextColor(0xff999999);
        noNetTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        noNetTv.setText(R.string.specialsubjectpage_without_net);

        param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        param.topMargin = Utils.getRealPixel(44);
        ll.addView(noNetTv, param);
    }

    /**
     * Any VipStateEvent posted while the page is attached rebuilds the URL from Configure and
     * reloads it, so the page reflects purchase flags changed elsewhere.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClickEvent(AppEvent.VipStateEvent event) {
        if (webView != null) {
            webView.loadUrl(buildVipUrl());
        }
    }

    /**
     * 构建
     * @return url
     */
    private String buildVipUrl(){
        StringBuilder sb = new StringBuilder().append("https://zt.example/index.php?r=wap/jane/appstore_vip/default/index");
        if (!ChangeLanguageHelper.isChinese()) {
            sb.append("&version=3");
        }

        String url;
        // A VIP user gets all five flags set to 1; otherwise buy1 to buy4 follow watermark-free,
        // ad-free, template-unlocked and colorful-unlocked, and buy5 is 0. Example: a non-Chinese
        // user who only bought ad removal gets "&version=3&buy1=0&buy2=1&buy3=0&buy4=0&buy5=0"
        // appended to the base address.
        if (Configure.isPurchaseVip()) {
            url = sb.append("&buy1=1&buy2=1&buy3=1&buy4=1&buy5=1").toString();
        } else {
            if (Configure.isWatermarkFree()) {
                sb.append("&buy1=1");
            } else {
                sb.append("&buy1=0");
            }
            if (Configure.isAdFree()) {
                sb.append("&buy2=1");
            } else {
                sb.append("&buy2=0");
            }
            if (Configure.isTemplateUnlocked()) {
                sb.append("&buy3=1");
            } else {
                sb.append("&buy3=0");
            }
            if (Configure.isColorfulUnlocked()) {
                sb.append("&buy4=1");
            } else {
                sb.append("&buy4=0");
            }
            sb.append("&buy5=0");

            url = sb.toString();
        }

        return url;
    }

    protected Bitmap getScreenBlurBitmap() {
        // Captures the bottom part of the main activity's screen and blurs it; checkAndPay passes
        // the result to HomeLoginPage.show.
        return Utils.blurBitmap(ScreenCutUtils.captureBottomPortion(MainActivity.instance));
    }


    /**
     * Set when checkAndPay has to open the login page; handleBack reads it and clears it.
     */
    private boolean loginInterrupt;
    /**
     * 点击后检查登录状态
     */
    private void checkAndPay(int goodsKey, String goodsId) {
        // A logged-out user sees the login page instead of a dialog, and the click is not retried
        // after a successful login.
        if (!Configure.isLoggedIn()) {
            loginInterrupt = true;
            HomeLoginPage.show(getContext(), getScreenBlurBitmap(), new SimpleLoginListener());
        } else {
            // Owning VIP blocks every item, and each single item is blocked only by its own flag.
            // Example: a tap on the ad-removal link passes getGoodsId(-4), so it is refused when
            // isAdFree() is true.
            if (Configure.isPurchaseVip()
                    || (Javpay.getGoodsId(-4) == goodsKey && Configure.isAdFree())
                    || (Javpay.getGoodsId(-5) == goodsKey && Configure.isWatermarkFree())
                    || (Javpay.getGoodsId(-3) == goodsKey && Configure.isTemplateUnlocked())
                    || (Javpay.getGoodsId(-2) == goodsKey && Configure.isColorfulUnlocked())){
                ToastUtils.showShort("当前商品你已购买!");
            }else {
                showPaymentDialog(goodsKey, goodsId);
            }
        }
    }

    private void showPaymentDialog(int goodsKey, String goodsId) {
        // A new dialog replaces the reference on each call; it is shown first and then given the
        // item key, goods id, price and listener.
        paymentDialog = new PaymentDialog(getContext());
        paymentDialog.show();

        paymentDialog.setVipType(goodsKey);
        paymentDialog.setGoodsId(goodsId);
        paymentDialog.updatePrice(goodsId);
        paymentDialog.setListener(payListener);
    }

    /**
     * The listener's key is sent to Javpay.purchase as a decimal string, and the same int is later
     * passed to grantPurchase.
     */
    PaymentDialog.JavpayListener payListener = new PaymentDialog.JavpayListener() {
        @Override
        public void onPay(int key, String goodsId) {
            Javpay.purchase("" + key, new JaneCallbackAdapter<Order>() {
                @Override
                public void handleResult(Order data, int code, Bundle callbackData) {
                    // Codes 665, 666 and 667 only show a status message; 666 also closes the
                    // dialog, but only code 200 updates the local purchase flags and reloads the
                    // page.
                    if (code == 665) {
                        // 已支付，但未验证
                        ToastUtils.showShort(R.string.pay_status_paid_but_not_confirm);
                    } else if (code == 666) {
                        // 交易成功
                        dismissPaymentDialog();
                        ToastUtils.showShort(R.string.pay_status_paid);
                    } else if (code == 667) {
                        ToastUtils.showShort(R.string.pay_status_drawback);
                    } else if(code == 200) {
                        dismissPaymentDialog();
                        grantPurchase(key);
                        webView.loadUrl(buildVipUrl());
                    } else {
                        // The generic failure text is replaced by the callback bundle's
                        // "callback_data_toast" string when that string is present and non-empty.
                        String tips = getResources().getString(R.string.pay_status_pay_failure);
                        if(callbackData != null) {
                            String message = callbackData.getString("callback_data_toast");
                            if (!TextUtils.isEmpty(message)) {
                                tips = message;
                            }
                        }
                        ToastUtils.showShort(tips);
                    }
                }
            });
        }

        @Override
        public void onPay(int goodsId, String strGoodsInfo, String strDeveloperPayload) {

        }
    };

    /**
     * Returning true for every URL keeps the WebView from loading any link itself, so taps in the
     * page only reach the checks below.
     */
    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            PLog.debug("shouldOverrideUrlLoading_url: " + url);
            // The identifiers are matched with contains in this order and the first match wins;
            // the restore-purchase link only records a statistic.
            if (url.contains("com.garmevio.jane.removeAD1")) {
                // 去广告
                TongJi.godpolicy.trackClickById(R.string.VIP_VIP页_主页面_点击购买去广告, getContext());
                checkAndPay(Javpay.getGoodsId(-4), "com.garmevio.jane.removeAD1");
            } else if (url.contains("com.garmevio.jane.MaterialPackage2")) {
                // 专享模板
                TongJi.godpolicy.trackClickById(R.string.VIP_VIP页_主页面_点击购买专享模板, getContext());
                checkAndPay(Javpay.getGoodsId(-2), "com.garmevio.jane.MaterialPackage2");
            } else if (url.contains("com.garmevio.jane.removeWaterMark1")) {
                // 去水印
                TongJi.godpolicy.trackClickById(R.string.VIP_VIP页_主页面_点击购买去水印, getContext());
                checkAndPay(Javpay.getGoodsId(-5), "com.garmevio.jane.removeWaterMark1");
            } else if (url.contains("com.garmevio.jane.moreTemplateWithoutShare1")) {
                // 免解锁
                TongJi.godpolicy.trackClickById(R.string.VIP_VIP页_主页面_点击购买免解锁, getContext());
                checkAndPay(Javpay.getGoodsId(-3), "com.garmevio.jane.moreTemplateWithoutShare1");
            } else if (url.contains("com.garmevio.jane.normalVipService1")) {
                // VIP
                TongJi.godpolicy.trackClickById(R.string.VIP_VIP页_主页面_点击开通VIP, getContext());
                checkAndPay(Javpay.getGoodsId(-1), "com.garmevio.jane.normalVipService1");
            } else if (url.contains("com.garmevio.jane.memberVIpRecover")) {
                // 恢复购买
                TongJi.godpolicy.trackClickById(R.string.VIP_VIP页_主页面_点击恢复购买, getContext());
            }
            return true;
        }
    };


    /**
     * Javpay.getKeyByGoodsId maps the goods value back to a negative key, and that key chooses
     * which Configure flag to set, which message to show and which statistic to record.
     */
    private void grantPurchase(int goodsKey) {
        int tipRes;
        int templateCode;
        switch (Javpay.getKeyByGoodsId(goodsKey)) {
            case -4:
                Configure.setPurchaseAd(true);
                tipRes = R.string.pay_success_ad;
                templateCode = R.string.VIP_VIP页_成功购买_点击购买去广告_成功购买去广告;
                break;

            case -3:
                Configure.setPurchaseTemplate(true);
                tipRes = R.string.pay_success_template;
                templateCode = R.string.VIP_VIP页_成功购买_点击购买免解锁_成功购买免解锁;
                break;

            case -2:
                Configure.setPurchaseColorful(true);
                tipRes = R.string.pay_success_color;
                templateCode = R.string.VIP_VIP页_成功购买_点击购买专享模板_成功购买专享模板;
                break;

            case -5:
                Configure.setPurchaseWatermark(true);
                tipRes = R.string.pay_success_watermark;
                templateCode = R.string.VIP_VIP页_成功购买_点击购买去水印_成功购买去水印;
                break;

            // Any key other than -2, -3, -4 or -5 falls here and grants full VIP, and that
            // includes the -1 key used by the VIP link.
            default:
                Configure.setPurchaseVip(true);
                tipRes = R.string.pay_success_vip;
                templateCode = R.string.VIP_VIP页_成功购买_点击开通VIP_成功开通VIP;
                break;
        }

        ToastUtils.showShort(ChangeLanguageHelper.getString(tipRes));
        TongJi.godpolicy.trackClickById(templateCode, getContext());
    }

    private void dismissPaymentDialog() {
        // The reference is cleared only when the dialog is still showing; otherwise it is kept
        // until destroy.
        if (paymentDialog.isShowing()) {
            paymentDialog.cancel();
            paymentDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        // The back button is the only view given this listener.
        if (v == backButton) {
            MainActivity.instance.navigateBack();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the registration in onAttachedToWindow, so events arrive only while the page
        // is in a window.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    public boolean onActivityResumed() {
        // Undoes onActivityPaused, including the process-wide timer pause.
        if (webView != null) {
            webView.onResume();
            webView.resumeTimers();
        }
        return super.onActivityResumed();
    }

    @Override
    public boolean onActivityPaused() {
        if (webView != null) {
            webView.onPause();
            webView.pauseTimers();
        }
        return false;
    }

    @Override
    public boolean handleBack() {
        // The first back press after the login page was opened is consumed and clears the flag, so
        // that press does not go on to the page's own back handling.
        if (loginInterrupt) {
            loginInterrupt = false;
            return true;
        } else {
            return super.handleBack();
        }
    }

    @Override
    public void onClose() {
        destroy();
    }

    private void destroy() {
        if (paymentDialog != null) {
            if (paymentDialog.isShowing()) {
                paymentDialog.cancel();
            }
            paymentDialog = null;
        }

        if (webViewClient != null) {
            webViewClient = null;
        }

        if (webView != null) {
            // The WebView is removed from the layout before destroy() is called, and the reference
            // is then cleared so null-checked callers skip it.
            removeView(webView);
            webView.destroy();
            webView = null;
        }

        if (backButton != null) {
            backButton = null;
        }
    }
}
