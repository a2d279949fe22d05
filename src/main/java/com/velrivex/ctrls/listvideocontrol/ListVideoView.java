/*
 * Plays a looping video inside a RelativeLayout, with a poster image, a center preview badge, a
 * spinning loading icon and a countdown label with a sound toggle. Playback starts only after
 * addTextureView inserts a TextureView. When its SurfaceTexture becomes available, surfaceReady is
 * set and play() builds a new MediaPlayer that reads through a local HttpProxyCacheServer URL,
 * then registers the prepare, completion, error and info listeners. The playing and surfaceReady
 * flags gate play(). Pause, reset and surface destruction stop the player and show the poster and
 * badge again.
 */
package com.velrivex.ctrls.listvideocontrol;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.velrivex.utils.Utils;
import com.danikula.videocache.HttpProxyCacheServer;
import com.danikula.videocache.file.FileNameGenerator;
import com.garnefen.circle.Constant;

import java.io.File;
import java.text.DecimalFormat;
import java.text.Format;
import java.util.ArrayList;

public class ListVideoView extends RelativeLayout implements TextureView.SurfaceTextureListener {
    Context context;
    String path;
    String firstFrameUrl;
    ImageView firstFrameView;
    /**
     * Scratch params reused while building and re-laying out children; each assignment replaces
     * the previous object.
     */
    RelativeLayout.LayoutParams layoutParams;
    LinearLayout.LayoutParams linearParams;
    LinearLayout voiceLayout;
    ImageView voiceIcon;
    TextView timeText;
    ImageView loadingIcon;
    private ImageView previewIcon;
    TextureView textureView;
    Surface surface;
    MediaPlayer mediaPlayer;
    /**
     * Rebuilt on every preparePlayer call, and the old one is shut down first, so at most one
     * proxy is held by this view at a time.
     */
    HttpProxyCacheServer proxy;

    int duration;//总时长(毫秒)
    int matchParent = ViewGroup.LayoutParams.MATCH_PARENT;
    int wrapContent = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * Written by pause() from the player's current position.
     */
    int savedPosition = 0;//当前位置(毫秒)
    boolean loading;
    boolean playing = false;
    boolean surfaceReady = false;//surface是否就绪
    boolean muted = false;

    /**
     * Both Handlers bind to the looper of the thread that constructs the view, so the countdown
     * and spinner runnables run there.
     */
    Handler timerHandler = new Handler();
    Handler loadingHandler = new Handler();
    /**
     * Pads to two digits, so 5 formats as "05" and the label reads like "01:05".
     */
    Format timeFormat = new DecimalFormat("00");
    int seconds = 0;
    int minutes = 0;
    /**
     * Counts the label down by one second per tick; it reposts itself every 1000 ms until another
     * path removes it.
     */
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            --seconds;
            // Borrows from minutes on underflow, e.g. 01:00 becomes 00:59. At 00:00 it stays at
            // 00:00 and keeps reposting.
            if (seconds < 0) {
                seconds = 0;
                timerHandler.removeCallbacks(timerRunnable);
                if (minutes > 0) {
                    --minutes;
                    seconds = 59;
                }
            }
            String time = timeFormat.format(minutes) + ":" + timeFormat.format(seconds);
            timeText.setText(time);
            timerHandler.postDelayed(timerRunnable, 1000);
        }
    };
    /**
     * Resolved once, when the field is initialised; the proxy cache and the .download cleanup both
     * use this directory.
     */
    String cacheDir = Utils.getExternalStoragePath() + Constant.localPageVideoCacheDir;

    public ListVideoView(Context context) {
        super(context);
        this.context = context;
        initViews(context);
    }

    /**
     * Children stack in add order, so firstFrameView, which fills the view and is added after
     * voiceLayout, draws over it until hidden. textureView is later inserted at index 0, beneath
     * every other child.
     */
    private void initViews(Context context) {
        setBackgroundColor(Color.BLACK);
        //voice
        voiceLayout = new LinearLayout(context);
        voiceLayout.setVisibility(View.INVISIBLE);
        layoutParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        addView(voiceLayout, layoutParams);
        voiceIcon = new ImageView(context);
        linearParams = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        linearParams.leftMargin = Utils.scaleDp(10);
        voiceIcon.setBackgroundResource(R.drawable.voice_on_icon);
        voiceLayout.addView(voiceIcon, linearParams);
        timeText = new TextView(context);
        linearParams = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        linearParams.leftMargin = Utils.scaleDp(2);
        linearParams.gravity = Gravity.CENTER_VERTICAL;
        timeText.setTextColor(Color.WHITE);
        timeText.setGravity(Gravity.CENTER);
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        timeText.setShadowLayer(10, 0, 0, 0x70000000);
        voiceLayout.addView(timeText, linearParams);
        //first frame
        firstFrameView = new ImageView(context);
        // This id is the anchor for the ALIGN_TOP and ALIGN_LEFT rules added later to voiceLayout
        // and loadingIcon.
        firstFrameView.setId(R.id.autoplay_firstframe);
        firstFrameView.setScaleType(ImageView.ScaleType.FIT_XY);
        layoutParams = new RelativeLayout.LayoutParams(matchParent, matchParent);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(firstFrameView, layoutParams);
        //loading
        loadingIcon = new ImageView(context);
        loadingIcon.setVisibility(View.INVISIBLE);
        loadingIcon.setImageResource(R.drawable.video_loading_icon);
        layoutParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        layoutParams.topMargin = Utils.scaleDp(20);
        layoutParams.leftMargin = Utils.scaleDp(20);
        addView(loadingIcon, layoutParams);
        //preview
        previewIcon = new ImageView(context);
        layoutParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        previewIcon.setImageResource(R.drawable.preview_video_icon);
        addView(previewIcon, layoutParams);
        // surfaceReady is false here, so only the badge is hidden and the poster stays visible.
        hidePreview();
    }

    public boolean hasTextureView() {
        return textureView != null;
    }

    /**
     * Does nothing unless the view is visible, has no TextureView yet, and both Utils network
     * checks return true. Playback continues from onSurfaceTextureAvailable once the new view gets
     * its surface.
     */
    public void addTextureView() {
        if (getVisibility() == View.VISIBLE) {
            if (textureView == null && isNetworkAvailable()) {
                Log.i("addTextureView", "addTextureView");
                textureView = new TextureView(context);
                textureView.setSurfaceTextureListener(this);
                // Index 0 keeps the video below the poster, badge, spinner and voice controls.
                addView(textureView, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));
            }
        }
    }

    /**
     * Clears the reference even when no view was attached, so hasTextureView() reports false
     * afterwards and addTextureView can add a new one.
     */
    public void removeTextureView() {
        if (textureView != null) {
            Log.i("addTextureView", "removeTextureView");
            Log.i("addTextureView", "--------------------");
            removeView(textureView);
        }
        textureView = null;
    }

    /**
     * Builds the starting label from duration in ms. Example: 75400 rounds to 75 s, 75 % 60 = 15,
     * which is over 10 so becomes 14, and minutes = 1, giving "01:14". For 60500: rounds to 61, %
     * 60 = 1, raised to 2, giving "01:02".
     */
    private void updateTime() {
        seconds = Math.round(duration * 1.0f / 1000);
        seconds = seconds % 60;
        if (seconds > 10) {
            seconds -= 1;
        }
        if (seconds < 2) {
            seconds += 1;
        }
        minutes = duration / 60000;
        timeText.setText(timeFormat.format(minutes) + ":" + timeFormat.format(seconds));
    }

    private boolean isNetworkAvailable() {
        return Utils.isNetworkAvailable(getContext()) && Utils.isWifiConnected();
    }

    /**
     * Must run after preparePlayer, because it dereferences mediaPlayer. prepareAsync has already
     * been called, and the prepared callback is delivered through the player's event handler, so
     * it can only run after play() returns and these listeners are registered.
     */
    private void setListeners() {
        //mute
        voiceIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Applies the volume tied to the current flag and then flips it, so successive
                // clicks alternate between the two branches.
                if (muted) {
                    voiceIcon.setBackgroundResource(R.drawable.voice_off_icon);
                    if (mediaPlayer != null) mediaPlayer.setVolume(0, 0);
                } else {
                    voiceIcon.setBackgroundResource(R.drawable.voice_on_icon);
                    if (mediaPlayer != null) mediaPlayer.setVolume(1, 1);
                }
                muted = !muted;
            }
        });
        //prepared
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                try {
                    startPlayback();
                    showVoiceLayout();
                    // Below 18 no info listener is registered, so prepare completion is the only
                    // place the badge is hidden; the poster stays hidden-or-shown by surfaceReady
                    // as usual.
                    if (Build.VERSION.SDK_INT < 18) {
                        hidePreview();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        //completion
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Restarting on completion loops the clip and resets the countdown to the full
                // duration through startPlayback.
                startPlayback();
            }
        });
        //error
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                // Removes partial .download files from the cache directory, then clears playing so
                // the guard in play() lets a new player and proxy be built. Returning true marks
                // the error as handled, so the completion listener is not called for it.
                deleteDownloadFiles(cacheDir);
                playing = false;
                play();
                return true;
            }
        });
        if (Build.VERSION.SDK_INT >= 18) {
            //rendering start and buffering states
            mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
                    switch (i) {
                        case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START://3
                            hidePreview();
                            hideLoading();
                            voiceLayout.setVisibility(View.VISIBLE);
                            Log.i("setOnInfoListener", "开始播放");
                            break;
                        // While buffering, the countdown is stopped and the voice controls hidden.
                        // Buffering end restarts the countdown after 500 ms.
                        case MediaPlayer.MEDIA_INFO_BUFFERING_START://701
                            showLoading();
                            previewIcon.setVisibility(View.GONE);
                            timerHandler.removeCallbacks(timerRunnable);
                            voiceLayout.setVisibility(View.INVISIBLE);
                            Log.i("setOnInfoListener", "正在缓冲。。。");
                            break;
                        case MediaPlayer.MEDIA_INFO_BUFFERING_END://702
                            hidePreview();
                            hideLoading();
                            Log.i("setOnInfoListener", "缓冲完成");
                            voiceLayout.setVisibility(View.VISIBLE);
                            timerHandler.postDelayed(timerRunnable, 500);
                            break;
                    }
                    // Returning false leaves the info event unconsumed.
                    return false;
                }
            });
        }
    }

    /**
     * Called from both the prepared and completion callbacks; reads getDuration each time, so the
     * label restarts from the full length on every loop.
     */
    private void startPlayback() {
        mediaPlayer.start();
        previewIcon.setVisibility(View.GONE);
        if (muted) {
            voiceIcon.setBackgroundResource(R.drawable.voice_on_icon);
            mediaPlayer.setVolume(1, 1);
        } else {
            voiceIcon.setBackgroundResource(R.drawable.voice_off_icon);
            mediaPlayer.setVolume(0, 0);
        }
        duration = mediaPlayer.getDuration();
        updateTime();
        // Removing before reposting keeps a single countdown runnable queued, even when a loop
        // restart arrives while one is pending.
        timerHandler.removeCallbacks(timerRunnable);
        timerHandler.postDelayed(timerRunnable, 1000);
    }

    /**
     * Re-anchors the controls to the top of the poster with a 10 dp margin each time playback is
     * prepared.
     */
    private void showVoiceLayout() {
        voiceLayout.setVisibility(View.VISIBLE);
        layoutParams = (RelativeLayout.LayoutParams) voiceLayout.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.autoplay_firstframe);
        layoutParams.topMargin = Utils.scaleDp(10);
        voiceLayout.setLayoutParams(layoutParams);
    }

    private void layoutLoadingIcon() {
        layoutParams = (RelativeLayout.LayoutParams) loadingIcon.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.autoplay_firstframe);
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.autoplay_firstframe);
        layoutParams.topMargin = Utils.scaleDp(20);
        layoutParams.leftMargin = Utils.scaleDp(20);
        loadingIcon.setLayoutParams(layoutParams);
    }

    /**
     * Shows the spinner only while a play attempt is in progress and it is not already shown. Any
     * earlier delayed start is cleared so only one animation gets scheduled.
     */
    private void showLoading() {
        if (!loading && playing) {
            loading = true;
            loadingIcon.setVisibility(View.VISIBLE);
            loadingIcon.clearAnimation();
            loadingHandler.removeCallbacksAndMessages(null);
            loadingHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // One full turn about the icon's center per second, repeated with constant
                    // speed until hideLoading clears it.
                    RotateAnimation rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                    rotateAnimation.setDuration(1000);// 设置动画持续时长
                    rotateAnimation.setRepeatCount(Animation.INFINITE);
                    rotateAnimation.setInterpolator(new LinearInterpolator());
                    loadingIcon.startAnimation(rotateAnimation);
                }
            }, 50);
        }
    }

    private void hideLoading() {
        loading = false;
        loadingIcon.setVisibility(View.GONE);
        loadingIcon.clearAnimation();
    }

    /**
     * The poster is hidden only once a surface exists, so before that the area shows the image
     * rather than an empty texture.
     */
    private void hidePreview() {
        previewIcon.setVisibility(View.GONE);
        if (surfaceReady) {
            firstFrameView.setVisibility(View.GONE);
        }
    }

    public void setFirstFrame(String firstFrameUrl) {
        this.firstFrameUrl = firstFrameUrl;
        loadFirstFrame();
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
        Log.i("SurfaceTexture", "onSurfaceTextureAvailable");
        surface = new Surface(surfaceTexture);
        surfaceReady = true;
        play();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {
        Log.i("SurfaceTexture", "onSurfaceTextureSizeChanged");
    }

    /**
     * Releases the Surface, resets the mute flag and shows the poster and badge before stopping
     * the player. Returning true lets the TextureView release the SurfaceTexture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        Log.i("SurfaceTexture", "onSurfaceTextureDestroyed");
        if (surface != null) {
            surface.release();
        }
        surface = null;
        muted = false;
        surfaceReady = false;
        firstFrameView.setVisibility(View.VISIBLE);
        previewIcon.setVisibility(View.VISIBLE);
        try {
            stopPlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    /**
     * Each call builds a new server rooted at cacheDir with a 1024*1024*1024 byte limit and names
     * cached files through MyFileNameGenerator.
     */
    private HttpProxyCacheServer getProxy() {
        return new HttpProxyCacheServer.Builder(context)
                .fileNameGenerator(new MyFileNameGenerator())
                .maxCacheSize(1024 * 1024 * 1024)
                .cacheDirectory(new File(cacheDir))
                .build();
    }

    class MyFileNameGenerator implements FileNameGenerator {
        @Override
        public String generate(String url) {
            // The cache file name depends only on the URL, so the same path maps to the same file
            // across proxy rebuilds.
            return Utils.md5Hex(url) + ".cmp4";
        }
    }

    /**
     * Failures, including a missing directory for which listFiles returns null, are caught here
     * and only printed.
     */
    private void deleteDownloadFiles(String dir) {
        try {
            ArrayList<File> results = new ArrayList<>();
            collectFiles(results, dir);
            for (int fileSize = results.size(), index = 0; index < fileSize; index++) {
                File f = results.get(index);
                if (f.getName().endsWith(".download")) {
                    Log.i("deleteFile", f.getName());
                    f.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects only plain files directly inside dir; subdirectories are not searched.
     */
    private void collectFiles(ArrayList<File> results, String dir) {
        File[] files = new File(dir).listFiles();
        for (int fileSize = files.length, index = 0; index < fileSize; index++) {
            File file = files[index];
            if (file.isFile()) {
                results.add(file);
            }
        }
    }

    /**
     * Does nothing for a null or empty URL. Otherwise it clears the old bitmap and shows the badge
     * before Glide loads the image into the poster, caching on disk.
     */
    private void loadFirstFrame() {
        if (!TextUtils.isEmpty(firstFrameUrl)) {
            firstFrameView.setBackgroundColor(Color.BLACK);
            firstFrameView.setImageBitmap(null);
            previewIcon.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(firstFrameUrl)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(firstFrameView);
        }
    }

    /**
     * The player reads the proxy URL for path rather than path itself, so downloaded bytes land in
     * cacheDir. The surface from the TextureView must already exist. On failure, playing is
     * cleared so a later play() can try again.
     */
    private void preparePlayer() {
        try {
            mediaPlayer = new MediaPlayer();
            if (proxy != null) {
                proxy.shutdown();
            }
            proxy = getProxy();
            String proxyUrl = proxy.getProxyUrl(path);
            mediaPlayer.setDataSource(getContext(), Uri.parse(proxyUrl));
            mediaPlayer.setSurface(surface);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            playing = false;
            hideLoading();
        }
    }

    /**
     * stop can throw IllegalStateException in some player states; catching it lets release still
     * run. Clearing the timer handler drops every pending countdown tick.
     */
    public void stopPlayer() {
        playing = false;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        timerHandler.removeCallbacksAndMessages(null);
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Restores the poster and badge, removes the TextureView, and shuts down the proxy before
     * releasing the player.
     */
    public void pause() {
        timerHandler.removeCallbacks(timerRunnable);
        playing = false;
        firstFrameView.setVisibility(View.VISIBLE);
        previewIcon.setVisibility(View.VISIBLE);
        hideLoading();
        removeTextureView();
        try {
            if (proxy != null) {
                proxy.shutdown();
                proxy = null;
            }
            if (mediaPlayer != null) {
                savedPosition = mediaPlayer.getCurrentPosition();
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Guarded by both flags: a second call while playing, or a call before the surface exists, is
     * ignored. Any leftover player is stopped and released before preparePlayer creates a new one.
     */
    public void play() {
        try {
            if (!playing && surfaceReady) {
                Log.i("SurfaceTexture", "Start");
                playing = true;
                if (mediaPlayer != null) {
                    try {
                        mediaPlayer.stop();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                showLoading();
                previewIcon.setVisibility(View.GONE);
                preparePlayer();
                setListeners();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like pause, but it also blanks the poster bitmap, clears Glide's memory cache and records no
     * position. It does not make the poster or badge visible again.
     */
    public void reset() {
        try {
            timerHandler.removeCallbacks(timerRunnable);
            playing = false;
            firstFrameView.setImageBitmap(null);
            hideLoading();
            removeTextureView();
            Glide.get(getContext()).clearMemory();
            if (proxy != null) {
                proxy.shutdown();
                proxy = null;
            }
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
