/*
 * Plays a video with MediaPlayer and draws its frames onto this GLSurfaceView through an external
 * OES texture. The player decodes into a Surface built on a SurfaceTexture, and each new frame
 * triggers onFrameAvailable, which flags the frame and requests a render. onDrawFrame then latches
 * the frame on the GL thread and draws a full-viewport quad, but only while playing is set.
 * setUserVideoInfo opens the file, after which callers attach listeners, mark it ready with
 * setPrepared and start it with startPlayback or startPlaybackTimed. A Timer fires every
 * videoInfo.duration milliseconds and either seeks back to the clip start, looping the clip, or
 * pauses once.
 */
package cn.garmevio.puzzleVideo.clipVideo.Gl;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import cn.garmevio.puzzleVideo.openGl.program.BaseFilter;
import cn.garmevio.puzzleVideo.info.UserVideoInfo;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GlVdieoView extends GLSurfaceView implements SurfaceTexture.OnFrameAvailableListener, GLSurfaceView.Renderer {
    private static final String TAG = "GlVdieoView";

    /**
     * Two triangles over the four quad corners, (0,1,2) and (0,2,3), read as unsigned shorts from
     * indexBuffer.
     */
    private static short[] indices = new short[]{
            0, 1, 2,
            0, 2, 3
    };

    /**
     * Half-extent of the quad in clip space, where 1.0 covers the whole viewport. It is read only
     * once, when quadVertices is built at class load, so changing it later moves nothing.
     */
    private static float quadScale = 1.0f;     // Draw a square to show video

    /**
     * Quad corners as x,y pairs in the order top-left, bottom-left, bottom-right, top-right,
     * matching the indices above.
     */
    private static float[] quadVertices = new float[]{
            -quadScale, quadScale,
            -quadScale, -quadScale,
            quadScale, -quadScale,
            quadScale, quadScale,
    };

    /**
     * Handles into program, filled by initProgram after linking and used by drawQuad on every
     * draw; they belong to the GL context that was current when onSurfaceCreated ran.
     */
    int textureLocation;
    int texCoordLocation;
    int positionLocation;
    int transformLocation;

    private int viewWidth;
    private int viewHeight;

    private int program;

    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;
    private ShortBuffer indexBuffer;

    /**
     * Receives decoded frames from mediaPlayer; it is rebuilt on each onSurfaceCreated because it
     * wraps textureId of that context.
     */
    private SurfaceTexture surfaceTexture;
    private MediaPlayer mediaPlayer;
    private UserVideoInfo videoInfo;
    /**
     * The current task scheduled by startSeekTimer; it is read under this object's lock so the
     * timer thread can tell whether it has been replaced.
     */
    private TimerTask seekTask = null;

    /**
     * Enables the Log.d calls in pause.
     */
    private boolean debug = false;

    /**
     * Sixteen floats that drawQuad reads as four vec4s, one per quad corner: (0,1,0,1), (0,0,0,1),
     * (1,0,0,1), (1,1,0,1). A w of 1 lets the translation part of the SurfaceTexture matrix take
     * effect when the vertex shader multiplies by textureTransform.
     */
    private float[] texCoords = new float[]{
            // Front
            0.0f, 1.0f,
            0.0f, 1.0f,
            0.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 1.0f
    };

    private int[] textureId = new int[1];

    /**
     * Filled from surfaceTexture.getTransformMatrix when a frame is latched; draws with no new
     * frame reuse the previous matrix.
     */
    private float[] transformMatrix = new float[16];

    /**
     * Set on the frame-callback thread and cleared on the GL thread, always under this object's
     * lock, so each callback leads to one latch.
     */
    private boolean frameAvailable = false;

    private String videoPath = null;
    /**
     * Reset by openVideo and set only through setPrepared; seekTo does nothing while it is false.
     */
    private boolean prepared = false;
    /**
     * Gates drawing in onDrawFrame; the start methods set it and opening another video clears it.
     */
    private boolean playing = false;
    /**
     * When true, each timer tick seeks back to the clip start; when false, the first tick pauses
     * the player and the timer is cancelled.
     */
    private boolean seekOnTick = false;
    private Timer timer;
    private CreatedListener createdListener;

    public GlVdieoView(Context context) {
        super(context);

        this.setEGLContextClientVersion(2); // Tell the surface view we want to create an OpenGL ES 2.0-compatible

        // Requests RGBA at 8 bits each, a 16-bit depth buffer and no stencil; the alpha channel
        // goes with the translucent holder format set below.
        this.setEGLConfigChooser(8, 8, 8, 8, 16, 0);

        this.setRenderer(this);
        // Frames are drawn only on requestRender, which onFrameAvailable and openVideo call.
        this.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        this.timer = new Timer();
    }

    /**
     * Runs on the thread SurfaceTexture delivers callbacks on, not on the GL thread, so it only
     * flags the frame; updateTexImage has to run in onDrawFrame, where the GL context is current.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture texture) {
        synchronized (this) {
            frameAvailable = true;
            // Make a request to draw a frame
            this.requestRender();
        }
    }

    /**
     * Runs on the GL thread each time the EGL context is created. The program and buffers are
     * built before the texture, and createdListener is told only afterwards, so surfaceTexture is
     * ready for openVideo by the time onCreated runs.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Create the OES program
        initProgram();
        initBuffers();
        initTexture();
        if (this.createdListener != null) {
            this.createdListener.onCreated();
        }
    }

    /**
     * Builds the texture-coordinate buffer, then creates the external OES texture and a
     * SurfaceTexture on it. Any earlier SurfaceTexture is released first, and an existing player
     * is pointed at the new one so playback keeps rendering after the context is recreated.
     */
    private void initTexture() {
        // Set up the texture coordinate buffer.
        ByteBuffer texBuffer = ByteBuffer.allocateDirect(texCoords.length * 4);
        texBuffer.order(ByteOrder.nativeOrder());
        texCoordBuffer = texBuffer.asFloatBuffer();
        // After filling, the position is rewound to 0 so GL reads from the first element.
        texCoordBuffer.put(texCoords);
        ((Buffer) texCoordBuffer).position(0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

        // Create the GL texture object
        GLES20.glGenTextures(1, textureId, 0);
        BaseFilter.checkGlError("Texture generate");

        // GLES20.GL_TEXTURE_2D -> GLES11Ext.GL_TEXTURE_EXTERNAL_OES
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId[0]);
        BaseFilter.checkGlError("Texture bind");

        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        surfaceTexture = new SurfaceTexture(textureId[0]);
        surfaceTexture.setOnFrameAvailableListener(this);
        if (mediaPlayer != null) {
            Surface surface = new Surface(surfaceTexture);
            mediaPlayer.setSurface(surface);
            surface.release();
        }
    }

    /**
     * Copies indices and quadVertices into direct, native-order buffers (two bytes per short, four
     * per float) and rewinds each to 0 for GL.
     */
    private void initBuffers() {
        ByteBuffer ibb = ByteBuffer.allocateDirect(indices.length * 2);
        ibb.order(ByteOrder.nativeOrder());
        indexBuffer = ibb.asShortBuffer();
        indexBuffer.put(indices);
        ((Buffer) indexBuffer).position(0);

        ByteBuffer bb = ByteBuffer.allocateDirect(quadVertices.length * 4);
        bb.order(ByteOrder.nativeOrder());
        vertexBuffer = bb.asFloatBuffer();
        vertexBuffer.put(quadVertices);
        ((Buffer) vertexBuffer).position(0);
    }

    /**
     * Initialize the shader
     */
    private void initProgram() {
        // Passes the vertex position through unchanged and keeps the x and y of the texture
        // coordinate after transforming it by the SurfaceTexture matrix.
        String vertexShader =
                "attribute vec4 vPosition;\n" +
                        "attribute vec4 vTexCoordinate;\n" +
                        "uniform mat4 textureTransform;\n" +
                        "varying vec2 v_TexCoordinate;\n" +
                        "\n" +
                        "void main () {\n" +
                        "    v_TexCoordinate = (textureTransform * vTexCoordinate).xy;\n" +
                        "    gl_Position = vPosition;\n" +
                        "}";

        // Samples the external OES texture, which needs the GL_OES_EGL_image_external extension
        // and samplerExternalOES instead of sampler2D.
        String fragmentShader =
                "#extension GL_OES_EGL_image_external : require\n" +
                        "precision mediump float;\n" +
                        "uniform samplerExternalOES texture;\n" +
                        "varying vec2 v_TexCoordinate;\n" +
                        "\n" +
                        "void main () {\n" +
                        "    vec4 color = texture2D(texture, v_TexCoordinate);\n" +
                        "    gl_FragColor = color;\n" +
                        "}";
        int vShader = ShaderHelper.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
        int fShader = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);

        // Names of the uniform and attributes, handed to ShaderHelper together with the two
        // shaders.
        String[] vars = new String[]{
                "texture",
                "vPosition",
                "vTexCoordinate",
                "textureTransform"
        };

        program = ShaderHelper.createAndLinkProgram(vShader, fShader, vars);


        //将程序加入到OpenGLES2.0环境
        GLES20.glUseProgram(program);

        // Get handle to textures locations
        textureLocation = GLES20.glGetUniformLocation(program, "texture");
        texCoordLocation = GLES20.glGetAttribLocation(program, "vTexCoordinate");
        positionLocation = GLES20.glGetAttribLocation(program, "vPosition");
        transformLocation = GLES20.glGetUniformLocation(program, "textureTransform");
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The viewport always spans the whole surface, so the quad, and with it the video,
        // stretches to the surface's aspect ratio.
        viewWidth = width;
        viewHeight = height;

        GLES20.glViewport(0, 0, width, height);
    }

    /**
     * Opens path asynchronously and clears prepared, so seekTo waits for setPrepared. The first
     * call builds the player and binds it to surfaceTexture, and later calls reuse it after a
     * reset. Errors from setDataSource or prepareAsync are only printed, which leaves the player
     * unprepared.
     */
    private void openVideo(String path) {
        prepared = false;
        if (mediaPlayer == null) {
            // surfaceTexture has to exist here, because a Surface cannot be built on null, so the
            // first open must come after onSurfaceCreated.
            mediaPlayer = createPlayer(this.getContext());

            // Create a new Surface with the SurfaceTexture
            Surface surface = new Surface(surfaceTexture);

            // Associate the Surface with the MediaPlayer
            mediaPlayer.setSurface(surface);
            surface.release();

            try {
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepareAsync();
            } catch (Exception t) {
                t.printStackTrace();
            }
        } else {
            // Stops the clip timer and clears playing before switching; requestRender makes the
            // next draw clear the view instead of showing the old video's last frame.
            stopSeekTimer();
            playing = false;
            requestRender();
            try {
                // reset returns the player to the idle state, the only state in which
                // setDataSource is allowed.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * On KitKat and later, builds a SubtitleController by reflection, sets its private mHandler
     * field to a Handler for the calling thread, and attaches it with setSubtitleAnchor. Any
     * Exception along the way is ignored and the plain player is returned.
     */
    private MediaPlayer createPlayer(Context context) {
        MediaPlayer instance = new MediaPlayer();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                Class<?> mtpClass = Class.forName("android.media.MediaTimeProvider");
                Class<?> scClass = Class.forName("android.media.SubtitleController");
                Class<?> anchorClass = Class.forName("android.media.SubtitleController$Anchor");
                Class<?> listenerClass = Class.forName("android.media.SubtitleController$Listener");

                Constructor<?> constructor = scClass.getConstructor(new Class[]{Context.class, mtpClass, listenerClass});
                Object subtitleInstance = constructor.newInstance(context, null, null);

                Field f = scClass.getDeclaredField("mHandler");

                f.setAccessible(true);
                try {
                    f.set(subtitleInstance, new Handler());
                } catch (IllegalAccessException e) {
                    return instance;
                } finally {
                    // Closes access again whether or not the set succeeded.
                    f.setAccessible(false);
                }

                Method setsubtitleanchor = instance.getClass().getMethod("setSubtitleAnchor", scClass, anchorClass);
                setsubtitleanchor.invoke(instance, subtitleInstance, null);
            } catch (Exception e) {
            }
        }

        return instance;
    }

    /**
     * Clears to transparent, latches a pending frame under the lock shared with onFrameAvailable,
     * then draws the quad only while playing, so the view stays cleared otherwise.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        // Clear the render buffer
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glClearColor(0, 0, 0, 0);

        synchronized (this) {
            if (frameAvailable) {
                // Update texture to image
                surfaceTexture.updateTexImage();
                // Get texture transform matrix
                surfaceTexture.getTransformMatrix(transformMatrix);
                // Reset available flag
                frameAvailable = false;
            }
        }

        // Use the program
        GLES20.glUseProgram(program);

        if (playing) {
            drawQuad();
        }

        // Clean up
        GLES20.glUseProgram(0);
    }

    /**
     * Feeds the two-float positions and four-float texture coordinates, binds the OES texture on
     * unit 0, uploads the latest transform matrix and draws the six indices, then disables both
     * attribute arrays again.
     */
    private void drawQuad() {
        // Set the vertices
        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);

        // Set the input texture which the texture unit will access
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId[0]);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glUniform1i(textureLocation, 0);

        // Set the texture coordinates
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glVertexAttribPointer(texCoordLocation, 4, GLES20.GL_FLOAT, false, 0, texCoordBuffer);

        // Set the transform matrix
        GLES20.glUniformMatrix4fv(transformLocation, 1, false, transformMatrix, 0);

        // Draw the quad using the elements buffer
        GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, indices.length, GLES20.GL_UNSIGNED_SHORT, indexBuffer);

        // Clean up
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
    }

    /**
     * Keeps the info, which seekTo and the seek timer later read and update, and opens its path.
     */
    public void setUserVideoInfo(UserVideoInfo videoInfo) {
        this.videoInfo = videoInfo;
        this.videoPath = videoInfo.videoPath;
        openVideo(this.videoPath);
    }

    /**
     * Read by the timer task on each tick, so it can be changed while the timer runs.
     */
    public void setSeekOnTick(boolean seekOnTick) {
        this.seekOnTick = seekOnTick;
    }


    /**
     * Applies only to the current player: before the first setUserVideoInfo, or after stop, there
     * is none and the listener is dropped. Listeners must therefore be set again after reopening
     * following stop.
     */
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        if (mediaPlayer != null) {
            mediaPlayer.setOnPreparedListener(listener);
        }
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(listener);
        }
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
        if (mediaPlayer != null) {
            mediaPlayer.setOnSeekCompleteListener(listener);
        }
    }

    /**
     * Ignored until setPrepared(true). Otherwise the position is also written into
     * videoInfo.clipStartPos, which the looping timer seeks back to.
     */
    public void seekTo(int clipStartPos) {
        if (this.prepared) {
            mediaPlayer.seekTo(clipStartPos);
            videoInfo.clipStartPos = clipStartPos;
        }
    }
    /**
     * Acts only while the player is playing, and stops the timer first so it cannot seek or pause
     * again. playing stays set, so later draws keep showing the last latched frame. An
     * IllegalStateException from a player in a bad state is swallowed.
     */
    public void pause(){
        try{
            if (mediaPlayer != null){
                if (mediaPlayer.isPlaying()){
                    stopSeekTimer();
                    mediaPlayer.pause();
                    if (debug) Log.d(TAG, "pause success");
                }
            }
        }catch(IllegalStateException e){
            if (debug) Log.d(TAG,"the internal player engine has not been initialized or has been released");
        }
    }
    public boolean isPlaying() {
        return mediaPlayer != null ? mediaPlayer.isPlaying() : false;
    }

    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    /**
     * Needs an existing, prepared player. Sets playing, starts playback and restarts the clip
     * timer from zero, so the first tick comes videoInfo.duration milliseconds later.
     */
    public void startPlayback() {
        this.playing = true;
        mediaPlayer.start();
        stopSeekTimer();
        startSeekTimer();
    }

    /**
     * Same as startPlayback, except that the timer restarts only when seekTimer is true; otherwise
     * it stays cancelled.
     */
    public void startPlaybackTimed(boolean seekTimer) {
        this.playing = true;
        mediaPlayer.start();
        stopSeekTimer();
        if (seekTimer) startSeekTimer();

    }

    /**
     * Schedules seekTask first after videoInfo.duration milliseconds and then every
     * videoInfo.duration milliseconds, which must be above zero because Timer rejects a period of
     * zero or less. A new Timer is made when needed because stopSeekTimer cancels the old one, and
     * a cancelled Timer cannot schedule again. With clipStartPos 5000, duration 3000 and
     * seekOnTick set, playback jumps back to 5000 every 3000 ms, looping 5000 to 8000.
     */
    private synchronized void startSeekTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        if (seekTask == null) {
            seekTask = new TimerTask() {
                @Override
                public void run() {
                    // Player calls are posted to the main thread instead of running on the timer
                    // thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (seekOnTick){
                                seekTo(GlVdieoView.this.videoInfo.clipStartPos);

                            } else {
                                pause();
                            }
                        }
                    });

                    // Without looping, the task runs once: the timer thread cancels the timer, but
                    // only if this task is still the current one, so a task replaced by a newer
                    // startSeekTimer cannot cancel its successor.
                    if (!seekOnTick) {
                        synchronized (GlVdieoView.this) {
                            if (seekTask == this) {
                                stopSeekTimer();
                            }
                        }
                    }

                }
            };
        }
        if (timer != null) {
            timer.schedule(seekTask, videoInfo.duration, videoInfo.duration);
        }
    }

    /**
     * Cancels and drops both the timer and the task, and does nothing for either one that is
     * already null.
     */
    public synchronized void stopSeekTimer() {
        if (isPlaying()){}
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (seekTask != null) {
            this.seekTask.cancel();
            this.seekTask = null;
        }
    }

    /**
     * Clip start in milliseconds as last set by seekTo, or 0 before any video info is set.
     */
    public int getSeekTime() {
        return videoInfo != null ? videoInfo.clipStartPos : 0;
    }

    /**
     * Stops the timer, then stops and releases the player; the release and nulling happen even if
     * stop throws, and a later setUserVideoInfo builds a fresh player.
     */
    public void stop() {
        stopSeekTimer();
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } finally {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }

    }

    /**
     * Called on the GL thread from onSurfaceCreated, again on every context creation, so it has to
     * be set before the surface is created to hear the first one.
     */
    public void setCreatedListener(CreatedListener listener) {
        this.createdListener = listener;
    }

    public interface CreatedListener {
        void onCreated();
    }
}
