/*
 * Shows a web page inside a framework page. setData shows a tip and stops when the URL is empty;
 * otherwise loadPage inflates the layout, sets up the WebView and loads the URL. A WebViewClient
 * keeps link navigation in the same view and shows the progress dialog from each page start until
 * that page finishes. onKeyDown turns the back key into WebView history navigation while history
 * exists, and otherwise passes it to BasePage.
 */
package com.velrivex.common.mypage;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garmevio.communitylib.R;

import com.velrivex.framework.BasePage;
import com.velrivex.utils.DialogUtils;

public class CCCoinExplainPage extends BasePage {
    private WebView webView;
    private ProgressDialog progressDialog;
    private ImageView imageView;

    public CCCoinExplainPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CCCoinExplainPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only this constructor sets the white background; the other two leave the background as
     * BasePage sets it.
     */
    public CCCoinExplainPage(Context context) {
        super(context);
        this.setBackgroundColor(0xffffffff);
    }

    public void setData(String url) {
        if (TextUtils.isEmpty(url)) {
            DialogUtils.showTips(getContext(), "获取失败", 0, 0);
            return;
        }
        loadPage(getContext(), url);
    }

    /**
     * Each call inflates and adds a new layout and replaces the webView and progressDialog fields,
     * so the WebViewClient callbacks use whichever dialog the latest call created.
     */
    private void loadPage(Context context, String url) {
        //提示加载中
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("加载中....");
        LayoutInflater lf = LayoutInflater.from(context);
        RelativeLayout relativeLayout = (RelativeLayout) lf.inflate(R.layout.cccoin_explain, null);
        this.addView(relativeLayout);
        webView = (WebView) relativeLayout.findViewById(R.id.id_cccoin);

        WebSettings Wsets = webView.getSettings();
        Wsets.setUseWideViewPort(true);
        Wsets.setLoadWithOverviewMode(true);
        webView.loadUrl(url);
        //加载链接不启动外部浏览器
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells the WebView that this code handled the URL, and reloading
                // it into the same view keeps clicked links in this page.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The dialog is shown again for every navigation inside the view, not only the
                // first load, and onPageFinished dismisses it.
                progressDialog.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressDialog.dismiss();
                super.onPageFinished(view, url);
            }
        });
    }

    //重写返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // webView is null until setData has loaded a URL, so the check lets the back key reach
        // BasePage before any page exists.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
