/*
 * Base for GLES 2.0 filter passes built on one shader program. initialize loads the program once
 * and then calls onInitialized; release deletes it and calls onRelease. draw puts the program in
 * use, runs queued tasks and binds a_position, a_textureCoord0 and texture0. It then calls onDraw
 * for subclass inputs, clears to black and draws a four-vertex triangle strip. Uniform setters
 * never touch GL directly: they queue Runnables, which draw runs while the program is current.
 * width and height are static, so every filter shares one size.
 */
package cn.garmevio.pgles;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.LinkedList;
import java.util.Scanner;

public class PFFilter
{
    private static final String TAG = "PFFilter";

    /**
     * 0 loads programs by name through PGLNativeIpl; any other value compiles the asset files
     * under shaders/.
     */
    private static int useAssetShaders = 0;

    private final String vertexShaderName;
    private final String fragmentShaderName;
    protected boolean initialized;
    private Context context;
    protected int program;
    /**
     * Next texture unit index; bindTexture uses one per bound sampler and draw resets it to 0.
     */
    protected int textureCount;

    /**
     * Static, so setSize on any filter changes the size seen by all of them.
     */
    protected static int width;
    protected static int height;

    /**
     * Filled from any thread under its own lock and drained at the start of each draw.
     */
    private final LinkedList<Runnable> runnableQueue;
    public boolean isReady() {
        return initialized;
    }
    public PFFilter(Context context)
    {
        this(context,"default.vsh", "default.fsh");
        this.context = context;
    }

    protected PFFilter(Context context,
                       String vertexShaderName, String fragmentShaderName)
    {
        this.context = context;
        runnableQueue = new LinkedList<Runnable>();
        this.vertexShaderName = vertexShaderName;
        this.fragmentShaderName = fragmentShaderName;
    }

    /**
     * initialized is set here as well as in the base loadProgram, so an override that skips
     * super.loadProgram still ends up initialized; repeat calls do nothing.
     */
    public final void initialize()
    {
        if (!initialized) {
            loadProgram();
            initialized = true;
            onInitialized();
        }
    }

    /**
     * With asset shaders, program becomes 0 when a shader fails to compile or the link fails.
     */
    public void loadProgram(){
        if(useAssetShaders == 0){
            program = PGLNativeIpl.loadProgrambyname(vertexShaderName,fragmentShaderName);
        }else {
            program = createProgram("shaders/" + vertexShaderName, "shaders/" + fragmentShaderName);
        }
        initialized = true;
        textureCount = 0;
    }
    public void onInitialized()
    {

    }

    /**
     * A second call does nothing until the filter is initialized again; program 0 is never passed
     * to glDeleteProgram.
     */
    public final void release()
    {
        if (initialized) {
            initialized = false;
            if (program > 0) {
                GLES20.glDeleteProgram(program);
            }
            onRelease();
        }
    }

    public void onRelease()
    {

    }

    public void setSize(int width, int height)
    {
        PFFilter.width = width;
        PFFilter.height = height;
    }

    public void draw(final int textureId, final FloatBuffer vertexBuffer,
                     final FloatBuffer texCoordBuffer)
    {
        // Must come before runPendingTasks so that queued glUniform calls apply to this program.
        GLES20.glUseProgram(program);
        runPendingTasks();
        // Queued tasks run even when the filter is not initialized; it then returns without
        // drawing.
        if (!initialized) {
            return;
        }
        setVertexAttrib("a_position", 3, GLES20.GL_FLOAT, 0, vertexBuffer);
        setVertexAttrib("a_textureCoord0", 2, GLES20.GL_FLOAT, 0, texCoordBuffer);
        // An id of 0 or less leaves texture0 unbound, and no unit is used.
        if (textureId > 0) {
            bindTexture("texture0", textureId);
        }
        // Runs after texture0 has taken unit 0, so textures bound in onDraw get units 1, 2 and so
        // on.
        onDraw();
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Four vertices as a strip make one quad, so vertexBuffer needs 12 floats and
        // texCoordBuffer needs 8.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        disableVertexAttrib("a_position");
        disableVertexAttrib("a_textureCoord0");
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        // Reset so the next draw assigns units from 0 again.
        textureCount = 0;
        GLES20.glUseProgram(0);
    }

    protected void onDraw()
    {

    }

    /**
     * Uploads 256×1 single-channel texels, so data must hold at least 256 bytes.
     */
    protected int loadTexture(byte[] data)
    {
        PGLTexture texture = new PGLTexture();
        texture.loadData(
                GLES20.GL_LUMINANCE
                ,GLES20.GL_LUMINANCE
                ,256     // width
                ,1     // height
                ,GLES20.GL_UNSIGNED_BYTE
                ,ByteBuffer.wrap(data)       // PIXELS
        );
        return texture.getTextureId();
    }

    /**
     * The cast keeps only the low byte, so 300 becomes 44, and (byte)-1 is the byte 0xFF; data
     * needs 256 entries to fill the fixed width.
     */
    protected int loadTexture(int[] data){
        // each value becomes an opaque grey RGBA pixel
        byte[]  rgb = new byte[data.length *4];
        for ( int i = 0 ; i < data.length ; ++i )
        {
            rgb[i*4+3]  = (byte)-1;
            rgb[i*4+0]  = (byte)data[i];
            rgb[i*4+1]  = (byte)data[i];
            rgb[i*4+2]  = (byte)data[i];
        }
        PGLTexture texture = new PGLTexture();
        texture.loadPixels(
                GLES20.GL_TEXTURE_2D
                ,rgb        // pixels
                ,256       // width
                ,1      // height
                ,GLES20.GL_LINEAR
                ,GLES20.GL_LINEAR
                ,GLES20.GL_CLAMP_TO_EDGE
                ,GLES20.GL_CLAMP_TO_EDGE
        );
        return texture.getTextureId();
    }

    protected void runPendingTasks()
    {
        // The lock is held while tasks run. Java locks are reentrant, so a task that queues more
        // work on this thread adds to the queue and the loop runs that work too, while other
        // threads wait.
        synchronized (runnableQueue) {
            while (!runnableQueue.isEmpty()) {
                runnableQueue.removeFirst().run();
            }
        }
    }

    public boolean isActive() { return initialized; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }


    public int getProgram() {
        return program;
    }

    /**
     * Samplers get consecutive units in call order, for example texture0 on unit 0 and the next
     * one on unit 1. A name the program lacks binds nothing and uses no unit. A fragment shader
     * named cameradefault.fsh binds to the external OES target instead of TEXTURE_2D.
     */
    protected void bindTexture(String uniformName, int textureId)
    {
        int loc = GLES20.glGetUniformLocation(program, uniformName);
        if (loc >= 0) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + textureCount);
            if (fragmentShaderName.equals("cameradefault.fsh")){
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
            } else{
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            }
            GLES20.glUniform1i(loc, textureCount++);
        }
    }

    protected void setVertexAttrib(String attributeName, int count,
                                   int type, int stride, Buffer buffer)
    {
        int loc = GLES20.glGetAttribLocation(program, attributeName);
        if (loc >= 0) {
            // glVertexAttribPointer reads from the buffer's current position, so it is rewound
            // first.
            buffer.position(0);
            GLES20.glVertexAttribPointer(loc, count, type, false, stride, buffer);
            GLES20.glEnableVertexAttribArray(loc);
        }
    }

    protected void disableVertexAttrib(String attributeName)
    {
        int loc = GLES20.glGetAttribLocation(program, attributeName);
        if (loc >= 0) {
            GLES20.glDisableVertexAttribArray(loc);
        }
    }

    /**
     * The location is captured when this is called; the GL call runs at the next draw.
     */
    protected void setUniform1i(final int location, final int value)
    {
        runOnDraw(new Runnable() {
            @Override
            public void run()
            {
                GLES20.glUniform1i(location, value);
            }
        });
    }

    protected void setUniform1f(final int location, final float value)
    {
        runOnDraw(new Runnable()
        {
            @Override
            public void run()
            {
                GLES20.glUniform1f(location, value);
            }
        });
    }

    protected void setUniform2fv(final int location, final float[] value)
    {
        runOnDraw(new Runnable()
        {
            @Override
            public void run()
            {
                GLES20.glUniform2fv(location, 1, FloatBuffer.wrap(value));
            }
        });
    }

    protected void setUniform3fv(final int location, final float[] value)
    {
        runOnDraw(new Runnable()
        {
            @Override
            public void run()
            {
                GLES20.glUniform3fv(location, 1, FloatBuffer.wrap(value));
            }
        });
    }

    protected void setUniform4fv(final int location, final float[] value)
    {
        runOnDraw(new Runnable()
        {
            @Override
            public void run()
            {
                GLES20.glUniform4fv(location, 1, FloatBuffer.wrap(value));
            }
        });
    }

    protected void setUniform1fv(final int location, final float[] value)
    {
        runOnDraw(new Runnable()
        {
            @Override
            public void run()
            {
                // The count is value.length, so a two-element array fills a float[2] uniform
                // array.
                GLES20.glUniform1fv(location, value.length, FloatBuffer.wrap(value));
            }
        });
    }

    /**
     * point is read when the task runs, so changes made to it before the next draw are seen.
     */
    protected void setUniform2f(final int location, final PointF point)
    {
        runOnDraw(new Runnable()
        {
            @Override
            public void run()
            {
                float[] tmp = new float[2];
                tmp[0] = point.x;
                tmp[1] = point.y;
                GLES20.glUniform2fv(location, 1, tmp, 0);
            }
        });
    }

    /**
     * The matrix array is read when the task runs, not when it is queued.
     */
    protected void setUniformMatrix3fv(final int location, final float[] matrix)
    {
        runOnDraw(new Runnable()
        {
            @Override
            public void run()
            {
                GLES20.glUniformMatrix3fv(location, 1, false, matrix, 0);
            }
        });
    }

    protected void setUniformMatrix4fv(final int location, final float[] matrix)
    {
        runOnDraw(new Runnable()
        {
            @Override
            public void run()
            {
                GLES20.glUniformMatrix4fv(location, 1, false, matrix, 0);
            }
        });
    }

    /**
     * Adds a task to the runnable queue that will be executed the next time
     * {@link PFFilter#draw(int, FloatBuffer, FloatBuffer)} is called.
     *
     * These tasks will be run before {@link PFFilter#onDraw()} is called and
     * are normally used to update uniforms.
     */
    protected void runOnDraw(final Runnable runnable)
    {
        synchronized (runnableQueue) {
            runnableQueue.addLast(runnable);
        }
    }

    /**
     * Sizes the array from available() and reads until it is full or the stream ends. If
     * available() throws, the array is empty; any other exception gives null; bytes not reached
     * stay 0.
     */
    public static byte[] readAssetBytes(String assetName, Context context)
    {
        byte[] res = null;
        try {
            InputStream is = context.getAssets().open(assetName);
            int nleft=0, res_pos = 0, nb;
            try {
                nleft = is.available();
            } catch (IOException e) {
                e.printStackTrace();
                nleft = 0;
            }

            res = new byte[nleft];
            while ((nb=is.read(res, res_pos, nleft-res_pos)) > -1)
            {
                res_pos += nb;
                if(res_pos >= nleft)
                    break;
            }
            is.close();
        } catch (Exception e) {
            res = null;
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Returns an empty string when the asset cannot be opened or read.
     */
    public static String readAssetText(String assetName, Context context)
    {
        String shaderStr = "";
        try {
            InputStream is = context.getAssets().open(assetName);
            shaderStr = PFFilter.streamToString(is);
            is.close();
        } catch (Exception e) {
            shaderStr = "";
            e.printStackTrace();
        }
        return shaderStr;
    }

    public static String streamToString(InputStream is) {

        // \A matches only at the start of input, so the single token is the whole stream; an empty
        // stream gives an empty string.
        Scanner s = new Scanner(is).useDelimiter("\\A");

        return s.hasNext() ? s.next() : "";
    }

    /**
     * Returns the shader id, or 0 after deleting the shader when compilation fails.
     */
    private int compileShader(String shader_data, int type){
        int[] status = new int[1];
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, shader_data);
        GLES20.glCompileShader(shader);
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);

        if (status[0] == 0)
        {
            GLES20.glDeleteShader(shader);
            return  0;
        }else{
            return shader;
        }
    }

    /**
     * Reads both asset files and returns 0 if either shader fails; when the fragment shader fails,
     * the compiled vertex shader is deleted first.
     */
    private int createProgram(String vertex_file, String fragment_file){
        int res = 0;

        int[] link = new int[1];
        String vertexCont = readAssetText(vertex_file,context);
        String fragCont = readAssetText(fragment_file,context);

        int vs = compileShader(vertexCont, GLES20.GL_VERTEX_SHADER);
        if ( vs == 0) return res;
        int fs = compileShader(fragCont, GLES20.GL_FRAGMENT_SHADER);
        if ( fs == 0)
        {
            GLES20.glDeleteShader(vs);
            return res;
        }

        res = GLES20.glCreateProgram();

        GLES20.glAttachShader(res, vs);
        GLES20.glAttachShader(res, fs);

        GLES20.glLinkProgram(res);
        GLES20.glGetProgramiv(res, GLES20.GL_LINK_STATUS, link, 0);
        // Shaders are deleted after linking either way, and a program that fails to link is
        // deleted too. Once attached, GL keeps them alive until the program itself is deleted.
        if (link[0] <= 0)
        {
            GLES20.glDeleteProgram(res);
            GLES20.glDeleteShader(vs);
            GLES20.glDeleteShader(fs);
            res = 0;
        }
        else
        {
            GLES20.glDeleteShader(vs);
            GLES20.glDeleteShader(fs);
        }
        return res;
    }
}
