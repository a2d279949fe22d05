/*
 * Builds and runs an About page that opens by sliding two halves of a screenshot apart to reveal a
 * centred panel, and closes by sliding them back together. setScreenBmp is the entry point: it
 * stores the screenshot, builds every view in initViews and starts the opening animation, so it
 * must run before any other method that touches views. One shared click listener routes taps to
 * share actions, the settings panel, exit, or a ten-tap logo counter that opens debug mode.
 * handleBack works in two passes: the first starts the closing animation, and the animation's end
 * sets readyToExit and presses back again, which lets the page free its bitmaps and close.
 */
package cn.garmevio.wonderful.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.config.Configure;
import cn.garmevio.config.Constant;
import cn.garmevio.data.wrapper.TemplateManager;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.anim.SimpleAnimationListener;
import cn.garmevio.jane.common.util.AssertManagerUtils;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.common.widget.EffectiveImageButton;
import cn.garmevio.jane.common.widget.pullrefreshlibrary.internal.ViewCompat;
import cn.garmevio.jane.share.ShareManager;
import cn.garmevio.jane.util.ScreenCutUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageSetting.SettingPage;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;

import java.io.File;

public class WonderfulAboutPage extends RelativeLayout implements IPage {

    /**
     * Width in pixels of each side strip that stays covered by a screenshot half, so the revealed
     * panel is screen width minus twice this value.
     */
    private static final int PANEL_MARGIN = Utils.toPixel(70);

    /**
     * Sibling ids inside contentLayout, used only as RelativeLayout anchors. The settings button
     * and the inflated layout reuse plain 9 and 10 the same way.
     */
    private static final int ID_LOGO = 1;
    private static final int ID_APP_NAME = 2;
    private static final int ID_DESCRIPTION = 3;
    private static final int ID_SHARE_FRIEND_BUTTON = 4;
    private static final int ID_SHARE_FRIEND_TEXT = 5;
    /**
     * Base vertical spacing, scaled to fractions and multiples for each margin in initViews.
     */
    private static final int SPACING_UNIT = Utils.toPixel(50);
    /**
     * Request code passed with the system share chooser in share.
     */
    private static final int SHARE_REQUEST_CODE = 11;

    /**
     * Created on the thread that constructs the page, so posted runnables run on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Set once the closing animation starts, so repeated back presses cannot restart it.
     */
    private boolean isAnimating = false;
    /**
     * False until the closing animation has finished. handleBack only releases resources and lets
     * the page close once it is true.
     */
    private boolean readyToExit = false;
    /**
     * Full screenshot handed in by setScreenBmp. initViews splits it into leftBitmap and
     * rightBitmap and then recycles it.
     */
    private Bitmap screenBitmap;
    private Bitmap rightBitmap;
    private Bitmap leftBitmap;
    private Drawable rightDrawable;
    private Drawable leftDrawable;
    private TextView settingText;
    private EffectiveImageButton settingButton;
    private TextView shareFriendText;
    private EffectiveImageButton shareFriendButton;
    private RelativeLayout contentLayout;
    private ImageView leftHalfImage;
    private ImageView rightHalfImage;
    private SettingPage settingPage;
    private RelativeLayout outerLayout;
    private ShareManager shareManager;
    private String shareUrl;
    private ImageView friendsIcon;
    private ImageView wechatIcon;
    private ImageView qqZoneIcon;
    private ImageView weiboIcon;
    private ImageView instagramIcon;
    /**
     * Share text and image path are assigned at the start of every click, so shareImage depends on
     * a click having happened first.
     */
    private String content;
    private String sharePicPath = null;
    private TextView versionText;
    private EffectiveImageButton logoButton;

    // 秘密模式相关
    static final String DEBUG_PASSWORD = "your_debug_password";
    private EditText passwordInput;
    /**
     * 0 means idle, a positive value is the time of the latest logo tap, and -1 blocks the logo
     * timer for five seconds after a mode switch.
     */
    private long lastClickTime = 0L;
    /**
     * Logo taps counted toward the tenth tap that opens debug mode. While it is 10 or more, the
     * listener ignores every click.
     */
    private int clickCount = 0;

    /**
     * Single listener shared by every clickable view on the page. It tells the views apart by
     * comparing references.
     */
    private View.OnClickListener clickListener = new OnClickListener() {

        // Set just before an exit-triggering back press. The next click is swallowed and clears
        // the flag, so a second tap during exit does not press back again.
        boolean exiting;

        @Override
        public void onClick(View v) {
            content = "【限时推荐】简拼APP-提升照片格调、极简风格的拼图";
            sharePicPath = FileUtils.getStoragePath() + "PocoJane/appdata/ShareAboutPic/about_share_pic.img";
            // This guard also catches the delayed logo runnable. If the password dialog opened on
            // tap ten, the timer from tap nine calls onClick(contentLayout) 800 ms later, and this
            // return stops it from closing the page.
            if (exiting || clickCount >= 10) {
                exiting = false;
                return;
            }

            // Copies the bundled share image to storage when it is missing, so every share branch
            // below has a file to point at.
            File file = new File(sharePicPath);
            if (file != null && !file.exists()) {
                AssertManagerUtils.copyAsset(context, "PocoJane/appdata/ShareAboutPic/about_share_pic.img", "resource/share_about_pic/about_share_pic.img");
            }

            if (v == logoButton) {
                onLogoClicked();
            } else if (v == contentLayout) {
                exiting = true;
                MainActivity.instance.onBackPressed();
            } else if ((v == shareFriendButton) || (v == shareFriendText)) {
                // The share overlay receives a fresh capture of the current screen, not the stored
                // screenshot halves.
                Bitmap bitmap = ScreenCutUtils.captureScreen((Activity) context);
                WonderfulSharePage sharePage = new WonderfulSharePage(context, bitmap, null);
                MainActivity.instance.showOverlay(sharePage);
            } else if ((v == settingText) || (v == settingButton)) {
                settingPage.setVisibility(View.VISIBLE);
                settingPage.showWithAnimation();
            } else if (v == friendsIcon) {
                // Each platform branch only sets the platform and its text. Image, link, callback
                // and the share call itself are added by the common block below.
                shareManager.setPlatform(10001).setTitle(content);
            } else if (v == wechatIcon) {
                shareManager.setPlatform(10000).setTitle(content);
            } else if (v == qqZoneIcon) {
                shareManager.setPlatform(10004).setTitle("来自简拼的分享").setText(content);
            } else if (v == weiboIcon) {
                shareManager.setPlatform(1005).setTitle("#简拼# - ");
            } else if (v == instagramIcon) {
                shareImage();
            } else if (v == outerLayout) {
                exiting = true;
                MainActivity.instance.onBackPressed();
            }

            // The Instagram icon is left out here because shareImage goes through the system
            // chooser.
            if (v == friendsIcon || v == wechatIcon || v == qqZoneIcon || v == weiboIcon) {
                shareManager.setImagePath(sharePicPath)
                        .setLink(shareUrl)
                        .setCallback(ShareManager.defaultCallback)
                        .share();
            }
        }
    };

    /**
     * Resolves the share link once, at construction. Views are not built here, so setScreenBmp
     * must follow.
     */
    public WonderfulAboutPage(Context context) {
        super(context);
        // Reference to the constructor's context, cast to Activity when capturing the screen and
        // when starting the chooser.
        shareManager = new ShareManager(context);
        shareUrl = shareManager.getShareUrl();
        this.context = context;
    }

    private Context context;

    public void shareImage() {
        share("image/*", sharePicPath, content);
    }

    /**
     * Builds an ACTION_SEND intent carrying a file Uri and text, and starts a chooser for a result
     * with SHARE_REQUEST_CODE. onActivityResult_2 returns false for every request.
     */
    private void share(String type, String url, String content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        File file = new File(url);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        intent.putExtra(Intent.EXTRA_TEXT, content);
        ((Activity) context).startActivityForResult(Intent.createChooser(intent, "Share to"), SHARE_REQUEST_CODE);
    }

    /**
     * Records the page-start statistic, which onClose pairs with a page-end record.
     */
    public void setScreenBmp(Bitmap bitmap) {
        screenBitmap = bitmap;
        ThirdStatistics.onPageStart(context, "关于页");
        TongJi.trackEvent("关于");
        // Views must exist before the animation starts, because startEnterAnimation drives
        // leftHalfImage and rightHalfImage.
        initViews();
        startEnterAnimation();
    }

    private void startEnterAnimation() {
        leftHalfImage.setVisibility(View.VISIBLE);
        // Moves the left half left by half the screen minus PANEL_MARGIN. For example, with a 1080
        // px screen and a 140 px margin it shifts by -400, leaving 140 px of the half on screen.
        TranslateAnimation translateAnimationLeft = new TranslateAnimation(0.0F, PANEL_MARGIN - Utils.getScreenWidth() / 2f, 0.0f, 0.0f);
        translateAnimationLeft.setDuration(300L);
        AnimationSet animationSetLeft = new AnimationSet(true);
        animationSetLeft.addAnimation(translateAnimationLeft);
        // Fill-after keeps both halves at their end positions, so they stay parked at the edges
        // and frame the panel.
        animationSetLeft.setFillAfter(true);
        leftHalfImage.startAnimation(animationSetLeft);
        // Mirror of the left shift, so the right half moves +400 in the same example and the
        // centre 800 px, exactly the panel width, is uncovered.
        TranslateAnimation animation = new TranslateAnimation(0.0F, Utils.getScreenWidth() / 2f - PANEL_MARGIN, 0.0f, 0.0f);
        animation.setDuration(300L);
        animation.setFillAfter(true);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(animation);
        rightHalfImage.startAnimation(animation);
    }

    /**
     * Reverses the opening animation, then triggers the second back press that actually closes the
     * page.
     */
    private void startExitAnimation() {
        if (isAnimating) {
            return;
        }
        isAnimating = true;
        // Starts from the parked offset and returns to zero, closing the halves over the panel.
        TranslateAnimation translateAnimationLeft = new TranslateAnimation(PANEL_MARGIN - Utils.getScreenWidth() / 2f, 0.0f, 0.0f, 0.0f);
        // The left half runs 310 ms against the right half's 300 ms. Its listener, which finishes
        // the exit, therefore fires only after both halves have closed.
        translateAnimationLeft.setDuration(310L);
        AnimationSet animationSetLeft = new AnimationSet(true);
        animationSetLeft.addAnimation(translateAnimationLeft);
        animationSetLeft.setFillAfter(true);
        TranslateAnimation animation = new TranslateAnimation(Utils.getScreenWidth() / 2f - PANEL_MARGIN, 0.0f, 0.0f, 0.0f);
        animation.setDuration(300L);
        animation.setFillAfter(true);
        translateAnimationLeft.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Stops taps on the panel buttons while the halves close.
                settingButton.setClickable(false);
                shareFriendButton.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the panel behind the closed halves before the page is removed.
                contentLayout.setVisibility(GONE);
                // The short delay lets the hidden panel settle. readyToExit must be set before
                // onBackPressed so that handleBack takes its release path.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        readyToExit = true;
                        MainActivity.instance.onBackPressed();
                    }
                }, 50);
            }
        });
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(animation);
        leftHalfImage.startAnimation(animationSetLeft);
        rightHalfImage.startAnimation(animation);
    }

    /**
     * A single tap exits after 800 ms of quiet. Taps closer together keep pushing that deadline
     * back by resetting lastClickTime. The tenth tap toggles debug mode directly, or asks for a
     * password when debug mode is off.
     */
    private void onLogoClicked() {
        clickCount++;
        if (clickCount == 10) {
            if (!Configure.isDebugMode()) {
                showPasswordDialog();
            } else {
                toggleDebugMode();
            }
        } else if (lastClickTime >= 0L) {
            // Skipped while lastClickTime is -1, so no exit timer is scheduled for five seconds
            // after a mode switch.
            lastClickTime = System.currentTimeMillis();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Each pending runnable checks the shared timestamp, so only the runnable of
                    // the last tap in a burst sees 800 ms elapsed. Runnables that fire after a
                    // mode switch see -1 and do nothing.
                    if (lastClickTime > 0L && clickListener != null && contentLayout != null) {
                        if (System.currentTimeMillis() - lastClickTime >= 800L) {
                            clickListener.onClick(contentLayout);
                        }
                    }
                }
            }, 800L);
        }
    }

    /**
     * 弹出输入密码的对话框
     */
    public void showPasswordDialog() {
        // The EditText is kept across dialog reopenings until a cancel or a correct password
        // clears it, and a new one is built on the next call.
        if (passwordInput == null) {
            passwordInput = new EditText(context);
        }
        passwordInput.setHint("请输入密码");
        // The positive button is given a null listener here and is wired after show(). Its click
        // then does not dismiss the dialog by default, so a wrong password keeps the dialog open.
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage("正常模式跳转至调试模式")
                .setView(passwordInput)
                .setCancelable(false)
                .setPositiveButton("确定", null)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clickCount = 0;
                        passwordInput = null;
                    }
                }).show();
        // getButton only returns the button after show(), which is why the listener is attached at
        // this point.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Input is lowercased and trimmed, so case and surrounding spaces do not matter.
                String password = passwordInput.getText().toString().toLowerCase().trim();
                if (DEBUG_PASSWORD.equals(password)) {
                    toggleDebugMode();
                    clickCount = 0;
                    passwordInput = null;
                    dialog.dismiss();
                } else {
                    // A wrong entry only changes the hint. clickCount stays at 10, so other clicks
                    // stay blocked until the dialog closes.
                    passwordInput.setHint("密码错误, 请重新输入密码");
                }
            }
        });
    }

    /**
     * 切换调试模式
     */
    @SuppressLint("SetTextI18n")
    private void toggleDebugMode() {
        // Resetting the counter re-enables clicks. A -1 timestamp cancels pending logo timers and
        // blocks new ones until the reset below.
        clickCount = 0;
        lastClickTime = -1L;
        Configure.setDebugMode(!Configure.isDebugMode());

        // Clears the count and reloads templates from the server on every switch. Normal mode then
        // sets the count back to 4.
        Constant.maxCount = 0;
        TemplateManager.reloadTemplatesFromServer(MainActivity.instance, true);

        // Deletes the cached objs directory so nothing cached under the old mode is reused.
        String objPath = FileUtils.getStoragePath() + "PocoJane/appdata/objs/";
        if (FileUtils.exists(objPath)) {
            FileUtils.delete(objPath);
        }

        // Checked after the flag flips, so this branch describes the mode just entered.
        if (Configure.isDebugMode()) {
            AssertManagerUtils.copyAsset(context, "PocoJane/appdata/ShareAboutPic/about_share_pic.img", "resource/share_about_pic/about_share_pic.img");
            MainActivity.instance.setDebugVisible(true);
            Toast.makeText(getContext(), "进入调试模式!", Toast.LENGTH_LONG).show();
        } else {
            // Leaving debug mode also forces the API version back to "prod".
            Constant.maxCount = 4;
            Configure.setDebugApiVersion("prod");
            MainActivity.instance.setDebugVisible(false);
            Toast.makeText(getContext(), "进入正常模式!", Toast.LENGTH_LONG).show();
        }

        // 更新版本号
        versionText.setText("v" + Utils.getVersionName(getContext()));
        // After five seconds lastClickTime returns to 0, and logo taps start exit timers again.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                lastClickTime = 0L;
            }
        }, 5000);
    }

    /**
     * Every lifecycle and key hook below returns false without acting.
     */
    @Override
    public boolean onActivityStarted() {
        return false;
    }

    @Override
    public boolean onActivityResumed() {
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
    public boolean handleBack() {
        // An open settings panel takes the back press first, and the page stays open.
        if (settingPage.isShowSetting()) {
            return settingPage.closeSetting();
        } else {
            // First pass: start the closing animation and consume the back press. Its end callback
            // sets readyToExit and presses back again.
            if (!readyToExit) {
                startExitAnimation();
                return true;
            } else {
                // Second pass: free the bitmaps and drop the listener, then return false so the
                // host closes the page.
                recycleBitmaps();
                recycleDrawables();
                clickListener = null;
                return false;
            }
        }
    }

    /**
     * Records the page-end statistic that matches the page-start record in setScreenBmp.
     */
    @Override
    public void onClose() {
        ThirdStatistics.onPageEnd(context, "关于页");
    }

    @Override
    public void onRestore() {

    }

    /**
     * Each check on isRecycled skips a bitmap that was already freed, so a second call does
     * nothing.
     */
    private void recycleBitmaps() {
        if (leftBitmap != null && !leftBitmap.isRecycled()) {
            leftBitmap.recycle();
            leftBitmap = null;
        }
        if (rightBitmap != null && !rightBitmap.isRecycled()) {
            rightBitmap.recycle();
            rightBitmap = null;
        }
    }

    /**
     * Called right after the halves are cut, since the page only displays the halves.
     */
    private void recycleScreenBitmap() {
        if (screenBitmap != null && !screenBitmap.isRecycled()) {
            screenBitmap.recycle();
            screenBitmap = null;
        }
    }

    /**
     * Assumes both drawables are BitmapDrawable instances. Bitmaps already recycled by
     * recycleBitmaps are skipped by the isRecycled check.
     */
    private void recycleDrawables() {
        if (leftDrawable != null) {
            // The drawable fields keep their references, so a later call finds the bitmaps
            // recycled and skips them.
            Bitmap bitmap = ((BitmapDrawable) leftDrawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }

        if (rightDrawable != null) {
            Bitmap bitmap = ((BitmapDrawable) rightDrawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private void initViews() {
        // Full-screen layer whose empty area exits the page when tapped.
        final RelativeLayout.LayoutParams layerParams = new RelativeLayout.LayoutParams(Utils.getScreenWidth(), LayoutParams.MATCH_PARENT);
        outerLayout = new RelativeLayout(getContext());
        addView(outerLayout, layerParams);
        outerLayout.setOnClickListener(clickListener);

        // Panel width is the screen minus both margins, centred, which matches the gap left by the
        // parked halves.
        RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(Utils.getScreenWidth() - PANEL_MARGIN * 2, LayoutParams.MATCH_PARENT);
        FrameLayout settingPageFrame = new FrameLayout(getContext());
        frameParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        outerLayout.addView(settingPageFrame, frameParams);

        // The content panel and the settings page share one FrameLayout, so the settings page sits
        // in the same frame over the panel when shown.
        FrameLayout.LayoutParams fLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentLayout = new RelativeLayout(context);
        contentLayout.setBackgroundResource(R.drawable.aboutbg);
        settingPageFrame.addView(contentLayout, fLayoutParams);
        contentLayout.setOnClickListener(clickListener);

        // The logo sits three spacing units from the top and anchors the rest of the column
        // through ID_LOGO.
        RelativeLayout.LayoutParams RlayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        logoButton = new EffectiveImageButton(context);
        logoButton.setButtonImage(R.drawable.about_page_app_logo, R.drawable.about_page_app_logo);
        logoButton.setId(ID_LOGO);
        logoButton.setOnClickListener(clickListener);

        RlayoutParams.topMargin = SPACING_UNIT * 3;
        contentLayout.addView(logoButton, RlayoutParams);

        RlayoutParams = new RelativeLayout.LayoutParams(Utils.toPixel(134), Utils.toPixel(52));
        ImageView appName = new ImageView(context);
        appName.setScaleType(ImageView.ScaleType.FIT_XY);
        appName.setImageResource(R.drawable.about_page_app_name);
        RlayoutParams.addRule(RelativeLayout.BELOW, ID_LOGO);
        RlayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        appName.setId(ID_APP_NAME);
        RlayoutParams.topMargin = SPACING_UNIT - Utils.toPixel(30);
        contentLayout.addView(appName, RlayoutParams);

        // 版本号
        RlayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        versionText = new TextView(context);
        versionText.setText("v" + Utils.getVersionName(getContext()));
        versionText.setTextColor(0xffffffff);
        versionText.setTextSize(10);
        RlayoutParams.addRule(RelativeLayout.ALIGN_TOP, ID_APP_NAME);
        RlayoutParams.addRule(RelativeLayout.RIGHT_OF, ID_APP_NAME);
        RlayoutParams.leftMargin = SPACING_UNIT / 10;
        contentLayout.addView(versionText, RlayoutParams);

        RlayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        ImageView description = new ImageView(context);
        description.setImageResource(R.drawable.about_page_app_description);
        RlayoutParams.addRule(RelativeLayout.BELOW, ID_APP_NAME);
        description.setId(ID_DESCRIPTION);

        // The extra top margin under the app name applies only when the language is Chinese.
        if (ChangeLanguageHelper.isChinese()) {
            RlayoutParams.topMargin = SPACING_UNIT - Utils.toPixel(26);
        }
        contentLayout.addView(description, RlayoutParams);

        RlayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        shareFriendButton = new EffectiveImageButton(context);
        shareFriendButton.setButtonImage(R.drawable.about_sharefriend_normal, R.drawable.about_sharefriend_highlight);
        shareFriendButton.setId(ID_SHARE_FRIEND_BUTTON);
        shareFriendButton.setOnClickListener(clickListener);
        RlayoutParams.addRule(RelativeLayout.BELOW, ID_DESCRIPTION);
        RlayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        RlayoutParams.topMargin = (int) (SPACING_UNIT * 1.5);

        LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        shareFriendText = new TextView(context);
        shareFriendText.setId(ID_SHARE_FRIEND_TEXT);
        shareFriendText.setText("分享给好友");
        shareFriendText.setGravity(Gravity.CENTER);
        shareFriendText.setOnClickListener(clickListener);
        shareFriendText.setTextColor(0xffffffff);
        lp.addRule(RelativeLayout.BELOW, ID_SHARE_FRIEND_BUTTON);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.topMargin = SPACING_UNIT / 4;
        // The button is added before its text label because the label is positioned BELOW
        // ID_SHARE_FRIEND_BUTTON.
        contentLayout.addView(shareFriendButton, RlayoutParams);
        contentLayout.addView(shareFriendText, lp);

        RelativeLayout.LayoutParams templateBtnParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        templateBtnParams.addRule(RelativeLayout.BELOW, ID_SHARE_FRIEND_TEXT);
        templateBtnParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        templateBtnParams.topMargin = SPACING_UNIT;

        settingButton = new EffectiveImageButton(getContext());
        settingButton.setButtonImage(R.drawable.setting, R.drawable.setting_hover);
        // Literal id 9 is the anchor that settingText's BELOW rule refers to.
        settingButton.setId(9);
        settingButton.setOnClickListener(clickListener);

        RelativeLayout.LayoutParams templeTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        settingText = new TextView(context);
        settingText.setText("设置");
        settingText.setTextColor(0xffffffff);
        settingText.setOnClickListener(clickListener);
        settingText.setGravity(Gravity.CENTER);
        templeTextParams.addRule(RelativeLayout.BELOW, 9);
        templeTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        templeTextParams.topMargin = SPACING_UNIT / 4;
        contentLayout.addView(settingButton, templateBtnParams);
        contentLayout.addView(settingText, templeTextParams);

        RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        llp.topMargin = Utils.toPixel(174);
        llp.addRule(RelativeLayout.BELOW, ID_DESCRIPTION);
        // Inflated without a parent and added under the description, so its icons join this page's
        // hierarchy.
        View mView = LayoutInflater.from(context).inflate(R.layout.about_layout, null);
        mView.setId(10);

        contentLayout.addView(mView, llp);
        // findViewById on the page can only find these icons after mView has been added above.
        friendsIcon = (ImageView) findViewById(R.id.about_friends);
        wechatIcon = (ImageView) findViewById(R.id.about_wechat);
        qqZoneIcon = (ImageView) findViewById(R.id.about_qqzone);
        weiboIcon = (ImageView) findViewById(R.id.about_weibo);
        instagramIcon = (ImageView) findViewById(R.id.about_intasgarm);
        friendsIcon.setOnClickListener(clickListener);
        wechatIcon.setOnClickListener(clickListener);
        qqZoneIcon.setOnClickListener(clickListener);
        weiboIcon.setOnClickListener(clickListener);
        instagramIcon.setOnClickListener(clickListener);

        // Created hidden. The settings click shows it, and handleBack closes it first when it is
        // open.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        settingPage = new SettingPage(getContext(), null);
        settingPage.setVisibility(GONE);
        settingPageFrame.addView(settingPage, params);

        // Width and height are read inside the condition, so a null or zero-sized screenshot skips
        // the split and leaves both halves null.
        int width = 0;
        int height = 0;
        if (screenBitmap != null && (width = screenBitmap.getWidth()) > 0
                && (height = screenBitmap.getHeight()) > 0) {
            // Each half is width / 2 pixels wide. An odd width such as 1081 gives two 540 px
            // halves and drops the last column.
            leftBitmap = Bitmap.createBitmap(screenBitmap, 0, 0,
                    width / 2, height);
            rightBitmap = Bitmap.createBitmap(screenBitmap, width / 2, 0,
                    width / 2, height);
        }
        leftDrawable = Utils.toDrawable(leftBitmap);
        rightDrawable = Utils.toDrawable(rightBitmap);
        // Safe to free at this point because the halves are separate bitmap objects built from
        // regions of it.
        recycleScreenBitmap();

        // The halves are added last, so they draw above outerLayout and cover the panel until the
        // opening animation moves them aside.
        RlayoutParams = new RelativeLayout.LayoutParams(Utils.getScreenWidth() / 2, LayoutParams.MATCH_PARENT);
        RlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        leftHalfImage = new ImageView(context);
        ViewCompat.setBackground(leftHalfImage, leftDrawable);
        addView(leftHalfImage, RlayoutParams);

        RlayoutParams = new RelativeLayout.LayoutParams(Utils.getScreenWidth() / 2, LayoutParams.MATCH_PARENT);
        RlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightHalfImage = new ImageView(context);
        ViewCompat.setBackground(rightHalfImage, rightDrawable);
        addView(rightHalfImage, RlayoutParams);
    }
}
