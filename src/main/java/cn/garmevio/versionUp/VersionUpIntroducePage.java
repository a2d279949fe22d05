package cn.garmevio.versionUp;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.util.NetWorkUtils;
import cn.garmevio.jane.common.widget.NoDoubleClickListener;
import cn.garmevio.jane.page.base.SimpleAnimFrameLayoutPage;
import cn.garmevio.jane.share.ShareManager;
import cn.garmevio.jane.util.ToastUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.widget.CustomWebview;

public class VersionUpIntroducePage extends SimpleAnimFrameLayoutPage {
    private final String TAG = "VersionUpIntroducePage";

    private Context context;
    private ImageButton backButton, shareButton;
    private TextView titleView;
    private CustomWebview webView;
    private Handler handler = new Handler(Looper.getMainLooper());
    private VersionUpWindow shareWindow;
    private String lastUrl = null;
    // 分享工具
    private ShareManager shareManager;
    private LinearLayout noNetLayout;
    private Bitmap background;
    private String url;
    /**
     * Set on the first intercepted share URL, so the detail-page start is reported once; onClose
     * reports the matching end only when this is true.
     */
    private boolean detailPageStarted = false;

    /**
     * initViews loads url only when a network is available, but the page-start statistics below
     * are recorded either way.
     */
    public VersionUpIntroducePage(Context context, String url, Bitmap background) {
        super(context);

        this.url = url;
        this.background = background;
        this.context = context;

        initViews();

        ThirdStatistics.onPageStart(context, "简拼教程首页");
        TongJi.godpolicy.trackScreenView(R.string.页面_玩转简拼_玩转简拼页_玩转简拼首页, context);
    }

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Matched by substring rather than by scheme; the whole URL is handed to
            // ShareManager.handleShareUrl to parse, and returning true at the end stops the
            // WebView from navigating to it.
            if (url.contains("jane://action_share/?")) {
                if (!detailPageStarted) {
                    detailPageStarted = true;
                    ThirdStatistics.onPageStart(context, "简拼教程详情");
                }
                if (shareManager == null) {
                    shareManager = new ShareManager(context);
                }
                // 注册分享回调
                shareManager.setCallback(new ShareManager.ShareCallback() {
                    @Override
                    public void success() {
                        ToastUtils.showToast(context, ChangeLanguageHelper.getString(R.string.share_success));
                        ShareManager.shareCallback = null;
                    }

                    @Override
                    public void fail() {
                        ToastUtils.showToast(context, ChangeLanguageHelper.getString(R.string.share_fail));
                        ShareManager.shareCallback = null;
                    }
                }).handleShareUrl(url);
            } else if (url.contains("jane://action_shareButtonHidden/")) {
                // Any value other than isHidden=no hides the button, including a missing
                // parameter.
                if (url.contains("isHidden=no")) {
                    shareButton.setVisibility(View.VISIBLE);
                } else {
                    shareButton.setVisibility(View.GONE);
                }
            } else {
                // Ordinary links get the default handling, which lets the WebView load them
                // itself.
                return super.shouldOverrideUrlLoading(view, url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The title is set here from the finished page as well as in onReceivedTitle, so
            // whichever runs last decides the text shown.
            titleView.setText(view.getTitle());
        }
    };

    /**
     * Called by handleBack only when neither the share overlay nor WebView history took the back
     * press.
     */
    private GoBackListener goBackListener = null;

    public void setGoBackListener(GoBackListener goBackListener) {
        this.goBackListener = goBackListener;
    }

    /**
     * Ids come from VersionUpWindow: 0 copies the link, -1 is cancel, and any other id goes to
     * handleShare; the overlay is dismissed after each case.
     */
    private VersionUpWindow.VersionWindowClickListener windowClickListener = new VersionUpWindow.VersionWindowClickListener() {
        @Override
        public void onItemClick(int id) {
            if (id == 0) {
                ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                        .setText(webView.getUrl() + "&is_share=1");
                ToastUtils.showToast(context, ChangeLanguageHelper.getString(R.string.versionupintroducepage_link_copyed));
            } else if(id != -1) {
                handleShare(id);
            }
            dismissShareWindow();
        }
    };

    // 点击事件监听
    private NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {
        @Override
        public void onDebouncedClick(View view) {
            if (view == backButton) {
                TongJi.trackEvent("首页左上角返回按钮");
                MainActivity.instance.onBackPressed();
            } else if (view == shareButton) {
                TongJi.trackEvent("分享按钮");
                TongJi.godpolicy.trackClickById(R.string.玩转简拼_玩转简拼页_教程详情_点击教程封面_查看教程详情_分享教程, context);
                showShareWindow();
            }
        }
    };

    /**
     * Turns an overlay id into a call to a JavaScript function defined by the loaded page: 10004
     * shareQzone, 10000 shareHaoyou, 10001 shareQuan, 1005 sharewb; any other id does nothing.
     */
    private void handleShare(int id) {
        if (id == 10004) {
            webView.loadUrl("javascript:shareQzone()");
        } else if (id == 10000) {
            webView.loadUrl("javascript:shareHaoyou()");
        } else if (id == 10001) {
            webView.loadUrl("javascript:shareQuan()");
        } else if (id == 1005) {
            webView.loadUrl("javascript:sharewb()");
        }
    }

    /**
     * Builds and adds the overlay only when none exists, so a second tap on share while it is open
     * does nothing.
     */
    private void showShareWindow() {
        if (shareWindow == null) {
            shareWindow = new VersionUpWindow(context);
            shareWindow.setOnWindowClickListener(windowClickListener);
            addView(shareWindow);
        }
    }

    /**
     * Clearing shareWindow lets the next showShareWindow build a fresh overlay; the isShown check
     * keeps the cancel event from being tracked when nothing is on screen.
     */
    private void dismissShareWindow() {
        if (shareWindow != null && shareWindow.isShown()) {
            TongJi.trackEvent("取消分享");
            shareWindow.setDismiss();
            removeView(shareWindow);
            shareWindow = null;
        }
    }

    @Override
    public boolean handleBack() {
        // The result means the press was used up: closing the overlay leaves it true, and
        // otherwise it is true only when WebView history allowed goBack.
        boolean ret = true;
        if (shareWindow != null && shareWindow.isShown()) {
            dismissShareWindow();
        } else{
            // The assignment inside the condition makes ret false when there is no history, which
            // hands the press to goBackListener and returns false to the caller.
            if (ret = (webView != null && webView.canGoBack())) {
                webView.goBack();
                if (shareButton.getVisibility() == View.VISIBLE) {
                    shareButton.setVisibility(View.GONE);
                }
            }
            if (!ret && goBackListener != null) {
                goBackListener.onGoBack();
            }
        }
        return ret;
    }

    @Override
    public void onClose() {
        // The background is detached before the source bitmap is recycled, so the view stops
        // drawing from it first.
        setBackgroundDrawable(null);
        if (background != null && !background.isRecycled()) {
            background.recycle();
            background = null;
        }
        if (webView != null) {
            // Pausing and then destroying ends the WebView for good; nothing in this page may use
            // webView after this.
            webView.onPause();
            webView.destroy();
        }
        ThirdStatistics.onPageEnd(context, "简拼教程首页");
        // Keeps the detail start and end events paired, and resetting the flag stops a second
        // onClose from ending it twice.
        if (detailPageStarted) {
            detailPageStarted = false;
            ThirdStatistics.onPageEnd(context, "简拼教程详情");
        }

    }

    @Override
    public boolean onActivityResumed() {
        // Hides the soft keyboard 500 ms after the activity resumes, on the main looper; returning
        // false leaves the event unconsumed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Utils.hideSoftInput(context, getApplicationWindowToken());
            }
        }, 500);
        return false;
    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        // Results are forwarded only after a share link has created shareManager and getQzoneBlog
        // returns an object.
        if (shareManager != null && shareManager.getQzoneBlog() != null) {
            shareManager.getQzoneBlog().onActivityResult(requestCode, resultCode, data);
        }
        return false;
    }

    private void initViews() {
        // A recycled bitmap can't be drawn, so the drawable resource is used instead.
        if (background != null && !background.isRecycled()) {
            setBackgroundDrawable(Utils.toFilteredDrawable(background));
        } else {
            setBackgroundResource(R.drawable.puzzle_bg);
        }


        addView(inflate(getContext(), R.layout.version_up_introduce_page, null));
        titleView = (TextView) findViewById(R.id.version_up_introduce_title_tv);
        // The title shares the click listener, but onDebouncedClick acts only on the back and
        // share buttons, so title taps have no effect.
        titleView.setOnClickListener(noDoubleClickListener);
        backButton = (ImageButton) findViewById(R.id.version_up_introduce_back);
        backButton.setOnClickListener(noDoubleClickListener);
        shareButton = (ImageButton) findViewById(R.id.version_up_introduce_share_imgbtn);
        shareButton.setOnClickListener(noDoubleClickListener);
        shareButton.setVisibility(GONE);
        webView = (CustomWebview) findViewById(R.id.version_up_introduce_web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        if (Utils.getScreenWidth() <= 720) {
            webView.getSettings().setDefaultFontSize(50);
        }
        webView.setWebViewClient(webViewClient);

        // 初始化进度条
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.version_up_introduce_pb);
        progressBar.setMax(100);
        webView.setWebChromeClient(
                new WebChromeClient() {
                    //获得网页的标题
                    @Override
                    public void onReceivedTitle(WebView view, String title) {
                        super.onReceivedTitle(view, title);
                        titleView.setText(title);
                    }

                    //获得网页的加载进度并显示
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {

                        // At 100 the bar is hidden; any lower value shows it again, so a new
                        // navigation brings it back.
                        if (newProgress == 100) {
                            progressBar.setVisibility(View.GONE);//加载完成的话，就让进度条消失
                        } else {
                            progressBar.setVisibility(View.VISIBLE);//开始加载
                            progressBar.setProgress(newProgress);//随着进度下载逐步打印进度
                        }

                    }

                    @Override
                    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                        return super.onJsAlert(view, url, message, result);
                    }

                    @Override
                    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                        return super.onJsConfirm(view, url, message, result);
                    }
                }
        );
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads aren't handled in the app: the URL goes to an external browser, with
                // NEW_TASK added because context may not be an Activity.
                if (Utils.isBrowserInstalled(context)) {
                    Uri uri = Uri.parse(url);
                    Intent browser = new Intent(Intent.ACTION_VIEW, uri);
                    browser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(browser);
                } else {
                    Toast.makeText(context, ChangeLanguageHelper.getString(R.string.common_no_browser), Toast.LENGTH_SHORT).show();
                }
            }
        });
        noNetLayout = (LinearLayout) findViewById(R.id.version_up_introduce_no_net);
        // Without a network the URL is never loaded and the no-network layout stays; nothing here
        // tries again later.
        if (!NetWorkUtils.isNetworkAvailable(getContext())) {
            webView.setVisibility(GONE);
            shareButton.setVisibility(GONE);
            noNetLayout.setVisibility(VISIBLE);
        } else {
            webView.loadUrl(url);
        }
    }

    /**
     * Implemented by the host to leave this page when back is pressed with no overlay open and no
     * WebView history.
     */
    public interface GoBackListener {
        void onGoBack();
    }
}
