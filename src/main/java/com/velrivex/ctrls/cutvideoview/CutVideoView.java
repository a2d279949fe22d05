/*
 * Video trimming control: setVideoUrl reads the file's metadata, sizes the SurfaceView, and builds
 * a horizontal strip with one thumbnail per second plus a spacer at each end, under a VideoSeekBar
 * selection frame at most 10 seconds wide. Dragging the frame's handles or scrolling the strip
 * turns pixel offsets into startSec and endSec through updateCutRange and positionToSecond. The
 * MediaPlayer then loops that range, restarted by the repeat callback of the animation that moves
 * the progress bar. startCutVideo stops thumbnail decoding and trims on a worker thread, posting
 * results back through handler. The host forwards onStart, onResume, onPause and onDestroy, and
 * the player is prepared only once surfaceCreated has fired.
 */
package com.velrivex.ctrls.cutvideoview;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;
import cn.garmevio.utils.VideoUtils;
import cn.garmevio.video.NativeUtils;

import com.velrivex.common.friendbytag.CutVideoPage;
import com.velrivex.ctrls.ArcProgressBar;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * 功能：视频裁剪控件
 */


public class CutVideoView extends RelativeLayout {
    Context context;
    LayoutInflater inflater;
    LinearLayout container;
    RelativeLayout.LayoutParams params;
    LinearLayout.LayoutParams linearParams;
    RecyclerView recyclerView;
    TextView durationText;
    VideoSeekBar seekBar;
    ImageAdapter adapter;
    LinearLayoutManager layoutManager;

    //进度圈和等待框
    ArcProgressBar progressBar;
    PopupWindow popupWindow;
    RelativeLayout loadingLayout;

    //缩略图数量和间隔
    ArrayList<VideoInfo> videoInfos;
    int secondWidth;//每个缩略图宽度
    int thumbHeight;//每个缩略图高度
    int rotation;
    int videoWidth;
    int videoHeight;

    int durationSeconds;//视频时长

    SurfaceView surfaceView;
    SurfaceHolder surfaceHolder;
    MediaPlayer mediaPlayer;

    Handler handler = new Handler();

    /**
     * Length in milliseconds: NativeUtils.getDurationFromFile's result multiplied by 1000.
     */
    float durationMs;   //视频时长毫秒
    int frameIntervalMs; //采集帧的时间间隔
    int startIndex = 0;//起始位置

    OnCompAndClipListener compAndClipListener;
    OnCompleteListener completeListener;

    String videoPath = "";

    /**
     * While true, playFromStart only seeks and never restarts playback, so the player stays paused
     * behind the progress popup.
     */
    boolean cutting = false;//是否处于裁剪或压缩环节
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed; the delayed preparePlayer calls run
     * only while it is true.
     */
    boolean surfaceReady = false;
    boolean active = true;
    /**
     * Makes the rotation swap and sizing in setupSurface run once. A second run from onStart would
     * swap width and height back.
     */
    boolean layoutApplied = false;

    //动画滚动的起始和末尾位置
    int startX = 0;
    int endX = 0;
    //选择框左右两端的偏移量
    int startOffset = 0;
    int endOffset = 0;
    //当前页面起始和终止的秒数
    int startSec = 0;
    int endSec = 9;
    //开始滑动时选择的范围起始和末尾秒数
    int moveStartSec = 0;
    int moveEndSec = 9;

    public interface OnCompAndClipListener {
        /**
         * 压缩时的监听
         */
        void onCompAndClip(boolean cutting);
    }

    public interface OnCompleteListener {
        /**
         * 截取完成的监听
         */
        void onComplete(String localPath, String coverPath);
    }

    public void setOnCompAndClipListener(OnCompAndClipListener listener) {
        this.compAndClipListener = listener;
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.completeListener = listener;
    }

    public CutVideoView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public CutVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public CutVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    private void initViews() {
        inflater = LayoutInflater.from(context);
        container = (LinearLayout) inflater.inflate(R.layout.cut_video_container, null);
        // This params field is reassigned later by showProgressPopup.
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(container, params);

        durationText = (TextView) container.findViewById(R.id.tvChooseDuration);
        durationText.getPaint().setFakeBoldText(true);

        initSeekBar();
        initRecyclerView();

        mediaPlayer = new MediaPlayer();

        surfaceView = (SurfaceView) container.findViewById(R.id.showimage);
    }

    /**
     * 初始化视频帧列表
     */
    private void initRecyclerView() {
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView = (RecyclerView) container.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(layoutManager);
        // Scrolling moves the strip under a fixed frame, so on idle the same offsets map to new
        // seconds. The range is recomputed and the loop restarts. While scrolling, playback pauses
        // and the bar is hidden.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {//滚动停止
                    updateCutRange(startOffset, endOffset);
                    playFromStart();

                } else {//滚动中
                    hideIndicator();
                    pauseAndMute();
                }
            }
        });
    }

    /**
     * 初始化裁剪范围选择框
     */
    private void initSeekBar() {
        seekBar = (VideoSeekBar) container.findViewById(R.id.seekbar);
        seekBar.setOnFinishMoveTagListener(new VideoSeekBar.OnFinishMoveTagListener() {

            @Override
            public void onFinishMove(int startOffset, int endOffset) {
                // Stored in the fields so that a later scroll-idle recompute uses the latest
                // handle positions.
                CutVideoView.this.startOffset = startOffset;
                CutVideoView.this.endOffset = endOffset;
                updateCutRange(CutVideoView.this.startOffset, CutVideoView.this.endOffset);
                playFromStart();
            }
        });
        seekBar.setOnMoveTagListener(new VideoSeekBar.OnMoveTagListener() {
            @Override
            public void onMove(int left, int moveType) {
                hideIndicator();
                if (mediaPlayer != null) {
                    // left is the dragged handle's offset. Passing -1 for the other side makes
                    // updateCutRange leave that side's second and x untouched.
                    int temp = 0;
                    //moveType 0表示移动的是左侧控制点，1表示移动的是右侧控制点
                    if (moveType == 0) {
                        temp = moveStartSec;
                        updateCutRange(left, -1);
                        if (temp != moveStartSec) {
                            mediaPlayer.seekTo(moveStartSec * 1000);
                            Log.i("moveStart", "moveStart:" + moveStartSec);

                        }

                    } else {
                        temp = moveEndSec;
                        updateCutRange(-1, left);
                        if (temp != moveEndSec) {
                            mediaPlayer.seekTo(moveEndSec * 1000);
                        }
                    }

                    if (mediaPlayer.isPlaying())
                        pauseAndMute();
                }
            }
        });
    }

    /**
     * 设置视频路径
     */
    public void setVideoUrl(String url) {
        videoPath = url;
        videoInfos = new ArrayList<VideoInfo>();

        loadVideo();
    }

    /**
     * 从头开始播放
     */
    private void playFromStart() {
        // start() comes before seekTo so that playback resumes at startSec. Exceptions are caught
        // because the player throws when it is not in a prepared or started state, or is null
        // after onDestroy.
        try {
            if (cutting) {
                mediaPlayer.seekTo(startSec * 1000);
            } else {
                mediaPlayer.setVolume(1.0f, 1.0f);

                mediaPlayer.start();
                mediaPlayer.seekTo(startSec * 1000);

                startLoopAnimation();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 暂停且静音
     */
    private void pauseAndMute() {
        try {
            mediaPlayer.pause();
            mediaPlayer.setVolume(0, 0);
            hideIndicator();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 滚动条移动动画和视频循环播放动画
     */
    private void startLoopAnimation() {
        // The animation lasts as long as the selected range, so the bar crosses from startX to
        // endX at playback speed, and each repeat seeks back to startSec. Example: startSec 3 and
        // endSec 7 give 5000 ms.
        seekBar.movingBar.clearAnimation();
        seekBar.movingBar.setVisibility(VISIBLE);
        TranslateAnimation animation = new TranslateAnimation(startX, endX, 0, 0);

        // The last second may be partial. With durationMs 9500, startSec 2 and endSec 9, 10000
        // exceeds 9500, so the duration is 9500 - 2000 = 7500 ms.
        if ((endSec + 1) * 1000 > (int) durationMs) {
            animation.setDuration((int) durationMs - startSec * 1000);
        } else {
            animation.setDuration((endSec + 1 - startSec) * 1000);
        }

        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        seekBar.movingBar.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                try {
                    mediaPlayer.pause();
                    mediaPlayer.seekTo(startSec * 1000);
                    mediaPlayer.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 隐藏播放进度指示条
     */
    private void hideIndicator() {
        seekBar.movingBar.clearAnimation();
        seekBar.movingBar.setVisibility(INVISIBLE);
    }

    /**
     * 更新视频裁剪范围
     */
    private void updateCutRange(int startOffset, int endOffset) {
        // Converts handle offsets into screen x and seconds. -1 for either argument leaves that
        // side unchanged. The left edge of the first visible thumbnail anchors the conversion.
        int firstPos;
        int left;
        try {
            firstPos = layoutManager.findFirstVisibleItemPosition();
            // Position 0 is the head spacer, so when it is visible the first thumbnail cell at
            // position 1 is measured instead.
            if (firstPos == 0) {
                firstPos = 1;
            }
            View view = ((ImageAdapter.ItemViewHolder) recyclerView.findViewHolderForPosition(firstPos)).itemView;

            left = view.getLeft();
        } catch (Exception e) {
            e.printStackTrace();
            // If the holder lookup fails (for example, the holder is null and the cast then
            // throws), only the pixel positions are updated. startSec and endSec keep their old
            // values.
            startX = startOffset + Utils.dpToPx(20) * 2 + 3;
            endX = Utils.screenWidth - endOffset - Utils.scaleToScreen(20) * 2 - 3;
            return;
        }
        if (startOffset != -1) {
            startX = startOffset + Utils.dpToPx(20) * 2;
            startSec = positionToSecond(startX, left, firstPos);
            moveStartSec = startSec;
        }
        if (endOffset != -1) {
            endX = Utils.screenWidth - endOffset - Utils.scaleToScreen(20) * 2 - 3;
            endSec = positionToSecond(endX, left, firstPos);
            moveEndSec = endSec;
        }
        // Shows the inclusive range length: startSec 2 and endSec 8 display "7s".
        setCurDuration(endSec + 1 - startSec);
        Log.i("distanceToPosition", "startS:" + startSec);
        Log.i("distanceToPosition", "endS:" + endSec);
    }

    /**
     * 设置当前时间长度
     */
    private void setCurDuration(int duration) {
        // Caps the label at 10. Exactly 10 or 2 is drawn in the skin colour, or a fallback blue
        // when none is set; any other value is grey.
        if (duration > 10) {
            duration = 10;
        }
        if (duration != 10 && duration != 2)
            durationText.setTextColor(0xFF666666);
        else if (Utils.getSkinColor() != 0)
            durationText.setTextColor(Utils.getSkinColor());
        else
            durationText.setTextColor(0xFF96A8D0);
        durationText.setText(duration + "s");
    }

    /**
     * 滑动距离转换成对应的时间长度
     */
    private int positionToSecond(int distance, int left, int firstPos) {
        // Removes the strip's side margin and the anchor cell's left from the screen x, then
        // floors by cell width. Example: 1080-wide screen and strip, left 100, secondWidth 80 and
        // distance 260 give 160 / 80 = 2, plus firstPos 1 minus 1, so second 2.
        int second = distance - (Utils.screenWidth - recyclerView.getWidth()) / 2 - left;
        return (second / secondWidth + firstPos - 1);
    }


    /**
     * 加载视频帧
     */
    private void loadVideo() {
        // Order matters: metadata and duration set endSec and the label before the surface is
        // sized, and secondWidth must exist before the seek bar and adapter use it. A missing
        // metadata value makes Integer.valueOf throw, which skips the rest, so no adapter is set.
        // The retriever is always released.
        MediaMetadataRetriever m = new MediaMetadataRetriever();
        try {
            thumbHeight = Utils.scaleToScreen(76);
            m.setDataSource(videoPath);
            durationMs = NativeUtils.getDurationFromFile(videoPath) * 1000f;
            Log.i("time", "vTime:" + durationMs);

            videoWidth = Integer.valueOf(m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            videoHeight = Integer.valueOf(m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            rotation = Integer.valueOf(m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));

            startSec = 0;
            endSec = 9;
            // Rounded to whole seconds: 9500 ms gives 10, so endSec = min(10 - 1, 9) = 9. 4400 ms
            // gives 4, so endSec = 3.
            durationSeconds = Math.round(durationMs / 1000f);
            endSec = durationSeconds - 1 < 9 ? durationSeconds - 1 : 9;

            //设置当前时间长度
            setCurDuration(endSec + 1 - startSec);
            setupSurface();
            // Prepares the player after 100 ms only if surfaceCreated has already run; otherwise
            // nothing is prepared here, and onResume retries.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (surfaceReady)
                        preparePlayer();
                }
            }, 100);

            //设置裁剪框的初始范围
            secondWidth = (Utils.screenWidth - Utils.dpToPx(200) - Utils.dpToPx(40)) / 10;
            seekBar.resetRange(((durationSeconds <= 10 ? durationSeconds : 10) * secondWidth));
            seekBar.setThumbWid(secondWidth);

            frameIntervalMs = 1000;
            //根据视频长度截取视频帧，每秒截取一帧

            for (int x = 0; x < durationSeconds + 2; x++) {
                VideoInfo info = new VideoInfo();
                info.bitmap = null;
                videoInfos.add(info);
            }
            adapter = new ImageAdapter(context, videoInfos, frameIntervalMs, secondWidth, thumbHeight, videoPath, rotation);
            recyclerView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                m.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置SurfaceView的显示样式
     */
    private void setupSurface() {
        // The callback is added on every call, including from onStart.
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(surfaceCallback);
        if (!layoutApplied) {
            // A 90 or 270 degree rotation shows the video sideways, so width and height are
            // swapped before the aspect ratio is computed.
            if (rotation == 90 || rotation == 270) {
                int temp = videoWidth;
                videoWidth = videoHeight;
                videoHeight = temp;
            }
            RelativeLayout.LayoutParams param = (LayoutParams) surfaceView.getLayoutParams();
            param.addRule(CENTER_IN_PARENT);
            int surfaceViewHeight = getVideoLayoutHeight();
            // Fits the full available height first. If the resulting width would exceed the
            // screen, it fits the width instead. Example: rotated 1920x1080 becomes 1080x1920;
            // with a height of 1200 the width is 675, so the view is 675x1200.
            if (videoWidth * surfaceViewHeight * 1.0f / videoHeight <= Utils.screenWidth) {
                param.height = surfaceViewHeight;
                param.width = (int) (videoWidth * surfaceViewHeight * 1.0f / videoHeight);
            } else {
                param.height = (int) (videoHeight * Utils.screenWidth * 1.0f / videoWidth);
                param.width = Utils.screenWidth;
            }
            surfaceView.setLayoutParams(param);
            layoutApplied = true;
        }
    }

    /**
     * 获取播放器所占高度
     */
    private int getVideoLayoutHeight() {
        // Screen height minus title bar, status bar, navigation bar, and a fixed 220 dp for the
        // controls below.
        return Utils.screenHeight - (int) getResources().getDimension(R.dimen.custom_titlebar_height) - Utils.getStatusBarHeight(getContext())
                - Utils.getNavigationBarHeight(getContext()) - Utils.dpToPx(160) - Utils.dpToPx(60);
    }

    /**
     * Attaches the display on create. Because destroy stops the player, a later preparePlayer must
     * reset and prepare it again.
     */
    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.i("wwee", "surfaceCreated");
            surfaceReady = true;
            mediaPlayer.setDisplay(holder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.i("wwee", "surfaceDestroyed");
            surfaceReady = false;
            try {
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 初始化播放器
     */
    private void preparePlayer() {
        // reset() brings the player back to idle from any state, including stopped, so the data
        // source can be set again. Playback of the range begins only in onPrepared.
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(context, Uri.parse(videoPath));
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                playFromStart();
            }
        });
    }


    /**
     * 开始裁剪并压缩视频
     */
    public void startCutVideo() {
        // cutting is set first so that playFromStart, reached from any later callback, only seeks.
        // The static flag makes queued SEImageLoader tasks return without decoding.
        cutting = true;
        CutVideoPage.isCancelDecodeFrame = true;
        seekBar.movingBar.clearAnimation();
        pauseAndMute();
        showProgressPopup();
        if (compAndClipListener != null)
            compAndClipListener.onCompAndClip(true);

        new Thread(new Runnable() {
            @Override
            public void run() {
                //把解码线程停掉
                NativeUtils.endDecodeFrameBySeekTime();
                //开始压缩
                final long startTime = System.currentTimeMillis();
                boolean compress = true;

                try {
                    File file = new File(videoPath);
                    // Files under 5 MiB are passed -1 instead of a size target.
                    if (file.length() < 5 * 1024 * 1024)
                        compress = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The end argument is exclusive: startSec 2 and endSec 8 pass 9. A span of 10 or
                // more passes endSec itself.
                VideoUtils.trimAndCompressVideo(videoPath, 1136, compress ? 5 * 1024 * 1024 : -1,
                        startSec, endSec - startSec >= 10 ? endSec : endSec + 1, new VideoUtils.OnVideoCompListener() {
                            @Override
                            public void onComplete(final String localPath) {
                                Log.i("cuttime", "time:" + (System.currentTimeMillis() - startTime));
                                // Runs on the main thread 500 ms later: the popup is dismissed and
                                // the listener gets the output and its thumbnail path.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        String thumbPath = Utils.getVideoThumbPath(localPath);
                                        if (popupWindow != null) {
                                            popupWindow.dismiss();
                                        }
                                        if (completeListener != null)
                                            completeListener.onComplete(localPath, thumbPath);
                                    }
                                }, 500);
                            }

                            @Override
                            public void onProgress(final int progress, final int sum) {
                                // Progress may arrive off the main thread, so updates to the view
                                // are posted.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar.setProgress(progress, sum);
                                    }
                                });
                            }

                            @Override
                            public void onFailed() {
                                // Reports failure to the listener with false and shows a tip.
                                // cutting stays true until resumeEdit.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (popupWindow != null) {
                                            popupWindow.dismiss();
                                        }
                                        if (compAndClipListener != null)
                                            compAndClipListener.onCompAndClip(false);
                                        DialogUtils.showTipsDuration(getContext(), "裁剪失败", 0);
                                    }
                                });
                            }
                        });
            }
        }).start();
    }


    /**
     * 退出裁剪状态
     */
    public void resumeEdit() {
        // Clears both flags. notifyDataSetChanged rebinds the cells, which requests again the
        // thumbnails that were skipped while the cancel flag was set.
        cutting = false;
        CutVideoPage.isCancelDecodeFrame = false;
        if (compAndClipListener != null)
            compAndClipListener.onCompAndClip(false);
        if (adapter != null)
            adapter.notifyDataSetChanged();
        //继续缩略图解码
    }

    public void onStart() {
        // Registers the surface callback again when the surface is gone; layoutApplied keeps the
        // sizing from repeating.
        if (!surfaceReady) {
            Log.i("wwee", "OnStart");
            setupSurface();
        }
    }

    public void onResume() {
        // Same 100 ms delayed preparation as loadVideo, needed because surfaceDestroyed stopped
        // the player.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (surfaceReady) {
                    Log.i("wwee", "onResume");
                    preparePlayer();
                }
            }
        }, 100);
    }

    public void onPause() {
        pauseAndMute();
    }

    public void onDestroy() {
        // The native decoder is stopped before the loader's threads are shut down. The player is
        // nulled even if stop throws.
        active = false;

        NativeUtils.endDecodeFrameBySeekTime();

        try {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        } catch (Exception e) {
            mediaPlayer = null;
            e.printStackTrace();
        }

        if (adapter != null)
            adapter.releaseLoader();

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }

        // Removing callbacks keeps delayed preparation and posted completion or progress runnables
        // from running after release.
        handler.removeCallbacksAndMessages(null);
        context = null;
    }

    /**
     * 显示进度圈
     */
    private void showProgressPopup() {
        //进度设置
        RelativeLayout root = new RelativeLayout(context);
        // A full-screen semi-transparent layer with a centred white box holding the arc progress
        // bar. onProgress updates the bar.
        root.setBackgroundColor(0x4d000000);

        loadingLayout = new RelativeLayout(context);
        loadingLayout.setBackgroundResource(R.drawable.loading_white_bgk);
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        root.addView(loadingLayout, params);

        progressBar = new ArcProgressBar(context);
        progressBar.setArcBackgroudColor(0x18000000);
        progressBar.setStrokeWidth(Utils.dpToPx(3));
        progressBar.setArcColor(0xFF809FD8);
        if (Utils.getSkinColor() != 0)
            progressBar.setArcColor(Utils.getSkinColor());

        progressBar.setRadius(Utils.dpToPx(40));
        params = new RelativeLayout.LayoutParams(Utils.scaleToScreen(126), Utils.scaleToScreen(126));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.addView(progressBar, params);

        popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setContentView(root);
        // Not focusable and not outside-touchable.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.popwin_alpha_anim_style);//设置动画
        popupWindow.showAtLocation(CutVideoView.this, Gravity.CENTER, 0, 0);
    }
}
