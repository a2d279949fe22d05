/*
 * Shows a boot video ad in a full-screen dialog and reports user actions back to its owner.
 * onCreate builds a RelativeLayout holding a BootAdVideoSurface that plays the ad's local video, a
 * back button shown only for certain source values, and an ad badge at the top right. Taps on the
 * video or the back button, and the end of playback, are sent to DialogClickCallBack as one of
 * three constants. The dialog never dismisses itself. The Back key is consumed, so closing it is
 * left to the callback's owner, and dismiss releases the video surface.
 */
package cn.garmevio.adsense.bootad;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.garmevio.adsense.entity.BootAdInformation;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.widget.NoDoubleClickListener;
import cn.garmevio.jane.util.Utils;

public class BootAdVideoDialog extends Dialog{

    public interface DialogClickCallBack {
        void onDialogClick(int param);
    }
    private DialogClickCallBack callBack;

    /**
     * Values passed to onDialogClick: video finished, video tapped, back button tapped.
     */
    public static final int CALLBACK_VIDEO_END = 0x2222;
    public static final int CALLBACK_VIDEO_CLICK = 0x3333;
    public static final int CALLBACK_BACK_CLICK = 0x4444;

    private  LinearLayout container;
    private BootAdVideoSurface videoSurface;

    private ImageView backButton;
    /**
     * The caller passes this in. It only decides whether the back button is visible.
     */
    private int source = -1;
    private BootAdInformation adInformation;

    public BootAdVideoDialog(Context context, BootAdInformation adInformation, int source, DialogClickCallBack callBack) {
        super(context, R.style.video_dialog_style);
        this.callBack = callBack;
        this.source = source;
        this.adInformation = adInformation;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // Without a window no views are built and videoSurface stays null, which dismiss allows
        // for.
        if(window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;

            getWindow().setDimAmount(0.0f);
            getWindow().setWindowAnimations(R.style.video_dialog_anim);

            RelativeLayout backRelative = new RelativeLayout(getContext());
            backRelative.setBackgroundColor(0);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(Utils.getScreenWidth(), Utils.getScreenHeight());
            setContentView(backRelative, lp);

            // Plays from the ad's local video path, so that file should already be on disk.
            // adInformation must not be null here.
            videoSurface = new BootAdVideoSurface(getContext(), videoListener, adInformation.getVideoPath());
            videoSurface.setOnClickListener(clickListener);
            RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(Utils.getRealPixel(720), Utils.getRealPixel(1048));
            backRelative.addView(videoSurface, videoParams);

            backButton = new ImageView(getContext());
            // 仅从特定来源打开时显示返回按钮
            if(source == 4136 || source == 4134) {
                backButton.setVisibility(View.VISIBLE);
            } else {
                backButton.setVisibility(View.GONE);
            }
            backButton.setImageResource(R.drawable.ad_back_icon);
            backButton.setOnClickListener(clickListener);
            RelativeLayout.LayoutParams mBackLp = new RelativeLayout.LayoutParams(Utils.getRealPixel(66), Utils.getRealPixel(66));
            mBackLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            mBackLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            mBackLp.rightMargin = Utils.getRealPixel(30);
            mBackLp.topMargin = Utils.getRealPixel(30);
            backRelative.addView(backButton, mBackLp);

            ImageView adveriseTv = new ImageView(getContext());
            adveriseTv.setImageResource(R.drawable.advert_icon);
            RelativeLayout.LayoutParams mAdLp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            mAdLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            mAdLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mAdLp.topMargin = Utils.getRealPixel(6);
            mAdLp.rightMargin = Utils.getRealPixel(6);
            backRelative.addView(adveriseTv, mAdLp);
        }
    }

    @Override
    public void dismiss() {
        // Releasing the surface before super.dismiss frees the player even when the dialog closes
        // without the video ending.
        if(videoSurface != null) {
            videoSurface.release();
        }
        super.dismiss();
    }

    /**
     * One debounced listener serves both views and tells them apart by reference, so repeated
     * quick taps send at most one callback.
     */
    private NoDoubleClickListener clickListener = new NoDoubleClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            if(callBack != null) {
                if(v == videoSurface) {
                    callBack.onDialogClick(CALLBACK_VIDEO_CLICK);
                } else if(v == backButton) {
                    callBack.onDialogClick(CALLBACK_BACK_CLICK);
                }
            }
        }
    };

    private BootAdVideoSurface.OnVideoListener videoListener = new BootAdVideoSurface.OnVideoListener() {
        @Override
        public void onStatus(int param) {
            // Either of the two status values is reported as CALLBACK_VIDEO_END; all other
            // statuses are ignored.
            if(param == 25891 || param == 25892) {
                if(callBack != null) {
                    callBack.onDialogClick(CALLBACK_VIDEO_END);
                }
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming Back keeps the dialog open, so only the owner, acting on a callback, can close
        // it.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
