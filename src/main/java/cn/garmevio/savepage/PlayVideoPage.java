/*
 * Shows a full-width video with a back button on a page-framework page. setEffect creates the
 * GlVdieoView. Once the GL view reports it is created, setEffect hands it the video path and wires
 * playback to start when prepared and restart on completion, so the video loops. The page's pause,
 * resume and close hooks pause, restart and stop the player. The back button routes to the
 * activity's back handling.
 */
package cn.garmevio.savepage;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.puzzleVideo.clipVideo.Gl.GlVdieoView;
import cn.garmevio.puzzleVideo.info.UserVideoInfo;
import cn.garmevio.tianutils.ShareData;

public class PlayVideoPage extends RelativeLayout implements IPage {
    private GlVdieoView videoView;
    private ImageView backButton;

    /**
     * Only sets the background; the video view and back button exist only after setEffect, which
     * is why the lifecycle hooks check videoView for null.
     */
    public PlayVideoPage(Context context) {
        super(context);
        setBackgroundResource(R.drawable.puzzle_bg);
    }

    public void setEffect(final String path,float ratio){
        int screenWidth=ShareData.screenWidth;
        int screenHeight=ShareData.screenHeight;
        // A ratio of exactly 1 gives a square area, screen width by screen width; any other ratio
        // uses the full screen height. Example: on a 1080x1920 screen, ratio 1 gives a centred
        // 1080x1080 area, otherwise 1080x1920.
        int cutHeight=ratio==1?screenWidth:screenHeight;
        LayoutParams lp=new LayoutParams(screenWidth,cutHeight);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoView = new GlVdieoView(getContext());
        videoView.setCreatedListener(new GlVdieoView.CreatedListener() {
            @Override
            public void onCreated() {
                UserVideoInfo videoInfo = new UserVideoInfo();
                videoInfo.videoPath = path;
                videoView.setUserVideoInfo(videoInfo);
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        videoView.startPlayback();
                    }
                });
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Restarting on completion makes playback loop.
                        videoView.startPlayback();
                        Log.d("aaaaa","onCompletion");
                    }
                });
            }
        });
        videoView.setSeekOnTick(true);

        addView(videoView,lp);

        backButton= new ImageView(getContext());
        backButton.setImageResource(R.drawable.preview_back_btn);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the activity's back handling rather than closing the page directly;
                // handleBack returns false, so this page does not intercept it.
                MainActivity.instance.onBackPressed();
            }
        });
        // A 64-unit square pinned top-left, with 32-unit left and 22-unit top margins, all passed
        // through Utils.scaleSize.
        RelativeLayout.LayoutParams backBtnLP=new RelativeLayout.LayoutParams(Utils.scaleSize(64),Utils.scaleSize(64));
        backBtnLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        backBtnLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backBtnLP.setMargins(Utils.scaleSize(32),Utils.scaleSize(22),0,0);
        addView(backButton,backBtnLP);
    }

    @Override
    public void onRestore() {

    }

    @Override
    public void onClose() {
        if(videoView!=null)
            videoView.stop();
    }

    @Override
    public boolean handleBack() {
        return false;
    }

    @Override
    public boolean onActivityStarted() {
        return false;
    }

    @Override
    public boolean onActivityResumed() {
        // Resuming restarts playback with the same call used when the player is prepared.
        if(videoView!=null)
            videoView.startPlayback();
        return false;
    }

    @Override
    public boolean onActivityPaused() {
        if(videoView!=null)
            videoView.pause();
        return false;
    }

    @Override
    public boolean onActivityStopped() {
        return false;
    }

    @Override
    public boolean onActivityDestroyed() {
        return false;
    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
        return false;
    }
}
