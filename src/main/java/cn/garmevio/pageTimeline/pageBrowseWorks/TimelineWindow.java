/*
 * Builds a share panel entirely in code. It holds a "share to" label, a row of five share icons
 * with captions, a hairline divider, download and delete buttons, and a cancel bar pinned to the
 * bottom. Every tappable view uses one click listener, which identifies the tapped view by
 * reference, records statistics through TongJi and reports a share code or a download request to
 * the ShareClickListener. A download tap locks every button and spins its icon until the owner
 * calls resetDownloadState. The share icons and the download button also use a touch listener that
 * dims them while pressed.
 */
package cn.garmevio.pageTimeline.pageBrowseWorks;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.jane.R;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.statistics.TongJi;

public class TimelineWindow extends RelativeLayout {

    private ImageView timelineIcon;
    private ImageView friendsIcon;
    private ImageView wechatIcon;
    private ImageView weiboIcon;
    private ImageView qzoneIcon;
    private ImageView extraIcon;
    private ImageView downloadIcon;
    private LinearLayout cancelButton;
    private LinearLayout deleteButton;
    private LinearLayout downloadButton;
    private ShareClickListener shareClickListener;
    /**
     * Fixed height of the share row, from Utils.dpToPx(70); the row's width wraps its items.
     */
    private int shareRowHeight = Utils.dpToPx(70);
    private Context context;
    private LinearLayout shareContainer;

    /**
     * onShareAction receives either one of the ACTION_ constants below or one of the literal codes
     * 10001, 10000, 1005 and 10004 sent by the icons. onDownloadChanged is called only from a
     * download tap.
     */
    public interface ShareClickListener {
        void onShareAction(int type);
        void onDownloadChanged(boolean downloadState);
    }

    /**
     * Codes this panel sends to onShareAction for its own actions. They differ from the literal
     * codes the share icons send, so a listener can tell them apart by value.
     */
    public static final int ACTION_SHARE_TIMELINE = 16736263;
    public static final int ACTION_DELETE = 16736264;
    public static final int ACTION_CLOSE = 16736265;

    public int downloadState = -1;
    /**
     * Gate for every button. A download tap sets it false and only resetDownloadState sets it
     * back, so until then even cancel and delete are ignored.
     */
    private boolean clickable = true;

    /**
     * Compares the tapped view against the fields filled in buildLayout; a view that matches none
     * of them does nothing.
     */
    private View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (clickable) {
                if (view == timelineIcon) {
                    // This event is tracked even when no listener is set, whereas the other icons
                    // track only when a listener exists.
                    TongJi.trackEvent("分享至在一起(Timeline详情页)");
                    if (shareClickListener != null) {
                        shareClickListener.onShareAction(ACTION_SHARE_TIMELINE);
                    }
                } else if (view == friendsIcon) {
                    if (shareClickListener != null) {
                        TongJi.trackEvent("作品详情---分享至朋友圈");
                        shareClickListener.onShareAction(10001);
                    }
                } else if (view == wechatIcon) {
                    if (shareClickListener != null) {
                        TongJi.trackEvent("作品详情---分享至微信好友");
                        shareClickListener.onShareAction(10000);
                    }
                } else if (view == weiboIcon) {
                    if (shareClickListener != null) {
                        TongJi.trackEvent("作品详情---分享至新浪微博");
                        shareClickListener.onShareAction(1005);
                    }

                } else if (view == qzoneIcon) {
                    if (shareClickListener != null) {
                        TongJi.trackEvent("作品详情---分享至QQ空间");
                        shareClickListener.onShareAction(10004);
                    }

                } else if (view == downloadButton) {
                    // The lock, icon swap and rotation happen before the listener check. They
                    // therefore occur even with no listener, and the panel then stays locked until
                    // resetDownloadState.
                    clickable = false;
                    downloadIcon.setImageResource(R.drawable.timeline_download_loading_icon);
                    downloadIcon.startAnimation(AnimationUtils.loadAnimation(context,
                            R.anim.cloudalbum_rotating));
                    if (shareClickListener != null) {
                        TongJi.trackEvent("作品详情---下载作品");
                        TongJi.godpolicy.trackClickById(R.string.我的主页_我的主页_分享菜单_点击作品_浏览作品详情_分享菜单_点击保存,context);
                        // clickable was just set to false, so this call always passes false.
                        shareClickListener.onDownloadChanged(clickable);
                    }
                } else if (view == deleteButton) {
                    if (shareClickListener != null) {
                        TongJi.trackEvent("作品详情---删除作品");
                        TongJi.godpolicy.trackClickById(R.string.我的主页_我的主页_分享菜单_点击作品_浏览作品详情_分享菜单_点击删除,context);
                        shareClickListener.onShareAction(ACTION_DELETE);
                    }
                } else if (view == cancelButton) {
                    if (shareClickListener != null) {
                        TongJi.godpolicy.trackClickById(R.string.我的主页_我的主页_分享菜单_点击作品_浏览作品详情_分享菜单_点击返回,context);
                        shareClickListener.onShareAction(ACTION_CLOSE);
                    }
                }
            }
        }
    };

    /**
     * Dims the touched view to half opacity on ACTION_DOWN and restores full opacity on ACTION_UP;
     * other actions leave the alpha unchanged. Returning false lets the event go on to the view's
     * own handling, so the click listener still fires.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setAlpha(0.5f);
                    break;
                case MotionEvent.ACTION_UP:
                    v.setAlpha(1.0f);
                default:
                    break;
            }

            return false;
        }
    };

    /**
     * Logs the event once for each window created, whether or not it is shown. The layout is then
     * built at once, so every view field is set before any listener can run.
     */
    public TimelineWindow(Context context) {
        super(context);
        this.context = context;
        TongJi.trackEvent("作品详情---分享作品");
        buildLayout();
    }


    public void setShareClickListener(ShareClickListener shareClickListener) {
        this.shareClickListener = shareClickListener;
    }

    /**
     * Hides or shows only the first share item, the icon that sends ACTION_SHARE_TIMELINE together
     * with its caption. GONE removes its space, so the remaining icons move left. The visibility
     * checks skip calls that would change nothing.
     */
    public void setShareVisible(boolean shareVisible) {
        if (!shareVisible) {
            if (shareContainer.getVisibility() == View.VISIBLE) {
                shareContainer.setVisibility(View.GONE);
            }
        } else {
            if (shareContainer.getVisibility() != View.VISIBLE) {
                shareContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    private void buildLayout() {
        // Inner panel holding all content: full width, Utils.scalePx(620) high, and filled with
        // 0xF2FFFFFF, which is white at alpha 0xF2 (242 of 255, about 95% opaque).
        RelativeLayout relativeLayout = new RelativeLayout(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.scalePx(620));
        relativeLayout.setLayoutParams(layoutParams);
        relativeLayout.setBackgroundColor(0xF2FFFFFF);
        addView(relativeLayout);
        // 0xFFFFFF as an int has alpha 0, so the outer view's background is fully transparent and
        // only the inner panel is visible.
        setBackgroundDrawable(new ColorDrawable(0xFFFFFF));
        setFocusable(true);

        TextView shareToText = new TextView(context);
        // Ids 1 to 5 are set by hand so the RelativeLayout rules below can refer to these views,
        // and they must stay distinct within this panel.
        shareToText.setId(0x000001);
        shareToText.setTextColor(0xFF6C6C6C);
        shareToText.setTextSize(Utils.dpToPxFloat(5.0f));
        shareToText.setText(R.string.timelinewindow_share_to);
        LayoutParams shareToTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Margins of 40 scaled pixels on the left, top and bottom; the download column also aligns
        // its left edge to this label.
        shareToTextParams.setMargins(Utils.scalePx(40), Utils.scalePx(40), 0, Utils.scalePx(40));
        shareToTextParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        shareToTextParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        relativeLayout.addView(shareToText, shareToTextParams);


        LinearLayout shareRow = new LinearLayout(context);
        shareRow.setId(0x000002);
        shareRow.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams shareRowParams = new LayoutParams(LayoutParams.WRAP_CONTENT, shareRowHeight);
        // Sits directly under the label with the same left edge, with scalePx(40) of space below
        // it before the divider.
        shareRowParams.addRule(RelativeLayout.ALIGN_LEFT, shareToText.getId());
        shareRowParams.addRule(RelativeLayout.BELOW, shareToText.getId());
        shareRowParams.setMargins(0, 0, 0, Utils.scalePx(40));
        relativeLayout.addView(shareRow, shareRowParams);

        {
            // Each of the five blocks builds one vertical item: a scalePx(92) square icon with a 6
            // dp gap beneath it, then a 9 dp caption, with an 18 dp right margin before the next
            // item. The icon, not its container, carries the click and touch listeners.
            shareContainer = new LinearLayout(context);
            shareContainer.setOrientation(LinearLayout.VERTICAL);
            shareContainer.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER);
            LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            containerParams.setMargins(0, 0, Utils.dpToPx(18), 0);
            shareRow.addView(shareContainer, containerParams);

            timelineIcon = new ImageView(context);
            timelineIcon.setImageResource(R.drawable.save_page_toger_normal);
            timelineIcon.setOnClickListener(clickListener);
            timelineIcon.setOnTouchListener(touchListener);
            LinearLayout.LayoutParams timelineParams = new LinearLayout.LayoutParams(Utils.scalePx(92), Utils.scalePx(92));
            timelineParams.setMargins(0, 0, 0, Utils.dpToPx(6));
            shareContainer.addView(timelineIcon, timelineParams);

            TextView timelineText = new TextView(context);
            timelineText.setTextColor(0xFF888888);
            timelineText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
            timelineText.setText(R.string.timelinewindow_circle);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            shareContainer.addView(timelineText, textParams);
        }

        {
            LinearLayout container = new LinearLayout(context);
            container.setOrientation(LinearLayout.VERTICAL);
            container.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER);
            LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            containerParams.setMargins(0, 0, Utils.dpToPx(18), 0);
            shareRow.addView(container, containerParams);

            // Tapping this icon sends share code 10001.
            friendsIcon = new ImageView(context);
            friendsIcon.setImageResource(R.drawable.timeline_share_friends_icon);
            friendsIcon.setOnClickListener(clickListener);
            friendsIcon.setOnTouchListener(touchListener);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(Utils.scalePx(92), Utils.scalePx(92));
            iconParams.setMargins(0, 0, 0, Utils.dpToPx(6));
            container.addView(friendsIcon, iconParams);

            TextView descText = new TextView(context);
            descText.setTextColor(0xFF888888);
            descText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
            descText.setText(R.string.timelinewindow_moment);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            container.addView(descText, textParams);
        }

        {
            LinearLayout container = new LinearLayout(context);
            container.setOrientation(LinearLayout.VERTICAL);
            container.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER);
            LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            containerParams.setMargins(0, 0, Utils.dpToPx(18), 0);
            shareRow.addView(container, containerParams);

            // Tapping this icon sends share code 10000.
            wechatIcon = new ImageView(context);
            wechatIcon.setImageResource(R.drawable.timeline_share_wechat_icon);
            wechatIcon.setOnClickListener(clickListener);
            wechatIcon.setOnTouchListener(touchListener);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(Utils.scalePx(92), Utils.scalePx(92));
            iconParams.setMargins(0, 0, 0, Utils.dpToPx(6));
            container.addView(wechatIcon, iconParams);

            TextView descText = new TextView(context);
            descText.setTextColor(0xFF888888);
            descText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
            descText.setText(R.string.timelinewindow_wechat);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            container.addView(descText, textParams);
        }

        {
            LinearLayout container = new LinearLayout(context);
            container.setOrientation(LinearLayout.VERTICAL);
            container.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER);
            LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            containerParams.setMargins(0, 0, Utils.dpToPx(18), 0);
            shareRow.addView(container, containerParams);

            // Tapping this icon sends share code 1005.
            weiboIcon = new ImageView(context);
            weiboIcon.setImageResource(R.drawable.timeline_share_weibo_icon);
            weiboIcon.setOnClickListener(clickListener);
            weiboIcon.setOnTouchListener(touchListener);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(Utils.scalePx(92), Utils.scalePx(92));
            iconParams.setMargins(0, 0, 0, Utils.dpToPx(6));
            container.addView(weiboIcon, iconParams);

            TextView descText = new TextView(context);
            descText.setTextColor(0xFF888888);
            descText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
            descText.setText(R.string.timelinewindow_weibo);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            container.addView(descText, textParams);
        }

        {
            LinearLayout container = new LinearLayout(context);
            container.setOrientation(LinearLayout.VERTICAL);
            container.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER);
            LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            containerParams.setMargins(0, 0, Utils.dpToPx(18), 0);
            shareRow.addView(container, containerParams);

            // Tapping this icon sends share code 10004.
            qzoneIcon = new ImageView(context);
            qzoneIcon.setImageResource(R.drawable.timeline_share_qqzone_icon);
            qzoneIcon.setOnClickListener(clickListener);
            qzoneIcon.setOnTouchListener(touchListener);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(Utils.scalePx(92), Utils.scalePx(92));
            iconParams.setMargins(0, 0, 0, Utils.dpToPx(6));
            container.addView(qzoneIcon, iconParams);

            TextView descText = new TextView(context);
            descText.setTextColor(0xFF888888);
            descText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
            descText.setText(R.string.timelinewindow_zone);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            container.addView(descText, textParams);
        }


        // Hairline divider in 0x26000000, which is black at alpha 0x26 (38 of 255, about 15%),
        // spanning the panel width under the share row.
        View lineView = new View(context);
        lineView.setId(0x000003);
        lineView.setBackgroundColor(0x26000000);
        LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.dpToPxFloat(0.2f));
        lineParams.addRule(RelativeLayout.BELOW, shareRow.getId());
        lineParams.addRule(RelativeLayout.ALIGN_LEFT, shareRow.getId());
        // Leaves scalePx(40) of space between the divider and the download and delete row.
        lineParams.setMargins(0, 0, 0, Utils.scalePx(40));
        relativeLayout.addView(lineView, lineParams);

        LinearLayout downloadLayout = new LinearLayout(context);
        downloadLayout.setId(0x000004);
        downloadLayout.setGravity(Gravity.CENTER);
        downloadLayout.setOrientation(LinearLayout.VERTICAL);
        LayoutParams downloadLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The right margin of scalePx(40) forms the gap between the download column and the delete
        // column placed to its right.
        downloadLayoutParams.setMargins(0, 0, Utils.scalePx(40), Utils.scalePx(40));
        downloadLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, shareToText.getId());
        downloadLayoutParams.addRule(RelativeLayout.BELOW, lineView.getId());
        relativeLayout.addView(downloadLayout, downloadLayoutParams);


        // The square button is the click target, while the icon inside it is the view a download
        // tap swaps and rotates and that resetDownloadState restores.
        downloadButton = new LinearLayout(context);
        downloadButton.setGravity(Gravity.CENTER);
        downloadButton.setBackgroundResource(R.drawable.timeline_writh_bg);
        downloadButton.setOnClickListener(clickListener);
        downloadButton.setOnTouchListener(touchListener);
        LinearLayout.LayoutParams downloadButtonParams = new LinearLayout.LayoutParams(Utils.scalePx(92), Utils.scalePx(92));
        downloadButtonParams.setMargins(0, 0, 0, Utils.scalePx(15));
        downloadLayout.addView(downloadButton, downloadButtonParams);

        downloadIcon = new ImageView(context);
        downloadIcon.setImageResource(R.drawable.timeline_download_icon);
        LinearLayout.LayoutParams downloadIconParams = new LinearLayout.LayoutParams(Utils.scalePx(42), Utils.scalePx(42));
        downloadButton.addView(downloadIcon, downloadIconParams);

        TextView downloadText = new TextView(context);
        downloadText.setId(0x000005);
        downloadText.setTextColor(0xFF888888);
        downloadText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        downloadText.setText(R.string.timelinewindow_download);
        downloadText.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams downloadTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        downloadLayout.addView(downloadText, downloadTextParams);


        LinearLayout deleteLayout = new LinearLayout(context);
        deleteLayout.setGravity(Gravity.CENTER);
        deleteLayout.setOrientation(LinearLayout.VERTICAL);
        LayoutParams deleteLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Sits to the right of the download column with its top aligned, so the two buttons line
        // up.
        deleteLayoutParams.addRule(RelativeLayout.RIGHT_OF, downloadLayout.getId());
        deleteLayoutParams.addRule(RelativeLayout.ALIGN_TOP, downloadLayout.getId());
        relativeLayout.addView(deleteLayout, deleteLayoutParams);


        deleteButton = new LinearLayout(context);
        deleteButton.setGravity(Gravity.CENTER);
        deleteButton.setBackgroundResource(R.drawable.timeline_writh_bg);
        // Delete gets no touch listener, so unlike the share icons and download it does not dim
        // while pressed.
        deleteButton.setOnClickListener(clickListener);
        LinearLayout.LayoutParams deleteButtonParams = new LinearLayout.LayoutParams(Utils.scalePx(92), Utils.scalePx(92));
        deleteButtonParams.setMargins(0, 0, 0, Utils.scalePx(15));
        deleteLayout.addView(deleteButton, deleteButtonParams);

        ImageView deleteIcon = new ImageView(context);
        deleteIcon.setImageResource(R.drawable.timeline_delete_icon);
        LinearLayout.LayoutParams deleteIconParams = new LinearLayout.LayoutParams(Utils.scalePx(42), Utils.scalePx(42));
        deleteButton.addView(deleteIcon, deleteIconParams);

        TextView deleteText = new TextView(context);
        deleteText.setTextColor(0xFF888888);
        deleteText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        deleteText.setText(R.string.timelinewindow_delete);
        deleteText.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams deleteTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        deleteLayout.addView(deleteText, deleteTextParams);


        // Full-width bar, scalePx(108) high, pinned to the bottom of the inner panel. It is added
        // last, so it draws above any earlier child it overlaps.
        cancelButton = new LinearLayout(context);
        cancelButton.setBackgroundColor(0xFFFFFFFF);
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setOnClickListener(clickListener);
        LayoutParams cancelButtonParams = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.scalePx(108));
        cancelButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        TextView cancelText = new TextView(context);
        cancelText.setTextColor(0xFF6C6C6C);
        cancelText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        cancelText.setText(R.string.timelinewindow_cancel);
        LinearLayout.LayoutParams cancelTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        cancelButton.addView(cancelText,cancelTextParams);
        relativeLayout.addView(cancelButton, cancelButtonParams);
    }

    /**
     * Undoes a download tap: stops the rotation, restores the normal icon and unlocks every
     * button. Until this is called, every click on the panel is ignored.
     */
    public void resetDownloadState() {
        downloadIcon.clearAnimation();
        downloadIcon.setImageResource(R.drawable.timeline_download_icon);
        clickable = true;
    }
}
