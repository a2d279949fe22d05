/*
 * Plays one video file in a loop through a MediaPlayer drawing onto a SurfaceView. The constructor
 * builds the player and the surface. setDataSource sets the path and looping, attaches the
 * listeners, then prepares synchronously, and the prepared callback starts playback. The display
 * is bound when the surface is created. Tapping the surface releases the player and then notifies
 * the click listener. stop and resetPlayer serve as pause and resume: stop halts the player, and
 * resetPlayer resets it and prepares the same item again. Prepared, completed and error events
 * reach the OnVideoListener as the MSG_ codes.
 */
package cn.garmevio.photopicker.previewviewpager;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import cn.garmevio.photopicker.info.CameraInfo;

import java.io.IOException;

/**
 * MediaPlayer 播放视频的基本界面
 * */
public class VideoPreViewSurface extends RelativeLayout {

    /**
     * The values passed as the msg argument of OnVideoListener.onVideoEvent.
     */
    public static final int MSG_PREPARED = 25890;
    public static final int MSG_COMPLETED = 25891;
    public static final int MSG_ERROR = 25892;

    private CameraInfo cameraInfo;
    private Context context;
    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private RelativeLayout.LayoutParams layoutParams;
    private OnVideoSurfaceClickListener surfaceClickListener;
    private SurfaceView surfaceView;
    private OnVideoListener videoListener;

    private boolean completed = false;

    public VideoPreViewSurface(Context context,OnVideoListener listener) {
        super(context);
        this.context = context;
        this.videoListener = listener;
        initViews();
    }


    /*提供向上层提供的设置视频的接口*/
    public void setDataSource(CameraInfo cameraInfo)
    {
        this.cameraInfo = cameraInfo;
        try {
                // IOException and IllegalStateException are only printed; the player then stays
                // unprepared and playback never starts.
                mediaPlayer.setDataSource(cameraInfo.getPath());
                mediaPlayer.setLooping(true);
                // Listeners are attached before prepare, so they are registered before the player
                // reaches the prepared state.
                attachListeners();
                mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private void attachListeners()
    {
        mediaPlayer.setOnPreparedListener(preparedListener);
        mediaPlayer.setOnCompletionListener(completionListener);
        mediaPlayer.setOnErrorListener(errorListener);
        mediaPlayer.setOnInfoListener(infoListener);
        mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
        mediaPlayer.setOnVideoSizeChangedListener(videoSizeChangedListener);
    }
    public void setOnVideoSurfaceClickListener(OnVideoSurfaceClickListener listener)
    {
        if(listener!=null)
        this.surfaceClickListener = listener;
    }

    private void initViews()
    {
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setBackgroundColor(Color.rgb(118, 100, 100));
        addView(relativeLayout, layoutParams);

        // One player per view; it is created before the surface so the surface callback can bind
        // to it.
        mediaPlayer = new MediaPlayer();

        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        layoutParams.addRule(CENTER_IN_PARENT);

        surfaceView =new SurfaceView(context);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The display can be bound only once the surface exists, which may be after
                // setDataSource has already run.
                mediaPlayer.setDisplay(surfaceHolder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

            }
        });
        surfaceView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The player is released before the listener is told, so it is already freed when
                // the dialog is dismissed.
                VideoPreViewSurface.this.release();
                surfaceClickListener.onVideoSurfaceClick();
            }
        });
        relativeLayout.addView(surfaceView, layoutParams);

    }



    public void release()
    {
        if(mediaPlayer!=null)
        {
            try {
                // pause and stop throw IllegalStateException in states that do not allow them, for
                // example before prepare; release still runs after the catch.
                mediaPlayer.pause();
                mediaPlayer.stop();
            }catch(IllegalStateException e){
                e.printStackTrace();
            }
            mediaPlayer.release();
        }
    }

    /**
     * Unlike release, this keeps the player object, so resetPlayer can reuse it.
     */
    public void stop()
    {
        if(mediaPlayer!=null)
        {
            try {
                mediaPlayer.pause();
                mediaPlayer.stop();
            }catch(IllegalStateException e){
                e.printStackTrace();
            }
        }
    }

    public void resetPlayer()
    {
        try{
            if(mediaPlayer!=null)
            {
                // reset returns the player to idle, and setDataSource prepares it again;
                // onPrepared then restarts playback from the beginning. If setDataSource was never
                // called, cameraInfo is null, and the NullPointerException from getPath is caught
                // by the catch below.
                mediaPlayer.reset();
                setDataSource(cameraInfo);
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        public void onPrepared(MediaPlayer mp)
        {
            if(videoListener!=null)
            {
                videoListener.onVideoEvent(MSG_PREPARED,"MediaPlayer is begining");
            }
            // The surface background is cleared before start, so the video frames are not covered.
            surfaceView.setBackgroundDrawable(null);
            mediaPlayer.start();
        }
    };

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mp)
        {
            if(videoListener!=null)
                videoListener.onVideoEvent(MSG_COMPLETED,"MediaPlayer is onCompletion");
            completed = true;
            try {
                // Seeks to the end and pauses, so the last frame stays on screen.
                mp.seekTo(mp.getDuration());
                mp.pause();
            }catch(IllegalStateException e){
                e.printStackTrace();
            }
        }
    };
    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Only MEDIA_ERROR_UNKNOWN and MEDIA_ERROR_SERVER_DIED are reported. Returning false
            // makes MediaPlayer call the completion listener next.
            switch (what) {
                case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                    if(videoListener!=null)
                        videoListener.onVideoEvent(MSG_ERROR,"MediaPlayer is onFail");
                    break;
                case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                    if(videoListener!=null)
                        videoListener.onVideoEvent(MSG_ERROR,"MediaPlayer is onFail");
                    break;
            }
            return false;
        }
    };
    private MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            switch(what)
            {
            }
            // Returning false marks the info as not handled.
            return false;
        }
    };
    private MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {

        }
    };
    private MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        }
    };

    /**
     * Receives one of the MSG_ codes with a text description.
     */
    public interface OnVideoListener{
        void onVideoEvent(int msg,String info);
    }
}
