/*
 * Relays third-party login and share requests: onCreate reads the "action" extra and either starts
 * a login for the ThirdLoginEvent passed as "serializable" or schedules startShare from the share
 * extras. Login outcomes are reported by posting a ThirdLoginEvent on the default EventBus, share
 * outcomes through setResult codes, and the activity finishes afterwards. A WECHAT login completes
 * in onResume, which turns the code held in the static ShareManager.LAST_SHARE_TAG into tokens.
 * SINA login results and share cancellations are resolved in onActivityResult, while stopped, set
 * in onStop, lets onResume close the page after a WECHAT-platform share returns.
 */
package cn.garmevio.dockingHangzhou;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.garmevio.blogcore.SinaBlog;
import cn.garmevio.blogcore.Tools;
import cn.garmevio.blogcore.WeiXinBlog;
import cn.garmevio.jane.share.ShareManager;
import cn.garmevio.jane.wxapi.WXEntryActivity;

import com.elnenor.janelogin.EventMessage.ThirdLoginEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 第三方登录与分享的中转页面，根据 Intent 中的 action 进行登录或分享
 */
public class AssitActivity extends Activity {
    private static final String TAG = "AssitActivity";

    /**
     * Built by startShare; which of its platform objects are non-null tells onActivityResult,
     * onResume and onStop which share flow is in progress.
     */
    private ShareManager shareManager;
    /**
     * Non-null only after a WECHAT login passed the install check; onResume uses it to recognise a
     * pending WECHAT login.
     */
    private WeiXinBlog weiXinBlog;
    /**
     * Created for a SINA login; while non-null, onActivityResult forwards every result to it.
     */
    private SinaBlog sinaBlog;
    /**
     * Gates the Log.d output, including the token values logged in onResume.
     */
    private boolean debugEnabled = false;

    /**
     * Set in onStop only while a WECHAT-platform share is active; nothing here resets it.
     */
    private boolean stopped = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Only "login" and "share" are handled; any other value leaves the activity open with
        // nothing to do.
        String action = intent.getStringExtra("action");
        // 判断跳转过来的 Action
        if (action.equals("login")) {
            // The event's type selects the WECHAT or SINA branch in handleLoginEvent.
            ThirdLoginEvent event = (ThirdLoginEvent) getIntent().getExtras().getSerializable("serializable");
            handleLoginEvent(event);
        } else if (action.equals("share")) {
            final String shareTitle = getIntent().getStringExtra("shareTitle");
            final String shareContent = getIntent().getStringExtra("shareContent");
            final String shareImgUrl = getIntent().getStringExtra("shareImgUrl");
            final String shareLinkUrl = getIntent().getStringExtra("shareLinkUrl");
            // Defaults to 0 when absent and goes unchanged to ShareManager.setPlatform.
            final int type = getIntent().getIntExtra("type", 0);
            // Posting to the main looper with a 500 ms delay starts the share after onCreate has
            // returned rather than inside it.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startShare(shareTitle, shareContent, shareImgUrl, shareLinkUrl, type);

                }
            }, 500);

        }

    }

    /**
     * Starts the login for the event's type; types other than WECHAT and SINA match no case and do
     * nothing. When the client package is not installed, a ThirdLoginEvent built with -1 and a
     * message is posted and the page finishes.
     */
    private void handleLoginEvent(ThirdLoginEvent event) {
        switch (event.getmType()) {
            case WECHAT:
                if (Tools.isAppInstalled(this, "com.tencent.mm")) {
                    weiXinBlog = new WeiXinBlog(this);

                    // On failed registration nothing is posted and the page stays open; on success
                    // the result comes back later through onResume.
                    if (weiXinBlog.checkAndRegister()) {
                        weiXinBlog.sendAuthRequest();
                    }
                } else {
                    ThirdLoginEvent btnEvent = new ThirdLoginEvent(33, -1);
                    btnEvent.setmType(ThirdLoginEvent.Type.WECHAT);
                    btnEvent.setFailMsg("您未安装微信客户端或版本太低！");
                    EventBus.getDefault().post(btnEvent);
                    finish();
                }
                break;
            case SINA:
                if (Tools.isAppInstalled(this, "com.sina.weibo")) {
                    sinaBlog = new SinaBlog(this);
                    // On success the access token is also stored as the refresh token and unionid
                    // stays null; on error only the type is set on the -1 event.
                    sinaBlog.bind(new SinaBlog.BindSinaCallback() {
                        @Override
                        public void onSuccess(String at, String expires, String uid, String scope, String name) {
                            ThirdLoginEvent btnEvent = new ThirdLoginEvent(33, 1048575);
                            btnEvent.setmType(ThirdLoginEvent.Type.SINA);
                            btnEvent.setAccessToken(at);
                            btnEvent.setRefreshToken(at);
                            btnEvent.setExpiresIn(expires);
                            btnEvent.setOpenid(uid);
                            btnEvent.setUnionid(null);
                            EventBus.getDefault().post(btnEvent);
                            finish();
                        }

                        @Override
                        public void onError() {
                            ThirdLoginEvent btnEvent = new ThirdLoginEvent(33, -1);
                            btnEvent.setmType(ThirdLoginEvent.Type.SINA);
                            EventBus.getDefault().post(btnEvent);
                            finish();
                        }
                    });
                } else {
                    ThirdLoginEvent btnEvent = new ThirdLoginEvent(33, -1);
                    btnEvent.setmType(ThirdLoginEvent.Type.SINA);
                    btnEvent.setFailMsg("您未安装微博客户端或版本太低！");
                    EventBus.getDefault().post(btnEvent);
                    finish();
                }
                break;
        }
    }


    /**
     * Configures a ShareManager from the extras and starts the share. Success sets result 1001 and
     * failure 1002, and both clear the static ShareManager.shareCallback before finishing.
     */
    public void startShare(String shareTitle, String shareContent, String shareImgUrl, String shareLinkUrl, int type) {
        String mImagePath = Environment.getExternalStorageDirectory().getPath() + "/PocoJane/c6.png";
        shareManager = new ShareManager(this);
        shareManager.setPlatform(type)
                .setTitle(shareTitle)
                .setText(shareContent)
                .setLink(shareLinkUrl)
                .setImagePath(shareImgUrl)      // 分享需传入 shareImgUrl
                .setCallback(new ShareManager.ShareCallback() {
                    @Override
                    public void success() {
                        setResult(1001);
                        ShareManager.shareCallback = null;
                        finish();
                    }

                    @Override
                    public void fail() {
                        setResult(1002);
                        ShareManager.shareCallback = null;
                        finish();
                    }
                })
                .share();
    }


    /**
     * Forwards results to the object returned by getQzoneBlog and to a pending SINA login, which
     * always receives -1 as the last argument.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (shareManager != null) {
            if (shareManager.getQzoneBlog() != null) {
                shareManager.getQzoneBlog().onActivityResult(requestCode, resultCode, data);   // 调用QQ分享的onActivityResult
            }
            // Any result arriving during a share that holds a SINA or WECHAT object is treated as
            // a cancel and reported as 1002, the same code fail uses.
            if (shareManager.getSinaBlog() != null || shareManager.getWeixinBlog() != null) {
                setResult(1002);
                ShareManager.shareCallback = null;
                finish();
                if(debugEnabled) Log.d(TAG, "share 取消分享!");
            }
        }
        if (sinaBlog != null) {
            sinaBlog.onActivityResult(requestCode, resultCode, data, -1);
            if(debugEnabled) Log.d(TAG, "新浪登录");
        }

    }

    /**
     * Handles three returns that arrive by resuming: a WECHAT share, a cancelled WECHAT login and
     * a WECHAT authorization code.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 微信分享逻辑
        if(shareManager != null && shareManager.getWeixinBlog() != null) {
            // Requires a prior onStop, so a resume that did not follow the page being hidden does
            // not close it.
            if(stopped) {
                // 延迟关闭页面
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 500);
            }
        }

        // 微信登录已取消时延迟关闭页面
        if (weiXinBlog != null && WXEntryActivity.cancelled) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 500);

            // Resetting the static flag keeps a later resume from closing a new login page.
            WXEntryActivity.cancelled = false;
        }

        // 拿到微信授权返回的 code 后请求登录信息
        if (weiXinBlog != null && ShareManager.LAST_SHARE_TAG != null && ShareManager.LAST_SHARE_TAG.length() > 0) {

            // The token and user-info requests run on this background thread, which also posts the
            // event and calls finish. Either failure calls initApi and posts a -1 event.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // 根据微信授权返回的 code 传给 App 调接口，请求AccessToken。
                    weiXinBlog.setCode(ShareManager.LAST_SHARE_TAG);
                    if (weiXinBlog.requestAccessToken()) {
                        if (weiXinBlog.requestUserInfo()) {
                            ThirdLoginEvent btnEvent = new ThirdLoginEvent(33, 1048575);
                            btnEvent.setmType(ThirdLoginEvent.Type.WECHAT);
                            btnEvent.setAccessToken(weiXinBlog.getAccessToken());
                            btnEvent.setRefreshToken(weiXinBlog.getRefreshToken());
                            btnEvent.setExpiresIn(weiXinBlog.getExpiresIn());
                            btnEvent.setOpenid(weiXinBlog.getOpenId());
                            btnEvent.setUnionid(weiXinBlog.getUnionId());
                            if (debugEnabled)
                                Log.d(TAG, "getAccessToken:" + weiXinBlog.getAccessToken() + "  getRefreshToken" + weiXinBlog.getRefreshToken()
                                        + " mWeiXin.getExpiresin()" + weiXinBlog.getExpiresIn()
                                        + " mWeiXin.getOpenid()" + weiXinBlog.getOpenId()
                                        + " mWeiXin.getUnionid()" + weiXinBlog.getUnionId());

                            EventBus.getDefault().post(btnEvent);
                            finish();
                        } else {
                            weiXinBlog.initApi();
                            ThirdLoginEvent btnEvent = new ThirdLoginEvent(33, -1);
                            btnEvent.setmType(ThirdLoginEvent.Type.WECHAT);
                            EventBus.getDefault().post(btnEvent);
                            finish();
                        }

                    } else {
                        weiXinBlog.initApi();
                        ThirdLoginEvent btnEvent = new ThirdLoginEvent(33, -1);
                        btnEvent.setmType(ThirdLoginEvent.Type.WECHAT);
                        EventBus.getDefault().post(btnEvent);
                        finish();
                    }
                    // Clearing the tag and the stored code keeps a later onResume from reusing the
                    // same authorization code.
                    ShareManager.LAST_SHARE_TAG = null;
                    weiXinBlog.setCode(ShareManager.LAST_SHARE_TAG);
                }
            }).start();
        }
    }

    @Override
    protected void onStop() {
        // Only a WECHAT-platform share marks the page as stopped.
        if(shareManager != null && shareManager.getWeixinBlog() != null) {
            stopped = true;
        }
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

}
