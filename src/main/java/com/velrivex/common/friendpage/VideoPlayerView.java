/*
 * Hosts a SurfaceView from an inflated layout and ties one MediaPlayer's life to that surface. The
 * player is created in the constructor, prepared on the surface when the surface appears, and
 * released when it goes away. Preparation reads a fixed local file path and runs on a background
 * thread, off the UI thread.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import cn.garmevio.communitylib.R;

import java.io.IOException;

public class VideoPlayerView extends FrameLayout implements SurfaceHolder.Callback {

    private MediaPlayer player;
    private MediaPlayer playerB;
    private MediaPlayer playerC;
    private MediaPlayer playerD;
    SurfaceHolder surfaceHolder;
    //视频路径
    private String videoPath1 = "/storage/emulated/0/DCIM/Camera/VID_20170224_143738.mp4";
    private String videoPath2 = "/storage/emulated/0/DCIM/Camera/VID_20170224_143945.mp4";
    private String videoPath3 = "/storage/emulated/0/DCIM/Camera/VID_20170224_143956.mp4";
    private String videoPath4 = "/storage/emulated/0/DCIM/Camera/VID_20170224_144005.mp4";

    private SurfaceView surfaceView;
    private SurfaceView extraSurfaceA;
    private SurfaceView extraSurfaceB;
    private SurfaceView extraSurfaceC;
    private LayoutInflater inflater;

    private Handler handler = new Handler();

    public VideoPlayerView(Context context) {
        this(context, null);
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    /**
     * The layout is inflated without a parent and added so it fills this view. The holder callback
     * registered below is what drives the player.
     */
    private void initView(Context context) {
        FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        inflater = LayoutInflater.from(context);
        View videoPlayerView = inflater.inflate(R.layout.activity_videoplayer, null);
        surfaceView = (SurfaceView) videoPlayerView.findViewById(R.id.sv);
        addView(videoPlayerView, fp);

        //实例化播放器
        player = new MediaPlayer();

        // The stream type is set before any data source is given, since MediaPlayer applies it at
        // prepare time.
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);

        //为SurfaceHolder添加回调
        surfaceHolder = surfaceView.getHolder();

        surfaceHolder.addCallback(this);

        //准备完成
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
            }
        });
    }


    //SurfaceHolder被修改的时候回调
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    //SurfaceHolder被创建的时候调用
    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        // player is null after surfaceDestroyed, so a returning surface gets a fresh player with
        // the same audio stream.
        if (player == null) {
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
        // The thread works on this local reference, so it keeps its instance even if the field is
        // cleared meanwhile.
        final MediaPlayer mp = player;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    mp.setDataSource(videoPath1);

                    mp.setDisplay(holder);

                    // prepare() blocks until the file is ready, which is why this runs on a
                    // separate thread. An IllegalStateException is only logged.
                    mp.prepare();
                } catch (IOException e) {
                    // If an I/O error occurs, the player is released; a new one is created when
                    // the surface is next created.
                    mp.release();
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }).start();


    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releasing the player and clearing the field lets the next surfaceCreated build a new
        // player.
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
