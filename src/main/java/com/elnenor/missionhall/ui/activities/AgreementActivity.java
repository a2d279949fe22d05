package com.elnenor.missionhall.ui.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elnenor.missionhall.Constant.KeyConstant;

/**
 * A mission's agreement, opened from the rule text: the page under KeyConstant.AGREEMENT in the
 * "data" bundle, shown in a WebView.
 */
public class AgreementActivity extends HallBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.setWebViewClient(new WebViewClient());
        Bundle bundle = getIntent().getBundleExtra("data");
        String url = bundle == null ? null : bundle.getString(KeyConstant.AGREEMENT);
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransitionExit();
    }
}
