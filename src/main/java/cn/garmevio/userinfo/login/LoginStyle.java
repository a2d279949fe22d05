/*
 * Runs phone-number login and two third-party sign-ins, and on success stores the account's tokens
 * in Configure and leaves the login screen. Phone login goes login, loadPurchasesAndLogin,
 * handleLoginResult. Third-party login goes startWechatLogin then bindWechat, or bindSina, into
 * bindThirdPlatform, which either opens the binding page or calls loginAfterBind,
 * loadPurchasesAndFinishBind, onThirdPartyLoginSuccess. In both paths the purchase list is fetched
 * before tokens are saved, so VIP state is set before listeners hear of success. The steps share
 * one loadingDialog field and one main-looper handler.
 */
package cn.garmevio.userinfo.login;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;

import cn.garmevio.api.jane.login.LoginBiz;
import cn.garmevio.api.jane.login.TPLoginBiz;
import cn.garmevio.api.jane.login.entity.BeautyIdToPocoIdInfo;
import cn.garmevio.api.jane.login.entity.LoginInfo;
import cn.garmevio.api.jane.login.entity.TPLoginInfo;
import cn.garmevio.api.jane.v1.RequestCallback;
import cn.garmevio.blogcore.QzoneBlog2;
import cn.garmevio.blogcore.SinaBlog;
import cn.garmevio.blogcore.WeiXinBlog;
import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.jane.util.ToastUtils;
import cn.garmevio.config.Configure;
import cn.garmevio.dockingHangzhou.MissionHelper;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.api.pay.info.PurchasedGoods;
import cn.garmevio.jane.api.pay.info.PurchasedGoodsList;
import cn.garmevio.jane.common.util.NetWorkUtils;
import cn.garmevio.jane.common.widget.UIAlertViewDialog;
import cn.garmevio.jane.event.AppEvent;
import cn.garmevio.jane.event.MissionHallLoginEvent;
import cn.garmevio.jane.pay.Javpay;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.userinfo.UserInfoLoader;
import cn.garmevio.userinfo.UserIntegralManager;
import cn.garmevio.widget.CustomDialog;
import cn.garmevio.widget.LoadingDialog;

import com.blankj.utilcode.util.RegexUtils;
import com.cyretro.beautyinfo.httpprotocol.BeautyHttpResponse;
import com.cyretro.beautyinfo.httpprotocol.BeautyInfoCallbackAdapter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

    /**
     * 登录
     *
     */
    public class LoginStyle {

        /**
         * Created lazily by startWechatLogin and kept so bindWechat can finish the same auth flow;
         * bindWechat does nothing while it is null.
         */
        private WeiXinBlog weiXinBlog;

        /**
         * Created lazily by bindSina; getSinaBlog returns it to callers.
         */
        private SinaBlog sinaBlog;

        private QzoneBlog2 qzoneBlog;

        /**
         * The one tracked spinner; most steps dismiss and null it before showing a new one so no
         * earlier spinner is left on screen.
         */
        protected LoadingDialog loadingDialog;
        /**
         * The overlay that onThirdPartyLoginSuccess closes once a third-party login finishes.
         */
        private IPage page;
        private Context context;
        /**
         * Bound to the main looper. It is passed to the login and bind requests, and bindWechat's
         * worker thread posts through it so dialogs and toasts are touched only on the UI thread.
         */
        private Handler handler = new Handler(Looper.getMainLooper());
        /**
         * Set through setBindCallback and notified from handleLoginResult; may be null, so it is
         * checked before use.
         */
        private BindCallback bindCallback;

        /**
         * Told of success by both login paths; may be null, so each call checks it first.
         */
        private OnLoginListener loginListener;

        public LoginStyle(Context context, IPage page) {
            this.context = context;
            this.page = page;
        }

        public void setOnLoginListener(OnLoginListener loginListener) {
            this.loginListener = loginListener;
        }

        public void setBindCallback(BindCallback bindCallback) {
            this.bindCallback = bindCallback;
        }

        /**
         * Starts a phone-number login: shows a spinner, sends the request, then branches on the
         * reply code. bitmap is used only as the background of the dialog shown for codes 10003 to
         * 10005.
         */
        public void login(final String phone, final String pwd, final String areaCode, final String alertMsg, final Bitmap bitmap) {
            // A spinner left over from an earlier call is closed first so only one is on screen.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            loadingDialog = new LoadingDialog(context);
            loadingDialog.show();
            LoginBiz.login(areaCode, phone, pwd, handler, new RequestCallback() {
                @Override
                public void callback(Object o) {
                    loginResult((LoginInfo) o);
                }

                // A null reply gets the network-error toast; otherwise mCode chooses the path. The
                // spinner is closed first in every case.
                public void loginResult(LoginInfo loginInfo) {
                    dismissLoading();
                    if (loginInfo != null) {
                        switch (loginInfo.mCode) {
                            // Continues only when access token, refresh token and expiry are all
                            // non-empty; if any is empty nothing more happens and the user just
                            // sees the spinner vanish.
                            case 0:
                                if (!TextUtils.isEmpty(loginInfo.mAccessToken) && !TextUtils.isEmpty(loginInfo.mRefreshToken) && !TextUtils.isEmpty(loginInfo.mExpireTime)) {
                                    loadPurchasesAndLogin(loginInfo.mUserId, loginInfo.mAccessToken, areaCode, phone, loginInfo);
                                }
                                break;
                            // For these three codes the server notice is shown in a modal overlay,
                            // not a toast. The background is a mutable copy of the caller's bitmap
                            // when it is non-null and not recycled, so later recycling of the
                            // original does not affect the dialog; otherwise the dialog gets no
                            // background.
                            case 10003:
                            case 10004:
                            case 10005: {
                                Bitmap blurBitmap = null;
                                if (bitmap!=null && !bitmap.isRecycled()) {
                                   blurBitmap =  bitmap.copy(Bitmap.Config.ARGB_8888,true);
                                }
                                CustomDialog customDialog = new CustomDialog(context,
                                        blurBitmap,
                                        loginInfo.mNotice, null, ChangeLanguageHelper.getString(R.string.homeloginpage_ok), null);
                                MainActivity.instance.showOverlay(customDialog);
                            }
                                break;
                            // Any other code shows mNotice as a toast, or the network-error text
                            // when the notice is null.
                            default:
                                showLoginNotice(loginInfo);
                                break;
                        }
                    } else {
                        ToastUtils.showToast(context, ChangeLanguageHelper.getString(R.string.loginstyle_login_fail_neterror));
                    }
                }
            });
        }

        /**
         * Finishes a phone login after purchases are loaded: saves uid, tokens, expiry, area and
         * phone in Configure, notifies callbacks, refreshes user info and leaves the page. The
         * Poco ID swap is started first, but its callback only saves square login info when mCode
         * is 0 and nothing after it waits on that result.
         */
        private void handleLoginResult(String areaCode, String phone, LoginInfo loginInfo) {
            if (loginInfo != null) {
                // The ID swap needs both user id and token; without them it is skipped while the
                // rest of the login still runs.
                if (!TextUtils.isEmpty(loginInfo.mUserId) && !TextUtils.isEmpty(loginInfo.mAccessToken)) {
                    LoginBiz.changeToPocoID(loginInfo.mUserId, loginInfo.mAccessToken, null, new RequestCallback() {
                        @Override
                        public void callback(Object o) {
                            loginResult((BeautyIdToPocoIdInfo) o);
                        }

                        public void loginResult(BeautyIdToPocoIdInfo result) {
                            if (result != null && result.mCode == 0) {
                                Configure.saveSquareLoginInfo(result, context);
                            }
                        }
                    });
                }
                TongJi.trackEvent("首页/登录/手机号登录");
                Configure.setPocoUid(loginInfo.mUserId);
                Configure.setPocoAccessToken(loginInfo.mAccessToken);
                Configure.setPocoRefreshToken(loginInfo.mRefreshToken);
                Configure.setPocoExpireTime(loginInfo.mExpireTime);
                Configure.setPocoArea(areaCode);
                Configure.setPocoPhone(phone);
                // getExistingInstance can return null when no loader exists yet, so the update
                // time is reset to 0 only on an existing one.
                if (UserInfoLoader.getExistingInstance() != null) {
                    UserInfoLoader.getExistingInstance().setLastUpdateTime(0L);
                }
                if (null != loginListener) {
                    loginListener.onLoginSuccess();
                }
                if (null != bindCallback) {
                    bindCallback.onBindFailure();
                }
                LoginRouter.refreshUserInfo(MainActivity.getInstance());
                // When a mission is waiting on login, the success event is posted and the page is
                // left 500 ms later on the main looper; otherwise the page is left at once with a
                // back press.
                if (MissionHelper.waitingLogin){
                    EventBus.getDefault().post(MissionHallLoginEvent.SUCCSS);
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.instance.onBackPressed();
                        }
                    },500L);
                }else {
                    MainActivity.instance.onBackPressed();
                }
            }
        }
        /**
         * Used by both the rejected-login path and the failed-purchase path.
         */
        private void showLoginNotice(LoginInfo retInfo){
            // a signed-in answer has no notice: a failed purchase request then shows the network error
            ToastUtils.showToast(context, retInfo.mNotice != null ? retInfo.mNotice : ChangeLanguageHelper.getString(R.string.loginstyle_login_fail_neterror));
        }

        /**
         * Fetches the user's purchases with the new token before anything is saved. On success VIP
         * state is applied and handleLoginResult completes the login. On error VIP is cleared, a
         * VipStateEvent is posted and a notice is toasted; the tokens are then not stored, so the
         * user is not logged in.
         */
        private void loadPurchasesAndLogin(String userId, String accessToken, final String areaCode,
                                          final String phone, final LoginInfo loginInfo) {
            Javpay.getInstance().requestPayInfo(userId, accessToken,
                    new BeautyInfoCallbackAdapter<PurchasedGoodsList>() {

                        @Override
                        public void onSuccess(@NonNull PurchasedGoodsList data) {
                            saveVipState(data.getPurchasedGoods());
                            handleLoginResult(areaCode, phone, loginInfo);
                        }

                        @Override
                        public void onError(@Nullable Call<BeautyHttpResponse<PurchasedGoodsList>> call, @NonNull Throwable exception) {
                            Configure.setVipPlaceholder(false);
                            EventBus.getDefault().post(new AppEvent.VipStateEvent());
                            showLoginNotice(loginInfo);
                        }
                    });
        }

        /**
         * Third-party counterpart of loadPurchasesAndLogin: tokens come from loginInfo while area
         * and phone come from loginAfterBind. On success the account is saved and
         * onThirdPartyLoginSuccess runs with str as the platform type; on error only VIP state is
         * cleared and the event posted, with no toast.
         */
        private void loadPurchasesAndFinishBind(String userId, String accessToken, final String areaCode,
                                                final String phone, final TPLoginInfo loginInfo, final String str) {
            Javpay.getInstance().requestPayInfo(userId, accessToken,
                    new BeautyInfoCallbackAdapter<PurchasedGoodsList>() {

                        @Override
                        public void onSuccess(@NonNull PurchasedGoodsList data) {
                            saveVipState(data.getPurchasedGoods());

                            Configure.setPocoUid(loginInfo.mUserId);
                            Configure.setPocoAccessToken(loginInfo.mAccessToken);
                            Configure.setPocoRefreshToken(loginInfo.mRefreshToken);
                            Configure.setPocoExpireTime(loginInfo.mExpireTime);
                            Configure.setPocoArea(areaCode);
                            Configure.setPocoPhone(phone);

                            onThirdPartyLoginSuccess(str);
                        }

                        @Override
                        public void onError(@Nullable Call<BeautyHttpResponse<PurchasedGoodsList>> call, @NonNull Throwable exception) {
                            Configure.setVipPlaceholder(false);
                            EventBus.getDefault().post(new AppEvent.VipStateEvent());
                        }
                    });
        }

        /**
         * Sets VIP and applies purchases only when the list has at least one item; a null or empty
         * list changes nothing, so an earlier VIP flag stays as it was and no event is posted.
         */
        private void saveVipState(List<PurchasedGoods> goodsList) {
            if (goodsList != null && !goodsList.isEmpty()) {
                Configure.setVipPlaceholder(true);
                Javpay.applyPurchasedGoods(goodsList);
                EventBus.getDefault().post(new AppEvent.VipStateEvent());
            }
        }

        /**
         * Asks for confirmation first; network availability is checked when the user confirms, not
         * when the dialog opens.
         */
        public void showWechatLoginDialog() {
            new UIAlertViewDialog(context)
                    .setTitle(ChangeLanguageHelper.getString(R.string.loginstyle_start_wechat)).setConfirmButton(ChangeLanguageHelper.getString(R.string.loginstyle_start), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (NetWorkUtils.isNetworkAvailable(context)) {
                        startWechatLogin();
                    } else {
                        ToastUtils.showToast(context, ChangeLanguageHelper.getString(R.string.loginstyle_no_network));
                    }
                }
            }).setCancelButton(ChangeLanguageHelper.getString(R.string.registerloginpage_cancel), null).create().show();
        }

        /**
         * Same confirm-then-check flow as showWechatLoginDialog, ending in bindSina.
         */
        public void showSinaLoginDialog() {
            new UIAlertViewDialog(context).setTitle(ChangeLanguageHelper.getString(R.string.loginstyle_start_sina)).setConfirmButton(ChangeLanguageHelper.getString(R.string.loginstyle_start), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (NetWorkUtils.isNetworkAvailable(context)) {
                        bindSina();
                    } else {
                        ToastUtils.showToast(context, ChangeLanguageHelper.getString(R.string.loginstyle_no_network));
                    }
                }
            }).setCancelButton(ChangeLanguageHelper.getString(R.string.registerloginpage_cancel), null).create().show();
        }


        /**
         * Sends the auth request only when checkAndRegister returns true; otherwise nothing
         * happens. bindWechat uses this same weiXinBlog instance, so this must run before it.
         */
        public void startWechatLogin() {
            if (weiXinBlog == null) weiXinBlog = new WeiXinBlog(context);
            if (weiXinBlog.checkAndRegister()) {
                weiXinBlog.sendAuthRequest();
            }
        }

        /**
         * Exchanges the auth code on a worker thread: requestAccessToken, then requestUserInfo
         * only if a token was obtained. On success bindThirdPlatform is called on the main thread
         * with the open id, tokens, expiry and union id. Does nothing if startWechatLogin never
         * ran.
         */
        public void bindWechat(final String code) {
            if (weiXinBlog != null) {
                dismissLoading();
                loadingDialog = new LoadingDialog(context);
                loadingDialog.setMessage(ChangeLanguageHelper.getString(R.string.loginstyle_binding_wechat));
                loadingDialog.show();
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // The code is set before the token request made with it.
                        weiXinBlog.setCode(code);
                        if (weiXinBlog.requestAccessToken()) {
                            if (weiXinBlog.requestUserInfo()) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        LoginStyle.this.bindThirdPlatform("weixin_open", weiXinBlog.getOpenId(), weiXinBlog.getAccessToken(), weiXinBlog.getRefreshToken(), weiXinBlog.getExpiresIn(), weiXinBlog.getUnionId());
                                    }
                                });
                            } else {
                                // Both failure branches end the same way: spinner closed, api
                                // reset with initApi, failure toast.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissLoading();
                                        weiXinBlog.initApi();
                                        ToastUtils.showToast(context, ChangeLanguageHelper.getString(R.string.loginstyle_bind_wechat_failed));
                                    }
                                });
                            }
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    dismissLoading();
                                    weiXinBlog.initApi();
                                    ToastUtils.showToast(context, ChangeLanguageHelper.getString(R.string.loginstyle_bind_wechat_failed));
                                }
                            });
                        }
                    }
                }).start();
            }
        }

        /**
         * showProgress is set false before bind; the progress shown is this class's loadingDialog.
         */
        public void bindSina() {
            if (sinaBlog == null) sinaBlog = new SinaBlog(context);
            sinaBlog.showProgress = false;

            loadingDialog = new LoadingDialog(context);
            loadingDialog.setMessage(ChangeLanguageHelper.getString(R.string.loginstyle_binding_sina));
            loadingDialog.show();

            sinaBlog.bind(new SinaBlog.BindSinaCallback() {

                @Override
                public void onSuccess(String accessToken, String expiresIn, String id, String nick, String platform) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    // unionId is null here, so bindThirdPlatform adds no unionid pair to the
                    // request.
                    String str = "sina";
                    LoginStyle.this.bindThirdPlatform(str, id, accessToken, accessToken, expiresIn, null);
                }

                @Override
                public void onError() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    // Only two error codes give feedback: one a failure toast, the other a dialog
                    // with the low-version text. Any other code just closes the spinner.
                    if (sinaBlog.errorCode == 16386) {
                        ToastUtils.showToast(context, ChangeLanguageHelper.getString(R.string.loginstyle_bind_sina_failed));
                    } else if (sinaBlog.errorCode == 20496) {
                        new UIAlertViewDialog(context).setTitle(ChangeLanguageHelper.getString(R.string.loginstyle_bind_sina_lowversion)).setCancelButton(ChangeLanguageHelper.getString(R.string.homeloginpage_ok), null).create().show();
                    }
                }
            });
        }

        /**
         * Sends the third-party identity to the server and routes the reply. A reply with user id
         * and token starts the Poco ID swap, then needs code 0 and all four token fields: with
         * them the user either binds a phone first or is logged in, without them a toast and a
         * FAIL event follow. A reply lacking id or token gets only the toast.
         */
        private void bindThirdPlatform(final String localType, String thirdPartyPlatformUserId,
                                      String accessToken, String refreshToken, String expiresIn, String unionId) {
            dismissLoading();
            // A type other than the two handled leaves the spinner message empty.
            String message = "";
            if (localType.equalsIgnoreCase("sina")) {
                message = ChangeLanguageHelper.getString(R.string.loginstyle_binding_sina);
            } else if (localType.equalsIgnoreCase("weixin_open")) {
                message = ChangeLanguageHelper.getString(R.string.loginstyle_binding_wechat);
            }
            loadingDialog = new LoadingDialog(context);
            loadingDialog.setMessage(message);
            loadingDialog.show();
            String str = localType;
            TPLoginBiz.bindThirdPlatform(thirdPartyPlatformUserId, accessToken, refreshToken, expiresIn, str, handler, new RequestCallback() {
                @Override
                public void callback(Object o) {
                    loginResult((TPLoginInfo) o);
                }

                public void loginResult(final TPLoginInfo result) {
                    dismissLoading();
                    if (result != null && !TextUtils.isEmpty(result.mUserId) && !TextUtils.isEmpty(result.mAccessToken)) {
                        LoginBiz.changeToPocoID(result.mUserId, result.mAccessToken, null, new RequestCallback() {
                            @Override
                            public void callback(Object o) {
                                loginResult((BeautyIdToPocoIdInfo) o);
                            }

                            public void loginResult(BeautyIdToPocoIdInfo result) {
                                if (result != null && result.mCode == 0) {
                                    Configure.saveSquareLoginInfo(result, context);
                                }
                            }
                        });
                        if (result.mCode == 0 && !TextUtils.isEmpty(
                                result.mUserId)
                                && !TextUtils.isEmpty(result.mAccessToken) && !TextUtils
                                .isEmpty(result.mRefreshToken) && !TextUtils.isEmpty(result
                                .mExpireTime)) {
                            // If mCheckPhone fails the RegexUtils.isMobileExact check, the user is sent to the
                            // binding page first. Otherwise the login finishes with the area and
                            // phone from the server reply.
                            if (!RegexUtils.isMobileExact(
                                    result.mCheckPhone)) {
                                goRegisterLogin(result, localType);
                            } else {
                                loginAfterBind(result, localType, false);
                            }
                        } else {
                            showBindFailure(localType, false);
                        }
                    } else {
                        showBindFailure(localType, true);
                    }
                }
            }, TextUtils.isEmpty(unionId) ? null :new Pair<>("unionid",unionId));
        }

        /**
         * silent only suppresses the FAIL event. The toast is always shown, with empty text for an
         * unknown type.
         */
        private void showBindFailure(String localType, boolean silent) {
            String bindFailed = "";
            if (localType.equalsIgnoreCase("sina")) {
                bindFailed = ChangeLanguageHelper.getString(R.string.loginstyle_bind_sina_failed);
            } else if (localType.equalsIgnoreCase("weixin_open")) {
                bindFailed = ChangeLanguageHelper.getString(R.string.loginstyle_bind_wechat_failed);
            }
            ToastUtils.showToast(context, bindFailed);
            if (!silent) {
                EventBus.getDefault().post(MissionHallLoginEvent.FAIL);
            }
        }

        /**
         * Nulls the field so later checks see no dialog; a second call does nothing.
         */
        public void dismissLoading() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }

        /**
         * Opens the phone binding page with the server's user id and token. A successful bind
         * finishes the login with cancelable true; cancelling calls Configure.logout; a bind
         * failure does nothing here.
         */
        private void goRegisterLogin(final TPLoginInfo result, final String str) {
            RegisterLoginPage.showBindWithToken(MainActivity.getInstance(), result.mUserId, result.mAccessToken, new BindCallback() {
                @Override
                public void onBindSuccess() {
                    loginAfterBind(result, str, true);
                }

                @Override
                public void onBindFailure() {

                }

                @Override
                public void onBindCancel() {
                    Configure.logout(context);
                }
            });
        }


        /**
         * cancelable picks where area and phone come from. False, on direct login with a valid
         * mCheckPhone, uses mCheckZoneNum and mCheckPhone from the reply. True, after the binding
         * page, reads what Configure holds.
         */
        private void loginAfterBind(TPLoginInfo result, String str, boolean cancelable) {
            String area = null;
            String phone = null;
            if (!cancelable) {
                area = result.mCheckZoneNum;
                phone = result.mCheckPhone;
            } else {
                area = Configure.getPocoArea();
                phone = Configure.getPocoPhone();
            }
            loadPurchasesAndFinishBind(result.mUserId, result.mAccessToken, area, phone, result, str);
        }

        /**
         * Adds ThirdPartLogin points, toasts and tracks only for "sina" and "weixin_open"; any
         * other type skips those but still notifies the listener, refreshes user info and closes
         * the page.
         */
        private void onThirdPartyLoginSuccess(String thirdPartyType) {
            if (UserInfoLoader.getExistingInstance() != null) {
                UserInfoLoader.getExistingInstance().setLastUpdateTime(0L);
            }
            if (thirdPartyType.equalsIgnoreCase("sina")) {
                UserIntegralManager.getInstance(context).addIntegral(UserIntegralManager.IncomeActionId.ThirdPartLogin);
                ToastUtils.showToast(context, ChangeLanguageHelper.getString(R.string.loginstyle_bind_sina_success));

                TongJi.trackEvent("首页/登录/微博登录");
                TongJi.godpolicy.trackClickById(R.string.登录_登录页_第三方登录_微博登录_登录成功, context);
            } else if (thirdPartyType.equalsIgnoreCase("weixin_open")) {
                UserIntegralManager.getInstance(context).addIntegral(UserIntegralManager.IncomeActionId.ThirdPartLogin);
                ToastUtils.showToast(context, ChangeLanguageHelper.getString(R.string.loginstyle_bind_wechat_success));

                TongJi.trackEvent("首页/登录/微信登录");
                TongJi.godpolicy.trackClickById(R.string.登录_登录页_第三方登录_微信登录_登录成功, context);
            }

            if (loginListener != null) {
                loginListener.onLoginSuccess();
            }
            LoginRouter.refreshUserInfo(MainActivity.getInstance());
            // Same delayed exit as the phone path, but it closes page as an overlay instead of
            // pressing back.
            if (MissionHelper.waitingLogin){
                EventBus.getDefault().post(MissionHallLoginEvent.SUCCSS);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.instance.closeOverlay(page);
                    }
                },500L);
            }else {
                MainActivity.instance.closeOverlay(page);
            }
        }

        /**
         * Returns null until bindSina has run.
         */
        public SinaBlog getSinaBlog() {
            return sinaBlog;
        }

    }
