/*
 * Hosts an OpenGL photo surface for one UserVideoInfo while images are processed in batch. setData
 * stores the info and the listener, rescales the source size so the long side is 640 and the short
 * side a multiple of 16, then adds a PPhotoSurfaceView. Back handling follows
 * OpenGLStyleHelper.enableFilter, which the constructor turns off.
 */
package cn.garmevio.puzzleVideo;

import android.content.Context;
import android.widget.RelativeLayout;

import cn.garmevio.jane.R;
import cn.garmevio.pageframework.simplepage.SimpleRelativeLayoutPage;
import cn.garmevio.puzzleVideo.info.UserVideoInfo;
import cn.garmevio.puzzleVideo.openGl.OpenGLStyleHelper;
import cn.garmevio.puzzleVideo.openGl.PPhotoSurfaceView;

/**
 * 批量处理图片（加滤镜）的时候，预览页面
 */

public class PreviewPhotoPage extends SimpleRelativeLayoutPage {
    private Context context;
    private PPhotoSurfaceView surfaceView;
    private GLRequestListener listener;

    /**
     * Each new page switches OpenGLStyleHelper.enableFilter off, and handleBack reads that flag.
     */
    public PreviewPhotoPage(Context context) {
        super(context);
        this.context = context;
        OpenGLStyleHelper.enableFilter=false;
    }

    private UserVideoInfo videoInfo;

    /**
     * The listener is stored before addSurfaceView, which passes it to the surface view.
     */
    public void setData(UserVideoInfo videoInfo, GLRequestListener listener) {
        this.videoInfo = videoInfo;
        this.listener = listener;
        addSurfaceView();

    }

    private void addSurfaceView() {
        if (videoInfo != null) {
            if (videoInfo.type != 39085332) {
                setBackgroundResource(R.drawable.puzzle_bg);
            }
            // A 1080×1920 source gives a ratio near 1.78, so 640 / 1.78 ≈ 360 rounds down to 352
            // and the height becomes 640; a square source takes the else branch and becomes
            // 640×640.
            float ratio = videoInfo.getSrcVideoHeight() / (float) videoInfo.getSrcVideoWidth();
            float max = Math.max(videoInfo.getSrcVideoHeight(), videoInfo.getSrcVideoWidth());
            // 长边固定为 640，短边取 16 的倍数
            if (ratio > 1.0f) {//宽是短边
                videoInfo.srcVideoWidth = (int) (640.0f / ratio) - (int) (640.0f / ratio) % 16;
                videoInfo.srcVideoHeight = (int) 640.0f;
            } else {//高是短边
                videoInfo.srcVideoWidth = (int) 640.0f;
                videoInfo.srcVideoHeight = (int) (640.0f * ratio) - (int) (ratio * 640.0f) % 16;
            }
            surfaceView = new PPhotoSurfaceView(context, videoInfo, listener);

            // The surface is added as a 1×1-pixel view in the top-left corner.
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(1, 1);
            params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            addView(surfaceView, params1);


        }
    }

    @Override
    public void onClose() {

    }
    @Override
    public boolean handleBack() {
        return !OpenGLStyleHelper.enableFilter;
    }
}
