/*
 * Shows a template preview as an overlay page and lets the user unlock a locked template, then
 * downloads its resources. A template can be unlocked in three ways: by sharing, by spending
 * points through a credit request, or through VIP status. Two flags drive the page: unlockState
 * decides what the main button does, and readyToExit decides whether back closes the page or only
 * pulls back the unlock panels. The animations run as a chain: the info panel slides in, slides
 * out, the unlock panels slide in, then slide out and start the share. A share ends through
 * UnlockShareCallback, the timeout message, or the next activity resume, and each of these either
 * unlocks and downloads or restores the panels.
 */
package cn.garmevio.pageShare;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.percent.PercentRelativeLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garmevio.api.jane.v1.RequestCallback;
import cn.garmevio.apiManage.credit.entity.CreditConsumerInfo;
import cn.garmevio.api.jane.v1.req.CreditRequest;
import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.config.Configure;
import cn.garmevio.data.TemplatePreviewHelper;
import cn.garmevio.data.entity.PreviewDic;
import cn.garmevio.data.entity.ResArr;
import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.data.wrapper.FontManager;
import cn.garmevio.data.wrapper.TemplatePreviewUtils;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.api.credit.CreditReq;
import cn.garmevio.jane.common.anim.SimpleAnimationListener;
import cn.garmevio.jane.common.anim.SlibTransAnimation;
import cn.garmevio.jane.common.util.AssertManagerUtils;
import cn.garmevio.jane.common.util.DownloadUtils;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.common.util.NetWorkUtils;
import cn.garmevio.jane.common.widget.pullrefreshlibrary.internal.ViewCompat;
import cn.garmevio.jane.download.StyleResDownLoad;
import cn.garmevio.jane.event.RelatedLoginEvent;
import cn.garmevio.jane.page.OnPageListener;
import cn.garmevio.jane.pay.VipDialog;
import cn.garmevio.jane.share.ShareManager;
import cn.garmevio.jane.util.BitmapFactoryUtils;
import cn.garmevio.jane.util.ResourceStringUtil;
import cn.garmevio.jane.util.ScreenCutUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageframework.PageActivity;
import cn.garmevio.pageframework.simplepage.SimpleRelativeLayoutPage;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.userinfo.UserInfoManager;
import cn.garmevio.userinfo.UserIntegralManager;
import cn.garmevio.userinfo.login.HomeLoginPage;
import cn.garmevio.userinfo.login.SimpleLoginListener;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The page is built in code with explicit arguments, so the lint check for a standard view
 * constructor is suppressed.
 */
@SuppressLint("ViewConstructor")
public class UnlockSharePage extends SimpleRelativeLayoutPage {

    /**
     * Its styleResDownload field holds the running resource download. This page reads it, sets it
     * and clears it to decide whether to start, join or leave a download.
     */
    private TemplatePreview templatePreview;
    /**
     * Optional blurred backdrop. onClose recycles it, so the caller must not reuse this bitmap
     * after the page closes.
     */
    private Bitmap backgroundBitmap;
    /**
     * Set only when the required font exists but is not downloaded; it is shown in the font tip.
     */
    private String fontSizeText;

    /**
     * Starts true, so the font tip stays hidden when the preview names no font or FontManager does
     * not know it.
     */
    private boolean fontDownloaded = true;
    private OnPageListener pageListener;
    private boolean integralRequesting = false;
    /**
     * Point price of the template, read once at construction; both the price label and the balance
     * check use it.
     */
    private int userCredit;
    private PreviewDic previewDic;
    private Context context;

    /**
     * Handler message that marks a share as failed if no share callback arrives within 3000 ms.
     */
    private static final int MSG_SHARE_TIMEOUT = 33;

    /**
     * Both short overloads forward to the five-argument form, passing null for whatever they omit.
     */
    public static void show(PageActivity pageActivity, TemplatePreview previewZip, StyleResDownLoad.TemplatePreviewCallback previewCallback) {
        show(pageActivity, previewZip, null, previewCallback, null);
    }

    public static void show(PageActivity pageActivity, TemplatePreview previewZip, Bitmap bitmap, StyleResDownLoad.TemplatePreviewCallback previewCallback) {
        show(pageActivity, previewZip, bitmap, previewCallback, null);
    }

    /**
     * Builds the page and hands it to the activity as an overlay; the constructor has already
     * built the whole view tree.
     */
    public static void show(PageActivity pageActivity, TemplatePreview previewZip, Bitmap bitmap, StyleResDownLoad.TemplatePreviewCallback previewCallback, OnPageListener pageListener) {
        pageActivity.showOverlay(new UnlockSharePage(pageActivity, previewZip, bitmap, previewCallback, pageListener));
    }

    /**
     * Bound through ButterKnife on the VIP row; the dialog opens on the main activity instance,
     * not on this page's context.
     */
    @OnClick(R.id.unlock_share_page_ll_vip)
    public void popupVipDialog() {
        VipDialog.show(MainActivity.getInstance(), 1, null);
    }

    /**
     * The callbacks and price are stored before setData, because setData can start a download at
     * once, and that download's callbacks forward to previewCallback.
     */
    public UnlockSharePage(Context context, TemplatePreview preview, Bitmap bitmap, StyleResDownLoad.TemplatePreviewCallback previewCallback, OnPageListener pageListener) {
        super(context);

        TongJi.godpolicy.trackScreenView(R.string.页面_模板解锁_解锁弹框页_主页面, context);
        this.context = context;
        this.previewCallback = previewCallback;
        this.pageListener = pageListener;
        this.userCredit = CreditReq.getTemplateFaceValue();

        setData(preview, bitmap);
    }

    /**
     * Order matters: setupViews, reached through initViews, reads fontDownloaded, fontSizeText and
     * previewDic, so those are computed first.
     */
    public void setData(TemplatePreview preview, Bitmap bitmap) {
        templatePreview = preview;
        backgroundBitmap = bitmap;
        loadFontInfo();

        previewDic = TemplatePreviewHelper.getPreviewDic(templatePreview);
        initViews();
    }

    /**
     * Looks up the required font by its trimmed id; a null preview, an empty id or an unknown font
     * leaves fontDownloaded true.
     */
    private void loadFontInfo() {
        if (templatePreview != null) {
            String fontId = templatePreview.getNeedFontId();
            if (!TextUtils.isEmpty(fontId)) {
                fontId = fontId.trim();
                TemplatePreview fontPreview = FontManager.getFont(fontId);
                if (fontPreview != null) {
                    fontDownloaded = fontPreview.isDownloaded();
                    if (!fontDownloaded) {
                        // Divides the size by 1024 with integer division, then by 102.4, rounds,
                        // and divides by 10 to get one decimal. Example: 1,500,000 gives 1464,
                        // then 14.297, which rounds to 14, giving "1.4M".
                        fontSizeText = Math.round(fontPreview.getSize().intValue() / 1024 / 102.4f) / 10f + "M";

                    }
                }
            }
        }
    }

    /**
     * Uses a filtered drawable made from the supplied bitmap. Without a bitmap it falls back to
     * the list-page background; a null filter result leaves the background unchanged.
     */
    private void applyBackground() {
        if (backgroundBitmap != null) {
            Drawable background = Utils.toFilteredDrawableC(backgroundBitmap);
            if (background != null) {
                ViewCompat.setBackground(this, background);
            }
        } else {
            this.setBackgroundResource(R.drawable.bg_template_list_page);
        }
    }

    /**
     * EventBus registration here pairs with the unregister in onClose. ButterKnife.bind must
     * follow the inflate and come before setupViews, which uses every bound view.
     */
    private void initViews() {
        EventBus.getDefault().register(this);

        applyBackground();

        // Inflated with no parent, then added to fill this page.
        this.addView(inflate(this.context, R.layout.unlock_share_page, null), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        ButterKnife.bind(this);

        setupViews();
        unlockIfVip();
    }

    /**
     * Returns true and starts a forced download when Configure reports templates unlocked.
     * onIntegralUnlockClick uses the return value to skip spending points.
     */
    private boolean unlockIfVip() {
        boolean isVip = false;
        if (Configure.isTemplateUnlocked()) {
            mVipRootView.setVisibility(View.GONE);
            isVip = true;
            downloadResource(templatePreview, true);
        }

        return isVip;
    }

    /**
     * The back button stays unclickable until the info panel's slide-in finishes in animateInfoIn.
     */
    private void setupViews() {
        mBackImgBtn.setOnClickListener(clickListener);
        mBackImgBtn.setClickable(false);

        if (previewDic != null) {
            mTitleTextView.setText(previewDic.getPreviewTitle());
            mDescTextView.setText(previewDic.getPreviewDescriptions());
        }

        if (!fontDownloaded) {
            mFontTipsTextView.setVisibility(VISIBLE);
            mFontTipsTextView.setText(ResourceStringUtil.getString(context, R.string.unlock_share_page_font_tips, fontSizeText));
        }

        mDownloadOrUnlockRl.setOnClickListener(clickListener);
        this.mDownloadOrUnlockImgBtn.setClickable(false);
        // A locked preview waits for an unlock choice. An unlocked one calls downloadResource with
        // false, which only attaches to a download that is already running and never starts a new
        // one.
        if (TemplatePreviewHelper.isLockedPreview(templatePreview)) {
            this.mDownloadOrUnlockImgBtn.setImageResource(R.drawable.choosepreviewlockbutton);
            this.unlockState = STATE_LOCKED;
        } else {
            mDownloadOrUnlockImgBtn.setImageResource(R.drawable.choosepreviewdownbutton_2);
            downloadResource(templatePreview, false);
            unlockState = STATE_DOWNLOAD;
        }

        mShareUnlockRelativeLayout.setOnClickListener(clickListener);
        // getShareDesc also sets shareTarget and appCommentShare, so this call must happen before
        // any share or main-button click.
        mShareTipsTextView.setText(getShareDesc());

        mIntegralLockRelativeLayout.setOnClickListener(clickListener);
        mIntegralTitleTextView.setText(ResourceStringUtil.getString(context, R.string.unlock_share_page_face_value, userCredit));

        updateIntegralText();

        // Posted through the handler so the slide-in runs after this setup returns. animateInfoIn
        // reads the panel's height and top to find its starting offset.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animateInfoIn();
            }
        }, 4);

        loadTemplateImage();
    }

    /**
     * Example with a price of 50: a stored balance of "30" shows the not-enough text plus "50！",
     * and "80" shows the remaining-points text plus "80". A null or empty balance counts as 0.
     */
    @SuppressLint("SetTextI18n")
    private void updateIntegralText() {
        if (Configure.isLoggedIn()) {
            String integral_ = Configure.getPocoIntegral();

            int integral = 0;
            if (integral_ != null && !integral_.isEmpty()) {
                integral = Integer.parseInt(integral_);
            }

            if (integral < userCredit) {
                String noEnough_ = ChangeLanguageHelper.getString(R.string.unlock_share_page_no_enough_points);

                mIntegralTextView.setText(noEnough_ + userCredit + "！");
            } else {
                String remainPoints = ChangeLanguageHelper.getString(R.string.unlock_share_page_remain_points);

                mIntegralTextView.setText(remainPoints + integral);
            }
        } else {
            mIntegralTextView.setText(ChangeLanguageHelper.getString(R.string.unlock_share_page_no_login));
        }
    }

    /**
     * The preview image is cached beside the style JSON as an .img file. If the file is missing,
     * it is downloaded on a new thread, and only a successful download goes on to decode it.
     */
    private void loadTemplateImage() {
        if (previewDic != null && !TextUtils.isEmpty(previewDic.getPreviewImage())) {

            final String imageUrl = previewDic.getPreviewImage();

            // Takes the part between the last separator and the last dot. For example,
            // "a/b/pic.png" gives "pic", stored as "pic.img".
            String fileName = imageUrl.substring(imageUrl.lastIndexOf(File.separator) + 1, imageUrl.lastIndexOf("."));
            String imageFileName = fileName + ".img";
            final String localPath = templatePreview.getStyleJsonPath() + imageFileName;

            if (FileUtils.isFileExist(localPath)) {
                setupTemplateImageViewBitmap(localPath);
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (DownloadUtils.downloadFile(imageUrl, localPath)) {
                            setupTemplateImageViewBitmap(localPath);
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Builds the same cache path as loadTemplateImage without touching the disk. It returns an
     * empty string when there is no preview image; the main button uses it to check that the
     * thumbnail is cached.
     */
    private String getThumbFilePath() {
        String localPath = "";

        if (previewDic != null && !TextUtils.isEmpty(previewDic.getPreviewImage())) {

            final String imageUrl = previewDic.getPreviewImage();

            String fileName = imageUrl.substring(imageUrl.lastIndexOf(File.separator) + 1, imageUrl.lastIndexOf("."));
            String imageFileName = fileName + ".img";
            localPath = templatePreview.getStyleJsonPath() + imageFileName;
        }

        return localPath;
    }

    /**
     * Set once a local image is ready; shareTemplate prefers this file over the remote preview
     * address.
     */
    private String templateImagePath;

    /**
     * Decodes on the calling thread, which is a worker thread after a download. The ImageView
     * update is posted to the page's handler so the view is touched on that handler's thread.
     */
    private void setupTemplateImageViewBitmap(String localPath){
        templateImagePath = localPath;
        final Bitmap bitmap = BitmapFactoryUtils.decodeFile(context, localPath, 1, Bitmap.Config.ARGB_8888, true);

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mTemplateImgView != null) {
                    mTemplateImgView.setImageBitmap(bitmap);
                }
            }
        });
    }

    /**
     * Returns the share tip text and also sets shareTarget and appCommentShare. Example: lock
     * "Sina" gives prefix + weibo text + suffix and sets the target to 1005. With no previewDic
     * the lock defaults to "WeiChatFriends", and an unknown lock leaves the target at -1.
     */
    private String getShareDesc() {
        String prefix = ChangeLanguageHelper.getString(R.string.unlock_share_page_share_to) + " ";
        String suffix = " " + ChangeLanguageHelper.getString(R.string.unlock_share_page_active_template);

        String prefixText = "";
        String suffixText = "";

        String lock = "WeiChatFriends";
        shareTarget = -1;
        if (previewDic != null) {
            lock = previewDic.getPreviewLock();
        }
        if ("WeiChat".equals(lock)) {
            prefixText = ChangeLanguageHelper.getString(R.string.share_wechat_friends);
            suffixText = suffix;

            shareTarget = 10000;
        } else if ("WeiChatFriends".equals(lock)) {
            prefixText = ChangeLanguageHelper.getString(R.string.share_wechat_moments);
            suffixText = suffix;

            shareTarget = 10001;
        } else if ("Sina".equals(lock)) {
            prefixText = ChangeLanguageHelper.getString(R.string.share_weibo);
            suffixText = suffix;

            shareTarget = 1005;
        } else if ("QQSpace".equals(lock)) {
            prefixText = ChangeLanguageHelper.getString(R.string.share_qzone);
            suffixText = suffix;

            shareTarget = 10004;
        } else if ("Poco".equals(lock)) {
            prefixText = "POCO";
            suffixText = suffix;

            shareTarget = 1007;
        } else if ("Instagram".equals(lock)) {
            prefixText = "Instagram";
            suffixText = suffix;

            shareTarget = 1009;
        } else if ("appComment".equals(lock)) {
            prefix = "";
            prefixText = "";
            suffixText = ChangeLanguageHelper.getString(R.string.share_market) + suffix;

            shareTarget = 1008;
            appCommentShare = true;
        } else {
            prefixText = ChangeLanguageHelper.getString(R.string.share_weibo2);
            suffixText = suffix;

            shareTarget = -1;
        }
        return prefix + prefixText + suffixText;
    }

    private boolean appCommentShare = false;

    /**
     * Opens the app's market page. Any exception while starting the activity goes through the
     * normal share-failure path.
     */
    private void openMarket() {
        try {
            Uri uri = Uri.parse("market://details?id=cn.garmevio.jane");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK is needed because the intent starts from a view's context, which may not be
            // an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        } catch (Exception e) { // 市场不存在
            onShareFailed();
        }
    }

    /**
     * Runs on the main thread after a login made from this page. A VIP user skips points and
     * downloads at once. Otherwise the points button is clicked again to continue the points
     * unlock, now logged in.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("SetTextI18n")
    public void onLoginSuccessEvent(RelatedLoginEvent.LoginSuccess loginSuccess) {
        if (isVipLoggedIn()) {
            mVipRootView.setVisibility(INVISIBLE);
            startDownload();
        } else {
            mIntegralLockRelativeLayout.callOnClick();

            updateIntegralText();
        }
    }

    private boolean isVipLoggedIn() {
        return Configure.isLoggedIn() && Configure.isPurchaseVip();
    }

    /**
     * Back works in two stages. When the unlock panels are showing (readyToExit false), the first
     * press only retracts them and sets readyToExit, so the next press closes the page.
     */
    private void onBackClick() {
        if (readyToExit) {
            animateOut();
            handleBack();
        } else {
            readyToExit = true;
            animateUnlockOut(true);

            TongJi.godpolicy.trackClickById(R.string.模板解锁_解锁弹框页_主页面_返回, context);
        }
    }

    /**
     * Clicks are ignored while the loading image is visible, and a -1 shareTarget also does
     * nothing. animateUnlockOut(false) finishes by calling shareTemplate.
     */
    private void onShareUnlockClick() {
        if (mLoadingImgView.getVisibility() == View.GONE) {
            TongJi.godpolicy.trackClickById(R.string.模板解锁_解锁弹框页_主页面_朋友圈解锁, context);

            if (!NetWorkUtils.isNetworkAvailable(context)) {
                String msg = ChangeLanguageHelper.getString(R.string.network_no_connection);
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            } else {
                if (shareTarget != -1) {
                    animateUnlockOut(false);
                }
            }
        }
    }

    /**
     * Captures the main activity at one eighth size and darkens it, to serve as the login page
     * backdrop.
     */
    protected Bitmap getScreenBlurBitmap() {
        return Utils.applyFilterDarken(ScreenCutUtils.captureThumbnailEighth(MainActivity.instance));
    }

    /**
     * A logged-out user is sent to login, and onLoginSuccessEvent re-enters this method. When
     * logged in, VIP wins first, then a balance below the price shakes the text for 1000 ms. An
     * empty balance skips the comparison and goes straight to the request.
     */
    private void onIntegralUnlockClick() {
        if (!Configure.isLoggedIn()) {
            HomeLoginPage.show(getContext(), getScreenBlurBitmap(), new SimpleLoginListener());
        } else {
            if (!unlockIfVip()) {
                if (!TextUtils.isEmpty(Configure.getPocoIntegral()) && Integer.parseInt(Configure.getPocoIntegral()) < userCredit) {
                    SlibTransAnimation.shake(mIntegralTextView, 1000L, null);
                } else {
                    if (!integralRequesting) {
                        requestCreditUnlock();
                    }
                }
            }
        }
    }

    /**
     * Created on first use and then reused for every later credit request.
     */
    private RequestCallback<CreditConsumerInfo> creditCallback;

    /**
     * Sends the point-spend request with the user id and token from UserInfoManager and the
     * preview's tracking id, passing the page handler to the request.
     */
    private void requestCreditUnlock() {
        TongJi.godpolicy.trackClickById(R.string.模板解锁_解锁弹框页_主页面_积分解锁, context);

        if (creditCallback == null) {
            creditCallback = new RequestCallback() {
                @Override
                public void callback(Object obj) {
                    onCreditResult((CreditConsumerInfo) obj);
                }

                public void onCreditResult(CreditConsumerInfo param) {
                    integralRequesting = false;
                    // Code 0 counts as success, and creditTotal becomes the new stored balance. A
                    // null result or a non-zero code shows the server message, or the default
                    // failure text when there is none.
                    if (param != null && param.mCode == 0) {
                        onCreditUnlockSuccess(param.creditTotal);
                    } else {
                        showUnlockFailure(param != null ? param.mMsg : "");
                    }
                }
            };
        }
        CreditRequest.creditConsumeAsync(handler, creditCallback, UserInfoManager.getUserInfo().mUserId,
                UserInfoManager.getUserInfo().mAccessToken, 1048,
                new String[]{"jianpin", "JNETemplate", templatePreview.getFile_tracking_id()});
    }

    /**
     * Stores the returned balance only if it is non-empty, then marks the preview unlocked before
     * the download starts.
     */
    private void onCreditUnlockSuccess(String beanResult) {
        if (!TextUtils.isEmpty(beanResult)) {
            Configure.setPocoIntegral(String.valueOf(beanResult));
        }

        TongJi.trackEvent("模板解锁/积分免解锁");

        resetPreviewLock();
        startDownload();
    }

    /**
     * Switches to download mode: the spinner icon shows, the unlock panels hide, and readyToExit
     * is set so the download's success closes the page. The download is forced to start.
     */
    private void startDownload() {
        mDownloadOrUnlockImgBtn.setImageResource(R.drawable.choosepreviewloadinganimation);
        unlockState = STATE_DOWNLOAD;
        mUnlockRelativeLayout.setVisibility(INVISIBLE);
        mInfoRelativeLayout.setVisibility(VISIBLE);
        readyToExit = true;

        downloadResource(templatePreview, true);
    }

    private void showUnlockFailure(String msg) {
        if (TextUtils.isEmpty(msg)) {
            msg = ChangeLanguageHelper.getString(R.string.unlock_share_page_lock_fail);
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Spins about its center for 800 ms a turn. A repeat count of 1000 means 1001 turns, about 800
     * seconds, unless clearAnimation stops it on success or failure.
     */
    private void startRotateAnimation() {
        mDownloadOrUnlockImgBtn.setImageResource(R.drawable.choosepreviewloadinganimation);

        RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(800);
        rotateAnimation.setRepeatCount(1000);
        mDownloadOrUnlockImgBtn.startAnimation(rotateAnimation);
    }


    /**
     * The caller's callback; each download event reaches it after this page has updated its own
     * views.
     */
    private StyleResDownLoad.TemplatePreviewCallback previewCallback;

    /**
     * Wraps the download events so the page updates its own views and then forwards each event to
     * previewCallback.
     */
    private void downloadResource(TemplatePreview previewZip, boolean is) {
        StyleResDownLoad.TemplatePreviewCallback previewCallback_ = new StyleResDownLoad.TemplatePreviewCallback() {
            @Override
            public void onStart(TemplatePreview preview) {
                startRotateAnimation();

                if (previewCallback != null) {
                    previewCallback.onStart(preview);
                }
            }

            @Override
            public void onFailure(TemplatePreview preview) {
                // Restores the download icon; in STATE_DOWNLOAD a later main-button click calls
                // downloadResource(true) again.
                mDownloadOrUnlockImgBtn.clearAnimation();
                mDownloadOrUnlockImgBtn.setImageResource(R.drawable.choosepreviewdownbutton_2);

                if (previewCallback != null) {
                    previewCallback.onFailure(preview);
                }
            }

            @Override
            public void onSuccess(TemplatePreview preview) {
                mDownloadOrUnlockImgBtn.clearAnimation();
                // In download state, readyToExit is set so the back click simulated below closes
                // the page; in any other state the button is hidden.
                if (unlockState != STATE_DOWNLOAD) {
                    mDownloadOrUnlockImgBtn.setVisibility(INVISIBLE);
                } else {
                    readyToExit = true;
                }

                templatePreview.setDownedSuccess(true);
                // Routed to onBackClick with readyToExit true, so it runs animateOut and
                // handleBack.
                if (clickListener != null) {
                    clickListener.onClick(mBackImgBtn);
                }
                if (previewCallback != null) {
                    previewCallback.onSuccess(preview);
                }
                // Detaching and clearing the shared download lets a later forced call start a
                // fresh one, and stops the finished download from calling this page.
                if (templatePreview.styleResDownload != null) {
                    templatePreview.styleResDownload.setCallback((StyleResDownLoad.TemplatePreviewCallback) null);
                    templatePreview.styleResDownload = null;
                }
            }
        };


        // There are four cases. With is true and no download, a new one starts below. With is true
        // and a download running, nothing happens. With is false and a download running, this
        // callback attaches and the spinner starts. With is false and no download, nothing
        // happens.
        if (!(is && templatePreview.styleResDownload == null)) {
            if (!is && templatePreview.styleResDownload != null) {
                templatePreview.styleResDownload.setCallback(previewCallback_);
                previewCallback_.onStart(templatePreview);
            }
            return;
        }

        if (!NetWorkUtils.isNetworkAvailable(context)) {
            String msg = ChangeLanguageHelper.getString(R.string.network_no_connection_no_download);
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        } else {
            // Stored on the preview so that later calls find this download instead of starting a
            // second one.
            this.templatePreview.styleResDownload = new StyleResDownLoad(context, previewZip, previewCallback_);
        }
    }

    /**
     * Shows either the "sharing" state or the "unlocked" state, and toggles the state row between
     * visible and gone; the back button is hidden in both cases.
     */
    private void updateShareState(boolean sharing, boolean showState) {
        if (sharing) {
            mStateImgView.setImageResource(R.drawable.share_state_uploading);
            mStateTextView.setText(ChangeLanguageHelper.getString(R.string.unlock_share_page_sharing));
        } else {
            mStateImgView.setImageResource(R.drawable.choosepreviewunlockersuccessed);
            mStateTextView.setText(ChangeLanguageHelper.getString(R.string.unlock_share_page_lock_success));
        }

        if (showState) {
            mStateLinearLayout.setVisibility(VISIBLE);
        } else {
            mStateLinearLayout.setVisibility(GONE);
        }

        this.mBackImgBtn.setVisibility(INVISIBLE);
    }

    /**
     * Does nothing when shareTarget is -1. It picks an image path, configures the ShareManager,
     * and then shares, opens the market, or restores the panels when the target is not installed.
     */
    private void shareTemplate() {

        if (shareTarget != -1) {
            String title = "";
            String content = "";
            String path = "";

            // The cached local image wins. Otherwise the preview image address is tried, and the
            // check below replaces it unless it names an existing non-empty file.
            if (!TextUtils.isEmpty(templateImagePath) && new File(templateImagePath).exists()) {
                path = templateImagePath;
            } else if (previewDic != null) {
                path = previewDic.getPreviewImage();
            }

            if (previewDic != null) {
                content = previewDic.getShareText();
                title = previewDic.getSharelink();
            }

            // A null, missing or empty path falls back to the bundled asset, which is copied under
            // the root path first.
            if (path == null || !(new File(path)).exists() || (new File(path)).length() <= 0) {
                AssertManagerUtils.copyAssetFile(this.context, "PocoJane/appdata/ShareAboutPic/about_share_pic.img", "resource/share_about_pic/about_share_pic.img");

                String savePath = FileUtils.getRootPath() + "PocoJane/appdata/ShareAboutPic/about_share_pic.img";

                path = savePath;
            }

            if (shareManager == null) {
                shareManager = new ShareManager(context);
            }

            // Platform and title are set here only for 1005, 10000 and 10001;
            // checkPlatformInstalled below receives shareTarget directly.
            if (shareTarget == 1005) {
                shareManager.setPlatform(shareTarget).setTitle(ChangeLanguageHelper.getString(R.string.dialog_jane)).setText(content);
            } else if (shareTarget == 10001 || shareTarget == 10000) {
                shareManager.setPlatform(shareTarget).setTitle(content);
            }

            // When the target is not installed, the unlock panels come back so the user can pick
            // another way.
            if (!shareManager.checkPlatformInstalled(shareTarget)) {
                this.mStateLinearLayout.setVisibility(INVISIBLE);
                this.mUnlockRelativeLayout.setVisibility(VISIBLE);
            } else {
                updateShareState(true, true);

                if (appCommentShare) {
                    openMarket();
                } else {
                    if (shareCallback == null) {
                        shareCallback = new UnlockShareCallback();
                    }
                    shareManager.setLink(title)
                            .setImagePath(path)
                            .setCallback(shareCallback)
                            .share();

                    // If neither success nor fail arrives within 3000 ms, the handler treats the
                    // share as failed.
                    handler.sendEmptyMessageDelayed(MSG_SHARE_TIMEOUT, 3000);
                }
            }
        }
    }

    /**
     * Sets the first ResArr's lock to "none" and saves the preview. It does nothing when the
     * preview has no ResArr or no PreviewDic.
     */
    private void resetPreviewLock() {
        ResArr resArr = TemplatePreviewHelper.getFirstResArr(templatePreview);
        if (resArr != null) {
            PreviewDic preDic = resArr.getPreviewDic();
            if (preDic != null) {
                preDic.setPreviewLock("none");
                TemplatePreviewUtils.updatePreview(templatePreview);
            }
        }
    }

    /**
     * Shows the unlocked state, then after the delay hides it, switches to download mode and
     * forces the download. Because readyToExit is true, the download's success closes the page.
     */
    public void onShareUnlocked() {

        unlockedByShare = true;

        TongJi.trackEvent("模板解锁/朋友圈和好评解锁");

        resetPreviewLock();

        updateShareState(false, true);
        mDownloadOrUnlockImgBtn.setImageResource(R.drawable.choosepreviewloadinganimation);

        int delay = 2000;
        // Targets 1009 and 1008 wait 100 ms instead of the 2000 ms used for the others.
        if (1009 == shareTarget || 1008 == shareTarget) {
            delay = 100;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                mStateLinearLayout.setVisibility(INVISIBLE);
                unlockState = STATE_DOWNLOAD;
                mInfoRelativeLayout.setVisibility(VISIBLE);
                readyToExit = true;

                mBackImgBtn.setVisibility(VISIBLE);

                downloadResource(templatePreview, true);
            }
        }, delay);

    }

    /**
     * Only the market-review path shows a toast; other failures just restore the unlock panels and
     * the back button.
     */
    public void onShareFailed() {
        if (appCommentShare) {
            Toast.makeText(context, ChangeLanguageHelper.getString(R.string.share_fail), Toast.LENGTH_SHORT).show();
        }

        // Cleared so that handleBack can again retract the panels instead of closing.
        unlockedByShare = false;

        mStateLinearLayout.setVisibility(INVISIBLE);
        mBackImgBtn.setVisibility(VISIBLE);
        mUnlockRelativeLayout.setVisibility(VISIBLE);
    }

    /**
     * Starts above the screen at an offset of -(height + top); a panel 600 high at top 200 starts
     * at -800, just above the top edge. When the slide-in ends, back becomes usable and the
     * listener is told.
     */
    private void animateInfoIn() {
        if (mInfoRelativeLayout != null) {
            mInfoRelativeLayout.setVisibility(VISIBLE);
            TranslateAnimation anim = new TranslateAnimation(0, 0,
                    -mInfoRelativeLayout.getHeight() - mInfoRelativeLayout.getTop(), 0);
            anim.setDuration(500);
            anim.setInterpolator(new LinearInterpolator());
            anim.setAnimationListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    if (pageListener != null) {
                        pageListener.canGoBack();
                    }
                    mBackImgBtn.setClickable(true);
                }
            });
            mInfoRelativeLayout.startAnimation(anim);
        }
    }

    /**
     * Slides the info panel down by screen height minus its top, for example 1920 - 200 = 1720,
     * which moves it off the bottom edge. Then, 40 ms after it ends, either closes through the
     * activity's back handling or brings in the unlock panels.
     */
    public void animateOut() {
        TranslateAnimation anim = new TranslateAnimation(0, 0, 0,
                Utils.getScreenHeight() - mInfoRelativeLayout.getTop());
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(300);
        anim.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                mInfoRelativeLayout.setVisibility(INVISIBLE);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // readyToExit is false when the slide-out came from the main button, so
                        // the unlock panels appear; otherwise the page closes.
                        if (readyToExit) {
                            MainActivity.instance.onBackPressed();
                        } else {
                            animateUnlockPanels();
                        }
                    }
                }, 40);
            }
        });
        mInfoRelativeLayout.startAnimation(anim);
    }

    /**
     * Reverses animateOut: the panel slides up from below its final spot, and the back button
     * stays hidden until the slide finishes.
     */
    public void animateInfoBackIn() {
        int top = 0;
        if (mInfoRelativeLayout != null) {
            top = mInfoRelativeLayout.getTop();
        }
        TranslateAnimation anim = new TranslateAnimation(0, 0, Utils.getScreenHeight() - top, 0);

        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(300);

        mInfoRelativeLayout.setVisibility(VISIBLE);
        mBackImgBtn.setVisibility(INVISIBLE);
        anim.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                mBackImgBtn.setVisibility(VISIBLE);
            }
        });
        mInfoRelativeLayout.startAnimation(anim);
    }

    private void animateUnlockPanels() {
        mUnlockRelativeLayout.setVisibility(VISIBLE);
        animateShareIn();
        animateIntegralIn();
    }

    /**
     * The share panel drops in from a full screen height above. The set is created with a shared
     * interpolator.
     */
    private void animateShareIn() {
        mUnlockRelativeLayout.setVisibility(VISIBLE);
        AnimationSet animplan = new AnimationSet(true);
        TranslateAnimation anim = new TranslateAnimation(0, 0, -Utils.getScreenHeight(), 0);
        anim.setDuration(400);
        anim.setInterpolator(new LinearInterpolator());
        animplan.addAnimation(anim);
        anim.setAnimationListener(new SimpleAnimationListener());
        mShareUnlockRootLinearLayout.startAnimation(animplan);
    }

    /**
     * The points panel rises from a full screen height below, mirroring the share panel.
     */
    private void animateIntegralIn() {
        mUnlockRelativeLayout.setVisibility(VISIBLE);
        TranslateAnimation anim = new TranslateAnimation(0, 0, Utils.getScreenHeight(), 0);
        anim.setDuration(400);
        anim.setInterpolator(new LinearInterpolator());
        anim.setAnimationListener(new SimpleAnimationListener());
        mIntegralLockRootLinearLayout.startAnimation(anim);
    }

    /**
     * Slides the unlock panels down by their own height. 20 ms after that ends, a back press
     * brings the info panel back; otherwise both panels are hidden and the share starts.
     */
    public void animateUnlockOut(final boolean backPressed) {
        TranslateAnimation anim = new TranslateAnimation(0, 0, 0, mUnlockRelativeLayout.getHeight());
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(300);
        anim.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                mUnlockRelativeLayout.setVisibility(INVISIBLE);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (backPressed) {
                            readyToExit = true;
                            animateInfoBackIn();
                        } else {
                            mInfoRelativeLayout.setVisibility(INVISIBLE);
                            mUnlockRelativeLayout.setVisibility(INVISIBLE);
                            shareTemplate();
                        }
                    }
                }, 20);
            }
        });
        mUnlockRelativeLayout.startAnimation(anim);
    }

    /**
     * Handler() binds to the looper of the thread that builds the page. It carries posted view
     * updates, the share timeout and the credit request.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_SHARE_TIMEOUT: {
                    // The timeout fails the share only if no share callback has arrived and the
                    // activity has not paused. After any pause, onActivityResumed decides the
                    // outcome instead.
                    if (!paused && !shareCallbackDone) {
                        onShareFailed();
                        if (shareManager != null) {
                            shareManager.setCallback(null);
                        }
                        shareCallback = null;
                    }
                    break;
                }
            }
        }
    };

    /**
     * STATE_LOCKED makes the main button start the unlock flow; STATE_DOWNLOAD makes it retry the
     * download.
     */
    private static final int STATE_LOCKED = 1;

    private static final int STATE_DOWNLOAD = 2;

    /**
     * True means back closes the page; false means the unlock panels are out and back should
     * retract them first.
     */
    private boolean readyToExit = true;
    /**
     * Once true, handleBack no longer retracts panels and passes straight to the default back
     * handling.
     */
    private boolean unlockedByShare = false;
    /**
     * In the code shown, only onActivityPaused sets this, and to true; nothing resets it.
     */
    private boolean paused = false;
    /**
     * Set by either share callback. In the code shown it is never cleared, so later timeouts are
     * ignored.
     */
    private boolean shareCallbackDone;

    /**
     * Routes clicks by view id. It is also called directly with mBackImgBtn when a download
     * succeeds.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // In locked state, the main button moves on only when the thumbnail file is cached
                // or the target is 1008. readyToExit is cleared even when neither holds.
                case R.id.unlock_share_page_rl_download_or_unlock: {
                    readyToExit = false;

                    if (unlockState == STATE_LOCKED) {
                        if ((previewDic != null && FileUtils.isFileExist(getThumbFilePath()))
                                || shareTarget == 1008) {
                            animateOut();
                        }
                    } else if (unlockState == STATE_DOWNLOAD) {
                        downloadResource(templatePreview, true);
                    }
                    break;
                }
                case R.id.unlock_share_page_rl_unlock_share: {
                    onShareUnlockClick();
                    break;
                }
                case R.id.unlock_share_page_rl_unlock_integral:
                    onIntegralUnlockClick();
                    break;
                case R.id.unlock_share_page_ib_back:
                    onBackClick();
                    break;
            }
        }
    };

    /**
     * Every view below is injected by ButterKnife.bind in initViews and is unset until that call.
     */
    @BindView(R.id.unlock_share_page_percent_rl_info)
    PercentRelativeLayout mInfoRelativeLayout;

    @BindView(R.id.unlock_share_page_iv_template)
    ImageView mTemplateImgView;

    @BindView(R.id.unlock_share_page_tv_template_title)
    TextView mTitleTextView;

    @BindView(R.id.unlock_share_page_tv_template_desc)
    TextView mDescTextView;

    @BindView(R.id.unlock_share_page_tv_font_tips)
    TextView mFontTipsTextView;

    @BindView(R.id.unlock_share_page_rl_download_or_unlock)
    RelativeLayout mDownloadOrUnlockRl;

    @BindView(R.id.unlock_share_page_ib_download_or_unlock)
    ImageButton mDownloadOrUnlockImgBtn;

    @BindView(R.id.unlock_share_page_percent_rl_unlock)
    PercentRelativeLayout mUnlockRelativeLayout;

    @BindView(R.id.unlock_share_page_rl_unlock_share)
    RelativeLayout mShareUnlockRelativeLayout;

    @BindView(R.id.unlock_share_page_ll_share_root)
    LinearLayout mShareUnlockRootLinearLayout;

    @BindView(R.id.unlock_share_page_tv_share_tips)
    TextView mShareTipsTextView;

    @BindView(R.id.unlock_share_page_rl_unlock_integral)
    RelativeLayout mIntegralLockRelativeLayout;

    @BindView(R.id.unlock_share_page_ll_integral_root)
    LinearLayout mIntegralLockRootLinearLayout;

    @BindView(R.id.unlock_share_page_tv_integral_title)
    TextView mIntegralTitleTextView;

    @BindView(R.id.unlock_share_page_tv_integral)
    TextView mIntegralTextView;

    @BindView(R.id.unlock_share_page_ib_back)
    ImageButton mBackImgBtn;

    @BindView(R.id.unlock_share_page_ll_state)
    LinearLayout mStateLinearLayout;

    @BindView(R.id.unlock_share_page_iv_state)
    ImageView mStateImgView;

    /**
     * While this is visible, share-unlock clicks are ignored.
     */
    @BindView(R.id.unlock_share_page_iv_loading)
    ImageView mLoadingImgView;

    @BindView(R.id.unlock_share_page_tv_state)
    TextView mStateTextView;

    @BindView(R.id.unlock_share_page_ll_vip)
    LinearLayout mVipRootView;

    /**
     * -1 means no share path is available; getShareDesc assigns it from the preview's lock value.
     */
    private int shareTarget = -1;

    /**
     * Starts locked; setupViews, startDownload and onShareUnlocked move it to download.
     */
    private int unlockState = STATE_LOCKED;

    /**
     * Created on the first share and reused afterwards.
     */
    private ShareManager shareManager;
    /**
     * Non-null while a share is waiting for its result. It is cleared by success, failure, the
     * timeout, or a resume that treats the share as failed.
     */
    private UnlockShareCallback shareCallback;

    /**
     * Hides the keyboard 50 ms after resume. A logged-in VIP downloads at once. The market-review
     * path counts the return as an unlock, and a share still waiting for its callback counts as
     * failed.
     */
    @Override
    public boolean onActivityResumed(){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Utils.hideSoftInput(context, getApplicationWindowToken());
            }
        }, 50);

        if (isVipLoggedIn()) {
            mVipRootView.setVisibility(VISIBLE);
            startDownload();
        } else if (appCommentShare) {
           onShareUnlocked();
        } else if (shareCallback != null) {
            onShareFailed();
            shareCallback = null;
        }

        // Makes the panels match readyToExit after returning, so the info panel and the unlock
        // panels are not both showing.
        if (readyToExit) {
            mInfoRelativeLayout.setVisibility(VISIBLE);
            mUnlockRelativeLayout.setVisibility(INVISIBLE);
        } else {
            if (mUnlockRelativeLayout.getVisibility() == VISIBLE) {
                mInfoRelativeLayout.setVisibility(INVISIBLE);
            }
        }

        return super.onActivityResumed();
    }

    @Override
    public boolean onActivityPaused(){
        if (!paused) {
            paused = true;
        }
        return super.onActivityPaused();
    }

    /**
     * Detaches the share callback and drops every pending message and posted runnable. This covers
     * the timeout and the delayed animation steps.
     */
    @Override
    public boolean onActivityDestroyed(){
        if (shareManager != null) {
            shareManager.setCallback(null);
        }
        handler.removeMessages(MSG_SHARE_TIMEOUT);
        handler.removeCallbacksAndMessages(null);

        return super.onActivityDestroyed();
    }

    /**
     * Returns true to consume back while the unlock panels are out and no share unlock has
     * happened; otherwise the default handling runs.
     */
    @Override
    public boolean handleBack(){
        if (!readyToExit && !unlockedByShare) {
            readyToExit = true;
            animateUnlockOut(true);
            TongJi.godpolicy.trackClickById(R.string.模板解锁_解锁弹框页_主页面_返回, context);
            return true;
        } else {
            return super.handleBack();
        }
    }

    /**
     * Undoes the registration made in initViews, notifies the listener once, detaches the download
     * callback, and recycles the backdrop bitmap this page owns.
     */
    @Override
    public void onClose() {
        EventBus.getDefault().unregister(this);

        if (pageListener != null) {
            pageListener.canClose();
            pageListener = null;
        }

        if (templatePreview.styleResDownload != null) {
            templatePreview.styleResDownload.setDownloadCallback((cn.garmevio.jane.download.TemplatePreviewDownloadCallback) null);
        }

        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
    }

    /**
     * Both outcomes mark the callback done, so the timeout is ignored, and detach it from the
     * manager. Clearing the field stops the next resume from treating the share as pending.
     */
    private class UnlockShareCallback implements ShareManager.ShareCallback {

        @Override
        public void success() {
                // Success is recorded for statistics, and points are awarded before the unlock
                // runs.
                TongJi.godpolicy.trackShare("", templatePreview.getFile_tracking_id(), null, null, context);
                //分享成功增加积分
                UserIntegralManager.getInstance(context).addIntegral(UserIntegralManager.IncomeActionId.ShareMaterialToFriendAndUnLock);
            shareCallbackDone = true;
            onShareUnlocked();
            if (shareManager != null) {
                shareManager.setCallback(null);
            }
            shareCallback = null;
        }

        @Override
        public void fail() {
            shareCallbackDone = true;
            onShareFailed();
            if (shareManager != null) {
                shareManager.setCallback(null);
            }
            shareCallback = null;
        }
    }
}
