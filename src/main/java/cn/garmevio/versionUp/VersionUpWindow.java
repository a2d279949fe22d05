/*
 * A full-screen dimmed overlay with a bottom panel of share items, a copy-link item and a cancel
 * button; the panel slides in when built and slides out through setDismiss. Each click becomes an
 * integer id passed to the single VersionWindowClickListener: 10001, 10000, 1005 and 10004 for the
 * share items, 0 for copy link and -1 for anything else. The listener is set after construction,
 * and clicks before that are ignored.
 */
package cn.garmevio.versionUp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garmevio.jane.R;
import cn.garmevio.jane.util.AnimUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.statistics.TongJi;

public class VersionUpWindow extends RelativeLayout {
    private Context context;
    private int selection = -1;
    private RelativeLayout container;
    private ImageView shareFriendsView, shareWechatView, shareWeiboView, shareQqView, copyUrlView;
    private Button cancelButton;

    private VersionWindowClickListener windowClickListener;

    /**
     * Views are matched by identity; the cancel button and the overlay itself both fall to the
     * last branch and report -1.
     */
    private OnClickListener clickHandler = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == shareFriendsView) {
                if (windowClickListener != null) {
                    TongJi.trackEvent("分享至微信朋友圈");
                    windowClickListener.onItemClick(10001);
                }
            } else if (v == shareWechatView) {
                if (windowClickListener != null) {
                    TongJi.trackEvent("分享至微信好友");
                    windowClickListener.onItemClick(10000);
                }
            } else if (v == shareWeiboView) {
                if (windowClickListener != null) {
                    TongJi.trackEvent("分享至新浪微博");
                    windowClickListener.onItemClick(1005);
                }
            } else if (v == shareQqView) {
                if (windowClickListener != null) {
                    TongJi.trackEvent("分享至QQ空间");
                    windowClickListener.onItemClick(10004);
                }
            } else if (v == copyUrlView) {
                if (windowClickListener != null) {
                    TongJi.trackEvent("复制链接");
                    windowClickListener.onItemClick(0);
                }
            } else { // 取消
                if (windowClickListener != null) {
                    windowClickListener.onItemClick(-1);
                }
            }
        }
    };

    /**
     * Dims a pressed item to half alpha as feedback; returning false lets the click listener still
     * get the tap.
     */
    private OnTouchListener touchHandler = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (v != null) {
                        v.setAlpha(0.5f);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    if (v != null) {
                        v.setAlpha(1f);
                    }
                    break;
            }
            return false;
        }
    };

    public interface VersionWindowClickListener {
        void onItemClick(int id);
    }

    /**
     * Runs the exit translation on the panel for 500 ms and hides it when the animation ends; the
     * overlay itself stays attached, so the caller has to remove it.
     */
    public void setDismiss() {
        AnimUtils.translateView(container, 0, 1, 500, true, new AnimUtils.AnimEndCallBack() {
            @Override
            public void onAnimationEnd2(Animation animation) {
                container.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void setOnWindowClickListener(VersionWindowClickListener listener) {
        this.windowClickListener = listener;
    }

    public VersionUpWindow(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setBackgroundColor(0x4d000000);
        // Listening on the overlay itself means a tap on the dimmed area outside the panel reports
        // -1, just like cancel.
        setOnClickListener(clickHandler);

        container = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.version_up_window, null);

        // Panel height comes from Utils.getScaledSize(460), and the panel is pinned to the bottom
        // of the overlay.
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Utils.getScaledSize(460));
        container.setBackgroundColor(0xfaffffff);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(container, lp);
        // Kept GONE until the entry animation ends, then made visible in its callback.
        container.setVisibility(View.GONE);

        shareFriendsView = (ImageView) container.findViewById(R.id.share_friends);
        shareWechatView = (ImageView) container.findViewById(R.id.share_wetchat);
        shareWeiboView = (ImageView) container.findViewById(R.id.share_weibo);
        shareQqView = (ImageView) container.findViewById(R.id.share_qq);
        copyUrlView = (ImageView) container.findViewById(R.id.copy_url);
        cancelButton = (Button) container.findViewById(R.id.ver_cancel_btn);
        bindListeners();

        AnimUtils.translateView(container, 0, -1, 500, true, new AnimUtils.AnimEndCallBack() {
            @Override
            public void onAnimationEnd2(Animation animation) {
                container.setVisibility(View.VISIBLE);
            }
        });
    }

    private void bindListeners() {
        shareFriendsView.setOnClickListener(clickHandler);
        shareWechatView.setOnClickListener(clickHandler);
        shareWeiboView.setOnClickListener(clickHandler);
        shareQqView.setOnClickListener(clickHandler);
        copyUrlView.setOnClickListener(clickHandler);
        cancelButton.setOnClickListener(clickHandler);

        // The cancel button gets no touch feedback; only the five image items dim when pressed.
        shareFriendsView.setOnTouchListener(touchHandler);
        shareWechatView.setOnTouchListener(touchHandler);
        shareWeiboView.setOnTouchListener(touchHandler);
        shareQqView.setOnTouchListener(touchHandler);
        copyUrlView.setOnTouchListener(touchHandler);
    }
}
