/*
 * Shows the same share panel as a page view, centred over a translucent grey layer, and sends one
 * file to the platform whose button is tapped. shareTo splits on the ".mp4" ending into sharePhoto
 * and shareVideo. Each of these sends the zaiyiqi code through the CircleManager singleton and
 * every other code through the given ShareManager. Video shares other than 10000 first show a
 * CustomDialog overlay. shareType, isPhoto and isQqShare are set before a share and read by the
 * callbacks to pick the tracked event and the integral kind, and both callbacks reset shareType to
 * -1. Ok and cancel go back through MainActivity.instance, and onClose recycles the background
 * bitmap.
 */
package cn.garmevio.pageTimeline;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.share.CircleManager;
import cn.garmevio.jane.share.ShareManager;
import cn.garmevio.jane.util.ScreenCutUtils;
import cn.garmevio.jane.util.ToastUtils;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.puzzle.PuzzleConstant;
import cn.garmevio.puzzleVideo.utils.VideoPuzzleUtils;
import cn.garmevio.statistics.TJCode;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.userinfo.UserIntegralManager;
import cn.garmevio.widget.CustomDialog;

public class ShareDialogPage extends RelativeLayout implements IPage {
    private Context context;
    private Drawable background;
    private RelativeLayout cancelLayout;
    private ImageButton cancelButton;
    private Button zaiyiqiButton;
    private Button weixinButton;
    private Button weixinFriendButton;
    private Button weiboButton;
    private Button qqZoneButton;
    private ImageView okButton;

    private String filePath;
    private ShareManager shareManager;
    /**
     * Set for non-circle photo and video shares; success reads it together with isPhoto.
     */
    private boolean isQqShare;

    /**
     * -1 means no share is pending; shareTo stores the code and every callback returns it to -1.
     */
    private int shareType = -1;
    /**
     * Set by shareTo from the file ending and read by both callbacks to choose between photo and
     * video integrals.
     */
    private boolean isPhoto = true;

    /**
     * This constructor and the one-argument one leave context, filePath and shareManager null and
     * build no views; only the four-argument constructor calls initViews.
     */
    public ShareDialogPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShareDialogPage(Context context) {
        this(context, null);
    }

    /**
     * filePath must be non-null for shareTo. A non-null background must be a BitmapDrawable,
     * because onClose casts it.
     */
    public ShareDialogPage(Context context, Drawable background, String filePath, ShareManager shareManager) {
        this(context);
        this.context = context;
        this.background = background;
        this.filePath = filePath;
        this.shareManager = shareManager;
        initViews();
    }

    private void initViews() {
        // An alpha of 110 out of 255, about 43 percent, dims what lies behind with grey 0x3f in
        // each channel.
        setBackgroundColor(Color.argb(110, 0x3f, 0x3f, 0x3f));

        View view = LayoutInflater.from(context).inflate(R.layout.share_dialog, null);
        // With a null background the inflated layout keeps its own background.
        if (background != null) {
            view.setBackground(background);
        }
        // Wrap-content size plus CENTER_IN_PARENT centres the panel inside this layout.
        LayoutParams lpForView = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpForView.addRule(CENTER_IN_PARENT);
        addView(view, lpForView);


        cancelLayout = (RelativeLayout) view.findViewById(R.id.share_dialog_cancel_rl);
        cancelLayout.setOnClickListener(clickListener);
        // This page also binds the cancel ImageButton, so a tap on it or on its enclosing layout
        // closes the page.
        cancelButton = (ImageButton) view.findViewById(R.id.share_dialog_cancel_btn);
        cancelButton.setOnClickListener(clickListener);
        zaiyiqiButton = (Button) view.findViewById(R.id.share_dialog_zaiyiqi_btn);
        zaiyiqiButton.setOnClickListener(clickListener);
        weixinButton = (Button) view.findViewById(R.id.share_dialog_weixin_btn);
        weixinButton.setOnClickListener(clickListener);
        weixinFriendButton = (Button) view.findViewById(R.id.share_dialog_weixin_friend_btn);
        weixinFriendButton.setOnClickListener(clickListener);
        weiboButton = (Button) view.findViewById(R.id.share_dialog_weibo_btn);
        weiboButton.setOnClickListener(clickListener);
        qqZoneButton = (Button) view.findViewById(R.id.share_dialog_qqzone_btn);
        qqZoneButton.setOnClickListener(clickListener);
        okButton = (ImageView) view.findViewById(R.id.ok_btn);
        okButton.setOnClickListener(clickListener);

    }

    /**
     * Views are matched by identity against the fields bound in initViews, so any other view falls
     * through with no effect.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == zaiyiqiButton) {
                TongJi.trackEvent("timeline分享至在一起");
                shareTo(16736263);
            } else if (v == weixinButton) {
                TongJi.trackEvent("timeline分享至微信好友");
                shareTo(10000);
            } else if (v == weixinFriendButton) {
                TongJi.trackEvent("timeline分享至朋友圈");
                shareTo(10001);
            } else if (v == weiboButton) {
                TongJi.trackEvent("timeline分享至微博");
                shareTo(1005);
            } else if (v == qqZoneButton) {
                TongJi.trackEvent("timeline分享至QQ空间");
                shareTo(10004);
            } else if (v == okButton || v == cancelLayout || v == cancelButton) {
                // Closing goes through the activity's back handling instead of removing this view
                // here; showAll is set after that call returns.
                MainActivity.instance.onBackPressed();
                TimelineHelper.showAll = true;
            }
        }
    };

    @Override
    public void onClose() {
        // The bitmap is recycled only when the page closes, so the panel must not draw the
        // background after this. A non-BitmapDrawable background throws ClassCastException at the
        // cast.
        if (background != null) {
            BitmapDrawable drawable = (BitmapDrawable) background;
            Bitmap bmp = drawable.getBitmap();
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
        }
    }

    /**
     * onRestore and the activity hooks below take no action, and each hook returns false.
     */
    @Override
    public void onRestore() {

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

    /**
     * The code is stored before the split so the callbacks can read it. For example, "clip.mp4"
     * sets isPhoto false and goes to shareVideo. "pic.jpg", or "clip.MP4" because endsWith is
     * case-sensitive, sets isPhoto true and goes to sharePhoto.
     */
    private void shareTo(int shareType) {
        this.shareType = shareType;
        if (filePath.endsWith(".mp4")) {
            isPhoto = false;
            shareVideo(shareType);
        } else {
            isPhoto = true;
            sharePhoto(shareType);
        }
    }

    private void sharePhoto(int shareType) {
        if (shareType == 16736263) {
            CircleManager.getInstance(context)
                    .setMaterialId(PuzzleConstant.defaultTextPath + "")
                    .setStatId(TJCode.pageCodes.get("分享到在一起(保存页)"))
                    .setText("我用#简拼#拼照片，还能拼视频哦！~#简拼# - ")
                    .setImagePath(filePath)
                    .setCallBack(circleCallback)
                    .share();
        } else {
            // QQ platforms take the scheduled integral path on success
            if (shareType == 10004 || shareType == 10005) {
                isQqShare = true;
            } else {
                isQqShare = false;
            }
            // Only code 1005 gets a title and link; other codes set neither before sharing.
            if (shareType == 1005) {
                shareManager.setTitle("我用#简拼#拼照片，还能拼视频哦！~")
                        .setLink("#简拼# - ");
            }
            // The callback is attached before share is called, so the result reaches
            // shareCallback.
            shareManager.setPlatform(shareType)
                    .setImagePath(filePath)
                    .setCallback(shareCallback)
                    .share();
        }
    }

    private void shareVideo(int shareType) {
        if (shareType == 16736263) {
            CircleManager.getInstance(context)
                    .setMaterialId(PuzzleConstant.defaultTextPath + "")
                    .setStatId(TJCode.pageCodes.get("分享到在一起(保存页)"))
                    .setText("我用#简拼#拼照片，还能拼视频哦！~#简拼# - ")
                    .setVideoPath(filePath)
                    .setCallBack(circleCallback)
                    .share();
        } else {
            // Both texts stay empty for codes with no case, such as 10000, which is sent below
            // without the prompt.
            String shareTitle = "";
            String shareTitleOk = "";
            switch (shareType) {
                case 10001:
                    shareTitle = ChangeLanguageHelper.getString(R.string.browseworkspage_after_open_wechat);
                    shareTitleOk = ChangeLanguageHelper.getString(R.string.browseworkspage_open_wechat);
                    break;
                case 1005:
                    shareTitle = ChangeLanguageHelper.getString(R.string.browseworkspage_after_open_sinaweibo);
                    shareTitleOk = ChangeLanguageHelper.getString(R.string.browseworkspage_open_sinaweibo);
                    break;
                case 10004:
                    shareTitle = ChangeLanguageHelper.getString(R.string.browseworkspage_after_open_qqzone);
                    shareTitleOk = ChangeLanguageHelper.getString(R.string.browseworkspage_open_qqzone);
                    break;
            }

            // Video shares set isQqShare the same way photo shares do; a QQ success still adds the
            // video integral rather than scheduling the photo one.
            if (shareType == 10004 || shareType == 10005) {
                isQqShare = true;
            } else {
                isQqShare = false;
            }
            if (shareType == 10000) {
                // The frame at time 0 is extracted as the image to send, while the video path
                // itself is passed as the thumb URL.
                String imagePath = VideoPuzzleUtils.extractFrame(filePath, 0);
                shareManager.setTitle(getContext().getResources().getString(R.string.video_share_to_weixin))
                        .setPlatform(shareType)
                        .setThumbUrl(filePath)
                        .setImagePath(imagePath)
                        .setCallback(shareCallback)
                        .share();
            } else {
                // other platforms ask first, over a screenshot of the current screen
                Bitmap bt = ScreenCutUtils.captureThumbnailEighth(MainActivity.instance);
                // The message is shareTitle, a newline, then the choose-video text. For a code
                // without a case, shareTitle is empty, so the message begins with the newline.
                CustomDialog dlg = new CustomDialog(context, bt, shareTitle + "\n" + ChangeLanguageHelper.getString(R.string.browseworkspage_choose_video_share), null, shareTitleOk, new CustomDialog.Listener() {
                    @Override
                    public void onConfirm() {
                    }

                    // Here shareType is the method parameter captured when the dialog was built,
                    // not the field. The share uses setExtraFlag and sets no file path, and it
                    // starts only from this callback.
                    @Override
                    public void onCancel() {
                        shareManager.setPlatform(shareType)
                                .setExtraFlag()
                                .setCallback(shareCallback)
                                .share();
                    }
                });
                // A tap outside hides the overlay without calling either listener method shown, so
                // no share starts.
                dlg.setClickOutSideHide(true);
                MainActivity.instance.showOverlay(dlg);
            }

        }
    }

    private CircleManager.ShareCallBack circleCallback = new CircleManager.ShareCallBack() {
        @Override
        public void onSuccess() {
            TongJi.trackEvent("timeline分享至在一起成功");
            // For example, an .mp4 shared to the circle adds ShareVideoToZhaiYiQi, and a photo
            // adds SharePhotoToZhaiYiQi.
            if (isPhoto) {
                UserIntegralManager.getInstance(context).addIntegral(UserIntegralManager.IncomeActionId.SharePhotoToZhaiYiQi);
            } else {
                UserIntegralManager.getInstance(context).addIntegral(UserIntegralManager.IncomeActionId.ShareVideoToZhaiYiQi);
            }

            shareType = -1;
            TongJi.godpolicy.trackShare(PuzzleConstant.defaultFontPath, PuzzleConstant.defaultWatermarkPath, "在一起", "上传Timeline弹框分享", context);
        }

        @Override
        public void onError(int errorCode) {
            // A circle error only clears shareType; it shows no toast and adds no integral.
            shareType = -1;
        }
    };

    private ShareManager.ShareCallback shareCallback = new ShareManager.ShareCallback() {

        @Override
        public void success() {
            String portalName = "";
            // Code 10005 and -1 have no case here, so portalName stays empty and no per-platform
            // event is tracked, but trackShare and the toast still run.
            switch (shareType) {
                case 1005:
                    TongJi.trackEvent("timeline分享至微博成功");
                    portalName = "微博";
                    break;
                case 10000:
                    TongJi.trackEvent("timeline分享至微信好友成功");
                    portalName = "微信好友";
                    break;
                case 10001:
                    TongJi.trackEvent("timeline分享至朋友圈成功");
                    portalName = "朋友圈";
                    break;
                case 10004:
                    TongJi.trackEvent("timeline分享至QQ空间成功");
                    portalName = "QQ空间";
                    break;
            }

            TongJi.godpolicy.trackShare(PuzzleConstant.defaultFontPath, PuzzleConstant.defaultWatermarkPath, portalName, "上传Timeline弹框分享", context);
            ToastUtils.showToast(context, ChangeLanguageHelper.getString(R.string.share_success));

            // Only a QQ photo share schedules the photo integral; a QQ video share adds the video
            // integral like other platforms.
            if (isQqShare && isPhoto) {
                UserIntegralManager.getInstance(context).scheduleSharePhotoIntegral();
            } else {
                if (isPhoto) {
                    UserIntegralManager.getInstance(context).addIntegral(UserIntegralManager.IncomeActionId.SharePhotoToThirdPart);
                } else {
                    UserIntegralManager.getInstance(context).addIntegral(UserIntegralManager.IncomeActionId.ShareVideoToThirdPart);
                }
            }

            // Reset after the integral choice, because the switch above has already used the code.
            shareType = -1;
        }

        @Override
        public void fail() {
            // Failure shows a toast only; no integral is added and no share is tracked.
            ToastUtils.showToast(context, ChangeLanguageHelper.getString(R.string.share_fail));

            shareType = -1;
        }
    };

}
