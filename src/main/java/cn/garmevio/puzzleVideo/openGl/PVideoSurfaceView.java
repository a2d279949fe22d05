/*
 * Drives a GL surface that previews or builds the mixed collage video described by MixVideoInfo
 * through PVideoRenderer, drawing only on request. Renderer callbacks pass through
 * rendererListener. Errors are posted to the handler of the thread that built the view, where the
 * caller is told and the partial output file is deleted. Each completed frame requests the next
 * one, throttled to 25 fps for MODEL_VIDEO and immediate for other models.
 */
package cn.garmevio.puzzleVideo.openGl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.os.Handler;

import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.puzzleVideo.GLRequestListener;
import cn.garmevio.puzzleVideo.info.MixVideoInfo;
import cn.garmevio.puzzleVideo.openGl.renderer.PVideoRenderer;

import java.io.File;

public class PVideoSurfaceView extends  BaseSurfaceView{

    private MixVideoInfo info;
    private GLRequestListener listener;
    private PVideoRenderer renderer;

    private long lastFrameTime = 0;
    private int delayMs = 0;
    private int elapsedMs = 0;
    private boolean firstFrame = true;
    private Handler handler = new Handler();

    private GLRequestListener rendererListener = new GLRequestListener() {
        /**
         * 生成视频产生的错误会在此接收
         */
        @Override
        public void onError(final String path) {
            //错误转到主线程处理
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null) {
                        listener.onError(path);
                    }
                    // The path is reported to the caller before its file is removed.
                    if(path != null && new File(path).exists()){
                        FileUtils.deleteFile(path);
                    }
                }
            });

        }

        @Override
        public void onComplete() {

            if(info.model == OpenGLStyleHelper.MODEL_VIDEO) {
                //当前的预览限制帧率为25fps
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestRender();

                        if(firstFrame) {
                            lastFrameTime = System.currentTimeMillis();
                            firstFrame = false;
                        } else {
                            long current = System.currentTimeMillis();
                            elapsedMs = (int)(current - lastFrameTime);

                            // 1000/25 is 40 ms; e.g. elapsed 15 gives delay 25, which is applied
                            // to the next post.
                            if(elapsedMs < 1000 / 25) {
                                delayMs = 1000 / 25 - elapsedMs;
                            } else {
                                delayMs = 0;
                            }

                            lastFrameTime = current + delayMs;
                        }
                    }
                }, delayMs);
            } else {
                // Other models render the next frame at once, with no throttling.
                requestRender();
            }

            // Called directly and at once, before the delayed render for MODEL_VIDEO has run.
            if(listener != null) {
                listener.onComplete();
            }
        }
    };

    public PVideoSurfaceView(Context context, MixVideoInfo mixVideoInfo, GLRequestListener listener) {
        super(context);
        this.info = mixVideoInfo;
        this.listener = listener;
        initRenderer();
    }

    @Override
    protected void initRenderer() {

        renderer = new PVideoRenderer(context, info);
        renderer.setRequestListener(rendererListener);

        setRenderer(renderer);

        //手动刷新，待生成完毕回调onComplete，通知刷新
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Returns null when the resource cannot be decoded or the bitmap is already recycled.
     */
    private  Bitmap loadBitmap(int imgIds){
        Bitmap bmp =  BitmapFactory.decodeResource(getContext().getResources(), imgIds);
        if (null == bmp || bmp.isRecycled())
        {
            return null;
        }
        return bmp;
    }

    @Override
    protected void initEglContext() {
        // 创建OpenGLES 2.0的上下文
        setEGLContextClientVersion(2);
    }

    /**
     * After this, renderer callbacks still request renders but no longer reach the caller.
     */
    public void release() {
        if(renderer != null) {
            renderer.releaseListener();
        }
        if(listener != null) {
            listener = null;
        }
    }

    /**
     * GLSurfaceView.onPause pauses the render thread before the renderer is paused.
     */
    public void pause() {
        super.onPause();
        if(renderer != null) {
            renderer.pause();
        }
    }

    /**
     * Only resumes the GL thread; the renderer itself gets no resume call here.
     */
    public void resume() {
        super.onResume();
    }
}
