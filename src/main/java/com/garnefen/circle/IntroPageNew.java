/*
 * Shows an introduction gallery with register, login and third-party login buttons, and turns
 * third-party authorization results into a stored session. Register and login buttons open other
 * pages through PageLoader and hand them the OnLoginListener. Each third-party button checks that
 * the client app is installed, shows a cancelable progress dialog and starts authorization through
 * ShareCore; success callbacks are posted through handler into setinfo. setinfo copies the
 * returned account fields into Configure, saves them, clears the home page cache, then either
 * opens a follow-up registration page or notifies the login listener. onActivityResult_2 forwards
 * activity results to ShareCore so authorization replies arriving through the activity reach it.
 */
package com.garnefen.circle;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.login.OnLoginListener;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.common.share.ShareCore;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.ctrls.GalleryView;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.Utils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class IntroPageNew extends BasePage {
    Context hostContext;
    RelativeLayout rootLayout;

    TextView weixinLoginBtn;
    TextView weiboLoginBtn;
    TextView qqLoginBtn;
    TextView registerBtn;
    TextView loginBtn;
    LinearLayout thirdTopLayout;
    LinearLayout thirdLoginGroup;
    GalleryView gallery;

    private ProgressDialog weiboDialog;
    private ProgressDialog loadingDialog;
    private OnLoginListener loginListener;

    int pageIndex = 4;

    /**
     * Bound to the looper of the thread that constructs the page; SDK callbacks post through it so
     * setinfo and dialog work run on that thread.
     */
    Handler handler = new Handler();

    public IntroPageNew(Context context) {
        super(context);
        hostContext = context;
        initViews();
    }

    public IntroPageNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        hostContext = context;
        initViews();
    }

    private void initViews() {
        rootLayout = (RelativeLayout) LayoutInflater.from(hostContext).inflate(R.layout.introduction, null);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // This must precede the findViewById calls for the register and login buttons below, which
        // search this page's own children rather than rootLayout.
        addView(rootLayout, rlp);

        thirdLoginGroup = (LinearLayout) rootLayout.findViewById(R.id.thirdLoginGroup);
        // 第三方登陆的上面的一行
        thirdTopLayout = (LinearLayout) rootLayout.findViewById(R.id.third_top);
        // 获取第三方登陆的三个入口
        qqLoginBtn = (TextView) rootLayout.findViewById(R.id.qqloginbtn);
        weixinLoginBtn = (TextView) rootLayout.findViewById(R.id.weixinloginbtn);
        weiboLoginBtn = (TextView) rootLayout.findViewById(R.id.weibologinbtn);
        // 获取注册登陆按钮
        registerBtn = (TextView) findViewById(R.id.regsiter_btn);
        loginBtn = (TextView) findViewById(R.id.login_btn);

        gallery = (GalleryView) rootLayout.findViewById(R.id.gallery);
        // Five intro drawables in fixed order, with the page indicator dots hidden.
        gallery.setImageRes(getIntroImages());
        gallery.setDotVisible(false);
        MyListener listener = new MyListener();
        qqLoginBtn.setOnClickListener(listener);
        weixinLoginBtn.setOnClickListener(listener);
        weiboLoginBtn.setOnClickListener(listener);
        registerBtn.setOnClickListener(listener);
        loginBtn.setOnClickListener(listener);

        // Uses INVISIBLE rather than GONE when third-party login is off, so the hidden rows keep
        // their layout space.
        boolean isThirdPartyLogin = Configure.isThirdPartyLogin();
        setThirdVisible(isThirdPartyLogin);
    }

    private ArrayList<Integer> getIntroImages() {
        ArrayList<Integer> imgs = new ArrayList<Integer>();
        imgs.add(R.drawable.intro_pic_one);
        imgs.add(R.drawable.intro_pic_two);
        imgs.add(R.drawable.intro_pic_three);
        imgs.add(R.drawable.intro_pic_four);
        imgs.add(R.drawable.intro_pic_five);
        return imgs;
    }

    /**
     * True while a third-party authorization dialog is showing; onStop dismisses the dialog only
     * while this is set.
     */
    boolean loading = false;
    /**
     * Field initializers run after super(context) returns and before initViews, so getContext() is
     * already valid here.
     */
    IWXAPI wxApi = WXAPIFactory.createWXAPI(getContext(), "YOUR_WEIXIN_APP_ID");
    ShareCore shareCore = ShareCore.getInstance(getContext());

    /**
     * Neither bind callback dismisses loadingDialog; it closes when the user cancels it or when
     * onStop runs. The failure callback is empty.
     */
    protected void onQQLogin() {
        if (shareCore.isQQInstalled(hostContext)) {
            shareCore.setQQBindListener(new ShareCore.OnQQBindListener() {

                @Override
                public void onQQBindSuccess(final PageDataInfo.WXLoginInfo info) {
                    // Posted through handler so setinfo, which shows dialogs and opens pages, runs
                    // on the handler's thread.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            setinfo(info);
                            CircleShenCeStat.trackEventRes(R.string.注册登录_注册登录页面_点击qq登录);
                        }
                    });

                }

                @Override
                public void onQQBindFailed(int errorCode) {
                }
            });
            shareCore.loginWithQQ();
            loadingDialog = new ProgressDialog(getContext());
            loadingDialog.setMessage("正在加载QQ授权登录页...");
            loadingDialog.setCancelable(true);
            loadingDialog.show();
            loading = true;
        } else {
            DialogUtils.showTips(hostContext, "没有安装QQ客户端", 0, 0);
        }

    }

    /**
     * Same flow as QQ, except installation is checked through the WeChat API object and the dialog
     * is shown before authorization starts.
     */
    protected void onWeixinLogin() {
        if (wxApi.isWXAppInstalled()) {
            shareCore.setWeiXinBindListener(new ShareCore.OnWeiXinBindListener() {

                @Override
                public void onWeiXinBindSuccess(final PageDataInfo.WXLoginInfo info) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            setinfo(info);
                            CircleShenCeStat.trackEventRes(R.string.注册登录_注册登录页面_点击微信登录);
                        }
                    });
                }

                @Override
                public void onWeiXinBindFailed(int errorCode) {

                }
            });
            loadingDialog = new ProgressDialog(getContext());
            loadingDialog.setMessage("正在加载微信授权登录页...");
            loadingDialog.setCancelable(true);
            loadingDialog.show();
            loading = true;
            shareCore.loginWithWeiXin(wxApi);
        } else {
            DialogUtils.showTips(hostContext, "没有安装微信客户端", 0, 0);
        }

    }

    /**
     * Shows the dialog before registering the listener; only a bind result of type 2 is handled,
     * and a cancel dismisses loadingDialog.
     */
    protected void onWeiboLogin() {
        if (shareCore.isWeiboInstalled(hostContext)) {
            loadingDialog = new ProgressDialog(getContext());
            loadingDialog.setMessage("正在加载新浪微博授权登录页...");
            loadingDialog.setCancelable(true);
            loadingDialog.show();
            loading = true;
            shareCore.setOnBindListener(new ShareCore.OnBindListener() {

                @Override
                public void onBindSuccess(int type, final String uid, final String token, String screenName,
                                          String iconurl0, String iconurl2, String gender) {

                    // 微博授权返回
                    if (type == 2) {
                        Log.d("cgfstag", "sina uid" + uid);
                        Log.d("cgfstag", "sina token received");
                        // Any earlier spinner is dismissed first so only one login spinner is on
                        // screen.
                        if (weiboDialog != null) {
                            weiboDialog.dismiss();
                            weiboDialog = null;
                        }
                        weiboDialog = ProgressDialog.show(getContext(), "", "正在登录...");
                        weiboDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的形式为圆形转动的进度条
                        weiboDialog.show();
                        // The server login call runs on a new thread and the result is posted back
                        // through handler, so the network request stays off the handler's thread.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                JSONObject param = new JSONObject();
                                try {
                                    param.put("openid", uid);
                                    param.put("access_token", token);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                final PageDataInfo.WXLoginInfo info = ServiceUtils.loginWithSina(param);
                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (weiboDialog != null) {
                                            weiboDialog.dismiss();
                                            weiboDialog = null;
                                        }
                                        TongJi.trackEventById(R.integer.登录页_微博登录);
                                        // Only this path records a login type before setinfo, and
                                        // saves it at once.
                                        String loginType = "4";
                                        Configure.setLoginType(loginType);
                                        Configure.saveConfig(hostContext);
                                        setinfo(info);
                                        CircleShenCeStat.trackEventRes(R.string.注册登录_注册登录页面_点击微博登录);
                                    }
                                });
                            }
                        }).start();
                    }
                }

                @Override
                public void onBindCancel(int type) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }

                }
            });
            shareCore.loginWithWeibo();
        } else {
            DialogUtils.showTips(hostContext, "没有安装微博客户端", 0, 0);
        }


    }

    /**
     * Both the label row above the buttons and the button group follow the same flag.
     */
    public void setThirdVisible(boolean isThirdPartyLogin) {
        thirdTopLayout.setVisibility(isThirdPartyLogin ? VISIBLE : View.INVISIBLE);
        thirdLoginGroup.setVisibility(isThirdPartyLogin ? VISIBLE : View.INVISIBLE);
    }

    public void setOnLoginListener(OnLoginListener listener) {
        loginListener = listener;
    }

    /**
     * Succeeds only when state is 0 and openId and nickName are both non-empty. Fields are copied
     * into Configure exactly as assigned here, for example the uid comes from loginType and the
     * token from openId.
     */
    void setinfo(final PageDataInfo.WXLoginInfo info) {
        System.out.println("---进来啦");
        if (info != null) {
            if (info.state == 0 && info.openId != null && info.openId.length() > 0 && info.nickName != null
                    && info.nickName.length() > 0) {
                Configure.setUid(String.valueOf(info.loginType));
                Configure.setToken(info.openId);
                Configure.setRefreshToken(info.nickName);
                Configure.setTokenExpireIn(String.valueOf(info.sex));
                Configure.setKol(info.tokenType);

                Configure.setShowTagTips(info.sexExtra);

                // Null strings become "" on the info object itself, because expireTime and scope
                // are also passed to the registration page below.
                if (info.scope == null) {
                    info.scope = "";
                }
                Configure.setNick(info.scope);
                if (info.expireTime == null) {
                    info.expireTime = "";
                }
                Configure.setIcon(info.expireTime);

                if (info.secret == null) {
                    info.secret = "";
                }
                Configure.setLoginPhone(info.secret);

                if (info.code == null) {
                    info.code = "";
                }

                // Sex and, later, user role are overwritten only when the new value is non-empty,
                // so earlier stored values survive an empty reply.
                if (!TextUtils.isEmpty(info.unionId)) {
                    Configure.setSex(info.unionId);
                }

                Configure.setZoneNum(info.code);


                Configure.setUserSig(info.province);
                Configure.setAccountType(info.language);
                Configure.setAppId(info.country);
                Configure.setAppId3rd(info.token);
                Configure.setMainPage(info.nickNameExtra != null ? info.nickNameExtra : "");
                // The host is told the new uid before the remaining fields are stored and saved.
                CommunityLayout.instance.sendCallbackMessage(String.valueOf(info.loginType));

                if (!TextUtils.isEmpty(info.bindPhone)) {
                    Configure.setUserRole(info.bindPhone);
                }

                Configure.setAttach(info.attach != null ? info.attach : "");

                //游客权限配置
                UserPermissionManager.savePermissions(info.permissions);

                // Everything set above is persisted in one save, after which the cached home page
                // data is cleared.
                Configure.saveConfig(getContext());
                // 清除首页缓存数据
                CommunityLayout.clearCache(getContext());


                // expiresIn of 1 resets the layout and opens a follow-up page as step 1 of 2 that
                // can be closed; any other value completes the login through the listener.
                if (info.expiresIn == 1) {
                    CommunityLayout.instance.clearAll();
                    IPage page = PageLoader.createPage(1280334, getContext());
                    page.callMethod("setRegisterUserId", String.valueOf(info.loginType), info.expireTime, info.scope,
                            info.unionId, info.state2, info.deviceId, info.platform);
                    page.callMethod("setOnLoginListener", loginListener);
                    page.callMethod("setStep", 1, 2);
                    page.callMethod("allowClose", true);
                    CommunityLayout.instance.showPopupAnimated(page, true);
                } else {
                    // With no listener registered nothing further happens. Otherwise a pending
                    // address stored in lastAddress is opened once after login and then reset to
                    // empty.
                    if (loginListener != null) {
                        Configure.setLoginTarget("login");
                        Configure.saveConfig(getContext());
                        loginListener.onLoginSuccess();

                        if (CommunityLayout.lastAddress != null && CommunityLayout.lastAddress.length() > 0) {
                            CommunityLayout.instance.handleUrl(CommunityLayout.lastAddress);
                            CommunityLayout.lastAddress = "";
                        }
                    }
                }
            } else {
                // Uses the server's message from the avatar field when present, otherwise a
                // generic failure text.
                String tips;
                if (info.avatar == null || info.avatar.length() <= 0) {
                    tips = "登录失败";
                } else {
                    tips = info.avatar;
                }

                DialogUtils.showTips(getContext(), tips, 0, 0);
            }
        } else {
            // A null result means the login request itself returned nothing.
            String tips = "登录失败，网络异常";

            DialogUtils.showTips(getContext(), tips, 0, 0);
        }
    }

    @Override
    public void onStop() {
        // Only loadingDialog is closed here; a weiboDialog that is showing is left alone.
        if (loadingDialog != null && loading) {
            loadingDialog.dismiss();
            loading = false;
        }
        super.onStop();
    }

    @Override
    public void onClose() {
        super.onClose();
        if (gallery != null) {
            gallery.release();
        }
    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        if (shareCore != null) {
            shareCore.onActivityResult(requestCode, resultCode, data);
        }
        return false;
    }

    @Override
    public void onResume() {
        Utils.hideKeyboardContext(hostContext);
        super.onResume();
    }

    @Override
    public boolean onBack() {
        CommunityLayout.instance.closeAfterDelay(getContext());
        return true;
    }

    /**
     * One listener dispatches by view id; register and login open their pages with animation id 1,
     * and the login page additionally gets allowOnback.
     */
    class MyListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.regsiter_btn) {
                TongJi.trackEventById(R.integer.开机介绍页_点击注册);
                IPage page = PageLoader.createPage(1280004, getContext());
                page.callMethod("setOnLoginListener", loginListener);

                CommunityLayout.instance.showPopupWithAnimId(page, 1);
                CircleShenCeStat.trackEventRes(R.string.注册登录_注册登录页面_点击注册);
            } else if (id == R.id.login_btn) {
                TongJi.trackEventById(R.integer.开机介绍页_点击登录);
                IPage page = PageLoader.createPage(1280003, getContext());
                page.callMethod("setOnLoginListener", loginListener);
                page.callMethod("allowOnback");
                CommunityLayout.instance.showPopupWithAnimId(page, 1);
                CircleShenCeStat.trackEventRes(R.string.注册登录_注册登录页面_点击登录);
            } else if (id == R.id.qqloginbtn) {
                onQQLogin();
            } else if (id == R.id.weixinloginbtn) {
                onWeixinLogin();
            } else if (id == R.id.weibologinbtn) {
                onWeiboLogin();
            }
        }

    }
}
