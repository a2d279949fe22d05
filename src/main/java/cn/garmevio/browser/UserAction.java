package cn.garmevio.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import cn.garmevio.adsense.utils.ProtocolJumpAssist;
import cn.garmevio.api.jane.login.LoginBiz;
import cn.garmevio.api.jane.login.entity.BeautyIdToPocoIdInfo;
import cn.garmevio.api.jane.v1.RequestCallback;
import cn.garmevio.config.Configure;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.jane.share.ShareManager;
import cn.garmevio.jane.util.ScreenCutUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.userinfo.login.HomeLoginPage;
import cn.garmevio.userinfo.login.OnLoginListener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class UserAction {

    private final String TAG = UserAction.class.getName();

    /**
     * Last WebView given to dealAction or onPageFinished; the runnables posted by onPageFinished
     * read it when they run, so they act on the latest view rather than the one passed to that
     * call.
     */
    private WebView mWebView;
    private Context mContext;
    /**
     * Incremented and never reset, so the exit script and back press on logout confirmation run
     * once per UserAction instance.
     */
    private int mLogoutRequestCount = 0;
    /**
     * Created without a Looper argument, so it binds to the constructing thread's looper; the
     * constructor must run on a thread that has one.
     */
    private Handler mHandler;

    public UserAction(Context context) {
        this.mContext = context;
        mHandler = new Handler();
    }

    /**
     * Time in milliseconds of the last accepted share URL, used to ignore share URLs that arrive
     * within 3000 ms of it.
     */
    private long mLastShareTime = 0;

    public boolean dealAction(String url, final WebView webView) {
        Log.d("aaaaaaaaa", "url: " + url);
        if (url == null) {
            return false;
        }
        mWebView = webView;
        ShareManager.shareCallback = null;
        if (url.contains("jane://action_share/?") && System.currentTimeMillis() - mLastShareTime > 3000) {
            mLastShareTime = System.currentTimeMillis();
            new ShareManager(mContext)
                    .setCallback(new ShareManager.ShareCallback() {
                        @Override
                        public void success() {
                            ShareManager.shareCallback = null;
                        }

                        @Override
                        public void fail() {
                            ShareManager.shareCallback = null;
                        }
                    }).handleShareUrl(url);
            webView.stopLoading();
            return true;
        } else if (url.contains("jane://action_squreLogin/")) {
            // On login success, credentials are passed to the page directly if the square is
            // already logged in; otherwise the square login exchange runs first.
            final OnLoginListener loginListener = new OnLoginListener() {
                @Override
                public void onLoginSuccess() {
                    if (Configure.isSquareLoggedIn()) {
                        loadLocalJavascript(webView, url);
                    } else {
                        loginSquare(webView);
                    }
                }

                @Override
                public void onLoginFailed() {
                    mState = STA_FAIL;
                    Toast.makeText(mContext, "登录失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancel() {

                }
            };
            // While a login is in flight, shows a wait message and schedules a 10 s check that
            // drops the state to fail if still logging in, so a later tap can retry; execution
            // still continues to the branches below.
            if (mState == STA_LOGINING) {
                Toast.makeText(mContext, "正在登录，请稍等", Toast.LENGTH_SHORT).show();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mState == STA_LOGINING) {
                            mState = STA_FAIL;
                        }
                    }
                }, 10000);
            }
            // Not logged in: shows the login overlay over a darkened screen capture, with the
            // listener above handling the result.
            if (!Configure.isLoggedIn()) {
                //默认登录
                Bitmap bmp_layer = Utils.applyFilterDarken(ScreenCutUtils.captureThumbnailEighth((Activity) mContext));
                HomeLoginPage mLoginPage_img = new HomeLoginPage((Activity) mContext, bmp_layer);
                mLoginPage_img.setOnLoginListener(loginListener);
                MainActivity.instance.showOverlay(mLoginPage_img);
            } else if (!Configure.isSquareLoggedIn() && mState == STA_FAIL) {
                loginSquare(webView);
            } else if (mState == STA_FAIL || mState == STA_SUCCESS) {
                loadLocalJavascript(webView, url);
            }
            webView.stopLoading();
            return true;
        } else if (url.contains("jane://action_squreConfirmUnLogin")) {
            // Logout runs on every confirmation; the exit script and back press only on the first.
            Configure.logout(mContext);
            if (mLogoutRequestCount == 0) {
                webView.loadUrl("javascript:exit_wx_login()");
                mLogoutRequestCount++;
                MainActivity.instance.onBackPressed();

            }
            return true;
        } else if (url.contains("jane://action_externalWeb") && url.contains("openURL=")) {
            int openURLIndex = url.indexOf("openURL=");
            String openURL = url.substring(openURLIndex + 8, url.length());
            PLog.withTag("openURL").print(" openURL " + openURL);
            try {
                openURL = URLDecoder.decode(openURL, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            PLog.withTag("openURL").print(" openURL2222 " + openURL);
            //判断是否启用手机浏览器
            if (mContext != null && Utils.isBrowserInstalled(mContext)) {
                PLog.withTag("openURL").print("Utils.hasBrowser(mContext) " + Utils.isBrowserInstalled(mContext));
                Uri uri = Uri.parse(openURL);
                String scheme = uri.getScheme();
                // Only http and https addresses are opened; any other scheme is consumed without
                // opening anything.
                if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                    webView.stopLoading();
                    return true;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // Clearing component and selector leaves the activity to be resolved from the view
                // action, browsable category and URI.
                intent.setComponent(null);
                intent.setSelector(null);
                MainActivity.instance.startActivity(intent);
                PLog.withTag("openURL").print("打开浏览器成功");
                webView.stopLoading();
                return true;
            } else {
                Toast.makeText(mContext, "手机还没有安装浏览器", Toast.LENGTH_SHORT).show();
                webView.stopLoading();
            }
        } else if (url.contains("jane://action")) {
            ProtocolJumpAssist.handleProtocolUrl(url);
            webView.stopLoading();
            return true;
        }
        return false;
    }

    /**
     * FAIL is the start value and the value after a failed login; LOGINING covers a running
     * exchange or injection; SUCCESS follows an injection.
     */
    private final int STA_FAIL = 1;
    private final int STA_LOGINING = 2;
    private final int STA_SUCCESS = 3;

    private int mState = STA_FAIL;

    /**
     * Prefers the WebView's current URL over the argument; loginSquare passes null and relies on
     * it. A null WebView leaves the state unchanged.
     */
    public void loadLocalJavascript(WebView webview, String url) {
        if (webview != null) {
            mState = STA_LOGINING;
            String openUrl = url;
            if (webview.getUrl() != null) {
                openUrl = webview.getUrl();
            }
            String javascript;
            if (openUrl != null && (!openUrl.equals("http://square.example/m.php")
                    && openUrl.contains("http://square.example/m.php")
                    || !openUrl.equals("https:// square-ios.example/m.php")
                    && openUrl.contains("https:// square-ios.example/m.php")))

            {
                // A fixed version string replaces the app version in debug mode.
                String version = Configure.isDebugMode() ? "88.8.8" : Utils.getVersionText(mContext);
                javascript = "http://square.example/m.php" + "?version=" + version + "&poco_id=" + Configure.getPocoSquareId() + "&expire_time=" + Configure.getPocoExpireTime() + "&access_token=" + Configure.getPocoAccessToken();
                webview.loadUrl(javascript);
            } else {
                String host = openUrl != null ? Uri.parse(openUrl).getHost() : null;
                // On one of the three square hosts, credentials go to the page's result_reload
                // function instead of a reload.
                if ("square.example".equals(host) || "square-ios.example".equals(host) || "square.vendor.example".equals(host)) {
                    javascript = "javascript:result_reload" + "('" + Configure.getPocoSquareId() + "','" + Configure.getPocoExpireTime() + "','" + Configure.getPocoAccessToken() + "')";
                    webview.loadUrl(javascript);
                }
                Log.i(TAG, "loadLocalJavascript: url = " + url);
            }
            // Set even when neither load ran, for example when the host matched none of the three.
            mState = STA_SUCCESS;
        }
    }

    /**
     * Marks the state as logging in and passes mHandler along with the callback. Result code 0
     * saves the square login and injects credentials using the page's current URL; any other
     * result or null shows a failure message and resets the state to fail.
     */
    public void loginSquare(final WebView webView) {
        mState = STA_LOGINING;
        LoginBiz.changeToPocoID(Configure.getPocoUid(), Configure.getPocoAccessToken(), mHandler, new RequestCallback<BeautyIdToPocoIdInfo>() {
            @Override
            public void callback(BeautyIdToPocoIdInfo beautyIdToPocoIdInfo) {
                if (beautyIdToPocoIdInfo != null && beautyIdToPocoIdInfo.mCode == 0) {
                    Configure.saveSquareLoginInfo(beautyIdToPocoIdInfo, mContext);
                    loadLocalJavascript(webView, null);
                } else {
                    Toast.makeText(mContext, "登录失败", Toast.LENGTH_SHORT).show();
                    mState = STA_FAIL;
                }
            }
        });
    }

    /**
     * Acts only while the state is fail. Logged in to both: credentials are injected after 100 ms.
     * Logged in but not to the square: the exchange is posted. Otherwise it only logs.
     */
    public void onPageFinished(final WebView webView, final String url) {
        Log.i(TAG, "onPageFinished: url = " + url);
        mWebView = webView;
        if (Configure.isLoggedIn() && Configure.isSquareLoggedIn() && mState == STA_FAIL) {
            Log.i(TAG, "onPageFinished: Runnable  Configure.isLoggedIn() && Configure.IsLoginSquare() && mState == STA_FAIL  ");
            if (mHandler != null) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "onPageFinished: Runnable  url = " + url);
                        loadLocalJavascript(mWebView, url);
                    }
                }, 100);
            }
        } else if (Configure.isLoggedIn() && !Configure.isSquareLoggedIn() && mState == STA_FAIL) {
            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loginSquare(mWebView);
                    }
                });
            }
        } else {
            Log.i(TAG, "onPageFinished: 333333333");
        }


    }

}
