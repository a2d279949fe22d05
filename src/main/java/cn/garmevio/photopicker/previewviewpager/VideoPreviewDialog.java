/*
 * A dialog that plays one VideoInfo on a VideoPreViewSurface over the supplied background
 * drawable. setVideoInfo reads the video size and rotation, sizes the surface to the screen width
 * while keeping the aspect ratio, then adds and prepares it. The surface-click listener is handed
 * to the surface inside setVideoInfo, so it has to be set first. A tap on the container or the
 * surface goes to that listener. dismiss releases the player, and pause and resume map to the
 * surface's stop and resetPlayer.
 */
package cn.garmevio.photopicker.previewviewpager;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.garmevio.jane.R;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.photopicker.info.VideoInfo;

public class VideoPreviewDialog extends Dialog {

    private VideoInfo videoInfo;
    private Context context;
    private RelativeLayout container;
    private VideoPreViewSurface surface;
    private Drawable background;
    private OnVideoSurfaceClickListener surfaceClickListener;

    /**
     * Video events are accepted but ignored here.
     */
    private VideoPreViewSurface.OnVideoListener videoListener = new VideoPreViewSurface.OnVideoListener(){

        @Override
        public void onVideoEvent(int msg, String info) {

        }
    };

    public VideoPreviewDialog(Context context, Drawable background)
    {
        super(context,R.style.video_dialog_style);
        this.context = context;
        this.background = background;

        initViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    public void setOnVideoSurfaceClickListener(OnVideoSurfaceClickListener listener)
    {
        if(listener!=null)
        this.surfaceClickListener = listener;
    }

    public void setVideoInfo(VideoInfo videoInfo)
    {
        // A null VideoInfo leaves the dialog empty, with no surface.
        if(videoInfo!=null)
        {
            this.videoInfo = videoInfo;
            MediaMetadataRetriever m = new MediaMetadataRetriever();
            m.setDataSource(this.videoInfo.getPath());
            // If any of these keys is absent, extractMetadata returns null and the parseInt calls
            // below throw NumberFormatException.
            String h = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);// 获取视频的h 高
            String w = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);// 获取视频的w 宽
            String r = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);//获取视频旋转的角度
            try {
                m.release();
            } catch (Exception e) {
            }

            int width = Integer.parseInt(w);
            int height = Integer.parseInt(h);
            int angle = Integer.parseInt(r);
            //加入角度的计算
            if(angle == 90 || angle == 270){
                int temp = width;
                width = height;
                height = temp;
            }

            // Scales to the screen width. For example, a 1920x1080 video at 0 degrees on a
            // 1080-wide screen gives 1080 / (1920/1080) = 607.
            int videoHeight = (int)(height/((float)width/Utils.getScreenWidth()));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Utils.getScreenWidth(),videoHeight);

            surface = new VideoPreViewSurface(context,videoListener);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            container.addView(surface,layoutParams);

            // The surface prepares and starts right away; the listener is attached afterwards in
            // this call.
            surface.setDataSource(this.videoInfo);
            surface.setOnVideoSurfaceClickListener(surfaceClickListener);
        }
    }

    public void pause()
    {
        if(surface!=null)
            surface.stop();
    }
    public void resume()
    {
        if(surface!=null)
        surface.resetPlayer();
    }

    private void initViews()
    {

        container = new RelativeLayout(context);
        ViewGroup.LayoutParams layoutParams =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        container.setBackgroundDrawable(background);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              if(surfaceClickListener!=null)
                  surfaceClickListener.onVideoSurfaceClick();
            }
        });

        // Zero dim amount leaves the window behind the dialog undarkened; the background drawable
        // is the only backdrop.
        getWindow().setDimAmount(0f);
        getWindow().setWindowAnimations(R.style.video_dialog_anim);
        setContentView(container,layoutParams);
        // Outside taps do not close the dialog; closing goes through the surface-click listener.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void dismiss() {
        // The player is released before the window closes.
        if(surface!=null)
        surface.release();
        super.dismiss();
    }
}
