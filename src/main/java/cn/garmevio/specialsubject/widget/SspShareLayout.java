/*
 * Builds a bottom share sheet in code: a dimming mask over the whole layout, a panel pinned to the
 * bottom with a prompt, a row of four icon-and-label entries and a cancel bar, and a transparent
 * view filling the space above the panel. One click listener maps a tap on each icon to a numeric
 * share code passed to the registered ShareClickListener; a tap on the cancel bar or above the
 * panel starts dismiss. dismiss plays exit animations, stops all click handling once the panel
 * animation starts, and on its end reports CANCEL_ANIMATION_CODE through the same listener. This
 * class never detaches itself, so the receiver of that code decides what happens to the view. A
 * shared touch listener dims icons while they are pressed.
 */
package cn.garmevio.specialsubject.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.jane.R;
import cn.garmevio.jane.common.anim.SimpleAnimationListener;
import cn.garmevio.jane.util.Utils;

/**
 * 描述：分享按钮列表
 */
public class SspShareLayout extends RelativeLayout {
    /**
     * Context from the constructor, used to create every child view and to load the enter and exit
     * animations.
     */
    private Context context;
    /**
     * Full-size dim layer; fades in when built and fades out in dismiss.
     */
    private View maskView;
    /**
     * Panel anchored to the bottom that holds the prompt, the icon row and the cancel bar; its id
     * is what outsideView is laid out above.
     */
    private RelativeLayout bottomLayout;
    /**
     * Compared by identity in clickListener to pick the share code.
     */
    private ImageView friendsIcon;
    private ImageView wechatIcon;
    private ImageView qzoneIcon;
    private ImageView weiboIcon;
    /**
     * Cancel bar at the panel bottom; a tap on it dismisses.
     */
    private LinearLayout cancelLayout;

    /**
     * May be null; every use checks for null before calling it.
     */
    private ShareClickListener shareClickListener;
    /**
     * Starts true and is set false when the exit animation starts; nothing in this class sets it
     * back, so after dismiss begins every tap is ignored.
     */
    private boolean clickable = true;
    /**
     * Covers the area above the panel; a tap there dismisses like cancel.
     */
    private View outsideView;

    /**
     * Sent through onShareClick after the exit animation ends, so share choices and dismissal both
     * arrive through the one callback.
     */
    public static final int CANCEL_ANIMATION_CODE = 0xff6009;

    public SspShareLayout(Context context) {
        super(context);
        this.context = context;
        // Runs after the field initializers, so clickListener and touchListener are already set
        // when initLayout attaches them to the child views.
        initLayout();
    }

    private void initLayout() {
        setFocusable(true);
        RelativeLayout.LayoutParams maskLayoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        maskView = new View(getContext());
        // Added first so it is drawn beneath the panel and outsideView.
        addView(maskView, maskLayoutParam);
        // ARGB color with alpha 0x4c, about 30 percent black.
        maskView.setBackgroundColor(0x4c000000);
        maskView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.ssp_share_layout_alpha_enter));
        // 下面一整个布局
        bottomLayout = new RelativeLayout(context);
        // Full width and a fixed height of 375 passed through Utils.scaledPx, pinned to the bottom
        // edge.
        RelativeLayout.LayoutParams bottomLayoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.scaledPx(375));
        bottomLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomLayout.setLayoutParams(bottomLayoutParam);
        bottomLayout.setBackgroundColor(0xf2ffffff);
        addView(bottomLayout);
        bottomLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.cloudalbum_functiondialog_enter));
        // Makes the panel clickable, so taps on its empty area are consumed here; in clickListener
        // they match no branch and do nothing.
        bottomLayout.setOnClickListener(clickListener);
        // The id must be set because outsideView's ABOVE rule refers to it.
        bottomLayout.setId(R.id.ssp_share_layout_bottom_layout);

        TextView shareTip = new TextView(context);
        shareTip.setTextColor(0xff6c6c6c);
        // The one-argument setTextSize reads the value as sp, unlike the labels below, which use
        // dip explicitly.
        shareTip.setTextSize(Utils.scaledFloat(5));
        shareTip.setText(R.string.timelinewindow_share_to);
        // Referenced by the icon row's BELOW and ALIGN_LEFT rules, so the row starts under the
        // prompt and shares its left margin of 38.
        shareTip.setId(R.id.ssp_share_layout_share_tip);
        RelativeLayout.LayoutParams shareTipLayoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        shareTipLayoutParam.setMargins(Utils.scaledPx(38), Utils.scaledPx(38), 0, Utils.scaledPx(30));
        shareTipLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        shareTipLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        bottomLayout.addView(shareTip, shareTipLayoutParam);

        LinearLayout iconLayout = new LinearLayout(context);
        iconLayout.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams iconLayoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        iconLayoutParam.addRule(RelativeLayout.BELOW, R.id.ssp_share_layout_share_tip);
        iconLayoutParam.addRule(RelativeLayout.ALIGN_LEFT, R.id.ssp_share_layout_share_tip);
        bottomLayout.addView(iconLayout, iconLayoutParam);

        // 朋友圈
        LinearLayout iconStrLayout1 = new LinearLayout(context);
        // Each entry is a vertical LinearLayout with the icon above its label; the right margin of
        // 38 spaces entries apart. The four blocks differ only in drawable, text and the field
        // set.
        iconStrLayout1.setOrientation(LinearLayout.VERTICAL);
        iconStrLayout1.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams iconStrLayoutParam1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        iconStrLayoutParam1.setMargins(0, 0, Utils.scaledPx(38), 0);
        iconLayout.addView(iconStrLayout1, iconStrLayoutParam1);

        friendsIcon = new ImageView(context);
        friendsIcon.setImageResource(R.drawable.timeline_share_friends_icon);
        // Every icon gets both listeners: the touch listener handles the pressed dimming and the
        // click listener sends the share code.
        friendsIcon.setOnClickListener(clickListener);
        friendsIcon.setOnTouchListener(touchListener);
        // Icon is 88 by 88 scaled pixels with 14 below it before the label.
        LinearLayout.LayoutParams friendIconParam = new LinearLayout.LayoutParams(Utils.scaledPx(88), Utils.scaledPx(88));
        friendIconParam.setMargins(0, 0, 0, Utils.scaledPx(14));
        iconStrLayout1.addView(friendsIcon, friendIconParam);

        TextView iconStr1 = new TextView(context);
        iconStr1.setTextColor(0xff888888);
        iconStr1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        iconStr1.setText(R.string.timelinewindow_moment);
        LinearLayout.LayoutParams iconStr1Param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        iconStrLayout1.addView(iconStr1, iconStr1Param);

        // 微信好友
        LinearLayout iconStrLayout2 = new LinearLayout(context);
        iconStrLayout2.setOrientation(LinearLayout.VERTICAL);
        iconStrLayout2.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams iconStrLayoutParam2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        iconStrLayoutParam2.setMargins(0, 0, Utils.scaledPx(38), 0);
        iconLayout.addView(iconStrLayout2, iconStrLayoutParam2);

        wechatIcon = new ImageView(context);
        wechatIcon.setImageResource(R.drawable.timeline_share_wechat_icon);
        wechatIcon.setOnClickListener(clickListener);
        wechatIcon.setOnTouchListener(touchListener);
        LinearLayout.LayoutParams wechatIconParam = new LinearLayout.LayoutParams(Utils.scaledPx(88), Utils.scaledPx(88));
        wechatIconParam.setMargins(0, 0, 0, Utils.scaledPx(14));
        iconStrLayout2.addView(wechatIcon, wechatIconParam);

        TextView iconStr2 = new TextView(context);
        iconStr2.setTextColor(0xff888888);
        iconStr2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        iconStr2.setText(R.string.timelinewindow_wechat);
        LinearLayout.LayoutParams iconStr2Param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        iconStrLayout2.addView(iconStr2, iconStr2Param);

        // qq空间
        LinearLayout iconStrLayout3 = new LinearLayout(context);
        iconStrLayout3.setOrientation(LinearLayout.VERTICAL);
        iconStrLayout3.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams iconStrLayoutParam3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        iconStrLayoutParam3.setMargins(0, 0, Utils.scaledPx(38), 0);
        iconLayout.addView(iconStrLayout3, iconStrLayoutParam3);

        qzoneIcon = new ImageView(context);
        qzoneIcon.setImageResource(R.drawable.timeline_share_qqzone_icon);
        qzoneIcon.setOnClickListener(clickListener);
        qzoneIcon.setOnTouchListener(touchListener);
        LinearLayout.LayoutParams qzoneIconParam = new LinearLayout.LayoutParams(Utils.scaledPx(88), Utils.scaledPx(88));
        qzoneIconParam.setMargins(0, 0, 0, Utils.scaledPx(14));
        iconStrLayout3.addView(qzoneIcon, qzoneIconParam);

        TextView iconStr3 = new TextView(context);
        iconStr3.setTextColor(0xff888888);
        iconStr3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        iconStr3.setText(R.string.timelinewindow_zone);
        LinearLayout.LayoutParams iconStr3Param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        iconStrLayout3.addView(iconStr3, iconStr3Param);

        // 微博
        LinearLayout iconStrLayout4 = new LinearLayout(context);
        iconStrLayout4.setOrientation(LinearLayout.VERTICAL);
        iconStrLayout4.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams iconStrLayoutParam4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        iconStrLayoutParam4.setMargins(0, 0, Utils.scaledPx(38), 0);
        iconLayout.addView(iconStrLayout4, iconStrLayoutParam4);


        weiboIcon = new ImageView(context);
        weiboIcon.setImageResource(R.drawable.timeline_share_weibo_icon);
        weiboIcon.setOnClickListener(clickListener);
        weiboIcon.setOnTouchListener(touchListener);
        LinearLayout.LayoutParams weiboIconParam = new LinearLayout.LayoutParams(Utils.scaledPx(88), Utils.scaledPx(88));
        weiboIconParam.setMargins(0, 0, 0, Utils.scaledPx(14));
        iconStrLayout4.addView(weiboIcon, weiboIconParam);

        TextView iconStr4 = new TextView(context);
        iconStr4.setTextColor(0xff888888);
        iconStr4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        iconStr4.setText(R.string.timelinewindow_weibo);
        LinearLayout.LayoutParams iconStr4Param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        iconStrLayout4.addView(iconStr4, iconStr4Param);

        // 取消按钮
        cancelLayout = new LinearLayout(context);
        cancelLayout.setBackgroundColor(0xffffffff);
        cancelLayout.setGravity(Gravity.CENTER);
        cancelLayout.setOnClickListener(clickListener);
        // 104 scaled pixels tall and aligned to the panel's bottom, so it sits beneath the icon
        // row inside the 375-tall panel.
        RelativeLayout.LayoutParams cancelLayoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.scaledPx(104));
        cancelLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        TextView cancelStr = new TextView(context);
        cancelStr.setTextColor(0xff6c6c6c);
        cancelStr.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        cancelStr.setText(R.string.timelinewindow_cancel);
        LinearLayout.LayoutParams cancelStrParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cancelLayout.addView(cancelStr, cancelStrParam);
        bottomLayout.addView(cancelLayout, cancelLayoutParam);

        RelativeLayout.LayoutParams tempViewParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // With MATCH_PARENT height, the ABOVE rule trims the view to end at the panel's top edge,
        // so it covers only the space above the panel.
        tempViewParam.addRule(RelativeLayout.ABOVE, R.id.ssp_share_layout_bottom_layout);
        outsideView = new View(getContext());
        // Added last, so it sits above the mask and takes taps in that area before the mask does.
        addView(outsideView, tempViewParam);
        outsideView.setOnClickListener(clickListener);
    }

    public interface ShareClickListener {
        /**
         * shareType is one of the four icon codes from clickListener, or CANCEL_ANIMATION_CODE
         * once the exit animation finishes.
         */
        void onShareClick(int shareType);
    }

    public void setShareClickListener(ShareClickListener shareClickListener) {
        // Can be set or replaced at any time; passing null stops all callbacks, including the
        // dismissal notice.
        this.shareClickListener = shareClickListener;
    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Identity checks send friendsIcon 10001, wechatIcon 10000, weiboIcon 1005 and
            // qzoneIcon 10004; for example a tap on wechatIcon calls onShareClick(10000). Share
            // codes go out only when a listener is set, while cancel and outside taps dismiss
            // regardless.
            if (clickable) {
                if (v == friendsIcon) {
                    if (shareClickListener != null) {
                        shareClickListener.onShareClick(10001);
                    }
                } else if (v == wechatIcon) {
                    if (shareClickListener != null) {
                        shareClickListener.onShareClick(10000);
                    }
                } else if (v == weiboIcon) {
                    if (shareClickListener != null) {
                        shareClickListener.onShareClick(1005);
                    }
                } else if (v == qzoneIcon) {
                    if (shareClickListener != null) {
                        shareClickListener.onShareClick(10004);
                    }
                } else if (v == cancelLayout || v == outsideView) {
                    dismiss();
                }
            }
        }
    };

    /**
     * Alpha goes to 0.5 on DOWN and back to 1 on UP or CANCEL; other actions leave it unchanged.
     */
    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setAlpha(0.5f);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.setAlpha(1f);
                    break;
            }
            // Returns this layout's own onTouchEvent result for the icon's event. The layout has
            // no click listener, so that result is false and the icon's onTouchEvent still runs
            // and fires its click; if the layout became clickable the result would turn true and
            // icon clicks would stop.
            return SspShareLayout.super.onTouchEvent(event);
        }
    };

    private void dismiss() {
        // The mask fade has no listener; only the panel animation below changes clickable and
        // notifies the listener.
        maskView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.ssp_share_layout_alpha_exit));
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.cloudalbum_functiondialog_exit);
        animation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Set at the start of the animation, so taps made during the exit animation,
                // including repeated cancels, are dropped.
                clickable = false;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (shareClickListener != null) {
                    // If no listener is set, both animations finish and nothing else happens,
                    // because the view stays attached.
                    shareClickListener.onShareClick(CANCEL_ANIMATION_CODE);
                }
            }
        });
        bottomLayout.startAnimation(animation);
    }
}
