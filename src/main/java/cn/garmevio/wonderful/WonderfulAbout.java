/*
 * Shows an About page whose entry point, setScreenBmp, takes a screenshot, builds the content
 * views, splits the screenshot into left and right halves and slides them outward to reveal the
 * content. Leaving is done in two phases: the first handleBack slides the halves closed, and the
 * end of that animation sets readyToExit and presses back again. The second handleBack recycles
 * the bitmaps and returns false so the page is left. One shared click listener dispatches sharing,
 * settings and going back. Ten taps on the app icon switch the debug mode, either directly or
 * after a password dialog.
 */
package cn.garmevio.wonderful;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.jane.common.anim.SimpleAnimationListener;
import cn.garmevio.config.Configure;
import cn.garmevio.config.Constant;
import cn.garmevio.data.wrapper.TemplateManager;
import cn.garmevio.download.MainAdBusyDownLoad;
import cn.garmevio.download.MainAdBusyResource;
import cn.garmevio.exception.LeakWatcher;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.share.ShareManager;
import cn.garmevio.pageSetting.SettingPage;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import com.velrivex.ctrls.ImageButton;
import cn.garmevio.jane.common.widget.pullrefreshlibrary.internal.ViewCompat;
import cn.garmevio.jane.common.util.AssertManagerUtils;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.util.ScreenCutUtils;
import cn.garmevio.jane.util.Utils;

import java.io.File;

//      关于界面

public class WonderfulAbout extends RelativeLayout implements IPage {
    /**
     * Base unit for vertical margins, converted by Utils.toPixel; the icon's top margin is three
     * of these and the version label's left margin a tenth.
     */
    private static final int spacing = Utils.toPixel(50);//   间距
    /**
     * Width of each screenshot strip left visible at a side once the panels have slid; the content
     * frame is the screen width minus twice this.
     */
    private static final int panelOffset = Utils.toPixel(70);//   边栏的大小

    /**
     * Runs the delayed exit after the slide-out, the 800 ms tap timeout and the 5 s re-enable
     * after a mode switch.
     */
    private Handler handler = new Handler();

    private Context context;
    private ShareManager shareManager;
    private EditText passwordInput;//   隐藏密码框
    private String shareText;
    private String shareUrl;
    /**
     * Null until the click listener first runs; each click reassigns it together with shareText
     * and shareUrl.
     */
    private String sharePicPath = null;

    /**
     * Lets slideOutPanels start only once, so repeated back presses during the close animation
     * start no second slide.
     */
    private boolean hideStarted = false;
    /**
     * Stays false until the slide-out has finished; it switches handleBack from animating to
     * tearing down.
     */
    private boolean readyToExit = false;
    /**
     * A value of -1 stops handleSecretClick from scheduling its timeout during the 5 s after a
     * mode switch; the check in the runnable only acts while it is above 0.
     */
    private long lastClickTime = 0;//   记录最后一次点击按钮时间
    /**
     * While this is 10 or more, the listener ignores every click, so after the tenth icon tap
     * nothing responds until the dialog resets it.
     */
    private int clickCount = 0;//    单击图标次数计数

    //  控件
    private RelativeLayout contentLayout;
    /**
     * These views are created in initViews and stay null until setScreenBmp has run.
     */
    private ImageView instagramView, weiboView, qqZoneView, wechatView, friendsView;
    private TextView settingText, shareFriendText, versionText;
    private ImageView leftImage, rightImage;// 两边边页
    private SettingPage settingPage;
    private ImageButton settingButton, shareFriendButton, appIconButton;

    /**
     * screenBitmap is recycled in initViews right after the split, so afterwards only the two
     * halves hold pixels.
     */
    private Bitmap leftBitmap, rightBitmap, screenBitmap;//   屏幕截图(由外部传入)及其左右两半的bitmap
    private Drawable leftDrawable, rightDrawable;//    保存上面两个bitmap转换的Drawable,在ui线程回收

    /**
     * Builds no views. handleBack dereferences settingPage, so setScreenBmp must run before the
     * first back press.
     */
    public WonderfulAbout(Context context) {
        super(context);
        shareManager = new ShareManager(context);
        this.context = context;
    }

    /**
     * busy is set when a click triggers a back press. The next click then only clears it. Example:
     * a tap on the background sets busy and goes back; a second tap during the slide does nothing
     * but reset busy.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        boolean busy;

        @Override
        public void onClick(View v) {
            // The share values are reassigned on every accepted or rejected click, so shareImage
            // and the platform share below always see the same text, path and link.
            shareText = "【限时推荐】简拼APP-提升照片格调、极简风格的拼图";
            sharePicPath = FileUtils.getSdcardPath() + "PocoJane/appdata/ShareAboutPic/about_share_pic.img";
            shareUrl = "http://world.example/app/jane/share.php";
            // A click is handled only when busy is false and fewer than ten icon taps have been
            // counted.
            if (!busy && clickCount < 10) {
                if (v == appIconButton) {
                    handleSecretClick();
                } else if (v == contentLayout) {
                    busy = true;
                    MainActivity.instance.onBackPressed();
                } else if (v == shareFriendButton || v == shareFriendText) {
                    // The screen is captured before the overlay is shown, so the share overlay
                    // receives the About page as it currently looks.
                    Bitmap b = ScreenCutUtils.captureScreen((Activity) context);
                    WfonderfulShare share = new WfonderfulShare(context, -1, b, null);
                    MainActivity.instance.showOverlay(share);
                } else if (v == settingText || v == settingButton) {
                    settingPage.setVisibility(VISIBLE);
                    settingPage.showWithAnimation();
                } else if (v == friendsView) {
                    // Each platform branch only chooses a platform code and sets titles; the
                    // single share call after this chain sends the request.
                    shareManager.setPlatform(10001).setTitle(shareText);
                } else if (v == wechatView) {
                    shareManager.setPlatform(10000).setTitle(shareText);
                } else if (v == qqZoneView) {
                    shareManager.setPlatform(10004).setTitle("来自简拼的分享").setText(shareText);
                } else if (v == weiboView) {
                    shareManager.setPlatform(1005).setTitle("#简拼# - ");
                } else if (v == instagramView) {
                    shareImage();
                } else {
                    // Any other view wired to this listener goes back, the same as the background.
                    busy = true;
                    MainActivity.instance.onBackPressed();
                }
                // The four platform views share one final call that adds the image path, the link
                // and the callback, and then starts the share.
                if (v == friendsView || v == wechatView ||
                        v == qqZoneView || v == weiboView) {
                    shareManager.setImagePath(sharePicPath).setLink(shareUrl).setCallback(ShareManager.shareCallback).share();
                }
            } else {
                busy = false;
            }
        }
    };

    /**
     * Sends the current sharePicPath and shareText through the system chooser.
     */
    public void shareImage() {
        startShareIntent("image/*", sharePicPath, shareText);
    }

    //Instagram
    private void startShareIntent(String type, String path, String text) {
        // ACTION_SEND carries a file Uri in EXTRA_STREAM and the text in EXTRA_TEXT. It is started
        // for result with request code 11 on the hosting Activity.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(type);
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        ((Activity) context).startActivityForResult(Intent.createChooser(shareIntent, "Share to"), 11);
    }

    //  设置关于页面截图
    public void setScreenBmp(Bitmap bmp) {
        // The page takes ownership of bmp: initViews recycles it after splitting, so the caller
        // must not draw it afterwards.
        screenBitmap = bmp;
        TongJi.addEvent("关于");
        ThirdStatistics.onPageStart(getContext(), "关于页");
        initViews();
        slideInPanels();
    }

    private void slideInPanels() {
        leftImage.setVisibility(View.VISIBLE);
        // The left half moves left by half the screen minus panelOffset. Example: on a 1080 px
        // screen with a 70 px panelOffset it moves -470 px, leaving 70 px of its 540 px width
        // visible.
        TranslateAnimation translateAnimation1 = new TranslateAnimation(0, panelOffset - Utils.getScreenWidth() / 2.0f, 0, 0);
        translateAnimation1.setDuration(300);
        AnimationSet animationSet1 = new AnimationSet(true);
        animationSet1.addAnimation(translateAnimation1);
        // fillAfter keeps the halves at their end positions; without it they would snap back over
        // the content when the 300 ms animation ends.
        animationSet1.setFillAfter(true);
        leftImage.startAnimation(animationSet1);

        // The right half gets the mirrored positive shift. fillAfter is set on the translation
        // itself because that, not the set, is what gets started.
        TranslateAnimation translateAnimation2 = new TranslateAnimation(0, Utils.getScreenWidth() / 2.0f - panelOffset, 0, 0);
        translateAnimation2.setDuration(300);
        translateAnimation2.setFillAfter(true);
        AnimationSet animationSet2 = new AnimationSet(true);
        animationSet2.addAnimation(translateAnimation2);
        rightImage.startAnimation(translateAnimation2);
    }

    private void slideOutPanels() {
        if (!hideStarted) {
            hideStarted = true;
            // The slide is reversed: each half moves from its offset back to 0, closing over the
            // content.
            TranslateAnimation translateAnimation1 = new TranslateAnimation(panelOffset - Utils.getScreenWidth() / 2.0f, 0, 0, 0);
            // The listener is on the 310 ms left animation, so its end fires after the 300 ms
            // right slide has finished.
            translateAnimation1.setDuration(310);
            AnimationSet animationSet1 = new AnimationSet(true);
            animationSet1.addAnimation(translateAnimation1);
            animationSet1.setFillAfter(true);

            TranslateAnimation translateAnimation2 = new TranslateAnimation(Utils.getScreenWidth() / 2.0f - panelOffset, 0, 0, 0);
            translateAnimation2.setDuration(300);
            translateAnimation2.setFillAfter(true);
            translateAnimation1.setAnimationListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The buttons are disabled while the page closes so that no further taps act
                    // on it.
                    settingButton.setClickable(false);
                    shareFriendButton.setClickable(false);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hiding the content once the halves have met leaves only the screenshot on
                    // screen.
                    contentLayout.setVisibility(GONE);
                    //    稍后再次返回,真正退出本页面
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            readyToExit = true;
                            MainActivity.instance.onBackPressed();
                        }
                    }, 50);
                }
            });

            AnimationSet animationSet2 = new AnimationSet(true);
            animationSet2.addAnimation(translateAnimation2);
            leftImage.startAnimation(animationSet1);
            rightImage.startAnimation(translateAnimation2);
        }
    }

    /**
     * Each icon tap increments the count. The tenth opens the password dialog in normal mode or
     * switches modes directly in debug mode. Any other tap stamps the time and checks 800 ms later
     * whether a newer tap came. Example: taps at 0, 300 and 600 ms schedule checks at 800, 1100
     * and 1400 ms. Only the last one sees 800 ms elapsed, so it simulates a background click and
     * the page goes back.
     */
    private void handleSecretClick() {
        clickCount++;
        if (clickCount == 10) {
            if (!Configure.isDebugMode()) {
                showPasswordDialog();
            } else {
                toggleDebugMode();
            }
        } else if (lastClickTime >= 0) {
            lastClickTime = System.currentTimeMillis();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The null checks cover the teardown in handleBack, which sets clickListener
                    // to null before a pending check may run.
                    if (lastClickTime > 0 && clickListener != null && contentLayout != null && System.currentTimeMillis() - lastClickTime >= 800) {
                        clickListener.onClick(contentLayout);
                    }
                }
            }, 800);
        }
    }

    public void showPasswordDialog() {
        // The EditText is reused while the dialog is retried and recreated after it is closed,
        // because the nulling below drops the old one.
        if (passwordInput == null) {
            passwordInput = new EditText(context);
        }
        passwordInput.setHint("请输入密码");
        // The positive button gets a null listener here. Its real listener is installed after
        // show, which replaces the default dismissal, so a wrong password keeps the dialog open.
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage("正常模式跳转至调试模式")
                .setView(passwordInput)
                .setCancelable(false)
                .setPositiveButton("确定", null)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling resets the count so the listener accepts clicks again and the
                        // ten-tap sequence starts over.
                        clickCount = 0;
                        passwordInput = null;
                    }
                })
                .show();
        Button btn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is lowercased and trimmed before the comparison, so letter case and
                // surrounding spaces are ignored.
                if ("debug-password-placeholder".equals(passwordInput.getText().toString().toLowerCase().trim())) {
                    toggleDebugMode();
                    clickCount = 0;
                    passwordInput = null;
                    dialog.dismiss();
                } else {
                    passwordInput.setHint("密码错误, 请重新输入密码");
                }
            }
        });
    }

    //      切换调试模式
    @SuppressLint("SetTextI18n")
    private void toggleDebugMode() {
        // Resets the tap count and blocks the tap timeout. It then flips the stored mode, sets
        // runMode to 0, reloads templates, deletes the objs folder and disables the ad resource
        // before the mode-specific steps.
        clickCount = 0;
        lastClickTime = -1;// 切换模式时不响应点击事件

        Configure.setDebugMode(!Configure.isDebugMode());//消息发生改变（与本地保存数据取反）
        Constant.runMode = 0;
        TemplateManager.reloadTemplatesFromServer(MainActivity.instance, true);

        String path = FileUtils.getSdcardPath() + "PocoJane/appdata/objs/";
        if (FileUtils.exists(path)) {
            FileUtils.deleteDir(path);//删除临时文件夹
        }
        MainAdBusyResource.getInstance().setEnabled(false);

        if (Configure.isDebugMode()) {
            // Copies the bundled share picture into the same sdcard path that the click listener
            // shares from.
            AssertManagerUtils.copyAsset(context, "PocoJane/appdata/ShareAboutPic/about_share_pic.img",
                    "Resource/shareAboutPic/about_share_pic.img");
            MainAdBusyDownLoad.getInstance().setContext(getContext());
            // The download is started on a plain background thread so it does not block the UI
            // thread that runs this method.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MainAdBusyDownLoad.getInstance().startDownload(true);
                }
            }).start();
            Configure.clearAll();
            MainActivity.instance.setDebugVisible(true);
            Toast.makeText(getContext(), "进入调试模式!", Toast.LENGTH_LONG).show();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MainAdBusyDownLoad.getInstance().startDownload(true);
                }
            }).start();
            // In normal mode runMode is set to 4 after clearAll, replacing the 0 set above.
            Configure.clearAll();// 把debug消息的取反保存
            Constant.runMode = 4;
            MainActivity.instance.setDebugVisible(false);
            Toast.makeText(getContext(), "进入正常模式!", Toast.LENGTH_LONG).show();
        }
        // The version label is rewritten in the same "v" + version name format used in initViews.
        versionText.setText("v" + Utils.getVersionName(getContext()));
        // After 5 s, lastClickTime returns to 0, so icon taps schedule the exit timeout again.
        handler.postDelayed(new Runnable() {// 延迟5秒再响应点击事件
            @Override
            public void run() {
                lastClickTime = 0;
            }
        }, 5000);
    }

    //      控件初始化
    @SuppressLint("SetTextI18n")
    private void initViews() {
        int width = Utils.getScreenWidth();
        // The content frame is centred between the two panel strips. Example: a 1080 px screen
        // with a 70 px panelOffset gives a 940 px wide frame.
        LayoutParams params = new LayoutParams(width - panelOffset * 2, LayoutParams.MATCH_PARENT);
        FrameLayout rootLayout = new FrameLayout(getContext());
        params.addRule(CENTER_HORIZONTAL);
        addView(rootLayout, params);

        FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentLayout = new RelativeLayout(context);
        contentLayout.setBackgroundResource(R.drawable.aboutbg);
        rootLayout.addView(contentLayout, fParams);
        contentLayout.setOnClickListener(clickListener);

        //    App图标
        LayoutParams appIconLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        appIconButton = new ImageButton(context);
        appIconButton.setButtonImage(R.drawable.about_app_icon, R.drawable.about_app_icon);
        // The ids 1–5, 9 and 10 are what the BELOW, ALIGN_TOP and RIGHT_OF rules refer to, so they
        // must stay unique within contentLayout.
        appIconButton.setId(1);
        appIconButton.setOnClickListener(clickListener);
        appIconLp.topMargin = spacing * 3;
        contentLayout.addView(appIconButton, appIconLp);

        //  App名称
        LayoutParams appNameLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ImageView appName = new ImageView(context);
        appName.setImageResource(R.drawable.about_app_name);
        appNameLp.addRule(BELOW, 1);
        appNameLp.addRule(CENTER_HORIZONTAL);
        appName.setId(2);
        appNameLp.topMargin = spacing;
        contentLayout.addView(appName, appNameLp);

        //    App版本号
        LayoutParams appVersionLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        versionText = new TextView(context);
        versionText.setText("v" + Utils.getVersionName(getContext()));
        versionText.setTextColor(0xffffffff);
        versionText.setTextSize(10);
        // The version label sits top-aligned just to the right of the app name image.
        appVersionLp.addRule(ALIGN_TOP, 2);
        appVersionLp.addRule(RIGHT_OF, 2);
        appVersionLp.leftMargin = spacing / 10;
        contentLayout.addView(versionText, appVersionLp);

        //  App介绍
        LayoutParams introductionLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        ImageView introduction = new ImageView(context);
        introduction.setImageResource(R.drawable.app_description);
        introductionLp.addRule(BELOW, 2);
        introduction.setId(3);
        introductionLp.topMargin = spacing;
        contentLayout.addView(introduction, introductionLp);

        //    分享给好友图标
        LayoutParams shareIconLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        shareFriendButton = new ImageButton(context);
        shareFriendButton.setButtonImage(R.drawable.about_sharefriend_normal, R.drawable.about_sharefriend_highlight);
        shareFriendButton.setId(4);
        shareFriendButton.setOnClickListener(clickListener);
        shareIconLp.addRule(BELOW, 3);
        shareIconLp.addRule(CENTER_HORIZONTAL);
        shareIconLp.topMargin = (int) (spacing * 1.5);
        //    分享给好友文字
        LayoutParams shareTextLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        shareFriendText = new TextView(context);
        shareFriendText.setId(5);
        shareFriendText.setText("分享给好友");
        shareFriendText.setGravity(Gravity.CENTER);
        shareFriendText.setOnClickListener(clickListener);
        shareFriendText.setTextColor(0xffffffff);
        shareTextLp.addRule(BELOW, 4);
        shareTextLp.addRule(CENTER_HORIZONTAL);
        shareTextLp.topMargin = spacing / 4;

        LayoutParams settingLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        settingLp.addRule(BELOW, 5);
        settingLp.addRule(CENTER_HORIZONTAL);
        settingLp.topMargin = spacing;
        //    设置按钮图标
        settingButton = new ImageButton(getContext());
        settingButton.setButtonImage(R.drawable.setting, R.drawable.setting_hover);
        settingButton.setId(9);
        settingButton.setOnClickListener(clickListener);
        LayoutParams settingTextLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        settingText = new TextView(context);
        settingText.setText("设置");
        settingText.setTextColor(0xffffffff);
        settingText.setOnClickListener(clickListener);
        settingText.setGravity(Gravity.CENTER);
        settingTextLp.addRule(BELOW, 9);
        settingTextLp.addRule(CENTER_HORIZONTAL);
        settingTextLp.topMargin = spacing / 4;

        LayoutParams aboutPageLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        aboutPageLp.topMargin = Utils.toPixel(200);
        aboutPageLp.addRule(BELOW, 3);
        // The layout is added to contentLayout first, so the findViewById calls on this page,
        // which search the whole tree, can find the share icons.
        View aboutPage = LayoutInflater.from(context).inflate(R.layout.about_layout, null);
        aboutPage.setId(10);
        contentLayout.addView(aboutPage, aboutPageLp);

        friendsView = (ImageView) findViewById(R.id.about_friends);
        wechatView = (ImageView) findViewById(R.id.about_wechat);
        qqZoneView = (ImageView) findViewById(R.id.about_qqzone);
        weiboView = (ImageView) findViewById(R.id.about_weibo);
        instagramView = (ImageView) findViewById(R.id.about_intasgarm);

        friendsView.setOnClickListener(clickListener);
        wechatView.setOnClickListener(clickListener);
        qqZoneView.setOnClickListener(clickListener);
        weiboView.setOnClickListener(clickListener);
        instagramView.setOnClickListener(clickListener);

        FrameLayout.LayoutParams settingLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // settingPage is added after contentLayout in the same frame, so it draws on top when made
        // visible.
        settingPage = new SettingPage(getContext(), null);
        settingPage.setVisibility(GONE);
        rootLayout.addView(settingPage, settingLayoutParams);

        // Each half is bmpWidth / 2 wide. With an odd width the last column is dropped: 1081 px
        // gives halves starting at 0 and 540, each 540 px wide.
        if (screenBitmap != null) {
            if (screenBitmap.getWidth() > 0 && screenBitmap.getHeight() > 0) {
                int bmpWidth = screenBitmap.getWidth();
                int bmpHeight = screenBitmap.getHeight();
                leftBitmap = Bitmap.createBitmap(screenBitmap, 0, 0, bmpWidth / 2, bmpHeight);
                rightBitmap = Bitmap.createBitmap(screenBitmap, bmpWidth / 2, 0, bmpWidth / 2, bmpHeight);
            }
        }
        leftDrawable = Utils.toDrawable(leftBitmap);
        rightDrawable = Utils.toDrawable(rightBitmap);
        // The caller's screenshot is recycled as soon as the halves exist.
        recycleScreenBitmap();

        // The half panels are added last, so they are drawn above the content and cover it with
        // the screenshot until slideInPanels moves them.
        LayoutParams pLaParam = new LayoutParams(Utils.getScreenWidth() / 2, LayoutParams.MATCH_PARENT);
        pLaParam.addRule(ALIGN_PARENT_LEFT);
        leftImage = new ImageView(context);
        ViewCompat.setBackground(leftImage, leftDrawable);
        addView(leftImage, pLaParam);

        LayoutParams pRaParam = new LayoutParams(Utils.getScreenWidth() / 2, LayoutParams.MATCH_PARENT);
        pRaParam.addRule(ALIGN_PARENT_RIGHT);
        rightImage = new ImageView(context);
        ViewCompat.setBackground(rightImage, rightDrawable);
        addView(rightImage, pRaParam);
    }

    @Override
    public void onClose() {
        // Hands the page to LeakWatcher and ends the page statistics started in setScreenBmp.
        LeakWatcher.getInstance(getContext()).watch(this);
        ThirdStatistics.onPageEnd(getContext(), "关于页");
    }

    @Override
    public boolean handleBack() {
        boolean result = false;
        // While settings are shown, back closes them first and returns settingPage's own result.
        if (settingPage.isShowSetting()) {
            result = settingPage.closeSetting();
        } else if (!readyToExit) {//    这个方法第一次返回的是true,则会保留在关于页面,进行一个等待,以备回收屏幕截图变量
            // Returning true keeps the page open while the panels close; the delayed back press
            // that follows reaches the teardown branch.
            slideOutPanels();
            result = true;
        } else {//    第二次返回false,则会退出本页面到上一个页面
            // Teardown recycles the halves and the drawable bitmaps and drops the listener.
            // Returning false lets the caller leave the page.
            recycleHalfBitmaps();
            recycleDrawables();
            clickListener = null;
            result = false;
        }
        return result;
    }

    private void recycleHalfBitmaps() {
        // Each field is nulled after recycling, so a repeat call skips it.
        if (leftBitmap != null && !leftBitmap.isRecycled()) {
            leftBitmap.recycle();
            leftBitmap = null;
        }
        if (rightBitmap != null && !rightBitmap.isRecycled()) {
            rightBitmap.recycle();
            rightBitmap = null;
        }
    }

    private void recycleScreenBitmap() {
        if (screenBitmap != null && !screenBitmap.isRecycled()) {
            screenBitmap.recycle();
            screenBitmap = null;
        }
    }

    private void recycleDrawables() {
        Bitmap bmp;
        if (leftDrawable != null) {
            // The cast requires Utils.toDrawable to return a BitmapDrawable. The isRecycled check
            // skips bitmaps already recycled through recycleHalfBitmaps.
            bmp = ((BitmapDrawable) leftDrawable).getBitmap();
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
        }
        if (rightDrawable != null) {
            bmp = ((BitmapDrawable) rightDrawable).getBitmap();
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
        }
    }

    /**
     * The remaining lifecycle and key hooks do nothing and return false.
     */
    @Override
    public void onRestore() {
    }

    @Override
    public boolean onActivityStopped() {
        return false;
    }

    @Override
    public boolean onActivityPaused() {
        return false;
    }

    @Override
    public boolean onActivityDestroyed() {
        return false;
    }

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
}
