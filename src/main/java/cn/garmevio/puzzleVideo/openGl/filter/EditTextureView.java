/*
 * A GL view that plays the user's video clip through EditFilterRenderer. setEditInfo installs the
 * renderer. Once the renderer reports its SurfaceTexture, a MediaPlayer is pointed at a Surface on
 * it, and each new frame requests a render, because the view draws only on request. After
 * preparation, a timer seeks back to the clip start once per clip duration, so only that span
 * loops. release tears down the timer, audio focus, player and surface in that order.
 */
package cn.garmevio.puzzleVideo.openGl.filter;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import cn.garmevio.puzzleVideo.info.UserVideoInfo;
import cn.garmevio.puzzleVideo.openGl.BaseSurfaceView;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class EditTextureView extends BaseSurfaceView implements AudioManager.OnAudioFocusChangeListener {
    private Context context;
    private MediaPlayer mediaPlayer;
    private UserVideoInfo videoInfo;
    /**
     * Stays true until the first SurfaceTexture arrives. Later arrivals only move the player to a
     * Surface on the new texture.
     */
    private boolean firstLoad = true;
    private Surface surface;

    private EditFilterRenderer renderer;
    private PlayerCallBack playerCallBack;

    private Timer progressTimer;
    private TimerTask progressTask;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private AudioManager audioManager;
    private boolean wasMusicActive;

    public EditTextureView(Context context) {
        super(context);
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mediaPlayer = new MediaPlayer();
    }

    /**
     * Also creates the renderer; refreshFilter and refreshAlpha do nothing until this has run.
     */
    public void setEditInfo(UserVideoInfo videoInfo) {
        this.videoInfo = videoInfo;
        initRenderer();
    }
    public void setPlayerCallBack(PlayerCallBack callBack) {
        this.playerCallBack = callBack;
    }

    /**
     * Rebuilds the filter textures from the current videoInfo.filterInfo, whereas refreshAlpha
     * only updates the final alpha.
     */
    public void refreshFilter() {
        if (renderer != null) {
            renderer.setFilterInfo(videoInfo.filterInfo);
            renderer.applyFilterInfo();
        }
    }
    public void refreshAlpha() {
        if (renderer != null) {
            renderer.setFilterInfo(videoInfo.filterInfo);
            renderer.updateAlpha();
        }
    }

    @Override
    protected void initRenderer() {
        renderer = new EditFilterRenderer(context);
        renderer.setFilterInfo(videoInfo.filterInfo);
        renderer.setCallBack(new EditRendererCallBack() {

            @Override
            public void onSurfaceReady(final SurfaceTexture surfaceTexture) {
                surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                    @Override
                    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                        // With RENDERMODE_WHEN_DIRTY set below, this request is what gets each
                        // decoded frame drawn.
                        requestRender();
                    }
                });

                if (firstLoad) {
                    firstLoad = false;
                    try {
                        mediaPlayer.setDataSource(videoInfo.videoPath);
                        mediaPlayer.setLooping(true);
                        surface = new Surface(surfaceTexture);
                        mediaPlayer.setSurface(surface);
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer player) {
                                requestAudioFocus();
                                mediaPlayer.start();
                                startProgressTimer();
                                if (null != playerCallBack) {
                                    playerCallBack.onPlayStart();
                                }
                            }
                        });
                        mediaPlayer.prepareAsync();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // The new surface is attached before the old one is released, so the player
                    // switches outputs before the old one goes away.
                    Surface oldSurface = surface;
                    surface = new Surface(surfaceTexture);
                    mediaPlayer.setSurface(surface);
                    if (oldSurface != null) {
                        oldSurface.release();
                    }
                }
            }
        });
        setRenderer(renderer);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Called from onPrepared. The timer thread posts each seek to the main handler, so seekTo runs
     * on the main thread. For example, clipStartPos 2000 and duration 5000 seek to 2000 ms at once
     * and again every 5000 ms. Timer rejects a duration of zero or less.
     */
    private void startProgressTimer() {
        if (progressTimer == null) {
            progressTimer = new Timer();
        }
        if (progressTask == null) {
            progressTask = new TimerTask() {
                @Override
                public void run() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            seekTo(videoInfo.clipStartPos);
                        }
                    });
                }
            };
        }
        if (progressTimer != null) {
            progressTimer.schedule(progressTask, 0, videoInfo.duration);
        }
    }

    public void seekTo(int pos) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(pos);
        }
    }


    @Override
    public void onAudioFocusChange(int focusChange) {

    }

    @Override
    protected void initEglContext() {
        setEGLContextClientVersion(2);
    }

    /**
     * Focus is requested only when other music is already playing. wasMusicActive records that, so
     * abandonAudioFocus gives up only focus that was requested.
     */
    private void requestAudioFocus() {
        wasMusicActive = audioManager.isMusicActive();
        if (wasMusicActive) {
            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
    }

    private void abandonAudioFocus() {
        if (wasMusicActive && audioManager != null) {
            audioManager.abandonAudioFocus(this);
        }
        wasMusicActive = false;
    }

    /**
     * Pauses the base view and then the player; resumePlayback restarts both.
     */
    public void pausePlayback() {
        super.onPause();
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    public void resumePlayback() {
        super.onResume();
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    /**
     * Seeks already posted by the timer are removed before the timer is cancelled. pause and stop
     * can throw IllegalStateException depending on the player's state; the exception is caught so
     * that release still runs.
     */
    public void release() {
        mainHandler.removeCallbacksAndMessages(null);
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
        abandonAudioFocus();
        if (mediaPlayer != null) {
            try {
                mediaPlayer.pause();
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
            if (null != playerCallBack) {
                playerCallBack.onPlayEnd();
            }
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

}
