package com.elnenor.missionhall.info.videos;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The player's cover and play button; a tap starts the video and hides them, the end of the
 * video or a failure shows them again (a failure with a note).
 */
public class TxVideoPlayerController extends FrameLayout implements View.OnClickListener {

    private final ImageView cover;
    private final TextView playButton;
    private NiceVideoPlayer player;

    public TxVideoPlayerController(Context context) {
        super(context);
        cover = new ImageView(context);
        cover.setScaleType(ImageView.ScaleType.FIT_CENTER);
        cover.setBackgroundColor(0xFF000000);
        addView(cover, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        playButton = new TextView(context);
        playButton.setText("播放");
        playButton.setTextColor(0xFFFFFFFF);
        playButton.setBackgroundColor(0x99000000);
        playButton.setGravity(Gravity.CENTER);
        int size = (int) (64 * getResources().getDisplayMetrics().density);
        addView(playButton, new LayoutParams(size, size, Gravity.CENTER));
        setOnClickListener(this);
    }

    public ImageView imageView() {
        return cover;
    }

    void setPlayer(NiceVideoPlayer player) {
        this.player = player;
    }

    @Override
    public void onClick(View v) {
        if (player != null && cover.getVisibility() == View.VISIBLE) {
            cover.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
            player.start();
        }
    }

    void onPlayCompleted() {
        cover.setVisibility(View.VISIBLE);
        playButton.setText("播放");
        playButton.setVisibility(View.VISIBLE);
    }

    void onPlayFailed() {
        cover.setVisibility(View.VISIBLE);
        playButton.setText("播放失败");
        playButton.setVisibility(View.VISIBLE);
    }
}
