/*
 * Plays precomputed animation frames in an OpenGL renderer. frameSequences holds one FrameInfo per
 * image for each frame, and bitmaps holds the matching images at the same indexes. Each
 * onDrawFrame clears the buffers, draws the current frame's images through PuzzlePhotosFilter, and
 * advances frameIndex while ready, looping back to the start. After onSurfaceCreated, the time
 * spent drawing each frame is passed to the request listener's throttleRender. setFrames hands the
 * bitmaps to the renderer, which recycles them in releaseListener.
 */
package cn.garmevio.jane.pagepuzzle.video.cutphoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.Log;

import cn.garmevio.jane.R;
import cn.garmevio.puzzleVideo.info.FrameInfo;
import cn.garmevio.puzzleVideo.openGl.program.PuzzlePhotosFilter;
import cn.garmevio.puzzleVideo.openGl.renderer.BaseRenderer;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CutImageRender extends BaseRenderer {

    private List<Bitmap> bitmaps; // 每个图的bitmap
    /**
     * Starts empty, so nothing is drawn before setFrames.
     */
    private List<List<FrameInfo>> frameSequences = new ArrayList<>(); // 每一帧中每个图的FrameInfo
    private List<FrameInfo> currentFrames; // 当前帧的每个图的FrameInfo
    private FrameInfo currentFrame; // 当前绘制的图的FrameInfo
    private Bitmap currentBitmap;
    private PuzzlePhotosFilter photosFilter;
    private int frameIndex = 0; // 当前绘制的帧下标
    private boolean ready = false; // 可以进行绘制图片的工作;
    private boolean reportEnabled = false; // 上报绘制时间开关
    private CutRequestListener requestListener2;
    private float aspectRatio2 = 1; // 输出宽高比


    public boolean isReportEnabled() {
        return reportEnabled;
    }


    public void setReportEnabled(boolean reportEnabled) {
        this.reportEnabled = reportEnabled;
    }


    public CutImageRender(Context context, int outWidth, int outHeight) {
        super(context);
        audioEnabled = false;
        setOutputSize(outWidth, outHeight);
        // For example, 720 by 1280 gives 0.5625.
        aspectRatio2 = (float) outWidth / (float) outHeight;
    }


    /**
     * Resets playback to the first frame and marks the renderer ready so frames advance.
     */
    public void setFrames(List<Bitmap> bitmaps, List<List<FrameInfo>> frames) {
        this.bitmaps = bitmaps;
        this.frameSequences = frames;
        frameIndex = 0;
        ready = true;
    }


    /**
     * 设置请求监听
     *
     * @param requestListener
     */
    public void setRequestListener(CutRequestListener requestListener) {
        requestListener2 = requestListener;
    }


    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);
        // Draw-time reporting is switched on only once the GL surface exists.
        setReportEnabled(true);
    }


    @Override
    public void onDrawFrame(GL10 gl) {
        Log.e("drawtrace", "onDraw()");
        long drawBeginTimeMs = System.currentTimeMillis();
        // 清除颜色和深度buffer
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // 绘制图片
        drawCurrentFrame();
        if (requestListener2 != null && reportEnabled) {
            Log.e("drawtrace", "onDrawFrame()");
            requestListener2.throttleRender(System.currentTimeMillis() - drawBeginTimeMs);
        }
    }


    // 渲染当前帧
    private void drawCurrentFrame() {
        if (frameSequences != null && frameSequences.size() > 0) {
            // 超出下标
            if (frameIndex == 250 || frameIndex >= frameSequences.size()) {
                frameIndex = 0;
            }
            // 当前每个图的FrameInfo
            currentFrames = frameSequences.get(frameIndex);
            if (currentFrames != null) {
                // 逐个渲染每个图片
                for (int i = 0; i < currentFrames.size(); i++) {
                    // 从后往前渲染, 前面的在上面
                    int index = currentFrames.size() - 1 - i;
                    currentFrame = currentFrames.get(index);
                    // An image is skipped when its FrameInfo has no vertices or zero alpha, or
                    // when no bitmap exists at the same index.
                    if (currentFrame.getVertexPots() != null && currentFrame.getIntAlpha() != 0 && bitmaps != null && bitmaps.size() > 0 && index < bitmaps.size()) {
                        currentBitmap = bitmaps.get(index);
                        photosFilter.setBitmap(currentBitmap).setMatrix(projectionMatrix).setFrameInfo(currentFrame).draw();
                    }
                }
            }
            // When not ready, the same frame is redrawn each time instead of advancing.
            if (isReady()) {
                frameIndex++;
            }
        }
    }


    @Override
    protected void prepareFilters() {
        photosFilter = new PuzzlePhotosFilter(context, R.raw.vertex_shader_compound, R.raw.fragment_shader_norma);
        // The scale comes from the base class's aspectRatio field.
        photosFilter.setScale(aspectRatio);
    }


    @Override
    protected void onRecordStart() {}


    @Override
    protected void onRecordEnd() {}


    @Override
    public void releaseListener() {
        // ready is cleared first so frameIndex stops advancing. Then the bitmaps are recycled and
        // the listener dropped before the base class releases its own.
        ready = false;
        recycleBitmaps();
        requestListener2 = null;
        super.releaseListener();
    }


    private void recycleBitmaps() {
        if (bitmaps != null && bitmaps.size() > 0) {
            for (int i = 0; i < bitmaps.size(); i++) {
                Bitmap bm = bitmaps.get(i);
                if (bm != null && !bm.isRecycled()) {
                    bm.recycle();
                }
            }
        }
    }


    public boolean isReady() {
        return ready;
    }


    public void setReady(boolean ready) {
        this.ready = ready;
    }

}
