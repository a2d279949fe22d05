/*
 * Shows the user agreement web page in a WebView with a progress bar that disappears once loading
 * reports 100 percent. start() opens it from another LoginBaseActivity with an empty bundle.
 * initData configures and loads the page using the views bound in initView.
 */
package com.elnenor.janelogin;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

//用户协议
public class JaneUserDealActivity extends LoginBaseActivity {

    private WebView webView;
    private ImageButton backButton;
    private ProgressBar progressBar;//进度条

    public static void start(LoginBaseActivity activity) {
        activity.goToActivity(JaneUserDealActivity.class, new Bundle(), 0);
    }


    @Override
    protected void initData() {
        //不显示缩放按钮
        webView.getSettings().setDisplayZoomControls(false);
        //兼容大屏
        webView.getSettings().setUseWideViewPort(true);
        //按概览模式加载页面
        webView.getSettings().setLoadWithOverviewMode(true);
        //设置进度条
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Any value below 100 makes the bar visible again, so a later page load inside the
                // view shows progress anew.
                if(newProgress ==100){
                    progressBar.setVisibility(View.GONE);
                }else{
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        // The address is fixed; nothing is read from the start bundle.
        webView.loadUrl("http://www.sample-company.example/jianpin/wap/user_agreement.php");
    }

    @Override
    protected void initView() {
        setContentView(R.layout.user_deal_login_jane);
        backButton = (ImageButton) findViewById(R.id.ibtn_back_user_deal);
        progressBar = (ProgressBar) findViewById(R.id.pb_login_jane);
        webView = (WebView) findViewById(R.id.wv_user_deal_login_jane);
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
