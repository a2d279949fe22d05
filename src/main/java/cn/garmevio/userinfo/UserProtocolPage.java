/*
 * Shows a full-screen page: a title bar with a back button and a centred title, a WebView filling
 * the space below it, and a thin horizontal progress bar laid over the WebView's top edge. The
 * constructor builds every view and starts loading the default address, and setUrl can load
 * another address later. Progress reports from the chrome client drive the bar's visibility. The
 * back button's touch listener dims it while pressed, and its click listener forwards to the main
 * activity's back handling. onClose destroys the WebView, so the page should load nothing after
 * it.
 */
package cn.garmevio.userinfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.widget.NoDoubleClickListener;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageframework.simplepage.SimpleRelativeLayoutPage;

public class UserProtocolPage extends SimpleRelativeLayoutPage {

    private RelativeLayout titleBar;
    private ImageView backButton;
    private TextView titleText;
    private ProgressBar progressBar;
    private WebView webView;

    /**
     * Title bar height in pixels, converted once per instance from 90 dp.
     */
    private int titleBarHeight = Utils.dpToPx(90);
    private String url = "http://www.app-vendor.example/app/wap/user_agreement.php";
    /**
     * Resolved when the page is constructed, so the title uses whatever language is active at that
     * moment.
     */
    private String titleString = ChangeLanguageHelper.getString(R.string.useragreepage_poco_protocal);
    /**
     * Subdirectory names given to Context.getDir for the WebView cache path and the geolocation
     * database path.
     */
    public static final String cacheDirName = "ie_cache";
    public static final String geoDbDirName = "gps_db";

    /**
     * Keeps every link navigation inside this WebView: the URL is loaded here, and returning true
     * tells the WebView not to handle it elsewhere.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

    };
    private WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (progressBar != null) {
                // The bar appears on any progress report and is hidden again at 100, so each later
                // navigation makes it show once more.
                if (progressBar.getVisibility() != View.VISIBLE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        }

        // Left empty so the page's own title is ignored and the title bar keeps titleString.
        @Override
        public void onReceivedTitle(WebView view, String title) {
        }
    };
    /**
     * Gives the back button press feedback: alpha drops to 0.5 on ACTION_DOWN and returns to 1.0
     * on ACTION_UP.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (v == backButton) {
                    backButton.setAlpha(0.5f);
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (v == backButton) {
                    backButton.setAlpha(1.0f);
                }
            }

            // Returning false leaves the event unconsumed, so the view still produces the click
            // that backClickListener handles.
            return false;
        }
    };
    /**
     * Debounced click handler that reads the static MainActivity.instance at click time to run the
     * activity's back handling.
     */
    private NoDoubleClickListener backClickListener = new NoDoubleClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            if (v == backButton) {
                MainActivity.instance.onBackPressed();
            }
        }
    };

    public UserProtocolPage(Context context) {
        super(context);
        initViews();
    }

    /**
     * The lint suppression covers giving the title bar a literal integer id instead of a resource
     * id.
     */
    @SuppressLint("ResourceType")
    private void initViews() {
        setBackgroundResource(R.drawable.puzzle_bg);

        //==========title=============
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, titleBarHeight);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        titleBar = new RelativeLayout(getContext());
        // The WebView and the progress bar use this id in BELOW rules, so it has to stay unique
        // among this layout's children.
        int titleId = 1;
        titleBar.setId(titleId);
        addView(titleBar, layoutParams);

        backButton = new ImageView(getContext());
        backButton.setImageResource(R.drawable.music_list_back);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        backButton.setLayoutParams(layoutParams);
        backButton.setOnClickListener(backClickListener);
        backButton.setOnTouchListener(touchListener);
        titleBar.addView(backButton);

        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleText = new TextView(getContext());
        titleText.setText(titleString);
        titleText.setTextColor(Color.WHITE);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleBar.addView(titleText, layoutParams);

        //=========webview===========
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.BELOW, titleId);
        webView = new WebView(getContext());
        webView.setScrollbarFadingEnabled(false);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        // Consuming every long click by returning true disables the WebView's default long-press
        // handling.
        webView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        addView(webView, layoutParams);

        WebSettings webSetting = webView.getSettings();
        webSetting.setAppCachePath(getContext().getDir(cacheDirName, 0).getPath());// 设置缓存路径
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);// 设置缓存模式
        webSetting.setAppCacheEnabled(true);// 开启缓存功能
        webSetting.setAllowFileAccess(false);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setGeolocationDatabasePath(getContext().getDir(geoDbDirName, 0).getPath());
        webSetting.setGeolocationEnabled(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setSaveFormData(true);
        webSetting.setAppCacheMaxSize(20971520L);// 20M
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);// 提高网页渲染的优先级
        // Extends the default user agent instead of replacing it, adding " jack/" followed by the
        // app's full version name.
        webSetting.setUserAgentString(webSetting.getUserAgentString() + " jack/" + Utils.getFullVersionName(getContext()));

        //===========progressbar============
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.scaleSize(2));
        // The bar is added after the WebView with the same BELOW rule, so it sits over the
        // WebView's top edge instead of pushing the WebView down.
        layoutParams.addRule(RelativeLayout.BELOW, titleId);
        progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setMinimumHeight(3);
        progressBar.setVisibility(View.GONE);
        addView(progressBar, layoutParams);

        // Loading starts only after the progress bar exists, so the first progress callbacks
        // already have a bar to update.
        webView.loadUrl(url);
    }


    /**
     * Stores the address and reloads only when it is non-empty; a null or empty value is stored
     * but the current page stays shown.
     */
    public void setUrl(String url) {
        this.url = url;
        if(!TextUtils.isEmpty(this.url)){
            webView.loadUrl(this.url);
        }
    }

    @Override
    public void onClose() {
        // The WebView is still referenced after this, so setUrl should not be called once the page
        // is closed.
        webView.destroy();
    }
}
