package cn.garmevio.puzzleVideo.encoder.core;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.view.Surface;

/**
 * H.264 encoder whose input is a GL surface: between makeCurrent and endFrame the renderer draws
 * one frame into it with its own (current) EGL context. Sound is added to the file afterwards,
 * so audioEnabled adds no track here.
 */
public class MediaVideoEncoder extends MediaEncoder {
    private final int width;
    private final int height;
    private Surface inputSurface;
    private EGLDisplay display;
    private EGLSurface surface;
    private final float[] matrix = new float[16];
    private long frames;

    public MediaVideoEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener, int width, int height, boolean audioEnabled) {
        super(muxer, listener);
        this.width = width;
        this.height = height;
    }

    @Override
    void prepare() throws Exception {
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 6);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 25);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        codec = MediaCodec.createEncoderByType("video/avc");
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        inputSurface = codec.createInputSurface();
        listener.onPrepared(this);
    }

    /** Makes the encoder's surface the draw target of the calling thread's EGL context. */
    public void makeCurrent() {
        if (surface == null) {
            display = EGL14.eglGetCurrentDisplay();
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            int[] attribs = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                    EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGLExt.EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
            EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, count, 0);
            surface = EGL14.eglCreateWindowSurface(display, configs[0], inputSurface, new int[]{EGL14.EGL_NONE}, 0);
        }
        EGL14.eglMakeCurrent(display, surface, surface, EGL14.eglGetCurrentContext());
    }

    /** The transform the frame is drawn with (kept for the frame being drawn). */
    public void setMatrix(float[] m) {
        System.arraycopy(m, 0, matrix, 0, 16);
    }

    /** Clears the frame at the video's size. */
    public void prepareDraw() {
        GLES20.glViewport(0, 0, muxer.videoWidth > 0 ? muxer.videoWidth : width, muxer.videoHeight > 0 ? muxer.videoHeight : height);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    /** Sends the drawn frame, stamped at 25 frames a second, and writes what the codec has ready. */
    public void endFrame() {
        EGLExt.eglPresentationTimeANDROID(display, surface, frames++ * 1000000000L / 25);
        EGL14.eglSwapBuffers(display, surface);
        drain(false);
    }

    @Override
    protected void signalEnd() {
        codec.signalEndOfInputStream();
    }

    @Override
    void stop() {
        super.stop();
        if (surface != null) {
            EGL14.eglDestroySurface(display, surface);
            surface = null;
        }
        if (inputSurface != null) {
            inputSurface.release();
        }
    }
}
