/*
 * Full-screen, undimmed dialog that plays an advertisement video and reports user actions through
 * DialogClickCallBack as SKIP_CLICK, VIDEO_CLICK or BACK_CLICK. onCreate builds the layout: a
 * VideoSurface for the advertisement's video path, a skip area and a back icon, only one of which
 * is visible depending on mode. The surface's state listener treats both finished and failed
 * playback as a skip, and on error also marks the advertisement failed. show only opens the dialog
 * when the advertisement has a usable video URL, and dismiss releases the player before closing.
 */
package cn.garmevio.pageSplashScreen;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.garmevio.bootScreen.AdvertisementInfo;
import cn.garmevio.bootScreen.AdvertisementUtils;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.widget.NoDoubleClickListener;
import cn.garmevio.jane.util.Utils;

public class VideoDialog extends Dialog {

    public static final int SKIP_CLICK = 0x2222;
    public static final int VIDEO_CLICK = 0x3333;
    public static final int BACK_CLICK = 0x4444;

    // 点击事件回调接口
    public interface DialogClickCallBack {
        void onClick(int type);
    }
    private DialogClickCallBack callback;

    private Context context;
    // 视频播放View
    private VideoSurface videoSurface;
    // 广告信息实体类
    private AdvertisementInfo advertisement;
    private RelativeLayout root;
    // 跳过的View
    private LinearLayout skipLayout;
    private ImageView backIcon;
    /**
     * Stays -1 unless the four-argument constructor sets it; only 4134 and 4136 change behaviour,
     * showing the back icon and consuming the back key.
     */
    private int mode = -1;

    /**
     * This and the next constructor leave callback null, so clicks and the end of playback are not
     * reported to anyone.
     */
    public VideoDialog(Context context, int themeResId, AdvertisementInfo advertisement) {
        super(context, themeResId);
        this.context = context;
        this.advertisement = advertisement;
    }

    public VideoDialog(Context context, AdvertisementInfo advertisement) {
        super(context, R.style.video_dialog_style);
        this.context = context;
        this.advertisement = advertisement;
    }

    public VideoDialog(Context context, AdvertisementInfo advertisement, int mode, DialogClickCallBack callback) {
        super(context, R.style.video_dialog_style);
        this.context = context;
        this.callback = callback;
        this.mode = mode;
        this.advertisement = advertisement;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;

        root = new RelativeLayout(context);
        root.setBackgroundColor(Color.TRANSPARENT);
        // The root is sized to the full screen so the transparent layout covers the window edge to
        // edge.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(Utils.getScreenWidth(), Utils.getScreenHeight());
        // Zero dim keeps whatever lies behind the dialog at full brightness.
        getWindow().setDimAmount(0);
        // 设置dialog出现与消失动画
        getWindow().setWindowAnimations(R.style.video_dialog_anim);
        setContentView(root, lp);
        setCanceledOnTouchOutside(false);

        // videoListener is a field initializer and already exists here; loading starts only once
        // the surface's SurfaceView is created.
        videoSurface = new VideoSurface(context, videoListener, advertisement.getVideo_path());
        videoSurface.setOnClickListener(clickListener);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(Utils.scaleSize(720), Utils.scaleSize(1048));
        root.addView(videoSurface, params1);

        skipLayout = new LinearLayout(context);
        skipLayout.setOnClickListener(clickListener);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(Utils.scaleSize(100), Utils.scaleSize(50));
        params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Places the skip area 24 scaled units from the right and 104 from the bottom, over the
        // lower right of the video.
        params3.setMargins(0, 0, Utils.scaleSize(24), Utils.scaleSize(104));
        root.addView(skipLayout, params3);
        backIcon = new ImageView(context);
        backIcon.setImageResource(R.drawable.ad_back_icon);
        backIcon.setOnClickListener(clickListener);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(Utils.scaleSize(66), Utils.scaleSize(66));
        params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params2.setMargins(Utils.scaleSize(30), Utils.scaleSize(30), 0, 0);
        root.addView(backIcon, params2);

        // Mode 4134 or 4136 shows only the back icon; any other mode, including the default -1,
        // shows only the skip area.
        if (mode == 4136 || mode == 4134) {
            backIcon.setVisibility(View.VISIBLE);
            skipLayout.setVisibility(View.GONE);
        } else {
            backIcon.setVisibility(View.GONE);
            skipLayout.setVisibility(View.VISIBLE);
        }

    }

    private NoDoubleClickListener clickListener = new NoDoubleClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            // Maps the clicked child to its event constant by view identity; with a null callback
            // the click is dropped.
            if (v == videoSurface) {
                if (callback != null) {
                    callback.onClick(VIDEO_CLICK);
                }
            } else if (v == skipLayout) {
                if (callback != null) {
                    callback.onClick(SKIP_CLICK);
                }
            } else if (v == backIcon) {
                if (callback != null) {
                    callback.onClick(BACK_CLICK);
                }
            }
        }
    };

    private VideoSurface.OnVideoListener videoListener  = new VideoSurface.OnVideoListener() {
        @Override
        public void onStateChanged(int mode, String desc) {
            // Completion and error are both reported as SKIP_CLICK so the caller ends the ad the
            // same way either way; the callback runs before the failure is recorded.
            if ((mode == VideoSurface.STATE_COMPLETE) || (mode == VideoSurface.STATE_ERROR)) {
                //    视频播放完毕或失败
                if (callback != null) {
                    callback.onClick(SKIP_CLICK);
                }
                if (mode == VideoSurface.STATE_ERROR) {
                    AdvertisementUtils.markAdFailed(getContext(), advertisement);
                }
            } else if (mode == VideoSurface.STATE_BEGIN) {
                //    视频可以播放，开始播放
                Log.d("AdvertisementUtils", "PLAY_BEGIN");
            }
        }
    };

    @Override
    public void show() {
        // Checks getVideo_url while playback uses getVideo_path; a null advertisement, an empty
        // URL or the literal "test" means super.show is never called and the dialog stays hidden.
        if (advertisement != null && !TextUtils.isEmpty(advertisement.getVideo_url())
                && !advertisement.getVideo_url().equals("test")) {
            Log.d("AdvertisementUtils", "video is show");
            super.show();
        }
    }

    @Override
    public void dismiss() {
        // The player is released before the window closes; videoSurface is still null if onCreate
        // never ran.
        if (videoSurface != null) {
            videoSurface.release();
        }
        super.dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean forbid = true;
        // forbid stays true only for modes 4134 and 4136, where a back press is consumed and the
        // dialog stays open; other modes get the normal Dialog handling.
        if ((mode != 4134) && mode != 4136) {
            forbid = false;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && forbid) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
