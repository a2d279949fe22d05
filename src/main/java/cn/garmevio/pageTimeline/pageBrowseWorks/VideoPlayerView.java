/*
 * Plays one timeline video over its cover image, inside a full-screen FrameLayout page. On
 * construction it either finds the video already saved under the camera folder or starts a
 * background download. Download results come back as messages to a Handler that records them in
 * status and videoPath. A tap on the play button then starts, resumes, retries or polls until the
 * download ends. A TextureView surface feeds a MediaPlayer created lazily once the surface exists.
 * Bit flags in stateMachine record whether a local file exists, whether playback is paused and
 * whether a newly prepared player should auto-start.
 */
package cn.garmevio.pageTimeline.pageBrowseWorks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.config.FrescoConfig;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.api.timeline.info.TimelineInfo;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.common.util.NetWorkUtils;
import cn.garmevio.jane.common.util.SimpleOkHttpDownloadUtils;
import cn.garmevio.jane.common.util.UtilsIni;
import cn.garmevio.jane.toolbox.FrescoLoader;
import cn.garmevio.jane.util.ToastUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.widget.subscaleview.ImageSource;
import cn.garmevio.widget.subscaleview.SubsamplingScaleImageView;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;

/**
 * Views are built in code with MainActivity.instance as the context, so an instance can only be
 * created once that activity exists.
 */
public class VideoPlayerView extends FrameLayout {

    private final String TAG = "VideoPlayerView";

    // 无联网
    private static final int NO_NETWORK_MESSAGE = 0x12f;
    // 下载成功
    private static final int DOWNLOAD_OK_MESSAGE = 0xc8;
    // 下载失败
    private static final int DOWNLOAD_FAILED_MESSAGE = 0x194;
    // 循环轮询
    private static final int POLL_MESSAGE = 0x1f9;

    // 本地已有视频文件
    private static final int FLAG_LOADING = 1;
    // 暂停
    private static final int FLAG_PAUSED = 1 << 4;
    // 已停止，准备好后不自动播放
    private static final int FLAG_COMPLETED = 1 << 8;

    /**
     * 空闲
     */
    private static final int STATE_IDLE = 0xca;

    private SubsamplingScaleImageView coverView;
    private TextureView textureView;
    private ImageView playButton;
    private ImageView loadingIcon;
    private FrameLayout loadingContainer;
    /**
     * Counts DOWNLOAD_FAILED_MESSAGE deliveries; retryDownload stops starting new downloads once
     * it reaches 3.
     */
    private int retryCount;
    private String videoUrl;
    /**
     * Set either to an existing local file in prepareVideoSource or to the saved file path from a
     * successful download; a non-null value lets a tap go straight to startPlayback.
     */
    private String videoPath;
    private String saveDirectory;
    private String fileName;
    private MediaPlayer mediaPlayer;
    /**
     * Wraps the TextureView's SurfaceTexture and is handed to each new MediaPlayer; it stays null
     * until the texture first reports itself available.
     */
    private Surface videoSurface;
    private TimelineInfo timelineInfo;
    private BrowseWorksPagerAdapter.TitleShowingListener titleShowingListener;

    /**
     * Holds STATE_IDLE or the what code of the last handled message; handleMessage changes it, and
     * retryDownload resets it to STATE_IDLE.
     */
    private int status = STATE_IDLE;
    /**
     * Bundle key that carries the saved file path from the download callback to the
     * DOWNLOAD_OK_MESSAGE branch of the handler.
     */
    private static final String VIDEO_PATH_KEY = "video_path";
    /**
     * Bit set of the FLAG_* values, changed only through addFlag and clearFlag.
     */
    private int stateMachine;
    /**
     * Time in milliseconds of the previous play-button release, read and overwritten by
     * isDoubleTap.
     */
    public long lastClickTime = 0;

    private VideoPlayerView(Context context) {
        super(context);
    }

    /**
     * The chained private constructor runs the field initializers, so handler, touchListener and
     * surfaceListener already exist when prepareVideoSource posts messages and initViews attaches
     * listeners.
     */
    public VideoPlayerView(TimelineInfo timelineInfo, BrowseWorksPagerAdapter.TitleShowingListener titleShowingListener) {
        this(MainActivity.instance);
        this.timelineInfo = timelineInfo;
        this.titleShowingListener = titleShowingListener;
        prepareVideoSource();
        initViews();
    }

    private void prepareVideoSource() {
        // Without a video URL nothing is prepared, so videoUrl, fileName and saveDirectory stay
        // null.
        if (timelineInfo == null || TextUtils.isEmpty(timelineInfo.getVideo_url())) {
            return;
        }
        try {
            this.videoUrl = URLDecoder.decode(timelineInfo.getVideo_url(), "UTF-8");
            // The file name is the text after the last slash, e.g. ".../media/clip.mp4" gives
            // "clip.mp4"; with no slash, lastIndexOf returns -1 and the whole string is used.
            this.fileName = videoUrl.substring(videoUrl.lastIndexOf("/") + 1, videoUrl.length());
        } catch (Exception e) {
            // A decoding failure leaves saveDirectory unset and starts no download.
            return;
        }
        this.saveDirectory = FileUtils.getSdcardPath() + "DCIM/Camera";

        String storagePath = saveDirectory + File.separator + fileName;
        File file = new File(storagePath);
        // An existing file with the same name is reused without checking its content, and
        // FLAG_LOADING marks that a local copy is ready.
        if (file.exists()) {
            addFlag(FLAG_LOADING);
            this.videoPath = storagePath;
        } else if (!NetWorkUtils.isNetworkAvailable(MainActivity.instance)) {
            // The message is queued, so status becomes NO_NETWORK_MESSAGE only when the handler
            // runs it on its looper, after the constructor has returned.
            Message message = handler.obtainMessage();
            message.what = NO_NETWORK_MESSAGE;
            message.sendToTarget();
        } else {
            clearFlag(FLAG_LOADING);
            // The download runs on its own thread; its result only reaches this view through
            // handler messages.
            new Thread(new DownloadVideoThread(videoUrl, saveDirectory, fileName)).start();
        }
    }

    private void initViews() {
        // Skips building the cover and player views when the no-network message has already been
        // handled.
        if (timelineInfo == null || status == NO_NETWORK_MESSAGE) {
            return;
        }
        initCover();
        initTouchMask();
        initPlayerViews();
    }

    private void initCover() {
        coverView = new SubsamplingScaleImageView(MainActivity.instance);
        // The cover is sized to the full screen dimensions from UtilsIni, not to this view's
        // measured size.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(UtilsIni.screenWidth, UtilsIni.screenHeight);
        coverView.setLayoutParams(lp);
        this.addView(coverView);
        String coverImgurl = timelineInfo.getCoverImgurl();
        FrescoConfig.loadImage(coverView, FrescoLoader.Scheme.HTTP, coverImgurl, new FrescoConfig.LoadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Bitmap bitmap) {
                // A null handler means release() has run, so a late image callback touches none of
                // the released views.
                if (handler == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyTitleShow();
                        // The decoded bitmap is not used; the cover is set from Fresco's cached
                        // file path, and nothing is set when no cache path is found.
                        String cacheFilePath = FrescoConfig.getCacheFilePath(timelineInfo.getCoverImgurl());
                        if (!TextUtils.isEmpty(cacheFilePath)) {
                            coverView.setImage(ImageSource.b(cacheFilePath));
                        }
                    }
                });
            }

            @Override
            public void onFailure() {
                if (handler == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyTitleShow();
                    }
                });
            }
        });
    }

    private void initTouchMask() {
        // Added after the cover, the clickable mask sits above it and takes the touch DOWN, which
        // keeps the rest of the gesture, including ACTION_UP, flowing through dispatchTouchEvent.
        View touchMask = new View(MainActivity.instance);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        touchMask.setClickable(true);
        addView(touchMask, lp);
    }

    private void initPlayerViews() {
        FrameLayout parent = new FrameLayout(MainActivity.instance);
        this.addView(parent);
        textureView = new TextureView(MainActivity.instance);
        // The texture stays invisible and has no listener until showTexture, so no surface or
        // player is created before the first playback request.
        textureView.setVisibility(INVISIBLE);
        parent.addView(textureView);

        loadingContainer = new FrameLayout(MainActivity.instance);
        loadingContainer.setBackgroundResource(R.drawable.tlp_video_btn_background);
        // Centred square box holding both the loading spinner and the play button, so hiding it
        // hides both controls at once.
        FrameLayout.LayoutParams containerLp = new FrameLayout.LayoutParams(Utils.toPixel(124), Utils.toPixel(124));
        containerLp.gravity = Gravity.CENTER;
        parent.addView(loadingContainer, containerLp);

        loadingIcon = new ImageView(MainActivity.instance);
        // The spinner starts GONE and is only shown by showLoadingIcon while a download is
        // awaited.
        loadingIcon.setVisibility(View.GONE);
        loadingIcon.setImageResource(R.drawable.tlp_video_loading_icon);
        loadingContainer.addView(loadingIcon);
        playButton = new ImageView(getContext());
        playButton.setImageResource(R.drawable.tlp_video_nomal_icon);

        // Only this button gets touchListener; its ACTION_UP decides between resume, start, retry
        // and polling.
        playButton.setOnTouchListener(touchListener);
        loadingContainer.addView(playButton);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // Any finger lift on this view while the video plays rewinds it to the start and pauses
        // it, so playback is never left part-way. If nothing is playing, the lift is reported to
        // the listener instead. The event is then still dispatched to the children.
        if (action == MotionEvent.ACTION_UP) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.seekTo(0);
                mediaPlayer.pause();
                addFlag(FLAG_PAUSED);
                hideLoadingIcon().showPlayButton().showLoadingContainer().notifyTitleShow();
            } else {
                this.titleShowingListener.onScrollStateChanged();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    View.OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            boolean consume = false;
            // DOWN dims the button as press feedback, and MOVE restores full opacity once, so a
            // dragged-off press looks released.
            if (view == playButton) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        playButton.setAlpha(0.4f);
                        consume = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (0.4f == playButton.getAlpha()) {
                            playButton.setAlpha(1.0f);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        playButton.setAlpha(1.0f);
                        // A release within a second of the previous one is consumed without
                        // action, which keeps a quick second tap from undoing the first.
                        if (isDoubleTap()) {
                            consume = true;
                        } else if (resumePlayback()) {
                            consume = true;
                        } else if (hasFlag(FLAG_LOADING)) {
                            startPlayback();
                        } else if (videoPath != null) {
                            startPlayback();
                        } else if (status == DOWNLOAD_FAILED_MESSAGE) {
                            retryDownload();
                        } else {
                            // Neither a file nor a failure yet: a download is assumed to be in
                            // progress and the spinner is shown while the handler polls for the
                            // result.
                            scheduleStatusCheck();
                        }
                        consume = true;
                        break;
                }
            }
            return consume;
        }
    };

    private boolean resumePlayback() {
        // FLAG_PAUSED is set by completion, pause(), stop() and the lift-to-pause path, and is not
        // cleared here. After the error listener drops the player, this returns false and the tap
        // falls through to startPlayback, which builds a new player.
        if (hasFlag(FLAG_PAUSED) && mediaPlayer != null) {
            notifyTitleHide().hideLoadingIcon().hidePlayButton().hideLoadingContainer();
            mediaPlayer.start();
            return true;
        }
        return false;
    }

    /**
     * Reveals the texture. The MediaPlayer is created once the surface becomes available, or here
     * when the surface already exists without a player.
     */
    private void startPlayback() {
        clearFlag(FLAG_COMPLETED);
        notifyTitleHide().hideLoadingIcon().hidePlayButton().hideLoadingContainer().showTexture();
        // The surface listener creates the player once the surface appears; this call covers a
        // surface that already exists, e.g. after the error listener released the old player.
        if (videoSurface != null && mediaPlayer == null) {
            initMediaPlayer();
        }
    }

    private void retryDownload() {
        // After the third failure, both controls are hidden and the title shown, leaving no button
        // to tap for further retries.
        if (retryCount == 3) {
            notifyTitleShow().hideLoadingIcon().hidePlayButton().hideLoadingContainer();
            return;
        }
        notifyTitleHide().hidePlayButton().showLoadingContainer().showLoadingIcon();
        // Resetting status to idle is what allows scheduleStatusCheck below to start polling.
        status = STATE_IDLE;
        new Thread(new DownloadVideoThread(videoUrl, saveDirectory, fileName)).start();
        // Polling watches status, which the new download updates through handler messages.
        scheduleStatusCheck();
    }

    private void scheduleStatusCheck() {
        // Polling starts only from the idle state: the first POLL_MESSAGE after 2000 ms, then one
        // every 3000 ms, i.e. at 2 s, 5 s, 8 s and so on.
        if (status == STATE_IDLE) {
            notifyTitleHide().hidePlayButton().showLoadingContainer().showLoadingIcon();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Message message = handler.obtainMessage();
                    message.what = POLL_MESSAGE;
                    message.sendToTarget();
                    // The runnable reposts itself; the loop ends only when
                    // handler.removeCallbacksAndMessages(null) runs, in the POLL branch on success
                    // or failure or in release().
                    handler.postDelayed(this, 3000);
                }
            }, 2000);
        }
    }

    private void showTexture() {
        textureView.setVisibility(VISIBLE);
        // Attaching the listener here defers onSurfaceTextureAvailable, and with it player
        // creation, until playback is first requested.
        textureView.setSurfaceTextureListener(surfaceListener);
    }

    TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
            // Each new surface texture gets a fresh Surface and a new MediaPlayer bound to it.
            videoSurface = new Surface(surfaceTexture);
            initMediaPlayer();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

        }
    };

    private void initMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(completionListener);
        mediaPlayer.setOnErrorListener(errorListener);
        mediaPlayer.setOnVideoSizeChangedListener(sizeChangedListener);
        mediaPlayer.setSurface(videoSurface);
        try {
            // With no videoPath, the player is created and bound to the surface but given no data
            // source, so it is neither prepared nor started.
            if (this.videoPath != null) {
                mediaPlayer.setDataSource(this.videoPath);
                // prepare() blocks the calling thread, here the UI thread, until the local file is
                // ready to play.
                mediaPlayer.prepare();
                // FLAG_COMPLETED, set by stop(), lets a player prepared later wait at the start
                // instead of playing; startPlayback and a successful poll clear it.
                if (!hasFlag(FLAG_COMPLETED)) {
                    mediaPlayer.start();
                }
            }
        } catch (IOException e) {
            // On a load failure the controls come back and the texture is hidden, so the next tap
            // goes through startPlayback again.
            if (mediaPlayer != null) {
                mediaPlayer.seekTo(0);
                mediaPlayer.pause();
            }
            hideTexture().notifyTitleShow().hideLoadingIcon().showPlayButton().showLoadingContainer();
        }
    }

    MediaPlayer.OnVideoSizeChangedListener sizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer player, int i, int i1) {
            // 正方形视频使用固定尺寸，否则铺满
            FrameLayout.LayoutParams lp = null;
            // Only the video's own size is compared: 720x720 gives a screen-width square, 1280x720
            // fills the parent; both are centred.
            if (mediaPlayer.getVideoWidth() == mediaPlayer.getVideoHeight()) {
                lp = new FrameLayout.LayoutParams(Utils.getScreenWidth(), Utils.getScreenWidth());
            } else {
                lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            }
            lp.gravity = Gravity.CENTER;
            textureView.setLayoutParams(lp);
        }
    };

    MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer player) {
            // Finishing rewinds and pauses instead of stopping, and FLAG_PAUSED lets the next tap
            // resume through resumePlayback.
            if (mediaPlayer != null) {
                mediaPlayer.seekTo(0);
                mediaPlayer.pause();
                addFlag(FLAG_PAUSED);
                notifyTitleShow().hideLoadingIcon().showPlayButton().showLoadingContainer();
            }
        }
    };

    MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
            Log.d(TAG, "onError: what->" + i + ",extra->" + i1);
            // The parameter hides the field, so the player is released through the parameter and
            // the field is cleared through VideoPlayerView.this. Returning true marks the error as
            // handled, so no completion callback follows.
            mediaPlayer.release();
            VideoPlayerView.this.mediaPlayer = null;
            hideTexture().notifyTitleShow().hideLoadingIcon().showPlayButton().showLoadingContainer();
            return true;
        }
    };

    /**
     * Created with the constructing thread's looper, so status, videoPath and retryCount are
     * changed on that thread even though downloads report from another.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case NO_NETWORK_MESSAGE:
                    // Records the no-network state, which initViews checks, and shows a toast.
                    status = NO_NETWORK_MESSAGE;
                    ToastUtils.showToast(MainActivity.instance, ChangeLanguageHelper.getString(R.string.network_no_connection));
                    break;
                case DOWNLOAD_OK_MESSAGE:
                    status = DOWNLOAD_OK_MESSAGE;
                    Bundle data = message.getData();
                    // Storing the path does not start playback; the poll loop or the user's next
                    // tap does.
                    videoPath = data.getString(VIDEO_PATH_KEY);
                    break;
                case DOWNLOAD_FAILED_MESSAGE:
                    status = DOWNLOAD_FAILED_MESSAGE;
                    // Counted here, not in retryDownload, so each reported failure counts once
                    // toward the limit of 3.
                    retryCount++;
                    ToastUtils.showToast(MainActivity.instance, ChangeLanguageHelper.getString(R.string.cloudalbumconfiginit1_downloading_failed));
                    break;
                case POLL_MESSAGE:
                    if (status == DOWNLOAD_OK_MESSAGE) {
                        // Clearing every pending callback stops the polling runnable before
                        // playback starts.
                        handler.removeCallbacksAndMessages(null);
                        clearFlag(FLAG_COMPLETED);
                        // Shows the texture, which leads through the surface listener to
                        // initMediaPlayer with the downloaded videoPath.
                        notifyTitleHide().hidePlayButton().hideLoadingIcon().hideLoadingContainer().showTexture();
                    } else if (status == DOWNLOAD_FAILED_MESSAGE) {
                        handler.removeCallbacksAndMessages(null);
                        // After a failure, showing the play button lets the next tap reach
                        // retryDownload.
                        notifyTitleShow().hideLoadingIcon().showPlayButton().showLoadingContainer();
                    }
                    break;
            }
            // Returning false lets Handler's own handleMessage run as well after this callback.
            return false;
        }
    });

    /**
     * 双击检测
     *
     * @return 是否为双击
     */
    public boolean isDoubleTap() {
        long cur = System.currentTimeMillis();
        // The previous time starts at 0, so the first tap is never a double tap; e.g. taps at 5000
        // ms and 5800 ms differ by 800 ms, which is within 1000 ms, so the second is ignored.
        boolean isDoubleTap = (cur - lastClickTime) <= 1000;
        lastClickTime = cur;
        return isDoubleTap;
    }

    /**
     * Runs the blocking download off the UI thread and turns its outcome into handler messages.
     */
    private class DownloadVideoThread implements Runnable {

        private String downloadUrl;
        private String saveDirectory;
        private String fileName;

        DownloadVideoThread(String downloadUrl, String saveDirectory, String fileName) {
            this.downloadUrl = downloadUrl;
            this.saveDirectory = saveDirectory;
            this.fileName = fileName;
        }

        @Override
        public void run() {
            SimpleOkHttpDownloadUtils.getInstance().executeDownload(downloadUrl, saveDirectory, fileName, new SimpleOkHttpDownloadUtils.DownloadCallback() {
                @Override
                public void onDownloadSuccess(String url) {
                    // The handler field is copied once because release() may set it to null from
                    // the UI thread while this callback runs.
                    Handler h = handler;
                    if (h != null) {
                        Message message = h.obtainMessage();
                        message.what = DOWNLOAD_OK_MESSAGE;
                        Bundle bundle = new Bundle();
                        // The reported path is built from the directory and file name given at
                        // construction, not from the URL the callback receives.
                        bundle.putString(VIDEO_PATH_KEY, saveDirectory + File.separator + fileName);
                        message.setData(bundle);
                        message.sendToTarget();
                    }
                }

                @Override
                public void onDownloadFailed(String url) {
                    Handler h = handler;
                    if (h != null) {
                        Message message = h.obtainMessage();
                        message.what = DOWNLOAD_FAILED_MESSAGE;
                        message.sendToTarget();
                    }
                }
            });
        }
    }

    /**
     * Clearing and nulling the handler first stops polling and drops download and cover callbacks
     * that arrive afterwards. The player, cover bitmap and surface are then freed.
     */
    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (coverView != null) {
            coverView.recycle();
            coverView = null;
        }
        if (playButton != null) {
            playButton = null;
        }
        if (loadingIcon != null) {
            loadingIcon = null;
        }
        if (loadingContainer != null) {
            loadingContainer = null;
        }
        if (videoSurface != null) {
            videoSurface.release();
            videoSurface = null;
        }
        if (textureView != null) {
            textureView = null;
        }
        if (videoPath != null) {
            videoPath = null;
        }
        if (titleShowingListener != null) {
            titleShowingListener = null;
        }
        if (timelineInfo != null) {
            timelineInfo = null;
        }
        if (videoUrl != null) {
            videoUrl = null;
        }
        if (saveDirectory != null) {
            saveDirectory = null;
        }
        if (fileName != null) {
            fileName = null;
        }

    }

    /**
     * Rewinds and pauses only a playing player, but shows the play controls in every case.
     */
    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.seekTo(0);
            mediaPlayer.pause();
            addFlag(FLAG_PAUSED);
        }
        notifyTitleShow().hideLoadingIcon().showPlayButton().showLoadingContainer();

    }

    public void stop() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.seekTo(0);
            mediaPlayer.pause();
            addFlag(FLAG_PAUSED);
        }
        // Unlike pause(), stop() also sets FLAG_COMPLETED, so a player prepared afterwards waits
        // for a tap instead of starting.
        addFlag(FLAG_COMPLETED);
        notifyTitleShow().hideLoadingIcon().showPlayButton().showLoadingContainer();

    }


    public void addFlag(int flag) {
        stateMachine |= flag;
    }

    public void clearFlag(int flag) {
        stateMachine &= ~flag;
    }

    /**
     * True only when every bit of the argument is set; each FLAG_* constant is a single bit, so
     * this tests one flag.
     */
    public boolean hasFlag(int flag) {
        return (stateMachine & flag) == flag;
    }

    /**
     * These helpers return this so calls chain; the null checks make them no-ops once release()
     * has cleared the views, and hiding uses INVISIBLE so layout space is kept.
     */
    private VideoPlayerView hidePlayButton() {
        if (playButton != null && playButton.getVisibility() == View.VISIBLE) {
            playButton.setVisibility(INVISIBLE);
        }
        return this;
    }

    private VideoPlayerView showPlayButton() {
        if (playButton != null && playButton.getVisibility() != View.VISIBLE) {
            playButton.setVisibility(VISIBLE);
        }
        return this;
    }

    private VideoPlayerView hideLoadingContainer() {
        if (loadingContainer != null && loadingContainer.getVisibility() == View.VISIBLE) {
            loadingContainer.setVisibility(INVISIBLE);
        }
        return this;
    }

    private VideoPlayerView showLoadingContainer() {
        if (loadingContainer != null && (loadingContainer.getVisibility() != View.VISIBLE)) {
            loadingContainer.setVisibility(VISIBLE);
        }
        return this;
    }

    /**
     * The rotating animation starts only when the icon was not already visible, so repeated calls
     * do not restart it.
     */
    private VideoPlayerView showLoadingIcon() {
        if (loadingIcon != null && loadingIcon.getVisibility() != View.VISIBLE) {
            loadingIcon.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(MainActivity.instance, R.anim.cloudalbum_rotating);
            loadingIcon.startAnimation(animation);
        }
        return this;
    }

    /**
     * A started animation is cleared before hiding, since a running view animation can keep
     * drawing the icon after it is made invisible.
     */
    private VideoPlayerView hideLoadingIcon() {
        if (loadingIcon != null && loadingIcon.getVisibility() == View.VISIBLE) {
            Animation animation = loadingIcon.getAnimation();
            if (animation != null && animation.hasStarted()) {
                loadingIcon.clearAnimation();
            }
            loadingIcon.setVisibility(View.INVISIBLE);
        }
        return this;
    }

    /**
     * Forwards to the listener's onPageSelected; the listener is null after release().
     */
    private VideoPlayerView notifyTitleShow() {
        if (titleShowingListener != null) {
            titleShowingListener.onPageSelected();
        }
        return this;
    }

    /**
     * Forwards to the listener's onVideoStarted, and is called before each switch to playback or
     * loading.
     */
    private VideoPlayerView notifyTitleHide() {
        if (titleShowingListener != null) {
            titleShowingListener.onVideoStarted();
        }
        return this;
    }

    /**
     * Hidden on player errors so the next start goes through showTexture again.
     */
    private VideoPlayerView hideTexture() {
        if (textureView != null && textureView.getVisibility() == View.VISIBLE) {
            textureView.setVisibility(View.INVISIBLE);
        }
        return this;
    }
}
