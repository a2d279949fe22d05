/*
 * Base for GLSurfaceView renderers that show frames on screen or send them to a video encoder,
 * depending on the mode value a subclass sets. onSurfaceChanged computes the aspect ratio,
 * viewport and orthographic projection, then calls prepareFilters so subclasses can build their
 * filters for that size. startRecording creates the muxer and video encoder at the output size and
 * sets state to 1, and subclasses advance state in their draw loop. initEgl saves the view's
 * current EGL objects so that makeEglCurrent can switch back to them after the encoder's surface
 * has been made current.
 */
package cn.garmevio.puzzleVideo.openGl.renderer;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.RequiresApi;

import cn.garmevio.jane.util.Utils;
import cn.garmevio.puzzleVideo.GLRequestListener;
import cn.garmevio.puzzleVideo.encoder.core.MediaEncoder;
import cn.garmevio.puzzleVideo.encoder.core.MediaMuxerWrapper;
import cn.garmevio.puzzleVideo.encoder.core.MediaVideoEncoder;
import cn.garmevio.puzzleVideo.selectMusic.musicPlayer.MusicPlayer;

import java.io.File;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class BaseRenderer implements GLSurfaceView.Renderer
{
    public final static String LOG_TAG = "GLPuzzleVideo : ";
    /**
     * Width and height used as the output size until setOutputSize changes them.
     */
    public static final int[] DEFAULT_SIZE = {640, 1136};

    public static Integer sharedCounter;
    public static Integer pendingCount = 0;

    /**
     * -1 matches neither mode value, so the mode-specific branches do nothing until a subclass
     * sets mode.
     */
    protected int mode = -1;

    /**
     * startRecording sets this to 1, and subclasses step it forward while recording.
     */
    protected int state;
    protected MediaMuxerWrapper muxer;
    protected MediaVideoEncoder videoEncoder;
    protected GLRequestListener requestListener;

    protected EGLDisplay eglDisplay;
    protected EGLSurface drawSurface;
    protected EGLSurface readSurface;
    protected EGLContext eglContext;

    protected int outputWidth; //录制输出宽度
    protected int outputHeight; //录制输出高度

    protected int viewWidth; //屏幕显示区域宽度
    protected int viewHeight; //屏幕显示区域高度
    protected float aspectRatio; //画面比例，大边与小边的比

    /**
     * Final, so a filter that keeps this reference sees each update made by updateProjection.
     */
    protected final float[] projectionMatrix = new float[16];
    protected float[] scratchMatrix1;
    protected float[] scratchMatrix2;
    protected float[] scratchMatrix3;
    protected final float[] modelMatrix = new float[16];

    /**
     * The constructor replaces this with Utils.getCameraDirectory(). outputPath is built as
     * savePath plus the file name, so any path given must end with a separator.
     */
    protected String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "DCIM" + File.separator + "Camera" + File.separator;
    protected String outputPath;

    protected MusicPlayer musicPlayer;

    protected Context context;

    protected boolean audioEnabled = true;

    public BaseRenderer(Context context)
    {
        this.context = context;

        this.outputWidth = DEFAULT_SIZE[0];
        this.outputHeight = DEFAULT_SIZE[1];
        this.savePath = Utils.getCameraDirectory();
    }

    public void setSavePath(String savePath)
    {
        this.savePath = savePath;
    }

    public void setOutputSize(int width, int height)
    {
        this.outputWidth = width;
        this.outputHeight = height;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        GLES20.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);

        //预览模式
        if (mode == 40405060)
        {
            onRecordStart();
        } else if (mode == 39085332) //录制模式
        {
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        // In mode 39085332 the surface size is ignored and the output size is used, so the
        // viewport and projection match the encoded video.
        if (mode == 39085332)
        {
            width = this.outputWidth;
            height = this.outputHeight;
        }

        this.viewWidth = width;
        this.viewHeight = height;
        //计算大边与小边的比值
        aspectRatio = (float) (viewHeight > viewWidth ? viewHeight : viewWidth) / (viewHeight < viewWidth ? viewHeight : viewWidth);

        setViewport(width, height);

        // Runs on every size change, so subclasses build their filters again each time.
        prepareFilters();
    }

    //设置画布大小，更新projection矩阵
    protected void setViewport(int width, int height)
    {
        GLES20.glViewport(0, 0, width, height);

        updateProjection(width, height);
    }

    //构建或更新投影矩阵
    private void updateProjection(int width, int height)
    {
        float ratio;
        if (width > height)
        {
            ratio = (float) width / height;
        } else
        {
            ratio = (float) height / width;
        }

        if (width > height)
        {
            Matrix.orthoM(projectionMatrix, 0, -ratio, ratio, -1.0f, 1.0f, -1.0f, 1.0f);
        } else
        {
            Matrix.orthoM(projectionMatrix, 0, -1.0f, 1.0f, -ratio, ratio, -1.0f, 1.0f);
        }
    }

    //开始录制
    protected void startRecording()
    {
        Matrix.setIdentityM(modelMatrix, 0);

        this.state = 1;

        try
        {
            String name = "JaneVideo_" + System.currentTimeMillis() + ".mp4";
            outputPath = savePath + name;
            muxer = new MediaMuxerWrapper(savePath, name);
            videoEncoder = new MediaVideoEncoder(muxer, new MediaEncoder.MediaEncoderListener()
            {
                @Override
                public void onPrepared(MediaEncoder encoder)
                {

                }

                @Override
                public void onStarted(MediaEncoder encoder)
                {

                }

                @Override
                public void onPaused(MediaEncoder encoder)
                {

                }

                @Override
                public void onResumed(MediaEncoder encoder)
                {

                }

                @Override
                public void onStopped(MediaEncoder encoder)
                {

                }

                @Override
                public void onReleased(MediaEncoder encoder)
                {
                    onRecordEnd();
                }
            }, outputWidth, outputHeight, audioEnabled);
        } catch (Exception ex)
        {
            // When creation fails, muxer and videoEncoder are set to null. The record path checks
            // muxer before using either.
            ex.printStackTrace();
            muxer = null;
            videoEncoder = null;
        }
    }

    /**
     * Must run on the GL thread while the view's own surface is current, since it captures
     * whatever EGL objects are current at that moment.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected void initEgl()
    {
        eglDisplay = EGL14.eglGetCurrentDisplay();
        drawSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
        readSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
        eglContext = EGL14.eglGetCurrentContext();
    }

    /**
     * Restores the objects saved by initEgl, so initEgl must have run first; a failure throws
     * instead of continuing on the wrong surface.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected void makeEglCurrent()
    {
        if (!EGL14.eglMakeCurrent(eglDisplay, drawSurface, readSurface, eglContext))
        {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    protected void releaseListener()
    {
        if (this.requestListener != null)
        {
            requestListener = null;
        }
    }

    protected abstract void prepareFilters();

    protected abstract void onRecordStart();

    protected abstract void onRecordEnd();

}
