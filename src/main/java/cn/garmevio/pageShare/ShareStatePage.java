/*
 * Shows a full-screen overlay that tracks one share and reports how it ended. setScreen must run
 * first: it sets a background drawable made from a screenshot and builds the back controls, the
 * status icon and text, and a hidden bottom button, all of which the result handlers later change.
 * A share then starts in one of two ways. setData passes the caller's title, link and picture to
 * ShareManager with the shared callback, and share() runs platform 1007 on a worker thread with
 * its own callback. On a result the status views change. Outside mode 1007 the page then closes
 * itself after a delay by sending a root-layout click through clickListener. In mode 1007 the
 * status group slides up and the bottom button appears, and that button opens a browser overlay
 * for the current topic.
 */
package cn.garmevio.pageShare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.browser.BrowserPage;
import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.config.Configure;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.jane.common.util.AssertManagerUtils;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.common.util.NetWorkUtils;
import cn.garmevio.jane.common.widget.EffectiveImageButton;
import cn.garmevio.jane.share.ShareManager;
import cn.garmevio.jane.util.ScreenCutUtils;
import cn.garmevio.jane.util.ToastUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.tianutils.ShareData;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;

public class ShareStatePage extends RelativeLayout implements IPage {

    private Context context = null;
    /**
     * Stays -1 until setData or share sets it. Values 4354, 4355 and 4356 choose labels in
     * initShareLabels, and 1007 keeps the page open after a success.
     */
    private int pageMode = -1;
    /**
     * Platform code handed to ShareManager.setPlatform. It also sets the success close delay and,
     * for 1005, the software-layer and hardware-acceleration handling.
     */
    private int shareChannel = -1;
    private String aboutPicPath = null;
    private String shareTitle = null;
    private String shareContent = null;
    /**
     * Bound to the main looper, so results from the worker thread in share() reach the views on
     * the UI thread. It also runs the delayed auto-close.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Cleared only by share() until its callback runs. While it is false, handleBack returns true
     * and the back press is swallowed.
     */
    private boolean interactive = true;
    private String clickStatName;
    /**
     * Passed to TongJi on success. It stays null when initShareLabels matches no case.
     */
    private String successStatName;
    /**
     * Empty by default so the bottom-button handler can call trim() before setTopic has run.
     */
    private String topic = "";


    /**
     * rootLayout points at this view. The default link comes from the manager's share URL, and
     * setData replaces it with its content argument.
     */
    public ShareStatePage(Context context) {
        super(context);
        this.context = context;
        rootLayout = this;
        shareManager = new ShareManager(this.context);
        shareContent = shareManager.getShareUrl();
    }


    private ShareManager shareManager;
    /**
     * Callback for the setData flow; after either result it clears the static
     * ShareManager.shareCallback.
     */
    private ShareManager.ShareCallback shareCallback = new ShareManager.ShareCallback() {
        @Override
        public void success() {
            showShareSuccess();
            ShareManager.shareCallback = null;
        }

        @Override
        public void fail() {
            showShareFail();
            ShareManager.shareCallback = null;
        }
    };

    /**
     * The screenshot becomes the background only when the conversion returns a drawable. The views
     * are built in either case, so result handlers never find statusIcon or statusText null after
     * this call.
     */
    public void setScreen(Bitmap screenBmp) {
        Drawable drawable = Utils.toFilteredDrawableC(screenBmp);
        if (drawable != null) {
            rootLayout.setBackgroundDrawable(drawable);
        }
        buildViews();
    }


    /**
     * Without a connection, this shows a toast and leaves the page at once. Otherwise actTitle
     * goes to setText and url to setImagePath, and the share runs off the UI thread.
     */
    public void share(String url, String actTitle) {
        if (!NetWorkUtils.isNetworkConnected(context)) {
            ToastUtils.showToast(context, ChangeLanguageHelper.getString(R.string.network_no_connection_no_share));
            MainActivity.instance.onBackPressed();
            return;
        }
        // Set before the thread starts, so back is blocked for the whole time the share is in
        // flight.
        interactive = false;
        pageMode = 1007;
        new Thread(new Runnable() {
            @Override
            public void run() {
                shareManager.setPlatform(1007).setText(actTitle).setImagePath(url).setCallback(new ShareManager.ShareCallback() {
                    @Override
                    public void success() {
                        // Recorded on the callback's own thread, before the UI work is posted.
                        TongJi.trackEvent("保存界面/底部分享按钮/分享到poco-成功");
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Hidden back controls become visible again and back is
                                // re-enabled, whichever result arrives.
                                showShareSuccess();
                                backLabel.setVisibility(VISIBLE);
                                backButton.setVisibility(VISIBLE);
                                interactive = true;
                            }
                        });
                    }

                    @Override
                    public void fail() {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showShareFail();
                                backLabel.setVisibility(VISIBLE);
                                backButton.setVisibility(VISIBLE);
                                interactive = true;
                            }
                        });
                    }
                }).share();
            }
        }).start();
    }

    /**
     * pageMode and shareChannel must be set before startShareFlow, because initShareLabels reads
     * them.
     */
    public void setData(String s, int platform, int shareChannel, String picPath, String title, String content) {
        pageMode = platform;
        this.shareChannel = shareChannel;
        // Channel 1005 draws this view in a software layer. handleBack later turns the window's
        // hardware acceleration back on for the same channel.
        if (this.shareChannel == 1005) {
            this.setLayerType(View.LAYER_TYPE_SOFTWARE , null);
            PLog.log(logTag, "----关闭硬件加速成功");
        }
        aboutPicPath = picPath;
        shareTitle = title;
        shareContent = content;
        startShareFlow();
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    /**
     * Labels go first because mode 4355 replaces aboutPicPath and shareTitle, and 4356 may replace
     * aboutPicPath, before they reach the manager. Empty values are skipped so the manager keeps
     * what it already had.
     */
    private void startShareFlow() {
        initShareLabels();
        if (!TextUtils.isEmpty(shareTitle)) {
            shareManager.setTitle(shareTitle);
        }
        if (!TextUtils.isEmpty(shareContent)) {
            shareManager.setLink(shareContent);
        }
        if (!TextUtils.isEmpty(aboutPicPath)) {
            shareManager.setImagePath(aboutPicPath);
        }
        shareManager.setPlatform(shareChannel).setCallback(shareCallback).share();
    }

    /**
     * Mode 4354 picks labels only by channel, and an unknown channel leaves both labels as they
     * were. Mode 4355 always uses the bundled picture path and a fixed title. Mode 4356 keeps the
     * caller's picture when that file exists and otherwise falls back to the bundled one.
     */
    private void initShareLabels() {
        switch (pageMode) {
            case 4354:
                switch (shareChannel) {
                    case 10001:
                        clickStatName = "保存界面/底部分享按钮/分享到朋友圈";
                        successStatName = "保存界面/底部分享按钮/分享到朋友圈-成功";
                        break;
                    case 10000:
                        clickStatName = "保存界面/底部分享按钮/分享到微信";
                        successStatName = "保存界面/底部分享按钮/分享到微信-成功";
                        break;
                    case 10004:
                        clickStatName = "保存界面/底部分享按钮/分享到qq空间";
                        successStatName = "保存界面/底部分享按钮/分享到qq空间-成功";
                        break;
                    case 1005:
                        clickStatName = "保存界面/底部分享按钮/分享到新浪";
                        successStatName = "保存界面/底部分享按钮/分享到新浪-成功";
                        break;
                    case 1009:
                        clickStatName = "保存界面/底部分享按钮/分享到instagram";
                        successStatName = "保存界面/底部分享按钮/分享到instagram-成功";
                        break;
                    case 1007:
                        clickStatName = "保存界面/底部分享按钮/分享到poco";
                        successStatName = "保存界面/底部分享按钮/分享到poco-成功";
                        break;
                }
                break;
            case 4355:
                clickStatName = "关于/分享给好友";
                successStatName = "关于/分享给好友/成功分享";
                aboutPicPath = FileUtils.getStoragePath() + "PocoJane/appdata/ShareAboutPic/about_share_pic.img";
                shareTitle = "【限时推荐】简拼APP-提升照片格调、极简风格的拼图";
                File imgFile = new File(aboutPicPath);
                // The picture is copied from assets only when the file is missing, so later runs
                // reuse the copy on storage.
                if (imgFile != null && !imgFile.exists()) {
                    //不存在，就从资源中拷贝一份
                    AssertManagerUtils.copyAssetToFile(context, "PocoJane/appdata/ShareAboutPic/about_share_pic.img", "resource/share_about_pic/about_share_pic.img");
                }
                break;
            case 4356:
                clickStatName = "网页/分享给好友";
                successStatName = "网页/分享给好友/成功分享";
                // Covers a null path as well as a path whose file is absent. Either way, the asset
                // is copied to the fallback path.
                if (aboutPicPath == null || new File(aboutPicPath) == null || !new File(aboutPicPath).exists()) {
                    aboutPicPath = FileUtils.getStoragePath() + "PocoJane/appdata/ShareAboutPic/about_share_pic.img";
                    AssertManagerUtils.copyAssetToFile(context, "PocoJane/appdata/ShareAboutPic/about_share_pic.img", "resource/share_about_pic/about_share_pic.img");
                }
                break;
            default:
                break;
        }
    }

    private RelativeLayout rootLayout;
    /**
     * Fixed ids let statusText be placed BELOW statusIcon inside uploadContainer.
     */
    private final static int containerId = 0x00000001, imageId = 0x00000002, textId = 0x00000003;
    private RelativeLayout uploadContainer;
    private RelativeLayout bottomButton;
    private TextView bottomText;

    /**
     * A scratch field that each add method reassigns before use. showShareSuccess later points it
     * at the container's live params.
     */
    private RelativeLayout.LayoutParams layoutParams = null;
    private TextView backLabel = null;
    private EffectiveImageButton backButton;
    private ImageView statusIcon = null;
    private TextView statusText = null;

    /**
     * The root stays unclickable until a result arrives. Views are added in this order, so later
     * ones draw above earlier ones.
     */
    private void buildViews() {
        rootLayout.setClickable(false);
        //添加返回
        addBackButton();
        //添加上传状态视图
        addUploadingView();
        //添加查看活动按钮
        addBottomButton();
    }

    /**
     * Both back controls start hidden. The 1007 success path and the share() callbacks reveal
     * them.
     */
    private void addBackButton() {
        //添加文字按钮
        backLabel = new TextView(getContext());
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.leftMargin = ShareData.scaleSize(60);
        layoutParams.topMargin = ShareData.scaleSize(19);
        backLabel.setLayoutParams(layoutParams);
        backLabel.setText(R.string.sharestatepage_back);
        backLabel.setTextSize(17);
        backLabel.setTextColor(Color.WHITE);
        backLabel.setVisibility(GONE);
        addView(backLabel);

        //添加图片按钮
        backButton = new EffectiveImageButton(getContext());
        backButton.setButtonImage(R.drawable.main_topbar_back_out, R.drawable.main_topbar_back_over);
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.leftMargin = ShareData.scaleSize(10);
        layoutParams.topMargin = ShareData.scaleSize(3);
        backButton.setLayoutParams(layoutParams);
        addView(backButton);

        backButton.setVisibility(GONE);

        //添加点击
        backButton.setOnClickListener(clickListener);
    }

    private void addUploadingView() {
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The screen height minus the icon (200), text (46) and gap (54), all scaled, gives the
        // free space, and half of it becomes the top margin so the group sits centred. For
        // example, if scaleSize returned its input, a 1280 px screen gives an offset of 980 and a
        // margin of 490.
        int offset = Utils.getScreenHeight() - Utils.scaleSize(200) - Utils.scaleSize(46) - Utils.scaleSize(54);
        layoutParams.topMargin = (offset / 2);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        uploadContainer = new RelativeLayout(getContext());
        uploadContainer.setId(containerId);
        addView(uploadContainer, layoutParams);

        //图片
        layoutParams = new RelativeLayout.LayoutParams(Utils.scaleSize(200), Utils.scaleSize(200));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        statusIcon = new ImageView(context);
        statusIcon.setImageResource(R.drawable.share_state_uploading);
        statusIcon.setId(imageId);
        uploadContainer.addView(statusIcon, layoutParams);

        //文字
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utils.scaleSize(46));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.BELOW, imageId);
        layoutParams.topMargin = Utils.scaleSize(54);
        statusText = new TextView(context);
        statusText.setText(ChangeLanguageHelper.getString(R.string.sharing));
        statusText.setTextSize(17);
        statusText.setTextColor(Color.WHITE);
        statusText.setId(textId);
        uploadContainer.addView(statusText, layoutParams);
    }

    /**
     * This button is only reached in mode 1007, after the slide animation ends.
     */
    private void addBottomButton() {
        //center_horizontal
        layoutParams = new RelativeLayout.LayoutParams(Utils.scaleSize(322), Utils.scaleSize(106));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.bottomMargin = Utils.scaleSize(356);
        bottomButton = new RelativeLayout(getContext());
        bottomButton.setBackgroundResource(R.drawable.loginweixin_rect);
        bottomButton.setOnClickListener(clickListener);
        addView(bottomButton, layoutParams);

        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        bottomText = new TextView(getContext());
        bottomText.setText(R.string.sharestatepage_check_activity);
        bottomText.setGravity(Gravity.CENTER);
        bottomText.setTextColor(0xb3ffffff);
        bottomText.setTextSize(15);
        bottomButton.addView(bottomText, layoutParams);

        //添加点击
        bottomButton.setOnClickListener(clickListener);

        // Stays hidden until showBottomButton makes it visible and animates it in.
        bottomButton.setVisibility(GONE);
        bottomText.setVisibility(GONE);
    }

    /**
     * Once the root becomes clickable, the delayed close can act. The success label is tracked
     * before any view changes.
     */
    public void showShareSuccess() {
        PLog.log(logTag, "----1111 ShareSuccess()");
        TongJi.trackEvent(successStatName);

        rootLayout.setClickable(true);
        statusIcon.setImageResource(R.drawable.share_state_success);
        statusIcon.setVisibility(VISIBLE);
        statusText.setVisibility(VISIBLE);
        statusText.setText(R.string.sharestatepage_share_success);
        // The page closes after 1500 ms by default. Channels 1009 and 1008 close after 1 ms.
        int showtime = 1500;
        if (1009 == shareChannel) {
            showtime = 1;
        }

        if (1008 == shareChannel) {
            showtime = 1;
        }

        //退出页面
        if (pageMode != 1007) {
            // The close goes through clickListener with rootLayout, which takes its back branch.
            // The null check matters because back or an earlier close clears the listener, and
            // that stops a second onBackPressed.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (clickListener != null) {
                        clickListener.onClick(rootLayout);
                    }
                }
            }, showtime);
        } else {
            //展示“查看活动按钮”
            backLabel.setVisibility(VISIBLE);
            backButton.setVisibility(VISIBLE);
            // Repeats the centring margin from addUploadingView. The container's new top margin is
            // height1, and the slide starts height0 - height1 pixels lower. For example, 490 and
            // 332 give 158, and when height0 is not larger the offset is 0.
            int offset = Utils.getScreenHeight() - Utils.scaleSize(200) - Utils.scaleSize(46) - Utils.scaleSize(54);
            int height0 = (offset / 2);
            PLog.log(logTag, "height0 = " + height0);
            int height1 = Utils.scaleSize(332);
            PLog.log(logTag, "height1 = " + height1);
            // Changes the container's existing params object, so the new margin applies on the
            // next layout pass.
            layoutParams = (RelativeLayout.LayoutParams)uploadContainer.getLayoutParams();
            layoutParams.topMargin = height1;
            slideUploadView(height0 > height1 ? height0 - height1 : height0 - height0);
        }
    }

    private void showShareFail() {
        if (10000 == shareChannel) {
        } else if (10001 == shareChannel) {
        }

        // All view work is posted to the main handler, so callers on any thread can use this.
        // Failure always closes the page after 1500 ms through the same rootLayout click path.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                PLog.log(logTag, "----ShareFail()");
                rootLayout.setClickable(true);
                statusIcon.setImageResource(R.drawable.share_state_fail);
                statusIcon.setVisibility(VISIBLE);
                statusText.setVisibility(VISIBLE);
                statusText.setText(R.string.share_fail);
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (clickListener != null) {
                            clickListener.onClick(rootLayout);
                        }
                    }
                }, 1500);
            }
        });
    }

    /**
     * Moves the container from down pixels below its new spot up to it in 800 ms. fillAfter holds
     * the end state, and the bottom button only appears when the slide finishes.
     */
    private void slideUploadView(int down) {
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, down, 0);
        translateAnimation.setDuration(800);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showBottomButton();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        translateAnimation.setFillAfter(true);
        uploadContainer.startAnimation(translateAnimation);
    }

    /**
     * The button grows from 0 to 1.1 around its centre while fading in over 800 ms. With no
     * fillAfter, it returns to normal size when the animation ends.
     */
    private void showBottomButton() {
        bottomButton.setVisibility(VISIBLE);
        bottomText.setVisibility(VISIBLE);
        AnimationSet set = new AnimationSet(true);

        ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.1f, 0.0f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(800);
        scaleAnimation.setFillBefore(true);
        set.addAnimation(scaleAnimation);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(800);
        alphaAnimation.setStartOffset(0);
        set.addAnimation(alphaAnimation);

        bottomButton.startAnimation(set);
    }

    private String logTag = getClass().getName();
    /**
     * The root view and the back button both clear the listener before going back, so a pending
     * delayed close cannot trigger a second back. The bottom button opens the event page in a
     * browser overlay instead.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == rootLayout) {
                PLog.log(logTag, "ShareStatePage.OnClickListener");
                clickListener = null;
                MainActivity.instance.onBackPressed();
            } else if (v == backButton) {
                clickListener = null;
                MainActivity.instance.onBackPressed();
            } else if (v == bottomButton) {
                //跳转到活动页面
                StringBuffer buffer = new StringBuffer();
                buffer.append("http://activity.example/m.php?r=index/event");
                // The topic is trimmed and stripped of '#', then percent-encoded as GB2312. If
                // that charset is unsupported, the unencoded text is used.
                String aStr = topic.trim().replace("#", "");
                try {
                    aStr = URLEncoder.encode(aStr, "gb2312");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                buffer.append("&title=").append(aStr);
                buffer.append("&assign_user_id=").append("1");
                buffer.append("&poco_id=").append(Configure.getPocoSquareId());
                buffer.append("&expire_time=").append(Configure.getPocoSquareExpireTime());
                buffer.append("&access_token=").append(Configure.getPocoSquareAccessToken());
                String url = buffer.toString();
                //日志中不输出access_token
                PLog.log("pageShare", "url:-----------------" + url.substring(0, url.lastIndexOf("&access_token=")) + "---------------");
                BrowserPage browserPage = new BrowserPage(context);
                // The cast requires the page's context to be an Activity. The thumbnail becomes
                // the browser page's backdrop.
                Bitmap screen = ScreenCutUtils.captureThumbnailEighth((Activity) context);
                browserPage.setPageData(screen, url);
                MainActivity.instance.showOverlay(browserPage);
            }
        }
    };


    /**
     * This and the lifecycle hooks after it only log and return false, leaving handling to the
     * framework. onActivityResumed also hides the soft keyboard.
     */
    @Override
    public boolean onActivityStopped() {
        PLog.log(logTag, "----onActivityStopped");
        return false;
    }

    @Override
    public boolean onActivityPaused() {
        PLog.log(logTag, "----onActivityPaused");
        return false;
    }

    @Override
    public boolean onActivityDestroyed() {
        PLog.log(logTag, "----onActivityDestroyed");
        return false;
    }


    @Override
    public boolean onActivityStarted() {
        PLog.log(logTag, "----onActivityStarted");
        return false;
    }

    @Override
    public boolean onActivityResumed() {
        Utils.hideSoftInput(context, getApplicationWindowToken());
        return false;
    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        // Activity results reach the object from getQzoneBlog only when the manager has one.
        if (shareManager.getQzoneBlog() != null) {
            shareManager.getQzoneBlog().onActivityResult(requestCode, resultCode, data);
        }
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
    public void onClose() {
        PLog.log(logTag, "----onClose()");
    }

    @Override
    public void onRestore() {
        PLog.log(logTag, "----onRestore()");
    }

    /**
     * Returns true while share() is running, which swallows the back press. Otherwise it clears
     * clickListener so a pending auto-close does nothing, and returns false so the page closes.
     */
    @Override
    public boolean handleBack() {
        if (interactive) {
            PLog.log(logTag, "---111-handleBack()");
            clickListener = null;
            if (shareChannel == 1005) {
                //如果是新浪，就开启硬件加速,强制开启GPU渲染
                try {
                    // Sets the window's hardware-acceleration flag by reflection. Any exception is
                    // only logged, and back still proceeds.
                    Field field = WindowManager.LayoutParams.class.getField("FLAG_HARDWARE_ACCELERATED");
                    if (field != null) {
                        int value = field.getInt(null);
                        Method setFlags = Window.class.getMethod("setFlags", int.class, int.class);
                        if (setFlags != null) {
                            setFlags.invoke(MainActivity.instance.getWindow(), value, value);
                        }
                    }
                    PLog.log(logTag, "----添加硬件加速成功");
                } catch (Exception e) {
                    PLog.log(logTag, "----添加硬件加速失败");
                }
            }
            return false;
        }
        return true;
    }
}
