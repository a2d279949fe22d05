/*
 * Bottom share sheet for a mission detail page. A tap on a social network logs analytics, posts a
 * tracking event on EventBus, builds a share value with a network-specific logo path and passes it
 * to the share listener registered in HallCallBack. The SMS entry opens the system messaging app
 * instead. Callers set the share value and mission id before a tap: shareTo and sendSms read the
 * stored value, and postSensors adds the cached title and mission id to the tracked properties.
 */
package com.elnenor.missionhall.info.dialog_info;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnenor.hzbeautycommonlib.ShareValueHZCommon;
import com.elnenor.hzbeautycommonlib.Statistics.BeautyMall.MallTojiEvent;
import com.elnenor.hzbeautycommonlib.Statistics.MHStatistics.SensorsStatistics;
import com.elnenor.missionhall.R;
import com.elnenor.missionhall.callback.common.HallCallBack;
import com.elnenor.missionhall.utils.common.Logger;
import com.elnenor.missionhall.utils.interact_gz.ShareIconUtil;
import com.elnenor.missionhall.utils.net.NetWorkUtils;
import com.elnenor.missionhall.utils.newBlurUtil.BlurFactor;
import com.elnenor.missionhall.utils.newBlurUtil.NewBlurHelper;
import com.elnenor.missionhall.utils.toastUtils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class InfoAllShareDialog extends Dialog implements View.OnClickListener{

    public static final String TAG = InfoAllShareDialog.class.getSimpleName();
    private Context context;

    public InfoAllShareDialog(Context context) {
        // Both constructors set context. shareTo needs it, and without it shareTo shows the
        // parameter-error toast instead of sharing.
        this(context, -1);
        this.context = context;
    }

    public InfoAllShareDialog(Context context, int themeResId) {
        super(context, R.style.dialog_share_info_all);
        this.context = context;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_share_info_all);
        // The window is stretched to full width at its content height and pinned bottom centre, so
        // the sheet sits on the screen's bottom edge.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        getWindow().setAttributes(lp);
        initViews();
    }

    /**
     * Assigned in initViews during onCreate; setBackgroundBitmap and blurBackground use it, so
     * they only work once the dialog has been created, for example after show().
     */
    private RelativeLayout wrapperIcon;

    /**
     * Binds the six network entries and the cancel button to this dialog's onClick and records a
     * screen view each time the dialog is created.
     */
    private void initViews() {
        wrapperIcon = (RelativeLayout)findViewById(R.id.rl_wrapper_icon_info_all);
        TextView tvMoments = (TextView)findViewById(R.id.tv_moments_info_all);
        TextView tvWechat = (TextView)findViewById(R.id.tv_wechat_info_all);
        TextView tvQq = (TextView)findViewById(R.id.tv_qq_info_all);
        TextView tvWeibo = (TextView)findViewById(R.id.tv_sinaweibo_info_all);
        TextView tvMsg = (TextView)findViewById(R.id.tv_msg_info_all);
        TextView tvQZone = (TextView)findViewById(R.id.tv_qzone_info_all);
        Button btnCancel = (Button)findViewById(R.id.btn_cancel_info_all);
        tvMoments.setOnClickListener(this);
        tvWechat.setOnClickListener(this);
        tvQq.setOnClickListener(this);
        tvWeibo.setOnClickListener(this);
        tvMsg.setOnClickListener(this);
        tvQZone.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        SensorsStatistics.trackScreenView("P210_B01_M85_P03_L11");
    }


    @Override
    public void onClick(View v) {
        // Dispatches on view id; the five social networks share one path through shareTo, while
        // SMS is handled right here.
        if (v.getId() == R.id.tv_moments_info_all){
            shareTo(ShareValueHZCommon.SocialNetwork.WECHAT_MOMENT);
        } else if (v.getId() == R.id.tv_wechat_info_all){
            shareTo(ShareValueHZCommon.SocialNetwork.WECHAT);
        } else if (v.getId() == R.id.tv_qq_info_all){
            shareTo(ShareValueHZCommon.SocialNetwork.QQ);
        } else if (v.getId() == R.id.tv_sinaweibo_info_all){
            shareTo(ShareValueHZCommon.SocialNetwork.WEIBO);
        } else if (v.getId() == R.id.tv_msg_info_all){
            // When no share value is set, sendSms only shows a toast and returns, but the SMS
            // tracking event below is still posted and the dialog still dismissed.
            sendSms(shareValue);
            // 任务详情页----分享任务（短信）\"，事件ID：1202075
            MallTojiEvent event = new MallTojiEvent("任务详情页----分享任务（短信）", "1202075", 96);
            EventBus.getDefault().post(event);
            dismiss();
        } else if (v.getId() == R.id.tv_qzone_info_all){
            shareTo(ShareValueHZCommon.SocialNetwork.QZONE);
        } else if (v.getId() == R.id.btn_cancel_info_all){
            SensorsStatistics.trackElementClick("P210_B01_M85_P03_L11_F01");
            dismiss();
        }
    }

    /**
     * Logs the share click, then posts a channel name to postSensors and a matching tracking event
     * for each network. A network outside these five cases skips that tracking but still attempts
     * the share.
     */
    private void shareTo(ShareValueHZCommon.SocialNetwork sn){
        SensorsStatistics.trackElementClick("P210_B01_M85_P03_L11_F00");
        switch (sn){
            case WECHAT:
                postSensors("微信好友");
                // 任务详情页----分享任务（微信）\"，事件ID：1202070
                MallTojiEvent mallEvent1 = new MallTojiEvent("任务详情页----分享任务（微信）", "1202070", 96);
                EventBus.getDefault().post(mallEvent1);
                break;
            case WECHAT_MOMENT:
                postSensors("朋友圈");
                // 任务详情页----分享任务（朋友圈）\"，事件ID：1202071
                MallTojiEvent mallEvent = new MallTojiEvent("任务详情页----分享任务（朋友圈）", "1202071", 96);
                EventBus.getDefault().post(mallEvent);
                break;
            case WEIBO:
                postSensors("微博");
                // 任务详情页----分享任务（微博）\"，事件ID：1202074
                MallTojiEvent mallEvent2 = new MallTojiEvent("任务详情页----分享任务（微博）", "1202074", 96);
                EventBus.getDefault().post(mallEvent2);
                break;
            case QQ:
                postSensors("QQ好友");
                // 任务详情页----分享任务（QQ）\"，事件ID：1202072
                MallTojiEvent mallEvent3 = new MallTojiEvent("任务详情页----分享任务（QQ）", "1202072", 96);
                EventBus.getDefault().post(mallEvent3);
                break;
            case QZONE:
                postSensors("QQ空间");
                // 任务详情页----分享任务（QQ空间）\"，事件ID：1202073
                MallTojiEvent mallEvent4 = new MallTojiEvent("任务详情页----分享任务（QQ空间）", "1202073", 96);
                EventBus.getDefault().post(mallEvent4);
                break;
        }
        HallCallBack.getInstance();
        // The listener is read straight from the static field that the HallCallBack setter writes;
        // the getInstance() call above only makes sure the singleton exists.
        HallCallBack.OnShareMissionHallListenter onShareMissionHallListenter = HallCallBack.monShareMissionHallListener;
        // All three are needed: shareValue supplies text and link, the listener performs the
        // share, and context serves the logo lookup and network check. If any is missing, the user
        // gets the error toast instead.
        if (shareValue != null && onShareMissionHallListenter != null && context != null){
            ShareValueHZCommon shareValueHZCommon;
            // Weibo gets its own logo path, and every other network, QQ and QZone included, uses
            // the WeChat logo path. Title, content and link are copied from the stored value, and
            // the SDK marker is always MissionHall.
            if (sn == ShareValueHZCommon.SocialNetwork.WEIBO){
                String janeLogoPath = ShareIconUtil.getJaneLogoPath(context, ShareValueHZCommon.SocialNetwork.WEIBO);
                shareValueHZCommon = new ShareValueHZCommon(shareValue.shareTitle, shareValue.shareContent, janeLogoPath, shareValue.shareLinkedUrl, sn, ShareValueHZCommon.HZSDKDistinguish.MissionHall);
            } else {
                String janeLogoPath = ShareIconUtil.getJaneLogoPath(context, ShareValueHZCommon.SocialNetwork.WECHAT);
                shareValueHZCommon = new ShareValueHZCommon(shareValue.shareTitle, shareValue.shareContent, janeLogoPath, shareValue.shareLinkedUrl, sn, ShareValueHZCommon.HZSDKDistinguish.MissionHall);
            }
            // The network check uses the application context; with no connection only a toast
            // appears and the listener is not called.
            if (NetWorkUtils.isNetworkAvailable(context.getApplicationContext())) onShareMissionHallListenter.onShare(context, shareValueHZCommon);
            else ToastUtils.showToast(getContext(), "当前网络不可用，请稍后再试");
        } else {
            Toast.makeText(getContext(), "哎呀，参数异常，分享出错啦...", Toast.LENGTH_SHORT).show();
        }
        // Runs on every path, including after either toast.
        dismiss();
    }

    /**
     * Opens an SMS composer with no recipient, so the user picks one. The body joins title and
     * content with a full-width comma and appends the link: title "A", content "B" and link "U"
     * give "A，B 链接地址:U". If no app handles the intent, a toast is shown and the exception goes no
     * further.
     */
    private void sendSms(ShareValueHZCommon shareValue) {
        SensorsStatistics.trackElementClick("P210_B01_M85_P03_L11_F00");
        if (shareValue == null) {
            Toast.makeText(getContext(), "哎呀，参数为空，分享出错啦...", Toast.LENGTH_SHORT).show();
            return;
        }
        postSensors("短信");
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("smsto:"));
        intent.putExtra("sms_body", "" + shareValue.shareTitle + "，" + shareValue.shareContent + "" + " 链接地址:" + shareValue.shareLinkedUrl);
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), "哎呀，未找到短信应用，分享出错啦...", Toast.LENGTH_SHORT).show();
        }
    }

    private String missionId;

    private String shareTitle;

    /**
     * Sends a mission_share event with the channel and a fixed page name. share_title and
     * mh_mission_ID are added only when non-empty, so a share made before setShareValue or
     * setMissionId leaves them out.
     */
    public void postSensors(String channel){
        Map<String, Object> params = new HashMap<>();
        params.put("channel", channel);
        params.put("share_page", "任务详情");
        if (!TextUtils.isEmpty(shareTitle)) {
            params.put("share_title", shareTitle);
            Logger.i(TAG, "postSensors: " + shareTitle);
        }
        if (!TextUtils.isEmpty(missionId)) {
            params.put("mh_mission_ID", missionId);
            Logger.i(TAG, "postSensors: " + missionId);
        }
        // 分享
        SensorsStatistics.track("mission_share", params);
    }

    /**
     * A null bitmap falls back to a flat background in the same colour blurBackground uses as its
     * tint.
     */
    public void setBackgroundBitmap(Bitmap drawable){
        if (drawable != null){
            wrapperIcon.setBackgroundDrawable(new BitmapDrawable(getContext().getResources(), drawable));
        } else {
            wrapperIcon.setBackgroundColor(0x99FFFFFF);
        }
    }

    /**
     * Screenshots the given view, blurs it with radius 80 and sampling 20 tinted with the fallback
     * colour, and sets the result as wrapperIcon's background. Returns this for chaining;
     * wrapperIcon is set in onCreate, so call this after the dialog is created.
     */
    public InfoAllShareDialog blurBackground(@NonNull View view, @Nullable Context context){
        BlurFactor blurFactor = new BlurFactor();
        blurFactor.radius = 80;
        blurFactor.sampling = 20;
        blurFactor.color = 0x99FFFFFF;
        Bitmap bitmap = NewBlurHelper.takeScreenShot(view);
        bitmap = NewBlurHelper.blur(bitmap, context, blurFactor);
        setBackgroundBitmap(bitmap);
        return this;
    }

    private ShareValueHZCommon shareValue;

    /**
     * Reads the title at once, so the argument must not be null. The title is cached for
     * postSensors, and the whole value is kept for shareTo and sendSms.
     */
    public void setShareValue(ShareValueHZCommon shareValue) {
        this.shareValue = shareValue;
        shareTitle = shareValue.getShareTitle();
    }

    public void setMissionId(String missionId) {
        this.missionId = missionId;
    }
}
