/*
 * Plays back photo-based puzzle frames: frameGroups holds, for each frame index, its list of
 * FrameInfo layers, and bitmaps supplies the image for each layer position. In preview mode each
 * onDrawFrame draws the current index through PuzzlePhotosFilter and advances it. In record mode
 * the same drawing happens on the encoder's surface, driven by the state steps 1, 3 and 5 that
 * setListeners starts. The index wraps at 250, and in record mode reaching 250 stops the muxer and
 * hands the output path to the request listener. Both listeners are told after each drawn frame.
 */
package cn.garmevio.puzzleVideo.openGl.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.Log;

import cn.garmevio.jane.R;
import cn.garmevio.puzzleVideo.GLRequestListener;
import cn.garmevio.puzzleVideo.info.FrameInfo;
import cn.garmevio.puzzleVideo.info.UserVideoInfo;
import cn.garmevio.puzzleVideo.openGl.program.PuzzlePhotosFilter;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class PPhotoRenderer extends BaseRenderer
{
    /**
     * The list index is the frame index, and drawPhotos reads indexes 0 to 249, so any index
     * reached must have an entry or get throws.
     */
    private List<List<FrameInfo>> frameGroups = new ArrayList<>();
    private Bitmap currentBitmap;
    private PuzzlePhotosFilter photoFilter;

    private List<Bitmap> bitmaps;
    private FrameInfo currentFrame;
    private List<FrameInfo> frameRow;
    private int frameIndex = 0;

    private GLRequestListener frameListener;
    private boolean running = true;
    private boolean surfaceReady = false;

    private float aspect = 1f;

    private UserVideoInfo userInfo;

    /**
     * bitmaps must be non-empty, because its first image sets the output size. Audio is turned off
     * for photo videos.
     */
    public PPhotoRenderer(Context context, UserVideoInfo userInfo, List<Bitmap> bitmaps, List<List<FrameInfo>> frameGroups)
    {
        super(context);

        this.userInfo = userInfo;

        this.mode = userInfo.type;

        this.bitmaps = bitmaps;
        this.frameGroups = frameGroups;

        this.audioEnabled = false;

        setOutputSize(bitmaps.get(0).getWidth(), bitmaps.get(0).getHeight());

        aspect = (float) bitmaps.get(0).getWidth() / bitmaps.get(0).getHeight();
    }

    /**
     * In record mode recording starts here, so this must be called before drawing begins or the
     * muxer stays null and no frame is recorded.
     */
    public void setListeners(GLRequestListener requestListener, GLRequestListener frameListener)
    {
        this.requestListener = requestListener;
        this.frameListener = frameListener;

        if (mode == 39085332)
        {
            startRecording();
        }
    }


    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        super.onSurfaceCreated(gl, config);

        // Recording in onDrawFrame waits for this flag. frameListener is told here only if it was
        // set before the surface was created.
        surfaceReady = true;

        if (frameListener != null)
        {
            frameListener.onComplete();
        }
    }

    @Override
    public void onDrawFrame(GL10 gl)
    {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        //预览模式
        if(mode == 40405060)
        {
            drawPhotos();
        }else if(mode == 39085332) //录制模式
        {
            // The check comes before drawing, so index 250 is never recorded. After finishVideo,
            // running is false and every later frame draws nothing.
            if(frameIndex == 250)
            {
                frameIndex = 0;
                if (mode == 39085332)
                {
                    finishVideo();
                    running = false;
                }
            }

            if (running && surfaceReady && muxer != null)
            {
                // On the first frame all three steps can run in one call: prepare, start and draw.
                // If prepare throws, the muxer is disabled but state still moves to 3.
                if (state == 1)
                {
                    boolean started = true;
                    try
                    {
                        muxer.prepare();
                    } catch (Exception ex)
                    {
                        ex.printStackTrace();
                        muxer.setEnabled(false);
                        started = false;
                    }

                    if (started)
                    {
                        muxer.setVideoSize(outputWidth, outputHeight);
                    }

                    state = 3;
                }
                if (state == 3)
                {
                    muxer.startRecording();
                    state = 5;
                }
                if (state == 5)
                {
                    // Captures the view's surface on each frame before switching to the encoder's
                    // surface, so makeEglCurrent can switch back afterwards.
                    initEgl();

                    try
                    {
                        videoEncoder.makeCurrent();
                    } catch (Exception ex)
                    {
                        ex.printStackTrace();
                        // The frame is shown but not recorded, so the pacing loop goes on.
                        makeEglCurrent();
                        drawPhotos();
                        return;
                    }

                    videoEncoder.setMatrix(modelMatrix);
                    videoEncoder.prepareDraw();

                    Log.d("PPhotoRenderer + 录制", "mNowFram = " + frameIndex);
                    drawPhotos();
                    videoEncoder.endFrame();

                    makeEglCurrent();
                }
            }
        }
    }

    /**
     * Layers are drawn from last to first, so the first entry in a row is drawn on top. A layer
     * uses the bitmap at its own position: with 3 layers and 2 bitmaps, layer 2 is skipped and
     * layers 1 and 0 are drawn. Layers with no vertices or with alpha 0 are skipped.
     */
    private void drawPhotos()
    {
        if(running)
        {
            Log.d("PPhotoRenderer", "mNowFram = " + frameIndex);
            if (frameGroups == null || frameGroups.size() <= 0)
            {
                return;
            }

            // The wrap is repeated here because in preview mode onDrawFrame never resets the
            // index.
            if (frameIndex == 250)
            {
                frameIndex = 0;
            }

            frameRow = frameGroups.get(frameIndex);
            if (frameRow != null)
            {
                for (int i = 0; i < frameRow.size(); i++)
                {
                    int reverseIndex = frameRow.size() - 1 - i;
                    currentFrame = frameRow.get(reverseIndex);

                    if (currentFrame.getVertexPots() == null || currentFrame.getIntAlpha() == 0)
                    {
                        continue;
                    }

                    if (bitmaps != null && bitmaps.size() > 0 && reverseIndex < bitmaps.size())
                    {
                        currentBitmap = bitmaps.get(reverseIndex);

                        photoFilter.setBitmap(currentBitmap).setMatrix(this.projectionMatrix).setFrameInfo(currentFrame).draw();
                    }
                }
            }

            // Advances even when the row is null, so playback keeps moving.
            frameIndex++;

            if (requestListener != null)
            {
                requestListener.onComplete();
            }

            if (frameListener != null)
            {
                frameListener.onComplete();
            }
        }
    }

    /**
     * Stops the muxer and passes outputPath through the listener's onError after storing it on
     * userInfo. It needs a non-null muxer.
     */
    public void finishVideo()
    {
        muxer.stopRecording();

        if (requestListener != null)
        {
            userInfo.tmpVideoPath = this.outputPath;
            requestListener.onError(this.outputPath);
        }
    }

    @Override
    protected void prepareFilters()
    {
        // A new filter is built on every surface change, using the aspectRatio that
        // onSurfaceChanged computed just before this call.
        photoFilter = new PuzzlePhotosFilter(context, R.raw.vertex_shader_compound, R.raw.fragment_shader_norma);
        photoFilter.setScale(aspectRatio);

    }

    @Override
    protected void onRecordStart()
    {

    }

    @Override
    protected void onRecordEnd()
    {

    }

    @Override
    public void releaseListener()
    {
        // Clearing running stops drawPhotos and the recording steps, so frames drawn after this
        // call are empty.
        running = false;
        frameListener = null;
        super.releaseListener();
    }
}
