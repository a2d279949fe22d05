/*
 * Opens a hosted card-payment page in a WebView by posting the signed parameter from the intent as
 * the form field jsonRequestData to a fixed endpoint. A WebViewClient watches navigation: reaching
 * the return URL reports success through the MallCallBack listener, and the success page hides the
 * toolbar back icon. The toolbar back icon and the hardware back key both decide by the current
 * URL whether to step back in WebView history or ask the user to confirm quitting. Confirming
 * reports cancellation, finishes the activity and clears the registered pay listener.
 */
package com.elnenor.beautymall.ui.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnenor.beautymall.R;
import com.elnenor.beautymall.callBack.MallCallBack;
import com.elnenor.beautymall.utils.LogUtils2;
import com.elnenor.beautymall.views.BlurOverlay;

/**
 * 招行一网通
 */
public class YWTPayActivity extends BeautyMallBaseActivity {
    private String payUrl = "https://netpay.cmbchina.com/netpayment/BaseHttp.dll?MB_EUserPay";
    private WebView webView;
    private TextView titleView;
    private ImageView backImage;
    /**
     * Passed in the "signedParam" extra and posted unchanged.
     */
    private String signedParam;
    private BlurOverlay quitDialog;
    private RelativeLayout rootLayout;
    private View dialogView;

    @Override
    protected void initView() {
        setContentView( R.layout.activity_ywtpay_bm );

        webView = (WebView) findViewById( R.id.webview_ywt );
        titleView = (TextView) findViewById( R.id.txt_mall_toolbar_title );
        backImage = (ImageView) findViewById( R.id.img_mall_toolbar_back );
        rootLayout = (RelativeLayout) findViewById(R.id.rl_root_ywt);
    }

    @Override
    protected void initData() {
        titleView.setText( "招行一网通" );
        Intent intent = getIntent();
        signedParam = intent.getStringExtra( "signedParam" );
        initWebView();
    }

    /**
     * 加载webview
     */
    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        // JavaScript is on for the payment page, while saved form data, saved passwords and zoom
        // are off.
        webSettings.setJavaScriptEnabled( true );
        webSettings.setSaveFormData( false );
        webSettings.setSavePassword( false );
        webSettings.setSupportZoom( false );

        String url = payUrl;
        // The POST body is one form field whose value is signedParam as given.
        String postData = "jsonRequestData=" + signedParam;
        webView.postUrl( url, postData.getBytes() );
        webView.setWebViewClient( new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Reaching the return URL counts as payment success. Loading then goes on through
                // the default handling.
                if (url.equals( "http://www.shop.example/pay/return.do" )) {
                    MallCallBack.getInstance().mNetPayLinstener.netPaySuccess();
                }
                return super.shouldOverrideUrlLoading( view, url );
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted( view, url, favicon );
                LogUtils2.printWithTag( "无边无际", url );
                // Once the success page starts loading, the toolbar back icon is hidden. onKeyDown
                // also swallows the back key on that page.
                if (url.contains( "MB_EUserP_PayOK" )) {
                    backImage.setVisibility( View.GONE );
                }
            }
        } );
    }

    @Override
    protected void initListener() {
        backImage.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = webView.getUrl();
                LogUtils2.printWithTag( "无边无际", "点击事件url" + url );
                // On the error page, back asks whether to quit instead of going back in history.
                if (url.contains( "MB_EUserP_PayError" )) {
                    showQuitDialog();
                } else if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    showQuitDialog();

                }


            }
        } );
    }

    private void showQuitDialog() {
        // Pressed while the overlay is showing, this hides it. Otherwise a new overlay is built
        // and shown each time.
        if (quitDialog != null && quitDialog.isShowing()) {
            quitDialog.hide();
        } else {
            quitDialog = new BlurOverlay.OverlayBuilder()
                    .setContext( this )
                    .setLayoutId( R.layout.dialog_quit_ywt_bm )
                    .setContainerId( R.id.layout_dialog_password_not_same )
                    .setParent( rootLayout )
                    .build();
            dialogView = quitDialog.getRootView();
            TextView confirmText = (TextView) dialogView.findViewById( R.id.txt_confirm_dialog_confirm_goods_bm );
            TextView cancelText = (TextView) dialogView.findViewById( R.id.txt_cancel_dialog_confirm_goods_bm );
            TextView title = (TextView)dialogView.findViewById( R.id.txt_question_dialog_place_order );
            title.setText( R.string.bm_quit_ywt_or_not );
            confirmText.setText( R.string.bm_confirm_departure );
            cancelText.setText( R.string.bm_let_me_think );
            confirmText.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cancel callback runs only if a listener is registered. The activity then
                    // finishes and the listener is cleared.
                    if (MallCallBack.getInstance().mNetPayLinstener != null) {
                        MallCallBack.getInstance().mNetPayLinstener.netPayCancel();
                    }
                    exitFinish();
                    MallCallBack.getInstance().setNetPayLinstener( null );
                }
            } );
            cancelText.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    quitDialog.hide();
                }
            } );

            quitDialog.showOverActivity( this );
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Every matched back-key branch returns true, which consumes the key. Only unmatched keys
        // reach super.onKeyDown.
        boolean result = true;
        String url = webView.getUrl();
        LogUtils2.printWithTag( "无边无际", "onKeyBack---------" + url );
        // Branches are checked in order. Example: back on an NP_BindCard page with history goes
        // back; without history it shows the quit dialog.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && url.contains( "NP_BindCard" ) && webView.canGoBack()) {
            webView.goBack();
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && url.contains( "MB_EUserP_PayOK" )) {
            // 支付成功页上拦截返回键，不做处理
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && url.contains( "MB_EUserPay" )) {
            showQuitDialog();
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && url.contains( "NP_BindCard" ) && !webView.canGoBack()) {
            showQuitDialog();
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && url.contains( "NP_PayPwdSign.aspx" ) && webView.canGoBack()) {
            webView.goBack();
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && url.contains( "MB_EUserP_PayError" )) {
            showQuitDialog();
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && url.contains( "NP_BindCard" ) && !webView.canGoBack()) {
            showQuitDialog();
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && !webView.canGoBack()) {
            showQuitDialog();
        } else {
            result = super.onKeyDown( keyCode, event );
        }
        return result;

    }
}
