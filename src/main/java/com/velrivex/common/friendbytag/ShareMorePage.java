/*
 * Shows a sheet of share targets that slides up when the page is built and slides back down before
 * asking CommunityLayout.instance to close the page. Construction inflates base_more, attaches one
 * Mylistener to every target icon and to the cancel and back views, and starts the slide-in. A
 * target tap sets blogType on the ShareCore, reports a page stat, then branches on
 * Community.appType. When it is 1, the page checks the client app and calls the ShareToListener
 * from ToShareAndBack; otherwise it passes shareInfo from setInfo to
 * CommunityLayout.instance.outsideCallback with a numeric code.
 */
package com.velrivex.common.friendbytag;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.communitylib.R;

import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.share.ShareCore;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Community;
import com.garnefen.circle.CommunityLayout;

public class ShareMorePage extends BasePage {

    RelativeLayout backBtn;
    RelativeLayout dialogLayout;
    LinearLayout addBtnLayout;
    ProgressDialog progressDialog;
    /**
     * Set when a progress dialog is shown before a listener share call; onStop dismisses the
     * dialog only while this is true.
     */
    boolean loading = false;
    /**
     * Cleared after the first slideOut, so repeated back or cancel taps don't restart the exit
     * animation or call closePage a second time.
     */
    boolean canAnimateOut = true;
    ShareCore shareCore;
    /**
     * Read only when appType is not 1; while it is null those branches do nothing.
     */
    PageDataInfo.ShareInfo2 shareInfo;
    View divLines;
    TextView cancelBtn;
    LayoutInflater layoutInflater;
    ImageView friendCircleIcon,qqFriendIcon, qqZoneIcon, weiboIcon, weixinFriendIcon;
    Context context;

    /**
     * The five share methods are called only when appType is 1 and the target client is installed;
     * onDismiss is called on a cancel or back tap, but not from onBack.
     */
    public interface ShareToListener {
        void shareToFriendCircle();
        void shareToWeixinFriend();
        void shareToWeibo();
        void shareToQqFriend();
        void shareToQzone();
        void onDismiss();
    }

    /**
     * While this is null, appType 1 target taps stop after the stat and install check, and cancel
     * and back taps are ignored, slide-out included.
     */
    public ShareToListener listener;

    public ShareMorePage(Context context) {
        super(context);
        this.context=context;
        // Each constructor builds the view at once, so the slide-in animation starts during
        // construction.
        loadPids(context);
    }

    public ShareMorePage(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        loadPids(context);
    }

    public ShareMorePage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context=context;
        loadPids(context);
    }

    public void setInfo(PageDataInfo.ShareInfo2 info){
        this.shareInfo=info;
    }

    /**
     * Only stores the listener; no share starts here.
     */
    public void ToShareAndBack(ShareToListener shareToListener){
        this.listener=shareToListener;
    }

    void loadPids(Context context){
        layoutInflater = LayoutInflater.from(context);
        // Inflated with no parent, so the MATCH_PARENT params passed to addView decide the root's
        // size.
        RelativeLayout layout= (RelativeLayout) layoutInflater.inflate(R.layout.base_more,null);
        addView(layout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The tag is reset to false here, in onResume and on cancel or back taps; nothing in this
        // class sets it to true.
        setTag(false);

        // One listener serves every view and dispatches on view id, so each clickable view wired
        // here needs an id that onClick handles.
        Mylistener mylistener = new Mylistener();
        dialogLayout = (RelativeLayout) layout.findViewById(R.id.dialog);
        addBtnLayout = (LinearLayout) layout.findViewById(R.id.add_btn_layout);

        // onClick writes blogType on this ShareCore before reportPageStat, and onActivityResult_2
        // forwards activity results to it.
        shareCore = ShareCore.getInstance(context);

        friendCircleIcon=(ImageView)layout.findViewById(R.id.friendcircle);
        friendCircleIcon.setOnClickListener(mylistener);

        weixinFriendIcon=(ImageView)layout.findViewById(R.id.weixinfriend);
        weixinFriendIcon.setOnClickListener(mylistener);

        weiboIcon=(ImageView)layout.findViewById(R.id.weibo);
        weiboIcon.setOnClickListener(mylistener);

        qqFriendIcon=(ImageView)layout.findViewById(R.id.qqfriend);
        qqFriendIcon.setOnClickListener(mylistener);

        qqZoneIcon=(ImageView)layout.findViewById(R.id.qqzone);
        qqZoneIcon.setOnClickListener(mylistener);

        divLines = layout.findViewById(R.id.div_lines);
        cancelBtn = (TextView) layout.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(mylistener);

        backBtn = (RelativeLayout) layout.findViewById(R.id.back);
        backBtn.setOnClickListener(mylistener);

        // Must run after dialogLayout is found above, because the animation is started on that
        // view.
        slideIn();
    }

    private void slideIn(){
        // Starts one full own height below its place (y delta 1.0 relative to self) and rises to
        // it in 400 ms; with fillAfter false the view then rests at its layout position.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0
        );
        animation.setDuration(400);
        animation.setFillAfter(false);

        dialogLayout.startAnimation(animation);
    }


    private void slideOut(){
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1.0f
        );
        animation.setDuration(400);
        animation.setFillAfter(false);

        dialogLayout.startAnimation(animation);

        // The page is closed only in onAnimationEnd, so it stays on screen until the 400 ms slide
        // ends; if CommunityLayout.instance is null the page is never closed.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (CommunityLayout.instance != null) {
                    CommunityLayout.instance.closePage(ShareMorePage.this);
                }
            }
        });
    }

    /**
     * Adds the view unchanged: no margin is set and divLines stays as it was, unlike addItem.
     */
    public void addCustomItem(View v){
        addBtnLayout.addView(v);
    }

    /**
     * Builds one more_item cell with a skinned icon and 12 dp label and appends it to
     * addBtnLayout, making the divider lines visible.
     */
    public void addItem(int drawableId, String text, OnClickListener listener){
        divLines.setVisibility(VISIBLE);
        RelativeLayout item = (RelativeLayout) layoutInflater.inflate(R.layout.more_item, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // Spacing goes between cells only: the first cell gets no left margin, and when two cells
        // already exist the third gets 46 dp converted to pixels by Utils.dpToPx.
        if (addBtnLayout.getChildCount() == 0) {
            params.leftMargin = 0;
        } else {
            params.leftMargin = Utils.dpToPx(46);
        }
        item.setLayoutParams(params);

        ImageView img = (ImageView) item.findViewById(R.id.img);
        // The icon comes through CommunityLayout.skinPackageManager rather than being set from the
        // resource id directly.
        CommunityLayout.skinPackageManager.applyDrawable(img, drawableId);

        TextView txt = (TextView) item.findViewById(R.id.txt);
        txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        txt.setText(text);

        item.setOnClickListener(listener);
        addBtnLayout.addView(item);
    }

    class Mylistener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id=v.getId();
            // The cancel and back branches act the same: notify the listener, reset the tag, and
            // start the one-time slide-out.
            if (id==R.id.cancel_btn){//对应cancelBtn
                if (listener != null) {
                    listener.onDismiss();
                    setTag(false);
                    if (canAnimateOut) {
                        slideOut();
                        canAnimateOut = false;
                    }
                }
            }else if (id==R.id.back){//对应backBtn
                if (listener != null) {
                    listener.onDismiss();
                    setTag(false);
                    if (canAnimateOut) {
                        slideOut();
                        canAnimateOut = false;
                    }
                }
            }else if (id==R.id.friendcircle){//对应friendCircleIcon
                // The stat is reported before any check, so a tap counts even when the client is
                // missing or no listener is set.
                shareCore.blogType = CircleShenCeStat.BlogType.朋友圈;
                shareCore.reportPageStat();
                if (Community.appType == 1) {
                    if (!shareCore.isWeiXinInstalled(context)) {
                        Toast.makeText(context, "没有安装微信客户端", Toast.LENGTH_SHORT).show();
                    } else {
                        if (listener != null) {
                            // A new dialog is made on each tap and replaces the earlier reference;
                            // it is cancelable, but loading stays true until onStop.
                            progressDialog = new ProgressDialog(getContext());
                            progressDialog.setMessage("正在加载朋友圈分享界面...");
                            progressDialog.setCancelable(true);
                            progressDialog.show();
                            loading = true;

                            listener.shareToFriendCircle();
                        }
                    }
                } else if (CommunityLayout.instance.outsideCallback != null && shareInfo != null) {
                    CommunityLayout.instance.outsideCallback.onShareInfo(4, shareInfo);
                }
            }else if (id==R.id.weixinfriend){//对应weixinFriendIcon
                shareCore.blogType = CircleShenCeStat.BlogType.微信好友;
                shareCore.reportPageStat();
                if (Community.appType == 1) {
                    if (!shareCore.isWeiXinInstalled(context)) {
                        Toast.makeText(context, "没有安装微信客户端", Toast.LENGTH_SHORT).show();
                    } else {
                        if (listener != null) {
                            progressDialog = new ProgressDialog(getContext());
                            progressDialog.setMessage("正在加载微信好友分享界面...");
                            progressDialog.setCancelable(true);
                            progressDialog.show();
                            loading = true;

                            listener.shareToWeixinFriend();
                        }
                    }
                } else if (CommunityLayout.instance.outsideCallback != null && shareInfo != null) {
                    CommunityLayout.instance.outsideCallback.onShareInfo(3, shareInfo);
                }
            }else if (id==R.id.weibo){//对应weiboIcon
                shareCore.blogType = CircleShenCeStat.BlogType.微博;
                shareCore.reportPageStat();
                if (Community.appType == 1) {
                    // Unlike the other targets, this path shows no progress dialog, so loading is
                    // not set.
                    if (!shareCore.isWeiboInstalled(context)) {
                        Toast.makeText(context, "没有安装微博客户端", Toast.LENGTH_SHORT).show();
                    } else {
                        if (listener != null) {
                            listener.shareToWeibo();
                        }
                    }
                } else if (CommunityLayout.instance.outsideCallback != null && shareInfo != null) {
                    // Works on a copy so the appType 2 and 3 text changes don't alter the stored
                    // shareInfo; for other appTypes the copy is sent as it is, with code 5.
                    PageDataInfo.ShareInfo2 shareInfo1 = copyShareInfo(shareInfo);
                    if (Community.appType == 2) {
                        shareInfo1.shareExtra = "#美人相机# 发现个性的世界很精彩。阅读全文：";
                    } else if (Community.appType == 3) {
                        shareInfo1.shareFooter = "我";
                        shareInfo1.shareExtra = "用#简拼#拼照片，还能拼视频哦！阅读全文：";
                    }
                    CommunityLayout.instance.outsideCallback.onShareInfo(5, shareInfo1);
                }
            }else if (id==R.id.qqfriend){//对应qqFriendIcon
                shareCore.blogType = CircleShenCeStat.BlogType.QQ好友;
                shareCore.reportPageStat();
                if (Community.appType == 1) {
                    if (!shareCore.isQQInstalled(context)) {
                        Toast.makeText(context, "没有安装QQ客户端", Toast.LENGTH_SHORT).show();
                    } else {
                        if (listener != null) {
                            progressDialog = new ProgressDialog(getContext());
                            progressDialog.setMessage("正在加载QQ好友分享界面...");
                            progressDialog.setCancelable(true);
                            progressDialog.show();
                            loading = true;

                            listener.shareToQqFriend();
                        }
                    }
                } else if (CommunityLayout.instance.outsideCallback != null && shareInfo != null) {
                    CommunityLayout.instance.outsideCallback.onShareInfo(1, shareInfo);
                }
            } else if (id == R.id.qqzone) {
                shareCore.blogType = CircleShenCeStat.BlogType.QQ空间;
                shareCore.reportPageStat();
                if (Community.appType == 1) {
                    if (!shareCore.isQQInstalled(context)) {
                        Toast.makeText(context, "没有安装QQ客户端", Toast.LENGTH_SHORT).show();
                    } else {
                        if (listener != null) {
                            progressDialog = new ProgressDialog(getContext());
                            progressDialog.setMessage("正在加载QQ空间分享界面...");
                            progressDialog.setCancelable(true);
                            progressDialog.show();
                            loading = true;

                            listener.shareToQzone();
                        }
                    }
                } else if (CommunityLayout.instance.outsideCallback != null && shareInfo != null) {
                    CommunityLayout.instance.outsideCallback.onShareInfo(2, shareInfo);
                }
            }
        }
    }

    /**
     * Assigns ten fields one by one, so references are shared, not cloned, and any ShareInfo2
     * field not listed keeps its default in the copy.
     */
    private PageDataInfo.ShareInfo2 copyShareInfo(PageDataInfo.ShareInfo2 src){
        PageDataInfo.ShareInfo2 dst = new PageDataInfo.ShareInfo2();
        dst.shareTitle = src.shareTitle;
        dst.shareDesc = src.shareDesc;
        dst.shareImage = src.shareImage;
        dst.shareUrl = src.shareUrl;
        dst.shareChannel = src.shareChannel;
        dst.shareText = src.shareText;
        dst.shareTag = src.shareTag;
        dst.shareExtra = src.shareExtra;
        dst.shareFooter = src.shareFooter;
        dst.qrCode = src.qrCode;
        return dst;
    }

    @Override
    public void onStop() {
        // The dialog is dismissed only while loading is set; if progressDialog is null, loading
        // stays true.
        if (loading) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                loading = false;
            }
        }
        super.onStop();
    }

    @Override
    public boolean onBack() {
        // The first back press starts the slide-out; later ones only return true. Back is always
        // consumed, and unlike the cancel and back views, onDismiss is not called.
        if (canAnimateOut) {
            slideOut();
            canAnimateOut = false;
        }
        return true;
    }


    @Override
    public void onResume() {
        setTag(false);
        super.onResume();
    }


    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        // Every activity result goes to ShareCore first; the base class result is what this method
        // returns.
        if (shareCore != null) {
            shareCore.onActivityResult(requestCode, resultCode, data);
        }
        return super.onActivityResult_2(requestCode, resultCode, data);
    }
}
