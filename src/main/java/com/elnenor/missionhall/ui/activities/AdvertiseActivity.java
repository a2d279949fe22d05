package com.elnenor.missionhall.ui.activities;

import android.os.Bundle;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elnenor.missionhall.Constant.KeyConstant;
import com.elnenor.missionhall.info.IInfoManager;

/**
 * An ad mission's own page (link type 1), shown in a WebView. When the page has loaded without an
 * error the mission counts as seen: the listener MissionInfoActivity set is told once.
 */
public class AdvertiseActivity extends HallBaseActivity {

    private boolean failed;
    private boolean told;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request.isForMainFrame()) failed = true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!failed && !told && IInfoManager.innerADSuccessListener != null) {
                    told = true;
                    IInfoManager.innerADSuccessListener.onInnerADSuccess();
                }
            }
        });
        String link = getIntent().getStringExtra(KeyConstant.jane_inner_ad);
        if (link != null) {
            webView.loadUrl(link);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransitionExit();
    }
}
