/*
 * A bottom-anchored share sheet dialog that offers several share targets and records analytics for
 * each choice. onCreate wraps the inflated share panel in a RelativeLayout and pins the window to
 * the bottom of the screen. Clicks on the social icons go to the share listener held by
 * HallCallBack, the SMS icon opens an SMS composer, and the face-to-face icon swaps the panel for
 * a full-screen QR overlay. The chained setters store the share data, and blurBackground needs the
 * views that onCreate creates. The shouldShow flag, set by show and reset by dismiss, makes a
 * second show call do nothing while the dialog is visible.
 */
package com.elnenor.missionhall.info.dialog_info;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnenor.hzbeautycommonlib.ShareValueHZCommon;
import com.elnenor.hzbeautycommonlib.Statistics.BeautyMall.MallTojiEvent;
import com.elnenor.hzbeautycommonlib.Statistics.MHStatistics.SensorsStatistics;
import com.elnenor.missionhall.R;
import com.elnenor.missionhall.callback.common.HallCallBack;
import com.elnenor.missionhall.utils.TimeManager;
import com.elnenor.missionhall.utils.common.Logger;
import com.elnenor.missionhall.utils.net.NetWorkUtils;
import com.elnenor.missionhall.utils.newBlurUtil.BlurFactor;
import com.elnenor.missionhall.utils.newBlurUtil.NewBlurHelper;
import com.elnenor.missionhall.utils.qr.QRCodeUtil;
import com.elnenor.missionhall.utils.qr.QRCodeUtil_other;
import com.elnenor.missionhall.utils.toastUtils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ShareDialog extends Dialog implements View.OnClickListener, View.OnTouchListener {

    private static final String TAG = "ShareDialog";
    private RelativeLayout rootLayout;
    /**
     * True while the QR overlay is child 1 of rootLayout; dismiss checks it to choose between
     * closing at once and playing the exit animation.
     */
    private boolean faceToFaceShown;
    /**
     * Loaded in showFaceToFace and played by dismiss, so it is only set once the overlay has been
     * shown.
     */
    private Animation exitAnimation;
    private LinearLayout faceToFaceLayout;
    private LinearLayout dialogView;
    private RelativeLayout backgroundLayout;
    private ShareValueHZCommon shareValue;
    private String shareTitle;
    /**
     * The context passed to the constructor; shareTo uses it for the network check and hands it to
     * the share listener.
     */
    private Context context;

    public ShareDialog(Context context) {
        super(context, R.style.dialog_share);
        this.context = context;
    }

    private String missionId;
    /**
     * The view that blurBackground captured; makeBlurredScreenshot takes its screenshot again for
     * the QR overlay background.
     */
    private View sourceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootLayout = new RelativeLayout(getContext());
        dialogView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_share_dialog_v2, null);
        // The share panel is always child 0 of rootLayout; showFaceToFace and dismiss rely on that
        // index when they hide, show or remove views.
        rootLayout.addView(dialogView, new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialogView.setGravity(Gravity.BOTTOM);
        setContentView(rootLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        rootLayout.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        getWindow().setAttributes(layoutParams);
        // Touches on the root go to onTouch, which closes the dialog when the user taps above the
        // share panel.
        rootLayout.setOnTouchListener(this);
        initViews();
    }

    private void initViews() {
        backgroundLayout = (RelativeLayout) findViewById(R.id.rl_invest_share_info);
        TextView cancel = (TextView) findViewById(R.id.tv_cancel_share);
        ImageView wechat = (ImageView) findViewById(R.id.iv_wechat_share);
        ImageView moments = (ImageView) findViewById(R.id.iv_moments_share);
        ImageView qq = (ImageView) findViewById(R.id.iv_qq_share);
        ImageView sinaweibo = (ImageView) findViewById(R.id.iv_sinaweibo_share);
        ImageView facetoface = (ImageView) findViewById(R.id.iv_facetoface_share);
        ImageView shortmsg = (ImageView) findViewById(R.id.iv_shortmsg_share);
        cancel.setOnClickListener(this);
        wechat.setOnClickListener(this);
        moments.setOnClickListener(this);
        qq.setOnClickListener(this);
        sinaweibo.setOnClickListener(this);
        facetoface.setOnClickListener(this);
        shortmsg.setOnClickListener(this);

        SensorsStatistics.trackScreenView("P210_B01_M85_P06_L21");

    }

    /**
     * Toggled false by show and reset to true by dismiss, so calls to show while the dialog is
     * open are ignored.
     */
    private boolean shouldShow = true;

    @Override
    public void show() {
        if (shouldShow) {
            super.show();
            // Re-enables the root after onClick disabled it; the framework only passes touches to
            // the OnTouchListener of an enabled view.
            rootLayout.setEnabled(true);
            shouldShow = !shouldShow;
        }
    }

    @Override
    public void onClick(View v) {
        // Disables the root first so its touch listener stops firing, and a tap outside the panel
        // cannot dismiss the dialog a second time after a button was pressed.
        rootLayout.setEnabled(false);
        int id = v.getId();
        if (id == R.id.tv_cancel_share) {
            SensorsStatistics.trackElementClick("P210_B01_M85_P06_L21_F02");
            dismiss();
        } else if (id == R.id.iv_wechat_share) {
            shareTo(ShareValueHZCommon.SocialNetwork.WECHAT);
            dismiss();
        } else if (id == R.id.iv_moments_share) {
            shareTo(ShareValueHZCommon.SocialNetwork.WECHAT_MOMENT);
            dismiss();
        } else if (id == R.id.iv_qq_share) {
            shareTo(ShareValueHZCommon.SocialNetwork.QQ);
            dismiss();
        } else if (id == R.id.iv_sinaweibo_share) {
            shareTo(ShareValueHZCommon.SocialNetwork.WEIBO);
            dismiss();
        } else if (id == R.id.iv_facetoface_share) {
            Bitmap faceface = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.mh_icon_jane);
            Bitmap bitmap = QRCodeUtil_other.createQRImage(shareValue.getShareLinkedUrl(), 800, 800, faceface);
            showFaceToFace(QRCodeUtil.centerSquareScaleBitmap(bitmap, 700));
            trackShare("二维码");

            MallTojiEvent event = new MallTojiEvent("任务详情页----分享面对面","1201165", 96);
            EventBus.getDefault().post(event);
        } else if (id == R.id.iv_shortmsg_share) {
            shareBySms(shareValue);
            SensorsStatistics.trackElementClick("P210_B01_M85_P06_L21_F01");

            MallTojiEvent event = new MallTojiEvent("任务详情页----分享短信","1201164", 96);
            EventBus.getDefault().post(event);

            dismiss();
        } else if (id == R.id.tv_face_confirm) {
            dismiss();
        }
    }


    /**
     * Logs the channel in both analytics systems, then builds a new share value that copies the
     * title, content, icon and link and adds the chosen target and the MissionHall marker.
     */
    private void shareTo(ShareValueHZCommon.SocialNetwork target) {
        SensorsStatistics.trackElementClick("P210_B01_M85_P06_L21_F01");
        MallTojiEvent event;
        switch (target) {
            case WECHAT:
                trackShare("微信好友");
                event = new MallTojiEvent("任务详情页----分享微信","1201160", 96);
                EventBus.getDefault().post(event);
                break;
            case WECHAT_MOMENT:
                trackShare("朋友圈");
                event = new MallTojiEvent("任务详情页----分享朋友圈","1201161", 96);
                EventBus.getDefault().post(event);
                break;
            case QQ:
                trackShare("QQ好友");
                event = new MallTojiEvent("任务详情页----分享QQ","1201163", 96);
                EventBus.getDefault().post(event);
                break;
            case WEIBO:
                trackShare("微博");
                event = new MallTojiEvent("任务详情页----分享微博","1201162", 96);
                EventBus.getDefault().post(event);
                break;
        }

        // The return value is not used; the listener is read from HallCallBack's static field on
        // the next line.
        HallCallBack.getInstance();
        HallCallBack.OnShareMissionHallListenter listenter = HallCallBack.monShareMissionHallListener;
        // A missing listener, share value or context leads to the error toast, and no share is
        // attempted.
        if (listenter != null && shareValue != null && context != null) {
            ShareValueHZCommon hzShareValue = new ShareValueHZCommon(shareValue.shareTitle, shareValue.shareContent, shareValue.shareIcon,
                    shareValue.shareLinkedUrl, target, ShareValueHZCommon.HZSDKDistinguish.MissionHall);
            // The listener only runs when the network is available; otherwise the user gets a
            // toast and nothing is shared.
            if (NetWorkUtils.isNetworkAvailable(context.getApplicationContext())) {
                listenter.onShare(context, hzShareValue);
            } else {
                ToastUtils.showToast(getContext(), "当前网络不可用，请稍后再试");
            }
        } else {
            Toast.makeText(getContext(), "哎呀，参数为空,分享出错啦...", Toast.LENGTH_SHORT).show();
        }
    }

    private void shareBySms(ShareValueHZCommon shareValue) {
        if (shareValue == null) {
            Toast.makeText(getContext(), "哎呀，参数为空，分享出错啦...", Toast.LENGTH_SHORT).show();
        } else {
            // Records when the SMS share started in a static field of TimeManager.
            TimeManager.msg_start = System.currentTimeMillis();
            // A smsto: URI with no number lets the user pick the recipient in the SMS app.
            Intent intent_sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
            // The body joins title, content and link; for example, title "A", content "B" and link
            // "u" give "A，B 链接地址:u".
            intent_sms.putExtra("sms_body", shareValue.shareTitle + "，" + shareValue.shareContent + " 链接地址:" + shareValue.shareLinkedUrl);
            try {
                getContext().startActivity(intent_sms);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getContext(), "哎呀，未找到短信应用，分享出错啦...", Toast.LENGTH_SHORT).show();
            }
            // The share is tracked even when no SMS app was found and only the toast was shown.
            trackShare("短信");
        }
    }

    /**
     * Sends one mission_share event; the title and mission ID are added only when they are
     * non-empty, so unset values are left out instead of sent as blanks.
     */
    public void trackShare(String channel){
        Map<String, Object> map = new HashMap<>();
        map.put("channel", channel);
        map.put("share_page","拉新任务分享");
        if (!TextUtils.isEmpty(shareTitle)) {
            map.put("share_title", shareTitle);
            Logger.i(TAG, "setShareBean: " + shareTitle);
        }
        if (!TextUtils.isEmpty(missionId)) {
            map.put("mh_mission_ID", missionId);
            Logger.i(TAG, "setShareBean: " + missionId);
        }
        SensorsStatistics.track("mission_share", map);
    }

    /**
     * Uses backgroundLayout, which initViews assigns during onCreate, so call this only after the
     * dialog has been created.
     */
    public void setBackgroundBitmap(Bitmap blur) {
        if (blur != null) {
            backgroundLayout.setBackgroundDrawable(new BitmapDrawable(getContext().getResources(), blur));
        } else {
            // Without a bitmap the panel gets a translucent white fill, the same tint
            // blurBackground applies.
            backgroundLayout.setBackgroundColor(0x99FFFFFF);
        }

    }

    /**
     * Screenshots rootView, blurs it with radius 80 and sampling 20 under a translucent white
     * tint, and makes the result the panel background; it also keeps rootView for the later QR
     * overlay blur.
     */
    public ShareDialog blurBackground(@NonNull View rootView, @Nullable Context context) {
        this.sourceView = rootView;
        Bitmap shot = NewBlurHelper.takeScreenShot(rootView);
        BlurFactor factor = new BlurFactor();
        factor.radius = 80;
        factor.sampling = 20;
        factor.color = 0x99FFFFFF;
        Bitmap bitmap = NewBlurHelper.blur(shot, context, factor);
        setBackgroundBitmap(bitmap);
        return ShareDialog.this;
    }

    public ShareDialog setShareValue(ShareValueHZCommon shareValue) {
        this.shareValue = shareValue;
        // The title is copied for trackShare, so the argument must not be null.
        this.shareTitle = shareValue.getShareTitle();
        return ShareDialog.this;
    }

    public ShareDialog setMissionId(String missionId) {
        this.missionId = missionId;
        return ShareDialog.this;
    }

    /**
     * Hides the share panel, adds the overlay as child 1 and stretches the window to full height,
     * so the overlay covers the screen.
     */
    public void showFaceToFace(Bitmap qrImage) {
        faceToFaceShown = true;
        rootLayout.getChildAt(0).setVisibility(View.GONE);
        RelativeLayout facetofaceRootView = (RelativeLayout) View.inflate(getContext(), R.layout.activity_facetoface, null);
        rootLayout.addView(facetofaceRootView, new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);
        Bitmap bitmap = makeBlurredScreenshot();
        // When blurring gives no bitmap, a flat translucent dark color is used as the background
        // instead.
        if (bitmap == null) {
            facetofaceRootView.setBackgroundDrawable(new ColorDrawable(0x4d000000));
        } else {
            facetofaceRootView.setBackgroundDrawable(new BitmapDrawable(getContext().getResources(), bitmap));
        }
        ImageView qrcode = (ImageView) facetofaceRootView.findViewById(R.id.iv_facetoface);
        if (qrImage != null) {
            qrcode.setImageBitmap(qrImage);
        }
        faceToFaceLayout = (LinearLayout) facetofaceRootView.findViewById(R.id.ll_facetoface);
        TextView confirmText = (TextView) facetofaceRootView.findViewById(R.id.tv_face_confirm);
        confirmText.setOnClickListener(this);
        Animation enterAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.window_enter_customdialog_prompt);
        // The exit animation is only loaded here, so dismiss can play it only after the overlay
        // has been shown.
        exitAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.window_exit_customdialog_prompt);
        faceToFaceLayout.clearAnimation();
        faceToFaceLayout.setAnimation(enterAnimation);
        enterAnimation.start();
        // Turns off the window's own animations so that only the overlay's enter and exit
        // animations run.
        getWindow().setWindowAnimations(R.style.window_no_animation);
    }

    /**
     * Uses the same steps as blurBackground but with radius 100 and a darker tint, so the overlay
     * looks dimmer than the share sheet.
     */
    private Bitmap makeBlurredScreenshot() {
        Bitmap map = NewBlurHelper.takeScreenShot(sourceView);
        BlurFactor factor = new BlurFactor();
        factor.radius = 100;
        factor.sampling = 20;
        factor.color = 0x4d000000;
        return NewBlurHelper.blur(map, getContext(), factor);
    }

    @Override
    public void dismiss() {
        // Resets the flag before either branch, so show works again even while the exit animation
        // is still running.
        shouldShow = true;
        if (!faceToFaceShown) {
            super.dismiss();
        } else {
            faceToFaceLayout.clearAnimation();
            faceToFaceLayout.setAnimation(exitAnimation);
            exitAnimation.start();
            // The listener is attached after start but before the animation runs its frames, so
            // onAnimationEnd still fires.
            exitAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The real dismiss runs only after the exit animation, so the overlay stays
                    // visible while it animates out.
                    ShareDialog.super.dismiss();
                    faceToFaceShown = false;
                    // Removes the overlay and shows the panel again, and shrinks the window back
                    // to wrap content, so the next show opens the plain share sheet.
                    rootLayout.removeViewAt(1);
                    rootLayout.getChildAt(0).setVisibility(View.VISIBLE);
                    WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    getWindow().setAttributes(layoutParams);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Compares the touch Y in rootLayout's coordinates with the top offset of the
                // share panel; a press above it counts as tapping outside.
                int backgroundTop = rootLayout.findViewById(R.id.rl_invest_share_info).getTop();
                if (event.getY() < backgroundTop) {
                    dismiss();
                }
                break;
            }
        }
        // Returns false so the touch is not consumed and the event still reaches the views.
        return false;
    }
}
