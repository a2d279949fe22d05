/*
 * Plays one video URL passed in the launching intent. Its cover image is the static first frame
 * cached by WebViewManager, or, when that is null, a frame that RetrieveUtils fetches into the
 * controller's image view. When the URL extra is missing or empty it shows a short error toast and
 * closes. It registers on the default EventBus so another screen can close it by posting the
 * finish_video string, and unregisters in onDestroy. NiceVideoPlayerManager releases playback on
 * stop and gets the first chance to handle the back key.
 */
package com.elnenor.missionhall.info.video_info;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.elnenor.hzbeautycommonlib.Statistics.MHStatistics.SensorsStatistics;
import com.elnenor.missionhall.Constant.KeyConstant;
import com.elnenor.missionhall.R;
import com.elnenor.missionhall.info.videos.IVideoFrame;
import com.elnenor.missionhall.info.videos.NiceVideoPlayer;
import com.elnenor.missionhall.info.videos.NiceVideoPlayerManager;
import com.elnenor.missionhall.info.videos.RetrieveUtils;
import com.elnenor.missionhall.info.videos.TxVideoPlayerController;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class VideoPlayerActivity extends AppCompatActivity {
    private NiceVideoPlayer videoPlayer;
    private String videoUrl;
    private static final String TAG = "VideoPlayerActivity";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_video_player);

        // finish() does not return, so the EventBus registration below still runs on this branch.
        // That keeps it paired with the unregister in onDestroy.
        if (getIntent() == null || TextUtils.isEmpty(getIntent().getStringExtra(KeyConstant.video_url_info))) {
            Toast.makeText(this, "数据异常，请稍后再试", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            videoUrl = getIntent().getStringExtra(KeyConstant.video_url_info);
            videoPlayer = (NiceVideoPlayer) findViewById(R.id.nice_video_player);
            videoPlayer.setPlayerType(222);
            videoPlayer.setUp(videoUrl, null);
            TxVideoPlayerController controller = new TxVideoPlayerController(this);
            videoPlayer.setController(controller);
            // WebViewManager's frame task fills the static firstFrame once the page reports its
            // video URL, so reusing it avoids decoding the video again. It is null if that task
            // failed or has not finished, or after the info screen cleared it.
            if (WebViewManager.firstFrame != null) {
                controller.imageView().setImageBitmap(WebViewManager.firstFrame);
            } else {
                IVideoFrame iVideoFrame = new IVideoFrame() {
                    @Override
                    public void onVideoFrame(boolean isSupportLandVideo) {

                    }
                };
                RetrieveUtils retrieveUtils = new RetrieveUtils(iVideoFrame, videoUrl, controller.imageView());
                retrieveUtils.retrieveFrame();
            }

            SensorsStatistics.trackScreenView("P210_B01_M85_P04_L12");
        }

        EventBus.getDefault().register(this);
    }

    /**
     * Receives every String posted on the default bus. Only the finish_video value closes this
     * screen; other strings are ignored.
     */
    @Subscribe
    public void onMessageReceived(String message) {
        if (TextUtils.equals(message, KeyConstant.finish_video)) {
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releasing here rather than in onDestroy stops playback as soon as the screen is hidden.
        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
    }

    @Override
    public void onBackPressed() {
        // The manager returns true when it handled the key itself. Only otherwise does the
        // activity take the default back action.
        if (NiceVideoPlayerManager.instance().onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        SensorsStatistics.trackElementClick("P210_B01_M85_P04_L12_F02");
    }
}
