/*
 * Renders the edited video with its filter. prepareFilters builds a FrameFilter with an offscreen
 * target and an EditFilterFilter that reads that target. It then hands a SurfaceTexture on the
 * frame filter's texture to the callback. Each onDrawFrame latches the newest video frame, draws
 * it offscreen, then draws the filtered result. setFilterInfo must come before prepareFilters,
 * which reads the filter info directly.
 */
package cn.garmevio.puzzleVideo.openGl.filter;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;

import cn.garmevio.jane.R;
import cn.garmevio.puzzleVideo.info.TepFilterInfo;
import cn.garmevio.puzzleVideo.openGl.renderer.BaseRenderer;

import javax.microedition.khronos.opengles.GL10;

public class EditFilterRenderer extends BaseRenderer {
    private SurfaceTexture surfaceTexture;
    private TepFilterInfo filterInfo;
    /**
     * Shared by reference: EditFilterFilter stores this same array as its texture matrix, so each
     * transform written in onDrawFrame reaches both filters.
     */
    private float[] matrix = new float[16];
    private EditRendererCallBack callBack;

    private FrameFilter frameFilter;
    private EditFilterFilter filter;

    public EditFilterRenderer(Context context) {
        super(context);
        Matrix.setIdentityM(projectionMatrix, 0);
        Matrix.setIdentityM(matrix, 0);
    }

    public void setFilterInfo(TepFilterInfo filterInfo) {
        this.filterInfo = filterInfo;
    }
    /**
     * Pushes changed filter info into an existing filter, rebuilding its mask and lookup textures.
     * Before prepareFilters has run, it does nothing.
     */
    public void applyFilterInfo() {
        if (filter != null) {
            filter.setComOps(filterInfo.getComOps());
            filter.setAlphas(filterInfo.getAlphas());
            updateAlpha();
            filter.setMaskBitmaps(filterInfo.getMaskBitmaps(context));
            filter.setLookupBitmap(filterInfo.getLookupBitmap(context));
        }
    }
    public void updateAlpha() {
        if (filter != null) {
            filter.setResultAlpha(filterInfo.getAlpha());
        }
    }

    public void setCallBack(EditRendererCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected void prepareFilters() {
        frameFilter = new FrameFilter(context, R.raw.frame_vertex_shader, R.raw.fragment_shader_ext);
        frameFilter.setMvpMatrix(projectionMatrix);
        frameFilter.setSize(viewWidth, viewHeight);
        frameFilter.setScale(aspectRatio);
        frameFilter.initOffscreen();

        filter = new EditFilterFilter(context, R.raw.filter_vertex_shader, R.raw.filter_fragment_shader);
        filter.setProjMatrix(projectionMatrix);
        filter.setTexMatrix(matrix);
        filter.setComOps(filterInfo.getComOps());
        filter.setAlphas(filterInfo.getAlphas());
        filter.setResultAlpha(filterInfo.getAlpha());
        filter.setMaskBitmaps(filterInfo.getMaskBitmaps(context));
        filter.setLookupBitmap(filterInfo.getLookupBitmap(context));
        filter.setSize(viewWidth, viewHeight);
        filter.setAlpha(aspectRatio);
        // The filter samples the frame filter's offscreen texture, not the video texture, which is
        // why drawFrame runs before draw on each frame.
        filter.setSourceTexture(frameFilter.getFrameTexture());

        surfaceTexture = new SurfaceTexture(frameFilter.getTextureId());
        if (callBack != null) {
            callBack.onSurfaceReady(surfaceTexture);
        }
    }

    @Override
    protected void onRecordStart() {

    }

    @Override
    protected void onRecordEnd() {

    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // updateTexImage latches the latest decoded frame, and its transform is read right after
        // into the shared matrix.
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(matrix);

        frameFilter.setTexMatrix(matrix);

        if (filter != null) {
            frameFilter.drawFrame();
            filter.draw();
        }
    }
}
