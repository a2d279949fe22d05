/*
 * Shows a share panel as a dialog and sends one file, given by path, to the platform whose button
 * is tapped. Each click records an event and calls shareTo with a platform code. The zaiyiqi code
 * goes through the CircleManager singleton, and every other code goes through the ShareManager
 * passed to the constructor. The code waits in shareType until a callback reads it to pick the
 * success event, and is then reset to -1. Ok, cancel and back dismiss the dialog, and a dismiss
 * listener, once set, recycles the background bitmap.
 */
package cn.garmevio.pageTimeline;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.jane.R;
import cn.garmevio.jane.share.CircleManager;
import cn.garmevio.jane.share.ShareManager;
import cn.garmevio.jane.util.ToastUtils;
import cn.garmevio.puzzle.PuzzleConstant;
import cn.garmevio.statistics.TJCode;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.userinfo.UserIntegralManager;

public class ShareDialog extends Dialog {
    private Context context;
    private Drawable background;
    private RelativeLayout cancelLayout;
    private Button zaiyiqiButton;
    private Button weixinButton;
    private Button weixinFriendButton;
    private Button weiboButton;
    private Button qqZoneButton;
    private ImageView okButton;

    private String filePath;
    private ShareManager shareManager;
    /**
     * Written by shareTo only for shares that go through ShareManager and read by
     * shareCallback.success; circle shares leave it as it was.
     */
    private boolean isQqShare;

    /**
     * -1 means no share is pending. shareTo stores the code and every callback puts -1 back, so a
     * success arriving with -1 matches no case.
     */
    private int shareType = -1;

    /**
     * filePath must be non-null because shareTo calls endsWith on it. A non-null background must
     * be a BitmapDrawable, since the dismiss wrapper casts it to one.
     */
    public ShareDialog(Context context, Drawable background, String filePath, ShareManager shareManager) {
        super(context, R.style.dialog);
        this.context = context;
        this.background = background;
        this.filePath = filePath;
        this.shareManager = shareManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(context).inflate(R.layout.share_dialog, null);
        // With a null background the inflated layout keeps its own background.
        if (background != null) {
            view.setBackgroundDrawable(background);
        }
        setContentView(view);

        cancelLayout = (RelativeLayout) view.findViewById(R.id.share_dialog_cancel_rl);
        cancelLayout.setOnClickListener(clickListener);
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

        // Touches outside the panel do not close it; only the ok button, the cancel layout or the
        // back key do.
        this.setCanceledOnTouchOutside(false);
    }

    /**
     * Views are matched by identity against the fields bound in onCreate, so any other view falls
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
            } else if (v == okButton || v == cancelLayout) {
                ShareDialog.this.dismiss();
                // Only the ok and cancel clicks set TimelineHelper.showAll; the back key in
                // onKeyDown dismisses without setting it.
                TimelineHelper.showAll = true;
            }
        }
    };

    @Override
    public void setOnDismissListener(final DialogInterface.OnDismissListener listener) {
        // Setting any dismiss listener makes the dialog recycle the background bitmap when it is
        // dismissed, once the background is no longer needed. The isRecycled check keeps a second
        // dismiss from recycling the same bitmap again.
        super.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The caller's listener runs before the recycle, so it can still read the
                // background bitmap.
                if (listener != null) {
                    listener.onDismiss(dialog);
                }
                if (background != null) {
                    // A background of any other Drawable type throws ClassCastException here.
                    BitmapDrawable drawable = (BitmapDrawable) background;
                    Bitmap bmp = drawable.getBitmap();
                    if (bmp != null && !bmp.isRecycled()) {
                        bmp.recycle();
                    }
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            // Returning true consumes the back key, so the default Dialog handling does not run
            // after this dismiss.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * The code is stored before any share starts so that the callbacks can read it. For example,
     * "x.mp4" with the zaiyiqi code takes setVideoPath. "x.jpg", or "x.MP4" because endsWith is
     * case-sensitive, takes setImagePath.
     */
    private void shareTo(int shareType) {
        this.shareType = shareType;
        if (shareType == 16736263) {
            if (filePath.endsWith(".mp4")) {
                CircleManager.getInstance(context)
                        .setMaterialId(PuzzleConstant.defaultTextPath + "")
                        .setStatId(TJCode.pageCodes.get("分享到在一起(保存页)"))
                        .setText("我用#简拼#拼照片，还能拼视频哦！~#简拼# - ")
                        .setVideoPath(filePath)
                        .setCallBack(circleCallback)
                        .share();
            } else {
                CircleManager.getInstance(context)
                        .setMaterialId(PuzzleConstant.defaultTextPath + "")
                        .setStatId(TJCode.pageCodes.get("分享到在一起(保存页)"))
                        .setText("我用#简拼#拼照片，还能拼视频哦！~#简拼# - ")
                        .setImagePath(filePath)
                        .setCallBack(circleCallback)
                        .share();
            }
        } else {
            // QQ platforms take the scheduled integral path on success
            if (shareType == 10004 || shareType == 10005) {
                isQqShare = true;
            } else {
                isQqShare = false;
            }
            // Only code 1005 gets a title and link here; other codes set neither before sharing.
            if (shareType == 1005) {
                shareManager.setTitle("我用#简拼#拼照片，还能拼视频哦！~")
                        .setLink("#简拼# - ");
            }
            shareManager.setPlatform(shareType)
                    .setImagePath(filePath)
                    .share()
                    .setCallback(shareCallback);
        }
    }

    private CircleManager.ShareCallBack circleCallback = new CircleManager.ShareCallBack() {
        @Override
        public void onSuccess() {
            TongJi.trackEvent("timeline分享至在一起成功");
            // This path adds SharePhotoToThirdPart even when an .mp4 was shared.
            UserIntegralManager.getInstance(context).addIntegral(UserIntegralManager.IncomeActionId.SharePhotoToThirdPart);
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
            if (isQqShare) {
                UserIntegralManager.getInstance(context).scheduleSharePhotoIntegral();
            } else {
                UserIntegralManager.getInstance(context).addIntegral(UserIntegralManager.IncomeActionId.SharePhotoToThirdPart);
            }

            // Both outcomes clear the static ShareManager.shareCallback and reset shareType.
            ShareManager.shareCallback = null;
            shareType = -1;
        }

        @Override
        public void fail() {
            // Failure shows a toast only; no integral is added and no share is tracked.
            ToastUtils.showToast(context, ChangeLanguageHelper.getString(R.string.share_fail));

            ShareManager.shareCallback = null;
            shareType = -1;
        }
    };

}
