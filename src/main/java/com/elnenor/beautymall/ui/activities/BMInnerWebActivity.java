/*
 * Hosts an in-app WebView that loads the URL passed under KeyConstant.KEY_BM_2TAOBAO, showing load
 * progress in a bar and the page title in the toolbar. initView reads the URL through parseArgs
 * before initData loads it, relying on the base class calling them in that order. The
 * WebViewClient lets http and https navigations load in place; other URLs are always kept from
 * loading, and those that isNormalWebUrl rejects are handed to the system with ACTION_VIEW. Both
 * the toolbar icon and the back key step back through WebView history before leaving the page.
 */
package com.elnenor.beautymall.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnenor.beautymall.R;
import com.elnenor.beautymall.constant.KeyConstant;
import com.elnenor.beautymall.utils.LogUtils2;

/**
 * @描述 跳淘宝链接的页面
 */

public class BMInnerWebActivity extends BeautyMallBaseActivity implements View.OnClickListener {
    private WebView webView;
    private ImageView backButton;
    private TextView titleText;
    /**
     * Stays null when the launching Intent lacks the KEY_BM_2TAOBAO extra.
     */
    private String url;
    private ProgressBar progressBar;

    @Override
    protected void initView() {
        setActivityContentView(R.layout.activity_bminner);
        webView = (WebView) findViewById(R.id.web_inner_bm);
        backButton = (ImageView) findViewById(R.id.im_project_detail_back);
        titleText = (TextView) findViewById(R.id.tv_inner_web_title);
        progressBar = (ProgressBar) findViewById(R.id.progress_inner_web);
        parseArgs();
    }

    private void parseArgs() {
        Intent intent = getIntent();
        if (intent.hasExtra(KeyConstant.KEY_BM_2TAOBAO)) {
            url = intent.getStringExtra(KeyConstant.KEY_BM_2TAOBAO);
            LogUtils2.d("webUrl", "getArgs: " + url);
        }
    }

    @SuppressLint("JavascriptInterface")
    @Override
    protected void initData() {
        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                // Any value below 100 keeps the bar visible; reaching 100 removes it from layout.
                if (newProgress < 100) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }
        };
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils2.d("InnerWeb", "shouldOverrideUrlLoading: " + url);
                boolean flag = false;
                // Returning false lets the WebView load http and https pages itself.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    flag = false;
                } else {
                    // 非网页链接交给系统打开
                    if (!isNormalWebUrl(url)) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        } catch (Exception e) {
                            LogUtils2.e("TaobaoClick", "shouldOverrideUrlLoading: " + e.getMessage() + "\t请输入正确的url");
                        }
                    }
                    // Returning true in every non-http branch stops the WebView from trying to
                    // load a scheme it cannot display.
                    flag = true;
                }


                return flag;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                String title = view.getTitle();
                titleText.setText(title);
                super.onPageFinished(view, url);
            }
        };
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
    }

    /**
     * Returns false for null, empty, or any URL without "http", and also for URLs containing
     * "tbopen" or "beautymallforjane"; only the remaining URLs count as normal.
     */
    private boolean isNormalWebUrl(String url) {
        boolean flag = true;
        if (url == null || url.equals("") || !url.contains("http")) {
            flag = false;
        } else if (url.contains("tbopen") || url.contains("beautymallforjane")) {
            flag = false;
        }
        return flag;
    }

    @Override
    public void onBackPressed() {
        // This override replaces the base back handling entirely, so the MallCallBack and fragment
        // back-stack logic never runs on this page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Once history is exhausted, exitFinish closes the page with the slide-out animation.
        if (v.getId() == R.id.im_project_detail_back) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                exitFinish();
            }
        }
    }
}
