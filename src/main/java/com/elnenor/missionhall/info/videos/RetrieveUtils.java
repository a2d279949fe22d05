package com.elnenor.missionhall.info.videos;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.elnenor.missionhall.info.video_info.WebViewManager;

/**
 * Takes a video's first frame off the main thread and shows it as the player's cover; the listener
 * learns whether the video is wider than high.
 */
public class RetrieveUtils {

    private final IVideoFrame listener;
    private final String videoUrl;
    private final ImageView cover;

    public RetrieveUtils(IVideoFrame listener, String videoUrl, ImageView cover) {
        this.listener = listener;
        this.videoUrl = videoUrl;
        this.cover = cover;
    }

    public void retrieveFrame() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap frame = null;
                try {
                    frame = WebViewManager.retrieveVideoFrame(videoUrl);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                final Bitmap result = frame;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            cover.setImageBitmap(result);
                        }
                        if (listener != null) {
                            listener.onVideoFrame(result != null && result.getWidth() > result.getHeight());
                        }
                    }
                });
            }
        }).start();
    }
}
