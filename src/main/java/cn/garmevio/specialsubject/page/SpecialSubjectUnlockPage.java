/*
 * Shows an overlay for unlocking the item identified by artId, either by spending credit points or
 * by the action named by its unlock type (a share, or opening the store page to comment), over a
 * background drawable supplied by the caller. setPageData must be called first: it copies the
 * unlock type, share info and required points from a DetailTranformation, inflates the layout,
 * fades it in and routes the back, share and points buttons through one click listener. Spending
 * points requires network and login; without login a HomeLoginPage overlay is shown, and a
 * LoginSuccess event received over EventBus while the view is attached refreshes the balance and
 * re-triggers the points button. A successful consume or share records the unlock through
 * recordUnlockStat and closes the overlay after a delay posted on a shared main-thread handler,
 * which onClose clears.
 */
package cn.garmevio.specialsubject.page;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.percent.PercentRelativeLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.api.jane.v1.RequestCallback;
import cn.garmevio.apiManage.credit.entity.CreditConsumerInfo;
import cn.garmevio.api.jane.v1.req.CreditRequest;
import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.config.Configure;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.util.AssertManagerUtils;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.common.util.NetWorkUtils;
import cn.garmevio.jane.event.RelatedLoginEvent;
import cn.garmevio.jane.share.ShareManager;
import cn.garmevio.jane.util.ResourceStringUtil;
import cn.garmevio.jane.util.ToastUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageframework.simplepage.SimpleRelativeLayoutPage;
import cn.garmevio.specialsubject.assist.SspConstant;
import cn.garmevio.specialsubject.assist.SspSp;
import cn.garmevio.specialsubject.entity.DetailTranformation;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.userinfo.UserInfoManager;
import cn.garmevio.userinfo.login.HomeLoginPage;
import cn.garmevio.userinfo.login.OnLoginListener;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SpecialSubjectUnlockPage extends SimpleRelativeLayoutPage {
    private static final String TAG = "SspUnlockPage";
    /**
     * Root of the inflated layout; it starts INVISIBLE and is faded in by fadeInShareView and
     * faded out before the overlay closes.
     */
    private View shareView;
    private PercentRelativeLayout contentLayout;
    private RelativeLayout shareButton, integralButton;
    private TextView userIntegralText;
    private LinearLayout unlockStateRoot;
    private ImageView unlockStateIcon;
    private TextView unlockStateTips;
    private ImageButton backButton;
    private ShareManager shareManager;
    private DetailTranformation.UnlockOrShareInfoBean shareInfo;
    /**
     * Compared against "WeiChatFriends" and "appComment"; any other non-empty value leaves the
     * share tips null and makes the share button do nothing. It must not be null, since isEmpty is
     * called on it.
     */
    private String unlockType;
    private String artId;
    /**
     * Points needed to unlock; setPageData replaces zero or negative values with 60.
     */
    private int integral;
    /**
     * Set just before share() is requested and cleared by either share callback or by
     * onActivityResumed, which uses it to restore the page when the user comes back without a
     * callback.
     */
    private boolean sharePending = false;
    //-----
    private Context context;

    public SpecialSubjectUnlockPage(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * data must not be null. Example: integral 0 or -5 becomes 60, while 120 stays 120. initViews
     * must run before bindClickListeners because the three buttons are looked up there.
     */
    public void setPageData(DetailTranformation data, int integral, Drawable bgDrawable) {
        shareInfo = data.getUnlockOrShareInfoBean();
        unlockType = data.getUnlockType();
        artId = data.getArtId();
        if (integral <= 0) {
            this.integral = 60;
        } else {
            this.integral = integral;
        }
        setBackground(bgDrawable);
        initViews();
        bindClickListeners();
    }

    private void initViews() {
        shareView = inflate(context, R.layout.special_subject_page_unlock_share_page, null);
        shareView.setVisibility(INVISIBLE);
        addView(shareView);

        contentLayout = (PercentRelativeLayout) shareView.findViewById(R.id.ssp_prlt_unlock_root);

        shareButton = (RelativeLayout) shareView.findViewById(R.id.ssp_rlt_share);
        TextView shareTipsTxt = (TextView) shareView.findViewById(R.id.ssp_tv_tips);
        // getShareTips returns null for an unknown unlock type, which leaves this text empty.
        shareTipsTxt.setText(getShareTips());
        integralButton = (RelativeLayout) shareView.findViewById(R.id.ssp_rlt_integral);
        TextView integralTips = (TextView) shareView.findViewById(R.id.ssp_tv_integral_unlock);
        // The tip is formatted with the required points, so it shows 60 when the caller passed
        // zero or less.
        integralTips.setText(ResourceStringUtil.getString(context, R.string.spcialsubjectunlockpage_integral_tips, integral));
        userIntegralText = (TextView) shareView.findViewById(R.id.ssp_tv_user_integral);
        unlockStateRoot = (LinearLayout) shareView.findViewById(R.id.ssp_llt_unlock_state_root);
        unlockStateIcon = (ImageView) shareView.findViewById(R.id.ssp_iv_unlock_state);
        unlockStateTips = (TextView) shareView.findViewById(R.id.ssp_iv_unlock_state_tips);

        backButton = (ImageButton) shareView.findViewById(R.id.ssp_ib_page_back);
        fadeInShareView();
        // A logged-in user sees their balance; otherwise the balance line shows a prompt to log
        // in.
        if(Configure.isLoggedIn()){
            refreshUserCredit();
        }else{//未登录,显示文字
            userIntegralText.setText(ChangeLanguageHelper.getString(R.string.unlock_share_page_no_login));
        }
    }

    private void fadeInShareView() {
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(shareView, "alpha", 0, 1);
        alphaAnim.setDuration(800);
        alphaAnim.start();
        shareView.setVisibility(VISIBLE);
    }
    /**
     * The overlay is closed from animatorListener's onAnimationEnd, so it is removed only after
     * the 400 ms fade to transparent has finished.
     */
    private void fadeOutShareView() {
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(shareView, "alpha", 1, 0);
        alphaAnim.setDuration(400);
        alphaAnim.addListener(animatorListener);
        alphaAnim.start();
    }

    /**
     * Only onAnimationEnd acts; the other three callbacks do nothing.
     */
    Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {
            MainActivity.instance.closeActiveOverlay();
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    };

    private String getShareTips() {
        String shareTips = null;
        if (!unlockType.isEmpty()) {
            if ("WeiChatFriends".equals(unlockType)) {
                shareTips = ChangeLanguageHelper.getString(R.string.spcialsubjectunlockpage_share_tips);
            } else if ("appComment".equals(unlockType)) {
                shareTips = ChangeLanguageHelper.getString(R.string.spcialsubjectunlockpage_appmark_tips);
            }
        }
        return shareTips;
    }
    @SuppressLint("SetTextI18n")
    private void refreshUserCredit(){
        int creadit = getUserCredit();
        if (creadit < integral) {
            //余额不足
            userIntegralText.setText(ChangeLanguageHelper.getString(R.string.unlock_share_page_no_enough_points) + integral);
        } else {
            userIntegralText.setText(ChangeLanguageHelper.getString(R.string.unlock_share_page_remain_points) + creadit);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshUserInfo(RelatedLoginEvent.LoginSuccess event) {
        refreshUserCredit();
        //继续支付
        integralButton.callOnClick();
    }

    /**
     * The balance is stored as a string: null or empty gives 0, and a non-numeric string makes
     * Integer.parseInt throw NumberFormatException. The local integral shadows the field and holds
     * the user's balance, not the required points.
     */
    private int getUserCredit() {
        String pocoIntegral = Configure.getPocoIntegral();
        int integral = 0;
        if (!TextUtils.isEmpty(pocoIntegral)) {
            integral = Integer.parseInt(pocoIntegral);
        }
        return integral;
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);
        integralButton.setOnClickListener(clickListener);
    }
    /**
     * One listener serves all three buttons and tells them apart by reference.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == backButton) {
                fadeOutShareView();
            }
            if (view == shareButton) {
                onShareClick();
            }
            if (view == integralButton) {
                onUnlockClick();
            }
        }
    };

    /**
     * Bound to the main looper; it receives the credit request callback and the delayed closes,
     * and releaseResources sets it to null, which is why later code checks it before posting.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Checks run in order: network, then login, then balance. Example: with 60 required and a
     * balance of 45, the balance text shakes and no request is sent.
     */
    private void onUnlockClick() {
        boolean hasNetWork = NetWorkUtils.isNetworkAvailable(context);
        if (!hasNetWork) {
            ToastUtils.showToast(context, ChangeLanguageHelper.getString(R.string.network_no_connection));
        } else if (!Configure.isLoggedIn()) {
            //未登录,跳转到登录界面
            Bitmap bmp = Utils.getScreenBitmap(getContext());
            // The login page's listener does nothing; continuation after login comes through the
            // LoginSuccess event handled by refreshUserInfo.
            HomeLoginPage homeLoginPage = new HomeLoginPage(getContext(), bmp);
            homeLoginPage.setOnLoginListener(new OnLoginListener() {

                @SuppressLint("SetTextI18n")
                @Override
                public void onLoginSuccess() {

                }

                @Override
                public void onLoginFailed() {

                }

                @Override
                public void onCancel() {

                }
            });

            MainActivity.instance.showOverlayWithTag(homeLoginPage, HomeLoginPage.class.getSimpleName());
        } else {//已经登录
            int userCredit = getUserCredit();
            if (userCredit < integral) {
                //积分不足,抖动提示
                Animation shakeAnim = AnimationUtils.loadAnimation(context, R.anim.ssp_unlock_shake);
                userIntegralText.startAnimation(shakeAnim);
            } else {//积分足够,调用支付接口
                //解锁
                CreditRequest.creditConsumeAsync(
                        handler
                        , new RequestCallback() {
                            @Override
                            public void callback(Object o) {
                                // The callback result is cast to CreditConsumerInfo; a null result
                                // falls through to the failure toast.
                                CreditConsumerInfo creditConsumerInfo = (CreditConsumerInfo) o;
                                handleCreditResult(creditConsumerInfo);
                            }

                            public void handleCreditResult(CreditConsumerInfo info) {
                                // Only a non-null result with mCode 0 counts as success; any other
                                // code shows the failure toast.
                                if (info != null && info.mCode == 0) {
                                    //支付成功,处理相应数据
                                    onUnlockSuccess(info);
                                } else {
                                    Toast.makeText(context, ChangeLanguageHelper.getString(R.string.unlock_share_page_lock_fail), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        , UserInfoManager.getUserInfo().mUserId
                        , UserInfoManager.getUserInfo().mAccessToken
                        , 1091
                        , new String[]{"jianpin", "JNETemplate", artId}
                );
            }
        }
    }
    @SuppressLint("SetTextI18n")
    private void onUnlockSuccess(CreditConsumerInfo info) {
        Toast.makeText(context, ChangeLanguageHelper.getString(R.string.spcialsubjectunlockpage_unlock_success), Toast.LENGTH_SHORT).show();
        if (!info.creditTotal.isEmpty()) {
            Configure.setPocoIntegral(String.valueOf(info.creditTotal));
        }
        refreshUserCredit();
        hideContent();
        recordUnlockStat();
        // Once onClose has run the handler is null, and the delayed close is skipped.
        if (handler == null) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MainActivity.instance.closeActiveOverlay();
            }
        }, 200);
    }

    /**
     * Without network only a toast appears; otherwise the action depends on unlockType, and an
     * empty or unknown type does nothing.
     */
    private void onShareClick() {
        boolean hasNetWork = NetWorkUtils.isNetworkAvailable(context);
        if (!hasNetWork) {
            ToastUtils.showToast(context, ChangeLanguageHelper.getString(R.string.network_no_connection_no_share));
        } else if (!unlockType.isEmpty()) {
            if ("WeiChatFriends".equals(unlockType)) {
                //微信分享
                shareToWeChat();
            } else if ("appComment".equals(unlockType)) {
                //应用市场跳转
                openMarketComment();
            }
        }
    }

    /**
     * The store listing opens in a new task, and the unlock is recorded and the overlay closed
     * right after launching, without waiting for a comment. Any exception from the launch, such as
     * no app handling the market scheme, skips both steps.
     */
    private void openMarketComment() {
        try {
            Uri uri = Uri.parse("market://details?id=cn.garmevio.jane");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
            recordUnlockStat();
            MainActivity.instance.closeActiveOverlay();
        } catch (Exception e) {
        }
    }

    /**
     * The share runs only when checkPlatformInstalled reports the same platform id later given to
     * setPlatform; otherwise nothing changes on screen.
     */
    private void shareToWeChat() {
        if (shareManager == null) {
            shareManager = new ShareManager(context);
        }
        boolean installed = shareManager.checkPlatformInstalled(10001);
        if (installed) {
            // The buttons are replaced by the uploading state and the back button is hidden while
            // the share is prepared.
            hideContent();
            hideBackButton();
            showUploadingState();
            showSharingTips();
            showStateRoot();
            // After 500 ms on the main thread the share is started, or the page is restored if
            // there is no share info.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (shareInfo != null) {
                        String shareText = shareInfo.getShareText();
                        String sharelink = shareInfo.getSharelink();
                        String shareImageUrl = shareInfo.getShareImageUrl();
                        String name = null;
                        try {
                            // The cached file name is the part after the last '/': for
                            // ".../pics/a.jpg" it is "a.jpg". If the URL is null the exception is
                            // caught and name stays null, so the path ends in "null" and usually
                            // misses, leading to the fallback below.
                            name = shareImageUrl.substring(shareImageUrl.lastIndexOf("/") + 1, shareImageUrl.length());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String sharePicPath = SspConstant.sharePicDir + name;
                        File file = new File(sharePicPath);
                        // A missing or empty cached image is replaced by a bundled asset copied to
                        // external storage, and that copy's path is shared instead.
                        if (!file.exists() || file.length() <= 0) {
                            AssertManagerUtils.copyAssetsFile(context,
                                    "PocoJane/appdata/ShareAboutPic/about_share_pic.img", "resource/share_about_pic/about_share_pic.img");
                            sharePicPath = FileUtils.getSdcardPath() + "PocoJane/appdata/ShareAboutPic/about_share_pic.img";
                        }
                        //分享
                        sharePending = true;
                        shareManager.setPlatform(10001)
                                .setTitle(shareText)
                                .setLink(sharelink)
                                .setImagePath(sharePicPath)
                                .setCallback(shareCallback)
                                .share();
                    } else {
                        // Without share info the uploading state is undone and the buttons and
                        // back button return.
                        hideStateRoot();
                        showContent();
                        showBackButton();
                    }
                }
            }, 500);
        }
    }

    /**
     * On success the unlock is recorded, the success icon and text are shown, and the overlay
     * closes after 2000 ms; on failure the buttons and back button are restored so the user can
     * try again.
     */
    ShareManager.ShareCallback shareCallback = new ShareManager.ShareCallback() {

        @Override
        public void success() {
            sharePending = false;
            recordUnlockStat();
            Utils.hideSoftInput(context, getApplicationWindowToken());
            showSuccessState();
            showSuccessTips();
            if (handler == null) {
                return;
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainActivity.instance.closeActiveOverlay();
                }
            }, 2000);
        }

        @Override
        public void fail() {
            sharePending = false;
            Utils.hideSoftInput(context, getApplicationWindowToken());
            hideStateRoot();
            showContent();
            showBackButton();
        }
    };

    /**
     * Marks the current unlock way, stores "unlock" under artId through SspSp, and reports artId
     * through TongJi.godpolicy.trackLock; the points, store and share paths all call it on
     * success.
     */
    private void recordUnlockStat() {
        SspConstant.currentUnlockWay = "unlock";
        new SspSp().putValue(context, artId, "unlock");
        TongJi.godpolicy.trackLock(artId, "", MainActivity.instance);
    }

    /**
     * removeCallbacksAndMessages(null) cancels every pending delayed close, and setting the
     * handler to null makes later success paths skip posting.
     */
    private void releaseResources() {
        if (shareManager != null) {
            shareManager = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Each visibility helper acts only when the view is in the expected state: the content toggles
     * between VISIBLE and INVISIBLE, the state root between VISIBLE and GONE, and the back button
     * between VISIBLE and INVISIBLE.
     */
    private void hideContent() {
        if (contentLayout != null && contentLayout.getVisibility() == View.VISIBLE) {
            contentLayout.setVisibility(INVISIBLE);
        }
    }
    private void showContent() {
        if (contentLayout != null && contentLayout.getVisibility() == View.INVISIBLE) {
            contentLayout.setVisibility(VISIBLE);
        }
    }

    private void hideStateRoot() {
        if (unlockStateRoot != null && unlockStateRoot.getVisibility() == View.VISIBLE) {
            unlockStateRoot.setVisibility(GONE);
        }
    }

    private void showStateRoot() {
        if (unlockStateRoot != null && unlockStateRoot.getVisibility() == View.GONE) {
            unlockStateRoot.setVisibility(VISIBLE);
        }
    }

    /**
     * The state icon and text are shared by the uploading, sharing and success states; only their
     * image or text changes.
     */
    private void showUploadingState() {
        if (unlockStateIcon != null) {
            if (unlockStateIcon.getVisibility() == View.INVISIBLE) {
                unlockStateIcon.setVisibility(VISIBLE);
            }
            unlockStateIcon.setImageResource(R.drawable.share_state_uploading);
        }
    }
    private void showSuccessState() {
        if(unlockStateIcon != null) {
            if (unlockStateIcon.getVisibility() == View.INVISIBLE) {
                unlockStateIcon.setVisibility(VISIBLE);
            }
            unlockStateIcon.setImageResource(R.drawable.choosepreviewunlockersuccessed);
        }
    }
    private void showSharingTips() {
        if (unlockStateTips != null) {
            if (unlockStateTips.getVisibility() == View.INVISIBLE) {
                unlockStateTips.setVisibility(View.VISIBLE);
            }
            unlockStateTips.setText(ChangeLanguageHelper.getString(R.string.unlock_share_page_sharing));
        }
    }
    private void showSuccessTips() {
        if (unlockStateTips != null) {
            if (unlockStateTips.getVisibility() == View.INVISIBLE) {
                unlockStateTips.setVisibility(VISIBLE);
            }
            unlockStateTips.setText(ChangeLanguageHelper.getString(R.string.spcialsubjectunlockpage_unlock_success));
        }
    }
    private void hideBackButton() {
        if (backButton != null && backButton.getVisibility() == View.VISIBLE) {
            backButton.setVisibility(INVISIBLE);
        }
    }
    private void showBackButton() {
        if(backButton != null && backButton.getVisibility() == View.INVISIBLE) {
            backButton.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onRestore() {

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration follows attachment, so refreshUserInfo receives login events only while the
        // page is in a window.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClose() {
        // Only the share manager and handler are released here; EventBus unregistering happens on
        // detach.
        releaseResources();
    }

    @Override
    public boolean handleBack() {
        return false;
    }
    @Override
    public boolean onActivityStarted() {
        return false;
    }
    @Override
    public boolean onActivityResumed() {
        // If the share app returns without calling back, sharePending is still true and the page
        // restores its buttons so the user is not left on the uploading state.
        if (sharePending) {
            //分享未回调,恢复界面
            hideStateRoot();
            showContent();
            showBackButton();
            sharePending = false;
        }
        return false;
    }
    @Override
    public boolean onActivityPaused() {
        return false;
    }
    @Override
    public boolean onActivityStopped() {
        return false;
    }
    @Override
    public boolean onActivityDestroyed() {
        return false;
    }
    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        return false;
    }
    @Override
    public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
    @Override
    public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
        return false;
    }
}
