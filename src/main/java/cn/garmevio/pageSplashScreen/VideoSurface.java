/*
 * Hosts a MediaPlayer that plays one video file into a SurfaceView under an advert icon overlay,
 * and reports progress to an OnVideoListener as STATE_BEGIN, STATE_COMPLETE or STATE_ERROR. The
 * constructor builds the views and the player and registers surfaceCallback; nothing plays until
 * the surface is created, which attaches the player listeners, binds the display, sets the data
 * source once and prepares asynchronously. onPrepared then reports STATE_BEGIN and starts
 * playback, completion and some errors are forwarded, and the owner calls release to stop and free
 * the player.
 */
package cn.garmevio.pageSplashScreen;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garmevio.jane.R;
import cn.garmevio.jane.util.Utils;

import java.io.IOException;

public class VideoSurface extends FrameLayout {
    private final String tag = "VideoSurface";
    private Context context;
    // 视频播放器
    private MediaPlayer mediaPlayer;
    // 显示区域
    private SurfaceView surfaceView;
    // 绘制界面句柄，承载视频播放
    private SurfaceHolder surfaceHolder;
    private String videoPath;
    /**
     * Set after the first successful setDataSource so a recreated surface only rebinds the display
     * instead of loading the file again, which MediaPlayer would refuse once it has left the idle
     * state.
     */
    private boolean dataSourceSet;

    public static final int STATE_BEGIN = 25890;
    public static final int STATE_COMPLETE = 25891;
    public static final int STATE_ERROR = 25892;

    // 视频播放状态改变的接口回调
    public interface OnVideoListener {
        void onStateChanged(int mode, String desc);
    }
    private OnVideoListener videoListener;

    public VideoSurface(Context context, OnVideoListener listener, String path) {
        super(context);
        this.context = context;
        videoListener = listener;
        videoPath = path;
        initViews();
    }

    public void release() {
        if (mediaPlayer != null) {
            // pause and stop throw IllegalStateException when the player is not in a state that
            // allows them, for example before preparation finishes; the exception is printed and
            // release still runs in finally.
            try {
                mediaPlayer.pause();
                mediaPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mediaPlayer.release();
            }
        }
    }

    private void initViews() {
        this.setBackgroundColor(0xfffbbfd1);

        // 播放视频的SurfaceView
        surfaceView = new SurfaceView(context);
        // Same 720 by 1048 scaled size the dialog gives this view, centred horizontally.
        FrameLayout.LayoutParams params = new LayoutParams(Utils.scaleSize(720), Utils.scaleSize(1048));
        params.gravity = Gravity.CENTER_HORIZONTAL;
        addView(surfaceView, params);

        RelativeLayout iconRoot = new RelativeLayout(context);
        // Full-width overlay of the same height, added after the SurfaceView so it sits on top of
        // the video area.
        FrameLayout.LayoutParams params2 = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.scaleSize(1048));
        addView(iconRoot, params2);
        // 广告标识 "广告"
        ImageView icon = new ImageView(context);
        icon.setImageResource(R.drawable.advert_icon);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params3.setMargins(0, Utils.scaleSize(6), Utils.scaleSize(6), 0);
        iconRoot.addView(icon, params3);

        // Created before any surface exists; it stays idle until surfaceCreated gives it a display
        // and a source.
        mediaPlayer = new MediaPlayer();

        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(surfaceCallback);
    }

    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (null != mediaPlayer) {
                // Listeners are attached again on every surface creation; each setter replaces the
                // previous listener.
                attachListeners();
                // A null, empty or literal "test" path never reaches the player and reports
                // STATE_ERROR at once.
                if (videoPath != null && !TextUtils.isEmpty(videoPath) && !videoPath.equals("test")) {
                    try {
                        // The display is bound before the dataSourceSet check so a recreated
                        // surface still receives the frames.
                        mediaPlayer.setDisplay(holder);
                        if (dataSourceSet) {
                            return;
                        }
                        mediaPlayer.setDataSource(videoPath);
                        dataSourceSet = true;

                        // prepareAsync returns at once; playback begins later in preparedListener
                        // if preparation succeeds.
                        mediaPlayer.prepareAsync();
                        Log.d("AdvertisementUtils", "mPlayer.prepareAsync() is success");
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (videoListener != null) {
                            videoListener.onStateChanged(STATE_ERROR, "MediaPlayer is onFail");
                            Log.d(tag, "onFail setDataSource error");
                        }
                    }
                } else {
                    if (videoListener != null) {
                        videoListener.onStateChanged(STATE_ERROR, "MediaPlayer is onFail");
                        Log.d(tag, "onFail mPath error");
                    }
                }
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.d(tag, "surfaceChanged called");
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.v(tag, "surfaceDestroyed called");
        }
    };

    private void attachListeners() {
        mediaPlayer.setOnPreparedListener(preparedListener);
        mediaPlayer.setOnCompletionListener(completionListener);
        mediaPlayer.setOnErrorListener(errorListener);
        mediaPlayer.setOnInfoListener(infoListener);
        mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
        mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
    }

    // 视频播放是否完毕的监听
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            Log.d(tag, "MediaPlayer is onCompletion");
            if (videoListener != null) {
                videoListener.onStateChanged(STATE_COMPLETE, "MediaPlayer is onCompletion");
            }
        }
    };
    // 视频加载错误的监听
    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
            Log.d(tag, "onError called");
            // Only MEDIA_ERROR_SERVER_DIED and MEDIA_ERROR_UNKNOWN report STATE_ERROR; any other
            // code is only logged.
            switch (i) {
                case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                    Log.v(tag, "MEDIA_ERROR_SERVER_DIED");
                    if (videoListener != null) {
                        videoListener.onStateChanged(STATE_ERROR, "MediaPlayer is onFail");
                    }
                    break;
                case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                    Log.v(tag, "MEDIA_ERROR_UNKNOWN");
                    if (videoListener != null) {
                        videoListener.onStateChanged(STATE_ERROR, "MediaPlayer is onFail");
                    }
                    break;
                default:
            }
            // Returning false tells MediaPlayer the error was not handled, so it then calls the
            // completion listener, which reports STATE_COMPLETE after the STATE_ERROR.
            return false;
        }
    };
    // 视频一些事件的监听
    private MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {

        @Override
        public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
            switch (i) {
                case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                    break;
                case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                    break;
                case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                    break;
                default:
            }
            // Every info code is ignored and reported as not handled.
            return false;
        }
    };

    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            //    视频可以播放
            if (videoListener != null) {
                // STATE_BEGIN goes out before start is called, while the player is prepared but
                // not yet playing.
                videoListener.onStateChanged(STATE_BEGIN, "MediaPlayer is begining");
            }
            mediaPlayer.start();
        }
    };

    private MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mediaPlayer) {
            Log.d(tag, "onSeekComplete called");
        }
    };

    private MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mediaPlayer, int i, int i1) {
            Log.d(tag, "onVideoSizeChanged called");
        }
    };
}
